/*
 * Lays out a cross-tab grid. It makes column and value formatters for layout items, and after the
 * inherited row and column label passes it rebuilds each column's or row's label cells and shifts
 * them beside the data. positionBands and positionColumns both use createCell, which picks a
 * field-backed or a plain label and adds it to the grid formatter's items. applyBorders adds a
 * cell border to every item, and for multi-line cross-tabs it also adds grand-total lines, all
 * before the inherited borders. The hidden row and column checks read the cross-tab definition's
 * grow, shrink and enabled settings.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ConnectionTarget;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.LineMetricKind;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.TextObject2;
import com.dranetor.reports.totaller.Grid;
import com.dranetor.reports.totaller.GridAxis;
import com.dranetor.reports.totaller.TotallerException;

import java.util.List;
import java.util.Map;

class CrossTabFormatter extends GridObjectFormatter2
{

    public CrossTabFormatter(ConnectionTarget connectiontarget, ChangeContext changecontext, DataContext datacontext, ObjectFormatParams objectformatparams, FormatterContext formattercontext, Grid grid, Map map)
    {
        super(connectiontarget, changecontext, datacontext, objectformatparams, formattercontext, grid, map);
    }

    protected AbstractFormatObject createLayoutItem(ContainerFormatter containerformatter, ReportObject reportobject, int i)
    {
        // Containers become column formatters and special objects become value formatters; any
        // other object yields null.
        if(reportobject.isContainer())
            return new CrossTabColumnFormatter(containerformatter, reportobject, i);
        if(reportobject.isSpecial())
            return new CrossTabValueFormatter(containerformatter, reportobject, i);
        return null;
    }

    protected void makeRowLabels(ContainerFormatter containerformatter)
        throws FormatException
    {
        super.makeRowLabels(containerformatter);
        // Labels can only be repositioned after the inherited pass has created them.
        positionBands(containerformatter);
    }

    private void positionBands(ContainerFormatter containerformatter)
        throws FormatException
    {
        // i holds the row-level count and j the first level's offset, both taken from column 0;
        // with no columns both stay 0 and nothing is moved.
        int i = 0;
        int j = 0;
        if(containerformatter.getColumnCount() > 0)
        {
            CrossTabColumnFormatter crosstabcolumnformatter = (CrossTabColumnFormatter)containerformatter.getColumn(0);
            i = crosstabcolumnformatter.getRowLevelCount();
            j = crosstabcolumnformatter.getLevelOffset(0);
        }
        if(i > 0)
        {
            Assertions.check(getGridDefinition() instanceof CrossTabObject);
            CrossTabObject crosstabobject = (CrossTabObject)getGridDefinition();
            int k = crosstabobject.getStyleValue(LineMetricKind.CrossTabBorderLocation.ROW_LABELS_RIGHT_BORDER);
            int l = crosstabobject.getStyleValue(LineMetricKind.CrossTabBorderLocation.ROW_LABELS_VERTICAL_LINES);
            // The left shift applied to each column's cells is the right-border width plus the
            // level offset.
            int i1 = k + j;
            int j1 = crosstabobject.getWidthWithDefault();
            int k1 = crosstabobject.getWidthAuto();
            // Columns are visited from last to first; l1 counts down, so index l1-1 is the current
            // column and l1 itself feeds the inner origin.
            for(int l1 = containerformatter.getColumnCount(); l1 > 0; l1--)
            {
                CrossTabColumnFormatter crosstabcolumnformatter1 = (CrossTabColumnFormatter)containerformatter.getColumn(l1 - 1);
                List list = crosstabcolumnformatter1.getCells();
                // The horizontal margin sum goes on both sides of each cell; the vertical sum goes
                // only on the first cell's top and the last cell's bottom.
                int i2 = crosstabcolumnformatter1.getLeftMargin() + crosstabcolumnformatter1.getRightMargin();
                int j2 = crosstabcolumnformatter1.getTopMargin() + crosstabcolumnformatter1.getBottomMargin();
                TwipPoint dimensionpair = crosstabcolumnformatter1.getLocation().translateX(-1 * i1);
                // The column's cell area is emptied before its cells are made again.
                crosstabcolumnformatter1.getCellArea().clear();
                int k2 = list.size();
                for(int l2 = 0; l2 < k2; l2++)
                {
                    GridLabelFormatter gridlabelformatter = createCell((TextObject2)list.get(l2), getFormatHandle(), getGridAxis(crosstabcolumnformatter1));
                    gridlabelformatter.setTopMargin(l2 == 0 ? j2 : 0);
                    gridlabelformatter.setBottomMargin(l2 == k2 - 1 ? j2 : 0);
                    gridlabelformatter.setLeftMargin(i2);
                    gridlabelformatter.setRightMargin(i2);
                    gridlabelformatter.setFlag(GridLabelFormatter.LabelEdge.SUM_LABEL_LEFT, true);
                    if(l2 == 0)
                        gridlabelformatter.setFlag(GridLabelFormatter.LabelEdge.SUM_LABEL_TOP, true);
                    gridlabelformatter.setPosition(dimensionpair);
                    // Origin and extent get the same coordinates: column number plus auto width
                    // less one, and default width less one, or 0 when the default width is 0. For
                    // example, l1=2, k1=1 and j1=3 give (2, 2).
                    gridlabelformatter.setInnerOrigin(l1 + k1 - 1, j1 != 0 ? j1 - 1 : 0);
                    gridlabelformatter.setInnerExtent(l1 + k1 - 1, j1 != 0 ? j1 - 1 : 0);
                    // Each following cell starts below the previous one by its vertical advance.
                    dimensionpair = dimensionpair.addYOffset(gridlabelformatter.getAdvanceY());
                }

            }

            // Labels whose totaller is first move left by the level offset plus the width of the
            // vertical lines.
            int i2 = containerformatter.getLabelCount();
            for(int k3 = 0; k3 < i2; k3++)
            {
                GridLabelFormatter gridlabelformatter1 = containerformatter.getLabel(k3);
                if(gridlabelformatter1.getTotaller().isFirst())
                    gridlabelformatter1.setPosition(gridlabelformatter1.getPosition().translateX(-1 * (j + l)));
            }

        }
    }

    private GridLabelFormatter createCell(TextObject2 textobject2, ObjectFormatParams objectformatparams, GridAxis gridaxis)
        throws FormatException
    {
        ChangeContext changecontext = null;
        // On the last axis, the field definition is looked up with -1 and the row count; otherwise
        // with the row count and -1.
        if(gridaxis.isLast())
            changecontext = gridTotaller.getFieldDefinition(-1, gridaxis.getRowCount());
        else
            changecontext = gridTotaller.getFieldDefinition(gridaxis.getRowCount(), -1);
        GridFormatter gridformatter = (GridFormatter)getGridFormatData();
        CrossTabFieldFormatter crosstabfieldformatter = null;
        // A field formatter is made only for field grids whose text object is not label-only, and
        // that object must not be hidden.
        if(gridformatter.isFieldGrid() && !GridObjectFormatter2.isLabelOnly(textobject2, changecontext, objectformatparams.isFinal, cellFactory))
        {
            Assertions.check(!textobject2.getObjectFormat().isHidden());
            LayoutOutcome layoutoutcome = getReusableFormatter();
            crosstabfieldformatter = (CrossTabFieldFormatter)cellFactory.createObjectLayout(textobject2, changecontext, objectformatparams, layoutoutcome);
        }
        GridLabelFormatter gridlabelformatter = null;
        if(crosstabfieldformatter == null)
            gridlabelformatter = new GridLabelFormatter(gridformatter, textobject2.getPosition(), gridaxis, true);
        else
            gridlabelformatter = new GridLabelFormatter(gridformatter, crosstabfieldformatter, gridaxis, true);
        Assertions.check(gridlabelformatter != null);
        // The label gets the edge flag from its axis's column info, then joins the grid
        // formatter's items.
        gridlabelformatter.setFlag(gridaxis.getColumnInfo(getGridDefinition()).getEdge(), true);
        gridformatter.addItem(gridlabelformatter);
        return gridlabelformatter;
    }

    protected void makeColumnLabels(ContainerFormatter containerformatter)
        throws FormatException
    {
        super.makeColumnLabels(containerformatter);
        // Same ordering as makeRowLabels: the inherited labels must exist before they are moved.
        positionColumns(containerformatter);
    }

    private void positionColumns(ContainerFormatter containerformatter)
        throws FormatException
    {
        // Mirrors positionBands on the other axis, taking the header row count and the first cell
        // height from row 0.
        int i = 0;
        int j = 0;
        if(containerformatter.getRowCount() > 0)
        {
            CrossTabValueFormatter crosstabvalueformatter = (CrossTabValueFormatter)containerformatter.getRow(0);
            i = crosstabvalueformatter.getHeaderRowCount();
            j = crosstabvalueformatter.getCellHeight(0);
        }
        if(i > 0)
        {
            Assertions.check(getGridDefinition() instanceof CrossTabObject);
            CrossTabObject crosstabobject = (CrossTabObject)getGridDefinition();
            int k = crosstabobject.getStyleValue(LineMetricKind.CrossTabBorderLocation.COLUMN_LABELS_BOTTOM_BORDER);
            int l = crosstabobject.getStyleValue(LineMetricKind.CrossTabBorderLocation.COLUMN_LABELS_HORIZONTAL_LINES);
            int i1 = k + j;
            int j1 = crosstabobject.getWidthWithDefault();
            int k1 = crosstabobject.getWidthAuto();
            for(int l1 = containerformatter.getRowCount(); l1 > 0; l1--)
            {
                CrossTabValueFormatter crosstabvalueformatter1 = (CrossTabValueFormatter)containerformatter.getRow(l1 - 1);
                List list = crosstabvalueformatter1.getLevelList();
                int i2 = crosstabvalueformatter1.getLeftMargin() + crosstabvalueformatter1.getRightMargin();
                int j2 = crosstabvalueformatter1.getMinHeight();
                // A negative minimum height falls back to the right margin; the result becomes the
                // right margin between inner cells.
                if(j2 < 0)
                    j2 = crosstabvalueformatter1.getRightMargin();
                int k2 = crosstabvalueformatter1.getTopMargin() + crosstabvalueformatter1.getBottomMargin();
                TwipPoint dimensionpair = crosstabvalueformatter1.getLocation().translateY(-1 * i1);
                crosstabvalueformatter1.getCellArea().clear();
                int l2 = list.size();
                for(int i3 = 0; i3 < l2; i3++)
                {
                    GridLabelFormatter gridlabelformatter = createCell((TextObject2)list.get(i3), getFormatHandle(), getGridAxis(crosstabvalueformatter1));
                    gridlabelformatter.setTopMargin(k2);
                    gridlabelformatter.setBottomMargin(k2);
                    // The left margin goes only on the first cell; the last cell gets the
                    // horizontal sum on its right and the other cells get j2.
                    gridlabelformatter.setLeftMargin(i3 == 0 ? i2 : 0);
                    gridlabelformatter.setRightMargin(i3 == l2 - 1 ? i2 : j2);
                    gridlabelformatter.setFlag(GridLabelFormatter.LabelEdge.SUM_LABEL_TOP, true);
                    if(i3 == 0)
                        gridlabelformatter.setFlag(GridLabelFormatter.LabelEdge.SUM_LABEL_LEFT, true);
                    gridlabelformatter.setPosition(dimensionpair);
                    // The axes are swapped compared with positionBands: x is auto width less one
                    // (0 when it is 0), and y is the row number plus default width less one.
                    gridlabelformatter.setInnerOrigin(k1 != 0 ? k1 - 1 : 0, l1 + j1 - 1);
                    gridlabelformatter.setInnerExtent(k1 != 0 ? k1 - 1 : 0, l1 + j1 - 1);
                    // Each following cell starts to the right of the previous one by its
                    // horizontal advance.
                    dimensionpair = dimensionpair.addXOffset(gridlabelformatter.getAdvanceX());
                }

            }

            int i3 = containerformatter.getLabelCount();
            for(int j3 = 0; j3 < i3; j3++)
            {
                GridLabelFormatter gridlabelformatter1 = containerformatter.getLabel(j3);
                // Labels whose totaller is last move up by the cell height plus the width of the
                // horizontal lines.
                if(gridlabelformatter1.getTotaller().isLast())
                    gridlabelformatter1.setPosition(gridlabelformatter1.getPosition().translateY(-1 * (j + l)));
            }

        }
    }

    public void applyBorders(ContainerFormatter containerformatter)
        throws FormatException
    {
        // The container must be a GridFormatter, or the cast fails.
        GridFormatter gridformatter = (GridFormatter)containerformatter;
        applyGroupLevels(gridformatter);
        // Multi-line cross-tabs add a top line only when header rows exist, and always a bottom,
        // left and right line.
        if(((CrossTabObject)getGridDefinition()).isMultiLine())
        {
            if(containerformatter.hasHeaderRows())
                applyHeaderStyle(gridformatter);
            applyFooterStyle(gridformatter);
            applyRowStyle(gridformatter);
            applyTitleStyle(gridformatter);
        }
        super.applyBorders(containerformatter);
    }

    private void applyGroupLevels(GridFormatter gridformatter)
    {
        int i = gridformatter.getItemCount();
        for(int j = 0; j < i; j++)
            applyCellBorder(gridformatter, gridformatter.getItem(j));

    }

    private void applyHeaderStyle(GridFormatter gridformatter)
    {
        // Top and right lines go through addPendingLine, bottom and left lines through addLine; a
        // null line adds nothing.
        LineSpec linespec = gridformatter.computeTopLine();
        if(linespec != null)
            GridObjectFormatter2.addPendingLine(gridformatter, linespec, LineMetricKind.CrossTabBorderLocation.COLUMN_GRAND_TOTAL_LABEL);
    }

    private void applyFooterStyle(GridFormatter gridformatter)
    {
        LineSpec linespec = gridformatter.computeBottomLine();
        if(linespec != null)
            GridObjectFormatter2.addLine(gridformatter, linespec, LineMetricKind.CrossTabBorderLocation.ROW_GRAND_TOTAL_CELL);
    }

    private void applyRowStyle(GridFormatter gridformatter)
    {
        LineSpec linespec = gridformatter.computeLeftLine();
        if(linespec != null)
            GridObjectFormatter2.addLine(gridformatter, linespec, LineMetricKind.CrossTabBorderLocation.ROW_GRAND_TOTAL_LABEL);
    }

    private void applyTitleStyle(GridFormatter gridformatter)
    {
        LineSpec linespec = gridformatter.computeRightLine();
        if(linespec != null)
            GridObjectFormatter2.addPendingLine(gridformatter, linespec, LineMetricKind.CrossTabBorderLocation.COLUMN_GRAND_TOTAL_CELL);
    }

    protected boolean isHiddenColumn(int i)
        throws FormatException
    {
        // With can-grow set, a column counts as hidden when allColumnsFit returns true for it;
        // otherwise none is hidden. Totaller errors are logged and rethrown wrapped in
        // FormatException.
        if(((CrossTabObject)getGridDefinition()).isCanGrow())
            try
            {
                if(allColumnsFit(i))
                    return true;
                return false;
            }
            catch(TotallerException totallerexception)
            {
                ExceptionLogger.log(totallerexception);
                throw new FormatException(totallerexception);
            }
        else
            return false;
    }

    protected boolean isHiddenRow(int i)
        throws FormatException
    {
        // The same pattern uses can-shrink and allRowsFit.
        if(((CrossTabObject)getGridDefinition()).isCanShrink())
            try
            {
                if(allRowsFit(i))
                    return true;
                return false;
            }
            catch(TotallerException totallerexception)
            {
                ExceptionLogger.log(totallerexception);
                throw new FormatException(totallerexception);
            }
        else
            return false;
    }

    protected boolean isHiddenRowGroup(int i)
    {
        CrossTabObject crosstabobject = (CrossTabObject)getGridDefinition();
        // True only when 0 < i < row number and the entry at i-1 from getColumnAt2 is enabled;
        // index 0 is never hidden.
        if(i > 0 && crosstabobject.getColumnAt2(i - 1).isEnabled() && i < crosstabobject.getRowNumber())
            return true;
        else
            return false;
    }

    protected boolean isHiddenRowOrCol(int i)
    {
        CrossTabObject crosstabobject = (CrossTabObject)getGridDefinition();
        // The same rule uses getGroupRowAt and the column number as the bound.
        if(i > 0 && crosstabobject.getGroupRowAt(i - 1).isEnabled() && i < crosstabobject.getColumnNumber())
            return true;
        else
            return false;
    }
}
