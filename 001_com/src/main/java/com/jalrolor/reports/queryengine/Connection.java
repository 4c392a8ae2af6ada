/*
 * Connects a session to a database driver loaded by reflection and tracks an open state of CLOSED,
 * OPENING or OPEN. It serves driver-backed metadata (tables, fields, links, indexes, parameters)
 * and a set of capability properties. logon passes the logon properties, binary logon data and
 * current directory to the driver and keeps the handle it returns; each later driver call gets
 * that handle back. Most public driver calls require OPEN and a loaded driver. openRowset turns
 * command text, a table or another object into a rowset, replacing {?name} placeholders first.
 * writeToArchive and loadFromArchive persist the driver name, properties, tables, expression
 * fields, binary logon data and parameters in one fixed record order.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.CommonResources;
import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.BusinessViewReportException;
import com.jalrolor.reports.common.archive.DictionaryReportException;
import com.jalrolor.reports.common.archive.IInputRecordArchive;
import com.jalrolor.reports.common.archive.IOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.archive.RecordType;
import com.jalrolor.reports.common.archive.UniverseReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.engine.Engine;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.collections.Fields;
import com.jalrolor.reports.queryengine.collections.ForeignKeyInfoItems;
import com.jalrolor.reports.queryengine.collections.IProperties;
import com.jalrolor.reports.queryengine.collections.ISupportSchemaRowset;
import com.jalrolor.reports.queryengine.collections.ITables;
import com.jalrolor.reports.queryengine.collections.ParameterValues;
import com.jalrolor.reports.queryengine.collections.Parameters;
import com.jalrolor.reports.queryengine.collections.Properties;
import com.jalrolor.reports.queryengine.collections.Tables;
import com.jalrolor.reports.queryengine.driver.DbInfoType;
import com.jalrolor.reports.queryengine.driver.IDatabaseDriver;
import com.jalrolor.reports.queryengine.driver.LogonInfo;
import com.jalrolor.reports.queryengine.driver.LogonOptions;
import com.jalrolor.reports.queryengine.driver.StillExecutingException;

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

/**
 * Subclasses customize behaviour through the hooks onOpening, onDriverChanged, onAttachRowset,
 * onResync and findRowset, which do nothing or return null in this class.
 */
