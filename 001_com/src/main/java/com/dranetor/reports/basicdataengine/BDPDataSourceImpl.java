/*
 * Keeps database records for a report in a saved-data controller and serves rows, row sets, group
 * paths, context nodes and hierarchy information from it. The records come either from a first
 * pass over a row set (initialize) or from a record provider (restore), and open() replays rows
 * the controller already holds. Each of these entry points first applies a processing plan through
 * handleReportChanges, which detects changes against the previous plan, updates the shared
 * processing state and makes sure a controller exists. Only then does it run its pass between
 * startBackgroundProcessing and endBackgroundProcessing. The plan, processing state and controller
 * can be written into one multiplexed stream of nine file entries by getSavedStream and read back
 * by loadSavedState, which expects an instance that has no plan or state yet.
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
import com.dranetor.reports.common.archive.TslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * In-memory data source: during the first pass the database records are read into the
 * saved-data controller, and afterwards they are replayed from the controller.
 *
 * The processing plan, processing state and controller can be saved to and loaded from
 * a single multiplexed stream.
 */
class BDPDataSourceImpl implements IDebugBDPDataSource
{
   private static final Logger logger = LogManager.getLogger("com.dranetor.reports.basicdataengine");

   /**
    * Block size in bytes (3 * 1024 = 3072) for the content-definition archive; writeSavedState and
    * loadSavedState use the same value, so changing it on one side alone breaks reading saved
    * streams.
    */
   private static final int blockSize = 3*1024;

   /**
    * Row set read during the first pass; set by initialize only for the duration of runFirstPass,
    * then disposed and cleared in its finally block, which reset() asserts has happened.
    */
   private IRowSet currentRowSet;
   private final WorkerProgress workerProgress;

   private ProcessingPlan  processingPlan;
   private BDPProcessingState processingState;

   private final  TempFileManager2 tempFileManager;
   /**
    * Created lazily by createController and set back to null by invalidateController; most
    * accessors dereference it without a check, so a plan must have been applied before they are
    * called.
    */
   private ISavedDataController          controller = null;

   /**
    * Shared status object: readDatabaseRecord and runFirstPass mark it prepared (and closed at the
    * record limit), readFromProvider sets prepared from the provider result, and
    * handleReportChanges resets it.
    */
   private BDPDataStatus dataStatus = new BDPDataStatus();

   /**
    * Count of records taken from the row set since the current controller was created;
    * createController resets it to 0 and readFromProvider overwrites it with the controller's row
    * count.
    */
   private int recordsRead = 0;
   /**
    * Largest value recordsRead has reached; reset to 0 before each first pass and each provider
    * read.
    */
   private int highWaterMark = 0;
   /**
    * A single flag, not a nesting count: a second start is a no-op, and the first
    * endBackgroundProcessing clears it.
    */
   private boolean backgroundRunning = false;
   /**
    * Only read and written through getProcessingFlag and setProcessingFlag; nothing else in this
    * class consults it.
    */
   private boolean processingFlag    = false;
   /**
    * Owns the nine holders that back the saved stream; reset() closes them all, and getSavedStream
    * brackets its work with beginAccess and endAccess.
    */
   private BDPPmtFileManager pmtFileManager = new BDPPmtFileManager();

   /**
    * Applies the plan at once, so the instance starts with a processing state and a controller; a
    * failing plan (null included) makes construction throw.
    */
   BDPDataSourceImpl( ProcessingPlan plan, TempFileManager2 tFileManager, WorkerProgress newWorkerProgress ) throws BDPException
   {
     workerProgress = newWorkerProgress; 	
     tempFileManager = tFileManager;
     handleReportChanges(plan);
   }

   /**
    * Leaves plan, state and controller null; loadSavedState needs exactly that, since
    * loadProcessingState asserts that no plan or state exists yet.
    */
   protected BDPDataSourceImpl( TempFileManager2 tFileManager, WorkerProgress newWorkerProgress )
   {
     workerProgress = newWorkerProgress; 	
     tempFileManager = tFileManager;
   }

   @Override
   public int getRowCount()
   {
      return controller.getRowCount();
   }

