/*
 * Turns an analysis object's value grid definition into a filled AnalysisValueGrid, choosing one
 * of three sources by grid type: detail data pushed through a grid data processor and a totaller,
 * a totaller node tree already held by the data source, or cross-tab field values. Totaller
 * results end in buildDetailGrid, for per-record cells, or in buildStandardGrid, which picks a
 * summary-only, one-level or two-level layout from the node tree. Cross-tab values are laid out by
 * orientation. The two-level and cross-tab builders share findOrAddRowIndex to merge inner groups
 * into rows keyed by label. Chart highlighting items colour grid lines as groups are placed, and
 * parseCellValue recovers typed header values from group labels when a node carries none.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.AnalysisObjectDefinition;
import com.jalrolor.reports.reportdefinition.ChartHighlightingItem;
import com.jalrolor.reports.reportdefinition.ChartObject;
import com.jalrolor.reports.reportdefinition.ChartStyle;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.CrossTabValueGridDefinition;
import com.jalrolor.reports.reportdefinition.DetailValueGridDefinition;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.StandardValueGridDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.ValueGridDefinition;
import com.jalrolor.reports.reportdefinition.ValueGridType;
import com.jalrolor.reports.totaller.GridCellForEachRecord;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.ITotaller;
import com.jalrolor.reports.totaller.ITotallerNode;
import com.jalrolor.reports.totaller.IValueGridGroup;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.TotallerResources;
import com.jalrolor.reports.totaller.totaller90.TotallerFactory;
import com.jalrolor.reports.totaller.totallerinfo.DetailTotallerInfo;

import java.awt.Color;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Has no fields; each method works only from its arguments and the objects reached through them.
 */
