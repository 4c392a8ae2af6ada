/*
 * Wraps one database connection of a query engine session. It keeps names, logon properties,
 * database info properties and parameters in a ConnectionDescriptor, loads a driver by name on
 * first use, and creates a driver connection (JDBConnectionWrapper) that logon fills with the
 * logon properties and opens. The private openState field moves from CLOSED to OPEN on a
 * successful logon, which also reloads the capability properties and notifies the session; close
 * logs off, sets CLOSED and notifies the session again. Rowsets, catalog browsing, expression
 * parsing, command building and query execution all go through the driver connection and its query
 * definition. The same state is written to and read back from record archives, and a set of data
 * model methods forward to the query engine ones.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.datamodel.DFBrowseDBOptions;
import com.torvevia.reports.datamodel.DFException;
import com.torvevia.reports.datamodel.DFParameterDirection;
import com.torvevia.reports.datamodel.DataSourceLanguageLevel;
import com.torvevia.reports.datamodel.DFTableType;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFCatalogItem;
import com.torvevia.reports.datamodel.IDFMProperty;
import com.torvevia.reports.datamodel.IDFParameter;
import com.torvevia.reports.datamodel.IDFProperty;
import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldKind;
import com.torvevia.reports.jdbinterface.common.IParameters;
import com.torvevia.reports.jdbinterface.common.JDBInterfaceResources;
import com.torvevia.reports.jdbinterface.common.LogonFailedException;
import com.torvevia.reports.jdbinterface.common.LogonParameterInfo;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.RuntimeLocation;
import com.torvevia.reports.jdbinterface.common.SortFieldInfo;
import com.torvevia.reports.jdbinterface.common.TableType;
import com.torvevia.reports.jdbinterface.connection.ConnectionProperty;
import com.torvevia.reports.jdbinterface.connection.FetchTableOptions;
import com.torvevia.reports.jdbinterface.connection.LogonOptions;
import com.torvevia.reports.jdbinterface.connection.LogonProperty;
import com.torvevia.reports.jdbinterface.connection.TableNode;
import com.torvevia.reports.jdbinterface.connection.TableNodeType;
import com.torvevia.reports.jdbinterface.driver.ConnectionOptions;
import com.torvevia.reports.jdbinterface.driver.IDriver;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryBuild;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryExpressions;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryGroupFilters;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryGroups;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryJoins;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryRecordFilters;
import com.torvevia.reports.jdbinterface.querydefinition.IQuerySorts;
import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.JdbcDriverNotFoundException;
import com.dranetor.reports.common.JdbcErrorException;
import com.dranetor.reports.common.JndiNotFoundException;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.BusinessViewReportException;
import com.dranetor.reports.common.archive.DictionaryReportException;
import com.dranetor.reports.common.archive.IInputRecordArchive;
import com.dranetor.reports.common.archive.IOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.archive.RecordType;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.data.JdbcCrystalResultSet;
import com.dranetor.reports.common.dblogoninfo.UIMessage;
import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ReferenceValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.collections.IProperties;
import com.dranetor.reports.queryengine.collections.ISupportSchemaRowset;
import com.dranetor.reports.queryengine.collections.ParameterValues;
import com.dranetor.reports.queryengine.collections.Parameters;
import com.dranetor.reports.queryengine.collections.Properties;
import com.dranetor.reports.queryengine.driver.LogonInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Connection extends QEBaseWithDependencies implements IConnection, IQEPersist
{
    /**
     * Logger for logon, logoff and query execution messages; the info calls are guarded by
     * isInfoEnabled, so their message strings are only built when info logging is on.
     */
    private static final Logger logger = LogManager.getLogger("com.dranetor.reports.queryengine");

    /**
     * Command text that starts with this prefix after parameter substitution is passed, without
     * the prefix, to getCommandRowset instead of becoming a custom command query.
     */
    protected static final String queryPrefix = "#QE:";

    /**
     * Starts CLOSED; logon sets OPEN only after the driver connection opened, close sets CLOSED,
     * and a DBException during logon puts it back to CLOSED. The OPENING state is handled by
     * getOpenState and close but is never assigned in this class.
     */
    private OpenState openState = OpenState.CLOSED;
    /** References held by data foundation tables (addReference/releaseReference). */
    private int referenceCount = 0;

    /**
     * Loaded lazily by getDriver from the descriptor's driver name and set back to null by
     * setDatabaseDriverName, so a new driver name takes effect on the next getDriver call.
     */
    private IDriver driver = null;

    /**
     * The driver-side connection, created on demand by ensureJdbConnection and set to null by
     * logoff; isOpen needs it non-null as well as the OPEN state, and several methods call it
     * without checking first.
     */
    private JDBConnectionWrapper jdbConnection = null;

    /**
     * Tables registered against this connection; the keys are weak, so a table that is otherwise
     * unreachable drops out, and registerTable always stores null values, so the map serves as a
     * set.
     */
    private final Map<Table, Object> tableRegistry = new WeakHashMap<>();

    /**
     * Written by the offline property, readRecord and setDirty, and read by getPropertiesMap and
     * isDirty, which all share this one flag.
     */
    private boolean offline = false;

    public static int NO_OPTIONS = 0;

    public static int DEFAULT_OPTIONS = 1;

    // Holds at most one rowset created from command text, so that a following
    // request for the same command can reuse it.
    private final Map<String, IRowset> pendingRowsets = new HashMap<>();

    /**
     * Holds the name, server name, driver name, database type, current directory, binary logon
     * data, logon properties, info properties (options) and parameters; most getters of this class
     * read through it.
     */
    private ConnectionDescriptor descriptor;

    /**
     * Nesting depth of beginHold and endHold calls; isHeld is true while it is above zero.
     */
    private int openDepth;

    /**
     * Creates a closed connection for the session with a fresh descriptor whose name is the
     * description.
     */
    public Connection(Session session, String description)
    {
        this(session);
        this.descriptor.setName(description);
    }

    @Override
    public ConnectionDescriptor getDescriptor()
    {
        return this.descriptor;
    }

    /**
     * Stores the clone returned by descriptor.clone() rather than the argument itself, so the
     * caller keeps its own object.
     */
    public void setDescriptor(ConnectionDescriptor descriptor)
    {
        this.descriptor = descriptor.clone();
    }

    @Override
    public void beginHold()
    {
        // The assertion only guards against counter overflow when assertions are enabled; each
        // beginHold raises the depth by one and needs a matching endHold.
        assert this.openDepth < Integer.MAX_VALUE;
        this.openDepth++;
    }

    @Override
    public void endHold()
    {
        // An endHold without a matching beginHold is rejected with IllegalStateException, so the
        // depth does not go below zero.
        if (this.openDepth <= 0)
        {
            throw new IllegalStateException();
        }
        this.openDepth--;
    }

    @Override
    public boolean isHeld()
    {
        assert this.openDepth >= 0;
        return this.openDepth > 0;
    }

    /**
     * Shared by the public constructor and loadConnection; the connection starts closed, with hold
     * depth zero and a new descriptor for the session.
     */
    private Connection(Session session)
    {
        super(session);
        this.descriptor = new ConnectionDescriptor(session);
        this.openDepth = 0;
    }

    /**
     * Applies each entry in the map's own iteration order; an unknown name throws unless
     * isIgnoreUnknownProperties is true, and entries applied before a failing one stay applied.
     */
    public void setProperties(Map<String, Object> properties, boolean isIgnoreUnknownProperties)
    {
        for (final Map.Entry<String, Object> entry : properties.entrySet())
        {
            this.applyProperty(entry.getKey(), entry.getValue(), isIgnoreUnknownProperties);
        }
    }

    /**
     * Accepts the same seven names that getPropertiesMap writes, routing each to the descriptor
     * or, for offline, to the offline flag; values are cast to the type each name expects.
     */
    private void applyProperty(String name, Object value, boolean isIgnoreUnknownProperties)
    {
        try
        {
            if ("serverName".equals(name))
            {
                this.descriptor.setServerName((String) value);
            }
            else if ("databaseDriverName".equals(name))
            {
                this.descriptor.setDatabaseDriverName((String) value);
            }
            else if ("databaseType".equals(name))
            {
                this.descriptor.setDatabaseType((String) value);
            }
            else if ("binaryLogonData".equals(name))
            {
                // The byte array is cloned, so the caller may reuse or change its array without
                // affecting the descriptor.
                this.descriptor.setData(((byte[]) value).clone());
            }
            else if ("currentDirectory".equals(name))
            {
                this.descriptor.setCurrentDirectory((String) value);
            }
            else if ("offline".equals(name))
            {
                // Auto-unboxing: a null value here throws NullPointerException, which the
                // ClassCastException handler below does not turn into IllegalArgumentException.
                this.offline = (Boolean) value;
            }
            else if ("name".equals(name))
            {
                this.descriptor.setName((String) value);
            }
            else
            {
                // Unknown names are skipped silently when isIgnoreUnknownProperties is true;
                // otherwise the first unknown name stops the whole setProperties loop.
                if (!isIgnoreUnknownProperties)
                {
                    throw new IllegalArgumentException("Unknown property: " + name);
                }
                return;
            }
        }
        catch (ClassCastException e)
        {
            // A value of the wrong type, such as an Integer for serverName, surfaces as
            // IllegalArgumentException naming the property, with the ClassCastException as cause.
            throw new IllegalArgumentException("Invalid value type for property: " + name, e);
        }
    }

    /**
     * Snapshot of the descriptor fields plus the offline flag under the names applyProperty
     * understands; values may be null where the descriptor holds none, and the returned map
     * rejects changes.
     */
    public Map<String, Object> getPropertiesMap()
    {
        Map<String, Object> map = new HashMap<>();

        map.put("serverName", descriptor.getServerName());
        map.put("databaseDriverName", descriptor.getDatabaseDriverName());
        map.put("databaseType", descriptor.getDatabaseType());
        map.put("binaryLogonData", descriptor.getData());
        map.put("currentDirectory", descriptor.getCurrentDirectory());
        map.put("offline", this.offline);
        map.put("name", descriptor.getName());

        return Collections.unmodifiableMap(map);
    }

    @Override
    public String toString()
    {
        // Null or empty database type, server name and driver name are left out, while the state
        // always appears, placed between the server name and the driver name.
        StringBuilder strBuf = new StringBuilder(
                "Connection:");
        if (descriptor.getDatabaseType() != null && descriptor.getDatabaseType().length() > 0)
            strBuf.append("<databaseType=" + descriptor.getDatabaseType() + ">");
        if (descriptor.getServerName() != null && descriptor.getServerName().length() > 0)
            strBuf.append("<serverName=" + descriptor.getServerName() + ">");
        strBuf.append("<state=");
        strBuf.append(openState.toString());
        strBuf.append(">");
        if (descriptor.getDatabaseDriverName() != null && descriptor.getDatabaseDriverName().length() > 0)
            strBuf.append("<databaseDriverName=" + descriptor.getDatabaseDriverName() + ">");
        return strBuf.toString();
    }

    /**
     * A null or empty name first calls the onDriverMissing hook, which does nothing by default,
     * and the descriptor is read again afterwards so an overriding hook can fill the name in.
     */
    @Override
    public String getDatabaseDriverName()
    {
        if (descriptor.getDatabaseDriverName() == null || descriptor.getDatabaseDriverName().length() == 0)
        {
            onDriverMissing();
        }
        return descriptor.getDatabaseDriverName();
    }

    /**
     * Only a closed connection may change its driver; the database type, cached driver and info
     * properties are cleared so getDatabaseType, getDriver and getDatabaseInfoProperties rebuild
     * them for the new driver.
     */
    @Override
    public void setDatabaseDriverName(final String databaseDriverName) throws QueryEngineException
    {
        if (isClosed())
        {
            descriptor.setDatabaseType("");
            descriptor.setDatabaseDriverName(null);
            driver = null;
            descriptor.setOptions((Properties) null);
            // A null or empty name leaves the driver name null, so isValid reports false until a
            // name is set.
            if (databaseDriverName != null && databaseDriverName.length() != 0)
            {
                descriptor.setDatabaseDriverName(databaseDriverName);
            }
        }
        else
        {
            throw new DFException("JRC00000671",  //$NON-NLS-1$
                    "",
                    QueryEngineResources.getFactory(),
                    "CannotChangeDbDriverWhenConnectionOpen");  //$NON-NLS-1$
        }
    }

    /**
     * Loads the driver once and caches it; a QueryEngineException from loading is rethrown as the
     * unchecked DFException, and the field stays null, so the next call tries again.
     */
    IDriver getDriver()
    {
        if (null == driver)
        {
            try
            {
                driver = loadDriver();
            }
            catch (QueryEngineException e)
            {
                throw new DFException("JRC99999999", //$NON-NLS-1$
                        null,
                        e);
            }
        }
        return driver;
    }

    /**
     * An empty type is filled from the driver on read; when getDriverType throws DFException the
     * type is cached as an empty string, and because empty counts as missing the lookup is retried
     * on the next read.
     */
    @Override
    public String getDatabaseType()
    {
        if (descriptor.getDatabaseType() == null || descriptor.getDatabaseType().length() == 0)
        {
            try
            {
                descriptor.setDatabaseType(getDriverType());
            }
            catch (DFException dfe)
            {
                // the driver type could not be determined, so fall back to "".
                descriptor.setDatabaseType("");  //$NON-NLS-1$
            }
        }
        return descriptor.getDatabaseType();
    }

    /**
     * An empty server name is rebuilt from the logon properties by resolveServerName each time it
     * is read, so it can stay empty when no property supplies one.
     */
    @Override
    public String getServerName()
    {
        if (descriptor.getServerName() == null || descriptor.getServerName().length() == 0)
        {
            resolveServerName();
        }
        return descriptor.getServerName();
    }

    /**
     * Returns the first user id property found under any of its pseudonyms; the value is cast to
     * StringValue, so a property with another value type throws ClassCastException.
     */
    @Override
    public String getUserId()
    {
        CrystalValue v = findLogonValue(LogonProperty.UserIdPseudonyms);
        if (v != null)
            return ((StringValue) v).getString();
        return null;
    }

    /** The JDBC connection string of the logon properties, or null. */
    @Override
    public String getConnectionString()
    {
        CrystalValue v = findLogonValue(LogonProperty.JDBCConnStringPseudonyms);
        if (v != null)
            return ((StringValue) v).getString();
        return null;
    }

    @Override
    public String getDatabaseName()
    {
        CrystalValue v = findLogonValue(LogonProperty.DatabaseNamePseudonyms);
        if (v != null)
            return ((StringValue) v).getString();
        return null;
    }

    /**
     * Tries each name in order and returns the value of the first property present, even when that
     * value is null, so later names are not tried then. For a name that is also a password
     * pseudonym, the value is read with getValueUnchecked instead of getValue.
     */
    private CrystalValue findLogonValue(String[] propertyNames)
    {
        if (propertyNames == null)
            return null;

        for (int i = 0; i < propertyNames.length; ++i)
        {
            IProperty prop = getLogonProperty(propertyNames[i]);
            if (prop != null)
            {
                // Only a Property offers the unchecked read; any other IProperty under a password
                // name, and every non-password name, falls through to getValue.
                for (int j = 0; j < LogonProperty.PASSWORD_PSEUDONYMS.length; ++j)
                {
                    if (propertyNames[i].equals(LogonProperty.PASSWORD_PSEUDONYMS[j]) &&
                            prop instanceof Property)
                    {
                        return ((Property) prop).getValueUnchecked();
                    }
                }
                return prop.getValue();
            }
        }
        return null;
    }

    /**
     * Creates an empty logon property collection on first access when the descriptor has none;
     * most logon property readers and writers in this class go through here.
     */
    @Override
    public IProperties getLogonProperties()
    {
        if (descriptor.getProperties() == null)
        {
            descriptor.setProperties(new Properties(false));
        }
        return descriptor.getProperties();
    }

    @Override
    public IProperty getLogonProperty(String name)
    {
        return getLogonProperties().getByName(name);
    }

    /**
     * Reads the driver connection's logon properties in their save form; jdbConnection is created
     * only by ensureJdbConnection, so this needs an earlier logon, getUIProperties or similar
     * call.
     */
    public List<ParameterInfo> getLogonParameterInfos()
    {
        return jdbConnection.GetLogonProperties(LogonOptions.ForSave);
    }

    /**
     * The string form of the logon property collection, as produced by its toString.
     */
    @Override
    public String getLogonInfoString() throws QueryEngineException
    {
        return getLogonProperties().toString();
    }

    /**
     * Parses the string into the logon properties through setProperty and then derives the server
     * name from them again; refused with an exception while the connection is not closed.
     */
    @Override
    public void setLogonInfo(final String logonInfoString) throws QueryEngineException
    {
        if (isClosed())
        {
            getLogonProperties().setProperty(logonInfoString, session);
            resolveServerName();
        }
        else
        {
            throw new QueryEngineException("JRC00000672",  //$NON-NLS-1$
                    "",
                    QueryEngineResources.getFactory(),
                    "CannotChangeLogonInfoWhenConnectionOpen");  //$NON-NLS-1$
        }
    }

    /**
     * Does nothing unless the connection is closed; otherwise bit 0 of flags becomes the enabled
     * logon option. Example: flags 0, as logonOrThrow passes, gives logon(false); flags 3 gives
     * logon(true).
     */
    @Override
    public void logonWithFlags(int flags) throws QueryEngineException, LogonFailureException
    {
        if (!isClosed())
        {
            return;
        }
        logon((flags & 1) != 0);
    }

    /**
     * A closed connection is left as it is. A connection still OPENING first gets its onBeforeOpen
     * hook, whose failure is ignored; otherwise, and when the hook leaves it open, the driver
     * connection is logged off, the state becomes CLOSED and the session is told.
     */
    @Override
    public void close() throws DFException
    {
        if (isClosed())
        {
            return;
        }

        // CrystalAssert.ASSERT is a method call, so its argument is evaluated whatever the
        // assertion setting; closing can therefore load the driver and throw DFException if it
        // cannot.
        CrystalAssert.ASSERT(getDriver() != null);

        if (openState == OpenState.OPENING)
        {
            try
            {
                onBeforeOpen();
            }
            catch (QueryEngineException e)
            {
                // ignored; the connection is closed below
            }
            // If the hook left the connection closed, logoff and the session notice are skipped.
            if (isClosed())
                return;
        }
        logoff();
        openState = OpenState.CLOSED;

        // The session is notified only after the state is CLOSED, so it sees the connection as
        // closed.
        session.onConnectionClosed(this);
    }

    /**
     * Opens the connection: a logon with the logon information set before. A logon failure comes
     * out as a DFException, as other logon errors do in logonOrThrow.
     */
    @Override
    public void open() throws DFException
    {
        try
        {
            logonOrThrow();
        }
        catch (LogonFailureException lfe)
        {
            throw new DFException("JRC99999999", null, lfe);
        }
    }

    /**
     * Hook called by close for a connection still OPENING; subclasses may override it.
     */
    @Override
    public void onBeforeOpen() throws QueryEngineException
    {
        // do nothing by default
    }

    /**
     * A connection left OPENING is logged on with the enabled option before its state is reported,
     * so reading the state can throw logon errors and can return OPEN afterwards.
     */
    @Override
    public OpenState getOpenState() throws QueryEngineException, LogonFailureException
    {
        if (openState == OpenState.OPENING)
            logonIfNeeded();
        return openState;
    }

    /**
     * No server function categories are offered; callers get null rather than an empty collection.
     */
    @Override
    public Collection<IServerFunctionCategory> getServerFunctionCategories() throws QueryEngineException
    {
        return null;
    }

    /**
     * No foreign key lookup is done; null is returned for any pair of tables.
     */
    @Override
    public ICollectionBase<IForeignKeyInfo> getForeignKeys(Object fkTable, Object pkTable) throws QueryEngineException
    {
        return null;
    }

    /**
     * An absent info collection is created empty by resetProperties(null); it is filled from
     * driver capabilities only by refreshProperties, populateConnectionCapabilities or readRecord.
     */
    @Override
    public IProperties getDatabaseInfoProperties()
    {
        if (descriptor.getOptions() == null)
        {
            resetProperties(null);
        }
        return descriptor.getOptions();
    }

    /**
     * Turns a table or a command string into a rowset. For a rowset table with command text, and
     * for a non-empty string, parameters are substituted first; text starting with queryPrefix
     * goes to getCommandRowset, anything else becomes a custom command QueryInfo carrying the
     * cache, duplicate and case options. Other tables get the rowset of a QueryInfo over their
     * fields. A rowset built from a string is remembered in pendingRowsets so a table with the
     * same command text can take it over without preparing it again.
     */
    @Override
    public IRowset createRowset(String name,
                                Object source,
                                QueryOptions options,
                                Collection<IParameterValue> parameters) throws QueryEngineException
    {
        Session session = this.session;
        boolean sourceIsString = false;
        boolean sourceIsTable = false;
        // Anything that is not a String, Table or QueryInfo, null included, matches none of the
        // branches below and yields null.
        boolean sourceIsGarbage = false;
        if (source instanceof String)
        {
            sourceIsString = true;
        }
        else if (source instanceof Table)
        {
            sourceIsTable = true;
        }
        else if (!(source instanceof QueryInfo))
        {
            sourceIsGarbage = true;
        }

        IRowset rowset = null;
        String commandText = "";
        boolean rowsetCached = false;
        if (sourceIsTable)
        {
            Table table = (Table) source;
            QueryInfo queryInfo = new QueryInfo(session);
            ICollectionBase tableFields = table.getFields();
            queryInfo.getAllFields().addAll(tableFields);
            DFTableType type = table.getType();
            StringBuilder cmdText = new StringBuilder(table.getCommandText());
            // A table that is not a rowset table, or has no command text, is served by a plain
            // QueryInfo over its fields, skipping substitution, wrapping and prepareOpen.
            if (type != DFTableType.ROWSET_TABLE || cmdText.length() <= 0)
            {
                return queryInfo.getRowset();
            }

            // table.getCommandText() returns the command text of the query
            substituteParameters(cmdText, parameters);

            // Example: "#QE:Orders" is passed on as "Orders"; getCommandRowset as written in this
            // class throws UnsupportedOperationException.
            if (cmdText.toString().startsWith(queryPrefix))
            {
                rowset = getCommandRowset(
                        cmdText.substring(queryPrefix.length()));
            }
            else
            {
                queryInfo.setQueryType(QueryType.CUSTOM_COMMAND);
                queryInfo.setName(cmdText.toString());
                queryInfo.options.cacheResults = options.cacheResults;
                queryInfo.options.keepDuplicates = options.keepDuplicates;
                queryInfo.options.caseSensitive = options.caseSensitive;

                // Reuse is tried only while exactly one rowset is pending, and a match is removed
                // from the map, so the same prepared rowset is handed out once.
                if (cmdText.length() > 0 && pendingRowsets.size() == 1)
                {
                    rowset = pendingRowsets.get(cmdText.toString());
                    if (rowset != null)
                    {
                        rowsetCached = true;
                        pendingRowsets.remove(cmdText.toString());
                    }
                }

                if (rowset == null)
                {
                    rowset = new Rowset(session, this, queryInfo);
                }
            }
            // The table's alias becomes the rowset name in this branch, whether the rowset was
            // reused, newly built or came from getCommandRowset.
            rowset.setName(table.getAlias());
        }
        else if (sourceIsString)
        {
            StringBuilder cmdText = new StringBuilder((String) source);
            if (cmdText.length() == 0)
                return null;

            substituteParameters(cmdText, parameters);
            if (cmdText.toString().startsWith(queryPrefix))
            {
                rowset = getCommandRowset(
                        cmdText.substring(queryPrefix.length()));
            }
            else
            {
                QueryInfo queryInfo = new QueryInfo(session);
                queryInfo.setQueryType(QueryType.CUSTOM_COMMAND);
                queryInfo.setName(cmdText.toString());
                queryInfo.options.cacheResults = options.cacheResults;
                queryInfo.options.keepDuplicates = options.keepDuplicates;
                queryInfo.options.caseSensitive = options.caseSensitive;

                // cmdText can only be empty here if substitution emptied it; commandText then
                // stays empty and the rowset is not remembered below.
                if (cmdText.length() > 0)
                {
                    commandText = cmdText.toString();
                }
                rowset = new Rowset(session, this, queryInfo);
                rowset.setName(name);
            }
        }
        else if (!sourceIsGarbage)
        {
            // QueryInfo sources are not expected here
            CrystalAssert.ASSERT(false);
            return null;
        }

        if (rowset == null)
            return null;

        // Wrapping happens only when the options ask for it and the rowset has child rowsets.
        if (options.wrapRowset && rowset.getChildRowsets().size() > 0)
        {
            rowset = new HierarchicalRowset(session, rowset, true);
        }

        // A rowset taken from pendingRowsets was prepared when it was first created, so it is not
        // prepared twice.
        if (!rowsetCached)
        {
            ((Rowset) rowset).prepareOpen();
        }

        // Only string sources are stored, and only into an empty map; besides reuse by a table,
        // clearCache and removeRowsetIfPresent free the slot.
        if (sourceIsString && commandText.length() > 0 && pendingRowsets.size() < 1)
        {
            pendingRowsets.put(commandText, rowset);
        }

        return rowset;
    }

    /**
     * Builds one ParameterInfo per non-null Property among the logon properties, carrying its
     * name, current value and that value's type, and asks the driver connection for the matching
     * UI properties; entries that are not Property instances are left out. ensureJdbConnection
     * runs first, so this works on a closed connection too and may load the driver.
     */
    @Override
    public List<UIProperty> getUIProperties()
    {
        ensureJdbConnection();

        // build up the logon properties into a set of parameterInfos
        IProperties properties = getLogonProperties();
        List<ParameterInfo> parameterInfos = new ArrayList<>(properties.size());

        for (int i = 0; i < properties.size(); i++)
        {
            Object o = properties.get(i);
            if (null == o)
                continue;
            if (o instanceof Property)
            {
                Property property = (Property) o;
                ParameterInfo parameterInfo = new ParameterInfo();
                parameterInfo.m_Name = property.getName();
                parameterInfos.add(parameterInfo);

                parameterInfo.currentValue = property.getValue();
                if (parameterInfo.currentValue != null)
                    parameterInfo.dataType = parameterInfo.currentValue.getValueType();
            }
        }

        return jdbConnection.fetchLogonUIProperties(parameterInfos);
    }

    /**
     * Passes the request straight to the driver connection, which must already exist; nothing here
     * creates it.
     */
    @Override
    public List<UIProperty> getUIPropertiesFor(int requestType, UIMessage actor, List<UIProperty> properties)
    throws QueryEngineException
    {
        return jdbConnection.handleUIRequest(requestType, actor, properties);
    }

    /**
     * Requires an open connection; reloads database type and server name from the driver, sets bit
     * value 4 in connectionChanges when either differs from before, and returns the property
     * change bits from refreshProperties. Example: a server name changing from "a" to "b" gives
     * connectionChanges |= 4.
     */
    @Override
    public IConnection.ResyncChanges resync() throws QueryEngineException
    {
        IConnection.ResyncChanges changes = new IConnection.ResyncChanges();
        if (!isOpen())
        {
            throw new QueryEngineException("JRC00000679",  //$NON-NLS-1$
                    "",
                    QueryEngineResources.getFactory(),
                    "ConnectionNotOpen");  //$NON-NLS-1$
        }

        String prevDatabaseType = descriptor.getDatabaseType();
        String prevServerName = descriptor.getServerName();
        descriptor.setDatabaseType(getDriverType());
        descriptor.setServerName(getJdbAlias());
        if (!descriptor.getServerName().equals(prevServerName) || !descriptor.getDatabaseType().equals(prevDatabaseType))
        {
            changes.connectionChanges |= 4;
        }
        changes.propertyChanges = refreshProperties();
        return changes;
    }

    /**
     * Builds a Table on the descriptor without a database lookup, trimming the alias but keeping a
     * null alias null, and marks it dirty; the table is not put into tableRegistry here.
     */
    @Override
    public ITable createTable(String name, String description, String qualifiedName,
                              String alias, TableType type, boolean linkable)  throws QueryEngineException
    {
        Table table = new Table(session, descriptor);

        table.setName(name);
        table.setDescription(description);
        table.setQualifiedName(qualifiedName);
        table.setAlias(null == alias ? alias : alias.trim());
        table.setType(type);
        table.setLinkable(linkable);
        table.setDirty(true);

        return table;
    }

    @Override
    public String getCurrentDirectory() throws QueryEngineException
    {
        return descriptor.getCurrentDirectory();
    }

    @Override
    public void setCurrentDirectory(String directory) throws QueryEngineException
    {
        descriptor.setCurrentDirectory(directory);
    }

    /** The data source is the server the connection logs on to. */
    @Override
    public void setDataSource(String dataSource) throws QueryEngineException
    {
        descriptor.setServerName(dataSource);
    }

    @Override
    public boolean matchesConnection(IConnection otherConnection,
                                     MatchLogonInfoOptions matchOptions)
    throws QueryEngineException
    {
        // Only the enabled flag of the match options reaches the driver comparison.
        boolean enabled = matchOptions.enabled;

        // Returns false for a null other connection, a missing driver, or different driver names.
        // Otherwise each side that is not open pushes its current logon properties to its driver
        // connection, and the driver compares them; an open side's driver connection holds those
        // pushed at its logon, and pushing again would reset it (a JavaBeans connection drops the
        // bean instance it opened). The other connection must be a Connection.
        if (otherConnection == null)
            return false;

        // getDriver loads the driver if needed; a failed load surfaces as DFException rather than
        // a false result.
        if (getDriver() == null)
        {
            return false;
        }
        if (otherConnection.getDatabaseDriverName() == null
                || !otherConnection.getDatabaseDriverName().equals(getDatabaseDriverName()))
        {
            return false;
        }

        if (openState != OpenState.OPEN)
            pushLogonProperties();
        final Connection castedConnection = (Connection) otherConnection;
        if (castedConnection.openState != OpenState.OPEN)
            castedConnection.pushLogonProperties();

        try
        {
            return jdbConnection.Matches(castedConnection.jdbConnection, enabled);
        }
        catch (DBException dbe)
        {
            throw new QueryEngineException("JRC00003056",  //$NON-NLS-1$
                    "",
                    dbe);
        }
    }

    /**
     * Returns a clone, so the caller cannot change the stored bytes through the returned array.
     */
    @Override
    public byte[] getBinaryLogonData() throws QueryEngineException
    {
        if (descriptor.getData() == null)
        {
            return null;
        }
        return descriptor.getData().clone();
    }

    /**
     * Stores a clone of the caller's bytes, so later changes to that array are not seen; null
     * clears the data.
     */
    @Override
    public void setBinaryLogonData(byte[] data) throws QueryEngineException
    {
        if (data == null)
        {
            descriptor.setData((byte[]) null);
        }
        else
        {
            descriptor.setData(data.clone());
        }
    }

    /**
     * Only a collection that also implements ISupportSchemaRowset can feed a schema rowset; the
     * rowset is opened before it is returned, so open failures surface from this call.
     */
    @Override
    public IRowset createSchemaRowset(ICollectionBase<IRowset> openRowsets) throws QueryEngineException
    {
        if (openRowsets == null)
            throw new IllegalArgumentException();

        if (!(openRowsets instanceof ISupportSchemaRowset))
        {
            throw new UnsupportedOperationException("This collection doesn't support the schema rowset feature.");
        }

        ISupportSchemaRowset schemaSource = (ISupportSchemaRowset) openRowsets;
        final IRowset schemaRowset = new SchemaRowset(session, this, schemaSource);
        schemaRowset.open();
        return schemaRowset;
    }

    /**
     * Wraps the table found by fetchTable in a query engine Table bound to this connection, or
     * returns null when none is found.
     */
    public ITable findTable(String name) throws QueryEngineException
    {
        com.torvevia.reports.jdbinterface.common.ITable fetchedTable
                = fetchTable(name);

        return (null == fetchedTable) ? null : new Table(session, this, fetchedTable);
    }

    /**
     * Requires an open connection, then asks the driver connection for tables under a one-part
     * qualifier equal to the name and walks the sibling chain of returned nodes. The first table
     * whose info carries a qualified name is returned; non-table nodes and tables without that
     * info are skipped, and an exhausted chain gives null.
     */
    public com.torvevia.reports.jdbinterface.common.ITable fetchTable(String name) throws QueryEngineException
    {
        if (!isOpen())
        {
            throw new QueryEngineException("JRC00000680",  //$NON-NLS-1$
                    "",
                    QueryEngineResources.getFactory(),
                    "ConnectionNotOpen");  //$NON-NLS-1$
        }

        try
        {
            FetchTableOptions fto = new FetchTableOptions();
            TableNode requestInfo = new TableNode();
            requestInfo.nodeType = TableNodeType.Table;
            requestInfo.name = name;
            requestInfo.qualifiers = new String[]{name};
            requestInfo.qualifiedName = name;

            TableNode nodes = jdbConnection.GetTables(requestInfo, fto);

            while (nodes != null)
            {
                final Object tableAsObject = nodes.nodeObj;

                if (tableAsObject instanceof com.torvevia.reports.jdbinterface.common.ITable)
                {
                    final com.torvevia.reports.jdbinterface.common.ITable table =
                            (com.torvevia.reports.jdbinterface.common.ITable) tableAsObject;
                    if (table.getInfo() != null && table.getInfo().m_QualifiedName != null)
                    {
                        return (com.torvevia.reports.jdbinterface.common.ITable) tableAsObject;
                    }
                }
                nodes = nodes.sibling;
            }
        }
        catch (DBException dbe)
        {
            throw new QueryEngineException("JRC00003057",  //$NON-NLS-1$
                    "",
                    QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");  //$NON-NLS-1$
        }

        return null;
    }

    /**
     * Lists one level of the catalog under the qualifiers, keeping the driver's sibling order:
     * tables become query engine Tables, any other node a QEQualifier built from the node's name
     * and qualifiers. indicatesTable asks for table nodes, otherwise qualifier nodes. No open
     * check is made, so jdbConnection must already exist.
     */
    @Override
    public List<IDFCatalogItem> listCatalogItems(String[] qualifiers, boolean indicatesTable, FetchTableOptions fto) throws QueryEngineException
    {
        try
        {
            TableNode requestNode = new TableNode();
            requestNode.qualifiers = qualifiers;
            if (indicatesTable)
                requestNode.nodeType = TableNodeType.Table;
            else
                requestNode.nodeType = TableNodeType.Qualifier;

            TableNode nodes = jdbConnection.GetTables(requestNode, fto);

            List<IDFCatalogItem> catalogItemList = new ArrayList<>();
            while (nodes != null)
            {
                Object tableAsObject = nodes.nodeObj;
                if (tableAsObject instanceof com.torvevia.reports.jdbinterface.common.ITable)
                {
                    com.torvevia.reports.jdbinterface.common.ITable table =
                            (com.torvevia.reports.jdbinterface.common.ITable) tableAsObject;
                    Table queryEngineTable = new Table(session, this, table);
                    catalogItemList.add(queryEngineTable);
                }
                else
                {
                    // non-table nodes are wrapped as query engine qualifiers
                    catalogItemList.add(new QEQualifier(nodes.name, nodes.qualifiers));
                }
                nodes = nodes.sibling;
            }
            return catalogItemList;
        }
        catch (DBException dbe)
        {
            throw new QueryEngineException("JRC00003058",  //$NON-NLS-1$
                    "",
                    QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");  //$NON-NLS-1$
        }
    }

    /**
     * Fetches with no request node, so the driver picks what to return, and keeps only the table
     * nodes, in sibling order; DBException becomes UnexpectedQueryEngineError.
     */
    public List<ITable> listTables() throws QueryEngineException
    {
        try
        {
            FetchTableOptions fto = new FetchTableOptions();
            TableNode nodes = jdbConnection.GetTables(null, fto);

            List<ITable> tableList = new ArrayList<>();

            while (nodes != null)
            {
                Object tableAsObject = nodes.nodeObj;
                if (tableAsObject instanceof com.torvevia.reports.jdbinterface.common.ITable)
                {
                    com.torvevia.reports.jdbinterface.common.ITable table =
                            (com.torvevia.reports.jdbinterface.common.ITable) tableAsObject;
                    Table queryEngineTable = new Table(session, this, table);
                    tableList.add(queryEngineTable);
                }
                nodes = nodes.sibling;
            }
            return tableList;
        }
        catch (DBException dbe)
        {
            throw new QueryEngineException("JRC00003059",  //$NON-NLS-1$
                    "",
                    QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");  //$NON-NLS-1$
        }
    }

    /**
     * Needs an open connection and a driver, then hands the expression and the TableInfo of each
     * given table, in list order, to the query definition's parser. A query definition without
     * IQueryExpressions leaves the result null, which is reported as FailedToParseExpression, as
     * is a parser that returns null.
     */
    public FieldInfo parseExpression(final String expression, final List<ITable> tables) throws QueryEngineException
    {
        FieldInfo expressionInfo = null;
        IQueryDefinition queryDef;

        if (!isOpen())
        {
            throw new QueryEngineException("JRC00000689",  //$NON-NLS-1$
                    "",
                    QueryEngineResources.getFactory(),
                    "ConnectionNotOpen");  //$NON-NLS-1$
        }

        if (getDriver() == null)
        {
            throw new QueryEngineException("JRC00000690",  //$NON-NLS-1$
                    "",
                    QueryEngineResources.getFactory(),
                    "NoDatabaseDriverSpecified");  //$NON-NLS-1$
        }

        if (jdbConnection == null)
        {
            throw new QueryEngineException("JRC00003060",  //$NON-NLS-1$
                    "",
                    QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");  //$NON-NLS-1$
        }

        queryDef = jdbConnection.GetQueryDefinition();
        if (queryDef instanceof IQueryExpressions)
        {
            List<com.torvevia.reports.jdbinterface.common.TableInfo> infos = new ArrayList<>();
            for (ITable table : tables)
            {
                infos.add(table.getTableInfo());
            }
            try
            {
                expressionInfo = ((IQueryExpressions) queryDef).ParseExpression(
                        expression,
                        infos);
            }
            catch (DBException dbe)
            {
                throw new QueryEngineException("JRC00003061",  //$NON-NLS-1$
                        "",
                        dbe);
            }
        }

        if (null == expressionInfo)
        {
            throw new QueryEngineException("JRC00003062",  //$NON-NLS-1$
                    "",
                    JDBInterfaceResources.getFactory(),
                    "FailedToParseExpression");  //$NON-NLS-1$
        }

        return expressionInfo;
    }

    /**
     * Null is ignored; registering the same table twice keeps a single entry.
     */
    public void registerTable(Table t)
    {
        if (t != null)
            tableRegistry.put(t, null);
    }

    /**
     * Removing a table that is not registered, or null, changes nothing.
     */
    public void unregisterTable(Table t)
    {
        if (t != null)
            tableRegistry.remove(t);
    }

    public boolean isClosed()
    {
        return openState == OpenState.CLOSED;
    }

    /**
     * The three reference methods synchronize on the connection; the count has no lower bound, so
     * an extra releaseReference makes it negative and isReferenced then reports false.
     */
    @Override
    public synchronized void addReference()
    {
        referenceCount++;
    }

    @Override
    public synchronized void releaseReference()
    {
        referenceCount--;
    }

    @Override
    public synchronized boolean isReferenced()
    {
        return referenceCount > 0;
    }

    /**
     * OPEN alone is not enough: logoff sets jdbConnection to null, so the connection counts as
     * open only while it also has a driver connection.
     */
    @Override
    public boolean isOpen()
    {
        return openState == OpenState.OPEN &&
                jdbConnection != null;
    }

    /**
     * Sets the server name from the first non-empty server name logon property.
     */
    protected void resolveServerName()
    {
        // Cleared first, so when no property supplies a non-empty string the server name ends up
        // empty rather than keeping an old value.
        descriptor.setServerName("");  //$NON-NLS-1$

        String[] serverName = LogonProperty.ServerNamePseudonyms;
        // A null first list ends the search at once, before the second list is looked at.
        if (serverName == null)
        {
            return;
        }

        IProperties logonProperties = getLogonProperties();

        for (int i = 0; i < serverName.length; ++i)
        {
            IProperty serverProperty = logonProperties.getByName(serverName[i]);
            if (serverProperty != null)
            {
                CrystalValue val = serverProperty.getValue();
                // A property whose value is not a StringValue is skipped.
                if (val instanceof StringValue)
                {
                    StringValue serverValue = (StringValue) val;
                    descriptor.setServerName(serverValue.getString());
                    // An empty string value is written but the search goes on, so a later
                    // pseudonym can still supply a name.
                    if (descriptor.getServerName() != null && descriptor.getServerName().length() > 0)
                        return;
                }
            }
        }

        // Server pseudonyms are the second tier, tried only when no server name pseudonym gave a
        // non-empty name.
        serverName = LogonProperty.ServerPseudonyms;
        for (int i = 0; i < serverName.length; ++i)
        {
            IProperty serverProperty = logonProperties.getByName(serverName[i]);
            if (serverProperty != null)
            {
                CrystalValue val = serverProperty.getValue();
                if (val instanceof StringValue)
                {
                    StringValue serverValue = (StringValue) val;
                    descriptor.setServerName(serverValue.getString());
                    if (descriptor.getServerName() != null && descriptor.getServerName().length() > 0)
                        return;
                }
            }
        }

    }

    /**
     * Counts OPEN_DESIGN_ONLY as active too; getParameters and populateConnectionCapabilities use
     * this wider test, while isOpen also needs the driver connection.
     */
    boolean isActive()
    {
        return openState == OpenState.OPEN ||
                openState == OpenState.OPEN_DESIGN_ONLY;
    }

    /**
     * Replaces the info properties with a new collection holding the given ones in list order;
     * null gives an empty collection. The earlier collection is dropped from the descriptor, which
     * is why refreshProperties keeps its own reference to it.
     */
    protected void resetProperties(List<Property> capabilitiesProperties)
    {
        descriptor.setOptions(new Properties(false));
        if (capabilitiesProperties != null)
        {
            for (Property property : capabilitiesProperties)
            {
                descriptor.getOptions().addItem(property);
            }
        }
    }

    /**
     * Fills the database info properties from the capabilities of the driver connection.
     *
     * @throws QueryEngineException
     */
    void populateConnectionCapabilities() throws QueryEngineException
    {
        // Creates the driver connection if needed, so capabilities can be read before logon, as
        // readRecord does when a driver is already loaded.
        ensureJdbConnection();

        boolean canConnectAsync = true;
        boolean defaultOfCanConnectAsync = true;

        BooleanValue defaultBoolFalse = BooleanValue.FALSE;
        NumberValue defaultNumberZero = NumberValue.zero;

        // Each capability below is read by its ConnectionProperty key; a missing entry becomes
        // FALSE, or zero for the resource version, and is added as a localized property with its
        // description key. Every call passes true, false except DLLResourceVersion, which passes
        // true, true. getOptions must be non-null here, which refreshProperties and readRecord
        // ensure by calling resetProperties first.
        Map capabilitiesMap = jdbConnection.GetConnectionCapabilities();

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.canConnectAsynchronously);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "CanConnectAsync",  //$NON-NLS-1$
                    "DescriptionForCanConnectAsyncProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.canOpenDataFiles);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "CanOpenDataFiles",  //$NON-NLS-1$
                    "DescriptionForCanOpenDataFilesProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.canAttachToRowsets);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "CanAttachToRowsets",  //$NON-NLS-1$
                    "DescriptionForCanAttachToRowsetsProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.canUseConnectionStrings);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "CanUseConnectionStrings",  //$NON-NLS-1$
                    "DescriptionForCanUseConnectionStringsProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.resourceVersion);
            if (val == null)
                val = NumberValue.zero;
            descriptor.getOptions().addLocalizedProperty(session,
                    "DLLResourceVersion",  //$NON-NLS-1$
                    "DescriptionForDLLResourceVersionProperty",  //$NON-NLS-1$
                    val,
                    true,
                    true);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.canShowSqlQuery);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "CanShowSqlQuery",  //$NON-NLS-1$
                    "DescriptionForCanShowSqlQueryProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.linksAreReadOnly);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "LinksAreReadOnly",  //$NON-NLS-1$
                    "DescriptionForLinksAreReadOnlyProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.tablesAreTableJoined);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "TablesAreTableJoined",  //$NON-NLS-1$
                    "DescriptionForTablesAreTableJoinedProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.externalIndexesAreSupported);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "ExternalIndexesAreSupported",  //$NON-NLS-1$
                    "DescriptionForExternalIndexesAreSupportedProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.canSupportCustomQueryBuilder);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "CanSupportCustomizedQueryBuilder",  //$NON-NLS-1$
                    "DescriptionForCanSupportCustomizedQueryBuilderProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.canPushDownSorting);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "CanPushDownSorting",  //$NON-NLS-1$
                    "DescriptionForCanPushDownSortingProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.canPushDownGrouping);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "CanPushDownGrouping",  //$NON-NLS-1$
                    "DescriptionForCanPushDownGroupingProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.canPushDownSelection);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "CanPushDownSelection",  //$NON-NLS-1$
                    "DescriptionForCanPushDownSelectionProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.canPushDownSelectIsNull);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "CanPushDownSelectIsNull",  //$NON-NLS-1$
                    "DescriptionForCanPushDownSelectIsNullProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.canPushDownOrSelections);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "CanPushDownOrSelections",  //$NON-NLS-1$
                    "DescriptionForCanPushDownOrSelectionsProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.canPushDownAggregation);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "CanPushDownAggregation",  //$NON-NLS-1$
                    "DescriptionForCanPushDownAggregationProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.expressionsSupported);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "ExpressionsSupported",  //$NON-NLS-1$
                    "DescriptionForExpressionsSupportedProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.canDoSelectDistinct);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "CanDoSelectDistinct",  //$NON-NLS-1$
                    "DescriptionForCanDoSelectDistinctProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.canExecuteAsynchronously);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "CanExecuteAsynchronously",  //$NON-NLS-1$
                    "DescriptionForCanExecuteAsynchronouslyProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.canScrollRowsets);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "CanScrollRowsets",  //$NON-NLS-1$
                    "DescriptionForCanScrollRowsetsProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.canUseBookmarks);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "CanUseBookmarks",  //$NON-NLS-1$
                    "DescriptionForCanUseBookmarksProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.supportedLinkTypes);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "SupportedLinkTypes",  //$NON-NLS-1$
                    "DescriptionForSupportedLinkTypesProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.fetchValuesSequentially);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "FetchValuesSequentially",  //$NON-NLS-1$
                    "DescriptionForFetchValuesSequentiallyProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.canExecuteCommand);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "CanExecuteCommand",  //$NON-NLS-1$
                    "DescriptionForCanExecuteCommandProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.applyInnerJoinsFirst);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "ApplyInnerJoinsFirst",  //$NON-NLS-1$
                    "DescriptionForApplyInnerJoinsFirstProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.sortLinksByJoinType);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "SortLinksByJoinType",  //$NON-NLS-1$
                    "DescriptionForSortLinksByJoinTypeProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.sortLinksByLevel);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "SortLinksByLevel",  //$NON-NLS-1$
                    "DescriptionForSortLinksByLevelProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.avoidCyclicSmartLinks);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "AvoidCyclicSmartLinks",  //$NON-NLS-1$
                    "DescriptionForAvoidCyclicSmartLinksProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.avoidManyToOneSmartLinks);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "AvoidManyToOneSmartLinks",  //$NON-NLS-1$
                    "DescriptionForAvoidManyToOneSmartLinksProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.canVerifyLightly);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "CanVerifyLightly",  //$NON-NLS-1$
                    "DescriptionForCanVerifyLightlyProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.canHandleParameterizedCommand);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "CanHandleParameterizedCommand",  //$NON-NLS-1$
                    "DescriptionForCanHandleParameterizedCommandProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }
        {
            CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.canSupportExternalJoins);
            if (val == null)
                val = defaultBoolFalse;
            descriptor.getOptions().addLocalizedProperty(session,
                    "CanSupportExternalJoins",  //$NON-NLS-1$
                    "DescriptionForCanSupportExternalJoinsProperty",  //$NON-NLS-1$
                    val,
                    true,
                    false);
        }

        // TRUE applies only when the key is absent; containsKey is used, so a key present with a
        // null value replaces the default.
        CrystalValue serverEqualityVal = BooleanValue.TRUE;
        if (capabilitiesMap.containsKey(ConnectionProperty.serverEquality))
            serverEqualityVal
                    = (CrystalValue) capabilitiesMap.get(ConnectionProperty.serverEquality);

        // A boolean is used as is and a number counts as true only when it equals one. Example:
        // NumberValue 1 gives true, 2 gives false; any other type asserts and leaves false.
        boolean serverEquality = false;
        if (serverEqualityVal.getValueType() == ValueType.bool)
            serverEquality = ((BooleanValue) serverEqualityVal).getBoolean();
        else if (serverEqualityVal.getValueType() == ValueType.number)
        {
            serverEquality = ((NumberValue) serverEqualityVal).compareTo(NumberValue.one) == 0;
        }
        else
        {
            // unknown type.
            CrystalAssert.ASSERT(false);
        }

        // Join types and quote characters are added only for an active connection or a driver that
        // reports server equality; otherwise those two properties are absent from the info
        // properties.
        if (isActive() || serverEquality)
        {
            {
                CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.supportedJoinTypes);
                if (val == null)
                    val = defaultNumberZero;
                descriptor.getOptions().addLocalizedProperty(session,
                        "SupportedJoinTypes",  //$NON-NLS-1$
                        "DescriptionForSupportedJoinTypesProperty",  //$NON-NLS-1$
                        val,
                        true,
                        false);
            }

            {
                CrystalValue val = (CrystalValue) capabilitiesMap.get(ConnectionProperty.quoteChars);
                if (val == null)
                    val = defaultNumberZero;
                descriptor.getOptions().addLocalizedProperty(session,
                        "QuoteChars",  //$NON-NLS-1$
                        "DescriptionForQuoteCharsProperty",  //$NON-NLS-1$
                        val,
                        true,
                        false);
            }
        }

    }

    /**
     * Called by getOpenState for a connection left OPENING; logs on with the enabled option set.
     */
    protected void logonIfNeeded() throws QueryEngineException, LogonFailureException
    {
        CrystalAssert.ASSERT(openState == OpenState.OPENING);
        logon(true);
        return;
    }

    /**
     * Creates the driver connection once, marked non-sharable, through getDriver, which may load
     * the driver and throw DFException; the wrapper lives until logoff clears it.
     */
    private void ensureJdbConnection()
    {
        if (jdbConnection == null)
        {
            List<ConnectionOptions> connOptions = new ArrayList<>();
            connOptions.add(ConnectionOptions.nonSharable);
            jdbConnection = new JDBConnectionWrapper(
                    getDriver().CreateConnection(connOptions));
        }
    }

    /**
     * Converts a logon Property, and recursively its children, into the driver's
     * LogonParameterInfo tree. Unreadable values are copied unchecked, pointer properties carry
     * their object wrapped in a ReferenceValue, and anything else uses getValue; the property
     * options become the parameter attributes.
     */
    protected LogonParameterInfo toLogonParameter(Property property)
    {
        LogonParameterInfo parameter = new LogonParameterInfo();

        parameter.m_Name = property.getName();

        if (property.isValueUnreadable())
            parameter.currentValue = property.getValueUnchecked();
        else
            parameter.currentValue =
                    property.getDataType() == ValueType.pointer ?
                            (CrystalValue) (Object) ReferenceValue.FromObject(property.getPointer()) :
                            property.getValue();

        parameter.fieldKind = FieldKind.parameter;
        parameter.m_Attributes = property.options;

        // Depth follows the property tree; null children are dropped rather than passed on.
        for (Property cfp : (Iterable<Property>) (Iterable<?>) property.getChildren())
        {
            if (cfp != null)
                parameter.addChildParameter(toLogonParameter(cfp));
        }
        return parameter;
    }

    /**
     * Sends the whole logon property tree to the driver connection, skipping null entries. The
     * properties are converted before ensureJdbConnection, so a conversion error leaves no newly
     * created driver connection behind.
     */
    private void pushLogonProperties()
    {
        List<ParameterInfo> jdbParameterInfos = new ArrayList<>();

        for (Property logonProperty : (Iterable<Property>) (Iterable<?>) getLogonProperties())
        {
            if (null != logonProperty)
            {
                jdbParameterInfos.add(toLogonParameter(logonProperty));
            }
        }
        ensureJdbConnection();
        jdbConnection.SetLogonProperties(jdbParameterInfos);
    }

    /**
     * Builds a new Property for each ParameterInfo the driver returns and adds it to
     * frontEndProperties; a null list adds nothing. A non-null current value sets the data type
     * from its value type, and the driver's attributes become the property options.
     */
    private void copyParameterInfos(List<ParameterInfo> parameterInfos, IProperties frontEndProperties)
    {
        if (null != parameterInfos)
        {
            for (ParameterInfo param : parameterInfos)
            {
                Property frontEndProperty = new Property(session);
                frontEndProperty.setName(param.m_Name);
                frontEndProperty.setDescription(param.m_Description);

                CrystalValue currentValue = param.currentValue;

                if (currentValue != null)
                {
                    ValueType valueType = currentValue.getValueType();
                    frontEndProperty.setDataType(valueType);
                    if (valueType == ValueType.pointer &&
                            (Object) currentValue instanceof ReferenceValue)
                    {
                        // a 'pointer' type parameter keeps its value on the pointer property
                        frontEndProperty.setPointer(((ReferenceValue) (Object) currentValue).getObject());
                    }
                    else
                    {
                        // regular parameter field, set its value
                        frontEndProperty.setValue(currentValue);
                    }
                }
                else
                {
                    // a pointer property (a Java result set) the driver hands back without a value stays a pointer
                    // property, with the object pushed or none yet
                    IProperty heldProperty = getLogonProperty(param.m_Name);
                    if (heldProperty != null && heldProperty.getDataType() == ValueType.pointer)
                    {
                        frontEndProperty.setDataType(ValueType.pointer);
                        frontEndProperty.setPointer(heldProperty.getPointer());
                    }
                }
                frontEndProperty.options = param.m_Attributes;
                frontEndProperties.add(frontEndProperty);
            }
        }
    }

    /**
     * Removes all logon properties except the database driver name.
     */
    private void retainDriverNameOnly()
    {
        if (descriptor.getProperties() != null)
        {
            // Save Driver Name Property
            List driverNameProperty = new ArrayList();
            // The one property is saved in a list first because clear empties the collection it
            // came from.
            driverNameProperty.add(descriptor.getProperties().getByName(
                    DataConnectionProperty.DATABASE_DLL.toString()));

            // Remove all
            descriptor.getProperties().clear();

            // Add back Driver Name Only
            descriptor.getProperties().addAll(driverNameProperty);
        }
    }

    /**
     * Loads the driver, pushes the logon properties, checks the password rule and opens the driver
     * connection. Whether or not the open succeeds, the finally block reads the driver's logon
     * properties back and, when any come back, replaces every logon property but the driver name
     * with them. Only on success does the state become OPEN, the capability properties get
     * reloaded, type and server name are taken from the driver, and the session is notified.
     */
    protected void logon(boolean isLogonNormal) throws QueryEngineException, LogonFailureException
    {
        if (logger.isInfoEnabled())
            logger.info("Connection logon:" + //$NON-NLS-1$
                    descriptor.getDatabaseDriverName());

        // With logon properties present but no driver, the onDriverMissing hook may supply one;
        // getDriver is consulted again below to see whether it did.
        if (getDriver() == null && descriptor.getProperties() != null)
        {
            onDriverMissing();
        }
        // The error is raised only when a driver name is set but no driver was obtained.
        if (getDriver() == null &&
                descriptor.getDatabaseDriverName() != null &&
                descriptor.getDatabaseDriverName().length() > 0)
        {
            throw new QueryEngineException("JRC00000693",  //$NON-NLS-1$
                    "",
                    QueryEngineResources.getFactory(),
                    "NoDatabaseDriverSpecified");  //$NON-NLS-1$
        }

        com.dranetor.reports.queryengine.driver.LogonOptions options =
                new com.dranetor.reports.queryengine.driver.LogonOptions();
        options.enabled = isLogonNormal;
        options.currentDirectory = descriptor.getCurrentDirectory();

        LogonInfo info = new LogonInfo();

        // info.properties collects what the driver reports back in the finally block below.
        info.properties = new Properties(false);
        try
        {
            pushLogonProperties();

            // Check if password is required
            checkPasswordRequired();

            jdbConnection.Open();
        }
        catch (LogonFailedException lfe)
        {
            // A failure that needs a logon becomes LogonFailureException carrying the SQLException
            // from the cause chain, if one is found; any other logon failure becomes a
            // QueryEngineException wrapping it.
            Throwable realCause = lfe.findCause(SQLException.class);
            if (lfe.GetIsLogonRequired())
            {
                throw new LogonFailureException("JRC00003063",  //$NON-NLS-1$
                        "",
                        realCause);
            }
            throw new QueryEngineException("JRC99999999",  //$NON-NLS-1$
                    "",
                    lfe);
        }
        catch (DBException dbe)
        {
            openState = OpenState.CLOSED; // to prevent endless recursion in
            // getOpenState()

            throw translateException(dbe);
        }
        finally
        {
            // Runs after failures as well, so the logon properties reflect what the driver holds
            // even when the open was refused.
            copyParameterInfos(jdbConnection.GetLogonProperties(LogonOptions.ForSave), info.properties);
            // An empty report leaves the logon properties untouched; a non-empty one replaces all
            // but the driver name entry.
            if (info.properties != null && !info.properties.isEmpty())
            {
                retainDriverNameOnly();
                descriptor.getProperties().addAll(info.properties);
            }
            if (info.data != null && info.data.length > 0)
                descriptor.setData(info.data);
        }

        // Set before refreshProperties and getJdbAlias: getJdbAlias requires isOpen, and the
        // capability loading adds join types and quote characters for an active connection.
        openState = OpenState.OPEN;

        refreshProperties();

        descriptor.setDatabaseType(getDriverType());
        descriptor.setServerName(getJdbAlias());

        // notify the session that this connection is now open
        session.onConnectionOpened(this);
        if (logger.isInfoEnabled())
            logger.info("Connection logon successfully");  //$NON-NLS-1$
    }

    /**
     * Maps the driver error's resource key to a query engine exception: JNDI name not found, JDBC
     * driver not found and JDBC error each get their own type, and any other key a plain
     * QueryEngineException; the DBException is the cause in every case.
     */
    private QueryEngineException translateException(DBException dbe)
    {
        if (dbe.getResourceKey().equals("JNDINameNotFound"))  //$NON-NLS-1$
        {
            return new JndiNotFoundException("JRC00003065",  //$NON-NLS-1$
                    "",
                    dbe);
        }
        if (dbe.getResourceKey().equals("JdbcDriverNotFound"))  //$NON-NLS-1$
        {
            return new JdbcDriverNotFoundException("JRC00003066",  //$NON-NLS-1$
                    "",
                    dbe);
        }
        else if (dbe.getResourceKey().equals("JdbcError"))  //$NON-NLS-1$
        {
            return new JdbcErrorException("JRC00003067",  //$NON-NLS-1$
                    "",
                    dbe);
        }
        else // return generic QueryEngineException
        {
            return new QueryEngineException("JRC00003068",  //$NON-NLS-1$
                    "",
                    dbe);
        }
    }

    /**
     * Drops the driver connection; with none there is nothing to do. The state field is left to
     * the caller, and in this class only close calls it.
     */
    protected void logoff()
    {
        if (logger.isInfoEnabled())
            logger.info("Connection logoffServer:");  //$NON-NLS-1$

        if (jdbConnection == null)
        {
            return;
        }
        // Close closes a JavaBeans driver's result set; the same one handed in again, now a table's on
        // another connection of the session, stays open.
        if (!isResultSetInUseElsewhere())
            jdbConnection.Close();
        // Cleared even when Close was skipped, so isOpen turns false and the next logon builds a
        // new driver connection.
        jdbConnection = null;
    }

    /** Whether another connection of the session, still referenced, holds this one's Java result set. */
    private boolean isResultSetInUseElsewhere()
    {
        // Compared by identity, so two connections count as sharing only when they hold the very
        // same result set object.
        Object held = getResultSet(this);
        if (held == null)
            return false;
        for (IConnection other : session.getConnections())
        {
            if (other != this && other.isReferenced() && held == getResultSet((Connection) other))
                return true;
        }
        return false;
    }

    /** The JDBC ResultSet (or other result set) under a connection's Java result set property, or null. */
    private static Object getResultSet(Connection connection)
    {
        IProperty property = connection.getLogonProperties().getByName(
                DataConnectionProperty.JAVA_RESULT_SET.toString());
        Object pointer = property == null ? null : property.getPointer();
        // A JdbcCrystalResultSet is unwrapped to its result set, so a wrapped and a bare handle to
        // the same set compare equal; any other pointer is returned as is.
        return pointer instanceof JdbcCrystalResultSet ? ((JdbcCrystalResultSet) pointer).getResultSet() : pointer;
    }

    /**
     * Empty when no driver is available, otherwise the driver's own type string; getDriver may
     * load the driver first.
     */
    protected String getDriverType()
    {
        if (getDriver() == null)
            return ""; //$NON-NLS-1$
        else
            return getDriver().GetDriverType();
    }

    /**
     * Same checks and result as getJdbAlias: throws unless the connection is open with a driver.
     */
    @Override
    public String getAlias() throws QueryEngineException
    {
        return getJdbAlias();
    }

    /**
     * Sets the database alias on the driver connection; like getAlias, it needs an open
     * connection with a driver.
     */
    @Override
    public void setAlias(String aliasIn) throws QueryEngineException
    {
        // Called for its checks only; the alias it returns is discarded.
        getJdbAlias();
        jdbConnection.SetAlias(aliasIn);
    }

    /**
     * Requires an open connection with a driver and reads the alias from the driver connection;
     * logon and resync store the result as the server name.
     */
    protected String getJdbAlias() throws QueryEngineException
    {
        if (!isOpen())
        {
            throw new QueryEngineException("JRC00000695",  //$NON-NLS-1$
                    "",
                    QueryEngineResources.getFactory(),
                    "ConnectionNotOpen");  //$NON-NLS-1$
        }

        if (getDriver() == null)
        {
            throw new QueryEngineException("JRC00000696",  //$NON-NLS-1$
                    "",
                    QueryEngineResources.getFactory(),
                    "NoDatabaseDriverSpecified");  //$NON-NLS-1$
        }

        return jdbConnection.GetAlias();
    }

    protected IDriver loadDriver() throws QueryEngineException
    {
        // Needs a driver name; the name passed to the loader is read again through
        // getDatabaseDriverName, which runs onDriverMissing when it is empty.
        CrystalAssert.ASSERT(descriptor.getDatabaseDriverName() != null && descriptor.getDatabaseDriverName().length() > 0);

        Object driver = null;
        final String loaderClazz =
                "com.dranetor.reports.queryengine.driverImpl.DriverLoader";       //$NON-NLS-1$
        try
        {
            // Loads DriverLoader by name and calls its static loadDriver(String, RuntimeLocation)
            // with no runtime location (only the CS bridge drivers read one). A missing loader
            // class gives FailedToLoadDbDriver. Any other throwable, including one raised inside
            // loadDriver, gives DriverNotAccessible.
            return (IDriver) Class.forName(loaderClazz)
                    .getMethod("loadDriver", String.class, RuntimeLocation.class)
                    .invoke(null, getDatabaseDriverName(), null);
        }
        catch (ClassNotFoundException loaderClassNotFound)
        {
            throw new QueryEngineException("JRC00003069",  //$NON-NLS-1$
                    "",
                    QueryEngineResources.getFactory(),
                    "FailedToLoadDbDriver",  //$NON-NLS-1$
                    loaderClazz,
                    loaderClassNotFound);
        }
        catch (Throwable th)
        {
            throw new QueryEngineException("JRC00003070",  //$NON-NLS-1$
                    "",
                    QueryEngineResources.getFactory(),
                    "DriverNotAccessible",  //$NON-NLS-1$
                    loaderClazz,
                    th);
        }
    }

    /**
     * Requires an open connection with a driver. A query definition without IQueryBuild yields
     * null; otherwise the query info is copied into it by applyQueryDefinition and the command it
     * builds is returned as the driver gives it.
     */
    protected Object buildCommand(IQueryInfo queryInfo,
                                  boolean useSavedOnes)
    throws QueryEngineException
    {
        if (!isOpen())
        {
            throw new QueryEngineException("JRC00000699",  //$NON-NLS-1$
                    "",
                    QueryEngineResources.getFactory(),
                    "ConnectionNotOpen");  //$NON-NLS-1$
        }

        if (getDriver() == null)
        {
            throw new QueryEngineException("JRC00000700",  //$NON-NLS-1$
                    "",
                    QueryEngineResources.getFactory(),
                    "NoDatabaseDriverSpecified");  //$NON-NLS-1$
        }

        IQueryDefinition queryDef = jdbConnection.GetQueryDefinition();
        if (!(queryDef instanceof IQueryBuild))
            return null;

        applyQueryDefinition(queryInfo, queryDef);

        Object userModification = null;
        try
        {
            userModification = ((IQueryBuild) queryDef).BuildCommand();
        }
        catch (DBException dbe)
        {
            throw new QueryEngineException("JRC00003071",  //$NON-NLS-1$
                    "",
                    QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError",  //$NON-NLS-1$
                    dbe);
        }

        return userModification;
    }

    /**
     * Called by getDatabaseDriverName when the name is empty and by logon when logon properties
     * exist without a driver.
     */
    protected void onDriverMissing()
    {
        // Hook for subclasses; does nothing by default.
    }

    /**
     * Rebuilds the info properties from the driver's capabilities and returns change bits against
     * the old set; with no old set it returns 1. Example: old {A, B} with B flagged 0x10 and new
     * capabilities {A, C} give {A, C}, one addition (C), and 2 + 1 > 2, so the result is 3.
     */
    protected int refreshProperties() throws QueryEngineException
    {

        int sum = 0;

        // The old collection is kept here because resetProperties installs a new one, and the old
        // one is needed for the comparison.
        Properties oldIt = descriptor.getOptions();

        // drop the old connection capabilities and load a new set
        resetProperties(null);

        populateConnectionCapabilities();

        if (oldIt == null)
        {
            return 1;
        }

        // carry over old properties that the driver did not report again,
        // except those flagged with 0x10

        for (IProperty iProp : (Iterable<IProperty>) oldIt)
        {
            if (iProp == null)
            {
                CrystalAssert.ASSERT(false);
                continue;
            }
            if ((iProp.getFlags() & 0x10) != 0)
            {
                continue;
            }
            if (descriptor.getOptions().getByName(iProp.getName()) != null)
                continue;
            descriptor.getOptions().addItem(iProp);
        }

        int additions = 0;

        for (IProperty iProp : (Iterable<IProperty>) descriptor.getOptions())
        {
            if (iProp == null)
            {
                CrystalAssert.ASSERT(false);
                continue;
            }
            // Counts names present now but absent from the old set; carried-over names come from
            // the old set, so only fresh capabilities count.
            if (oldIt.getByName(iProp.getName()) == null)
                additions++;
        }

        // 1: properties were added, 2: properties were removed
        int oldSize = oldIt.size();
        int newSize = descriptor.getOptions().size();
        if (additions != 0)
            sum |= 1;
        CrystalAssert.ASSERT(oldSize + additions >= newSize);
        if (oldSize + additions > newSize)
            sum |= 2;

        return sum;
    }

    /**
     * A missing or non-boolean info property reads as false.
     */
    @Override
    public boolean getBooleanInfo(DatabaseInfoType type)
    {
        return getBooleanInfoOrDefault(type, false);
    }

    /**
     * Looks up the info property named by the type's description; an empty name, a missing
     * property, or a value that is not a BooleanValue yields fDefault. Reading creates an empty
     * info collection when there is none.
     */
    public boolean getBooleanInfoOrDefault(DatabaseInfoType type, boolean fDefault)
    {
        final String propertyName = type.getDescription();
        if (null == propertyName || propertyName.length() == 0)
        {
            return fDefault;
        }

        IProperty aProperty = getDatabaseInfoProperties().getByName(propertyName);
        if (null == aProperty || null == propertyName ||
                propertyName.length() == 0)
        {
            return fDefault;
        }

        CrystalValue value = aProperty.getValue();
        if (null == value || !(value instanceof BooleanValue))
        {
            return fDefault;
        }

        return ((BooleanValue) value).getBoolean();
    }

    /**
     * Registers the session as this connection's dependency and collects every logon and info
     * property into the save state; the record itself is written by the method named load below.
     * Every property must implement IQEPersist, or the cast throws.
     */
    @Override
    public void save(final Object state)
    throws SaveLoadException,
                ArchiveException,
                QueryEngineException
    {
        SaveState ss = (SaveState) state;

        ss.addDependency((IQEPersist) this, (IQEPersist) session);

        List<IQEPersist> children = new ArrayList<>();
        for (IProperty property : (Iterable<IProperty>) getLogonProperties())
        {
            children.add((IQEPersist) property);
        }
        QEFileFormat.collectObjects(children, ss);

        List<IQEPersist> infoChildren = new ArrayList<>();
        for (IProperty property : (Iterable<IProperty>) getDatabaseInfoProperties())
        {
            infoChildren.add((IQEPersist) property);
        }
        QEFileFormat.collectObjects(infoChildren, ss);
    }

    /**
     * Writes the connection record to the save state's output archive: name, driver name, type and
     * server name, then the logon properties, info properties, the tables the save state holds for
     * this connection, the binary logon data and the parameters. readRecord reads the same fields
     * in the same order.
     */
    @Override
    public void load(final Object state)
    throws SaveLoadException,
                ArchiveException,
                QueryEngineException
    {
        SaveState ss = (SaveState) state;

        IOutputRecordArchive re = ss.getArchive();

        re.startRecord(QEFileFormat.CONNECTION,
                2305,
                4,
                ss.getId(this));

        re.storeString("Name", descriptor.getName());
        // getDatabaseDriverName may run the onDriverMissing hook before the name is written.
        re.storeString("DatabaseDLL", getDatabaseDriverName());  //$NON-NLS-1$
        re.storeString("DatabaseType", descriptor.getDatabaseType());  //$NON-NLS-1$
        re.storeString("ServerName", descriptor.getServerName());  //$NON-NLS-1$

        List<IQEPersist> children = new ArrayList<>();
        for (IProperty property : (Iterable<IProperty>) getLogonProperties())
        {
            children.add((IQEPersist) property);
        }
        QEFileFormat.saveCollection(children, ss,
                QEFileFormat.LOGON_PROPERTIES,
                true);

        List<IQEPersist> infoChildren = new ArrayList<>();
        for (IProperty property : (Iterable<IProperty>) getDatabaseInfoProperties())
        {
            infoChildren.add((IQEPersist) property);
        }
        QEFileFormat.saveCollection(infoChildren, ss,
                QEFileFormat.PROPERTIES,
                true);

        QEFileFormat.saveCollection(ss.getPersistsFor(this), ss,
                QEFileFormat.TABLES,
                false);

        re.storeBinary("BinaryLogonData", descriptor.getData());

        // getParameters creates the collection if it does not exist yet
        getParameters();

        List<IQEPersist> parameterChildren = new ArrayList<>();
        for (final IParameter parameter : (Iterable<IParameter>) descriptor.getParameters())
        {
            parameterChildren.add((IQEPersist) parameter);
        }
        QEFileFormat.saveCollection(parameterChildren, ss,
                QEFileFormat.PARAMETERS,
                !ss.isMinimalSave());

        re.endRecord();

    }

    /**
     * Builds a closed connection and fills it from the next record of the archive; readRecord
     * throws for business view, dictionary or unexpected records.
     */
    static Connection loadConnection(final Session session,
                                     final LoadState ls,
                                     final IInputRecordArchive ira)
    throws SaveLoadException,
                ArchiveException,
                QueryEngineException
    {
        final Connection connection = new Connection(session);
        connection.readRecord(ls, ira);
        return connection;
    }

    /**
     * Reads the record written by load in the same field order and marks the connection offline,
     * which isDirty reports. The stored info properties replace the current ones and, if a driver
     * is already loaded, live capabilities are added; tables are loaded against the descriptor,
     * and binary data and parameters are read only from schema version 2305 on.
     */
    synchronized void readRecord(LoadState ls, IInputRecordArchive ira)
    throws SaveLoadException,
                ArchiveException,
                QueryEngineException
    {
        offline = true;

        RecordInfo info = new RecordInfo();
        RecordType rc = ira.loadAnyRecord(info);

        if (rc.equals(QEFileFormat.BV_CONNECTION))
        {
            throw new BusinessViewReportException("JRC00003072", "");  //$NON-NLS-1$
        }
        else if (!rc.equals(QEFileFormat.CONNECTION))
        {
            // An unexpected record is skipped first, so the archive is past it when the error is
            // thrown.
            ira.skipRestOfRecord();
            throw new ArchiveException("JRC00000702",  //$NON-NLS-1$
                    "",
                    CommonResources.getFactory(),
                    "UnexpectedRecordFound");  //$NON-NLS-1$
        }

        else
        {
            ls.register(this, info.objectId);
        }

        descriptor.setName(ira.loadString("Name"));

        String databaseDLL = ira.loadString("DatabaseDLL");  //$NON-NLS-1$
        // A dictionary driver name, compared without regard to case, is refused with its own
        // exception type.
        if (databaseDLL != null &&
                databaseDLL.compareToIgnoreCase("crdb_dictionary.dll") == 0) //$NON-NLS-1$
        {
            throw new DictionaryReportException("JRC00003073", "");  //$NON-NLS-1$
        }

        // Goes through setDatabaseDriverName, which also clears type, cached driver and info
        // properties; a freshly built connection is closed, so the call is allowed, and type and
        // server name are set right after.
        setDatabaseDriverName(databaseDLL);

        descriptor.setDatabaseType(ira.loadString("DatabaseType"));  //$NON-NLS-1$
        descriptor.setServerName(ira.loadString("ServerName"));  //$NON-NLS-1$

        int count = ira.loadCollection(QEFileFormat.LOGON_PROPERTIES);
        if (count > 0)
        {
            // this call creates the container
            getLogonProperties();
            CrystalAssert.ASSERT(descriptor.getProperties() != null);

            for (int i = 0; i < count; i++)
            {
                Property property = Property.loadProperty(session, ls, ira);
                descriptor.getProperties().addItem(property);
            }
        }
        // skipRestOfCollection runs even when count is zero, so the collection is closed either
        // way.
        ira.skipRestOfCollection();

        count = ira.loadCollection(QEFileFormat.PROPERTIES);

        if (count > 0)
        {
            List<Property> preloadedProperties = new ArrayList<>();
            for (int i = 0; i < count; i++)
            {
                preloadedProperties.add(Property.loadProperty(session, ls, ira));
            }
            // The stored properties become the info collection; populateConnectionCapabilities
            // then adds the live capability values to it.
            resetProperties(preloadedProperties);

            // refresh the properties when a driver is already loaded
            if (driver != null)
                populateConnectionCapabilities();
        }

        ira.skipRestOfCollection();

        count = ira.loadCollection(QEFileFormat.TABLES);

        for (int i = 0; i < count; i++)
        {
            Table.load(session, descriptor, ls, ira);
        }

        ira.skipRestOfCollection();

        // Older records end after the tables; for them the binary data and parameters are left as
        // they were.
        if (info.schemaVersion >= 2305)
        {
            descriptor.setData(ira.loadBinary("BinaryLogonData"));  //$NON-NLS-1$

            // load the parameters
            count = ira.loadCollection(QEFileFormat.PARAMETERS);

            // allocate the collection so the loaded parameters have somewhere to go
            getParameters();

            for (int i = 0; i < count; i++)
            {
                Parameter param = Parameter.loadParameter(session, ls, ira);
                descriptor.getParameters().addItem(param);
            }

            ira.skipRestOfCollection();
        }

        ira.skipRestOfRecord();
    }

    /**
     * Dirty means the offline flag: readRecord sets it, so a connection read from an archive
     * reports dirty until setDirty(false).
     */
    @Override
    public boolean isDirty()
    {
        return offline;
    }

    @Override
    public void setDirty(boolean status)
    {
        offline = status;
    }

    /**
     * Moves every registered table to the stub connection and empties the registry; a null stub
     * asserts and changes nothing.
     */
    public void detachTables(Connection stubConnection)
    {
        if (stubConnection == null || tableRegistry == null)
        {
            CrystalAssert.ASSERT(false);
            return;
        }

        // Iterating a copy keeps the loop independent of any change made to tableRegistry during
        // replaceConnection.
        WeakHashMap<Table, Object> tableRegistryCopy = new WeakHashMap<>(tableRegistry);
        Iterator<Table> iter = tableRegistryCopy.keySet().iterator();
        while (iter.hasNext())
        {
            Table t = iter.next();
            t.replaceConnection(stubConnection);
        }

        tableRegistry.clear();
    }

    /**
     * Asks the query definition to render one value as command text, using the parameter's data
     * type and precision, with or without quotes; a query definition without IQueryBuild gives
     * UnexpectedQueryEngineError.
     */
    private String convertValue(final CrystalValue value,
                                final IParameter parameter,
                                boolean wantQuotes)
    throws QueryEngineException
    {
        IQueryDefinition queryDef = jdbConnection.GetQueryDefinition();
        Object obj = null;

        if (queryDef instanceof IQueryBuild)
        {
            try
            {
                return ((IQueryBuild) queryDef).ConvertValueToString(
                        value,
                        parameter.getDataType(),
                        parameter.getPrecision(),
                        wantQuotes);
            }
            catch (DBException dbe)
            {
                throw new QueryEngineException("JRC00003075",  //$NON-NLS-1$
                        "", dbe);
            }
        }
        throw new QueryEngineException("JRC00003076",  //$NON-NLS-1$
                "",
                QueryEngineResources.getFactory(),
                "UnexpectedQueryEngineError");  //$NON-NLS-1$
    }

    /**
     * Joins the quoted conversion of each element with commas inside parentheses. Example: three
     * elements the driver renders as 1, 2 and 3 give "(1,2,3)"; an empty array gives "()".
     */
    private String convertArray(ArrayValue arrayValue, IParameter parameter)
    throws QueryEngineException
    {
        int i, count;
        String chosenTag = "("; //$NON-NLS-1$

        count = arrayValue.getLength();
        for (i = 0; i < count; ++i)
        {
            String convertedElem = convertValue(arrayValue.get(i), parameter, true);
            chosenTag += convertedElem;
            if (i != count - 1)
                chosenTag += ","; //$NON-NLS-1$
        }
        chosenTag += ")"; //$NON-NLS-1$
        return chosenTag;
    }

    /**
     * Converts every parameter value to command text, then replaces each marker in cmdText in
     * place. Null or empty text and an empty or null parameter collection leave cmdText unchanged.
     */
    public void substituteParameters(final StringBuilder cmdText,
                                     final Collection<IParameterValue> parameters)
    throws QueryEngineException
    {
        if (cmdText == null ||
                cmdText.length() == 0 ||
                parameters == null ||
                parameters.size() == 0)
        {
            return;
        }

        // Array values and multi-value string parameters are wrapped in parentheses.
        HashMap<String, String> mappedValues = new HashMap<>();
        for (final IParameterValue pv : parameters)
        {
            if (pv == null)
            {
                CrystalAssert.ASSERT(false);
                continue;
            }
            final IParameter param = pv.getParameter();
            if (param == null)
            {
                CrystalAssert.ASSERT(false);
                continue;
            }

            // A missing value falls back to the parameter's default, then to the default for its
            // value type.
            CrystalValue crVal = pv.getValue();
            if (crVal == null)
            {
                crVal = param.getDefaultValue();
            }
            if (crVal == null)
            {
                crVal = CrystalValue.GetDefaultValueForType(param.getValueType());
            }

            // Checked per parameter inside the loop, so when every entry is skipped no driver is
            // needed.
            if (getDriver() == null)
            {
                throw new QueryEngineException("JRC00003074",  //$NON-NLS-1$
                        "",
                        QueryEngineResources.getFactory(),
                        "NoDatabaseDriverSpecified");  //$NON-NLS-1$
            }
            String chosenTag;
            // Arrays get each element quoted inside parentheses, a single string for a multi-value
            // parameter is quoted and parenthesized as well, and other values are converted
            // without asking for quotes.
            if (crVal instanceof ArrayValue)
                chosenTag = convertArray((ArrayValue) crVal, param);
            else if (crVal instanceof StringValue && param.isAllowMultipleValues())
            {
                chosenTag = "(" + convertValue(crVal, param, true); //$NON-NLS-1$
                chosenTag += ")";                                   //$NON-NLS-1$
            }
            // the driver converts the value, adding quotes where needed
            else
                chosenTag = convertValue(crVal, param, false);

            final String strName = param.getName();
            if (strName == null)
            {
                CrystalAssert.ASSERT(false);
                continue;
            }
            // A later parameter with the same name overwrites the earlier mapping.
            mappedValues.put(strName, chosenTag);
        }
        if (mappedValues.size() == 0)
            return;

        // Replace each {?name} marker with the converted value of that parameter.
        String crPM = "{?";   //$NON-NLS-1$
        String close = "}";   //$NON-NLS-1$

        int scanCur = 0;
        int from = 0;
        // Each pass searches from the end of the last substituted value, so a substituted value
        // that itself contains "{?" is not treated as a marker. Example: "where id = {?Id}" with
        // Id mapped to "5" becomes "where id = 5", and the loop ends when no "{?" is left.
        while ((scanCur = cmdText.indexOf(crPM, from)) >= 0)
        {
            int ocur = scanCur;
            scanCur = cmdText.toString().indexOf(close, ocur);

            // A missing closing brace, or one directly after "{?" with no name between, stops
            // substitution and leaves the rest of the text unchanged.
            if (scanCur < ocur + crPM.length() + 1)
            {
                CrystalAssert.ASSERT(false);
                break;
            }

            String name = cmdText.substring(ocur + crPM.length(), scanCur);
            String value = mappedValues.get(name);
            // A marker naming a parameter without a mapping stops substitution there; markers
            // after it stay in the text.
            if (value == null)
            {
                CrystalAssert.ASSERT(false);
                break;
            }

            // The replaced span runs from the marker start through its closing brace. Example: in
            // "where id = {?Id}" the marker starts at 11 and its brace is at 15, so characters 11
            // to 15 become "5".
            cmdText.replace(ocur, scanCur + 1, value);
            // the search continues after the substituted value
            from = ocur + value.length();
        }
    }

    /**
     * Reached from createRowset for command text with the queryPrefix; as written here it always
     * throws UnsupportedOperationException.
     */
    public IRowset getCommandRowset(String commandName)
    {
        throw new UnsupportedOperationException();
    }

    public void unsupportedTry(Object session)
    {
        throw new UnsupportedOperationException();
    }

    public void unsupportedAction()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * An equal connection matches without asking the driver; otherwise matchesConnection runs with
     * default match options.
     */
    public boolean matches(final IConnection otherConnection)
    throws QueryEngineException
    {
        if (this.equals(otherConnection))
            return true;

        MatchLogonInfoOptions matchOptions = new MatchLogonInfoOptions();
        return (matchesConnection(otherConnection, matchOptions));
    }

    /**
     * Creates an empty, read-only parameter collection when the descriptor has none.
     */
    protected void ensureParameters()
    {
        if (descriptor.getParameters() == null)
        {
            descriptor.setParameters(new Parameters());
            descriptor.getParameters().setReadOnly(true);
        }
    }

    /**
     * Both branches create the same empty read-only collection; once one exists it is returned as
     * is, whatever the state.
     */
    @Override
    public Parameters getParameters()
    {
        if (descriptor.getParameters() == null)
        {
            if (isActive())
            {
                ensureParameters();
            }
            else
            {
                descriptor.setParameters(new Parameters());
                descriptor.getParameters().setReadOnly(true);
            }
        }
        return descriptor.getParameters();
    }

    @Override
    public void setParameterValues(ParameterValues params)
    throws QueryEngineException
    {
        // does nothing
    }

    @Override
    public IConnection.ResyncChanges emptyResyncChanges() throws QueryEngineException
    {
        return new IConnection.ResyncChanges();
    }

    /**
     * Returns a valid table alias for the desired name, or the name itself when
     * there is no driver connection.
     *
     * @param desiredName name desired by the user.
     * @return a valid alias.
     */
    public String getValidTableAlias(String desiredName)
    {
        if (jdbConnection == null)
            return desiredName;

        return jdbConnection.GetValidTableAlias(desiredName);
    }

    @Override
    public void afterSave(final Object state)
    {
    }

    /**
     * Copies a query info into the driver's query definition: required fields, the tables the
     * query uses, and the distinct, SQL modification, robust plan and row limit options. When
     * parameter values exist they go through IParameters and joins, filters, groups and sorts are
     * not copied; without them each of those is copied only when the query definition supports its
     * interface, with null clearing it.
     */
    private void applyQueryDefinition(IQueryInfo queryInfo, IQueryDefinition queryDef)
    throws QueryEngineException
    {
        // copy the fields over
        List<FieldInfo> requiredFields = new ArrayList<>();
        for (IField field : queryInfo.getAllFields())
        {
            requiredFields.add(field.getFieldInfo());
        }

        queryDef.SetRequiredFields(requiredFields);

        // copy over the tables from the query info
        List<com.torvevia.reports.jdbinterface.common.TableInfo> allTables =
                new ArrayList<>();
        for (final ITable tbl : QueryInfo.collectTables(queryInfo, false))
        {
            allTables.add(tbl.getTableInfo());
        }

        queryDef.SetRequiredTables(allTables);

        com.torvevia.reports.jdbinterface.querydefinition.QueryOptions qeTtOpts =
                new com.torvevia.reports.jdbinterface.querydefinition.QueryOptions();
        QueryOptions inOpts = queryInfo.getOptions();
        qeTtOpts.selectDistinctRecords = inOpts.selectDistinctRecords;
        qeTtOpts.sqlModifications = inOpts.getModifications().getSqlModifications();
        qeTtOpts.useRobustPlan = inOpts.useRobustPlan;
        qeTtOpts.maxRecords = inOpts.maxRows;
        queryDef.SetQueryOptions(qeTtOpts);

        Collection parameterValues = queryInfo.getParameterValues();
        // With parameters, use the IParameters interface; otherwise use the
        // IQueryXXX interfaces.
        if (parameterValues != null && parameterValues.size() > 0)
        {
            // Parameterized queries need IParameters; there is no fallback to the other
            // interfaces.
            if (!(queryDef instanceof IParameters))
            {
                throw new QueryEngineException("JRC00003077",  //$NON-NLS-1$
                        "",
                        QueryEngineResources.getFactory(),
                        "UnexpectedQueryEngineError");  //$NON-NLS-1$
            }

            List<ParameterInfo> jdbParams = new ArrayList<>();
            for (IParameterValue paramValue : (Collection<IParameterValue>) parameterValues)
            {
                // The cast expects a query engine Parameter; its ParameterInfo object itself is
                // sent to the driver.
                Parameter qeParam = (Parameter) paramValue.getParameter();
                ParameterInfo jdbParam = qeParam.info;
                jdbParams.add(jdbParam);
            }

            try
            {
                ((IParameters) queryDef).setParameters(jdbParams);
            }
            catch (DBException dbe)
            {
                throw new QueryEngineException("JRC00003078", //$NON-NLS-1$
                        "",
                        dbe);
            }
        }
        else
        {
            // copy over the joins
            if (queryDef instanceof IQueryJoins)
            {
                ((IQueryJoins) queryDef).SetJoins(
                        JoinNode.toQueryDefinitionNode(queryInfo.getJoinTree()));
            }
            // copy over the record filter
            if (queryDef instanceof IQueryRecordFilters)
            {
                IQueryRecordFilters recordFilters = (IQueryRecordFilters) queryDef;
                // The range node's jdbNode is the driver form of the record filter; no range node
                // clears the filter.
                RangeInfoNode rangeNode = (RangeInfoNode) queryInfo.getRangeNode();
                if (rangeNode != null)
                {
                    recordFilters.SetRecordFilters(rangeNode.jdbNode);
                }
                else
                {
                    recordFilters.SetRecordFilters(null);
                }
            }

            // copy over the group by fields
            if (queryDef instanceof IQueryGroups)
            {
                IQueryGroups groupFields = (IQueryGroups) queryDef;
                // The query info's select fields are what is sent as group fields; null clears
                // them.
                if (queryInfo.getSelectFields() != null)
                {
                    List<FieldInfo> jdbGroupFields = new ArrayList<>();
                    for (IField field : queryInfo.getSelectFields())
                    {
                        jdbGroupFields.add(field.getFieldInfo());
                    }
                    groupFields.SetGroupFields(jdbGroupFields);
                }
                else
                {
                    groupFields.SetGroupFields(null);
                }

            }

            // copy over the aggregation filter
            if (queryDef instanceof IQueryGroupFilters)
            {
                IQueryGroupFilters groupFilters = (IQueryGroupFilters) queryDef;
                // The second range node is what is sent as the group filter; null clears it.
                RangeInfoNode rangeNode =
                        (RangeInfoNode) queryInfo.getSecondRangeNode();
                if (rangeNode != null)
                {
                    groupFilters.SetGroupFilters(rangeNode.jdbNode);
                }
                else
                {
                    groupFilters.SetGroupFilters(null);
                }
            }

            // copy over the sort fields
            if (queryDef instanceof IQuerySorts)
            {
                IQuerySorts sortFields = (IQuerySorts) queryDef;
                if (queryInfo.getSortFields() != null)
                {
                    // Each sort carries its field's FieldInfo and direction, in the query info's
                    // order.
                    List<SortFieldInfo> jdbSortFields = new ArrayList<>();
                    for (ISortField currSF : queryInfo.getSortFields())
                    {
                        IField sortField = currSF.getField();
                        // create SortFieldInfo object
                        SortFieldInfo sfInfo = new SortFieldInfo();
                        sfInfo.fieldInfo = sortField.getFieldInfo();
                        sfInfo.isAscending = currSF.isAscending();
                        jdbSortFields.add(sfInfo);
                    }
                    sortFields.SetSortFields(jdbSortFields);
                }
                else
                {
                    sortFields.SetSortFields(null);
                }
            }
        }
    }

    /**
     * Runs a query info through the driver's query definition and wraps the result in a
     * RecordReader. No open check is made, so jdbConnection must exist; for an XML data set or
     * Java result set source the reader is made rewindable.
     */
    @Override
    public RecordReader executeQuery(QueryInfo queryInfo) throws QueryEngineException
    {
        IQueryDefinition queryDef = jdbConnection.GetQueryDefinition();
        if (queryDef == null)
        {
            throw new QueryEngineException("JRC00003079",  //$NON-NLS-1$
                    "",
                    QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");  //$NON-NLS-1$
        }

        applyQueryDefinition(queryInfo, queryDef);

        try
        {
            if (logger.isInfoEnabled())
                logger.info("Executing query using a Query Definition. ");  //$NON-NLS-1$
            RecordReader out = RecordReader.create(queryDef.Execute());
            if (hasFileOrBeanSource())
            {
                out.enableRewind();
            }
            return out;
        }
        catch (DBException dbe)
        {
            logger.error("Error occored at setQueryDefinitionInfo():" + dbe.getMessage());  //$NON-NLS-1$
            throw new QueryEngineException("JRC00003080", "", dbe);  //$NON-NLS-1$
        }
    }

    /**
     * True only for the XML and JavaBeans drivers, matched by name ignoring case, whose data set
     * or result set pointer property holds an object. Example: crdb_javabeans.dll with a
     * JAVA_RESULT_SET pointer set gives true; any other driver gives false.
     */
    public boolean hasFileOrBeanSource()
    {
        String dll = getDatabaseDriverName();
        IProperty fileProp = null;
        if ("crdb_xml.dll".equalsIgnoreCase(dll))
        {
            fileProp = getLogonProperties().getByName(
                    DataConnectionProperty.XML_DATASET_OBJECT.toString());
        }
        if ("crdb_javabeans.dll".equalsIgnoreCase(dll))
        {
            fileProp = getLogonProperties().getByName(
                    DataConnectionProperty.JAVA_RESULT_SET.toString());
        }
        return fileProp != null && fileProp.getPointer() != null;
    }

    /**
     * Runs raw command text through a query definition that can build commands; the text is logged
     * at info level first, and a query definition without IQueryBuild is an error.
     */
    public RecordReader executeCommand(String commandText) throws QueryEngineException
    {
        IQueryDefinition queryDef = jdbConnection.GetQueryDefinition();
        if (queryDef == null)
        {
            throw new QueryEngineException("JRC00003081",  //$NON-NLS-1$
                    "",
                    QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");  //$NON-NLS-1$
        }
        if (queryDef instanceof IQueryBuild)
        {
            if (logger.isInfoEnabled())
            {
                logger.info("Executing query using command text: " + commandText);
            }
            try
            {
                return RecordReader.create(((IQueryBuild) queryDef).Execute(commandText));
            }
            catch (DBException dbe)
            {
                throw new QueryEngineException("JRC00003082", "", dbe);  //$NON-NLS-1$
            }
        }
        else
            throw new QueryEngineException("JRC00003083",  //$NON-NLS-1$
                    "",
                    QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");  //$NON-NLS-1$
    }

    /**
     * Removes the entry for cmdText only when rs is one of the pending rowsets; the key and rs are
     * not matched against each other.
     */
    public void removeRowsetIfPresent(String cmdText, Object rs)
    {
        if (pendingRowsets.containsValue(rs))
        {
            pendingRowsets.remove(cmdText);
        }
    }

    /**
     * Calls logonWithFlags(0), so logon runs with enabled false and only for a closed connection;
     * QueryEngineException becomes DFException while LogonFailureException passes through.
     */
    @Override
    public void logonOrThrow() throws DFException, LogonFailureException
    {
        try
        {
            logonWithFlags(0);
        }
        catch (QueryEngineException qee)
        {
            throw new DFException("JRC99999999", //$NON-NLS-1$
                    null,
                    qee);
        }
    }

    /**
     * Copies the browse options into driver fetch options one field at a time and lists that
     * catalog level; query engine errors become DFException.
     */
    @Override
    public List<IDFCatalogItem> listCatalogItemsWithOptions(String[] qualifiers,
                                                            boolean indicatesTable,
                                                            DFBrowseDBOptions options)
    {
        try
        {
            FetchTableOptions fto = new FetchTableOptions();
            fto.includeAliases = options.showAliases;
            fto.includeBaseTables = options.showBaseTables;
            fto.includeStoredProcedures = options.showStoredProcs;
            fto.includeSynonyms = options.showSynonyms;
            fto.includeSystemTables = options.showSystemTables;
            fto.includeViews = options.showViews;

            return listCatalogItems(qualifiers, indicatesTable, fto);
        }
        catch (QueryEngineException qee)
        {
            throw new DFException("JRC99999999", //$NON-NLS-1$
                    null,
                    qee);
        }
    }

    public void unsupportedSetParameters(List<IDFParameter> parameters)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Replaces any logon property of the same name with a new one holding the value and type.
     * Setting the database DLL property also switches the driver through setDatabaseDriverName,
     * which throws DFException while the connection is not closed; the new property is already
     * stored by then.
     */
    @Override
    public IDFMProperty setProperty(final String propertyName,
                                    final CrystalValue crVal,
                                    final ValueType paramType)
    {
        IProperties newProperties = getLogonProperties();
        IProperty prop = new Property(session);
        prop.setName(propertyName);
        prop.setValue(crVal);
        prop.setDataType(paramType);
        newProperties.removeByName(propertyName);
        newProperties.add(prop);
        // changing the DatabaseDriverName property also changes the driver
        if (propertyName.equals(DataConnectionProperty.DATABASE_DLL.toString()))
        {
            try
            {
                if (crVal instanceof StringValue)
                {
                    String strDriverName = ((StringValue) crVal).getString();
                    setDatabaseDriverName(strDriverName);
                }
                else
                {
                    assert false : "Value for DatabaseDriverName is not a StingValue";
                }
            }
            catch (QueryEngineException qee)
            {
                throw new DFException("JRC99999999", null, qee);
            }
        }
        return prop;
    }

    /**
     * Replaces any same-named logon property with a pointer property; unlike setProperty it never
     * changes the driver.
     */
    @Override
    public IDFMProperty setPointerProperty(final String propertyName, Object pointer)
    {
        IProperties props = getLogonProperties();
        IProperty prop = new Property(session);
        prop.setName(propertyName);
        prop.setDataType(ValueType.pointer);
        prop.setPointer(pointer);
        props.removeByName(propertyName);
        props.add(prop);
        return prop;
    }

    @Override
    public void unsupportedSetParameterValue(IDFParameter param, CrystalValue newValue)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getName()
    {
        return descriptor.getName();
    }

    /**
     * Builds a parameter from a FieldInfo of the given type and length, copies the flags
     * (acceptsDiscreteValues goes to setAllowRanges), uses the first default value as its value,
     * marks it dirty and adds it; getParameters is called first so the collection exists.
     */
    @Override
    public IDFParameter addParameter(final String name,
                                     final String prompt,
                                     final ValueType dataType,
                                     final int length,
                                     final boolean acceptsNull,
                                     final boolean acceptsMultipleValues,
                                     final boolean acceptsDiscreteValues,
                                     final DFParameterDirection direction,
                                     final List<CrystalValue> defaultValues)
    {
        Parameter param;
        // Only the first default is used; more than one trips this assertion when assertions are
        // enabled.
        assert defaultValues.size() <= 1;
        FieldInfo fi = new FieldInfo();
        fi.dataType = dataType;
        fi.fieldSize = length;

        param = new Parameter(this.session, fi);

        param.setName(name);
        param.setDescription(prompt);
        param.setDirection(
                Parameter.ParameterDirectionConverter.toParameterDirection(
                        direction));
        param.setNullable(acceptsNull);
        param.setAllowMultipleValues(acceptsMultipleValues);
        param.setAllowRanges(acceptsDiscreteValues);

        if (defaultValues.size() > 0)
        {
            param.setValue(defaultValues.get(0));
        }

        param.setDirty(true);

        getParameters();
        descriptor.getParameters().addItem(param);
        return param;
    }

    @Override
    public IDFMProperty addProperty(final String propertyName,
                                    final CrystalValue crVal,
                                    final ValueType paramType)
    {
        // A logon property, where getProperty and getProperties read it (DFBuilder, ConnectionAdapter):
        // it replaces one of the same name, and the database DLL property picks the driver.
        return setProperty(propertyName, crVal, paramType);
    }

    /**
     * Unlike setPointerProperty, an existing property of the same name is not removed first.
     */
    @Override
    public IDFMProperty addPointerProperty(final String propertyName, Object pointer)
    {
        // Among the logon properties, where DataFoundation looks for the XML data set and the
        // Java result set objects.
        IProperties properties = getLogonProperties();
        IProperty prop = new Property(session);
        prop.setName(propertyName);
        prop.setPointer(pointer);
        prop.setDataType(ValueType.pointer);
        properties.add(prop);
        return prop;
    }

    /**
     * An unknown name gives null; reading creates an empty info collection when there is none.
     */
    @Override
    public IDFProperty getDatabaseInfoProperty(String propertyName)
    {
        return (IDFProperty) getDatabaseInfoProperties().getByName(propertyName);
    }

    /**
     * Check if password is required for some dlls
     */
    private void checkPasswordRequired() throws LogonFailureException
    {

        // The universe driver skips the check. Otherwise LogonFailureException is thrown when
        // there are no logon properties, or when the password is null or blank and the setting
        // QueryEngine.AvoidEmptyPasswordLogon is YES, ignoring case. Example: a blank password
        // with the setting NO lets logon go on.
        if (getDatabaseDriverName().equalsIgnoreCase("crdb_universe.dll"))
        {
            return;
        }

        // Default is true for all dlls
        boolean isPasswordRequired = true;

        // Check if password exists
        if (null != descriptor && null != descriptor.getProperties())
        {

            CrystalValue val = findLogonValue(LogonProperty.PASSWORD_PSEUDONYMS);

            String strPassword = null;
            if (null != val)
            {
                strPassword = ((StringValue) val).getString();
            }

            // trim makes a password of only spaces count as empty.
            boolean isPasswordEmpty = (strPassword == null
                    || strPassword.trim().length() == 0);

            // Empty passwords are rejected when
            // QueryEngine.AvoidEmptyPasswordLogon is set to YES
            if (isPasswordEmpty && Engine.getDefault().getConfigurationManager().getString(
                    "QueryEngine.AvoidEmptyPasswordLogon", "NO")  //$NON-NLS-1$  //$NON-NLS-2$
                    .equalsIgnoreCase("YES"))  //$NON-NLS-1$
            {
                isPasswordRequired = false;
            }
        }
        else
        {
            isPasswordRequired = false;
        }

        if (!isPasswordRequired)
        {
            throw new LogonFailureException("RCICRC99999999");  //$NON-NLS-1$
        }

    }

    // The data model's names (IDFConnection, IDFMConnection) for members the connection holds
    // under its own names.

    @Override
    public String getConnectionName()
    {
        return getName();
    }

    @Override
    public String getType()
    {
        return getDatabaseType();
    }

    /**
     * Password pseudonyms are read unchecked in findLogonValue, so this returns the stored string
     * even when its property hides its value from getValue.
     */
    @Override
    public String getPassword()
    {
        CrystalValue v = findLogonValue(LogonProperty.PASSWORD_PSEUDONYMS);
        if (v != null)
            return ((StringValue) v).getString();
        return null;
    }

    /** The logon properties. */
    @Override
    public IProperties getProperties()
    {
        return getLogonProperties();
    }

    @Override
    public IProperty getProperty(String name)
    {
        return getLogonProperty(name);
    }

    /** The database info properties. */
    @Override
    public IProperties getConnectionProperties()
    {
        return getDatabaseInfoProperties();
    }

    @Override
    public IDFProperty getConnectionProperty(String name)
    {
        return getDatabaseInfoProperty(name);
    }

    @Override
    public void connect() throws DFException, LogonFailureException
    {
        logonOrThrow();
    }

    @Override
    public void disconnect() throws DFException
    {
        close();
    }

    /**
     * The connection's check against its database is its resync: the stored server name and
     * database type are compared with the open driver's and the properties are read again. A
     * query engine failure comes out as a DFException, as in logonOrThrow.
     */
    @Override
    public void verify() throws DFException
    {
        try
        {
            resync();
        }
        catch (QueryEngineException qee)
        {
            throw new DFException("JRC99999999", //$NON-NLS-1$
                    null,
                    qee);
        }
    }

    @Override
    public boolean isConnected() throws DFException
    {
        return isOpen();
    }

    /** Drops the rowset kept for reuse of its command text. */
    @Override
    public void clearCache()
    {
        pendingRowsets.clear();
    }

    /** A connection is usable once it names its database driver. */
    @Override
    public boolean isValid()
    {
        String driverName = getDatabaseDriverName();
        return driverName != null && driverName.length() > 0;
    }

    /**
     * Adds the parameter to this connection through addParameter; optional becomes
     * acceptsMultipleValues and discrete becomes acceptsDiscreteValues.
     */
    @Override
    public IDFParameter createParameter(String name, String description, ValueType valueType, int length,
                                        boolean nullable, boolean optional, boolean discrete,
                                        DFParameterDirection direction, List<CrystalValue> defaultValues)
    {
        return addParameter(name, description, valueType, length, nullable, optional, discrete, direction,
                defaultValues);
    }

    /** A property that is not added to the connection. */
    @Override
    public IDFMProperty createProperty(String name, CrystalValue value, ValueType valueType)
    {
        IProperty prop = new Property(session);
        prop.setName(name);
        prop.setValue(value);
        prop.setDataType(valueType);
        return prop;
    }

    /** A pointer property that is not added to the connection. */
    @Override
    public IDFMProperty createProperty(String name, Object value)
    {
        IProperty prop = new Property(session);
        prop.setName(name);
        prop.setPointer(value);
        prop.setDataType(ValueType.pointer);
        return prop;
    }

    /**
     * Adds a pointer logon property without removing one of the same name.
     */
    @Override
    public IDFMProperty addProperty(String name, Object value)
    {
        return addPointerProperty(name, value);
    }

    /** A database info property, where getConnectionProperty and getConnectionProperties read it. */
    @Override
    public IDFMProperty addConnectionProperty(String name, CrystalValue value, ValueType valueType)
    {
        // A same-named info property is replaced by the new one.
        IProperties properties = getDatabaseInfoProperties();
        IProperty prop = new Property(session);
        prop.setName(name);
        prop.setValue(value);
        prop.setDataType(valueType);
        properties.removeByName(name);
        properties.add(prop);
        return prop;
    }

    /**
     * Forwards to unsupportedSetParameterValue, so it always throws UnsupportedOperationException.
     */
    @Override
    public void setParameterValue(IDFParameter parameter, CrystalValue value)
    {
        unsupportedSetParameterValue(parameter, value);
    }

    /**
     * refresh is passed as indicatesTable, so true asks for table nodes and false for qualifier
     * nodes.
     */
    @Override
    public List<IDFCatalogItem> browse(String[] path, boolean refresh, DFBrowseDBOptions options)
            throws DFException
    {
        return listCatalogItemsWithOptions(path, refresh, options);
    }

    /** The query engine's drivers return data that does not follow the viewing locale. */
    @Override
    public DataSourceLanguageLevel getDataSourceLanguageLevel()
    {
        return DataSourceLanguageLevel.NONE;
    }
}