   /**
    * Detects what changed between the current plan (possibly null) and the new one, installs the
    * new plan, updates the processing state with those changes and ensures a controller exists. A
    * null plan throws before anything is touched.
    */
   private BDPStateChange applyProcessingPlan(ProcessingPlan plan) throws BDPException
   {
      if(plan == null)
         throw new BDPException("JRC00002917", null, BasicDataEngineResources.getFactory(), "InvalidProcessingPlan");

      // The processing state is created only once and then updated in place, so its field list
      // survives later plans and reset().
      if(processingState == null)
         processingState = new BDPProcessingState( workerProgress );

      BDPStateChange bdpStateChange = null;

      try
      {
         // Detection must run before processingPlan is replaced, because the detector compares the
         // old plan and the state's current fields with the new plan.
         bdpStateChange = new ProcessingStateChangeDetector(processingPlan, plan, processingState.getFields()).detectChanges();

         processingPlan = plan;
         processingState.update(processingPlan, bdpStateChange);
         // createController returns at once if a controller already exists, so a fresh controller
         // is built only after invalidateController has cleared the old one.
         createController(null);

         return bdpStateChange;
      }
      catch(SavedDataException e)
      {
         throw new BDPException("JRC00002918", null, e);
      }
      catch(DataProcessingException e)
      {
         throw new BDPException("JRC00002919", null, e);
      }
   }

   /**
    * Drops the controller and closes the saved files but keeps processingPlan and processingState,
    * so the next plan applied is compared against the one kept here.
    */
   @Override
   public void reset()
   {
      // current row must already be cleaned up by now
      CrystalAssert.ASSERT(currentRowSet == null);

      // invalidate everything
      invalidateController();
      pmtFileManager.closeAll();
   }

   /**
    * Runs a full first pass over the given row set under the given plan. The rowset parameter
    * passes to this object: it is disposed in the finally block whether the pass succeeds or
    * fails.
    */
   @Override
   public void initialize(ProcessingPlan plan, IRowSet rowset, List<SortFieldInfo> noSorts) throws BDPException
   {
      // invalidate everything
      processingPlan = null;
      // Clearing the plan first means the change detector gets no previous plan, and invalidating
      // the controller forces handleReportChanges to build a new one.
      invalidateDataSource();

      // Set the processing plan, and create the data source's controller.
      handleReportChanges(plan);

      try
      {
         // Background processing must start after handleReportChanges, since
         // startBackgroundProcessing throws when no plan is set and asserts a controller exists.
         startBackgroundProcessing();
         currentRowSet = rowset;
         highWaterMark = 0;
         runFirstPass();
      }
      catch(CrystalException e)
      {
         throw new BDPException("JRC00002920", null, e);
      }
      finally
      {
         // release resources that were allocated for the DoFirstPass
         endBackgroundProcessing();

         // The null check covers a failure in startBackgroundProcessing, which happens before
         // currentRowSet is assigned.
         if(currentRowSet != null)
         {
            currentRowSet.dispose();
            currentRowSet = null;
         }
      }
   }

   /**
    * Unlike initialize, keeps the existing plan and controller and only applies the changes before
    * recycling the saved records; no row set is read.
    */
   @Override
   public void open(ProcessingPlan plan) throws BDPException
   {
      // apply the processing plan
      handleReportChanges(plan);

      startBackgroundProcessing();
      try
      {
         // recycle the saved records
         recycleSavedRecords();
      }
      finally
      {
         // release resources that were allocated for the DoFirstPass
         endBackgroundProcessing();
      }
   }

   /**
    * Same sequence as initialize, but the controller receives the change together with the record
    * provider and formula snapshot, and the records come from the provider instead of a row set.
    */
   @Override
   public void restore(ProcessingPlan plan, IRecordProvider recordProvider, GlobalFormulaState.Snapshot globalFormulaSnapshot) throws BDPException
   {
      // invalidate everything
      processingPlan = null;
      invalidateDataSource();

      // Set the processing plan and create a new controller.
      handleReportChangesWithRecords(plan, recordProvider, globalFormulaSnapshot);


      try
      {
         // read the records from the provider
         startBackgroundProcessing();
         highWaterMark = 0;
         readFromProvider( recordProvider );
      }
      finally
      {
         // release resources that were allocated for the first pass
         endBackgroundProcessing();
      }
   }

