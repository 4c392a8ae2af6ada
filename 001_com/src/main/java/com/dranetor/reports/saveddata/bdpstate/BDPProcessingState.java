/*
 * Keeps the processing state derived from a processing plan: one ContextProcessingState per
 * context level, the plan's database and SQL expression fields, and a FieldOffsetItem for each
 * stored field. update() first reconciles the context states with a new plan and recomputes field
 * offsets when database fields changed. It then works out whether the contexts lay out their
 * fields differently, and only then applies each context's change. save() and load() write and
 * read the same sequence of records, and load() rebuilds the offset map afterwards, so the two
 * must keep the same order. The plan reference set by update() or load() is dereferenced by the
 * private helpers, so one of those must run first.
 */
package com.dranetor.reports.saveddata.bdpstate;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.DatabaseField;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.PlatformInfo;
import com.torvevia.reports.dpom.processingplan.ProcessingPlan;
import com.torvevia.reports.dpom.processingplan.changes.BDPStateChange;
import com.torvevia.reports.dpom.processingplan.changes.ContextStateChange;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.offsetmanager.BDPFieldOffsetManager;
import com.dranetor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public final class BDPProcessingState {
  private static final Logger LOG = Logger.getLogger("com.dranetor.reports.saveddata.bdpstate");

  /**
   * Keyed by context level, the id each state reports; update() adds, keeps or drops entries to
   * match the plan's contexts.
   */
  private Map<Integer, ContextProcessingState> contextStates = new HashMap();
  /**
   * Database fields followed by SQL expression fields of the current plan, rebuilt in place by
   * refreshFields().
   */
  private List<Field> fields = new ArrayList();
  /**
   * Created on the first offset rebuild and reset rather than replaced afterwards; each placed
   * field adds one row to it.
   */
  private RecordLayout recordLayout = null;

  private final PlatformInfo platformInfo = new PlatformInfo();

  private final BDPFieldOffsetManager fieldOffsetManager;

  private ProcessingPlan processingPlan;

  /**
   * Lookup from a stored field to its offset item, filled only by placeField() and cleared at the
   * start of each rebuild.
   */
  private Map<Field, FieldOffsetItem> fieldOffsetItems = new HashMap();

  private final WorkerProgress workerProgress;
  /**
   * True when the plan's contexts do not share one field layout; set by computeLayoutDiffers()
   * during update().
   */
  private boolean layoutDiffers = false;

  public BDPProcessingState(WorkerProgress workerProgress) {
    this.fieldOffsetManager = new BDPFieldOffsetManager();
    this.workerProgress = workerProgress;
  }

  public WorkerProgress getProgress() {
    return this.workerProgress;
  }

  public void update(ProcessingPlan processingPlan, BDPStateChange stateChange)
          throws SavedDataException {
    if (LOG.isInfoEnabled()) {
      LOG.info("Asking BDPProcessingState to handle state changes");
    }

    this.processingPlan = processingPlan;
    // Removals are collected first because removing from the map while iterating its values view
    // would throw ConcurrentModificationException.
    List<ContextProcessingState> markedForRemoval = new ArrayList();

    for (ContextProcessingState contextState : this.contextStates.values()) {
      int contextLevel = contextState.getContextId();
      ContextDefinition contextDef = this.processingPlan.getContextDefinition(contextLevel);

      if (contextDef == null)
        markedForRemoval.add(contextState);
      else {
        contextState.setDefinition(contextDef);
      }
    }

    for (ContextProcessingState contextState : markedForRemoval) {
      this.contextStates.remove(Integer.valueOf(contextState.getContextId()));
    }

    for (ContextDefinition contextDef : this.processingPlan.getContexts()) {
      // Existing states keep their data and only got a new definition above; new context levels
      // get a fresh state bound to this owner.
      if (this.contextStates.get(contextDef.getContextLevel()) == null) {
        ContextProcessingState contextState = new ContextProcessingState(contextDef, this);
        this.contextStates.put(contextDef.getContextLevel(), contextState);
      }
    }

    refreshFields();

    // Offsets are recomputed only when the change reports altered database fields; otherwise the
    // previous offset items stay, even though the field list was refreshed.
    updateOffsets(stateChange);
    // Called on every update, whether or not the layout was recomputed.
    this.fieldOffsetManager.ensureMinimumLength();

    computeLayoutDiffers();

    // Each change is applied to the state for its id, which relies on the reconciliation above
    // having created a state for every plan context; a change naming an id with no state would end
    // in a NullPointerException.
    assert (this.contextStates.size() == stateChange.getContextChanges().size());
    for (ContextStateChange contextStateChange : stateChange.getContextChanges())
      this.contextStates.get(contextStateChange.getStateId()).applyChange(
              this.processingPlan.getContextDefinition(contextStateChange.getStateId()),
              contextStateChange);
  }

  private void refreshFields()
  {
    this.fields.clear();
    this.fields.addAll(this.processingPlan.getDatabaseFields());
    this.fields.addAll(this.processingPlan.getSQLExpressionFields());
  }

  private void updateOffsets(BDPStateChange stateChange)
  {
    if (!stateChange.isDatabaseFieldsChanged())
    {
      return;
    }

    // The manager computes its items from both field lists; rebuildOffsets() then reads those
    // items back.
    this.fieldOffsetManager.computeLayout(
            this.processingPlan.getDatabaseFields(), 
      this.processingPlan.getSQLExpressionFields());

    rebuildOffsets();
  }

  private void rebuildOffsets()
  {
    // Clearing first matters because placeField() rejects a field that already has an entry.
    this.fieldOffsetItems.clear();

    refreshFields();

    if (this.recordLayout == null) {
      this.recordLayout = new RecordLayout();
    }
    else {
      this.recordLayout.reset();
    }

    // Database field items are placed before SQL expression items; two database items and one
    // expression item add three rows.
    for (FieldOffsetItem offsetItem : this.fieldOffsetManager.getDatabaseFieldItems()) {
      assignOffset(offsetItem);
    }

    for (FieldOffsetItem offsetItem : this.fieldOffsetManager.getSqlExpressionFieldItems())
      assignOffset(offsetItem);
  }

  private void assignOffset(FieldOffsetItem fieldOffsetItem)
  {
    CrystalAssert.ASSERT(fieldOffsetItem != null, "The field offset item is null.");
    // A null field is reported through the assert and then skipped, so it adds no row and gets no
    // map entry.
    if (fieldOffsetItem.getField() == null) {
      CrystalAssert.ASSERT(false, "The field offset item's field definition is null.");
      return;
    }
    placeField(fieldOffsetItem);
  }

  private void placeField(FieldOffsetItem fieldOffsetItem)
  {
    CrystalAssert.ASSERT(this.recordLayout != null, "The record layout is null.");
    CrystalAssert.ASSERT(fieldOffsetItem != null, "The field offset item argument is null.");
    Field field = fieldOffsetItem.getField();

    // A field placed twice in one rebuild throws IllegalArgumentException instead of overwriting
    // its item.
    if (this.fieldOffsetItems.containsKey(field))
    {
      throw new IllegalArgumentException();
    }

    // Stored in the record = not aggregate: BDPFieldOffsetManager.computeLayout gives aggregate
    // database fields no space in the record.
    if (!field.isAggregate())
    {
      int intermediateRowNumber = this.recordLayout.getRowCount();
      this.recordLayout.setRowCount(intermediateRowNumber + 1);

      this.fieldOffsetItems.put(field, fieldOffsetItem);
    }
    else
    {
      // An aggregate field here only fails the assert; it gets no row and no map entry, so
      // getFieldOffsetItem() returns null for it.
      CrystalAssert.ASSERT(false);
    }
  }

  public ProcessingPlan getProcessingPlan() {
    return this.processingPlan;
  }

  public BDPFieldOffsetManager getFieldOffsetManager() {
    return this.fieldOffsetManager;
  }

  public Collection<ContextProcessingState> getContextStates() {
    return Collections.unmodifiableCollection(this.contextStates.values());
  }

  public ContextProcessingState getContextState(int contextLevel) {
    return this.contextStates.get(Integer.valueOf(contextLevel));
  }

  /**
   * Returns a read-only view, so callers see the list change when a later update or load refreshes
   * it.
   */
  public List<Field> getFields()
  {
    return Collections.unmodifiableList(this.fields);
  }

  /**
   * The database fields of the current plan (getFields() without the SQL expression fields).
   */
  public List<DatabaseField> getDatabaseFields()
  {
    return this.processingPlan.getDatabaseFields();
  }

  /**
   * Returns null for any field without an entry, such as one not placed in the last offset
   * rebuild.
   */
  public FieldOffsetItem getFieldOffsetItem(IField field) {
    CrystalAssert.ASSERT(field != null, "The field definition is null.");
    Object throwAway = null;
    FieldOffsetItem fieldOffsetItem = this.fieldOffsetItems.get(field);
    if (fieldOffsetItem == null)
    {
      return null;
    }
    return fieldOffsetItem;
  }

  public void resetPlatformInfo()
  {
    this.platformInfo.resetPlatform();
  }

  PlatformInfo getPlatformInfo() {
    return this.platformInfo;
  }

  public void save(ITslvOutputRecordArchive archive) throws SaveLoadException
  {
    // The header record holds only the context count, which load() reads to know how many context
    // entries follow the offset manager data.
    archive.startRecord(3000, 3072, 4);

    int contextCount = this.contextStates.size();
    archive.storeInt32(contextCount);
    archive.endRecord();

    this.fieldOffsetManager.save(archive, this.processingPlan);

    // Each context is written as its level followed by its own data; load() looks the level up in
    // the plan to rebuild the state.
    for (ContextProcessingState contextProcessingState : this.contextStates.values()) {
      archive.storeInt32(contextProcessingState.getContextId());
      contextProcessingState.save(archive);
    }

    this.platformInfo.save(archive);

    // An empty trailing record closes the block; load() expects it right after the platform info.
    archive.startRecord(3001, 3072, 0);
    archive.endRecord();
  }

  public void load(ITslvInputRecordArchive archive, ProcessingPlan procPlan) throws SaveLoadException
  {
    this.processingPlan = procPlan;
    // Reads must follow save() exactly: header, offset manager, contexts, platform info, trailer.
    archive.loadNextRecord(3000, 3072, 3028);

    int contextCount = archive.loadInt32();
    // Anything beyond the count in the header record is skipped.
    archive.skipRestOfRecord();

    this.fieldOffsetManager.load(archive, this.processingPlan);

    for (int i = 0; i < contextCount; i++) {
      int contextLevel = archive.loadInt32();
      ContextDefinition contextDefinition = this.processingPlan.getContextDefinition(contextLevel);
      // A saved context level missing from the given plan fails the assert, and the state is then
      // built with a null definition.
      CrystalAssert.ASSERT(contextDefinition != null);

      ContextProcessingState contextState = new ContextProcessingState(contextDefinition, this);
      contextState.load(archive);
      this.contextStates.put(Integer.valueOf(contextLevel), contextState);
    }

    this.platformInfo.load(archive);

    archive.loadNextRecord(3001, 3072, 3028);
    archive.skipRestOfRecord();

    // Offset items are not read per field, so they are rebuilt from the loaded offset manager,
    // which also refreshes the field list.
    rebuildOffsets();
  }

  public int hashCode()
  {
    int hash = 37;

    // Hash uses the same four components as equals(); the field list, record layout and
    // layoutDiffers flag are left out.
    hash = 31 * hash + EqualsUtil.getHashCode(this.processingPlan);
    hash = 31 * hash + EqualsUtil.getHashCode(this.platformInfo);
    hash = 31 * hash + EqualsUtil.getHashCode(this.fieldOffsetManager);

    hash = 31 * hash + EqualsUtil.getHashCode(this.contextStates.values());

    return hash;
  }

  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if ((obj == null) || (obj.getClass() != getClass()))
    {
      return false;
    }
    BDPProcessingState other = (BDPProcessingState)obj;

    // Context states are compared as collections of values, since the HashMap's iteration order
    // carries no meaning.
    return 
      EqualsUtil.areEqual(this.processingPlan, other.processingPlan) && 
      EqualsUtil.areEqual(this.platformInfo, other.platformInfo) && 
      EqualsUtil.areEqual(this.fieldOffsetManager, other.fieldOffsetManager) && 
      EqualsUtil.containsAll(this.contextStates.values(), other.contextStates.values());
  }

  /**
   * Decides whether the plan's contexts lay out their fields differently; a single context never
   * differs. The loop clears expressionLayoutSame when any context has its own field lists and
   * databaseLayoutSame when any has none, and a mix of both kinds returns true at once: with three
   * contexts where only the third lacks own fields, the third pass clears the last flag. If no
   * context has own fields, or there are no contexts, the layouts are equal; if all have them,
   * their lists are compared.
   */
  private void computeLayoutDiffers()
  {
    List<ContextDefinition> contextList = this.processingPlan.getContexts();

    if (contextList.size() == 1) {
      this.layoutDiffers = false;
      return;
    }

    boolean databaseLayoutSame = true;
    boolean expressionLayoutSame = true;

    for (ContextDefinition contextInfo : contextList) {
      // A context has fields of its own when its definition lists database or SQL expression
      // fields; the all-own-fields branch below compares exactly these lists.
      if (!contextInfo.getDatabaseFields().isEmpty() || !contextInfo.getSqlExpressionFields().isEmpty()) {
        expressionLayoutSame = false;
      }
      else {
        databaseLayoutSame = false;
      }

      if ((!expressionLayoutSame) && (!databaseLayoutSame)) {
        this.layoutDiffers = true;
        return;
      }

    }

    if (expressionLayoutSame)
    {
      this.layoutDiffers = false;
      return;
    }

    if (databaseLayoutSame) {
      List databaseFields = null;
      List sqlExpressionFields = null;

      // every context must carry the same field lists as the first one
      for (ContextDefinition contextDefinition : contextList) {
        if (databaseFields == null) {
          databaseFields = contextDefinition.getDatabaseFields();
          sqlExpressionFields = contextDefinition.getSqlExpressionFields();
        } else {
          if ((EqualsUtil.areEqual(databaseFields, contextDefinition.getDatabaseFields())) && (EqualsUtil.areEqual(sqlExpressionFields, contextDefinition.getSqlExpressionFields())))
          {
            continue;
          }

          this.layoutDiffers = true;
          return;
        }

      }

    }

    // Reached when no context has own fields' differences: either none has own fields or all carry
    // identical lists.
    this.layoutDiffers = false;
  }

  /**
   * Package-level accessor; the value reflects the plan from the most recent update() and is not
   * recomputed by load().
   */
  boolean isLayoutDiffers()
  {
    return this.layoutDiffers;
  }
}
