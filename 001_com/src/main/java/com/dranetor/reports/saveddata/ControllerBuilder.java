/*
 * Keeps a single SavedData store of report rows in step with one DataView per context level, so
 * each context can read its selected rows, group paths and record providers. Rows come in through
 * addRow, or through reset, which replays the stored rows; processRecord runs each row past every
 * view's selection and appends it once to SavedData if any view selects it. Report changes go
 * through updateState, which may discard everything through initialize and then rebuild, and then
 * updateViews and the per-context apply calls. flush and addRecordProvider recompute the
 * allViewsValid flag that isEmpty and updateState read. save writes a header record, the
 * SavedData, each view in map order and a closing record, and restore reads them back in that same
 * order.
 */
package com.dranetor.reports.saveddata;

import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.dpom.IContextNode;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.torvevia.reports.dpom.processingplan.Context;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.torvevia.reports.dpom.processingplan.changes.BDPStateChange;
import com.torvevia.reports.dpom.processingplan.changes.ContextStateChange;
import com.torvevia.reports.dpom.processingplan.changes.SortFieldInfo;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.LocalizableMessage;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.SharedObject;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.filemanagement.BDPPmtFileManager;
import com.dranetor.reports.common.filemanagement.TempFileManager2;
import com.dranetor.reports.common.progress.JRCStatusKeys;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.saveddata.bdpstate.BDPProcessingState;
import com.dranetor.reports.saveddata.bdpstate.ContextProcessingState;
import com.dranetor.reports.saveddata.offsetmanager.FieldOffsetItem;
import com.dranetor.reports.saveddata.saveddata.DataView;
import com.dranetor.reports.saveddata.saveddata.RecordProvider;
import com.dranetor.reports.saveddata.saveddata.SavedData;
import com.dranetor.reports.saveddata.saveddata.SavedDataRowset;
import com.dranetor.reports.saveddata.saveddata.WorkingRecord;
import com.dranetor.reports.totaller.TotallerException;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Owns the view map, the SavedData and the view index bits. Several public methods look up a view
 * by context level and call it without a null check, so they assume updateState or load has
 * already built that view.
 */
class ControllerBuilder implements IAdvancedSavedDataController {
   private static final Logger log = LogManager.getLogger("com.dranetor.reports.saveddata");
   private static final Logger reportLoadingLog = LogManager.getLogger("com.dranetor.reports.reportloading.saveddata");
   /**
    * Replaced on every updateState; createInitialViews, createView and the record-provider paths
    * read the processing plan and the context states from whichever state is current.
    */
   private BDPProcessingState state = null;
   /**
    * Keyed by context level. Insertion order matters: processRecord pairs its per-view lists with
    * views by position, and save and restore write and read views in this order.
    */
   private LinkedHashMap<Integer, DataView> views = new LinkedHashMap();
   /**
    * Null until ensureSavedData or restore sets it. initialize nulls it again, and methods such as
    * isModified, flush and setSortFields call it without a null check.
    */
   private SavedData savedData = null;
   /**
    * Set by updateValidFlag and restore, and cleared by clearViews.
    */
   private boolean allViewsValid = false;
   private final TempFileManager2 tempFileManager;
   private final BDPPmtFileManager pmtFileManager;
   // indices currently handed out to data views
   private final BitSet usedIndices;

   /**
    * The controller starts with no SavedData and no views; the first updateState builds both.
    */
   public static ISavedDataController create(BDPProcessingState state, BDPPmtFileManager pmtFileManager, TempFileManager2 tempFileManager) throws SavedDataException {
      ControllerBuilder controller = new ControllerBuilder(state, pmtFileManager, tempFileManager);
      return controller;
   }

   private ControllerBuilder(BDPProcessingState state, BDPPmtFileManager pmtFileManager, TempFileManager2 tempFileManager) {
      this.usedIndices = new BitSet();
      this.state = state;
      this.pmtFileManager = pmtFileManager;
      this.tempFileManager = tempFileManager;
   }