   /**
    * Returns true when the saved records do not cover the new plan, and false only when every
    * requested field is already known, the comparison method is unchanged and a modified
    * controller exists. It requires a plan to have been applied, as processingPlan is dereferenced
    * immediately.
    */
   @Override
   public boolean canProcess(ProcessingPlan plan) throws BDPException
   {
			Set<DatabaseField> processingPlanDbFields     = new HashSet<DatabaseField>( processingPlan.getDatabaseFields());
			Set<SQLExpressionField> processingPlanSqlFields    = new HashSet<SQLExpressionField>(  processingPlan.getSQLExpressionFields());

      Set<DatabaseField> processingStateDbFields    = new HashSet<DatabaseField>( );
      Set<SQLExpressionField> processingStateSqlFields   = new HashSet<SQLExpressionField>( );
      
      if (processingState != null)
      {
         for (Iterator<Field> iter = processingState.getFields().iterator(); iter.hasNext();)
         {
            Field field = iter.next();
            if ( field instanceof DatabaseField )
            {
            	processingStateDbFields.add( (DatabaseField) field );
            }
            else if ( field instanceof SQLExpressionField )
            {
            	processingStateSqlFields.add( (SQLExpressionField) field );
            }
         }
         // Known fields are the union of the current plan's fields and the processing state's
         // database and SQL expression fields. For example, with 3 plan fields plus 2 others from
         // the state, a new plan asking for 5 of those passes the size check.
         processingPlanDbFields.addAll( processingStateDbFields );
         processingPlanSqlFields.addAll( processingStateSqlFields );
      }
         
      // fast check, the field list is too small
      if (plan.getDatabaseFields().size() > processingPlanDbFields.size() ||
      	  plan.getSQLExpressionFields().size() > processingPlanSqlFields.size()	)         	
         return true;

      // compare old and new fields, they must be exactly the same
      for (Field f : plan.getDatabaseFields())
      {
         if (processingPlanDbFields.contains(f) == false)
            return true;
      }
      
      // compare old and new fields, they must be exactly the same
      for (Field f : plan.getSQLExpressionFields())
      {
    	  if (processingPlanSqlFields.contains(f) == false)
              return true;
      }

      // The comparison-method check is made only when the new plan has exactly one context; with
      // none or several it is skipped.
      List<ContextDefinition> new_cdefs = plan.getContexts();
      if(new_cdefs.size() == 1) 
      {
         ContextDefinition new_def = new_cdefs.get(0);
         ContextDefinition old_def = processingPlan.getContextDefinition(new_def.getContextLevel());
         // The context's string comparison method (the detector's context type) decides how its
         // records are read and compared.
         if (old_def != null && new_def.getProcessingOptions().getComparisonMethod() != old_def.getProcessingOptions().getComparisonMethod())
            return(true);
      }
     
      // Even when all fields match, a missing controller or one that reports no modification still
      // yields true.
      if (controller == null || !controller.isModified())
         return true;
      else
         return false; // we recycled this before
   }

   boolean getProcessingFlag()
   {
      return this.processingFlag;
   }

   void setProcessingFlag(boolean pFlag)
   {
      this.processingFlag = pFlag;
   }

   public int getControllerRecordCount()
   {
      return this.controller.getRowCount();
   }

   /**
    * Takes the larger of the controller's row count and recordsRead: for example 50 rows stored
    * and 80 read gives 80.
    */
   public int getMaxRecordCount()
   {
      int cRecordCount = getControllerRecordCount();
      return (cRecordCount > this.recordsRead) ? cRecordCount : this.recordsRead;
   }

   /**
    * Returns null when no processing state exists or it holds no context state for the given pass;
    * otherwise a snapshot of that context's formula state limited to values used before printing.
    */
   @Override
   public GlobalFormulaState.Snapshot getSnapshot( int pass )
   {
      if ( processingState == null )
         return null;

      ContextProcessingState recordProviderProcessingState = processingState.getContextState(pass);
      if ( recordProviderProcessingState == null )
         return null;

      return recordProviderProcessingState.getFormulaState().snapshot(GlobalFormulaState.Snapshot.WhenUsed.usedBeforePrinting);
   }

   /**
    * Always returns false, whatever summary field is passed.
    */
   public boolean acceptsSummaryField(ISummaryField summaryField)
   {
      return(false);
   }


