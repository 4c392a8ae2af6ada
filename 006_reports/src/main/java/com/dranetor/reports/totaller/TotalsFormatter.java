/*
 * Declares applying a format, with a mask and a font size, from an analysis object either to one
 * Totaller or to a list of items.
 */
package com.dranetor.reports.totaller;

import com.jalrolor.reports.reportdefinition.AnalysisObject;

import java.util.ArrayList;

public interface TotalsFormatter {
    void applyFormat(AnalysisObject fd, int mask, int fontsize, Totaller ctr)
            throws TotallerException;

    void applyFormats(AnalysisObject fd, int _mask, int _size, ArrayList arraylist)

            throws TotallerException;
}
