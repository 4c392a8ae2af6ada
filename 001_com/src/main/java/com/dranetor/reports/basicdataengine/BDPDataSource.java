/*
 * Holds a saved-data controller and a processing state for the current processing plan, and fills
 * the controller's saved records from a row set or a record provider, or reuses the saved records
 * it already has. Each processing entry point first passes the new plan through
 * handleReportChanges. That method diffs the plan against the previous one with
 * ProcessingStateChangeDetector, updates the processing state, creates the controller if there is
 * none, and hands it the changes. startProcessing and endProcessing bracket each run with the
 * backgroundRunning flag. openSavedStream and loadFromStream write and rebuild the plan,
 * processing state and controller as one multiplexed stream of the file types kept by
 * pmtFileManager. Row, context, group and hierarchy queries go straight to the controller, so they
 * need a plan to have been processed or a stream to have been loaded first.
 */
package com.dranetor.reports.basicdataengine;

import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.dataset.IRowSet;
import com.torvevia.reports.datainterface.fields.ISummaryField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.IContextNode;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.torvevia.reports.dpom.processingplan.Context;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.torvevia.reports.dpom.processingplan.DatabaseField;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.torvevia.reports.dpom.processingplan.ProcessingPlan;
import com.torvevia.reports.dpom.processingplan.SQLExpressionField;
import com.torvevia.reports.dpom.processingplan.changes.BDPStateChange;
import com.torvevia.reports.dpom.processingplan.changes.ProcessingStateChangeDetector;
import com.torvevia.reports.dpom.processingplan.changes.SortFieldInfo;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.LocalizableMessage;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder.BDPPmtFileType;
import com.dranetor.reports.common.filemanagement.BDPPmtFileManager;
import com.dranetor.reports.common.filemanagement.MultiplexedInputStream;
import com.dranetor.reports.common.filemanagement.RandomAccessStorage;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.filemanagement.TempFileManager2;
import com.dranetor.reports.common.filemanagement.TempRandomAccessStorage;
import com.dranetor.reports.common.progress.JRCStatusKeys;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.saveddata.ControllerFactory;
import com.dranetor.reports.saveddata.IAdvancedSavedDataController;
import com.dranetor.reports.saveddata.ISavedDataController;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.bdpstate.BDPProcessingState;
import com.dranetor.reports.saveddata.bdpstate.ContextProcessingState;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

class BDPDataSource implements IDebugBDPDataSource
{
   /**
    * Created on first use in detectChanges, or rebuilt by readProcessingState when loading. Its
    * byte_() field collection feeds the change detector, isPlanChanged and getFields. Invalidating
    * the data source keeps it.
    */
   private BDPProcessingState processingState;
   /**
    * The plan last accepted by detectChanges. processWithRowSet and processWithProvider set it to
    * null first, so their change detection starts from no prior plan. readProcessingState asserts
    * it is null before loading one.
    */
   private ProcessingPlan processingPlan;
   /**
    * Set only inside processWithRowSet and cleared in its finally block, which is what release's
    * assertion relies on.
    */
   private IRowSet rowSet;
   /**
    * Null until createController runs, and reset to null by invalidateController. Most query
    * methods dereference it without a check, so they throw NullPointerException before a plan is
    * processed or a stream is loaded.
    */
   private ISavedDataController controller = null;
   /**
    * Reset by dataStatus.int_() in handleReportChanges. readNextRecord marks it with do_(true)
    * when reading runs out, and regenerateSavedRecords also sets for__2 when the row limit stops
    * the loop.
    */
   private BDPDataStatus dataStatus = new BDPDataStatus();
   /**
    * Rows read from the row set since the last controller was created. createController resets it
    * to 0, and addRecords overwrites it with the controller's count.
    */
   private int recordCount = 0;
   /**
    * Peak value of recordCount. Each row-set or provider run resets it to 0.
    */
   private int highestRecordCount = 0;
   /**
    * Lets startProcessing return early while a run is already marked as running. endProcessing
    * clears it.
    */
   private boolean backgroundRunning = false;
   private boolean dirty = false;
   /**
    * Supplies the per-type file holders that the controller factory and the save/load streams
    * share. release calls its a().
    */
   private BDPPmtFileManager pmtFileManager = new BDPPmtFileManager();
   private final TempFileManager2 tempFileManager;
   private final WorkerProgress workerProgress;

