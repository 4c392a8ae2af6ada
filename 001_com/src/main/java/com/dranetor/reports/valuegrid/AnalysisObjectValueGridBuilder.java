/*
 * Builds value grids, which are tables of cells addressed by row, column and summary-field slot,
 * where each row and column also carries a flat group path and an associated value with an
 * attribute. As an IDataReceiver, this builder feeds each incoming row to a totaller that is
 * created on the first row. On noMoreRecords it builds a detail grid from that totaller and then
 * releases it. On updateKey it stores the group path and hands itself to its
 * AnalysisObjectTotallerFactory. The static builders for detail and group grids share
 * CalculateValueGrid, which walks totaller context nodes twice: once to give each distinct
 * lower-level group value a row, and once to fill columns, rows and cells. Cross-tab grids are
 * instead re-indexed from an existing grid into a pivot table or a filtered, optionally transposed
 * table, and HighlightEvaluator supplies the per-value highlighting attributes.
 */
package com.dranetor.reports.valuegrid;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IContextNode;
import com.torvevia.reports.dpom.IDataReceiver;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.mutablevalue.MutableInteger;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.ChartHighlightingItem;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.CrossTabValueGridDefinition;
import com.dranetor.reports.reportdefinition.DetailValueGridDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormattedFieldValue;
import com.dranetor.reports.reportdefinition.CrossTabDefinition;
import com.dranetor.reports.reportdefinition.GroupValueGridDefinition;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.StandardValueGridDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.ValueGridDefinition;
import com.dranetor.reports.reportdefinition.ValueGridOrientation;
import com.dranetor.reports.reportdefinition.ValueGridType;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.reports.totaller.ITotaller;
import com.dranetor.reports.totaller.ITotallerNode;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.totaller90.TotallerFactory;
import com.dranetor.reports.totaller.totaller90.TotallerUtilities;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * AnalysisObjectValueGridBuilder is a helper class to build different kinds of value grid.
 *
 */
public class AnalysisObjectValueGridBuilder implements IDataReceiver
{
    /**
     * Called back from updateKey with this builder, after the group path has been stored.
     */
    private final AnalysisObjectTotallerFactory totallerFactory;

    private final AnalysisObject analysisObject;
    /**
     * Describes what the totaller must compute; it is passed to TotallerFactory.createOnDemand
     * when the first record arrives.
     */
    private final TotallerInfo totallerInfo;

    /**
     * Null between runs: noMoreRecords releases and clears it in its finally block, so the next
     * oneMoreRecord starts a fresh totaller.
     */
    private ITotaller totaller = null; // built by oneMoreRecord().
    private GroupPath groupPath = null; // remembered by updateKey().
    /**
     * Stays at its previous value, null at first, when building the grid in noMoreRecords throws.
     */
    private IValueGrid valueGrid = null; // built by noMoreRecords().

    /**
     * Create a AnalysisObjectValueGridBuilder object.
     */
    static AnalysisObjectValueGridBuilder create(AnalysisObject ao,
        TotallerInfo totallerInfo, AnalysisObjectTotallerFactory totallerFactory)
    {
        return new AnalysisObjectValueGridBuilder(ao, totallerInfo, totallerFactory);
    }

    private AnalysisObjectValueGridBuilder(AnalysisObject ao, TotallerInfo totallerInfo,
        AnalysisObjectTotallerFactory totallerFactory)
    {
        this.totallerFactory = totallerFactory;
        this.analysisObject = ao;
        this.totallerInfo = totallerInfo;
    }

    // implementing IDataReceiver.
    public void oneMoreRecord(IRow currentRow) throws DataProcessingException
    {
        // The totaller is created on the first row, rooted at the root group path and not built
        // for group-based summaries; later rows reuse it.
        if (totaller == null)
        {
            boolean forGroupBSF = false;
            GroupPath uniqueGroupPath = GroupPath.ROOT_GROUP_PATH;
            totaller = TotallerFactory.createOnDemand(totallerInfo, forGroupBSF, uniqueGroupPath,
                null, null);
        }

        try
        {
            totaller.processRow(currentRow);
        }
        catch (TotallerException ex)
        {
            // Totaller failures are wrapped so that callers of this receiver only see
            // DataProcessingException.
            throw new DataProcessingException("JRC00003289", "", ex);
        }
    }

    // implementing IDataReceiver.
    public void noMoreRecords() throws DataProcessingException
    {
        try
        {
            // finish completes the totalling before the grid builders below query the totaller's
            // nodes or records.
            totaller.finish();

            // The definition is cast to DetailValueGridDefinition, so this receiver only serves
            // detail analysis objects; any other grid type fails here with ClassCastException,
            // which the catch below does not wrap but the finally block still cleans up after.
            if (((DetailValueGridDefinition)analysisObject.getValueGridDefinition()).isForEachRecord())
            {
                valueGrid = CreateForEachRecordDetailAnalysisValueGrid(analysisObject, totaller);
            }
            else
            {
                valueGrid = CreateRegularDetailAnalysisValueGrid(analysisObject, totaller);
            }
        }
        catch (CrystalException ex)
        {
            throw new DataProcessingException("JRC00003290", "", ex);
        }
        finally
        {
            // Runs on success and on failure alike, so the totaller is always released and the
            // next oneMoreRecord creates a new one.
            totaller.release();
            totaller = null;
        }
    }

    // implementing IDataReceiver.
    public void updateKey(GroupPath groupPath) throws DataProcessingException
    {
        // The path is stored before the factory callback so that getGroupPath already returns it
        // inside builderFinished.
        this.groupPath = groupPath;
        totallerFactory.builderFinished(this);
    }

    GroupPath getGroupPath()
    {
        return groupPath;
    }

    IValueGrid getValueGrid()
    {
        return valueGrid;
    }

