/*
 * Lays out a cross tab on top of GridObjectFormatter. It adds label boxes beside the row groups
 * and above the column groups, shifts total label boxes to make room for them, and draws border
 * lines. makeGridCells and layoutColumns each run the base pass first, then walk the groups from
 * last to first. For each group they build one label box per group field through createCell, which
 * registers the box with the container that createObject returns. formatGridCells formats every
 * child, optionally draws four border kinds, then defers to the base. Most methods cast
 * getGridDefinition() to CrossTabObject, so the definition must be one.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.dataengine.PageKey;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.CrossTabBorders.BorderPosition;
import com.dranetor.reports.reportdefinition.CrossTabCell;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.GridHeader;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.reportdefinition.TextBlock;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.totaller.CrossTabGrid;
import com.dranetor.reports.totaller.PositionInfo;
import com.dranetor.reports.totaller.TotallerException;

import java.util.List;
import java.util.Map;

/**
 * Formats and lays out a Cross Tab Object. CrossTabFormatter.java
 */

class CrossTabFormatter extends GridObjectFormatter
{

    /**
     * Initializes the instance.
     * 
     * @param object
     *            the Cross Tab Object to format
     * @param absolutePosition
     *            the field key of the object
     * @param gridDataSource
     *            the page key of the grid data
     * @param state
     *            the section settings
     * @param context
     *            the format context
     * @param grid
     *            the cross tab grid
     * @param pendingSummaries
     *            the pending summaries
     */

    public CrossTabFormatter(ReportObject2 object, FieldKey absolutePosition, PageKey gridDataSource,
            SectionSettings state, FormatContext context, CrossTabGrid grid, Map pendingSummaries)
    {
        super(object, absolutePosition, gridDataSource, state, context, grid, pendingSummaries);
    }

    /**
     * Wraps a cell definition in a BlockFormatObject owned by the container from createObject();
     * the cast throws ClassCastException unless the cell is a TextBlock.
     */
    protected FormatElement createSection(CrossTabCell object)
    {
        return new BlockFormatObject((ContainerFormatter2) createObject(),
                (TextBlock) object);
    }

    /**
     * Like createSection, but builds the block from a layout node instead of a cell definition.
     */
    protected FormatElement createSectionForLayout(FormatNode node)
    {
        return new BlockFormatObject((ContainerFormatter2) createObject(), node);
    }

    /**
     * isContainer is tested first, so a header that is both kinds becomes a GroupFormatObject. Any
     * header that is neither gets null, and callers must tolerate a missing child. The row and
     * column label passes cast their groups to these two types.
     */
    protected FormatBase createChildObject(FormatDocument container, GridHeader group, int index) 
    {
        if (group.isContainer())
        {
            return new GroupFormatObject(container, group, index);
        }
        else if (group.isSpecial())
        {
            return new CrossTabGroupObject(container, group, index);
        }
        return null;
    }

    /**
     * Runs the base cell pass before applyRowSpans, so group origins, cell formats and label boxes
     * already exist when the row labels are placed.
     */
    protected void makeGridCells(FormatDocument object)
            throws FormatterException
    {
        super.makeGridCells(object);
        applyRowSpans(object);
    }

