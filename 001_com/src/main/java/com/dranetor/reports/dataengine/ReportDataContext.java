package com.dranetor.reports.dataengine;

import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.dataset.IRowSet;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datamodel.DFException;
import com.torvevia.reports.dpom.IContextNode;
import com.torvevia.reports.dpom.IDataReceiverFactory;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.torvevia.reports.dpom.collections.DataReceiverFactoryCollection;
import com.torvevia.reports.dpom.processingplan.Context;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.torvevia.reports.dpom.processingplan.changes.BDPStateChange;
import com.torvevia.reports.dpom.processingplan.changes.ContextStateChange;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.HierarchyLevels;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.datalayer.IDLDataSource;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TimeZoneUtil;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.mutablevalue.MutableBoolean;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.formulas.FormulaValueUtil;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.saveddata.rdpstate.RDPProcessingState;
import com.dranetor.reports.dataengine.saveddata.rdpstate.RDPStateChange;
import com.dranetor.reports.datalayer.DataLayerException;
import com.dranetor.reports.datalayer.IAdvancedDLDataSource;
import com.dranetor.reports.formulas.ValueDescriptionContext;
import com.dranetor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.CrossTabValueGridDefinition;
import com.dranetor.reports.reportdefinition.DetailValueGridDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GroupValueGridDefinition;
import com.dranetor.reports.reportdefinition.IDataSource;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ParameterException;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.ValueGridDefinition;
import com.dranetor.reports.reportdefinition.ValueGridType;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.reports.totaller.ITotaller;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.totaller90.TotallerFactory;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;
import com.dranetor.reports.valuegrid.AnalysisObjectTotallerFactory;
import com.dranetor.reports.valuegrid.AnalysisObjectTotallerInfo;
import com.dranetor.reports.valuegrid.AnalysisObjectValueGridBuilder;
import com.dranetor.reports.valuegrid.CrossTabTotallerFactory;
import com.dranetor.reports.valuegrid.CrossTabTotallerInfo;
import com.dranetor.reports.valuegrid.CrossTabValueGridBuilder;
import com.dranetor.reports.valuegrid.IValueGrid;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportDataContext extends AbstractDataSource implements IDataSource, IDependeeChangedListener
{
  /**
   * Listeners are kept in the order they were added, and the set ignores a listener that is added
   * twice.
   */
  private final Set<IDataEngineStatusListener> statusListeners = new LinkedHashSet<>();

  private final IReportDefinition reportDefinition;

  private final DataSourceManager dataSourceManager;

  /**
   * Set by the constructor. setDirectoryEntry asserts that the new entry differs from the current
   * one, and loadState asserts that it is the report document's directory.
   */
  private DirectoryEntry directoryEntry;

  /**
   * Replaced by updateState only when the new parameters differ, and replaced again by loadState
   * when saved parameters are read.
   */
  private DataSourceParameters state;

  /**
   * A stamp the parent copies from its own totalRecords in addSubDataSource and
   * updateSubSourceCounts. releaseOrphanSources drops this source from the parent when the stamp
   * is lower than the parent's current totalRecords.
   */
  private int counter;

  /**
   * Taken from the report document's nextId by updateTotalRecords, and used as the stamp that sub
   * sources are compared against.
   */
  private int totalRecords;

  /**
   * Integer.MIN_VALUE marks the depth as not yet loaded. loadHierarchyDepth replaces it with -1 or
   * with a real hierarchy level on its first call.
   */
  protected int hierarchyDepth = Integer.MIN_VALUE;

  /**
   * Insertion order matters: storeSubSources writes the children in this order, and loadSubSources
   * adds them back in the order they are read.
   */
  private Set<IDataSource> subDataSources = new LinkedHashSet<>();

  /**
   * Pending provider for the next refresh. refreshInBackground clears it in a finally block after
   * attaching it to the data-layer source, so hasRecordProvider is true only between setting a
   * provider and the next refresh.
   */
  private IRecordProvider recordProvider = null;

  /**
   * Fetched from the manager in the constructor and fetched again at the end of loadState.
   * Evaluation types, print-time formulas and the processed count are read from it.
   */
  private RDPProcessingState processingState = null;

  /**
   * Null until initializeDateTime runs. invalidate clears it together with timeZone, and saveState
   * writes it while the time zone is not saved.
   */
  private DateTimeValue reportDateTime = null;

  private String timeZone = null;

  /**
   * Filled from the provider info by syncProcessingState, together with groupNumber.
   */
  private int currentRecordNumber = 0;

  private int groupNumber = 0;

  private boolean twoPassesNeeded = false;

  /**
   * Bounds the walk in getRecurringRecord. It is taken from the row set's row index after a
   * refresh or in ensureSavedData, reset to 0 by invalidate, and set from the drill-down row index
   * for a sub source.
   */
  private int recordCount = 0;

  /**
   * Holds the formula globals. restoreFormulaState, setSnapshot and refreshInBackground overwrite
   * it from snapshots, and snapshotFor reads it.
   */
  private GlobalFormulaState globalFormulaState = new GlobalFormulaState();

  /**
   * Used only for an engine-compiled subreport, where it is created lazily by
   * getDataReceiverFactories. Every other report uses the manager's collection instead.
   */
  private DataReceiverFactoryCollection dataReceiverFactories = null;

  /**
   * A cache of context nodes sized to the report's group count. It is rebuilt whenever the record
   * provider changes and in handleReportChanges, so nodes read through an old provider or an old
   * plan are not reused. buildRecordRange walks parents through it.
   */
  private ContextNodeCache hierarchyCursor;

  private static final Logger logger;

  static {
    logger = LogManager.getLogger("com.dranetor.reports.dataengine.datasource");
  }  

  /**
   * Package-private: loadDataSource and SubreportDataSource build instances through it.
   * reportDefinition is assigned before the cache is created, because the cache size comes from
   * getReportDefinition().getGroupCount().
   */
  ReportDataContext(DataSourceManager dsManager, DataSourceParameters paramSource,
      DirectoryEntry entry)
  {
    this.dataSourceManager = dsManager;
    this.state = paramSource;
    this.reportDefinition = dsManager.getReportDocument().getReportDefinition();
    this.directoryEntry = entry;
    this.processingState = dsManager.getProcessingState();
    WorkerProgress workerProgress = dsManager.getReportDocument().getWorkerProgress();
    this.hierarchyCursor = new ContextNodeCache(
        this.getReportDefinition().getGroupCount(), workerProgress);

  }

  public IReportDefinition getReportDefinition()
  {
    return this.reportDefinition;
  }

  /**
   * Returns false and keeps the current state when it is equal. Otherwise it stores a new
   * DataSourceParameters built from the argument.
   */
  boolean updateState(DataSourceParameters paramSource)
  {
    if (this.state.equals(paramSource))
      return false;
    this.state = new DataSourceParameters(paramSource);
    return true;
  }

  @Override
public DataSourceParameters getParameters()
  {
    return this.state;
  }

  @Override
protected List<CrystalValue> getParameterValues(String paramName) throws ParameterException
  {
    // An exact name lookup comes first and findParameterFieldByName is the fallback. A name
    // neither lookup knows raises ParameterException with the name as its argument, unlike
    // getDefaultParameterValues, which returns null.
    IFieldManager manager = this.getReportDefinition().getFieldManager();
    ParameterFieldDefinition fieldDef = manager.getParameterFieldByName(paramName);
    if (fieldDef == null)
      fieldDef = manager.findParameterFieldByName(paramName);
    if (fieldDef == null)
    {
      String[] args = new String[]
      { paramName };
      throw new ParameterException("JRC00003180", "", DataEngineResources
          .getFactory(), "InvalidParameterName", args);
    }
    return this.getParameters().getParameterCurrentValue(fieldDef);
  }

  @Override
public ReportDocument getReportDocument()
  {
    return this.reportDefinition.getReportDocument();
  }

  public DataSourceManager getDataSourceManager()
  {
    return this.dataSourceManager;
  }

  /**
   * The given state is changed in place by setting drill-down parameters from parentPath before
   * the sub source takes its own DataSourceParameters built from it. The sub source's record count
   * comes from those parameters, or is 0 when the path has no context node and so none.
   */
  ReportDataContext createSubSource(GroupPath parentPath, DataSourceParameters state)
      throws DataEngineException
  {
    // Null when the parent path has no context node. The null is still stored on the given state,
    // so the sub source is built with no drill-down parameters.
    DrillDownParameters params = this.createDrillDownParameters(parentPath);
    state.setDrillDownParameters(params);
    ReportDataContext subreport = new SubreportDataSource(this,
        new DataSourceParameters(state));

    subreport.recordCount = params == null ? 0 : params.getRowIndex();

    return subreport;
  }

  public EvaluationType evaluationTypeOf(FieldDefinition _field)
  {
    return this.processingState.getEvaluationType(_field);
  }

  boolean hasRecordProvider()
  {
    return this.recordProvider != null;
  }

  public IRecordProvider getRecordProvider()
  {
    return this.recordProvider;
  }

  /**
   * Passing the current provider again does nothing. Replacing the provider, or passing null,
   * clears the cache of context nodes read through the old provider and then disposes it.
   */
  @Override
public void setRecordProvider(IRecordProvider _recordProvider)
  {
	  
	  // The check is by identity, so passing the current provider again neither rebuilds the cache
	  // nor disposes the provider.
	  if (this.recordProvider == _recordProvider)
    {
      return;
    }
    if (this.recordProvider != null)
    {
      // The cached context nodes were read through the old provider: the hierarchy cache is
      // cleared as handleReportChanges does.
      this.hierarchyCursor = new ContextNodeCache(this.getReportDefinition()
          .getGroupCount(), this.getReportDefinition().getReportDocument()
          .getWorkerProgress());
      // The old provider is disposed only after the cache that holds its nodes has been replaced.
      this.recordProvider.dispose();
    }
    this.recordProvider = _recordProvider;
    return;
  }

  /**
   * A background refresh runs only when the data is stale and a record provider is waiting. A source
   * that shares another's context (DataSourceManager.shareDataSource took its provider) has no data
   * layer source of its own to open.
   * Checked exceptions come out as GeneralException.
   */
  public void ensureOpen()
  {
    boolean refresh = false;
    try
    {
    	// The refresh comes before open because refreshInBackground runs initializeDataSource,
    	// which can create the data-layer source that is opened next. When no data-layer source
    	// exists, open is skipped.
    	refresh = !this.isUpToDate() && this.hasRecordProvider();
      if(refresh)this.refreshInBackground();
      if (this.dataSource != null) this.dataSource.open();
    }      
	catch (DataLayerException dle)
	{
      throw new GeneralException("JRC99999999", null, dle);
	}
	catch (LogonFailureException lfe) {
        throw new GeneralException("JRC99999999", null, lfe);
    } catch (DataEngineException dee) {
        throw new GeneralException("JRC99999999", null, dee);
    }
    
  }

  @Override
public void refreshInBackground() throws DataEngineException, LogonFailureException
  {
	try
    {

      if (this.recordProvider != null)
      {
        // The snapshot is taken from the current formula state before initializeDataSource runs,
        // and it travels to the data layer together with the provider.
        GlobalFormulaState.Snapshot snapshot = this
            .snapshotFor(GlobalFormulaState.Snapshot.WhenUsed.usedBeforePrinting);
        this.initializeDataSource();
        this.dataSource.attachRecordProvider( 
            this.recordProvider, snapshot);

      }

    }
	catch (DataLayerException e)
	{throw new DataEngineException("JRC99999999", null, e);}
    finally
	{this.recordProvider = null;}

    // Runs even when no provider was attached. The record count is then read from the base
    // context's row set, and the formula state is overwritten with the data layer's snapshot for
    // this case id, so formulas see the values the refresh produced.
    super.refreshInBackground();
    this.recordCount = this.getRowSet().getRowIndex();
    GlobalFormulaState.Snapshot ss = this.dataSource.getFormulaSnapshot(this.getCaseId());
    this.globalFormulaState.restore(ss);
  }

  private DrillDownParameters createDrillDownParameters(GroupPath groupPath)
      throws DataEngineException
  {

    // A group path with no context node yields no drill-down parameters at all.
    ContextNode parentNode = this.getContextNode(groupPath);
    if (parentNode == null)
    {
      return null;
    }

    FieldDefinition parentNameFD = null;
    FieldDefinition parentCodeFD = null;
    CrystalValue parentNameValue = null;
    CrystalValue parentCodeValue = null;

    // Level 0 is the report root and has no group area pair, so the group's name and condition
    // fields are read only for deeper levels. For example, a path at level 2 takes area pair 2 and
    // reads that group's name and condition values from the parent node.
    if (groupPath.getGroupLevel() > 0)
    {
      AreaPair.GroupAreaPair areaPair = (AreaPair.GroupAreaPair) this.reportDefinition
          .getAreaPairAt(groupPath.getGroupLevel());
      parentNameFD = (FieldDefinition) areaPair.getGroupOptions().getGroupNameField();
      parentCodeFD = areaPair.getGroupOptions().getConditionField();
      if (parentNameFD != null)
      {
        parentNameValue = parentNode.getFieldValue(parentNameFD);
      }
      if (parentCodeFD != null)
      {
        parentCodeValue = parentNode.getFieldValue(parentCodeFD);
      }

    }
    
    // The drill-down keeps the node's group path, its first record index and the span of its
    // hierarchy info. The final false is passed as given.
    int hierLevel = parentNode.getHierarchyInfo().getSpan();

    return new DrillDownParameters(parentNode.getGroupPath(), parentNode
        .getFirstIndex(), hierLevel, parentNameFD, parentNameValue,
        parentCodeFD, parentCodeValue, false);
  }

  List<FormulaFieldDefinition> getFormulaFields(Section section)
  {
    return this.processingState.getPrintTimeFormulas(section);
  }

  public void encapsulateTotaller(ITslvOutputRecordArchive archive, GroupPath parentGroupPath,
      int firstRecord, int lastRecordPlusOne, int[] hierarchicalInfo)
      throws ArchiveException, DataEngineException
  {
    if (logger.isInfoEnabled()) logger.info("Encapsulating totaller");
    GroupTreeEncapsulator.encapsulate(this, archive, parentGroupPath, firstRecord,
        lastRecordPlusOne, hierarchicalInfo);
  }

  void attachChild(ReportDataContext ds)
  {
    
  }

  @Override
  public Collection<String> getNames() throws DFException, LogonFailureException
  {
    try
    {
      
      // The data-layer source is initialized and its connectivity checked before names are listed.
      // Data-layer errors and engine errors map to different message codes.
      this.initializeDataSource();
      this.checkConnectivity();
      return this.dataSource.getDatabaseNames();
    }
    catch (DataLayerException dle)
    {
      throw new DFException("JRC00003184", "", dle);
    }
    catch (DataEngineException dee)
    {
      throw new DFException("JRC00003185", "", dee);
    }
  }

  @Override
  public String getName() throws DFException, LogonFailureException
  {
    // Each name is followed by a blank line. Names "A" and "B" give "A\n\nB\n\n", and a null
    // collection gives an empty string.
    String retVal = "";
    Collection collection = this.getNames();
    if (collection == null)
    {

      return retVal;
    }
    Iterator itsCommandTexts = collection.iterator();
    while (itsCommandTexts.hasNext())
    {
      retVal = retVal + itsCommandTexts.next();
      retVal = retVal + "\n\n";
    }
    return retVal;
  }

  @Override
  public void addSubDataSource(IDataSource subDataSource)
  {
    assert subDataSource instanceof ReportDataContext;
    ReportDataContext childDS = (ReportDataContext) subDataSource;
    // The stamp is refreshed on every call, even for a child that is already registered, so
    // releaseOrphanSources keeps a child that was added again after updateTotalRecords.
    childDS.setCounter(this.totalRecords);
    // Registering as a dependent and acquiring happen only on the first add. Each child is
    // therefore acquired once per parent, which matches the single release in releaseSubSources,
    // releaseOrphanSources or releaseInvalidSources.
    if (!this.subDataSources.contains(childDS))
    {
      childDS.addDependent(this);
      this.subDataSources.add(childDS);
      childDS.acquire();
    }
 
  }

  public void addStatusListener(IDataEngineStatusListener listener)
  {
    this.statusListeners.add(listener);
  }

  public void removeStatusListener(IDataEngineStatusListener listener)
  {
    this.statusListeners.remove(listener);
  }

  protected IValueGrid getValueGrid(int reportAreaDefID, ReportObject repObj,
      DataContext parentDataContext, IDataProcessor processor)
      throws FieldFetchException
  {
    try
    {
      ValueGridManager valueGridHandler = this.getDataSourceManager()
          .getValueGridHandler();
      // Without a parent context, the grid is resolved by a key made from the area id, the object
      // and this source, and ordering must be enabled for the object. With a parent context, the
      // manager looks the grid up from that context.
      if (parentDataContext == null)
      {
        CrystalAssert.ASSERT(ValueGridKey.isOrderingEnabled(repObj));
        return valueGridHandler.resolveValueGrid(ValueGridManager.createKey(reportAreaDefID, repObj, this),
            reportAreaDefID, repObj, processor, parentDataContext);
      }

      return valueGridHandler.getValueGrid(parentDataContext, reportAreaDefID, repObj,
          processor);
    }
    catch (LogonFailureException e)
    {
      throw new FieldFetchException("JRC99999999", "", e);
    }
    catch (DataEngineException e)
    {
      throw new FieldFetchException("JRC00003186", "", e);
    }
  }

  protected void fetchValueGrid(int reportAreaDefID, ReportObject repObj,
      DataContext dataContext, IDataProcessor processor) throws FieldFetchException
  {
    try
    {
      // Asks the manager to produce the grid for the given context. Nothing is returned here;
      // logon failures and engine failures map to different codes.
      this.getDataSourceManager().getValueGridHandler().requestValueGrid(dataContext,
          reportAreaDefID, repObj, processor);
      return;
    }
    catch (LogonFailureException e)
    {
      throw new FieldFetchException("JRC99999999", "", e);
    }
    catch (DataEngineException e)
    {
      throw new FieldFetchException("JRC00003187", "", e);
    }
  }

  private IValueGrid createCrossTabValueGrid(int reportAreaDefID, CrossTabObject xtabObj,
      IDataProcessor processor) throws CrystalException
  {
    // A null processor gives no grid and no totallers are built.
    if (processor == null) return null;
    IGridDataProcessor gridProc = processor.getGridDataProcessor(xtabObj,
        reportAreaDefID);

    TotallerInfo rowTotallerInfo = CrossTabTotallerInfo
        .NewCrossTabRowTotallerInfo(xtabObj, this.getReportDefinition(), this
            .getCurrentRow());
    TotallerInfo columnTotallerInfo = CrossTabTotallerInfo
        .NewCrossTabColumnTotallerInfo(xtabObj, this.getReportDefinition(), this
            .getCurrentRow());
    
    // Both totallers start at the root path and are fed every record of the same grid processor in
    // one loop. Each is finished before the builder combines the two into the cross-tab grid.
    ITotaller rowTotaller = TotallerFactory.createOnDemand(
    		rowTotallerInfo, false, 
    		GroupPath.ROOT_GROUP_PATH,
    		null,
    		null);
    ITotaller colTotaller = TotallerFactory.createOnDemand(
    		columnTotallerInfo, 
    		false, 
    		GroupPath.ROOT_GROUP_PATH, 
    		null,
    		null);

    while (gridProc.nextRecord())
    {
      rowTotaller.processRow(gridProc);
      colTotaller.processRow(gridProc);
    }
    rowTotaller.finish();
    colTotaller.finish();
    return CrossTabValueGridBuilder.CreateSecondPassValueGrid(
        xtabObj, rowTotaller, colTotaller, gridProc);
  }

  private IValueGrid createAnalysisValueGrid(int reportAreaDefID,
      AnalysisObject analysisObject, IDataProcessor processor)
      throws CrystalException
  {
    ValueGridDefinition valueGridDef = analysisObject.getValueGridDefinition();
    ValueGridType gridType = valueGridDef.getType();
    IValueGrid valueGrid;
    // The grid type selects the build. Detail grids total records with one totaller, cross-tab
    // grids wrap an embedded cross-tab grid, and group grids wrap a context node. Any other type
    // raises IllegalArgumentException.
    if (gridType == ValueGridType.DETAIL)
    {
      DetailValueGridDefinition definition = (DetailValueGridDefinition) valueGridDef;
      IGridDataProcessor gridProc = processor.getGridDataProcessor(definition,
          reportAreaDefID);

      TotallerInfo totallerInfo = AnalysisObjectTotallerInfo
          .NewAnalysisObjectTotallerInfo(analysisObject);

      ITotaller totaller = TotallerFactory.
    		  createOnDemand(totallerInfo, 
    				  false, 
    				  GroupPath.ROOT_GROUP_PATH, 
    				  null,
    				  null);
      while (gridProc.nextRecord())
      {
        totaller.processRow(gridProc);               
      }
      totaller.finish();
      // The same finished totaller feeds either the for-each-record build or the regular detail
      // build, depending on the definition.
      if (definition.isForEachRecord())
      {
        valueGrid = AnalysisObjectValueGridBuilder
            .CreateForEachRecordDetailAnalysisValueGrid(analysisObject, totaller);
      }
      else
      {
        valueGrid = AnalysisObjectValueGridBuilder
            .CreateRegularDetailAnalysisValueGrid(analysisObject, totaller);
      }
    }
    else if (gridType == ValueGridType.CROSS_TAB)
    {
      CrossTabValueGridDefinition definition = (CrossTabValueGridDefinition) valueGridDef;
      IValueGrid xtabValueGrid = this.createCrossTabValueGrid(
          reportAreaDefID, definition.getCrossTab(), processor);
      valueGrid = AnalysisObjectValueGridBuilder.CreateCrossTabAnalysisValueGrid(
          analysisObject, xtabValueGrid);
    }
    else if (gridType == ValueGridType.GROUP)
    {
      GroupValueGridDefinition definition = (GroupValueGridDefinition) valueGridDef;
      // A first group end of 3 gives level 2, and a value of 0 or less gives level 0. That level,
      // together with the area id shifted by this source's record offset, is passed to the root
      // source's getContextNodeByNumber.
      int contextColumn = definition.getFirstGroupEnd();
      int endLevel = contextColumn > 0 ? contextColumn - 1 : 0;
      ContextNode endNode = this.getRootSource().getContextNodeByNumber(endLevel, reportAreaDefID
          + this.getRecordOffset());
      valueGrid = AnalysisObjectValueGridBuilder.CreateGroupAnalysisValueGrid(
          analysisObject, endNode);
    }
    else
    {
      throw new IllegalArgumentException(
          "Programming error, unsupported value grid type!");
    }
    return valueGrid;
  }

  private boolean hasSecondPass(AnalysisObject analysisObject)
  {
    ValueGridDefinition valueGridDef = analysisObject.getValueGridDefinition();
    // An object has a second pass when its value grid definition is enabled. createDataReceivers
    // uses the same test to choose which visualizations get receivers.
    return valueGridDef.isEnabled();

  }

  protected IValueGrid getSecondPassValueGrid(int reportAreaDefID,
      ReportObject reportObject, IDataProcessor processor) throws DataEngineException
  {
    IValueGrid valueGrid = null;
    try
    {
      // The result is null when an analysis object has no enabled grid and also when a
      // CrystalException stops the build, since that exception is only logged at debug level.
      // IllegalArgumentException for other object types is not caught here.
      if (reportObject instanceof CrossTabObject)
      {
        CrossTabObject xtabObject = (CrossTabObject) reportObject;
        valueGrid = this.createCrossTabValueGrid(reportAreaDefID, xtabObject, processor);
      }
      else if (reportObject instanceof AnalysisObject)
      {
        AnalysisObject analysisObject = (AnalysisObject) reportObject;
        if (this.hasSecondPass(analysisObject))
        {
          valueGrid = this.createAnalysisValueGrid(reportAreaDefID, analysisObject,
              processor);
        }
      }
      else
      {
        throw new IllegalArgumentException(
            "Programming error, unsupported report object!");
      }

    }
    catch (CrystalException ce)
    {
      if (logger.isDebugEnabled()) logger.debug("Encountered exception (" + ce
          + ") while building second pass value grid, the exception is igored.");
    }
    return valueGrid;
  }

  ContextNode getContextNode(GroupPath groupPath) throws DataEngineException
  {
	  // Each of these three lookups delegates to ContextNode.create with this source, so node
	  // creation is the same for a root source and a sub source.
	  return ContextNode.create(this, groupPath);
  }

  ContextNode getContextNodeByNumber(int printTimeNumber, int reportAreaDefID) throws DataEngineException, LogonFailureException
  {
	  return ContextNode.create(this, printTimeNumber, reportAreaDefID);
  }

  ContextNode getContextNodeAt(int columnNumber, int reportAreaDefID, int printTimeNumber) 
  throws DataEngineException, LogonFailureException
  {
   	  return ContextNode.create(this, columnNumber, reportAreaDefID, printTimeNumber);
  }

  int getNodeStart(int reportAreaDefID, int printTimeNumber) throws DataEngineException
  {
    try
    {
    	// The first record index of the node at the given print-time number. A logon failure is
    	// rewrapped as a DataEngineException.
    	ContextNode obj = this.getContextNodeByNumber(printTimeNumber, reportAreaDefID);
      return obj.getFirstIndex();
    }
    catch (LogonFailureException e)
    {
      throw new DataEngineException("JRC00003120", null, e);
    }
  }

  /**
   * The first pass is the refresh of the data source: refreshInBackground ends by marking the
   * source up to date, a sub source is cut from a finished parent and starts up to date (and is cut
   * again by getDataSource once released), and invalidate, reset, release and handleReportChanges
   * clear it.
   */
  boolean isFirstPassComplete()
  {
    return this.isUpToDate();
  }

  /**
   * The database is verified before the first refresh only, while the first pass is still to run.
   */
  boolean canVerifyDatabase()
  {
    return !this.isFirstPassComplete();
  }

  /**
   * Drops the data layer's cached data and keeps the up-to-date state, unlike invalidate.
   */
  void discardCachedData()
  {
    if (this.dataSource != null)
    {
      this.dataSource.clearCache();
    }
  }

  boolean isSubreportValid()
  {
    // Valid means the source has a data-layer source and is up to date. releaseInvalidSources
    // drops children that fail this test.
    return this.dataSource != null && this.isUpToDate();
  }

  int getRecurringRecord(int initRecordNumber, RecordCursor evaluationPoint,
      boolean checkGroupSelection, int stopRecordNumber, boolean forward,
      MutableBoolean reachedEnd) throws DataEngineException
  {

    ReportDocument repDoc = this.dataSourceManager.getReportDocument();
    WorkerProgress  workerProgress  = repDoc.getWorkerProgress();
    // Cancellation is checked once before the walk and again after every rejected record, so a
    // long run of rejected records can still be cancelled.
    workerProgress.checkCancelled();

    try
    {

      // Reset to false up front. It is set to true only when the walk stops at the stop number or
      // at record 0, not when records simply run out.
      if (reachedEnd != null) reachedEnd.setValue(false);

      int recordNumber = initRecordNumber;
      
      
      if (logger.isDebugEnabled()) logger
          .debug("Getting recurring record for record number: " + recordNumber);

      // With no records, the cursor is marked as evaluating and the starting number is returned
      // unchanged, without group selection.
      if (this.getRecordCount() == 0)
      {

        if (logger.isDebugEnabled()) logger
            .debug("No saved records object, the report is using no database or formula fields.");

        if (logger.isDebugEnabled()) logger.debug("End of records: the record number is "
            + recordNumber);

        evaluationPoint.setEvaluating(true);

        return recordNumber;
      }
      // These carry a section start from a rejected record to the next candidate, so the start of
      // a section is not lost when its first record is filtered out.
      boolean hasMorePassThreeRecords = false;
      int lastSectionRecordCount = 0;
      while (true)
      {       
        // Past the last record, the cursor is marked as evaluating at that number, and the branch
        // below returns it.
        if (recordNumber >= this.getRecordCount())
        {
          if (logger.isDebugEnabled())
            logger.debug("End of records: the record number is " + recordNumber
                + ". The number of total records is " + this.getRecordCount());

          evaluationPoint.setEvaluating(true);          
          evaluationPoint.setLevel(recordNumber);
        }

        // An evaluating cursor, whether set just above or by the caller, ends the walk after its
        // hierarchy levels are zeroed.
        if (evaluationPoint.getEvaluating())
        {          
          //clear record range info
          this.applyHierarchyLevels(evaluationPoint);
       
          return recordNumber;
        }   
        evaluationPoint.advanceToLevel(recordNumber);

        boolean canKeepRecord = true;
        // Group selection runs only when the caller asks for it and the manager's query is not
        // initialized. Otherwise every record is kept.
        if (!this.getDataSourceManager().isQueryInitialized() && checkGroupSelection)
        {
          canKeepRecord = this.evaluateGroupSelection(evaluationPoint);
        }
        // The previous candidate was rejected at a section start, so this one inherits it. If this
        // one also starts a section, its count is lowered to the earlier value when larger: an
        // earlier 1 and a current 3 give 1. Otherwise it is marked as a section start with the
        // earlier count.
        if (hasMorePassThreeRecords)
        {
          if (evaluationPoint.getSectionChanged())
          {
            int recCount = evaluationPoint.getRecordCount();
            if (recCount > lastSectionRecordCount)
            {
              evaluationPoint.setRecordCount(lastSectionRecordCount);
            }
          }
          else
          {
            evaluationPoint.setSectionChanged(true);
            evaluationPoint.setRecordCount(lastSectionRecordCount);
          }
        }
        // Remembered for the next pass through the loop, which happens only if this record is
        // rejected.
        hasMorePassThreeRecords = evaluationPoint.getSectionChanged();
        if (hasMorePassThreeRecords)
        { lastSectionRecordCount = evaluationPoint.getRecordCount();}
        if (canKeepRecord)
        {
          return recordNumber;
        }

        if (forward)
        {
          // A negative stop number means there is no limit. With stop 10 and record 10 rejected,
          // the number becomes 11, which is past 10, so 11 is returned with reachedEnd set to
          // true.
          recordNumber++;
          if (stopRecordNumber >= 0 && recordNumber > stopRecordNumber)
          {
            if (logger.isDebugEnabled())
              logger.debug("End of records: the record number is " + recordNumber
                  + ". The stop record number is " + stopRecordNumber);
            evaluationPoint.setEvaluating(true);

            if (reachedEnd != null) reachedEnd.setValue(true);
            return recordNumber;
          }
        }
        else
        {
          // Going backward, the walk stops at record 0, or at or below the stop number, without
          // stepping further. With stop 4 and record 4 rejected, 4 is returned.
          if (recordNumber == 0 || (stopRecordNumber >= 0 && recordNumber <= stopRecordNumber))
          {
            if (logger.isDebugEnabled())
              logger.debug("End of records: the record number is " + recordNumber
                  + ". The stop record number is " + stopRecordNumber);
            evaluationPoint.setEvaluating(true);

            if (reachedEnd != null) reachedEnd.setValue(true);
            return recordNumber;
          }
          recordNumber--;
        }

        // The cursor is reset before the next candidate is advanced to, so state from the rejected
        // record does not carry over.
        evaluationPoint.reset();
        workerProgress.checkCancelled();
      }

    } catch (CrystalException e)
    {
      throw new DataEngineException("JRC00003189", "", e);
    }
  }

  GlobalFormulaState.Snapshot snapshotFor(GlobalFormulaState.Snapshot.WhenUsed when)
  {
    return this.globalFormulaState.snapshot(when);
  }

  @Override
  void invalidate()
  {
    // Besides the base state, this drops the job's value grids and the record count. The provider
    // is cleared through setRecordProvider, which also rebuilds the node cache and disposes the
    // provider. The refresh time and zone are cleared so that the next initializeDateTime takes
    // fresh values.
    super.invalidate();
    ValueGridManager valueGridHandler = this.dataSourceManager.getValueGridHandler();
    valueGridHandler.removeForJob(this);
    this.recordCount = 0;
    this.setRecordProvider((IRecordProvider) null);
    this.reportDateTime = null;
    this.timeZone = null;
  }

  void restoreFormulaState()
  {
    // The snapshot comes from the data-layer source, so without one the formula state is left as
    // it is.
    if (this.dataSource != null)
    {      
      this.globalFormulaState.restore(this.getFormulaSnapshot());
    }
  }

  @Override
  public GlobalFormulaState getFormulaState()
  {
    return this.globalFormulaState;
  }

  @Override
  public GlobalFormulaState.Snapshot getFormulaSnapshot()
  {  
    return this.dataSource.getFormulaSnapshot(this.getCaseId());
  }

  void setSnapshot(GlobalFormulaState.Snapshot snapshot)
  {
    // A null snapshot means the state is reloaded from the data layer, which happens only when a
    // data-layer source exists.
    if (snapshot == null)
    {
      this.restoreFormulaState();
    }
    else
    {
      this.globalFormulaState.restore(snapshot);
    }
  }

  int getRecordCount()
  {    
    return this.recordCount;
  }

  @Override
  public int getRowCount()
  {
    // With a provider still attached, getDataSource is called first, and its checked exceptions
    // come out as GeneralException. The count is then read from the data-layer source, not from
    // the recordCount field.
    if (this.hasRecordProvider())
    {
      try
      {
        this.getDataSource();
      }
      catch (CrystalException e)
      {
        throw new GeneralException("JRC99999999", null, e);
      }
    }
    if (this.dataSource == null)
    {
      throw new GeneralException("JRC99999999", null, DataEngineResources.getFactory(), "NoSavedData");
    }
    return this.dataSource.getRecordCount();
  }

  void handleNoChange()
  {
  }

  void handleReportChanges(ContextStateChange contextStateChange, BDPStateChange bdpStateChange, RDPStateChange rdpStateChange) 
  throws DataEngineException
  {
   logger.info("Data Source handling report changes.");
    // The source returns early only when all of these hold: a context definition exists, the BDP
    // change is not enabled, the RDP change has no data flags, a context change is given and has
    // no change, and the source is up to date. A null context change therefore always forces the
    // reset below.
    if (this.getContextDefinition() != null 
        && !bdpStateChange.isEnabled()
        && !rdpStateChange.hasDataFlags()
        && contextStateChange != null
        && !contextStateChange.hasAnyChange()
        && this.isUpToDate())
    {
      if(logger.isInfoEnabled()) logger.info("Everything is valid and there is nothing of interest left then can return.");
      return;
    }

    // Marking the source stale makes the next ensureOpen refresh it when a provider is waiting.
    // The node cache is rebuilt so that nodes from the old plan are not reused.
    this.setUpToDate(false);
    this.enableTwoPasses();
    // ensure the hierarchy cache is cleared
    this.hierarchyCursor = new ContextNodeCache(this.getReportDefinition()
        .getGroupCount(), this.getReportDefinition().getReportDocument()
        .getWorkerProgress());

    return;
  }

  CrystalValue getFieldValue(IField _field) throws FieldFetchException
  {
	  CrystalValue retObject = null;
	  IRow row = null;
	  IField realField = null;
    
	  try
      {
		  row = this.getCurrentRow();
		  // The field is resolved to the one the row actually holds. An unresolvable field fails
		  // before the row is read.
		  realField = FieldDefinition.resolveField(_field);
		  if (realField == null)
		  {
			  throw new FieldFetchException("JRC00003190", "", DataEngineResources.getFactory(),
					  "FailedToFetchFieldValues");
		  }
		  
		  retObject = row.getValue(realField);

		  // For a parameter whose list-of-values value is hidden, the returned value is replaced
		  // by its descriptions.
		  if (_field instanceof ParameterFieldDefinition && ((ParameterFieldDefinition) _field).isLOVValueHidden())
		  {
			  ParameterFieldDefinition paraFieldDef = (ParameterFieldDefinition) _field;
			  List values = null;
			  // Descriptions are available only when the row implements ValueDescriptionContext.
			  // Otherwise the list stays null and the result is an empty string.
			  if (row instanceof ValueDescriptionContext)
			  {
				  values = ((ValueDescriptionContext) row).getValueDescriptions(realField);
			  }
			  // When the parameter accepts the value list, the list is read back from the
			  // parameter, and the row's descriptions are kept if that read gives null.
			  if (paraFieldDef.setValueList((FormulaValue) retObject, values))
			  {
				  List newvalues = paraFieldDef.getValueList((FormulaValue) retObject);
				  if (newvalues != null)
				  {
					  values = newvalues;
				  }
				  
			  }
			  if (values == null || values.isEmpty())
			  {
				  return StringValue.fromString("");
			  }
	
			  // A multi-value parameter becomes an array, with a single result wrapped as a
			  // one-element array. A range parameter becomes a range value. Any other parameter
			  // takes the first description as a string.
			  if (paraFieldDef.allowsMultipleValues())
			  {
				  retObject = (CrystalValue) FormulaValueUtil.changeToCrystalValue(values, retObject, paraFieldDef.allowsRangeValues());
				  if (!(retObject instanceof ArrayValue))
				  {
					  retObject = ArrayValue.fromSingleValue((FormulaValue) retObject);
				  }
			  }
			  else if (paraFieldDef.allowsRangeValues())
			  {
				  retObject = (CrystalValue) FormulaValueUtil.changeToRangeValue(values, retObject);
			  }
			  else
			  {
				  retObject =  StringValue.fromString((String) values.get(0));
			  } 
		  }
      }
	  catch (CrystalException e)
	  {
		  throw new FieldFetchException("JRC00003191", "", e);
	  }
  return retObject;
  }

  private boolean evaluateGroupSelection(RecordCursor evalPoint) throws DataEngineException
  {
    if (logger.isDebugEnabled()) logger.debug("Evaluating group selection");

    try
    {
      boolean canKeepRecord = true;
      FormulaFieldDefinition groupSelectionFormula = this.getReportDefinition()
          .getGroupSelectionFormula();
      // A missing formula, or one with no code, keeps every record. Otherwise the formula is
      // evaluated as a boolean in a new DataContext at the cursor.
      if (!FormulaFieldDefinition.isNullOrNoCode(groupSelectionFormula))
      {
        canKeepRecord = groupSelectionFormula
            .evaluateBoolean(new DataContext(evalPoint, this, null, null));
      }
      if (logger.isDebugEnabled())
        logger.debug("Can Keep record: " + canKeepRecord
            + " The print time record number is " + evalPoint.getLevel());
      return canKeepRecord;
    }
    catch (CrystalException e)
    {
      logger.error("Failed to evaluate group selection formula.");
      throw new DataEngineException("JRC00000110", "", e);
    }
  }

  private void enableTwoPasses()
  {

    this.twoPassesNeeded = true;
    if (this.getDataSourceManager().isQueryInitialized())
    {
      if (logger.isDebugEnabled())
        logger.debug("Two passes are needed.  Using dummy values");
    }
    else
    {
       if (!this.isUpToDate()) { }

    }

  }

  public int getGroupCount()
  {
    // The count is the group level of the parameters' group path, not the number of groups in the
    // report definition.
    return this.state.getGroupLevel();
  }

  void setDirectoryEntry(DirectoryEntry entry)
  {
    CrystalAssert.ASSERT(this.directoryEntry != entry);
    this.directoryEntry = entry;
  }

  DirectoryEntry getDirectoryEntry()
  {
    return this.directoryEntry;
  }

  boolean hasSavedData()
  {
    if (this.state == null)
      return false;
    // Saved data is taken to exist when parameters are present and carry drill-down parameters.
    // loadHierarchyDepth reads hierarchy info only in that case.
    return this.state.getDrillDownParameters() != null;
  }

  @Override
  RDPQuery getQuery()
  {
    return this.dataSourceManager.getQuery();
  }

  @Override
  protected Context getDefaultContext()
  {
    // The default context belongs to the parameters' group path, which is the level this source
    // prints at.
    return this.getContextForGroup(this.getParameters().getDataSourceGroupPath());
  }

  private IRowSet getRowSet() throws DataEngineException
  {
	  // Null when there is no base context. Otherwise the row set comes from the base class for
	  // that context.
	  IRARowSet rowSet = null;
	  
	  Context context = this.getBaseContext();
    try
    {
      if (context != null)
      {
        rowSet = this.getRowSet(context);
      }
    }
    catch (CrystalException e)
    {
      throw new DataEngineException("JRC99999999", null, e);
    }
    return rowSet;
  }

  @Override
  public IRow getCurrentRow() throws DataEngineException
  {

    try
    {    	
    // A missing data-layer source raises the unchecked IllegalStateException, which passes through
    // the CrystalException handler. The row is read for this source's case id.
    if (this.dataSource == null)
    {
      throw new IllegalStateException("No real data source!");
    }
 	return this.dataSource.getRow(this.getCaseId());
    }
    catch (CrystalException e)
    {
      throw new DataEngineException("JRC00003192", "", e);
    }
  }

  @Override
  protected Context getContextForGroup(GroupPath groupPath)
  {
    GroupPath printTimePath = this.getParameters().getDataSourceGroupPath();

    // Groups above the print-time path's level, or on another branch, have no context here. With a
    // print-time path at level 2, a level 1 path gives null, and so does a level 3 path on a
    // different branch.
    if (groupPath.getGroupLevel() < printTimePath.getGroupLevel()
        || !(groupPath.isOnSameBranch(printTimePath)))
      return null;
    return super.getContextForGroup(groupPath);
  }

  Context getContextForRecord(int reportAreaDefID, int printTimeNumber) throws DataEngineException
  {
    // A column of -1 skips the column check in getContextAtLevel.
    return this.getContextAtLevel(reportAreaDefID, printTimeNumber, -1);
  } 

  Context getContextAtLevel(int reportAreaDefID, int printTimeNumber, int columnNumber)
      throws DataEngineException
  {

    GroupPath printTimePath = this.getParameters().getDataSourceGroupPath();

    // Area ids below the print-time level give null. At that exact level, a column given as 0 or
    // more that is shallower than the default context's hierarchy level also gives null. A
    // DataEngineException passes through unchanged, while any other CrystalException is wrapped.
    if (reportAreaDefID >= printTimePath.getGroupLevel())
    {
      if (reportAreaDefID == printTimePath.getGroupLevel() && columnNumber >= 0)
      {
        try
        {
          if (columnNumber < this.getNodeInfo(this.getDefaultContext()).getHierarchyInfo().getLevel())
            return null;
        }
        catch (DataEngineException dee)
        {
          throw dee;
        }
        catch (CrystalException e)
        {
          throw new DataEngineException("JRC00003193", null, e);
        }
      }

      ContextDefinition contextDefinition = this.getContextDefinition();
      // The print-time number is shifted by the record offset, which is 0 for a root source and
      // the section index for a sub source. A section index of 5 turns number 2 into 7.
      if (contextDefinition != null)
        return contextDefinition.getContext(reportAreaDefID,
        					printTimeNumber + this.getRecordOffset(), columnNumber);

    }
    return null;
  }

  IContextNode getNodeInfo(Context context) throws DataEngineException
  {
    try
    {
      // Data-layer failures and logon failures map to different codes for node and hierarchy
      // lookups alike.
      return this.getDataSource().getContextNode(context);
    }
    catch (DataLayerException e)
    {
      throw new DataEngineException("JRC00003197", "", e);
    }
    catch (LogonFailureException e)
    {
    	throw new DataEngineException("JRC00003198", "", e);
    }
  }

  IHierarchyInfo getHierarchyInfo(Context context) throws DataEngineException
  {
    try
    {
      return this.getDataSource().getHierarchyInfo(context);
    }
    catch (DataLayerException e)
    {
      throw new DataEngineException("JRC00003199", "", e);
    }
    catch (LogonFailureException e)
    {
    	throw new DataEngineException("JRC00003200", "", e);
    }
  }

  int getRecordOffset()
  {
    return 0;
  }

  int loadHierarchyDepth() throws DataEngineException
  {
    // Computed on the first call only. The value is -1 when there is no saved data or no hierarchy
    // info, and the hierarchy level of the default context otherwise.
    if (this.hierarchyDepth == Integer.MIN_VALUE)
    {
      this.hierarchyDepth = -1;

      if (this.hasSavedData())
      {
        IHierarchyInfo hierInfo = this.getHierarchyInfo(this.getDefaultContext());
        if (hierInfo != null) this.hierarchyDepth = hierInfo.getLevel();
      }
    }

    return this.hierarchyDepth;
  }

  private final static int OBJECT_VERSION = 4;

  @Override
  void saveState(ITslvOutputRecordArchive archive) throws SaveLoadException
  {
    // The archive layout is record 6300, holding the base state and the refresh time, then the
    // parameters, then record 6302 with the sub sources, then an empty record 6301. loadState
    // reads these in the same order, so the two methods must change together.
    archive.startRecord(6300, 3072, OBJECT_VERSION);

    super.saveState(archive);

    CrystalValue.StoreToArchive(this.reportDateTime, ValueType.dateTime, archive);

    archive.endRecord();

    this.getParameters().store(archive, this.getReportDocument());

    this.storeSubSources(archive);

    archive.startRecord(6301, 3072, 0);
    archive.endRecord();
  }

  private void storeSubSources(ITslvOutputRecordArchive archive) throws ArchiveException
  {
    archive.startRecord(6302, 3072, 4);
    // The count is written first, then each child's document index and its index in its own
    // manager. Two children write 2 followed by two such pairs.
    int nbrSubSources = this.subDataSources.size();

    archive.storeInt32(nbrSubSources);

    if (nbrSubSources > 0)
    {
    	for ( IDataSource dataSource : this.subDataSources )
        {
    		ReportDocument subRepDoc = dataSource.getReportDocument();
    		int docID = subRepDoc.getDocumentIndex();
    		DataSourceManager subDSObject = (DataSourceManager) subRepDoc.getDataSourceManager();
    		int dataSourceIndex = subDSObject.indexOfDataSource(dataSource);
          
    		archive.storeInt32(docID);
    		archive.storeInt32(dataSourceIndex);
        }
    }
    archive.endRecord();
  }

  private void loadSubSources(ITslvInputRecordArchive archive) throws ArchiveException
  {
    archive.loadNextRecord(6302, 3072,6001);
    int nbrSubSources = archive.loadInt32();
    if (nbrSubSources > 0)
    {
      for (int i = 0; i < nbrSubSources; i++)
      {
        ReportDataContext subDataSource = null;
        // Both integers are read for every entry, even when the child cannot be resolved, so the
        // archive stays aligned.
        int docID = archive.loadInt32();
        int dataSourceIndex = archive.loadInt32();
        ReportDocument mainRepDoc = this.reportDefinition.getReportDocument();
        // Children are resolved only from a main report's document. An index at or beyond the
        // sub-manager's count is skipped.
        if (mainRepDoc.isMainReport())
        {
          ReportDocument subRepDoc = mainRepDoc.getSubDocumentById(docID);

          DataSourceManager subManager = (DataSourceManager) subRepDoc.getDataSourceManager();
          if (dataSourceIndex < subManager.getDataSourceCount())
          {
            subDataSource = (ReportDataContext)subManager.getDataSourceAt(dataSourceIndex);
          }
        }
        if (subDataSource != null)
          this.addSubDataSource(subDataSource);
      }
    }
    archive.skipRestOfRecord();
  }

  static ReportDataContext loadDataSource(ITslvInputRecordArchive archive,
      EncryptionInfo encryption, ReportDocument repDoc, DataSourceParameters paramSource,
      DataSourceManager dsManager) throws SaveLoadException
  {
    // The document's own directory is passed so that the assertion at the start of loadState
    // holds.
    ReportDataContext dataSource = new ReportDataContext(dsManager, paramSource,
        repDoc.getDirectory());
    dataSource.loadState(archive, encryption, repDoc);
    return dataSource;
  }

  protected void loadState(ITslvInputRecordArchive archive, EncryptionInfo encryption,
      ReportDocument repDoc) throws SaveLoadException
  {
    if (logger.isInfoEnabled()) logger.info("Loading data source");
    CrystalAssert.ASSERT(this.directoryEntry == repDoc.getDirectory());
    archive.loadNextRecord(6300, 3072, 6001);
    super.loadState(archive);
    DateTimeValue temp = (DateTimeValue) CrystalValue.LoadFromArchive(ValueType.dateTime,
        archive);

    this.reportDateTime = temp;

    archive.skipRestOfRecord();

    // The parameters read from the archive replace those given to the constructor.
    this.state = DataSourceParameters.Load(archive, repDoc);
    this.loadSubSources(archive);

    archive.loadNextRecord(6301, 3072,6001);
    archive.skipRestOfRecord();

    // The processing state is fetched from the manager again after loading.
    this.processingState = this.dataSourceManager.getProcessingState();

  }

  void ensureSavedData() throws SaveLoadException
  {
    // Applies to a source marked up to date that has no data-layer source yet, as after loading
    // saved data. The record count is then taken from the row set.
    if (this.isUpToDate() && this.dataSource == null)
    {
      try
      {
        this.initializeDataSource();
        this.recordCount = this.getRowSet().getRowIndex();
      }
      catch (CrystalException e)
      {
        throw new SaveLoadException("JRC00003201", "", e);
      }
    }
  }

  @Override
  public void dependeeChanged(Object pDependee, ChangeType type, Object change)
  {
 

  }

  void releaseSubSources()
  {
    // Each child stops depending on this source and is released once, which balances the acquire
    // in addSubDataSource. The set is cleared afterward, outside the loop that reads it.
    for ( IDataSource dataSource : this.subDataSources)
      {
    	assert dataSource instanceof ReportDataContext;
        ReportDataContext reportDataSource = (ReportDataContext) dataSource;
        reportDataSource.removeDependent(this);
        reportDataSource.release();
      }
    this.subDataSources.clear();

  }

  boolean containsSubSource(ReportDataContext subDataSource)
  {
    return this.subDataSources.contains(subDataSource);
  }

  void updateSubSourceCounts()
  {
	  // Restamps every child with the current totalRecords, so the next releaseOrphanSources keeps
	  // all of them.
	  for ( IDataSource ds : this.subDataSources)
      {
		ReportDataContext reportDataSource = (ReportDataContext) ds;
        reportDataSource.setCounter(this.totalRecords);
      }
  }

  /**
   * Takes the next number of the main report's counter, so sub sources stamped before it are
   * released as orphans.
   */
  void updateTotalRecords()
  {
    this.totalRecords = this.getReportDocument().nextId();
  }

  int getTotalRecords()
  {
    return this.totalRecords;
  }

  int getCounter()
  {
    return this.counter;
  }

  void setCounter(int v)
  {
    this.counter = v;
  }

  /**
   * A run of records with the group levels at which it starts and ends and a hierarchy number per
   * group level. With first 10 and count 3, getLastRecord gives 12.
   */
  private class RecordRange
  {
    private int firstRecord = -1;
    private int recordCount = 0;
    private int startLevel = 0;
    private int endLevel = 0;

    private HierarchyLevels levels = HierarchyLevels.EMPTY;

    RecordRange(int first, int count)
    {
      this.firstRecord = first;
      this.recordCount = count;
    }

    int getFirstRecord()
    {
      return this.firstRecord;
    }

    int getLastRecord()
    {
      return this.firstRecord + this.recordCount - 1;
    }

    int getStartLevel()
    {
      return this.startLevel;
    }

    int getEndLevel()
    {
      return this.endLevel;
    }

    void setStartLevel(int level)
    {
      this.startLevel = level;
    }

    void setEndLevel(int level)
    {
      this.endLevel = level;
    }

    HierarchyLevels getLevels()
    {
      return this.levels;
    }

    void addLevel(int level, int number)
    {
      // withLevel returns a new value that has to be stored, so the field is reassigned.
      this.levels = this.levels.withLevel(level, number);
    }
  }

  private RecordRange buildRecordRange(int reportAreaDefID) throws DataEngineException
  {    
	IReportContextNode leaf = null;

    // The leaf is the node at the innermost group number, and the walk starts from its record
    // range.
    int groupCount = ReportHelper.getGroupAreaPairs(this.getReportDefinition()).size();

    try
    {
      leaf = this.getContextNodeByNumber(groupCount, reportAreaDefID);
    }
    catch (LogonFailureException e)
    {
      throw new DataEngineException("JRC00003202", null, e);
    }

    if (leaf == null)
    {
      throw new IllegalArgumentException("Invalid print time record number");
    }

    // The walk goes up through cached parents and stops above the print-time group level. Each
    // node that begins at the leaf's first record sets the start level, and each that ends at its
    // last record sets the end level. Leaf 10 to 12 at level 3 under a level 2 node covering 10 to
    // 20 gives start level 2 and end level 3.
    int start = leaf.getFirstIndex();
    int count = leaf.getCount();
    int last = start + count - 1;

    RecordRange info = new RecordRange(start, count);

    IReportContextNode currNode = null;
    currNode =  leaf;

    while (currNode != null)
    {     
      int printTimeGroupLevel = this.getParameters().getDataSourceGroupPath().getGroupLevel();
      int groupLevel = currNode.getGroupPath().getGroupLevel();      
      if (printTimeGroupLevel > groupLevel)
        break;
      int count2 = currNode.getCount();
      int start2 = currNode.getFirstIndex();
      if (start == start2)
        info.setStartLevel(groupLevel);
      if (last == start2 + count2 - 1)
        info.setEndLevel(groupLevel);

      
      // Each group level visited records its node's hierarchy level, which applyRecordRange later
      // copies to the cursor.
      int printTimetNumber = currNode.getHierarchyInfo().getLevel();
      info.addLevel(groupLevel, printTimetNumber);
      
      currNode = hierarchyCursor.getCachedParent(currNode);

    }
    assert info != null;
    return info;

  }

  void applyRecordRange(RecordCursor evaluationPoint) throws DataEngineException
  {
    // The cursor's level is the record number whose range is built.
    int recordNumber = evaluationPoint.getLevel();

    RecordRange range = this.buildRecordRange(recordNumber);

    // All three flags are cleared first, so they reflect this record alone. The first record of
    // the range gets a section change with the start level as its count, and the last record gets
    // a group change with the end level as its row index.
    evaluationPoint.setEvaluating(false);

    evaluationPoint.setSectionChanged(false);

    evaluationPoint.setGroupChanged(false);

    if (recordNumber == range.getFirstRecord() && range.getStartLevel() != -1)
    {
      evaluationPoint.setSectionChanged(true);
      evaluationPoint.setRecordCount(range.getStartLevel());
    }
    if (recordNumber == range.getLastRecord() && range.getEndLevel() != -1)
    {
      evaluationPoint.setGroupChanged(true);
      evaluationPoint.setRowIndex(range.getEndLevel());
    }

    // Hierarchy levels are numbered from 1, and each is copied to the cursor's hierarchy range.
    for (int level = 1; level <= range.getLevels().levelCount(); ++level)
    {
      evaluationPoint.setHierarchyRange(level, range.getLevels().levelOf(
          level));
    }

  }

  /**
   * Overridden to false by SubreportDataSource.
   */
  public boolean isRootSource()
  {
    return true;
  }

  /**
   * Only the drill-down SubreportDataSource is not a root source.
   */
  @Override
  public boolean isSubReport()
  {
    return !this.isRootSource();
  }

  /**
   * A root source is its own root and has no parent. SubreportDataSource overrides both.
   */
  public ReportDataContext getRootSource()
  {
    return this;
  }

  @Override
  public ReportDataContext getParent()
  {
    return null;
  }

  /**
   * A subreport processed separately keeps its own collection, created on first use. Every other
   * report shares the manager's collection. A subreport is processed separately when it is engine
   * compiled (linked to the main report): ContextPlanner then plans one context per data source,
   * each built from that source's collection.
   */
  DataReceiverFactoryCollection getDataReceiverFactories()
  {
    DataReceiverFactoryCollection factories;

    ReportDocument repDoc = this.dataSourceManager.getReportDocument();
    if (!repDoc.isMainReport() && repDoc.isEngineCompiled())
    {
      if (this.dataReceiverFactories == null)
      {
        this.dataReceiverFactories = new DataReceiverFactoryCollection();
      }
      factories = this.dataReceiverFactories;
    }
    else
    {
      factories = this.dataSourceManager.getDataReceiverFactories();
    }

    return factories;
  }

  void resetDataReceiverFactories()
  {
    ReportDocument repDoc = this.dataSourceManager.getReportDocument();
    // Mirrors getDataReceiverFactories: the manager's shared collection is cleared only for
    // reports that use it, and the private collection is always dropped so the next get creates a
    // new one.
    if (repDoc.isMainReport() || !repDoc.isEngineCompiled())
    {
      this.dataSourceManager.clearDataReceiverFactories();
    }
    this.dataReceiverFactories = null;
  }

  /**
   * Does nothing while a record provider is attached. Otherwise the collection is cleared and
   * rebuilt from every report object of every section, keyed by the section's number: 0 for the
   * report areas and the group's nesting level for group sections, the level SubtotalInfo reads
   * the factories back at.
   */
  void createDataReceivers() throws DataEngineException
  {
	if (hasRecordProvider())
		return;
	
	// The collection is cleared before rebuilding, so receivers from an earlier plan do not
	// remain.
	DataReceiverFactoryCollection factories = this.getDataReceiverFactories();
    // clear out existing collection
    factories.clear();

    // Add cross-tab and visualization data receivers
    for (Iterator<Section> sections = this.reportDefinition.getSections().iterator(); sections.hasNext();)
    {
      final Section section = sections.next();
      int encloseeAreaID = section.getNumber();

      for ( ReportObject reportObject : section.getReportObjects() )
      {
        IDataReceiverFactory recvFactory = null;
        try
        {
          if (reportObject instanceof CrossTabObject)
          {
        	  CrossTabObject xtabObject = (CrossTabObject) reportObject;
        	  recvFactory = this.createCrossTabReceiver(xtabObject);
          }
          else if (reportObject instanceof VisualizationObject)
          {

            VisualizationObject vizObject = (VisualizationObject) reportObject;
            // Visualizations get a receiver only when their value grid is enabled, which is the
            // same test getSecondPassValueGrid uses.
            if (this.hasSecondPass((AnalysisObject) vizObject))
            {
              recvFactory = this.createVisualizationReceiver(vizObject);
            }
          }
        }
        catch (TotallerException ex)
        {
          throw new DataEngineException("JRC99999999","",ex);
        }
        // A null factory, from an object that cannot be computed in the first pass or that already
        // has a grid, adds nothing.
        if (recvFactory != null)
          factories.add(encloseeAreaID, recvFactory);
      }
    }
  }

  private IDataReceiverFactory createCrossTabReceiver(CrossTabObject xtabObject)
      throws TotallerException, DataEngineException
  {
	  IDataReceiverFactory retVal = null;
    ValueGridManager valueGridHandler = this.dataSourceManager.getValueGridHandler();

    // A receiver is created only when the cross-tab can be computed in the first pass and the
    // manager has no grid for it in this source yet. Otherwise the grid is left to the second
    // pass.
    if (xtabObject.canCalculateInFirstPass() && !valueGridHandler.hasValueGrid(this, xtabObject))
    {
      retVal = CrossTabTotallerFactory.GetDataReceiverFactory(xtabObject, this,
          valueGridHandler);
    }
    return retVal;
  }

  private IDataReceiverFactory createVisualizationReceiver(VisualizationObject vizObject)
      throws TotallerException, DataEngineException
  {
	  IDataReceiverFactory recvFactory = null;
    ValueGridManager valueGridHandler = this.dataSourceManager.getValueGridHandler();
    // Detail visualizations follow the same first-pass rule, cross-tab visualizations use their
    // embedded cross-tab's receiver, and any other type gets none.
    ValueGridType type = vizObject.getGridType();
    if (type == ValueGridType.DETAIL)
    {
      if (vizObject.canCalculateInFirstPass() && !valueGridHandler.hasValueGrid(this, vizObject))
      {
        recvFactory = AnalysisObjectTotallerFactory.GetDataReceiverFactory(vizObject,
            this, valueGridHandler);
      }
    }
    else if (type == ValueGridType.CROSS_TAB)
    {
    	CrossTabValueGridDefinition definition = (CrossTabValueGridDefinition) vizObject.getValueGridDefinition();
      recvFactory = createCrossTabReceiver(definition.getCrossTab());
    }
    return recvFactory;
  }

  void releaseOrphanSources()
  {
    int counter = 0;
    // The iterator's remove keeps the loop valid while children are dropped. With totalRecords at
    // 7, a child stamped 5 is released and a child stamped 7 is kept.
    for (Iterator iterator = this.subDataSources.iterator(); iterator.hasNext();)
    {
      ReportDataContext reportDataSource = (ReportDataContext) iterator.next();
      if (reportDataSource.getCounter() < this.totalRecords)
      {
        iterator.remove();
        reportDataSource.removeDependent(this);
        reportDataSource.release();
        counter++;
      }
    }
    if (logger.isDebugEnabled())
      logger.debug("Released " + counter + " orphan subreport data sources");
  }

  void releaseInvalidSources()
  {
    int counter = 0;
    for (Iterator iterator = this.subDataSources.iterator(); iterator.hasNext();)
    {
      ReportDataContext reportDataSource = (ReportDataContext) iterator.next();
      // Children without a data-layer source or no longer up to date are removed, stop depending
      // on this source and are released.
      if (!reportDataSource.isSubreportValid())
      {
        iterator.remove();
        reportDataSource.removeDependent(this);
        reportDataSource.release();
        counter++;
      }
    }
    if (logger.isDebugEnabled())
      logger.debug("Released " + counter + " invalid subreport data sources");
  }

  public DateValue getDateValue()
  {
	  // Both parts come from getLastRefreshTime, which a sub source takes from its owner.
	  return this.getLastRefreshTime().getDateValue();
  }
  
  public TimeValue getTimeValue()
  {
	  return this.getLastRefreshTime().getTimeValue();
  }

  @Override
  public DateTimeValue getLastRefreshTime()
  {
    return this.reportDateTime;
  }

  @Override
  public String getTimeZone()
  {
    return this.timeZone;
  }

  /**
   * The number of records processed, kept in the processing state; 0 when there is no processing
   * state.
   */
  @Override
  public int getFieldCount()
  {
    int retVal = 0;
    if (this.processingState != null)
    {
      retVal = this.processingState.getProcessedCount();
    }
    return retVal;
  }

  /**
   * The number of the current record.
   */
  @Override
  public int getOrdinal()
  {
    return this.currentRecordNumber;
  }

  /**
   * The group number; V12BackwardRecordProvider copies it into the V12 provider info index.
   */
  @Override
  public int getIndex()
  {
    return this.groupNumber;
  }

  void syncProcessingState()
  {
    // The status numbers are copied only when both a provider and a processing state exist.
    // Otherwise the previous values stay.
    if (this.recordProvider != null && this.processingState != null)
    {
      // The provider info carries the three status numbers in recordCount, rowCount and
      // groupCount, in the order SavedDataConversion fills them.
      int processedCount = this.recordProvider.getProviderInfo().recordCount;
      this.processingState.setProcessedCount(processedCount);
      this.currentRecordNumber = this.recordProvider.getProviderInfo().rowCount;
      this.groupNumber = this.recordProvider.getProviderInfo().groupCount;
    }

  }

  public void initializeDateTime()
  {
    // The values are set once. Later calls keep them until invalidate clears the time.
    if (this.reportDateTime == null)
    {
      if (this.hasRecordProvider())
      {
        // The provider info carries the run time in timestamp and the time zone in reportName,
        // as DummyRecordProvider and RandomRecordProvider fill them.
        this.reportDateTime = this.recordProvider.getProviderInfo().timestamp;
        this.timeZone = this.recordProvider.getProviderInfo().reportName;
      }
      else
      {
        this.reportDateTime = DateTimeValue.now();
        this.timeZone = TimeZoneUtil.getMachineTimeZoneString();
      }
    }

  }
  void applyHierarchyLevels(RecordCursor evaluationPoint) throws DataEngineException
  {
	  // Every level from 1 to the level count is set to 0 on a new value, which is then stored
	  // back on the cursor, because withLevel does not change the cursor in place.
	  HierarchyLevels nodeLevels = evaluationPoint.getHierarchyLevels();
	  for(int level = 1; level <= nodeLevels.levelCount(); ++ level)
	  {
		  nodeLevels = nodeLevels.withLevel(level, 0);
	  }
	  evaluationPoint.setHierarchyLevels(nodeLevels);
  }
  
  @Override
  public Set<IDataSource> getChildDataSources()
  {
	// A read-only view, so callers cannot add or remove children without going through
	// addSubDataSource and the release methods.
	return Collections.unmodifiableSet(subDataSources);
  }
  
  public IRecordProvider createRecordProvider() throws DataEngineException
  {
	  IRecordProvider retObject = null;
    try
    {
    	// The data-layer source is cast to the advanced interface, and the provider is made for
    	// this source's case id.
    	retObject = ((IAdvancedDLDataSource) getDataSource()).getRecordProvider(this.getCaseId());
    }
    catch (DataLayerException e)
    {
      throw new DataEngineException("JRC99999999", "", e);
    }
    catch (LogonFailureException e)
    {
    	throw new DataEngineException("JRC99999999", "", e);
    }
    return retObject;
  }
  
  public Collection<Field> getFields()
  {
    // Null when there is no data-layer source.
    if (this.dataSource != null)
    {
      return ((IAdvancedDLDataSource)dataSource).getFields();
    }
    return null;
  }

  void setSavedData(ViewKey viewKey)
  {
    // The parameters are marked valid for the view key, and each child forwards the key to its own
    // children in turn.
    this.getParameters().makeValid(false, null, viewKey);
    this.propagateToSubSources(viewKey);
  }
  
  private void propagateToSubSources(ViewKey viewKey)
  {
	  for (IDataSource temp:this.subDataSources )
      {
		  ReportDataContext defaultSubDataSource = (ReportDataContext) temp;
		  defaultSubDataSource.setSavedData(viewKey);
      }
  }
  
  @Override
  boolean hasRecords() throws DataEngineException
  {
	  boolean retObject = false;
	  // With a provider attached, false is returned without asking the base class.
	  if (this.recordProvider != null)
      {
		  
      }
      else
      {
         retObject = super.hasRecords();
      }
    return retObject;
  }

  @Override
  DataSourceManagerCoordinator getCoordinator()
  {
    return this.dataSourceManager.getCoordinator();
  }
  
  /**
   * Once this data source is no longer in use, removes it from its manager,
   * releases its sub sources and drops the record provider.
   */
  @Override
  void release()
  {
    // The cleanup runs only when the base release leaves the source unused. Passing null to
    // setRecordProvider disposes the provider and rebuilds the node cache.
    super.release();
    if (!this.isInUse())
    {
      this.dataSourceManager.getValueGridHandler().removeForJob(this);
      this.dataSourceManager.removeDataSource(this);
      this.releaseSubSources();
      this.setRecordProvider((IRecordProvider) null);
    }
  }
  
  @Override
  protected List<CrystalValue> getDefaultParameterValues(String paramName) throws ParameterException
  {
    IFieldManager manager = this.getReportDefinition().getFieldManager();
    // Unlike getParameterValues, only findParameterFieldByName is tried, and an unknown name gives
    // null instead of an exception.
    ParameterFieldDefinition fieldDef = manager.findParameterFieldByName(paramName);
    if (fieldDef == null)
    {
      return null;
    }
    return this.getParameters().getParameterCurrentValue(fieldDef);
  }

  /**
   * A drill-down view of its owner's data. It reads the owner's rows through the same data-layer
   * source and case id, and it is marked up to date from the start.
   */
  private static class SubreportDataSource extends ReportDataContext
  {
	private final ReportDataContext owner;

    SubreportDataSource(ReportDataContext owner, DataSourceParameters state)
    {
      // The owner's manager and directory entry are reused. The owner then records this source as
      // a dependent before the data-layer source and case id are shared.
      super(owner.getDataSourceManager(), state, owner.getDirectoryEntry());
      assert owner != null;
      this.owner = owner;
      this.owner.addDependent(this);
      this.dataSource = owner.dataSource;
      this.setCaseId(owner.getCaseId());
      this.setUpToDate(true);
    }

    @Override
    public boolean isRootSource()
    {
      return false;
    }

    @Override
    public ReportDataContext getRootSource()
    {
      return owner.getRootSource();
    }

    @Override
    public ReportDataContext getParent()
    { return owner; }

    @Override
    public DateTimeValue getLastRefreshTime()
    {
      return owner.getLastRefreshTime();
    }

    @Override
    public String getTimeZone()
    {
      return owner.getTimeZone();
    }

    @Override
    public void initializeDateTime()
    {
      owner.initializeDateTime();
    }

    @Override
    int getRecordOffset()
    {
      // The section index from the drill-down parameters is the amount added to print-time numbers
      // in getContextAtLevel and createAnalysisValueGrid.
      return this.getParameters().getDrillDownParameters().getSectionIndex();
    }

    /**
     * Released (its count of uses at 0, as when a logon given again resets the data sources), the
     * sub source is cut again from its owner's data source, read again by the owner as needed, and
     * is up to date as when first cut; it has no refresh of its own.
     */
    @Override
    protected IDLDataSource getDataSource() throws DataEngineException, LogonFailureException
    {
      if (!this.isUpToDate())
      {
        this.dataSource = owner.getDataSource();
        this.setUpToDate(true);
      }
      return super.getDataSource();
    }

    @Override
    public void refreshInBackground() throws DataEngineException, LogonFailureException
    {
    	// A sub source cannot refresh on its own. Its data comes from its owner.
    	throw new DataEngineException("JRC00003181", "", DataEngineResources.getFactory(),
			      "CannotStartBackgroundProcessingOnDDDS");	
    }
    
    @Override
    void handleReportChanges(ContextStateChange contextStateChange, BDPStateChange bdpStateChange, RDPStateChange rdpStateChange) 
    throws DataEngineException
    {
    	// Report changes are handled by the root source, so the cache and state are reset at the
    	// top of the chain.
    	this.getRootSource().handleReportChanges(contextStateChange, bdpStateChange, rdpStateChange);
      return;
    }
  }

  /**
   * Called before a data processor's first move. This context keeps no group-selection results
   * between passes (evaluateGroupSelection evaluates the formula for each record it walks), so
   * there is nothing to reset.
   */
  void resetGroupSelectionMetadata()
  {
  }
}
