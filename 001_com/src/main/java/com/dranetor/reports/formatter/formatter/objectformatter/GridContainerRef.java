package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.reportdefinition.MultiColumnInfo;

/**
 * Formats the details of a multi-column section whose printing direction is not across then
 * down (ReportColumnFormatter hands every other direction to this formatter). It lays the
 * columns out as MultiColumnFormatter does, from the same column info and position tracker.
 */
class GridContainerRef extends MultiColumnFormatter
{
    public GridContainerRef(final IObjectFormatter parent, final ObjectFormattingOptions formattingOptions,
        final MultiColumnInfo multiColumnInfo, final RepeatingState positionTracker) throws GeneralException
    {
        super(parent, formattingOptions, multiColumnInfo, positionTracker);
    }
}