    // ------------------------------------------------------------------------------
    // ValueGrid creation related methods
    // ------------------------------------------------------------------------------

    /**
     * Create a value grid by the related parts of a ValueGridDefinition.
     *
     * @param gridDefinition a ValueGridDefinition instance handled to the function.
     * @param startNode This parameter is either a IContextNode instance or a ITotallerNode
     * @param fieldsToAggregate a categorized list with Summary and SpecialSummary fields
     * instance.
     * @param upperGroupLevel The group level of the upper horizontal axis.
     * It must be the group level of the start node or the next one.
     * @param lowerGroupLevel The group level of the left-handed vertical axis.
     * Negative for none, otherwise greater than upperGroupLevel.
     * @param evaluator A HighlightEvaluator instance
     * @return A value grid instance.
     * @throws IllegalArgumentException If the upperGroupLevel/lowerGroupLevel is invalid
     * value.
     * @throws CrystalException
     */
    public static IValueGrid CalculateValueGrid(final ValueGridDefinition gridDefinition,
        IContextNode startNode,
        List<SummaryFieldDefinition> fieldsToAggregate,
        final int upperGroupLevel,
        final int lowerGroupLevel,
        final HighlightEvaluator evaluator) throws CrystalException
    {
        // Levels are absolute. With a start node at level 0, upper must be 0 or 1, and lower must
        // be negative (no row axis) or at least upper + 1; for example, upper 1 with lower 1 is
        // rejected.
        final int totallerStartLevel = startNode.getGroupPath().getGroupLevel();
        if (upperGroupLevel != totallerStartLevel && upperGroupLevel != totallerStartLevel + 1)
        {
            throw new IllegalArgumentException("Programming error, upperGroupLevel is not valid!");
        }
        if (lowerGroupLevel >= 0 && lowerGroupLevel <= upperGroupLevel)
        {
            throw new IllegalArgumentException("Programming error, lowerGroupLevel is not valid!");
        }
        
        // For rows.
        HashMap<Object, Integer> rowValueToIndexMap = null;
        // Group options slot 1 formats the lower (row) axis and slot 0, read further down, the
        // upper (column) axis; with fewer options the values stay unformatted.
        final IGroupOptions rowOptions = gridDefinition.getGroupOptionsCount() > 1 ?
                                         gridDefinition.getGroupOptions(1) : null;
        if (lowerGroupLevel >= 0)
        {
            rowValueToIndexMap = new HashMap<Object, Integer>();
            final HashMap<Object, Integer> indexes = rowValueToIndexMap;
            // First walk: collects each distinct formatted lower-level value in first-seen order.
            // For example, with columns A (children x, y) and B (children y, z) the map becomes
            // x→0, y→1, z→2, giving three rows shared by all columns, and a value met under
            // several columns keeps its first index.
            TotallerUtilities.walkContextNodes(startNode, lowerGroupLevel, new TotallerUtilities.INodeHandler() {
               public void OnContextNode(IContextNode node) throws CrystalException
                {
                    final int groupLevel = node.getGroupPath().getGroupLevel();
                    // Ignore the group level below our interest.
                    if (groupLevel != lowerGroupLevel) return;

                    // Values are formatted before they become keys, so values that format alike
                    // share one row; the fill pass below formats with the same rowOptions so that
                    // its lookup finds these keys.
                    CrystalValue groupValue = AnalysisObjectValueGridBuilder.formatValue(((ITotallerNode)node).getDefaultValue(), rowOptions);
                    if (!indexes.containsKey(groupValue))
                    {
                        Integer rowIndex = new Integer(indexes.size());
                        indexes.put(groupValue, rowIndex);
                    }
                }
            });
        }

        // For columns and aggregate cells.
        final int nFields = fieldsToAggregate.size();
        // Without a row axis every cell lives in row 0.
        final int nRows = rowValueToIndexMap == null ? 1 : rowValueToIndexMap.size();
        // A column level equal to the start level makes the start node itself the only column;
        // otherwise every child of the start node is a column.
        final int nColumns = upperGroupLevel == totallerStartLevel ? 1 : startNode.getChildCount();
        // Dimensions are given as rows, columns and field slots, the same order every setCellValue
        // call below uses.
        final BasicValueGrid valueGrid = new BasicValueGrid(nRows, nColumns, nFields);

        final IGroupOptions columnOptions = gridDefinition.getGroupOptionsCount() > 0 ?
                                            gridDefinition.getGroupOptions(0) : null;

        // One-element scratch array reused for every row and column path; each path is the flat
        // index [i] in this grid, not the node's own group path.
        final int[] widePath = new int[1];
        final HashMap<Object, Integer> indexes = rowValueToIndexMap;
        // Depth is relative to the start node: the walk goes down to the row level when there is
        // one, otherwise only to the column level; with start level 0, upper 1 and lower 2 the
        // depth is 2.
        final int depth = lowerGroupLevel >= 0 ? lowerGroupLevel - totallerStartLevel :
                              upperGroupLevel - totallerStartLevel;
        TotallerUtilities.walkContextNodes(startNode, depth, new TotallerUtilities.INodeHandler() {
            // Counts column nodes as they are met; a lower-level node's cells go into whatever
            // column this counter holds when that node is visited, so placement follows the order
            // in which walkContextNodes visits parents and children.
            private int columnIndex = 0;
            public void OnContextNode(IContextNode node) throws CrystalException
            {
                final int groupLevel = node.getGroupPath().getGroupLevel();

                // We don't handle the group level above the upperGroupLevel.

                if (groupLevel == upperGroupLevel)
                {
                    // Fill the group path of the column.
                    widePath[0] = columnIndex;
                    // Column i gets path [i] and a header value formatted by columnOptions; the
                    // upper axis is highlighted through getRowHighlight, which tests group field
                    // 0.
                    GroupPath wide = new GroupPath(widePath);
                    valueGrid.setColumnGroupPath(columnIndex, wide);

                    // Fill the associated value, highlighting of the column.
                    CrystalValue groupValue = AnalysisObjectValueGridBuilder.formatValue(((ITotallerNode)node).getDefaultValue(), columnOptions);
                    valueGrid.setColumnAssociatedValueAndAttribute(wide, groupValue,
                                                                   evaluator.getRowHighlight(groupValue));

                    // Fill the aggregate values, highlighting of the cells.
                    if (lowerGroupLevel < 0) {
                        // Column nodes carry the cells, all in row 0, only when there is no row
                        // axis; otherwise the cells come from the lower-level nodes.
                        for (int i = 0; i < nFields; ++i)
                        {
                            SummaryFieldDefinition fDef = fieldsToAggregate.get(i);
                            // Each summary is read from this column's totaller node, and its
                            // attribute is the first highlighting item on that summary field that
                            // gives the value a colour.
                            CrystalValue cellValue = ((ITotallerNode)node).getNodeSummaryValue(fDef);
                            valueGrid.setCellValue(0, columnIndex, i, cellValue);
                            valueGrid.setCellAttribute(0, columnIndex, i,
                                                       evaluator.findHighlightingItem(fDef, cellValue));
                        }
                    }

                    ++columnIndex;
                }
                else if (groupLevel == lowerGroupLevel)
                {
                    CrystalValue groupValue = AnalysisObjectValueGridBuilder.formatValue(((ITotallerNode)node).getDefaultValue(), rowOptions);
                    // Looks up the row chosen in the first walk, so lower-level nodes with the
                    // same formatted value under different columns share one row index.
                    int rowIndex = indexes.get(groupValue).intValue();
                    for (int i = 0; i < nFields; ++i)
                    {
                        SummaryFieldDefinition fDef = fieldsToAggregate.get(i);
                        // Same slot order as the column-only case: slot i holds summary field i of
                        // this lower-level node.
                        CrystalValue cellValue = ((ITotallerNode)node).getNodeSummaryValue(fDef);
                        valueGrid.setCellValue(rowIndex, columnIndex, i, cellValue);
                        valueGrid.setCellAttribute(rowIndex, columnIndex, i,
                                                   evaluator.findHighlightingItem(fDef, cellValue));
                    }
                    // Path and header are rewritten each time a value recurs, always with the same
                    // index and value; row headers are highlighted through getColumnHighlight,
                    // which tests group field 1.
                    widePath[0] = rowIndex;
                    GroupPath wide = new GroupPath(widePath);
                    valueGrid.setRowGroupPath(rowIndex, wide);
                    valueGrid.setRowAssociatedValueAndAttribute(wide, groupValue,
                                                                evaluator.getColumnHighlight(groupValue));
                } // if (groupLevel == lowerGroupLevel)
            } // OnContextNode()
        });

        for (int i = 0; i < nFields; ++i)
        {
            // Every field in the list must implement IAdvancedSummaryField, otherwise this cast
            // throws ClassCastException. A slot's attribute is the value type of its cells, which
            // ValueGridStore writes and reads them by.
            valueGrid.setAssociatedValueAttribute(i,
                    ((IAdvancedSummaryField)fieldsToAggregate.get(i)).getValueType());
        }

        // With no row axis no row node was visited, so the single row 0 gets path [0], an empty
        // header and NOCHANGE as its attribute.
        if (lowerGroupLevel < 0)
        {
            widePath[0] = 0;
            GroupPath path = new GroupPath(widePath);
            valueGrid.setRowGroupPath(0, path);
            valueGrid.setRowAssociatedValueAndAttribute(path, StringValue.fromString(""),
                                                        SpecialCrystalValue.NOCHANGE);
        }

        return valueGrid;
    }

