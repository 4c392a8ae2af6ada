/*
 * Formats a cross tab by specializing the grid formatter. Groups become cross-tab rows or columns.
 * After the base class formats the row and column labels, summary labels are created for each row
 * and column, stacked beside it, and the existing labels are pushed aside to make room. When grid
 * lines are added, a line for each extra label and the grand-total lines go in before the base
 * grid lines. Empty rows and columns are hidden when the cross tab's page-break flag is set, and
 * group levels below a keep-together group are hidden. Field values come from one fetch object
 * that is created lazily and repositioned on later calls.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.dpom.IHandleDataRequest;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.GridCell;
import com.dranetor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.reportdefinition.LineInGridType;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.valuegrid.CrossTabValueGridFetchFieldValues;
import com.dranetor.reports.valuegrid.IValueGrid;
import com.dranetor.reports.valuegrid.ValueGridFetchFieldValues;

import java.util.List;
import java.util.Map;

/**
 * Formatter for cross tab objects.
 */
class CrossTabFormatter extends GridObjectFormatter
{
    /**
     * Created by the first getFieldValues call and repositioned on every later call, so every
     * caller receives this same instance.
     */
    CrossTabValueGridFetchFieldValues fetchValues = null;

    public CrossTabFormatter(final ReportObject reportObject,
                             final IHandleDataRequest dataRequest,
                             final DataPosition dataPosition,
                             final ObjectFormattingOptions options,
                             final IObjectFormatter parent,
                             final IValueGrid valueGrid,
                             final Map<GridCell, IFormattedObject> cellToFormatterMap)
    {
        super(reportObject, dataRequest, dataPosition, options, parent,
              valueGrid, cellToFormatterMap);
    }

    /**
     * @return a row or column for the group, or null
     */
    @Override
    protected FormattedGridGroup createGroup(final FormattedGridObject fgo,
                                             final GridGroup group, final int level)
    {
        // A group that is neither a row group nor a column group yields null, so callers must
        // accept a missing group.
        if ( group.isRowGroup() )
        {
            return new FormattedCrossTabRow(fgo, group, level);
        }
        else if ( group.isColumnGroup() )
        {
            return new FormattedCrossTabColumn(fgo, group, level);
        }
        else
        {
            return null;
        }

    }

    /**
     * @param fgo
     */
    @Override
    protected void formatRowLabels(FormattedGridObject fgo) throws GeneralException
    {
        // The base row labels must exist first, because the layout step afterwards moves every row
        // label already on the grid.
        super.formatRowLabels(fgo);
        // Layout row labels.
        layoutRowLabels(fgo);
    }

