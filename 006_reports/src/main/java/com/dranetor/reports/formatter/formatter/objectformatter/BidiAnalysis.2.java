package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BidiSupport;
import com.dranetor.reports.common.text.TextElement;

import java.util.ArrayList;

/**
 * Splits text into directional spans. The factory picks one of two
 * implementations depending on whether bidi support is enabled.
 */
abstract class BidiAnalysis {
    /**
     * Creates an object that splits the supplied text.
     */
    static BidiAnalysis create(String text, TextElement textElement) {
        // The setting is read on every call. create and adjustBreaks pick matching implementations
        // only while bidi support stays the same between calls.
        if (BidiSupport.isEnabled())
            return new BidiTextPart(text, textElement);
        else
            return new TextPart(text, textElement);
    }

    /**
     * Creates a new object for the specified part of this object's text.
     */
    abstract BidiAnalysis slice(int start, int length);

    abstract int count();

    abstract int nextBoundary(int nextTextObservation);

    abstract int precedingBoundary(int textLength);

    /**
     * Delegates to the same implementation that create chooses under the current bidi setting.
     */
    static void adjustBreaks(ArrayList breaks, int[] novBreaks) {
        if (BidiSupport.isEnabled())
            BidiTextPart.adjustBreaks(breaks, novBreaks);
        else
            TextPart.adjustBreaks(breaks, novBreaks);
    }
}