    protected static CrystalValue formatValue(CrystalValue groupValue,
                                        IGroupOptions groupOptions)
    {
        // Null options, which happen when there are too few group options, or a null value pass
        // through unchanged; values that are not dates or times are never altered here.
        if (groupOptions == null || groupValue == null) return groupValue;

        // Date and time values are formatted by the group options.
        ValueType valueType = groupValue.getValueType();
        if (valueType.isDateOrTime())
        {
            // Dates and times are passed through truncateToPeriod with the group condition and the
            // drill-down flag, so they are keyed the way the group options present them.
            return FormattedFieldValue.truncateToPeriod(groupValue, valueType,
                                        groupOptions.getGroupCondition(),
                                        groupOptions.isDrillDownEnabled());
        }

        return groupValue;
    }

    /**
     * This function will create a Detail Analysis Values Grid.
     *
     */
    public static IValueGrid CreateRegularDetailAnalysisValueGrid(AnalysisObject cro,
                                                           ITotaller totaller) throws CrystalException
    {
        // Accepts only detail grids that are not for each record; noMoreRecords sends
        // for-each-record grids to CreateForEachRecordDetailAnalysisValueGrid instead.
        StandardValueGridDefinition gridDefinition =
                (StandardValueGridDefinition)cro.getValueGridDefinition();

        if (gridDefinition.getType() != ValueGridType.DETAIL)
        {
            throw new IllegalArgumentException("Programming error, unsupported value grid type!");
        }
        
        if (((DetailValueGridDefinition)gridDefinition).isForEachRecord())
        {
            throw new IllegalArgumentException("Programming error, for-each-record detail analysis object is not supported!");
        }

        // Get fields used by data point
        int nAggregates = gridDefinition.getSummaryCount();
        // Summary fields are copied in definition order, so slot i of every cell holds summary
        // field i.
        ArrayList<SummaryFieldDefinition> summaryFields = new ArrayList<SummaryFieldDefinition>(nAggregates);
        for (int i = 0; i < nAggregates; ++i)
        {
            summaryFields.add(gridDefinition.getSummaryField(i));
        }

        // Get record value
        ITotallerNode totallerStartNode = totaller.findNodeByPath(GroupPath.ROOT_GROUP_PATH);
        // The levels passed on are absolute, counted from the root node the totaller was built on,
        // and -1 means no row axis.
        int upperGroupLevel;
        int lowerGroupLevel;
        int nGroupFields;
        HighlightEvaluator evaluator = new HighlightEvaluator(cro);

        // For-all-records and zero group fields both use upper level 0 with no rows: the root
        // itself is the only column, so the grid has one row and one column with one cell per
        // summary field.
        if (gridDefinition.isForAllRecords())
        {
            upperGroupLevel = 0;
            lowerGroupLevel = -1;
            return CalculateValueGrid(gridDefinition,
                                      totallerStartNode,
                                      summaryFields,
                                      upperGroupLevel,
                                      lowerGroupLevel,
                                      evaluator);
        }
        
        nGroupFields = gridDefinition.getGroupOptionsCount();

        // With two group fields, the root's level-1 children become columns and the distinct
        // level-2 values become rows; with one, level-1 columns sit over a single row; any other
        // count except zero is rejected.
        if (nGroupFields == 2)
        {
            upperGroupLevel = 1;
            lowerGroupLevel = 2;
            return CalculateValueGrid(gridDefinition,
                                      totallerStartNode,
                                      summaryFields,
                                      upperGroupLevel,
                                      lowerGroupLevel,
                                      evaluator);
        }
        else if (nGroupFields == 1)
        {
            upperGroupLevel = 1;
            lowerGroupLevel = -1;
            return CalculateValueGrid(gridDefinition,
                                      totallerStartNode,
                                      summaryFields,
                                      upperGroupLevel,
                                      lowerGroupLevel,
                                      evaluator);
        }
        else if (nGroupFields == 0)
        {
            upperGroupLevel = 0;
            lowerGroupLevel = -1;
            return CalculateValueGrid(gridDefinition,
                                      totallerStartNode,
                                      summaryFields,
                                      upperGroupLevel,
                                      lowerGroupLevel,
                                      evaluator);
        }
        else
        {
            throw new IllegalStateException("Programming, the analysis is not supported!");
        }
    }
    