   /* @throws SavedDataException */
   private void createController(ITslvInputRecordArchive saveStream)
         throws SavedDataException
   {
      // Builds a new controller from the processing state, either empty or from a saved archive,
      // and resets recordsRead; archive load failures are rethrown as SavedDataException.
      if (logger.isDebugEnabled())
      {
         logger.debug("Creating Controller");
      }

      // An existing controller is kept as is; the early return also skips the recordsRead reset
      // below.
      if ( controller != null )
         return;
      
      CrystalAssert.ASSERT(processingState != null);      
      try
      {
         if ( saveStream == null )
            controller = ControllerFactory.createController(processingState, pmtFileManager, tempFileManager);
         else
            controller = ControllerFactory.createController(processingState, pmtFileManager, tempFileManager, saveStream);
      }
      catch(SaveLoadException e)
      {
         logger.error("Failed to create controller from archive");
         throw new SavedDataException("JRC00002921", null, BasicDataEngineResources.getFactory(), "FailedToCreateController", e);
      }
      catch(SavedDataException sde)
      {
         logger.error("Failed to create controller");
         throw sde;
      }
       
      // recordsRead is reset only when a controller was actually created here.
      recordsRead = 0;
   }

   
   /* @throws BDPException*/
   private void runFirstPass() throws BDPException
   {

      // Reads rows from currentRowSet into the controller until the row set ends or the record
      // limit is reached, then flushes. Any BDPException on the way, including one from
      // finishFirstPass, runs cleanupOnError before it is rethrown.
      try
      {
         // The pass is treated as finished, and skipped, when a controller exists and reports
         // itself empty.
         if(isFirstPassFinished())
            return;
         logger.debug("Marking first pass as NOT finished.");
         if (logger.isInfoEnabled())
         {
            logger.info("Regenerating saved records");
         }

         CrystalAssert.ASSERT(controller != null,
                             "The controller should not be null when regenerating saved records.");

         IRow row;

         workerProgress.setStatusVariable(JRCStatusKeys.CURRENT_ACTIVITY,
                              new LocalizableMessage(BasicDataEngineResources.getFactory(), "RunningFirstPass", new Object[0]));

         // zero means that all records are processed
         int nRecordsToProcess = processingPlan.getOptions().getMaxThreads();
         
         // The value from getMaxThreads() serves as a record limit here; zero or less means no
         // limit. With a limit of 100, the loop stops as soon as the controller holds 100 rows,
         // before reading row 101.
         int n= 0;
         while (true)
         {
        	// optionally process only nRecordsToProcess records
        	if ( nRecordsToProcess > 0 && controller.getRowCount() == nRecordsToProcess )
        	{
            	// Reaching the limit marks the data both prepared and closed, whereas the end of
            	// the row set only marks it prepared.
            	dataStatus.setPrepared(true);
            	dataStatus.setClosed(true);
        		break;
        	}

            // read the next database record
            row = readDatabaseRecord();

            // readDatabaseRecord sets the prepared flag and returns null at the end of the data,
            // so the null row is never added.
            if(dataStatus.isPrepared())
            {
               // if we reach EOF then the first pass is finished
               break;
            }

            try
            {
               controller.addRow(row);
            }
            catch(SavedDataException e)
            {
               logger.error("Failed to regenerate saved records: failed to add record to controller.", e);
               throw new BDPException( "JRC00002922", null, BasicDataEngineResources.getFactory(), "FailedToRegenerateRecords", e);
            }

            n++;
            // Progress is reported every 256 records (n = 256, 512, …), since the low eight bits
            // of n are then zero.
            if (( n & 0x00FF) == 0 )
               {
               workerProgress.setStatusVariable(JRCStatusKeys.PROCESSED_RECORDS,Integer.valueOf(n));
               }

         }

         // Runs only after the loop ends normally; an exception from addRow skips the flush.
         finishFirstPass();

         // No reset here or before the pass: it runs under the data source's hold, and a cancel
         // requested meanwhile or while the data source opened must stay for the check that follows
         // the hold (AbstractDataSource.getDataSource). Each request begins with a reset progress
         // (JRCCommunicationAdapter), so an earlier cancel does not reach this pass.
         workerProgress.setStatusVariable(JRCStatusKeys.CURRENT_ACTIVITY, null);
      }
      catch(BDPException bdpe)
      {
         logger.error("Failed to do first pass, clean up error.");
         cleanupOnError();
         throw bdpe;
      }
   }
   
   /**
    * Tells the controller that no more records follow; requires a controller to exist.
    */
   @Override
   public void close() throws BDPException
   {
       try {
          controller.finishRecords();
       }
       catch (SavedDataException e)
       {
         throw new BDPException("JRC99999999",null,e);
      }

  }

   /* @throws BDPException */
   private void readFromProvider( IRecordProvider recordProvider ) throws BDPException
   {
      // The controller takes the records directly from the provider; whether it read all of them
      // becomes the prepared flag, and both counters are set to the resulting row count.
      try {
      	boolean readAll = controller.addRecordProvider(recordProvider);   	
      	highWaterMark = controller.getRowCount();
        recordsRead = highWaterMark;
        dataStatus.setPrepared(readAll);
      } catch (SavedDataException sde) {
         throw new BDPException( "JRC00002923", null, sde);
      }
   }

   
   /* @throws BDPException */
   private void recycleSavedRecords() throws BDPException
   {
      // When the pass is not already finished, the controller is reset so its saved records can be
      // read again from the start; the assertion expects records to have been saved before.
      if (!isFirstPassFinished())
      {
         logger.debug("Marking first pass as NOT finished.");
         CrystalAssert.ASSERT(controller.isModified(), "We should have the valid saved records at this point");

         try
         {
            controller.reset();
         }
         catch(SavedDataException e)
         {
            logger.error("failed to recycle saved data, error clean up");
            cleanupOnError();
            throw new BDPException("JRC00002924", null, e);
         }
      }
   }