    private void applyRowSpans(FormatDocument object)
            throws FormatterException
    {
        // Row labels sit to the left of the cross tab cells.
        int rowLabelCount = 0;
        // Read from getFieldIndex(0) of the first row group. It widens the leftward start of every
        // new label and the leftward shift of row total boxes.
        int rowLabelThickness = 0;
        // With no row groups, both values stay zero and the method does nothing.
        if (object.getRowGroupCount() > 0)
        {
            GroupFormatObject theGroup = (GroupFormatObject) object
                    .getRowGroup(0);
            rowLabelCount = theGroup.getGroupFieldCount();
            rowLabelThickness = theGroup.getFieldIndex(0);
        }

        if (rowLabelCount > 0)
        {
            // Guards the cast on the next line; without it a wrong definition type would surface
            // as a ClassCastException.
            Assertions.check(getGridDefinition() instanceof CrossTabObject);
            CrossTabObject def = (CrossTabObject) getGridDefinition();
            int fixedPart = def
                    .getSpacing(BorderPosition.ROW_LABELS_RIGHT_BORDER);
            int variablePart = def
                    .getSpacing(BorderPosition.ROW_LABELS_VERTICAL_LINES);
            // Distance left of each group origin where its first label starts. Example: a right
            // border spacing of 30 and a thickness of 1440 start the labels 1470 units left of the
            // origin.
            int spacing = fixedPart + rowLabelThickness;

            int gridColumnCount = def.countAllColumns();
            int gridRowCount = def.countAllRows();

            // Groups are visited from last to first; i is one-based, so the group index is i - 1.
            for (int i = object.getRowGroupCount(); i > 0; i--)
            {
                GroupFormatObject theRowGroup = (GroupFormatObject) object
                        .getRowGroup(i - 1);
                List labels = theRowGroup.getGroupFields();
                // The summed left and right spacing is applied to both sides of every label.
                int leftMargins = theRowGroup.getLeftSpacing()
                        + theRowGroup.getRightSpacing();
                // The summed top and bottom spacing goes only on the first label's top and the
                // last label's bottom, so the stacked labels share one padded block.
                int topMargin = theRowGroup.getTopSpacing()
                        + theRowGroup.getBottomSpacing();
                ScreenPoint offset = theRowGroup.getOrigin().offsetX(
                        -1 * spacing);
                // The group's cell format is applied once, before any of its labels is created.
                FormatState2 previous = theRowGroup.getCellFormat();
                previous.applyFormat();

                int labelCount = labels.size();
                for (int j = 0; j < labelCount; j++)
                {
                    LabelBoxFormatter nextLabelBox = createCell(
                            (TextObject) labels.get(j), getSectionSettings(),
                            getPositionInfo(theRowGroup));
                    nextLabelBox.setTopMargin(j == 0 ? topMargin : 0);
                    nextLabelBox
                            .setBottomMargin(j == labelCount - 1 ? topMargin
                                    : 0);
                    nextLabelBox.setLeftMargin(leftMargins);
                    nextLabelBox.setRightMargin(leftMargins);
                    // Every label gets the summed left edge; only the first also gets the summed
                    // top edge.
                    nextLabelBox.setEdge(
                            LabelBoxFormatter.LabelEdge.SUM_LEFT_EDGE, true);
                    if (j == 0)
                        nextLabelBox.setEdge(LabelBoxFormatter.LabelEdge.SUM_TOP_EDGE, true);
                    nextLabelBox.setOffset(offset);
                    // The first label's child moves by the full gridLabelSize. Later children move
                    // only horizontally, since they already sit below the first.
                    if (j == 0)
                        nextLabelBox.applyOffsetToChild(gridLabelSize);
                    else
                        // Only the first label gets the vertical offset.
                        nextLabelBox.applyOffsetToChild(new ScreenPoint(
                                gridLabelSize.x, 0));
                    // Places the label one row past the grid rows and in the last grid column, or
                    // in column 0 when there are no columns. Example: 3 rows, group i = 2 and 5
                    // columns give row 4 and column 4. setSize receives the same pair.
                    nextLabelBox.setPosition(i + gridRowCount - 1, gridColumnCount==0?0: gridColumnCount - 1);
                    nextLabelBox.setSize(i + gridRowCount - 1, gridColumnCount==0?0: gridColumnCount - 1);
                    // Each next label starts directly below the previous one, at a distance equal
                    // to its height.
                    offset = offset.offsetY(nextLabelBox.getSize().cy);
                }
            }

            // Shift the row total label boxes left by the label thickness and line spacing.
            int counter = object.getLabelBoxCount();
            // Scans every label box on the document, including any already there. It moves each
            // row total box left by the thickness plus the vertical line spacing, e.g. 1440 + 15 =
            // 1455.
            for (int i=0; i<counter; i++)
            {
                LabelBoxFormatter nextLabelBox = object.getLabelBox(i);
                if (nextLabelBox.getTotals().isRowTotal())
                {
                    nextLabelBox.setOffset(nextLabelBox.getOffset().offsetX(-1*(rowLabelThickness + variablePart)));
                }
            }
        }
    }

