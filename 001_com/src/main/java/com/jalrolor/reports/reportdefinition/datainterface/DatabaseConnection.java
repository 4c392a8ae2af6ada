/*
 * Wraps one query-engine IConnection. It opens and closes that connection, reports whether it is
 * open, and reads and writes its named properties such as server, database, user, password and
 * connection string. Opening first asks the connection's session for a matching connection and
 * adopts it when that one is already open, so the wrapped reference can change; otherwise tryOpen
 * runs. Setters look a property up by name and, when it is absent, add a session default property
 * renamed to that name, so later getters find it. The user, connection-string, server and database
 * lookups scan the static key arrays in listed order and keep the first non-empty value.
 */
package com.jalrolor.reports.reportdefinition.datainterface;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.IConnection;
import com.jalrolor.reports.queryengine.IProperty;
import com.jalrolor.reports.queryengine.ISession;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.OpenState;
import com.jalrolor.reports.queryengine.Property;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryEngineResources;
import com.jalrolor.reports.queryengine.collections.IProperties;
import com.jalrolor.reports.queryengine.collections.ITables;
import com.jalrolor.reports.queryengine.collections.Properties;

import java.util.Iterator;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Equality and hashing go by the identity of the wrapped connection, so two wrappers built around
 * the same IConnection are equal whatever data interface they carry.
 */
public class DatabaseConnection {
   /**
    * The open paths can replace this with an already-open connection that the session hands back,
    * so callers should read it through getConnection after opening rather than keep an earlier
    * reference.
    */
   private IConnection connection = null;
   private DataInterface dataInterface = null;

   private static final Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.datainterface");
   private static final String[] connectionStringKeys = new String[]{"JDBC CONNECTION STRING"};
   /**
    * Order matters: getConnectionInfo takes the first key here whose value is non-empty, so a
    * filled 'Connection Name' wins over 'Server'. 'Database Name' is in both this list and the
    * database list.
    */
   private static final String[] serverKeys = new String[]{"Connection Name", "Dictionary Location", "PreQEServerName", "DSN", "FILEDSN", "Data Source", "Server", "Database Name"};
   /**
    * Searched in this order for the database name; getExtraProperties also uses all five arrays to
    * leave the logon properties out.
    */
   private static final String[] databaseKeys = new String[]{"PreQEDatabaseName", "DBQ", "Database", "Location", "DB", "Initial Catalog", "Database Name"};
   /**
    * getUserId returns the first of these with a non-empty string, e.g. with 'UserId' empty and
    * 'UID' holding 'sa' it returns 'sa'.
    */
   private static final String[] userKeys = new String[]{"UserId", "User Id", "UID", "User", "UserName"};
   private static final String[] passwordKeys = new String[]{"Password"};

   public DatabaseConnection(DataInterface di, IConnection connection) {
      this.dataInterface = di;
      this.connection = connection;
   }

   public DatabaseConnection(DataInterface di) {
      this(di, (IConnection)null);
   }

   /**
    * Shares the source's IConnection reference rather than building a new one, so the copy equals
    * the source.
    */
   public DatabaseConnection(DatabaseConnection values) {
      this(values.dataInterface, values.connection);
   }

   /**
    * Rebinds this wrapper to the other's connection; afterwards both wrap the same IConnection
    * object and compare equal.
    */
   void copyFrom(DatabaseConnection values) {
      this.dataInterface = values.dataInterface;
      this.connection = values.connection;
   }

   public boolean equals(Object o) {
      if (o != null && this.getClass() == o.getClass()) {
         DatabaseConnection values = (DatabaseConnection)o;
         // Reference comparison: two distinct connections with identical settings are not equal.
         return this.connection == values.connection;
      } else {
         return false;
      }
   }

   public int hashCode() {
      return this.connection.hashCode();
   }

   /**
    * Asks the engine connection directly, unlike getUserId, which scans the stored logon
    * properties.
    */
   public String getConnectionUserId() throws QueryEngineException {
      return this.connection.getUserId();
   }

   /**
    * An engine error is logged and counted as not open, so openOrPrompt and ensureOpen go on to
    * try opening.
    */
   boolean isOpen() {
      try {
         return this.connection.getOpenState() == OpenState.OPEN;
      } catch (QueryEngineException e) {
         logger.log(Level.WARN, "Exception in DatabaseConnection.isOpen().", e);
         return false;
      }
   }