   /* @throws BDPException */
   private void finishFirstPass() throws BDPException
   {
      // Flushes the controller only when it is not empty; afterwards it must report itself empty,
      // which is what isFirstPassFinished checks.
      try {
      	 if (!controller.isEmpty())
      	 {
            if(logger.isDebugEnabled())
            {
               logger.debug("Finished reading all database records, no more records");
            }

            controller.flush();

            CrystalAssert.ASSERT(isFirstPassFinished(), "Everything should be valid when finish first pass.");

            if(logger.isInfoEnabled())
            {
               logger.info("Finished running the first pass");
            }
         }
      } catch (SavedDataException sde) {
         logger.error("Failed to do first pass: failed to regenerate saved records.", sde);
         throw new BDPException("JRC00002925", null, sde);
      }

   }

   /**
    * False whenever no controller exists, so runFirstPass and recycleSavedRecords then do their
    * work.
    */
   private boolean isFirstPassFinished()
   {
   	return ( controller != null && controller.isEmpty());
   }

   @Override
   public BDPDataStatus getStatus()
   {
      return dataStatus;
   }

   /**
    * Needs a plan and a controller; a missing plan is reported by assertion and also thrown, so
    * callers must apply a plan first.
    */
   private void startBackgroundProcessing() throws BDPException
   {
      if(processingPlan == null)
      {
         CrystalAssert.ASSERT(false, "Attempting to process the BDPDataSource without submitting a processing plan first");
         throw new BDPException("JRC00002926", null, BasicDataEngineResources.getFactory(), "NoProcessingPlan");
      }
      CrystalAssert.ASSERT(controller != null);

      // we're already in background processing mode
      if(backgroundRunning)
      {
         return;
      }

      if(logger.isInfoEnabled())
      {
         logger.info("Start Background Processing");
      }
   
      // The flag is set before logging the record limit; it is cleared only by
      // endBackgroundProcessing, which callers run in a finally block.
      backgroundRunning = true;

      // log the record limit, if there is one
      int nRecordsToProcess = processingPlan.getOptions().getMaxThreads();
      if(nRecordsToProcess > 0) 
      {   
         if(logger.isInfoEnabled())
            logger.info("Do First Pass:  Max N Records to Process = " + nRecordsToProcess);
      }
      
   }

   private void endBackgroundProcessing()
   {
      if(logger.isInfoEnabled())
      {
         logger.info("End Background Processing");
      }
      backgroundRunning = false;
   }

   private void cleanupOnError()
   {
      if(logger.isDebugEnabled())
      {
         logger.debug("Data source doing error cleanup");
      }

      if(logger.isDebugEnabled())
      {
         logger.debug("Marking first pass as finished");
         logger.debug("Halting background processing");
      }

      if(logger.isDebugEnabled())
      {
         logger.debug("Deleting the last saved records");
      }

      if(logger.isDebugEnabled())
      {
         logger.debug("End reading database");
      }
   }

   /**
    * The old controller is told to initialize before the reference is dropped, so the next
    * createController call builds a new one.
    */
   private void invalidateController()
   {
      if(logger.isInfoEnabled())
      {
         logger.info("Invalidating controller");
      }

      if(controller != null)
      {
         // invalidate the controller
         controller.initialize();
      }
      controller = null;
   }

   private void invalidateDataSource()
   {
      if(logger.isDebugEnabled())
      {
         logger.debug("Invalidating data source");
      }

      invalidateController();
   }

   /**
    * Returns the next row and counts it, or returns null and marks the data prepared when there is
    * no row set or no further row.
    */
   private IRow readDatabaseRecord()
   {
      if (currentRowSet == null)
      {
         dataStatus.setPrepared(true);
         return null;
      }
      else if(logger.isDebugEnabled())
      {
         logger.debug("Reading database record");
      }

      if(!currentRowSet.hasPrevious())
      {
         // end of the row set
         dataStatus.setPrepared(true);
         return null;
      }

      recordsRead++;
      if(logger.isDebugEnabled())
      {
         logger.debug("Total number records read so far is "+recordsRead);
      }

      // highWaterMark only grows here; it is lowered only where callers set it to 0 or
      // readFromProvider overwrites it.
      if (highWaterMark < recordsRead)
      {
         highWaterMark = recordsRead;
      }

      return currentRowSet.getCurrentRow();
   }