   /**
    * Does nothing if any view exists, so it never duplicates views. Otherwise it creates one view
    * for each context in the plan, in the plan's order.
    */
   private void createInitialViews() throws SavedDataException {
      if (this.views.isEmpty()) {
         Iterator iterator = this.state.getProcessingPlan().getContexts().iterator();

         while(iterator.hasNext()) {
            ContextDefinition definition = (ContextDefinition)iterator.next();
            this.addView(this.createView(definition));
         }

      }
   }

   /**
    * Returns the lowest clear bit but does not set it. The caller must register the view through
    * addView before allocating again; otherwise two views would get the same index. With bits 0
    * and 2 set, this returns 1.
    */
   private int allocateIndex() {
      return this.usedIndices.nextClearBit(0);
   }

   private void markIndexUsed(int index) {
      // With assertions enabled, this catches an index being handed to two views.
      assert !this.usedIndices.get(index);

      this.usedIndices.set(index);
   }

   private void releaseIndex(int index) {
      assert this.usedIndices.get(index);

      this.usedIndices.clear(index);
   }

   private void clearIndices() {
      this.usedIndices.clear();
   }

   /**
    * The view gets whatever savedData is set at this moment; updateState calls ensureSavedData
    * before it builds views.
    */
   private DataView createView(ContextDefinition definition) throws SavedDataException {
      ContextProcessingState contextState = this.getContextState(definition.getContextLevel());
      return new DataView(contextState, this.savedData, this.tempFileManager, this.allocateIndex(), this.pmtFileManager);
   }

   private void ensureSavedData() throws SavedDataException {
      if (this.savedData == null) {
         this.savedData = new SavedData(this.state, this.tempFileManager, this.pmtFileManager);
      }

   }

   private boolean isAllViewsValid() {
      return this.allViewsValid;
   }

   /**
    * Returns false whenever the views are not all valid. Otherwise it returns true only if every
    * view reports isReady, and true when there are no views. updateState treats a false result as
    * a reason to check for invalidating changes.
    */
   @Override
   public boolean isEmpty() {
      if (!this.isAllViewsValid()) {
         return false;
      } else {
         Iterator iterator = this.views.values().iterator();

         DataView view;
         do {
            if (!iterator.hasNext()) {
               return true;
            }

            view = (DataView)iterator.next();
         } while(view.isReady());

         return false;
      }
   }

   @Override
   public boolean isModified() {
      // Needs savedData to be set; this reports whether the store has saved data.
      return this.savedData.isDataSaved();
   }

   private ContextDefinition getContextDefinition(int contextId) {
      return this.state.getProcessingPlan().getContextDefinition(contextId);
   }

   private ContextProcessingState getContextState(int contextId) {
      return this.state.getContextState(contextId);
   }

   /**
    * The map key is the view's context level, which getView and the lookups by context level use.
    */
   private void addView(DataView view) {
      this.views.put(view.getContextDefinition().getContextLevel(), view);
      this.markIndexUsed(view.getIndex());
   }

   private void removeView(DataView view) {
      this.views.remove(view.getContextDefinition().getContextLevel());
      this.releaseView(view);
   }

   /**
    * The view is read before it is removed from the map, so that its index can be released and the
    * view disposed.
    */
   private void removeViewByContext(int contextId) {
      DataView view = this.views.get(contextId);
      this.views.remove(contextId);
      this.releaseView(view);
   }

   private void releaseView(DataView view) {
      this.releaseIndex(view.getIndex());
      view.dispose();
   }

   /**
    * A database-field change discards all data and views through initialize. That leaves
    * allViewsValid false, so the grouping check below is then skipped. If not, the first context
    * change whose grouping changed and that also requires a refresh triggers a single initialize,
    * and the loop stops there.
    */
   private void invalidateOnChanges(BDPStateChange change) throws SavedDataException {
      if (log.isInfoEnabled()) {
         log.info("SDC handling changes that force a refresh.");
      }

      if (change.isDatabaseFieldsChanged()) {
         if (log.isInfoEnabled() && change.isDatabaseFieldsChanged()) {
            log.info("Invalidate saved data, database fields are changed.");
         }

         this.initialize();
      }

      if (this.isAllViewsValid()) {
         Iterator iterator = change.getContextChanges().iterator();

         while(iterator.hasNext()) {
            ContextStateChange contextChange = (ContextStateChange)iterator.next();
            if (contextChange.isGroupingChanged() && contextChange.isGroupingRefreshRequired()) {
               if (log.isInfoEnabled()) {
                  log.info("Invalidate saved data, some types of changes to specify value groups require us to refresh the data.");
               }

               this.initialize();
               break;
            }
         }

      }
   }

