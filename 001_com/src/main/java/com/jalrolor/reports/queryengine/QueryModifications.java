/*
 * Stores nine settings named for the FROM, WHERE and ORDER BY clauses: a prefix string, a suffix
 * string and an override flag for each. It has no logic beyond copying and persistence.
 * writeToArchive emits one record with named fields, and readFrom reads the same names in the same
 * order. QueryOptions writes this record nested inside its own and builds a new instance through
 * load when reading.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputRecordArchive;
import com.jalrolor.reports.common.archive.IOutputRecordArchive;

public class QueryModifications extends QEBase implements IQEPersist {
   /**
    * The strings start null and the flags false, so a never-edited instance is saved with null
    * strings and false flags.
    */
   public String fromPrefix = null;
   public String fromSuffix = null;
   public boolean overrideFrom = false;
   public String wherePrefix = null;
   public String whereSuffix = null;
   public boolean overrideWhere = false;
   public String orderByPrefix = null;
   public String orderBySuffix = null;
   public boolean overrideOrderBy = false;

   public QueryModifications(Session session) {
      super(session);
   }

   /**
    * Copies all nine values one by one. Strings are immutable, so the copy and the source can be
    * changed independently afterwards.
    */
   public void copyFrom(QueryModifications other) {
      this.fromPrefix = other.fromPrefix;
      this.fromSuffix = other.fromSuffix;
      this.overrideFrom = other.overrideFrom;
      this.wherePrefix = other.wherePrefix;
      this.whereSuffix = other.whereSuffix;
      this.overrideWhere = other.overrideWhere;
      this.orderByPrefix = other.orderByPrefix;
      this.orderBySuffix = other.orderBySuffix;
      this.overrideOrderBy = other.overrideOrderBy;
   }

   @Override
   public void registerDependencies(Object obj) throws SaveLoadException, ArchiveException, QueryEngineException {
      // Saved on its own, with no dependencies to register first.
      SaveState state = (SaveState)obj;
      state.save(this);
   }

   @Override
   public synchronized void writeToArchive(Object obj) throws SaveLoadException, ArchiveException, QueryEngineException {
      SaveState state = (SaveState)obj;
      IOutputRecordArchive archive = state.getArchive();
      // Field names and their order here must match readFrom exactly, since the reader asks for
      // each field by name in this sequence.
      archive.writeRecord(QEFileFormat.QUERY_MODIFICATIONS_RECORD, 2304, 4, state.getId(this));
      archive.writeStringField("FromPrefix", this.fromPrefix);
      archive.writeStringField("FromSuffix", this.fromSuffix);
      archive.writeBooleanField("OverrideFrom", this.overrideFrom);
      archive.writeStringField("WherePrefix", this.wherePrefix);
      archive.writeStringField("WhereSuffix", this.whereSuffix);
      archive.writeBooleanField("OverrideWhere", this.overrideWhere);
      archive.writeStringField("OrderByPrefix", this.orderByPrefix);
      archive.writeStringField("OrderBySuffix", this.orderBySuffix);
      archive.writeBooleanField("OverrideOrderBy", this.overrideOrderBy);
      archive.endRecord();
   }

   static QueryModifications load(Session session, LoadState state, IInputRecordArchive archive) throws SaveLoadException, ArchiveException, QueryEngineException {
      QueryModifications modifications = new QueryModifications(session);
      modifications.readFrom(state, archive);
      return modifications;
   }

   synchronized void readFrom(LoadState state, IInputRecordArchive archive) throws SaveLoadException, ArchiveException, QueryEngineException {
      // Registers this object under the record's type id before reading the fields, then closes
      // the record, mirroring writeToArchive.
      state.add(this, archive.readRecord(QEFileFormat.QUERY_MODIFICATIONS_RECORD).typeId);
      this.fromPrefix = archive.readStringField("FromPrefix");
      this.fromSuffix = archive.readStringField("FromSuffix");
      this.overrideFrom = archive.readBooleanField("OverrideFrom");
      this.wherePrefix = archive.readStringField("WherePrefix");
      this.whereSuffix = archive.readStringField("WhereSuffix");
      this.overrideWhere = archive.readBooleanField("OverrideWhere");
      this.orderByPrefix = archive.readStringField("OrderByPrefix");
      this.orderBySuffix = archive.readStringField("OrderBySuffix");
      this.overrideOrderBy = archive.readBooleanField("OverrideOrderBy");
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
