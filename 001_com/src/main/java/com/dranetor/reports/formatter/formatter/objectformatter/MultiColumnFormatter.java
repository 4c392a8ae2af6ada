package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.reportdefinition.MultiColumnInfo;

/**
 * Formats the content of a section with multiple columns, as described by its MultiColumnInfo.
 */
class MultiColumnFormatter extends ColumnedFormatterBase
{
    final MultiColumnInfo columnInfo;

    /** The position formatObjectAt is formatting now; findPositionAt falls back to it for the last child. */
    private DataPosition startPosition = null;

    public MultiColumnFormatter(final IObjectFormatter parent,
        final ObjectFormattingOptions formattingOptions, final MultiColumnInfo multiColumnInfo,
        final RepeatingState positionTracker) throws GeneralException
    {
        // The column info's vertical gap is passed to the container superclass.
        super(parent, formattingOptions, multiColumnInfo.getVerticalGap(), positionTracker);
        columnInfo = multiColumnInfo;
    }

    /**
     * Creates the child formatter that lays out the columns and formats with it.
     */
    @Override
    protected IFormattedObject formatObjectAt(final DataPosition startPosition,
            final ObjectFormattingResults resultsHolder) throws GeneralException
    {
        // Resets the pending flag and start position before a new child formatter is built.
        suspended = false;
        setStartPosition(startPosition);
        // This is the first call while the result has no child yet. Only then is the hidden state
        // passed on, and only then can a collapsed option mean a restarted formatter.
        final boolean isFirstChildCall = (container.findLastDataPosition(false) == null);
        final FormattedObjectState incomingFormattedObjectState =  isFirstChildCall ? options.hiddenState : null;
        final boolean isRestartedFormatter = options.isCollapsed() && isFirstChildCall;

        final FormattedContainerHorizontalState containerHorizontalState = getStateAt(startPosition);
        final Object columnFormatter = null;
        // The child options copy this formatter's options, except for the width, which is what the
        // horizontal state for this position leaves available.
        final ObjectFormattingOptions lfmOptions = formatter.createOptions(
            options.formatInfo,
            this.getMaxSizeFor(containerHorizontalState), options.newPage, options.sectionIndex, options.depth, incomingFormattedObjectState,
            containerHorizontalState, isRestartedFormatter, options.fixedHeight, options.pageNumber, options.objects, options.isDetail);

        final FormattedRowFormatter childFormatter;
        // Grouped columns use ColumnContainerFormatter. Details-only columns use HeightCappedFormatter,
        // which also caps each detail at the detail height.
        if (columnInfo.isFormatGroupsWithMultipleColumns())
        {
            // MultiColumn in Sections
            childFormatter = new ColumnContainerFormatter(formatter, lfmOptions, columnInfo.getDetailWidth(), columnInfo
                .getHorizontalGap(), formatState);
        }
        else
        {
            // MultiColumn in Details
            childFormatter = new HeightCappedFormatter(formatter, lfmOptions, columnInfo.getDetailWidth(), columnInfo
                .getHorizontalGap(), columnInfo.getDetailHeight());
        }

        return applyChildResult(childFormatter, resultsHolder);
    }

    private void setStartPosition(final DataPosition position)
    {
        this.startPosition = position;
    }

    /**
     * The data position that follows child objIdx: the first position of the next child, or, for
     * the last child, the position being formatted now (null when none is set).
     */
    private DataPosition findPositionAt(final int objIdx, final int nElements)
    {
        if (objIdx + 1 < nElements)
        {
            return container.getChild(objIdx + 1).getDataPosition(true);
        }
        return startPosition;
    }

    @Override
    protected boolean isPositionAllowed(final DataPosition startPosition)
    {
        if (!super.isPositionAllowed(startPosition))
        {
            return false;
        }

        // When groups are formatted in columns, their headers and footers flow with the details; the
        // page and report sections are refused. Such a position must not be a header.
        if (columnInfo.isFormatGroupsWithMultipleColumns())
        {
            if (startPosition.isRepeated() || startPosition.getSectionCode().isReportArea())
            {
                CrystalAssert.ASSERT(!startPosition.getSectionCode().isHeader(),
                    "Failed Assert: !dataPosition.getSectionCode().getIsHeader ()");
                return false;
            }
        }
        else if (!startPosition.isFirstInDetails())
        {
            return false;
        }
        return true;
    }
    
    /**
     * Adds the height of the given row to the running bottom; the row is as high as its tallest area.
     */
    @Override
    protected int advanceBy(int runningBottom, final IFormattedObject node, final int objectStartYPos)
    {
        DataPosition startPosition, endPosition;
        int objectHeight;
        
        objectHeight = 0;
        // With no data position at this offset, the row's own height is used instead of its areas.
        startPosition = findPositionAt(objectStartYPos, container.getChildCount());
        final FormattedRow nodeAsFormattedRow = (FormattedRow)node;
        if (startPosition != null)
        {
            int numberOfChildren = nodeAsFormattedRow.getChildCount();
            for(int i = 0; i < numberOfChildren; i++)
            {
                IFormattedObject child = nodeAsFormattedRow.getChild(i);
                // Stops at the first child that is not an area, keeping the tallest height found
                // so far.
                if ((child instanceof FormattedArea) == false)
                {
                    CrystalAssert.ASSERT(false);
                    break;
                }
                FormattedArea fa = (FormattedArea)child;
                int cachedHeight = 0;
                endPosition = fa.findLastDataPosition(true);
                CrystalAssert.ASSERT(endPosition.isFirstInDetails() || endPosition.isGroupArea());
                FormattedSection fmtSection = (FormattedSection)fa.getChild(0);
                GroupPath pendingGroup = fmtSection.getGroupPath();
                // An area whose group carries on past the start position counts its continued
                // height, not its full height.
                if ((pendingGroup != null) && needsNewRow(endPosition, startPosition, pendingGroup))
                {
                    cachedHeight = fa.getSectionIndex();
                }
                else
                {
                    cachedHeight = fa.getHeight();
                }
                // Areas of 500 and 800, plus a continued area of 300, give a row height of 800.
                objectHeight = Math.max(cachedHeight, objectHeight);
            }
        }
        else
        {
            objectHeight = node.getHeight();
        }
        runningBottom += objectHeight;
        return runningBottom;
    }

}