   /**
    * updateViews runs first so that each changed context has a view; getView throws
    * SavedDataException for a context id that has none.
    */
   private void applyChanges(BDPStateChange change) throws SavedDataException {
      this.updateViews(change);
      Iterator iterator = change.getContextChanges().iterator();

      while(iterator.hasNext()) {
         ContextStateChange contextChange = (ContextStateChange)iterator.next();
         DataView view = this.getView(contextChange.getStateId());
         view.applyChange(contextChange);
      }

   }

   /**
    * Views whose context is gone from the current plan are dropped. Their ids are gathered first
    * and removed in a second pass, because removing from the map while its keySet is being
    * iterated would make that iterator throw ConcurrentModificationException.
    */
   private void updateViews(BDPStateChange change) throws SavedDataException {
      ArrayList removedIds = new ArrayList();
      Iterator iterator = this.views.keySet().iterator();

      Integer contextId;
      while(iterator.hasNext()) {
         int id = (Integer)iterator.next();
         if (this.getContextDefinition(id) == null) {
            contextId = id;
            removedIds.add(contextId);
         }
      }

      iterator = removedIds.iterator();

      while(iterator.hasNext()) {
         contextId = (Integer)iterator.next();
         this.removeViewByContext(contextId);
      }

      iterator = change.getContextChanges().iterator();

      while(iterator.hasNext()) {
         ContextStateChange contextChange = (ContextStateChange)iterator.next();
         int changedId = contextChange.getStateId();
         DataView view = this.views.get(changedId);
         // A context that is new to this controller gets a fresh view at the lowest free index; an
         // existing view is only pointed at its new processing state.
         if (view == null) {
            this.addView(this.createView(this.getContextDefinition(changedId)));
         } else {
            view.setProcessingState(this.getContextState(changedId));
         }
      }

   }

   @Override
   public void applyStateChange(BDPProcessingState state, BDPStateChange change) throws SavedDataException {
      // The state must be updated before the per-context changes, because that step may reset the
      // views and the SavedData and rebuild them from the new plan.
      this.updateState(state, change);
      this.applyChanges(change);
   }

   /**
    * Stores the new state first, since the invalidation and the view rebuild both read it.
    * Invalidation is checked when database fields changed or isEmpty is false. After a reset, or
    * on the first call when nothing is valid yet, the SavedData is created if missing and the
    * initial views are built. On the first call after create, isEmpty is false and no grouping
    * check runs; SavedData is created and one view is made per context.
    */
   private void updateState(BDPProcessingState state, BDPStateChange change) throws SavedDataException {
      this.state = state;
      if (log.isInfoEnabled()) {
         log.info("SDC handling report changes.");
      }

      if (change.isDatabaseFieldsChanged() || !this.isEmpty()) {
         this.invalidateOnChanges(change);
      }

      if (!this.isAllViewsValid()) {
         this.ensureSavedData();
         this.createInitialViews();
      }

   }

   /**
    * Returns the controller to its just-created condition: no SavedData, no views and no indices
    * in use.
    */
   @Override
   public void initialize() {
      if (this.savedData != null) {
         this.savedData.clear();
         this.savedData = null;
      }

      this.clearViews();
      // clearViews has already released each view's index; this also drops any bit still set.
      this.clearIndices();
   }

   /**
    * Disposes each view while iterating without changing the map, then empties the map in one
    * step, so no iterator is invalidated. Validity is lost along with the views.
    */
   private void clearViews() {
      Iterator iterator = this.views.values().iterator();

      while(iterator.hasNext()) {
         DataView view = (DataView)iterator.next();
         this.releaseView(view);
      }

      this.views.clear();
      this.allViewsValid = false;
   }

