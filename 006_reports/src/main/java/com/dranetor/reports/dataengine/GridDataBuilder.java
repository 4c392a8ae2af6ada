/*
 * Turns report data into GridResult tables for an analysis object, and createGrid picks the path
 * from the report part's source kind. Detail sources stream rows from a DataProcessor2 iterator
 * into a GridCell, which is completed and then converted either through its row list
 * (createGridFromCells) or through its totaller tree (createGridFromTotals). Group sources fetch a
 * Totaller directly, and cross-tab sources build a Grid whose values are read through change
 * contexts. A totaller tree becomes a single summary row, a flat field-by-row table, or a grouped
 * table whose columns are collected from grandchild labels. applyColorRule applies conditional
 * colour rules to rows or columns while they are filled.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ReportValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ConditionalColor;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldFormula;
import com.dranetor.reports.reportdefinition.FieldSet;
import com.dranetor.reports.reportdefinition.FieldSourceKind;
import com.dranetor.reports.reportdefinition.GridSourceBase;
import com.dranetor.reports.dataengine.GridStepException;
import com.dranetor.reports.reportdefinition.GroupObject;
import com.dranetor.reports.reportdefinition.LinkedObject;
import com.dranetor.reports.reportdefinition.LinkedObjectInfo;
import com.dranetor.reports.reportdefinition.ReportPartBase;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.totaller.Grid;
import com.dranetor.reports.totaller.GridAxis;
import com.dranetor.reports.totaller.GridCell;
import com.dranetor.reports.totaller.GridRow;
import com.dranetor.reports.totaller.Totaller;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.builder.GridCellBuilder;
import com.dranetor.reports.totaller.grid.GridSpec;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

class GridDataBuilder {
    /**
     * Each branch reads its GridSource from the request. Step failures on the detail and cross-tab
     * paths and totaller failures on the group path are rewrapped as DataEngineException. A source
     * kind value other than 0, 1 or 2 throws IllegalArgumentException.
     */
    GridResult createGrid(AnalysisObject chartObject, GridRequest request, PageFormulaContext context, DataProcessor2 processor) throws DataEngineException {
        ReportPartBase reportPart = chartObject.getFormula().getReportPart();
        switch(reportPart.getSourceKind().getValue()) {
            case 0:
                // Source kind 0: the request index selects which detail rows the processor
                // iterates over in createGridForIndex.
                GridSource detailSource = request.getGridSource();
                int index = request.getIndex();
                GridResult detailResult = null;

                try {
                    detailResult = this.createGridForIndex(detailSource, index, chartObject, context, processor);
                    return detailResult;
                } catch (GridStepException ex) {
                    throw new DataEngineException(ex);
                }
            case 1:
                GridSource groupSource = request.getGridSource();
                // Source kind 1: the line width is both the cell lookup key, paired with the
                // current page end, and the starting level for the totals conversion, so a
                // position with no totaller yields no grid.
                int pageEnd = context.getCurrentPageEnd();
                int lineWidth = reportPart.getLineWidth();
                Totaller totaller = groupSource.getCell(lineWidth, pageEnd);
                if (totaller == null) {
                    return null;
                }

                try {
                    return this.createGridFromTotals(chartObject, lineWidth, totaller);
                } catch (TotallerException ex) {
                    throw new DataEngineException(ex);
                }
            case 2:
                // Source kind 2 casts the report part to GroupObject. A null grid from the source
                // becomes a null result in createFromCrossTab.
                CrossTabObject crossTab = ((GroupObject)reportPart).getCrossTab();
                GridSource crossTabSource = request.getGridSource();
                int crossTabPageEnd = context.getCurrentPageEnd();
                Grid grid = null;

                try {
                    grid = crossTabSource.buildGrid(crossTabPageEnd, crossTab, context, processor);
                } catch (GridStepException ex) {
                    throw new DataEngineException(ex);
                }

                return this.createFromCrossTab(chartObject, grid);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Returns null when there is no totaller, or when the collection is neither a summary nor
     * grouped (group mode 0). A summary yields one row. Otherwise the grid is grouped only if
     * level is not the last group level and the first child has children of its own. endLevel is
     * counted from level, so with a group count of 2 any level is grouped and with 1 it is flat.
     */
    public GridResult createGridFromTotals(AnalysisObject chartObject, int level, Totaller totaller) throws TotallerException {
        if (totaller == null) {
            return null;
        } else {
            FieldFormula formula = chartObject.getFormula();
            FieldCollection fields = (FieldCollection)formula.getReportPart();
            fields.getFieldCount();
            GridResult result = GridResult.create(chartObject);
            // Totals conversion only fills results that GridResult.create made one-dimensional.
            CrystalAssert.check(result.getDimensionCount() == 1);
            int startLevel = level;
            boolean summary = fields.isSummary();
            if (summary) {
                this.fillSingleRowGrid(result, formula, totaller);
                return result;
            } else if (fields.getGroupMode() == 0 && !summary) {
                return null;
            } else {
                int endLevel = startLevel + fields.getGroupCount();
                // The first child must exist, and its own child count decides the shape. With
                // level 0 and a group count of 2, endLevel is 2 and level 0 differs from 1, so a
                // first child with three children gives a grouped grid and one with none gives a
                // flat grid.
                Totaller firstChild = totaller.getChild(0);
                CrystalAssert.check(firstChild != null);
                int firstChildCount = firstChild.getCount();
                if (level != endLevel - 1 && firstChildCount != 0) {
                    this.fillGroupedGrid(result, formula, totaller);
                } else {
                    this.fillFlatGrid(result, formula, totaller);
                }

                return result;
            }
        }
    }

    /**
     * Builds one row per child of the totaller and one column per distinct grandchild label, and
     * stores each summary field of a grandchild in its own depth slice of the cell. Columns are
     * shared across rows by label, so a label missing from a row leaves that cell unset here.
     * Requires group mode 2.
     */
    private void fillGroupedGrid(GridResult result, FieldFormula formula, Totaller totaller) throws TotallerException {
        FieldCollection fields = (FieldCollection)formula.getReportPart();
        int fieldCount = fields.getFieldCount();
        boolean newGroup = formula.isNewGroup();
        int groupMode = fields.getGroupMode();
        CrystalAssert.check(groupMode == 2);
        int rowCount = totaller.getCount();
        // New labels always get the next, higher index, so comparing against the highest index
        // coloured so far colours each column once, when it first appears, as long as newGroup is
        // set.
        int lastColoredIndex = -1;
        result.setSize(1, rowCount);
        // Depth equals the field count so that each cell can hold one value per summary field.
        result.setDepth(fieldCount);

        for(int row = 0; row < rowCount; ++row) {
            Totaller rowTotaller = totaller.getChild(row);
            CrystalAssert.check(rowTotaller != null);
            result.setRowLabel(row, rowTotaller.getLabel());
            if (groupMode == 1 && newGroup) {
                this.applyColorRule(rowTotaller, result, row, true);
            }

            int childCount = rowTotaller.getCount();
            // axisIndex starts at 0, so the very first grandchild (row 0, child 0) names column 0
            // without a lookup.
            int axisIndex = 0;

            for(int child = 0; child < childCount; ++child) {
                Totaller childTotaller = rowTotaller.getChild(child);
                String label = childTotaller.getLabel();
                CrystalAssert.check(fields.getFieldAt(1) != null);
                axisIndex = this.getOrAddIndex(row == 0 && child == 0, axisIndex, result, label);
                if (newGroup && axisIndex > lastColoredIndex) {
                    this.applyColorRule(childTotaller, result, axisIndex, false);
                    lastColoredIndex = axisIndex;
                }

                // Depth slice field receives the value of the field-th summary field, in the same
                // order used by setDepth above.
                for(int field = 0; field < fieldCount; ++field) {
                    result.setDimensionValue(axisIndex, row, field, childTotaller.getValue(fields.getSummaryField(field)));
                }
            }
        }

    }

    /**
     * Maps a column label to its column index. The first call writes the name at the given index;
     * later calls search by name and append a column when the name is absent. With labels A, B in
     * row 0 and B, C in row 1, and an index count of 1 after A, B takes index 1, the second B is
     * found at 1, and C takes index 2.
     */
    private int getOrAddIndex(boolean first, int index, GridResult result, String name) {
        if (first) {
            result.setAxisName(index, name);
        } else {
            index = result.indexOf(name);
            if (index == -1) {
                index = result.getIndexCount();
                result.setIndexCount(index + 1);
                result.setAxisName(index, name);
            }
        }

        return index;
    }

    /**
     * Builds one column per summary field and one row per child of the totaller, and reads each
     * cell from that child's totals.
     */
    private void fillFlatGrid(GridResult result, FieldFormula formula, Totaller totaller) throws TotallerException {
        FieldCollection fields = (FieldCollection)formula.getReportPart();
        int fieldCount = fields.getFieldCount();
        int rowCount = totaller.getCount();
        result.setSize(fieldCount, rowCount);
        boolean newGroup = formula.isNewGroup();
        int groupMode = fields.getGroupMode();

        int index;
        for(index = 0; index < fieldCount; ++index) {
            SummaryFieldDefinition summaryField = fields.getSummaryField(index);
            String name = summaryField.getBaseName();
            // In detail-sourced collections, a field position flagged as a group name is named
            // after the summarized field rather than after the summary.
            if (fields.getSourceKind() == FieldSourceKind.DETAIL && ((GridSourceBase)fields).isGroupName(index)) {
                FieldDefinition2 summarizedField = summaryField.getField();
                CrystalAssert.check(summarizedField != null);
                name = summarizedField.getBaseName();
            }

            result.setAxisName(index, name);
        }

        for(index = 0; index < rowCount; ++index) {
            Totaller rowTotaller = totaller.getChild(index);
            CrystalAssert.check(rowTotaller != null);
            result.setRowLabel(index, rowTotaller.getLabel());
            // Rows are coloured only in group mode 1 when the formula starts a new group; columns
            // are not coloured on this path.
            if (groupMode == 1 && newGroup) {
                this.applyColorRule(rowTotaller, result, index, true);
            }

            for(int field = 0; field < fieldCount; ++field) {
                result.setCellValue(field, index, rowTotaller.getValue(fields.getSummaryField(field)));
            }
        }

    }

    /**
     * The totaller itself supplies the values, not a child, so it is expected to have no children,
     * and the single row gets an empty label.
     */
    private void fillSingleRowGrid(GridResult result, FieldFormula formula, Totaller totaller) throws TotallerException {
        FieldCollection fields = (FieldCollection)formula.getReportPart();
        int fieldCount = fields.getFieldCount();
        boolean summary = fields.isSummary();
        CrystalAssert.check(summary);
        int childCount = totaller.getCount();
        // When summary is false, this guard leaves the result unsized and empty.
        if (summary) {
            result.setSize(fieldCount, 1);
            CrystalAssert.check(childCount == 0);
            result.setRowLabel(0, "");

            for(int index = 0; index < fieldCount; ++index) {
                SummaryFieldDefinition summaryField = fields.getSummaryField(index);
                ReportValue value = totaller.getValue(summaryField);
                result.setCellValue(index, 0, value);
                result.setAxisName(index, summaryField.getBaseName());
            }
        }

    }

    /**
     * Builds the grid from a cell that keeps explicit rows: rows holds GridRow objects, one per
     * table row, with values read by field position. Colours come precomputed on each row instead
     * of from applyColorRule.
     */
    public GridResult createGridFromCells(AnalysisObject chartObject, ArrayList rows) throws TotallerException {
        GridResult result = GridResult.create(chartObject);
        FieldFormula formula = result.getFieldDefinition().getFormula();
        GridSourceBase source = (GridSourceBase)formula.getReportPart();
        int rowCount = rows.size();
        int fieldCount = source.getFieldCount();
        result.setSize(fieldCount, rowCount);
        result.initializeRows();
        boolean newGroup = formula.isNewGroup();
        // Colours are enabled only for new-group formulas, and only rows that carry a non-null
        // colour receive one.
        if (newGroup) {
            result.enableColors();
        }

        int index;
        for(index = 0; index < fieldCount; ++index) {
            SummaryFieldDefinition summaryField = source.getSummaryField(index);
            // Positions without a summary field get no axis name from this loop.
            if (summaryField != null) {
                FieldDefinition2 summarizedField = summaryField.getField();
                CrystalAssert.check(summarizedField != null);
                result.setAxisName(index, summarizedField.getBaseName());
            }
        }

        for(index = 0; index < rowCount; ++index) {
            GridRow row = (GridRow)rows.get(index);
            result.setRowLabel(index, row.getLabel());
            Color color;
            if (newGroup) {
                color = row.getColor();
                if (color != null) {
                    result.setRowColor(index, true, color);
                }
            }

            for(int field = 0; field < fieldCount; ++field) {
                result.setCellValue(field, index, row.getValue(field));
            }
        }

        return result;
    }

    /**
     * Tries each conditional colour rule in order and stops at the first that returns a colour,
     * matching either the totaller's label or, for a single-field row, its summary value. Returns
     * false without colouring when the chart is not a LinkedObject or has no rule list. A null
     * summary field or null value ends the search with false, even if later rules could match on
     * label.
     */
    boolean applyColorRule(Totaller totaller, GridResult result, int index, boolean isRow) throws TotallerException {
        AnalysisObject chartObject = result.getFieldDefinition();
        if (chartObject == null) {
            return false;
        } else {
            LinkedObject linkedObject = null;
            if (chartObject instanceof LinkedObject) {
                linkedObject = (LinkedObject)chartObject;
            }

            if (linkedObject == null) {
                return false;
            } else {
                LinkedObjectInfo info = linkedObject.getInfo();
                List rules = null;
                if (info != null) {
                    rules = info.getItems();
                }

                if (rules == null) {
                    return false;
                } else {
                    ReportPartBase reportPart = result.getFieldDefinition().getFormula().getReportPart();
                    CrystalAssert.check(reportPart instanceof FieldCollection);
                    FieldCollection fields = (FieldCollection)reportPart;
                    int axisCount = fields.getAxisCount();
                    CrystalAssert.check(axisCount >= 1);
                    FieldDefinition2 labelField = null;
                    // With one axis the label is matched against field 0, otherwise against field
                    // 1.
                    if (axisCount == 1) {
                        labelField = fields.getFieldAt(0);
                    } else {
                        labelField = fields.getFieldAt(1);
                    }

                    CrystalAssert.check(labelField != null);
                    int fieldCount = fields.getFieldCount();
                    Color color = null;
                    FieldDefinition2 valueField = null;
                    StringValue label = StringValue.fromString(totaller.getLabel());
                    int ruleCount = rules.size();

                    for(int ruleIndex = 0; ruleIndex < ruleCount; ++ruleIndex) {
                        ConditionalColor rule = (ConditionalColor)rules.get(ruleIndex);
                        color = rule.getColorFor(labelField, label);
                        if (color != null) {
                            break;
                        }

                        // Value matching applies only to rows of a single-field collection;
                        // columns and multi-field rows are matched on label alone.
                        if (totaller != null && fieldCount == 1 && isRow) {
                            SummaryFieldDefinition summaryField = fields.getSummaryField(0);
                            if (summaryField == null) {
                                return false;
                            }

                            ReportValue value = totaller.getValue(summaryField);
                            if (value == null) {
                                return false;
                            }

                            valueField = summaryField;
                            // Source kind 0 with a group name at position 0 tests the rule against
                            // the summarized field instead of the summary field.
                            if (fields.getSourceKind().getValue() == 0) {
                                CrystalAssert.check(fields instanceof GridSourceBase);
                                if (((GridSourceBase)fields).isGroupName(0)) {
                                    valueField = summaryField.getField();
                                }
                            }

                            color = rule.getColorFor(valueField, value);
                            if (color != null) {
                                break;
                            }
                        }
                    }

                    // isRow is passed through, so the same index can address a row or a column of
                    // the result.
                    if (color != null) {
                        result.setRowColor(index, isRow, color);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
    }

    /**
     * Total kinds 0 and 1 build grouped grids over the row and column axes respectively, 2 and 3
     * build plain grids the same way, and 4 yields no grid. Other values fail the assertion and
     * return null.
     */
    private GridResult createFromCrossTab(AnalysisObject chartObject, Grid grid) throws DataEngineException {
        if (grid == null) {
            return null;
        } else {
            int totalKind = ((GroupObject)chartObject.getFormula().getReportPart()).getTotalKind().getValue();
            switch(totalKind) {
                case 0:
                    return this.createGroupedGrid(chartObject, grid, false);
                case 1:
                    return this.createGroupedGrid(chartObject, grid, true);
                case 2:
                    return this.createPlainGrid(chartObject, grid, false);
                case 3:
                    return this.createPlainGrid(chartObject, grid, true);
                case 4:
                    return null;
                default:
                    CrystalAssert.check(false);
                    return null;
            }
        }
    }

    /**
     * Uses the level-1 nodes of the chosen axis as rows and their children as columns, merged by
     * label through getOrAddIndex. Each cell is the group field read from the child's change
     * context at the grid's last row (column axis) or last column (row axis). A group object that
     * is not totalled falls back to createPlainGrid.
     */
    private GridResult createGroupedGrid(AnalysisObject chartObject, Grid grid, boolean columnAxis) throws DataEngineException {
        GridResult result = null;
        GroupObject groupObject = (GroupObject)chartObject.getFormula().getReportPart();
        CrossTabObject crossTab = groupObject.getCrossTab();
        FieldDefinition2 groupField = groupObject.getGroupField();
        if (groupObject.isTotalled()) {
            List axes = grid.getAxisList(columnAxis, 1);
            int axisCount = axes.size();
            // An axis with no level-1 nodes yields no grid.
            if (axisCount <= 0) {
                return null;
            }

            result = GridResult.create(chartObject);
            result.setSize(1, axisCount);
            int row = 0;

            while(row < axisCount) {
                GridAxis axis = (GridAxis)axes.get(row);
                axis.getIndex();

                try {
                    result.setRowLabel(row, this.getLabelText(crossTab, grid, axis, columnAxis));
                    int axisIndex = 0;
                    int childCount = axis.getChildCount();

                    for(int child = 0; child < childCount; ++child) {
                        GridAxis childAxis = axis.getChild(child);
                        int childIndex = childAxis.getIndex();
                        // The first child of the first row seeds column 0; later children reuse or
                        // append columns by label, so rows with different children share columns.
                        axisIndex = this.getOrAddIndex(child == 0 && row == 0, axisIndex, result, this.getLabelText(crossTab, grid, childAxis, columnAxis));
                        ChangeContext changeContext = this.getChangeContext(grid, childIndex, columnAxis);
                        result.setCellValue(axisIndex, row, changeContext.getCurrentValue(groupField));
                    }
                } catch (GridStepException ex) {
                    throw new DataEngineException(ex);
                }

                ++row;
            }

            return result;
        } else {
            return this.createPlainGrid(chartObject, grid, columnAxis);
        }
    }

    /**
     * Pins the opposite coordinate to the last row or column. In a 4 by 3 grid with columnAxis
     * true, index 2 reads context (3, 2).
     */
    private ChangeContext getChangeContext(Grid grid, int index, boolean columnAxis) {
        return columnAxis ? grid.getChangeContext(grid.getRowCount() - 1, index) : grid.getChangeContext(index, grid.getColumnCount() - 1);
    }

    /**
     * Reorders the indices so the grid row index is always passed first. For the column axis,
     * first already comes from row-axis nodes; for the row axis, the pair is swapped.
     */
    private ChangeContext getCellAt(Grid grid, int first, int second, boolean columnAxis) {
        return columnAxis ? grid.getChangeContext(first, second) : grid.getChangeContext(second, first);
    }

    /**
     * Reads the header value of an axis node by passing -1 as the opposite coordinate and looking
     * up the data key of the node's child definition for the cross tab. A null value gives an
     * empty label.
     */
    private String getLabelText(CrossTabObject crossTab, Grid grid, GridAxis axis, boolean columnAxis) throws GridStepException {
        int index = axis.getIndex();
        ChangeContext changeContext;
        if (columnAxis) {
            changeContext = grid.getChangeContext(-1, index);
        } else {
            changeContext = grid.getChangeContext(index, -1);
        }

        StringValue value = (StringValue)changeContext.getCurrentValue(axis.getChildFor(crossTab).getDefinition().getDataKey());
        String text = "";
        if (value != null) {
            text = value.getString();
        }

        return text;
    }

    /**
     * Totalled group objects take nodes from level 1, others from level 0.
     */
    private List getAxisNodes(Grid grid, boolean totalled, boolean columnAxis) {
        int level = 0;
        if (totalled) {
            level = 1;
        }

        return grid.getAxisList(columnAxis, level);
    }

    /**
     * Rows are the level-1 nodes of the chosen axis. Columns are the nodes of the opposite axis,
     * at level 1 when totalled and level 0 otherwise. Each cell is the group field at a row-column
     * crossing. No rows gives null; no columns gives labelled rows with no values.
     */
    private GridResult createPlainGrid(AnalysisObject chartObject, Grid grid, boolean columnAxis) throws DataEngineException {
        GridResult result = null;
        GroupObject groupObject = (GroupObject)chartObject.getFormula().getReportPart();
        CrossTabObject crossTab = groupObject.getCrossTab();
        FieldDefinition2 groupField = groupObject.getGroupField();
        boolean totalled = groupObject.isTotalled();
        List rowAxes = grid.getAxisList(columnAxis, 1);
        boolean otherAxis = !columnAxis;
        List columnAxes = this.getAxisNodes(grid, totalled, otherAxis);
        int rowCount = rowAxes.size();
        int columnCount = columnAxes.size();
        if (rowCount <= 0) {
            return null;
        } else {
            result = GridResult.create(chartObject);
            result.setSize(1, rowCount);
            int row = 0;

            while(row < rowCount) {
                GridAxis rowAxis = (GridAxis)rowAxes.get(row);
                int rowIndex = rowAxis.getIndex();

                try {
                    result.setRowLabel(row, this.getLabelText(crossTab, grid, rowAxis, columnAxis));
                    int axisIndex = 0;

                    for(int column = 0; column < columnCount; ++column) {
                        GridAxis columnNode = (GridAxis)columnAxes.get(column);
                        int columnIndex = columnNode.getIndex();
                        // Column labels are read along the opposite axis, because the column nodes
                        // come from it.
                        axisIndex = this.getOrAddIndex(column == 0 && row == 0, axisIndex, result, this.getLabelText(crossTab, grid, columnNode, otherAxis));
                        ChangeContext changeContext = this.getCellAt(grid, columnIndex, rowIndex, columnAxis);
                        result.setCellValue(axisIndex, row, changeContext.getCurrentValue(groupField));
                    }
                } catch (GridStepException ex) {
                    throw new DataEngineException(ex);
                }

                ++row;
            }

            return result;
        }
    }

    /**
     * Gets the detail row iterator for the chart's grid request part and the given index, then
     * builds the grid from it. Totaller and data engine failures both surface as
     * GridStepException, which createGrid turns back into DataEngineException.
     */
    protected GridResult createGridForIndex(GridSource source, int index, AnalysisObject chartObject, PageFormulaContext context, DataProcessor2 processor) throws GridStepException {
        GridResult result = null;

        try {
            GridRowIterator iterator = processor.getIterator((GridSourceBase)chartObject.getGridRequestPart(), index);

            try {
                result = this.buildGridFromIterator(source, chartObject, iterator, chartObject.getFieldSet());
            } catch (TotallerException ex) {
                throw new GridStepException(ex);
            }
        } catch (DataEngineException ex) {
            throw new GridStepException(ex);
        }

        return result;
    }

    /**
     * Feeds every detail row into a cell built from the chart source's root cell, completes it,
     * and converts it to a grid. Returns null when there is no root cell. A CrystalException
     * while adding rows becomes a TotallerException without the original cause. The cell is
     * disposed whether or not conversion throws.
     */
    private GridResult buildGridFromIterator(GridSource source, AnalysisObject chartObject, GridRowIterator iterator, FieldSet fieldSet) throws TotallerException {
        GridSpec spec = GridSpec.create(chartObject, fieldSet);
        GridCell cell = null;
        ChartGridSource chartSource = null;
        // A source that is not itself a chart source must carry one, and that chart source
        // supplies the root cell.
        if (source instanceof ChartGridSource) {
            chartSource = (ChartGridSource)source;
        } else {
            CrystalAssert.check(source.hasChartSource());
            chartSource = (ChartGridSource)source.getChartSource();
        }

        if (chartSource != null) {
            GridCell rootCell = chartSource.getRootCell();
            if (rootCell == null) {
                return null;
            }

            cell = GridCellBuilder.build(spec, rootCell, chartSource);
        }

        if (cell == null) {
            return null;
        } else {
            try {
                try {
                    while(iterator.hasNext()) {
                        cell.addRow(iterator);
                    }
                } catch (CrystalException ex) {
                    throw new TotallerException(TotallerResources.getFactory(), "failed to calculateDetailChartValueGrid");
                }

                // complete runs after every row has been added and before the conversion reads the
                // cell's rows or totals.
                cell.complete();
                GridResult result = this.createGridFromSource(cell, 0, 0, chartObject);
                return result;
            } finally {
                cell.dispose();
            }
        }
    }

    /**
     * Picks the conversion by what the cell holds: an explicit row list goes through
     * createGridFromCells; otherwise the totaller at cell position (0, 0) is converted starting at
     * level 0.
     */
    public GridResult createGridFromSource(GridCell cell, int row, int column, AnalysisObject chartObject) throws TotallerException {
        GridResult result = null;
        ArrayList cells = cell.getCellList();
        if (cells != null) {
            result = this.createGridFromCells(chartObject, cells);
        } else {
            result = this.createGridFromTotals(chartObject, 0, cell.getCell(0, 0));
        }

        return result;
    }
}
