package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * The style of a cross-tab: the grid style plus the cross-tab's own settings (row and column
 * label suppression, grand totals, label indent, borders, label repetition, total
 * suppression per axis, header sizes and summary labels).
 */
public class CrossTabStyle extends GridStyle
{
    private boolean rowLabelsSuppressed = false;
    private boolean columnLabelsSuppressed = false;
    private int indent = 0;
    private boolean internalBorders = true;
    private boolean outerBorder = true;
    private boolean noRepeatLabels = false;
    private boolean hideDuplicates = false;
    private boolean suppressRowTotals = false;
    private boolean suppressColumnTotals = false;
    private int rowHeaderSize = 0;
    private int columnHeaderSize = 0;
    // false until setColumnHeaderSize runs: the column header then follows the default size
    private boolean columnHeaderSizeSet = false;
    private boolean showSummaryLabels = false;
    // the formatting settings a whole-style change copies onto a cross-tab
    private int minimumColumnWidth = 0;
    private int columnLabelIndent = 0;
    private boolean suppressEmptyRows = false;
    private boolean suppressEmptyColumns = false;
    private boolean keepColumnsTogether = false;
    private boolean rowTotalsOnTop = false;
    private boolean columnTotalsOnLeft = false;
    private boolean indentRowLabels = false;
    private boolean indentColumnLabels = false;
    private boolean showCellMargins = false;
    private int cellMargin = 0;
    private boolean keepColumnWidths = false;
    private boolean suppressRowGrandTotalLabel = false;
    private boolean suppressColumnGrandTotalLabel = false;
    private boolean horizontalSummaries = false;
    private List rowFormats = new ArrayList();
    private List columnFormats = new ArrayList();

    public CrossTabStyle()
    {
    }

    /**
     * A copy of other: the grid style part as GridStyle copies it, and every cross-tab setting.
     */
    public CrossTabStyle(CrossTabStyle other)
    {
        super(other);
        rowLabelsSuppressed = other.rowLabelsSuppressed;
        columnLabelsSuppressed = other.columnLabelsSuppressed;
        indent = other.indent;
        internalBorders = other.internalBorders;
        outerBorder = other.outerBorder;
        noRepeatLabels = other.noRepeatLabels;
        hideDuplicates = other.hideDuplicates;
        suppressRowTotals = other.suppressRowTotals;
        suppressColumnTotals = other.suppressColumnTotals;
        rowHeaderSize = other.rowHeaderSize;
        columnHeaderSize = other.columnHeaderSize;
        columnHeaderSizeSet = other.columnHeaderSizeSet;
        showSummaryLabels = other.showSummaryLabels;
        minimumColumnWidth = other.minimumColumnWidth;
        columnLabelIndent = other.columnLabelIndent;
        suppressEmptyRows = other.suppressEmptyRows;
        suppressEmptyColumns = other.suppressEmptyColumns;
        keepColumnsTogether = other.keepColumnsTogether;
        rowTotalsOnTop = other.rowTotalsOnTop;
        columnTotalsOnLeft = other.columnTotalsOnLeft;
        indentRowLabels = other.indentRowLabels;
        indentColumnLabels = other.indentColumnLabels;
        showCellMargins = other.showCellMargins;
        cellMargin = other.cellMargin;
        keepColumnWidths = other.keepColumnWidths;
        suppressRowGrandTotalLabel = other.suppressRowGrandTotalLabel;
        suppressColumnGrandTotalLabel = other.suppressColumnGrandTotalLabel;
        horizontalSummaries = other.horizontalSummaries;
        rowFormats = new ArrayList(other.rowFormats);
        columnFormats = new ArrayList(other.columnFormats);
    }

    /**
     * Readies the style for swapping rows and columns: the label suppression of the row axis goes
     * to the column axis and back. The definition swaps the totals and header sizes itself.
     */
    void prepare()
    {
        boolean rows = rowLabelsSuppressed;
        rowLabelsSuppressed = columnLabelsSuppressed;
        columnLabelsSuppressed = rows;
    }

    public boolean isRowLabelsSuppressed() { return rowLabelsSuppressed; }

    public void setRowLabelsSuppressed(boolean value) { rowLabelsSuppressed = value; }

    public boolean isColumnLabelsSuppressed() { return columnLabelsSuppressed; }

    public void setColumnLabelsSuppressed(boolean value) { columnLabelsSuppressed = value; }

    /**
     * The cross-tab's "grand totals" flag (CrossTabObject.setGrandTotalsEnabled, the record's flag,
     * the layout that makes room for the summary labels) is whether the summary labels are shown.
     */
    public boolean hasGrandTotals() { return showSummaryLabels; }

    public void setGrandTotals(boolean value) { showSummaryLabels = value; }

    public int getIndent() { return indent; }

    public void setIndent(int value) { indent = value; }

    public boolean isInternalBorders() { return internalBorders; }

    public void setInternalBorders(boolean value) { internalBorders = value; }

    public boolean isOuterBorder() { return outerBorder; }

    public void setOuterBorder(boolean value) { outerBorder = value; }

    public boolean isNoRepeatLabels() { return noRepeatLabels; }

    public void setNoRepeatLabels(boolean value) { noRepeatLabels = value; }

    public boolean isHideDuplicates() { return hideDuplicates; }

    public void setHideDuplicates(boolean value) { hideDuplicates = value; }

    public boolean suppressesRowTotals() { return suppressRowTotals; }

    public void setSuppressRowTotals(boolean value) { suppressRowTotals = value; }

