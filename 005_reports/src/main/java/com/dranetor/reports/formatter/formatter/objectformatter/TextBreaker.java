/*
 * Abstract breaker over a string with a reading order: subclasses report a length, the offset and
 * width at each index, and sub-breakers over a range. The factory and applyBreaks both follow the
 * global BidiSupport setting.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BidiSupport;
import com.dranetor.reports.common.text.ReadingOrder;

import java.util.ArrayList;

 abstract class TextBreaker {
    // A bidi-aware breaker is used only when bidirectional support is enabled.
    static TextBreaker create(String text, ReadingOrder readingOrder) 
	{
        return (TextBreaker)(!BidiSupport.isEnabled()?new SimpleTextBreaker(text, readingOrder):new BidiRunner(text, readingOrder));
    }

    abstract TextBreaker subBreaker(int start, int end);

    abstract int getLength();

    abstract int getOffset(int index);

    abstract int getWidth(int index);

    /**
     * Break offsets are adjusted only when bidi support is on; otherwise the list is left as it
     * is.
     */
    static void applyBreaks(ArrayList breaks, int[] originalOffsets) 
	{
        if (BidiSupport.isEnabled()) 
		{
            BidiRunner.applyBreaks(breaks, originalOffsets);
        }

    }
}