    /**
     * @param fgo
     * @throws GeneralException
     */
    private void layoutRowLabels(FormattedGridObject fgo)
        throws GeneralException
    {
        int sumLblHeight = 0;
        int sumLblLeftRightPadding = 0;

        // The summary count and span are read from the first row only and applied to all rows;
        // with no rows both stay 0 and nothing is laid out.
        int rowCount = fgo.getRowCount();
        if ( rowCount > 0 )
        {
            final FormattedCrossTabRow ffro = (FormattedCrossTabRow)fgo
                    .getRow(0);
            sumLblHeight          = ffro.getSummaryCount();
            sumLblLeftRightPadding = ffro.getRowSpan(0);
        }

        // Without summaries on the first row, no extra label is created and no existing label
        // moves.
        if ( sumLblHeight > 0)
        {
            assert this.getGridObject() instanceof CrossTabObject;
            // The cast relies on the grid object being a cross tab, which the assertion checks
            // only when assertions are enabled.
            final CrossTabObject ctd = (CrossTabObject)this.getGridObject();

            final int ffoSLLR = ctd.getLineWidth(LineInGridType.rowLabelsRightBorder);
            final int ffoRLVL = ctd.getLineWidth(LineInGridType.rowLabelsVerticalLines);
            // Each row's labels start this far left of the row: the first row's span plus the
            // right border width of the row labels, e.g. a span of 300 and a border of 20 put them
            // 320 twips left of the row.
            int currentLabelRight = sumLblLeftRightPadding+ffoSLLR;
            int rowLevelCount     = ctd.getRowLevelCount();
            int maxRow            = ctd.getColumnLevelCount();

            // Rows are walked from last to first, so extra labels are appended to the cross tab
            // bottom row first.
            for (int curRow = fgo.getRowCount(); curRow > 0; --curRow)
            {
                final FormattedCrossTabRow frr =
                         (FormattedCrossTabRow)fgo.getRow(curRow-1);
                final List labels     = frr.getRowLabels();

                // The row's horizontal padding becomes both side margins, while its vertical
                // padding goes only above the first label and below the last, so the stacked
                // labels of one row sit flush against each other.
                final int cellLeft = frr.getLeftPadding() + frr.getRightPadding();
                final int cellBottomTopPadding = frr.getTopPadding() + frr.getBottomPadding();
                TwipPoint p = frr.getPosition().addXOffset(-1*currentLabelRight);
                /*
                 * if row is used by more than 1 row labels, display all of them.
                 */
                final int labelCount = labels.size();
                for (int i = 0 ; i < labelCount; i ++)
                {
                    final FormattedGridObjectLabel fgol =
                        createLabel( (TextObject)labels.get(i),
                                getFormattingOptions(),
                                this.getGroupPath(frr), true);

                    fgol.setTopMargin(i ==0 ? cellBottomTopPadding:0);
                    fgol.setBottomMargin(i == labelCount- 1? cellBottomTopPadding:0);
                    fgol.setLeftMargin(cellLeft);
                    fgol.setRightMargin(cellLeft);
                    fgol.setFlag(FormattedGridObjectLabel.LabelFlagsBit.sumLeftFlag, true);
                    if (i == 0){
                        fgol.setFlag(FormattedGridObjectLabel.LabelFlagsBit.sumTopFlag, true);
                    }
                    fgol.setPosition(p);

                    // we are drawing labels to the leftmost cells.
                    fgol.setStart((curRow)+maxRow-1
                               ,(rowLevelCount == 0?0:rowLevelCount-1));
                    // Start and end are the same cell, so the label covers one cell. Its row is
                    // the row's index past the column header levels, and its column is the last
                    // row-header level (0 with none); e.g. row 1 with 2 column levels and 3 row
                    // levels gives cell (2, 2).
                    fgol.setEnd((curRow)+maxRow-1
                             ,(rowLevelCount == 0?0:rowLevelCount-1));

                    // Each further label of the same row is placed directly below the previous
                    // one.
                    p = p.addYOffset(fgol.getHeight());
                }
            }

            // shift the row labels to the left.
            final int lc = fgo.getLabelCount();
            // Every row label on the grid moves left by the first row's span plus the row-label
            // vertical line width.
            for ( int i = 0; i < lc; i++ )
            {
                final FormattedGridObjectLabel commObj = fgo.getLabel(i);
                if ( commObj.isRowLabel())
                {
                    final TwipPoint p = commObj.getPosition();
                    commObj.setPosition(p.addXOffset(-1*(sumLblLeftRightPadding +
                                    ffoRLVL)));
                }
            }
        }
    }