    /**
     * This creates the Value Grid for an Analysis Object in which ForEachRecord
     * mode is selected. This assumes that the Totaller is in a state that allows
     * calling ITotaller.getFieldValue(int, IField).
     */
    public static IValueGrid CreateForEachRecordDetailAnalysisValueGrid(AnalysisObject cro, 
                                                                  ITotaller index
                                                                  ) throws TotallerException
    {   
         StandardValueGridDefinition gridDefinition = 
            (StandardValueGridDefinition)cro.getValueGridDefinition();

         if (gridDefinition.getType() != ValueGridType.DETAIL)
         {
             throw new IllegalArgumentException("Programming error, unsupported value grid type!");
         }
         
        DetailValueGridDefinition detailGridDefinition =
            (DetailValueGridDefinition)gridDefinition;
        
        if (!detailGridDefinition.isForEachRecord())
        {
            throw new IllegalArgumentException("Programming error, unsupported value grid type!");
        }
        
        // One column per totalled record. Records are read back by position 0 to nValues - 1
        // through getFieldValue, so the totaller must still hold them; noMoreRecords calls this
        // before release.
        int nValues = index.getRecordCount();
        int nFields = gridDefinition.getSummaryCount();
        // The each-record field supplies the column header values; when it is null, the record's
        // position is used instead, for example headers 0, 1 and 2 for three records.
        FieldDefinition column = detailGridDefinition.getEachRecordField();
        
        // Highlighting applies only to visualization objects; otherwise the list stays null and
        // applyHighlighting returns at once.
        List<ChartHighlightingItem> highlightItems = null;
        if (cro instanceof VisualizationObject)
        {
            highlightItems = 
                ((VisualizationObject)cro).getAnalysisDefinition().getHighlightingItems();
        }
	    BasicValueGrid valueGrid;
        
      
        // Each column is a value from the record (1..N) and each row holds the
        // data associated to that column.
        valueGrid = new BasicValueGrid(1, nValues, nFields);

        /* The code assumes that each record is in its own column */
        int[] wide = new int[1];
        // Each cell holds the value that the field summarized by slot j has for record i, read per
        // record rather than aggregated.
        for (int i = 0; i < nValues; ++i)
        {
            for (int j = 0; j < nFields; ++j)
            {
                SummaryFieldDefinition fdef = gridDefinition.getSummaryField(j);
                valueGrid.setCellValue(0, i, j, index.getFieldValue(i, 
                                                              fdef.getSummarizedField()));
            }
            wide[0] = i;
            GroupPath column_path = new GroupPath(wide);
            valueGrid.setColumnGroupPath(i, column_path);
            
            /* column is a field definition such as "plot the value of age" or
             * an expression such as avg([age]) */
            if (column != null)
            {
                valueGrid.setColumnAssociatedValueAndAttribute(column_path, 
                                index.getFieldValue(i, column), SpecialCrystalValue.NOCHANGE);
            }
            else
            {
                valueGrid.setColumnAssociatedValueAndAttribute(column_path, 
                                NumberValue.fromLong(i), SpecialCrystalValue.NOCHANGE);
            }
            // Runs after the column path and header are set, because applyHighlighting finds this
            // column again through getColumnGroupPath(i).
            AnalysisObjectValueGridBuilder.applyHighlighting(highlightItems, 
                                                       index, 
                                                       gridDefinition, 
                                                       valueGrid, 
                                                       i);
        }

        // A single row 0 with an empty header and NOCHANGE attribute, as CalculateValueGrid gives
        // a grid without a row axis.
        wide[0] = 0;
        GroupPath path = new GroupPath(wide);
        valueGrid.setRowGroupPath(0, path);
        valueGrid.setRowAssociatedValueAndAttribute(path, StringValue.fromString(""),
                                                    SpecialCrystalValue.NOCHANGE);
        
        return valueGrid;
    }
    
