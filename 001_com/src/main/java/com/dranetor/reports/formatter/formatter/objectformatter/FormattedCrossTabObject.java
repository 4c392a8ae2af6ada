/*
 * Grid object for a cross tab that adds its own summary labels and four grand-total lines to the
 * base grid. CrossTabFormatter fills the extra labels through addExtraLabel. Painting, hit
 * testing, preparing, encapsulating and trimming each run the base grid's step and also handle
 * those labels. Each grand-total line getter returns a GridLineInfo, or null when the line should
 * not be drawn in this piece. The getters are package-visible as well as used by renderForeground.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.LineInGridObjectOptions;
import com.dranetor.reports.reportdefinition.LineInGridType;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

public class FormattedCrossTabObject extends FormattedGridObject {
    FormattedCrossTabObject(FormattedObjectState parentState, FormattedObjectState objectState,
            CrossTabObject crossTabObject, FormattingContext cotext) {
        super(parentState, objectState, crossTabObject, cotext);
    }

    /*
     * The cross tab's own labels (the summary labels CrossTabFormatter makes) are kept apart from
     * the base grid labels: the base getLabelCount/getLabel walk the group labels only, and
     * callers reach this list as the extra labels (FormattedGridObjectContainer: "if it's a
     * crosstab, check its labels as well").
     */
    void addExtraLabel(FormattedGridObjectLabel label) {
        // Labels are kept in the order they are added, and every later pass walks them in that
        // order.
        labels.add(label);
    }

    public int getExtraLabelCount() {
        return (labels.size());
    }

    public FormattedGridObjectLabel getExtraLabel(int index) {
        return (labels.get(index));
    }

    @Override
    protected void renderForeground(Graphics2D g) {
        // Extra labels are painted first, then the grand-total lines; the base foreground
        // rendering runs last, after all of them.
        paintItems(g, (List) labels);
        // All four grand-total lines depend on hasGrandTotals. The column label line also needs
        // hasColumnGrandTotalLabel, and each getter can still return null, in which case that line
        // is skipped.
        if (getCrossTabObject().hasGrandTotals()) {
            if (hasColumnGrandTotalLabel())
                paintColumnGrandTotalLabel(g);
            // The two row lines are drawn with paintLine, while the two column lines are drawn
            // with paintBorder.
            paintRowGrandTotalCell(g);
            paintRowGrandTotalLabel(g);
            paintColumnGrandTotalCell(g);
        }
        super.renderForeground(g);
    }

    /**
     * The guard of the column grand-total label line: the label is there unless the cross tab's
     * style suppresses it.
     */
    boolean hasColumnGrandTotalLabel() {
        return !getCrossTabObject().isColumnGrandTotalLabelHidden();
    }

    private CrossTabObject getCrossTabObject() {
        // The assert only runs with -ea. Without it, a report object that is not a CrossTabObject
        // fails at the cast instead.
        assert reportObject instanceof CrossTabObject;
        return ((CrossTabObject) getReportObject());
    }

    private void paintColumnGrandTotalLabel(Graphics2D g) {
        GridLineInfo line = getColumnGrandTotalLabelLine();
        if (line != null)
            paintBorder(g, line);
    }

    /**
     * Returns null when the line is disabled, the column grand total is hidden, there is at most
     * one row, or the row there is not the grand total (a vertical cut left it for a later piece).
     */
    GridLineInfo getColumnGrandTotalLabelLine() {
        CrossTabObject crossTab = getCrossTabObject();
        LineInGridType lineType = LineInGridType.columnGrandTotalLabel;
        if (crossTab.hasLine(lineType) && !crossTab.isColumnGrandTotalHidden()) {
            // With zero or one row no line is made, which also keeps getRow(getRowCount() - 1)
            // below from asking for index -1 on an empty grid.
            if (getRowCount() <= 1)
                return (null);
            // The grand-total row is taken as the last row, or the first when the total comes
            // first. The cast needs every row of a cross tab to be a FormattedCrossTabRow.
            FormattedCrossTabRow row = (FormattedCrossTabRow) getRow(getRowCount() - 1);
            if (crossTab.isColumnGrandTotalFirst())
                row = (FormattedCrossTabRow) getRow(0);
            assert row != null;
            if (!row.isGrandTotal())
                return (null);
            LineInGridObjectOptions options = crossTab.getFormattingOptions().getObjectOptions(lineType);
            int rotation = options.getRotation();
            int rowLabelsLeft = crossTab.getLineWidth(LineInGridType.rowLabelsLeftBorder);
            int columnLabelsLeft = crossTab
                    .getLineWidth(LineInGridType.columnLabelsLeftBorder);
            // Start x is the row-label left border width plus the grid origin; start y is the
            // row's top. Example: origin x 100, rowLabelsLeft 15, row at (400, 300) gives a start
            // of (115, 300).
            TwipPoint start = new TwipPoint(rowLabelsLeft + getOrigin().x, row
                    .getPosition().y);
            // When the total comes first, the start moves along y by the row's extent plus the
            // rotation. Example: extent 240 and rotation 0 move y from 300 to 540.
            if (crossTab.isColumnGrandTotalFirst())
                start = start.addYOffset(row.getExtent() + rotation);
            // The width runs from the start to the row's x, less the column-label left border.
            // With the numbers above: 400 - 15 - 10 - 100 = 275, so the line ends at x 390, which
            // is 10 short of 400.
            int width = row.getPosition().x - rowLabelsLeft - columnLabelsLeft - getOrigin().x;
            return (new GridLineInfo(start, width, 0, columnLabelsLeft, options));
        } else
            return (null);
    }

    private void paintRowGrandTotalCell(Graphics2D g) {
        GridLineInfo line = getRowGrandTotalCellLine();
        if (line != null)
            paintLine(g, line);
    }

    /**
     * Returns null when the line is disabled, the row grand total is hidden, there is at most one
     * column, or the column there is not the grand total (a horizontal cut left it for a later piece).
     */
    GridLineInfo getRowGrandTotalCellLine() {
        CrossTabObject crossTab = getCrossTabObject();
        LineInGridType lineType = LineInGridType.rowGrandTotalCell;
        if (crossTab.hasLine(lineType) && !crossTab.isRowGrandTotalHidden()) {
            // The same guard as for rows: with zero or one column no line is made, and getColumn
            // is never called with -1.
            if (getColumnCount() <= 1)
                return (null);
            FormattedCrossTabColumn column = (FormattedCrossTabColumn) getColumn(getColumnCount() - 1);
            if (crossTab.isRowGrandTotalFirst())
                column = (FormattedCrossTabColumn) getColumn(0);
            assert column != null;
            if (!column.isGrandTotal())
                return (null);
            LineInGridObjectOptions options = crossTab.getFormattingOptions().getObjectOptions(lineType);
            int rotation = options.getRotation();
            int rowLabelsTop = crossTab
                    .getLineWidth(LineInGridType.rowLabelsTopBorder);
            // The line's length is the column's extent, while the first-position shift below moves
            // along x by the column's breadth plus the rotation.
            int width = column.getExtent();
            int cellsBottom = crossTab
                    .getLineWidth(LineInGridType.cellsBottomBorder);
            TwipPoint start = column.getPosition();
            if (crossTab.isRowGrandTotalFirst())
                start = start.addXOffset(column.getBreadth() + rotation);
            return (new GridLineInfo(start, width, rowLabelsTop, cellsBottom, false, options));
        } else
            return (null);
    }

    private void paintRowGrandTotalLabel(Graphics2D g) {
        GridLineInfo line = getRowGrandTotalLabelLine();
        if (line != null)
            paintLine(g, line);
    }

    /**
     * Returns null under the same conditions as getRowGrandTotalCellLine. Otherwise it returns a
     * line at the grand-total column's x that runs along y through the column-label area.
     */
    GridLineInfo getRowGrandTotalLabelLine() {
        CrossTabObject crossTab = getCrossTabObject();
        LineInGridType lineType = LineInGridType.rowGrandTotalLabel;
        if (crossTab.hasLine(lineType) && !crossTab.isRowGrandTotalHidden()) {
            if (getColumnCount() <= 1)
                return (null);
            FormattedCrossTabColumn column = (FormattedCrossTabColumn) getColumn(getColumnCount() - 1);
            if (crossTab.isRowGrandTotalFirst())
                column = (FormattedCrossTabColumn) getColumn(0);
            assert column != null;
            if (!column.isGrandTotal())
                return (null);
            LineInGridObjectOptions options = crossTab.getFormattingOptions().getObjectOptions(lineType);
            int rotation = options.getRotation();
            int columnLabelsBottom = crossTab
                    .getLineWidth(LineInGridType.columnLabelsBottomBorder);
            int columnLabelsTop = crossTab
                    .getLineWidth(LineInGridType.columnLabelsTopBorder);
            // Here origin is the column's position, which is not the same as getOrigin(), the grid
            // object's own origin used for the y start and the width.
            TwipPoint origin = column.getPosition();
            TwipPoint start = new TwipPoint(origin.x, columnLabelsTop + getOrigin().y);
            if (crossTab.isRowGrandTotalFirst())
                start = start.addXOffset(column.getBreadth() + rotation);
            // Example: column at (500, 400), grid origin y 50, top border 10 and bottom border 20
            // give a start y of 60 and a width of 400 - 20 - 10 - 50 = 320. The line therefore
            // ends at y 380, which is the bottom border short of the column's y.
            int width = origin.y - columnLabelsBottom - columnLabelsTop - getOrigin().y;
            return (new GridLineInfo(start, width, 0, columnLabelsBottom, options));
        } else
            return (null);
    }

    private void paintColumnGrandTotalCell(Graphics2D g) {
        GridLineInfo line = getColumnGrandTotalCellLine();
        if (line != null)
            paintBorder(g, line);
    }

    /**
     * Returns null under the same conditions as getColumnGrandTotalLabelLine. Otherwise it returns
     * a line starting at the grand-total row's position, as long as the row's breadth, with the
     * column-label left and right border widths passed on.
     */
    GridLineInfo getColumnGrandTotalCellLine() {
        CrossTabObject crossTab = getCrossTabObject();
        LineInGridType lineType = LineInGridType.columnGrandTotalCell;
        if (crossTab.hasLine(lineType) && !crossTab.isColumnGrandTotalHidden()) {
            if (getRowCount() <= 1)
                return (null);
            FormattedCrossTabRow row = (FormattedCrossTabRow) getRow(getRowCount() - 1);
            if (crossTab.isColumnGrandTotalFirst())
                row = (FormattedCrossTabRow) getRow(0);
            assert row != null;
            if (!row.isGrandTotal())
                return (null);
            LineInGridObjectOptions options = crossTab.getFormattingOptions().getObjectOptions(lineType);
            int rotation = options.getRotation();
            TwipPoint start = row.getPosition();
            if (crossTab.isColumnGrandTotalFirst())
                start = start.addYOffset(row.getExtent() + rotation);
            int columnLabelsLeft = crossTab
                    .getLineWidth(LineInGridType.columnLabelsLeftBorder);
            int columnLabelsRight = crossTab
                    .getLineWidth(LineInGridType.columnLabelsRightBorder);
            int width = row.getBreadth();
            return (new GridLineInfo(start, width, columnLabelsLeft, columnLabelsRight, options));
        } else
            return (null);
    }

    @Override
    boolean isCrossTab() {
        return (true);
    }

    @Override
    protected HitTestInfo hitTestSelf(TwipPoint point, List<HitTestInfo> list, GroupPath path) {
        // Extra labels are tested before the base grid, so where a label and a base item overlap,
        // the label's hit is returned.
        HitTestInfo info = hitTestItems(labels, point, list, path);
        if (info != null)
            return (info);
        return (super.hitTestSelf(point, list, path));
    }

    @Override
    public void prepare(EncapsulationInfo info)
            throws EncapsulationException {
        // The extra labels are prepared after the base object, in the same order that
        // encapsulateLabels later writes them.
        super.prepare(info);
        encapsulateItems(labels, info);
    }

    @Override
    void encapsulateLabels(EncapsulationInfo info,
            ITslvOutputRecordArchive archive) throws ArchiveException,
            EncapsulationException {
        super.encapsulateLabels(info, archive);
        encapsulateItemsWithOffset(labels, info, archive);
    }

    @Override
    protected void trimLabelRows(int totalHeightTwips, int limitTwips) {
        super.trimLabelRows(totalHeightTwips, limitTwips);
        // After the base trims its label rows, the extra labels are trimmed against the same total
        // height and limit.
        trimLabels(labels, totalHeightTwips, limitTwips);
    }

    @Override
    protected void trimLabelColumns(int theWidthTwips, int limitTwips) {
        super.trimLabelColumns(theWidthTwips, limitTwips);
        // The horizontal counterpart: extra labels are trimmed against the same width and limit
        // after the base label columns.
        trimLabelsHorizontally(labels, theWidthTwips, limitTwips);
    }

    /**
     * Starts empty, so getExtraLabelCount is 0 until addExtraLabel is called, and getExtraLabel
     * throws IndexOutOfBoundsException for any index outside 0 to count - 1.
     */
    private final List<FormattedGridObjectLabel> labels = new ArrayList<>();
}