public class Connection extends com.jalrolor.reports.queryengine.QEBaseWithDependencies
    implements com.jalrolor.reports.queryengine.IConnection,
    com.jalrolor.reports.queryengine.IQEPersist
{

    /**
     * Command text that starts with this prefix is not run as a query: openRowset strips the
     * prefix and passes the rest to findRowset, so "#QE:abc" looks up "abc".
     */
    protected static String queryPrefix = "#QE:";
    /**
     * Names of the logon properties that the user id and password accessors read and write.
     */
    private static final String USER_ID_PROPERTY = "UserID";
    private static final String PASSWORD_PROPERTY = "Password";
    protected String name;
    protected String description;
    protected String source;
    protected int timeout;
    protected String databaseType;
    protected String serverName;
    /**
     * OPENING means the driver's logon threw StillExecutingException; getOpenState finishes that
     * logon later by calling logon again.
     */
    protected com.jalrolor.reports.queryengine.OpenState state;
    protected String databaseDriverName;
    protected boolean loaded = false;
    protected com.jalrolor.reports.queryengine.driver.IDatabaseDriver driver;
    /**
     * Handle returned by driver.logon; driver calls made after logon pass it back, and logoff sets
     * it to null again after releasing it.
     */
    protected Object driverLogonData;
    /**
     * Weak keys with null values serve as a set of the tables and expression fields bound to this
     * connection; registering an object does not keep it alive, and detachTables moves every entry
     * to another connection.
     */
    protected java.util.Map tableRegistry;
    /**
     * Capability properties built from driver info queries; null until first needed, and rebuilt
     * by mergeDriverProperties on logon and resync.
     */
    protected com.jalrolor.reports.queryengine.collections.Properties driverProperties;
    protected com.jalrolor.reports.queryengine.collections.Properties logonProperties;
    protected com.jalrolor.reports.queryengine.collections.Tables tables;
    /**
     * Weak-keyed set of the expression fields created or loaded on this connection; getFields and
     * writeToArchive read its keys.
     */
    protected java.util.Map expressionFields;
    /**
     * Only stored through setProperty and exported by toPropertyMap.
     */
    protected int lastExpressionNameSuffix;
    protected String currentDirectory;
    /**
     * setBinaryLogonData and getBinaryLogonData copy the array, so callers never share it with
     * this connection.
     */
    protected byte binaryLogonData[];
    /**
     * loadFromArchive sets this to true; otherwise it changes only through setOffline or
     * setProperty.
     */
    protected boolean offline;
    /**
     * Null until getParameters, loadParameters, setParameters or loadFromArchive fills it; outside
     * loading it is kept read-only.
     */
    protected Parameters parameters;
    /**
     * Flag values for isCompatible: matchOptionsFlag (bit 1) also asks the driver to compare
     * credentials.
     */
    public static int noMatchFlags = 0;
    public static int matchOptionsFlag = 1;
    /**
     * Holds at most one rowset keyed by its command text, because openRowset stores a new one only
     * when the cache is empty.
     */
    protected java.util.Map rowsetCache;

    /**
     * Starts CLOSED with no driver. name, description, source and timeout keep their Java defaults
     * of null and 0.
     */
    public Connection(com.jalrolor.reports.queryengine.Session session)
    {
        super(session);
        databaseType = "";
        serverName = "";
        state = com.jalrolor.reports.queryengine.OpenState.CLOSED;
        databaseDriverName = null;
        driver = null;
        driverLogonData = null;
        tableRegistry = new WeakHashMap();
        driverProperties = null;
        logonProperties = null;
        tables = null;
        expressionFields = new WeakHashMap();
        lastExpressionNameSuffix = 0;
        currentDirectory = "";
        binaryLogonData = null;
        offline = false;
        parameters = null;
        rowsetCache = new HashMap();
    }

    /**
     * Applies each entry through setProperty in the map's iteration order; the call sits in the
     * for-update clause, so it runs after key and value are read. An unknown key throws unless
     * ignoreUnknown, and the entries applied before it stay applied.
     */
    public void setProperties(Map<String, Object> properties, boolean ignoreUnknown)
    {
        String key;
        Object value;
        for(Iterator it = properties.entrySet().iterator(); it.hasNext(); setProperty(key, value, ignoreUnknown))
        {
            java.util.Map.Entry entry = (java.util.Map.Entry)it.next();
            key = (String)entry.getKey();
            value = entry.getValue();
        }

    }

    /**
     * Accepts the same seven keys that toPropertyMap writes. A value of the wrong type turns the
     * ClassCastException into an IllegalArgumentException that names the key.
     */
    private void setProperty(String key, Object value, boolean ignoreUnknown)
    {
        try
        {
            if("serverName".equals(key))
                serverName = (String)value;
            else
            if("databaseDriverName".equals(key))
                databaseDriverName = (String)value;
            else
            if("databaseType".equals(key))
                databaseType = (String)value;
            else
            if("binaryLogonData".equals(key))
            {
                // Cloned so that later changes to the caller's array do not reach this connection.
                binaryLogonData = value != null ? ((byte[])value).clone() : null;
            } else
            {
                if("currentDirectory".equals(key))
                {
                    currentDirectory = (String)value;
                    return;
                }
                if("lastExpressionNameSuffix".equals(key))
                {
                    lastExpressionNameSuffix = ((Integer)value).intValue();
                    return;
                }
                if("offline".equals(key))
                {
                    offline = ((Boolean)value).booleanValue();
                    return;
                }
                if(!ignoreUnknown)
                    throw new IllegalArgumentException("Unknown property: " + key);
            }
        }
        catch(ClassCastException e1)
        {
            throw new IllegalArgumentException("Invalid value type for property: " + key, e1);
        }
    }

    /**
     * Snapshot of exactly the keys setProperty accepts, so setProperties(toPropertyMap(), false)
     * restores them; the returned map itself cannot be modified.
     */
    public Map<String, Object> toPropertyMap()
    {
        Map props = new HashMap();
        props.put("serverName", serverName);
        props.put("databaseDriverName", databaseDriverName);
        props.put("databaseType", databaseType);
        props.put("binaryLogonData", binaryLogonData);
        props.put("currentDirectory", currentDirectory);
        props.put("lastExpressionNameSuffix", Integer.valueOf(lastExpressionNameSuffix));
        props.put("offline", Boolean.valueOf(offline));
        return Collections.unmodifiableMap(props);
    }

    /**
     * Leaves out databaseType, serverName and databaseDriverName when they are null or empty; for
     * example, a connection with server "db1" and nothing else set gives
     * "Connection:<serverName=db1><state=...>".
     */
    public String toString()
    {
        java.lang.StringBuilder builder = new StringBuilder("Connection:");
        if(databaseType != null && databaseType.length() > 0)
            builder.append("<databaseType=" + databaseType + ">");
        if(serverName != null && serverName.length() > 0)
            builder.append("<serverName=" + serverName + ">");
        builder.append("<state=");
        builder.append(state.toString());
        builder.append(">");
        if(databaseDriverName != null && databaseDriverName.length() > 0)
            builder.append("<databaseDriverName=" + databaseDriverName + ">");
        return builder.toString();
    }

    /**
     * When no name is set it first calls the onDriverChanged hook; that hook does nothing in this
     * class, so null or "" is returned.
     */
    public String getDatabaseDriverName()
        throws QueryEngineException
    {
        if(databaseDriverName == null || databaseDriverName.length() == 0)
            onDriverChanged();
        return databaseDriverName;
    }

    /**
     * Allowed only while CLOSED. Type, name, driver and capability properties are cleared first,
     * so a null or empty name leaves no driver at all. A load failure is swallowed: the name stays
     * set with driver null, and logon retries loadDriver from that name.
     */
    public void changeDatabaseDriver(String driverName)
        throws QueryEngineException
    {
        if(!isClosed())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "CannotChangeDbDriverWhenConnectionOpen");
        databaseType = "";
        databaseDriverName = null;
        driver = null;
        driverProperties = null;
        if(driverName == null || driverName.length() == 0)
            return;
        databaseDriverName = driverName;
        try
        {
            driver = loadDriver();
        }
        catch(Throwable ignored) { }
    }

    com.jalrolor.reports.queryengine.driver.IDatabaseDriver getDriver()
    {
        return driver;
    }

    /**
     * Asks the driver for its name only while the cached type is empty; throws
     * NoDatabaseDriverSpecified when no driver is loaded.
     */
    public String getDatabaseType()
        throws QueryEngineException
    {
        if(databaseType == null || databaseType.length() == 0)
            databaseType = fetchDatabaseType();
        return databaseType;
    }

    /**
     * An empty name is derived again from the logon properties, not from the driver, so the result
     * can still be empty.
     */
    public String getServerName()
        throws QueryEngineException
    {
        if(serverName == null || serverName.length() == 0)
            resolveServerName();
        return serverName;
    }

    /**
     * Created on first access, so callers never see null.
     */
    public IProperties getLogonProperties()
    {
        if(logonProperties == null)
            logonProperties = new Properties(false);
        return logonProperties;
    }

    public String getLogonPropertiesText()
    {
        return getLogonProperties().toString();
    }

    /**
     * Allowed only while CLOSED. Adds the properties given by the text, then recomputes
     * serverName, because the server name is read from logon properties such as "DSN" or "Server".
     */
    public void setLogonPropertiesText(String text)
        throws QueryEngineException
    {
        if(!isClosed())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "CannotChangeLogonInfoWhenConnectionOpen");
        getLogonProperties().addProperty(text);
        resolveServerName();
    }

    /**
     * Does nothing unless CLOSED, so an OPEN or OPENING connection is left alone. Bit 1 of options
     * lets the driver prompt: options 3 allows prompting, options 2 does not.
     */
    public void reconnect(int options)
        throws QueryEngineException
    {
        if(isClosed() == false)
            return;
        boolean promptOnFailure = (options & 1) != 0;
        logon(promptOnFailure);
    }

    /**
     * Logs on without prompting when the connection is closed; an open one stays as it is.
     */
    public void connect()
        throws QueryEngineException
    {
        reconnect(0);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String connectionName)
    {
        name = connectionName;
    }

    public void setDescription(String connectionDescription)
    {
        description = connectionDescription;
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(String connectionSource)
    {
        source = connectionSource;
    }

    /**
     * The timeout in seconds, kept for the driver to read when it logs on.
     */
    public void setTimeout(int timeoutSeconds)
    {
        timeout = timeoutSeconds;
    }

    public int getTimeout()
    {
        return timeout;
    }

    /**
     * The user id is the logon property "UserID"; null when the logon properties have none or
     * it holds no text.
     */
    public String getUserId()
        throws QueryEngineException
    {
        return logonPropertyText(USER_ID_PROPERTY);
    }

    /**
     * Adds the UserID property if it is missing, then stores the text as a StringValue, even when
     * the text is null.
     */
    public void setUserId(String userId)
        throws QueryEngineException
    {
        setLogonPropertyText(USER_ID_PROPERTY, userId);
    }

    /**
     * The password is the logon property "Password"; null when the logon properties have none.
     */
    public String getPassword()
        throws QueryEngineException
    {
        return logonPropertyText(PASSWORD_PROPERTY);
    }

    /**
     * Null when the property is absent or when its value is not a StringValue.
     */
    private String logonPropertyText(String propertyName)
        throws QueryEngineException
    {
        Object property = getLogonProperties().getByName(propertyName);
        if(property == null)
            return null;
        com.jalrolor.reports.common.value.CrystalValue value = ((IProperty)property).getValue();
        return value instanceof StringValue ? ((StringValue)value).getString() : null;
    }

    private void setLogonPropertyText(String propertyName, String text)
        throws QueryEngineException
    {
        IProperties properties = getLogonProperties();
        if(!properties.hasProperty(propertyName))
            properties.addProperty(propertyName);
        ((IProperty)properties.getByName(propertyName)).setValue(StringValue.fromString(text));
    }

    /**
     * A CLOSED connection is left alone. While OPENING it first runs the onOpening hook, ignoring
     * any failure, and returns if that left the connection CLOSED. Otherwise it logs off, marks
     * CLOSED and tells the session. The driver must already be set, as asserted.
     */
    public void disconnect()
        throws QueryEngineException
    {
        if(isClosed())
            return;
        CrystalAssert.assertTrue(driver != null);
        if(state == com.jalrolor.reports.queryengine.OpenState.OPENING)
        {
            try
            {
                onOpening();
            }
            catch(com.jalrolor.reports.queryengine.QueryEngineException err) { }
            if(isClosed())
                return;
        }
        CrystalAssert.assertTrue(getDriverLogonData() != null);
        logoff();
        state = com.jalrolor.reports.queryengine.OpenState.CLOSED;
        session.onConnectionClosed(this);
    }

    /**
     * Hook run by disconnect on an OPENING connection; it does nothing here.
     */
    public void onOpening()
        throws QueryEngineException
    {
    }

    /**
     * Reading the state of an OPENING connection resumes the logon with prompting allowed, so this
     * call can itself open or close the connection, leave it OPENING, or throw.
     */
    public com.jalrolor.reports.queryengine.OpenState getOpenState()
        throws QueryEngineException
    {
        if(state == com.jalrolor.reports.queryengine.OpenState.OPENING)
            completeLogon();
        return state;
    }

    /**
     * The table collection is created on first access and then reused.
     */
    public ITables getTables()
        throws QueryEngineException
    {
        if(tables == null)
            tables = new Tables(this);
        return tables;
    }

    public ICollectionBase getSupportedCollection()
        throws QueryEngineException
    {
        return null;
    }

    /**
     * Checks run in this order: non-empty text, OPEN state, then the ExpressionsSupported
     * capability. The new field goes into expressionFields, for getFields and saving, and into
     * tableRegistry, for detachTables.
     */
    public com.jalrolor.reports.queryengine.IExpressionField createExpressionField(String text, String lcid, com.jalrolor.reports.queryengine.FieldInfo field)
        throws QueryEngineException
    {
        if(text == null || text.length() == 0)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidSQLcommand");
        if(!isOpen())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "ConnectionNotOpen");
        if(!supportsFeature(com.jalrolor.reports.queryengine.DatabaseInfoType.expressionsSupported))
            throw new QueryEngineException(QueryEngineResources.getFactory(), "SqlExpressionsNotSupported");
        ExpressionField f = new ExpressionField(this, text, lcid, field);
        expressionFields.put(f, null);
        registerTable(f);
        return f;
    }

    /**
     * Each table argument may be an ITable, a name looked up through getTables, or null. Any other
     * type is treated as null, and so is a name that is not found. Both checks (OPEN state and a
     * loaded driver) come before the lookup.
     */
    public ICollectionBase getLinks(Object ptable, Object ftable)
        throws QueryEngineException
    {
        if(!isOpen())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "ConnectionNotOpen");
        if(driver == null)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        ITable p = null;
        ITable f = null;
        if(ptable != null)
        {
            if(ptable instanceof ITable)
                p = (ITable)ptable;
            else
            if(ptable instanceof String)
                p = (ITable)getTables().getByName((String)ptable);
        }
        if(ftable != null)
        {
            if(ftable instanceof ITable)
                f = (ITable)ftable;
            else
            if(ftable instanceof String)
                f = (ITable)getTables().getByName((String)ftable);
        }
        List fkList = driver.getForeignKeys(getDriverLogonData(), p, f);
        // setReadOnly(false) lets addAll fill the collection; the driver's foreign keys are then
        // returned in a read-only collection.
        ForeignKeyInfoItems ret = new ForeignKeyInfoItems();
        ret.setReadOnly(false);
        ret.addAll(fkList);
        ret.setReadOnly(true);
        return ret;
    }

    /**
     * Capability properties are built on first use; throws NoDatabaseDriverSpecified when no
     * driver name is set.
     */
    public IProperties getProperties()
        throws QueryEngineException
    {
        if(driverProperties == null)
            initLogonProperties(null);
        return driverProperties;
    }

    /**
     * Sorts the source into one case: a String is command text, a Table is read through a
     * QueryInfo, and a QueryInfo reaches the final assert branch and gives null. Any other object
     * is attached to directly through the driver. Every rowset built here, except one taken from
     * the cache, is closed through Rowset.close before it is returned.
     */
    public com.jalrolor.reports.queryengine.IRowset openRowset(Object source, com.jalrolor.reports.queryengine.QueryOptions options, ICollectionBase parameterValues)
        throws QueryEngineException
    {
        Session session = (Session)getSession();
        boolean sourceIsString = false;
        boolean sourceIsTable = false;
        boolean sourceIsQueryInfo = false;
        boolean sourceIsAttach = false;
        if(source instanceof String)
            sourceIsString = true;
        else
        if(source instanceof Table)
            sourceIsTable = true;
        else
        if(source instanceof QueryInfo)
            sourceIsQueryInfo = true;
        else
            sourceIsAttach = true;
        IRowset rowset = null;
        String key = "";
        boolean fromCache = false;
        QueryInfo q;
        if(sourceIsTable)
        {
            Table t = (Table)source;
            q = new QueryInfo(session);
            ICollectionBase tfields = t.getFields();
            ICollectionBase qfields = q.getFields();
            IField e;
            for(Iterator it = tfields.iterator(); it.hasNext(); qfields.add(e))
            {
                e = (IField)it.next();
                CrystalAssert.assertTrue(e != null);
            }

            // Only a ROWSET_TABLE with command text is run as a command. Any other table returns
            // the QueryInfo's result rowset at once, which skips the cache, the composite wrapping
            // and the close below.
            TableType ttype = t.getTableType();
            java.lang.StringBuilder ctext = new StringBuilder(t.getCommandText() != null ? t.getCommandText() : "");
            if(ttype == TableType.ROWSET_TABLE && ctext.length() > 0)
            {
                // Parameters are substituted before the prefix check, so a placeholder can form
                // part of a "#QE:" lookup name.
                substituteParameters(ctext, parameterValues);
                if(ctext.toString().startsWith(queryPrefix))
                {
                    rowset = (Rowset)findRowset(ctext.substring(queryPrefix.length()));
                } else
                {
                    q.setType(QueryType.CUSTOM_COMMAND);
                    q.setName(ctext.toString());
                    q.options.maxRows = options.maxRows;
                    q.options.ignoreDuplicates = options.ignoreDuplicates;
                    q.options.caseSensitive = options.caseSensitive;
                    // A cached rowset is reused only when the cache holds exactly one entry and
                    // its key equals the substituted text. It is removed on reuse, so the next
                    // call with the same text builds a new rowset.
                    if(ctext.length() > 0 && rowsetCache.size() == 1)
                    {
                        rowset = (IRowset)rowsetCache.get(ctext.toString());
                        if(rowset != null)
                        {
                            fromCache = true;
                            rowsetCache.remove(ctext.toString());
                        }
                    }
                    if(rowset == null)
                        rowset = new Rowset(session, this, q);
                }
                // The rowset takes the table's name as its alias.
                rowset.setAlias(t.getTableName());
            } else
            {
                return q.getResultRowset();
            }
        } else
        if(sourceIsString)
        {
            // Empty text returns null before any substitution. Text without the prefix becomes a
            // custom-command query, and that text becomes the cache key.
            java.lang.StringBuilder querytext = new StringBuilder((String)source);
            if(querytext.length() == 0)
                return null;
            substituteParameters(querytext, parameterValues);
            if(querytext.toString().startsWith(queryPrefix))
            {
                rowset = (Rowset)findRowset(querytext.substring(queryPrefix.length()));
            } else
            {
                q = new QueryInfo(session);
                q.setType(QueryType.CUSTOM_COMMAND);
                q.setName(querytext.toString());
                q.options.maxRows = options.maxRows;
                q.options.ignoreDuplicates = options.ignoreDuplicates;
                q.options.caseSensitive = options.caseSensitive;
                if(querytext.length() > 0)
                    key = querytext.toString();
                rowset = new Rowset(session, this, q);
            }
        } else
        if(sourceIsAttach)
        {
            // With no driver loaded, the onAttachRowset hook gets a chance to set one; if there is
            // still none, UnableToAttachToRowset is thrown.
            if(driver == null)
                onAttachRowset(source);
            if(driver == null)
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnableToAttachToRowset");
            rowset = new Rowset(session, this, options.caseSensitive, source);
        } else
        {
            CrystalAssert.assertTrue(false);
            return null;
        }
        if(rowset == null)
            return null;
        // Wrapped in a CompositeRowset only when the options ask for it and the rowset has child
        // rowsets.
        if(options.useCompositeRowset && rowset.getChildRowsets().size() > 0)
            rowset = new CompositeRowset(session, rowset, options.caseSensitive);
        if(!fromCache)
            ((Rowset)rowset).close();
        // Only string sources are cached, and only into an empty cache, so the first string query
        // stays cached until it is reused or removed. For example, after openRowset("SELECT 1"), a
        // rowset table with that same command text reuses it.
        if(sourceIsString && key.length() > 0 && rowsetCache.size() < 1)
            rowsetCache.put(key, rowset);
        return rowset;
    }

    public IProperties loadProperties(int flags, String databaseType1, IProperties properties)
        throws com.jalrolor.reports.queryengine.QueryEngineException
    {
        return null;
    }

    /**
     * Because expressionFields has weak keys, fields that nothing else references may already be
     * gone from the result.
     */
    public ICollectionBase getFields()
        throws QueryEngineException
    {
        Fields ret = new Fields(true);
        ret.setReadOnly(true);
        for(Iterator it = expressionFields.keySet().iterator(); it.hasNext(); ret.addItem(it.next()));
        return ret;
    }

    /**
     * Requires OPEN. Reads type and server name from the driver again and sets connectionFlags bit
     * 4 when either changed; for example, a server change from "a" to "b" sets it. propertyFlags
     * comes from mergeDriverProperties (1 for new properties, 2 for dropped ones), and then the
     * onResync hook runs.
     */
    public com.jalrolor.reports.queryengine.IConnection.ResyncChanges resync()
        throws com.jalrolor.reports.queryengine.QueryEngineException
    {
        com.jalrolor.reports.queryengine.IConnection.ResyncChanges ret = new IConnection.ResyncChanges();
        if(!isOpen())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "ConnectionNotOpen");
        String curDbType = databaseType;
        String curServerName = serverName;
        databaseType = fetchDatabaseType();
        serverName = fetchServerName();
        if(!serverName.equals(curServerName) || !databaseType.equals(curDbType))
            ret.connectionFlags |= 4;
        ret.propertyFlags = mergeDriverProperties();
        onResync();
        return ret;
    }

    /**
     * Builds a Table on this connection from the given values, trims the alias, and marks the
     * table loaded.
     */
    public com.jalrolor.reports.queryengine.ITable createTable(String name, String description, String qualifiedName, String alias, com.jalrolor.reports.queryengine.TableType type, boolean isLinkable)
        throws QueryEngineException
    {
        Table t = new Table(session, this);
        t.setTableName(name);
        t.setDescription(description);
        t.setQualifiedName(qualifiedName);
        t.setAlias(alias != null ? alias.trim() : null);
        t.setTableType(type);
        t.setLinkable(isLinkable);
        t.setLoaded(true);
        return t;
    }

    public String getCurrentDirectory()
        throws QueryEngineException
    {
        return currentDirectory;
    }

    public void setCurrentDirectory(String path)
        throws QueryEngineException
    {
        currentDirectory = path;
    }

    public IProperties getSettings()
    {
        // no settings are kept: an empty collection, as the converter reads it
        return new Properties(false);
    }

    /**
     * False when the other connection is null, this connection has no loaded driver, or the driver
     * names differ. Otherwise the driver compares both logon property sets, current directories
     * and binary logon data; credentials are compared only when flags has bit matchOptionsFlag
     * (1).
     */
    public boolean isCompatible(com.jalrolor.reports.queryengine.IConnection otherConnection, int flags)
        throws QueryEngineException
    {
        boolean matchOptions = (flags & matchOptionsFlag) != 0;
        if(otherConnection == null)
            return false;
        if(driver == null)
            return false;
        if(!otherConnection.getDatabaseDriverName().equals(getDatabaseDriverName()))
            return false;
        MatchLogonInfoOptions options = new MatchLogonInfoOptions();
        options.matchCredentials = matchOptions;
        IProperties props1 = getLogonProperties();
        CrystalAssert.assertTrue(props1 != null);
        IProperties props2 = otherConnection.getLogonProperties();
        CrystalAssert.assertTrue(props2 != null);
        String directory1 = getCurrentDirectory();
        String directory2 = otherConnection.getCurrentDirectory();
        byte binaryData1[] = getBinaryLogonData();
        byte binaryData2[] = otherConnection.getBinaryLogonData();
        return driver.matchLogonInfo(props1, props2, directory1, directory2, binaryData1, binaryData2, options);
    }

    public byte[] getBinaryLogonData()
    {
        if(binaryLogonData == null)
            return null;
        else
            return binaryLogonData.clone();
    }

    public void setBinaryLogonData(byte buffer[])
        throws QueryEngineException
    {
        if(buffer == null)
            binaryLogonData = null;
        else
            binaryLogonData = buffer.clone();
    }

    /**
     * Null throws IllegalArgumentException, and a collection without ISupportSchemaRowset throws
     * UnsupportedOperationException. The new rowset is moved to its first row before it is
     * returned.
     */
    public com.jalrolor.reports.queryengine.IRowset createSchemaRowset(ICollectionBase snitems)
        throws QueryEngineException
    {
        if(snitems == null)
            throw new IllegalArgumentException();
        if(!(snitems instanceof ISupportSchemaRowset))
            throw new UnsupportedOperationException("This collection doesn't support the schema rowset feature.");
        ISupportSchemaRowset schemaItems = (ISupportSchemaRowset)snitems;
        com.jalrolor.reports.queryengine.IRowset ret = new SchemaRowset(session, this, schemaItems);
        ret.moveFirst();
        return ret;
    }

    /**
     * Requires OPEN and a driver, like the other driver pass-throughs that follow.
     */
    public ITable findTable(String tableName)
        throws QueryEngineException
    {
        if(!isOpen())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "ConnectionNotOpen");
        if(driver == null)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        return driver.findTable(getDriverLogonData(), tableName);
    }

    /**
     * Checks only for a driver, not for the open state. It passes default FetchTableOptions and
     * null and false as the remaining driver arguments.
     */
    public List fetchTables()
        throws QueryEngineException
    {
        if(driver == null)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        FetchTableOptions options = new FetchTableOptions();
        return driver.fetchTables(getDriverLogonData(), options, null, false);
    }

    /**
     * Builds one value for each parameter of the table: the first entry in values whose parameter
     * has exactly the same name, or else a new value holding a null string. The list the driver
     * returns then has unnamed entries named and duplicate names made unique.
     */
    public List fetchTableParameters(com.jalrolor.reports.queryengine.ITable tableObject, ICollectionBase values)
        throws QueryEngineException
    {
        if(!isOpen())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "ConnectionNotOpen");
        if(driver == null)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        ParameterValues pvalues = new ParameterValues();
        IParameter p;
        for(Iterator it = tableObject.getParameters().iterator(); it.hasNext();)
        {
            p = (IParameter)it.next();
            boolean found = false;
            if(values != null)
            {
                for(Iterator i = values.iterator(); !found && i.hasNext();)
                {
                    IParameterValue srcValue = (IParameterValue)i.next();
                    if(p.getName().compareTo(srcValue.getParameter().getName()) == 0)
                    {
                        pvalues.add(srcValue);
                        found = true;
                    }
                }

            }
            if(found)
                continue;
            ParameterValue value = new ParameterValue(session);
            value.setParameter(p);
            value.setValue(StringValue.fromString(null));
            pvalues.add(value);
        }

        List ret = driver.getFields(getDriverLogonData(), tableObject, pvalues);
        Table.nameUnnamedFields(ret);
        Table.makeFieldNamesUnique(ret);
        return ret;
    }

    /**
     * Asks the driver for the table's parameter list and names any unnamed entries.
     */
    public List fetchTableFields(ITable tableObject)
        throws QueryEngineException
    {
        if(!isOpen())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "ConnectionNotOpen");
        if(driver == null)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        List ret = driver.getParameters(getDriverLogonData(), tableObject);
        Table.nameUnnamedParameters(ret);
        return ret;
    }

    public List fetchTableIndexes(ITable tableObject)
        throws QueryEngineException
    {
        if(!isOpen())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "ConnectionNotOpen");
        if(driver == null)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        return driver.getIndexes(getDriverLogonData(), tableObject);
    }

    public FieldInfo getFieldInfo(String nativeName, ITables tables1)
        throws QueryEngineException
    {
        if(!isOpen())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "ConnectionNotOpen");
        if(driver == null)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        return driver.getFieldInfo(getDriverLogonData(), nativeName, tables1);
    }

    public void registerTable(Table t)
    {
        registerTableObject(t);
    }

    /**
     * An expression field is registered like a table, so that detachTables moves it too.
     */
    public void registerTable(ExpressionField f)
    {
        registerTableObject(f);
    }

    /**
     * Null is ignored. Registering an object a second time keeps a single entry, because the map
     * is used as a set.
     */
    private void registerTableObject(Object t)
    {
        if(t == null)
        {
            return;
        } else
        {
            tableRegistry.put(t, null);
            return;
        }
    }

    /**
     * Null is ignored; an object that is not registered leaves the registry unchanged.
     */
    public void unregisterTable(Table t)
    {
        if(t == null)
            return;
        tableRegistry.remove(t);
    }

    public boolean isClosed()
    {
        return state == com.jalrolor.reports.queryengine.OpenState.CLOSED;
    }

    public boolean isOpen()
    {
        return state == com.jalrolor.reports.queryengine.OpenState.OPEN;
    }

    public void setServerName(String str)
    {
        serverName = str;
    }

    /**
     * Resets serverName, then takes the first property in this priority order whose value is a
     * non-empty string; with both "DSN" and "Server" set, DSN wins. A present but empty value does
     * not stop the scan. If nothing matches, serverName ends as "", or as null when the last
     * string value read was null.
     */
    protected void resolveServerName()
        throws QueryEngineException
    {
        serverName = "";
        String possibleSearchProps[] = {
            "Dictionary Location", "PreQEServerName", "DSN", "FDSN", "FILEDSN", "Data Source", "Server", "Repository Object Name", "Database Name"
        };
        IProperties props = getLogonProperties();
        for(int i = 0; i < possibleSearchProps.length; i++)
        {
            com.jalrolor.reports.queryengine.IProperty p = (com.jalrolor.reports.queryengine.IProperty)props.getByName(possibleSearchProps[i]);
            if(p == null)
                continue;
            com.jalrolor.reports.common.value.CrystalValue v = p.getValue();
            if(v instanceof StringValue)
            {
                serverName = ((StringValue)v).getString();
                if(serverName != null && serverName.length() > 0)
                    break;
            }
        }

    }

    /**
     * True for OPEN and OPENING; parameters and join-info properties are loaded from the driver
     * only in these states.
     */
    boolean isActiveState()
    {
        return state == com.jalrolor.reports.queryengine.OpenState.OPEN || state == com.jalrolor.reports.queryengine.OpenState.OPENING;
    }

    /**
     * Does nothing once driverProperties exists, which is why mergeDriverProperties sets it to
     * null to force a rebuild. Items from createList, such as properties loaded from an archive,
     * are added before the ones derived from the driver.
     */
    protected void initLogonProperties(List createList)
        throws QueryEngineException
    {
        if(driverProperties != null)
            return;
        if(databaseDriverName == null || databaseDriverName.length() == 0)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        driverProperties = new Properties(false);
        if(createList != null)
        {
            for(Iterator it = createList.iterator(); it.hasNext(); driverProperties.addItem(it.next()));
        }
        populateDriverProperties();
    }

    /**
     * Adds one named property for each driver info query, falling back to FALSE or zero when no
     * driver is loaded or the driver returns null. The set of names therefore does not depend on
     * whether a driver exists. getBooleanInfo finds these properties by their DatabaseInfoType
     * description.
     */
    void populateDriverProperties()
        throws QueryEngineException
    {
        boolean supportsJoins = true;
        com.jalrolor.reports.common.value.BooleanValue vfalse = BooleanValue.FALSE;
        NumberValue vzero = NumberValue.zero;
        com.jalrolor.reports.common.value.CrystalValue v = getDriverValue(DbInfoType.CAN_CONNECT_ASYNCHRONOUSLY, vfalse);
        driverProperties.addLocalizedProperty(session, "CanConnectAsync", "DescriptionForCanConnectAsyncProperty", v, true, false);
        v = getDriverValue(DbInfoType.CAN_OPEN_DATA_FILES, vfalse);
        driverProperties.addLocalizedProperty(session, "CanOpenDataFiles", "DescriptionForCanOpenDataFilesProperty", v, true, false);
        v = getDriverValue(DbInfoType.CAN_ATTACH_TO_ROWSETS, vfalse);
        driverProperties.addLocalizedProperty(session, "CanAttachToRowsets", "DescriptionForCanAttachToRowsetsProperty", v, true, false);
        v = getDriverValue(DbInfoType.CAN_USE_CONNECTION_STRINGS, vfalse);
        driverProperties.addLocalizedProperty(session, "CanUseConnectionStrings", "DescriptionForCanUseConnectionStringsProperty", v, true, false);
        v = getDriverValue(DbInfoType.RESOURCE_VERSION, vzero);
        driverProperties.addLocalizedProperty(session, "DLLResourceVersion", "DescriptionForDLLResourceVersionProperty", v, true, true);
        v = getDriverValue(DbInfoType.CAN_SHOW_SQL_QUERY, vfalse);
        driverProperties.addLocalizedProperty(session, "CanShowSqlQuery", "DescriptionForCanShowSqlQueryProperty", v, true, false);
        v = getDriverValue(DbInfoType.LINKS_ARE_READ_ONLY, vfalse);
        driverProperties.addLocalizedProperty(session, "LinksAreReadOnly", "DescriptionForLinksAreReadOnlyProperty", v, true, false);
        v = getDriverValue(DbInfoType.TABLES_ARE_TABLE_JOINED, vfalse);
        driverProperties.addLocalizedProperty(session, "TablesAreTableJoined", "DescriptionForTablesAreTableJoinedProperty", v, true, false);
        v = getDriverValue(DbInfoType.EXTERNAL_INDEXES_ARE_SUPPORTED, vfalse);
        driverProperties.addLocalizedProperty(session, "ExternalIndexesAreSupported", "DescriptionForExternalIndexesAreSupportedProperty", v, true, false);
        v = getDriverValue(DbInfoType.CAN_SUPPORT_CUSTOM_QUERY_BUILDER, vfalse);
        driverProperties.addLocalizedProperty(session, "CanSupportCustomizedQueryBuilder", "DescriptionForCanSupportCustomizedQueryBuilderProperty", v, true, false);
        v = getDriverValue(DbInfoType.CAN_PUSH_DOWN_SORTING, vfalse);
        driverProperties.addLocalizedProperty(session, "CanPushDownSorting", "DescriptionForCanPushDownSortingProperty", v, true, false);
        v = getDriverValue(DbInfoType.CAN_PUSH_DOWN_GROUPING, vfalse);
        driverProperties.addLocalizedProperty(session, "CanPushDownGrouping", "DescriptionForCanPushDownGroupingProperty", v, true, false);
        v = getDriverValue(DbInfoType.CAN_PUSH_DOWN_SELECTION, vfalse);
        driverProperties.addLocalizedProperty(session, "CanPushDownSelection", "DescriptionForCanPushDownSelectionProperty", v, true, false);
        v = getDriverValue(DbInfoType.CAN_PUSH_DOWN_SELECT_IS_NULL, vfalse);
        driverProperties.addLocalizedProperty(session, "CanPushDownSelectIsNull", "DescriptionForCanPushDownSelectIsNullProperty", v, true, false);
        v = getDriverValue(DbInfoType.CAN_PUSH_DOWN_OR_SELECTIONS, vfalse);
        driverProperties.addLocalizedProperty(session, "CanPushDownOrSelections", "DescriptionForCanPushDownOrSelectionsProperty", v, true, false);
        v = getDriverValue(DbInfoType.CAN_PUSH_DOWN_AGGREGATION, vfalse);
        driverProperties.addLocalizedProperty(session, "CanPushDownAggregation", "DescriptionForCanPushDownAggregationProperty", v, true, false);
        v = getDriverValue(DbInfoType.EXPRESSIONS_SUPPORTED, vfalse);
        driverProperties.addLocalizedProperty(session, "ExpressionsSupported", "DescriptionForExpressionsSupportedProperty", v, true, false);
        v = getDriverValue(DbInfoType.CAN_DO_SELECT_DISTINCT, vfalse);
        driverProperties.addLocalizedProperty(session, "CanDoSelectDistinct", "DescriptionForCanDoSelectDistinctProperty", v, true, false);
        v = getDriverValue(DbInfoType.CAN_EXECUTE_ASYNCHRONOUSLY, vfalse);
        driverProperties.addLocalizedProperty(session, "CanExecuteAsynchronously", "DescriptionForCanExecuteAsynchronouslyProperty", v, true, false);
        v = getDriverValue(DbInfoType.CAN_SCROLL_ROWSETS, vfalse);
        driverProperties.addLocalizedProperty(session, "CanScrollRowsets", "DescriptionForCanScrollRowsetsProperty", v, true, false);
        v = getDriverValue(DbInfoType.CAN_USE_BOOKMARKS, vfalse);
        driverProperties.addLocalizedProperty(session, "CanUseBookmarks", "DescriptionForCanUseBookmarksProperty", v, true, false);
        v = getDriverValue(DbInfoType.SUPPORTED_LINK_TYPES, vzero);
        driverProperties.addLocalizedProperty(session, "SupportedLinkTypes", "DescriptionForSupportedLinkTypesProperty", v, true, false);
        v = getDriverValue(DbInfoType.FETCH_VALUES_SEQUENTIALLY, vfalse);
        driverProperties.addLocalizedProperty(session, "FetchValuesSequentially", "DescriptionForFetchValuesSequentiallyProperty", v, true, false);
        v = getDriverValue(DbInfoType.CAN_EXECUTE_COMMAND, vfalse);
        driverProperties.addLocalizedProperty(session, "CanExecuteCommand", "DescriptionForCanExecuteCommandProperty", v, true, false);
        v = getDriverValue(DbInfoType.APPLY_INNER_JOINS_FIRST, vfalse);
        driverProperties.addLocalizedProperty(session, "ApplyInnerJoinsFirst", "DescriptionForApplyInnerJoinsFirstProperty", v, true, false);
        v = getDriverValue(DbInfoType.SORT_LINKS_BY_JOIN_TYPE, vfalse);
        driverProperties.addLocalizedProperty(session, "SortLinksByJoinType", "DescriptionForSortLinksByJoinTypeProperty", v, true, false);
        v = getDriverValue(DbInfoType.SORT_LINKS_BY_LEVEL, vfalse);
        driverProperties.addLocalizedProperty(session, "SortLinksByLevel", "DescriptionForSortLinksByLevelProperty", v, true, false);
        v = getDriverValue(DbInfoType.AVOID_CYCLIC_SMART_LINKS, vfalse);
        driverProperties.addLocalizedProperty(session, "AvoidCyclicSmartLinks", "DescriptionForAvoidCyclicSmartLinksProperty", v, true, false);
        v = getDriverValue(DbInfoType.AVOID_MANY_TO_ONE_SMART_LINKS, vfalse);
        driverProperties.addLocalizedProperty(session, "AvoidManyToOneSmartLinks", "DescriptionForAvoidManyToOneSmartLinksProperty", v, true, false);
        v = getDriverValue(DbInfoType.CAN_VERIFY_LIGHTLY, vfalse);
        driverProperties.addLocalizedProperty(session, "CanVerifyLightly", "DescriptionForCanVerifyLightlyProperty", v, true, false);
        v = getDriverValue(DbInfoType.CAN_HANDLE_PARAMETERIZED_COMMAND, vfalse);
        driverProperties.addLocalizedProperty(session, "CanHandleParameterizedCommand", "DescriptionForCanHandleParameterizedCommandProperty", v, true, false);
        v = getDriverValue(DbInfoType.CAN_SUPPORT_EXTERNAL_JOINS, vfalse);
        driverProperties.addLocalizedProperty(session, "CanSupportExternalJoins", "DescriptionForCanSupportExternalJoinsProperty", v, true, false);
        // Join types and quote characters are added when active, or when the driver reports them without a connection
        v = getDriverValue(DbInfoType.JOIN_INFO_WITHOUT_CONNECTION, BooleanValue.TRUE);
        // With no driver, the default TRUE is used, so the join-type and quote-character
        // properties are added in that case too.
        CrystalAssert.assertTrue(v.getValueType() == ValueType.booleanType);
        supportsJoins = ((com.jalrolor.reports.common.value.BooleanValue)v).getBoolean();
        // SupportedJoinTypes and QuoteChars are skipped only when the connection is not active and
        // the driver reports false for JOIN_INFO_WITHOUT_CONNECTION.
        if(isActiveState() || supportsJoins)
        {
            v = getDriverValue(DbInfoType.SUPPORTED_JOIN_TYPES, vzero);
            driverProperties.addLocalizedProperty(session, "SupportedJoinTypes", "DescriptionForSupportedJoinTypesProperty", v, true, false);
            v = getDriverValue(DbInfoType.QUOTE_CHARS, vzero);
            driverProperties.addLocalizedProperty(session, "QuoteChars", "DescriptionForQuoteCharsProperty", v, true, false);
        }
    }

    /**
     * Called only while OPENING, as asserted; it resumes the logon with prompting allowed.
     */
    protected void completeLogon()
        throws QueryEngineException
    {
        CrystalAssert.assertTrue(state == com.jalrolor.reports.queryengine.OpenState.OPENING);
        boolean allowPrompting = true;
        logon(allowPrompting);
    }

    /**
     * First makes sure a driver exists: the onDriverChanged hook runs if logon properties exist,
     * then loadDriver is tried from the stored name. Non-empty output properties from the driver
     * replace the logon properties, and non-empty output data replaces binaryLogonData.
     */
    protected void logon(boolean canPrompt)
        throws QueryEngineException
    {
        if(driver == null && logonProperties != null)
            onDriverChanged();
        if(driver == null && databaseDriverName != null && databaseDriverName.length() > 0)
            driver = loadDriver();
        if(driver == null)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        com.jalrolor.reports.queryengine.driver.LogonOptions options = new LogonOptions();
        options.allowPrompt = canPrompt;
        options.directory = currentDirectory;
        com.jalrolor.reports.queryengine.driver.LogonInfo input = new LogonInfo();
        input.properties = getLogonProperties();
        input.data = binaryLogonData;
        com.jalrolor.reports.queryengine.driver.LogonInfo output = new LogonInfo();
        output.properties = new Properties(false);
        try
        {
            driverLogonData = driver.logon(input, output, options);
            if(output.properties != null && output.properties.isEmpty() == false)
            {
                CrystalAssert.assertTrue(logonProperties != null);
                logonProperties.clear();
                logonProperties.addAll(output.properties);
            }
            if(output.data != null && output.data.length > 0)
                binaryLogonData = output.data;
        }
        catch(com.jalrolor.reports.queryengine.driver.StillExecutingException e1)
        {
            state = com.jalrolor.reports.queryengine.OpenState.OPENING;
            return;
        }
        catch(QueryEngineException e2)
        {
            state = com.jalrolor.reports.queryengine.OpenState.CLOSED;
            throw e2;
        }
        // OPEN is set before the property merge and the server-name fetch, because fetchServerName
        // requires OPEN and the join-info properties depend on an active state.
        state = com.jalrolor.reports.queryengine.OpenState.OPEN;
        mergeDriverProperties();
        databaseType = fetchDatabaseType();
        serverName = fetchServerName();
        session.onConnectionOpened(this);
    }

    /**
     * Without a handle there is nothing for the driver to release.
     */
    protected void logoff()
        throws QueryEngineException
    {
        if(driverLogonData == null)
        {
            return;
        } else
        {
            driver.logoff(driverLogonData);
            driverLogonData = null;
            return;
        }
    }

    /**
     * The database type is the driver's own name.
     */
    protected String fetchDatabaseType()
        throws QueryEngineException
    {
        if(driver == null)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        return driver.getDriverName();
    }

    protected String fetchServerName()
        throws QueryEngineException
    {
        if(!isOpen())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "ConnectionNotOpen");
        if(driver == null)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        return driver.getServerName(getDriverLogonData());
    }

    /**
     * Looks up the loader class by name and invokes its static loadDriver method with this
     * connection. That method's single parameter type must match this object's runtime class
     * exactly, as getMethod requires. A missing class gives FailedToLoadDbDriver; any other
     * failure, a missing method included, gives DriverNotAccessible.
     */
    protected com.jalrolor.reports.queryengine.driver.IDatabaseDriver loadDriver()
        throws QueryEngineException
    {
        com.jalrolor.reports.queryengine.driver.IDatabaseDriver ret = null;
        CrystalAssert.assertTrue(databaseDriverName != null && databaseDriverName.length() > 0);
        String loaderClassName = "com.jalrolor.reports.queryengine.driverImpl.DriverLoader";
        try
        {
            Class lc = Class.forName(loaderClassName);
            Method lm = lc.getMethod("loadDriver", new Class[] {
                getClass()
            });
            ret = (com.jalrolor.reports.queryengine.driver.IDatabaseDriver)lm.invoke(null, new Object[] {
                this
            });
        }
        catch(ClassNotFoundException e1)
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "FailedToLoadDbDriver", loaderClassName, e1);
        }
        catch(Throwable e2)
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "DriverNotAccessible", loaderClassName, e2);
        }
        return ret;
    }

    protected String buildSql(com.jalrolor.reports.queryengine.IQueryInfo query, boolean showbc)
        throws QueryEngineException, NotImplementedException
    {
        if(!isOpen())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "ConnectionNotOpen");
        if(driver == null)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        return driver.buildSql(query, showbc);
    }

    public Object getDriverLogonData()
    {
        return driverLogonData;
    }

    /**
     * Hook run by getDatabaseDriverName and logon when no driver is set; it does nothing here.
     */
    protected void onDriverChanged()
    {
    }

    /**
     * Returns bit 1 when properties were added and bit 2 when some were dropped. If nothing has
     * been built yet, it builds the set and reports 1. Otherwise it rebuilds from the driver, then
     * carries over each old property the new set lacks, unless its attributes have bit 0x10; so
     * only such marked properties can disappear.
     */
    protected int mergeDriverProperties()
        throws QueryEngineException
    {
        int newPropertiesFlag = 0;
        int droppedPropertiesFlag = 0;
        if(driverProperties == null)
        {
            newPropertiesFlag = 1 | 1;
            initLogonProperties(null);
            return newPropertiesFlag;
        }
        IProperties oldProperties = driverProperties;
        driverProperties = null;
        initLogonProperties(null);
        Iterator origit = oldProperties.iterator();
        do
        {
            if(!origit.hasNext())
                break;
            IProperty origProperty = (IProperty)origit.next();
            if(origProperty == null)
            {
                CrystalAssert.assertTrue(false);
            } else
            {
                if((origProperty.getAttributes() & 0x10) != 0)
                    continue;
                IProperty iProperty = (IProperty)driverProperties.getByName(origProperty.getName());
                if(iProperty != null)
                    continue;
                driverProperties.addItem(origProperty);
            }
        } while(true);
        // padj counts names that are new in this build, and os + padj > ns means some old names
        // did not survive. For example, old {A,B,C} with driver {A,B,D} and C marked gives os 3,
        // padj 1, ns 3; 4 > 3 sets bit 2, and D sets bit 1.
        int padj = 0;
        IProperty p;
        for(Iterator it = driverProperties.iterator(); it.hasNext();)
        {
            p = (IProperty)it.next();
            if(p == null)
            {
                CrystalAssert.assertTrue(false);
                continue;
            }
            IProperty iProperty = (IProperty)oldProperties.getByName(p.getName());
            if(iProperty == null)
                padj++;
        }

        int os = oldProperties.size();
        int ns = driverProperties.size();
        if(padj != 0)
            newPropertiesFlag |= 1;
        CrystalAssert.assertTrue(os + padj >= ns);
        if(os + padj > ns)
            droppedPropertiesFlag |= 2;
        return newPropertiesFlag | droppedPropertiesFlag;
    }

    /**
     * A feature counts as unsupported whenever its capability cannot be read.
     */
    public boolean supportsFeature(com.jalrolor.reports.queryengine.DatabaseInfoType feature)
    {
        return getBooleanInfo(feature, false);
    }

    /**
     * Returns the boolean value of the capability property named by the type's description. A
     * missing name, a missing property, a value that is not boolean, or a failure to build the
     * properties triggers an assert and returns defaultValue.
     */
    public boolean getBooleanInfo(com.jalrolor.reports.queryengine.DatabaseInfoType type, boolean defaultValue)
    {
        try
        {
            String propertyName = type.getDescription();
            if(propertyName == null || propertyName.length() == 0)
            {
                CrystalAssert.assertTrue(false);
                return defaultValue;
            }
            IProperty property = (IProperty)getProperties().getByName(propertyName);
            if(property == null || propertyName == null || propertyName.length() == 0)
            {
                CrystalAssert.assertTrue(false);
                return defaultValue;
            }
            com.jalrolor.reports.common.value.CrystalValue value = property.getValue();
            if(value == null || value instanceof com.jalrolor.reports.common.value.BooleanValue == false)
            {
                CrystalAssert.assertTrue(false);
                return defaultValue;
            }
            return ((com.jalrolor.reports.common.value.BooleanValue)value).getBoolean();
        }
        catch(com.jalrolor.reports.queryengine.QueryEngineException e)
        {
            CrystalAssert.assertTrue(false);
            return defaultValue;
        }
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void setLoaded(boolean loaded)
    {
        this.loaded = loaded;
    }

    /**
     * Records that this connection depends on the session and queues both property collections for
     * saving. getProperties may build them, so this throws when no driver name is set.
     */
    public void registerDependencies(Object handle)
        throws com.jalrolor.reports.common.SaveLoadException, ArchiveException, QueryEngineException
    {
        SaveState saveState = (SaveState)handle;
        saveState.saveWithDependency((com.jalrolor.reports.queryengine.IQEPersist)this, (com.jalrolor.reports.queryengine.IQEPersist)session);
        QEFileFormat.saveObjects(getLogonProperties(), saveState);
        QEFileFormat.saveObjects(getProperties(), saveState);
    }

    /**
     * Fields and sub-records are written in the order loadFromArchive reads them. Tables come from
     * the save state, not from getTables.
     */
    public void writeToArchive(Object handle)
        throws com.jalrolor.reports.common.SaveLoadException, ArchiveException, QueryEngineException
    {
        SaveState saveState = (SaveState)handle;
        IOutputRecordArchive archive = saveState.getArchive();
        archive.writeRecord(QEFileFormat.CONNECTION_RECORD, 2306, 4, saveState.getId(this));
        archive.writeStringField("DatabaseDLL", getDatabaseDriverName());
        archive.writeStringField("DatabaseType", databaseType);
        archive.writeStringField("ServerName", serverName);
        QEFileFormat.writeCollection(getLogonProperties(), saveState, QEFileFormat.LOGON_PROPERTIES_RECORD, true);
        QEFileFormat.writeCollection(getProperties(), saveState, QEFileFormat.PROPERTIES_RECORD, true);
        QEFileFormat.writeCollection(saveState.getPersistsForConnection(this), saveState, QEFileFormat.TABLES_RECORD, false);
        QEFileFormat.writeCollection(expressionFields.keySet(), saveState, QEFileFormat.EXPRESSION_FIELDS_RECORD, true);
        archive.writeBytesField("BinaryLogonData", binaryLogonData);
        // Parameters are loaded if possible; a failure is ignored so that saving can go on.
        try
        {
            getParameters();
        }
        catch(QueryEngineException ignored) { }
        QEFileFormat.writeCollection(parameters, saveState, QEFileFormat.CONNECTION_PARAMETERS_RECORD, false);
        archive.endRecord();
    }

    /**
     * Builds a fresh CLOSED connection in the parent session and fills it from the archive.
     */
    static Connection loadConnection(com.jalrolor.reports.queryengine.Session parentSession, com.jalrolor.reports.queryengine.LoadState loadState, com.jalrolor.reports.common.archive.IInputRecordArchive archive)
        throws com.jalrolor.reports.common.SaveLoadException, ArchiveException, QueryEngineException
    {
        com.jalrolor.reports.queryengine.Connection ret = new Connection(parentSession);
        ret.loadFromArchive(loadState, archive);
        return ret;
    }

    /**
     * Loaded connections start offline. The record must be a CONNECTION_RECORD: a business-view
     * record throws its own exception, and any other type ends the record and throws
     * UnexpectedRecordFound.
     */
    synchronized void loadFromArchive(com.jalrolor.reports.queryengine.LoadState loadState, IInputRecordArchive archive)
        throws com.jalrolor.reports.common.SaveLoadException, ArchiveException, QueryEngineException
    {
        offline = true;
        com.jalrolor.reports.common.archive.RecordInfo info = new RecordInfo();
        com.jalrolor.reports.common.archive.RecordType recType = archive.readRecordType(info);
        if(recType.equals(QEFileFormat.BV_CONNECTION_RECORD))
            throw new BusinessViewReportException();
        if(!recType.equals(QEFileFormat.CONNECTION_RECORD))
        {
            archive.endRecord();
            throw new ArchiveException(CommonResources.getFactory(), "UnexpectedRecordFound");
        }
        loadState.add(this, info.typeId);
        String dbType = archive.readStringField("DatabaseDLL");
        // Universe reports are refused unless the SupportUniverseReport setting is on; dictionary
        // reports are always refused. Both names are compared ignoring case.
        if(!Engine.getDefault().getConfigurationManager().getBoolean("SupportUniverseReport", false) && dbType != null && dbType.compareToIgnoreCase("crdb_universe.dll") == 0)
            throw new UniverseReportException();
        if(dbType != null && dbType.compareToIgnoreCase("crdb_dictionary.dll") == 0)
            throw new DictionaryReportException();
        // changeDatabaseDriver clears databaseType, so the stored type and server name must be
        // read after it. It also needs the connection CLOSED, which a new connection is.
        changeDatabaseDriver(dbType);
        databaseType = archive.readStringField("DatabaseType");
        serverName = archive.readStringField("ServerName");
        // findRecordId gives the item count of a sub-record. endRecord follows each sub-record
        // whether or not any items were read.
        int logonPropertyCount = archive.findRecordId(QEFileFormat.LOGON_PROPERTIES_RECORD);
        if(logonPropertyCount > 0)
        {
            getLogonProperties();
            CrystalAssert.assertTrue(logonProperties != null);
            for(int z = 0; z < logonPropertyCount; z++)
            {
                Property newProperty = Property.load(session, loadState, archive);
                logonProperties.addItem(newProperty);
            }

        }
        archive.endRecord();
        int count = archive.findRecordId(QEFileFormat.PROPERTIES_RECORD);
        if(count > 0)
        {
            List retList = new ArrayList();
            for(int z = 0; z < count; z++)
            {
                retList.add(Property.load(session, loadState, archive));
            }

            // Loaded capability properties seed initLogonProperties, and the driver-derived ones
            // are added after them.
            CrystalAssert.assertTrue(driverProperties == null);
            initLogonProperties(retList);
        }
        archive.endRecord();
        int tableCount = archive.findRecordId(QEFileFormat.TABLES_RECORD);
        for(int z = 0; z < tableCount; z++)
        {
            Table.load(session, this, loadState, archive);
        }

        archive.endRecord();
        int xexpcount = archive.findRecordId(QEFileFormat.EXPRESSION_FIELDS_RECORD);
        CrystalAssert.assertTrue(expressionFields.isEmpty());
        for(int z = 0; z < xexpcount; z++)
        {
            ExpressionField xf = ExpressionField.load(session, this, loadState, archive);
            expressionFields.put(xf, null);
            registerTable(xf);
        }

        archive.endRecord();
        // A record whose size is below 2305 has no binary logon data, and one below 2306 has no
        // parameter sub-record; writeToArchive writes 2306.
        if(info.size >= 2305)
            binaryLogonData = archive.readBytesField("BinaryLogonData");
        if(info.size >= 2306)
        {
            int cnt = archive.findRecordId(QEFileFormat.CONNECTION_PARAMETERS_RECORD);
            // On a connection that is not active, getParameters yields an empty read-only set,
            // which is opened for writing while loading. A saved parameter replaces any existing
            // one with the same name.
            getParameters();
            parameters.setReadOnly(false);
            for(int z = 0; z < cnt; z++)
            {
                Parameter p = Parameter.readParameter(session, null, loadState, archive);
                Parameter oldParam = (Parameter)parameters.getByName(p.getName());
                if(oldParam != null)
                    if(parameters.remove(oldParam) == false)
                        throw new IllegalStateException();
                parameters.addItem(p);
            }

            parameters.setReadOnly(true);
            archive.endRecord();
        }
        archive.endRecord();
    }

    public boolean isOffline()
    {
        return offline;
    }

    public void setOffline(boolean b)
    {
        offline = b;
    }

    /**
     * Moves every registered table and expression field to newConnection, then empties this
     * connection's tables and registry. The loop runs over a copy, so changes to tableRegistry
     * during setConnection cannot disturb it.
     */
    public void detachTables(com.jalrolor.reports.queryengine.Connection newConnection)
    {
        if(newConnection == null || tableRegistry == null)
        {
            CrystalAssert.assertTrue(false);
            return;
        }
        Set workCopy = (new WeakHashMap(tableRegistry)).keySet();
        for(Iterator i = workCopy.iterator(); i.hasNext();)
        {
            Object o = i.next();
            if(o instanceof Table)
                ((Table)o).setConnection(newConnection);
            else if(o instanceof ExpressionField)
                ((ExpressionField)o).connection = newConnection;
        }

        if(tables != null)
            tables.clear();
        tableRegistry.clear();
    }

    /**
     * Nothing happens when the text or the parameter list is null or empty. Each parameter's
     * value, or the parameter's own value when that is null, is formatted by the driver and keyed
     * by parameter name. A missing driver throws.
     */
    public void substituteParameters(java.lang.StringBuilder ctext, ICollectionBase params)
        throws com.jalrolor.reports.queryengine.QueryEngineException
    {
        if(ctext == null || ctext.length() == 0 || params == null || params.size() == 0)
            return;
        Map map = new HashMap();
        for(Iterator iterator = params.iterator(); iterator.hasNext();)
        {
            ParameterValue pv = (ParameterValue)iterator.next();
            if(pv == null)
            {
                CrystalAssert.assertTrue(false);
                continue;
            }
            IParameter p = pv.getParameter();
            if(p == null)
            {
                CrystalAssert.assertTrue(false);
                continue;
            }
            com.jalrolor.reports.common.value.CrystalValue value = pv.getValue();
            if(value == null)
                value = p.getValue();
            if(driver == null)
                throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
            java.lang.StringBuilder buffer = new StringBuilder();
            driver.appendValue(p.getValueType(), p.getAttributes(), value, false, buffer);
            String pname = p.getName();
            if(pname == null)
            {
                CrystalAssert.assertTrue(false);
            } else
            {
                map.put(pname, buffer.toString());
            }
        }

        if(map.size() == 0)
            return;
        // Replace each {?name} placeholder with the formatted parameter value
        String leftBrace = "{?";
        String rightBrace = "}";
        // Each pass searches from the end of the last substituted value and replaces a whole "{?name}",
        // braces included, with the formatted value. For example, "WHERE id = {?id}" with id
        // formatted as "5" becomes "WHERE id = 5".
        int nextIdx = 0;
        for(int braceIdx = ctext.toString().indexOf(leftBrace); braceIdx >= 0; braceIdx = ctext.toString().indexOf(leftBrace, nextIdx))
        {
            int endIdx = ctext.toString().indexOf(rightBrace, braceIdx);
            // The closing brace must leave at least one name character. "{?}" or a missing "}"
            // stops substitution and leaves the rest of the text as it is.
            if(endIdx < braceIdx + 3)
            {
                CrystalAssert.assertTrue(false);
                break;
            }
            String pName = ctext.substring(braceIdx + 2, endIdx);
            String subText = (String)map.get(pName);
            // An unknown name also stops the loop, leaving that placeholder and any later ones
            // unreplaced.
            if(subText == null)
            {
                CrystalAssert.assertTrue(false);
                break;
            }
            ctext.replace(braceIdx, endIdx + 1, subText);
            // Searching again after the inserted text keeps a value that itself contains "{?" from
            // being substituted a second time.
            nextIdx = braceIdx + subText.length();
        }

    }

    /**
     * Hook for "#QE:" lookups from openRowset; here it always returns null.
     */
    public com.jalrolor.reports.queryengine.IRowset findRowset(String queryText)
    {
        return null;
    }

    /**
     * Hook that openRowset calls before attaching when no driver is loaded; it does nothing here.
     */
    public void onAttachRowset(Object object)
    {
    }

    public void onResync()
    {
    }

    /**
     * The same connection, per equals, matches outright. Otherwise isSingle makes isCompatible
     * also compare credentials.
     */
    public boolean matchesConnection(com.jalrolor.reports.queryengine.IConnection connection, boolean isSingle)
        throws com.jalrolor.reports.queryengine.QueryEngineException
    {
        if(equals(connection))
            return true;
        else
            return isCompatible(connection, isSingle ? matchOptionsFlag : noMatchFlags);
    }

    /**
     * Converts the code to a DbInfoType and asks the driver; no driver, or a null answer, yields
     * defaultValue.
     */
    private com.jalrolor.reports.common.value.CrystalValue getDriverValue(int dbInfoCode, com.jalrolor.reports.common.value.CrystalValue defaultValue)
        throws com.jalrolor.reports.queryengine.QueryEngineException
    {
        com.jalrolor.reports.common.value.CrystalValue retValue = null;
        if(driver == null)
            return defaultValue;
        retValue = driver.getDbInfo(getDriverLogonData(), DbInfoType.fromValue(dbInfoCode));
        if(retValue == null)
            return defaultValue;
        else
            return retValue;
    }

    /**
     * Fetches only once: does nothing when parameters already exist. Requires OPEN and a driver.
     * The driver's list, or an empty one when it returns null, becomes a read-only set.
     */
    protected void loadParameters()
        throws com.jalrolor.reports.queryengine.QueryEngineException
    {
        if(parameters == null)
        {
            if(!isOpen())
                throw new QueryEngineException(QueryEngineResources.getFactory(), "ConnectionNotOpen");
            if(driver == null)
                throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
            IDatabaseDriver.GetParameterOptions options = new IDatabaseDriver.GetParameterOptions();
            List paramList = driver.getParameterList(getDriverLogonData(), options);
            parameters = new Parameters();
            if(paramList != null)
                parameters.addAll(paramList);
            parameters.setReadOnly(true);
        }
    }

    /**
     * When active it loads the parameters from the driver. When CLOSED it caches an empty
     * read-only set, so a later open does not reload them until resyncParameters or setParameters
     * replaces the set.
     */
    public Parameters getParameters()
        throws com.jalrolor.reports.queryengine.QueryEngineException
    {
        if(parameters == null)
        {
            if(isActiveState())
            {
                loadParameters();
            } else
            {
                parameters = new Parameters();
                parameters.setReadOnly(true);
            }
        }
        return parameters;
    }

    public void applyParameterValues(ParameterValues parameterValues)
        throws com.jalrolor.reports.queryengine.QueryEngineException
    {
        if(!isOpen())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "ConnectionNotOpen");
        if(driver == null)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        driver.setParameterValues(getDriverLogonData(), parameterValues);
    }

    /**
     * Copies the entries of src into a new read-only set, so later changes to src's membership do
     * not reach this connection.
     */
    public void setParameters(Parameters src)
    {
        parameters = new Parameters();
        parameters.setReadOnly(false);
        parameters.addAll(src);
        parameters.setReadOnly(true);
    }

    /**
     * When none are loaded yet, it loads them and reports flag 1. Otherwise it rebuilds the list
     * in the driver's order: a known name keeps its existing Parameter, updated from the driver's
     * (flag 4 if updateFrom reports a change). A new name adds the driver's Parameter (flag 1),
     * and duplicate names are skipped.
     */
    public com.jalrolor.reports.queryengine.IConnection.ResyncChanges resyncParameters()
        throws com.jalrolor.reports.queryengine.QueryEngineException
    {
        com.jalrolor.reports.queryengine.IConnection.ResyncChanges ret = new IConnection.ResyncChanges();
        ret.parameterFlags = 0;
        if(parameters == null)
        {
            loadParameters();
            ret.parameterFlags |= 1;
            return ret;
        }
        IDatabaseDriver.GetParameterOptions options = new IDatabaseDriver.GetParameterOptions();
        List driverList = driver.getParameterList(getDriverLogonData(), options);
        Parameters newList = new Parameters();
        newList.setReadOnly(true);
        int os = parameters.size();
        int ns = driverList.size();
        int padj = 0;
        Set preservedParams = new LinkedHashSet();
        for(Iterator it = driverList.iterator(); it.hasNext();)
        {
            Parameter driverParam = (Parameter)it.next();
            if(driverParam == null)
            {
                CrystalAssert.assertTrue(false);
                continue;
            }
            Parameter existingParam = (Parameter)parameters.getByName(driverParam.getName());
            if(existingParam != null)
            {
                preservedParams.add(existingParam);
                if(existingParam.updateFrom(driverParam))
                    ret.parameterFlags |= 4;
                if(newList.getByName(existingParam.getName()) == null)
                    newList.addItem(existingParam);
                continue;
            }
            if(newList.getByName(driverParam.getName()) == null)
            {
                newList.addItem(driverParam);
                padj++;
            }
        }
        if(padj != 0)
            ret.parameterFlags |= 1;
        // Flag 2 marks dropped parameters; for example, old {a,b,c} with driver {a,d} gives padj 1
        // and os + padj = 4 > ns = 2, so flags 1 and 2 are set.
        CrystalAssert.assertTrue(os + padj >= ns);
        if(os + padj > ns)
            ret.parameterFlags |= 2;
        // Detect a change in the order of the parameters that were kept
        Iterator oldIt = parameters.iterator();
        Iterator preservedIt = preservedParams.iterator();
        while(oldIt.hasNext())
        {
            Parameter oldParam = (Parameter)oldIt.next();
            CrystalAssert.assertTrue(oldParam != null);
            // preservedParams holds the kept parameters in driver order, and each kept old
            // parameter must match the next one in that order. Old {a,b} with driver {b,a} sets
            // flag 8 at a.
            if(preservedParams.contains(oldParam) && !oldParam.equals((Parameter)preservedIt.next()))
            {
                ret.parameterFlags |= 8;
                break;
            }
        }
        parameters = newList;
        if((ret.parameterFlags & 4) != 0 && (ret.parameterFlags & 0x10) != 0)
            ret.parameterFlags ^= 0x10;
        return ret;
    }

    /**
     * The key is removed only when object is one of the cached rowsets; since the cache holds at
     * most one entry, that is the entry itself.
     */
    public void removeCachedRowset(String key, Object object)
    {
        if(rowsetCache.containsValue(object))
            rowsetCache.remove(key);
    }
}