    /**
     * Processes the highlighting items, if any. 
     */
    private static void applyHighlighting(List<ChartHighlightingItem> items, 
                                   ITotaller index,
                                   StandardValueGridDefinition gridDef,
                                   BasicValueGrid valGrid,
                                   int index1) throws TotallerException
    {
        
        if (items == null)
        {
            return;
        }
        
        // Compared with the record's value below to decide between highlighting single cells and
        // highlighting the whole column.
        int nFields = gridDef.getSummaryCount();
        
        // Apply each matching highlighting item to the cells of the record or
        // to its column.
        for (ChartHighlightingItem item : items)
        {
            // An item takes effect only when its field has a value for this record that is
            // present, not a special value, and gives a colour; other items are passed over.
            FieldDefinition highlightField = item.getField();
            CrystalValue recordValue = index.getFieldValue(index1, 
                                                     highlightField);
            if (recordValue != null
                && !(recordValue instanceof SpecialCrystalValue)
                && item.getColourFor(highlightField, recordValue) != null)
            {
                // With one summary field or none, the whole column is highlighted through its
                // header attribute, NOCHANGE is given as the value, and the first matching item
                // ends the search.
                if (nFields <= 1)
                {
                    // Highlight the whole column through the attribute of its
                    // associated value.
                    valGrid.setColumnAssociatedValueAndAttribute(valGrid.getColumnGroupPath(index1), 
                               SpecialCrystalValue.NOCHANGE, item);
                    break;
                }
                else
                {
                    // With several fields, every cell whose summarized field equals the item's
                    // field gets the item as its attribute, and the loop moves on, so a later
                    // matching item on the same field overwrites it. For example, with fields age
                    // and income, an item on age marks only slot 0 of this column.
                    boolean associated = false;
                    // Highlight the cells whose field matches the field of the
                    // item; without a match, highlight the column instead.
                    for (int j = 0; j < nFields; ++j)
                    {
                        SummaryFieldDefinition fieldDef = gridDef.getSummaryField(j);
                        FieldDefinition inChartField = fieldDef.getSummarizedField();
                        if (inChartField != null
                            && inChartField.equals(highlightField))
                        {
                            valGrid.setCellAttribute(0, index1, j, item);
                            associated = true;
                        }
                    }

                    // An item on a field that no slot plots highlights the whole column instead
                    // and ends the search for this record.
                    if (!associated)
                    {
                        valGrid.setColumnAssociatedValueAndAttribute(valGrid.getColumnGroupPath(index1), 
                                   SpecialCrystalValue.NOCHANGE, item);
                        break;
                    }
                }
            }    
        }
    }

    /**
     * Build the value grid of a group analysis object, or null when it has no
     * group fields.
     */
    public static IValueGrid CreateGroupAnalysisValueGrid(AnalysisObject analysisObject,
        IContextNode startNode) throws CrystalException
    {
        final StandardValueGridDefinition gridDefinition =
                (StandardValueGridDefinition)analysisObject.getValueGridDefinition();

        if (gridDefinition.getType() != ValueGridType.GROUP)
        {
            throw new IllegalArgumentException("Programming error, unsupported value grid type!");
        }
        
        GroupValueGridDefinition groupDefinition =
            (GroupValueGridDefinition)gridDefinition;
        int nAggregates = gridDefinition.getSummaryCount();
        // Summary fields are gathered in slot order, the order CalculateValueGrid writes cells in.
        final List<SummaryFieldDefinition> summaryFields = new ArrayList<SummaryFieldDefinition>(nAggregates);
        for (int i = 0; i < nAggregates; ++i)
        {
            summaryFields.add(gridDefinition.getSummaryField(i));
        }

        // Without group fields there is no axis to build, so callers get null instead of a grid.
        if (groupDefinition.getGroupOptionsCount() == 0)
        {
            return null;
        }
        
        // The definition gives absolute levels; CalculateValueGrid throws IllegalArgumentException
        // unless upper equals the start node's level or the next one, and lower is negative or
        // deeper than upper.
        final int upperGroupLevel = groupDefinition.getFirstGroupEnd();
        final int lowerGroupLevel = groupDefinition.getLastGroupEnd();
        HighlightEvaluator evaluator = new HighlightEvaluator(analysisObject);
        return CalculateValueGrid(gridDefinition, startNode,
                                             summaryFields,
                                             upperGroupLevel,
                                             lowerGroupLevel, evaluator);
    }

    /**
     * Find the index of cross-tab summary field for the data grid.
     */
    private static int findCrossTabFieldIndex(AnalysisObject analysisObject)
    {
        CrossTabValueGridDefinition gridDefinition =
                (CrossTabValueGridDefinition)analysisObject.getValueGridDefinition();
        
        CrossTabObject cto = gridDefinition.getCrossTab();
        FieldDefinition summaryField = gridDefinition.getSummaryField();
        CrossTabDefinition ccd = cto.getGridDefinition();
        
        // Matches by reference, not equals, so the grid definition must hold the same
        // FieldDefinition instance as the cross-tab definition; the returned index is the field
        // slot read from the source grid.
        for (int i = 0, n = ccd.getSummaryCount();  i < n; ++i)
        {
            Object f = ccd.getSummaryField(i);
            if (f == summaryField) return i;
        }
        
        throw new IllegalStateException("Programming error, unexpected internal error!");
    }

