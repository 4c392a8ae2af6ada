package com.dranetor.reports.dataengine;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.DependencyNode;
import com.dranetor.reports.common.FieldInfo;
import com.dranetor.reports.common.ReportEvent;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.EncryptionContext;
import com.jalrolor.reports.reportdefinition.ParameterFieldDefinition;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportElementMarker;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.jalrolor.reports.reportdefinition.ParameterLinkObject;
import com.jalrolor.reports.reportdefinition.ParameterLinkItem;
import com.dranetor.reports.reportdefinition.Section;
import com.jalrolor.reports.reportdefinition.OlapGridObject;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.saveddata.SavedDataContext;
import com.jalrolor.reports.saveddata.StateChange;
import com.dranetor.reports.totaller.Totaller;
import com.dranetor.reports.totaller.TotalsSink;
import com.dranetor.reports.totaller.Grid;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.ReportSerializable;
import com.dranetor.reports.common.value.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * GridSource is the base of the data sources of the data engine.  It keeps the saved field context of the source, its parent, linked and
 * child sources, and reads and writes the links to its child sources.
 * </p>
 */
abstract class GridSource extends DependencyNode implements ReportElementMarker, ReportSerializable {
  /**
   * Model definition of this data source.
   */
  private final IReportDefinition reportDefinition;
  /**
   * Saved field context of this source; may be null.
   */
  private ReportFieldSet dataContext;
  
  /**
   * Manager of the data sources this source belongs to.
   */
  private final DataSourceManager engineSet;
  
  /**
   * OLE storage slot assigned for this data source.
   */
  protected DirectoryEntry storageEntry = null;
  
  /**
   * Value reported by hasAlerts().
   */
  private boolean flagHasAlerts = false;

  /**
   * Value reported by isEnabled().
   */
  protected boolean flagEnabled = false;
  
  /**
   * Value reported by isFiltered(), set through setFiltered().
   */
  private boolean flagFiltered = false;

  /**
   * Saved data context taken from the manager at construction.
   */
  protected final SavedDataContext valueConverter;
  /**
   * Parent source of this one, if any.
   */
  protected GridSource parentObject = null;  
  /**
   * A linked source, if any.
   */
  protected GridSource linkedObject = null;  

  /**
   * Index of the object which generated this source.
   */
  private int objectIndex;

  /**
   * Section id assigned by initSectionIndex().
   */
  private int sectionIndex;

  /**
   * Can this data source be saved?  Only subreport data engines may turn this off.
   */
  protected boolean flagSaveable = true;

  /**
   * Cached total count of the link head; Integer.MIN_VALUE while not yet computed.
   */
  protected int cachedResult = Integer.MIN_VALUE;
  
  /**
   * Collection of GridSources which derive from this one.
   */
  protected ArrayList childObjects = new ArrayList();
  
  /**
   * Begin or end execution of this engine.
   */
  abstract void setActive(boolean active);

  /**
   * @return The data interface of this engine.
   */
  abstract DataInterface getDataInterface();
  
  /**
   * @return Data provider for this engine.
   */
  abstract ValueStore getDataSource();

  /**
   * @return Formula state of this engine.
   */
  abstract GlobalFormulaState getDataSet();
  /**
   * Reinstates formulas to a snapshot previously saved.
   */
  abstract void restoreSnapshot(GlobalFormulaState.Snapshot la1);
  /**
   * Refreshes the data of this engine.
   */
  abstract void refreshData();

  /**
   * Returns a totaller of this engine.
   * 
   * @param groupCount First selector of the totaller.
   * @param totalType Second selector of the totaller.
   * @return Matching totaller, if any.
   */
  abstract Totaller getTotaller(int groupCount, int totalType);
  
  /**
   * Returns a totaller of this engine.
   * 
   * @param groupCount First selector of the totaller.
   * @param totalType Second selector of the totaller.
   * @param index Third selector of the totaller.
   * @return Matching totaller, if any.
   */
  abstract Totaller findTotaller(int groupCount, int totalType, int index);
  
  /**
   * Get a summary field's totaller, if any.
   * 
   * @param summary Target summary field to lookup
   * @return Totaller for the field.
   */
  abstract Totaller getTotallerFor(GroupPath summary);

  /**
   * Retrieve a particular value from the engine.
   * 
   * @param periodCount First selector of the value
   * @param periodIndex Second selector of the value
   */
  abstract GroupPath getFieldValue(int periodCount, int periodIndex);
    