   private static final Logger LOG = Logger.getLogger("com.dranetor.reports.basicdataengine");

   /**
    * Processes the plan at once, so the instance has a processing state and a controller when the
    * constructor returns.
    */
   BDPDataSource(ProcessingPlan processingPlan, TempFileManager2 tempFileManager2, WorkerProgress workerProgress) throws BDPException {
      this.workerProgress = workerProgress;
      this.tempFileManager = tempFileManager2;
      this.handleReportChanges(processingPlan);
   }

   /**
    * Leaves plan, state and controller null. This fits loadFromStream, because readProcessingState
    * asserts that plan and state are still null.
    */
   protected BDPDataSource(TempFileManager2 tempFileManager2, WorkerProgress workerProgress) {
      this.workerProgress = workerProgress;
      this.tempFileManager = tempFileManager2;
   }

   /**
    * Returns the same value as getSavedRecordCount.
    */
   public int getControllerRecordCount() {
      return this.controller.if_();
   }

   /**
    * Throws when the new plan is null. Otherwise it diffs the new plan against processingPlan,
    * which may be null, using the current field collection.
    */
   private BDPStateChange detectChanges(ProcessingPlan newProcessingPlan) throws BDPException {
      if (newProcessingPlan == null) {
         throw new BDPException("JRC00002917", null, BasicDataEngineResources.a(), "InvalidProcessingPlan");
      } else {
         if (this.processingState == null) {
            this.processingState = new BDPProcessingState(this.workerProgress);
         }

         try {
            // The processing state must exist before this line, because its field collection is an
            // input to the detector.
            ProcessingStateChangeDetector processingStateChangeDetector = new ProcessingStateChangeDetector(this.processingPlan, newProcessingPlan, this.processingState.byte_());
            BDPStateChange processingPlanChanges = processingStateChangeDetector.a();
            // processingPlan is replaced only after detection succeeds, so a failed detection
            // leaves the previous plan in place. The state is updated before createController,
            // which asserts that a state exists and passes it to the factory.
            this.processingPlan = newProcessingPlan;
            this.processingState.a(this.processingPlan, processingPlanChanges);
            // Does nothing when a controller already exists. It builds one only on first use or
            // after invalidateController.
            this.createController(null);
            return processingPlanChanges;
         } catch (SavedDataException e) {
            throw new BDPException("JRC00002918", null, e);
         } catch (DataProcessingException e) {
            throw new BDPException("JRC00002919", null, e);
         }
      }
   }

   /**
    * Must not be called while a row set is open. It drops the controller, then lets pmtFileManager
    * release its files.
    */
   public void release() {
      CrystalAssert.ASSERT(this.rowSet == null);
      this.invalidateController();
      this.pmtFileManager.a();
   }

   /**
    * Clearing the plan and the controller before handleReportChanges forces a full rebuild: a
    * fresh controller, with changes detected against no previous plan. The processing state is
    * kept.
    */
   public void processWithRowSet(ProcessingPlan plan, IRowSet rowSet, List<SortFieldInfo> changedOrderings) throws BDPException {
      this.processingPlan = null;
      this.invalidateDataSource();
      this.handleReportChanges(plan);

      try {
         // endProcessing in the finally block pairs with this call even when regeneration throws.
         this.startProcessing();
         this.rowSet = rowSet;
         this.highestRecordCount = 0;
         this.regenerateSavedRecords();
      } catch (CrystalException e) {
         throw new BDPException("JRC00002920", null, e);
      } finally {
         this.endProcessing();
         // The row set gets y9() and the field is cleared on every exit path, so release's null
         // assertion still holds after a failed run.
         if (this.rowSet != null) {
            this.rowSet.y9();
            this.rowSet = null;
         }

      }

   }

   /**
    * Keeps the existing controller, so the plan's changes are applied to it incrementally.
    * recycleSavedData does work only when the first pass has not finished.
    */
   public void processPlan(ProcessingPlan plan) throws BDPException {
      this.handleReportChanges(plan);
      this.startProcessing();

      try {
         this.recycleSavedData();
      } finally {
         this.endProcessing();
      }

   }