    /**
     * The field key depends on the position: a bottom position gives (-1, key), any other gives
     * (key, -1). A text formatter is built only when the container enables text formatting and the
     * cell is not keyed. Otherwise the box is sized from the text object alone. The child style
     * comes from the position info, and the box is registered with the container before it is
     * returned.
     */
    private LabelBoxFormatter createCell(TextObject object,
            SectionSettings state, PositionInfo gridState)
            throws FormatterException
    {
        TextObjectFormatter theFormatter = null;
        FieldKey absolutePosition = null;
        if (gridState.isBottom())
        {
            absolutePosition = FieldKeyFactory.createFieldKey(-1, gridState.getKey());
        }
        else
        {
            absolutePosition = FieldKeyFactory.createFieldKey(gridState.getKey(), -1);
        }

        ContainerFormatter2 gridObject = (ContainerFormatter2) createObject();

        if (gridObject.isTextFormatEnabled() && !isCellKeyed(object, absolutePosition))
        {
            // Creating a cell formatter requires non-empty formatting on the text object; the
            // assertion stops here otherwise.
            Assertions.check(!object.getFormatting().isEmptyFormat());
            FormatState3 temp = getCellContext();
            theFormatter = (TextObjectFormatter) this.cellFactory
                    .createTextObject(object, absolutePosition, state, temp);
        }

        LabelBoxFormatter retval = null;
        if (theFormatter == null)
        {
            retval = new LabelBoxFormatter(gridObject, 
                    object.getSize(), gridState, true);
        }
        else
        {
            retval = new LabelBoxFormatter(gridObject, 
                    theFormatter, gridState, true);
        }

        Assertions.check(retval != null);

        FormattedChild child = gridState.getStyle(getGridDefinition())
                .getFormattedChild();
        retval.setChild(child);
        // Registration happens here, so every call adds one box to the container.
        gridObject.addLabelBox(retval);
        return retval;
    }

    protected void layoutColumns(FormatDocument theCrossTab)
            throws FormatterException
    {
        super.layoutColumns(theCrossTab);
        // As with rows, the base column layout runs before the column labels are added.
        applyColumnSpans(theCrossTab);
    }