  /**
   * Binds the totals for a field into a totals sink.
   * 
   * @param assignment Target summary field.
   * @param totals Holder to bind totaller values into.
   */
  abstract void bindTotals(GroupPath assignment, TotalsSink totals) throws TotallerException;

  /**
   * Creates a snapshot of the formula state.
   * 
   * @param refillMode When the snapshot is used.
   */
  abstract GlobalFormulaState.Snapshot createSnapshot(GlobalFormulaState.Snapshot.WhenUsed refillMode);

  /**
   * Retrieve up to a given number of records.
   * @param maxCount Maximum number of rows to request
   * @param cache Cache to hold data retrieved
   * @param fwdOnly Forward-only retrieval.
   * @param type The result caching method to be used
   * @param moveCursor Whether the cursor is moved.
   * @param rules Fetch rules.
   * @return Number of records retrieved.
   * @throws DataEngineException Any reason the request could not be serviced.
   */
  abstract int fetchPage(int maxCount, FormulaValueCache cache, boolean fwdOnly, int type, boolean moveCursor, com.dranetor.reports.common.fetch.FetchRules rules) throws DataEngineException;

  /**
   * Find the cell of a given field value.
   * 
   * @param cell Value to look up.
   * @return Cross-tab cell containing that value, if any.
   */
  abstract com.jalrolor.reports.dataengine.DrillDownParameters findCell(GroupPath cell) throws DataEngineException;

  /**
   * A particular summary field does or does not take its value from this grid source.
   * 
   * @param candidate summary field in question.
   * @return true if the field uses the grid source.
   */
  abstract boolean usesSummary(SummaryFieldDefinition candidate);

  abstract ChangeContext advanceRecord(ChangeContext context, int relativeIndex) throws ChangeException;

  abstract int getRowCount();

  abstract int getCount();

  abstract int getColumnCount();

  /**
   * Create a list of controls which link to this source.
   */
  abstract List collectObjects(com.jalrolor.reports.reportdefinition.Section options);

  /**
   * @return Head object of the link of this source.
   */
  abstract GridSource getLinkHead();

  /**
   * @return If true, this data source is linked.
   */
  abstract boolean isLinked();

  /**
   * Update a flag of this source.
   *
   * @param flag Flag to update.
   * @param state New state of the flag.
   * @throws DataEngineException If the update failed.
   */
  abstract void setFlag(int flag, boolean state) throws DataEngineException;

  /**
   * Apply changes to this source.
   * 
   * @param masks The changes to apply.
   * @throws DataEngineException If the changes could not be applied.
   */
  public abstract void applyChanges(StateChange masks) throws DataEngineException;

  /**
   * @param ready New ready state.
   */
  abstract void setReady(boolean ready);

  abstract void clearState();
  
  /**
   * Initializes this source.
   * @throws DataEngineException If initialization failed.
   */
  public abstract void initialize()
    throws DataEngineException;

  public abstract void writeGridState(ITslvOutputRecordArchive reporter, GroupPath query, int first, int second, int values[]) throws ArchiveException;

  abstract boolean isPendingSave();

  /**
   * Initialize a new engine.
   * 
   * @param reportDefinition Report definition this data source belongs to.
   * @param dataContext Saved field context of this source.
   * @param engiens Manager of the data sources.
   * @param storage OLE storage entry of this source.
   */
  GridSource(IReportDefinition reportDefinition, ReportFieldSet dataContext, DataSourceManager engiens, DirectoryEntry storage) {
    // Fields are assigned before engineSet is read on the next lines, so engiens must not be null.
    // valueConverter is fixed for the life of this source.
    this.reportDefinition = reportDefinition;
    this.dataContext = dataContext;
    this.engineSet = engiens;
    this.valueConverter = engineSet.getReportState();
    storageEntry = storage;
  }

  /**
   * @return Return datastore's report definition
   */
  public IReportDefinition getReportDefinition() {
    return reportDefinition;
  }
  
  /**
   * @return Saved field context of this source.
   */
  public ReportFieldSet getDataContext() {
    return dataContext;
  }
  
  /**
   * @return Root report document of the report definition.
   */
  public ReportDocument getBaseReportDefinition() {
    return reportDefinition.getReportDocument();
  }

  /**
   * @return Manager of the data sources this source belongs to.
   */
  public DataSourceManager getEngineSet() {
    return engineSet;
  }

