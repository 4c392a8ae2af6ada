/*
 * Wraps a query-engine DatabaseTable that acts as a connection, adding logged open and close
 * handling and named access to its logon properties. Open and close failures, reported as
 * QueryException, are logged and rethrown as ConnectionException. State checks, quote lookup and
 * password clearing instead log a warning and fall back to a default. The set methods create a
 * logon property when the name is missing, while getServerInfo and getUserId search ordered lists
 * of alternative key names. Copies share the same DatabaseTable object rather than duplicating it.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.ConnectionProperty;
import com.dranetor.reports.queryengine.ConnectionState;
import com.dranetor.reports.queryengine.DatabaseTable;
import com.dranetor.reports.queryengine.QueryException;
import com.dranetor.reports.queryengine.TableInfo;
import com.dranetor.reports.queryengine.collections.PropertyCollection;
import com.dranetor.reports.queryengine.collections.TableInfoCollection;

import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DatabaseConnection
{
  /**
   * May be null after the one-argument constructor. Only equals and getCatalogEntry tolerate null;
   * the other methods need it set first.
   */
  private DatabaseTable connection = null;
  private DataInterface owner = null;
  private static final Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.datainterface");
  
  public DatabaseConnection(DataInterface owner, DatabaseTable connection)
  {
    this.owner = owner;
    this.connection = connection;
  }
  
  public DatabaseConnection(DataInterface owner)
  {
    this(owner, null);
  }
  
  /**
   * Shares the other's DatabaseTable and owner, so both wrappers act on the same connection.
   */
  public DatabaseConnection(DatabaseConnection other)
  {
    this(other.owner, other.connection);
  }
  
  /**
   * Re-points this wrapper at the other's connection and owner in place, without creating a new
   * wrapper.
   */
  void copyFrom(DatabaseConnection other)
  {
    this.owner = other.owner;
    this.connection = other.connection;
  }
  
  /**
   * Equality is identity of the wrapped DatabaseTable and ignores owner, so wrappers from
   * different owners over the same table compare equal.
   */
  public boolean equals(Object object)
  {
    if ((object == null) || (getClass() != object.getClass())) {
      return false;
    }
    DatabaseConnection other = (DatabaseConnection)object;
    return this.connection == other.connection;
  }
  
  /**
   * Consistent with equals because it hashes the same DatabaseTable; connection must be non-null.
   */
  public int hashCode()
  {
    return this.connection.hashCode();
  }
  
  /**
   * A failure reading the state is logged and treated as not open.
   */
  boolean isOpen()
  {
    try
    {
      return this.connection.getConnectionState() == ConnectionState.OPEN;
    }
    catch (QueryException exception)
    {
      log.log(Level.WARN, "Exception in DatabaseConnection.isOpen().", exception);
    }
    return false;
  }
  
  /**
   * On a query failure this reports closed, so isOpen and isClosed then both answer as if the
   * connection were shut. If the state is neither OPEN nor CLOSED, both methods return false.
   */
  boolean isClosed()
  {
    try
    {
      return this.connection.getConnectionState() == ConnectionState.CLOSED;
    }
    catch (QueryException exception)
    {
      log.log(Level.WARN, "Exception in DatabaseConnection.isClosed().", exception);
    }
    return true;
  }
  
  /**
   * Delegates with force set to false.
   */
  boolean openConnection(ErrorPolicy errorPolicy, boolean interactive)
    throws ConnectionException
  {
    return openConnection(errorPolicy, interactive, false);
  }
  
  /**
   * Returns false at once when the connection is already open. Otherwise, unless the policy is
   * SKIP_OPEN, it calls openWithFlags with no flags and returns its result. Under STRICT, a
   * failure is logged and rethrown as ConnectionException.
   */
  boolean openConnection(ErrorPolicy errorPolicy, boolean interactive, boolean force)
    throws ConnectionException
  {
    boolean opened = false;
    if (isOpen()) {
      return opened;
    }
    int flags = 0;
    if (errorPolicy != ErrorPolicy.SKIP_OPEN) {
      try
      {
        if (openWithFlags(flags)) {
          opened = true;
        }
        return opened;
      }
      catch (ConnectionException exception)
      {
        if (errorPolicy == ErrorPolicy.STRICT)
        {
          log.error(exception);
          throw exception;
        }
      }
    }
    CrystalAssert.assertTrue(false);
    return false;
  }
  
  /**
   * Passes flags straight to DatabaseTable.open. It either returns true after logging success, or
   * logs the error and throws a ConnectionException wrapping the QueryException, so it never
   * returns false.
   */
  boolean openWithFlags(int flags)
    throws ConnectionException
  {
    CrystalAssert.assertTrue(this.connection != null);
    try
    {
      this.connection.open(flags);
      // The guard skips building the toString message when info logging is off.
      if (log.isInfoEnabled()) {
        log.info("Connection opened (" + this.connection.toString() + ").");
      }
      return true;
    }
    catch (QueryException exception)
    {
      log.log(Level.ERROR, "Failed to open connection (" + this.connection.toString() + ").", exception);
      throw new ConnectionException(exception);
    }
  }
  
  void closeConnection()
    throws ConnectionException
  {
    closeConnection(false);
  }
  
  /**
   * The password is cleared only after a successful close. If close throws, the logon properties
   * are left untouched.
   */
  void closeConnection(boolean clearPassword)
    throws ConnectionException
  {
    try
    {
      this.connection.close();
    }
    catch (QueryException exception)
    {
      log.log(Level.ERROR, "Failed to close connection (" + this.connection.toString() + ").", exception);
      throw new ConnectionException(exception);
    }
    if (clearPassword) {
      clearPasswordLogonInfo();
    }
    if (log.isInfoEnabled()) {
      log.info("Connection closed (" + this.connection.toString() + ").");
    }
  }
  
  /**
   * Reads the server property "Quote Prefix". A missing property, a value that is not a StringValue, or
   * a query failure all yield an empty string.
   */
  String getQuoteCharacter()
  {
    try
    {
      // Reads the server properties, not the logon properties that the other accessors use.
      ConnectionProperty property = (ConnectionProperty)this.connection.getServerProperties().findByName("Quote Prefix");
      if (property == null) {
        return "";
      }
      Value value = property.getValue();
      if ((value instanceof StringValue)) {
        return ((StringValue)value).getString();
      }
      return "";
    }
    catch (QueryException exception)
    {
      log.log(Level.WARN, "Exception in DatabaseConnection.getQuoteCharFromServer().", exception);
    }
    return "";
  }
  
  /**
   * Does nothing if the connection is already open. Otherwise it opens under STRICT, so a failure
   * propagates as ConnectionException, then closes again when closeAfterOpen is true. That close
   * keeps the password.
   */
  void reopen(boolean closeAfterOpen)
    throws ConnectionException
  {
    if (isOpen()) {
      return;
    }
    openConnection(ErrorPolicy.STRICT, false);
    if (closeAfterOpen) {
      closeConnection();
    }
  }
  
  /**
   * Sets to null the value of each logon property that has flag 8 set and flag 1 clear; for
   * example flags 8 are cleared and flags 9 are kept. A failure on one property is logged and the
   * loop moves on, while a failure fetching the collection is logged and ends the method.
   */
  void clearPasswordLogonInfo()
  {
    try
    {
      CrystalAssert.assertTrue(this.connection != null);
      for (Iterator iterator = this.connection.getLogonProperties().iterator(); iterator.hasNext();)
      {
        ConnectionProperty property = (ConnectionProperty)iterator.next();
        int flags = property.getFlags();
        // flag 8 marks a password value (see setStringProperty)
        if (((flags & 0x8) != 0) && ((flags & 0x1) == 0)) {
          try
          {
            property.setValue(null);
          }
          catch (QueryException innerException)
          {
            log.log(Level.WARN, "Exception in DatabaseConnection.clearPasswordLogonInfo().", innerException);
          }
        }
      }
    }
    catch (QueryException exception)
    {
      log.log(Level.WARN, "Exception in DatabaseConnection.clearPasswordLogonInfo().", exception);
    }
  }
  
  /**
   * Returns the named logon property's string, or an empty string when the property is missing or
   * holds a non-string value, so callers can test length() instead of null.
   */
  String getStringProperty(String name)
    throws QueryException
  {
    String result = new String();
    ConnectionProperty property = (ConnectionProperty)this.connection.getLogonProperties().findByName(name);
    if (property != null)
    {
      Value value = property.getValue();
      if ((value instanceof StringValue)) {
        result = ((StringValue)value).getString();
      }
    }
    return result;
  }
  
  /**
   * Creates and adds the property under this name if it is absent, then overwrites its type, flags
   * and value. Flags are replaced outright, so an existing property with flags 9 ends up with 8 as
   * a password or 0 otherwise.
   */
  void setStringProperty(String name, String value, boolean isPassword)
    throws QueryException
  {
    PropertyCollection properties = this.connection.getLogonProperties();
    ConnectionProperty property = (ConnectionProperty)properties.findByName(name);
    if (property == null)
    {
      property = this.connection.getObjectFactory().createConnectionProperty();
      property.setName(name);
      properties.add(property);
    }
    property.setValueType(ValueType.STRING);
    property.setFlags(isPassword ? 8 : 0);
    property.setValue(StringValue.fromString(value));
  }
  
  /**
   * The property must already exist. A value that is not a NumericValue gives 0.
   */
  long getLongProperty(String name)
    throws QueryException
  {
    long result = 0L;
    Value value = ((ConnectionProperty)this.connection.getLogonProperties().findByName(name)).getValue();
    if ((value instanceof NumericValue)) {
      result = ((NumericValue)value).getLong();
    }
    return result;
  }
  
  /**
   * Same create-if-missing path as setStringProperty, but the flags are left as they are.
   */
  void setLongProperty(String name, long value)
    throws QueryException
  {
    PropertyCollection properties = this.connection.getLogonProperties();
    ConnectionProperty property = (ConnectionProperty)properties.findByName(name);
    if (property == null)
    {
      property = this.connection.getObjectFactory().createConnectionProperty();
      property.setName(name);
      properties.add(property);
    }
    property.setValueType(ValueType.NUMBER);
    property.setValue(NumberValue.fromLong(value));
  }
  
  /**
   * Writes only the non-empty arguments, so an empty argument leaves the stored value unchanged.
   * The server type comes from the table only when none is stored yet. An empty password is
   * written only when setEmptyPassword is true. Every argument must be non-null, since each is
   * tested with length().
   */
  void setLogonInfo(String serverName, String databaseName, String userId, String password, boolean setEmptyPassword)
    throws QueryException
  {
    if (getStringProperty("PreQEServerType").length() == 0) {
      setStringProperty("PreQEServerType", this.connection.getServerType(), false);
    }
    if (serverName.length() > 0) {
      setStringProperty("PreQEServerName", serverName, false);
    }
    if (databaseName.length() > 0) {
      setStringProperty("PreQEDatabaseName", databaseName, false);
    }
    if (userId.length() > 0) {
      setStringProperty("User ID", userId, false);
    }
    if ((password.length() > 0) || (setEmptyPassword)) {
      setStringProperty("Password", password, true);
    }
  }
  
  /**
   * Clears all four buffers, then fills serverName from the first key in serverKeys with a
   * non-empty value and databaseName likewise from databaseKeys. Both lists end with Database
   * Name, so that key can supply both. For example, with only DSN and Database Name set,
   * serverName takes DSN and databaseName takes Database Name. userName comes from getUserId, and
   * password stays empty.
   */
  void getServerInfo(StringBuffer serverName, StringBuffer databaseName, StringBuffer userName, StringBuffer password)
    throws QueryException
  {
    serverName.delete(0, serverName.length());
    databaseName.delete(0, databaseName.length());
    userName.delete(0, userName.length());
    password.delete(0, password.length());
    String[] serverKeys = { "Dictionary Location", "PreQEServerName", "DSN", "FILEDSN", "Data Source", "Server", "Database Name" };
    int i = 0;
    while ((i < serverKeys.length) && (serverName.length() == 0))
    {
      serverName.append(getStringProperty(serverKeys[i]));
      if (serverName.length() > 0) {
        break;
      }
      i++;
    }
    String[] databaseKeys = { "PreQEDatabaseName", "DBQ", "Database", "Location", "DB", "Initial Catalog", "Database Name" };
    i = 0;
    while ((i < databaseKeys.length) && (databaseName.length() == 0))
    {
      databaseName.append(getStringProperty(databaseKeys[i]));
      if (databaseName.length() > 0) {
        break;
      }
      i++;
    }
    if ((serverName.length() == 0) && (databaseName.length() > 0)) {
      databaseName = databaseName;
    }
    userName.append(getUserId());
    password.append("");
  }
  
  /**
   * Returns the first non-empty value among the user keys, tried in order, or an empty string if
   * none is set.
   */
  String getUserId()
    throws QueryException
  {
    String userId = "";
    String[] userKeys = { "UserId", "User Id", "UID", "User", "UserName" };
    int i = 0;
    while ((i < userKeys.length) && (userId.length() == 0))
    {
      userId = getStringProperty(userKeys[i]);
      i++;
    }
    return userId;
  }
  
  String getName()
    throws QueryException
  {
    return this.connection.getName();
  }
  
  /**
   * Returns null for a missing connection, an empty name or a missing table-info collection.
   * Otherwise it returns whatever findByName gives for that name.
   */
  TableInfo getCatalogEntry(String name)
    throws QueryException
  {
    if ((this.connection == null) || (name.length() == 0)) {
      return null;
    }
    TableInfoCollection tables = this.connection.getTableInfos();
    if (tables == null) {
      return null;
    }
    return (TableInfo)tables.findByName(name);
  }
}