    private void applyColumnSpans(FormatDocument object)
            throws FormatterException
    {
        // Column labels sit above the cross tab cells.
        int columnLabelCount = 0;
        // Thickness comes from getCellCount(0) and the label count from getGroupCount() of the
        // first column group. If the count is zero, nothing is laid out.
        int columnLabelThickness = 0;

        if (object.getColumnGroupCount() > 0)
        {
            CrossTabGroupObject theColumnGroup = (CrossTabGroupObject) object
                    .getColumnGroup(0);
            columnLabelCount = theColumnGroup.getGroupCount();
            columnLabelThickness = theColumnGroup.getCellCount(0);
        }

        if (columnLabelCount > 0)
        {
            Assertions.check(getGridDefinition() instanceof CrossTabObject);
            
            CrossTabObject def = (CrossTabObject) getGridDefinition();
            int fixedPart = def
                    .getSpacing(BorderPosition.COLUMN_LABELS_BOTTOM_BORDER);
            int variablePart = def
                    .getSpacing(BorderPosition.COLUMN_LABELS_HORIZONTAL_LINES);
            // Mirrors the row case: labels start this far above each group origin.
            int spacing = fixedPart + columnLabelThickness;

            int gridColumnCount = def.countAllColumns();
            int gridRowCount = def.countAllRows();

            for (int i = object.getColumnGroupCount(); i > 0; i--)
            {
                CrossTabGroupObject theColumnGroup = (CrossTabGroupObject) object
                        .getColumnGroup(i - 1);
                List labels = theColumnGroup.getGroupCells();
                int leftMargins = theColumnGroup.getLeftSpacing()
                        + theColumnGroup.getRightSpacing();
                // The default right margin for inner labels is getLastIndex(). A negative value
                // such as -1 falls back to the group's right spacing.
                int rightMargins = theColumnGroup.getLastIndex();
                if (rightMargins < 0)
                    rightMargins = theColumnGroup.getRightSpacing();
                int topMargin = theColumnGroup.getTopSpacing()
                        + theColumnGroup.getBottomSpacing();
                ScreenPoint offset = theColumnGroup.getOrigin().offsetY(
                        -1 * spacing);
                FormatState2 previous = theColumnGroup.getCellFormat();
                previous.applyFormat();

                int labelCount = labels.size();
                for (int j = 0; j < labelCount; j++)
                {
                    LabelBoxFormatter nextLabelBox = createCell(
                            (TextObject) labels.get(j), getSectionSettings(),
                            getPositionInfo(theColumnGroup));
                    // Unlike the row case, every column label gets the summed top and bottom
                    // spacing.
                    nextLabelBox.setTopMargin(topMargin);
                    nextLabelBox.setBottomMargin(topMargin);
                    nextLabelBox.setLeftMargin(j == 0 ? leftMargins : 0);
                    // Only the first label gets a left margin. The last label takes the summed
                    // side spacing on its right, and the others take rightMargins.
                    nextLabelBox.setRightMargin(j == labelCount - 1 ? leftMargins
                            : rightMargins);
                    nextLabelBox.setEdge(
                            LabelBoxFormatter.LabelEdge.SUM_TOP_EDGE, true);
                    if (j == 0)
                    {
                        nextLabelBox.setEdge(LabelBoxFormatter.LabelEdge.SUM_LEFT_EDGE, true);
                    }
                    nextLabelBox.setOffset(offset);
                    // The first label's child moves by the full gridLabelSize. Later children move
                    // only vertically, since they already sit right of the first.
                    if (j == 0)
                        nextLabelBox.applyOffsetToChild(gridLabelSize);
                    else
                        // Only the first label gets the horizontal offset.
                        nextLabelBox.applyOffsetToChild(new ScreenPoint(0,
                                gridLabelSize.y));
                    // Places the label in the last grid row, or row 0 when there are none, and one
                    // column past the grid columns. Example: 4 rows, group i = 1 and 2 columns
                    // give row 3 and column 2.
                    nextLabelBox.setPosition(gridRowCount == 0 ? 0 : gridRowCount - 1, i + gridColumnCount - 1);
                    nextLabelBox.setSize(gridRowCount == 0 ? 0 : gridRowCount - 1, i + gridColumnCount - 1);
                    // Labels run left to right, each starting where the previous one ends.
                    offset = offset.offsetX(nextLabelBox.getSize().cx);
                }
            }

            // Shift the column total label boxes up by the label thickness and line spacing.
            int counter = object.getLabelBoxCount();
            // Column total boxes move up by the thickness plus the horizontal line spacing, so
            // they clear the new labels.
            for (int i=0; i<counter; i++)
            {
                LabelBoxFormatter nextLabelBox = object.getLabelBox(i);
                if (nextLabelBox.getTotals().isColumnTotal())
                {
                    nextLabelBox.setOffset(nextLabelBox.getOffset().offsetY(
                            -1 * (columnLabelThickness + variablePart)));
                }
            }
        }
    }

    /**
     * The document must be a ContainerFormatter2, or the cast throws. Children are formatted
     * before any border is drawn. The header border needs a header row, and the base pass runs
     * last.
     */
    public void formatGridCells(FormatDocument object)
            throws FormatterException
    {
        ContainerFormatter2 gridObject = (ContainerFormatter2) object;

        formatAllFields(gridObject);
        if (((CrossTabObject) getGridDefinition()).isFormattingBorders())
        {
            if (object.hasHeaderRow())
            {
                formatHeaderBorders(gridObject);
            }
            formatFooterBorders(gridObject);
            formatSummaryBorders(gridObject);
            formatGroupBorders(gridObject);
        }
        super.formatGridCells(object);
    }