    public boolean suppressesColumnTotals() { return suppressColumnTotals; }

    public void setSuppressColumnTotals(boolean value) { suppressColumnTotals = value; }

    public int getRowHeaderSize() { return rowHeaderSize; }

    public void setRowHeaderSize(int value) { rowHeaderSize = value; }

    public int getColumnHeaderSize() { return columnHeaderSizeSet ? columnHeaderSize : rowHeaderSize; }

    public void setColumnHeaderSize(int value)
    {
        columnHeaderSize = value;
        columnHeaderSizeSet = true;
    }

    public boolean isColumnHeaderSizeSet() { return columnHeaderSizeSet; }

    public boolean isShowSummaryLabels() { return showSummaryLabels; }

    public void setShowSummaryLabels(boolean value) { showSummaryLabels = value; }

    /**
     * The row labels' indent is the style's indent (the first indent the cross-tab record keeps).
     */
    public int getRowLabelIndent() { return indent; }

    public void setRowLabelIndent(int value) { indent = value; }

    public int getColumnLabelIndent() { return columnLabelIndent; }

    public void setColumnLabelIndent(int value) { columnLabelIndent = value; }

    public int getMinimumColumnWidth() { return minimumColumnWidth; }

    public void setMinimumColumnWidth(int value) { minimumColumnWidth = value; }

    public boolean isSuppressEmptyRows() { return suppressEmptyRows; }

    public void setSuppressEmptyRows(boolean value) { suppressEmptyRows = value; }

    public boolean isSuppressEmptyColumns() { return suppressEmptyColumns; }

    public void setSuppressEmptyColumns(boolean value) { suppressEmptyColumns = value; }

    /**
     * The row grand totals are the row axis totals this style suppresses (suppressesRowTotals).
     */
    public boolean isSuppressRowGrandTotals() { return suppressRowTotals; }

    public void setSuppressRowGrandTotals(boolean value) { suppressRowTotals = value; }

    public boolean isSuppressColumnGrandTotals() { return suppressColumnTotals; }

    public void setSuppressColumnGrandTotals(boolean value) { suppressColumnTotals = value; }

    /**
     * Row labels repeat unless the style says not to repeat labels.
     */
    public boolean isRepeatRowLabels() { return !noRepeatLabels; }

    public void setRepeatRowLabels(boolean value) { noRepeatLabels = !value; }

    public boolean isKeepColumnsTogether() { return keepColumnsTogether; }

    public void setKeepColumnsTogether(boolean value) { keepColumnsTogether = value; }

    public boolean isRowTotalsOnTop() { return rowTotalsOnTop; }

    public void setRowTotalsOnTop(boolean value) { rowTotalsOnTop = value; }

    public boolean isColumnTotalsOnLeft() { return columnTotalsOnLeft; }

    public void setColumnTotalsOnLeft(boolean value) { columnTotalsOnLeft = value; }

    public boolean isIndentRowLabels() { return indentRowLabels; }

    public void setIndentRowLabels(boolean value) { indentRowLabels = value; }

    public boolean isIndentColumnLabels() { return indentColumnLabels; }

    public void setIndentColumnLabels(boolean value) { indentColumnLabels = value; }

    public boolean isShowCellMargins() { return showCellMargins; }

    public void setShowCellMargins(boolean value) { showCellMargins = value; }

    public int getCellMargin() { return cellMargin; }

    public void setCellMargin(int value) { cellMargin = value; }

    /**
     * Grid lines are the internal borders of the cross-tab.
     */
    public boolean isShowGridLines() { return internalBorders; }

    public void setShowGridLines(boolean value) { internalBorders = value; }

    /**
     * The style keeps one grid-line flag (the internal borders), so each kind of grid line below
     * is shown exactly when grid lines are shown.
     */
    public boolean showsColumnLabelGridlines() { return isShowGridLines(); }

    public boolean showsRowLabelGridlines() { return isShowGridLines(); }

    public boolean showsCellHorizontalGridlines() { return isShowGridLines(); }

    public boolean showsCellVerticalGridlines() { return isShowGridLines(); }

    public boolean showsColumnTotalGridlines() { return isShowGridLines(); }

    public boolean showsRowTotalGridlines() { return isShowGridLines(); }

    public boolean isKeepColumnWidths() { return keepColumnWidths; }

    public void setKeepColumnWidths(boolean value) { keepColumnWidths = value; }

    public boolean isSuppressRowGrandTotalLabel() { return suppressRowGrandTotalLabel; }

    public void setSuppressRowGrandTotalLabel(boolean value) { suppressRowGrandTotalLabel = value; }

    public boolean isSuppressColumnGrandTotalLabel() { return suppressColumnGrandTotalLabel; }

    public void setSuppressColumnGrandTotalLabel(boolean value) { suppressColumnGrandTotalLabel = value; }

    public boolean isHorizontalSummaries() { return horizontalSummaries; }

    public void setHorizontalSummaries(boolean value) { horizontalSummaries = value; }

    /**
     * The formats of the row groups, one per row level.
     */
    public List getRowFormats() { return rowFormats; }

    public void setRowFormats(List formats) { rowFormats = new ArrayList(formats); }

    /**
     * The formats of the column groups, one per column level.
     */
    public List getColumnFormats() { return columnFormats; }

    public void setColumnFormats(List formats) { columnFormats = new ArrayList(formats); }

    /**
     * Summary labels (one per summary field) are shown beside the cells.
     */
    public boolean showsCrossTabLabels() { return showSummaryLabels; }
}
