/*
 * Wraps a driver TableIndex record for one table: its name, its primary-key and unique flags, and
 * an ordered list of field names. getFields turns those stored names into the table's field
 * objects on demand. Persistence shares a SaveState: save registers the table and fields as
 * dependencies, and load writes the index record with the fields stored as ids. loadFromArchive
 * reads the same layout back in the same order and turns the ids back into names through the
 * LoadState. The loaded flag doubles as the dirty flag, and clone deep-copies the TableIndex while
 * keeping the same table.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.TableIndex;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputRecordArchive;
import com.dranetor.reports.common.archive.IOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.queryengine.collections.Fields;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Index extends QEBase implements IIndex, IQEPersist, Cloneable {
   protected ITable table;
   protected TableIndex tableIndex;
   protected boolean loaded;

   public Index(ITable table, TableIndex tableIndex) {
      // table must not be null: its session is read before anything else, and the result must be a
      // Session for the cast.
      super((Session) table.getSession());
      this.table = null;
      this.tableIndex = new TableIndex();
      this.loaded = false;
      this.table = table;
      // A non-null argument is stored as the same object, not copied, so the setters below change
      // the caller's TableIndex; null keeps the empty one made above.
      if (tableIndex != null) {
         this.tableIndex = tableIndex;
      }

   }

   public Index(ITable table) {
      this(table, (TableIndex)null);
   }

   @Override
   public ITable getTable() {
      return this.table;
   }

   void setTable(ITable table) {
      this.table = table;
   }

   @Override
   public String getName() {
      return this.tableIndex.name;
   }

   public void setName(String strName) {
      this.tableIndex.name = strName;
   }

   public void addFieldName(String strName) {
      // Null and empty names are dropped silently; duplicates are kept, and call order becomes the
      // order getFields returns.
      if (strName != null && strName.length() > 0) {
         this.tableIndex.fieldNames.add(strName);
      }

   }

   @Override
   public List<IDatabaseField> getFields() throws QueryEngineException {
      Fields result = new Fields(true);
      ICollectionBase tableFields = this.table.getFields();
      Iterator i = this.tableIndex.fieldNames.iterator();

      while(i.hasNext()) {
         String strFieldName = (String)i.next();
         // Each stored name is looked up in the table's current field collection; a name with no
         // match fires the assertion and is then skipped, so the result can be shorter than the
         // stored name list.
         IDatabaseField field = (IDatabaseField)tableFields.getByName(strFieldName);
         CrystalAssert.ASSERT(field != null);
         if (field != null) {
            result.addItem(field);
         }
      }

      // Returned read-only, so callers cannot change the index's fields through this list; names
      // are added through addFieldName.
      result.setReadOnly(true);
      return result;
   }

   @Override
   public boolean isClustered() {
      // Clustered is reported from the primary-key flag; there is no separate clustered setting.
      return this.tableIndex.isPrimaryKey;
   }

   public void setPrimaryKey(boolean value) {
      this.tableIndex.isPrimaryKey = value;
   }

   @Override
   public boolean isPrimaryKey() {
      return this.tableIndex.isPrimaryKey;
   }

   public void setHasUniqueValues(boolean value) {
      this.tableIndex.hasUniqueValues = value;
   }

   @Override
   public boolean hasUniqueValues() {
      return this.tableIndex.hasUniqueValues;
   }

   /**
    * Copies the flags and field names of the other index (the driver's current one) into this
    * one, keeping this index's name. True when anything differed.
    */
   public boolean updateFrom(Index other) {
      TableIndex source = other.tableIndex;
      // List.equals is order-sensitive, so the same names in a different order count as a change.
      boolean changed = source.isPrimaryKey != this.tableIndex.isPrimaryKey
            || source.hasUniqueValues != this.tableIndex.hasUniqueValues
            || !source.fieldNames.equals(this.tableIndex.fieldNames);
      if (changed) {
         this.tableIndex.isPrimaryKey = source.isPrimaryKey;
         this.tableIndex.hasUniqueValues = source.hasUniqueValues;
         // A new list is made so later edits to the other index's names do not reach this one.
         this.tableIndex.fieldNames = new ArrayList<String>(source.fieldNames);
      }
      return changed;
   }

   @Override
   public boolean matches(IIndex index) throws QueryEngineException {
      // Always false, so no index is ever reported as matching this one.
      return false;
   }

   @Override
   public void save(Object target) throws SaveLoadException, ArchiveException, QueryEngineException {
      SaveState state = (SaveState)target;
      // The table goes first, then each resolved field; every one must implement IQEPersist or the
      // cast throws ClassCastException.
      ArrayList<IQEPersist> dependencies = new ArrayList();
      dependencies.add((IQEPersist)this.table);
      Iterator fields = this.getFields().iterator();

      while(fields.hasNext()) {
         dependencies.add((IQEPersist)fields.next());
      }

      state.addDependencies((IQEPersist)this, dependencies);
   }

   @Override
   public synchronized void load(Object target) throws SaveLoadException, ArchiveException, QueryEngineException {
      final SaveState state = (SaveState)target;
      IOutputRecordArchive record = state.getArchive();
      // Writes the record, keyed by the id the SaveState holds for this index; the order of the
      // stores here must match the order loadFromArchive reads them in.
      record.startRecord(QEFileFormat.INDEX, 2304, 4, state.getId(this));
      record.storeString("Name", this.tableIndex.name);
      record.storeBoolean("IsPrimaryKey", this.tableIndex.isPrimaryKey);
      record.storeBoolean("HasUniqueValues", this.tableIndex.hasUniqueValues);
      List collectionItems = new ArrayList();
      Iterator i = this.getFields().iterator();

      while(i.hasNext()) {
         IField field = (IField)i.next();
         collectionItems.add((IQEPersist)field);
      }

      // Fields are stored under the Field key as persist ids, not names; loadFromArchive maps them
      // back to names.
      QEFileFormat.saveIdCollection(collectionItems, state, QEFileFormat.FIELDS, "Field");
      record.endRecord();
   }

   static Index loadIndex(Session session, ITable table, LoadState loadState, final IInputRecordArchive record) throws SaveLoadException, ArchiveException {
      Index index = new Index(table);
      index.loadFromArchive(loadState, record);
      return index;
   }

   synchronized void loadFromArchive(final LoadState state, IInputRecordArchive record) throws SaveLoadException, ArchiveException {
      // Setting loaded also marks the index dirty, since isDirty reads the same field.
      this.loaded = true;
      // Registers this object under the id read from the record header, so the LoadState can map
      // that id back to it.
      state.register((IQEPersist)this, record.loadRecord(QEFileFormat.INDEX).objectId);
      this.tableIndex.name = record.loadString("Name");
      this.tableIndex.isPrimaryKey = record.loadBoolean("IsPrimaryKey");
      this.tableIndex.hasUniqueValues = record.loadBoolean("HasUniqueValues");
      List itemIDs = new ArrayList();
      int countItemsInCollection = record.loadCollection(QEFileFormat.FIELDS);
      int i = 0;

      while(i < countItemsInCollection) {
         int fieldPersistID = record.loadInt32("Field");
         itemIDs.add(new Integer(fieldPersistID));
         ++i;
      }

      record.skipRestOfCollection();
      if (!itemIDs.isEmpty()) {
         Iterator iterator = itemIDs.iterator();

         while(iterator.hasNext()) {
            Integer id = (Integer)iterator.next();
            // An id resolves only to an object already registered in the LoadState, so the fields
            // must be loaded before their index; an unknown id aborts the load with a
            // SaveLoadException.
            IField field = (IField)state.getObjectForId(id);
            if (field == null) {
               CrystalAssert.ASSERT(false);
               throw new SaveLoadException("JRC00000745", "", QueryEngineResources.getFactory(), "ErrorLoadingIndex");
            }

            String strFieldName = field.getName();
            // Names are appended to the existing list, which is not cleared first; loadIndex
            // starts from an empty one.
            this.tableIndex.fieldNames.add(strFieldName);
         }
      }

      record.skipRestOfRecord();
   }

   @Override
   public boolean isDirty() {
      // Reports the loaded flag, the same field setDirty writes.
      return this.loaded;
   }

   @Override
   public void setDirty(boolean value) {
      this.loaded = value;
   }

   @Override
   public Index clone() {
      try {
         // The shallow copy keeps the same table reference and the loaded flag; the TableIndex is
         // rebuilt so the copy's name, flags and field list are independent.
         Index copy = (Index)super.clone();
         TableIndex copyIndex = new TableIndex();
         copyIndex.name = this.tableIndex.name;
         copyIndex.isPrimaryKey = this.tableIndex.isPrimaryKey;
         copyIndex.hasUniqueValues = this.tableIndex.hasUniqueValues;
         copyIndex.fieldNames = new ArrayList<String>(this.tableIndex.fieldNames);
         copy.tableIndex = copyIndex;
         return copy;
      } catch (CloneNotSupportedException e) {
         throw new UnsupportedOperationException(e);
      }
   }
}