   /**
    * Rebuilds from scratch like processWithRowSet. The difference is that the changes are applied
    * through the provider-aware overload, and records are then pulled from the provider in one
    * call to addRecords instead of row by row.
    */
   public void processWithProvider(ProcessingPlan plan, IRecordProvider recordProvider, GlobalFormulaState.Snapshot initialSnapshot) throws BDPException {
      this.processingPlan = null;
      this.invalidateDataSource();
      this.handleReportChangesWithProvider(plan, recordProvider, initialSnapshot);

      try {
         this.startProcessing();
         this.highestRecordCount = 0;
         this.addRecords(recordProvider);
      } finally {
         this.endProcessing();
      }

   }

   /**
    * Returns false only when the given plan needs no fields beyond the saved ones
    * and the controller holds valid saved records.
    */
   public boolean isPlanChanged(ProcessingPlan plan) throws BDPException {
      // Requires a prior plan, because processingPlan is dereferenced here. The saved fields are
      // the union of the previous plan's j() and m() collections and the processing state's
      // fields, sorted by type.
      Set savedFields = new HashSet(this.processingPlan.j());
      Set savedSQLExpressionFields = new HashSet(this.processingPlan.m());
      if (this.processingState != null) {
         Iterator it = this.processingState.byte_().iterator();

         while(it.hasNext()) {
            Field f = (Field)it.next();
            if (f instanceof DatabaseField) {
               savedFields.add((DatabaseField)f);
            } else if (f instanceof SQLExpressionField) {
               savedSQLExpressionFields.add((SQLExpressionField)f);
            }
         }
      }

      // Quick rejects. Both sides are sets, so needing more fields than are saved means at least
      // one is new. For example, saved {A, B} against a required {A, B, C} gives 3 > 2 and returns
      // true without iterating.
      if (plan.j().size() > savedFields.size()) {
         return true;
      } else if (plan.m().size() > savedSQLExpressionFields.size()) {
         return true;
      } else {
         // Equal or smaller counts can still hide a field that is not saved, so every required
         // field is checked for membership.
         Iterator it = plan.j().iterator();

         while(it.hasNext()) {
            DatabaseField df = (DatabaseField)it.next();
            if (!savedFields.contains(df)) {
               return true;
            }
         }

         it = plan.m().iterator();

         while(it.hasNext()) {
            SQLExpressionField sef = (SQLExpressionField)it.next();
            if (!savedSQLExpressionFields.contains(sef)) {
               return true;
            }
         }

         // Checked only when the new plan has exactly one context definition. The saved definition
         // is found with try__2(), and a difference in a().case_() counts as a change. If no saved
         // definition is found, this check is not treated as a change.
         if (plan.i().size() == 1) {
            ContextDefinition newCD = (ContextDefinition)plan.i().get(0);
            ContextDefinition savedCD = this.processingPlan.if_(newCD.try__2());
            if (savedCD != null && newCD.a().case_() != savedCD.a().case_()) {
               return true;
            }
         }

         // When all fields are covered, the answer depends on the controller: it is true when
         // there is no controller or when do__2() is false.
         return this.controller == null || !this.controller.do__2();
      }
   }

   boolean isDirty() {
      return this.dirty;
   }

   void setDirty(boolean dirty) {
      this.dirty = dirty;
   }

   public int getSavedRecordCount() {
      return this.controller.if_();
   }

   public int getMaxRecordCount() {
      // Takes the larger of the controller's count and the rows read. For example, 40 saved and 55
      // read gives 55.
      int i = this.getSavedRecordCount();
      return i > this.recordCount ? i : this.recordCount;
   }

   /**
    * Returns null when there is no processing state or no context state for n. Otherwise it asks
    * that context's for_() for a snapshot with WhenUsed.try_.
    */
   public GlobalFormulaState.Snapshot getSnapshot(int n) {
      if (this.processingState == null) {
         return null;
      } else {
         ContextProcessingState cps = this.processingState.a(n);
         if (cps == null) {
            return null;
         } else {
            GlobalFormulaState.Snapshot stateSnapshot = cps.for_().a(GlobalFormulaState.Snapshot.WhenUsed.try_);
            return stateSnapshot;
         }
      }
   }

   public boolean canSummarize(ISummaryField summary) {
      return false;
   }

