/*
 * Cross-tab flavour of a grid row. Each accessor casts the row's grid group to CrossTabRow and
 * reads from it the summary labels, their heights and widths, the depth and whether the summary is
 * visible. The group given to the constructor must be a CrossTabRow, or those calls throw
 * ClassCastException.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.reportdefinition.CrossTabRow;
import com.dranetor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.reportdefinition.TextObject;

import java.util.List;

public class FormattedCrossTabRow extends FormattedGridRow {
    FormattedCrossTabRow(FormattedGridObject gridObject, GridGroup gridGroup, int index) {
        super(gridObject, gridGroup, index);
    }

    /**
     * Always true, so holders of a FormattedGridRow can check for the cross-tab kind before
     * casting, as FormattedCrossTabObject does with its grand-total row.
     */
    @Override
    boolean isCrossTab() {
        return (true);
    }

    boolean isSummaryVisible() {
        return ((CrossTabRow) gridGroup).isSummaryVisible();
    }

    int getSummaryCount() {
        return ((CrossTabRow) gridGroup).getSummaryLabelCount();
    }

    TextObject getLabel(int index) {
        return ((CrossTabRow) gridGroup).getSummaryLabel(index);
    }

    List getRowLabels() {
        return ((CrossTabRow) gridGroup).getSummaryLabels();
    }

    /**
     * The index is passed on unchanged to CrossTabRow.getLabelHeight.
     */
    int getRowHeight(int index) {
        return ((CrossTabRow) gridGroup).getLabelHeight(index);
    }

    int getRowSpan(int index) {
        return ((CrossTabRow) gridGroup).getLabelWidth(index);
    }

    int getDepth() {
        return ((CrossTabRow) gridGroup).getDepth();
    }

}