    /**
     * Builds one summary label for a group path, registers it as an extra label of the formatted
     * cross tab and returns it, so the caller can set its margins, flags, position and cell.
     */
    private FormattedGridObjectLabel createLabel(TextObject reportObject,
                                          ObjectFormattingOptions options,
                                          GroupPath groupPath,
                                          boolean isRowLabel)
        throws GeneralException
    {
        // The request is built from the group path, so the label text is evaluated for that row or
        // column group.
        final IHandleDataRequest dataRequest = getRequest(groupPath,isRowLabel);
        final FormattedCrossTabObject fgo = (FormattedCrossTabObject)createObject();
        FormattedTextObject fo = null;
        // The label text is formatted only when the cross tab shows its labels and the object is
        // not hidden; otherwise an empty label of the report text's size stands in.
        if ( fgo.isShowLabels() && !isHidden(reportObject, dataRequest, options.ignoreSuppression, objectFormatter) )
        {
            assert !reportObject.getObjectProperties().hasRowDependentProperties();
            final ObjectFormattingResults result = new ObjectFormattingResults();
            fo = (FormattedTextObject)objectFormatter.formatWithRequestHandler(reportObject,dataRequest,options,result);
        }

        FormattedGridObjectLabel label = null;
        // Without formatted text the label takes the text object's design size, so the layout
        // still reserves its space.
        if ( fo == null )
        {
            label =  new FormattedGridObjectLabel ( fgo,
                    reportObject.getSize(),
                    groupPath,
                    isRowLabel, true);
        }
        else
        {
            label =  new FormattedGridObjectLabel ( fgo, fo, groupPath,
                    isRowLabel, true);
        }

        // the label is painted in its group's colour (GridGroup.setBackgroundColour)
        label.setBackground(this.getGridGroup(this.getGridObject(), groupPath, isRowLabel).getColor());
        // Registered as an extra label, the kind that formatRowHeaders later adds a label line
        // for.
        fgo.addExtraLabel(label);
        return label;
    }


    /**
     * @param fgo
     * @throws GeneralException
     */
    @Override
    protected void formatColumnLabels(FormattedGridObject fgo) throws GeneralException
    {
        // Layout column labels.
        super.formatColumnLabels(fgo);
        // Same order as for rows: the base column labels first, then the summary labels and the
        // shift.
        layoutColumnLabels(fgo);
    }

    /**
     * @param fgo
     */
    private void layoutColumnLabels(FormattedGridObject fgo)
        throws GeneralException
    {
        int sumLblHeight = 0;
        int sumLblLeftRightPadding = 0;

        // Mirror of the row layout with the axes swapped; the summary count and span come from the
        // first column only.
        int columnCount = fgo.getColumnCount();
        if ( columnCount > 0 )
        {
            final FormattedCrossTabColumn ffco = (FormattedCrossTabColumn)
                                                  fgo.getColumn(0);
            sumLblHeight          = ffco.getSummaryCount();
            sumLblLeftRightPadding = ffco.getColumnSpan(0);
        }

        if ( sumLblHeight > 0)
        {
            assert this.getGridObject() instanceof CrossTabObject;
            final CrossTabObject ctd = (CrossTabObject)this.getGridObject();

            final int ffoSLLB = ctd.getLineWidth(LineInGridType.columnLabelsBottomBorder);
            final int ffoRLVL = ctd.getLineWidth(LineInGridType.columnLabelsHorizontalLines);
            // Labels start this far above each column: the first column's span plus the
            // column-label bottom border width.
            int currentHeaderPageHeight = sumLblLeftRightPadding+ffoSLLB ;
            int colmnLevelCount   = ctd.getRowLevelCount();
            int maxCol            = ctd.getColumnLevelCount();

            for (int curCol = fgo.getColumnCount(); curCol > 0; --curCol)
            {
                final FormattedCrossTabColumn fcol =
                                (FormattedCrossTabColumn)fgo.getColumn(curCol-1);
                final List labels     = fcol.getColumnLabels();

                // The column's left plus right padding is the outer margin of the first and last
                // label. Between labels the right margin is the label right padding, or the
                // column's right padding when that value is negative.
                final int cellHeight = fcol.getLeftPadding()+fcol.getRightPadding();
                int cellRight = fcol.getLabelRightPadding();
                if ( cellRight < 0 )
                {
                    cellRight = fcol.getRightPadding();
                }

                final int cellBottomTopPadding = fcol.getTopPadding()+fcol.getBottomPadding();
                TwipPoint p = fcol.getPosition().addYOffset(-1*currentHeaderPageHeight);
                /*
                 * if column is used by more than 1 column labels, display all of them.
                 */
                final int labelCount = labels.size();
                for (int i = 0 ; i < labelCount; i ++)
                {
                    final FormattedGridObjectLabel fgol =
                        createLabel( (TextObject)labels.get(i),
                                getFormattingOptions(),
                                this.getGroupPath(fcol), false);

                    fgol.setTopMargin(cellBottomTopPadding);
                    fgol.setBottomMargin(cellBottomTopPadding);
                    fgol.setLeftMargin(i ==0 ? cellHeight :0);
                    fgol.setRightMargin( i ==labelCount - 1?cellHeight:cellRight);
                    fgol.setFlag(FormattedGridObjectLabel.LabelFlagsBit.sumTopFlag, true);
                    if (i == 0){
                        fgol.setFlag(FormattedGridObjectLabel.LabelFlagsBit.sumLeftFlag, true);
                    }
                    fgol.setPosition(p);

                    // we are drawing labels to the leftmost/topmost cells.
                    fgol.setStart((maxCol!= 0   ?maxCol-1:0)
                                   ,(curCol+  colmnLevelCount -1));
                    // One-cell span: the row is the last column-header level (0 with none), and
                    // the column is the column's index past the level count read into
                    // colmnLevelCount.
                    fgol.setEnd((maxCol !=0?maxCol-1:0)
                                   ,(curCol+  colmnLevelCount -1));

                    // Each further label of the same column sits directly to the right of the
                    // previous one.
                    p = p.addXOffset(fgol.getWidth());
                }
            }

            final int lc = fgo.getLabelCount();
            for ( int i = 0; i < lc; i++ )
            {
                final FormattedGridObjectLabel commObj = fgo.getLabel(i);
                if ( commObj.isColumnLabel())
                {
                    // Every column label on the grid moves up by the first column's span plus the
                    // horizontal line width of the column labels.
                    final TwipPoint p = commObj.getPosition();
                    commObj.setPosition(p.addYOffset(-1*(sumLblLeftRightPadding +
                                                           ffoRLVL)));
                }
            }
        }

    }