   /**
    * Returns before the assertion when a controller already exists. In that case an archive passed
    * in is not read and the existing controller is kept.
    */
   private void createController(ITslvInputRecordArchive archive) throws SavedDataException {
      if (LOG.isDebugEnabled()) {
         LOG.debug("Creating Controller");
      }

      if (this.controller != null) {
         return;
      }

      CrystalAssert.ASSERT(this.processingState != null);

      try {
         // Without an archive the factory builds from the processing state. With one, it also
         // reads the controller's part of the saved stream.
         if (archive == null) {
            this.controller = ControllerFactory.a(this.processingState, this.pmtFileManager, this.tempFileManager);
         } else {
            this.controller = ControllerFactory.a(this.processingState, this.pmtFileManager, this.tempFileManager, archive);
         }
      } catch (SaveLoadException e) {
         LOG.error("Failed to create controller from archive");
         throw new SavedDataException("JRC00002921", null, BasicDataEngineResources.a(), "FailedToCreateController", e);
      } catch (SavedDataException e) {
         LOG.error("Failed to create controller");
         throw e;
      }

      // Runs only when a new controller was actually built, so the row count matches the new
      // controller.
      this.recordCount = 0;
   }

   /**
    * Does nothing when the first pass has already finished. Otherwise it feeds rows into the
    * controller until the row set ends or the plan's limit is reached, then finishes the first
    * pass.
    */
   private void regenerateSavedRecords() throws BDPException {
      try {
         if (!this.isFirstPassFinished()) {
            if (LOG.isDebugEnabled()) {
               LOG.debug("Marking first pass as NOT finished.");
            }

            if (LOG.isInfoEnabled()) {
               LOG.info("Regenerating saved records");
            }

            CrystalAssert.ASSERT(this.controller != null, "The controller should not be null when regenerating saved records.");
            this.workerProgress.new_();
            this.workerProgress.setStatusVariable(JRCStatusKeys.CURRENT_ACTIVITY, new LocalizableMessage(BasicDataEngineResources.a(), "RunningFirstPass", new Object[0]));
            // A value of zero or less means no limit, because the loop's limit test requires
            // maxRowsToProcess > 0.
            int maxRowsToProcess = this.processingPlan.k().for_();
            int i = 0;

            while(true) {
               // Stop once the plan's record limit has been reached
               if (maxRowsToProcess > 0 && this.controller.if_() == maxRowsToProcess) {
                  this.dataStatus.do_(true);
                  this.dataStatus.for__2(true);
                  break;
               }

               IRow row = this.readNextRecord();
               // readNextRecord calls dataStatus.do_(true) before returning null, and the loop
               // tests dataStatus.a() rather than the null row.
               if (this.dataStatus.a()) {
                  break;
               }

               try {
                  this.controller.a(row);
               } catch (SavedDataException e) {
                  LOG.error("Failed to regenerate saved records: failed to add record to controller.", e);
                  throw new BDPException("JRC00002922", null, BasicDataEngineResources.a(), "FailedToRegenerateRecords", e);
               }

               ++i;
               // Progress is published every 256 rows, when the low eight bits of i are zero: at i
               // = 256, 512, 768 and so on. Row counts in between are not reported.
               if ((i & 255) == 0) {
                  this.workerProgress.setStatusVariable(JRCStatusKeys.PROCESSED_RECORDS, Integer.valueOf(i));
               }
            }

            // Reached on both loop exits, whether the rows ran out or the limit was hit.
            this.finishFirstPass();
            this.workerProgress.setStatusVariable(JRCStatusKeys.CURRENT_ACTIVITY, null);
            this.workerProgress.new_();
            return;
         }
      } catch (BDPException e) {
         LOG.error("Failed to do first pass, clean up error.");
         this.cleanupOnError();
         throw e;
      }

   }

   /**
    * Failures are wrapped in a BDPException with a generic id.
    */
   public void finishSaving() throws BDPException {
      try {
         this.controller.for__2();
      } catch (SavedDataException e) {
         throw new BDPException("JRC99999999", null, e);
      }

   }

