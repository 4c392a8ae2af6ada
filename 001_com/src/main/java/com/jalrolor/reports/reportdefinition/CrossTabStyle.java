package com.jalrolor.reports.reportdefinition;

import java.awt.Color;

/**
 * The style of a cross-tab: the grid style plus the cross-tab's own settings. The layout part
 * (headers, totals, gaps, subtotals, keep-together, blank suppression, wrapping) is what the cross-tab
 * record saves; the row and column total settings are swapped when the cross-tab is transposed; the
 * formatting part is what ChangeCrossTabFormattingCommand copies onto a cross-tab.
 */
public class CrossTabStyle extends GridStyle
{
    private boolean showHeaders = true;
    private boolean showTotals = true;
    private boolean repeatHeaders = true;
    private int horizontalGap = 0;
    private int verticalGap = 0;
    private boolean showSubtotals = true;
    private boolean suppressBlank = false;
    private boolean noWrap = false;
    private boolean rowTotalHidden = false;
    private boolean columnTotalHidden = false;
    private int rowSetting = 0;
    private int columnSetting = -1;
    private int cellPadding = 0;
    private boolean showBorder = true;
    private boolean showGridLines = true;
    private Color backgroundColor = null;
    private boolean showDetail = true;
    private boolean alternateRowBackground = false;
    private int defaultRowSpacing = 0;
    private boolean fitSectionToPage = false;
    private boolean computeSummariesOnRow = false;
    private boolean showRowLabels = true;
    private boolean showColumnLabels = true;

    public CrossTabStyle()
    {
    }

    /**
     * A copy of other: the grid style part as GridStyle copies it, and every cross-tab setting.
     */
    public CrossTabStyle(CrossTabStyle other)
    {
        super(other);
        showHeaders = other.showHeaders;
        showTotals = other.showTotals;
        repeatHeaders = other.repeatHeaders;
        horizontalGap = other.horizontalGap;
        verticalGap = other.verticalGap;
        showSubtotals = other.showSubtotals;
        suppressBlank = other.suppressBlank;
        noWrap = other.noWrap;
        rowTotalHidden = other.rowTotalHidden;
        columnTotalHidden = other.columnTotalHidden;
        rowSetting = other.rowSetting;
        columnSetting = other.columnSetting;
        cellPadding = other.cellPadding;
        showBorder = other.showBorder;
        showGridLines = other.showGridLines;
        backgroundColor = other.backgroundColor;
        showDetail = other.showDetail;
        alternateRowBackground = other.alternateRowBackground;
        defaultRowSpacing = other.defaultRowSpacing;
        fitSectionToPage = other.fitSectionToPage;
        computeSummariesOnRow = other.computeSummariesOnRow;
        showRowLabels = other.showRowLabels;
        showColumnLabels = other.showColumnLabels;
    }

    /**
     * A column setting is held once one was set; the row setting always is.
     */
    public boolean hasColumnSetting()
    {
        return columnSetting != -1;
    }

    public boolean getShowHeaders()
    {
        return showHeaders;
    }

    public void setShowHeaders(boolean value)
    {
        showHeaders = value;
    }

    public boolean getShowTotals()
    {
        return showTotals;
    }

    public void setShowTotals(boolean value)
    {
        showTotals = value;
    }

    public boolean getRepeatHeaders()
    {
        return repeatHeaders;
    }

    public void setRepeatHeaders(boolean value)
    {
        repeatHeaders = value;
    }

    public int getHorizontalGap()
    {
        return horizontalGap;
    }

    public void setHorizontalGap(int value)
    {
        horizontalGap = value;
    }

    public int getVerticalGap()
    {
        return verticalGap;
    }

    public void setVerticalGap(int value)
    {
        verticalGap = value;
    }

    public boolean getShowSubtotals()
    {
        return showSubtotals;
    }

    public void setShowSubtotals(boolean value)
    {
        showSubtotals = value;
    }

    /**
     * Keeping the cross-tab together is the grid style's keep-together setting.
     */
    public boolean getKeepTogether()
    {
        return isKeepTogether();
    }

    public boolean getSuppressBlank()
    {
        return suppressBlank;
    }

    public void setSuppressBlank(boolean value)
    {
        suppressBlank = value;
    }

    public boolean getNoWrap()
    {
        return noWrap;
    }

    public void setNoWrap(boolean value)
    {
        noWrap = value;
    }

    public boolean isRowTotalHidden()
    {
        return rowTotalHidden;
    }

    public void setRowTotalHidden(boolean value)
    {
        rowTotalHidden = value;
    }

    public boolean isColumnTotalHidden()
    {
        return columnTotalHidden;
    }

    public void setColumnTotalHidden(boolean value)
    {
        columnTotalHidden = value;
    }

    public int getRowSetting()
    {
        return rowSetting;
    }

    public void setRowSetting(int value)
    {
        rowSetting = value;
    }

    public int getColumnSetting()
    {
        return columnSetting;
    }

    public void setColumnSetting(int value)
    {
        columnSetting = value;
    }

    public int getCellPadding()
    {
        return cellPadding;
    }