    private void formatAllFields(ContainerFormatter2 object)
    {
        int fieldCount = object.getChildCount();
        for (int i = 0; i < fieldCount; i++)
        {
            formatChild(object, object.getChildAt(i));
        }
    }

    private void formatHeaderBorders(ContainerFormatter2 object)
    {
        // Each border helper does nothing when its LineDrawParams is null. The header and column
        // total borders use leading lines; the row total and grand total borders use plain lines.
        LineDrawParams header = object.getHeaderBorder();
        if (header != null)
        {
            GridObjectFormatter.applyLeadingBorderLine(object, header,
                    BorderPosition.COLUMN_GRAND_TOTAL_LABEL);
        }
    }

    private void formatFooterBorders(ContainerFormatter2 object)
    {
        LineDrawParams footer = object.getRowTotalBorder();
        if (footer != null)
        {
            GridObjectFormatter.applyBorderLine(object, footer,
                    BorderPosition.ROW_GRAND_TOTAL_CELL);
        }
    }

    private void formatSummaryBorders(ContainerFormatter2 object)
    {
        LineDrawParams summaries = object.getGrandTotalBorder();
        if (summaries != null)
        {
            GridObjectFormatter.applyBorderLine(object, summaries,
                    BorderPosition.ROW_GRAND_TOTAL_LABEL);
        }
    }

    private void formatGroupBorders(ContainerFormatter2 object)
    {
        LineDrawParams groups = object.getColumnTotalBorder();
        if (groups != null)
        {
            GridObjectFormatter.applyLeadingBorderLine(object, groups,
                    BorderPosition.COLUMN_GRAND_TOTAL_CELL);
        }
    }
    /**
     * Returns true only when the definition enables column spans and checkColumnSpan agrees. A
     * TotallerException is logged and rethrown as a FormatterException.
     */
    protected boolean isColumnSpanned(int group) throws FormatterException
    {
        if (((CrossTabObject)getGridDefinition()).isColumnSpanEnabled())
        {
            try
            {
                if (checkColumnSpan(group))
                {
                    return true;
                }
            }
            catch (TotallerException e)
            {
                ExceptionLogger.logError(e);
                throw new FormatterException(e);
            }
        }
        return false;
    }
    /**
     * The row counterpart of isColumnSpanned, with the same flag check and exception wrapping.
     */
    protected boolean isRowSpanned(int group) throws FormatterException
    {
        if (((CrossTabObject)getGridDefinition()).isRowSpanEnabled())
        {
            try
            {
                if (checkRowSpan(group))
                {
                    return true;
                }
            }
            catch (TotallerException e)
            {
                ExceptionLogger.logError(e);
                throw new FormatterException(e);
            }
        }
        return false;
    }
    /**
     * Group 0 is never first. For other groups, the definition's row entry at group - 1 must be a
     * total and group must be below getColumnTotal(). Example: group 2 qualifies if row entry 1 is
     * a total and the column total is at least 3.
     */
    protected boolean isFirstColumnGroup(int group)
    {
        CrossTabObject object = (CrossTabObject) getGridDefinition();
        if (group > 0 &&
            object.getRowAt2(group - 1).isTotal() && 
            group < object.getColumnTotal())
        {
            return true;
        }
        return false;
    }
    /**
     * Same test as isFirstColumnGroup, but using the summary entry at group - 1 and getRowTotal()
     * as the bound.
     */
    protected boolean isFirstRowGroup(int group)
    {
        CrossTabObject object = (CrossTabObject) getGridDefinition();
        if (group > 0 &&
            object.getSummaryAt(group - 1).isTotal() &&
            group < object.getRowTotal())
        {
            return true;
        }
        return false;
    }

}