   /**
    * The controller consumes the whole provider in one call. Both counters are then set to the
    * controller's resulting count, and the returned flag goes to dataStatus.do_.
    */
   private void addRecords(IRecordProvider recordProvider) throws BDPException {
      try {
         boolean wasChanged = this.controller.a(recordProvider);
         this.highestRecordCount = this.controller.if_();
         this.recordCount = this.highestRecordCount;
         this.dataStatus.do_(wasChanged);
      } catch (SavedDataException e) {
         throw new BDPException("JRC00002923", null, e);
      }
   }

   /**
    * Does nothing once the first pass has finished. Otherwise it asserts do__2() and calls
    * int__2() on the controller. A failure runs cleanupOnError and is rethrown as a BDPException.
    */
   private void recycleSavedData() throws BDPException {
      boolean firstPassFinished = this.isFirstPassFinished();
      if (!firstPassFinished) {
         if (LOG.isDebugEnabled()) {
            LOG.debug("Marking first pass as NOT finished.");
         }

         CrystalAssert.ASSERT(this.controller.do__2(), "We should have the valid saved records at this point");

         try {
            this.controller.int__2();
         } catch (SavedDataException e) {
            LOG.error("failed to recycle saved data, error clean up");
            this.cleanupOnError();
            throw new BDPException("JRC00002924", null, e);
         }
      }

   }

   /**
    * try_() is called only when controller.a() is false. The assertion after it expects that call
    * to make isFirstPassFinished, which reads the same a(), true.
    */
   private void finishFirstPass() throws BDPException {
      try {
         boolean firstPassFinished = this.controller.a();
         if (!firstPassFinished) {
            if (LOG.isDebugEnabled()) {
               LOG.debug("Finished reading all database records, no more records");
            }

            this.controller.try_();
            CrystalAssert.ASSERT(this.isFirstPassFinished(), "Everything should be valid when finish first pass.");
            if (LOG.isInfoEnabled()) {
               LOG.info("Finished running the first pass");
            }
         }
      } catch (SavedDataException e) {
         LOG.error("Failed to do first pass: failed to regenerate saved records.", e);
         throw new BDPException("JRC00002925", null, e);
      }

   }

   /**
    * Returns false when there is no controller, so callers treat a missing controller as an
    * unfinished first pass.
    */
   private boolean isFirstPassFinished() {
      return this.controller != null && this.controller.a();
   }

   public BDPDataStatus getDataStatus() {
      return this.dataStatus;
   }

   /**
    * Without a plan it asserts, then throws, before setting any state. A repeated call while
    * running returns early and leaves the flag set.
    */
   private void startProcessing() throws BDPException {
      if (this.processingPlan == null) {
         CrystalAssert.ASSERT(false, "Attempting to process the BDPDataSource without submitting a processing plan first");
         throw new BDPException("JRC00002926", null, BasicDataEngineResources.a(), "NoProcessingPlan");
      } else {
         CrystalAssert.ASSERT(this.controller != null);
         if (this.backgroundRunning) {
            return;
         }

         if (LOG.isInfoEnabled()) {
            LOG.info("Start Background Processing");
         }

         this.backgroundRunning = true;
         // The row limit is only logged here. regenerateSavedRecords reads it again to enforce it.
         int maxRowsToProcess = this.processingPlan.k().for_();
         if (maxRowsToProcess > 0 && LOG.isInfoEnabled()) {
            LOG.info("Do First Pass:  Max N Records to Process = " + maxRowsToProcess);
         }

      }
   }

   /**
    * Clears the flag unconditionally, including after a nested startProcessing returned early.
    */
   private void endProcessing() {
      if (LOG.isInfoEnabled()) {
         LOG.info("End Background Processing");
      }

      this.backgroundRunning = false;
   }

   private void cleanupOnError() {
      if (LOG.isDebugEnabled()) {
         LOG.debug("Data source doing error cleanup");
      }

      if (LOG.isDebugEnabled()) {
         LOG.debug("Marking first pass as finished");
         LOG.debug("Halting background processing");
      }

      if (LOG.isDebugEnabled()) {
         LOG.debug("Deleting the last saved records");
      }

      if (LOG.isDebugEnabled()) {
         LOG.debug("End reading database");
      }

   }

   /**
    * Calls new_() on the old controller before dropping the reference. The next createController
    * then builds a new one.
    */
   private void invalidateController() {
      if (LOG.isInfoEnabled()) {
         LOG.info("Invalidating controller");
      }

      if (this.controller != null) {
         this.controller.new_();
      }

      this.controller = null;
   }