    /*
     * Adds the label lines and the grand-total lines, then the base grid lines.
     */
    @Override
    protected void addGridLines(FormattedGridObject fo)
    {
        // The cast assumes the formatted object was created as a cross tab.
        final FormattedCrossTabObject ffo = (FormattedCrossTabObject)fo;
        // Extra label lines go in first, then grand-total lines only when the cross tab shows
        // grand totals, and the base grid lines last.
        formatRowHeaders(ffo);

        final CrossTabObject ctd = (CrossTabObject) this.getGridObject();
        if (ctd.showsGrandTotals())
        {
            // The column grand-total label line is added only when that label exists; the other
            // three grand-total lines depend only on their line info.
            if (ffo.hasColumnGrandTotalLabel())
            {
                formatColumnGrandTotalLabel(ffo);
            }
            formatRowGrandTotalCells(ffo);
            formatRowGrandTotalLabels(ffo);

            formatColumnGrandTotalCells(ffo);
        }
        super.addGridLines(fo);
    }

    /*
     *   Lay out row headers.
     */
    private void formatRowHeaders(final FormattedCrossTabObject ffo)
    {
        // Adds one label line for each extra label, in the order they were added.
        int headerCount = ffo.getExtraLabelCount();
        for ( int i = 0 ; i < headerCount ; i++ )
        {
            addLabelLine(ffo, ffo.getExtraLabel(i));
        }
    }


    private void formatColumnGrandTotalLabel(final FormattedCrossTabObject ffo)
    {
        final GridLineInfo forEachColumn = ffo.getColumnGrandTotalLabelLine();
        // Null line info means there is no such line, so nothing is added; the same holds in the
        // three methods below.
        if ( forEachColumn != null)
        {
            addHorizontalLine(ffo, forEachColumn,
                             LineInGridType.columnGrandTotalLabel);
        }
    }

