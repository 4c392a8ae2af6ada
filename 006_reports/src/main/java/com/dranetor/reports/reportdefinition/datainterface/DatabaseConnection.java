/*
 * Wraps one query-engine Connection together with its DataInterface and manages the connection's
 * lifecycle and logon properties. Opening goes through openInMode, which first asks the
 * connection's session for an already-open connection to reuse and otherwise calls openWithLevel
 * to log on; ensureOpen and close build on these. Logon settings are read and written as named
 * entries in the connection's logon property collection, and each named setter stamps the server
 * type first. The static key lists give the names searched, in order, when reading server,
 * database, user and connection-string values, and the names hidden from getExtraProperties.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.UnmodifiableFormulaValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.Connection;
import com.dranetor.reports.queryengine.IProperty;
import com.dranetor.reports.queryengine.ISession;
import com.dranetor.reports.queryengine.OpenState;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.queryengine.ITable;
import com.dranetor.reports.queryengine.collections.IProperties;
import com.dranetor.reports.queryengine.collections.Properties;
import com.dranetor.reports.queryengine.collections.Tables;

import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DatabaseConnection
{
    // constructors
    public DatabaseConnection(DataInterface _dataSource)
    {
        // Leaves connection null, so methods that use the connection need one set later through
        // copyFrom.
        this(_dataSource, null);
    }

    public DatabaseConnection(DataInterface _dataSource, Connection _connection)
    {
        dataSource = _dataSource;
        connection = _connection;
    }

    // The copy constructor
    public DatabaseConnection(DatabaseConnection original)
    {
        // The copy shares the same Connection object, so opening or closing either wrapper affects
        // both, and equals reports them equal.
        this(original.dataSource, original.connection);
    }

    /**
     * Re-points this wrapper at another wrapper's data source and connection, sharing the
     * Connection rather than creating a new one.
     */
    void copyFrom(DatabaseConnection original)
    {
        dataSource = original.dataSource;
        connection = original.connection;
    }

    public boolean equals(Object obj)
    {
        boolean  result = false;
        if ((obj != null) && (getClass() == obj.getClass()))
        {
            DatabaseConnection dbc = (DatabaseConnection) obj;
            // Equality is connection identity only, so wrappers over different data sources but
            // the same Connection object compare equal.
            result = (connection == dbc.connection);
        }

        return result;
    }

    public int hashCode()
    {
        // Hashes the connection to match equals, which ignores the data source.
        return connection.hashCode();
    }


    boolean isOpen()
    {
        try
        {
            return connection.getOpenState() == OpenState.OPEN;
        }
        catch(QueryEngineException e)
        {
            // A failed state query is logged and reported as not open, so callers go on to try
            // opening.
            LOG.log(Level.WARN, "Exception in DatabaseConnection.isOpen().", e);
        }
        return false;
    }

    boolean isClosed()
    {
        try
        {
            return connection.getOpenState() == OpenState.CLOSED;
        }
        catch(QueryEngineException e)
        {
            // A failed state query reports closed here, so both isOpen and isClosed treat an
            // unreadable state as not open.
            LOG.log(Level.WARN, "Exception in DatabaseConnection.isClosed().", e);
        }
        return true;
    }

    boolean open(JoinType _lockMode, boolean _reportMainConnection) throws ConnectionException, QueryEngineException
    {
        // Opens with the shared-pointer flag off; returns true only when this call performed the
        // logon.
        return openInMode(_lockMode, _reportMainConnection, false);
    }

    boolean openInMode(JoinType _lockMode, boolean _reportMainConnection, boolean _flagIfAttachedSharedPtrOpen) throws ConnectionException, QueryEngineException
    {
        boolean  result = false;

        if (isOpen())
        {
            // Already open, so there is nothing to do; false tells the caller that this call did
            // not open the connection.
            return result; // false
        }

        ISession connService = connection.getSession();

        Object envOpStatus = null;
        // The session may return a connection it already tracks for the same logon. If that
        // connection is open, it replaces ours and the method returns false, because no new logon
        // happened.
        Connection alreadyOpen = (Connection) connService.logon(connection, DataInterface.getDefaultMode(), false);

        if (alreadyOpen != null)
        {
            if (alreadyOpen.getOpenState() == OpenState.OPEN)
            {
                connection = alreadyOpen;
                return result; // false
            }
        }

        int openFlags = 0;
        boolean  errorOccured = false;

        // RIGHT skips opening. For other modes, openWithLevel does the logon with no flags and its
        // result is returned; a ConnectionException from it is rethrown only for INNER.
        if (_lockMode != JoinType.RIGHT)
        {
            try
            {
                errorOccured = !DatabaseConnection.this.openWithLevel(openFlags);
                if (!errorOccured)
                {
                    result = true;
                }
                return result;
            }
            catch (ConnectionException ce)
            {
                if (_lockMode == JoinType.INNER)
                {
                    LOG.error(ce);
                    throw ce;
                }
            }
        }

        Assertions.check(false);
        return result;
    }

    boolean openWithLevel(int _openFlags) throws ConnectionException, QueryEngineException
    {
        Assertions.check(connection != null);

        try
        {
            connection.logonWithFlags(_openFlags);
            if (LOG.isInfoEnabled())
            {
                LOG.info("Connection opened (" + connection.toString() + ").");
            }
        }
        catch (QueryEngineException qee)
        {
            LOG.log(Level.ERROR, "Failed to open connection (" + connection.toString() + ").", qee);
            // Query-engine failures are logged with the connection text and rethrown as
            // ConnectionException, which openInMode handles according to the lock mode.
            throw new ConnectionException(qee);
        }

        boolean  result = true;
        Object envOpStatus = null;
        ISession connService = connection.getSession();
        // After logging on, an open connection the session already holds is adopted and the result
        // becomes false. If the session returns a connection that is not open, that connection is
        // logged on again through the session and must turn out to be this very connection.
        Connection alreadyOpenConn = (Connection) connService.logon(connection, DataInterface.getDefaultMode(), false);

        if (alreadyOpenConn != null)
        {
            if (alreadyOpenConn.getOpenState() == OpenState.OPEN)
            {
                connection = alreadyOpenConn;
                result = false;
            }
            else
            {
                Object errTitle = null;
                Connection sharedConn = (Connection) connService.logon(alreadyOpenConn, DataInterface.getDefaultMode(), false);

                Assertions.check(sharedConn != null);
                Assertions.check(connection == sharedConn);
            }
        }

        return result;
    }

    void close() throws ConnectionException
    {
        // Closes without clearing passwords; closeConnection(true) also wipes the password logon
        // values.
        closeConnection(false);
    }

    void closeConnection(boolean _clearPasswordsAfterClose) throws ConnectionException
    {
        try
        {
            connection.close();
        }
        catch (QueryEngineException qee)
        {
            LOG.log(Level.ERROR, "Failed to close connection (" + connection.toString() + ").", qee);
            // On failure the exception propagates before any password clearing or info logging.
            throw new ConnectionException(qee);
        }
        if (_clearPasswordsAfterClose)
        {
            clearPasswords();
        }
        if (LOG.isInfoEnabled())
        {
            LOG.info("Connection closed (" + connection.toString() + ").");
        }
    }

    String getQuoteCharacter()
    {
        try
        {
            // Reads the quote prefix from the database info properties; a missing entry, a
            // non-string value or a query-engine error all yield an empty string.
            IProperty  qcpi = (IProperty) connection.getDatabaseInfoProperties().getByName("Quote Prefix");
            if (qcpi == null)
            {
                return "";
            }
            UnmodifiableFormulaValue  v = qcpi.getValue();
            if (!(v instanceof StringValue))
            {
                return "";
            }
            return ((StringValue) v).getString();
        }
        catch (QueryEngineException qee)
        {
            LOG.log(Level.WARN, "Exception in DatabaseConnection.getQuoteCharFromServer().", qee);
        }
        return "";
    }

    void ensureOpen(boolean _closeConnectionIfWeOpenIt) throws ConnectionException, QueryEngineException
    {
        if (isOpen())
        {
            return;
        }
        // INNER makes an open failure throw. When the flag is set and this call did the opening,
        // the connection is closed again, so a connection this call opened is not left open; a
        // reused open connection stays open.
        boolean opened = open(JoinType.INNER, false);
        if (_closeConnectionIfWeOpenIt && opened)
        {
            close();
        }
    }

    void clearPasswords()
    {
        try
        {
            Assertions.check(connection != null);
            IProperties connPI = connection.getLogonProperties();
            Iterator pit = connPI.iterator();
            while (pit.hasNext())
            {
                IProperty piEntry = (IProperty) pit.next();
                int qfmei = piEntry.getFlags();
                // Only entries that carry flag bit 8, the bit setStringProperty sets for
                // passwords, and have bit 1 clear get their value reset to null. A failure on one
                // entry is logged, and the loop moves on.
                if ((qfmei & 8) != 0)
                {
                    if ((qfmei & 1) == 0)
                    {
                        try
                        {
                            piEntry.setValue(null);
                        }
                        catch (QueryEngineException qee)
                        {
                            LOG.log(Level.WARN, "Exception in DatabaseConnection.clearPasswordLogonInfo().", qee);
                        }
                    }
                }
            }
        }
        catch (QueryEngineException qee)
        {
            // A failure while getting or walking the logon properties is only logged, so clearing
            // passwords never throws.
            LOG.log(Level.WARN, "Exception in DatabaseConnection.clearPasswordLogonInfo().", qee);
        }
    }

    public IProperties getExtraProperties() throws QueryEngineException
    {
        // Collects the logon properties whose names match none of the database, server, user,
        // connection-string or password keys, compared ignoring case. For example, a property
        // named uid is dropped by the USER_KEYS entry UID, while a property named Timeout is kept.
        IProperties  result = new Properties(false);
        Iterator itPI = connection.getLogonProperties().iterator();
        while (itPI.hasNext())
        {
            boolean  hidden = false;
            IProperty  piEntry = (IProperty) itPI.next();
            String name = piEntry.getName();
            for (int i = 0; i < DATABASE_KEYS.length; ++i)
            {
                if (name.equalsIgnoreCase(DATABASE_KEYS[i]))
                {
                    hidden = true;
                    break;
                }
            }
            if (hidden)
            {
                continue;
            }
            for (int i = 0; i < SERVER_KEYS.length; ++i)
            {
                if (name.equalsIgnoreCase(SERVER_KEYS[i]))
                {
                    hidden = true;
                    break;
                }
            }
            if (hidden)
            {
                continue;
            }
            for (int i = 0; i < USER_KEYS.length; ++i)
            {
                if (name.equalsIgnoreCase(USER_KEYS[i]))
                {
                    hidden = true;
                    break;
                }
            }
            if (hidden)
            {
                continue;
            }
            for (int i = 0; i < CONNECTION_STRING_KEYS.length; ++i)
            {
                if (name.equalsIgnoreCase(CONNECTION_STRING_KEYS[i]))
                {
                    hidden = true;
                    break;
                }
            }
            if (hidden)
            {
                continue;
            }
            for (int i = 0; i < PASSWORD_KEYS.length; ++i)
            {
                if (name.equalsIgnoreCase(PASSWORD_KEYS[i]))
                {
                    hidden = true;
                    break;
                }
            }
            if (hidden)
            {
                continue;
            }
            result.add(piEntry);
        }
        return result;
    }

    String getStringProperty(String _name) throws QueryEngineException
    {
        // Returns an empty string when the property is absent or not a string value, so callers
        // test the length rather than null.
        String  result = new String();
        IProperty  pi = (IProperty) connection.getLogonProperties().getByName(_name);
        if (pi != null)
        {
            UnmodifiableFormulaValue  value = pi.getValue();
            if (value instanceof StringValue)
            {
                result = ((StringValue) value).getString();
            }
        }
        return result;
    }

    void setStringProperty(String _name, String _value, boolean _isPassword) throws QueryEngineException
    {
        IProperties props = connection.getLogonProperties();
        IProperty pi = (IProperty) props.getByName(_name);
        // A missing property is created from the session, named and added to the logon collection
        // before its type and value are set.
        if (pi == null)
        {
            pi = connection.getSession().getSessionProperty();
            pi.setName(_name);
            props.add(pi);
        }
        pi.setValueType(ValueType.STRING);
        // Flag 8 marks the value as a password, which clearPasswords later looks for; non-password
        // writes clear all flags.
        pi.setFlags(_isPassword ? 8: 0);
        pi.setValue(StringValue.fromString(_value));
    }

    void setObjectProperty(String _name, Object _value) throws QueryEngineException
    {
        IProperties props = connection.getLogonProperties();
        IProperty pi = (IProperty) props.getByName(_name);
        if (pi == null)
        {
            pi = connection.getSession().getSessionProperty();
            pi.setName(_name);
            props.add(pi);
        }
        pi.setValueType(ValueType.OBJECT);
        pi.setFlags(0);
        pi.setObjectValue(_value);
    }

    void setBooleanProperty(String _name, BooleanValue _value) throws QueryEngineException
    {
        IProperties props = connection.getLogonProperties();
        IProperty pi = (IProperty) props.getByName(_name);
        if (pi == null)
        {
            pi = connection.getSession().getSessionProperty();
            pi.setName(_name);
            props.add(pi);
        }
        pi.setValueType(ValueType.BOOLEAN);
        pi.setFlags(0);
        pi.setValue(_value);
    }

    long getLongProperty(String _name) throws QueryEngineException
    {
        // Returns 0 when the property value is not numeric.
        long result = 0L;

        IProperty piInfo = (IProperty) connection.getLogonProperties().getByName(_name);
        UnmodifiableFormulaValue nValue = piInfo.getValue();

        if (nValue instanceof NumericValue)
        {
            result = ((NumericValue) nValue).getLong();
        }

        return result;
    }

    Object getPropertyValue(String _name) throws QueryEngineException
    {
        IProperty pi = (IProperty) connection.getLogonProperties().getByName(_name);
        if (pi != null)
        {
            return pi.getObjectValue();
        }
        else
        {
            return null;
        }
    }


    void setLongProperty(String _name, long _value) throws QueryEngineException
    {
        IProperties props = connection.getLogonProperties();
        IProperty pi = (IProperty) props.getByName(_name);
        if (pi == null)
        {
            pi = connection.getSession().getSessionProperty();
            pi.setName(_name);
            props.add(pi);
        }
        // Unlike the string, object and boolean setters, this one leaves the flags of an existing
        // entry as they were.
        pi.setValueType(ValueType.NUMBER);

        pi.setValue(NumberValue.fromLong(_value));
    }

    void ensureServerType() throws QueryEngineException
    {
        // Fills PreQEServerType from the connection's database type only when it is unset or
        // empty, so an existing value is kept; each named setter that follows calls this first.
        String st = getStringProperty("PreQEServerType");
        if (st.length() == 0)
        {
            setStringProperty("PreQEServerType", connection.getDatabaseType(), false);
        }
    }

    void setServerName(String _serverName) throws QueryEngineException
    {
        ensureServerType();
        setStringProperty("PreQEServerName", _serverName, false);
    }

    void setDatabaseName(String _databaseName) throws QueryEngineException
    {
        ensureServerType();
        setStringProperty("Database", _databaseName, false);
    }

    void setUserId(String _userId) throws QueryEngineException
    {
        ensureServerType();
        setStringProperty("User ID", _userId, false);
    }

    void setPassword(String _password) throws QueryEngineException
    {
        ensureServerType();
        setStringProperty("Password", _password, true);
    }

    void setConnectionString(String _connectionString) throws QueryEngineException
    {
        ensureServerType();
        setStringProperty("JDBC Connection String", _connectionString, false);
    }

    void setCredentials(
        String _serverName,
        String _databaseName,
        String _userId,
        String _password,
        boolean _useEmptyPassword)
            throws QueryEngineException
    {
        // Empty values are skipped; the password is also written when
        // _useEmptyPassword is set.

        ensureServerType();
        if (_serverName.length() > 0)
        {
            setStringProperty("PreQEServerName", _serverName, false);
        }
        if (_databaseName.length() > 0)
        {
            setStringProperty("Database", _databaseName, false);
        }
        if (_userId.length() > 0)
        {
            setStringProperty("User ID", _userId, false);
        }
        if ((_password.length() > 0) || _useEmptyPassword)
        {
            setStringProperty("Password", _password, true);
        }
    }

    void appendConnectionString(StringBuffer _cs) throws QueryEngineException
    {
        String  csid = "";
        // Appends the first non-empty value among CONNECTION_STRING_KEYS, or nothing when all of
        // them are empty.
        for (int i = 0; (i < CONNECTION_STRING_KEYS.length) && (csid.length() == 0); ++i)
        {
            csid = getStringProperty(CONNECTION_STRING_KEYS[i]);
        }
        _cs.append(csid);
    }

    void fillConnectionInfo(StringBuffer _serverName,
                            StringBuffer _databaseName,
                            StringBuffer _userId,
                            StringBuffer _password)
        throws QueryEngineException
    {
        // The four buffers are emptied first, so each one returns only what this call finds.
        _serverName.delete(0, _serverName.length());
        _databaseName.delete(0, _databaseName.length());
        _userId.delete(0, _userId.length());
        _password.delete(0, _password.length());

        // The first non-empty server key wins, in array order. For example, with DSN empty but
        // Data Source set to srv1, the server name becomes srv1.
        for (int i = 0; (i < SERVER_KEYS.length) && (_serverName.length() == 0); ++i)
        {
            _serverName.append(getStringProperty(SERVER_KEYS[i]));
            if (_serverName.length() > 0)
            {
                break;
            }
        }

        for (int i = 0; (i < DATABASE_KEYS.length) && (_databaseName.length() == 0); ++i)
        {
            _databaseName.append(getStringProperty(DATABASE_KEYS[i]));
            if (_databaseName.length() > 0)
            {
                break;
            }
        }

        // With no server value, the database value stands in. For example, when only DBQ is set to
        // sales.db, both buffers end up holding sales.db.
        if ((_serverName.length() == 0) && (_databaseName.length() > 0))
        {
            _serverName.append(_databaseName);
        }

        _userId.append(getUserId());

        // The password buffer is always returned empty; the stored password is never copied out
        // here.
        _password.append("");
    }

    String getUserId() throws QueryEngineException
    {
        String  result = "";
        // Tries USER_KEYS in order and stops at the first non-empty value; returns an empty string
        // when none is set.
        for (int i = 0; (i < USER_KEYS.length) && (result.length() == 0); ++i)
        {
            result = getStringProperty(USER_KEYS[i]);
        }
        return result;
    }

    String getServerType() throws QueryEngineException
    {
        String  st = null;
        st = connection.getDatabaseType();
        return st;
    }

    ITable getTableField(String _tableName) throws QueryEngineException
    {
        // Returns null for a missing connection, an empty table name, or a connection without a
        // table collection.
        if ((connection == null) || (_tableName.length() == 0))
        {
            return null;
        }

        Tables fields = connection.getTableFields();
        if (fields == null)
        {
            return null;
        }

        return (ITable) fields.getByName(_tableName);
    }

    Connection getConnection()
    {
        return connection;
    }

    /**
     * Each key list is searched in order, and the first non-empty value wins; every name in these
     * lists is also hidden from getExtraProperties.
     */
    private static final String[] CONNECTION_STRING_KEYS =
    {
        "JDBC CONNECTION STRING",
    };

    /**
     * Database Name appears both here and in DATABASE_KEYS, so fillConnectionInfo can fill both
     * buffers from it.
     */
    private static final String[] SERVER_KEYS =
    {
        "Dictionary Location",
        "PreQEServerName",
        "DSN",
        "FILEDSN",
        "Data Source",
        "Server",
        "Database Name",
        "JNDI Data Source Name",
        "Connection URL",
    };

    private static final String[] DATABASE_KEYS =
    {
        "PreQEDatabaseName",
        "DBQ",
        "Database",
        "Location",
        "DB",
        "Initial Catalog",
        "Database Name",
    };

    private static final String[] USER_KEYS =
    {
        "UserId",
        "User Id",
        "UID",
        "User",
        "UserName"
    };

    private static final String[] PASSWORD_KEYS =
    {
        "Password"
    };

    // data members
    private Connection connection = null;
    private DataInterface dataSource = null;

    private final static Logger LOG = Logger.getLogger("com.dranetor.reports.reportdefinition.datainterface");
}