    /**
     * Build the cross-tab pivot table.
     */
    private static IValueGrid buildCrossTabGrid(final AnalysisObject analysisObject,
        final IValueGrid grid, final boolean oriByColumn)
    {
        CrossTabValueGridDefinition gridDefinition =
                (CrossTabValueGridDefinition)analysisObject.getValueGridDefinition();

        // When the definition does not have both dimensions, this falls back to the filtered
        // layout.
        if (!gridDefinition.hasBothDimensions())
        {
            return buildFilteredCrossTabGrid(analysisObject, grid, oriByColumn);
        }
        
        // Index the associated values of the first and the second group level.
        // This is the normal cross-tab table.
        final Map<Object, Integer> fineIndex = new HashMap<Object, Integer>();
        final Map<Object, Integer> wideIndex = new HashMap<Object, Integer>();
        // First pass over the axis chosen by oriByColumn: each level-1 entry gets a column of the
        // new grid, and each distinct level-2 value a row in first-seen order. For example, East
        // with Q1, Q2 and West with Q2, Q3 give East→0, West→1 and Q1→0, Q2→1, Q3→2, a grid of
        // three rows and two columns.
        ValueGridUtilities.ForEachValueGridRowOrColumn(grid, oriByColumn, 
                new ValueGridUtilities.IRowOrColumnHandler()
        {
            public boolean OnRowOrColumn(boolean isRow, int index, GroupPath path)
            {
                final int gLevel = path.getGroupLevel();
                if (gLevel == 1)
                {
                    Object value = ValueGridUtilities.FetchAssociatedValue(grid, isRow, path);
                    Integer intObj = new Integer(fineIndex.size());
                    fineIndex.put(value, intObj);
                }
                else if (gLevel == 2)
                {
                    Object value = ValueGridUtilities.FetchAssociatedValue(grid, isRow, path);
                    if (!wideIndex.containsKey(value))
                    {
                        Integer intObj = new Integer(wideIndex.size());
                        wideIndex.put(value, intObj);
                    }
                }
                return true;
            }
        });
        
        // One field slot only, which holds the cross-tab summary chosen by findCrossTabFieldIndex.
        final IValueGridRW valGrid = new BasicValueGrid(wideIndex.size(), fineIndex.size(), 1);
            
        // Fetch the specific row or column according to the orientation of the
        // grid.
        final int NOT_FOUND = -1;
        // Records the index of a root-level (level 0) entry on the other axis and returns false
        // there; the cells crossing that entry supply the data for every cell of the new grid.
        final MutableInteger ix = new MutableInteger(NOT_FOUND);
        ValueGridUtilities.ForEachValueGridRowOrColumn(grid, !oriByColumn, new ValueGridUtilities.IRowOrColumnHandler()
            {
                public boolean OnRowOrColumn(boolean isRow, int index, GroupPath path)
                {
                    if (path.getGroupLevel() == 0)
                    {
                        ix.setValue(index);
                        return false;
                    }
                    return true;
                }
            }
        );

        // Without a root-level entry there is no data to read, so the build fails.
        if (ix.getValue() < 0) throw new IllegalStateException("Programming error, bad cross tab value grid!");
        final int recordSetId = ix.getValue();
        
        // Fill from the value grid to the cross-tab table.
        final int fCrossTabFieldIndex = findCrossTabFieldIndex(analysisObject);
        ValueGridUtilities.ForEachValueGridRowOrColumn(grid, oriByColumn, 
            new ValueGridUtilities.IRowOrColumnHandler()
            {
                public boolean OnRowOrColumn(boolean isRow, int index, GroupPath path)
                {
                    // Each level-2 entry becomes one cell: its own value picks the row and its
                    // parent's level-1 value picks the column. In the example above, West/Q2 lands
                    // at row 1, column 1, while the East/Q3 cell is never written.
                    if (path.getGroupLevel() == 2)
                    {
                        Object value = ValueGridUtilities.FetchAssociatedValue(grid, isRow, path);
                        int wideIx = wideIndex.get(value).intValue();
                        if (wideIx < 0)
                        {
                            throw new IllegalStateException("Programming error, unexpected internal error!");
                        }
                        path = path.getParentGroupPath();
                        value = ValueGridUtilities.FetchAssociatedValue(grid, isRow, path);
                        int fineIx = fineIndex.get(value).intValue();
                        
                        Object data;
                        // Source coordinates depend on the axis walked: a row entry is crossed
                        // with the root-level column, a column entry with the root-level row.
                        if (isRow)
                        {
                            data = grid.fetchCellValue(index, recordSetId, fCrossTabFieldIndex);
                        }
                        else
                        {
                            data = grid.fetchCellValue(recordSetId, index, fCrossTabFieldIndex);
                        }

                        valGrid.setCellValue(wideIx, fineIx, 0, data);
                    }

                    return true;
                }
            }
        );

        // Fill the associated values for row and column headers.
        int[] widePath = new int[1];
        GroupPath path;
        // Headers are placed by their stored index, so HashMap iteration order does not change the
        // layout; each header gets the flat path [i] and NOCHANGE as its attribute.
        for (Map.Entry entry : wideIndex.entrySet())
        {
            Object value;
            
            Map.Entry e = entry;
            int wideIx = ((Integer)e.getValue()).intValue();
            widePath[0] = wideIx;
            path = new GroupPath(widePath);
            valGrid.setRowGroupPath(wideIx, path);
            value = e.getKey();
            valGrid.setRowAssociatedValueAndAttribute(path, value, SpecialCrystalValue.NOCHANGE);
        }
        for (Map.Entry entry : fineIndex.entrySet())
        {
            Object value;
            
            Map.Entry e = entry;
            int fineIx = ((Integer)e.getValue()).intValue();
            widePath[0] = fineIx;
            path = new GroupPath(widePath);
            valGrid.setColumnGroupPath(fineIx, path);
            value = e.getKey();
            valGrid.setColumnAssociatedValueAndAttribute(path, value, SpecialCrystalValue.NOCHANGE);
        }

        return valGrid;
    }
    