   private void invalidateDataSource() {
      if (LOG.isDebugEnabled()) {
         LOG.debug("Invalidating data source");
      }

      this.invalidateController();
   }

   /**
    * A missing row set is treated like an exhausted one: dataStatus is marked and null is
    * returned. recordCount grows only when za() reports a row, and the row itself comes from ze().
    */
   private IRow readNextRecord() {
      if (this.rowSet == null) {
         this.dataStatus.do_(true);
         return null;
      } else {
         if (LOG.isDebugEnabled()) {
            LOG.debug("Reading database record");
         }

         boolean recordAvailable = this.rowSet.za();
         if (!recordAvailable) {
            this.dataStatus.do_(true);
            return null;
         } else {
            ++this.recordCount;
            if (LOG.isDebugEnabled()) {
               LOG.debug("Total number records read so far is " + this.recordCount);
            }

            if (this.highestRecordCount < this.recordCount) {
               this.highestRecordCount = this.recordCount;
            }

            return this.rowSet.ze();
         }
      }
   }

   /**
    * pmtFileManager.do_() and the if_() call in the finally block bracket the whole export, even
    * on failure.
    */
   public InputStream openSavedStream() throws SaveLoadException {
      MultiplexedInputStream multiplexedStream;
      try {
         this.pmtFileManager.do_();
         // The LinkedHashMap keeps insertion order, so the nine file types are multiplexed in the
         // order listed here. loadFromStream registers the same nine type keys.
         Map streams = new LinkedHashMap();
         // The content definition must be written before its holder is read from offset 0.
         // Otherwise the stream would carry stale or empty content.
         this.writeContentDefinition();
         streams.put(BDPPmtFileType.ContentDefinition.if_(), this.pmtFileManager.a(BDPPmtFileType.ContentDefinition).a(0L));
         streams.put(BDPPmtFileType.DBRecords.if_(), this.pmtFileManager.a(BDPPmtFileType.DBRecords).a(0L));
         streams.put(BDPPmtFileType.DBSpilledRecords.if_(), this.pmtFileManager.a(BDPPmtFileType.DBSpilledRecords).a(0L));
         streams.put(BDPPmtFileType.FormulaRecords.if_(), this.pmtFileManager.a(BDPPmtFileType.FormulaRecords).a(0L));
         streams.put(BDPPmtFileType.FormulaSpilledRecords.if_(), this.pmtFileManager.a(BDPPmtFileType.FormulaSpilledRecords).a(0L));
         streams.put(BDPPmtFileType.ConstantFormulaRecords.if_(), this.pmtFileManager.a(BDPPmtFileType.ConstantFormulaRecords).a(0L));
         streams.put(BDPPmtFileType.RecordFilter.if_(), this.pmtFileManager.a(BDPPmtFileType.RecordFilter).a(0L));
         streams.put(BDPPmtFileType.SortIndex.if_(), this.pmtFileManager.a(BDPPmtFileType.SortIndex).a(0L));
         streams.put(BDPPmtFileType.Totaller.if_(), this.pmtFileManager.a(BDPPmtFileType.Totaller).a(0L));
         multiplexedStream = new MultiplexedInputStream(streams);
      } catch (ArchiveException e) {
         LOG.error(e);
         throw new SaveLoadException("JRC00002927", null, e);
      } catch (IOException e) {
         LOG.error(e);
         throw new SaveLoadException("JRC00002928", null, e);
      } finally {
         this.pmtFileManager.if_();
      }

      return multiplexedStream;
   }

   /**
    * Writes an empty record with id 3027, then the plan, then the processing state, then an empty
    * record with id 3028, then the controller. readProcessingState and createController(archive)
    * read back in exactly this order, so both sides must change together.
    */
   private void writeContentDefinition() throws SaveLoadException, IOException {
      ITslvOutputRecordArchive outputArchive = null;
      RandomAccessStorage temporaryStorage = null;

      try {
         EncryptionInfo info = new EncryptionInfo();
         // The temporary storage is closed in the finally block. The archive itself is closed only
         // when saving succeeds.
         temporaryStorage = new TempRandomAccessStorage();
         outputArchive = StreamBuilder.a(temporaryStorage, 3072, info);
         outputArchive.startRecord(3027, 3072, 4);
         outputArchive.endRecord();
         this.processingPlan.char_(outputArchive);
         this.processingState.a(outputArchive);
         outputArchive.startRecord(3028, 3072, 0);
         outputArchive.endRecord();
         this.controller.a(outputArchive);
         outputArchive.saveToStream(this.pmtFileManager.a(BDPPmtFileType.ContentDefinition).for_());
         outputArchive.close();
      } finally {
         if (temporaryStorage != null) {
            temporaryStorage.close();
         }

      }

   }