   /**
    * An engine error counts as closed, which agrees with isOpen's false in that case; any state
    * other than OPEN or CLOSED makes both methods return false.
    */
   boolean isClosed() {
      try {
         return this.connection.getOpenState() == OpenState.CLOSED;
      } catch (QueryEngineException e) {
         logger.log(Level.WARN, "Exception in DatabaseConnection.isClosed().", e);
         return true;
      }
   }

   /**
    * Same as openOrPrompt with password prompting off.
    */
   boolean open(PromptMode promptMode, boolean bLogonInfoChanged) throws DatabaseConnectionException, QueryEngineException {
      return this.openOrPrompt(promptMode, bLogonInfoChanged, false);
   }

   /**
    * Returns true only when tryOpen reports that it created the connection; an already-open
    * connection, an open match from the session, and the non-DEFAULT failure paths all return
    * false.
    */
   boolean openOrPrompt(PromptMode promptMode, boolean bLogonInfoChanged, boolean bAllowPasswordPrompt) throws DatabaseConnectionException, QueryEngineException {
      boolean bConnectionCreated = false;
      // Nothing is done for an open connection, so repeated calls are cheap.
      if (this.isOpen()) {
         return bConnectionCreated;
      } else {
         IConnection reconciledConnection = null;
         int timeOut = 0;
         ISession session = this.connection.getSession();
         // The session may hand back a different connection matching this one; if it is open, it
         // replaces the wrapped one and no new connection counts as created.
         IConnection openedConnection = session.openConnection(this.connection, DataInterface.getMatchStrategy(), false);
         if (openedConnection != null && openedConnection.getOpenState() == OpenState.OPEN) {
            this.connection = openedConnection;
            return bConnectionCreated;
         } else if (promptMode == PromptMode.SKIP) {
            CrystalAssert.assertTrue(false);
            return bConnectionCreated;
         } else {
            try {
               if (this.tryOpen(0)) {
                  bConnectionCreated = true;
               }

               return bConnectionCreated;
            } catch (DatabaseConnectionException e) {
               // Only DEFAULT mode passes the failure on to the caller; any other mode asserts and
               // reports false instead.
               if (promptMode == PromptMode.DEFAULT) {
                  logger.debug(e);
                  throw e;
               } else {
                  CrystalAssert.assertTrue(false);
                  return bConnectionCreated;
               }
            }
         }
      }
   }

   /**
    * Sets the timeout, then asks the session for a match again; returns false only when the
    * session supplies an already-open connection, and true otherwise, including when the session
    * returns null.
    */
   boolean tryOpen(int timeOut) throws DatabaseConnectionException, QueryEngineException {
      boolean bConnectionCreated = true;
      CrystalAssert.assertTrue(this.connection != null);

      try {
         // A timeout failure is logged and wrapped as DatabaseConnectionException, which
         // openOrPrompt rethrows in DEFAULT mode.
         this.connection.setTimeout(timeOut);
         if (logger.isInfoEnabled()) {
            String message = "Connection opened (" + this.connection.toString() + ").";
            logger.info(message);
         }
      } catch (QueryEngineException e) {
         logger.log(Level.DEBUG, "Failed to open connection (" + this.connection.toString() + ").", e);
         throw new DatabaseConnectionException(e);
      }

      IConnection reconciledConnection = null;
      ISession session = this.connection.getSession();
      IConnection openedConnection = session.openConnection(this.connection, DataInterface.getMatchStrategy(), false);
      if (openedConnection != null) {
         if (openedConnection.getOpenState() == OpenState.OPEN) {
            this.connection = openedConnection;
            bConnectionCreated = false;
            return bConnectionCreated;
         }

         // A match that is not open is passed back to the session once more; the asserts expect
         // that second call to return the very connection this wrapper already holds.
         reconciledConnection = session.openConnection(openedConnection, DataInterface.getMatchStrategy(), false);
         CrystalAssert.assertTrue(reconciledConnection != null);
         CrystalAssert.assertTrue(this.connection == reconciledConnection);
      }

      return bConnectionCreated;
   }

   /**
    * Keeps cached logon properties; closeConnection(true) also clears the secure values.
    */
   void close() throws DatabaseConnectionException {
      this.closeConnection(false);
   }

   /**
    * A disconnect failure is logged at ERROR and rethrown before any logon info is cleared, so a
    * failed disconnect leaves the password properties set.
    */
   void closeConnection(boolean clearCachedLogonInfo) throws DatabaseConnectionException {
      try {
         this.connection.disconnect();
      } catch (QueryEngineException e) {
         logger.log(Level.ERROR, "Failed to close connection (" + this.connection.toString() + ").", e);
         throw new DatabaseConnectionException(e);
      }

      if (clearCachedLogonInfo) {
         this.clearPasswordLogonInfo();
      }

      if (logger.isInfoEnabled()) {
         String message = "Connection closed (" + this.connection.toString() + ").";
         logger.info(message);
      }

   }