   /**
    * The context's level count is used as the view key, the same value as the context level that
    * views are stored under.
    */
   private DataView getViewForContext(Context context) throws SavedDataException {
      return this.getView(context.getLevelCount());
   }

   private DataView getView(Integer contextId) throws SavedDataException {
      DataView view = this.views.get(contextId);
      if (view == null) {
         throw new SavedDataException("JRC00003282", null, SavedDataResources.getFactory(), "ContextDefinitionNotExist", contextId);
      } else {
         return view;
      }
   }

   @Override
   public int getRowCount() {
      // Valid only after data has been saved; otherwise this throws the unchecked GeneralException
      // rather than returning 0.
      if (this.savedData != null && this.savedData.isDataSaved()) {
         return this.savedData.getSize();
      } else {
         throw new GeneralException("JRC99999999", null, SavedDataResources.getFactory(), "SavedDataNotValid");
      }
   }

   private SavedDataRowset createRowset(Context context) throws SavedDataException {
      DataView view = this.getViewForContext(context);
      return new SavedDataRowset(view, context, this.savedData);
   }

   @Override
   public boolean isInContext(Context context) {
      // Assumes a view exists at this context's level.
      DataView view = this.views.get(context.getLevelCount());
      return view.hasGroupNode(context);
   }

   @Override
   public IRARowSet getRowSet(Context context) throws SavedDataException {
      return this.createRowset(context);
   }

   @Override
   public IRow getRow(int contextId) {
      // Assumes a view exists for contextId.
      DataView view = this.views.get(contextId);
      // The context's current row is its constant record (DataContext reads constant fields'
      // value descriptions from it).
      return view.getConstantRow();
   }

   @Override
   public void addRow(IRow row) throws SavedDataException {
      // The -1 positions mark a new row; processRecord replaces them with the position the row
      // gets once it is appended.
      this.processRecord(row, false, -1, -1);
   }

   /**
    * The store is closed and every view checked with verifyRecyclable before any stored row is
    * read back.
    */
   private void prepareRecycle() {
      this.savedData.close();
      Iterator iterator = this.views.values().iterator();

      while(iterator.hasNext()) {
         DataView view = (DataView)iterator.next();
         view.verifyRecyclable();
      }

   }

   /**
    * Replays every stored row, batch by batch, through processRecord with recycling on, so rows
    * are not appended again and each view sees the row's stored position. Cancellation is checked
    * after each row. On a CrystalException the views are always discarded; the SavedData is kept
    * only if it holds saved data, and otherwise everything is reset through initialize. The error
    * is then rethrown wrapped.
    */
   @Override
   public void reset() throws SavedDataException {
      this.prepareRecycle();

      try {
         IRow row = null;
         WorkerProgress progress = this.state.getProgress();
         progress.setStatusVariable(JRCStatusKeys.CURRENT_ACTIVITY, new LocalizableMessage(SavedDataResources.getFactory(), "Recycling"));
         progress.setStatusVariable(JRCStatusKeys.TOTAL_RECORDS, this.savedData.getSize());

         try {
            int processed = 0;
            int batchCount = this.savedData.getBatchCount();

            for(int batchIndex = 0; batchIndex < batchCount; ++batchIndex) {
               // Used as the number of records in the batch; processRecord likewise takes this
               // value minus one as the index of the last record.
               int recordCount = this.savedData.getRecordOffset(batchIndex);

               for(int recordIndex = 0; recordIndex < recordCount; ++recordIndex) {
                  row = this.savedData.getRow(row, batchIndex, recordIndex);
                  this.processRecord(row, true, batchIndex, recordIndex);
                  progress.checkCancelled();
                  ++processed;
                  // Publishes progress once every 256 rows: the low eight bits are zero at 256,
                  // 512, 768 and so on.
                  if ((processed & 255) == 0) {
                     progress.setStatusVariable(JRCStatusKeys.PROCESSED_RECORDS, processed);
                  }
               }
            }
         } finally {
            // Runs even when a row fails or the work is cancelled, so the activity status is
            // always cleared.
            progress.setStatusVariable(JRCStatusKeys.CURRENT_ACTIVITY, null);
         }

         // Finalizes the views and recomputes validity after the replay.
         this.flush();
      } catch (CrystalException e) {
         if (this.savedData.isDataSaved()) {
            this.clearViews();
         } else {
            this.initialize();
         }

         throw new SavedDataException("JRC00003283", null, e);
      }
   }