   /**
    * A null source is rejected with IllegalArgumentException before any holder is touched.
    */
   void loadFromStream(InputStream source) throws SaveLoadException {
      if (source == null) {
         throw new IllegalArgumentException();
      } else {
         ITslvInputRecordArchive archive = null;

         try {
            // Maps each file type's key to its holder's if_(). MultiplexedInputStream.a then
            // splits the source across these nine entries.
            Map sourceMap = new HashMap();
            BDPPmtFileHolder definitionHeader = this.pmtFileManager.a(BDPPmtFileType.ContentDefinition);
            sourceMap.put(BDPPmtFileType.ContentDefinition.if_(), definitionHeader.if_());
            BDPPmtFileHolder recordHeader = this.pmtFileManager.a(BDPPmtFileType.DBRecords);
            sourceMap.put(BDPPmtFileType.DBRecords.if_(), recordHeader.if_());
            BDPPmtFileHolder databaseSpillHeader = this.pmtFileManager.a(BDPPmtFileType.DBSpilledRecords);
            sourceMap.put(BDPPmtFileType.DBSpilledRecords.if_(), databaseSpillHeader.if_());
            BDPPmtFileHolder formulaHeader = this.pmtFileManager.a(BDPPmtFileType.FormulaRecords);
            sourceMap.put(BDPPmtFileType.FormulaRecords.if_(), formulaHeader.if_());
            BDPPmtFileHolder formulaSpillHeader = this.pmtFileManager.a(BDPPmtFileType.FormulaSpilledRecords);
            sourceMap.put(BDPPmtFileType.FormulaSpilledRecords.if_(), formulaSpillHeader.if_());
            BDPPmtFileHolder constantFormulaHeader = this.pmtFileManager.a(BDPPmtFileType.ConstantFormulaRecords);
            sourceMap.put(BDPPmtFileType.ConstantFormulaRecords.if_(), constantFormulaHeader.if_());
            BDPPmtFileHolder filterHeader = this.pmtFileManager.a(BDPPmtFileType.RecordFilter);
            sourceMap.put(BDPPmtFileType.RecordFilter.if_(), filterHeader.if_());
            BDPPmtFileHolder sortHeader = this.pmtFileManager.a(BDPPmtFileType.SortIndex);
            sourceMap.put(BDPPmtFileType.SortIndex.if_(), sortHeader.if_());
            BDPPmtFileHolder totallerHeader = this.pmtFileManager.a(BDPPmtFileType.Totaller);
            sourceMap.put(BDPPmtFileType.Totaller.if_(), totallerHeader.if_());
            MultiplexedInputStream.a(source, sourceMap);
            // Looks up the content-definition holder again after the split, then opens it from
            // offset 0 as the input archive.
            definitionHeader = this.pmtFileManager.a(BDPPmtFileType.ContentDefinition);
            StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
            archive = StreamBuilder.a(definitionHeader.a(0L), 3072, 3072, options);
            // Plan and state must be read before the controller. The controller is created from
            // the state, and it reads the part of the archive that follows.
            this.readProcessingState(archive);
            this.createController(archive);
         } catch (SavedDataException e) {
            throw new SaveLoadException("JRC00002929", null, e);
         } catch (ArchiveException e) {
            throw new SaveLoadException("JRC00002930", null, e);
         } catch (IOException e) {
            throw new SaveLoadException("JRC00002931", null, e);
         } finally {
            // The archive is closed whether loading succeeds or fails. Each failure type is
            // wrapped in a SaveLoadException with its own id.
            if (archive != null) {
               archive.close();
            }

         }

      }
   }

