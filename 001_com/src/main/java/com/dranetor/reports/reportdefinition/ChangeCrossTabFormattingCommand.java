/*
 * Applies a whole CrossTabStyle, together with an arrangement type and a reset-layout flag, to one
 * cross-tab as a grid-object change command. create rejects bad arguments and then runs validate,
 * which requires formatting options in the style. applyGridChange later copies each style property
 * onto the cross-tab and recomputes its layout.
 */
package com.dranetor.reports.reportdefinition;

import java.awt.Color;
import java.util.List;

public class ChangeCrossTabFormattingCommand extends ChangeGridObjectCommand
{
    /**
     * Any null argument throws, and so does a negative indent, but only when that indent is
     * switched on: row labels indented with -1 fail, while -1 with row indenting off passes.
     */
    public static AggregatableChangeObjectCommand create(final ReportDocument reportDocument, final CrossTabObject crossTabObject, final CrossTabStyle crossTabStyle, final FieldGrid.FieldGridArrangementType fieldGridArrangementType, final boolean resetLayout, final boolean aggregate) {
        if (reportDocument == null || crossTabObject == null || crossTabStyle == null || fieldGridArrangementType == null || (crossTabStyle.isIndentRowLabels() && crossTabStyle.getRowLabelIndent() < 0) || (crossTabStyle.isIndentColumnLabels() && crossTabStyle.getColumnLabelIndent() < 0)) {
            throw new IllegalArgumentException();
        }
        final ChangeCrossTabFormattingCommand changeCrossTabFormattingCommand = new ChangeCrossTabFormattingCommand(reportDocument, crossTabObject, crossTabStyle, fieldGridArrangementType, resetLayout, aggregate);
        changeCrossTabFormattingCommand.validate();
        return changeCrossTabFormattingCommand;
    }
    
    private ChangeCrossTabFormattingCommand(final ReportDocument reportDocument, final CrossTabObject crossTabObject, final CrossTabStyle crossTabStyle, final FieldGrid.FieldGridArrangementType arrangementType, final boolean resetLayout, final boolean aggregate) {
        super(reportDocument, "ChangeCrossTabFormattingCommand", crossTabObject, aggregate);
        // The style is copied through CrossTabStyle's copy constructor at creation, and that copy
        // is what validate and applyGridChange read.
        this.style = new CrossTabStyle(crossTabStyle);
        this.arrangementType = arrangementType;
        this.resetLayout = resetLayout;
    }
    
    /**
     * A style without formatting options is refused here, because applyGridChange hands them
     * straight to the cross-tab.
     */
    @Override
    protected void validate() {
        if (this.style.getFormattingOptions() == null) {
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * Reads every property from the stored style first and then sets each one on the target
     * cross-tab, so for all of these properties the cross-tab ends up with the style's values
     * rather than keeping earlier ones.
     */
    @Override
    protected void applyGridChange() {
        final CrossTabObject crossTabObject = (CrossTabObject)this.getTargetObject();
        final int minimumColumnWidth = this.style.getMinimumColumnWidth();
        final int columnLabelIndent = this.style.getColumnLabelIndent();
        final boolean suppressEmptyRows = this.style.isSuppressEmptyRows();
        final boolean suppressEmptyColumns = this.style.isSuppressEmptyColumns();
        final boolean suppressRowGrandTotals = this.style.isSuppressRowGrandTotals();
        final boolean suppressColumnGrandTotals = this.style.isSuppressColumnGrandTotals();
        final boolean repeatRowLabels = this.style.isRepeatRowLabels();
        final boolean keepColumnsTogether = this.style.isKeepColumnsTogether();
        final boolean rowTotalsOnTop = this.style.isRowTotalsOnTop();
        final Color backgroundColor = this.style.getBackgroundColor();
        final GridObjectFormattingOptions formattingOptions = this.style.getFormattingOptions();
        final boolean indentColumnLabels = this.style.isIndentColumnLabels();
        final boolean indentRowLabels = this.style.isIndentRowLabels();
        final boolean columnTotalsOnLeft = this.style.isColumnTotalsOnLeft();
        final boolean showCellMargins = this.style.isShowCellMargins();
        final int cellMargin = this.style.getCellMargin();
        final int rowLabelIndent = this.style.getRowLabelIndent();
        final boolean showGridLines = this.style.isShowGridLines();
        final boolean keepColumnWidths = this.style.isKeepColumnWidths();
        final boolean suppressRowGrandTotalLabel = this.style.isSuppressRowGrandTotalLabel();
        final boolean suppressColumnGrandTotalLabel = this.style.isSuppressColumnGrandTotalLabel();
        final boolean horizontalSummaries = this.style.isHorizontalSummaries();
        final boolean showSummaryLabels = this.style.isShowSummaryLabels();
        final List rowFormats = this.style.getRowFormats();
        final List columnFormats = this.style.getColumnFormats();
        crossTabObject.setMinimumColumnWidth(minimumColumnWidth);
        crossTabObject.setColumnLabelIndent(columnLabelIndent);
        crossTabObject.setSuppressEmptyRows(suppressEmptyRows);
        crossTabObject.setSuppressEmptyColumns(suppressEmptyColumns);
        crossTabObject.setSuppressRowGrandTotals(suppressRowGrandTotals);
        crossTabObject.setSuppressColumnGrandTotals(suppressColumnGrandTotals);
        crossTabObject.setRepeatRowLabels(repeatRowLabels);
        crossTabObject.setKeepColumnsTogether(keepColumnsTogether);
        crossTabObject.setRowTotalsOnTop(rowTotalsOnTop);
        crossTabObject.setBackgroundColor(backgroundColor);
        crossTabObject.setFormattingOptions(formattingOptions);
        crossTabObject.setIndentColumnLabels(indentColumnLabels);
        crossTabObject.setIndentRowLabels(indentRowLabels);
        crossTabObject.setColumnTotalsOnLeft(columnTotalsOnLeft);
        crossTabObject.setShowCellMargins(showCellMargins);
        crossTabObject.setCellMargin(cellMargin);
        crossTabObject.setRowLabelIndent(rowLabelIndent);
        crossTabObject.setShowGridLines(showGridLines);
        crossTabObject.setKeepColumnWidths(keepColumnWidths);
        crossTabObject.setSuppressRowGrandTotalLabel(suppressRowGrandTotalLabel);
        crossTabObject.setSuppressColumnGrandTotalLabel(suppressColumnGrandTotalLabel);
        crossTabObject.setHorizontalSummaries(horizontalSummaries);
        crossTabObject.setShowSummaryLabels(showSummaryLabels);
        // The arrangement type and the reset-layout flag come from the command's own fields, not
        // from the style.
        crossTabObject.setArrangement(this.arrangementType, true);
        crossTabObject.setResetLayout(this.resetLayout);
        crossTabObject.setRowFormats(rowFormats);
        crossTabObject.setColumnFormats(columnFormats);
        // The layout is refreshed once, after every property is set, so it is computed from the
        // complete new formatting rather than a partly applied one.
        crossTabObject.refreshLayoutFor(this.getReportDocument());
    }
    
    protected CrossTabStyle style;
    protected FieldGrid.FieldGridArrangementType arrangementType;
    protected boolean resetLayout;
}