   /**
    * A missing 'Quote Prefix' property, a non-string value and an engine error each yield an empty
    * string.
    */
   String getQuoteChar() {
      try {
         IProperty property = (IProperty)this.connection.getProperties().getByName("Quote Prefix");
         if (property == null) {
            return "";
         } else {
            CrystalValue value = property.getValue();
            return value instanceof StringValue ? ((StringValue)value).getString() : "";
         }
      } catch (QueryEngineException e) {
         logger.log(Level.WARN, "Exception in DatabaseConnection.getQuoteCharFromServer().", e);
         return "";
      }
   }

   /**
    * Opens with DEFAULT prompting, so a failure is thrown. With close set, only a connection
    * opened here is closed again; one that was already open stays open.
    */
   void ensureOpen(boolean close) throws DatabaseConnectionException, QueryEngineException {
      if (!this.isOpen()) {
         this.open(PromptMode.DEFAULT, false);
         if (close) {
            this.close();
         }
      }

   }

   /**
    * Nulls the value of each property whose length has bit 8 set and bit 1 clear;
    * setStringProperty writes length 8 for secure values, so a password set through setPassword
    * qualifies. If the properties cannot be read, it logs and returns; a failure on one property
    * is logged and the loop goes on.
    */
   void clearPasswordLogonInfo() {
      CrystalAssert.assertTrue(this.connection != null);
      IProperties properties;
      try {
         properties = this.connection.getProperties();
      } catch (QueryEngineException e) {
         logger.log(Level.WARN, "Exception in DatabaseConnection.clearPasswordLogonInfo().", e);
         return;
      }
      Iterator it = properties.iterator();

      while(it.hasNext()) {
         IProperty property = (IProperty)it.next();
         int length = property.getLength();
         if ((length & 8) != 0 && (length & 1) == 0) {
            try {
               property.setValue((CrystalValue)null);
            } catch (QueryEngineException e) {
               logger.log(Level.WARN, "Exception in DatabaseConnection.clearPasswordLogonInfo().", e);
            }
         }
      }

   }

   // Collects the non-secure properties that are not one of the known logon keys.
   public IProperties getExtraProperties() throws QueryEngineException {
      IProperties extraProperties = new Properties(false);
      IProperties properties = this.connection.getProperties();
      Iterator it = properties.iterator();

      nextProperty:
      while(it.hasNext()) {
         IProperty property = (IProperty)it.next();
         // Bit 8 in the length is what setStringProperty writes for secure values, so such a
         // property is skipped before any name check.
         if ((property.getLength() & 8) != 0) {
            continue;
         }

         String name = property.getName();

         // Names are compared without regard to case against all five key arrays, and a match
         // jumps to the next property, so 'uid' or 'Initial Catalog' is left out while a name such
         // as 'Port' is kept.
         for(int i = 0; i < databaseKeys.length; ++i) {
            if (name.equalsIgnoreCase(databaseKeys[i])) {
               continue nextProperty;
            }
         }

         for(int i = 0; i < serverKeys.length; ++i) {
            if (name.equalsIgnoreCase(serverKeys[i])) {
               continue nextProperty;
            }
         }

         for(int i = 0; i < userKeys.length; ++i) {
            if (name.equalsIgnoreCase(userKeys[i])) {
               continue nextProperty;
            }
         }

         for(int i = 0; i < connectionStringKeys.length; ++i) {
            if (name.equalsIgnoreCase(connectionStringKeys[i])) {
               continue nextProperty;
            }
         }

         for(int i = 0; i < passwordKeys.length; ++i) {
            if (name.equalsIgnoreCase(passwordKeys[i])) {
               continue nextProperty;
            }
         }

         extraProperties.add(property);
      }

      return extraProperties;
   }

   /**
    * A missing property and a non-string value both give an empty string, which the key scans
    * treat as a signal to try the next key.
    */
   String getStringProperty(String name) throws QueryEngineException {
      CrystalValue value = this.getValue(name);
      return value instanceof StringValue ? ((StringValue)value).getString() : new String();
   }