   /**
    * Mirrors writeContentDefinition. It skips the record marked 3027, reads the plan and then the
    * state, and skips the record marked 3028, leaving the archive positioned at the controller's
    * data.
    */
   private void readProcessingState(ITslvInputRecordArchive archive) throws SaveLoadException, SavedDataException {
      archive.loadNextRecord(3027, 3072, 3027);
      archive.skipRestOfRecord();
      // The assertions require a fresh instance, because loading does not merge into an existing
      // plan or state.
      CrystalAssert.ASSERT(this.processingPlan == null);
      this.processingPlan = ProcessingPlan.long_(archive);
      CrystalAssert.ASSERT(this.processingState == null);
      this.processingState = new BDPProcessingState(this.workerProgress);
      this.processingState.a(archive, this.processingPlan);
      archive.loadNextRecord(3028, 3072, 3028);
      archive.skipRestOfRecord();
   }

   public boolean containsContext(Context context) {
      return this.controller.int_(context);
   }

   public IRARowSet getRowSet(Context context) throws CrystalException {
      return this.controller.do_(context);
   }

   public IRow getRow(int recordNo) {
      return this.controller.a(recordNo);
   }

   private void handleReportChanges(ProcessingPlan newProcessingPlan) throws BDPException {
      if (LOG.isInfoEnabled()) {
         LOG.info("BDP Data Source handling report changes.");
      }

      // detectChanges may have just created the controller. Even a newly built controller still
      // receives the changes here.
      BDPStateChange changes = this.detectChanges(newProcessingPlan);
      if (this.controller != null) {
         try {
            this.controller.a(this.processingState, changes);
         } catch (SavedDataException e) {
            throw new BDPException("JRC00002932", null, e);
         }
      }

      // The data status is reset only after the changes are applied. A failure while applying them
      // leaves the old status in place.
      this.dataStatus.int_();
      if (LOG.isInfoEnabled()) {
         LOG.info("BDP Data Source finished handling state changes.");
      }

   }

   /**
    * Same sequence as handleReportChanges, except that the controller receives the provider and
    * the starting snapshot along with the changes.
    */
   private void handleReportChangesWithProvider(ProcessingPlan newProcessingPlan, IRecordProvider recordProvider, GlobalFormulaState.Snapshot initialSnapshot) throws BDPException {
      if (LOG.isInfoEnabled()) {
         LOG.info("BDP Data Source handling report changes.");
      }

      BDPStateChange changes = this.detectChanges(newProcessingPlan);
      if (this.controller != null) {
         try {
            this.controller.a(this.processingState, changes, recordProvider, initialSnapshot);
         } catch (SavedDataException e) {
            throw new BDPException("JRC00002933", null, e);
         }
      }

      this.dataStatus.int_();
      if (LOG.isInfoEnabled()) {
         LOG.info("BDP Data Source finished handling state changes.");
      }

   }

   public GroupPath getGroupPath(Context context) throws BDPException {
      try {
         return this.controller.if__3(context);
      } catch (SavedDataException e) {
         throw new BDPException("JRC00002934", null, e);
      }
   }

   public IContextNode getContextNode(Context context) throws BDPException {
      try {
         return this.controller.for_(context);
      } catch (SavedDataException e) {
         throw new BDPException("JRC00002935", null, e);
      }
   }

   public IHierarchyInfo getHierarchyInfo(Context context) throws BDPException {
      try {
         return this.controller.a(context);
      } catch (SavedDataException e) {
         throw new BDPException("JRC00002936", null, e);
      }
   }

   /**
    * Assumes the controller also implements IAdvancedSavedDataController. The cast throws
    * ClassCastException otherwise.
    */
   public IRecordProvider getRecordProvider(int recordNumber) throws BDPException {
      try {
         return ((IAdvancedSavedDataController)this.controller).if__2(recordNumber);
      } catch (SavedDataException e) {
         throw new BDPException("JRC99999999", null, e);
      }
   }

   /**
    * Returns null before any plan has been processed or loaded.
    */
   public Collection<Field> getFields() {
      return this.processingState != null ? this.processingState.byte_() : null;
   }

   public ProcessingPlan getProcessingPlan() {
      return this.processingPlan;
   }

   public BDPProcessingState getProcessingState() {
      return this.processingState;
   }
}
