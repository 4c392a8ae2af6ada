package com.dranetor.reports.totaller;

import com.dranetor.reports.reportdefinition.FieldDefinition;

import java.util.ArrayList;

/**
 * One form takes a single Totaller and the other a list; both can throw TotallerException.
 */
public interface TotalsFormatter {
    void applyFormat(FieldDefinition fd, int mask, int fontsize, Totaller ctr)
            throws TotallerException;

    void applyFormats(FieldDefinition fd, int _mask, int _size, ArrayList arraylist)

            throws TotallerException;
}