   /**
    * Each view judges the row through its own WorkingRecord, built from that view's processing
    * options and formula state. The report formula is checked only for rows that pass record
    * selection. The two lists are filled in map order and read back by position in the second
    * loop, so the view map must not change between the loops.
    */
   private void processRecord(IRow row, boolean recycling, int batchIndex, int recordIndex) throws SavedDataException {
      int viewIndex = 0;
      // When replaying, real stored positions are required.
      if (recycling && (batchIndex < 0 || recordIndex < 0)) {
         throw new IllegalArgumentException();
      }

      ArrayList accepted = new ArrayList(this.views.size());
      ArrayList records = new ArrayList(this.views.size());
      boolean anyAccepted = false;
      Iterator iterator = this.views.values().iterator();

      while(iterator.hasNext()) {
         DataView view = (DataView)iterator.next();
         ContextDefinition definition = view.getContextDefinition();
         FormulaState formulaState = view.getFormulaState();
         WorkingRecord record = new WorkingRecord(row, definition.getProcessingOptions(), formulaState);
         boolean isAccepted = view.isRecordSelected(record, batchIndex, recordIndex);
         // anyAccepted latches on the record-selection result, before the report-formula check. So
         // a row that passes record selection in any view is stored even if every report formula
         // rejects it.
         if (!anyAccepted) {
            anyAccepted = isAccepted;
         }

         if (isAccepted) {
            isAccepted = view.isSelectedByReportFormula(record);
         }

         accepted.add(isAccepted);
         records.add(record);
      }

      // A new row that no view selects is dropped: it is not stored and no view receives it.
      if (anyAccepted || recycling) {
         // a new row is appended and takes the last position in the saved data
         if (!recycling) {
            this.savedData.appendRow(row);
            // The new row's position is the last record of the last batch. For example, if after
            // appending there are 3 batches and the last holds 10 records, the position is batch
            // 2, record 9.
            batchIndex = this.savedData.getBatchCount() - 1;
            recordIndex = this.savedData.getRecordOffset(batchIndex) - 1;
         }

         iterator = this.views.values().iterator();

         while(iterator.hasNext()) {
            DataView view = (DataView)iterator.next();
            // Every view receives the row, including views that rejected it, together with its own
            // accepted flag.
            view.addRecord((IRow)records.get(viewIndex), (Boolean)accepted.get(viewIndex), batchIndex, recordIndex);
            ++viewIndex;
         }

      }
   }

   /**
    * Valid only if the SavedData holds saved data and every view reports isReady; with saved data
    * and no views, the flag is true.
    */
   private void updateValidFlag() {
      if (!this.savedData.isDataSaved()) {
         this.allViewsValid = false;
      } else {
         Iterator iterator = this.views.values().iterator();

         DataView view;
         do {
            if (!iterator.hasNext()) {
               this.allViewsValid = true;
               return;
            }

            view = (DataView)iterator.next();
         } while(view.isReady());

         this.allViewsValid = false;
      }

   }

   @Override
   public void flush() throws SavedDataException {
      // Finishes saving the store before the views finalize their records, then recomputes
      // validity.
      this.savedData.finishSaving();
      Iterator iterator = this.views.values().iterator();

      while(iterator.hasNext()) {
         DataView view = (DataView)iterator.next();
         view.finalizeRecords();
      }

      this.updateValidFlag();
   }

