package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputRecordArchive;
import com.jalrolor.reports.common.archive.IOutputRecordArchive;

/**
 * Per-query flags. Only caseSensitive and the modifications are saved here; QueryInfo saves
 * selectDistinct itself, and the other flags are not saved.
 */
public class QueryOptions extends QEBase implements IQEPersist {
   public boolean caseSensitive = false;
   public boolean ignoreDuplicates = true;
   public boolean selectDistinct = false;
   public boolean optimizeQuery = true;
   public boolean useAlias = false;
   public boolean keepNulls = false;
   public boolean lockRows = false;
   protected QueryModifications modifications = null;
   public boolean useCompositeRowset = true;
   public boolean extendedFlag = false;
   public int maxRows = 0;
   /**
    * When set, a rowset still checks each row it reads against the query's range; Rowset reads it.
    */
   public boolean rangeLimited = true;
   /**
    * Asks SQL Server for a robust plan (OPTION (ROBUST PLAN)); SQLServerOptionClauseBuilder and
    * the XML driver's TypeConvertor read it.
    */
   public boolean useRobustPlan = false;
   /**
    * Asks the driver for a scrollable result set, which can be rewound; otherwise it is read
    * forward only.
    */
   public boolean scrollable = false;
   /**
    * Driver hints passed on by the XML driver's TypeConvertor: run the query asynchronously, keep
    * row bookmarks, and mark a range that was added from link information. Not saved.
    */
   public boolean asyncExecution = false;
   public boolean bookmarksRequired = false;
   public boolean rangeInfoAddedFromLinkInfo = false;

   public QueryOptions(Session session) {
      super(session);
   }

   /**
    * The modifications object is shared, not copied, so later edits through either options object
    * show in both.
    */
   public void copyFrom(QueryOptions other) {
      this.caseSensitive = other.caseSensitive;
      this.ignoreDuplicates = other.ignoreDuplicates;
      this.selectDistinct = other.selectDistinct;
      this.optimizeQuery = other.optimizeQuery;
      this.useAlias = other.useAlias;
      this.keepNulls = other.keepNulls;
      this.lockRows = other.lockRows;
      this.modifications = other.modifications;
      this.useCompositeRowset = other.useCompositeRowset;
      this.maxRows = other.maxRows;
      this.extendedFlag = other.extendedFlag;
      this.rangeLimited = other.rangeLimited;
      this.useRobustPlan = other.useRobustPlan;
      this.scrollable = other.scrollable;
      this.asyncExecution = other.asyncExecution;
      this.bookmarksRequired = other.bookmarksRequired;
      this.rangeInfoAddedFromLinkInfo = other.rangeInfoAddedFromLinkInfo;
   }

   public QueryModifications getModifications() {
      // Created on first access, so callers never receive null.
      if (this.modifications == null) {
         this.modifications = new QueryModifications(this.session);
      }

      return this.modifications;
   }

   public void setModifications(QueryModifications modifications) {
      this.modifications = modifications;
   }

   @Override
   public void registerDependencies(Object obj) throws SaveLoadException, ArchiveException, QueryEngineException {
      SaveState state = (SaveState)obj;
      state.save(this);
   }

   @Override
   public synchronized void writeToArchive(Object obj) throws SaveLoadException, ArchiveException, QueryEngineException {
      SaveState state = (SaveState)obj;
      IOutputRecordArchive archive = state.getArchive();
      archive.writeRecord(QEFileFormat.QUERY_OPTIONS_RECORD, 2304, 4, state.getId(this));
      archive.writeBooleanField("CaseSensitive", this.caseSensitive);
      // Ensures a modifications record is always written, because readFrom always expects one.
      this.getModifications();
      this.modifications.writeToArchive(state);
      archive.endRecord();
   }

   synchronized void readFrom(LoadState state, IInputRecordArchive archive) throws SaveLoadException, ArchiveException, QueryEngineException {
      state.add(this, archive.readRecord(QEFileFormat.QUERY_OPTIONS_RECORD).typeId);
      this.caseSensitive = archive.readBooleanField("CaseSensitive");
      // Replaces any existing modifications with the loaded ones.
      this.modifications = QueryModifications.load(this.session, state, archive);
      archive.endRecord();
   }

   @Override
   public boolean isLoaded() {
      return false;
   }

   @Override
   public void setLoaded(boolean loaded) {
   }
}
