/*
 * Holds the per-document data state of a DataSourceManager and splits it into owned and shared
 * parts. A root document owns the query, query data source, plan registry and view-entry managers
 * and the page formatter helper, while a subreport's coordinator forwards those calls to its
 * parent's coordinator. Parameter checks walk down through the subreport coordinators, but view
 * entries are kept on the root. Adopting a subreport moves its queries and data sources up and
 * drops its own references. saveState and saveCoordinatorState write fixed record sequences that
 * loadState and loadCoordinatorState read back in the same order.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.DataProcessingException;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.MissingParameterValuesException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.filemanagement.TempFileManager2;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IObjectInstanceManager;
import com.dranetor.reports.reportdefinition.IPageFormatterHelper;
import com.dranetor.reports.reportdefinition.IParameterManager;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataSourceManagerCoordinator
{
  /**
   * Fixed at construction; supplies this coordinator's report document, session, directory entry
   * and encryption info.
   */
  private final DataSourceManager dataSourceManager;
  private final ObjectInstanceManager objectInstances = new ObjectInstanceManager();
  private final ValueGridManager viewStates = new ValueGridManager();
  /**
   * Disposed only by disposeAll; releaseResources leaves the temporary files in place.
   */
  private final TempFileManager2 tempFileManager = new TempFileManager2();
  /**
   * Set by initReportDocumentState; the parameter checks below dereference it unchecked, so that
   * call must come first on this coordinator and on each subreport coordinator.
   */
  private ParameterFieldManager reportDocumentState;
  /**
   * Built lazily by getOrCreateDataSourceState or by loading, and set back to null on release.
   */
  private DynamicGraphicInstanceManager dataSourceState;
  /**
   * The getters below create these only while the document is root; a non-root coordinator can
   * still hold values loaded by loadState or made while it was root, which mergeQueriesIntoParent,
   * adoptSubreportState and resetAfterSave clear.
   */
  private QueryManager queryManager;
  private QueryDataSourceManager queryDataSourceManager;
  private QueryPlanRegistry valueStore;
  private ViewManager parameterEntries;
  /**
   * Created on first request and kept per coordinator, not shared with the root.
   */
  private GeneralDataSourceManager generalDataSourceManager;
  
  /**
   * Read and written only on the root coordinator, through the accessors below.
   */
  private IPageFormatterHelper pageFormatterHelper;
  private static final Logger logger = LogManager.getLogger("com.dranetor.reports.dataengine");
  
  DataSourceManagerCoordinator(final DataSourceManager dataSourceManager)
  {
    this.dataSourceManager = dataSourceManager;
  }

  ReportDocument getReportDocument()
  {
    return dataSourceManager.getReportDocument();
  }

  DataSourceManager getDataSourceManager()
  {
    return dataSourceManager;
  }

  IObjectInstanceManager getObjectInstanceManager()
  {
    return objectInstances;
  }

  ValueGridManager getViewStates()
  {
    return viewStates;
  }

  TempFileManager2 getTempFileManager()
  {
    return tempFileManager;
  }

  IParameterManager getParameterManager()
  {
    return reportDocumentState;
  }

  DynamicGraphicInstanceManager getDataSourceState()
  {
    return dataSourceState;
  }

  /**
   * Builds the state from the report definition and the manager's directory entry on first call;
   * later calls return the same instance until a release sets the field back to null.
   */
  DynamicGraphicInstanceManager getOrCreateDataSourceState()
  {
    if (dataSourceState == null)
    {
      dataSourceState = new DynamicGraphicInstanceManager(getReportDocument().getReportDefinition(), dataSourceManager.getDirectoryEntry());
    }
    return dataSourceState;
  }

  /**
   * The root coordinator owns and lazily creates the query manager; a subreport asks its parent's
   * coordinator, so the subreport and its root share one instance.
   */
  QueryManager getQueryManager()
  {
    if (getReportDocument().isRoot())
    {
      if (queryManager == null)
        queryManager = new QueryManager();
      return queryManager;
    }
    else
    {
      return getRootCoordinator().getQueryManager();
    }
  }

  /**
   * Same root ownership and lazy creation as getQueryManager.
   */
  QueryDataSourceManager getQueryDataSourceManager()
  {
    if (getReportDocument().isRoot())
    {
      if (queryDataSourceManager == null)
        queryDataSourceManager = new QueryDataSourceManager();
      return queryDataSourceManager;
    }
    else
    {
      return getRootCoordinator().getQueryDataSourceManager();
    }
  }

  /**
   * Same root ownership and lazy creation as getQueryManager.
   */
  QueryPlanRegistry getValueStore()
  {
    if (getReportDocument().isRoot())
    {
      if (valueStore == null)
        valueStore = new QueryPlanRegistry();
      return valueStore;
    }
    else
    {
      return getRootCoordinator().getValueStore();
    }
  }

  /**
   * Same pattern; on a subreport the assert demands that no entries of its own remain, which
   * adoptSubreportState and resetAfterSave ensure by nulling the field.
   */
  ViewManager getParameterEntries()
  {
    if (getReportDocument().isRoot())
    {
      if (parameterEntries == null)
      {
        parameterEntries = new ViewManager();
      }
      return parameterEntries;
    }
    else
    {
      assert (parameterEntries == null);
      return getRootCoordinator().getParameterEntries();
    }
  }

  /**
   * Unlike the query managers this one is per coordinator, and it is handed this coordinator to
   * work with.
   */
  public GeneralDataSourceManager getGeneralDataSourceManager()
  {
    if (generalDataSourceManager == null)
    {
      generalDataSourceManager = new GeneralDataSourceManager(this);
    }
    return generalDataSourceManager;
  }

  /**
   * The helper is stored only on the root, so setting it through a subreport changes what the root
   * returns.
   */
  void setPageFormatterHelper(IPageFormatterHelper helper)
  {
    if (getReportDocument().isRoot())
    {
      this.pageFormatterHelper = helper;
    }
    else
    {
      getRootCoordinator().setPageFormatterHelper(helper);
    }
  }

  IPageFormatterHelper getPageFormatterHelper()
  {
    if (getReportDocument().isRoot())
    {
      return pageFormatterHelper;
    }
    else
    {
      return getRootCoordinator().getPageFormatterHelper();
    }
  }

  /**
   * Replaces any earlier parameter state without clearing it; must run before the parameter checks
   * below.
   */
  void initReportDocumentState(ReportDocument document)
  {
    reportDocumentState = new ParameterFieldManager(document);
  }

  /**
   * The order of steps matters. First, closed views are pruned on both sides. Then the subreport's
   * parameter state for this document is carried into the root's entry. The subreport's entries
   * are then dropped, the document is attached as a child, its queries are merged upward, and the
   * root's entry is refreshed.
   */
  void adoptSubreportState(ReportDocument document) throws DataEngineException
  {
    // The subreport's coordinator is reached through the subreport's own DataSourceManager.
    DataSourceManagerCoordinator subCoordinator = ((DataSourceManager)document.getDataSourceManager()).getCoordinator();
    subCoordinator.getParameterEntries().removeClosedViews();
    getParameterEntries().removeClosedViews();

    // Both lookups run after pruning, so a closed view is never matched.
    ReportDataSource subItem = subCoordinator.getParameterEntries().findView(document);
    ReportDataSource mainItem = getParameterEntries().findView(getReportDocument());
    // The carry-over needs both entries; with either one missing nothing is applied.
    if (subItem != null)
    {
      DataSourceParameters subState = subItem.getViewDefinition().getDataSourceFor(document);
      if (mainItem != null)
        mainItem.applyRequest(subState, null);
    }
    // getParameterEntries asserts that a non-root coordinator holds no entries of its own, so the
    // subreport's manager is dropped before the document is attached.
    subCoordinator.parameterEntries = null;
    // mergeQueriesIntoParent does nothing while the document answers as root, so it runs after the
    // document has been attached as a child.
    getReportDocument().addChild(document);
    subCoordinator.mergeQueriesIntoParent();
    // The root's entry, made before the import, gets a data source for a subreport that brought
    // none, as a refresh before an export gives it.
    if (mainItem != null)
      mainItem.refresh();
  }

  /**
   * Clears per-run values but keeps the temporary files, the view-entry manager and the query
   * managers; the data source state is reset and then dropped, so the next
   * getOrCreateDataSourceState builds a fresh one.
   */
  void releaseResources()
  {
    viewStates.reset();
    objectInstances.clearInstances();
    if (reportDocumentState != null)
    {
      reportDocumentState.clearParameterFields();
    }
    if (dataSourceState != null)
    {
      dataSourceState.reset();
      dataSourceState = null;
    }
    if (generalDataSourceManager != null)
    {
      generalDataSourceManager.clear();
    }
  }

  /**
   * A fuller teardown than releaseResources: temporary files are disposed, the value grid manager
   * is closed rather than reset, and this coordinator's own view entries are cleared.
   */
  void disposeAll()
  {
    tempFileManager.dispose();
    viewStates.close();
    if (parameterEntries != null)
    {
      parameterEntries.clear();
    }
    objectInstances.clearInstances();
    if (reportDocumentState != null)
    {
      reportDocumentState.clearParameterFields();
    }
    if (dataSourceState != null)
    {
      dataSourceState.reset();
    }
    dataSourceState = null;
    if (generalDataSourceManager != null)
    {
      generalDataSourceManager.clear();
    }
  }

  /**
   * Depth-first over the subreport tree: true as soon as this document's parameter state or any
   * subreport's reports a modification, so the remaining subreports are not checked.
   */
  private boolean hasChangedParameters()
  {
    if (reportDocumentState.isModified())
    {
      return true;
    }
    int count = getReportDocument().getSubDocuments().size();
    for (int i = 0; i < count; i++)
    {
      if (getSubCoordinator(i).hasChangedParameters())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Same walk as hasChangedParameters, asking whether a prompt for parameter values is required
   * anywhere in the tree.
   */
  private boolean hasMissingParameterValues()
  {
    if (reportDocumentState.isPromptRequired())
    {
      return true;
    }
    int count = getReportDocument().getSubDocuments().size();
    for (int i = 0; i < count; i++)
    {
      if (getSubCoordinator(i).hasMissingParameterValues())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Clears the parameter fields of this document and, recursively, of each subreport below it.
   */
  void refreshParameterValues()
  {
    reportDocumentState.clearParameterFields();
    int count = getReportDocument().getSubDocuments().size();
    for (int i = 0; i < count; i++)
    {
      getSubCoordinator(i).refreshParameterValues();
    }
  }

  /**
   * Keeps only entries that belong to the parent document or to one of its subreports; on the root
   * (its one caller, DataSourceManager.checkSavedDataChanges, runs on the root) the root is that
   * document.
   */
  void removeForeignParameterEntries()
  {
    // On a subreport this is its parent; the entries are read from the root coordinator's manager
    // either way.
    ReportDocument parent = getReportDocument().isRoot() ? getReportDocument() : (ReportDocument) getReportDocument().getParent();
    ViewManager parameterEntries = getRootCoordinator().getParameterEntries();
    List items = parameterEntries.getViews();
    // Walks from the end so that removing an entry does not shift the indices still to be visited,
    // should getViews return the live list.
    for (int i = items.size() - 1; i >= 0; i--)
    {
      ReportDataSource item = (ReportDataSource)items.get(i);
      // Identity comparison: an entry survives only if its document is the same object as the
      // parent or one of the parent's direct subdocuments.
      if (item.getReportDocument() != parent)
      {
        boolean match = false;

        for (Iterator iterator = parent.getSubDocuments().iterator(); iterator.hasNext();)
        {
          ReportDocument report = (ReportDocument)iterator.next();
          if (item.getReportDocument() == report)
          {
            match = true;
            break;
          }
        }
        if (!match)
        {
          parameterEntries.removeView(item);
        }
      }
    }
  }

  /**
   * Drops entries whose view definition is no longer valid, except root-document entries that
   * still await resolving, which are kept whatever their state.
   */
  void removeInvalidQueries()
  {
    ViewManager parameterEntries = getRootCoordinator().getParameterEntries();
    List items = parameterEntries.getViews();
    for (int i = items.size() - 1; i >= 0; i--)
    {
      ReportDataSource item = (ReportDataSource)items.get(i);
      if (item.getReportDocument().isRoot() && item.needsResolve())
      {
        continue;
      }
      if (!item.getViewDefinition().isValidState())
      {
        parameterEntries.removeView(item);
      }
    }
  }

  /**
   * Only the root can report that a refresh is needed; on a subreport the answer is false. On the
   * root getParameterEntries creates the manager when absent, so the field is non-null past this
   * check.
   */
  boolean isParameterRefreshNeeded()
  {
    ReportDocument document = getReportDocument();
    if (document.isRoot() && getParameterEntries() != null)
    {
      assert (parameterEntries != null);
      boolean result = false;
      // A true result from the engine check skips the scan of view definitions.
      if (!document.isEngineReady())
      {
        result = true;
      }
      if (!result)
      {
        Iterator iterator = parameterEntries.getViews().iterator();
        while (iterator.hasNext())
        {
          ViewKey request = ((ReportDataSource)iterator.next()).getViewDefinition();
          if (!request.isValidState())
          {
            result = true;
            break;
          }
        }
      }
      // Checked even when the result is already true, so the change message is logged whenever
      // parameters changed.
      if (hasChangedParameters())
      {
        if (logger.isInfoEnabled())
          logger.info("Detected new parameter values - report parameters has changed");
        result = true;
      }
      return result;
    }
    return false;
  }

  /**
   * Precondition: a root document with a view-entry manager. The engine is finished first, each
   * view entry then goes through handleViewChange, and finally the parameter fields across the
   * tree are cleared.
   */
  void refreshReportParameters()
  {
    ReportDocument document = getReportDocument();
    assert (document.isRoot() && parameterEntries != null);
    document.finishEngine();
    assert (parameterEntries != null);
    if (parameterEntries != null)
    {
      Iterator backup = parameterEntries.getViews().iterator();
      while (backup.hasNext())
      {
        ReportDataSource snapshot = (ReportDataSource)backup.next();
        // Checked failures from a view change are rewrapped as GeneralException, so the first
        // failing entry ends the loop and the parameter fields are left as they were.
        try
        {
          dataSourceManager.handleViewChange(snapshot);
        }
        catch (DataEngineException error)
        {
          throw new GeneralException("JRC99999999", "", error);
        }
        catch (MissingParameterValuesException error)
        {
          throw new GeneralException("JRC99999999", "", error);
        }
      }
    }
    refreshParameterValues();
  }

  /**
   * Returns whether the report must be refreshed for the given parameters; null means nothing to
   * apply and gives false. Otherwise recompileAll is called first, with a flag saying whether the
   * comparison method changed.
   */
  boolean applyReportParameters(ViewKey parameters) throws DataEngineException
  {
    if (parameters == null)
    {
      return false;
    }
    boolean logical = dataSourceManager.getProcessingState().hasComparisonMethodChanged();
    dataSourceManager.recompileAll(logical);
    // Engine not ready, invalid parameters or changed parameter values each give true, tested in
    // that order.
    if (!getReportDocument().isEngineReady())
    {
      return true;
    }
    if (!parameters.isValidState())
    {
      if (logger.isInfoEnabled())
        logger.info("Report parameters is not valid");
      return true;
    }

    if (hasChangedParameters())
    {
      if (logger.isInfoEnabled())
        logger.info("Detected new parameter values - report parameters has changed");
      return true;
    }
    return false;
  }

  /**
   * previous fills the set with the fields whose values differ, and the result is true only if one
   * of them is a data parameter. For example, if only a non-data parameter differs, the set holds
   * that one field, isChangedParameterField returns false for it and the method returns false.
   */
  boolean parameterFieldsChanged(DataSourceParameters previous, DataSourceParameters parameters)
  {
    Set fields = new HashSet<>();
    if (previous.hasDifferentParameterValues(parameters, fields))
    {
      for (ParameterFieldDefinition field : (Set<ParameterFieldDefinition>)fields)
      {
        if (isChangedParameterField(field))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Finishes the engine, refreshes the damaged entry and validates it; returns false only when the
   * entry has no view definition, throws when any document in the tree still needs parameter
   * prompts, and otherwise returns true, even without a data context.
   */
  boolean handleReportChange(ReportDataSource damagedEntry) throws DataEngineException, MissingParameterValuesException
  {
    if (logger.isInfoEnabled())
      logger.info("Data Source Manager handling report changes");
    getReportDocument().finishEngine();
    if (logger.isInfoEnabled())
      logger.info("Validating report parameters");
    damagedEntry.refresh();
    ViewKey parameters = damagedEntry.getViewDefinition();
    if (parameters == null)
    {
      if (logger.isInfoEnabled())
        logger.info("Report parameters is null, nothing changed");
      return false;
    }
    if (hasMissingParameterValues())
    {
      throw new MissingParameterValuesException("JRC00000169");
    }
    ReportDataContext context = damagedEntry.getDataSource();
    if (context != null)
    {
      // The old parameters are copied before setSavedData replaces them, so the comparison sees
      // the values from before the change.
      DataSourceParameters previous = new DataSourceParameters(context.getParameters());
      context.setSavedData(parameters);
      dataSourceManager.rebuildDataSourceIndex();
      // Only a changed data parameter invalidates the context; other differences leave it valid
      // here.
      if (parameterFieldsChanged(previous, context.getParameters()))
      {
        context.invalidate();
      }
      try
      {
        getValueStore().prepareSources(context);
      }
      catch (DataProcessingException error)
      {
        throw new DataEngineException("JRC99999999", null, DataEngineResources.getFactory(), "FailedToBuildProcessingPlans");
      }
    }
    return true;
  }

  private boolean isChangedParameterField(FieldDefinition field)
  {
    if (!field.isParameterField())
    {
      return false;
    }
    return ((ParameterFieldDefinition)field).isDataParameter();
  }

  /**
   * Only the root stores view states; a subreport forwards the whole collection. An empty
   * collection returns before any manager is created, and each key then goes through
   * getOrCreateView.
   */
  void setUpViewStates(Collection<ViewKey> set) throws SaveLoadException
  {
    if (!getReportDocument().isRoot())
    {
      getRootCoordinator().setUpViewStates(set);
      return;
    }
    if (logger.isDebugEnabled())
      logger.debug("Setting up view states");
    int count = set.size();
    if (logger.isDebugEnabled())
      logger.debug("The number of report parameters is " + count);
    if (count == 0)
    {
      return;
    }
    if (parameterEntries == null)
    {
      parameterEntries = new ViewManager();
    }
    for (ViewKey parameters : (Collection<ViewKey>)(Collection)set)
    {
      assert (parameters != null);
      try
      {
        parameterEntries.getOrCreateView(parameters);
      }
      catch (CrystalException loadError)
      {
        // The first failing key stops the loop and is rethrown as a SaveLoadException; keys
        // handled before it keep their entries.
        logger.error("FailedToSetUpViewStates: get view state failed.");
        throw new SaveLoadException("JRC00000174", "", DataEngineResources.getFactory(), "FailedToSetUpViewStates", loadError);
      }
    }
  }

  /**
   * On the root each view entry is refreshed and stale plans are reset; on a subreport its own
   * query managers and entries are dropped so later calls forward to the root.
   */
  void resetAfterSave() throws SaveLoadException
  {
    if (getReportDocument().isRoot())
    {
      if (parameterEntries != null)
      {
        Iterator iterator = parameterEntries.getViews().iterator();
        while (iterator.hasNext())
        {
          ReportDataSource item = (ReportDataSource)iterator.next();
          try
          {
            item.refresh();
          }
          catch (DataEngineException error)
          {
            throw new SaveLoadException("JRC00000168", "", error);
          }
        }
      }
      try
      {
        getValueStore().resetStalePlans();
      }
      catch (DataProcessingException error)
      {
        throw new SaveLoadException("JRC00003146", "", error);
      }
    }
    else
    {
      queryManager = null;
      queryDataSourceManager = null;
      valueStore = null;
      parameterEntries = null;
    }
  }

  /**
   * Record layout: a header record holding one boolean for whether this coordinator owns a query
   * manager, the queries when it does, then an empty closing record. loadState reads the same
   * records in the same order, so both must change together.
   */
  void saveState(ITslvOutputRecordArchive ar) throws SaveLoadException
  {
    ar.startRecord(6602, (short)3072, 1);
    boolean happy = queryManager != null;
    ar.storeBoolean(happy);
    ar.endRecord();
    if (happy)
    {
      saveQueries(ar);
    }

    ar.startRecord(6603, (short)3072, 0);
    ar.endRecord();
  }

  void loadState(ITslvInputRecordArchive ar) throws SaveLoadException
  {
    // The boolean read here decides whether queries follow, mirroring the flag written by
    // saveState.
    ar.loadNextRecord(6602, (short)3072, 6001);
    boolean queriesOwnedByReportDocument = ar.loadBoolean();
    ar.skipRestOfRecord();
    if (queriesOwnedByReportDocument)
    {
      loadQueries(ar);
    }

    ar.loadNextRecord(6603, (short)3072, 6001);
    ar.skipRestOfRecord();
  }

  /**
   * Layout: a header record with two booleans (data source state present, query data sources
   * present), then query data sources if flagged, report parameters (written only on the root),
   * field values, view states, data source state if flagged, and an empty closing record.
   */
  void saveCoordinatorState(ITslvOutputRecordArchive ar) throws SaveLoadException
  {
    ar.startRecord(6604, (short)3072, 1);
    boolean hasDataSource = dataSourceState != null;
    ar.storeBoolean(hasDataSource);
    boolean happy = queryDataSourceManager != null;
    ar.storeBoolean(happy);
    ar.endRecord();

    if (happy)
    {
      saveQueryDataSources(ar);
    }
    saveReportParameters(ar);
    saveFieldValues(ar);
    saveViewStates(ar);
    if (hasDataSource)
    {
      saveDataSourceState(ar);
    }

    ar.startRecord(6605, (short)3072, 0);
    ar.endRecord();
  }

  /**
   * Reads the same sequence as saveCoordinatorState. Query data sources need the query manager, so
   * loadState must have run first on this coordinator whenever that flag is set.
   */
  void loadCoordinatorState(ITslvInputRecordArchive ar) throws SaveLoadException
  {
    ar.loadNextRecord(6604, (short)3072, 6001);
    boolean hasDataSourceState = ar.loadBoolean();
    boolean hasQueryDataSources = ar.loadBoolean();
    ar.skipRestOfRecord();
    if (hasQueryDataSources)
    {
      loadQueryDataSources(ar);
    }
    loadReportParameters(ar);
    loadFieldValues(ar);
    loadViewStates(ar);
    if (hasDataSourceState)
    {
      loadDataSourceState(ar);
    }
    ar.loadNextRecord(6605, (short)3072, 6001);
    ar.skipRestOfRecord();
  }

  /**
   * Uses this coordinator's own query manager when it has one, as after loading a subreport, and
   * otherwise the root's.
   */
  int indexOfQuery(RDPQuery query)
  {
    if (queryManager != null)
    {
      return queryManager.indexOfQuery(query);
    }
    return getQueryManager().indexOfQuery(query);
  }

  RDPQuery getQueryAt(int index)
  {
    if (queryManager != null)
    {
      return queryManager.getQuery(index);
    }
    return getQueryManager().getQuery(index);
  }

  /**
   * Moves a subreport's queries, and the data sources mapped to them, into the root's managers,
   * then drops its own query manager, query data source manager and plan registry so later lookups
   * go to the root. Nothing happens on the root or when this coordinator holds no queries.
   */
  void mergeQueriesIntoParent()
  {
    if (getReportDocument().isRoot())
    {
      return;
    }
    if (queryManager == null)
    {
      return;
    }
    QueryManager parentQueries = getRootCoordinator().getQueryManager();
    QueryDataSourceManager parentQueryDataSources = getRootCoordinator().getQueryDataSourceManager();

    for (RDPQuery query : queryManager.getQueries())
    {
      parentQueries.addQuery(query);
    }

    // Indices run over this coordinator's own query list; queries without a data source are not
    // copied.
    int queries = queryManager.getQueries().size();
    if (queryDataSourceManager != null)
    {
      for (int i = 0; i < queries; i++)
      {
        RDPQuery query = queryManager.getQuery(i);
        if (queryDataSourceManager.get(query) != null)
        {
          parentQueryDataSources.put(query, queryDataSourceManager.get(query));
        }
      }
    }
    queryManager = null;
    queryDataSourceManager = null;
    valueStore = null;

  }

  /**
   * Steps a single level: a subreport's parent coordinator is taken to be the root.
   */
  private DataSourceManagerCoordinator getRootCoordinator()
  {
    if (getReportDocument().isRoot())
    {
      return this;
    }
    else
    {
      DataSourceManager parent = (DataSourceManager)((ReportDocument) getReportDocument().getParent()).getDataSourceManager();
      return parent.getCoordinator();
    }
  }

  /**
   * index is a position in this document's subdocument list and must be below its size.
   */
  private DataSourceManagerCoordinator getSubCoordinator(int index)
  {
    DataSourceManager manager = (DataSourceManager)((ReportDocument)getReportDocument().getSubDocuments().get(index)).getDataSourceManager();
    return manager.getCoordinator();
  }

  private void saveQueries(ITslvOutputRecordArchive ar) throws SaveLoadException
  {
    if (queryManager != null)
    {
      DirectoryEntry dir = getReportDocument().getDirectory();
      queryManager.save(ar, dir);
    }
  }

  private void saveQueryDataSources(ITslvOutputRecordArchive ar) throws SaveLoadException
  {
    if (queryDataSourceManager != null)
    {
      assert (queryManager != null);
      DirectoryEntry dir = getReportDocument().getDirectory();
      queryDataSourceManager.save(ar, dir, queryManager);
    }
  }

  private void loadQueries(ITslvInputRecordArchive ar) throws SaveLoadException
  {
    queryManager = QueryManager.load(ar, getReportDocument().getDirectory(), dataSourceManager.getSession());
  }

  /**
   * The loaded data sources are resolved against the query manager that loadQueries set, hence the
   * assert.
   */
  private void loadQueryDataSources(ITslvInputRecordArchive ar) throws SaveLoadException
  {
    assert (queryManager != null);
    queryDataSourceManager = QueryDataSourceManager.load(ar, getReportDocument().getDirectory(), getTempFileManager(), queryManager, getReportDocument().getWorkerProgress(), getDataSourceManager().getSession());
  }

  private void saveFieldValues(ITslvOutputRecordArchive ar) throws SaveLoadException
  {
    objectInstances.save(ar, getReportDocument(), dataSourceManager.getEncryptionInfo());
  }

  private void loadFieldValues(ITslvInputRecordArchive ar) throws SaveLoadException
  {
    objectInstances.load(ar, getReportDocument(), dataSourceManager.getEncryptionInfo());
  }

  private void saveViewStates(ITslvOutputRecordArchive ar) throws SaveLoadException
  {
    viewStates.save(ar, getReportDocument());
  }

  private void loadViewStates(ITslvInputRecordArchive ar) throws SaveLoadException
  {
    getViewStates().load(ar, getReportDocument());
  }

  /**
   * Only the root writes this block: a count record, each view definition saved in turn, then an
   * empty closing record; a subreport writes nothing, matching loadReportParameters, which also
   * returns early there.
   */
  private void saveReportParameters(ITslvOutputRecordArchive ar) throws SaveLoadException
  {
    ReportDocument rootDoc = getReportDocument();
    if (!rootDoc.isRoot())
    {
      return;
    }
    ar.startRecord(8960, (short)3072, 4);
    List<ViewKey> list = new ArrayList<>();
    if (parameterEntries != null)
    {
      Iterator iterator = parameterEntries.getViews().iterator();
      while (iterator.hasNext())
      {
        ReportDataSource item = (ReportDataSource)iterator.next();
        list.add(item.getViewDefinition());
      }
    }
    ar.storeInt32(list.size());
    ar.endRecord();
    for (Iterator iterator = list.iterator(); iterator.hasNext(); )
    {
      ViewKey request = (ViewKey)iterator.next();
      request.save(ar, rootDoc);
    }
    ar.startRecord(8961, (short)3072, 0);
    ar.endRecord();
  }

  private void loadReportParameters(ITslvInputRecordArchive ar) throws SaveLoadException
  {
    ReportDocument rootDoc = getReportDocument();
    if (!rootDoc.isRoot())
    {
      return;
    }
    if (logger.isInfoEnabled())
      logger.info("Loading report parameters");
    ar.loadNextRecord(8960, (short)3072, 8961);
    int count = ar.loadInt32();
    ar.skipRestOfRecord();
    if (logger.isDebugEnabled())
      logger.debug("The number of report parameters loaded is " + count);
    // The definitions are read in the order they were saved and then registered through
    // setUpViewStates.
    List<ViewKey> items = new ArrayList<>();
    for (int i = 0; i < count; i++)
    {
      ViewKey request = null;
      request = ViewKey.load(ar, rootDoc);
      assert (request != null);
      items.add(request);
    }
    setUpViewStates((Collection)items);

    ar.loadNextRecord(8961, (short)3072, 8961);
    ar.skipRestOfRecord();
  }

  private void saveDataSourceState(ITslvOutputRecordArchive ar) throws SaveLoadException
  {
    if (dataSourceState != null)
    {
      dataSourceState.store(ar);
    }
  }

  private void loadDataSourceState(ITslvInputRecordArchive ar) throws SaveLoadException
  {
    dataSourceState = DynamicGraphicInstanceManager.load(ar, getReportDocument().getReportDefinition(), getReportDocument().getDirectory());
  }

  /**
   * Removes unusable entries from this coordinator's own query data source manager; does nothing
   * when it has none.
   */
  void flushQueryDataSources()
  {
    if (queryDataSourceManager != null)
    {
      queryDataSourceManager.removeUnusable();
    }
  }

  /**
   * Prunes closed views in the root's entries, then refreshes dirty sources only if the general
   * manager has been created.
   */
  void releaseDataSources()
  {
    getParameterEntries().removeClosedViews();
    if (generalDataSourceManager != null)
    {
      generalDataSourceManager.refreshDirtySources();
    }
  }
}