    public void setCellPadding(int value)
    {
        cellPadding = value;
    }

    /**
     * The column labels' indent: the record's vertical gap (-1, none, in an older record), which
     * goes with the indented column labels (showColumnHeader).
     */
    public int getCellSpacing()
    {
        return verticalGap;
    }

    public void setCellSpacing(int value)
    {
        verticalGap = value;
    }

    public boolean isShowBorder()
    {
        return showBorder;
    }

    public void setShowBorder(boolean value)
    {
        showBorder = value;
    }

    public boolean isShowGridLines()
    {
        return showGridLines;
    }

    public void setShowGridLines(boolean value)
    {
        showGridLines = value;
    }

    /**
     * The column total hidden flag (the row grand totals suppressed), which the definition reads.
     */
    public boolean isBold()
    {
        return isColumnTotalHidden();
    }

    public void setBold(boolean value)
    {
        setColumnTotalHidden(value);
    }

    /**
     * The row total hidden flag (the column grand totals suppressed), which the definition reads.
     */
    public boolean isItalic()
    {
        return isRowTotalHidden();
    }

    public void setItalic(boolean value)
    {
        setRowTotalHidden(value);
    }

    /**
     * The grid record's snap-to-grid flag (the row labels repeated on each horizontal page).
     */
    public boolean isUnderline()
    {
        return isSnapToGrid();
    }

    public void setUnderline(boolean value)
    {
        setSnapToGrid(value);
    }

    /**
     * The record's keep-together flag (the columns kept together on a horizontal page break).
     */
    public boolean isStrikethrough()
    {
        return isKeepTogether();
    }

    public void setStrikethrough(boolean value)
    {
        setKeepTogether(value);
    }

    /**
     * The record's no-wrap flag, inverted (the row totals on top).
     */
    public boolean isWordWrap()
    {
        return !noWrap;
    }

    public void setWordWrap(boolean value)
    {
        noWrap = !value;
    }

    /**
     * A cross-tab's rows are reversed when its row totals are on top (the order its value grid is
     * written and read in).
     */
    public boolean isRowsReversed()
    {
        return isWordWrap();
    }

    /**
     * A cross-tab's columns are reversed when its column totals are on the left (isShowDetail).
     */
    public boolean isColumnsReversed()
    {
        return isShowDetail();
    }

    public Color getBackgroundColor()
    {
        return backgroundColor;
    }

    public void setBackgroundColor(Color value)
    {
        backgroundColor = value;
    }

    /**
     * The record's show-headers flag (the column labels indented).
     */
    public boolean isShowColumnHeader()
    {
        return showHeaders;
    }

    public void setShowColumnHeader(boolean value)
    {
        showHeaders = value;
    }

    /**
     * The record's show-subtotals flag (the row labels indented).
     */
    public boolean isShowSummaries()
    {
        return showSubtotals;
    }

    public void setShowSummaries(boolean value)
    {
        showSubtotals = value;
    }

    public boolean isShowDetail()
    {
        return showDetail;
    }

    public void setShowDetail(boolean value)
    {
        showDetail = value;
    }

    public boolean isAlternateRowBackground()
    {
        return alternateRowBackground;
    }

    public void setAlternateRowBackground(boolean value)
    {
        alternateRowBackground = value;
    }

    public int getDefaultRowSpacing()
    {
        return defaultRowSpacing;
    }

    public void setDefaultRowSpacing(int value)
    {
        defaultRowSpacing = value;
    }

    /**
     * The row labels' indent: the record's horizontal gap (-1, none, in an older record), which
     * goes with the indented row labels (showSummaries).
     */
    public int getDefaultColumnSpacing()
    {
        return horizontalGap;
    }

    public void setDefaultColumnSpacing(int value)
    {
        horizontalGap = value;
    }

    public boolean isFitSectionToPage()
    {
        return fitSectionToPage;
    }

    public void setFitSectionToPage(boolean value)
    {
        fitSectionToPage = value;
    }

    public boolean isComputeSummariesOnRow()
    {
        return computeSummariesOnRow;
    }

    public void setComputeSummariesOnRow(boolean value)
    {
        computeSummariesOnRow = value;
    }

    public boolean isShowRowLabels()
    {
        return showRowLabels;
    }

    public void setShowRowLabels(boolean value)
    {
        showRowLabels = value;
    }

    public boolean isShowColumnLabels()
    {
        return showColumnLabels;
    }

    public void setShowColumnLabels(boolean value)
    {
        showColumnLabels = value;
    }

    /**
     * The record's suppress-blank flag.
     */
    public boolean isSuppressRowColWithNoDetails()
    {
        return suppressBlank;
    }

    public void setSuppressRowColWithNoDetails(boolean value)
    {
        suppressBlank = value;
    }

    /**
     * The summary labels shown: the grid's labels-visible flag (GridStyle enabled, which the grid
     * record saves and which decides whether the rows or columns carry a label per summary).
     */
    public boolean isShowColumnGrandTotalHeader()
    {
        return isEnabled();
    }

    public void setShowColumnGrandTotalHeader(boolean value)
    {
        setEnabled(value);
    }
}