class ValueGridBuilder {
    /**
     * Dispatches on the numeric grid type of the object's value grid definition: 0 builds a detail
     * grid by running the data processor through a totaller, 1 reads an existing totaller node,
     * and 2 builds from cross-tab values; any other value throws IllegalArgumentException. Checked
     * failures from each path are rewrapped as DataEngineException.
     */
    AnalysisValueGrid buildValueGrid(AnalysisObject obj, GridKey key, DataContext dc, IDataProcessor dp) throws DataEngineException {
        AnalysisValueGrid gridValues;
        ValueGridDefinition vgDef = obj.getDefinition().getValueGridDefinition();
        switch (vgDef.getGridType().getValue()) {
            case 0:
                AbstractDataSource dataSource = key.getDataSource();
                Throwable th = null;
                try {
                    // The key supplies both the data source and the index handed to the grid
                    // processor.
                    gridValues = buildGridFromProcessor(dataSource, key.getIndex(), obj, dc, dp);
                } catch (FieldFetchException fex) {
                    throw new DataEngineException(fex);
                }
                return gridValues;
            case 1:
                AbstractDataSource dataSource2 = key.getDataSource();
                // The data context's current record number and the definition's area index
                // together locate the totaller node.
                int crossTabIndex = dc.getRecordNumber();
                int valueGridIndex = vgDef.getAreaIndex();
                ITotallerNode idcToc = dataSource2.findTotallerNode(valueGridIndex, crossTabIndex);
                // No node for this area and record yields a null grid rather than an empty one.
                if (idcToc == null) {
                    return null;
                }
                try {
                    return buildStandardGrid(obj, valueGridIndex, idcToc);
                } catch (TotallerException tex) {
                    throw new DataEngineException(tex);
                }
            case 2:
                // Type 2 definitions must be CrossTabValueGridDefinition, or the cast throws.
                CrossTabObject crossTab = ((CrossTabValueGridDefinition) vgDef).getCrossTab();
                AbstractDataSource dataSource3 = key.getDataSource();
                int crossTabIndex2 = dc.getRecordNumber();
                IGridFieldValues gvFieldValues = null;
                try {
                    gvFieldValues = dataSource3.getCrossTabValues(crossTabIndex2, crossTab, dc, dp);
                } catch (FieldFetchException fex2) {
                    throw new DataEngineException(fex2);
                }
                // A null set of cross-tab values is passed through, and dispatchCrossTabGrid then
                // returns null.
                return dispatchCrossTabGrid(obj, gvFieldValues);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Builds a single-dimension grid from a totaller node. It returns null for a null node, and
     * also, outside the summary-only case, for a definition with grid depth 0.
     */
    public AnalysisValueGrid buildStandardGrid(AnalysisObject obj, int valueGridIndex, ITotallerNode idcToc) throws TotallerException {
        if (idcToc == null) {
            return null;
        }
        AnalysisObjectDefinition aOD = obj.getDefinition();
        StandardValueGridDefinition stVgDef = (StandardValueGridDefinition) aOD.getValueGridDefinition();
        stVgDef.getSummaryCount();
        AnalysisValueGrid avg = AnalysisValueGrid.create(obj);
        CrystalAssert.assertTrue(avg.getDimensionCount() == 1);
        // The value grid index serves as the column base; only its difference from remainingCols
        // matters below.
        int gridColCount = valueGridIndex;
        // When the definition's hide-when-empty flag is set, only the node's own summary values
        // are written, and the node must have no children.
        boolean summaryValuesOnly = stVgDef.isHideWhenEmpty();
        if (summaryValuesOnly) {
            fillSummaryGrid(avg, aOD, idcToc);
            return avg;
        }
        if (stVgDef.getGridDepth() == 0 && !summaryValuesOnly) {
            return null;
        }
        // Example: index 0 with 2 fields gives remainingCols 2, so the test below compares 0 with
        // 1 and they differ; with 1 field it compares 0 with 0 and the one-level layout is used.
        // In effect the test is whether the field count differs from 1.
        int remainingCols = gridColCount + stVgDef.getFieldCount();
        // The node must have at least one child, and the first child's child count decides whether
        // there is a second group level to lay out.
        ITotallerNode childIdcToc = idcToc.getChild(0);
        CrystalAssert.assertTrue(childIdcToc != null);
        int gridRowCount = childIdcToc.getChildCount();
        // Two group levels with nested children need the two-level layout
        if (gridColCount != remainingCols - 1 && gridRowCount != 0) {
            fillTwoLevelGrid(avg, aOD, idcToc);
        } else {
            fillOneLevelGrid(avg, aOD, idcToc);
        }
        return avg;
    }

    /**
     * Lays out two group levels: one column per outer group, one row per distinct inner group
     * label and one slice per summary field, so setValue takes row, column and slice. The grid
     * depth must be 2.
     */
    private void fillTwoLevelGrid(AnalysisValueGrid avg, AnalysisObjectDefinition aOD, ITotallerNode idcToc) throws TotallerException {
        StandardValueGridDefinition stVgDef = (StandardValueGridDefinition) aOD.getValueGridDefinition();
        int numSummaryValues = stVgDef.getSummaryCount();
        boolean isHighlightingEnabled = aOD.isHighlightingEnabled();
        int levelCount = stVgDef.getGridDepth();
        CrystalAssert.assertTrue(levelCount == 2);
        int gridRowCount2 = idcToc.getChildCount();
        int lastRowIndex = -1;
        Locale locale = avg.getAnalysisObject().getDefinition().getReportDefinition().getLocale();
        // Starts with a single row; findOrAddRowIndex appends further rows as new inner labels
        // appear.
        avg.resize(1, gridRowCount2);
        avg.setSliceCount(numSummaryValues);
        for (int i = 0; i < gridRowCount2; i++) {
            ITotallerNode childIdcToc2 = idcToc.getChild(i);
            CrystalAssert.assertTrue(childIdcToc2 != null);
            String aGroupNamePath = childIdcToc2.getText();
            CrystalValue rowValue = childIdcToc2.getSummaryValue();
            // A node without its own value gets one parsed from its label using the first field's
            // type. An empty label leaves the header value null.
            if (rowValue == null && aGroupNamePath.length() > 0) {
                rowValue = parseCellValue(locale, stVgDef.getField(0), aGroupNamePath);
            }
            avg.addRowHeaderValue(rowValue);
            avg.setColumnHeading(i, aGroupNamePath);
            if (levelCount == 1 && isHighlightingEnabled) {
                applyHighlighting(childIdcToc2, avg, i, true);
            }
            int numChildNodes = childIdcToc2.getChildCount();
            // colIndex restarts at 0 for each outer group, but the passed-in value is used only
            // for the very first inner node.
            int colIndex = 0;
            for (int j = 0; j < numChildNodes; j++) {
                ITotallerNode colIdcToc = childIdcToc2.getChild(j);
                String bGroupNamePath = colIdcToc.getText();
                CrystalValue colValue = colIdcToc.getSummaryValue();
                // Inner labels are parsed with the second field's type, and unlike outer labels,
                // an empty string is still parsed.
                if (colValue == null && bGroupNamePath != null) {
                    colValue = parseCellValue(locale, stVgDef.getField(1), bGroupNamePath);
                }
                CrystalAssert.assertTrue(stVgDef.getField(1) != null);
                avg.addColumnHeaderValue(colValue);
                // The very first inner node reuses row 0 from the resize; later ones look up their
                // label and add a row only if it is new. Example: outer A with inner x and y, and
                // outer B with y and z, give rows x=0, y=1, z=2.
                colIndex = findOrAddRowIndex(i == 0 && j == 0, colIndex, avg, bGroupNamePath);
                // Highlighting follows only when a row index passes the highest seen so far, so
                // each new row is coloured once. In the example, B's y maps to row 1, which is not
                // above 1, and is skipped, while z at row 2 is coloured.
                if (isHighlightingEnabled && colIndex > lastRowIndex) {
                    applyHighlighting(colIdcToc, avg, colIndex, false);
                    lastRowIndex = colIndex;
                }
                // Every summary field writes into its own slice of the cell at that row and outer
                // column.
                for (int k = 0; k < numSummaryValues; k++) {
                    SummaryFieldDefinition summaryField = stVgDef.getSummaryField(k);
                    avg.setValue(colIndex, i, k, colIdcToc.getSummaryValueFor(summaryField));
                }
            }
        }
    }

    /**
     * Returns the row for an inner group label. When the flag is true, the label is written at the
     * given index without searching. Otherwise the row found by indexOfRowHeading is reused, or,
     * when none is found, a new row is added at the current row count and headed with the label.
     * Two groups with the same label text therefore share one row.
     */
    private int findOrAddRowIndex(boolean noChildIdcTocs, int result, AnalysisValueGrid avg, String bGroupNamePath) {
        if (noChildIdcTocs) {
            avg.setRowHeading(result, bGroupNamePath);
        } else {
            result = avg.indexOfRowHeading(bGroupNamePath);
            if (result == -1) {
                result = avg.getRowCount();
                avg.addRows(result + 1);
                avg.setRowHeading(result, bGroupNamePath);
            }
        }
        return result;
    }

    /**
     * Lays out one group level: one row per summary field and one column per child of the given
     * node, each cell holding that child's value for that summary.
     */
    private void fillOneLevelGrid(AnalysisValueGrid avg, AnalysisObjectDefinition aOD, ITotallerNode idcToc) throws TotallerException {
        String label;
        StandardValueGridDefinition stVgDef = (StandardValueGridDefinition) aOD.getValueGridDefinition();
        int numSummaryValues = stVgDef.getSummaryCount();
        int gridRowCount = idcToc.getChildCount();
        avg.resize(numSummaryValues, gridRowCount);
        boolean isHighlightingEnabled = aOD.isHighlightingEnabled();
        int levelCount = stVgDef.getGridDepth();
        Locale locale = avg.getAnalysisObject().getDefinition().getReportDefinition().getLocale();
        for (int i = 0; i < numSummaryValues; i++) {
            SummaryFieldDefinition summaryField = stVgDef.getSummaryField(i);
            String label2 = summaryField.getName();
            // For a detail grid whose summary flag is set at this position, the row is headed with
            // the underlying field's name instead of the summary's own name, and that field must
            // be non-null.
            if (stVgDef.getGridType() == ValueGridType.DETAIL && ((DetailValueGridDefinition) stVgDef).getSummaryFlag(i)) {
                FieldDefinition fieldDef = summaryField.getField();
                CrystalAssert.assertTrue(fieldDef != null);
                label = fieldDef.getName();
            } else {
                label = label2;
            }
            avg.setRowHeading(i, label);
        }
        for (int i2 = 0; i2 < gridRowCount; i2++) {
            ITotallerNode childIdcToc = idcToc.getChild(i2);
            CrystalAssert.assertTrue(childIdcToc != null);
            String rowLabel = childIdcToc.getText();
            CrystalValue rowValue = childIdcToc.getSummaryValue();
            // Uses the same header recovery as the two-level layout: the label is parsed by the
            // first field's type only if the node has no value and the label is non-empty.
            if (rowValue == null && rowLabel.length() != 0) {
                rowValue = parseCellValue(locale, stVgDef.getField(0), rowLabel);
            }
            avg.addRowHeaderValue(rowValue);
            avg.setColumnHeading(i2, rowLabel);
            // Only depth-1 grids colour columns here, and they colour them as top-level lines.
            if (levelCount == 1 && isHighlightingEnabled) {
                applyHighlighting(childIdcToc, avg, i2, true);
            }
            for (int i3 = 0; i3 < numSummaryValues; i3++) {
                SummaryFieldDefinition summaryField2 = stVgDef.getSummaryField(i3);
                avg.setValue(i3, i2, childIdcToc.getSummaryValueFor(summaryField2));
            }
        }
    }

    /**
     * Writes a single column with an empty heading and one row per summary field, taking each
     * value from the given node itself. The caller reaches this only with the hide-when-empty flag
     * set, and the node must have no children.
     */
    private void fillSummaryGrid(AnalysisValueGrid avg, AnalysisObjectDefinition aOD, ITotallerNode idcToc) throws TotallerException {
        StandardValueGridDefinition stVgDef = (StandardValueGridDefinition) aOD.getValueGridDefinition();
        int numSummaryValues = stVgDef.getSummaryCount();
        boolean summaryValuesOnly = stVgDef.isHideWhenEmpty();
        CrystalAssert.assertTrue(summaryValuesOnly);
        int numChildIdcTocs = idcToc.getChildCount();
        if (summaryValuesOnly) {
            avg.resize(numSummaryValues, 1);
            CrystalAssert.assertTrue(numChildIdcTocs == 0);
            avg.setColumnHeading(0, "");
            for (int i = 0; i < numSummaryValues; i++) {
                SummaryFieldDefinition summaryField = stVgDef.getSummaryField(i);
                avg.setValue(i, 0, idcToc.getSummaryValueFor(summaryField));
                avg.setRowHeading(i, summaryField.getName());
            }
        }
    }

    /**
     * Builds a grid from per-record cells gathered by a totaller: one row per summary field,
     * headed by the name of the field behind it, and one column per record, headed by the record's
     * cell text. Every list element must be a GridCellForEachRecord, or the cast throws.
     */
    public AnalysisValueGrid buildDetailGrid(AnalysisObject obj, ArrayList record) throws TotallerException {
        AnalysisValueGrid avg = AnalysisValueGrid.create(obj);
        AnalysisObjectDefinition aOD = avg.getAnalysisObject().getDefinition();
        DetailValueGridDefinition dvGDef = (DetailValueGridDefinition) aOD.getValueGridDefinition();
        int numRecords = record.size();
        int numSummaryFields = dvGDef.getSummaryCount();
        avg.resize(numSummaryFields, numRecords);
        // After the resize, values are cleared, and highlights too when highlighting is on, before
        // any cell is written.
        avg.clearValues();
        boolean isHighlightingEnabled = aOD.isHighlightingEnabled();
        if (isHighlightingEnabled) {
            avg.clearHighlights();
        }
        for (int i = 0; i < numSummaryFields; i++) {
            SummaryFieldDefinition summaryField = dvGDef.getSummaryField(i);
            // A null summary entry leaves that row without a heading, but its values are still
            // written below.
            if (summaryField != null) {
                FieldDefinition fieldDef = summaryField.getField();
                CrystalAssert.assertTrue(fieldDef != null);
                avg.setRowHeading(i, fieldDef.getName());
            }
        }
        for (int i2 = 0; i2 < numRecords; i2++) {
            GridCellForEachRecord gridCellForEachRecord = (GridCellForEachRecord) record.get(i2);
            avg.setColumnHeading(i2, gridCellForEachRecord.getCellText());
            if (isHighlightingEnabled) {
                Color gridCellColor = gridCellForEachRecord.getHighlightColor();
                // A record with a highlight colour marks its column as a top-level line with
                // highlighting item index 0.
                if (gridCellColor != null) {
                    avg.setLineHighlight(i2, true, gridCellColor, 0);
                }
            }
            for (int k = 0; k < numSummaryFields; k++) {
                avg.setValue(k, i2, gridCellForEachRecord.getCellValue(k));
            }
        }
        return avg;
    }

    /**
     * Colours one grid line from the chart's highlighting items and reports whether a colour was
     * applied. It returns false at once when the grid's object is not a ChartObject, or when the
     * chart has no style or no highlighting items.
     */
    boolean applyHighlighting(ITotallerNode idcToc, AnalysisValueGrid avg, int index, boolean isTopLevel) throws TotallerException {
        AnalysisObject obj = avg.getAnalysisObject();
        if (obj == null) {
            return false;
        }
        ChartObject co = null;
        if (obj instanceof ChartObject) {
            co = (ChartObject) obj;
        }
        if (co == null) {
            return false;
        }
        ChartStyle cs = co.getChartStyle();
        List cms = null;
        if (cs != null) {
            cms = cs.getHighlightingItems();
        }
        if (cms == null) {
            return false;
        }
        ValueGridDefinition vgd = avg.getAnalysisObject().getDefinition().getValueGridDefinition();
        CrystalAssert.assertTrue(vgd instanceof StandardValueGridDefinition);
        StandardValueGridDefinition stVgd = (StandardValueGridDefinition) vgd;
        int groupCount = stVgd.getAxisCount();
        CrystalAssert.assertTrue(groupCount >= 1);
        // With a single axis the node's value is matched against the first field; with more axes
        // it is matched against the second, which is the inner group field in the two-level
        // layout.
        FieldDefinition axisField = groupCount == 1 ? stVgd.getField(0) : stVgd.getField(1);
        CrystalAssert.assertTrue(axisField != null);
        int numSummaries = stVgd.getSummaryCount();
        Color highlightingColor = null;
        int matchingIndex = 0;
        CrystalValue nodeValue = idcToc.getSummaryValue();
        int highlightingItemCount = cms.size();
        // Items are tried in list order, and the first that yields a colour wins, with its
        // position recorded as the matching index. Each item is first tested against the node's
        // own value on the axis field. For a top-level node of a grid with exactly one summary, it
        // is then tested against that summary's value.
        for (int i = 0; i < highlightingItemCount; i++) {
            ChartHighlightingItem highlightingItem = (ChartHighlightingItem) cms.get(i);
            highlightingColor = highlightingItem.getHighlightColor(axisField, nodeValue);
            if (highlightingColor != null) {
                matchingIndex = i;
                break;
            }
            if (idcToc != null && numSummaries == 1 && isTopLevel) {
                SummaryFieldDefinition summaryField = stVgd.getSummaryField(0);
                // A missing summary field or a null summary value ends the search with false, even
                // if a later item would match the axis value.
                if (summaryField == null) {
                    return false;
                }
                CrystalValue summaryValue = idcToc.getSummaryValueFor(summaryField);
                if (summaryValue == null) {
                    return false;
                }
                FieldDefinition summaryFl = summaryField;
                // For a detail grid (type 0) with the first summary flag set, the item is tested
                // against the field behind the summary rather than the summary itself.
                if (stVgd.getGridType().getValue() == 0) {
                    CrystalAssert.assertTrue(stVgd instanceof DetailValueGridDefinition);
                    DetailValueGridDefinition ddvgd = (DetailValueGridDefinition) stVgd;
                    if (ddvgd.getSummaryFlag(0)) {
                        summaryFl = summaryField.getField();
                    }
                }
                highlightingColor = highlightingItem.getHighlightColor(summaryFl, summaryValue);
                matchingIndex = i;
                if (highlightingColor != null) {
                    break;
                }
            }
        }
        // Example: with items I0 and I1 where only I1 matches, the line at the given index gets
        // I1's colour and matching index 1.
        if (highlightingColor != null) {
            avg.setLineHighlight(index, isTopLevel, highlightingColor, matchingIndex);
            return true;
        }
        return false;
    }

    /**
     * Picks the cross-tab layout by orientation: 0 and 1 use the grouped builder and 2 and 3 the
     * plain one, with the odd values setting the primary flag; 4 produces no grid.
     */
    private AnalysisValueGrid dispatchCrossTabGrid(AnalysisObject obj, IGridFieldValues gvFieldValues) throws DataEngineException {
        if (gvFieldValues == null) {
            return null;
        }
        CrossTabValueGridDefinition gridDef = (CrossTabValueGridDefinition) obj.getDefinition().getValueGridDefinition();
        AnalysisValueGrid result = null;
        switch (gridDef.getOrientation().getValue()) {
            case 0:
                result = buildGroupedCrossTabGrid(obj, gvFieldValues, false);
                break;
            case 1:
                result = buildGroupedCrossTabGrid(obj, gvFieldValues, true);
                break;
            case 2:
                result = buildCrossTabGrid(obj, gvFieldValues, false);
                break;
            case 3:
                result = buildCrossTabGrid(obj, gvFieldValues, true);
                break;
            case 4:
                result = null;
                break;
            default:
                CrystalAssert.assertTrue(false);
                break;
        }
        return result;
    }

    /**
     * With a secondary order, builds one row and a column per level-1 group along the axis chosen
     * by the primary flag, then adds one row per distinct child label; each cell holds the
     * selected field's value from that child group's slice. Without a secondary order it defers to
     * buildCrossTabGrid with the same flag. It returns null when there are no groups.
     */
    private AnalysisValueGrid buildGroupedCrossTabGrid(AnalysisObject obj, IGridFieldValues gvFieldValues, boolean primary) throws DataEngineException {
        AnalysisValueGrid avg = null;
        CrossTabValueGridDefinition ctVGDef = (CrossTabValueGridDefinition) obj.getDefinition().getValueGridDefinition();
        CrossTabObject cto = ctVGDef.getCrossTab();
        FieldDefinition summaryFieldDef = ctVGDef.getSelectedField();
        boolean hasSecondaryOrder = ctVGDef.hasSecondaryOrder();
        if (hasSecondaryOrder) {
            List leafNodes = getGroups(gvFieldValues, hasSecondaryOrder, primary);
            int numNodes = leafNodes.size();
            if (numNodes > 0) {
                avg = AnalysisValueGrid.create(obj);
                avg.resize(1, numNodes);
                for (int row = 0; row < numNodes; row++) {
                    IValueGridGroup node = (IValueGridGroup) leafNodes.get(row);
                    node.getGroupIndex();
                    try {
                        avg.setColumnHeading(row, getGroupLabel(cto, gvFieldValues, node, primary));
                        int colIndex = 0;
                        int numberOfLevels = node.getCellCount();
                        for (int i = 0; i < numberOfLevels; i++) {
                            IValueGridGroup levelNode = node.getChild(i);
                            int i2 = levelNode.getGroupIndex();
                            // The first child of the first group reuses row 0, and children of
                            // later groups are matched to existing rows by label.
                            colIndex = findOrAddRowIndex(i == 0 && row == 0, colIndex, avg, getGroupLabel(cto, gvFieldValues, levelNode, primary));
                            // Each value comes from the last row or column of the cross-tab at the
                            // child's group index, not from a cell crossed with the parent group.
                            IFetchFieldValues fetchers = getSliceValues(gvFieldValues, i2, primary);
                            avg.setValue(colIndex, row, fetchers.fetchFieldValue(summaryFieldDef));
                        }
                    } catch (FieldFetchException ex) {
                        throw new DataEngineException(ex);
                    }
                }
            }
        } else {
            avg = buildCrossTabGrid(obj, gvFieldValues, primary);
        }
        return avg;
    }

    /**
     * Selects the cell at the group index in the last row when primary, or in the last column
     * otherwise. Example: with 5 rows, primary and index 2, this reads cell (4, 2).
     */
    private IFetchFieldValues getSliceValues(IGridFieldValues gvFieldValues, int index, boolean primary) {
        if (primary) {
            return gvFieldValues.getFieldValues(gvFieldValues.getRowCount() - 1, index);
        }
        return gvFieldValues.getFieldValues(index, gvFieldValues.getColumnCount() - 1);
    }

    /**
     * Primary keeps the order (major, minor), and otherwise the two are swapped, so the same
     * caller code can address either layout.
     */
    private IFetchFieldValues getCellValues(IGridFieldValues gvFieldValues, int major, int minor, boolean primary) {
        if (primary) {
            return gvFieldValues.getFieldValues(major, minor);
        }
        return gvFieldValues.getFieldValues(minor, major);
    }

    /**
     * Reads a group's label from the header position of the cross-tab: column gvIndex with row -1
     * when primary, and row gvIndex with column -1 otherwise. The fetched value of the group
     * condition's field must be a StringValue, or the cast throws; a null value gives an empty
     * label.
     */
    private String getGroupLabel(CrossTabObject cto, IGridFieldValues gvFieldValues, IValueGridGroup node, boolean primary) throws FieldFetchException {
        String aGroupNamePath;
        IFetchFieldValues gvCellVals;
        int gvIndex = node.getGroupIndex();
        FieldDefinition labelField = null;
        if (primary) {
            gvCellVals = gvFieldValues.getFieldValues(-1, gvIndex);
        } else {
            gvCellVals = gvFieldValues.getFieldValues(gvIndex, -1);
        }
        StringValue sv = (StringValue) gvCellVals.fetchFieldValue(node.getGridGroup(cto).getCondition().getFieldDefinition());
        aGroupNamePath = "";
        if (sv != null) {
            aGroupNamePath = sv.getString();
        }
        return aGroupNamePath;
    }

    /**
     * Level 1 is taken when a secondary order exists, and level 0 otherwise.
     */
    private List getGroups(IGridFieldValues gvFieldValues, boolean hasSecondaryOrder, boolean primary) {
        int targetLevel = 0;
        if (hasSecondaryOrder) {
            targetLevel = 1;
        }
        return gvFieldValues.getCellList(primary, targetLevel);
    }

    /**
     * Builds one row and a column per level-1 group along the primary-flag axis, then one row per
     * distinct group label from the other axis, at level 1 or 0 by secondary order. Each cell is
     * read at (cross group, root group) when primary is true and at (root group, cross group)
     * otherwise. Example: primary, root index 3 and cross index 1 read cell (1, 3). No root groups
     * yields null.
     */
    private AnalysisValueGrid buildCrossTabGrid(AnalysisObject obj, IGridFieldValues gvFieldValues, boolean primary) throws DataEngineException {
        CrossTabValueGridDefinition ctVGDef = (CrossTabValueGridDefinition) obj.getDefinition().getValueGridDefinition();
        CrossTabObject cto = ctVGDef.getCrossTab();
        FieldDefinition summaryFieldDef = ctVGDef.getSelectedField();
        boolean hasSecondaryOrder = ctVGDef.hasSecondaryOrder();
        List rootNodes = gvFieldValues.getCellList(primary, 1);
        List leafNodes = getGroups(gvFieldValues, hasSecondaryOrder, !primary);
        int numRows = rootNodes.size();
        int numCols = leafNodes.size();
        AnalysisValueGrid avg = null;
        if (numRows > 0) {
            avg = AnalysisValueGrid.create(obj);
            avg.resize(1, numRows);
            for (int row = 0; row < numRows; row++) {
                IValueGridGroup node = (IValueGridGroup) rootNodes.get(row);
                int idx = node.getGroupIndex();
                try {
                    avg.setColumnHeading(row, getGroupLabel(cto, gvFieldValues, node, primary));
                    int colIndex = 0;
                    for (int i = 0; i < numCols; i++) {
                        IValueGridGroup child = (IValueGridGroup) leafNodes.get(i);
                        int cIdx = child.getGroupIndex();
                        // Labels for the cross groups are read with the flag inverted, so they
                        // come from the opposite header.
                        colIndex = findOrAddRowIndex(i == 0 && row == 0, colIndex, avg, getGroupLabel(cto, gvFieldValues, child, !primary));
                        IFetchFieldValues fetchers = getCellValues(gvFieldValues, cIdx, idx, primary);
                        avg.setValue(colIndex, row, fetchers.fetchFieldValue(summaryFieldDef));
                    }
                } catch (FieldFetchException ex) {
                    throw new DataEngineException(ex);
                }
            }
        }
        return avg;
    }

    /**
     * Obtains the grid processor for the detail definition at the given index and runs it through
     * a totaller, rewrapping both totaller and data engine failures as FieldFetchException. The
     * object's value grid definition must be a DetailValueGridDefinition.
     */
    protected AnalysisValueGrid buildGridFromProcessor(AbstractDataSource dds, int vgIndex, AnalysisObject obj, DataContext dc, IDataProcessor dp) throws FieldFetchException {
        try {
            IGridDataProcessor processor = dp.getGridProcessor((DetailValueGridDefinition) obj.getValueGridDefinition(), vgIndex);
            try {
                return runTotaller(dds, obj, processor, obj.getReportDefinition());
            } catch (TotallerException tex) {
                throw new FieldFetchException(tex);
            }
        } catch (DataEngineException dex) {
            throw new FieldFetchException(dex);
        }
    }

    /**
     * Builds a detail totaller tied to the saved data source, feeds it the processor's data, then
     * finishes it and builds the grid. Returns null when the saved source has no totaller or none
     * is created from it.
     */
    private AnalysisValueGrid runTotaller(AbstractDataSource dds, AnalysisObject obj, IGridDataProcessor processor, IReportDefinition iReportDefinition) throws TotallerException {
        DetailTotallerInfo info = DetailTotallerInfo.create(obj, iReportDefinition);
        ITotaller totaller = null;
        Throwable th = null;
        SavedDataSource sds = null;
        // A source that is not itself saved must have a root source, and that root must be a
        // SavedDataSource.
        if (dds instanceof SavedDataSource) {
            sds = (SavedDataSource) dds;
        } else {
            CrystalAssert.assertTrue(dds.hasRootDataSource());
            sds = (SavedDataSource) dds.getRootSource();
        }
        if (sds != null) {
            ITotaller totallerInfo = sds.getTotaller();
            if (totallerInfo == null) {
                return null;
            }
            totaller = TotallerFactory.createDetailFrom(info, totallerInfo, sds);
        }
        if (totaller == null) {
            return null;
        }
        try {
            try {
                // process is called until the processor reports no more grid data; a
                // CrystalException raised here surfaces as a TotallerException.
                while (processor.hasMoreGridData()) {
                    totaller.process(processor);
                }
            } catch (CrystalException e) {
                throw new TotallerException(TotallerResources.getFactory(), "failed to calculateDetailChartValueGrid");
            }
            int primary = 0;
            int secondary = 0;
            // The totaller is finished before its nodes are read into the grid. It is cleared in
            // the finally block only after that grid is built, on both success and failure.
            totaller.finish();
            return buildFromTotaller(totaller, primary, secondary, obj);
        } finally {
            totaller.clear();
        }
    }

    /**
     * A totaller that offers a list of root records yields a per-record detail grid. Otherwise the
     * node at (0, 0) is laid out as a standard grid with value grid index 0, and the result may be
     * null.
     */
    public AnalysisValueGrid buildFromTotaller(ITotaller totaller, int primary, int secondary, AnalysisObject obj) throws TotallerException {
        Throwable th = null;
        ArrayList record = totaller.getRootNodes();
        AnalysisValueGrid avg = null;
        if (record != null) {
            avg = buildDetailGrid(obj, record);
        } else {
            ITotallerNode idcToc = totaller.getNode(0, 0);
            avg = buildStandardGrid(obj, 0, idcToc);
        }
        return avg;
    }

    /**
     * Recovers a typed header value from a group label by the field's value type. Numeric and
     * currency labels are parsed with the locale and fall back to zero when unparsable, and
     * booleans are parsed with the locale. Date-time, time and date labels are parsed without it,
     * strings are wrapped as they are, and any other type gives null. The numeric test runs first.
     */
    private static CrystalValue parseCellValue(Locale locale, FieldDefinition firstFieldDef, String groupName) {
        CrystalValue rowValue = null;
        ValueType vt = firstFieldDef.getValueType();
        if (vt.isNumeric()) {
            try {
                rowValue = NumberValue.fromFormattedString(locale, groupName);
            } catch (ParseException e) {
                rowValue = NumberValue.zero;
            }
        } else if (vt == ValueType.currencyType) {
            try {
                rowValue = CurrencyValue.fromFormattedString(locale, groupName);
            } catch (ParseException e2) {
                rowValue = CurrencyValue.zero;
            }
        } else if (vt == ValueType.booleanType) {
            rowValue = BooleanValue.fromFormattedString(locale, groupName);
        } else if (vt == ValueType.dateTimeType) {
            rowValue = DateTimeValue.fromFormattedString(groupName);
        } else if (vt == ValueType.timeType) {
            rowValue = TimeValue.fromFormattedString(groupName);
        } else if (vt == ValueType.dateType) {
            rowValue = DateValue.fromFormattedString(groupName);
        } else if (vt == ValueType.stringType) {
            rowValue = StringValue.fromString(groupName);
        }
        return rowValue;
    }
}
