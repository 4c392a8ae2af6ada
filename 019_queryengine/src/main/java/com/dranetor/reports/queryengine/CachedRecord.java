/*
 * Keeps the state of one database connection in a query session: the driver name and loaded
 * driver, the logon attributes, the driver properties, the binary logon data, the driver handle,
 * and a state of CLOSED, OPENING or OPEN. setAlias loads a driver while the connection is closed.
 * open hands the logon attributes and binary data to the driver's queryRow to get a handle, then
 * refreshes the properties, database type and server name and tells the session. Metadata lookups
 * and SQL building need an open state and a driver, and they pass the handle to the driver. bind
 * turns a query string, a command or a live driver object into a rowset, filling in {?name}
 * parameters first. serialize and readState write and read the same record layout. Most public
 * methods synchronize on the record.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.LoadSaveException;
import com.dranetor.reports.common.NotSupportedException;
import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.serialization.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.driver.BinaryValue;
import com.dranetor.reports.queryengine.driver.DriverException;
import com.dranetor.reports.queryengine.driver.DriverRowset;
import com.dranetor.reports.queryengine.driver.JavaBeanDriver;
import com.dranetor.reports.queryengine.driver.JdbcDriver;
import com.dranetor.reports.queryengine.driver.Option;
import com.dranetor.reports.queryengine.metadata.FieldCollection;
import com.dranetor.reports.queryengine.metadata.ForeignKeyInfoProvider;
import com.dranetor.reports.queryengine.metadata.LazyFieldCollection;
import com.dranetor.reports.queryengine.metadata.PropertyModel;
import com.dranetor.reports.queryengine.metadata.Resettable;
import com.dranetor.reports.queryengine.metadata.ResultTable;
import com.dranetor.reports.queryengine.metadata.TableModel2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class CachedRecord extends RecordHandle implements ColumnGroup, Dependent {

    /**
     * Marks a command or rowset name to look up with findRowset instead of building a query; for
     * "#QE:Orders", bind looks up "Orders".
     */
    protected static String LOOKUP_PREFIX = "#QE:";
    protected String databaseType = "";
    protected String serverName = "";
    /**
     * Starts CLOSED. open sets OPEN on success, OPENING when the driver throws DriverException,
     * and CLOSED on QueryEngineException. reset sets it back to CLOSED.
     */
    protected ConnectionState state = ConnectionState.CLOSED;
    protected String databaseDriverName = null;
    /**
     * Set by setAlias through loadDriver; it stays null when no alias is given or the load fails.
     */
    protected DriverRowset driver = null;
    /**
     * Returned by driver.queryRow in open, passed to every driver call as the connection handle,
     * and released by closeDriverHandle.
     */
    protected Object driverHandle = null;
    /**
     * Used as a weak set with null values, so a registered command drops out once nothing else
     * refers to it; reassignCommands moves the remaining ones.
     */
    protected Map openCommands = new WeakHashMap();
    /**
     * Driver properties, built lazily by loadProperties and rebuilt by computeChanges;
     * getBooleanOption reads capabilities from here.
     */
    protected PropertyModel properties = null;
    /**
     * Logon attributes, created empty by getOptions on first use; open replaces their contents
     * with whatever the driver hands back.
     */
    protected PropertyModel connectionAttributes = null;
    /**
     * Created lazily by getSchema; reassignCommands clears it when commands move to another
     * record.
     */
    protected LazyFieldCollection schemaCache = null;
    /**
     * Weak set of expression fields from createFilter or readState, with null values; getRoot and
     * serialize walk its keys.
     */
    protected Map sqlCommands = new WeakHashMap();
    protected int refreshFlags = 0;
    /**
     * Passed to the driver as the option label in open, and compared as the server text of both
     * records in isCompatible.
     */
    protected String connectionTag = "";
    /**
     * Read and written only as copies through getBytes and setBytes; open replaces it when the
     * driver returns non-empty data.
     */
    protected byte[] binaryLogonData = null;
    /**
     * Set to true at the start of readState and not reset there, so isModified reports true after
     * loading until setModified changes it.
     */
    protected boolean loading = false;
    public static int FLAG_NONE = 0;
    /**
     * The bit that isCompatible tests to choose strict logon comparison; isEquivalentTo passes it
     * when strict is true.
     */
    public static int FLAG_STRICT = 1;
    // Only a single named rowset is remembered for reuse; further named
    // rowsets are not kept.
    protected Map namedRowsets = new WeakHashMap();

    public CachedRecord(QuerySession session) {
        super(session);
    }

    /**
     * Appends only the non-empty type, server and driver name, and always the state; with only a
     * driver name "D" set, the text holds "Connection:", the state, then "  databaseDriverName=D".
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer("Connection:");
        if (this.databaseType != null && this.databaseType.length() > 0)
            buffer.append("  databaseType=" + this.databaseType);

        if (this.serverName != null && this.serverName.length() > 0)
            buffer.append("  serverName=" + this.serverName);

        buffer.append("  state=");
        buffer.append(this.state.toString());
        if (this.databaseDriverName != null && this.databaseDriverName.length() > 0)
            buffer.append("  databaseDriverName=" + this.databaseDriverName);


        return buffer.toString();
    }

    /**
     * When no driver name is set, first calls ensureDriverLoaded, which is empty in this class, so
     * the result can still be null.
     */
    public synchronized String getAlias() throws QueryEngineException {
        if (this.databaseDriverName == null || this.databaseDriverName.length() == 0)
            ensureDriverLoaded();
        return this.databaseDriverName;
    }

    /**
     * Allowed only while CLOSED. The type, driver and properties are cleared first, so a failed or
     * empty alias leaves no driver from the earlier name behind.
     */
    public synchronized void setAlias(String t) throws QueryEngineException {
        if (!this.isClosed())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "CannotChangeDbDriverWhenConnectionOpen");
        this.databaseType = "";
        this.databaseDriverName = null;
        this.driver = null;
        this.properties = null;
        if (t != null && t.length() != 0) {
            this.databaseDriverName = t;
            try {
                this.driver = this.loadDriver();
            } catch (QueryEngineException e) {
                // A load failure is logged at INFO and swallowed. The name stays set with a null
                // driver, and later calls that need the driver throw NoDatabaseDriverSpecified.
                Logger.getLogger("com.dranetor.reports.queryengine").log(Level.INFO, "Exception in Connection.setDatabaseDriverName() when loading database driver " + this.databaseDriverName + ".", e);
            }

        }
    } //setAlias

    DriverRowset getDriver() {
        return this.driver;
    }

    /**
     * Caches the driver's name on first use; throws when no driver is loaded.
     */
    public synchronized String getDescription()
            throws QueryEngineException {
        if (this.databaseType == null || this.databaseType.length() == 0)
            this.databaseType = this.queryDatabaseType();
        return this.databaseType;
    }

    /**
     * Derives the server name from the logon attributes on first use; see loadServerName for the
     * order of the keys.
     */
    public synchronized String getFormula()
            throws QueryEngineException {
        if (this.serverName == null || this.serverName.length() == 0)
            this.loadServerName();
        return this.serverName;
    }


    /**
     * Always returns the same model once created, so callers that change it change this record's
     * logon attributes.
     */
    public synchronized ResultTable getOptions()
            throws QueryEngineException {
        if (this.connectionAttributes == null)
            this.connectionAttributes = new PropertyModel(false);
        return this.connectionAttributes;
    }

    public synchronized String getSql()
            throws QueryEngineException {
        return this.getOptions().toString();
    }

    /**
     * Allowed only while CLOSED; it stores the string through setKey and then derives the server
     * name again from the updated attributes.
     */
    public synchronized void setSql(String conStr)
            throws QueryEngineException {
        if (!this.isClosed())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "CannotChangeLogonInfoWhenConnectionOpen");

        ResultTable options = this.getOptions();
        options.setKey(conStr);
        this.loadServerName();
    }

    /**
     * Acts only when CLOSED: it opens the connection with bit 0 of t as the flag, so t=3 passes
     * true and t=2 passes false. In OPENING or OPEN state it does nothing.
     */
    public synchronized void setTimeout(int t)
            throws QueryEngineException {
        if (this.isClosed()) {
            this.open((t & 1) != 0);
            return;
        }
        return;
    }


    /**
     * Closes a connection. A CLOSED record returns at once; otherwise the driver handle is
     * released, the state set to CLOSED and the session told the record was removed.
     */
    public synchronized void reset()
            throws QueryEngineException {
        if (this.isClosed()) // already closed, OK
            return;
        Assert.assertTrue(this.driver != null);
        // Database driver must already exist in order to be open or opening
        if (this.state == ConnectionState.OPENING) // if opening, ignore
        {
            try {
                // discard is empty in this class, so the state stays OPENING and the close goes on
                // with the handle below; a failure from discard is ignored because the close
                // proceeds either way.
                this.discard();   // Cancel pending open
            }
            catch (QueryEngineException ignored) {
            }
            if (this.isClosed())
                return;
        }
        Assert.assertTrue(this.getDriverHandle() != null);
        this.closeDriverHandle();
        this.state = ConnectionState.CLOSED;
        // Runs after the state is CLOSED, the counterpart of onRecordAdded at the end of open.
        session.onRecordRemoved(this);
        return;
    }

    public synchronized void discard()
            throws QueryEngineException {
        return;
    }

    /**
     * An OPENING state triggers another open attempt through reconnect, so the caller may get
     * OPEN, OPENING again, or an exception.
     */
    public synchronized ConnectionState getState()
            throws QueryEngineException {
        if (this.state == ConnectionState.OPENING) {
            this.reconnect();
        }
        return this.state;
    }

    public synchronized Resettable getSchema()
            throws QueryEngineException {
        if (this.schemaCache == null)
            this.schemaCache = new LazyFieldCollection(this);
        return this.schemaCache;
    }


    public synchronized ICollectionBase getResult()
            throws QueryEngineException {
        return null;
    }

    /**
     * Needs a non-empty formula, an open state and the expression capability. The new field goes
     * into sqlCommands, so getRoot lists it and serialize saves it, and it is also added as a
     * child.
     */
    public synchronized LiteralItem createFilter(String strFormula, String pszName, QueryParameters iPromptingText)
            throws QueryEngineException {
        if (strFormula == null || strFormula.length() == 0)
            throw new IllegalArgumentException();
        if (!this.isOpen())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "ConnectionNotOpen");
        if (!this.supportsOption(DriverCapability.EXPRESSIONS_SUPPORTED))
            throw new QueryEngineException(QueryEngineResources.getFactory(), "SqlExpressionsNotSupported");
        ExpressionField field = new ExpressionField(this, strFormula, pszName, iPromptingText);
        this.sqlCommands.put(field, null);
        this.addChild(field);
        return field;
    }

    /**
     * Each argument may be a FieldRef, a name resolved through the schema, or anything else, which
     * counts as null. The driver lists the links between the two, and the result is wrapped in a
     * provider.
     */
    public synchronized ICollectionBase combine(Object field1, Object field2)
            throws QueryEngineException {
        if (!this.isOpen())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "ConnectionNotOpen");
        if (this.driver == null)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        FieldRef first = null;
        FieldRef second = null;
        if (field1 != null) {
            if (field1 instanceof FieldRef)
                first = (FieldRef) field1;
            else if (field1 instanceof String) {
                String s = (String) field1;
                first = (FieldRef) this.getSchema().getByName(s);
            }
        }
        if (field2 != null) {
            if (field2 instanceof FieldRef)
                second = (FieldRef) field2;
            else if (field2 instanceof String) {
                String s = (String) field2;
                second = (FieldRef) this.getSchema().getByName(s);
            }
        }
        List links;
        links = this.driver.listLinks(this.getDriverHandle(), first, second);
        ForeignKeyInfoProvider fkInfo = new ForeignKeyInfoProvider();
        // The provider is made writable only to add the links and is then locked, so callers get a
        // read-only collection.
        fkInfo.setReadOnly(false);
        fkInfo.addAll(links);
        fkInfo.setReadOnly(true);
        return fkInfo;
    }

    /**
     * Built lazily; loadProperties(null) creates an empty model and needs a driver name and a
     * loaded driver.
     */
    public synchronized ResultTable getPlan()
            throws QueryEngineException {
        if (this.properties == null)
            this.loadProperties(null);
        return this.properties;
    }

    /**
     * Works out which of four input kinds the value is: a query string, a ResultCursor command, a
     * SelectQuery, or anything else, which is treated as a live driver object.
     */
    public synchronized IRowset bind(Object value, QueryOptions options, ICollectionBase optionsValues)
            throws QueryEngineException {
        QuerySession querySession = (QuerySession) this.getContainer();
        boolean bIsCommand = false;
        boolean isString = false;
        boolean isSelectQuery = false;
        boolean bIsHDriver = false;
        // Establish whether this object is a Command or an SQL Query string.
        if (value instanceof String)
            isString = true;
        else if (value instanceof ResultCursor)
            bIsCommand = true;
        else if (value instanceof SelectQuery)
            isSelectQuery = true;
        else
            bIsHDriver = true;
        IRowset rowset = null;
        String rowsetName = "";
        boolean bReused = false;

        // Copies the command's columns into a new SelectQuery header. A command that isn't a named
        // rowset table returns the clause's values and never becomes a rowset.
        if (bIsCommand) {
            ResultCursor command = (ResultCursor) value;
            SelectQuery clause = new SelectQuery(querySession);
            ICollectionBase coll = command.getDefaultValue();
            ICollectionBase header = clause.getHeaderText();
            for (Iterator iter = coll.iterator(); iter.hasNext(); ) {
                ColumnDefinition sourceColumn = (ColumnDefinition) iter.next();
                Assert.assertTrue(sourceColumn != null);
                header.add(sourceColumn);
            }
            ColumnKind cmdType = command.getFieldType();
            StringBuffer strRowsetName = new StringBuffer(command.getLabel());
            // Only a named rowset table is bound through a query of its own.
            if (cmdType != ColumnKind.ROWSET_TABLE || strRowsetName.length() <= 0)
                return clause.getValues();
            // Fills {?name} placeholders in the label with the prompt values before the label is
            // used as a lookup key or query alias.
            this.substituteParameters(strRowsetName, optionsValues);
            // A lookup prefix means an existing rowset is to be reused.
            if (strRowsetName.toString().startsWith(LOOKUP_PREFIX)) {
                rowset = (QueryRowset) this.findRowset(strRowsetName.substring(LOOKUP_PREFIX.length()));
            } else {
                clause.setResultType(QueryType.COMMAND);
                clause.setAlias(strRowsetName.toString());
                // Copies the caller's row limit, timeout and case sensitivity so the new query
                // runs with the same limits.
                clause.options.rowLimit = options.rowLimit;
                clause.options.timeout = options.timeout;
                clause.options.caseSensitive = options.caseSensitive;
                // Reuse the remembered named rowset, if there is one.
                if (strRowsetName.length() > 0 && this.namedRowsets.size() == 1) {
                    rowset = (IRowset) this.namedRowsets.get(strRowsetName.toString());
                    if (rowset != null) {
                        bReused = true;
                        // Removing the entry hands the rowset over, and bReused keeps closeRows
                        // from running on it below.
                        this.namedRowsets.remove(strRowsetName.toString());
                    }
                }
                if (rowset == null)
                    rowset = new QueryRowset(querySession, this, clause);
            }
            if (rowset != null)
                rowset.setTitle(command.getName());
        } else if (isString) {
            // Builds a COMMAND SelectQuery with the text as its alias, and keeps the text as
            // rowsetName so the result may be remembered at the end.
            StringBuffer strCommand = new StringBuffer((String) value);
            // Happens when the prompted rowset value doesn't exist.
            if (strCommand.length() == 0)
                return null;
            this.substituteParameters(strCommand, optionsValues);
            if (strCommand.toString().startsWith(LOOKUP_PREFIX)) {
                rowset = (QueryRowset) this.findRowset(strCommand.substring(LOOKUP_PREFIX.length()));
            } else {
                SelectQuery clause = new SelectQuery(querySession);
                clause.setResultType(QueryType.COMMAND);
                clause.setAlias(strCommand.toString());
                clause.options.rowLimit = options.rowLimit;
                clause.options.timeout = options.timeout;
                clause.options.caseSensitive = options.caseSensitive;
                if (strCommand.length() > 0)
                    rowsetName = strCommand.toString();
                rowset = new QueryRowset(querySession, this, clause);
            }
        } else if (bIsHDriver) {
            // The object is a handle to a live rowset; a driver must be
            // attached before the rowset can be bound to it.
            if (this.driver == null) {
                // A hook that is empty in this class; if it doesn't load a driver, the next check
                // throws UnableToAttachToRowset.
                this.onAttach(value);
            }
            if (this.driver == null)
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnableToAttachToRowset");
            rowset = new QueryRowset(querySession, this, options.caseSensitive, value);
        } else {
            // Every value sets exactly one of the kind flags, so this branch is not reached.
            Assert.assertTrue(false);
            return null;
        }

        if (rowset == null)
            return null;
        IRowset result = rowset;
        // Wraps the rowset in a TreeCursor only when asked and when it has at least one primary
        // key; otherwise the plain rowset is returned.
        if (options.buildTree && result.getPrimaryKeys().size() > 0) {
            TreeCursor treeCursor = new TreeCursor(querySession, result, options.caseSensitive);
            result = treeCursor;
        }
        // A reused rowset keeps its rows; any other result has closeRows called before it is
        // returned.
        if (!bReused)
            ((QueryRowset) result).closeRows();
        // Only string queries are remembered, and only while the map is empty, so at most one
        // named rowset is held at a time.
        if (isString && rowsetName.length() > 0 && this.namedRowsets.size() < 1)
            this.namedRowsets.put(rowsetName, result);
        return result;
    }

    public synchronized ResultTable insertOption(int options,String str,ResultTable nextPropertyCopy)
            throws QueryEngineException {
        return null;
    }

    /**
     * Lists the expression fields in WeakHashMap iteration order, which need not match the order
     * they were created in.
     */
    public synchronized ICollectionBase getRoot()
            throws QueryEngineException {


        FieldCollection ec = new FieldCollection(true);
        ec.setReadOnly(true);
        Iterator iter = this.sqlCommands.keySet().iterator();
        int i = 1;
        while (iter.hasNext()) {
            Object field = iter.next();
            ec.append(field);
        }
        return ec;
    }

    /**
     * Needs an open state. It asks the driver again for the type and server name and sets bit 4 of
     * sequence when either changed. rowCount gets the computeChanges flags: 1 when properties were
     * added, 2 when some were dropped.
     */
    public synchronized ColumnGroup.QueryFlags getKind()
            throws QueryEngineException {
        ColumnGroup.QueryFlags flags = new ColumnGroup.QueryFlags();
        if (!this.isOpen())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "ConnectionNotOpen");
        String oldType = this.databaseType;
        String oldServer = this.serverName;
        this.databaseType = this.queryDatabaseType();
        this.serverName = this.queryServerName();
        if (!this.serverName.equals(oldServer) || !this.databaseType.equals(oldType))
            flags.sequence |= 4;
        flags.rowCount = this.computeChanges();
        this.onChangesApplied();
        return flags;
    }

    /**
     * Builds a table cursor from the given names, trims the title, and marks it modified so it
     * counts as a change.
     */
    public synchronized FieldRef createField(String tableName, String objName, String objDescription, String title, ColumnKind catalogId, boolean usersName)
            throws QueryEngineException {
        ResultCursor table = new ResultCursor(session, this);
        table.setTableName(tableName);
        table.setDescription2(objName);
        table.setQualifiedName(objDescription);
        table.setName(title == null ? null : title.trim());
        table.setTableType(catalogId);
        table.setLinkable(usersName);
        table.setModified(true);
        return table;
    }

    public synchronized String getText()
            throws QueryEngineException {
        return this.connectionTag;
    }

    public synchronized void setText(String tag)
            throws QueryEngineException {
        this.connectionTag = tag;
    }


    public synchronized ResultTable getColumns()
            throws QueryEngineException {
        return null;
    }

    /**
     * False when the other record is null, this one has no driver, or the driver names differ.
     * Otherwise the driver's compareKeys decides from both logon attribute sets, tags and binary
     * data; flags=1 sets strictLogon.
     */
    public synchronized boolean isCompatible(ColumnGroup connection, int flags)
            throws QueryEngineException {
        boolean strictLogonMode = (flags & FLAG_STRICT) != 0;
        int i = 0;
        if (connection == null)
            return false;
        if (this.driver == null)
            return false;
        ColumnGroup lpConnection = connection;
        String driverName = lpConnection.getAlias();
        if (driverName == null || !driverName.equals(this.getAlias()))
            return false;
        Binding properties = new Binding();
        properties.strictLogon = strictLogonMode;
        ResultTable optionsA = this.getOptions();
        Assert.assertTrue(optionsA != null);
        ResultTable optionsB = lpConnection.getOptions();
        Assert.assertTrue(optionsB != null);
        String serverNameA = this.getText();
        String serverNameB = lpConnection.getText();
        byte[] binaryData1 = this.getBytes();
        byte[] binaryData2 = lpConnection.getBytes();
        return this.driver.compareKeys(optionsA, optionsB, serverNameA, serverNameB, binaryData1, binaryData2, properties);
    }


    /**
     * Returns a copy so callers can't change the stored bytes; null stays null.
     */
    public synchronized byte[] getBytes()
            throws QueryEngineException {
        if (this.binaryLogonData == null) {
            return null;
        }
        return (byte[]) this.binaryLogonData.clone();
    }


    /**
     * Stores a copy, so later changes to the caller's array don't reach the record; null clears
     * the data.
     */
    public synchronized void setBytes(byte[] binaryData)
            throws QueryEngineException {
        if (binaryData == null) {
            this.binaryLogonData = null;
            return;
        }
        this.binaryLogonData = (byte[]) binaryData.clone();
    }

    /**
     * Accepts only a TableModel2; any other collection throws UnsupportedOperationException. It
     * calls hasMore once on the new cursor before returning it and ignores the result.
     */
    public IRowset createFromResult(ICollectionBase schemaDescription)
            throws QueryEngineException {
        if (schemaDescription == null)
            throw new IllegalArgumentException();
        if (!(schemaDescription instanceof TableModel2))
            throw new UnsupportedOperationException("This collection doesn't support the schema rowset feature.");
        TableModel2 mgr = (TableModel2) schemaDescription;
        IRowset rowset = new ResultCursor2(session, this, mgr);
        rowset.hasMore();
        return rowset;
    }

    public synchronized FieldRef getFieldByName(String catalog)
            throws QueryEngineException {
        if (!this.isOpen())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "ConnectionNotOpen");
        if (this.driver == null)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        return this.driver.findTable(this.getDriverHandle(), catalog);
    }

    /**
     * Only a driver is required. The state is not checked, and the current handle is passed as it
     * is, which is null while no handle is held.
     */
    public synchronized List getCatalogs()
            throws QueryEngineException {
        if (this.driver == null)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        QueryOptions2 options = new QueryOptions2();
        return this.driver.fetchRows(this.getDriverHandle(), options, null, false);
    }

    public synchronized List getFieldValues(FieldRef ref, ICollectionBase optionsString)
            throws QueryEngineException {
        if (!this.isOpen())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "ConnectionNotOpen");
        if (this.driver == null)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        // Gives generated names to unnamed columns and then makes duplicate names unique, changing
        // the returned list in place.
        List columns = this.driver.listColumns(this.getDriverHandle(), ref, optionsString);
        ResultCursor.nameUnnamedFields(columns);
        ResultCursor.makeNamesUnique(columns);
        return columns;
    }


    public synchronized List getFieldOptions(FieldRef catalogId)
            throws QueryEngineException {
        if (!this.isOpen())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "ConnectionNotOpen");
        if (this.driver == null)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        List params = this.driver.listIndexes(this.getDriverHandle(), catalogId);
        ResultCursor.nameUnnamedParams(params);
        return params;
    }


    public synchronized List getFieldDetails(FieldRef column)
            throws QueryEngineException {
        if (!this.isOpen())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "ConnectionNotOpen");
        if (this.driver == null)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        return this.driver.listKeys(this.getDriverHandle(), column);
    }


    public synchronized QueryParameters getStoredProcedure(String optionsString, Resettable catalog2)
            throws QueryEngineException {
        if (!this.isOpen())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "ConnectionNotOpen");
        if (this.driver == null)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        return this.driver.openTable(this.getDriverHandle(), optionsString, catalog2);
    }

    /**
     * Commands registered here are the ones reassignCommands later points at another record.
     */
    public synchronized void registerCommand(ResultCursor command) {
        if (command != null)
            this.openCommands.put(command, null);
    }

    public synchronized void unregisterCommand(ResultCursor openCommand) {
        if (openCommand != null)
            this.openCommands.remove(openCommand);
    }

    public boolean isClosed() {
        return this.state == ConnectionState.CLOSED;
    }

    public boolean isOpen() {
        return this.state == ConnectionState.OPEN;
    }

    /**
     * Checks the listed logon keys in priority order and takes the first default value that is a
     * non-empty String. If none matches, the name stays empty.
     */
    protected void loadServerName()
            throws QueryEngineException {
        this.serverName = "";
        String[] entries = {"Dictionary Location", "PreQEServerName", "DSN", "FDSN", "FILEDSN",
                "Data Source", "Server", "Repository Object Name", "Database Name"};
        ResultTable mods = this.getOptions();
        CommandFactory property = null;
        for (int i = 0; i < entries.length; i++) {
            property = (CommandFactory) mods.getByName(entries[i]);
            if (property != null) {
                Value value1 = property.getDefaultValue();
                if ((Object) value1 instanceof String) {
                    this.serverName = (String) (Object) value1;
                    if (this.serverName != null && this.serverName.length() > 0)
                        break;
                }
            }
        }
    }

    /**
     * Does nothing once properties exist. With vec null it builds an empty model but still needs a
     * loaded driver; with a list, as readState passes, the stored properties are appended in
     * order.
     */
    protected void loadProperties(List vec)
            throws QueryEngineException {
        if (this.properties != null) {
            return;
        }
        if (this.databaseDriverName == null || this.databaseDriverName.length() == 0)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        if (vec == null && this.driver == null) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "FailedToLoadDbDriver", this.databaseDriverName);
        }
        this.properties = new PropertyModel(false);
        if (vec != null) {
            Iterator iterator = vec.iterator();
            while (iterator.hasNext()) {
                this.properties.append(iterator.next());
            }
        }
    }

    /**
     * Only valid from OPENING; it retries the open with the flag set to true.
     */
    protected void reconnect()
            throws QueryEngineException {
        Assert.assertTrue(this.state == ConnectionState.OPENING);
        this.open(true);
    }

    /**
     * A driver is needed; ensureDriverLoaded gets one chance to supply it when logon attributes
     * exist, and is empty in this class.
     */
    protected void open(boolean showTimeout)
            throws QueryEngineException {
        // Logon attributes are set, so give the driver a chance to be resolved.
        if (this.driver == null && this.connectionAttributes != null)
        {
            this.ensureDriverLoaded();
        }
        if (this.driver == null) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        }

        Option option = new Option();
        option.enabled = showTimeout;
        option.label = this.connectionTag;   // Tag associated with this Connection
        // The input carries the logon attributes and binary data. The output gets a fresh empty
        // model, so an unchanged empty one means the driver returned no attributes.
        BinaryValue in = new BinaryValue();
        in.descriptor = this.getOptions();
        in.data = this.binaryLogonData;
        BinaryValue out = new BinaryValue();
        out.descriptor = new PropertyModel(false);
        try {
            this.driverHandle = this.driver.queryRow(in, out, option);
            if (out.descriptor != null && !out.descriptor.isEmpty()) {
                // getOptions above has already created connectionAttributes, so the assert holds;
                // the driver's attributes replace the whole set.
                Assert.assertTrue(this.connectionAttributes != null);
                this.connectionAttributes.clear();
                this.connectionAttributes.addAll(out.descriptor);
            }
            // Binary data is replaced only when the driver returns some, so an empty result keeps
            // the earlier data.
            if (out.data != null && out.data.length > 0)
                this.binaryLogonData = out.data;
        }
        catch (DriverException e) {
            // A DriverException is not rethrown; the record stays OPENING, and a later getState
            // retries through reconnect.
            this.state = ConnectionState.OPENING;
            return;
        }
        catch (QueryEngineException e) {
            this.state = ConnectionState.CLOSED;
            throw e;
        }

        // The state must be OPEN before queryServerName, which throws when the state isn't OPEN.
        this.state = ConnectionState.OPEN;
        this.computeChanges();
        this.databaseType = this.queryDatabaseType();
        this.serverName = this.queryServerName();
        session.onRecordAdded(this);

    }

    /**
     * Does nothing without a handle. The field is cleared after closing, so a second call is
     * harmless.
     */
    protected void closeDriverHandle()
            throws QueryEngineException {
        if (this.driverHandle == null) {
            return;
        }
        this.driver.closeResource(this.driverHandle);
        this.driverHandle = null;
    }

    protected String queryDatabaseType()
            throws QueryEngineException {
        if (this.driver == null)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        return this.driver.getDriverName();
    }

    protected String queryServerName()
            throws QueryEngineException {
        if (!this.isOpen())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "ConnectionNotOpen");
        if (this.driver == null)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        return this.driver.formatObject(this.getDriverHandle());
    }

    /**
     * A case-insensitive match on one fixed driver name selects JavaBeanDriver; any other name
     * selects JdbcDriver.
     */
    protected DriverRowset loadDriver()
            throws QueryEngineException {
        DriverRowset driverRowset;
        Assert.assertTrue(this.databaseDriverName != null && this.databaseDriverName.length() > 0);
        Object driverHandle = null;
        if (this.databaseDriverName.compareToIgnoreCase("crdb_javaBeans.dll") == 0) {
            driverRowset = JavaBeanDriver.create(this);
        } else {
            driverRowset = JdbcDriver.create(this);
        }

        return driverRowset;
    }

    protected String getSqlText(QueryContext qci, boolean bAutoLink)
            throws QueryEngineException, NotSupportedException {
        if (!this.isOpen())
            throw new QueryEngineException(QueryEngineResources.getFactory(), "ConnectionNotOpen");
        if (this.driver == null)
            throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
        return this.driver.buildSql(qci, bAutoLink);

    }

    public Object getDriverHandle() {
        return this.driverHandle;
    }

    /**
     * Hook called by getAlias and open when no driver name or driver is present; empty in this
     * class.
     */
    protected void ensureDriverLoaded() {
    }

    /**
     * Rebuilds the properties and reports the difference. loadProperties(null) always yields an
     * empty model, so the new set holds only the carried-over properties. For old A (length 0) and
     * B (length bit 0x10): A is carried and B dropped, newCount=0, base=2, current=1, and 2+0>1
     * gives flags=2.
     */
    protected int computeChanges()
            throws QueryEngineException {
        int flags = 0;
        if (this.properties == null) {
            // On the first call there is nothing to compare, so it only creates the properties and
            // reports bit 1.
            int result = flags | 1;
            this.loadProperties(null);
            return result;
        }
        ResultTable oldProperties = this.properties;
        this.properties = null;
        this.loadProperties(null);
        // Carry over old properties that the current set lacks.
        for (Object o1 : oldProperties) {
            CommandFactory property = (CommandFactory) o1;
            if (property == null) {
                Assert.assertTrue(false);
                continue;
            }

            // Properties with bit 0x10 in their length are not carried over, and a name already
            // present is not added twice.
            if ((property.getLength() & 0x10) != 0 || (CommandFactory) this.properties.getByName(property.getName()) != null)
                continue;
            this.properties.append(property);
        }
        int newCount = 0;
        for (Object o1 : this.properties) {
            CommandFactory property = (CommandFactory) o1;
            if (property == null) {
                Assert.assertTrue(false);
                continue;
            }
            if ((CommandFactory) oldProperties.getByName(property.getName()) == null)
                ++newCount;
        }
        int base = oldProperties.size();
        int current = this.properties.size();
        if (newCount != 0)
            flags |= 1;
        // Each current property is either one carried from the old set or a new one, so
        // base+newCount can't be below current; equality means nothing was dropped.
        Assert.assertTrue(base + newCount >= current);
        if (base + newCount > current)
            flags |= 2;
        return flags;
    }

    public boolean supportsOption(DriverCapability capability) {
        return this.getBooleanOption(capability, false);
    }

    /**
     * Uses the capability's description as a property name in getPlan. A missing name, missing
     * property, non-boolean value or QueryEngineException returns defaultValue.
     */
    public boolean getBooleanOption(DriverCapability capability, boolean defaultValue) {
        try {
            String strName = capability.getDescription();
            if (strName == null || strName.length() == 0) {
                Assert.assertTrue(false);
                return defaultValue;
            }

            CommandFactory property = (CommandFactory) this.getPlan().getByName(strName);
            if (property == null || strName == null || strName.length() == 0) {
                Assert.assertTrue(false);
                return defaultValue;
            }

            Value value = property.getDefaultValue();
            if (value == null || !(value instanceof BooleanValue)) {
                Assert.assertTrue(false);
                return defaultValue;
            }
            return ((BooleanValue) value).getBoolean();
        }
        catch (QueryEngineException e) {
            Assert.assertTrue(false);
        }
        return defaultValue;
    }

    /**
     * Records that this record depends on the session, then passes the logon attributes and the
     * properties to restoreObjects with the same tracker.
     */
    public void accept(Object singleWriteState)
            throws LoadSaveException, ArchiveException, QueryEngineException {
        DependencyTracker tracker = (DependencyTracker) singleWriteState;
        tracker.addDependency(this, session);
        QueryConstants.restoreObjects(this.getOptions(), tracker);
        QueryConstants.restoreObjects(this.getPlan(), tracker);
    }

    /**
     * Writes the record in the order readState reads it: three strings, then the logon attributes,
     * properties, tables and expression fields, then the binary block.
     */
    public synchronized void serialize(Object singleWriteState)
            throws LoadSaveException, ArchiveException, QueryEngineException {
        DependencyTracker tracker = (DependencyTracker) singleWriteState;

        ITslvOutputRecordArchive stream = tracker.getOwner();
        // Version 2305 is written here, and readState reads the binary block only when the stored
        // version is at least 2305.
        stream.loadRecord(QueryConstants.connectionKind, 2305, 4, tracker.indexOf(this));

        stream.storeString("DatabaseDLL", this.getAlias());
        stream.storeString("DatabaseType", this.databaseType);
        stream.storeString("ServerName", this.serverName);
        QueryConstants.saveCollection(this.getOptions(), tracker, QueryConstants.logonPropertiesKind, true);
        QueryConstants.saveCollection(this.getPlan(), tracker, QueryConstants.propertiesKind, true);
        // The tables come from the tracker's items keyed to this record, and not from a field of
        // this class.
        QueryConstants.saveCollection(tracker.getKeyedItems(this), tracker, QueryConstants.tablesKind, false);
        QueryConstants.saveCollection(this.sqlCommands.keySet(), tracker, QueryConstants.expressionFieldsKind, true);
        stream.storeBlock("BinaryLogonData", this.binaryLogonData);
        stream.skipRestOfRecord();
    }

    static CachedRecord readFrom(QuerySession session, LoadContext loadContext, ITslvInputRecordArchive stream)
            throws LoadSaveException, ArchiveException, QueryEngineException {
        CachedRecord connection = new CachedRecord(session);
        connection.readState(loadContext, stream);
        return connection;
    }

    /**
     * Reads one record written by serialize, rebuilding the driver, attributes, properties, tables
     * and expression fields in the stored order.
     */
    synchronized void readState(LoadContext loadContext, ITslvInputRecordArchive stream)
            throws LoadSaveException, ArchiveException, QueryEngineException {
        this.loading = true;
        RecordInfo cciCtx = stream.loadRecord(QueryConstants.connectionKind);
        // Registers the record under its stored id so records read later can refer to it.
        loadContext.addItem(this, cciCtx.id);
        String alias = stream.loadString("DatabaseDLL");
        // Works because a new record is CLOSED; it also clears properties, which the assert before
        // loadProperties relies on.
        this.setAlias(alias);
        this.databaseType = stream.loadString("DatabaseType");
        this.serverName = stream.loadString("ServerName");
        int count = stream.loadCollection(QueryConstants.logonPropertiesKind);
        if (count > 0) {
            this.getOptions();
            Assert.assertTrue(this.connectionAttributes != null);
            for (int i = 0; i < count; ++i) {
                CommandBuilder prop = CommandBuilder.readProperty(session, loadContext, stream);
                this.connectionAttributes.append(prop);
            }
            // The driver name is kept among the logon properties as well.
            if (this.connectionAttributes.getByName("DatabaseDLL") == null) {
                CommandBuilder prop = new CommandBuilder(session);
                prop.setValueType(ValueType.STRING);
                prop.setName("DatabaseDLL");
                prop.setDefaultValue(StringValue.fromString(alias));
                this.connectionAttributes.append(prop);
            }
        }
        // Each collection ends with skipRestOfCollection, so fields this code doesn't read are
        // passed over before the next collection.
        stream.skipRestOfCollection();
        count = stream.loadCollection(QueryConstants.propertiesKind);
        if (count > 0) {
            List vec = new ArrayList();
            for (int k = 0; k < count; ++k)
                vec.add(CommandBuilder.readProperty(session, loadContext, stream));
            Assert.assertTrue(this.properties == null);
            // With no stored properties this is skipped, and properties stay null until getPlan
            // loads them lazily.
            this.loadProperties(vec);
        }
        stream.skipRestOfCollection();
        count = stream.loadCollection(QueryConstants.tablesKind);
        for (int k = 0; k < count; ++k)
            ResultCursor.fromStream(session, this, loadContext, stream);
        stream.skipRestOfCollection();

        count = stream.loadCollection(QueryConstants.expressionFieldsKind);
        Assert.assertTrue(this.sqlCommands.isEmpty());
        for (int k = 0; k < count; ++k) {
            ExpressionField command = ExpressionField.load(session, this, loadContext, stream);
            this.sqlCommands.put(command, null);
            this.addChild(command);
        }
        stream.skipRestOfCollection();
        // Records older than version 2305 have no binary block, so binaryLogonData stays null.
        if (cciCtx.version >= 2305)
            this.binaryLogonData = stream.readBytes("BinaryLogonData");
        stream.skipRestOfRecord();
    }

    public boolean isModified() {
        return this.loading;
    }

    public void setModified(boolean isModified) {
        this.loading = isModified;
    }

    /**
     * Points each open command at the given record, iterating a copy of the map so changes to
     * openCommands during the moves don't disturb the loop. Then it clears the schema cache and
     * empties the set. A null target only trips the assert.
     */
    public synchronized void reassignCommands(CachedRecord connection) {
        if (connection != null && this.openCommands != null) {
            WeakHashMap table = new WeakHashMap(this.openCommands);
            Iterator iterator = table.keySet().iterator();
            while (iterator.hasNext()) {
                ResultCursor command = (ResultCursor) iterator.next();
                command.setSource(connection);
            }
            if (this.schemaCache != null)
                this.schemaCache.clear();
            this.openCommands.clear();
            return;
        }
        Assert.assertTrue(false);
    }

    /**
     * Returns at once when the text or the prompt list is empty. Otherwise it maps each parameter
     * name to its value, or its default when unset, formatted as a literal by the driver, and then
     * replaces the placeholders.
     */
    public void substituteParameters(StringBuffer sbFrom, ICollectionBase promptValues)
            throws QueryEngineException {
        if (sbFrom == null || sbFrom.length() == 0 || promptValues == null || promptValues.size() == 0)
            return;
        HashMap replacements = new HashMap();
        for (Object o1 : promptValues) {
            ParameterBinding pPromptValue = (ParameterBinding) o1;
            if (pPromptValue == null) {
                Assert.assertTrue(false);
                continue;
            }
            QueryField pExpr = pPromptValue.getParameter();
            if (pExpr == null) {
                Assert.assertTrue(false);
                continue;
            }
            Value value1 = pPromptValue.getValue();
            if (value1 == null) {
                value1 = pExpr.getDefaultValue();
            }
            if (this.driver == null) {
                throw new QueryEngineException(QueryEngineResources.getFactory(), "NoDatabaseDriverSpecified");
            }
            StringBuffer buffer = new StringBuffer();
            // The driver formats the value by the parameter's type and maximum length; a missing
            // driver throws before any text is changed.
            this.driver.appendValue(pExpr.getValueType(), pExpr.getMaxLength(), value1, true, buffer);
            String s = pExpr.getName();
            if (s == null) {
                Assert.assertTrue(false);
                continue;
            }
            replacements.put(s, buffer.toString());
        }
        if (replacements.size() == 0)
            return;
        // Replace each {?name} placeholder with the formatted parameter value.
        String replBegin = "{?";
        String replEnd = "}";
        int pos = sbFrom.toString().indexOf(replBegin);
        int from = 0;
        // Each pass searches from the end of the last replacement, so a value that itself holds
        // "{?" is not taken for a placeholder. For "where r = {?Region}", pos is 10 and the
        // closing brace is at 18, so the name is substring(12, 18) = "Region" and chars 10..18 are
        // replaced.
        for (; pos >= 0; pos = sbFrom.toString().indexOf(replBegin, from)) {
            int len = sbFrom.toString().indexOf(replEnd, pos);
            // indexOf gives -1 when no closing brace follows, and "{?}" gives len=pos+2; both stop
            // the loop and leave the rest of the text as it is.
            if (len < pos + 3) {
                Assert.assertTrue(false);
                break;
            }
            String repl = (String) replacements.get(sbFrom.substring(pos + 2, len));
            // A placeholder whose name has no prompt value also stops the loop, leaving that and
            // any later placeholders unreplaced.
            if (repl == null) {
                Assert.assertTrue(false);
                break;
            }
            sbFrom.replace(pos, len + 1, repl);
            from = pos + repl.length();
        }
        return;
    }

    /**
     * Returns null in this class, so a lookup-prefixed name makes bind return null.
     */
    public IRowset findRowset(String name) {

        return null;

    }

    public void onAttach(Object hDriver) {
    }

    public void onChangesApplied() {
    }

    /**
     * The same object is always equivalent; otherwise isCompatible decides, with strict mapped to
     * FLAG_STRICT.
     */
    public boolean isEquivalentTo(ColumnGroup connection, boolean strict)
            throws QueryEngineException {
        if (this.equals(connection))
            return true;
        // See if they are compatible.
        return this.isCompatible(connection, strict ? FLAG_STRICT : FLAG_NONE);
    }
}