  /**
   * @param parent Designated linked source.
   */
  void setLinkedObject(GridSource parent) {
    linkedObject = parent;
  }

  /**
   * Designates the parent of this source.  If the new parent is the linked source, the link is cleared and the source is not attached.
   *
   * @param parent Designated parent datasource, or null.
   */
  void setParentObject(GridSource parent) {
    // Setting the same parent again is a no-op, so the child list is never detached from and
    // reattached to the same parent.
    if (parentObject == parent)
      return;

    // The source is detached from its old parent before the field changes, so no old parent keeps
    // it as a child.
    if (parentObject != null)
      parentObject.detachChild(this);

    parentObject = parent;

    // A parent that is also the linked source replaces the link instead of adding a child entry. A
    // null parent with no linked source also returns here, where there is nothing to attach.
    if (parentObject == linkedObject) {
      linkedObject = null;
      return;
    }

    if (parentObject != null)
      parentObject.attachChild(this);
  }

  /**
   * @return False for this base class.
   */
  public boolean isOptional() {
    return false;
  }

  abstract boolean isReady();

  /**
   * @return Group count of the saved field context.
   */
  public int getDataCount() {
    // dataContext must be set here; this reads it without a null check.
    return dataContext.getGroupCount();
  }

  /**
   * Retrieve field information for a field from the saved data context.
   *
   * @param fieldInfo The field.
   * @return The field information.
   */
  FieldInfo convertValue(FieldDefinition2 fieldInfo) {
    return valueConverter.getFieldInfo(fieldInfo);
  }

  /**
   * Calculate the value of a field from current state.
   *
   * @param field Field to evaluate.
   * @return Value of the field.
   */
  public Value getValue(FieldDefinition2 field) {
    // subreport links take their value from the saved field context
    if (field instanceof ParameterFieldDefinition) {
      ParameterFieldDefinition link = (ParameterFieldDefinition)field;
      // The value comes from the saved field context matched to the link, not from the data
      // provider.
      ReportField src = getDataContext().getFieldFor(link);
      Value value = (src == null ? null : src.getCombinedValue());
      
      // no saved value: fall back to a value built from the field's default format
      if (value == null && getReportDefinition().getSortOrder().isEmpty()) {
        // The default-format value is used only while the report has no sort order. Otherwise a
        // missing saved value is returned as null.
        value = Value.fromFormat(field.getDefaultFormat());
      }
      return value;
    }
    else
      return getDataSource().getValue(field);
  }

  boolean hasAlerts() {
    return flagHasAlerts;
  }

  /**
   * Skipping is never possible, unless the derived class overrides this method.
   *
   * @param peekForward The parameter is ignored.
   * @return False. 
   */
  boolean canSkip(boolean peekForward) {
    return false;
  }

  /**
   * Is this datasource enabled?
   *
   * @return True if the datasource object is enabled.
   */
  boolean isEnabled() {
    return flagEnabled;
  }

  boolean isFiltered() {
    return flagFiltered;
  }

  void setFiltered(boolean filtered) {
    flagFiltered = filtered;
  }

  /**
   * @return True if the saved field context reports modified formulas.
   */
  boolean hasDataContext() {
    // dataContext must be set here; unlike hasDataLink, this does not check for null.
    return dataContext.isFormulasModified();
  }

  /**
   * @return True if this source has a data context and is not the link head.
   */ 
  boolean isDataOwner() {
    // Requires a non-null dataContext, because hasDataContext reads it directly.
    return hasDataContext() && !isLinkHead();
  }

  /**
   * @return True if the saved field context has sort options.
   */
  boolean hasDataLink() {
    if (dataContext == null )
      return false;
    return dataContext.getSortOptions() != null;
  }

  /**
   * @return True if this source has a data link and is its own link head.
   */
  boolean isLinkHead() {
    // Without a data link the answer is false and getLinkHead is not called at all.
    if (hasDataLink())
      return getLinkHead() == this;
    return false;
  }
  
