/*
 * Models one table of a query-engine data foundation: a driver table, a stored procedure or a
 * command (rowset) table. It keeps a TableInfo plus field, parameter and index collections that
 * are built lazily. Metadata comes either from a driver-side native table, reached through a
 * Connection that the table registers with and holds, or from an archive record read by the static
 * load and loadRecord. resync fetches the native table again and merges fresh table info,
 * parameters, fields and indexes into the existing collections, reporting changes as bit flags
 * shared by the sync methods. Parameter values flow from setParameterValue or defaults through
 * applyParameters to the native table, and are pushed before its fields are read.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.datamodel.DFException;
import com.torvevia.reports.datamodel.DFParameterDirection;
import com.torvevia.reports.datamodel.DFTableType;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFMProperty;
import com.torvevia.reports.datamodel.IDFParameter;
import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldKind;
import com.torvevia.reports.jdbinterface.common.IParameters;
import com.torvevia.reports.jdbinterface.common.ITableAdvanced;
import com.torvevia.reports.jdbinterface.common.ParameterDirection;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.TableIndex;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.torvevia.reports.jdbinterface.common.TableType;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputRecordArchive;
import com.dranetor.reports.common.archive.IOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.collections.Fields;
import com.dranetor.reports.queryengine.collections.Indexes;
import com.dranetor.reports.queryengine.collections.ParameterValues;
import com.dranetor.reports.queryengine.collections.Parameters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Equality and ordering go by alias alone, so two Table objects with the same alias are equal even
 * when they wrap different native tables or connections.
 */
public class Table extends QEBase implements ITable, IQEPersist, Comparable<Table> {
   protected Connection connection = null;
   /**
    * Set only by the descriptor constructor; getConnection opens the connection from it on first
    * need, and setProperty edits its properties.
    */
   private ConnectionDescriptor connectionDescriptor;
   /**
    * Driver-side table that supplies fields, parameters when it implements IParameters, and
    * indexes when it implements ITableAdvanced. It is null for tables read from an archive until
    * resync fetches one.
    */
   com.torvevia.reports.jdbinterface.common.ITable nativeTable = null;
   /**
    * The table's own copy of its metadata, except that the third constructor adopts the native
    * table's info object; most setters write to both.
    */
   TableInfo info = new TableInfo();
   protected boolean initialized = false;
   /**
    * Null means not yet loaded. An empty read-only collection means loading was skipped or found
    * nothing, and it is kept, so later demand loads do not retry until a sync replaces it.
    */
   protected Fields<IDatabaseField> fields = null;
   protected Parameters parameters = null;
   protected Indexes indexes = null;
   /**
    * Values last given to applyParameters; resync and refresh reuse them when no other values are
    * passed.
    */
   private ParameterValues parameterValues = new ParameterValues();
   /**
    * Per-parameter values from setParameterValue, preferred over each parameter's default by
    * applyDefaultParameterValues.
    */
   private Map<IDFParameter, CrystalValue> parameterValueMap = new HashMap<>();
   /**
    * A rowset handed to the rowset constructor; getRowset returns it instead of running the
    * command text.
    */
   protected IRowset rowset = null;
   protected String commandText = null;
   /**
    * Exposed through getName and setName, and archived under ExternalIndexes.
    */
   protected String externalIndexes = null;
   /**
    * Set when the table is read from an archive and reported by isDirty. While it is true, demand
    * loads of fields, parameters and indexes reach the driver only over an open connection.
    */
   boolean loaded = false;
   /**
    * Set by applyParameters when a stored procedure's native table cannot take parameters yet;
    * resync pushes the stored values once it has fetched a new native table.
    */
   private boolean parametersPending = false;

   /**
    * Two tables are equal when their aliases match, including when both aliases are null.
    */
   @Override
   public boolean equals(Object other) {
      if (!(other instanceof Table)) {
         return false;
      } else {
         String otherAlias = ((Table)other).getAlias();
         return otherAlias == null ? this.info.m_Alias == null : otherAlias.equals(this.info.m_Alias);
      }
   }

   /**
    * Compares the other table's alias to this one, receiver last, so an ascending sort lists
    * aliases from Z to A. A null alias on the other table throws a NullPointerException.
    */
   @Override
   public int compareTo(Table obj) {
      String otherAlias = obj.getAlias();
      return otherAlias.compareTo(this.info.m_Alias);
   }

   @Override
   public String toString() {
      return this.info.m_Alias;
   }

   /**
    * A null connection leaves the table unregistered and unheld.
    */
   public Table(Session session, Connection conn) {
      super(session);
      this.connection = conn;
      if (conn != null) {
         conn.registerTable(this);
         conn.beginHold(); // held while the table is registered with it, as getConnection holds it
      }

   }

   /**
    * Defers the connection: getConnection opens it through the session on first use, and that is
    * when the table is registered and held.
    */
   public Table(Session session, ConnectionDescriptor connDescriptor) {
      super(session);
      this.connectionDescriptor = connDescriptor;
   }

   /**
    * Adopts the native table's own TableInfo object, so changes made through info show on the
    * native table until resync swaps in a different one.
    */
   public Table(Session session, Connection conn, com.torvevia.reports.jdbinterface.common.ITable table) {
      super(session);
      this.connection = conn;
      if (conn != null) {
         conn.registerTable(this);
         conn.beginHold(); // held while the table is registered with it, as getConnection holds it
      }

      this.nativeTable = table;
      this.info = this.nativeTable.getInfo();
   }

   /**
    * Wraps an already open rowset as a command table, registering with the connection through the
    * first constructor. Name, qualified name and alias all take the rowset's name, or Table1 when
    * it has none, and the table is marked neither constant nor linkable.
    */
   public Table(Session session, Connection conn, IRowset rowset, String commandText) {
      this(session, conn);
      this.rowset = rowset;
      this.commandText = commandText;
      this.info.m_Name = rowset.getName();
      if (this.info.m_Name == null || this.info.m_Name.length() == 0) {
         this.info.m_Name = "Table1";
      }

      this.info.m_QualifiedName = this.info.m_Name;
      this.info.m_Alias = this.info.m_Name;
      this.info.m_Type = TableType.rowsetTable;
      this.info.m_IsConstant = false;
      this.info.m_IsLinkable = false;
   }

   @Override
   public IConnection getConnection() {
      // The connection is created lazily from the descriptor, by the session, which hands back a
      // live connection whose descriptor matches before it opens a new one. The connection is
      // held and this table registered with it exactly once, when it is obtained.
      if (this.connection == null) {
         assert this.connectionDescriptor != null;
         this.connection = (Connection)this.session.openConnection(this.connectionDescriptor);
         if (this.connection != null) {
            this.connection.beginHold();
            this.connection.registerTable(this);
         }
      }

      return this.connection;
   }

   /**
    * Accepts the connection by the string value of its Database DLL property, not by its class.
    */
   private boolean isSupportedConnection(IDFMConnection connection) {
      IDFMProperty prop = connection.getProperty("Database DLL");
      if (prop == null) {
         return false;
      } else {
         CrystalValue cv = prop.getValue();
         if (!(cv instanceof StringValue)) {
            return false;
         } else {
            String dllName = ((StringValue)cv).getString();
            // Only these driver names are accepted: the pushed-data ones and JDBC, whose tables a
            // table location change moves (DatabaseRequestHandler.replaceTable). A missing or
            // non-string property is rejected.
            return "crdb_javabeans.dll".equals(dllName) || "crdb_xml.dll".equals(dllName) || "crdb_jdbc.dll".equals(dllName);
         }
      }
   }

   /**
    * Moves this table onto another connection supplied by the data model, which must be a
    * Connection, as the cast requires. The old connection is obtained first, opening it from the
    * descriptor if needed, so its hold, registration and reference can be dropped before the new
    * connection takes all three. A non-empty tableName renames the table, sets the qualified name
    * to the same bare name and clears the qualifiers. A rowset table becomes a base table, so
    * later resyncs fetch it from the driver.
    */
   @Override
   public void bindConnection(IDFMConnection conn, String tableName) {
      if (conn == null) {
         throw new NullPointerException();
      } else if (!this.isSupportedConnection(conn)) {
         throw new IllegalArgumentException("Only JavaBean and XML Connections are accepted");
      } else {
         this.getConnection();
         this.connection.endHold();
         this.connection.unregisterTable(this);
         // The table's reference (DataFoundation.addTable) moves with it, or a cleared data foundation
         // on the session drops the new connection as unreferenced (DataFoundation.clear).
         this.connection.releaseReference();
         this.connection = (Connection)conn;
         this.connection.addReference();
         this.connection.registerTable(this);
         this.connection.beginHold();
         if (tableName != null && tableName.length() > 0) {
            this.setTableName(tableName);
            this.setQualifiedName(tableName);
            this.setQualifiers(new String[0]);
         }

         if (this.getType() == DFTableType.ROWSET_TABLE) {
            this.setType(TableType.baseTable);
         }

      }
   }

   @Override
   public String getTableName() {
      return this.info.m_Name;
   }