   /* @throws SaveLoadException */
   @Override
   public InputStream getSavedStream() throws SaveLoadException
   {
      // Writes the plan, state and controller into the ContentDefinition holder, then opens all
      // nine holders from offset 0 and combines them into one multiplexed stream keyed by file
      // type id. loadSavedState expects the same nine ids.
      try
      {
         // beginAccess is matched by endAccess in the finally block, on success and on failure
         // alike.
         pmtFileManager.beginAccess();
         
         // the streams will be replayed at this offset
         final long streamOffset = 0;

         // map the files to their indices
         LinkedHashMap<Integer, InputStream> fileIndexMap = new LinkedHashMap<>(); 
         

         // get the BDP specific information
         writeSavedState();                     

         // ContentDefinition is opened only after writeSavedState has filled it; opening it
         // earlier would miss the state just written. LinkedHashMap keeps the nine entries in this
         // insertion order.
         fileIndexMap.put(BDPPmtFileHolder.BDPPmtFileType.ContentDefinition.getId(), pmtFileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.ContentDefinition).openInputStream(streamOffset));
         fileIndexMap.put(BDPPmtFileHolder.BDPPmtFileType.DBRecords.getId(), pmtFileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.DBRecords).openInputStream(streamOffset));
         fileIndexMap.put(BDPPmtFileHolder.BDPPmtFileType.DBSpilledRecords.getId(), pmtFileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.DBSpilledRecords).openInputStream(streamOffset) );
         fileIndexMap.put(BDPPmtFileHolder.BDPPmtFileType.FormulaRecords.getId(),pmtFileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.FormulaRecords).openInputStream(streamOffset) );
         fileIndexMap.put(BDPPmtFileHolder.BDPPmtFileType.FormulaSpilledRecords.getId(), pmtFileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.FormulaSpilledRecords).openInputStream(streamOffset));
         fileIndexMap.put(BDPPmtFileHolder.BDPPmtFileType.ConstantFormulaRecords.getId(), pmtFileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.ConstantFormulaRecords).openInputStream(streamOffset));
         fileIndexMap.put(BDPPmtFileHolder.BDPPmtFileType.RecordFilter.getId(), pmtFileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.RecordFilter).openInputStream(streamOffset));
         fileIndexMap.put(BDPPmtFileHolder.BDPPmtFileType.SortIndex.getId(), pmtFileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.SortIndex).openInputStream(streamOffset));
         fileIndexMap.put(BDPPmtFileHolder.BDPPmtFileType.Totaller.getId(), pmtFileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.Totaller).openInputStream(streamOffset));


         return new MultiplexedInputStream(fileIndexMap);

      }
      catch (ArchiveException ae)
      {
         logger.error(ae);
         throw new SaveLoadException("JRC00002927", null, ae);
      }
      catch (IOException ioe)
      {
         logger.error(ioe);
         throw new SaveLoadException("JRC00002928", null, ioe);
      }
      finally {
         pmtFileManager.endAccess();
      }
   }

   /**
    * Serializes a marker record, the processing plan, the processing state, a second marker record
    * and the controller into a temporary storage, then copies the archive into the
    * ContentDefinition holder. The order must match loadProcessingState and the controller load.
    */
   private void writeSavedState() throws SaveLoadException, IOException
   {
      EncryptionInfo encryptParams = null;

      RandomAccessStorage storage = null;
      ITslvOutputRecordArchive archive = null;

      try
      {
         // A default EncryptionInfo is passed to the archive builder with no settings made on it.
         encryptParams = new EncryptionInfo();
         storage = new TempRandomAccessStorage();
         archive = StreamBuilder.createStorageRecordArchive(storage, blockSize, encryptParams);

         // Write out the processing state
         archive.startRecord(3027, 3072, 4);
         archive.endRecord();

         // write out the processing plan followed by the field information (and BDP Specific data)
         processingPlan.save(archive);
         // Plan and state are written back to back because processingState.load reads its data
         // against the freshly loaded plan.
         processingState.save(archive);

         // write a base extent record followed by the controller
         archive.startRecord(3028, 3072, 0);
         archive.endRecord();
         // The controller follows the second marker; loadProcessingState stops just after that
         // marker so createController can read from there.
         controller.save(archive);

         // save the stream (so we can read it back later)
         ((TslvOutputRecordArchive) archive).saveToStream( pmtFileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.ContentDefinition).getStorage()); 
         archive.close();
      }
      finally
      {
         // The temporary storage is closed whether or not the save succeeded.
         if(storage != null)
            storage.close();
      }
   }

   /* Load the BDP from a saved stream (both definitions and the
    * field value records) .  */
   
   /* @throws SaveLoadException */
   void loadSavedState(InputStream loadStream) throws SaveLoadException
   {
      // Restores a data source from a stream made by getSavedStream: splits it back into the nine
      // holders, then reads plan, state and controller from the ContentDefinition archive. Call it
      // only on an instance without plan or state; a null stream throws IllegalArgumentException.
      ITslvInputRecordArchive inputTSLVArchive;
      
      if (loadStream == null )
         throw new IllegalArgumentException();
     
      inputTSLVArchive = null;
      
      try
      {
         // Map each file type to its holder so the input stream can be demultiplexed.
         Map streams = new HashMap<>();

         BDPPmtFileHolder contentDefHolder = pmtFileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.ContentDefinition);
         streams.put(BDPPmtFileHolder.BDPPmtFileType.ContentDefinition.getId(), contentDefHolder.openOutputStream());

         BDPPmtFileHolder dbRecordsHolder = pmtFileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.DBRecords);
         streams.put(BDPPmtFileHolder.BDPPmtFileType.DBRecords.getId(), dbRecordsHolder.openOutputStream());

         BDPPmtFileHolder dbSpilledRecordsHolder = pmtFileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.DBSpilledRecords);
         streams.put(BDPPmtFileHolder.BDPPmtFileType.DBSpilledRecords.getId(), dbSpilledRecordsHolder.openOutputStream());

         BDPPmtFileHolder formulaRecordsFileHolder = pmtFileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.FormulaRecords);
         streams.put(BDPPmtFileHolder.BDPPmtFileType.FormulaRecords.getId(), formulaRecordsFileHolder.openOutputStream());

         BDPPmtFileHolder formulaSpilledRecordsHolder = pmtFileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.FormulaSpilledRecords);
         streams.put(BDPPmtFileHolder.BDPPmtFileType.FormulaSpilledRecords.getId(), formulaSpilledRecordsHolder.openOutputStream());

         BDPPmtFileHolder constantFormulaRecordsFileHolder = pmtFileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.ConstantFormulaRecords);
         streams.put(BDPPmtFileHolder.BDPPmtFileType.ConstantFormulaRecords.getId(), constantFormulaRecordsFileHolder.openOutputStream());

         BDPPmtFileHolder recordFilterHolder = pmtFileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.RecordFilter);
         streams.put(BDPPmtFileHolder.BDPPmtFileType.RecordFilter.getId(), recordFilterHolder.openOutputStream());

         BDPPmtFileHolder sortIndexHolder = pmtFileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.SortIndex);
         streams.put(BDPPmtFileHolder.BDPPmtFileType.SortIndex.getId(), sortIndexHolder.openOutputStream());

         BDPPmtFileHolder totallerHolder = pmtFileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.Totaller);
         streams.put(BDPPmtFileHolder.BDPPmtFileType.Totaller.getId(), totallerHolder.openOutputStream());
         
         // All nine holders must be opened for writing before demultiplexing, since each entry id
         // in the stream is routed to the stream mapped to it here.
         MultiplexedInputStream.demultiplex(loadStream,streams);

         BDPPmtFileHolder dataDefHolder = pmtFileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.ContentDefinition) ;

         // open the content definition archive, then load the processing state and create the controller
         StreamBuilder.StreamOptions streamOptions = new StreamBuilder.StreamOptions();
         // The same block size as in writeSavedState is used for both values read here.
         inputTSLVArchive = StreamBuilder.readRecordArchive( dataDefHolder.openInputStream(0L), blockSize, blockSize, streamOptions);

         // Loading the state must come first: createController asserts a processing state exists
         // and reads the controller from the archive position where loadProcessingState stops.
         loadProcessingState(inputTSLVArchive);
         createController( inputTSLVArchive );
      }
      catch (SavedDataException sde)
      {
         throw new SaveLoadException("JRC00002929", null, sde);
      }
      catch (ArchiveException ae)
      {
         // failed to read the TSLV
         throw new SaveLoadException("JRC00002930", null, ae);
      }
      catch (IOException ioe)
      {
         throw new SaveLoadException("JRC00002931", null, ioe);
      }
      finally {
         // The archive is closed on every path once opened; on success the controller has already
         // read what it needs.
         if ( inputTSLVArchive != null )
            inputTSLVArchive.close();
      }
   }

   /**
    * Reads the records in the order writeSavedState wrote them: the first marker, the plan, the
    * state loaded against that plan, then the second marker, leaving the archive at the
    * controller's data.
    */
   private void loadProcessingState(ITslvInputRecordArchive inputTSLVArchive) throws SaveLoadException, SavedDataException
   {
      inputTSLVArchive.loadNextRecord(3027, 3072, 3027);
      inputTSLVArchive.skipRestOfRecord();

      // The assertions require that nothing was applied before, so a plan or state is never
      // silently replaced.
      CrystalAssert.ASSERT(processingPlan == null);
      processingPlan = ProcessingPlan.load( inputTSLVArchive );
      CrystalAssert.ASSERT(processingState == null);
      processingState = new BDPProcessingState( workerProgress );

      processingState.load(inputTSLVArchive, processingPlan);

      // now pedal forward to the controller, so we can read the rest
      // of the processing state data
      inputTSLVArchive.loadNextRecord(3028, 3072, 3028);
      inputTSLVArchive.skipRestOfRecord();

   }

   /**
    * Delegates to the controller; matches, getRowSet and getRow all need a controller created by
    * an earlier plan or load.
    */
   @Override
   public boolean matches(Context context)
   {
      return controller.isInContext(context);
   }

   @Override
   public IRARowSet getRowSet(Context c) throws CrystalException
   {
      return controller.getRowSet( c );
   }

   @Override
   public IRow getRow(int index)
   {
      return controller.getRow(index);
   }

   /**
    * Applies the plan, passes the detected change to the controller and resets the data status, so
    * any earlier prepared or closed marks are cleared before the next pass.
    */
   private void handleReportChanges(ProcessingPlan plan) throws BDPException
   {
      if(logger.isInfoEnabled())
      {
         logger.info("BDP Data Source handling report changes.");
      }

      BDPStateChange bdpStateChange;

      // applyProcessingPlan also creates the controller when none exists, so the change is applied
      // to either the old or the new controller.
      bdpStateChange = applyProcessingPlan(plan);
      
      if (controller != null )
      {
         try 
         {
            controller.applyStateChange(processingState, bdpStateChange);
         } 
         catch (SavedDataException e)
         {
           throw new BDPException("JRC00002932",null,e);
         }
      }
      
      //need to update the data status
      dataStatus.reset();

      if(logger.isInfoEnabled())
      {
         logger.info("BDP Data Source finished handling state changes.");
      }
  }

   /**
    * Same as handleReportChanges, except that the controller receives the record provider and
    * formula snapshot along with the change, which restore() relies on.
    */
   private void handleReportChangesWithRecords(ProcessingPlan plan, IRecordProvider recordProvider, GlobalFormulaState.Snapshot globalFormulaSnaphot  ) throws BDPException
   {
      if(logger.isInfoEnabled())
      {
         logger.info("BDP Data Source handling report changes.");
      }

      BDPStateChange bdpStateChange;

      bdpStateChange = applyProcessingPlan(plan);

      if (controller != null )
      {
         try
         {
            controller.applyChange(processingState, bdpStateChange, recordProvider, globalFormulaSnaphot );
         }
         catch (SavedDataException e)
         {
           throw new BDPException("JRC00002933",null,e);
         }
      }

      //need to update the data status
      dataStatus.reset();

      if(logger.isInfoEnabled())
      {
         logger.info("BDP Data Source finished handling state changes.");
      }
  }

   /**
    * getGroupPath, getContextNode and getHierarchyInfo each delegate to the controller and wrap
    * its SavedDataException in a BDPException with their own code.
    */
   @Override
   public GroupPath getGroupPath(Context ctx) throws BDPException
   {
      try
      {
         return controller.getGroupPath( ctx );
      }
      catch (SavedDataException e)
      {
         throw new BDPException("JRC00002934",null,e);
      }
   }

   @Override
   public IContextNode getContextNode(Context ctx) throws BDPException
   {
      try
      {
         return controller.getContextNode( ctx );
   	}
      catch (SavedDataException e)
   	{
        throw new BDPException("JRC00002935",null,e);
     }
   }

   @Override
   public IHierarchyInfo getHierarchyInfo(Context ctx) throws BDPException
   {
      try
      {
         return controller.getHierarchyInfo( ctx );
      }
      catch (SavedDataException e)
      {
         throw new BDPException("JRC00002936",null,e);
      }
   }

   /**
    * Works only when the controller implements IAdvancedSavedDataController; another controller
    * type makes the cast throw ClassCastException.
    */
   @Override
   public IRecordProvider newRecordProvider(int index) throws BDPException
   {
      try {
         return ((IAdvancedSavedDataController)controller).getRecordProvider(index);
      } catch (SavedDataException sde) {
         throw new BDPException("JRC99999999",null,sde);
      }
   }
   
   /**
    * Returns null, not an empty collection, when no processing state exists yet.
    */
   @Override
   public Collection<Field> getFields()
   {
       if (processingState!=null)
           return processingState.getFields();
       else
           return null;
   }
   
   @Override
   public ProcessingPlan getProcessingPlan()
   {
       return processingPlan;
   }
   
   @Override
   public BDPProcessingState getProcessingState()
   {
       return processingState;
   }
}