  /**
   * Lookup linked engine's total count and cache it; -1 when it is not available.
   */
  private void computeCachedResult() {
    // A link head takes its count from the linked source rather than from itself.
    GridSource src = getLinkHead();
    if(isLinkHead()) {
      src = linkedObject;
    }
    com.jalrolor.reports.dataengine.DrillDownParameters ext = null;
    if(dataContext != null) {
      ext = dataContext.getSortOptions();
    }
   
    // Without a source or sort options the result is -1, so the cache never stays at
    // Integer.MIN_VALUE once computed.
    if(src == null || ext == null) {
      cachedResult = -1;
    }
    else {
      // The totaller is selected by the row index and group index of the saved sort options.
      Totaller tally = src.getTotaller(ext.getRowIndex(), ext.getGroupIndex());
      CrystalAssert.check(tally != null);
      if(tally != null)
        cachedResult = tally.getCount();
      else
        cachedResult = -1;
    }
  }
  
  /**
   * @param srcIndex Index to adjust.
   * @return The same index, unless a derived class overrides this.
   */
  int adjustIndex(int srcIndex) {
    return srcIndex;
  }

  /**
   * @return Cached total count of the link head, computed on first use.
   */
  int getCachedResult() {
    // Integer.MIN_VALUE marks "not yet computed". After the first call the value is either a
    // totaller count or -1.
    if(cachedResult == Integer.MIN_VALUE) {
      computeCachedResult();
      CrystalAssert.check(cachedResult != Integer.MIN_VALUE);
    }
    return cachedResult;
  }

  /**
   * Fill a field set for a subreport section from the current values of its linked fields.
   *
   * @param sets Resolver of the field sets of subreports.
   * @param context Formula context to evaluate fields in.
   * @param section Section of the subreport.
   * @param snapshot Formula snapshot stored into the field set.
   * @param idCache Field set to fill.
   * @throws DataEngineException If a field could not be evaluated.
   */
  static void saveObject(SubreportResolver sets, PageFormulaContext context, Section section, GlobalFormulaState.Snapshot snapshot, ReportFieldSet idCache) throws DataEngineException {

    CrystalAssert.check(context != null);
    CrystalAssert.check(section != null);
    CrystalAssert.check(sets != null);
    
    ReportDocument model = section.getSubreportDefinition();
    // The resolver's entry for the subreport's document is copied first. The linked fields
    // evaluated below are then added to that copy, and the snapshot is stored last.
    idCache.copyFrom(sets.findEntry(model));
    populateFields(section.getReportObjects(), ((IReportDefinition)model.getReportDefinition()).getFieldManager(), context, idCache);
    idCache.setChartOptions(snapshot);
  }
  /**
   * Add an entry for each of the given fields to a field set.
   * 
   * @param fields Collection of entries to add.
   * @param basis Definitions to look the linked fields up in.
   * @param warp Formula context to evaluate fields in.
   * @param ext Field set to fill.
   * @throws DataEngineException If one or more of the fields could not be evaluated against the current engine.
   */
  private static void populateFields(ParameterLinkObject fields, IFieldManager basis, PageFormulaContext warp, ReportFieldSet ext) throws DataEngineException {

    int count = fields.size();
    
    for (int idx = 0; idx < count; ++idx) {
      ParameterLinkItem ref = fields.getItem(idx);
      // Each entry's field number must resolve to a definition in the subreport, as the assertion
      // expects.
      ParameterFieldDefinition ctrl = basis.getDefinitionById(ref.getFieldNumber());
      CrystalAssert.check(ctrl != null);
      FieldDefinition2 src = ref.getPrimaryField();
      ReportField slot;
      if(src instanceof ParameterFieldDefinition) {
        // a linked field refers to the matching entry of the enclosing source's field context
        int id = ((ParameterFieldDefinition)src).getId();
        ReportField itm = warp.getReportContext().getDataContext().getFieldById(id);
        slot = new ReportField(ctrl, itm);
      }
      else {

        try {
          // Other fields are evaluated in the page context at this moment. A ChangeException is
          // wrapped so callers only handle DataEngineException.
          Value value = warp.getCurrentValue(src);
          slot = new ReportField(ctrl);
          slot.addValue(value);
        }
        catch (ChangeException ce) {
          throw new DataEngineException(ce);
        }
      }
      ext.addField(slot);
    }
  }

  /**
   * Add a child source.  A child is added only once.
   *
   * @param child New engine to attach.
   */
  void addChildObject(GridSource child) {
    // The child's object index is set to this source's section index even when the child is
    // already in the list.
    child.setObjectIndex(sectionIndex);
    // contains() uses equals, so adding the same child twice leaves one entry.
    if(!childObjects.contains(child)) {
      child.attachChild(this);
      childObjects.add(child);
    }
  }