   /**
    * Writes both info and the native table's info, because the two stop being one object once
    * resync fetches a new native table; the other mirroring setters work the same way.
    */
   public void setTableName(String name) {
      this.info.m_Name = name;
      if (this.nativeTable != null) {
         this.nativeTable.getInfo().m_Name = name;
      }

   }

   @Override
   public String getQualifiedName() {
      return this.info.m_QualifiedName;
   }

   public void setQualifiedName(String qualifiedName) {
      this.info.m_QualifiedName = qualifiedName;
      if (this.nativeTable != null) {
         this.nativeTable.getInfo().m_QualifiedName = qualifiedName;
      }

   }

   /**
    * Returns the m_Qualifiers array itself, not a copy, so a caller that changes it changes this
    * table.
    */
   @Override
   public String[] getPrimaryKeyNames() {
      return this.info.m_Qualifiers;
   }

   public void setQualifiers(String[] qualifiers) {
      this.info.m_Qualifiers = qualifiers;
      if (this.nativeTable != null) {
         this.nativeTable.getInfo().m_Qualifiers = qualifiers;
      }

   }

   @Override
   public String getDescription() {
      return this.info.m_Description;
   }

   public void setDescription(String description) {
      this.info.m_Description = description;
      if (this.nativeTable != null) {
         this.nativeTable.getInfo().m_Description = description;
      }

   }

   @Override
   public synchronized String getAlias() {
      return this.info.m_Alias;
   }

   /**
    * Sets the alias with none of the checks that setAlias applies.
    */
   public void setAliasValue(String alias) {
      this.info.m_Alias = alias;
      if (this.nativeTable != null) {
         this.nativeTable.getInfo().m_Alias = alias;
      }

   }

   /**
    * When the connection's driver maps the alias to a real name, that name must equal the alias
    * exactly under case-sensitive compareTo, or InvalidAliasName is thrown. With no connection, no
    * driver or an empty mapping, the alias must pass isValidName instead: Orders passes, Order
    * Details fails on its space. Resolving the name may open the connection from the descriptor.
    */
   @Override
   public synchronized void setAlias(String alias) {
      String dbName = this.resolveDatabaseName(alias);
      if (dbName != null) {
         if (dbName.compareTo(alias) == 0) {
            this.info.m_Alias = alias;
            if (this.nativeTable != null) {
               this.nativeTable.getInfo().m_Alias = alias;
            }

            return;
         } else {
            throw new DFException("JRC99999999", "", QueryEngineResources.getFactory(), "InvalidAliasName");
         }
      } else if (!isValidName(alias)) {
         throw new DFException("JRC99999999", "", QueryEngineResources.getFactory(), "InvalidAliasName");
      } else {
         this.info.m_Alias = alias;
         if (this.nativeTable != null) {
            this.nativeTable.getInfo().m_Alias = alias;
         }

      }
   }

   @Override
   public DFTableType getType() {
      return TypeMapper.toDfTableType(this.info.m_Type);
   }

   /**
    * Converts by numeric code through TypeMapper before storing.
    */
   public void setType(DFTableType type) {
      this.setType(TypeMapper.toTableType(type));
   }

   public void setType(TableType type) {
      this.info.m_Type = type;
      if (this.nativeTable != null) {
         this.nativeTable.getInfo().m_Type = type;
      }

   }

   /**
    * Loads fields from the native table only when the table is not a rowset table, a native table
    * exists, and the table was not read from an archive, demandLoad is false or the connection is
    * open. Otherwise it installs an empty read-only collection. Default parameter values are
    * applied first, so a stored procedure's native table has them before its fields are read. The
    * isConnected check may open the connection, and driver errors surface as DFException.
    */
   private void ensureFieldsLoaded(boolean demandLoad) {
      if (this.fields == null) {
         if (this.info.m_Type != TableType.rowsetTable && (!this.isDirty() || !demandLoad || this.isConnected()) && this.nativeTable != null) {
            try {
               this.applyDefaultParameterValues();
               this.initFields(null);
            } catch (QueryEngineException e) {
               throw new DFException("JRC99999999", null, e);
            }
         } else {
            this.fields = new Fields<>(true);
            this.fields.setReadOnly(true);
         }

      }
   }

   private ICollectionBase<IDatabaseField> getFieldsCollection(boolean demandLoad) {
      this.ensureFieldsLoaded(demandLoad);
      return this.fields;
   }

   @Override
   public ICollectionBase<IDatabaseField> getFields() {
      return this.getFieldsCollection(true);
   }

   @Override
   public IDatabaseField getFieldByName(String fieldName) {
      this.ensureFieldsLoaded(true);
      return this.fields.getByName(fieldName);
   }

   /**
    * Checks without loading, so a table whose fields were never loaded reports false.
    */
   public boolean hasFields() {
      if (this.fields == null) {
         return false;
      } else {
         return !this.fields.isEmpty();
      }
   }

   /**
    * Matches by alias ignoring case rather than by identity, so a field of a clone, or of another
    * table with the same alias, counts as contained.
    */
   @Override
   public boolean containsField(IDatabaseField field) {
      return field.getTable().getAlias().compareToIgnoreCase(this.getAlias()) == 0;
   }

   @Override
   public ICollectionBase<IParameter> getParameters() {
      return this.ensureParameters(true);
   }

   /**
    * Uses the same gate as ensureFieldsLoaded, but a native table that does not implement
    * IParameters gets an empty read-only collection. No default values are applied before loading.
    */
   private ICollectionBase<IParameter> ensureParameters(boolean demandLoad) {
      try {
         if (this.parameters == null) {
            if (this.info.m_Type != TableType.rowsetTable && (!this.isDirty() || !demandLoad || this.isConnected()) && this.nativeTable instanceof IParameters) {
               this.loadParameters();
            } else {
               this.parameters = new Parameters();
               this.parameters.setReadOnly(true);
            }
         }

         return this.parameters;
      } catch (QueryEngineException e) {
         throw new DFException("JRC99999999", null, e);
      }
   }

   /**
    * Does not load parameters: getParameters must have run first, and the assertion checks this
    * only when assertions are enabled.
    */
   @Override
   public IDFParameter getParameter(String paramName) {
      assert this.parameters != null : "might have to call getParmeters() to ensure its initialized";
      return (IDFParameter)this.parameters.getByName(paramName);
   }

   @Override
   public Collection<IIndex> getIndexes() throws QueryEngineException {
      return this.ensureIndexes(true);
   }

   /**
    * Same gate keyed on ITableAdvanced; loader errors propagate as QueryEngineException rather
    * than DFException.
    */
   private Collection<IIndex> ensureIndexes(boolean demandLoad) throws QueryEngineException {
      if (this.indexes == null) {
         if (this.info.m_Type != TableType.rowsetTable && (!this.isDirty() || !demandLoad || this.isConnected()) && this.nativeTable instanceof ITableAdvanced) {
            this.loadIndexes();
         } else {
            this.indexes = new Indexes(false, true);
            this.indexes.setReadOnly(true);
         }
      }

      return this.indexes;
   }

   /**
    * Returns null when there is no connection, or when the table holds no rowset and its
    * connection is not open. A rowset table only merges fields from its rowset. For other tables
    * the native table is fetched again, pending stored-procedure values are pushed and table info
    * is synced. A result of 2 there means the table is gone, and nothing else is compared.
    * Parameters are synced before defaults are applied, so the defaults come from the refreshed
    * parameter list.
    */
   @Override
   public ITable.ResyncChanges resync(Collection<IParameterValue> parameterValues, ITable.ResyncTableOptions options) throws QueryEngineException {
      if (this.getConnection() == null) {
         return null;
      } else if (this.rowset == null && !this.isConnected()) {
         return null;
      } else {
         ITable.ResyncChanges changes = new ITable.ResyncChanges();
         if (this.info.m_Type == TableType.rowsetTable) {
            if (parameterValues == null || parameterValues.size() == 0) {
               this.applyDefaultParameterValues();
               parameterValues = this.getParameterValues();
            }

            changes.fieldChanges = this.mergeRowsetFields(parameterValues);
            return changes;
         } else {
            // Option bits 1, 2 and 4 skip fields, parameters and indexes; for example, flags 5
            // skips fields and indexes but still syncs parameters.
            boolean dontCalcFields = (options.getFlags() & 1) != 0;
            boolean dontCalcParams = (options.getFlags() & 2) != 0;
            boolean dontCalcIndexes = (options.getFlags() & 4) != 0;
            this.nativeTable = this.fetchNativeTable(this.info.m_QualifiedName);
            if (this.info.m_Type == TableType.storedProc && this.parametersPending) {
               try {
                  this.setNativeParameters(parameterValues);
                  this.parametersPending = false;
               } catch (DBException e) {
                  throw new QueryEngineException("JRC00004067", "", e);
               }
            }

            changes.tableChanges = this.syncTableInfo();
            if (changes.tableChanges == 2) {
               return changes;
            } else {
               if (!dontCalcParams && this.nativeTable instanceof IParameters) {
                  changes.parameterChanges = this.syncParameters();
               }

               // With no values supplied, the value list is rebuilt from stored or default values
               // when parameters are loaded, which also pushes them to a stored procedure's native
               // table; the current list is then used for the field sync.
               if (parameterValues == null || parameterValues.size() == 0) {
                  this.applyDefaultParameterValues();
                  parameterValues = this.getParameterValues();
               }

               if (!dontCalcFields) {
                  changes.fieldChanges = this.syncFields(parameterValues);
               }

               if (!dontCalcIndexes && this.nativeTable instanceof ITableAdvanced) {
                  changes.indexChanges = this.syncIndexes();
               }

               return changes;
            }
         }
      }
   }