   @Override
   public void save(ITslvOutputRecordArchive archive) throws SaveLoadException {
      // Header record: the validity flag, the view count and each view's context level in map
      // order; restore reads these first.
      archive.startRecord(3500, 3072, 4);
      archive.storeBoolean(this.allViewsValid);
      archive.storeInt32(this.views.size());
      Iterator iterator = this.views.values().iterator();

      while(iterator.hasNext()) {
         DataView view = (DataView)iterator.next();
         archive.storeInt32(view.getContextDefinition().getContextLevel());
      }

      archive.endRecord();

      try {
         // The SavedData is written before the views, and the views follow in the same order as
         // their levels in the header, because restore reads them in that order.
         this.savedData.saveToArchive(archive);
         iterator = this.views.values().iterator();

         while(iterator.hasNext()) {
            DataView view = (DataView)iterator.next();
            view.save(archive);
         }
      } catch (SavedDataException e) {
         // The header record has already been written by the time this wrapping happens.
         throw new SaveLoadException("JRC00003284", null, e);
      }

      // An empty closing record, which restore reads after the last view.
      archive.startRecord(3501, 3072, 0);
      archive.endRecord();
   }

   /**
    * Reads the header, skips anything left in that record, then restores the SavedData before the
    * views, because each view is loaded against it. Since the controller is new, each view takes
    * the next index in turn: with three saved levels, the views get indices 0, 1 and 2.
    */
   private void restore(ITslvInputRecordArchive archive) throws SaveLoadException {
      archive.loadNextRecord(3500, 3072, 3501);
      this.allViewsValid = archive.loadBoolean();
      int viewCount = archive.loadInt32();
      ArrayList contextIds = new ArrayList(viewCount);

      for(int i = 0; i < viewCount; ++i) {
         contextIds.add(archive.loadInt32());
      }

      archive.skipRestOfRecord();
      this.savedData = SavedData.restore(this.state, this.tempFileManager, this.pmtFileManager, archive, this.state.getProgress());

      for(int i = 0; i < viewCount; ++i) {
         int contextId = (Integer)contextIds.get(i);
         this.addView(DataView.load(this.state.getContextState(contextId), this.savedData, this.tempFileManager, this.allocateIndex(), this.pmtFileManager, archive));
      }

      // Consumes the empty closing record written by save.
      archive.loadNextRecord(3501, 3072, 3501);
      archive.skipRestOfRecord();
   }

   public static ControllerBuilder load(BDPProcessingState state, BDPPmtFileManager pmtFileManager, TempFileManager2 tempFileManager, ITslvInputRecordArchive archive) throws SaveLoadException {
      // No ensureSavedData is needed here; restore sets savedData from the archive.
      ControllerBuilder controller = new ControllerBuilder(state, pmtFileManager, tempFileManager);
      controller.restore(archive);
      return controller;
   }

   @Override
   public GroupPath getGroupPath(Context context) throws SavedDataException {
      DataView view = this.views.get(context.getLevelCount());
      if (view == null) {
         throw new SavedDataException("JRC00003285", null, SavedDataResources.getFactory(), "ContextDefinitionNotExist");
      } else {
         try {
            return view.getGroupPath(context);
         } catch (TotallerException e) {
            // A TotallerException raised while building the path is wrapped as SavedDataException.
            throw new SavedDataException("JRC00003286", null, e);
         }
      }
   }

   @Override
   public IContextNode getContextNode(Context context) throws SavedDataException {
      DataView view = this.views.get(context.getLevelCount());
      if (view == null) {
         throw new SavedDataException("JRC00003287", null, SavedDataResources.getFactory(), "ContextDefinitionNotExist");
      } else {
         return view.getContextNode(context);
      }
   }

   @Override
   public IHierarchyInfo getHierarchyInfo(Context context) throws SavedDataException {
      DataView view = this.views.get(context.getLevelCount());
      if (view == null) {
         throw new SavedDataException("JRC00003288", null, SavedDataResources.getFactory(), "ContextDefinitionNotExist");
      } else {
         return view.getHierarchyInfo(context);
      }
   }