  /**
   * Replace the saved field context by a copy of the given one.
   * 
   * @param ext Field set to copy.
   */
  void resetDataContext(ReportFieldSet ext) {
    // After this call the source holds a new set built from ext, not ext itself.
    dataContext = new ReportFieldSet(ext);
  }

  /**
   * Take a new section id from the report root.
   */
  void initSectionIndex() {
    // Every call takes a new id from the report root, so calling it again changes the section id.
    sectionIndex = getBaseReportDefinition().nextId();
  }

  /**
   * Retrieve a previously populated section id marker.
   *
   * @return Section id of this source.
   */
  int getSectionIndex() {
    return sectionIndex;
  }

  /**
   * Retrieve the object index.
   */
  int getObjectIndex() {
    return objectIndex;
  }

  /**
   * Set the object index of this source.
   */
  void setObjectIndex(int index) {
    objectIndex = index;
  }

  /**
   * Update the view and analysis states of the manager for this source.  With a data link and a parent, the states move to the parent;
   * otherwise they are removed.
   * 
   * @param removeLinks Passed on when removing the states.
   */ 
  void registerLinks(boolean removeLinks) {
    DataSourceManager engines = (DataSourceManager)getBaseReportDefinition().getDataStorage();
    ObjectInstanceCache oViews = engines.getViewStates();
    AnalysisGridManager oModels = engines.getAnalysisObjectStates();

    // The states move to the parent only when there is a data link, a parent, and removeLinks is
    // false. In every other case they are removed for this source.
    if (hasDataLink() && !removeLinks && parentObject != null) {
        oViews.rekey(this, parentObject);
        oModels.replaceSource(this, parentObject);
    }
    else {
        oViews.removeUnfinished(this, removeLinks);
        oModels.removeGridsForSource(this, removeLinks);
    }
  }
  
  /**
   * Activate the view states and refresh the analysis grids of this source.
   */
  void registerObject() {
    
      DataSourceManager engines = (DataSourceManager)getBaseReportDefinition().getDataStorage();
      ObjectInstanceCache oViews = engines.getViewStates();
      AnalysisGridManager oModels = engines.getAnalysisObjectStates();

      oViews.activateInstances(this);
      oModels.refreshGrids(this);
  }

  /**
   * Write out the report and index of each child engine, followed by an empty alert list and the saveable flag.
   */
  void writeChildren(ITslvOutputRecordArchive btw, EncryptionContext crypto) throws ReportException {

    int count = childObjects.size();
    // Layout: count, then per child a byte and a short, then a boolean, the alert count, the alert
    // strings, the saveable flag, and one byte per alert. readChildren reads the same order.
    btw.startRecord(66, 1793, 4);
    btw.storeInt32(count); 
    if(count > 0) {
      for(int idx = 0; idx < count; ++idx) {
        GridSource simul = (GridSource)childObjects.get(idx);
        ReportDocument obj = simul.getBaseReportDefinition();
        // The completeness byte is read back in readChildren as the subreport id of the child.
        int completeness = obj.isFinished() ;
        // The child's position in its own document's manager is written as a short, so it must fit
        // in 16 bits.
        int keepOffset = ((DataSourceManager)obj.getDataStorage()).indexOfItem((ReportElementMarker)simul);

        btw.storeInt8u(completeness);
        btw.storeInt16s(keepOffset);
      }
    }
    
    // readChildren reads this boolean only when the stream version is above 0.
    btw.storeBoolean(true);
    
    // alerts are not saved, so the list is always empty
    int alertCount = 0;
    btw.storeInt32(alertCount);
    
    // With alertCount at 0 this loop and the one below write nothing. They keep the layout the
    // same as the read side, which skips that many strings and bytes.
    for(int idx = 0; idx < alertCount; ++idx) {
      CrystalAssert.check(false, "Saving alerts not supported");
      btw.storeString("");
    }
    
    btw.storeBoolean(flagSaveable);
    // Only a SubreportDataEngine may be written as not saveable.
    CrystalAssert.check(flagSaveable || this instanceof SubreportDataEngine);

    for(int idx = 0; idx < alertCount; ++idx) {
        btw.storeInt8u(0);
    }
    btw.endRecord();
  }