   /**
    * The value type is forced to string, and the length becomes 8 for secure values or 0
    * otherwise, replacing whatever length the property had before.
    */
   void setStringProperty(String name, String value, boolean secure) throws QueryEngineException {
      IProperties properties = this.connection.getProperties();
      IProperty property = (IProperty)properties.getByName(name);
      if (property == null) {
         property = this.connection.getSession().getDefaultProperty();
         property.setName(name);
         properties.add(property);
      }

      property.setValueType(ValueType.stringType);
      property.setLength(secure ? 8 : 0);
      property.setValue(StringValue.fromString(value));
   }

   /**
    * Stores the object in the property's tag with a void value type and length 0; getRawProperty
    * reads it back.
    */
   void setObjectProperty(String name, Object value) throws QueryEngineException {
      IProperties properties = this.connection.getProperties();
      IProperty property = (IProperty)properties.getByName(name);
      if (property == null) {
         property = this.connection.getSession().getDefaultProperty();
         property.setName(name);
         properties.add(property);
      }

      property.setValueType(ValueType.voidType);
      property.setLength(0);
      property.setTag(value);
   }

   /**
    * Length 0 clears any secure marking the property had.
    */
   void setBooleanProperty(String name, BooleanValue value) throws QueryEngineException {
      IProperties properties = this.connection.getProperties();
      IProperty property = (IProperty)properties.getByName(name);
      if (property == null) {
         property = this.connection.getSession().getDefaultProperty();
         property.setName(name);
         properties.add(property);
      }

      property.setValueType(ValueType.booleanType);
      property.setLength(0);
      property.setValue(value);
   }

   /**
    * Gives 0 unless the value is a NumericValue, so a StringValue '42' still yields 0.
    */
   long getLongProperty(String name) throws QueryEngineException {
      long returnValue = 0L;
      IProperties properties = this.connection.getProperties();
      IProperty property = (IProperty)properties.getByName(name);
      CrystalValue value = property.getValue();
      if (value instanceof NumericValue) {
         NumericValue numericValue = (NumericValue)value;
         returnValue = numericValue.getLong();
      }

      return returnValue;
   }

   /**
    * Null when no property has that name.
    */
   CrystalValue getValue(String name) throws QueryEngineException {
      IProperties properties = this.connection.getProperties();
      IProperty property = (IProperty)properties.getByName(name);
      return property != null ? property.getValue() : null;
   }

   /**
    * Returns the tag that setObjectProperty stores, or null when the name is absent.
    */
   Object getRawProperty(String name) throws QueryEngineException {
      IProperties properties = this.connection.getProperties();
      IProperty property = (IProperty)properties.getByName(name);
      return property != null ? property.getTag() : null;
   }

   /**
    * The value is stored before its type is checked, so an unsupported value is already written
    * when the exception is thrown. Numbers become int32sType, and the length is left unchanged,
    * unlike in the typed setters.
    */
   public void setProperty(String name, CrystalValue value) throws QueryEngineException {
      IProperties properties = this.connection.getProperties();
      IProperty property = (IProperty)properties.getByName(name);
      if (property == null) {
         property = this.connection.getSession().getDefaultProperty();
         property.setName(name);
         properties.add(property);
      }

      property.setValue(value);
      if (value instanceof NumericValue) {
         property.setValueType(ValueType.int32sType);
      } else if (value instanceof StringValue) {
         property.setValueType(ValueType.stringType);
      } else {
         if (!(value instanceof BooleanValue)) {
            CrystalAssert.assertTrue(false);
            throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidPropertyType");
         }

         property.setValueType(ValueType.booleanType);
      }

   }

   /**
    * Types the value as int32sType, as setProperty does for numbers, and leaves the length as it
    * was.
    */
   void setLongProperty(String name, long value) throws QueryEngineException {
      IProperties properties = this.connection.getProperties();
      IProperty property = (IProperty)properties.getByName(name);
      if (property == null) {
         property = this.connection.getSession().getDefaultProperty();
         property.setName(name);
         properties.add(property);
      }

      property.setValueType(ValueType.int32sType);
      property.setValue(NumberValue.fromLong(value));
   }

   /**
    * Writes PreQEServerType only when it reads as empty, so an existing value is kept.
    */
   void ensureServerType() throws QueryEngineException {
      String serverType = this.getStringProperty("PreQEServerType");
      if (serverType.length() == 0) {
         this.setStringProperty("PreQEServerType", this.connection.getUserId(), false);
      }

   }

   /**
    * Each public setter calls ensureServerType first and then writes its fixed property name;
    * among them only setPassword marks the value secure.
    */
   public void setServerName(String serverName) throws QueryEngineException {
      this.ensureServerType();
      this.setStringProperty("PreQEServerName", serverName, false);
   }