    private void formatRowGrandTotalCells(final FormattedCrossTabObject ffo)
    {
        final GridLineInfo forEachColumn = ffo.getRowGrandTotalCellLine();

        if ( forEachColumn != null)
        {
            addVerticalLine(ffo, forEachColumn,
                                  LineInGridType.rowGrandTotalCell);
        }

    }

    private void formatRowGrandTotalLabels(final FormattedCrossTabObject ffo)
    {
        final GridLineInfo forEachColumn = ffo.getRowGrandTotalLabelLine();

        if ( forEachColumn != null)
        {
            addVerticalLine(ffo, forEachColumn,
                                  LineInGridType.rowGrandTotalLabel);
        }
    }

    private void formatColumnGrandTotalCells(final FormattedCrossTabObject ffo)
    {

        final GridLineInfo forEachColumn = ffo.getColumnGrandTotalCellLine();
        if ( forEachColumn != null)
        {
            addHorizontalLine(ffo , forEachColumn,
                             LineInGridType.columnGrandTotalCell);
        }
    }

    /**
     * Base hook of isRowSkipped: the row is hidden when the cross tab's row flag is set and the
     * row is empty.
     * @param upcomingRowNumber
     * @return true if the row is hidden.
     */
    @Override
    protected boolean isRowHidden(int upcomingRowNumber)
    {
        // Only an empty row is hidden, and only when the cross tab's row page-break flag is on;
        // otherwise every row shows.
        if (((CrossTabObject)this.getGridObject()).hasRowPageBreaks()
                && isRowEmpty(upcomingRowNumber))
        {
            return true;
        }
        return false;
    }

    /**
     * Base hook of isColumnSkipped: the column is hidden when the cross tab's column flag is set
     * and the column is empty.
     * @param upcomingColumnNumber
     * @return true if the column is hidden.
     */
    @Override
    protected boolean isColumnHidden(int upcomingColumnNumber)
    {
        // Only an empty column is hidden, and only when the cross tab's column page-break flag is
        // on.
        if (((CrossTabObject)this.getGridObject()).hasColumnPageBreaks()
                && isColumnEmpty(upcomingColumnNumber))
        {
            return true;
        }
        return false;
    }

    /**
     * Base hook of isRowSkipped for a group level: hidden when the group above it has its flag
     * set (CrossTabRow.isKeepTogether: the group's "suppress subtotal" option, so its subtotal
     * rows go) and the level is below the group count.
     *
     * @param rowNumber the group level
     * @return true if the level is hidden.
     */
    @Override
    protected boolean isRowGroupHidden(int rowNumber)
    {
        final CrossTabObject ctd = (CrossTabObject)this.getGridObject();
        // Level 0 has no group above it and is never hidden. With three groups and the first kept
        // together, level 1 is hidden, while level 3, equal to the count, is not.
        if (rowNumber > 0 && ctd.getRowGroup(rowNumber-1).isKeepTogether())
        {
            if (rowNumber < ctd.getRowGroupCount())
            {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean isColumnGroupHidden(int colNumber)
    {
        final CrossTabObject ctd = (CrossTabObject)this.getGridObject();
        // Same rule for column levels, checked against the column group above and the column group
        // count.
        if (colNumber > 0 && ctd.getColumnGroup(colNumber-1).isKeepTogether())
        {
            if (colNumber < ctd.getColumnGroupCount())
            {
                return true;
            }
        }
        return false;
    }

    @Override
    protected ValueGridFetchFieldValues getFieldValues(int rowNumber, int columnNumber)
    {
        // The first call builds the fetch object for this value grid, grid object and request;
        // later calls only move it to the new row and column.
        if (fetchValues == null)
        {
            fetchValues = new CrossTabValueGridFetchFieldValues(valueGrid, rowNumber, columnNumber,
                    this.gridObject, this.dataRequest);
        }
        else
        {
            fetchValues.setRowColumnNumber(rowNumber, columnNumber);
        }
        return fetchValues;
    }
}
