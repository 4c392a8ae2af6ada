/*
 * Converts the value grids saved with a v12 report into v13 value grids when getValueGrid is
 * called. The constructor acquires the v12 report document and collects a key for each saved
 * cross-tab grid, and for each saved grid that belongs to an analysis or grid object, into a
 * KeyStore. getValueGrid checks the key, finds the matching v12 data source and report object by
 * name, and fetches the saved values. It then hands them to CrossTabFiller or ChartFiller, which
 * build a BasicValueGrid. Each key is served once and then removed; when the store empties, the
 * provider releases the document and clears its shared state, and every later getValueGrid call
 * returns null.
 */
package com.torvevia.reports.reportconverter.v12;

import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.dataengine.DataSourceReportObjectValueGridKeysCollection;
import com.dranetor.reports.dataengine.IValueGridProvider;
import com.dranetor.reports.dataengine.ReportDataContext;
import com.dranetor.reports.dataengine.ValueGridKey;
import com.dranetor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.ChartHighlightingItem;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.IDataSource;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.reports.totaller.FetchGroupNameHelper;
import com.dranetor.reports.valuegrid.BasicValueGrid;
import com.dranetor.reports.valuegrid.IValueGrid;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.dataengine.GridKey;
import com.jalrolor.reports.dataengine.IAdvancedDataSource;
import com.jalrolor.reports.reportdefinition.ChartObject;
import com.jalrolor.reports.reportdefinition.ChartType;
import com.jalrolor.reports.reportdefinition.CrossTabGroupCondition;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.CrossTabValueGridDefinition;
import com.jalrolor.reports.reportdefinition.DetailValueGridDefinition;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.GridCell;
import com.jalrolor.reports.reportdefinition.IGridValues;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ITopNGroupInfo;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.SortDirection;
import com.jalrolor.reports.reportdefinition.StandardValueGridDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.ValueGridDefinition;
import com.jalrolor.reports.reportdefinition.ValueGridType;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.IValueGridCell;
import com.jalrolor.reports.totaller.IValueGridGroup;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * One-shot provider: getValueGrid consumes its keys, and release() drops its hold on the document,
 * so an instance is not reused after it empties.
 */