   /**
    * Replaces the remembered values. For a stored procedure they go to the native table at once
    * when it implements IParameters, and are otherwise marked pending for resync. For a rowset
    * table they are only stored and returned by getParameterValues.
    */
   @Override
   public void applyParameters(Collection<IParameterValue> paramValues) throws QueryEngineException {
      assert this.info.m_Type == TableType.rowsetTable || this.info.m_Type == TableType.storedProc;
      this.parameterValues.clear();
      this.parameterValues.addAll(paramValues);
      if (this.getType().equals(DFTableType.STORED_PROC)) {
         if (this.nativeTable instanceof IParameters) {
            try {
               this.setNativeParameters(paramValues);
            } catch (DBException e) {
               throw new QueryEngineException("JRC00003107", "", e);
            }
         } else {
            this.parametersPending = true;
         }

      }
   }

   /**
    * Returns the live collection, not a copy; applyParameters clears and refills it.
    */
   public Collection<IParameterValue> getParameterValues() {
      return this.parameterValues;
   }

   /**
    * Reports the m_IsConstant flag, which is archived as IsFlat and refreshed by syncTableInfo
    * from the driver's isUpdatable.
    */
   @Override
   public boolean isUpdatable() {
      return this.info.m_IsConstant;
   }

   public void setConstant(boolean direct) {
      this.info.m_IsConstant = direct;
      if (this.nativeTable != null) {
         this.nativeTable.getInfo().m_IsConstant = direct;
      }

   }

   /**
    * Reports m_IsLinkable, which syncTableInfo refreshes from the driver's isSelectable.
    */
   @Override
   public boolean isSelectable() {
      return this.info.m_IsLinkable;
   }

   public void setLinkable(boolean linkable) {
      this.info.m_IsLinkable = linkable;
      if (this.nativeTable != null) {
         this.nativeTable.getInfo().m_IsLinkable = linkable;
      }

   }

   @Override
   public String getOverriddenQualifiedTableName() {
      return this.info.m_OverriddenQualifiedName;
   }

   /**
    * setSchema writes the same field and also updates the native table's info; this setter leaves
    * the native table's info unchanged.
    */
   public void setOverriddenQualifiedTableName(String overriddenQualifiedTableName) {
      this.info.m_OverriddenQualifiedName = overriddenQualifiedTableName;
   }

   /**
    * Passing noSort true lets queryRowset use the table itself as the source once its fields are
    * known.
    */
   @Override
   public IRowset query(Collection<IParameterValue> parameterValues) throws QueryEngineException {
      return this.getRowset(parameterValues, true);
   }

   /**
    * Starts from Object's field-by-field copy, then gives the clone its own info and cloned
    * collections, and points each field, parameter and index in them at the clone. The connection
    * is shared, and the clone is registered with it and given its own hold, as the constructors
    * do; getConnection may open it from the descriptor here. rowset, nativeTable, parameterValues
    * and parameterValueMap remain shared with the original.
    */
   @Override
   public Table clone() {
      Table result;

      try {
         result = (Table)super.clone();
      } catch (CloneNotSupportedException e) {
         throw new UnsupportedOperationException(e);
      }

      if (this.info != null) {
         result.info = this.info.clone();
      }

      if (this.fields != null) {
         result.fields = this.fields.clone();
      }

      Iterator iterator;
      if (result.fields != null) {
         iterator = result.fields.iterator();

         while(iterator.hasNext()) {
            DatabaseField field = (DatabaseField)iterator.next();
            field.setTable(result);
         }
      }

      if (this.parameters != null) {
         result.parameters = this.parameters.clone();
         iterator = result.parameters.iterator();

         while(iterator.hasNext()) {
            Parameter prm = (Parameter)iterator.next();
            prm.setTable(result);
         }
      }

      if (this.indexes != null) {
         result.indexes = this.indexes.clone();
         iterator = result.indexes.iterator();

         while(iterator.hasNext()) {
            Index index = (Index)iterator.next();
            index.setTable(result);
         }
      }

      if (this.getConnection() != null) {
         result.connection = this.connection;
         this.connection.registerTable(result);
         this.connection.beginHold();
      }

      return result;
   }

   /**
    * Data-model entry point: builds a FieldInfo with only type and size set, and wraps any
    * QueryEngineException in a DFException.
    */
   @Override
   public IDFField createField(String alias, String qualifiedName, ValueType type, int size) {
      try {
         FieldInfo fieldInfo = new FieldInfo();
         fieldInfo.dataType = type;
         fieldInfo.fieldSize = size;
         return this.addField(alias, qualifiedName, fieldInfo);
      } catch (QueryEngineException e) {
         throw new DFException("JRC99999999", null, e);
      }
   }

   /**
    * The alias becomes the field's name and qualifiedName its description, and the field is marked
    * dirty. A missing collection is first created read-only, so a later demand load finds a
    * non-null collection and does not ask the driver.
    */
   @Override
   public DatabaseField addField(String alias, String qualifiedName, FieldInfo fieldInfo) throws QueryEngineException {
      DatabaseField field = new DatabaseField(this.session, this, fieldInfo);
      field.setName(alias);
      field.setDescription(qualifiedName);
      field.setDirty(true);
      if (this.fields == null) {
         this.fields = new Fields<>(true);
         this.fields.setReadOnly(true);
      }

      this.fields.addItem(field);
      return field;
   }

   /**
    * Follows the same pattern as addField: the parameter is marked dirty, and a missing collection
    * is created read-only, which also keeps a later demand load from asking the driver.
    */
   @Override
   public IParameter addParameter(String name, String description, ParameterDirection direction, FieldInfo fieldInfo, boolean bNullable, boolean bAllowMultipleValues, boolean bAllowRangeValues, CrystalValue defaultValue) throws QueryEngineException {
      Parameter param = new Parameter(this, fieldInfo);
      param.setName(name);
      param.setDescription(description);
      param.setDirection(direction);
      param.setNullable(bNullable);
      param.setAllowMultipleValues(bAllowMultipleValues);
      param.setAllowRanges(bAllowRangeValues);
      param.setValue(defaultValue);
      param.setDirty(true);
      if (this.parameters == null) {
         this.parameters = new Parameters();
         this.parameters.setReadOnly(true);
      }

      this.parameters.addItem(param);
      return param;
   }

   /**
    * Meant only for rowset tables; when assertions are off, other table types simply return
    * whatever text is set.
    */
   @Override
   public synchronized String getCommandText() {
      assert this.info.m_Type == TableType.rowsetTable;
      return this.commandText;
   }

   @Override
   public synchronized void setCommandText(String cmdText) {
      assert this.info.m_Type == TableType.rowsetTable;
      this.commandText = cmdText;
   }

   /**
    * Returns externalIndexes, not the table name; getTableName returns the name.
    */
   @Override
   public synchronized String getName() {
      return this.externalIndexes;
   }

   @Override
   public synchronized void setName(String indexes) throws QueryEngineException {
      this.externalIndexes = indexes;
   }

   /**
    * Prefers the driver's mapping of the name. Without one, each character that isValidNameChar
    * rejects becomes an underscore, so Order Details becomes Order_Details and a.b becomes a_b. A
    * null or empty name trips the assertion and otherwise falls back to the table name.
    */
   @Override
   public String quoteName(String s) {
      String dbname = this.resolveDatabaseName(s);
      if (dbname != null) {
         return dbname;
      } else if (s != null && s.length() != 0) {
         char[] chars = s.toCharArray();

         for(int i = 0; i < chars.length; ++i) {
            if (!isValidNameChar(chars[i])) {
               chars[i] = '_';
            }
         }

         return new String(chars);
      } else {
         assert false;
         return this.info.m_Name;
      }
   }

