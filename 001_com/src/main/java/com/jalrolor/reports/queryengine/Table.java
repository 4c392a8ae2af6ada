/*
 * Models one table reached through a query-engine connection: its names, qualifiers, type and
 * alias, plus fields, parameters and indexes that are loaded lazily. Each collection starts null
 * and is filled on first access, either from the connection or as an empty read-only collection
 * when the table is a rowset table or offline. resync compares fresh metadata from the connection
 * with what is held, returns bit flags for each collection, and replaces each collection with a
 * rebuilt one. writeToArchive and loadRecord must keep the same field order. A table registers
 * itself with its connection on construction, on clone and in setConnection.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputRecordArchive;
import com.jalrolor.reports.common.archive.IOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.queryengine.collections.Fields;
import com.jalrolor.reports.queryengine.collections.Indexes;
import com.jalrolor.reports.queryengine.collections.Parameters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Equality and ordering both go by alias alone, so two tables with the same alias count as one in
 * sets and sorted collections.
 */
public class Table extends QEBase implements ITable, IQEPersist, Comparable {

   public boolean equals(Object o) {
      // Aliases are compared case-sensitively here, while containsField ignores case.
      return !(o instanceof Table) ? false : ((Table)o).getAlias().equals(this.alias);
   }

   public int compareTo(Object o) {
      if (!(o instanceof Table)) {
         throw new ClassCastException();
      } else {
         return ((Table)o).getAlias().compareTo(this.alias);
      }
   }

   /**
    * Builds a one-line tagged description, e.g.
    * Table:<qualifiedName=ORDERS><alias=O><tableType=...>. A non-empty qualified name is shown in
    * place of the table name, and empty optional parts are left out.
    */
   public String toString() {
      StringBuilder buf = new StringBuilder("Table:");
      if (this.qualifiedName != null && this.qualifiedName.length() > 0) {
         buf.append("<qualifiedName=" + this.qualifiedName + ">");
      } else {
         buf.append("<tableName=" + this.tableName + ">");
      }

      if (this.alias != null && this.alias.length() > 0) {
         buf.append("<alias=" + this.alias + ">");
      }

      buf.append("<tableType=");
      buf.append(this.tableType.toString() + ">");
      if (this.commandText != null && this.commandText.length() > 0) {
         buf.append("<rowsetCommandText=" + this.commandText + ">");
      }

      if (this.overriddenQualifiedTableName != null && this.overriddenQualifiedTableName.length() > 0) {
         buf.append("<overriddenQualifiedTableName=" + this.overriddenQualifiedTableName + ">");
      }

      return buf.toString();
   }

   /**
    * Registers the new table with a non-null connection so the connection can track it. With a
    * null connection the table stays unattached, which isSelectable and resync treat as unusable.
    */
   public Table(Session session, Connection connection) {
      super(session);
      this.connection = connection;
      if (connection != null) {
         connection.registerTable(this);
      }

   }

   /**
    * Builds a rowset table over a rowset that is already open, so rowset must be non-null. Name,
    * qualified name and alias all take the rowset's alias, or Table1 when that is null or empty.
    * Rowset tables are neither flat nor linkable.
    */
   public Table(Session session, Connection connection, IRowset rowset, String commandText) {
      this(session, connection);
      this.rowset = rowset;
      this.commandText = commandText;
      this.tableName = this.rowset.getAlias();
      if (this.tableName == null || this.tableName.length() == 0) {
         this.tableName = "Table1";
      }

      this.qualifiedName = this.tableName;
      this.alias = this.tableName;
      this.tableType = TableType.ROWSET_TABLE;
      this.flat = false;
      this.linkable = false;
   }

   public IConnection getConnection() {
      return this.connection;
   }

   public String getTableName() {
      return this.tableName;
   }

   public void setTableName(String name) {
      this.tableName = name;
   }

   public String getQualifiedName() {
      return this.qualifiedName;
   }

   public void setQualifiedName(String name) {
      this.qualifiedName = name;
   }

   public String[] getQualifiers() {
      return this.qualifiers;
   }

   public void setQualifiers(String[] qualifiers) {
      this.qualifiers = qualifiers;
   }