   @Override
   public void finishRecords() throws SavedDataException {
      // The SavedData may be null here, for example after initialize; the views still each prepare
      // their last record.
      if (this.savedData != null) {
         this.savedData.flush(this.state.getProgress());
      }

      Iterator iterator = this.views.values().iterator();

      while(iterator.hasNext()) {
         DataView view = (DataView)iterator.next();
         view.prepareLastRecord();
      }

   }

   /**
    * Returns a sorted copy ordered by the fields' formula forms, which leaves the caller's list as
    * it was; it is used to give a stable field order in the debug log.
    */
   private static ArrayList<Field> sortFieldsByFormula(List<? extends Field> fields) {
      ArrayList sorted = new ArrayList(fields);
      Collections.sort(sorted, new Comparator<Field>() {
         @Override
         public int compare(Field field, Field otherField) {
            return field.getFormulaForm().compareTo(otherField.getFormulaForm());
         }
      });
      return sorted;
   }

   /**
    * Only logs. At info level it logs the provider's metadata; at debug level it also logs each
    * batch and walks every row, printing its database field values. When summaryEnabled is off and
    * a view is given, it also prints the formula fields listed by that view's field offset
    * manager.
    */
   private void logRecordProvider(IRecordProvider provider, DataView view) {
      IRecordProvider.RecordProviderInfo info = provider.getProviderInfo();
      if (reportLoadingLog.isInfoEnabled()) {
         reportLoadingLog.info("ForceRegeneration: " + info.summaryEnabled);
         String metaInfo = "SavedData MetaInfo, RecordSorted: " + info.sorted + ", RecordFiltered: " + info.filtered + ", DataDateTime: " + info.timestamp + ", DataTimeZone: " + info.reportName + ", VariableSizedBatches: " + info.variableSizedBatches + ", NumOfBatches: " + (info.batches != null ? info.batches.size() : 0);
         reportLoadingLog.info(metaInfo);
         if (reportLoadingLog.isDebugEnabled()) {
            int batchCount = info.batches != null ? info.batches.size() : 0;

            for(int batchIndex = 0; batchIndex < batchCount; ++batchIndex) {
               IRecordProvider.BatchInfo batch = info.batches.get(batchIndex);
               String message = "Batch " + batchIndex + ", nRecords: " + batch.count + ", startingAbsoluteRecordNumber: " + batch.startIndex + ", sortOrder: ";
               if (batch.indexes != null) {
                  message = message + "[";

                  for(int i = 0; i < batch.indexes.length; ++i) {
                     if (i != 0) {
                        message = message + ",";
                     }

                     message = message + batch.indexes[i];
                  }

                  message = message + "]";
               } else {
                  message = message + "null";
               }

               reportLoadingLog.debug(message);
            }
         }
      }

      if (reportLoadingLog.isDebugEnabled() && provider.getRowCount() > 0) {
         // The provider's row position is saved here and restored after the walk, so the caller
         // finds the provider where it was.
         int savedPosition = provider.getRowIndex();
         int recordNumber = 0;
         provider.moveToRow(recordNumber);
         ArrayList databaseFields = sortFieldsByFormula(this.state.getDatabaseFields());
         int databaseFieldCount = databaseFields.size();
         ArrayList recurringFormulas = new ArrayList();
         // Formula fields are gathered only when summaryEnabled is off and a view was passed in.
         if (!info.summaryEnabled && view != null) {
            Collection offsetItems = this.getContextState(view.getContextDefinition().getContextLevel()).getFieldOffsetManager().getFormulaFieldItems();
            if (offsetItems != null) {
               Iterator iterator = offsetItems.iterator();

               while(iterator.hasNext()) {
                  FieldOffsetItem item = (FieldOffsetItem)iterator.next();
                  recurringFormulas.add(item.getField());
               }
            }

            recurringFormulas = sortFieldsByFormula(recurringFormulas);
         }

         while(true) {
            IRow row = provider.getCurrentRow();
            reportLoadingLog.debug(databaseFieldCount + " Database Fields, Record Number: " + recordNumber);
            int fieldCount = databaseFields.size();

            for(int i = 0; i < fieldCount; ++i) {
               Field field = (Field)databaseFields.get(i);
               CrystalValue value = row.getValue(field);
               reportLoadingLog.debug("Field: " + field.getFormulaForm() + ", Value:" + (value != null ? value.toString() : "<null>"));
            }

            if (!info.summaryEnabled) {
               reportLoadingLog.debug(recurringFormulas.size() + " Recurring Formulas, Record Number: " + recordNumber);
               int i = 0;

               for(int formulaCount = recurringFormulas.size(); i < formulaCount; ++i) {
                  Field field = (Field)recurringFormulas.get(i);

                  try {
                     CrystalValue value = row.getValue(field);
                     reportLoadingLog.debug("Field: " + field.getFormulaForm() + ", Value:" + (value != null ? value.toString() : "<null>"));
                  } catch (FieldFetchException e) {
                     // A failed fetch skips the remaining formulas for this record only; the walk
                     // goes on with the next record.
                     reportLoadingLog.error("Failed to fetch value for Field: " + field.getFormulaForm() + ", recordN: " + recordNumber);
                     break;
                  }
               }
            }

            // IRecordProvider has no moveNext; the saved-data record provider steps forward in
            // hasPrevious (RecordProvider.hasPrevious = recordCursor.moveNext()).
            if (!provider.hasPrevious()) {
               break;
            }

            ++recordNumber;
         }

         // Puts the provider back at the row it was on before logging.
         provider.moveToRow(savedPosition);
      }

   }