   public void setDatabaseName(String databaseName) throws QueryEngineException {
      this.ensureServerType();
      this.setStringProperty("Database", databaseName, false);
   }

   public void setUserId(String userId) throws QueryEngineException {
      this.ensureServerType();
      this.setStringProperty("User ID", userId, false);
   }

   public void setPassword(String password) throws QueryEngineException {
      this.ensureServerType();
      this.setStringProperty("Password", password, true);
   }

   void setConnectionString(String connectionString) throws QueryEngineException {
      this.ensureServerType();
      this.setStringProperty("JDBC Connection String", connectionString, false);
   }

   /**
    * Server and user are written when the argument is non-empty or the property already exists, so
    * an existing one can be overwritten with an empty or null value. The database is written only
    * when it is non-empty and differs from the current value, and the password when usePassword is
    * set or it is non-empty. Example: ("", "sales", null, "", false) with PreQEServerName present
    * sets the server to "", sets Database to "sales" if it differs, and leaves User ID (if absent)
    * and Password alone.
    */
   void setLogonInfo(String serverName, String databaseName, String userID, String password, boolean usePassword) throws QueryEngineException {
      this.ensureServerType();
      IProperties properties = this.connection.getProperties();
      if (serverName != null && serverName.length() > 0 || properties.getByName("PreQEServerName") != null) {
         this.setStringProperty("PreQEServerName", serverName, false);
      }

      Property property = (Property)properties.getByName("Database");
      String dbName = "";
      if (property != null) {
         StringValue value = (StringValue)property.getValue();
         dbName = value.getString();
      }

      if (databaseName != null && databaseName.length() > 0 && dbName.compareTo(databaseName) != 0) {
         this.setStringProperty("Database", databaseName, false);
      }

      if (userID != null && userID.length() > 0 || properties.getByName("User ID") != null) {
         this.setStringProperty("User ID", userID, false);
      }

      if (usePassword || password != null && password.length() > 0) {
         this.setStringProperty("Password", password, true);
      }

   }

   /**
    * Appends the first non-empty connection-string value, or nothing, to the builder's existing
    * content.
    */
   void appendConnectionString(StringBuilder connectionString) throws QueryEngineException {
      String value = "";

      for(int i = 0; i < connectionStringKeys.length && value.length() == 0; ++i) {
         value = this.getStringProperty(connectionStringKeys[i]);
      }

      connectionString.append(value);
   }

   /**
    * Clears all four builders, then fills server and database from the first non-empty key in each
    * list. If no server key has a value, the database also serves as the server: with only 'DBQ' =
    * 'orders' set, both get 'orders'.
    */
   void getConnectionInfo(StringBuilder server, StringBuilder database, StringBuilder username, StringBuilder password) throws QueryEngineException {
      server.delete(0, server.length());
      database.delete(0, database.length());
      username.delete(0, username.length());
      password.delete(0, password.length());

      int i;
      for(i = 0; i < serverKeys.length && server.length() == 0; ++i) {
         server.append(this.getStringProperty(serverKeys[i]));
         if (server.length() > 0) {
            break;
         }
      }

      for(i = 0; i < databaseKeys.length && database.length() == 0; ++i) {
         database.append(this.getStringProperty(databaseKeys[i]));
         if (database.length() > 0) {
            break;
         }
      }

      if (server.length() == 0 && database.length() > 0) {
         server.append(database);
      }

      username.append(this.getUserId());
      // The password builder is left empty whatever the stored Password value is.
      password.append("");
   }

   String getUserId() throws QueryEngineException {
      String useridValue = "";

      for(int i = 0; i < userKeys.length && useridValue.length() == 0; ++i) {
         useridValue = this.getStringProperty(userKeys[i]);
      }

      return useridValue;
   }

   String getUrl() throws QueryEngineException {
      return this.connection.getName();
   }

   /**
    * Null when there is no connection, when the id is empty or when the connection has no tables
    * collection; otherwise the result of the lookup by name.
    */
   ITable getTable(String tableUniqueId) throws QueryEngineException {
      if (this.connection != null && tableUniqueId.length() != 0) {
         ITables tables = this.connection.getTables();
         if (tables == null) {
            return null;
         } else {
            return (ITable)tables.getByName(tableUniqueId);
         }
      } else {
         return null;
      }
   }

   /**
    * Reflects any replacement the open paths made.
    */
   IConnection getConnection() {
      return this.connection;
   }
}
