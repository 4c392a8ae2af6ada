package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.reportdefinition.MultiColumnInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Formats the details of a multi-column section whose printing direction is not across then
 * down (ReportColumnFormatter hands every other direction to this formatter): down then across.
 * It fills its rows as MultiColumnFormatter does, from the same column info and position tracker,
 * and then draws their areas down the columns.
 */
class GridContainerRef extends MultiColumnFormatter
{
    public GridContainerRef(final IObjectFormatter parent, final ObjectFormattingOptions formattingOptions,
        final MultiColumnInfo multiColumnInfo, final RepeatingState positionTracker) throws GeneralException
    {
        super(parent, formattingOptions, multiColumnInfo, positionTracker);
    }

    /**
     * Places the areas down then across: each row keeps the areas it was filled with (so the
     * container's data positions stay in their order), and the k-th of the areas is drawn in row
     * k % rows, column k / rows. 15 areas in 4 rows give the columns 0-3, 4-7, 8-11 and 12-14.
     */
    @Override
    protected void finishFormatting() throws GeneralException
    {
        super.finishFormatting();
        List<FormattedRow> rows = new ArrayList<FormattedRow>();
        for (int i = 0; i < column.getChildCount(); i++)
        {
            if (column.getChild(i) instanceof FormattedRow)
            {
                rows.add((FormattedRow)column.getChild(i));
            }
        }
        int k = 0;
        for (FormattedRow row : rows)
        {
            for (int i = 0; i < row.getChildCount(); i++)
            {
                IFormattedObject area = row.getChild(i);
                if (area instanceof FormattedArea)
                {
                    FormattedRow target = rows.get(k % rows.size());
                    row.setPosition(area, new TwipPoint(k / rows.size() * (columnInfo.getDetailWidth() + columnInfo.getHorizontalGap()),
                        column.getPosition(target).y - column.getPosition(row).y));
                    k++;
                }
            }
        }
    }
}