   /**
    * The provider is wrapped in a SharedObject that is acquired for the whole call and released in
    * the finally block, even on failure. Batches are built in the SavedData before any view loads,
    * and the logging receives the first view, or null if there is none. The assertion expects
    * exactly one view. loaded ends up as the last view's result, and validity is recomputed only
    * when it is true.
    */
   @Override
   public boolean addRecordProvider(IRecordProvider provider) throws SavedDataException {
      SharedObject sharedProvider = new SharedObject(provider);
      sharedProvider.acquire();

      try {
         DataView firstView = null;
         Iterator iterator = this.views.values().iterator();
         if (iterator.hasNext()) {
            firstView = (DataView)iterator.next();
         }

         this.logRecordProvider(provider, firstView);
         this.savedData.buildBatches(provider.getProviderInfo(), sharedProvider, this.state.getProgress());
         assert this.views.size() == 1;

         boolean loaded = true;

         for(Iterator viewIterator = this.views.values().iterator(); viewIterator.hasNext(); ) {
            DataView view = (DataView)viewIterator.next();
            loaded = view.loadRecordProvider(sharedProvider);
         }

         if (loaded) {
            this.updateValidFlag();
         }

         return loaded;
      } finally {
         sharedProvider.release();
      }
   }

   @Override
   public void applyChange(BDPProcessingState state, BDPStateChange change, IRecordProvider provider, GlobalFormulaState.Snapshot snapshot) throws SavedDataException {
      // Follows the same order as applyStateChange, but each changed view also receives the record
      // provider and the formula-state snapshot.
      this.updateState(state, change);
      this.applyChangesWithProvider(change, provider, snapshot);
   }

   private void applyChangesWithProvider(BDPStateChange change, IRecordProvider provider, GlobalFormulaState.Snapshot snapshot) throws SavedDataException {
      this.updateViews(change);
      Iterator iterator = change.getContextChanges().iterator();

      while(iterator.hasNext()) {
         ContextStateChange contextChange = (ContextStateChange)iterator.next();
         DataView view = this.getView(contextChange.getStateId());
         view.applyChange(contextChange, provider, snapshot);
      }

   }

   @Override
   public void setSortFields(List<SortFieldInfo> sortFields) {
      // Requires savedData to be set.
      this.savedData.addSortFields(sortFields);
   }

   @Override
   public IRecordProvider getRecordProvider(int contextId) throws SavedDataException {
      // Throws SavedDataException if the context has no view. The view's last record is prepared
      // before the provider over the view and the SavedData is built.
      DataView view = this.getView(contextId);
      view.prepareLastRecord();
      RecordProvider recordProvider = new RecordProvider(view, this.savedData);
      return recordProvider;
   }
}