  void readChildren(ITslvInputRecordArchive reader, EncryptionContext crypto, ReportDocument document) throws ReportException, ArchiveException {
    
    reader.loadRecord(66, 1793, 2);
    // With a count of 0 no child pairs follow, and reading continues with the trailing fields.
    int count = reader.loadInt32();
    
    if(count > 0) {
      for(int idx = 0; idx < count; ++idx) {
        // The byte and the short are read for every entry, even when no child is resolved, so the
        // stream stays in step.
        int inv = reader.loadInt8u();
        int id = reader.loadInt16s();
        
        GridSource child = null;
        ReportDocument obj = reportDefinition.getReportDocument();
          // Children are resolved only when the report root has subreport links. Otherwise the
          // pairs are read and dropped.
          if (obj.hasSubreportLinks()) {
            DataSourceManager mgr = (DataSourceManager)obj.getSubDocumentById(inv).getDataStorage();
            // An index at or beyond the manager's data source count leaves child null, and that
            // entry is skipped.
            if (id < mgr.getDataSourceCount() )
              child = (GridSource)mgr.getItem(id);
          }
        
        if(child != null)
          addChildObject(child);
      }
    }
    
    // Streams with version 0 end after the child pairs. The boolean, alerts, saveable flag and
    // alert bytes are read only for later versions.
    if(reader.getVersion() > 0) {
      CrystalAssert.check(reader.loadBoolean() || this instanceof SubreportDataEngine);
    }
    
    int alertCount = 0;
    if(reader.getVersion() > 0) {
      // skip the stored alerts
      alertCount = reader.loadInt32();
      
      for(int idx = 0; idx < alertCount; ++idx) {
        // Alert strings are skipped and never kept, matching the writer, which saves none.
        reader.skip();
      }
    }
    
    if(reader.getVersion() > 0) {
       // The saveable flag is restored from the stream. Only a SubreportDataEngine may read false.
       flagSaveable = reader.loadBoolean();
       CrystalAssert.check(flagSaveable || this instanceof SubreportDataEngine);
    }
    
    if(reader.getVersion() > 0) {
      // One byte per skipped alert follows the saveable flag and is discarded.
      for(int idx = 0; idx < alertCount; ++idx)
        reader.loadInt8u();
    }
    
    reader.skipRestOfRecord();
  }

  /**
   * Create a grid for a cross-tab object.
   * 
   * @param rowCount Number of levels of the grid.
   * @param descr Grid definition to construct the object from.
   * @param gm Formula context to use.
   * @param src Source to take information from.
   * @throws ChangeException If the grid could not be created.
   */
  abstract protected Grid createGrid(int rowCount, CrossTabObject descr, PageFormulaContext gm, DataProcessor2 src) throws ChangeException;

  /**
   * Create a simple grid for a cross-tab object.
   *
   * @param desc Grid definition for the control.
   * @param src Reference to the data processor.
   * @return The created grid.
   */
  protected abstract Grid createSimpleGrid(int rowCount, CrossTabObject desc, DataProcessor2 src) throws DataEngineException;

  /**
   * Build a totals grid through the grid stream of the manager.
   */
  Grid buildGridTotals(PageFormulaContext context, OlapGridObject manager) throws ChangeException {
    Grid grid = null;
    // The grid comes from the manager's parameter writer, not from this source. Its
    // DataEngineException is rethrown as a ChangeException to fit the caller's signature.
    OlapGridStream def = getEngineSet().getParameterWriter();
    try {
      grid = def.getOrCreateTotalsGrid(context, manager);
    }
    catch (DataEngineException err) {
      throw new ChangeException(err);
    }
    return grid;
  }

  /**
   * @return Base label index, 0 unless a derived class overrides this.
   */
  int getBaseIndex() {
    return 0;
  }

  /**
   * @return Format options of the manager.
   */
  @Override
  public com.dranetor.reports.common.format.FormatOptions getLocale() {
    return getEngineSet().getFormatOptions();
  }

  public DirectoryEntry getStorageEntry() {
    return storageEntry;
  }

  /**
   * Set the storage entry of this source.
   * 
   * @param entry The new storage entry; expected to differ from the current one.
   */
  public void setStorageEntry(DirectoryEntry entry) {
    // Setting the entry that is already held fails the assertion.
    CrystalAssert.check(this.storageEntry != entry);
    this.storageEntry = entry;
  }

  public void handleEvent(Object src, ReportEvent evt, Object arg2) {
  }

  /**
   * Hook for derived classes; does nothing by default.
   */
  void onLoad() throws ChangeException {
  }

  /**
   * Hook for derived classes; does nothing by default.
   */
  void onReset() {
  }
}