final class SavedDataSourceFilter
  implements IValueGridProvider
{
  /**
   * Logs under the V12ValueGridProvider name rather than this class's own name, so that logger's
   * settings control its output.
   */
  private static final Logger logger = Logger.getLogger("com.torvevia.reports.reportconverter.v12.V12ValueGridProvider");
  /**
   * Not final because release() sets it to null; getValueGrid returns at once when disposed,
   * before it could use this field.
   */
  private IReportDefinition reportDefinition;
  private final com.dranetor.reports.reportdefinition.IReportDefinition v13ReportDefinition;
  /**
   * Keys are the v13 data sources and values are the v12 sources that hold the saved grids; this
   * is the caller's own map object, and release() clears it.
   */
  private final Map<IDataSource, IAdvancedDataSource> dataSourceMap;
  
  /**
   * Keeps a hash set of keys alongside a DataSourceReportObjectValueGridKeysCollection, so
   * exact-key checks use the set and per-object checks use the collection. add and remove touch
   * the collection only when the set actually changed, so a duplicate key is registered once and
   * removing an absent key does nothing.
   */
  private static final class KeyStore
  {
    private final Set<ValueGridKey> keys = new HashSet();
    private final DataSourceReportObjectValueGridKeysCollection keyCollection = new DataSourceReportObjectValueGridKeysCollection();
    
    void add(ValueGridKey key)
    {
      if (keys.add(key)) {
        keyCollection.addKey(key);
      }
    }
    
    void remove(ValueGridKey key)
    {
      if (keys.remove(key)) {
        keyCollection.removeKey(key);
      }
    }
    
    boolean contains(ValueGridKey key)
    {
      return keys.contains(key);
    }
    
    /**
     * Answers whether any key exists for this data source and object pair, whatever its grid
     * index.
     */
    boolean containsObject(IDataSource dataSource, ReportObject ro)
    {
      return keyCollection.hasKeys(dataSource, ro);
    }
    
    boolean isEmpty()
    {
      return keys.isEmpty();
    }
    
    void clear()
    {
      keys.clear();
      keyCollection.clear();
    }
  }
  
  /**
   * Unchecked wrapper that lets a fetch or coercion failure pass through code that declares no
   * checked exception; getValueGrid catches it separately from other exceptions.
   */
  private static class FilterException
    extends RuntimeException
  {
    FilterException(Exception ex)
    {
      super(ex);
    }
  }
  
  /**
   * Filled by the constructor through collectKeys and emptied by getValueGrid, one key per call.
   */
  private final KeyStore keyStore = new KeyStore();
  /**
   * Set once by release(); it lets release run its work only once and makes getValueGrid return
   * null afterwards.
   */
  private boolean disposed = false;
  
  SavedDataSourceFilter(IReportDefinition v12Report, com.dranetor.reports.reportdefinition.IReportDefinition v13Report, Map<IDataSource, IAdvancedDataSource> dataSourceMap)
  {
    reportDefinition = v12Report;
    v13ReportDefinition = v13Report;
    this.dataSourceMap = dataSourceMap;
    // The report document is acquired here and released exactly once in release(); every path that ends
    // with no usable keys disposes at once so the acquire is never left held.
    v12Report.getReportDocument().acquire();
    // With no data sources there is nothing to convert, so the hold on the document is dropped at
    // once.
    if (dataSourceMap.size() <= 0)
    {
      release();
      return;
    }
    try
    {
      // A fetch failure escapes the constructor wrapped as a FilterException; the document is
      // released first in that case.
      collectKeys();
    }
    catch (FieldFetchException e)
    {
      release();
      throw new FilterException(e);
    }
    // No saved grids were found, so the provider disposes itself straight away and every later
    // getValueGrid call returns null.
    if (keyStore.isEmpty())
    {
      release();
      return;
    }
  }
  
  /**
   * Walks every data source pair and turns each saved v12 grid key into a v13 ValueGridKey. Each
   * new key carries the v13 object of the same name, the saved record index and the v13 data
   * source. Cross-tab keys are always added; plain grid keys are filtered by object type below.
   */
  private void collectKeys()
    throws FieldFetchException
  {
    for (Map.Entry<IDataSource, IAdvancedDataSource> entry : dataSourceMap.entrySet())
    {
      IDataSource dataSource = entry.getKey();
      IAdvancedDataSource dataSource12 = entry.getValue();
      for (IAdvancedDataSource.CrossTabValueGridKey key12 : dataSource12.getCrossTabValueGridKeys())
      {
        // Looked up by name in the v13 document through findV13Object.
        ReportObject ro = findV13Object(key12.crossTabObject);
        ValueGridKey valueGridKey = new ValueGridKey(ro, key12.index, dataSource);
        keyStore.add(valueGridKey);
      }
      for (GridKey key12 : dataSource12.getGridKeys())
      {
        ReportObject ro = findV13Object(key12.getAnalysisObject());
        // Only analysis and grid objects carry value grids
        if (((ro instanceof AnalysisObject)) || ((ro instanceof GridObject)))
        {
          ValueGridKey valueGridKey = new ValueGridKey(ro, key12.getIndex(), dataSource);
          keyStore.add(valueGridKey);
        }
      }
    }
  }
  
  /**
   * Answers from the key collection per data source and object, so it stays true while any key for
   * that object is still unconverted.
   */
  public boolean hasValueGrid(IDataSource dataSource, ReportObject ro)
  {
    return keyStore.containsObject(dataSource, ro);
  }
  
  /**
   * Can be called more than once: only the first call clears the key store and the data source map
   * and releases the document acquired in the constructor.
   */
  public void release()
  {
    if (!disposed)
    {
      if (logger.isInfoEnabled()) {
        logger.info("Disposing of value grid provider.");
      }
      disposed = true;
      dataSourceMap.clear();
      keyStore.clear();
      // The document is read before the field is nulled, because it is reached through the
      // definition.
      ReportDocument doc = reportDefinition.getReportDocument();
      reportDefinition = null;
      doc.release();
    }
  }
  
  /**
   * v12 and v13 objects correspond only through equal names; the v13 document's getObjectByName
   * does the lookup.
   */
  private ReportObject findV13Object(com.jalrolor.reports.reportdefinition.ReportObject v12Object)
  {
    return (ReportObject)v13ReportDefinition.getReportDocument().getObjectByName(v12Object.getName());
  }
  
  /**
   * Reverse of findV13Object, using the v12 document's lookupNamedObject; getValueGrid treats a
   * null result as no grid.
   */
  private com.jalrolor.reports.reportdefinition.ReportObject findV12Object(ReportObject v13Object)
  {
    return (com.jalrolor.reports.reportdefinition.ReportObject)reportDefinition.getReportDocument().lookupNamedObject(v13Object.getName());
  }
  
  /**
   * Maps a key's v13 data source to a v12 one. A direct match is used as it is, and a missing root
   * source is an error. A missing drill-down source falls back to its root's v12 source only when
   * the key reports ordering enabled for the report; otherwise null is returned. The exceptions
   * thrown here are raised before getValueGrid's try blocks, so they reach its caller.
   */
  private IAdvancedDataSource findAdvancedDataSource(ValueGridKey key)
  {
    ReportDataContext v13DataSource = key.getDataSource();
    if (v13DataSource == null) {
      throw new IllegalArgumentException("The given value grid key has a null v13 datasource.");
    }
    IAdvancedDataSource v12DataSource = dataSourceMap.get(v13DataSource);
    if (v12DataSource == null) {
      if (v13DataSource.isRootSource()) {
        throw new IllegalStateException("No corresponding root v12 datasource found.");
      }
      if (!key.isOrderingEnabledForReport())
      {
        if (logger.isInfoEnabled()) {
          logger.info("No corresponding v12 datasource found. Can't use the root datasource.");
        }
        return null;
      }
      // Fall back to the root datasource of a drill-down datasource
      v13DataSource = v13DataSource.getRootSource();
      assert (v13DataSource != null);
      v12DataSource = dataSourceMap.get(v13DataSource);
      if (v12DataSource == null) {
        throw new IllegalStateException("No corresponding root v12 datasource found.");
      }
      if (logger.isDebugEnabled()) {
        logger.debug("Corresponding v12 drill-down datasource not found, but v12 root datasource is usable and was found.");
      }
    }
    else if (logger.isDebugEnabled())
    {
      logger.debug("Found corresponding v12 datasource.");
    }
    return v12DataSource;
  }
  
  /**
   * Chooses the fetch by v12 object type: cross-tabs use getCrossTabFieldValues and charts use
   * getGridValues, both at the saved record number. Any other object type gives null, which
   * getValueGrid reports as no grid found.
   */
  private IGridValues fetchValues(com.jalrolor.reports.reportdefinition.ReportObject v12Object, int recordNumber, IAdvancedDataSource v12DataSource)
    throws FieldFetchException
  {
    Object gridValues = null;
    if ((v12Object instanceof CrossTabObject)) {
      gridValues = v12DataSource.getCrossTabFieldValues((CrossTabObject)v12Object, recordNumber);
    } else if ((v12Object instanceof ChartObject)) {
      gridValues = v12DataSource.getGridValues((ChartObject)v12Object, recordNumber);
    }
    return (IGridValues)gridValues;
  }
  
  /**
   * Assigns GroupPaths to groups visited in grid order, numbering siblings from zero under each
   * parent. counts[k] is how many level k+1 groups have been assigned since the last group at a
   * shallower level opened.
   */
  private static final class GroupPathCache
  {
    private final int[] counts;
    private final LevelCache levels;
    
    /**
     * Holds one map from group index to path per level, for levels 1 to depth-1 only; the deepest
     * level is never cached, so lookups there always miss and put ignores it.
     */
    private static final class LevelCache
    {
      private final Map<Integer, GroupPath>[] caches;
      
      public LevelCache(int depth)
      {
        // Example: depth 3 gives two maps, caches[0] for level 1 and caches[1] for level 2; depth
        // 0 or 1 gives none.
        int limit = depth > 0 ? depth - 1 : 0;
        caches = new Map[limit];
        for (int i = 0; i < limit; i++) {
          caches[i] = new HashMap();
        }
      }
      
      public void put(int depth, int index, GroupPath groupPath)
      {
        assert ((groupPath != null) && (depth >= 0) && (index >= 0));
        // Depth counts from 1, so level 1 maps to caches[0]; levels past the array are skipped
        // without error.
        int level = depth - 1;
        if (level < caches.length) {
          caches[level].put(Integer.valueOf(index), groupPath);
        }
      }
      
      public GroupPath get(int depth, int index)
      {
        assert ((depth >= 0) && (index >= 0));
        int level = depth - 1;
        GroupPath groupPath = null;
        if (level < caches.length) {
          groupPath = caches[level].get(Integer.valueOf(index));
        }
        return groupPath;
      }
      
      /**
       * Clearing from array index depth drops the maps for levels depth+1 and deeper, which is how
       * resetFrom forgets the paths below a newly opened group.
       */
      public void clearFrom(int depth)
      {
        assert (depth >= 0);
        for (int i = depth; i < caches.length; i++) {
          if (i < caches.length) {
            caches[i].clear();
          }
        }
      }
    }
    
    public GroupPathCache(int depth)
    {
      counts = new int[depth];
      levels = new LevelCache(depth);
    }
    
    /**
     * Called after a path at this level is assigned: zeroes the sibling counters of all deeper
     * levels and forgets their cached paths, so the new group's children number from 0.
     */
    private void resetFrom(int level)
    {
      for (int i = level; i < counts.length; i++) {
        counts[i] = 0;
      }
      levels.clearFrom(level);
    }
    
    // Builds the group path of a group from its parent's path, reusing paths already built
    public GroupPath getGroupPath(IValueGridGroup group)
    {
      // getOrder is the group's depth, with 0 for the grand total, which always maps to the root
      // path.
      int level = group.getOrder();
      if (level == 0) {
        return GroupPath.ROOT_GROUP_PATH;
      }
      int index = group.getGroupIndex();
      // A cache hit returns without touching the counters; this is how a parent's path is found
      // again for each of its children without counting the parent twice.
      GroupPath groupPath = levels.get(level, index);
      if (groupPath != null) {
        return groupPath;
      }
      IValueGridGroup parent = group.getParent();
      if (parent != null)
      {
        // Example at depth 2: A (level 1) gets [0], and its children get [0,0] and [0,1]. B (level
        // 1) then gets [1], which resets counts[1], so B's first child gets [1,0].
        groupPath = getGroupPath(parent).getChildGroupPath(counts[(level - 1)]);
      }
      else
      {
        // Only a level-1 group may lack a parent; its path has a single element, its position
        // among the level-1 groups.
        assert (level == 1);
        int[] path = new int[level];
        path[(level - 1)] = counts[(level - 1)];
        groupPath = new GroupPath(path);
      }
      assert (groupPath != null);
      // The increment comes after the path is built, so the first sibling gets 0.
      counts[(level - 1)]++;
      resetFrom(level);
      levels.put(level, index, groupPath);
      return groupPath;
    }
  }
  
  /**
   * Cell-writing logic shared by both fillers. The subclass's build method sets grid and
   * valueTypes. valueTypes must be filled before the first setValue, which indexes it by
   * cellIndex.
   */
  private static abstract class GridFiller
  {
    BasicValueGrid grid = null;
    List<com.dranetor.reports.common.value.ValueType> valueTypes = null;
    
    void setValue(int rowIndex, int colIndex, int cellIndex, CrystalValue value)
    {
      // A null value is written unchanged; only non-null values are checked against the declared
      // type for their cell index.
      if (value != null)
      {
        com.dranetor.reports.common.value.ValueType v13ValueType = valueTypes.get(cellIndex);
        com.dranetor.reports.common.value.ValueType valueType = value.getValueType();
        // Coercion makes every value at one cell index match the attribute type set for that
        // index; a failed coercion aborts the whole grid through FilterException.
        if (valueType != v13ValueType) {
          try
          {
            value = V12Primitives.coerceValueToType(value, v13ValueType);
          }
          catch (IllegalArgumentException ex)
          {
            throw new SavedDataSourceFilter.FilterException(ex);
          }
        }
      }
      grid.setCellValue(rowIndex, colIndex, cellIndex, value);
    }
  }
  
  /**
   * Converts saved cross-tab values into a BasicValueGrid. It first builds group paths and
   * headings for rows and then columns, then the per-summary value types, then the summaries of
   * every visible cell in row, column and summary order.
   */
  private static final class CrossTabFiller
    extends SavedDataSourceFilter.GridFiller
  {
    private final CrossTabObject crossTab;
    private final IGridFieldValues fieldValues;
    private final com.dranetor.reports.reportdefinition.CrossTabObject v13CrossTab;
    /**
     * Keyed by object identity rather than equals, so lookups need the exact options instance that
     * a group condition returns.
     */
    private final Map<IGroupOptions, com.dranetor.reports.reportdefinition.IGroupOptions> optionsMap = new IdentityHashMap();
    private List<FieldDefinition> fieldDefinitions = null;
    
    /**
     * Constructing the filler builds the options map, then buildGrid does the rest; each filler
     * makes one grid.
     */
    public static IValueGrid build(CrossTabObject v12CrossTab, com.dranetor.reports.reportdefinition.CrossTabObject v13CrossTab, IGridFieldValues gridFieldValues)
      throws FieldFetchException, com.dranetor.reports.common.FieldFetchException
    {
      CrossTabFiller filler = new CrossTabFiller(v12CrossTab, v13CrossTab, gridFieldValues);
      return filler.buildGrid();
    }
    
    private CrossTabFiller(CrossTabObject v12CrossTab, com.dranetor.reports.reportdefinition.CrossTabObject v13CrossTab, IGridFieldValues gridFieldValues)
    {
      crossTab = v12CrossTab;
      fieldValues = gridFieldValues;
      this.v13CrossTab = v13CrossTab;
      mapGroupOptions();
    }
    
    void setColumnGroup(int columnIndex, GroupPath groupPath, CrystalValue name, CrystalValue groupValue)
    {
      grid.setColumnGroupPath(columnIndex, groupPath);
      grid.setColumnAssociatedValueAndAttribute(groupPath, name, groupValue);
    }
    
    void setRowGroup(int rowIndex, GroupPath groupPath, CrystalValue name, CrystalValue groupValue)
    {
      grid.setRowGroupPath(rowIndex, groupPath);
      grid.setRowAssociatedValueAndAttribute(groupPath, name, groupValue);
    }
    
    /**
     * Pairs v12 and v13 group options by position, columns first and then rows; the asserts check
     * that the counts agree and that no v12 options object appears twice.
     */
    private void mapGroupOptions()
    {
      int groupCount = v13CrossTab.getColumnGroupCount();
      assert (groupCount == crossTab.getNumColumns());
      for (int lcv = 0; lcv < groupCount; lcv++)
      {
        com.dranetor.reports.reportdefinition.IGroupOptions v13GroupOptions = v13CrossTab.getColumnOptions(lcv);
        IGroupOptions v12GroupOptions = crossTab.getColumnGroupOptions(lcv);
        assert ((v13GroupOptions != null) && (v12GroupOptions != null));
        assert (!optionsMap.containsKey(v12GroupOptions));
        optionsMap.put(v12GroupOptions, v13GroupOptions);
      }
      groupCount = v13CrossTab.getRowGroupCount();
      assert (groupCount == crossTab.getNumRows());
      for (int lcv = 0; lcv < groupCount; lcv++)
      {
        com.dranetor.reports.reportdefinition.IGroupOptions v13GroupOptions = v13CrossTab.getRowOptions(lcv);
        IGroupOptions v12GroupOptions = crossTab.getRowGroupOptions(lcv);
        assert ((v13GroupOptions != null) && (v12GroupOptions != null));
        assert (!optionsMap.containsKey(v12GroupOptions));
        optionsMap.put(v12GroupOptions, v13GroupOptions);
      }
    }
    
    /**
     * Takes one field definition per summary from cell (0,0) of the v12 cross-tab, so every cell
     * is read with that cell's field layout. The converted type becomes the grid's attribute for
     * that summary index, and fillCell later uses the definition to fetch each cell's value.
     */
    private void initCellValueTypes()
    {
      int valuesPerCell = grid.getNValuesPerCell();
      valueTypes = new ArrayList(valuesPerCell);
      fieldDefinitions = new ArrayList(valuesPerCell);
      for (int lcv = 0; lcv < valuesPerCell; lcv++)
      {
        GridCell gridCell = crossTab.getCell(0, 0);
        assert (gridCell.getFieldCount() == valuesPerCell);
        FieldDefinition fieldDef = gridCell.getFieldObject(lcv).getFieldDefinition();
        com.dranetor.reports.common.value.ValueType v13ValueType = V12Primitives.convertValueType(fieldDef.getValueType());
        grid.setAssociatedValueAttribute(lcv, v13ValueType);
        fieldDefinitions.add(fieldDef);
        valueTypes.add(v13ValueType);
      }
    }
    
    /**
     * Rows and columns come from the saved field values, and values per cell from the v13 summary
     * count. Row paths use a cache as deep as getHeadingCount, and column paths one as deep as
     * getGroupCount.
     */
    private IValueGrid buildGrid()
      throws com.dranetor.reports.common.FieldFetchException, FieldFetchException
    {
      int colCount = fieldValues.getColumnCount();
      int rowCount = fieldValues.getRowCount();
      int cellSize = v13CrossTab.getSummaryCount();
      assert (cellSize == crossTab.getSummaryFieldCount());
      grid = new BasicValueGrid(rowCount, colCount, cellSize);
      int maxRowDepth = fieldValues.getHeadingCount();
      SavedDataSourceFilter.GroupPathCache rowGroupPathCache = new SavedDataSourceFilter.GroupPathCache(maxRowDepth);
      for (int lcv = 0; lcv < rowCount; lcv++) {
        addRowGroup(lcv, rowGroupPathCache);
      }
      int maxColDepth = fieldValues.getGroupCount();
      SavedDataSourceFilter.GroupPathCache colGroupPathCache = new SavedDataSourceFilter.GroupPathCache(maxColDepth);
      for (int lcv = 0; lcv < colCount; lcv++) {
        addColumnGroup(lcv, colGroupPathCache);
      }
      // Must run before the cell loop, since setValue reads valueTypes and fillCell reads
      // fieldDefinitions.
      initCellValueTypes();
      for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
        for (int colIndex = 0; colIndex < colCount; colIndex++)
        {
          IValueGridCell cell = fieldValues.getCell(rowIndex, colIndex);
          for (int cellIndex = 0; cellIndex < cellSize; cellIndex++) {
            fillCell(cell, fieldDefinitions.get(cellIndex), rowIndex, colIndex, cellIndex);
          }
        }
      }
      return grid;
    }
    
    private void fillCell(IValueGridCell cell, FieldDefinition fieldDef, int rowIndex, int colIndex, int cellIndex)
      throws FieldFetchException
    {
      // Cells for which isHidden() is true are skipped and keep the grid's default value.
      if (cell.isHidden()) {
        return;
      }
      // The summary's field definition selects which value of the saved cell is read; the value is
      // then converted to v13 and coerced in setValue.
      com.jalrolor.reports.common.value.CrystalValue v12Value = fieldValues.getCellFieldValue(fieldDef, cell);
      CrystalValue value = V12Primitives.convertCrystalValue(v12Value);
      setValue(rowIndex, colIndex, cellIndex, value);
    }
    
    /**
     * The root group (order 0) has no value and gets null. Any other group finds its v13 options
     * through its condition's v12 options. FetchGroupNameHelper then resolves the value from the
     * group value, the start value and the others-group flag.
     */
    private CrystalValue groupValue(IValueGridGroup group)
      throws com.dranetor.reports.common.FieldFetchException
    {
      if (group.getOrder() == 0) {
        return null;
      }
      CrossTabGroupCondition condition = (CrossTabGroupCondition)group.getGridGroup(crossTab).getCondition();
      IGroupOptions groupOptions = condition.getGroupOptions();
      com.dranetor.reports.reportdefinition.IGroupOptions v13GroupOptions = optionsMap.get(groupOptions);
      assert (v13GroupOptions != null);
      CrystalValue groupValue = V12Primitives.convertCrystalValue(group.getValue());
      Object groupNameValue = V12Primitives.convertCrystalValue(group.getStartValue());
      return FetchGroupNameHelper.resolveValue(groupValue, (CrystalValue)groupNameValue, v13GroupOptions, group.isOthersGroup());
    }
    
    /**
     * The root path is named with an empty string. Other groups use the same options lookup as
     * groupValue and pass the value, start value and end value to
     * FetchGroupNameHelper.resolveGroupName.
     */
    private CrystalValue groupName(IValueGridGroup group, GroupPath groupPath)
      throws com.dranetor.reports.common.FieldFetchException
    {
      Object groupName = null;
      if (groupPath.equals(GroupPath.ROOT_GROUP_PATH))
      {
        groupName = StringValue.empty;
      }
      else
      {
        CrossTabGroupCondition condition = (CrossTabGroupCondition)group.getGridGroup(crossTab).getCondition();
        IGroupOptions groupOptions = condition.getGroupOptions();
        com.dranetor.reports.reportdefinition.IGroupOptions v13GroupOptions = optionsMap.get(groupOptions);
        assert (v13GroupOptions != null);
        CrystalValue groupValue = V12Primitives.convertCrystalValue(group.getValue());
        CrystalValue groupNameValue = V12Primitives.convertCrystalValue(group.getStartValue());
        CrystalValue boolGroupNameValue = V12Primitives.convertCrystalValue(group.getEndValue());
        // A string value from getEndValue() is used directly as the name instead of being formatted.
        if ((boolGroupNameValue != null) && ((boolGroupNameValue instanceof StringValue))) {
          groupName = boolGroupNameValue;
        } else {
          groupName = FetchGroupNameHelper.resolveGroupName(groupValue, groupNameValue, boolGroupNameValue, v13GroupOptions, group.isOthersGroup());
        }
      }
      return (CrystalValue)groupName;
    }
    
    /**
     * Each column group gets its path from the shared cache before its name and value are
     * resolved, so the cache sees groups in column index order.
     */
    private void addColumnGroup(int groupIndex, SavedDataSourceFilter.GroupPathCache groupPathCache)
      throws com.dranetor.reports.common.FieldFetchException
    {
      IValueGridGroup group = fieldValues.getGroup(groupIndex, true);
      GroupPath groupPath = groupPathCache.getGroupPath(group);
      CrystalValue groupName = groupName(group, groupPath);
      CrystalValue groupValue = groupValue(group);
      setColumnGroup(groupIndex, groupPath, groupName, groupValue);
    }
    
    /**
     * Row groups are fetched through getGroupByIndex, while columns use getGroup; otherwise the
     * steps match addColumnGroup.
     */
    private void addRowGroup(int groupIndex, SavedDataSourceFilter.GroupPathCache groupPathCache)
      throws com.dranetor.reports.common.FieldFetchException
    {
      IValueGridGroup group = fieldValues.getGroupByIndex(groupIndex, true);
      GroupPath groupPath = groupPathCache.getGroupPath(group);
      CrystalValue groupName = groupName(group, groupPath);
      CrystalValue groupValue = groupValue(group);
      setRowGroup(groupIndex, groupPath, groupName, groupValue);
    }
  }
  
  /**
   * Builds the grid for a chart with two condition fields: one grid row per saved row, one grid
   * column per saved column, and one value per cell.
   */
  private static final class TwoConditionChartFiller
    extends SavedDataSourceFilter.ChartFiller
  {
    TwoConditionChartFiller(ChartObject chart, VisualizationObject visualization, IGridValues gridValues, ValueGridDefinition definition)
    {
      super(chart, visualization, gridValues, definition);
    }
    
    @Override
    IValueGrid buildGrid()
      throws com.dranetor.reports.common.FieldFetchException
    {
      int totalColGroups = values.getColumnCount();
      int totalRowGroups = values.getRowCount();
      // shouldSkipChart rejects two-condition charts with more than one summary, so each cell
      // holds exactly one value.
      int cellSize = 1;
      grid = new BasicValueGrid(totalRowGroups, totalColGroups, cellSize);
      initValueTypes();
      for (int rowIndex = 0; rowIndex < totalRowGroups; rowIndex++) {
        fillRowGroup(rowIndex);
      }
      for (int colIndex = 0; colIndex < totalColGroups; colIndex++) {
        fillColumnGroup(colIndex);
      }
      for (int rowIndex = 0; rowIndex < totalRowGroups; rowIndex++) {
        for (int colIndex = 0; colIndex < totalColGroups; colIndex++) {
          fillCellPair(rowIndex, colIndex);
        }
      }
      return grid;
    }
    
    /**
     * The two local swaps cancel out: the saved value is read at row filteredRowIndex and column
     * filteredColIndex with summary 0, and written to the grid cell at that same position.
     */
    private void fillCellPair(int filteredRowIndex, int filteredColIndex)
    {
      int cellIndex = 0;
      int intColIndex = filteredRowIndex;
      int intRowIndex = filteredColIndex;
      int intSummaryIndex = 0;
      fillCell(filteredRowIndex, filteredColIndex, 0, intColIndex, intRowIndex, intSummaryIndex);
    }
    
    /**
     * Grid rows are named from the second condition field but take their highlighting from the
     * saved column highlight at the same index. Each row's path is the root's child with that
     * index, so all rows are top-level groups.
     */
    private void fillRowGroup(int filteredRowIndex)
    {
      CrystalValue rowName = getConditionValue(false, filteredRowIndex);
      GroupPath rootPath = GroupPath.ROOT_GROUP_PATH;
      GroupPath groupPath = rootPath.getChildGroupPath(filteredRowIndex);
      IGridValues.HLInfo highlightInfo = values.getColumnHighlight(filteredRowIndex);
      setRowGroup(filteredRowIndex, groupPath, rowName, findHighlight(highlightInfo));
    }
  }
  
  /**
   * Builds a one-row grid for a chart with at most one condition: each saved column becomes a grid
   * column, and the saved rows become the values of each cell. Example: 3 saved columns and 2
   * saved rows give a 1x3 grid with 2 values per cell, and value 1 of grid cell (0,2) is read from
   * saved row 1, column 2.
   */
  private static final class SingleConditionChartFiller
    extends SavedDataSourceFilter.ChartFiller
  {
    SingleConditionChartFiller(ChartObject chart, VisualizationObject visualization, IGridValues gridValues, ValueGridDefinition definition)
    {
      super(chart, visualization, gridValues, definition);
    }
    
    @Override
    IValueGrid buildGrid()
      throws com.dranetor.reports.common.FieldFetchException
    {
      int totalColGroups = values.getColumnCount();
      int cellSize = values.getRowCount();
      int totalRowGroups = 1;
      grid = new BasicValueGrid(1, totalColGroups, cellSize);
      initValueTypes();
      fillSingleRow();
      for (int colIndex = 0; colIndex < totalColGroups; colIndex++) {
        fillColumnGroup(colIndex);
      }
      for (int rowIndex = 0; rowIndex < 1; rowIndex++) {
        for (int colIndex = 0; colIndex < totalColGroups; colIndex++) {
          for (int cellIndex = 0; cellIndex < cellSize; cellIndex++) {
            fillSingleCell(rowIndex, colIndex, cellIndex);
          }
        }
      }
      return grid;
    }
    
    /**
     * The value's index within the cell selects the saved row; the summary index is always 0.
     */
    private void fillSingleCell(int filteredRowIndex, int filteredColIndex, int cellIndex)
    {
      int rowIndex = cellIndex;
      int colIndex = filteredColIndex;
      int summaryIndex = 0;
      fillCell(filteredRowIndex, filteredColIndex, cellIndex, rowIndex, colIndex, summaryIndex);
    }
    
    /**
     * The single row is the root's first child; it has an empty name and takes the saved column
     * highlight at index 0.
     */
    private void fillSingleRow()
    {
      int filteredIndex = 0;
      GroupPath rootPath = GroupPath.ROOT_GROUP_PATH;
      GroupPath groupPath = rootPath.getChildGroupPath(filteredIndex);
      IGridValues.HLInfo highlightInfo = values.getColumnHighlight(filteredIndex);
      setRowGroup(filteredIndex, groupPath, StringValue.empty, findHighlight(highlightInfo));
    }
  }
  
  /**
   * Base for chart conversion. create decides whether a chart can be converted at all and picks a
   * subclass, which lays out the grid. This class supplies condition names, value types, the
   * 1900-format conversion and the highlight lookup.
   */
  private static abstract class ChartFiller
    extends SavedDataSourceFilter.GridFiller
  {
    final ChartObject chart;
    final ValueGridDefinition definition;
    final IGridValues values;
    /**
     * Read once from the chart style; needsValues and fillCell consult its axis flags and major
     * type.
     */
    private final ChartType chartType;
    /**
     * Both flags are false unless the definition is a detail value grid; getConditionValue uses
     * calculateOnChange to name columns by their index.
     */
    final boolean calculateOnChange;
    final boolean forAllRecords;
    final VisualizationObject visualization;
    /**
     * Highlighting items of the v13 visualization; findHighlight indexes into this list or matches
     * colours against it.
     */
    final List<ChartHighlightingItem> highlights;
    
    /**
     * A Top N setting counts only when it has a nonzero count or percentage and isDiscardOtherGroups() is false.
     */
    private static boolean isTopNGroup(ITopNGroupInfo grp)
    {
      if (grp == null) {
        return false;
      }
      // Example: a Top N of 0 groups and 0 percent is not a Top N setting, while 5 groups with
      // other groups kept is.
      if ((grp.getIndividualGroups() == 0) && (grp.getTopPercentage() == 0.0D)) {
        return false;
      }
      if (grp.isDiscardOtherGroups()) {
        return false;
      }
      return true;
    }
    
    /**
     * A condition counts as unsafe only when its field has a type for which isNumeric() or isDateOrTime()
     * holds and the matching saved group count is zero or less.
     */
    private static boolean hasUnsafeCondition(boolean firstCondition, ChartObject chart, IGridValues values)
    {
      FieldDefinition def = getConditionField(firstCondition, chart.getValueGridDefinition());
      if (def == null) {
        return false;
      }
      ValueType type = def.getValueType();
      // Fields that are neither numeric nor date or time never count. For a numeric or date field,
      // the first condition checks getCellCount and the second getValueCount. Example: a numeric
      // first condition with a cell count of 0 causes the chart to be skipped.
      if ((!type.isNumeric() && !type.isDateOrTime()) || (firstCondition ? values.getCellCount() : values.getValueCount()) > 0) {
        return false;
      }
      return true;
    }
    
    private static boolean hasUnsafeConditions(ChartObject chart, IGridValues values)
    {
      // A definition with no fields is never unsafe, and the second condition is checked only when
      // there are at least two fields.
      ValueGridDefinition def = chart.getValueGridDefinition();
      if (def.getFieldCount() < 1) {
        return false;
      }
      if (hasUnsafeCondition(true, chart, values)) {
        return true;
      }
      if (def.getFieldCount() < 2) {
        return false;
      }
      if (hasUnsafeCondition(false, chart, values)) {
        return true;
      }
      return false;
    }
    
    /**
     * Returns true for layouts that are not converted: unsafe conditions, more than two
     * conditions, two conditions with several summaries, detail grids with neither flag, or a
     * condition of one of these types that uses the specifiedOrder sort direction or a Top N setting.
     */
    private static boolean shouldSkipChart(ChartObject chart, IGridValues values)
    {
      if (hasUnsafeConditions(chart, values)) {
        return true;
      }
      ValueGridDefinition definition = chart.getValueGridDefinition();
      
      // The layout checks below run in order and return at the first match; the asserts fire only
      // when assertions are enabled, but the return value is the same either way.
      int conditionCount = definition.getFieldCount();
      if (conditionCount > 2)
      {
        SavedDataSourceFilter.logger.error("Invalid chart value grid definition for object " + chart.getName() + " has " + conditionCount + " condition fields.");
        assert (false);
        return true;
      }
      int summaryCount = definition.getSummaryCount();
      if ((conditionCount == 2) && (summaryCount > 1))
      {
        SavedDataSourceFilter.logger.warn("Chart value grid definition for object " + chart.getName() + " has 2 condition fields and " + summaryCount + " summary fields." + " Can't convert value grid data.");
        
        return true;
      }
      // A chart with no condition must be a detail grid with at least one of the two record flags
      // set; getConditionField uses the same flags to choose its field.
      if (conditionCount == 0)
      {
        if (!(definition instanceof DetailValueGridDefinition))
        {
          SavedDataSourceFilter.logger.error("Chart value grid definition for object " + chart.getName() + " has 0 condition fields, but the format is not a detail value grid." + " Unexpected situation.");
          assert (false);
          return true;
        }
        DetailValueGridDefinition detailDef = (DetailValueGridDefinition)definition;
        boolean forAllRecords = detailDef.isHideWhenEmpty();
        boolean calculateOnChange = detailDef.getCalculateValueOnChangeOfRecord();
        if ((!forAllRecords) && (!calculateOnChange))
        {
          SavedDataSourceFilter.logger.error("Chart value grid definition for object " + chart.getName() + " has 0 condition fields, but is not set to 'forAllRecords' or" + " 'forEachRecord'. Unexpected situation.");
          assert (false);
          return true;
        }
      }
      // Only standard and cross-tab definitions supply group options; for any other definition
      // options stays null and the field passes. Example: a date condition sorted in
      // specifiedOrder skips the chart, while the same sort on a string field does not.
      for (int lcv = 0; lcv < conditionCount; lcv++)
      {
        IGroupOptions options = null;
        if ((definition instanceof StandardValueGridDefinition))
        {
          options = ((StandardValueGridDefinition)definition).getGroupOptions(lcv);
        }
        else if ((definition instanceof CrossTabValueGridDefinition))
        {
          options = ((CrossTabValueGridDefinition)definition).getGroupOptionsAt(lcv);
        }
        if (options != null)
        {
          ValueType vt = options.getGroupField().getValueType();
          if ((vt.isNumeric()) || (vt.isDateOrTime())) {
            if ((options.getSortDirection() == SortDirection.specifiedOrder) || (isTopNGroup(options.getTopNInfo())))
            {
              return true;
            }
          }
        }
      }
      return false;
    }
    
    /**
     * Returns null, meaning no grid, when the layout is rejected or when a chart that needs values
     * has no saved cells. Charts with zero or one condition use SingleConditionChartFiller, and
     * charts with two use TwoConditionChartFiller.
     */
    public static IValueGrid create(ChartObject chart, VisualizationObject visualization, IGridValues values)
      throws com.dranetor.reports.common.FieldFetchException
    {
      if (shouldSkipChart(chart, values)) {
        return null;
      }
      ValueGridDefinition definition = chart.getValueGridDefinition();
      int conditionCount = definition.getFieldCount();
      ChartFiller builder = null;
      if (conditionCount <= 1) {
        builder = new SavedDataSourceFilter.SingleConditionChartFiller(chart, visualization, values, definition);
      } else {
        assert (conditionCount == 2);
        builder = new SavedDataSourceFilter.TwoConditionChartFiller(chart, visualization, values, definition);
      }
      // Example: a chart type with a numeric axis and a cell count of 0 gives null; a type with
      // majorType 14 never needs values here.
      if ((builder.needsValues()) && (values.getCellCount() < 1)) {
        return null;
      }
      return builder.buildGrid();
    }
    
    abstract IValueGrid buildGrid()
      throws com.dranetor.reports.common.FieldFetchException;
    
    /**
     * Private, so instances come only from the nested subclasses, which create constructs.
     */
    private ChartFiller(ChartObject chart, VisualizationObject visualization, IGridValues values, ValueGridDefinition definition)
    {
      this.chart = chart;
      this.values = values;
      this.definition = definition;
      this.visualization = visualization;
      // Only detail definitions carry the two record flags; other types leave both false.
      if (definition.getType() == ValueGridType.DETAIL)
      {
        DetailValueGridDefinition detailDef = (DetailValueGridDefinition)definition;
        calculateOnChange = detailDef.getCalculateValueOnChangeOfRecord();
        forAllRecords = detailDef.isHideWhenEmpty();
      }
      else
      {
        calculateOnChange = false;
        forAllRecords = false;
      }
      chartType = chart.getChartStyle().getChartType();
      highlights = visualization.getAnalysisDefinition().getHighlightingItems();
    }
    
    /**
     * True when the chart type has a date or numeric axis and its major type is not 14.
     */
    boolean needsValues()
    {
      return (!isType14()) && ((hasFlagCase()) || (hasFlagA()));
    }
    
    boolean hasFlagA()
    {
      return chartType.numericAxis;
    }
    
    boolean hasFlagCase()
    {
      return chartType.dateAxis;
    }
    
    boolean isType14()
    {
      return chartType.majorType == 14;
    }
    
    /**
     * Reads one saved value at rowIndex, colIndex and summaryIndex, then writes it at the filtered
     * position and cellIndex, with the highlight found for that saved cell.
     */
    void fillCell(int filteredRowIndex, int filteredColIndex, int cellIndex, int rowIndex, int colIndex, int summaryIndex)
    {
      com.jalrolor.reports.common.value.CrystalValue v12Value = values.getCellValue(rowIndex, colIndex, summaryIndex);
      CrystalValue value = V12Primitives.convertCrystalValue(v12Value);
      com.dranetor.reports.common.value.ValueType valueType = valueTypes.get(cellIndex);
      if (isType14())
      {
        // Date and time values of this chart type arrive as numbers in 1900 format
        NumericValue numericValue = (NumericValue)value;
        // Type codes other than the three listed leave the converted value as it is; the cast
        // above requires every value of this chart type to be a NumericValue.
        switch (valueType.value())
        {
        case 9: 
          value = DateValue.From1900Format(numericValue.getInt());
          break;
        case 10: 
          value = TimeValue.From1900Format(numericValue.getDouble());
          break;
        case 15: 
          value = DateTimeValue.From1900Format(numericValue.getDouble());
        }
      }
      IGridValues.HLInfo highlightInfo = values.getHighlight(rowIndex, colIndex);
      setCell(filteredRowIndex, filteredColIndex, cellIndex, value, findHighlight(highlightInfo));
    }
    
    /**
     * A summary's type is its own, unless the v13 detail definition flags that summary index; then
     * the summarized field's type is used.
     */
    private com.dranetor.reports.common.value.ValueType getValueType(int index)
    {
      SummaryFieldDefinition summary = definition.getSummaryField(index);
      com.jalrolor.reports.reportdefinition.FieldDefinition fieldDefinition = summary;
      com.dranetor.reports.reportdefinition.ValueGridDefinition v13Definition = visualization.getValueGridDefinition();
      if (((v13Definition instanceof com.dranetor.reports.reportdefinition.DetailValueGridDefinition)) && (((com.dranetor.reports.reportdefinition.DetailValueGridDefinition)v13Definition).getSummaryFieldFlag(index))) {
        fieldDefinition = summary.getField();
      }
      ValueType v12Type = fieldDefinition.getValueType();
      return V12Primitives.convertValueType(v12Type);
    }
    
    /**
     * Fills valueTypes and the grid's per-index attributes; it must run after the grid is created
     * and before any cell is set.
     */
    void initValueTypes()
    {
      int cellSize = grid.getNValuesPerCell();
      valueTypes = new ArrayList(cellSize);
      assert (cellSize == definition.getSummaryCount());
      for (int i = 0; i < cellSize; i++)
      {
        com.dranetor.reports.common.value.ValueType valueType = getValueType(i);
        grid.setAssociatedValueAttribute(i, valueType);
        valueTypes.add(valueType);
      }
    }
    
    /**
     * Selects the field behind a condition. It gives nothing when the detail grid's
     * isHideWhenEmpty flag is set. When getCalculateValueOnChangeOfRecord is set, it gives the
     * each-record field for the first condition and nothing for the second. Otherwise it gives
     * field 0 or 1 of the definition. The hide flag is checked first, so it wins when both flags
     * are set.
     */
    private static FieldDefinition getConditionField(boolean firstCondition, ValueGridDefinition definition)
    {
      ValueGridType type = definition.getType();
      boolean doc = false;
      boolean foc = false;
      if (type == ValueGridType.DETAIL)
      {
        DetailValueGridDefinition detailDef = (DetailValueGridDefinition)definition;
        doc = detailDef.getCalculateValueOnChangeOfRecord();
        foc = detailDef.isHideWhenEmpty();
      }
      if (foc) {
        return null;
      }
      if (doc)
      {
        if (!firstCondition) {
          return null;
        }
        DetailValueGridDefinition detailDef = (DetailValueGridDefinition)definition;
        return detailDef.getEachRecordField();
      }
      return definition.getField(firstCondition ? 0 : 1);
    }
    
    /**
     * A condition with no field is named without saved data: by the index as a number for the
     * first condition of a calculate-on-change chart, and by an empty string otherwise. Example:
     * column 4 of such a chart is named 4.
     */
    CrystalValue getConditionValue(boolean firstCondition, int index)
    {
      FieldDefinition def = getConditionField(firstCondition, definition);
      if (def == null)
      {
        if ((calculateOnChange) && (firstCondition)) {
          return NumberValue.fromLong(index);
        }
        return StringValue.empty;
      }
      ValueType type = def.getValueType();
      com.jalrolor.reports.common.value.CrystalValue value = null;
      // Numeric and date conditions read the saved row or column value; other types read the value
      // of heading 0, which the assert expects to be a string.
      if ((type.isNumeric()) || (type.isDateOrTime()))
      {
        if (firstCondition) {
          value = values.getRowValue(index);
        } else {
          value = values.getColumnValue(index);
        }
      }
      else
      {
        value = (firstCondition ? values.getHeadingInfoAt(0, index) : values.getHeadingInfo(0, index)).value;
        CrystalAssert.ASSERT(value instanceof com.jalrolor.reports.common.value.StringValue);
      }
      return V12Primitives.convertCrystalValue(value);
    }
    
    /**
     * Columns are named from the first condition and take the saved row highlight at the same
     * index; like rows, they sit directly under the root.
     */
    void fillColumnGroup(int filteredColIndex)
    {
      CrystalValue colName = getConditionValue(true, filteredColIndex);
      IGridValues.HLInfo highlightInfo = values.getRowHighlight(filteredColIndex);
      GroupPath rootPath = GroupPath.ROOT_GROUP_PATH;
      GroupPath groupPath = rootPath.getChildGroupPath(filteredColIndex);
      setColumnGroup(filteredColIndex, groupPath, colName, findHighlight(highlightInfo));
    }
    
    /**
     * A missing highlight is stored as SpecialCrystalValue.NOCHANGE, so the group attribute passed
     * to the grid is never null.
     */
    void setColumnGroup(int columnIndex, GroupPath groupPath, CrystalValue name, ChartHighlightingItem groupValue)
    {
      grid.setColumnGroupPath(columnIndex, groupPath);
      grid.setColumnAssociatedValueAndAttribute(groupPath, name, groupValue != null ? groupValue : SpecialCrystalValue.NOCHANGE);
    }
    
    void setRowGroup(int rowIndex, GroupPath groupPath, CrystalValue name, ChartHighlightingItem groupValue)
    {
      grid.setRowGroupPath(rowIndex, groupPath);
      grid.setRowAssociatedValueAndAttribute(groupPath, name, groupValue != null ? groupValue : SpecialCrystalValue.NOCHANGE);
    }
    
    /**
     * The value always goes through setValue for type coercion; the cell attribute is set only
     * when a highlight was found.
     */
    void setCell(int rowIndex, int colIndex, int cellIndex, CrystalValue value, ChartHighlightingItem attr)
    {
      setValue(rowIndex, colIndex, cellIndex, value);
      if (attr != null) {
        grid.setCellAttribute(rowIndex, colIndex, cellIndex, attr);
      }
    }
    
    // Resolves highlighting info by its 1-based index, or else by matching its value
    ChartHighlightingItem findHighlight(IGridValues.HLInfo info)
    {
      if (info == null) {
        return null;
      }
      // count is a 1-based position in highlights: a count of 2 returns highlights.get(1).
      if (info.count > 0)
      {
        ChartHighlightingItem chi = highlights.get(info.count - 1);
        assert ((chi != null) && (chi.getColour() != null) && (chi.getColour().equals(info.color)));
        return chi;
      }
      assert (info.color != null);
      if (info.color == null) {
        return null;
      }
      // Otherwise the first item whose colour equals the saved colour is returned; no match gives
      // null.
      for (ChartHighlightingItem chi : highlights)
      {
        if (info.color.equals(chi.getColour())) {
          return chi;
        }
      }
      assert (false);
      return null;
    }
  }
  
  /**
   * Dispatches on the v13 object type. Cross-tabs go to CrossTabFiller with the values cast to
   * IGridFieldValues, and visualizations go to ChartFiller.create. Any other type, and any chart
   * that create rejects, gives null.
   */
  private IValueGrid buildValueGrid(com.jalrolor.reports.reportdefinition.ReportObject v12ReportObject, ReportObject v13ReportObject, IGridValues v12Values)
    throws com.dranetor.reports.common.FieldFetchException, FieldFetchException
  {
    IValueGrid grid = null;
    if ((v13ReportObject instanceof com.dranetor.reports.reportdefinition.CrossTabObject)) {
      grid = CrossTabFiller.build((CrossTabObject)v12ReportObject, (com.dranetor.reports.reportdefinition.CrossTabObject)v13ReportObject, (IGridFieldValues)v12Values);
    } else if ((v13ReportObject instanceof VisualizationObject))
    {
      ChartObject v12Chart = (ChartObject)v12ReportObject;
      VisualizationObject v13Chart = (VisualizationObject)v13ReportObject;
      grid = ChartFiller.create(v12Chart, v13Chart, v12Values);
    }
    return grid;
  }
  
  /**
   * Logs the message and then the full stack trace as a second error entry.
   */
  private void logError(Throwable ex)
  {
    logger.error(ex.getMessage());
    StringWriter sw = new StringWriter();
    ex.printStackTrace(new PrintWriter(sw));
    logger.error(sw.getBuffer());
  }
  
  /**
   * Converts the saved grid for one key at most once. It returns null when disposed, when
   * conversion is disabled, when the key is unknown or already served, or when no v12 source,
   * object or values are found; these early returns leave the key in the store. Once values are
   * found, the key is removed whatever the outcome.
   */
  public IValueGrid getValueGrid(ValueGridKey key)
  {
    if (disposed) {
      return null;
    }
    // The DisableValueGridConversion setting defaults to false, so conversion runs unless
    // configured off.
    if (Engine.getDefault().getConfigurationManager().getBoolean("DisableValueGridConversion", false))
    {
      if (logger.isInfoEnabled()) {
        logger.info("Value grid conversion is disabled.");
      }
      return null;
    }
    ReportObject v13ReportObject = key.getReportObject();
    int recordNumber = key.getGridIndex();
    if (logger.isInfoEnabled()) {
      logger.info("Searching for v12 value grid associated with report object " + v13ReportObject.getName() + " at print time record number " + recordNumber);
    }
    // Also turns away keys removed by earlier calls, so a second request for the same key returns
    // null.
    if (!keyStore.contains(key))
    {
      if (logger.isInfoEnabled()) {
        logger.info("Value grid key cache doesn't have the key.");
      }
      return null;
    }
    IAdvancedDataSource v12DataSource = findAdvancedDataSource(key);
    if (v12DataSource == null) {
      return null;
    }
    com.jalrolor.reports.reportdefinition.ReportObject v12ReportObject = findV12Object(v13ReportObject);
    if (v12ReportObject == null)
    {
      if (logger.isInfoEnabled()) {
        logger.info("Failed to find a corresponding v12 report object.");
      }
      return null;
    }
    IGridValues v12Values = null;
    try
    {
      // A fetch failure is logged and leaves v12Values null, so the method returns below without
      // removing the key.
      v12Values = fetchValues(v12ReportObject, recordNumber, v12DataSource);
    }
    catch (FieldFetchException ex)
    {
      logError(ex);
      assert (false);
    }
    if (v12Values == null)
    {
      if (logger.isInfoEnabled()) {
        logger.info("Failed to find v12 value grid.");
      }
      return null;
    }
    if (logger.isInfoEnabled()) {
      logger.info("Found v12 value grid. Attempting to convert it to v13 format.");
    }
    IValueGrid v13ValueGrid = null;
    try
    {
      // The saved values are reset before the fillers read them.
      v12Values.reset();
      v13ValueGrid = buildValueGrid(v12ReportObject, v13ReportObject, v12Values);
    }
    catch (FilterException fe)
    {
      logError(fe);
    }
    catch (Exception e)
    {
      logError(e);
      assert (false);
    }
    finally
    {
      if (logger.isInfoEnabled()) {
        if (v13ValueGrid != null) {
          logger.info("Successfully converted v12 value grid to v13 format.");
        } else {
          logger.info("Failed to convert v12 value grid to v13 format.");
        }
      }
      // Each key is converted once; the provider disposes itself after the last one
      keyStore.remove(key);
      if (keyStore.isEmpty()) {
        release();
      }
    }
    return v13ValueGrid;
  }
}
