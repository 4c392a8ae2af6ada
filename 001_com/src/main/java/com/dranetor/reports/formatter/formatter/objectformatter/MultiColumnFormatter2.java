/*
 * Formats one data position as a multi-column container and decides which positions and row
 * heights that layout accepts. formatWithColumns resets the column, builds new options from the
 * current ones plus the horizontal column state, then picks a flowing or a simple container
 * formatter from the column info and hands it to formatContainer. acceptsPosition tightens the
 * inherited check: flowing columns refuse page start and page end, and fixed columns refuse
 * anything outside the body. measureRowHeight gives a row's bottom as its top offset plus its
 * tallest area, and counts group height only where a new group begins.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.reportdefinition.MultiColumnInfo;

/**
 * Object formatter for blobs with multiple columns. 
 * 
 */
class MultiColumnFormatter2 extends ColumnedFormatterBase
{
    /**
     * Supplies the column width given to the base class and the count, spacing, flowing and
     * balanced settings read while formatting.
     */
    private final MultiColumnInfo columnInfo;

    public MultiColumnFormatter2(IObjectFormatter context,
                                 ObjectFormattingOptions options,
                                 MultiColumnInfo columnInfo,
                                 ColumnLayout columnState) throws GeneralException
    {
        // The column width comes from the column info, so the base class lays out with one width
        // for every column.
        super(context, options, columnInfo.getColumnWidth(), columnState);
        this.columnInfo = columnInfo;
    }

    @Override
    protected IFormattedObject formatWithColumns(DataPosition dataPosition, 
                                                 ObjectFormattingResults results) 
    throws GeneralException
    {
        // Cleared at the start of every call, before any layout for this position is done.
        this.columnsFormatted = false;

        resetColumn(dataPosition);

        FormattedObjectState objectState = null;
        // True only when the current statistics hold no state; only then is the case state carried
        // into the new options.
        boolean chainResults = (this.currentStatistics.getCurrentState(false) == null);

        if (chainResults)
        {
            objectState = options.caseState;
        }

        // Repeating needs both the option and chainResults, so a pass that already has a current
        // state never repeats, even when the options say to.
        final boolean isRepeating = this.options.isRepeating() && chainResults;
        final FormattedContainerHorizontalState columnState = fetchHorizontalState(
            dataPosition);
        
        // Apart from the second offset, the object state, the column state and the repeat flag,
        // every value is copied from the current options.
        final ObjectFormattingOptions newOptions = context.createOptions(
            options.topOffset,
            this.getTopOffset(columnState),
            options.margins,
            options.padding,
            options.spacing,
            objectState,
            columnState,
            isRepeating,
            options.repeating,
            options.borders,
            options.maxHeight,
            options.flags
            );
        
        FormattedRowFormatter containerFormatter;
        // Flowing columns get the column layout field, while fixed columns get the balanced flag
        // instead.
        if (this.columnInfo.isFlowingColumns())
        {
            containerFormatter = new ColumnContainerFormatter(
                context,
                newOptions,
                this.columnInfo.getColumnCount(),
                this.columnInfo.getColumnSpacing(),
                this.columnState);
        }
        else
        {
            containerFormatter = new SimpleContainerFormatter(
                context,
                newOptions,
                this.columnInfo.getColumnCount(),
                this.columnInfo.getColumnSpacing(),
                this.columnInfo.isBalanced());
            
        }

        return formatContainer(containerFormatter, results);
    }

    @Override
    protected boolean acceptsPosition(DataPosition dataPosition)
    {
        boolean isOk = super.acceptsPosition(dataPosition);

        if (!isOk)
        {
            return false;
        }

        // With flowing columns, any position at page start or page end is refused; such a position
        // is asserted not to be a header.
        if (this.columnInfo.isFlowingColumns())
        {
            if (dataPosition.isAtPageStart() || dataPosition.isAtPageEnd())
            {
                CrystalAssert.ASSERT(!dataPosition.getSectionCode().isHeader(),
                    "Failed Assert: !dataPosition.getSectionCode().getIsHeader ()");
                return false;
            }
        }
        else
        {
            // Without flowing columns, only positions inside the body are accepted.
            if (!dataPosition.isInBody())
            {
                return false;
            }
        }

        return true;
    }

    @Override
    protected int measureRowHeight(int topOffset, 
                                   IFormattedObject formattedObject, 
                                   int row)
    {
        int maxHeight = 0;
        int areaHeight;
        DataPosition rowPos = null;

        // With no position for this row, the height of the whole formatted object is used instead
        // of a per-area scan.
        rowPos = this.getPosition(row, this.totallerStatistics.getCount());

        if (rowPos != null)
        {
            // Assumes the object is a FormattedRow whenever a row position exists.
            FormattedRow formattedRow = (FormattedRow)formattedObject;
            int len = formattedRow.getCount();
            for (int i = 0; i < len; i++)
            {
                IFormattedObject rowItem = formattedRow.getObject(i);
                // A non-area item fails the assert and ends the scan, but heights already measured
                // still count.
                if (!(rowItem instanceof FormattedArea))
                {
                    CrystalAssert.ASSERT(false);
                    break;
                }
                FormattedArea rowArea = (FormattedArea)rowItem;
                areaHeight = 0;
                GroupPath groupPath = null;

                DataPosition areaPos = rowArea.getPosition(true);
                CrystalAssert.ASSERT(areaPos.isInBody() || areaPos.isEndOfGroup());
                // The first object in each area is taken to be its section, whose group path
                // decides how height is measured.
                FormattedSection attachedSection 
                    = (FormattedSection)rowArea.getObject(0);
                groupPath = attachedSection.getGroupPath();

                if (groupPath != null)
                {
                    // Example: areas of height 300 and 500 with group, topOffset 1000: the maximum
                    // is 500, so 1500 is returned.
                    if (isNewGroup(areaPos, rowPos, groupPath))
                    {
                        areaHeight = rowArea.getHeightWithGroup();
                    }
                    else
                    {
                        areaHeight = rowArea.getHeight();
                    }
                }
                else
                {
                    areaHeight = rowArea.getHeight();
                }
                maxHeight = Math.max(areaHeight, maxHeight);
            }
        }
        else
        {
            maxHeight = formattedObject.getHeight();
        }

        // Returns the row's bottom position, not its height.
        return topOffset + maxHeight;
    }

}