   public String getDescription() {
      return this.description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public synchronized String getAlias() {
      return this.alias;
   }

   /**
    * When a driver is available, resolveAlias returns the driver's quoted form, and the alias is
    * accepted only if the driver leaves it exactly unchanged. With no driver, or an empty driver
    * result, every character must pass isValidNameChar, so 'Sales Data' is rejected because of its
    * space.
    */
   public synchronized void setAlias(String alias) throws QueryEngineException {
      String reservedAlias = this.resolveAlias(alias);
      if (reservedAlias != null) {
         if (reservedAlias.compareTo(alias) == 0) {
            this.alias = alias;
         } else {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidAliasName");
         }
      } else if (!isValidName(alias)) {
         throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidAliasName");
      } else {
         this.alias = alias;
      }
   }

   /**
    * Stores the alias with none of the checks that setAlias applies.
    */
   public void setAliasRaw(String alias) {
      this.alias = alias;
   }

   /**
    * A table is shown under its alias.
    */
   public String getDisplayName() {
      return this.getAlias();
   }

   /**
    * The name the table had when it was loaded, its table name.
    */
   public String getOriginalName() {
      return this.tableName;
   }

   /**
    * The owner is the last of the qualifiers in front of the table name; "" without qualifiers.
    */
   public String getOwner() {
      return this.qualifiers == null || this.qualifiers.length == 0 ? "" : this.qualifiers[this.qualifiers.length - 1];
   }

   /**
    * The names of the fields of the table's primary key index; an empty array when it has none.
    */
   public String[] getPrimaryKeyNames() {
      List names = new ArrayList();
      try {
         // The loop stops as soon as names holds anything, so only the fields of the first
         // primary-key index that has fields are returned.
         for (Iterator it = this.getIndexes().iterator(); it.hasNext() && names.isEmpty();) {
            IIndex index = (IIndex)it.next();
            if (index.isPrimaryKey()) {
               for (Iterator fit = index.getFields().iterator(); fit.hasNext();) {
                  names.add(((IField)fit.next()).getName());
               }
            }
         }
      } catch (QueryEngineException e) {
         // A failure while reading indexes trips the assertion, and the method then returns
         // whatever names it gathered before the failure.
         CrystalAssert.assertTrue(false);
      }
      return (String[])names.toArray(new String[names.size()]);
   }

   /**
    * Records can be read from every table that belongs to a connection.
    */
   public boolean isSelectable() {
      return this.connection != null;
   }

   /**
    * Only tables read straight from the database take updates: not stored procedures, and not
    * tables built from a command.
    */
   public boolean isUpdatable() {
      return this.tableType != TableType.STORED_PROC && (this.commandText == null || this.commandText.length() == 0);
   }

   /**
    * A name made of letters, digits and underscores stands as it is; any other is put in double
    * quotes, with inner quotes doubled.
    */
   public String quoteName(String name) {
      // Null and empty names come back unchanged. Character.isLetterOrDigit accepts Unicode
      // letters, so order_id and accented names stay bare, while my"col becomes "my""col" with the
      // quotes around it.
      if (name == null || name.length() == 0) {
         return name;
      }
      for (int i = 0; i < name.length(); ++i) {
         char c = name.charAt(i);
         if (!Character.isLetterOrDigit(c) && c != '_') {
            return '"' + name.replace("\"", "\"\"") + '"';
         }
      }
      return name;
   }

   public TableType getTableType() {
      return this.tableType;
   }

   public void setTableType(TableType tableType) {
      this.tableType = tableType;
   }

   /**
    * The first call on a connected non-rowset table queries the connection. A rowset table, or a
    * table without an open connection, gets an empty read-only collection instead, which addField,
    * initFieldsFromRowset or loadRecord fill later.
    */
   public ICollectionBase getFields() throws QueryEngineException {
      if (this.fields == null) {
         if (this.tableType == TableType.ROWSET_TABLE || !this.isConnected()) {
            this.fields = new Fields(true);
            this.fields.setReadOnly(true);
         } else {
            this.loadFieldsFromConnection(null);
         }
      }

      return this.fields;
   }

   /**
    * Returns false both when fields were never loaded and when the loaded collection is empty; it
    * never triggers loading.
    */
   public boolean hasFields() {
      if (this.fields == null) {
         return false;
      } else {
         return this.fields.isEmpty() ? false : true;
      }
   }

   public boolean containsField(IDatabaseField dbField) {
      // Matches on the owning table's alias, ignoring case, so the field's table must be non-null.
      return dbField.getTable().getAlias().compareToIgnoreCase(this.getAlias()) == 0;
   }

   /**
    * A non-rowset table fetches its parameters from the connection if it was never read from an
    * archive or if its connection is open. A rowset table, or an archived table whose connection
    * is closed, gets an empty read-only collection.
    */
   public ICollectionBase getParameters() throws QueryEngineException {
      if (this.parameters == null) {
         if (this.tableType != TableType.ROWSET_TABLE && (!this.isLoaded() || this.isConnected())) {
            this.loadParametersFromConnection();
         } else {
            this.parameters = new Parameters();
            this.parameters.setReadOnly(true);
         }
      }

      return this.parameters;
   }

   /**
    * Follows the same rule as getParameters to decide between fetching from the connection and
    * using an empty read-only collection.
    */
   public ICollectionBase getIndexes() throws QueryEngineException {
      if (this.indexes == null) {
         if (this.tableType != TableType.ROWSET_TABLE && (!this.isLoaded() || this.isConnected())) {
            this.loadIndexesFromConnection();
         } else {
            this.indexes = new Indexes(false, true);
            this.indexes.setReadOnly(true);
         }
      }

      return this.indexes;
   }

   /**
    * Returns null when there is no connection, or when there is neither a rowset nor an open
    * connection. A rowset table resyncs only its fields, against a verification rowset.
    */
   public ITable.ResyncChanges resync(ICollectionBase hints) throws QueryEngineException {
      if (this.connection == null) {
         return null;
      } else if (this.rowset != null || this.isConnected()) {
         ITable.ResyncChanges changes = new ITable.ResyncChanges();
         if (this.tableType == TableType.ROWSET_TABLE) {
            changes.fieldChanges = this.computeFieldChanges(hints);
         } else {
            changes.tableChanges = this.syncProperties();
            // syncProperties returns 2 when the connection cannot find the table, so parameters,
            // fields and indexes are left untouched and only tableChanges is reported.
            if (changes.tableChanges == 2) {
               return changes;
            } else {
               changes.parameterChanges = this.computeParametersResync();
               changes.fieldChanges = this.computeFieldsResync(hints);
               changes.indexChanges = this.computeIndexesResync(hints);
            }
         }

         return changes;
      } else {
         return null;
      }
   }

   public boolean isFlat() {
      return this.flat;
   }

   public void setFlat(boolean v) {
      this.flat = v;
   }

   public boolean isLinkable() {
      return this.linkable;
   }

   public void setLinkable(boolean linkable) {
      this.linkable = linkable;
   }

   public IRowset openRowset(ICollectionBase fields) throws QueryEngineException {
      // readFields is true, so a table whose fields are loaded hands itself to the connection as
      // the column source instead of its command text.
      return this.getRowset(fields, true);
   }

   /**
    * super.clone copies only references, so each loaded collection is cloned and every child is
    * pointed back at the copy; otherwise the copy's fields would still report the original as
    * their table. A null clone of any collection becomes CloneNotSupportedException.
    */
   public synchronized Object clone() throws CloneNotSupportedException {
      Table t = (Table)super.clone();
      if (this.fields != null) {
         t.fields = (Fields)this.fields.clone();
         if (t.fields == null) {
            throw new CloneNotSupportedException();
         }
      }

      if (t.fields != null) {
         Iterator fieldIt = t.fields.iterator();

         while(fieldIt.hasNext()) {
            DatabaseField field = (DatabaseField)fieldIt.next();
            field.setTable(t);
         }
      }

      if (this.parameters != null) {
         t.parameters = (Parameters)this.parameters.clone();
         if (t.parameters == null) {
            throw new CloneNotSupportedException();
         }

         Iterator paramIt = t.parameters.iterator();

         while(paramIt.hasNext()) {
            Parameter param = (Parameter)paramIt.next();
            param.setTable(t);
         }
      }

      if (this.indexes != null) {
         t.indexes = (Indexes)this.indexes.clone();
         if (t.indexes == null) {
            throw new CloneNotSupportedException();
         }

         Iterator indexIt = t.indexes.iterator();

         while(indexIt.hasNext()) {
            Index index = (Index)indexIt.next();
            index.setTable(t);
         }
      }

      if (this.connection != null) {
         // The copy is registered with the same connection as the original.
         this.connection.registerTable(t);
      }

      return t;
   }

   /**
    * The new field is marked loaded before it is added, and a read-only collection is created
    * first if none is held yet.
    */
   public IField addField(String fieldName, String fieldDescription, FieldInfo fieldInfo) throws QueryEngineException {
      DatabaseField ret = new DatabaseField(this.session, this, fieldInfo);
      ret.setName(fieldName);
      ret.setDescription(fieldDescription);
      ret.setLoaded(true);
      if (this.fields == null) {
         this.fields = new Fields(true);
         this.fields.setReadOnly(true);
      }

      this.fields.addItem(ret);
      return ret;
   }

   /**
    * Builds a parameter with every supplied attribute and marks it loaded, creating a read-only
    * collection first if none exists yet.
    */
   public IParameter addParameter(String name, String description, ParameterDirection direction, FieldInfo fieldInfo, boolean allowsNulls, boolean allowsMultipleValues, boolean allowsRanges, CrystalValue value) throws QueryEngineException {
      Parameter ret = new Parameter(this.session, this, fieldInfo);
      ret.setName(name);
      ret.setDescription(description);
      ret.setDirection(direction);
      ret.setNullable(allowsNulls);
      ret.setAllowsMultipleValues(allowsMultipleValues);
      ret.setAllowsRanges(allowsRanges);
      ret.setValue(value);
      ret.setLoaded(true);
      if (this.parameters == null) {
         this.parameters = new Parameters();
         this.parameters.setReadOnly(true);
      }

      this.parameters.addItem(ret);
      return ret;
   }

   public synchronized String getCommandText() {
      return this.commandText;
   }

   /**
    * Only rowset tables may carry command text; for other types the assertion fires. isUpdatable
    * treats any non-empty command text as not updatable.
    */
   public synchronized void setCommandText(String commandText) throws QueryEngineException {
      CrystalAssert.assertTrue(this.tableType == TableType.ROWSET_TABLE);
      this.commandText = commandText;
   }

   public synchronized String getExternalIndexes() {
      return this.externalIndexes;
   }

   public synchronized void setExternalIndexes(String externalIndexXml) throws QueryEngineException {
      this.externalIndexes = externalIndexXml;
   }

   /**
    * When a driver is available, its quoted form is returned as is. Otherwise each character that
    * isValidNameChar rejects becomes an underscore, e.g. 'net-sales total' becomes
    * 'net_sales_total'. Null or empty input trips the assertion and is returned unchanged.
    */
   public String sanitizeName(String val) {
      String reservedAlias = this.resolveAlias(val);
      if (reservedAlias != null) {
         return reservedAlias;
      } else if (val != null && val.length() != 0) {
         char[] candidate = val.toCharArray();

         for(int i = 0; i < candidate.length; ++i) {
            if (!isValidNameChar(candidate[i])) {
               candidate[i] = '_';
            }
         }

         return new String(candidate);
      } else {
         CrystalAssert.assertTrue(false);
         return val;
      }
   }

   /**
    * Null and empty names are rejected before any character is checked.
    */
   protected static boolean isValidName(String val) {
      if (val != null && val.length() != 0) {
         char[] candidate = val.toCharArray();

         for(int i = 0; i < candidate.length; ++i) {
            if (!isValidNameChar(candidate[i])) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   // whitespace and punctuation are not allowed in table aliases
   protected static boolean isValidNameChar(char candidate) {
      // Characters not in this list are accepted, including _, ', ;, =, ?, [ and ].
      return candidate != '\t' && candidate != '\n' && candidate != '\r' && candidate != ' ' && candidate != '!' && candidate != '"' && candidate != '#' && candidate != '$' && candidate != '%' && candidate != '&' && candidate != '(' && candidate != ')' && candidate != '*' && candidate != '+' && candidate != ',' && candidate != '-' && candidate != '.' && candidate != '/' && candidate != ':' && candidate != '<' && candidate != '>' && candidate != '@' && candidate != '\\' && candidate != '^' && candidate != '`' && candidate != '{' && candidate != '|' && candidate != '}' && candidate != '~';
   }

   /**
    * The lazy getters use this test to choose between fetching from the connection and building an
    * empty collection.
    */
   protected boolean isConnected() {
      return this.connection != null && this.connection.isOpen();
   }

   /**
    * Fetches through fetchTableParameters, using dbFields as hints, then passes the list to
    * setFieldList, which points each field at this table and replaces the held contents.
    */
   protected void loadFieldsFromConnection(ICollectionBase dbFields) throws QueryEngineException {
      CrystalAssert.assertTrue(this.connection != null);
      List fieldsList = this.connection.fetchTableParameters(this, dbFields);
      this.setFieldList(fieldsList);
   }

   /**
    * Replaces any held parameters with a fresh read-only collection built from the list that
    * fetchTableFields returns.
    */
   protected void loadParametersFromConnection() throws QueryEngineException {
      CrystalAssert.assertTrue(this.connection != null);
      List fieldCol = this.connection.fetchTableFields(this);
      this.parameters = new Parameters();
      this.parameters.addAll(fieldCol);
      this.parameters.setReadOnly(true);
   }

   /**
    * Replaces any held indexes with a fresh read-only collection built from the connection's list.
    */
   protected void loadIndexesFromConnection() throws QueryEngineException {
      CrystalAssert.assertTrue(this.connection != null);
      List indexCol = this.connection.fetchTableIndexes(this);
      this.indexes = new Indexes(false, true);
      this.indexes.addAll(indexCol);
      this.indexes.setReadOnly(true);
   }

   /**
    * Creates an empty collection only when none is held. It never contacts the connection and does
    * not mark the collection read-only.
    */
   public void ensureParameters() {
      if (this.parameters == null) {
         this.parameters = new Parameters();
      }

   }

   public void ensureIndexes() {
      if (this.indexes == null) {
         this.indexes = new Indexes();
      }

   }

   /**
    * A null list leaves the fields unchanged. The existing collection object is reused and its
    * contents replaced, so earlier holders of the reference see the new fields. Read-only is
    * lifted only for clear and addAll, then restored.
    */
   void setFieldList(List dbFields) {
      if (dbFields != null) {
         if (this.fields == null) {
            this.fields = new Fields(true);
         }

         Iterator fieldIt = dbFields.iterator();

         while(fieldIt.hasNext()) {
            DatabaseField field = (DatabaseField)fieldIt.next();
            field.setTable(this);
         }

         this.fields.setReadOnly(false);
         this.fields.clear();
         this.fields.addAll(dbFields);
         this.fields.setReadOnly(true);
      }
   }

   public boolean isLoaded() {
      // True once loadRecord has run. While it is true and the connection is closed, getParameters
      // and getIndexes do not go to the connection.
      return this.loaded;
   }

   public void setLoaded(boolean loaded) {
      this.loaded = loaded;
   }

   /**
    * Records this table under its connection and makes its save depend on the connection's save.
    * In deferred mode the three collections are saved here as separate objects, and writeToArchive
    * then passes false as the last argument of writeCollection.
    */
   public void registerDependencies(Object state) throws SaveLoadException, ArchiveException, QueryEngineException {
      SaveState ss = (SaveState)state;
      ss.addForConnection(this.connection, this);
      ss.saveWithDependency(this, this.connection);
      if (ss.isDeferred()) {
         QEFileFormat.saveObjects(this.getFields(), ss);
         QEFileFormat.saveObjects(this.getParameters(), ss);
         QEFileFormat.saveObjects(this.getIndexes(), ss);
      }

   }

   public synchronized void writeToArchive(Object state) throws SaveLoadException, ArchiveException, QueryEngineException {
      SaveState ss = (SaveState)state;
      IOutputRecordArchive arch = ss.getArchive();
      // The record is written with number 2306 and this table's id. loadRecord reads the values
      // back in this exact order and uses that number to decide whether the last two strings are
      // present.
      arch.writeRecord(QEFileFormat.TABLE_RECORD, 2306, 4, ss.getId(this));
      arch.writeStringField("Name", this.tableName);
      arch.writeStringField("Description", this.description);
      arch.writeStringField("QualifiedName", this.qualifiedName);
      // Null qualifiers are written as a count of zero. The count travels in the qualifiers record
      // header, and findRecordId returns it on load.
      int numQualifiers = this.qualifiers == null ? 0 : this.qualifiers.length;
      arch.writeRecord(QEFileFormat.QUALIFIERS_RECORD, 2304, 4, numQualifiers);

      for(int ii = 0; ii < numQualifiers; ++ii) {
         arch.writeStringField("Qualifier", this.qualifiers[ii]);
      }

      arch.endRecord();
      // The type is stored as its code mapped through the save state's type-name table; loadRecord
      // maps it back with the load state's name-to-value table.
      arch.writeMappedField("Type", this.tableType.getCode(), ss.getTableTypeNames());
      arch.writeStringField("Alias", this.alias);
      arch.writeBooleanField("IsFlat", this.flat);
      arch.writeBooleanField("IsLinkable", this.linkable);

      // Each getter fills its collection lazily before it is written. Failures are swallowed so
      // the record is still written, in which case writeCollection may receive a null collection.
      try {
         this.getFields();
      } catch (QueryEngineException e) {
      }

      QEFileFormat.writeCollection(this.fields, ss, QEFileFormat.FIELDS_RECORD, !ss.isDeferred());

      try {
         this.getParameters();
      } catch (QueryEngineException e) {
      }

      QEFileFormat.writeCollection(this.parameters, ss, QEFileFormat.PARAMETERS_RECORD, !ss.isDeferred());

      try {
         this.getIndexes();
      } catch (QueryEngineException e) {
      }

      QEFileFormat.writeCollection(this.indexes, ss, QEFileFormat.INDEXES_RECORD, !ss.isDeferred());
      arch.writeStringField("CommandText", this.commandText);
      arch.writeStringField("ExternalIndexes", this.externalIndexes);
      arch.writeStringField("OverriddenQualifiedTableName", this.overriddenQualifiedTableName);
      arch.endRecord();
   }

   /**
    * Builds the table with the registering constructor, then fills it from the archive.
    */
   static Table load(Session session, Connection connection, LoadState ls, IInputRecordArchive arch) throws SaveLoadException, ArchiveException, QueryEngineException {
      Table table = new Table(session, connection);
      table.loadRecord(ls, arch);
      return table;
   }

   synchronized void loadRecord(LoadState ls, IInputRecordArchive arch) throws SaveLoadException, ArchiveException, QueryEngineException {
      // Set first so that the getParameters and getIndexes calls below build empty collections
      // instead of fetching when the connection is closed.
      this.loaded = true;
      RecordInfo ri = arch.readRecord(QEFileFormat.TABLE_RECORD);
      // Registers this object with the load state under the record's type id.
      ls.add(this, ri.typeId);
      this.tableName = arch.readStringField("Name");
      this.description = arch.readStringField("Description");
      this.qualifiedName = arch.readStringField("QualifiedName");
      // findRecordId returns the count stored in the record header; a count of zero keeps the
      // default empty qualifier array.
      int numQualifiers = arch.findRecordId(QEFileFormat.QUALIFIERS_RECORD);
      if (numQualifiers > 0) {
         List list = new ArrayList();

         for(int ii = 0; ii < numQualifiers; ++ii) {
            list.add(arch.readStringField("Qualifier"));
         }

         this.qualifiers = (String[])list.toArray(new String[0]);
      }

      arch.endRecord();
      this.tableType = TableType.fromCode(arch.readMappedField("Type", ls.getNameToValue()));
      this.alias = arch.readStringField("Alias");
      this.flat = arch.readBooleanField("IsFlat");
      this.linkable = arch.readBooleanField("IsLinkable");
      int numFields = arch.findRecordId(QEFileFormat.FIELDS_RECORD);
      // Ensures fields exist. On a connected non-rowset table this fetches from the connection,
      // and the archived fields are then appended after those.
      this.getFields();

      for(int ii = 0; ii < numFields; ++ii) {
         DatabaseField field = DatabaseField.fromArchive(this.session, this, ls, arch);
         this.fields.addItem(field);
      }

      arch.endRecord();
      int numParams = arch.findRecordId(QEFileFormat.PARAMETERS_RECORD);
      this.getParameters();
      // Read-only is lifted because a parameter already held under the same name is removed and
      // replaced by the archived one. A failed removal throws IllegalStateException.
      this.parameters.setReadOnly(false);

      for(int ii = 0; ii < numParams; ++ii) {
         Parameter param = Parameter.readParameter(this.session, this, ls, arch);
         Parameter found = (Parameter)this.parameters.findByName(param.getName());
         if (found != null && !this.parameters.remove(found)) {
            throw new IllegalStateException();
         }

         this.parameters.addItem(param);
      }

      this.parameters.setReadOnly(true);
      arch.endRecord();
      int numIndexes = arch.findRecordId(QEFileFormat.INDEXES_RECORD);
      this.getIndexes();

      for(int ii = 0; ii < numIndexes; ++ii) {
         Index index = Index.createFromArchive(this.session, this, ls, arch);
         this.indexes.addItem(index);
      }

      arch.endRecord();
      this.commandText = arch.readStringField("CommandText");
      // ri.size carries the number that writeToArchive sets to 2306. Records written with a
      // smaller number end before these strings, and the matching fields stay null.
      if (ri.size >= 2305) {
         this.externalIndexes = arch.readStringField("ExternalIndexes");
      }

      if (ri.size >= 2306) {
         this.overriddenQualifiedTableName = arch.readStringField("OverriddenQualifiedTableName");
      }

      arch.endRecord();
   }

   /**
    * Renames each later duplicate by appending (n) with the smallest n not yet used, so amount,
    * amount, amount become amount, amount(1), amount(2). The TreeSet compares names
    * case-sensitively, and the assertion caps each name at nine suffixes.
    */
   static void makeFieldNamesUnique(List fields) {
      Iterator it = fields.iterator();
      Set names = new TreeSet();

      while(it.hasNext()) {
         DatabaseField field = (DatabaseField)it.next();
         String origName = field.getName();
         String newName = origName;

         int count = 0;
         while(names.contains(newName)) {
            newName = origName + '(' + ++count + ')';
            field.setName(newName);
         }

         CrystalAssert.assertTrue(count <= 9);
         names.add(newName);
      }

   }

   /**
    * index counts every field, named or not, so a third field whose name is null or empty becomes
    * Expr1002.
    */
   static void nameUnnamedFields(List fields) {
      int index = 0;

      String name;
      for(Iterator it = fields.iterator(); it.hasNext(); ++index) {
         DatabaseField field = (DatabaseField)it.next();
         name = field.getName();
         if (name == null || name.length() == 0) {
            field.setName("Expr" + (1000 + index));
         }
      }

   }

   /**
    * Works like nameUnnamedFields but counts from one, so an unnamed third parameter becomes
    * Param3.
    */
   static void nameUnnamedParameters(List parameters) {
      int index = 0;

      String name;
      for(Iterator it = parameters.iterator(); it.hasNext(); ++index) {
         Parameter param = (Parameter)it.next();
         name = param.getName();
         if (name == null || name.length() == 0) {
            param.setName("Param" + (1 + index));
         }
      }

   }

   /**
    * A null argument trips the assertion and is ignored. Otherwise the table unregisters from its
    * old connection before registering with the new one. The argument must be a Connection, or the
    * cast fails.
    */
   public synchronized void setConnection(IConnection connection) {
      if (connection == null) {
         CrystalAssert.assertTrue(false);
      } else {
         if (this.connection != null) {
            this.connection.unregisterTable(this);
         }
         this.connection = (Connection)connection;
         this.connection.registerTable(this);
      }

   }

   /**
    * With no fields yet, builds them from the verification rowset's columns and returns 1.
    * Otherwise rebuilds the collection in column order, reusing old field objects matched by name
    * and merging in updateFrom's flags. It adds 1 for new fields, 2 when old ones are gone and 8
    * when surviving fields changed order.
    */
   public int computeFieldChanges(ICollectionBase hints) throws QueryEngineException {
      CrystalAssert.assertTrue(this.tableType == TableType.ROWSET_TABLE);
      int changeFlags = 0;
      Rowset verificationRowset = (Rowset)this.getRowset(hints, false);
      if (this.fields == null) {
         this.initFieldsFromRowset(verificationRowset);
         return 1;
      } else {
         ICollectionBase newFieldCollection = verificationRowset.getColumns();
         List fieldsList = this.connection.fetchTableParameters(this, hints);
         Fields fieldsNew = new Fields(true);
         fieldsNew.setReadOnly(true);
         int numFields = this.fields.size();
         int numFieldsNew = fieldsList.size();
         int numAdded = 0;
         Set oldFieldsFound = new LinkedHashSet();
         Iterator columnIt = newFieldCollection.iterator();

         while(columnIt.hasNext()) {
            IRowsetColumn col = (IRowsetColumn)columnIt.next();
            IField tempNewField = col.getField();
            if (tempNewField == null) {
               CrystalAssert.assertTrue(false);
            } else {
               DatabaseField oldField = (DatabaseField)this.fields.findByName(tempNewField.getName());
               if (oldField == null) {
                  fieldsNew.addItem(tempNewField);
                  ++numAdded;
               } else {
                  oldFieldsFound.add(oldField);
                  int flags = oldField.updateFrom((DatabaseField)tempNewField);
                  if (flags != 0) {
                     changeFlags |= flags;
                  }

                  fieldsNew.addItem(oldField);
               }
            }
         }

         if (numAdded != 0) {
            changeFlags |= 1;
         }

         // Example: old fields a,b,c against new a,c,d give numAdded 1 and 3+1 > 3, so 1 is set
         // for the new d and 2 for the missing b.
         CrystalAssert.assertTrue(numFields + numAdded >= numFieldsNew);
         if (numFields + numAdded > numFieldsNew) {
            changeFlags |= 2;
         }

         // it1 walks the old fields in their old order, and it2 walks the matched ones in their
         // new order, so pairing them detects reordering. With old a,b,c and new c,a, a is paired
         // with c and 8 is set.
         Iterator it1 = this.fields.iterator();
         Iterator it2 = oldFieldsFound.iterator();

         while(it1.hasNext()) {
            DatabaseField oldField = (DatabaseField)it1.next();
            CrystalAssert.assertTrue(oldField != null);
            if (oldFieldsFound.contains(oldField) && !oldField.equals((DatabaseField)it2.next())) {
               changeFlags |= 8;
               break;
            }
         }

         // The collection is replaced rather than changed in place, so old fields with no match
         // drop out.
         this.fields = fieldsNew;
         // Flag 16 is cleared whenever 4 is also set.
         if ((changeFlags & 4) != 0 && (changeFlags & 16) != 0) {
            changeFlags ^= 16;
         }

         return changeFlags;
      }
   }

   /**
    * Looks the table up by the overridden qualified name when one is set, else by the qualified
    * name, and copies each differing property onto this table. Returns 2 when the table is not
    * found. Name, description, qualified name, flatness, linkability and external indexes set 4;
    * qualifier and type changes touch flag 16, and only when 4 is already set.
    */
   public int syncProperties() throws QueryEngineException {
      int changeFlags = 0;
      if (this.connection == null) {
         CrystalAssert.assertTrue(false);
         return 0;
      } else {
         ITable tableShell = null;
         if (this.overriddenQualifiedTableName != null && this.overriddenQualifiedTableName.length() > 0) {
            tableShell = this.connection.findTable(this.overriddenQualifiedTableName);
         } else {
            tableShell = this.connection.findTable(this.qualifiedName);
         }

         if (tableShell == null) {
            return 2;
         } else {
            // isDifferent treats null and empty strings as equal, so a table name going from null
            // to empty does not set 4.
            if (isDifferent(this.tableName, tableShell.getTableName())) {
               this.tableName = tableShell.getTableName();
               changeFlags |= 4;
            }

            if (isDifferent(this.description, tableShell.getDescription())) {
               this.description = tableShell.getDescription();
               changeFlags |= 4;
            }

            if (isDifferent(this.qualifiedName, tableShell.getQualifiedName())) {
               this.qualifiedName = tableShell.getQualifiedName();
               changeFlags |= 4;
            }

            String[] shellQualifiers = tableShell.getQualifiers();
            boolean newQualifiers;
            // Qualifiers are compared element by element only when both sides have some. A length
            // difference alone already counts as a change.
            if (this.qualifiers != null && this.qualifiers.length > 0 && shellQualifiers != null && shellQualifiers.length > 0) {
               newQualifiers = this.qualifiers.length != shellQualifiers.length;
               if (!newQualifiers) {
                  for(int ii = 0; ii < this.qualifiers.length; ++ii) {
                     if (!this.qualifiers[ii].equals(shellQualifiers[ii])) {
                        newQualifiers = true;
                        break;
                     }
                  }
               }

               if (newQualifiers) {
                  this.qualifiers = new String[shellQualifiers.length];

                  for(int ii = 0; ii < shellQualifiers.length; ++ii) {
                     this.qualifiers[ii] = shellQualifiers[ii];
                  }

                  if ((changeFlags & 4) != 0) {
                     changeFlags |= 16;
                  }
               }
            } else if (this.qualifiers != null && this.qualifiers.length > 0 && (shellQualifiers == null || shellQualifiers.length == 0)) {
               if ((changeFlags & 4) != 0) {
                  changeFlags |= 16;
               }
            } else if ((this.qualifiers == null || this.qualifiers.length == 0) && shellQualifiers != null && shellQualifiers.length > 0) {
               this.qualifiers = new String[shellQualifiers.length];

               for(int ii = 0; ii < shellQualifiers.length; ++ii) {
                  this.qualifiers[ii] = shellQualifiers[ii];
               }

               if ((changeFlags & 4) != 0) {
                  changeFlags |= 16;
               }
            }

            if (this.tableType != tableShell.getTableType()) {
               // Rebuilds the type from its code instead of keeping the found table's object.
               this.tableType = TableType.fromCode(tableShell.getTableType().getCode());
               if ((changeFlags & 4) != 0) {
                  changeFlags |= 16;
               }
            }

            if (this.flat != tableShell.isFlat()) {
               this.flat = tableShell.isFlat();
               changeFlags |= 4;
            }

            if (this.linkable != tableShell.isLinkable()) {
               this.linkable = tableShell.isLinkable();
               changeFlags |= 4;
            }

            if (this.externalIndexes != null && this.externalIndexes.length() == 0 && !this.externalIndexes.equals(tableShell.getExternalIndexes())) {
               this.externalIndexes = tableShell.getExternalIndexes();
               changeFlags |= 4;
            }

            if ((changeFlags & 4) != 0 && (changeFlags & 16) != 0) {
               changeFlags ^= 16;
            }

            return changeFlags;
         }
      }
   }

   /**
    * Uses the same merge as computeFieldChanges, but the new list comes from the connection and
    * each new field is first pointed at this table. With no fields held yet, the full list is
    * loaded and 1 is returned.
    */
   public int computeFieldsResync(ICollectionBase hints) throws QueryEngineException {
      int changeFlags = 0;
      if (this.fields == null) {
         this.loadFieldsFromConnection(hints);
         return 1;
      } else {
         List fieldsList = this.connection.fetchTableParameters(this, hints);
         Fields fieldsNew = new Fields(true);
         fieldsNew.setReadOnly(true);
         int numFields = this.fields.size();
         int numFieldsNew = fieldsList.size();
         int numAdded = 0;
         Set oldFieldsFound = new LinkedHashSet();
         Iterator newIt = fieldsList.iterator();

         while(newIt.hasNext()) {
            DatabaseField tempNewField = (DatabaseField)newIt.next();
            if (tempNewField == null) {
               CrystalAssert.assertTrue(false);
            } else {
               tempNewField.setTable(this);
               DatabaseField oldField = (DatabaseField)this.fields.findByName(tempNewField.getName());
               if (oldField == null) {
                  fieldsNew.addItem(tempNewField);
                  ++numAdded;
               } else {
                  oldFieldsFound.add(oldField);
                  int flags = oldField.updateFrom(tempNewField);
                  if (flags != 0) {
                     changeFlags |= flags;
                  }

                  fieldsNew.addItem(oldField);
               }
            }
         }

         if (numAdded != 0) {
            changeFlags |= 1;
         }

         CrystalAssert.assertTrue(numFields + numAdded >= numFieldsNew);
         if (numFields + numAdded > numFieldsNew) {
            changeFlags |= 2;
         }

         Iterator it1 = this.fields.iterator();
         Iterator it2 = oldFieldsFound.iterator();

         while(it1.hasNext()) {
            DatabaseField oldField = (DatabaseField)it1.next();
            CrystalAssert.assertTrue(oldField != null);
            if (oldFieldsFound.contains(oldField) && !oldField.equals((DatabaseField)it2.next())) {
               changeFlags |= 8;
               break;
            }
         }

         this.fields = fieldsNew;
         if ((changeFlags & 4) != 0 && (changeFlags & 16) != 0) {
            changeFlags ^= 16;
         }

         return changeFlags;
      }
   }

   /**
    * Works like computeFieldsResync but uses no hints. updateFrom returns a boolean here, which
    * becomes flag 4.
    */
   public int computeParametersResync() throws QueryEngineException {
      int changeFlags = 0;
      if (this.parameters == null) {
         this.loadParametersFromConnection();
         return 1;
      } else {
         List fieldsList = this.connection.fetchTableFields(this);
         Parameters fieldsNew = new Parameters();
         fieldsNew.setReadOnly(true);
         int numFields = this.parameters.size();
         int numFieldsNew = fieldsList.size();
         int numAdded = 0;
         Set oldFieldsFound = new LinkedHashSet();
         Iterator newIt = fieldsList.iterator();

         while(newIt.hasNext()) {
            Parameter tempNewParam = (Parameter)newIt.next();
            if (tempNewParam == null) {
               CrystalAssert.assertTrue(false);
            } else {
               Parameter oldParam = (Parameter)this.parameters.findByName(tempNewParam.getName());
               if (oldParam == null) {
                  // A name already placed in the rebuilt collection is neither added again nor
                  // counted as added, so the result stays unique by name.
                  if (fieldsNew.findByName(tempNewParam.getName()) == null) {
                     fieldsNew.addItem(tempNewParam);
                     ++numAdded;
                  }
               } else {
                  oldFieldsFound.add(oldParam);
                  if (oldParam.updateFrom(tempNewParam)) {
                     changeFlags |= 4;
                  }

                  if (fieldsNew.findByName(oldParam.getName()) == null) {
                     fieldsNew.addItem(oldParam);
                  }
               }
            }
         }

         if (numAdded != 0) {
            changeFlags |= 1;
         }

         CrystalAssert.assertTrue(numFields + numAdded >= numFieldsNew);
         if (numFields + numAdded > numFieldsNew) {
            changeFlags |= 2;
         }

         Iterator it1 = this.parameters.iterator();
         Iterator it2 = oldFieldsFound.iterator();

         while(it1.hasNext()) {
            Parameter oldParam = (Parameter)it1.next();
            CrystalAssert.assertTrue(oldParam != null);
            if (oldFieldsFound.contains(oldParam) && !oldParam.equals((Parameter)it2.next())) {
               changeFlags |= 8;
               break;
            }
         }

         this.parameters = fieldsNew;
         if ((changeFlags & 4) != 0 && (changeFlags & 16) != 0) {
            changeFlags ^= 16;
         }

         return changeFlags;
      }
   }

   /**
    * Matches indexes by name: unknown names add 1, a net loss adds 2, and a matched pair keeps the
    * old object. Flag 4 is set whenever isDuplicateOf reports true. Hints are not used, and there
    * is no reorder check.
    */
   public int computeIndexesResync(ICollectionBase hints) throws QueryEngineException {
      int changeFlags = 0;
      if (this.indexes == null) {
         this.loadIndexesFromConnection();
         return 1;
      } else {
         List fieldsList = this.connection.fetchTableIndexes(this);
         Indexes fieldsNew = new Indexes(false, true);
         fieldsNew.setReadOnly(true);
         int numFields = this.indexes.size();
         int numFieldsNew = fieldsList.size();
         int numAdded = 0;
         Iterator newIt = fieldsList.iterator();

         while(newIt.hasNext()) {
            Index tempNewIndex = (Index)newIt.next();
            if (tempNewIndex == null) {
               CrystalAssert.assertTrue(false);
            } else {
               Index oldIndex = (Index)this.indexes.findByName(tempNewIndex.getName());
               if (oldIndex == null) {
                  fieldsNew.addItem(tempNewIndex);
                  ++numAdded;
               } else {
                  if (oldIndex.isDuplicateOf(tempNewIndex)) {
                     changeFlags |= 4;
                  }

                  fieldsNew.addItem(oldIndex);
               }
            }
         }

         if (numAdded != 0) {
            changeFlags |= 1;
         }

         CrystalAssert.assertTrue(numFields + numAdded >= numFieldsNew);
         if (numFields + numAdded > numFieldsNew) {
            changeFlags |= 2;
         }

         this.indexes = fieldsNew;
         return changeFlags;
      }
   }

   /**
    * A held rowset is expected only on rowset tables, must be open, and is returned as is;
    * otherwise createRowset opens a new one.
    */
   IRowset getRowset(ICollectionBase fields, boolean readFields) throws QueryEngineException {
      CrystalAssert.assertTrue(this.tableType == TableType.ROWSET_TABLE || this.rowset == null);
      if (this.rowset != null) {
         CrystalAssert.assertTrue(this.rowset.getOpenState() == OpenState.OPEN);
         return this.rowset;
      } else {
         return this.createRowset(fields, readFields);
      }
   }

   /**
    * Does nothing when fields are already held. Each column's type, size, attributes and precision
    * are copied into a new simple-kind field through addField, so the table keeps its own field
    * objects rather than the rowset's.
    */
   void initFieldsFromRowset(Rowset verificationRowset) throws QueryEngineException {
      if (this.fields != null) {
         return;
      }

      if (verificationRowset == null) {
         throw new NullPointerException();
      }

      this.connection.getSession();
      this.fields = new Fields(true);
      this.fields.setReadOnly(true);
      ICollectionBase columns = verificationRowset.getColumns();
      Iterator columnIt = columns.iterator();

      while(columnIt.hasNext()) {
         IRowsetColumn column = (IRowsetColumn)columnIt.next();
         IField tempField = column.getField();
         if (tempField == null) {
            CrystalAssert.assertTrue(false);
         } else {
            FieldInfo info = new FieldInfo();
            info.kind = FieldKind.simpleKind;
            info.valueType = tempField.getValueType();
            info.size = tempField.getFieldSize();
            info.attributes = tempField.getAttributes();
            info.precision = tempField.getPrecision();
            this.addField(tempField.getName(), tempField.getDescription(), info);
         }
      }

   }

   /**
    * Needs a rowset table with non-empty command text and a connection; a missing piece trips the
    * assertion and yields null. With fields loaded and readFields true, the table itself is the
    * column source; otherwise the raw command text is passed.
    */
   IRowset createRowset(ICollectionBase fields, boolean readFields) throws QueryEngineException {
      CrystalAssert.assertTrue(this.tableType == TableType.ROWSET_TABLE);
      if (this.commandText != null && this.commandText.length() != 0) {
         if (this.connection == null) {
            CrystalAssert.assertTrue(false);
            return null;
         } else {
            Object columnListObj;
            if (this.fields != null && readFields) {
               columnListObj = this;
            } else {
               columnListObj = this.commandText;
            }

            QueryOptions options = new QueryOptions((Session)this.connection.getSession());
            return this.connection.openRowset(columnListObj, options, fields);
         }
      } else {
         CrystalAssert.assertTrue(false);
         return null;
      }
   }

   ICollectionBase getBaseFields() {
      return null;
   }

   public IDatabaseField getDatabaseField(String name) throws QueryEngineException {
      // Goes through getFields, so the first call may load fields from the connection.
      return (IDatabaseField)this.getFields().getByName(name);
   }

   public String getOverriddenQualifiedTableName() {
      return this.overriddenQualifiedTableName;
   }

   public void setOverriddenQualifiedTableName(String overriddenQualifiedTableName) {
      this.overriddenQualifiedTableName = overriddenQualifiedTableName;
   }

   public boolean isDifferent(String oldString, String newString) {
      // Null and empty count as the same: null against "" is not different, while null against
      // "X", "X" against null, and "X" against "Y" are.
      return oldString != null && newString != null && !oldString.equals(newString) ? true : oldString != null && !oldString.equals("") && newString == null || oldString == null && newString != null && !newString.equals("");
   }

   /**
    * Asks the connection's driver how it would quote the alias. An empty driver result becomes
    * null, as does having no connection or no driver, and callers then fall back to isValidName or
    * isValidNameChar.
    */
   private String resolveAlias(String alias) {
      if (this.connection != null && this.connection.getDriver() != null) {
         String reservedAlias = this.connection.getDriver().quoteName(alias);
         return reservedAlias != null && reservedAlias.length() == 0 ? null : reservedAlias;
      } else {
         return null;
      }
   }

   /**
    * The table registers itself with whichever connection this holds.
    */
   protected Connection connection = null;
   protected String tableName = "";
   protected String description = "";
   protected String alias = "";
   protected String qualifiedName = "";
   /**
    * Starts as an empty array. loadRecord replaces it only when the archive holds qualifiers, and
    * getOwner reads its last element.
    */
   protected String[] qualifiers = new String[0];
   /**
    * The rowset constructor switches this to ROWSET_TABLE, and syncProperties copies it from the
    * table the connection finds.
    */
   protected TableType tableType = TableType.BASE_TABLE;
   protected boolean flat = false;
   /**
    * Starts as true; the rowset constructor sets it to false.
    */
   protected boolean linkable = true;
   /**
    * Null means not yet fetched, which the lazy getters and resync methods treat differently from
    * an empty collection.
    */
   protected Fields fields;
   protected Parameters parameters;
   protected Indexes indexes;
   /**
    * Set only by the rowset constructor; getRowset returns it instead of opening a new rowset.
    */
   protected IRowset rowset;
   /**
    * Non-empty text makes the table not updatable and is what createRowset opens.
    */
   protected String commandText;
   protected String externalIndexes;
   /**
    * When non-empty, syncProperties looks the table up by this name instead of by the qualified
    * name.
    */
   protected String overriddenQualifiedTableName;
   /**
    * Set by loadRecord or setLoaded; it decides whether getParameters and getIndexes may skip the
    * connection.
    */
   boolean loaded;
}
