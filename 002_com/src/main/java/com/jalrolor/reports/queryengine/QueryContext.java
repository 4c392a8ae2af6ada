/*
 * Manages one database connection for the query engine. It holds logon data and the driver's name,
 * loads a QueryDriver by reflection, opens and closes a driver session, and passes catalog, table,
 * field, index, link and SQL requests to that driver along with the handle returned by connect.
 * The state moves among CLOSED, PENDING and OPEN, and most driver-facing methods require OPEN plus
 * a loaded driver. Driver capability values are gathered into databaseProperties and rebuilt after
 * each open, and a cache of procedure definitions is loaded lazily and compared against the driver
 * by getChanges. createRowset turns SQL text, table commands or external rowsets into rowsets
 * after replacing {?name} markers. writeTo and readFrom save and restore the connection with its
 * logon info, properties, tables, SQL commands, binary logon data and schema cache, in a fixed
 * order.
 */
package com.jalrolor.reports.queryengine;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.print.saveload.DictionaryException;
import com.jalrolor.reports.print.saveload.FormatException;
import com.jalrolor.reports.print.saveload.FormatHeader;
import com.jalrolor.reports.print.saveload.RecordReader;
import com.jalrolor.reports.print.saveload.RecordType;
import com.jalrolor.reports.print.saveload.RecordWriter;
import com.jalrolor.reports.print.saveload.SaveLoadException2;
import com.jalrolor.reports.print.saveload.UniverseNotSupportedException;
import com.jalrolor.reports.print.collections.ColumnSelection;
import com.jalrolor.reports.print.config.ConfigurationService;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.print.DriverIOException;
import com.jalrolor.reports.print.SerializationException;
import com.jalrolor.reports.print.MessageCatalog;
import com.jalrolor.reports.queryengine.collections.CatalogImpl;
import com.jalrolor.reports.queryengine.collections.ColumnDefinitionList;
import com.jalrolor.reports.queryengine.collections.ColumnList;
import com.jalrolor.reports.queryengine.collections.ColumnSelectionImpl;
import com.jalrolor.reports.queryengine.collections.ConnectionPropertyList;
import com.jalrolor.reports.queryengine.collections.FieldCollection;
import com.jalrolor.reports.queryengine.collections.ObjectCatalog;
import com.jalrolor.reports.queryengine.collections.SchemaRowsetRequest;
import com.jalrolor.reports.queryengine.collections.SelectionList;
import com.jalrolor.reports.queryengine.driver.ColumnTypeCode;
import com.jalrolor.reports.queryengine.driver.ConnectionCredentials;
import com.jalrolor.reports.queryengine.driver.ConnectionSpec;
import com.jalrolor.reports.queryengine.driver.DriverException;
import com.jalrolor.reports.queryengine.driver.QueryDriver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.log4j.Logger;

/**
 * Relies on the registry field inherited from ConnectionBase: open registers the connection there,
 * close unregisters it, and new tables, parameters and schema rowsets are built against it.
 */
public class QueryContext extends ConnectionBase implements DatabaseConnection, ConnectionListener
{
   private static final Logger log = Logger.getLogger(QueryContext.class);
   /**
    * Command text that starts with this prefix is not sent to the driver; the rest of the text
    * goes to getCachedCommand, which returns null in this class.
    */
   protected static String commandPrefix = "#QE:";
   protected String databaseType;
   protected String serverName;
   /**
    * Lifecycle state. It is CLOSED after construction and after close, PENDING when the driver's
    * connect threw DriverException, and OPEN after a successful connect. isReady also accepts
    * READY.
    */
   protected ParameterKind state;
   protected String databaseDriverName;
   protected QueryDriver driver;
   /**
    * Opaque session object returned by driver.connect and passed back into every driver call;
    * disconnectDriver resets it to null.
    */
   protected Object driverHandle;
   /**
    * Tables registered through registerCommand, used as a set of weak keys with null values, so a
    * table that nothing else references drops out by itself; rebind moves all of them to another
    * connection.
    */
   protected Map commands;
   /**
    * Capability and saved properties built by loadProperties; null means they have not been loaded
    * yet, and syncProperties rebuilds them after each open.
    */
   protected ConnectionPropertyList databaseProperties;
   /**
    * Created empty on first use by getLogonInfo; a successful connect may replace its contents
    * with the logon info returned by the driver.
    */
   protected ConnectionPropertyList logonInfo;
   protected CatalogImpl cache;
   /**
    * SQL expressions made by createCommand or read from a saved record, held as weak keys; writeTo
    * writes them and getCommands lists them.
    */
   protected Map sqlCommands;
   protected int lastExpressionNameSuffix;
   protected String currentDirectory;
   /**
    * setBinaryLogonData, getBinaryLogonData and setProperty each copy the array; it is passed to
    * connect and compared by matchesConnection.
    */
   protected byte[] binaryLogonData;
   /**
    * readFrom sets this to true whenever a connection is restored from a saved record.
    */
   protected boolean offline;
   /**
    * Read-only list of procedure definitions from driver.getProcedures; null until getSchemaCache,
    * loadSchemaCache, setSchemaCache or readFrom fills it.
    */
   protected ColumnDefinitionList schemaCache;
   /**
    * NO_FLAGS and CHECK_OFFLINE_FLAG get 0 and 1 in the static initializer and serve as bit masks
    * for matchesConnection.
    */
   public static int NO_FLAGS;
   public static int CHECK_OFFLINE_FLAG;
   public static final String DRIVER_NAME = "V12_DSL_DRIVER";
   // holds at most one rowset, keyed by its command text
   protected Map commandsBySql;

   /**
    * Starts CLOSED, with empty strings for type, server name and directory and null driver data,
    * so the lazy getters such as getDatabaseType and getServerName fetch their values on first
    * use.
    */
   public QueryContext(ConnectionOptions opts)
   {
      super(opts);
      this.databaseType = "";
      this.serverName = "";
      this.state = ParameterKind.CLOSED;
      this.databaseDriverName = null;
      this.driver = null;
      this.driverHandle = null;
      // A weak map stands in for a weak set here: only the keys matter and every value is null.
      this.commands = new WeakHashMap();
      this.databaseProperties = null;
      this.logonInfo = null;
      this.cache = null;
      this.sqlCommands = new WeakHashMap();
      this.lastExpressionNameSuffix = 0;
      this.currentDirectory = "";
      this.binaryLogonData = null;
      this.offline = false;
      this.schemaCache = null;
      // A plain map, not a weak one, so a cached rowset stays reachable until createRowset takes
      // it or forgetCommand removes it.
      this.commandsBySql = new HashMap();
   }

   /**
    * Applies each entry through setProperty in the map's iteration order. An unknown name or a
    * value of the wrong type throws part way through, and the entries applied before it stay
    * applied.
    */
   public void setProperties(Map<String, Object> properties, boolean ignoreUnknown)
   {
      Iterator it = properties.entrySet().iterator();

      while(it.hasNext()) {
         Map.Entry entry = (Map.Entry)it.next();
         this.setProperty((String)entry.getKey(), entry.getValue(), ignoreUnknown);
      }

   }

   /**
    * Accepts seven names and assigns the matching field. A value of the wrong Java type raises
    * ClassCastException, which is rethrown as IllegalArgumentException. A null value for
    * lastExpressionNameSuffix or offline fails while unboxing with a NullPointerException that
    * this method does not convert. An unknown name is ignored only when ignoreUnknown is true.
    */
   private void setProperty(String propName, Object value, boolean ignoreUnknown)
   {
      try {
         if("serverName".equals(propName)) {
            this.serverName = (String)value;
         } else if("databaseDriverName".equals(propName)) {
            this.databaseDriverName = (String)value;
         } else if("databaseType".equals(propName)) {
            this.databaseType = (String)value;
         } else if("binaryLogonData".equals(propName)) {
            // The array is copied so that later changes to the caller's array do not reach this
            // connection.
            this.binaryLogonData = value == null?null:(byte[])((byte[])value).clone();
         } else if("currentDirectory".equals(propName)) {
            this.currentDirectory = (String)value;
         } else if("lastExpressionNameSuffix".equals(propName)) {
            this.lastExpressionNameSuffix = ((Integer)value).intValue();
         } else if("offline".equals(propName)) {
            this.offline = ((Boolean)value).booleanValue();
         } else {
            if(!ignoreUnknown) {
               throw new IllegalArgumentException("Unknown property: " + propName);
            }
         }

      } catch (ClassCastException e) {
         throw new IllegalArgumentException("Invalid value type for property: " + propName, e);
      }
   }

   /**
    * Returns the same seven keys that setProperties accepts, so the result can be passed back to
    * setProperties; the number and flag are boxed, and the map itself cannot be modified.
    */
   public Map<String, Object> getProperties()
   {
      Map<String, Object> propMap = new HashMap();
      propMap.put("serverName", this.serverName);
      propMap.put("databaseDriverName", this.databaseDriverName);
      propMap.put("databaseType", this.databaseType);
      propMap.put("binaryLogonData", this.binaryLogonData);
      propMap.put("currentDirectory", this.currentDirectory);
      propMap.put("lastExpressionNameSuffix", Integer.valueOf(this.lastExpressionNameSuffix));
      propMap.put("offline", Boolean.valueOf(this.offline));
      return Collections.unmodifiableMap(propMap);
   }

