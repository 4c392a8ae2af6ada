/*
 * Cross-tab flavour of a grid column, used by the cross-tab formatter. Each accessor casts the
 * column's grid group to CrossTabColumn and reads from it the summary labels, their widths and
 * heights, the depth, the first cell width and whether the total is visible. The group passed to
 * the constructor must therefore be a CrossTabColumn, or the first accessor call throws
 * ClassCastException.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.reportdefinition.CrossTabColumn;
import com.dranetor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.reportdefinition.TextObject;

import java.util.List;

public class FormattedCrossTabColumn extends FormattedGridColumn {
    /**
     * Right padding of the column's summary labels; negative while the labels have none of their
     * own, so CrossTabFormatter uses the column's right padding.
     */
    private int labelRightPadding = -1;

    FormattedCrossTabColumn(FormattedGridObject gridObject, GridGroup gridGroup, int index) {
        super(gridObject, gridGroup, index);
    }

    /**
     * Always true here, so code that holds a plain FormattedGridColumn can test for the cross-tab
     * kind before casting it to this class.
     */
    @Override
    boolean isCrossTab() {
        return (true);
    }

    boolean isTotalVisible() {
        return ((CrossTabColumn) gridGroup).isTotalVisible();
    }

    int getSummaryCount() {
        return ((CrossTabColumn) gridGroup).getSummaryLabelCount();
    }

    TextObject getLabel(int index) {
        return ((CrossTabColumn) gridGroup).getSummaryLabel(index);
    }

    List getColumnLabels() {
        return ((CrossTabColumn) gridGroup).getSummaryLabels();
    }

    /**
     * The index is passed on unchanged to CrossTabColumn.getSummaryLabelWidth.
     */
    int getColumnWidth(int index) {
        return ((CrossTabColumn) gridGroup).getSummaryLabelWidth(index);
    }

    int getColumnSpan(int index) {
        return ((CrossTabColumn) gridGroup).getSummaryLabelHeight(index);
    }

    int getDepth() {
        return ((CrossTabColumn) gridGroup).getDepth();
    }

    int getLabelRightPadding() {
        return this.labelRightPadding;
    }

    int getHeaderCount() {
        return ((CrossTabColumn) gridGroup).getFirstCellWidth();
    }

}
