/*
 * Chooses between the Bidi and the non-bidi run analysis, using the same JREInfo check in create
 * and in fillVisualOrder. Layouts and visual orders therefore come from the same implementation.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.JREInfo;
import com.priterio.sdk.enums.ReadingOrderType;

import java.util.List;

abstract class RunLayout
{
    static RunLayout create(String text, ReadingOrderType readingOrder)
    {
        return JREInfo.isJava14OrLater() ? (RunLayout) (new BidiRunLayout(text, readingOrder)) : new NonBidiRunLayout(text, readingOrder);
    }

    /**
     * start and limit index into this layout's text; the result describes only that range.
     */
    abstract RunLayout subLayout(int start, int limit);

    abstract int getRunCount();

    abstract int getRunLimit(int runIndex);

    abstract int getRunLevel(int runIndex);

    static void fillVisualOrder(List<RunInfo> runs, int[] visualOrder)
    {
        if (JREInfo.isJava14OrLater())
        {
            BidiRunLayout.fillVisualOrder(runs, visualOrder);
        }
        else
        {
            NonBidiRunLayout.fillVisualOrder(runs, visualOrder);
        }
    }
}