   /**
    * For example, with type "X", server "Y" and state OPEN this builds
    * "Connection:<databaseType=X><serverName=Y><state=OPEN>". The type, server and driver name
    * parts are left out when null or empty, while the state is always printed.
    */
   @Override
   public String toString()
   {
      StringBuilder sb = new StringBuilder("Connection:");
      if(this.databaseType != null && this.databaseType.length() > 0) {
         sb.append("<databaseType=" + this.databaseType + ">");
      }

      if(this.serverName != null && this.serverName.length() > 0) {
         sb.append("<serverName=" + this.serverName + ">");
      }

      sb.append("<state=");
      sb.append(this.state.toString());
      sb.append(">");
      if(this.databaseDriverName != null && this.databaseDriverName.length() > 0) {
         sb.append("<databaseDriverName=" + this.databaseDriverName + ">");
      }

      return sb.toString();
   }

   /**
    * An empty name first calls resetDriver, which has an empty body in this class, so here the
    * result can still be null or empty; subclasses may override resetDriver to fill the name in.
    */
   public String getDatabaseDriverName() throws QueryEngineException2
   {
      if(this.databaseDriverName == null || this.databaseDriverName.length() == 0) {
         this.resetDriver();
      }

      return this.databaseDriverName;
   }

   /**
    * Allowed only while CLOSED. It clears the type, driver and properties first, so a null or
    * empty value leaves the connection without any driver. A non-empty name triggers an immediate
    * loadDriver, and any failure there leaves driver null so that open tries again.
    */
   public void setDatabaseDriverName(String value) throws QueryEngineException2
   {
      if(!this.isClosed()) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "CannotChangeDbDriverWhenConnectionOpen");
      } else {
         this.databaseType = "";
         this.databaseDriverName = null;
         this.driver = null;
         this.databaseProperties = null;
         if(value != null && value.length() != 0) {
            this.databaseDriverName = value;

            try {
               this.driver = this.loadDriver();
            } catch (Throwable ignored) {
               // the driver is loaded again when the connection is opened
            }

         }
      }
   }

   QueryDriver getDriver()
   {
      return this.driver;
   }

   /**
    * Fetched from the driver on first use and cached; readDatabaseType throws
    * NoDatabaseDriverSpecified when no driver is loaded.
    */
   public String getDatabaseType() throws QueryEngineException2
   {
      if(this.databaseType == null || this.databaseType.length() == 0) {
         this.databaseType = this.readDatabaseType();
      }

      return this.databaseType;
   }

   /**
    * Unlike getDatabaseType, this derives the name from the logon info rather than the driver, so
    * it can stay empty when no known logon key holds a value.
    */
   public String getServerName() throws QueryEngineException2
   {
      if(this.serverName == null || this.serverName.length() == 0) {
         this.resolveServerName();
      }

      return this.serverName;
   }

   /**
    * Creates an empty list on the first call, so callers never get null.
    */
   public FieldCollection getLogonInfo()
   {
      if(this.logonInfo == null) {
         this.logonInfo = new ConnectionPropertyList(false);
      }

      return this.logonInfo;
   }

   public String getLogonInfoText()
   {
      return this.getLogonInfo().toString();
   }

   /**
    * Allowed only while CLOSED. It parses the text into the existing logon list and then derives
    * serverName again from the updated entries.
    */
   public void setLogonInfo(String value) throws QueryEngineException2
   {
      if(!this.isClosed()) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "CannotChangeLogonInfoWhenConnectionOpen");
      } else {
         this.getLogonInfo().parse(value);
         this.resolveServerName();
      }
   }

   /**
    * Does nothing unless the connection is CLOSED, so an OPEN or PENDING connection is left as it
    * is. Bit 1 of flags decides whether open may defer: flags 3 opens with deferral allowed, flags
    * 2 opens without it.
    */
   public void applyFlags(int flags) throws QueryEngineException2
   {
      if(!this.isClosed()) {
         return;
      }

      this.open((flags & 1) != 0);
   }

   /**
    * When PENDING, onConnecting (empty in this class) runs first, and its exception is only
    * logged; if the connection is CLOSED afterward, nothing more is done. Otherwise the driver
    * session is disconnected, the state becomes CLOSED and the connection is unregistered from the
    * registry that open registered it with.
    */
   public void close() throws QueryEngineException2
   {
      if(!this.isClosed()) {
         CrystalAssert.check(this.driver != null);
         if(this.state == ParameterKind.PENDING) {
            try {
               this.onConnecting();
            } catch (QueryEngineException2 e) {
               log.error("[JLin]", e);
            }

            if(this.isClosed()) {
               return;
            }
         }

         CrystalAssert.check(this.getDriverHandle() != null);
         this.disconnectDriver();
         this.state = ParameterKind.CLOSED;
         this.registry.unregister(this);
      }
   }

   /**
    * Hook run by close for a PENDING connection; it does nothing in this class.
    */
   public void onConnecting() throws QueryEngineException2
   {
   }

   /**
    * Reading the state while PENDING retries the open with deferral allowed, so the value returned
    * can be OPEN, PENDING again, or an exception from open can propagate.
    */
   public ParameterKind getState() throws QueryEngineException2
   {
      if(this.state == ParameterKind.PENDING) {
         this.openDeferred();
      }

      return this.state;
   }

   /**
    * Created on first use and bound to this connection; rebind clears it.
    */
   public ObjectCatalog getCatalog() throws QueryEngineException2
   {
      if(this.cache == null) {
         this.cache = new CatalogImpl(this);
      }

      return this.cache;
   }

   /**
    * Returns null in this class.
    */
   public ColumnSelection getOptions() throws QueryEngineException2
   {
      return null;
   }

   /**
    * Rejects null or empty text first, then requires OPEN and a true SQL_EXPRESSIONS flag among
    * the database properties. The new SelectExpression goes into sqlCommands so getCommands and
    * writeTo see it, and into commands so rebind moves it.
    */
   public ListExpression createCommand(String command, String queryName, ProcedureMeta parameterSchema) throws QueryEngineException2
   {
      if(command != null && command.length() != 0) {
         if(!this.isOpen()) {
            throw new QueryEngineException2(ErrorMessages.getInstance(), "ConnectionNotOpen");
         } else if(!this.getFlag(JoinType3.SQL_EXPRESSIONS)) {
            throw new QueryEngineException2(ErrorMessages.getInstance(), "SqlExpressionsNotSupported");
         } else {
            SelectExpression qe = new SelectExpression(this, command, queryName, parameterSchema);
            this.sqlCommands.put(qe, null);
            this.registerCommand(qe);
            return qe;
         }
      } else {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "InvalidSQLcommand");
      }
   }

   /**
    * Each table may be given as a TableDescriptor or as a String catalog path resolved through
    * getCatalog().find. A null or any other type leaves that side null, and it is passed to the
    * driver that way. The driver's links are copied into a collection that is locked as read-only
    * after filling.
    */
   public ColumnSelection getLinks(Object table1, Object table2) throws QueryEngineException2
   {
      if(!this.isOpen()) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "ConnectionNotOpen");
      } else if(this.driver == null) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "NoDatabaseDriverSpecified");
      } else {
         TableDescriptor tableDscr1 = null;
         TableDescriptor tableDscr2 = null;
         if(table1 != null) {
            if(table1 instanceof TableDescriptor) {
               tableDscr1 = (TableDescriptor)table1;
            } else if(table1 instanceof String) {
               String catalogPath = (String)table1;
               tableDscr1 = (TableDescriptor)this.getCatalog().find(catalogPath);
            }
         }

         if(table2 != null) {
            if(table2 instanceof TableDescriptor) {
               tableDscr2 = (TableDescriptor)table2;
            } else if(table2 instanceof String) {
               String catalogPath = (String)table2;
               tableDscr2 = (TableDescriptor)this.getCatalog().find(catalogPath);
            }
         }

         List links = this.driver.getLinks(this.getDriverHandle(), tableDscr1, tableDscr2);
         ColumnSelectionImpl result = new ColumnSelectionImpl();
         // The collection must be writable for addAll and is then locked, so callers receive a
         // read-only result.
         result.setReadOnly(false);
         result.addAll(links);
         result.setReadOnly(true);
         return result;
      }
   }

   /**
    * Loads the properties on first use, which throws NoDatabaseDriverSpecified when no driver name
    * is set.
    */
   public FieldCollection getDatabaseProperties() throws QueryEngineException2
   {
      if(this.databaseProperties == null) {
         this.loadProperties((List)null);
      }

      return this.databaseProperties;
   }

   /**
    * Sorts the source into one of four cases: a String is SQL text, a DatabaseTable is a table or
    * command, a CommandInfo is flagged separately, and anything else is treated as an external
    * rowset to attach to. A CommandInfo source reaches only the assertion branch and, if that
    * returns, gives null.
    */
   public ParameterInfo2 createRowset(Object source, ExecutionOptions options, ColumnSelection parameters) throws QueryEngineException2
   {
      ConnectionOptions cOpts = (ConnectionOptions)this.getConnectionOptions();
      boolean sourceIsString = false;
      boolean sourceIsTableCommand = false;
      boolean sourceIsRowsetCommand = false;
      boolean sourceIsRowset = false;
      if(source instanceof String) {
         sourceIsString = true;
      } else if(source instanceof DatabaseTable) {
         sourceIsTableCommand = true;
      } else if(source instanceof CommandInfo) {
         sourceIsRowsetCommand = true;
      } else {
         sourceIsRowset = true;
      }

      ParameterInfo2 result = null;
      String cmdString = "";
      boolean cachedRowsetFound = false;
      // For a table, every field becomes a record of a new CommandInfo. A table that is not of
      // type COMMAND, or that has empty command text, returns cmdInfo.build() directly and skips
      // the rest of the method.
      if(sourceIsTableCommand) {
         DatabaseTable table = (DatabaseTable)source;
         CommandInfo cmdInfo = new CommandInfo(cOpts);
         ColumnSelection columns = table.getFields();
         ColumnSelection records = cmdInfo.getRecords();
         Iterator it = columns.iterator();

         while(it.hasNext()) {
            ResultColumn field = (ResultColumn)it.next();
            CrystalAssert.check(field != null);
            records.add(field);
         }

         TableKind commandType = table.getTableType();
         StringBuilder commandTextBuf = new StringBuilder(table.getCommandText());
         if(commandType != TableKind.COMMAND || commandTextBuf.length() <= 0) {
            return cmdInfo.build();
         }

         // Markers are replaced before the prefix test, so a {?name} marker inside a prefixed name
         // is replaced before the lookup.
         this.substituteParameters(commandTextBuf, parameters);
         if(commandTextBuf.toString().startsWith(commandPrefix)) {
            result = (QueryRowset)this.getCachedCommand(commandTextBuf.substring(commandPrefix.length()));
         } else {
            // The command copies the caller's timeout, paging and buffer size settings so the
            // rowset runs with them.
            cmdInfo.setCommandType(CommandType.TEXT);
            cmdInfo.setText(commandTextBuf.toString());
            cmdInfo.options.timeout = options.timeout;
            cmdInfo.options.paging = options.paging;
            cmdInfo.options.bufferSize = options.bufferSize;
            // A cached rowset is reused only when the map holds exactly one entry and its key
            // equals the text after substitution. The entry is removed, so it is handed out once,
            // and cachedRowsetFound skips a second initialize call.
            if(commandTextBuf.length() > 0 && this.commandsBySql.size() == 1) {
               result = (ParameterInfo2)this.commandsBySql.get(commandTextBuf.toString());
               if(result != null) {
                  cachedRowsetFound = true;
                  this.commandsBySql.remove(commandTextBuf.toString());
               }
            }

            if(result == null) {
               result = new QueryRowset(cOpts, this, cmdInfo);
            }
         }

         // The rowset is labelled with the table's name whether it came from the cache or was
         // built new.
         result.setSource(table.getTableName());
      } else {
         // Empty SQL text returns null. Otherwise a new text command is built, and its text is
         // kept in cmdString so the rowset can be cached after initialization.
         if(sourceIsString) {
            StringBuilder commandTextBuf = new StringBuilder((String)source);
            if(commandTextBuf.length() == 0) {
               return null;
            }

            this.substituteParameters(commandTextBuf, parameters);
            if(commandTextBuf.toString().startsWith(commandPrefix)) {
               result = (QueryRowset)this.getCachedCommand(commandTextBuf.substring(commandPrefix.length()));
            } else {
               CommandInfo cmdInfo = new CommandInfo(cOpts);
               cmdInfo.setCommandType(CommandType.TEXT);
               cmdInfo.setText(commandTextBuf.toString());
               cmdInfo.options.timeout = options.timeout;
               cmdInfo.options.paging = options.paging;
               cmdInfo.options.bufferSize = options.bufferSize;
               if(commandTextBuf.length() > 0) {
                  cmdString = commandTextBuf.toString();
               }

               result = new QueryRowset(cOpts, this, cmdInfo);
            }
         } else if(sourceIsRowset) {
            if(this.driver == null) {
               this.onAttach(source);
            }

            if(this.driver == null) {
               throw new QueryEngineException2(ErrorMessages.getInstance(), "UnableToAttachToRowset");
            }

            result = new QueryRowset(cOpts, this, options.bufferSize, source);
         } else {
            CrystalAssert.check(false);
         }
      }

      if(result == null) {
         return null;
      } else {
         // Sorting wraps the rowset in a SortingRowset only when it has items; an empty rowset is
         // returned unwrapped.
         if(options.sorted && result.getItems().size() > 0) {
            result = new SortingRowset(cOpts, result, options.bufferSize);
         }

         // A reused cached rowset was already initialized when it was first created, so it is not
         // initialized again.
         if(!cachedRowsetFound) {
            ((QueryRowset)result).initialize();
         }

         // Only String sources are cached, and only while the map is empty, so it never holds more
         // than one rowset. For example, createRowset("SELECT a FROM t") stores its rowset under
         // that text, and a later COMMAND table whose substituted text equals it receives that
         // same object, which empties the map again.
         if(sourceIsString && cmdString.length() > 0 && this.commandsBySql.size() < 1) {
            this.commandsBySql.put(cmdString, result);
         }

         return result;
      }
   }

   /**
    * Returns null in this class.
    */
   public FieldCollection findTable(int tableFlags, String name, FieldCollection fields) throws QueryEngineException2
   {
      return null;
   }

   /**
    * Collects the SQL expressions still present in the weak sqlCommands map into a new
    * SelectionList.
    */
   public ColumnSelection getCommands() throws QueryEngineException2
   {
      boolean unique = true;
      SelectionList result = new SelectionList(true);
      result.setReadOnly(true);
      Iterator it = this.sqlCommands.keySet().iterator();

      while(it.hasNext()) {
         Object sqlCommand = it.next();
         result.add(sqlCommand);
      }

      return result;
   }

   /**
    * Requires OPEN. It reads the database type and server name from the driver again, and sets bit
    * 4 of connectionFlags if either differs from the stored value, for example when the server
    * changes from A to B. propertyFlags receives syncProperties' bits, 1 for added and 2 for
    * removed properties, and then the onDetach hook runs.
    */
   public ChangeInfo checkChanges() throws QueryEngineException2
   {
      ChangeInfo changes = new ChangeInfo();
      if(!this.isOpen()) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "ConnectionNotOpen");
      } else {
         String oldServerType = this.databaseType;
         String oldServerName = this.serverName;
         this.databaseType = this.readDatabaseType();
         this.serverName = this.readServerName();
         if(!this.serverName.equals(oldServerName) || !this.databaseType.equals(oldServerType)) {
            changes.connectionFlags |= 4;
         }

         changes.propertyFlags = this.syncProperties();
         this.onDetach();
         return changes;
      }
   }

   /**
    * Builds a DatabaseTable on this connection and the registry, marked as loaded, with its alias
    * trimmed and a null alias kept as null. It is not added to commands here.
    */
   public TableDescriptor createDataSource(String name, String description, String fullyQualifiedTableName, String alias, TableKind commandType, boolean linkable) throws QueryEngineException2
   {
      DatabaseTable table = new DatabaseTable(this.registry, this);
      table.setTableName(name);
      table.setDescription(description);
      table.setQualifiedName(fullyQualifiedTableName);
      table.setValidAlias(alias == null?null:alias.trim());
      table.setTableType(commandType);
      table.setLinkable(linkable);
      table.setLoaded(true);
      return table;
   }

   public String getCurrentDirectory() throws QueryEngineException2
   {
      return this.currentDirectory;
   }

   public void setCurrentDirectory(String value) throws QueryEngineException2
   {
      this.currentDirectory = value;
   }

   public FieldCollection getLinkedTables()
   {
      return null;
   }

   /**
    * Returns false for a null connection, when no driver is loaded, or when the driver names
    * differ. Otherwise the loaded driver decides by comparing both logon lists, current
    * directories and binary logon data. The CHECK_OFFLINE_FLAG bit of flags sets
    * options.checkOffline.
    */
   public boolean matchesConnection(DatabaseConnection connection, int flags) throws QueryEngineException2
   {
      boolean checkOffline = (flags & CHECK_OFFLINE_FLAG) != 0;
      if(connection == null) {
         return false;
      } else if(this.driver == null) {
         return false;
      } else if(!connection.getDatabaseDriverName().equals(this.getDatabaseDriverName())) {
         return false;
      } else {
         ComparisonOptions options = new ComparisonOptions();
         options.checkOffline = checkOffline;
         FieldCollection fields1 = this.getLogonInfo();
         CrystalAssert.check(fields1 != null);
         FieldCollection fields2 = connection.getLogonInfo();
         CrystalAssert.check(fields2 != null);
         String currentDir1 = this.getCurrentDirectory();
         String currentDir2 = connection.getCurrentDirectory();
         byte[] binaryLogonData1 = this.getBinaryLogonData();
         byte[] binaryLogonData2 = connection.getBinaryLogonData();
         return this.driver.compareConnections(fields1, fields2, currentDir1, currentDir2, binaryLogonData1, binaryLogonData2, options);
      }
   }

   /**
    * Returns a copy, so callers cannot change the stored bytes through the result.
    */
   public byte[] getBinaryLogonData()
   {
      if(this.binaryLogonData == null) {
         return null;
      } else {
         return (byte[])this.binaryLogonData.clone();
      }
   }

   /**
    * Stores a copy. Unlike setLogonInfo, this is allowed while the connection is open.
    */
   public void setBinaryLogonData(byte[] value) throws QueryEngineException2
   {
      if(value == null) {
         this.binaryLogonData = null;
      } else {
         this.binaryLogonData = (byte[])value.clone();
      }

   }

   /**
    * A null request throws IllegalArgumentException, and any request that is not a
    * SchemaRowsetRequest throws UnsupportedOperationException. The rowset is populated before it
    * is returned.
    */
   public ParameterInfo2 createSchemaRowset(ColumnSelection request) throws QueryEngineException2
   {
      if(request == null) {
         throw new IllegalArgumentException();
      } else if(!(request instanceof SchemaRowsetRequest)) {
         throw new UnsupportedOperationException("This collection doesn\'t support the schema rowset feature.");
      } else {
         SchemaRowsetRequest r = (SchemaRowsetRequest)request;
         ParameterInfo2 result = new SchemaRowset(this.registry, this, r);
         result.populate();
         return result;
      }
   }

   /**
    * Requires OPEN and a driver; the driver resolves the table from its unique name.
    */
   public TableDescriptor getTable(String uniqueName) throws QueryEngineException2
   {
      if(!this.isOpen()) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "ConnectionNotOpen");
      } else if(this.driver == null) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "NoDatabaseDriverSpecified");
      } else {
         return this.driver.getTable(this.getDriverHandle(), uniqueName);
      }
   }

   /**
    * Requires only a loaded driver, not OPEN, so the handle passed to the driver is null while the
    * connection is closed.
    */
   public List getDataSourceList() throws QueryEngineException2
   {
      if(this.driver == null) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "NoDatabaseDriverSpecified");
      } else {
         JoinInfo joinInfo = new JoinInfo();
         return this.driver.getDataSources(this.getDriverHandle(), joinInfo, null, false);
      }
   }

   /**
    * Builds one parameter per command column, in column order. Each column takes the first
    * supplied parameter whose column type name matches exactly; a column without a match gets a
    * ParameterValue holding a null string. For example, columns [p1, p2] with supplied [p2=5] give
    * [p1=null, p2=5], and a null newParameters gives defaults for every column. The driver then
    * returns the fields, unnamed expressions get names, and duplicate names are made unique.
    */
   public List getFields(TableDescriptor commandType, ColumnSelection newParameters) throws QueryEngineException2
   {
      if(!this.isOpen()) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "ConnectionNotOpen");
      } else if(this.driver == null) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "NoDatabaseDriverSpecified");
      } else {
         ColumnList finalParameters = new ColumnList();
         Iterator it = commandType.getColumns().iterator();

         // The do-while moves straight on to the next column when a supplied parameter matched,
         // and falls through to the default parameter only when none matched.
         while(true) {
            while(true) {
               ColumnType newParameter;
               boolean found;
               do {
                  // The only exit: once every column has a parameter, the driver is asked for the
                  // fields.
                  if(!it.hasNext()) {
                     List result = this.driver.getFields(this.getDriverHandle(), commandType, finalParameters);
                     DatabaseTable.nameUnnamedExpressions(result);
                     DatabaseTable.uniquifyNames(result);
                     return result;
                  }

                  newParameter = (ColumnType)it.next();
                  found = false;
                  if(newParameters != null) {
                     Iterator i = newParameters.iterator();

                     while(!found && i.hasNext()) {
                        ParameterItem currParam = (ParameterItem)i.next();
                        if(newParameter.getName().compareTo(currParam.getColumnType().getName()) == 0) {
                           finalParameters.add(currParam);
                           found = true;
                        }
                     }
                  }
               } while(found);

               // parameters without a supplied value get a null string value
               ParameterValue defaultParameter = new ParameterValue(this.registry);
               defaultParameter.setColumnType(newParameter);
               defaultParameter.setValue(StringValue.fromString((String)null));
               finalParameters.add(defaultParameter);
            }
         }
      }
   }

   /**
    * Requires OPEN and a driver; unnamed parameters in the driver's list are given names before
    * the list is returned.
    */
   public List getTableFields(TableDescriptor table) throws QueryEngineException2
   {
      if(!this.isOpen()) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "ConnectionNotOpen");
      } else if(this.driver == null) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "NoDatabaseDriverSpecified");
      } else {
         List parameterList = this.driver.getTableFields(this.getDriverHandle(), table);
         DatabaseTable.nameUnnamedParameters(parameterList);
         return parameterList;
      }
   }

   /**
    * Requires OPEN and a driver; the driver returns the table's indexes.
    */
   public List getTableIndexes(TableDescriptor table) throws QueryEngineException2
   {
      if(!this.isOpen()) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "ConnectionNotOpen");
      } else if(this.driver == null) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "NoDatabaseDriverSpecified");
      } else {
         return this.driver.getIndexes(this.getDriverHandle(), table);
      }
   }

   /**
    * Requires OPEN and a driver; the driver builds the statement from the command text and the
    * given catalog.
    */
   public ProcedureMeta createStatement(String command, ObjectCatalog cat) throws QueryEngineException2
   {
      if(!this.isOpen()) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "ConnectionNotOpen");
      } else if(this.driver == null) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "NoDatabaseDriverSpecified");
      } else {
         return this.driver.createStatement(this.getDriverHandle(), command, cat);
      }
   }

   /**
    * Null is ignored; the map is used as a weak set, so the value is always null.
    */
   public void registerCommand(DatabaseTable qe)
   {
      if(qe != null) {
         this.commands.put(qe, null);
      }
   }

   public void unregisterCommand(DatabaseTable qe)
   {
      if(qe != null) {
         this.commands.remove(qe);
      }
   }

   /**
    * A PENDING connection counts as neither closed nor open, so both isClosed and isOpen return
    * false for it.
    */
   public boolean isClosed()
   {
      return this.state == ParameterKind.CLOSED;
   }

   public boolean isOpen()
   {
      return this.state == ParameterKind.OPEN;
   }

   public void setServerName(String value)
   {
      this.serverName = value;
   }

   /**
    * Resets the name to empty, then checks the logon keys in a fixed priority order and stops at
    * the first one whose value is a non-empty StringValue. For example, with DSN empty and Server
    * set, Server wins because DSN's empty string does not end the search. If no value is
    * non-empty, serverName keeps the last StringValue read, or stays empty when no key holds a
    * string.
    */
   protected void resolveServerName() throws QueryEngineException2
   {
      this.serverName = "";
      String[] standardServerNameValues = new String[]{"Dictionary Location", "PreQEServerName", "DSN", "FDSN", "FILEDSN", "Data Source", "Server", "Repository Object Name", "Database Name"};
      FieldCollection fields = this.getLogonInfo();

      for(int i = 0; i < standardServerNameValues.length; ++i) {
         DataBinding parameter = (DataBinding)fields.get(standardServerNameValues[i]);
         if(parameter != null) {
            CrystalValue value = parameter.getValue();
            if(value instanceof StringValue) {
               this.serverName = ((StringValue)value).getString();
               if(this.serverName != null && this.serverName.length() > 0) {
                  return;
               }
            }
         }
      }

   }

   /**
    * Used by defineProperties and getSchemaCache to decide whether driver data can be queried.
    */
   boolean isReady()
   {
      return this.state == ParameterKind.OPEN || this.state == ParameterKind.READY;
   }


   /**
    * Does nothing if the properties are already loaded, and needs a driver name but not a loaded
    * driver. The list starts with the given saved entries, in order, and defineProperties then
    * defines the driver capability entries on top of them.
    */
   protected void loadProperties(List properties) throws QueryEngineException2
   {
      if(this.databaseProperties != null) {
         ;
      } else if(this.databaseDriverName == null || this.databaseDriverName.length() == 0) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "NoDatabaseDriverSpecified");
      } else {
         this.databaseProperties = new ConnectionPropertyList(false);
         if(properties != null) {
            Iterator it = properties.iterator();

            while(it.hasNext()) {
               Object obj = it.next();
               this.databaseProperties.add(obj);
            }
         }

         this.defineProperties();
      }
   }

   /**
    * Each capability value comes from the driver through getPropertyValue, falling back to FALSE
    * or zero when there is no driver or the driver returns null. Every entry is defined with the
    * same two final arguments, true and false, except DLLResourceVersion, which uses true and
    * true.
    */
   void defineProperties() throws QueryEngineException2
   {
      boolean readOnly = true;
      boolean calculated = true;
      BooleanValue defaultBooleanValue = BooleanValue.FALSE;
      NumberValue defaultNumberValue = NumberValue.zero;
      this.databaseProperties.defineProperty(this.registry, "CanConnectAsync", "DescriptionForCanConnectAsyncProperty", this.getPropertyValue(ColumnTypeCode.CAN_CONNECT_ASYNC, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "CanOpenDataFiles", "DescriptionForCanOpenDataFilesProperty", this.getPropertyValue(ColumnTypeCode.CAN_OPEN_DATA_FILES, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "CanAttachToRowsets", "DescriptionForCanAttachToRowsetsProperty", this.getPropertyValue(ColumnTypeCode.CAN_ATTACH_TO_ROWSETS, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "CanUseConnectionStrings", "DescriptionForCanUseConnectionStringsProperty", this.getPropertyValue(ColumnTypeCode.CAN_USE_CONNECTION_STRINGS, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "DLLResourceVersion", "DescriptionForDLLResourceVersionProperty", this.getPropertyValue(ColumnTypeCode.DLL_RESOURCE_VERSION, NumberValue.zero), true, true);
      this.databaseProperties.defineProperty(this.registry, "CanShowSqlQuery", "DescriptionForCanShowSqlQueryProperty", this.getPropertyValue(ColumnTypeCode.CAN_SHOW_SQL_QUERY, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "LinksAreReadOnly", "DescriptionForLinksAreReadOnlyProperty", this.getPropertyValue(ColumnTypeCode.LINKS_ARE_READ_ONLY, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "TablesAreTableJoined", "DescriptionForTablesAreTableJoinedProperty", this.getPropertyValue(ColumnTypeCode.TABLES_ARE_TABLE_JOINED, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "ExternalIndexesAreSupported", "DescriptionForExternalIndexesAreSupportedProperty", this.getPropertyValue(ColumnTypeCode.EXTERNAL_INDEXES_ARE_SUPPORTED, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "CanSupportCustomizedQueryBuilder", "DescriptionForCanSupportCustomizedQueryBuilderProperty", this.getPropertyValue(ColumnTypeCode.CAN_SUPPORT_CUSTOMIZED_QUERY_BUILDER, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "CanPushDownSorting", "DescriptionForCanPushDownSortingProperty", this.getPropertyValue(ColumnTypeCode.CAN_PUSH_DOWN_SORTING, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "CanPushDownGrouping", "DescriptionForCanPushDownGroupingProperty", this.getPropertyValue(ColumnTypeCode.CAN_PUSH_DOWN_GROUPING, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "CanPushDownSelection", "DescriptionForCanPushDownSelectionProperty", this.getPropertyValue(ColumnTypeCode.CAN_PUSH_DOWN_SELECTION, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "CanPushDownSelectIsNull", "DescriptionForCanPushDownSelectIsNullProperty", this.getPropertyValue(ColumnTypeCode.CAN_PUSH_DOWN_SELECT_IS_NULL, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "CanPushDownOrSelections", "DescriptionForCanPushDownOrSelectionsProperty", this.getPropertyValue(ColumnTypeCode.CAN_PUSH_DOWN_OR_SELECTIONS, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "CanPushDownAggregation", "DescriptionForCanPushDownAggregationProperty", this.getPropertyValue(ColumnTypeCode.CAN_PUSH_DOWN_AGGREGATION, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "ExpressionsSupported", "DescriptionForExpressionsSupportedProperty", this.getPropertyValue(ColumnTypeCode.EXPRESSIONS_SUPPORTED, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "CanDoSelectDistinct", "DescriptionForCanDoSelectDistinctProperty", this.getPropertyValue(ColumnTypeCode.CAN_DO_SELECT_DISTINCT, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "CanExecuteAsynchronously", "DescriptionForCanExecuteAsynchronouslyProperty", this.getPropertyValue(ColumnTypeCode.CAN_EXECUTE_ASYNCHRONOUSLY, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "CanScrollRowsets", "DescriptionForCanScrollRowsetsProperty", this.getPropertyValue(ColumnTypeCode.CAN_SCROLL_ROWSETS, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "CanUseBookmarks", "DescriptionForCanUseBookmarksProperty", this.getPropertyValue(ColumnTypeCode.CAN_USE_BOOKMARKS, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "SupportedLinkTypes", "DescriptionForSupportedLinkTypesProperty", this.getPropertyValue(ColumnTypeCode.SUPPORTED_LINK_TYPES, defaultNumberValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "FetchValuesSequentially", "DescriptionForFetchValuesSequentiallyProperty", this.getPropertyValue(ColumnTypeCode.FETCH_VALUES_SEQUENTIALLY, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "CanExecuteCommand", "DescriptionForCanExecuteCommandProperty", this.getPropertyValue(ColumnTypeCode.CAN_EXECUTE_COMMAND, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "ApplyInnerJoinsFirst", "DescriptionForApplyInnerJoinsFirstProperty", this.getPropertyValue(ColumnTypeCode.APPLY_INNER_JOINS_FIRST, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "SortLinksByJoinType", "DescriptionForSortLinksByJoinTypeProperty", this.getPropertyValue(ColumnTypeCode.SORT_LINKS_BY_JOIN_TYPE, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "SortLinksByLevel", "DescriptionForSortLinksByLevelProperty", this.getPropertyValue(ColumnTypeCode.SORT_LINKS_BY_LEVEL, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "AvoidCyclicSmartLinks", "DescriptionForAvoidCyclicSmartLinksProperty", this.getPropertyValue(ColumnTypeCode.AVOID_CYCLIC_SMART_LINKS, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "AvoidManyToOneSmartLinks", "DescriptionForAvoidManyToOneSmartLinksProperty", this.getPropertyValue(ColumnTypeCode.AVOID_MANY_TO_ONE_SMART_LINKS, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "CanVerifyLightly", "DescriptionForCanVerifyLightlyProperty", this.getPropertyValue(ColumnTypeCode.CAN_VERIFY_LIGHTLY, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "CanHandleParameterizedCommand", "DescriptionForCanHandleParameterizedCommandProperty", this.getPropertyValue(ColumnTypeCode.CAN_HANDLE_PARAMETERIZED_COMMAND, defaultBooleanValue), true, false);
      this.databaseProperties.defineProperty(this.registry, "CanSupportExternalJoins", "DescriptionForCanSupportExternalJoinsProperty", this.getPropertyValue(ColumnTypeCode.CAN_SUPPORT_EXTERNAL_JOINS, defaultBooleanValue), true, false);
      // SupportsJoins defaults to TRUE, so with no driver the join type and quote entries are
      // still defined; they are left out only when the connection is not ready and the driver
      // reports false.
      CrystalValue suppJoinsValue = this.getPropertyValue(ColumnTypeCode.SUPPORTS_JOINS, BooleanValue.TRUE);
      CrystalAssert.check(suppJoinsValue.getValueType() == ValueType.bool);
      boolean suppJoins = ((BooleanValue)suppJoinsValue).getBoolean();
      if(this.isReady() || suppJoins) {
         this.databaseProperties.defineProperty(this.registry, "SupportedJoinTypes", "DescriptionForSupportedJoinTypesProperty", this.getPropertyValue(ColumnTypeCode.SUPPORTED_JOIN_TYPES, defaultNumberValue), true, false);
         this.databaseProperties.defineProperty(this.registry, "QuoteChars", "DescriptionForQuoteCharsProperty", this.getPropertyValue(ColumnTypeCode.QUOTE_CHARS, defaultNumberValue), true, false);
      }

   }

   /**
    * Only valid from PENDING; it retries the connect with deferral allowed.
    */
   protected void openDeferred() throws QueryEngineException2
   {
      CrystalAssert.check(this.state == ParameterKind.PENDING);
      this.open(true);
   }

   /**
    * Finds a driver by calling resetDriver when logon info exists and then, if still none,
    * loadDriver by name; with neither it throws NoDatabaseDriverSpecified. connect receives the
    * logon info and binary data and may return updated values, which replace the stored ones only
    * when non-empty. A DriverException sets PENDING and returns without an error, so getState
    * retries later. A QueryEngineException2 sets CLOSED and is rethrown.
    */
   protected void open(boolean allowDefer) throws QueryEngineException2
   {
      if(this.driver == null && this.logonInfo != null) {
         this.resetDriver();
      }

      if(this.driver == null && this.databaseDriverName != null && this.databaseDriverName.length() > 0) {
         this.driver = this.loadDriver();
      }

      if(this.driver == null) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "NoDatabaseDriverSpecified");
      } else {
         ConnectionCredentials creds = new ConnectionCredentials();
         creds.deferred = allowDefer;
         creds.currentDirectory = this.currentDirectory;
         ConnectionSpec logon = new ConnectionSpec();
         logon.logonInfo = this.getLogonInfo();
         logon.binaryLogonData = this.binaryLogonData;
         ConnectionSpec result = new ConnectionSpec();
         result.logonInfo = new ConnectionPropertyList(false);

         try {
            this.driverHandle = this.driver.connect(logon, result, creds);
            if(result.logonInfo != null && !result.logonInfo.isEmpty()) {
               // The logon list is non-null here because getLogonInfo created it while building
               // the logon spec.
               CrystalAssert.check(this.logonInfo != null);
               this.logonInfo.clear();
               this.logonInfo.addAll(result.logonInfo);
            }

            if(result.binaryLogonData != null && result.binaryLogonData.length > 0) {
               this.binaryLogonData = result.binaryLogonData;
            }
         } catch (DriverException e) {
            this.state = ParameterKind.PENDING;
            return;
         } catch (QueryEngineException2 e) {
            this.state = ParameterKind.CLOSED;
            throw e;
         }

         // OPEN must be set first: readServerName requires isOpen, and defineProperties, called
         // through syncProperties, checks isReady.
         this.state = ParameterKind.OPEN;
         this.syncProperties();
         this.databaseType = this.readDatabaseType();
         this.serverName = this.readServerName();
         this.registry.register(this);
      }
   }

   /**
    * With no handle there is nothing to disconnect; the handle is cleared afterward so a second
    * call does nothing.
    */
   protected void disconnectDriver() throws QueryEngineException2
   {
      if(this.driverHandle == null) {
         ;
      } else {
         this.driver.disconnect(this.driverHandle);
         this.driverHandle = null;
      }
   }

   protected String readDatabaseType() throws QueryEngineException2
   {
      if(this.driver == null) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "NoDatabaseDriverSpecified");
      } else {
         return this.driver.getDatabaseType();
      }
   }

   protected String readServerName() throws QueryEngineException2
   {
      if(!this.isOpen()) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "ConnectionNotOpen");
      } else if(this.driver == null) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "NoDatabaseDriverSpecified");
      } else {
         return this.driver.getServerName(this.getDriverHandle());
      }
   }

   /**
    * Looks up a static loadDriver method on a fixed loader class and invokes it with this
    * connection. The parameter type is this.getClass(), so for a subclass instance the loader
    * needs a method declared for that exact class. A missing loader class gives
    * FailedToLoadDbDriver; any other failure, such as a missing method, an exception in the call
    * or a wrong return type, gives DriverNotAccessible.
    */
   protected QueryDriver loadDriver() throws QueryEngineException2
   {
      CrystalAssert.check(this.databaseDriverName != null && this.databaseDriverName.length() > 0);
      QueryDriver instance = null;
      String driverLoaderClass = "com.jalrolor.reports.queryengine.driverImpl.DriverLoader";

      try {
         Class clazz = Class.forName(driverLoaderClass);
         Method method = clazz.getMethod("loadDriver", new Class[]{this.getClass()});
         instance = (QueryDriver)method.invoke((Object)null, new Object[]{this});
         return instance;
      } catch (ClassNotFoundException e) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "FailedToLoadDbDriver", driverLoaderClass, e);
      } catch (Throwable e) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "DriverNotAccessible", driverLoaderClass, e);
      }
   }

   /**
    * Requires OPEN and a driver; the driver builds the SQL text for the query, checking it when
    * check is true.
    */
   protected String buildSql(Query q, boolean check) throws QueryEngineException2, DriverIOException
   {
      if(!this.isOpen()) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "ConnectionNotOpen");
      } else if(this.driver == null) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "NoDatabaseDriverSpecified");
      } else {
         return this.driver.buildSql(q, check);
      }
   }

   public Object getDriverHandle()
   {
      return this.driverHandle;
   }

   /**
    * Hook called when the driver or its name is missing; it does nothing in this class.
    */
   protected void resetDriver()
   {
   }

   /**
    * Returns bit 1 when properties were added and bit 2 when some were dropped; a first load
    * returns 1. When rebuilding, old entries without flag 16 that the new list lacks are carried
    * over. Example: old {A, B, C with flag 16}, and the driver now defines {A, B, D}. C is not
    * carried over, D counts as new, giving bit 1, and 3 + 1 > 3 gives bit 2, so the result is 3.
    */
   protected int syncProperties() throws QueryEngineException2
   {
      int nRet = 0;
      if(this.databaseProperties == null) {
         int nRet1 = nRet | 1;
         this.loadProperties((List)null);
         return nRet1;
      } else {
         ConnectionPropertyList oldDatabaseProperties = this.databaseProperties;
         // The current list is cleared so loadProperties builds a fresh one.
         this.databaseProperties = null;
         this.loadProperties((List)null);
         Iterator it = oldDatabaseProperties.iterator();

         while(it.hasNext()) {
            DataBinding oldProperty = (DataBinding)it.next();
            if(oldProperty == null) {
               CrystalAssert.check(false);
            } else if((oldProperty.getFlags() & 16) == 0) {
               String oldPropertyName = oldProperty.getName();
               DataBinding newProperty = (DataBinding)this.databaseProperties.get(oldPropertyName);
               if(newProperty == null) {
                  this.databaseProperties.add(oldProperty);
               }
            }
         }

         int newCount = 0;
         it = this.databaseProperties.iterator();

         while(it.hasNext()) {
            DataBinding newProperty = (DataBinding)it.next();
            if(newProperty == null) {
               CrystalAssert.check(false);
            } else if((DataBinding)oldDatabaseProperties.get(newProperty.getName()) == null) {
               ++newCount;
            }
         }

         int oldSize = oldDatabaseProperties.size();
         int newSize = this.databaseProperties.size();
         if(newCount != 0) {
            nRet |= 1;
         }

         // Every entry of the rebuilt list is either counted as new or shares a name with an old
         // entry, so this holds as long as names are unique in both lists.
         CrystalAssert.check(oldSize + newCount >= newSize);
         if(oldSize + newCount > newSize) {
            nRet |= 2;
         }

         return nRet;
      }
   }

   /**
    * Same as the two-argument form with false as the fallback.
    */
   public boolean getFlag(JoinType3 propertyOption)
   {
      return this.getFlag(propertyOption, false);
   }

   /**
    * Reads a boolean database property by name, loading the properties first if needed. A missing
    * name, a missing entry, a value that is not a BooleanValue or a loading failure each trigger
    * an assertion and return defaultvalue.
    */
   public boolean getFlag(JoinType3 propertyOption, boolean defaultvalue)
   {
      try {
         String propertyName = propertyOption.getName();
         if(propertyName == null || propertyName.length() == 0) {
            CrystalAssert.check(false);
            return defaultvalue;
         }

         DataBinding binding = (DataBinding)this.getDatabaseProperties().get(propertyName);
         if(binding == null || propertyName == null || propertyName.length() == 0) {
            CrystalAssert.check(false);
            return defaultvalue;
         }

         CrystalValue valueProp = binding.getValue();
         if(valueProp == null || !(valueProp instanceof BooleanValue)) {
            CrystalAssert.check(false);
            return defaultvalue;
         }

         return ((BooleanValue)valueProp).getBoolean();
      } catch (QueryEngineException2 e) {
         CrystalAssert.check(false);
         return defaultvalue;
      }
   }

   /**
    * Binds this connection together with its registry in the write context, then binds each logon
    * info entry and each database property entry.
    */
   public void bindTo(Object context) throws SerializationException, SaveLoadException2, QueryEngineException2
   {
      WriteContext ctx = (WriteContext)context;
      ctx.bind((ConnectionListener)this, (ConnectionListener)this.registry);
      RecordTags.bindAll(this.getLogonInfo(), ctx);
      RecordTags.bindAll(this.getDatabaseProperties(), ctx);
   }

   /**
    * Writes a CONNECTION record at version 2306 under this object's context id. The fields follow
    * a fixed order: driver name, type, server, logon info, properties, the tables that the context
    * holds for this connection, SQL commands, binary logon data and schema cache. readFrom reads
    * them in the same order. A failure to load the schema cache is only logged, and whatever
    * schemaCache then holds is written.
    */
   public void writeTo(Object context) throws SerializationException, SaveLoadException2, QueryEngineException2
   {
      WriteContext ctx = (WriteContext)context;
      RecordWriter writer = ctx.getWriter();
      writer.writeRecord(RecordTags.CONNECTION, 2306, 4, ctx.getId(this));
      writer.writeField("DatabaseDLL", this.getDatabaseDriverName());
      writer.writeField("DatabaseType", this.databaseType);
      writer.writeField("ServerName", this.serverName);
      RecordTags.writeAll(this.getLogonInfo(), ctx, RecordTags.LOGON_INFO, true);
      RecordTags.writeAll(this.getDatabaseProperties(), ctx, RecordTags.DATABASE_PROPERTIES, true);
      RecordTags.writeAll(ctx.getObjects(this), ctx, RecordTags.TABLES, false);
      RecordTags.writeAll(this.sqlCommands.keySet(), ctx, RecordTags.SQL_COMMANDS, true);
      writer.writeField("BinaryLogonData", this.binaryLogonData);

      try {
         this.getSchemaCache();
      } catch (QueryEngineException2 e) {
         log.error("[JLin]", e);
      }

      RecordTags.writeAll(this.schemaCache, ctx, RecordTags.SCHEMA_CACHE, false);
      writer.finish();
   }

   /**
    * Builds a fresh CLOSED connection and fills it from the reader.
    */
   static QueryContext deserialize(ConnectionOptions cOpts, ReadContext ctx, RecordReader reader) throws SerializationException, SaveLoadException2, QueryEngineException2
   {
      QueryContext connection = new QueryContext(cOpts);
      connection.readFrom(ctx, reader);
      return connection;
   }

   /**
    * Every restored connection is marked offline. A wrapper record is handled by reading the inner
    * connection record with the same reader and then rejecting logon info whose InfoID entry holds
    * a non-empty string. Any record other than a wrapper or a connection throws
    * UnexpectedRecordFound.
    */
   synchronized void readFrom(ReadContext ctx, RecordReader reader) throws SerializationException, SaveLoadException2, QueryEngineException2
   {
      this.offline = true;
      FormatHeader header = new FormatHeader();
      RecordType result = reader.readTag(header);
      if(result.equals(RecordTags.CONNECTION_WRAPPER)) {
         // the wrapper record holds the actual connection record
         this.readFrom(ctx, reader);
         Object infoID = this.getLogonInfo().get("InfoID");
         if(infoID instanceof ConnectionParameter) {
            CrystalValue infoValue = ((ConnectionParameter)infoID).getValue();
            if(infoValue instanceof StringValue && !"".equals(((StringValue)infoValue).getString())) {
               throw new FormatException();
            }
         }

         reader.close();
      } else {
         if(!result.equals(RecordTags.CONNECTION)) {
            reader.close();
            throw new SaveLoadException2(MessageCatalog.getInstance(), "UnexpectedRecordFound");
         }

         // Hands this object and the header's context to the read context before any field is
         // read.
         ctx.readInto(this, header.context);
         String driverName = reader.readString("DatabaseDLL");
         // A universe driver name is rejected unless the SupportUniverseReport setting is true; a
         // dictionary driver name is always rejected. Both comparisons ignore case.
         boolean bSupportUniverse = ConfigurationService.getInstance().getSettings().getBoolean("SupportUniverseReport", false);
         if(!bSupportUniverse && driverName != null && driverName.compareToIgnoreCase("crdb_universe.dll") == 0) {
            throw new UniverseNotSupportedException();
         }

         if(driverName != null && driverName.compareToIgnoreCase("crdb_dictionary.dll") == 0) {
            throw new DictionaryException();
         }

         // An empty name is replaced by a fixed placeholder because setDatabaseDriverName treats
         // an empty value as no driver at all.
         if("".equals(driverName)) {
            driverName = "dummy driver";
         }

         // Succeeds because a freshly constructed connection is CLOSED; it also clears the
         // properties and tries to load the driver right away.
         this.setDatabaseDriverName(driverName);
         this.databaseType = reader.readString("DatabaseType");
         this.serverName = reader.readString("ServerName");
         int logonInfoCount = reader.count(RecordTags.LOGON_INFO);
         if(logonInfoCount > 0) {
            this.getLogonInfo();
            CrystalAssert.check(this.logonInfo != null);

            for(int i = 0; i < logonInfoCount; ++i) {
               ConnectionParameter param = ConnectionParameter.deserialize(this.registry, ctx, reader);
               this.logonInfo.add(param);
            }
         }

         // Each endRecord closes one group, following writeTo's order of groups.
         reader.endRecord();
         int propertiesCount = reader.count(RecordTags.DATABASE_PROPERTIES);
         if(propertiesCount > 0) {
            List properties = new ArrayList();

            for(int i = 0; i < propertiesCount; ++i) {
               properties.add(ConnectionParameter.deserialize(this.registry, ctx, reader));
            }

            // The properties are still unset here because setDatabaseDriverName cleared them, so
            // loadProperties builds the list from the saved entries plus the driver definitions.
            // With no saved entries, they stay unloaded and are built lazily later.
            CrystalAssert.check(this.databaseProperties == null);
            this.loadProperties(properties);
         }

         reader.endRecord();
         int tablesCount = reader.count(RecordTags.TABLES);

         for(int i = 0; i < tablesCount; ++i) {
            // Each table is read with this connection as its owner; the result is not stored in
            // this method.
            DatabaseTable.deserialize(this.registry, this, ctx, reader);
         }

         reader.endRecord();
         int sqlCommandsCount = reader.count(RecordTags.SQL_COMMANDS);
         CrystalAssert.check(this.sqlCommands.isEmpty());

         for(int i = 0; i < sqlCommandsCount; ++i) {
            SelectExpression dt = SelectExpression.deserialize(this.registry, this, ctx, reader);
            this.sqlCommands.put(dt, null);
            this.registerCommand(dt);
         }

         reader.endRecord();
         // Older records have fewer groups: binary logon data appears from version 2305 on and the
         // schema cache from 2306 on. A version 2304 record therefore leaves binaryLogonData null
         // and the schema cache untouched.
         if(header.version >= 2305) {
            this.binaryLogonData = reader.readBytes("BinaryLogonData");
         }

         if(header.version >= 2306) {
            int schemaCacheCount = reader.count(RecordTags.SCHEMA_CACHE);
            // The connection is CLOSED here, so getSchemaCache creates an empty read-only list,
            // which is unlocked for filling.
            this.getSchemaCache();
            this.schemaCache.setReadOnly(false);

            for(int i = 0; i < schemaCacheCount; ++i) {
               ColumnDefinition schemaCacheItem = ColumnDefinition.deserialize(this.registry, null, ctx, reader);
               // A later saved item replaces an earlier one with the same name; if the earlier one
               // cannot be removed, an IllegalStateException is thrown.
               ColumnDefinition schemaCacheItemExisting = (ColumnDefinition)this.schemaCache.get(schemaCacheItem.getName());
               if(schemaCacheItemExisting != null && !this.schemaCache.remove(schemaCacheItemExisting)) {
                  throw new IllegalStateException();
               }

               this.schemaCache.add(schemaCacheItem);
            }

            this.schemaCache.setReadOnly(true);
            reader.endRecord();
         }

         reader.close();
      }
   }

   public boolean isOffline()
   {
      return this.offline;
   }

   public void setOffline(boolean value)
   {
      this.offline = value;
   }

   // hands all registered tables over to the other connection
   public void rebind(QueryContext other)
   {
      if(other != null && this.commands != null) {
         // Iterates over a copy, so changes to the map during setConnection do not disturb the
         // loop; afterward the catalog is cleared and this connection keeps no tables. A null
         // other only triggers an assertion.
         Iterator it = new WeakHashMap(this.commands).keySet().iterator();

         while(it.hasNext()) {
            DatabaseTable table = (DatabaseTable)it.next();
            table.setConnection((DatabaseConnection)other);
         }

         if(this.cache != null) {
            this.cache.clear();
         }

         this.commands.clear();
      } else {
         CrystalAssert.check(false);
      }
   }

   /**
    * Builds a map from each parameter name to its value as formatted by the driver, using the
    * column type's default value when the parameter has none, and then replaces the markers in
    * place. The text is left unchanged when it is empty or when no parameters are given. A driver
    * is required as soon as one valid parameter exists.
    */
   public void substituteParameters(StringBuilder buf, ColumnSelection parameters) throws QueryEngineException2
   {
      if(buf != null && buf.length() != 0) {
         if(parameters != null && parameters.size() != 0) {
            HashMap valueMappings = new HashMap();
            Iterator it = parameters.iterator();

            while(true) {
               while(it.hasNext()) {
                  ParameterValue parameter = (ParameterValue)it.next();
                  if(parameter == null) {
                     CrystalAssert.check(false);
                  } else {
                     ColumnType parameterType = parameter.getColumnType();
                     if(parameterType == null) {
                        CrystalAssert.check(false);
                     } else {
                        CrystalValue parameterValue = parameter.getValue();
                        if(parameterValue == null) {
                           parameterValue = parameterType.getDefaultValue();
                        }

                        if(this.driver == null) {
                           throw new QueryEngineException2(ErrorMessages.getInstance(), "NoDatabaseDriverSpecified");
                        }

                        StringBuilder formattedValue = new StringBuilder();
                        this.driver.formatValue(parameterType.getOwnerName(), parameterType.getFieldType(), parameterValue, false, formattedValue);
                        String parameterName = parameterType.getName();
                        if(parameterName == null) {
                           CrystalAssert.check(false);
                        } else {
                           valueMappings.put(parameterName, formattedValue.toString());
                        }
                     }
                  }
               }

               // No usable parameter was found, so the text stays unchanged.
               if(valueMappings.size() == 0) {
                  return;
               } else {
                  // replaces each {?name} marker with the formatted parameter value
                  String parametricSqlStartMarker = "{?";
                  String parametricSqlEndMarker = "}";

                  // Each search starts after the last inserted value, so text inserted by a
                  // replacement is not scanned again for markers.
                  int searchFrom = 0;
                  // Example with x formatted as "1" and y as "2": "a={?x} and b={?y}" becomes "a=1
                  // and b={?y}", and searchFrom moves to 3. The next marker is found at 10, and
                  // the text becomes "a=1 and b=2".
                  for(int indexOfParamStart = buf.toString().indexOf(parametricSqlStartMarker); indexOfParamStart >= 0; indexOfParamStart = buf.toString().indexOf(parametricSqlStartMarker, searchFrom)) {
                     int indexOfParamEnd = buf.toString().indexOf(parametricSqlEndMarker, indexOfParamStart);
                     // The end must come at least three characters after the start, so a marker
                     // with an empty name such as "{?}", or one with no closing brace, stops all
                     // further replacement.
                     if(indexOfParamEnd < indexOfParamStart + 3) {
                        CrystalAssert.check(false);
                        break;
                     }

                     String paramName = buf.substring(indexOfParamStart + 2, indexOfParamEnd);
                     String paramValue = (String)valueMappings.get(paramName);
                     // A name with no supplied value stops replacement, and that marker and all
                     // text after it stay as they are.
                     if(paramValue == null) {
                        CrystalAssert.check(false);
                        break;
                     }

                     buf.replace(indexOfParamStart, indexOfParamEnd + 1, paramValue);
                     searchFrom = indexOfParamStart + paramValue.length();
                  }

                  return;
               }
            }
         }
      }
   }

   /**
    * Lookup for text after commandPrefix; returns null in this class.
    */
   public ParameterInfo2 getCachedCommand(String queryName)
   {
      return null;
   }

   /**
    * Hook used by createRowset to obtain a driver for an external rowset; it does nothing in this
    * class.
    */
   public void onAttach(Object sourceRowset)
   {
   }

   /**
    * Hook run at the end of checkChanges; it does nothing in this class.
    */
   public void onDetach()
   {
   }

   /**
    * Returns true at once when equals holds; otherwise it uses matchesConnection, setting
    * CHECK_OFFLINE_FLAG only when checkOffLine is true.
    */
   public boolean isSameConnection(DatabaseConnection otherDatabaseConnection, boolean checkOffLine) throws QueryEngineException2
   {
      return this.equals(otherDatabaseConnection)?true:this.matchesConnection(otherDatabaseConnection, checkOffLine?CHECK_OFFLINE_FLAG:NO_FLAGS);
   }

   /**
    * The default is used when no driver is loaded and also when the driver returns null for that
    * property.
    */
   private CrystalValue getPropertyValue(ColumnTypeCode propType, CrystalValue defaultValue) throws QueryEngineException2
   {
      if(this.driver == null) {
         return defaultValue;
      } else {
         CrystalValue propValue = this.driver.getPropertyValue(this.getDriverHandle(), propType);
         return (CrystalValue)(propValue == null?defaultValue:propValue);
      }
   }

   /**
    * Does nothing once a cache exists. Otherwise it requires OPEN and a driver, and stores the
    * driver's procedures in a new read-only list, which is empty when the driver returns null.
    */
   protected void loadSchemaCache() throws QueryEngineException2
   {
      if(this.schemaCache == null) {
         if(!this.isOpen()) {
            throw new QueryEngineException2(ErrorMessages.getInstance(), "ConnectionNotOpen");
         } else if(this.driver == null) {
            throw new QueryEngineException2(ErrorMessages.getInstance(), "NoDatabaseDriverSpecified");
         } else {
            QueryDriver.FieldNameSource nameSource = new QueryDriver.FieldNameSource();
            List temp = this.driver.getProcedures(this.getDriverHandle(), nameSource);
            this.schemaCache = new ColumnDefinitionList();
            if(temp != null) {
               this.schemaCache.addAll(temp);
            }

            this.schemaCache.setReadOnly(true);
         }
      }
   }

   /**
    * When the connection is not ready, an empty read-only list is stored and kept. Calls made
    * after opening then return that empty list instead of loading from the driver, until
    * setSchemaCache, getChanges or readFrom replaces it.
    */
   public ColumnDefinitionList getSchemaCache() throws QueryEngineException2
   {
      if(this.schemaCache == null) {
         if(this.isReady()) {
            this.loadSchemaCache();
         } else {
            this.schemaCache = new ColumnDefinitionList();
            this.schemaCache.setReadOnly(true);
         }
      }

      return this.schemaCache;
   }

   /**
    * Requires OPEN and a driver; the driver saves the records.
    */
   public void saveRecords(ColumnList records) throws QueryEngineException2
   {
      if(!this.isOpen()) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "ConnectionNotOpen");
      } else if(this.driver == null) {
         throw new QueryEngineException2(ErrorMessages.getInstance(), "NoDatabaseDriverSpecified");
      } else {
         this.driver.saveRecords(this.getDriverHandle(), records);
      }
   }

   /**
    * Copies the given items into a new read-only list, so the caller's list itself is not kept.
    */
   public void setSchemaCache(ColumnDefinitionList request)
   {
      this.schemaCache = new ColumnDefinitionList();
      this.schemaCache.setReadOnly(false);
      this.schemaCache.addAll(request);
      this.schemaCache.setReadOnly(true);
   }

   /**
    * Without a cache, this loads one and reports bit 1. Otherwise it compares the driver's current
    * procedures with the cache: bit 1 for new items, 2 for removed ones, 4 when an existing item
    * differs, and 8 when the kept items changed order. Example: cache [A, B, C] and driver [B', A,
    * D], where B' differs from B. That sets 4, 1 for D, 2 because 3 + 1 > 3, and 8 because A now
    * follows B, giving 15. The new cache is [B, A, D], keeping the old objects for names still
    * present.
    */
   public ChangeInfo getChanges() throws QueryEngineException2
   {
      ChangeInfo changes = new ChangeInfo();
      changes.flags = 0;
      if(this.schemaCache == null) {
         this.loadSchemaCache();
         changes.flags |= 1;
         return changes;
      } else {
         QueryDriver.FieldNameSource nameSource = new QueryDriver.FieldNameSource();
         List temp = this.driver.getProcedures(this.getDriverHandle(), nameSource);
         if(temp == null) {
            temp = new ArrayList();
         }

         ColumnDefinitionList newSchemaCache = new ColumnDefinitionList();
         newSchemaCache.setReadOnly(true);
         int currSchemaCacheSize = this.schemaCache.size();
         int newSchemaCacheSize = temp.size();
         int newSchemaItemsDetected = 0;
         Set existingSchemaItems = new LinkedHashSet();
         Iterator newIt = temp.iterator();


         while(newIt.hasNext()) {
            ColumnDefinition newItem = (ColumnDefinition)newIt.next();
            if(newItem == null) {
               CrystalAssert.check(false);
            } else {
               String newItemName = newItem.getName();
               ColumnDefinition currItem = (ColumnDefinition)this.schemaCache.get(newItemName);
               if(currItem != null) {
                  existingSchemaItems.add(currItem);
                  if(currItem.differsFrom(newItem)) {
                     changes.flags |= 4;
                  }

                  // Duplicate names in the driver's list are added only once.
                  if(newSchemaCache.get(currItem.getName()) == null) {
                     newSchemaCache.add(currItem);
                  }
               } else if(newSchemaCache.get(newItem.getName()) == null) {
                  newSchemaCache.add(newItem);
                  ++newSchemaItemsDetected;
               }
            }
         }

         if(newSchemaItemsDetected != 0) {
            changes.flags |= 1;
         }

         // The same counting rule as in syncProperties: every item of the new list either already
         // existed or was counted as new.
         CrystalAssert.check(currSchemaCacheSize + newSchemaItemsDetected >= newSchemaCacheSize);
         if(currSchemaCacheSize + newSchemaItemsDetected > newSchemaCacheSize) {
            changes.flags |= 2;
         }

         // detects a changed order of the items that are still present
         Iterator currIt = this.schemaCache.iterator();
         Iterator existingIt = existingSchemaItems.iterator();

         while(currIt.hasNext()) {
            ColumnDefinition currItem = (ColumnDefinition)currIt.next();
            CrystalAssert.check(currItem != null);
            // Walks the old cache in order and compares each kept item with the next item of the
            // insertion-ordered set, so the first mismatch shows that the kept items now come in a
            // different order.
            if(existingSchemaItems.contains(currItem) && !currItem.equals((ColumnDefinition)existingIt.next())) {
               changes.flags |= 8;
               break;
            }
         }

         this.schemaCache = newSchemaCache;
         if((changes.flags & 4) != 0 && (changes.flags & 16) != 0) {
            changes.flags ^= 16;
         }

         return changes;
      }
   }

   /**
    * Removes the entry under query only when commandObject is one of the cached rowsets; since the
    * map holds at most one rowset, this drops the cache only when that rowset is the given object.
    */
   public void forgetCommand(String query, Object commandObject)
   {
      if(this.commandsBySql.containsValue(commandObject)) {
         this.commandsBySql.remove(query);
      }

   }

   static {
      // These masks are tested with a bitwise AND in matchesConnection and chosen by
      // isSameConnection.
      NO_FLAGS = 0;
      CHECK_OFFLINE_FLAG = 1;
   }
}