   /**
    * A null or empty name fails; otherwise every character must pass isValidNameChar.
    */
   protected static boolean isValidName(String s) {
      if (s != null && s.length() != 0) {
         char[] chars = s.toCharArray();

         for(int i = 0; i < chars.length; ++i) {
            if (!isValidNameChar(chars[i])) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Rejects tab, newline, carriage return, space and the listed punctuation. Every other
    * character is accepted, including letters, digits, underscore, apostrophe, square brackets,
    * semicolon, equals, question mark and non-ASCII characters.
    */
   protected static boolean isValidNameChar(char c) {
      switch (c) {
         case '\t':
         case '\n':
         case '\r':
         case ' ':
         case '!':
         case '"':
         case '#':
         case '$':
         case '%':
         case '&':
         case '(':
         case ')':
         case '*':
         case '+':
         case ',':
         case '-':
         case '.':
         case '/':
         case ':':
         case '<':
         case '>':
         case '@':
         case '\\':
         case '^':
         case '`':
         case '{':
         case '|':
         case '}':
         case '~':
            return false;
         default:
            return true;
      }
   }

   /**
    * Calls getConnection, which may open the connection from the descriptor, and then asks whether
    * that connection is open.
    */
   protected boolean isConnected() {
      return this.getConnection() != null && this.getConnection().isOpen();
   }

   /**
    * Wraps each native field in a DatabaseField. When the native table takes parameters but has
    * none yet, the given values are pushed first, and a null collection pushes an empty list.
    * Naming must come before the uniqueness pass, because makeFieldNamesUnique lower-cases every
    * name.
    */
   protected void initFields(Collection<IParameterValue> parameterValues) throws QueryEngineException {
      if (this.nativeTable == null) {
         assert false;
         throw new IllegalStateException();
      } else {
         List<IDatabaseField> localFieldArray = new ArrayList<>();

         Iterable fieldArray;
         try {
            if (this.nativeTable instanceof IParameters) {
               List<ParameterInfo> nativeParams = ((IParameters)this.nativeTable).getParameters();
               if (nativeParams == null || nativeParams.isEmpty()) {
                  this.setNativeParameters(parameterValues);
               }
            }

            fieldArray = this.nativeTable.GetFields();
         } catch (DBException e) {
            throw new QueryEngineException("JRC00003108", "", e);
         }

         Iterator iterator = fieldArray.iterator();

         while(iterator.hasNext()) {
            com.torvevia.reports.jdbinterface.common.IDatabaseField fi = (com.torvevia.reports.jdbinterface.common.IDatabaseField)iterator.next();
            localFieldArray.add(new DatabaseField(this.session, this, fi));
         }

         nameUnnamedFields(localFieldArray);
         makeFieldNamesUnique(localFieldArray);
         this.replaceFields(localFieldArray);
      }
   }

   /**
    * Sends the native table the info object of each value's Parameter, in value order, rather than
    * the IParameterValue objects. Null values give an empty list, and the native table must
    * implement IParameters, as the cast requires.
    */
   private void setNativeParameters(Collection<IParameterValue> parameterValues) throws DBException {
      List<ParameterInfo> reportParams = new ArrayList<>();
      if (parameterValues != null) {
         Iterator iterator = parameterValues.iterator();

         while(iterator.hasNext()) {
            IParameterValue pv = (IParameterValue)iterator.next();
            Parameter p = (Parameter)pv.getParameter();
            reportParams.add(p.info);
         }
      }

      ((IParameters)this.nativeTable).setParameters(reportParams);
   }

   /**
    * A null list from the driver returns early and leaves parameters null, so ensureParameters
    * returns that null and the next call asks the driver again. Unnamed parameters are named
    * ParamN by position.
    */
   protected void loadParameters() throws QueryEngineException {
      if (this.nativeTable != null && this.nativeTable instanceof IParameters) {
         List<IParameter> localParamArray = new ArrayList<>();

         Iterable paramArray;
         try {
            paramArray = ((IParameters)this.nativeTable).getParameters();
         } catch (DBException e) {
            throw new QueryEngineException("JRC00003109", "", e);
         }

         if (paramArray == null) {
            return;
         }

         Iterator iterator = paramArray.iterator();

         while(iterator.hasNext()) {
            ParameterInfo pi = (ParameterInfo)iterator.next();
            localParamArray.add(new Parameter(this, pi));
         }

         nameUnnamedParameters(localParamArray);
         this.parameters = new Parameters();
         this.parameters.addAll(localParamArray);
         this.parameters.setReadOnly(true);
      } else {
         assert false;
         throw new IllegalStateException();
      }
   }

   /**
    * Wraps each TableIndex in an Index. A native table without ITableAdvanced trips the assertion
    * and, when assertions are off, leaves indexes as they were.
    */
   protected void loadIndexes() throws QueryEngineException {
      if (this.nativeTable != null && this.nativeTable instanceof ITableAdvanced) {
         List<Index> localIndexArray = new ArrayList<>();

         Iterable indexArray;
         try {
            indexArray = ((ITableAdvanced)this.nativeTable).GetIndexes();
         } catch (DBException e) {
            throw new QueryEngineException("JRC00003110", "", e);
         }

         Iterator iterator = indexArray.iterator();

         while(iterator.hasNext()) {
            TableIndex ti = (TableIndex)iterator.next();
            localIndexArray.add(new Index(this, ti));
         }

         this.indexes = new Indexes(false, true);
         this.indexes.addAll(localIndexArray);
         this.indexes.setReadOnly(true);
      } else {
         assert false;
      }
   }

   /**
    * Points every field at this table and swaps the contents in place, lifting read-only only
    * around clear and addAll. The collection object is kept, so existing references to it see the
    * new fields; a null list changes nothing.
    */
   void replaceFields(List<IDatabaseField> fieldArray) {
      if (fieldArray != null) {
         if (this.fields == null) {
            this.fields = new Fields<>(true);
         }

         Iterator iterator = fieldArray.iterator();

         while(iterator.hasNext()) {
            DatabaseField field = (DatabaseField)iterator.next();
            field.setTable(this);
         }

         this.fields.setReadOnly(false);
         this.fields.clear();
         this.fields.addAll(fieldArray);
         this.fields.setReadOnly(true);
      }

   }

   /**
    * Reports the loaded flag, which is true after loadRecord has read the table from an archive or
    * after setDirty(true).
    */
   @Override
   public boolean isDirty() {
      return this.loaded;
   }

   @Override
   public void setDirty(boolean value) {
      this.loaded = value;
   }

   /**
    * Obtains the connection, opening it if needed, and on the collecting pass gathers fields,
    * parameters and indexes for QEFileFormat. getFields, getParameters and getIndexes are demand
    * loads here, so they may query the driver.
    */
   @Override
   public void save(Object argSaveState) throws SaveLoadException, ArchiveException, QueryEngineException {
      SaveState saveState = (SaveState)argSaveState;
      this.getConnection();
      // Saved with its connection as a dependency: the connection first, then this table takes
      // its id, before the fields below, which depend on this table, are saved.
      saveState.save(this, this.connection);
      saveState.addToConnection(this.connection, this);
      if (saveState.isCollectingPass()) {
         List<IQEPersist> fieldArray = new ArrayList<>();
         Iterator iterator = this.getFields().iterator();

         while(iterator.hasNext()) {
            IField fieldBase = (IField)iterator.next();
            fieldArray.add((IQEPersist)fieldBase);
         }

         List<IQEPersist> parameterArray = new ArrayList<>();
         iterator = this.getParameters().iterator();

         while(iterator.hasNext()) {
            IParameter param = (IParameter)iterator.next();
            parameterArray.add((IQEPersist)param);
         }

         List<IQEPersist> indexArray = new ArrayList<>();
         iterator = this.getIndexes().iterator();

         while(iterator.hasNext()) {
            IIndex index = (IIndex)iterator.next();
            indexArray.add((IQEPersist)index);
         }

         QEFileFormat.collectObjects(fieldArray, saveState);
         QEFileFormat.collectObjects(parameterArray, saveState);
         QEFileFormat.collectObjects(indexArray, saveState);
      }

   }

   /**
    * Writes this table's record to the save state's output archive. Values go out in a fixed
    * order: name, description, qualified name, qualifiers, type, alias, flags, fields, parameters,
    * indexes, command text, external indexes, overridden name. loadRecord reads them back in that
    * same order, so the two methods must change together. Child collections are written as full
    * records only outside the collecting pass.
    */
   public synchronized void load(Object argSaveState) throws SaveLoadException, ArchiveException, QueryEngineException {
      SaveState saveState = (SaveState)argSaveState;
      IOutputRecordArchive record = saveState.getArchive();
      record.startRecord(QEFileFormat.TABLE, 2306, 4, saveState.getId(this));
      record.storeString("Name", this.info.m_Name);
      record.storeString("Description", this.info.m_Description);
      record.storeString("QualifiedName", this.info.m_QualifiedName);
      // A null qualifiers array is written as an empty collection.
      int nQualifiers = this.info.m_Qualifiers == null ? 0 : this.info.m_Qualifiers.length;
      record.startCollection(QEFileFormat.QUALIFIERS, nQualifiers, 2304);

      for(int i = 0; i < nQualifiers; ++i) {
         record.storeString("Qualifier", this.info.m_Qualifiers[i]);
      }

      record.endCollection();
      record.storeEnum("Type", this.info.m_Type.value(), saveState.getTableTypeNames());
      record.storeString("Alias", this.info.m_Alias);
      record.storeBoolean("IsFlat", this.info.m_IsConstant);
      record.storeBoolean("IsLinkable", this.info.m_IsLinkable);
      // Demand-loads the fields so the collection is non-null before it is iterated; the
      // parameters and indexes below are loaded the same way.
      this.getFields();
      List<IQEPersist> childArray = new ArrayList<>();

      Iterator iterator = this.fields.iterator();

      while(iterator.hasNext()) {
         IField field = (IField)iterator.next();
         childArray.add((IQEPersist)field);
      }

      QEFileFormat.saveCollection(childArray, saveState, QEFileFormat.FIELDS, !saveState.isCollectingPass());
      this.getParameters();
      childArray = new ArrayList<>();
      iterator = this.parameters.iterator();

      while(iterator.hasNext()) {
         IField param = (IField)iterator.next();
         childArray.add((IQEPersist)param);
      }

      QEFileFormat.saveCollection(childArray, saveState, QEFileFormat.PARAMETERS, !saveState.isCollectingPass());

      try {
         this.getIndexes();
      } catch (QueryEngineException e) {
         throw e;
      }

      childArray = new ArrayList<>();
      iterator = this.indexes.iterator();

      while(iterator.hasNext()) {
         IIndex index = (IIndex)iterator.next();
         childArray.add((IQEPersist)index);
      }

      QEFileFormat.saveCollection(childArray, saveState, QEFileFormat.INDEXES, !saveState.isCollectingPass());
      record.storeString("CommandText", this.commandText);
      record.storeString("ExternalIndexes", this.externalIndexes);
      record.storeString("OverriddenQualifiedTableName", this.info.m_OverriddenQualifiedName);
      record.endRecord();
   }

   /**
    * The table starts with only a descriptor, so it has no connection and no native table while
    * loadRecord fills it.
    */
   static Table load(Session session, ConnectionDescriptor connDescriptor, LoadState loadState, IInputRecordArchive record) throws SaveLoadException, ArchiveException, QueryEngineException {
      Table table = new Table(session, connDescriptor);
      table.loadRecord(loadState, record);
      return table;
   }

   /**
    * Marks the table as loaded before anything else, so later demand loads stay off the driver
    * unless the connection is open. Each collection is read as a count, then that many items, then
    * skipRestOfCollection. With no native table, the ensure calls give empty read-only
    * collections, which addItem then fills.
    */
   synchronized void loadRecord(LoadState loadState, IInputRecordArchive record) throws SaveLoadException, ArchiveException, QueryEngineException {
      this.loaded = true;
      RecordInfo recordInfo = record.loadRecord(QEFileFormat.TABLE);
      loadState.register(this, recordInfo.objectId);
      this.info.m_Name = record.loadString("Name");
      this.info.m_Description = record.loadString("Description");
      this.info.m_QualifiedName = record.loadString("QualifiedName");
      int collInfo = record.loadCollection(QEFileFormat.QUALIFIERS);
      // An empty qualifier collection leaves m_Qualifiers as it was, which is null for a newly
      // built table.
      if (collInfo > 0) {
         List<String> qualifierArray = new ArrayList<>();

         for(int i = 0; i < collInfo; ++i) {
            qualifierArray.add(record.loadString("Qualifier"));
         }

         this.info.m_Qualifiers = qualifierArray.toArray(new String[0]);
      }

      record.skipRestOfCollection();
      this.info.m_Type = TableType.from_int(record.loadEnum("Type", loadState.getNameToValue()));
      this.info.m_Alias = record.loadString("Alias");
      this.info.m_IsConstant = record.loadBoolean("IsFlat");
      this.info.m_IsLinkable = record.loadBoolean("IsLinkable");
      collInfo = record.loadCollection(QEFileFormat.FIELDS);
      this.getFieldsCollection(false);

      for(int i = 0; i < collInfo; ++i) {
         DatabaseField field = DatabaseField.load(this.session, this, loadState, record);
         this.fields.addItem(field);
      }

      record.skipRestOfCollection();
      collInfo = record.loadCollection(QEFileFormat.PARAMETERS);
      this.ensureParameters(false);

      for(int i = 0; i < collInfo; ++i) {
         Parameter param = Parameter.loadParameter(this.session, this, loadState, record);
         this.parameters.addItem(param);
      }

      record.skipRestOfCollection();
      collInfo = record.loadCollection(QEFileFormat.INDEXES);
      this.ensureIndexes(false);

      for(int i = 0; i < collInfo; ++i) {
         Index index = Index.loadIndex(this.session, this, loadState, record);
         this.indexes.addItem(index);
      }

      record.skipRestOfCollection();
      this.commandText = record.loadString("CommandText");
      // ExternalIndexes is read only from schema version 2305 on, and the overridden name from
      // 2306 on; older records leave both unset.
      if (recordInfo.schemaVersion >= 2305) {
         this.externalIndexes = record.loadString("ExternalIndexes");
      }

      if (recordInfo.schemaVersion >= 2306) {
         this.info.m_OverriddenQualifiedName = record.loadString("OverriddenQualifiedTableName");
      }

      record.skipRestOfRecord();
   }

   /**
    * Compares names ignoring case and appends a numbered suffix until the name is free. Example:
    * Id, ID, id gives Id, then ID(1), then id(2), because id(1) is already taken in lower case.
    */
   static void makeFieldNamesUnique(List<IDatabaseField> fieldArray) {
      Iterator iterator = fieldArray.iterator();
      Set<String> dict = new TreeSet<>();

      while(iterator.hasNext()) {
         DatabaseField fi = (DatabaseField)iterator.next();
         String baseName = fi.getName();
         String newAlias = baseName;
         int suffix = 0;

         while(dict.contains(newAlias.toLowerCase())) {
            newAlias = baseName + '(' + ++suffix + ')';
            fi.setName(newAlias);
         }

         assert suffix <= 9;
         dict.add(newAlias.toLowerCase());
      }

   }

   /**
    * Numbers by position among all fields, not just unnamed ones: an unnamed third field, at index
    * 2, becomes Expr1002.
    */
   static void nameUnnamedFields(List<IDatabaseField> fieldArray) {
      int i = 0;

      for(Iterator iterator = fieldArray.iterator(); iterator.hasNext(); ++i) {
         DatabaseField fi = (DatabaseField)iterator.next();
         String name = fi.getName();
         if (name == null || name.length() == 0) {
            fi.setName("Expr" + (i + 1000));
         }
      }

   }

   /**
    * Also positional, counted from 1: an unnamed first parameter becomes Param1 and an unnamed
    * third parameter becomes Param3.
    */
   static void nameUnnamedParameters(List<IParameter> paramArray) {
      int i = 0;

      for(Iterator iterator = paramArray.iterator(); iterator.hasNext(); ++i) {
         Parameter pi = (Parameter)iterator.next();
         String name = pi.getName();
         if (name == null || name.length() == 0) {
            pi.setName("Param" + (i + 1));
         }
      }

   }

   /**
    * Swaps connections like bindConnection, but without its checks, its reference transfer or any
    * renaming. A null argument trips the assertion and otherwise changes nothing. The current
    * connection is fetched first, so one not yet opened from the descriptor is opened and then
    * released.
    */
   public synchronized void replaceConnection(IConnection connection) {
      if (connection == null) {
         assert false;
      } else {
         this.getConnection();
         this.connection.endHold();
         this.connection.unregisterTable(this);
         this.connection = (Connection)connection;
         this.connection.registerTable(this);
         this.connection.beginHold();
      }
   }

   /**
    * Rowset-table counterpart of syncFields. The rowset comes from getRowset with noSort false, so
    * it is the held rowset or one run from the command text. Its columns are matched to existing
    * fields by name. The first call only builds fields from the columns and reports bit 1.
    */
   public int mergeRowsetFields(Collection<IParameterValue> parameterValues) throws QueryEngineException {
      assert this.info.m_Type == TableType.rowsetTable;
      int changes = 0;
      Rowset rowset = (Rowset)this.getRowset(parameterValues, false);
      if (this.fields == null) {
         this.initFieldsFromRowset(rowset);
         changes |= 1;
         return changes;
      } else {
         Fields<IDatabaseField> newFields = new Fields<>(true);
         newFields.setReadOnly(true);
         ICollectionBase<IRowsetColumn> columns = rowset.getColumns();
         int nExistingFields = this.fields.size();
         int nNewFields = columns.size();
         int nNewlyAddedFields = 0;
         // Keeps insertion order, so its order is the new order of the surviving fields, which the
         // order check below compares with their old order.
         Set<DatabaseField> usedExistingFields = new LinkedHashSet<>();

         Iterator iterator = columns.iterator();

         while(iterator.hasNext()) {
            IRowsetColumn column = (IRowsetColumn)iterator.next();
            IField field = column.getField();
            if (field == null) {
               assert false;
            } else {
               DatabaseField existingField = (DatabaseField)this.fields.getByName(field.getName());
               if (existingField != null) {
                  usedExistingFields.add(existingField);
                  int fieldChanges = existingField.compareField((DatabaseField)field);
                  if (fieldChanges != 0) {
                     changes |= fieldChanges;
                  }

                  newFields.addItem(existingField);
               } else {
                  // A new column becomes this table's field, as syncFields takes a driver's field.
                  ((DatabaseField)field).setTable(this);
                  newFields.addItem((IDatabaseField)field);
                  ++nNewlyAddedFields;
               }
            }
         }

         if (nNewlyAddedFields != 0) {
            changes |= 1;
         }

         // Example: 3 existing fields, 1 new column and 3 columns in all mean one old field had no
         // column, so 3 + 1 > 3 sets bit 2.
         assert nExistingFields + nNewlyAddedFields >= nNewFields;
         if (nExistingFields + nNewlyAddedFields > nNewFields) {
            changes |= 2;
         }

         // Walks the old fields in their old order and compares each matched one with the next
         // entry of usedExistingFields. Example: old fields A, B, C and columns B, A give the used
         // order B, A, so A meets B first and bit 8 is set.
         Iterator newFieldsIter = this.fields.iterator();
         Iterator usedExistingFieldsIter = usedExistingFields.iterator();

         while(newFieldsIter.hasNext()) {
            DatabaseField newField = (DatabaseField)newFieldsIter.next();
            assert newField != null;
            if (usedExistingFields.contains(newField) && !newField.equals((DatabaseField)usedExistingFieldsIter.next())) {
               changes |= 8;
               break;
            }
         }

         // Unlike replaceFields, the collection object itself is replaced, so holders of the old
         // collection keep the old fields.
         this.fields = newFields;
         // Clears bit 16 whenever bit 4 is also set.
         if ((changes & 4) != 0 && (changes & 16) != 0) {
            changes ^= 16;
         }

         return changes;
      }
   }

   /**
    * Looks up the driver's table by the overridden qualified name when one is set, otherwise by
    * the qualified name, and returns 2 when none is found. The local nativeTable comes from the
    * connection's lookup and is not the field of the same name, which this method leaves
    * untouched. A change in name, description, qualified name, either flag or external indexes
    * sets bit 4. Qualifier and type changes update info but add bit 16 only when bit 4 is already
    * set.
    */
   public int syncTableInfo() throws QueryEngineException {
      int changes = 0;
      if (this.getConnection() == null) {
         assert false;
         return 0;
      } else {
         ITable nativeTable;
         if (this.info.m_OverriddenQualifiedName != null && this.info.m_OverriddenQualifiedName.length() > 0) {
            nativeTable = this.connection.findTable(this.info.m_OverriddenQualifiedName);
         } else {
            nativeTable = this.connection.findTable(this.info.m_QualifiedName);
         }

         if (nativeTable == null) {
            changes |= 2;
            return changes;
         } else {
            // isDifferent treats null and empty as equal, so a name going from null to empty is
            // not a change.
            if (this.isDifferent(this.info.m_Name, nativeTable.getTableName())) {
               this.info.m_Name = nativeTable.getTableName();
               changes |= 4;
            }

            if (this.isDifferent(this.info.m_Description, nativeTable.getDescription())) {
               this.info.m_Description = nativeTable.getDescription();
               changes |= 4;
            }

            if (this.isDifferent(this.info.m_QualifiedName, nativeTable.getQualifiedName())) {
               this.info.m_QualifiedName = nativeTable.getQualifiedName();
               changes |= 4;
            }

            // Three cases: when both arrays are non-empty they are compared element by element and
            // ours is replaced on any difference; when ours is non-empty and the driver's empty,
            // ours is kept; when ours is empty and the driver's non-empty, the driver's is
            // adopted. Adopted arrays are copied, not shared.
            String[] qualifiers = nativeTable.getPrimaryKeyNames();
            if (this.info.m_Qualifiers != null && this.info.m_Qualifiers.length > 0 && qualifiers != null && qualifiers.length > 0) {
               boolean differs = this.info.m_Qualifiers.length != qualifiers.length;
               if (!differs) {
                  for(int i = 0; i < this.info.m_Qualifiers.length; ++i) {
                     if (!this.info.m_Qualifiers[i].equals(qualifiers[i])) {
                        differs = true;
                        break;
                     }
                  }
               }

               if (differs) {
                  this.info.m_Qualifiers = new String[qualifiers.length];

                  for(int i = 0; i < qualifiers.length; ++i) {
                     this.info.m_Qualifiers[i] = qualifiers[i];
                  }

                  if ((changes & 4) != 0) {
                     changes |= 16;
                  }
               }
            } else if (this.info.m_Qualifiers != null && this.info.m_Qualifiers.length > 0 && (qualifiers == null || qualifiers.length == 0)) {
               if ((changes & 4) != 0) {
                  changes |= 16;
               }
            } else if ((this.info.m_Qualifiers == null || this.info.m_Qualifiers.length == 0) && qualifiers != null && qualifiers.length > 0) {
               this.info.m_Qualifiers = new String[qualifiers.length];

               for(int i = 0; i < qualifiers.length; ++i) {
                  this.info.m_Qualifiers[i] = qualifiers[i];
               }

               if ((changes & 4) != 0) {
                  changes |= 16;
               }
            }

            // Compared through TypeMapper but stored by the driver type's numeric code.
            if (this.info.m_Type != TypeMapper.toTableType(nativeTable.getType())) {
               this.info.m_Type = TableType.from_int(nativeTable.getType().getCode());
               if ((changes & 4) != 0) {
                  changes |= 16;
               }
            }

            if (this.info.m_IsConstant != nativeTable.isUpdatable()) {
               this.info.m_IsConstant = nativeTable.isUpdatable();
               changes |= 4;
            }

            if (this.info.m_IsLinkable != nativeTable.isSelectable()) {
               this.info.m_IsLinkable = nativeTable.isSelectable();
               changes |= 4;
            }

            // Only an empty, non-null externalIndexes is refreshed from the driver's name; null
            // and non-empty values stay as they are.
            if (this.externalIndexes != null && this.externalIndexes.length() == 0 && !this.externalIndexes.equals(nativeTable.getName())) {
               this.externalIndexes = nativeTable.getName();
               changes |= 4;
            }

            if ((changes & 4) != 0 && (changes & 16) != 0) {
               changes ^= 16;
            }

            return changes;
         }
      }
   }

   /**
    * Unlike initFields, values are pushed to a parameterised native table on every sync, even when
    * it already has parameters, before its fields are read. The fresh fields are named and made
    * unique as in initFields, then merged by name into a new collection. Matched existing fields
    * are kept and report their change bits through compareField, and unmatched fresh fields are
    * added. Bits 1, 2 and 8 follow the same counting and order rules as in mergeRowsetFields.
    */
   public int syncFields(Collection<IParameterValue> parameterValues) throws QueryEngineException {
      if (this.nativeTable == null) {
         assert false;
         throw new IllegalStateException();
      } else {
         int changes = 0;
         if (this.fields == null) {
            this.initFields(parameterValues);
            changes |= 1;
            return changes;
         } else {
            Fields<IDatabaseField> newFields = new Fields<>(true);
            newFields.setReadOnly(true);

            Iterable nativeFieldArray;
            try {
               if (this.nativeTable instanceof IParameters) {
                  this.setNativeParameters(parameterValues);
               }

               nativeFieldArray = this.nativeTable.GetFields();
            } catch (DBException e) {
               throw new QueryEngineException("JRC00003111", "", e);
            }

            ArrayList<IDatabaseField> fieldArray = new ArrayList<>();

            Iterator iterator = nativeFieldArray.iterator();

            while(iterator.hasNext()) {
               com.torvevia.reports.jdbinterface.common.IDatabaseField fi = (com.torvevia.reports.jdbinterface.common.IDatabaseField)iterator.next();
               fieldArray.add(new DatabaseField(this.session, this, fi));
            }

            nameUnnamedFields(fieldArray);
            makeFieldNamesUnique(fieldArray);
            int nExistingFields = this.fields.size();
            int nNewFields = fieldArray.size();
            int newlyAddedCount = 0;
            Set<DatabaseField> usedExistingFields = new LinkedHashSet<>();
            iterator = fieldArray.iterator();

            while(iterator.hasNext()) {
               IDatabaseField fieldI = (IDatabaseField)iterator.next();
               DatabaseField field = (DatabaseField)fieldI;
               if (field == null) {
                  assert false;
               } else {
                  // Fresh fields are bound to this table before the lookup, so a field that ends
                  // up added already belongs here.
                  field.setTable(this);
                  DatabaseField existingField = (DatabaseField)this.fields.getByName(field.getName());
                  if (existingField != null) {
                     usedExistingFields.add(existingField);
                     int fieldChanges = existingField.compareField(field);
                     if (fieldChanges != 0) {
                        changes |= fieldChanges;
                     }

                     newFields.addItem(existingField);
                  } else {
                     newFields.addItem(field);
                     ++newlyAddedCount;
                  }
               }
            }

            if (newlyAddedCount != 0) {
               changes |= 1;
            }

            assert nExistingFields + newlyAddedCount >= nNewFields;
            if (nExistingFields + newlyAddedCount > nNewFields) {
               changes |= 2;
            }

            Iterator newFieldsIter = this.fields.iterator();
            Iterator usedExistingFieldsIter = usedExistingFields.iterator();

            while(newFieldsIter.hasNext()) {
               DatabaseField newField = (DatabaseField)newFieldsIter.next();
               assert newField != null;
               if (usedExistingFields.contains(newField) && !newField.equals((DatabaseField)usedExistingFieldsIter.next())) {
                  changes |= 8;
                  break;
               }
            }

            this.fields = newFields;
            if ((changes & 4) != 0 && (changes & 16) != 0) {
               changes ^= 16;
            }

            return changes;
         }
      }
   }

   /**
    * The first call loads the parameters and reports 1. A null driver list keeps the current
    * parameters and reports 2 if any existed, otherwise 0. Otherwise the merge is by name:
    * updateFrom refreshes a kept parameter, and its true result sets bit 4. A name already placed
    * in the new collection is skipped, so a name the driver repeats is kept once, at its first
    * position. Bits 1, 2 and 8 follow the field rules.
    */
   public int syncParameters() throws QueryEngineException {
      if (this.nativeTable != null && this.nativeTable instanceof IParameters) {
         int changes = 0;
         if (this.parameters == null) {
            this.loadParameters();
            changes |= 1;
            return changes;
         } else {
            new Parameters().setReadOnly(true);
            Iterable nativeParameters;
            try {
               nativeParameters = ((IParameters)this.nativeTable).getParameters();
            } catch (DBException e) {
               throw new QueryEngineException("JRC00003112", "", e);
            }

            if (nativeParameters == null) {
               if (this.parameters.size() == 0) {
                  changes |= 0;
                  return changes;
               } else {
                  changes |= 2;
                  return changes;
               }
            } else {
               ArrayList<Parameter> parameters = new ArrayList<>();

               for(ParameterInfo nativeParam : (Iterable<ParameterInfo>)nativeParameters) {
                  parameters.add(new Parameter(this, nativeParam));
               }

               Parameters newParams = new Parameters();
               newParams.setReadOnly(true);
               int nExistingParams = this.parameters.size();
               int nNewParams = parameters.size();
               int newlyAddedCount = 0;
               Set<Parameter> usedExistingParams = new LinkedHashSet<>();
               Iterator iterator = parameters.iterator();

               while(iterator.hasNext()) {
                  Parameter param = (Parameter)iterator.next();
                  if (param == null) {
                     assert false;
                  } else {
                     Parameter existingParam = (Parameter)this.parameters.getByName(param.getName());
                     if (existingParam != null) {
                        usedExistingParams.add(existingParam);
                        if (existingParam.updateFrom(param)) {
                           changes |= 4;
                        }

                        if (newParams.getByName(existingParam.getName()) == null) {
                           newParams.addItem((IParameter)existingParam);
                        }
                     } else if (newParams.getByName(param.getName()) == null) {
                        newParams.addItem((IParameter)param);
                        ++newlyAddedCount;
                     }
                  }
               }

               if (newlyAddedCount != 0) {
                  changes |= 1;
               }

               assert nExistingParams + newlyAddedCount >= nNewParams;
               if (nExistingParams + newlyAddedCount > nNewParams) {
                  changes |= 2;
               }

               Iterator newParamsIter = this.parameters.iterator();
               Iterator usedExistingParamsIter = usedExistingParams.iterator();

               while(newParamsIter.hasNext()) {
                  Parameter newParam = (Parameter)newParamsIter.next();
                  assert newParam != null;
                  if (usedExistingParams.contains(newParam) && !newParam.equals((Parameter)usedExistingParamsIter.next())) {
                     changes |= 8;
                     break;
                  }
               }

               this.parameters = newParams;
               if ((changes & 4) != 0 && (changes & 16) != 0) {
                  changes ^= 16;
               }

               return changes;
            }
         }
      } else {
         throw new IllegalStateException();
      }
   }

   /**
    * Uses the same by-name merge for indexes, with updateFrom setting bit 4, but has no order
    * check and no bit-16 step, so only bits 1, 2 and 4 come back. Example: 2 existing indexes,
    * with the driver returning one of them plus one new index, give 2 + 1 > 2, so bits 1 and 2 are
    * both set.
    */
   public int syncIndexes() throws QueryEngineException {
      if (this.nativeTable != null && this.nativeTable instanceof ITableAdvanced) {
         int changes = 0;
         if (this.indexes == null) {
            this.loadIndexes();
            changes |= 1;
            return changes;
         } else {
            Indexes newIndexes = new Indexes(false, true);
            newIndexes.setReadOnly(true);
            Iterable nativeIndexes;
            try {
               nativeIndexes = ((ITableAdvanced)this.nativeTable).GetIndexes();
            } catch (DBException e) {
               throw new QueryEngineException("JRC00003113", "", e);
            }

            ArrayList<Index> indexes = new ArrayList<>();
            Iterator iterator = nativeIndexes.iterator();

            while(iterator.hasNext()) {
               TableIndex nativeIndex = (TableIndex)iterator.next();
               indexes.add(new Index(this, nativeIndex));
            }

            int nExistingIndexes = this.indexes.size();
            int nNewIndexes = indexes.size();
            int newlyAddedCount = 0;
            iterator = indexes.iterator();

            while(iterator.hasNext()) {
               Index index = (Index)iterator.next();
               if (index == null) {
                  assert false;
               } else {
                  Index existingIndex = (Index)this.indexes.getByName(index.getName());
                  if (existingIndex != null) {
                     if (existingIndex.updateFrom(index)) {
                        changes |= 4;
                     }

                     newIndexes.addItem((IIndex)existingIndex);
                  } else {
                     newIndexes.addItem((IIndex)index);
                     ++newlyAddedCount;
                  }
               }
            }

            if (newlyAddedCount != 0) {
               changes |= 1;
            }

            assert nExistingIndexes + newlyAddedCount >= nNewIndexes;
            if (nExistingIndexes + newlyAddedCount > nNewIndexes) {
               changes |= 2;
            }

            this.indexes = newIndexes;
            return changes;
         }
      } else {
         assert false;
         throw new IllegalStateException();
      }
   }

   /**
    * A rowset supplied at construction is reused on every call and is expected to be open;
    * otherwise a new rowset is built on each call.
    */
   IRowset getRowset(Collection<IParameterValue> parameterValues, boolean noSort) throws QueryEngineException {
      assert this.info.m_Type == TableType.rowsetTable || this.rowset == null;
      if (this.rowset != null) {
         assert this.rowset.getOpenState() == OpenState.OPEN;
         return this.rowset;
      } else {
         return this.queryRowset(parameterValues, noSort);
      }
   }

   /**
    * Does nothing when fields already exist. Each column's field is copied into a new
    * database-kind FieldInfo with type, size, attributes and precision. It is then added through
    * addField under the column field's name, with its description as the qualified name, so every
    * field comes out dirty.
    */
   void initFieldsFromRowset(Rowset rowset) throws QueryEngineException {
      if (this.fields != null) {
         return;
      } else if (rowset == null) {
         throw new NullPointerException();
      } else {
         this.fields = new Fields<>(true);
         this.fields.setReadOnly(true);
         ICollectionBase<IRowsetColumn> rsColumns = rowset.getColumns();
         Iterator iterator = rsColumns.iterator();

         while(iterator.hasNext()) {
            IRowsetColumn rsColumn = (IRowsetColumn)iterator.next();
            IField field = rsColumn.getField();
            if (field == null) {
               assert false;
            } else {
               FieldInfo fieldInfo = new FieldInfo();
               fieldInfo.fieldKind = FieldKind.database;
               FieldInfo sourceInfo = field.getFieldInfo();
               fieldInfo.dataType = sourceInfo.dataType;
               fieldInfo.fieldSize = sourceInfo.fieldSize;
               fieldInfo.m_Attributes = sourceInfo.m_Attributes;
               fieldInfo.m_Precision = field.getPrecision();
               this.addField(field.getName(), field.getDescription(), fieldInfo);
            }
         }

      }
   }

   /**
    * Requires non-empty command text and a connection. The table itself is the source only when
    * its fields are already known and noSort is set, as from query; mergeRowsetFields passes
    * noSort false, so it always runs from the command text. The rowset is created under this
    * table's alias, with query options built from the connection's session.
    */
   IRowset queryRowset(Collection<IParameterValue> parameterValues, boolean noSort) throws QueryEngineException {
      assert this.info.m_Type == TableType.rowsetTable;
      if (this.commandText != null && this.commandText.length() != 0) {
         if (this.getConnection() == null) {
            assert false;
            return null;
         } else {
            Object source;
            if (this.fields != null && noSort) {
               source = this;
            } else {
               source = this.commandText;
            }

            QueryOptions queryOptions = new QueryOptions((Session)this.getConnection().getSession());
            return this.getConnection().createRowset(this.getAlias(), source, queryOptions, parameterValues);
         }
      } else {
         // An empty text is refused with a message, as a text the driver cannot run is, not with no rowset.
         throw new QueryEngineException("JRC99999999", "", QueryEngineResources.getFactory(), "EmptyCommandText");
      }
   }

   /**
    * A demand load; it declares QueryEngineException, but loading errors arrive as DFException
    * from ensureFieldsLoaded.
    */
   public IDatabaseField findField(String sName) throws QueryEngineException {
      return this.getFields().getByName(sName);
   }

   /**
    * Reads m_OverriddenQualifiedName, the same value that getOverriddenQualifiedTableName returns
    * and that syncTableInfo's lookup prefers.
    */
   @Override
   public String getSchema() {
      return this.info.m_OverriddenQualifiedName;
   }

   @Override
   public void setSchema(String schema) {
      this.info.m_OverriddenQualifiedName = schema;
      if (this.nativeTable != null) {
         this.nativeTable.getInfo().m_OverriddenQualifiedName = schema;
      }

   }

   /**
    * Treats null and empty strings as equal. Examples: null and "" give false, "a" and null give
    * true, "" and null give false, and null and "b" give true.
    */
   public boolean isDifferent(String argString1, String argString2) {
      return argString1 != null && argString2 != null && !argString1.equals(argString2) || argString1 != null && !argString1.equals("") && argString2 == null || argString1 == null && argString2 != null && !argString2.equals("");
   }

   @Override
   public TableInfo getTableInfo() {
      return this.info;
   }

   /**
    * Asks the connection for a valid alias only when the connection has a driver, and turns an
    * empty answer into null so that callers treat it as no mapping. getConnection may open the
    * connection here.
    */
   private String resolveDatabaseName(String alias) {
      if (this.getConnection() != null && this.connection.getDriver() != null) {
         String realName = this.connection.getValidTableAlias(alias);
         return realName != null && realName.length() == 0 ? null : realName;
      } else {
         return null;
      }
   }

   /**
    * The fetched table is given this table's alias. A null result from the connection is returned
    * as it is, and resync stores it.
    */
   private com.torvevia.reports.jdbinterface.common.ITable fetchNativeTable(String name) throws QueryEngineException {
      this.getConnection();
      com.torvevia.reports.jdbinterface.common.ITable result = this.connection.fetchTable(name);
      if (null != result) {
         result.getInfo().m_Alias = this.info.m_Alias;
      }

      return result;
   }

   /**
    * Only the first default value is used, and an empty list gives no default. The direction is
    * converted through Parameter's converter before addParameter runs.
    */
   public IDFParameter createParameter(String name, String description, ValueType valType, int size, boolean bNullable, boolean bAllowMultipleValues, boolean bAllowRangeValues, DFParameterDirection direction, List<CrystalValue> defaultValues) {
      assert this.info.m_Type == TableType.rowsetTable || this.info.m_Type == TableType.storedProc;
      assert defaultValues.size() <= 1;

      try {
         FieldInfo fieldInfo = new FieldInfo();
         fieldInfo.dataType = valType;
         fieldInfo.fieldSize = size;
         return this.addParameter(name, description, Parameter.ParameterDirectionConverter.toParameterDirection(direction), fieldInfo, bNullable, bAllowMultipleValues, bAllowRangeValues, defaultValues.size() > 0 ? defaultValues.get(0) : null);
      } catch (QueryEngineException e) {
         throw new DFException("JRC99999999", null, e);
      }
   }

   /**
    * Always throws UnsupportedOperationException and never returns.
    */
   public boolean unsupported() throws DFException {
      throw new UnsupportedOperationException();
   }

   /**
    * Records the value in parameterValueMap, which applyDefaultParameterValues prefers over the
    * parameter's default the next time values are rebuilt; nothing is sent to the native table
    * here.
    */
   @Override
   public void setParameterValue(IDFParameter param, CrystalValue value) {
      IParameter paramInternal = (IParameter)param;
      IParameterValue paramValue = this.session.getParameterValue();
      paramValue.setParameter(paramInternal);
      paramValue.setValue(value);
      this.parameterValueMap.put(param, value);
   }

   /**
    * Acts only when parameters are loaded and the table is a rowset table or a stored procedure.
    * It builds one value per parameter, taken from parameterValueMap or from the default, and
    * hands them to applyParameters, replacing the previous value list. A parameter with neither
    * gets a null value.
    */
   private void applyDefaultParameterValues() {
      if (this.parameters != null) {
         if (this.getType() == DFTableType.ROWSET_TABLE || this.getType() == DFTableType.STORED_PROC) {
            try {
               List<IParameterValue> namedArgs = new ArrayList<>();
               Iterator iterator = this.parameters.iterator();

               while(iterator.hasNext()) {
                  IParameter param = (IParameter)iterator.next();
                  CrystalValue value = this.parameterValueMap.get(param);
                  if (value == null) {
                     value = param.getDefaultValue();
                  }

                  IParameterValue paramValue = this.session.getParameterValue();
                  paramValue.setParameter(param);
                  paramValue.setValue(value);
                  namedArgs.add(paramValue);
               }

               this.applyParameters(namedArgs);
            } catch (QueryEngineException e) {
               throw new DFException("JRC99999999", null, e);
            }
         }
      }
   }

   /**
    * Logs on first when the connection is closed, letting logonOrThrow's LogonFailureException
    * pass through. It then resyncs everything with the current parameter values and maps the
    * outcome to the SDK enum.
    */
   @Override
   public com.priterio.sdk.enums.ResyncChanges refresh() throws LogonFailureException {
      ITable.ResyncChanges changes;
      try {
         if (!this.getConnection().isOpen()) {
            this.getConnection().logonOrThrow();
         }

         ITable.ResyncTableOptions options = ITable.ResyncTableOptions.NONE;
         changes = this.resync(this.getParameterValues(), options);
      } catch (QueryEngineException e) {
         throw new DFException("JRC99999999", null, e);
      }

      return this.toSdkResyncChanges(changes);
   }

   /**
    * Any change other than removal of the table reports Modified.
    */
   private com.priterio.sdk.enums.ResyncChanges toSdkResyncChanges(ITable.ResyncChanges changes) {
      if (!changes.hasChanges()) {
         return com.priterio.sdk.enums.ResyncChanges.None;
      } else {
         return changes.isTableRemoved() ? com.priterio.sdk.enums.ResyncChanges.TableRemoved : com.priterio.sdk.enums.ResyncChanges.Modified;
      }
   }

   /**
    * Usable only on tables built from a descriptor; the named property must already exist in it.
    */
   public void setProperty(IProperty property) {
      this.connectionDescriptor.getProperties().getByName(property.getName()).setValue(property.getValue());
   }

   /**
    * Both directions map numeric codes 0 to 7 in the same order, so a round trip keeps the type.
    * Any other code trips the assertion and becomes unknown.
    */
   private static class TypeMapper {
      public static DFTableType toDfTableType(TableType type) {
         switch (type.value()) {
            case 0:
               return DFTableType.UNKNOWN;
            case 1:
               return DFTableType.BASE_TABLE;
            case 2:
               return DFTableType.VIEW;
            case 3:
               return DFTableType.SYSTEM_TABLE;
            case 4:
               return DFTableType.SYNONYM;
            case 5:
               return DFTableType.STORED_PROC;
            case 6:
               return DFTableType.ALIAS;
            case 7:
               return DFTableType.ROWSET_TABLE;
            default:
               assert false;
               return DFTableType.UNKNOWN;
         }
      }

      public static TableType toTableType(DFTableType type) {
         switch (type.getCode()) {
            case 0:
               return TableType.unknown;
            case 1:
               return TableType.baseTable;
            case 2:
               return TableType.view;
            case 3:
               return TableType.systemTable;
            case 4:
               return TableType.synonym;
            case 5:
               return TableType.storedProc;
            case 6:
               return TableType.alias;
            case 7:
               return TableType.rowsetTable;
            default:
               assert false;
               return TableType.unknown;
         }
      }
   }

   /**
    * Identifies the table by its qualified name, so two tables with different aliases over one
    * source share an identifier.
    */
   @Override
   public String getIdentifier() {
      return getQualifiedName();
   }

   @Override
   public DFTableType getTableType() {
      return getType();
   }

   @Override
   public IDatabaseField getField(String name) {
      return getFieldByName(name);
   }

   /**
    * The owner is the last of the qualifiers in front of the table name; "" without qualifiers.
    */
   @Override
   public String getOwner() {
      // For qualifiers db and dbo the owner is dbo.
      String[] qualifiers = this.info.m_Qualifiers;
      return qualifiers == null || qualifiers.length == 0 ? "" : qualifiers[qualifiers.length - 1];
   }

   /** See IDFTable: a command (rowset) table's command text, any other table's qualified name. */
   @Override
   public String getDefinition() {
      return this.info.m_Type == TableType.rowsetTable ? getCommandText() : getQualifiedName();
   }

   /** A command table's command is valid when it has text. */
   @Override
   public synchronized boolean isCommandValid() {
      // Whitespace-only text counts as invalid here, while queryRowset refuses only zero-length
      // text, so three spaces pass queryRowset's check but fail this one.
      return this.commandText != null && this.commandText.trim().length() > 0;
   }
}