    /**
     * Returns y when flag is set and x otherwise; for example, chooseSecondIfFlag(true, 3, 2) is
     * 2.
     */
    private static int chooseSecondIfFlag(final boolean flag, final int x, final int y)
    {
        return flag ? y : x;
    }
    
    /**
     * Mirror of chooseSecondIfFlag, so chooseFirstIfFlag(true, 3, 2) is 3; used together, the pair
     * swaps x and y when flag is set, which transposes the grid for oriByColumn.
     */
    private static int chooseFirstIfFlag(final boolean flag, final int x, final int y)
    {
        return flag ? x : y;
    }

    /**
     * Build filtered cross-tab table.
     */
    private static IValueGrid buildFilteredCrossTabGrid(final AnalysisObject analysisObject,
        final IValueGrid grid, final boolean oriByColumn)
    {
        CrossTabValueGridDefinition gridDefinition =
                (CrossTabValueGridDefinition)analysisObject.getValueGridDefinition();

        // When both dimensions exist, both filters use level 1; otherwise level 0 is used on one
        // axis, for example oriByColumn false keeps level-0 source rows and level-1 source
        // columns.
        final boolean displayAllSelectedData = gridDefinition.hasBothDimensions();
        final int coarseGroupLevel = !displayAllSelectedData && !oriByColumn ? 0 : 1;
        final ArrayList<Integer> coarseIndexList = new ArrayList<Integer>();
        final int nRows = grid.getNRows();
        for (int i = 0;  i < nRows;  ++i)
        {
            GroupPath path = grid.getRowGroupPath(i);
            if (path.getGroupLevel() == coarseGroupLevel)
            {
                coarseIndexList.add(new Integer(i));
            }
        }

        final int fineGroupLevel = !displayAllSelectedData && oriByColumn ? 0 : 1;
        final ArrayList<Integer> fineIndexList = new ArrayList<Integer>();
        final int nColumns = grid.getNColumns();
        for (int i = 0;  i < nColumns;  ++i)
        {
            GroupPath path = grid.getColumnGroupPath(i);
            if (path.getGroupLevel() == fineGroupLevel)
            {
                fineIndexList.add(new Integer(i));
            }
        }

        // Source rows become new columns when oriByColumn is set: 3 coarse rows and 2 fine columns
        // give a grid of 2 rows and 3 columns by column, and 3 rows and 2 columns otherwise.
        final int nRows2   = chooseSecondIfFlag(oriByColumn,
                                               coarseIndexList.size(),
                                               fineIndexList.size());
        final int nColumns2 = chooseFirstIfFlag(oriByColumn,
                                               coarseIndexList.size(),
                                               fineIndexList.size());

        final IValueGridRW valGrid = new BasicValueGrid(nRows2, nColumns2, 1);
        
        // Filling selected data to cross-tab table.
        final int fCrossTabFieldIndex = findCrossTabFieldIndex(analysisObject);
        final int n1 = coarseIndexList.size();
        for (int i = 0;  i < n1;  ++i)
        {
            final int ii = coarseIndexList.get(i).intValue();
            final int n2 = fineIndexList.size();
            for (int j = 0;  j < n2;  ++j)
            {
                final int jj = fineIndexList.get(j).intValue();
                // Cell (i, j) of the filtered index lists goes to (j, i) when oriByColumn is set
                // and to (i, j) otherwise; for example, coarse #1 with fine #0 lands at row 0,
                // column 1 by column.
                final Object v = grid.fetchCellValue(ii, jj, fCrossTabFieldIndex);
                
                valGrid.setCellValue(
                    chooseSecondIfFlag(oriByColumn, i, j),
                    chooseFirstIfFlag(oriByColumn, i, j), 
                    0, 
                    v
                );
            }
        }

        // Fill the associated values for row/column headers.
        int[] widePath = new int[1];
        GroupPath destPath;
        
        // Fill row header
        final int n3 = coarseIndexList.size();
        // Headers follow the same transposition: by column, source row headers become column
        // headers and source column headers become row headers, each with the flat path [k] and
        // NOCHANGE attribute.
        for (int k = 0;  k < n3;  ++k)
        {
            final int i = coarseIndexList.get(k).intValue();
            final GroupPath srcPath = grid.getRowGroupPath(i);
            final Object value = grid.fetchRowAssociatedValue(srcPath);
            widePath[0] = k;
            destPath = new GroupPath(widePath);

            if (oriByColumn)
            {
                valGrid.setColumnGroupPath(k, destPath);
                valGrid.setColumnAssociatedValueAndAttribute(destPath, value,
                                                             SpecialCrystalValue.NOCHANGE);
            }
            else
            {
                valGrid.setRowGroupPath(k, destPath);
                valGrid.setRowAssociatedValueAndAttribute(destPath, value,
                                                          SpecialCrystalValue.NOCHANGE);
            }
        }
        // Fill column header
        final int n4 = fineIndexList.size();
        for (int k = 0;  k < n4;  ++k)
        {
            final int i = fineIndexList.get(k).intValue();
            final GroupPath srcPath = grid.getColumnGroupPath(i);
            // Each fine header keeps the associated value of its source column, so the new grid
            // shows the same labels as the source axis it came from.
            final Object value = grid.fetchColumnAssociatedValue(srcPath);
            widePath[0] = k;
            destPath = new GroupPath(widePath);
            if (oriByColumn)
            {
                valGrid.setRowGroupPath(k, destPath);
                valGrid.setRowAssociatedValueAndAttribute(destPath, value,
                                                          SpecialCrystalValue.NOCHANGE);
            }
            else
            {
                valGrid.setColumnGroupPath(k, destPath);
                valGrid.setColumnAssociatedValueAndAttribute(destPath, value,
                                                             SpecialCrystalValue.NOCHANGE);
            }
        }

        return valGrid;
    }

    public static IValueGrid CreateCrossTabAnalysisValueGrid(AnalysisObject analysisObject
                                                         , IValueGrid grid)
    {
        CrossTabValueGridDefinition gridDefinition =
                (CrossTabValueGridDefinition)analysisObject.getAnalysisDefinition().getValueGridDefinition();
        ValueGridOrientation gridOrientation = gridDefinition.getOrientation();

        // Orientations 0 and 1 build the pivot table, falling back to the filtered table when a
        // dimension is missing, while 2 and 3 always build the filtered table; orientations 1 and
        // 3 walk or transpose by column.
        if (gridOrientation == ValueGridOrientation.ORIENTATION_0)
        {
            return buildCrossTabGrid(analysisObject, grid, false);
        }
        else if (gridOrientation == ValueGridOrientation.ORIENTATION_1)
        {
            return buildCrossTabGrid(analysisObject, grid, true);
        }
        else if (gridOrientation == ValueGridOrientation.ORIENTATION_2)
        {
            return buildFilteredCrossTabGrid(analysisObject, grid, false);
        }
        else if (gridOrientation == ValueGridOrientation.ORIENTATION_3)
        {
            return buildFilteredCrossTabGrid(analysisObject, grid, true);
        }

        throw new IllegalStateException("Programming error, unsupported orientation!");
    }

    /**
     * Abstract the highlighting evaluation for value grid.
     */
    static class HighlightEvaluator
    {
        /**
         * Items in definition order; the indexes stored in itemsByField point into this list.
         */
        List<ChartHighlightingItem> highlightingItems = null;    
        // Map <FieldDefinition, List<Index of ChartHighlightItem> > 
        private Map<FieldDefinition, List<Integer>> itemsByField = null;    
        /**
         * Set only for visualization objects; while it is null, the row and column lookups return
         * NOCHANGE.
         */
        private VisualizationObject visualization = null;

        HighlightEvaluator(AnalysisObject ao)
        {
            // Other objects and empty item lists leave itemsByField null, which
            // findHighlightingItem treats as no highlighting.
            if (ao instanceof VisualizationObject)
            {
                this.visualization = (VisualizationObject) ao;
                highlightingItems = visualization.getAnalysisDefinition().getHighlightingItems();
                if (highlightingItems == null || highlightingItems.size() == 0)
                {
                    return;
                }
                int nItems = highlightingItems.size();
                itemsByField = new HashMap<FieldDefinition, List<Integer>>();

                // Groups item indexes by field in list order; for example, items on [age, region,
                // age] give age→[0, 2] and region→[1].
                for (int i = 0; i < nItems; i++)
                {
                    ChartHighlightingItem item = highlightingItems.get(i);
                    FieldDefinition highlightField = item.getField();
                    List<Integer> fieldItems = itemsByField.get(highlightField);
    
                    //if there were no highlighting items for this field then we need
                    //to create a new list.
                    if (fieldItems == null)
                    {
                        fieldItems = new LinkedList<Integer>();
                        itemsByField.put(highlightField, fieldItems);
                    }
                    fieldItems.add(Integer.valueOf(i)); 
                }
            }
        }
        
        /**
         * CalculateValueGrid uses this for the upper-axis (column) headers; it tests group field 0
         * of the visualization's grid definition.
         */
        Object getRowHighlight(CrystalValue groupValue)
        {
            if (visualization == null)
            {
                return SpecialCrystalValue.NOCHANGE;
            }
            
            // The first group field is used to determine the highlight value.
            FieldDefinition c = visualization.getAnalysisDefinition().getValueGridDefinition().getField(0);
            return findHighlightingItem(c, groupValue);  
        }
        
        /**
         * CalculateValueGrid uses this for the row headers, which exist only with a lower group
         * level; it tests group field 1.
         */
        Object getColumnHighlight(CrystalValue groupValue)
        {
            if (visualization == null)
            {
                return SpecialCrystalValue.NOCHANGE;
            }

            // The second group field is used to determine the highlight value.
            FieldDefinition c = visualization.getAnalysisDefinition().getValueGridDefinition().getField(1);
            return findHighlightingItem(c, groupValue);  
        }
        
        /**
         * Returns the first item, in definition order, that gives value a colour on field c, and
         * the item itself becomes the attribute; the map is keyed through FieldDefinition's equals
         * and hashCode, unlike the identity check in findCrossTabFieldIndex.
         */
        Object findHighlightingItem(FieldDefinition c, CrystalValue value)
        {
            if (itemsByField == null || highlightingItems == null
                    || itemsByField.size() == 0 || highlightingItems.size() == 0)
            {
                return SpecialCrystalValue.NOCHANGE;
            }

            List<Integer> keyIndexList =
                itemsByField.get(c);
            if (keyIndexList == null)
            {
                return SpecialCrystalValue.NOCHANGE;
            }

            for (Integer item : keyIndexList)
            {
                ChartHighlightingItem keyItem = highlightingItems.get(item);
                // Null entries in the item list are skipped rather than ending the search.
                if (keyItem == null)
                {
                    continue;
                }

                if (keyItem.getColourFor(c, value) != null)
                {
                    return keyItem;
                }
            }

            return SpecialCrystalValue.NOCHANGE;
        }
        
    } // end of inner-type HighlightEvaluator
}
