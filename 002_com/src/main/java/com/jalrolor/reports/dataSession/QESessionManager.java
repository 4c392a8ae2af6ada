/*
 * Keeps the database side of one report document: an ordered list of tables, a lookup of those
 * tables by normalized alias, the field links between their columns, and a query-engine session
 * shared through a static cache keyed by document id. Callers connect tables, compare them with
 * the live database, and remap or move report fields when a table changes or is pointed at a new
 * location. Those changes run through the document's field manager. Persistence comes in two
 * parts: the session writer fills a "QESession" storage document, and a second record written
 * through DataWriter refers to tables and links by saved id. A save must be closed with endSave,
 * and a load through openFromStorage must be closed with endLoad.
 */
package com.jalrolor.reports.dataSession;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.print.io.DataWriter;
import com.jalrolor.reports.print.io.SaveLoadException2;
import com.jalrolor.reports.print.io.DataReader;
import com.jalrolor.reports.print.DataLoadException;
import com.jalrolor.reports.print.FieldNotFoundException;
import com.jalrolor.reports.print.SerializationException;
import com.jalrolor.reports.print.StringUtil2;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.print.options.ChartOptionFlags;
import com.jalrolor.reports.print.util.ColumnSelection;
import com.jalrolor.reports.crosstab.dataSession.mapping.FieldMapping;
import com.jalrolor.reports.crosstab.dataSession.mapping.FieldMappingException;
import com.jalrolor.reports.crosstab.dataSession.mapping.FieldMappings;
import com.jalrolor.reports.crosstab.dataSession.mapping.MatchField;
import com.jalrolor.reports.crosstab.ParameterSource;
import com.jalrolor.reports.crosstab.ChangeKind;
import com.jalrolor.reports.crosstab.FormulaField2;
import com.jalrolor.reports.crosstab.ParameterFieldDef;
import com.jalrolor.reports.crosstab.BaseFieldDef;
import com.jalrolor.reports.crosstab.ParameterValues2;
import com.jalrolor.reports.crosstab.ParameterFieldProvider;
import com.jalrolor.reports.crosstab.QueryOptionSettings;
import com.jalrolor.reports.crosstab.FieldManager;
import com.jalrolor.reports.crosstab.ReportField;
import com.jalrolor.reports.crosstab.ReportOptions;
import com.jalrolor.reports.queryengine.SessionLoader;
import com.jalrolor.reports.queryengine.collection.ColumnCollection;
import com.jalrolor.reports.queryengine.collection.ColumnList;
import com.jalrolor.reports.queryengine.collection.ObjectCatalog;
import com.jalrolor.reports.queryengine.ErrorMessages;
import com.jalrolor.reports.queryengine.Capabilities;
import com.jalrolor.reports.queryengine.TableLink;
import com.jalrolor.reports.queryengine.ColumnType;
import com.jalrolor.reports.queryengine.TableKind;
import com.jalrolor.reports.queryengine.ResultColumn;
import com.jalrolor.reports.queryengine.SessionWriter;
import com.jalrolor.reports.queryengine.SessionOptions;
import com.jalrolor.reports.queryengine.DatabaseConnection;
import com.jalrolor.reports.queryengine.ColumnInfo2;
import com.jalrolor.reports.queryengine.FieldLink;
import com.jalrolor.reports.queryengine.ColumnKind;
import com.jalrolor.reports.queryengine.ParameterInfo2;
import com.jalrolor.reports.queryengine.QueryEngineException2;
import com.jalrolor.reports.queryengine.ConnectionParameter;
import com.jalrolor.reports.queryengine.JoinType3;
import com.jalrolor.reports.queryengine.ConnectionOptions;
import com.jalrolor.reports.queryengine.QueryContext;
import com.jalrolor.reports.queryengine.TableDescriptor;
import com.jalrolor.reports.queryengine.ParameterKind;
import com.jalrolor.reports.queryengine.ProcedureMeta;
import com.jalrolor.reports.queryengine.ExpressionKind;
import com.jalrolor.reports.queryengine.ListExpression;
import com.jalrolor.reports.queryengine.ParameterItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * One manager per report document, built only through create or openFromStorage. The tables list
 * and the tableByAlias map describe the same tables and are changed together. Links are checked or
 * removed whenever fields move or tables go away.
 */
public class QESessionManager {
    private static int defaultMatchMode;
    private static final String QESession = "QESession";
    /**
     * Static flag shared by every manager. setMatchMode sets it, getMatchMode reports it as a
     * query-context flag, and load calls matchConnections only while it is false.
     */
    private static boolean matchLogonInfo;
    static boolean useDefault;
    static boolean pendingChange;
    static boolean saving;
    /**
     * Assigned once in the constructor and never null afterwards. It supplies report and database
     * options, the field manager, the locale and the subreports.
     */
    private ParameterFieldProvider reportDocument;
    /**
     * Maps an Integer document id to its query-engine session. It is read and written only under
     * the class lock, inside the static synchronized getOrCreateSession and the synchronized block
     * in close.
     */
    private static Map sessionCache;
    private Capabilities queryEngineSession;
    /**
     * Order is significant: getTable, getTableSql and setTableConnected index into it,
     * writeSession saves in this order, and the first entry supplies the connection that
     * getFirstConnection and the SQL-expression methods use.
     */
    private List tables;
    /**
     * Keys are aliases lowercased and trimmed, so "Orders " and "orders" reach the same table.
     * Every method that adds, removes or renames a table updates this map as well as the tables
     * list.
     */
    private Map tableByAlias;
    /**
     * Entries reach this list through addLink (FieldLink only, no duplicate source/destination
     * pair) or loading. Removal always goes through a separate obsolete list, so the list is never
     * changed while it is being iterated.
     */
    private List links;
    private boolean autoConnect;
    private SessionMode connectionMode;
    private String location;
    /**
     * Non-null only between save and endSave. isSaving and saveObject depend on that.
     */
    private SessionWriter sessionSaver;
    /**
     * Non-null only between loadSessionDocument and endLoad. isLoading and loadObject depend on
     * that.
     */
    private SessionLoader sessionLoader;
    /**
     * Taken from the session in the constructor. writeSession saves its three enabled/name/value
     * groups and readSession restores them.
     */
    private SessionOptions sessionOptions;
    private boolean useNativeTables;
    /**
     * Free-form string kept with the saved record. It is restored only when the stored record
     * still has data left at that point.
     */
    String savedTag;
    private static final Logger LOG;

    public static QESessionManager create(ParameterFieldProvider document) {
        return new QESessionManager(document);
    }

    /**
     * All fields get defaults before the null check, then the location and the shared session are
     * taken from the document. Two managers built for the same document id receive the same cached
     * session, so closing connections through one affects the other.
     */
    private QESessionManager(ParameterFieldProvider document) {
        this.reportDocument = null;
        this.queryEngineSession = null;
        this.tables = new ArrayList();
        this.tableByAlias = new HashMap();
        this.links = new ArrayList();
        this.autoConnect = false;
        this.connectionMode = SessionMode.DEFAULT;
        this.location = "";
        this.sessionSaver = null;
        this.sessionLoader = null;
        this.sessionOptions = null;
        this.useNativeTables = false;
        this.savedTag = "";
        if (document == null) {
            throw new NullPointerException();
        } else {
            this.reportDocument = document;
            this.location = document.getReportOptions().getLocation();

            try {
                // Wrapping the query-engine failure in an IllegalStateException means a manager
                // never exists without a session. The assertion then checks that the cache did not
                // return null.
                this.queryEngineSession = getOrCreateSession(document.getDocumentId());
                CrystalAssert.check(this.queryEngineSession != null);
            } catch (QueryEngineException2 e) {
                LOG.log(Level.ERROR, "Failed to create a Query Engine session.", e);
                throw new IllegalStateException("Failed to create a Query Engine session.", e);
            }

            // The options object is the session's own, so writes made by readSession change the
            // shared session's options.
            this.sessionOptions = this.queryEngineSession.getSessionOptions();
        }
    }

    /**
     * Closes each distinct connection once, logging and continuing when one fails. Only a
     * main-report manager removes the cached session for its document id, so closing a subreport
     * manager leaves the session available to the main report.
     */
    public void close() {
        List connections = this.getConnections();
        Iterator it = connections.iterator();

        while (it.hasNext()) {
            DatabaseConnection connection = (DatabaseConnection) it.next();

            try {
                connection.close();
            } catch (QueryEngineException2 e) {
                LOG.info("Exception while trying to close connection");
            }
        }

        if (this.reportDocument.getReportOptions().isMainReport()) {
            Integer documentId = new Integer(this.reportDocument.getDocumentId());
            // Same lock as the static synchronized getOrCreateSession, so a removal cannot
            // interleave with a lookup-and-insert for the same id.
            synchronized (QESessionManager.class) {
                if (sessionCache.containsKey(documentId)) {
                    sessionCache.remove(documentId);
                }
            }
        }

    }

    /**
     * Maps the static flag to a query-context flag: true gives CHECK_OFFLINE_FLAG, false gives
     * NO_FLAGS. matchConnections passes the result to the session.
     */
    public static int getMatchMode() {
        return matchLogonInfo ? QueryContext.CHECK_OFFLINE_FLAG : QueryContext.NO_FLAGS;
    }

    /**
     * Any value other than CHECK_OFFLINE_FLAG clears the flag. For example, NO_FLAGS makes load
     * match connections after reading.
     */
    public static void setMatchMode(int mode) {
        matchLogonInfo = mode == QueryContext.CHECK_OFFLINE_FLAG;
    }

    public Capabilities getQueryEngineSession() {
        return this.queryEngineSession;
    }

    public int getTableCount() {
        return this.tables.size();
    }

    public TableDescriptor getTable(int index) {
        return (TableDescriptor) this.tables.get(index);
    }

    /**
     * Returns a read-only view backed by the live list, so later additions and removals show
     * through it. swapTable relies on leaving its loop before the list changes.
     */
    public List getTableList(boolean includeHidden) {
        return Collections.unmodifiableList(this.tables);
    }

    public List getLinks() {
        return Collections.unmodifiableList(this.links);
    }

    /**
     * Builds a new list of distinct connections in order of first use. For example, tables A(c1),
     * B(c2), C(c1) give [c1, c2]. Duplicates are detected with contains, which uses equals.
     */
    public List getConnections() {
        List connections = new ArrayList();
        Iterator it = this.tables.iterator();

        while (it.hasNext()) {
            TableDescriptor table = (TableDescriptor) it.next();
            DatabaseConnection connection = table.getConnection();
            if (!connections.contains(connection)) {
                connections.add(connection);
            }
        }

        return connections;
    }

    /**
     * Returns true only when the tables do not span several connection objects and either every
     * table is local or the join is UNRESTRICTED. With no tables, hasMultipleConnections is false
     * and hasOnlyLocalTables is true, so the result is true.
     */
    public boolean prepareJoin(JoinType3 joinType, boolean forceCheck) {
        if (this.hasMultipleConnections()) {
            return false;
        } else if (this.hasOnlyLocalTables() || joinType == JoinType3.UNRESTRICTED) {
            this.getFirstConnection();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares every table's connection with the first table's connection by reference, not
     * equals. Two equal but distinct connection objects therefore count as multiple. Fewer than
     * two tables always gives false.
     */
    public boolean hasMultipleConnections() {
        if (this.tables.size() < 2) {
            return false;
        } else {
            DatabaseConnection first = ((TableDescriptor) this.tables.get(0)).getConnection();
            int count = this.tables.size();

            for (int i = 1; i < count; ++i) {
                if (first != ((TableDescriptor) this.tables.get(i)).getConnection()) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Compares driver names without regard to case, so "ABC.dll" and "abc.dll" count as one
     * database. A query-engine error while reading a name is logged and reported as false.
     */
    public boolean usesMultipleDatabases() {
        try {
            if (this.tables.size() < 2) {
                return false;
            } else {
                String driverName = ((TableDescriptor) this.tables.get(0)).getConnection().getDatabaseDriverName();
                int count = this.tables.size();

                for (int i = 1; i < count; ++i) {
                    if (!driverName.equalsIgnoreCase(((TableDescriptor) this.tables.get(i)).getConnection().getDatabaseDriverName())) {
                        return true;
                    }
                }

                return false;
            }
        } catch (QueryEngineException2 e) {
            LOG.log(Level.INFO, "Exception in DataInterface.reportUsesMultipleDatabaseDLLs().", e);
            return false;
        }
    }

    /**
     * Table kinds with ids 5 and 7 count as non-local, and ids 1 to 4 and 6 count as local. An
     * unknown id fails the assertion and yields false. An empty table list yields true.
     * refreshTables groups table kinds the same way for its verify options.
     */
    public boolean hasOnlyLocalTables() {
        Iterator it = this.tables.iterator();

        while (it.hasNext()) {
            TableDescriptor table = (TableDescriptor) it.next();
            switch (table.getKind().getId()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
                break;
            case 5:
            case 7:
                return false;
            default:
                CrystalAssert.check(false, "Unknown TableType");
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null when there are no tables. Callers such as getConnectionString,
     * findCommandParameter and buildExpressionWithOptions test for that.
     */
    public DatabaseConnection getFirstConnection() {
        if (this.tables.isEmpty()) {
            return null;
        } else {
            TableDescriptor table = (TableDescriptor) this.tables.get(0);
            return table.getConnection();
        }
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public boolean isAutoConnect() {
        return this.autoConnect;
    }

    /**
     * Returns an empty string when there are no tables. Otherwise a ConnectionHelper describes the
     * first table's connection.
     */
    public String getConnectionString() {
        DatabaseConnection connection = this.getFirstConnection();
        if (connection == null) {
            return "";
        } else {
            ConnectionHelper helper = new ConnectionHelper(this, connection);
            return helper.describe();
        }
    }

    public void clearLinks() {
        this.links.clear();
    }

    /**
     * Accepts a link only when no existing link has the same source and destination unique names
     * and the link is a FieldLink. Either failure throws LinkAlreadyExists, so readSession turns a
     * duplicate stored link into a SerializationException.
     */
    void addLink(TableLink link) throws TableException {
        if (this.findLink(link) == null && link instanceof FieldLink) {
            this.links.add(link);
        } else {
            throw new TableException(SessionMessages.getResources(), "LinkAlreadyExists", link.toString());
        }
    }

    /**
     * Normalizes the alias the same way the map keys were built, so lookups ignore case and
     * surrounding spaces.
     */
    public TableDescriptor getTableByAlias(String alias) {
        String key = alias.toLowerCase().trim();
        return (TableDescriptor) this.tableByAlias.get(key);
    }

    public String getTableAlias(int index) {
        return ((TableDescriptor) this.tables.get(index)).getAlias();
    }

    public int indexOfTable(TableDescriptor table) {
        return this.tables.indexOf(table);
    }

    /**
     * The session is initialised before it is returned. A failure in init propagates to the caller
     * and no session is returned.
     */
    public TableSession createTableSession(FieldMappings mappings, ColumnSelection columns, boolean verify) throws SessionException, QueryEngineException2 {
        TableSession session = new TableSession(this, mappings, verify);
        session.init();
        return session;
    }

    /**
     * The driver name is compared without regard to case. For the XML driver, any entry under the
     * data-set key in the logon info counts. For the JavaBeans driver, the entry must be a
     * ConnectionParameter whose result is a java.sql.ResultSet. Any other driver, or a
     * query-engine error, gives false.
     */
    private boolean isPushedDataSource(TableDescriptor table) {
        DatabaseConnection connection = table.getConnection();

        try {
            String driverName = connection.getDatabaseDriverName();
            if ("crdb_xml.dll".equalsIgnoreCase(driverName)) {
                return connection.getLogonInfo().get("XML DataSet Object") != null;
            } else if ("crdb_javabeans.dll".equalsIgnoreCase(driverName)) {
                Object value = connection.getLogonInfo().get("Java ResultSet");
                return !(value instanceof ConnectionParameter) ? false : ((ConnectionParameter) value).getResult() instanceof ResultSet;
            } else {
                return false;
            }
        } catch (QueryEngineException2 e) {
            LOG.error("Cannot verify whether the tables is using a pushed data source.", e);
            return false;
        }
    }

    /**
     * Connects the tables, then for each selected table asks for its differences against the
     * database and ORs bits into changeFlags.flags. Unless detectOnly is set, it then removes
     * dropped tables, moves renamed or changed columns and refreshes key fields. Incompatible
     * links are dropped at the end, including after a detect-only pass.
     */
    public void refreshTables(boolean ignoreConnectErrors, ChangeFlags changeFlags, ColumnSelection columns, int mode, boolean detectOnly, boolean filterByKind, boolean pushedOnly) throws SessionException, QueryEngineException2, TableException {
        int processed = 0;

        try {
            // A connection failure sets bit 4. It is rethrown unless ignoreConnectErrors is set,
            // and then the method returns early without examining any table.
            changeFlags.connected = this.connectTables(false, pushedOnly);
        } catch (SessionException e) {
            changeFlags.flags |= 4;
            if (!ignoreConnectErrors) {
                throw e;
            }

            return;
        }

        FieldManager fieldManager = this.reportDocument.getFieldManager();
        if (fieldManager == null) {
            CrystalAssert.check(false, "fieldMgr == null");
            return;
        }

        // Iterates a copy because removeTable, called inside the loop, removes entries from
        // this.tables. Iterating the live list would fail on the next step.
        List tableList = new ArrayList(this.tables);
        Object current = null;
        Iterator it = tableList.iterator();

        while (it.hasNext()) {
            TableDescriptor table = (TableDescriptor) it.next();
            // With pushedOnly, only tables fed by an in-memory XML data set or ResultSet are
            // refreshed, which matches the filter connectTables applied.
            if (pushedOnly && !this.isPushedDataSource(table)) {
                continue;
            }

            // Uses the same local/non-local grouping as hasOnlyLocalTables: kinds 5 and 7 follow
            // the verify-non-local option, and all others follow the verify-local option. A table
            // whose option is off is skipped entirely.
            if (filterByKind) {
                TableKind kind = table.getKind();
                boolean verifyLocal = this.reportDocument.getDatabaseOptions().isVerifyLocalTables();
                boolean verifyNonLocal = this.reportDocument.getDatabaseOptions().isVerifyNonLocalTables();
                switch (kind.getId()) {
                case 5:
                case 7:
                    if (!verifyNonLocal) {
                        continue;
                    }
                    break;
                default:
                    if (!verifyLocal) {
                        continue;
                    }
                    break;
                }
            }

            String alias = table.getAlias();

            TableDescriptor original;
            try {
                // The clone keeps the table as it was before getChanges, so
                // checkFieldCompatibility and renameTableReferences can compare the old columns
                // with the refreshed table.
                original = (TableDescriptor) table.clone();
            } catch (CloneNotSupportedException e) {
                LOG.error(e);
                throw new QueryEngineException2(ErrorMessages.getResources(), "UnexpectedQueryEngineError");
            }

            this.reportDocument.getDatabaseOptions();
            TableDescriptor.Changes changes = table.getChanges(columns);
            // A null result means there is nothing to report for this table, and it is skipped
            // without setting any flags.
            if (changes == null) {
                continue;
            }

            // Runs only when there are no table-level changes and at least one of the column or
            // key masks is zero. It can set columnChanges to 2 (a used field is gone) or 4 (type
            // or length differs), which the column mapping below then turns into flags.
            if (changes.tableChanges == 0 && (changes.columnChanges == 0 || changes.keyChanges == 0)) {
                this.checkFieldCompatibility(original, table, changes);
            }

            // Table-level bit 2 sets flag 1, and bits 4 or 16 set flag 8. Bits 1 and 8 are
            // asserted never to appear here.
            if (changes.tableChanges != 0) {
                CrystalAssert.check((changes.tableChanges & 1) == 0, "Failed Assert: (changes.tableChanges & ITable.ResyncChanges._added) == 0");
                if ((changes.tableChanges & 2) != 0) {
                    changeFlags.flags |= 1;
                }

                if ((changes.tableChanges & 4) != 0 || (changes.tableChanges & 16) != 0) {
                    changeFlags.flags |= 8;
                }

                CrystalAssert.check((changes.tableChanges & 8) == 0, "Failed Assert: (changes.tableChanges & ITable.ResyncChanges._reordered) == 0");
            }

            if (changes.indexChanges != 0) {
                changeFlags.flags |= 16;
            }

            // Column bits 1 and 2 set flag 8192, and bits 4, 8 and 16 set flag 16384. For example,
            // columnChanges 6 (bits 2 and 4) adds 8192 | 16384 = 24576.
            if (changes.columnChanges != 0) {
                if ((changes.columnChanges & 1) != 0) {
                    changeFlags.flags |= 8192;
                }

                if ((changes.columnChanges & 2) != 0) {
                    changeFlags.flags |= 8192;
                }

                if ((changes.columnChanges & 4) != 0 || (changes.columnChanges & 16) != 0) {
                    changeFlags.flags |= 16384;
                }

                if ((changes.columnChanges & 8) != 0) {
                    changeFlags.flags |= 16384;
                }
            }

            // Key changes map to flags exactly as column changes do: bits 1 and 2 give 8192, and
            // bits 4, 8 and 16 give 16384.
            if (changes.keyChanges != 0) {
                if ((changes.keyChanges & 1) != 0) {
                    changeFlags.flags |= 8192;
                }

                if ((changes.keyChanges & 2) != 0) {
                    changeFlags.flags |= 8192;
                }

                if ((changes.keyChanges & 4) != 0 || (changes.keyChanges & 16) != 0) {
                    changeFlags.flags |= 16384;
                }

                if ((changes.keyChanges & 8) != 0) {
                    changeFlags.flags |= 16384;
                }
            }

            // In detect-only mode the flags are complete but tables, fields and links are left as
            // they are, apart from the link cleanup after the loop.
            if (detectOnly) {
                continue;
            }

            // A table flagged with table-level bit 2 is removed even if its fields are in use, and
            // the rest of its changes are then skipped.
            if ((changes.tableChanges & 2) != 0) {
                this.removeTable(alias, true, false);
                continue;
            }

            // Moves report fields and links from the pre-refresh clone onto matching columns of
            // the refreshed table, and detaches fields that no longer match.
            if (changes.columnChanges != 0) {
                this.renameTableReferences(original, table, true, false);
            }

            if (changes.keyChanges != 0) {
                fieldManager.refresh(false);
            }
        }

        this.removeIncompatibleLinks();
    }

    /**
     * The text before the first "." is the alias and the rest is the field name. For example,
     * "Orders.Id" looks up field "Id" in the table whose alias is "Orders". A name without a dot
     * throws DatabaseFieldDoesNotExist.
     */
    public ColumnInfo2 getField(String qualifiedName) throws TableException {
        String[] nameParts = StringUtil2.split(qualifiedName, ".", 2);
        CrystalAssert.check(nameParts.length <= 2, "Failed Assert: nameParts.length <= 2");
        if (nameParts.length < 2) {
            throw new TableException(SessionMessages.getResources(), "DatabaseFieldDoesNotExist", qualifiedName);
        } else {
            return this.getFieldByTable(nameParts[1], nameParts[0]);
        }
    }

    /**
     * The field name comes first and the alias second. A missing table and a missing column both
     * throw DatabaseFieldDoesNotExist with the field name.
     */
    public ColumnInfo2 getFieldByTable(String fieldName, String alias) throws TableException {
        TableDescriptor table = this.getTableByAlias(alias);
        if (table == null) {
            throw new TableException(SessionMessages.getResources(), "DatabaseFieldDoesNotExist", fieldName);
        } else {
            Object found = null;

            try {
                ColumnInfo2 field = (ColumnInfo2) table.getColumns().findByName(fieldName);
                if (field == null) {
                    throw new TableException(SessionMessages.getResources(), "DatabaseFieldDoesNotExist", fieldName);
                } else {
                    return field;
                }
            } catch (QueryEngineException2 e) {
                LOG.error(e);
                throw new TableException(e);
            }
        }
    }

    /**
     * Concatenates every table's column types in table order into a new list. With parametersOnly,
     * only command and procedure parameters are kept.
     */
    public List getAllFields(boolean parametersOnly) throws QueryEngineException2 {
        List fields = new ArrayList();
        int count = this.tables.size();

        for (int i = 0; i < count; ++i) {
            fields.addAll(((TableDescriptor) this.tables.get(i)).getColumnTypes());
        }

        if (parametersOnly) {
            Iterator it = fields.iterator();

            while (it.hasNext()) {
                ColumnType column = (ColumnType) it.next();
                if (column.getKind() != ColumnKind.COMMAND_PARAMETER && column.getKind() != ColumnKind.PROCEDURE_PARAMETER) {
                    it.remove();
                }
            }
        }

        return fields;
    }

    /**
     * Adds at most one column per table, matched by name. With parametersOnly, only
     * COMMAND_PARAMETER columns qualify, unlike getAllFields, which also keeps procedure
     * parameters. createParameter uses the first entry found.
     */
    public void collectFields(String name, List result, boolean parametersOnly) throws QueryEngineException2 {
        int count = this.tables.size();

        for (int i = 0; i < count; ++i) {
            ColumnType column = (ColumnType) ((TableDescriptor) this.tables.get(i)).getColumnTypes().getByName(name);
            if (column != null && (!parametersOnly || column.getKind() == ColumnKind.COMMAND_PARAMETER)) {
                result.add(column);
            }
        }

    }

    /**
     * Searches the column collection of each distinct connection rather than of each table, adding
     * every non-null match in connection order.
     */
    public void collectFieldsByName(String name, List result) throws QueryEngineException2 {
        Iterator it = this.getConnections().iterator();

        while (it.hasNext()) {
            DatabaseConnection connection = (DatabaseConnection) it.next();
            ColumnType column = (ColumnType) connection.getColumnCollection().getByName(name);
            if (column == null) {
                continue;
            }

            result.add(column);
        }

    }

    /**
     * Connects the tables first, so building can hit the database. It then creates the expression
     * on the first table's connection and builds it, and returns SQL metadata with the built type
     * and length. With no tables, SqlExpressionsNotSupported is thrown.
     */
    public ProcedureMeta buildQuery(String text, Set fields) throws TableException, QueryEngineException2 {
        this.verifyConnections(false);
        ListExpression expression = this.buildExpression(text, fields);

        try {
            expression.build();
        } catch (QueryEngineException2 e) {
            LOG.error(e);
            throw new TableException(e);
        }

        ProcedureMeta meta = new ProcedureMeta();
        meta.kind = ExpressionKind.SQL;
        meta.type = expression.getType();
        meta.length = expression.getLength();
        return meta;
    }

    public boolean verifyConnections(boolean useDefaultMode) throws SessionException, QueryEngineException2 {
        return this.connectTables(useDefaultMode, false);
    }

    /**
     * Returns true if at least one table was newly connected by this call. An exception from
     * connectTable ends the loop, so later tables stay unconnected.
     */
    public boolean connectTables(boolean useDefaultMode, boolean pushedOnly) throws SessionException, QueryEngineException2 {
        boolean connected = false;
        Iterator it = this.tables.iterator();

        while (it.hasNext()) {
            TableDescriptor table = (TableDescriptor) it.next();
            if (!pushedOnly || this.isPushedDataSource(table)) {
                if (LOG.isInfoEnabled()) {
                    LOG.info("Need Connection for this table: " + table.toString());
                }

                if (this.connectTable(table, useDefaultMode)) {
                    connected = true;
                }
            }
        }

        return connected;
    }

    /**
     * Tries a default connection for every table whose helper is not ready. Connection failures
     * are ignored, so afterwards some tables may still be disconnected.
     */
    public void ensureConnections() {
        Iterator it = this.tables.iterator();

        while (it.hasNext()) {
            TableDescriptor table = (TableDescriptor) it.next();
            DatabaseConnection connection = table.getConnection();
            ConnectionHelper helper = new ConnectionHelper(this, connection);
            if (!helper.isReady()) {
                try {
                    helper.connectDefault();
                } catch (SessionException e) {
                }
            }
        }

    }

    /**
     * Hands each distinct connection to the shared session for matching with the current match
     * mode. The first failure becomes a SerializationException and ends the loop. The assertions
     * require matching to be off and a session to exist.
     */
    public synchronized void matchConnections() throws SerializationException {
        CrystalAssert.check(!matchLogonInfo, "Failed Assert: !MatchLogonInfo");
        CrystalAssert.check(this.queryEngineSession != null);
        List connections = this.getConnections();
        Iterator it = connections.iterator();

        while (it.hasNext()) {
            QueryContext connection = (QueryContext) it.next();

            try {
                this.queryEngineSession.matchConnection(connection, getMatchMode(), true);
            } catch (QueryEngineException2 e) {
                LOG.log(Level.ERROR, "Exception in DataInterface.matchConnections().", e);
                throw new SerializationException(e);
            }
        }

    }

    /**
     * Only command tables can skip connecting: one with no command text whose unnamed parameter
     * exists and is LOCAL. Any query-engine error is treated as needing a connection.
     */
    static boolean needsConnection(TableDescriptor table) {
        if (table.getKind() != TableKind.COMMAND) {
            return true;
        } else {
            try {
                if (table.getCommandText().length() > 0) {
                    return true;
                } else {
                    ParameterInfo2 parameter = table.getParameter(null);
                    if (parameter == null || parameter.getKind() != ParameterKind.LOCAL) {
                        return true;
                    }

                    return false;
                }
            } catch (QueryEngineException2 e) {
                return true;
            }
        }
    }

    /**
     * Returns false when the connection is already open or the table needs none. Otherwise it
     * returns whether the helper connected, in DEFAULT mode when asked or in the manager's current
     * mode.
     */
    public boolean connectTable(TableDescriptor table, boolean useDefaultMode) throws SessionException, QueryEngineException2 {
        DatabaseConnection connection = table.getConnection();
        ConnectionHelper helper = new ConnectionHelper(this, connection);
        if (helper.isConnected()) {
            return false;
        } else if (!needsConnection(table)) {
            return false;
        } else {
            int attempts = 0;
            return helper.connect(useDefaultMode ? SessionMode.DEFAULT : this.getMode(), false);
        }
    }

    String getLocation() {
        return this.location;
    }

    void setLocation(String location) {
        this.location = location;
    }

    /**
     * Report fields already carry their column. Formula fields are turned into a SQL expression on
     * the first connection. Any other field type throws UnexpectedFieldType.
     */
    public ResultColumn getQueryField(BaseFieldDef field) throws TableException {
        if (field instanceof ReportField) {
            return ((ReportField) field).getColumnInfo();
        } else if (field instanceof FormulaField2) {
            return this.resolveFormulaField((FormulaField2) field);
        } else {
            CrystalAssert.check(false, "UnexpectedFieldType");
            throw new TableException(SessionMessages.getResources(), "UnexpectedFieldType");
        }
    }

    /**
     * Returns null when there are no tables. Otherwise it looks the name up among the first
     * connection's commands.
     */
    ListExpression findCommandParameter(String name) throws TableException {
        DatabaseConnection connection = this.getFirstConnection();
        if (connection == null) {
            return null;
        } else {
            try {
                return (ListExpression) connection.getCommands().getByName(name);
            } catch (QueryEngineException2 e) {
                LOG.error(e);
                throw new TableException(e);
            }
        }
    }

    /**
     * The formula's table alias becomes the expression name, and its field name becomes the SQL
     * text. The parameter type and length go into the metadata passed to createCommand.
     */
    private ListExpression resolveFormulaField(FormulaField2 field) throws TableException {
        String name = field.getTableAlias();
        String text = field.getFieldName();
        ProcedureMeta meta = new ProcedureMeta();
        meta.kind = ExpressionKind.SQL;
        meta.type = field.getParameterType();
        meta.length = field.getParameterLength();
        return this.buildExpressionWithOptions(name, text, field.getParameterNames(), meta);
    }

    private ListExpression buildExpression(String text, Set fields) throws TableException {
        return this.buildExpressionWithOptions("", text, fields, (ProcedureMeta) null);
    }

    /**
     * Needs at least one table, since the first connection creates the command. Without metadata a
     * plain SQL kind is used. Each element of fields is cast to ReportField, and the tables owning
     * those fields are added to the expression's columns once each, thanks to the HashSet.
     */
    private ListExpression buildExpressionWithOptions(String name, String text, Set fields, ProcedureMeta meta) throws TableException {
        DatabaseConnection connection = this.getFirstConnection();
        if (connection == null) {
            throw new TableException(SessionMessages.getResources(), "SqlExpressionsNotSupported");
        } else {
            if (meta == null) {
                meta = new ProcedureMeta();
                meta.kind = ExpressionKind.SQL;
            }

            ListExpression expression;
            try {
                expression = connection.createCommand(text, name, meta);
            } catch (QueryEngineException2 e) {
                LOG.error(e);
                throw new TableException(e);
            }

            Set usedTables = new HashSet();
            Iterator fieldIt = fields.iterator();

            while (fieldIt.hasNext()) {
                ReportField field = (ReportField) fieldIt.next();
                usedTables.add(field.getColumnInfo().getTable());
            }

            ColumnSelection columns = expression.getColumns();
            Iterator tableIt = usedTables.iterator();

            while (tableIt.hasNext()) {
                TableDescriptor table = (TableDescriptor) tableIt.next();
                columns.add(table);
            }

            return expression;
        }
    }

    /**
     * All six builders are cleared before the index check, so after a failure the caller sees them
     * empty rather than holding stale text. An index at or past the table count throws
     * IndexOutOfBoundsException.
     */
    public void getTableSql(int index, StringBuilder connectionName, StringBuilder sql1, StringBuilder sql2, StringBuilder sql3, StringBuilder sql4, StringBuilder sqlParams) throws TableException {
        connectionName.delete(0, connectionName.length());
        sql1.delete(0, sql1.length());
        sql2.delete(0, sql2.length());
        sql3.delete(0, sql3.length());
        sql4.delete(0, sql4.length());
        sqlParams.delete(0, sqlParams.length());
        if (index >= this.getTableCount()) {
            throw new IndexOutOfBoundsException("Invalid table number");
        } else {
            TableDescriptor table = this.getTable(index);
            DatabaseConnection connection = table.getConnection();
            ConnectionHelper helper = new ConnectionHelper(this, connection);

            try {
                connectionName.append(helper.getConnectionName());
                helper.fillSql(sql1, sql2, sql3, sql4);
                helper.fillSqlParams(sqlParams);
            } catch (QueryEngineException2 e) {
                LOG.error(e);
                throw new TableException(e);
            }
        }
    }

    /**
     * Does nothing when there are no tables, whatever the index. Otherwise an index past the end
     * throws, and query-engine failures become TableException.
     */
    public void setTableDescription(int index, String value1, String value2, String value3, String value4, boolean flag) throws TableException {
        if (this.getTableCount() > 0) {
            if (index >= this.getTableCount()) {
                throw new IndexOutOfBoundsException("Invalid table number");
            } else {
                TableDescriptor table = this.getTable(index);
                DatabaseConnection connection = table.getConnection();
                ConnectionHelper helper = new ConnectionHelper(this, connection);

                try {
                    helper.updateTable(value1, value2, value3, value4, flag);
                } catch (QueryEngineException2 e) {
                    LOG.error(e);
                    throw new TableException(e);
                }
            }
        }
    }

    /**
     * An index past the end throws IllegalArgumentException carrying the InvalidTableIndex message
     * in the report's locale. Tables that need no connection are left untouched.
     */
    public void setTableConnected(int index, boolean connected) throws SessionException, QueryEngineException2 {
        if (index >= this.getTableCount()) {
            SessionException error = new SessionException(SessionMessages.getResources(), "InvalidTableIndex");
            throw new IllegalArgumentException(error.getLocalizedMessage(this.reportDocument.getLocale()));
        } else {
            TableDescriptor table = this.getTable(index);
            if (!needsConnection(table)) {
                return;
            }

            DatabaseConnection connection = table.getConnection();
            ConnectionHelper helper = new ConnectionHelper(this, connection);
            helper.setConnected(connected);
        }
    }

    public boolean isSaving() {
        return this.sessionSaver != null;
    }

    /**
     * Creates the writer, stores the session objects in the "QESession" document, then writes the
     * reference record. On success the writer stays open so getFieldSaveId can hand out ids, and
     * the caller must finish with endSave. On failure endSave runs before the wrapped exception is
     * thrown.
     */
    public void save(DataWriter writer, DirectoryEntry entry) throws SerializationException, SaveLoadException2 {
        CrystalAssert.check(!this.isSaving());
        CrystalAssert.check(!this.isLoading());
        if (this.sessionSaver != null) {
            CrystalAssert.check(false);
            throw new SerializationException(SessionMessages.getResources(), "ErrorSavingDatabaseInfo");
        } else {
            this.sessionSaver = this.queryEngineSession.createWriter();

            try {
                this.saveSessionDocument(entry);
                this.writeSession(writer);
            } catch (Exception e) {
                this.endSave();
                throw new SerializationException(SessionMessages.getResources(), (String) null, e);
            }

        }
    }

    /**
     * Valid only between save and endSave. Returns the writer's reference id for the column.
     */
    public int getFieldSaveId(ColumnInfo2 field) throws SerializationException, SaveLoadException2 {
        return this.saveObject(field);
    }

    /**
     * Clears the writer in finally, so even a failing close leaves the manager able to save again.
     */
    public void endSave() throws SerializationException, SaveLoadException2 {
        try {
            if (this.sessionSaver != null) {
                this.sessionSaver.close();
            }
        } catch (QueryEngineException2 e) {
            LOG.error(e);
            throw new SerializationException(e);
        } finally {
            this.sessionSaver = null;
        }

    }

    /**
     * Uses its own writer and never touches sessionSaver, so it works outside a save. An existing
     * file at the path is kept and reused. The writer is closed even when saving objects fails.
     */
    public void saveToFile(String path) throws SerializationException, SaveLoadException2 {
        try {
            File file = new File(path);
            file.createNewFile();
            SessionWriter writer = this.queryEngineSession.createWriter();
            try {
                writer.open(path);
                writer.saveObjects(this.getSessionObjects(), 2, 1);
            } finally {
                writer.close();
            }
        } catch (QueryEngineException2 e) {
            LOG.error(e);
            throw new SerializationException(e);
        } catch (IOException e) {
            LOG.error(e);
            throw new SerializationException(e);
        }
    }

    /**
     * Returns a manager whose loader is still open, so the caller can resolve field ids with
     * getLoadedField and must then call endLoad.
     */
    public static QESessionManager openFromStorage(ParameterFieldProvider document, DataReader reader, DirectoryEntry entry) throws SerializationException, SaveLoadException2 {
        QESessionManager manager = new QESessionManager(document);
        manager.load(reader, entry);
        return manager;
    }

    public boolean isLoading() {
        return this.sessionLoader != null;
    }

    /**
     * Opens the "QESession" document, reads the reference record, and matches connections while
     * matching is off. On a SerializationException the loader is closed before the exception is
     * rethrown.
     */
    private void load(DataReader reader, DirectoryEntry entry) throws SerializationException, SaveLoadException2 {
        CrystalAssert.check(!this.isSaving(), "Failed Assert: !isSaving ()");
        CrystalAssert.check(!this.isLoading(), "Failed Assert: !isLoading ()");
        CrystalAssert.check(this.queryEngineSession != null);
        if (this.sessionLoader != null) {
            CrystalAssert.check(false, "sessionLoader != null");
            throw new SerializationException(SessionMessages.getResources(), "ErrorLoadingDatabaseInfo");
        } else {
            try {
                this.loadSessionDocument(entry);
                this.readSession(reader);
                if (!matchLogonInfo) {
                    this.matchConnections();
                }
            } catch (SerializationException e) {
                this.endLoad();
                LOG.error(e);
                throw e;
            }

        }
    }

    /**
     * Id 0 is never a valid saved reference. Resolution goes through the open loader, so it must
     * happen before endLoad.
     */
    public ColumnInfo2 getLoadedField(int saveId) throws SerializationException, SaveLoadException2 {
        CrystalAssert.check(saveId != 0, "Failed Assert: saveID != 0");
        if (this.sessionLoader == null) {
            CrystalAssert.check(false, "sessionLoader == null");
            throw new SerializationException(SessionMessages.getResources(), "ErrorLoadingDatabaseInfo");
        } else {
            return (ColumnInfo2) this.loadObject(saveId);
        }
    }

    /**
     * Clears the loader in finally, so even a failing close ends the load state.
     */
    public void endLoad() throws SerializationException, SaveLoadException2 {
        try {
            if (this.sessionLoader != null) {
                this.sessionLoader.close();
            }
        } catch (QueryEngineException2 e) {
            LOG.error(e);
            throw new SerializationException(e);
        } finally {
            this.sessionLoader = null;
        }

    }

    public SessionMode getMode() {
        return this.connectionMode;
    }

    public void setMode(SessionMode mode) {
        this.connectionMode = mode;
    }

    /**
     * Falls back to the default settings when no document is attached. Otherwise it reads from the
     * document's database options.
     */
    QueryOptionSettings getQueryOptions() {
        if (this.reportDocument == null) {
            return QueryOptionSettings.DEFAULT;
        }
        return this.reportDocument.getDatabaseOptions().getQueryOptions();
    }

    public ParameterFieldProvider getReportDocument() {
        return this.reportDocument;
    }

    public SessionOptions getSessionOptions() {
        return this.sessionOptions;
    }

    protected void addTable(TableDescriptor table) {
        this.addTableAt(table, -1);
    }

    /**
     * A negative index appends, and any other index inserts and shifts later tables right. The
     * assertion expects the alias to be free. addTableInternal ensures this by picking a unique
     * alias first.
     */
    protected void addTableAt(TableDescriptor table, int index) {
        String alias = table.getAlias();
        CrystalAssert.check(this.getTableByAlias(alias) == null, "Failed Assert: lookupTableByAlias (tableAlias) == null");
        if (index < 0) {
            this.tables.add(table);
        } else {
            this.tables.add(index, table);
        }

        String key = alias.toLowerCase().trim();
        this.tableByAlias.put(key, table);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Table added to report (" + table.toString() + ").");
        }

    }

    // The session is written to a temporary file first and then copied into the "QESession" document.
    void saveSessionDocument(DirectoryEntry entry) throws SaveLoadException2, QueryEngineException2, SerializationException, IOException {
        // Requires the writer created by save.
        CrystalAssert.check(this.sessionSaver != null);

        // The writer needs an OutputStream, while the storage entry is filled from an InputStream,
        // so the data goes through a temporary file.
        File tempFile = File.createTempFile("tslv", (String) null);
        OutputStream output = null;
        InputStream input = null;
        try {
            output = new FileOutputStream(tempFile);
            Object[] objects = this.getSessionObjects();
            // The writer is attached to the stream before the objects are written, and the file is
            // only read back after both calls. The entry is named "QESession" because
            // loadSessionDocument opens that name.
            this.sessionSaver.save(output);
            this.sessionSaver.saveObjects(objects, 1 | 65536 | 131072, 1);
            input = new FileInputStream(tempFile);
            entry.createDocument("QESession", input);
        } finally {
            // Nested finally blocks close the output stream, then the input stream, then delete
            // the temporary file, so a failing close cannot leave the file behind.
            try {
                if (output != null) {
                    output.close();
                }
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                } finally {
                    if (!tempFile.delete()) {
                        CrystalAssert.check(false);
                    }
                }
            }
        }

    }

    /**
     * Record layout: header, table count and table refs, link count and link refs, three option
     * groups (enabled, name, value), saved tag, an int zero, the native-tables flag, and a final
     * int zero. readSession reads the same sequence, and it reads the first zero as a count of
     * zero parameter groups.
     */
    void writeSession(DataWriter writer) throws SerializationException, SaveLoadException2 {
        writer.writeHeader(351, 1792, 4);
        writer.writeInt(this.tables.size());
        Iterator it = this.tables.iterator();

        while (it.hasNext()) {
            TableDescriptor table = (TableDescriptor) it.next();
            // saveRef returns the id under which the writer stored this table. readSession passes
            // that id to loadObject to get the table back.
            writer.writeRef(this.saveObject(table));
        }

        writer.writeInt(this.links.size());
        it = this.links.iterator();

        while (it.hasNext()) {
            TableLink link = (TableLink) it.next();
            writer.writeRef(this.saveObject(link));
        }

        writer.writeBoolean(this.sessionOptions.primaryEnabled);
        writer.writeString(this.sessionOptions.primaryName);
        writer.writeString(this.sessionOptions.primaryValue);
        writer.writeBoolean(this.sessionOptions.secondaryEnabled);
        writer.writeString(this.sessionOptions.secondaryName);
        writer.writeString(this.sessionOptions.secondaryValue);
        writer.writeBoolean(this.sessionOptions.tertiaryEnabled);
        writer.writeString(this.sessionOptions.tertiaryName);
        writer.writeString(this.sessionOptions.tertiaryValue);
        writer.writeString(this.savedTag);
        writer.writeInt(0);
        writer.writeBoolean(this.useNativeTables);
        writer.writeInt(0);
        writer.endRecord();
    }

    /**
     * Tables come before links. saveSessionDocument and saveToFile both store this same array.
     */
    Object[] getSessionObjects() {
        List objects = new ArrayList();
        objects.addAll(this.tables);
        objects.addAll(this.links);
        return objects.toArray();
    }

    /**
     * Works only while saving. A null value, or a missing writer, throws ErrorSavingDatabaseInfo
     * instead of storing a reference.
     */
    int saveObject(Object value) throws SerializationException, SaveLoadException2 {
        try {
            CrystalAssert.check(this.isSaving(), "Failed Assert: isSaving ()");
            if (this.sessionSaver != null && value != null) {
                return this.sessionSaver.saveRef(value);
            } else {
                CrystalAssert.check(false, "Failed Assert: sessionSaver == null || obj == null");
                throw new SerializationException(SessionMessages.getResources(), "ErrorSavingDatabaseInfo");
            }
        } catch (QueryEngineException2 e) {
            LOG.error(e);
            throw new SerializationException(e);
        }
    }

    /**
     * The entry must hold a "QESession" document. An I/O failure while opening it becomes
     * DataLoadException. The loader is created, opened on that stream and set to version 1 before
     * any object is looked up.
     */
    void loadSessionDocument(DirectoryEntry entry) throws SerializationException, SaveLoadException2 {
        if (entry == null) {
            throw new NullPointerException();
        } else {
            CrystalAssert.check(this.sessionLoader == null, "Failed Assert: sessionLoader == null");
            Object previous = null;
            DocumentInputStream stream;

            try {
                DocumentEntry document = (DocumentEntry) entry.getEntry("QESession");
                stream = new DocumentInputStream(document);
            } catch (IOException e) {
                LOG.error(e);
                throw new DataLoadException(e);
            }

            try {
                this.sessionLoader = this.queryEngineSession.createLoader();
                this.sessionLoader.open(stream);
                this.sessionLoader.setVersion(1);
            } catch (QueryEngineException2 e) {
                LOG.error(e);
                throw new SerializationException(e);
            }

        }
    }

    /**
     * Rebuilds the tables and links from their saved ids, and uses remaining() so that shorter
     * records stop early. The option groups, saved tag, parameter groups and native-tables flag
     * are each read only if data is left. Tables go through addTable, so the alias map is rebuilt
     * as well.
     */
    void readSession(DataReader reader) throws SerializationException, SaveLoadException2 {
        reader.readHeader(351, 1792, 101);
        ReportOptions options = this.reportDocument.getReportOptions();
        int tableCount = reader.readCount();

        for (int i = 0; i < tableCount; ++i) {
            int id = reader.readId();
            CrystalAssert.check(id != 0);
            TableDescriptor table = (TableDescriptor) this.loadObject(id);
            CrystalAssert.check(table != null);
            this.addTable(table);
            DatabaseConnection connection = table.getConnection();
            if (connection != null) {
                try {
                    String driverName = connection.getDatabaseDriverName();
                    // A table whose driver is named exactly "crdb_query.dll" (case-sensitive here)
                    // switches on the REFRESH option of the report. A failure to read the driver
                    // name is only logged.
                    if (driverName != null && driverName.equals("crdb_query.dll")) {
                        options.setOption(ChartOptionFlags.REFRESH, true);
                    }
                } catch (QueryEngineException2 e) {
                    LOG.error("[JLin]", e);
                }
            }
        }

        int linkCount = reader.readCount();

        for (int i = 0; i < linkCount; ++i) {
            int id = reader.readId();
            CrystalAssert.check(id != 0);
            TableLink link = (TableLink) this.loadObject(id);
            CrystalAssert.check(link != null);

            try {
                // Links go through addLink, so a duplicate pair or a link that is not a FieldLink
                // aborts the load with a SerializationException.
                this.addLink(link);
            } catch (TableException e) {
                throw new SerializationException(e);
            }
        }

        if (reader.remaining() > 0) {
            this.sessionOptions.primaryEnabled = reader.readBoolean();
            this.sessionOptions.primaryName = reader.readString();
            this.sessionOptions.primaryValue = reader.readString();
            this.sessionOptions.secondaryEnabled = reader.readBoolean();
            this.sessionOptions.secondaryName = reader.readString();
            this.sessionOptions.secondaryValue = reader.readString();
            this.sessionOptions.tertiaryEnabled = reader.readBoolean();
            this.sessionOptions.tertiaryName = reader.readString();
            this.sessionOptions.tertiaryValue = reader.readString();
            if (reader.remaining() > 0) {
                this.savedTag = reader.readString();
            }
        }

        // Stored parameter value groups are read and discarded.
        if (reader.remaining() > 0) {
            int groupCount = reader.readCount();

            for (int i = 0; i < groupCount; ++i) {
                reader.readString();
                int valueCount = reader.readCount();

                for (int j = 0; j < valueCount; ++j) {
                    // Each value is still consumed so that the reader is positioned at the
                    // native-tables flag that follows.
                    ParameterValues2.readFrom(reader);
                }
            }
        }

        if (reader.remaining() > 0) {
            this.useNativeTables = reader.readBoolean();
        }

        // The reader passed in is closed here, so the caller cannot keep reading from it.
        reader.close();
    }

    /**
     * Works only while loading. Ids come from the refs read in readSession or from getLoadedField.
     */
    Object loadObject(int id) throws SerializationException, SaveLoadException2 {
        try {
            CrystalAssert.check(this.isLoading(), "Failed Assert: isLoading ()");
            CrystalAssert.check(id != 0);
            if (this.sessionLoader == null) {
                CrystalAssert.check(false, "sessionLoader == null");
                throw new SerializationException(SessionMessages.getResources(), "ErrorLoadingDatabaseInfo");
            } else {
                return this.sessionLoader.getObject(id);
            }
        } catch (QueryEngineException2 e) {
            LOG.error(e);
            throw new SerializationException(e);
        }
    }

    /**
     * Synchronized on the class, so two managers built at once for one document id cannot both
     * create a session. For example, managers for document 7 built one after the other both get
     * the session cached at the first call.
     */
    private static synchronized Capabilities getOrCreateSession(int documentId) throws QueryEngineException2 {
        Integer key = new Integer(documentId);
        Object session = sessionCache.get(key);
        if (session == null) {
            session = createDefaultSession();
            sessionCache.put(key, session);
        }

        return (Capabilities) session;
    }

    /**
     * Each new session gets the same fixed session GUID string.
     */
    private static Capabilities createDefaultSession() throws QueryEngineException2 {
        Capabilities session = new ConnectionOptions();
        session.setSessionGuid("{D438F301-3448-11d6-BF2B-00609708411E}");
        return session;
    }

    /**
     * Collects the in-use fields of the old table plus every linked field, and checks each against
     * the new table until a problem is found. A missing column sets columnChanges to 2, and a type
     * or length mismatch sets 4. Type and length come from the registered report field if there is
     * one, otherwise from the old column. For example, a report length of 10 against a new length
     * of 12 sets 4.
     */
    public void checkFieldCompatibility(TableDescriptor oldTable, TableDescriptor newTable, TableDescriptor.Changes changes) throws QueryEngineException2, TableException {
        FieldManager fieldManager = this.reportDocument.getFieldManager();
        List fields = new ArrayList();
        this.hasFieldsInUse(oldTable, true, fields);
        this.collectLinkedFields(oldTable, fields);
        Iterator it = fields.iterator();

        // The loop runs only while columnChanges is zero, so if columnChanges was already non-zero
        // nothing is checked.
        while (it.hasNext() && changes.columnChanges == 0) {
            ColumnInfo2 field = (ColumnInfo2) it.next();
            if (field == null) {
                throw new TableException(SessionMessages.getResources(), "ProgrammingError");
            }

            String name = field.getName();
            String uniqueName = field.getUniqueName();
            ColumnInfo2 newField = newTable.getColumn(name);
            if (newField == null) {
                changes.columnChanges = 2;
                break;
            }

            ReportField reportField = fieldManager.findField(uniqueName);
            int length;
            ValueType type;
            if (reportField == null) {
                length = field.getLength();
                type = field.getType();
            } else {
                length = reportField.getLength();
                type = reportField.getType();
            }

            if (type == newField.getType() && length == newField.getLength()) {
                continue;
            }

            changes.columnChanges = 4;
        }

    }

    /**
     * A missing alias is a no-op. If the table has fields in use and removeIfInUse is false,
     * ErrorRemovingTable is thrown. Otherwise every column is first detached and then, in a second
     * pass, removed from the field manager. Links touching the table are dropped, both collections
     * are updated, fields are refreshed and the query engine is reset.
     */
    public void removeTable(String alias, boolean removeIfInUse, boolean unusedFlag) throws TableException, QueryEngineException2 {
        String key = alias.toLowerCase().trim();
        TableDescriptor table = this.getTableByAlias(key);
        if (table != null) {
            try {
                if (!removeIfInUse && this.hasTableInUse(key, (List) null, false)) {
                    CrystalAssert.check(false, "!removeIfInUse");
                    throw new TableException(SessionMessages.getResources(), "ErrorRemovingTable");
                }

                FieldManager fieldManager = this.reportDocument.getFieldManager();
                ColumnSelection columns = table.getColumns();
                Iterator it = columns.iterator();

                ColumnInfo2 field;
                while (it.hasNext()) {
                    field = (ColumnInfo2) it.next();
                    fieldManager.detachField(field);
                }

                it = columns.iterator();

                while (it.hasNext()) {
                    field = (ColumnInfo2) it.next();
                    fieldManager.removeField(field);
                }
            } catch (QueryEngineException2 e) {
                LOG.error(e);
                throw new TableException(e);
            }

            this.removeLinksFor(table);
            this.tables.remove(table);
            this.tableByAlias.remove(key);
            this.reportDocument.getFieldManager().refresh(false);
            this.refreshQueryEngine();
        }

    }

    /**
     * Removes the table from the list and its alias key from the map, returning its former index,
     * or -1 when it was not listed. The map entry is removed even in that case.
     */
    protected int removeTableInstance(TableDescriptor table) {
        int index = this.tables.indexOf(table);
        if (index >= 0) {
            this.tables.remove(index);
        }

        this.tableByAlias.remove(table.getAlias().toLowerCase().trim());
        return index;
    }

    /**
     * Returns the mapped name when the map has one, and otherwise the name unchanged. A null map
     * means no renaming.
     */
    private static String mapName(Map names, String name) {
        if (names == null) {
            return name;
        } else {
            String mapped = (String) names.get(name);
            return mapped == null ? name : mapped;
        }
    }

    /**
     * Sorts every column of the mapped tables before changing anything. NO_MATCH columns are
     * removed, columns with no mapping or with an unchanged unique name are left alone, and the
     * rest must resolve to a compatible target column. Any incompatible column aborts the whole
     * mapping with FieldMappingFailed and nothing applied. Any error while applying becomes
     * FieldMappingFatalError.
     */
    public void applyTableMapping(FieldMappings mappings) throws QueryEngineException2, FieldMappingException {
        if (mappings == null) {
            return;
        }

        Set aliases = mappings.getTableAliases();
        List fields = new ArrayList();
        Iterator aliasIt = aliases.iterator();

        while (aliasIt.hasNext()) {
            String alias = (String) aliasIt.next();
            TableDescriptor table = this.getTableByAlias(alias);
            if (table == null) {
                // Every alias named by the mappings must exist among the tables, or the whole
                // mapping fails before any field is examined.
                throw new FieldMappingException(SessionMessages.getResources(), "TableAliasNotFound", alias, (List) null);
            }

            Iterator columnIt = table.getColumns().iterator();
            while (columnIt.hasNext()) {
                fields.add(columnIt.next());
            }
        }

        List failed = new ArrayList();
        List sources = new ArrayList();
        List targets = new ArrayList();
        List removed = new ArrayList();
        Iterator fieldIt = fields.iterator();

        while (fieldIt.hasNext()) {
            ColumnInfo2 field = (ColumnInfo2) fieldIt.next();
            FieldMapping mapping = mappings.getMapping(new FieldMapping(field.getUniqueName()));
            if (mapping == MatchField.NO_MATCH) {
                removed.add(field);
                continue;
            }

            if (mapping == null || field.getUniqueName().equals(mapping.getNewFieldName())) {
                continue;
            }

            TableDescriptor targetTable = this.getTableByAlias(mapping.getTableAlias());
            if (targetTable == null) {
                throw new FieldMappingException(SessionMessages.getResources(), "TableAliasNotFound", mapping.getTableAlias(), (List) null);
            }

            ColumnInfo2 targetField = targetTable.getColumn(mapping.getFieldName());
            if (targetField == null) {
                throw new FieldMappingException(SessionMessages.getResources(), "FieldNotFound", mapping.getNewFieldName(), (List) null);
            }

            // Uses the lenient compatibility rules. For example, string to memo passes, while
            // int32s to blob lands in the failed list.
            if (areTypesCompatible(field.getType(), targetField.getType(), false)) {
                sources.add(field);
                targets.add(targetField);
                continue;
            }

            failed.add(field);
        }

        if (!failed.isEmpty()) {
            throw new FieldMappingException(SessionMessages.getResources(), "FieldMappingFailed", Collections.unmodifiableList(failed));
        } else {
            try {
                this.updateFieldMappings(sources, targets, removed);
                this.removeIncompatibleLinks();
            } catch (Throwable e) {
                throw new FieldMappingException(SessionMessages.getResources(), "FieldMappingFatalError", e);
            }

        }
    }

    /**
     * Handles removals first: their links are dropped and their fields detached. Then each source
     * is moved onto the target at the same position and its links are repointed. The two lists
     * must have equal length, and both ends of that is asserted.
     */
    protected void updateFieldMappings(List sources, List targets, List removed) throws QueryEngineException2 {
        FieldManager fieldManager = this.reportDocument.getFieldManager();
        Iterator it = removed.iterator();

        while (it.hasNext()) {
            ColumnInfo2 field = (ColumnInfo2) it.next();
            this.updateLinks(field, (ColumnInfo2) null, false);
            fieldManager.detachField(field);
        }

        Iterator targetIt = targets.iterator();
        Iterator sourceIt = sources.iterator();

        while (sourceIt.hasNext()) {
            CrystalAssert.check(targetIt.hasNext(), "target list shorter than source list");
            ColumnInfo2 source = (ColumnInfo2) sourceIt.next();
            ColumnInfo2 target = (ColumnInfo2) targetIt.next();
            fieldManager.moveField(source, target, true);
            this.updateLinks(source, target, false);
        }

        CrystalAssert.check(!targetIt.hasNext(), "target list longer than source list");
        // When both ends of a link are remapped onto the same column, the link points a field at
        // itself. Such links are gathered first and removed afterwards so the list is not changed
        // mid-iteration.
        List selfLinks = new ArrayList();
        Iterator linkIt = this.links.iterator();

        while (linkIt.hasNext()) {
            TableLink link = (TableLink) linkIt.next();
            if (link.getSourceField().getUniqueName().equals(link.getDestinationField().getUniqueName())) {
                selfLinks.add(link);
            }
        }

        linkIt = selfLinks.iterator();

        while (linkIt.hasNext()) {
            TableLink link = (TableLink) linkIt.next();
            this.links.remove(link);
        }

    }

    /**
     * Pairs each in-use or linked field of the old table with the first column of the new table
     * that has the same name (ignoring case) and a leniently compatible type. Unpaired fields lose
     * their links and are detached. Paired fields are moved to the new column and their links
     * repointed. With checkTypes, links whose ends are no longer convertible are also dropped.
     */
    public void renameTableReferences(TableDescriptor oldTable, TableDescriptor newTable, boolean includeAll, boolean checkTypes) throws QueryEngineException2 {
        FieldManager fieldManager = this.reportDocument.getFieldManager();
        int moved = 0;
        List fields = new ArrayList();
        this.hasFieldsInUse(oldTable, true, fields);
        this.collectLinkedFields(oldTable, fields);
        List unmatched = new ArrayList();
        List matchedSources = new ArrayList();
        List matchedTargets = new ArrayList();
        ColumnSelection newColumns = newTable.getColumns();
        Iterator it = fields.iterator();

        while (it.hasNext()) {
            ColumnInfo2 field = (ColumnInfo2) it.next();
            matchField(field, newColumns, unmatched, matchedSources, matchedTargets);
        }

        it = unmatched.iterator();

        while (it.hasNext()) {
            ColumnInfo2 field = (ColumnInfo2) it.next();
            this.updateLinks(field, (ColumnInfo2) null, checkTypes);
            fieldManager.detachField(field);
        }

        // The query engine is reset after the unmatched fields are detached and before the matched
        // ones are moved.
        this.refreshQueryEngine();
        Iterator sourceIt = matchedSources.iterator();
        Iterator targetIt = matchedTargets.iterator();

        while (sourceIt.hasNext() && targetIt.hasNext()) {
            ColumnInfo2 source = (ColumnInfo2) sourceIt.next();
            ColumnInfo2 target = (ColumnInfo2) targetIt.next();
            fieldManager.moveField(source, target, true);
            this.updateLinks(source, target, checkTypes);
        }

    }

    /**
     * A subreport resets its main report's query engine rather than its own options.
     */
    void refreshQueryEngine() {
        ReportOptions options = this.reportDocument.getReportOptions();
        if (!options.isMainReport()) {
            options = options.getMainReportOptions();
        }

        options.resetQueryEngine();
    }

    /**
     * An unknown alias is reported as not in use rather than as an error.
     */
    boolean hasTableInUse(String alias, List result, boolean collect) throws QueryEngineException2 {
        TableDescriptor table = this.getTableByAlias(alias);
        if (table == null) {
            return false;
        }

        this.reportDocument.getFieldManager();
        return this.hasFieldsInUse(table, collect, result);
    }

    /**
     * Checks both ends of every link against the table. Duplicates, compared by unique name
     * ignoring case, are not added twice.
     */
    void collectLinkedFields(TableDescriptor table, List result) throws QueryEngineException2 {
        Iterator it = this.links.iterator();

        while (it.hasNext()) {
            TableLink link = (TableLink) it.next();
            ColumnInfo2 source = link.getSourceField();
            ColumnInfo2 destination = link.getDestinationField();
            if (table.containsColumn(source)) {
                addFieldUnique(result, source);
            }

            if (table.containsColumn(destination)) {
                addFieldUnique(result, destination);
            }
        }

    }

    /**
     * A linear scan comparing unique names without regard to case. For example, "Orders.ID" is not
     * added when "orders.id" is already present.
     */
    static void addFieldUnique(List fields, ColumnInfo2 field) {
        CrystalAssert.check(fields != null);
        CrystalAssert.check(field != null);
        Iterator it = fields.iterator();

        while (it.hasNext()) {
            ColumnInfo2 existing = (ColumnInfo2) it.next();
            if (existing.getUniqueName().compareToIgnoreCase(field.getUniqueName()) == 0) {
                return;
            }
        }

        fields.add(field);
    }

    /**
     * The first candidate with an equal name (ignoring case) and a leniently compatible type wins.
     * Each field lands in exactly one of unmatched or the matched pair of lists.
     */
    static void matchField(ColumnInfo2 field, ColumnSelection columns, List unmatched, List matchedSources, List matchedTargets) {
        Iterator it = columns.iterator();

        while (it.hasNext()) {
            ColumnInfo2 candidate = (ColumnInfo2) it.next();
            if (field.getName().compareToIgnoreCase(candidate.getName()) == 0 && areTypesCompatible(field.getType(), candidate.getType(), false)) {
                matchedSources.add(field);
                matchedTargets.add(candidate);
                return;
            }
        }

        unmatched.add(field);
    }

    /**
     * Lenient mode accepts memo and string in either direction and keeps blob and memo apart from
     * other types: memo→blob, blob→memo, int32s→blob and string→blob are rejected. Every other
     * pair passes, including string→date and memo→number. Strict mode accepts equal types,
     * memo→string, any pair within the integer/currency/decimal/number family, and any pair of
     * date and dateTime.
     */
    static boolean areTypesCompatible(ValueType source, ValueType target, boolean strict) {
        if (!strict) {
            if (source == ValueType.memo && target == ValueType.string || source == ValueType.string && target == ValueType.memo) {
                return true;
            }

            if (source != ValueType.memo && source != ValueType.blob && (target == ValueType.memo || target == ValueType.blob)) {
                return false;
            }

            if (source == ValueType.blob && target != ValueType.blob) {
                return false;
            }

            if (source != ValueType.blob && target == ValueType.blob) {
                return false;
            }

            return true;
        } else if (source == target) {
            return true;
        } else if (source == ValueType.memo && target == ValueType.string) {
            return true;
        } else if ((source == ValueType.int8s || source == ValueType.int8u || source == ValueType.int16s || source == ValueType.int16u || source == ValueType.int32s || source == ValueType.int32u || source == ValueType.int64s || source == ValueType.int64u || source == ValueType.currency || source == ValueType.decimal || source == ValueType.number) && (target == ValueType.int8s || target == ValueType.int8u || target == ValueType.int16s || target == ValueType.int16u || target == ValueType.int32s || target == ValueType.int32u || target == ValueType.int64s || target == ValueType.int64u || target == ValueType.currency || target == ValueType.decimal || target == ValueType.number)) {
            return true;
        } else {
            return (source == ValueType.date || source == ValueType.dateTime) && (target == ValueType.date || target == ValueType.dateTime);
        }
    }

    /**
     * Stricter than areTypesCompatible. Equal types pass only for currency, string, date, time,
     * dateTime and bool, and any two of the integer, decimal and number types pass. For example,
     * int32s with decimal is true, currency with int32s is false, and memo with memo is false.
     * Link cleanup uses this check.
     */
    static boolean areTypesConvertible(ValueType source, ValueType target) {
        if (source == target && (source == ValueType.currency || source == ValueType.string || source == ValueType.date || source == ValueType.time || source == ValueType.dateTime || source == ValueType.bool)) {
            return true;
        } else {
            return (source == ValueType.int8s || source == ValueType.int8u || source == ValueType.int16s || source == ValueType.int16u || source == ValueType.int32s || source == ValueType.int32u || source == ValueType.int64s || source == ValueType.int64u || source == ValueType.decimal || source == ValueType.number) && (target == ValueType.int8s || target == ValueType.int8u || target == ValueType.int16s || target == ValueType.int16u || target == ValueType.int32s || target == ValueType.int32u || target == ValueType.int64s || target == ValueType.int64u || target == ValueType.decimal || target == ValueType.number);
        }
    }

    /**
     * Matches the field against both ends of each link by unique name, ignoring case. With a
     * replacement the matching ends are repointed, and without one the link becomes obsolete. The
     * type check runs on the ends after repointing. Removal is deferred until after the loop so
     * the list is not changed while it is being iterated.
     */
    void updateLinks(ColumnInfo2 field, ColumnInfo2 replacement, boolean checkTypes) throws QueryEngineException2 {
        List obsolete = new ArrayList();
        Iterator it = this.links.iterator();

        while (it.hasNext()) {
            TableLink link = (TableLink) it.next();
            ColumnInfo2 source = link.getSourceField();
            ColumnInfo2 destination = link.getDestinationField();
            String sourceName = source.getUniqueName();
            String destinationName = destination.getUniqueName();
            String fieldName = field.getUniqueName();
            if (fieldName.compareToIgnoreCase(sourceName) == 0) {
                if (replacement == null) {
                    obsolete.add(link);
                } else {
                    link.setSourceField(replacement);
                }
            }

            if (fieldName.compareToIgnoreCase(destinationName) == 0) {
                if (replacement == null) {
                    obsolete.add(link);
                } else {
                    link.setDestinationField(replacement);
                }
            }

            if (checkTypes && !areTypesConvertible(link.getSourceField().getType(), link.getDestinationField().getType())) {
                obsolete.add(link);
            }
        }

        it = obsolete.iterator();

        while (it.hasNext()) {
            this.links.remove(it.next());
        }
    }

    /**
     * Drops every link whose two ends fail areTypesConvertible. For example, a link from a
     * currency field to an int32s field is removed.
     */
    void removeIncompatibleLinks() throws QueryEngineException2 {
        List obsolete = new ArrayList();
        Iterator it = this.links.iterator();

        while (it.hasNext()) {
            TableLink link = (TableLink) it.next();
            ColumnInfo2 source = link.getSourceField();
            ColumnInfo2 destination = link.getDestinationField();
            if (!areTypesConvertible(source.getType(), destination.getType())) {
                obsolete.add(link);
            }
        }

        it = obsolete.iterator();

        while (it.hasNext()) {
            this.links.remove(it.next());
        }

    }

    /**
     * Collects the links that reference the table, then removes them after the scan so the list is
     * not changed while it is being iterated.
     */
    void removeLinksFor(TableDescriptor table) throws QueryEngineException2 {
        List obsolete = new ArrayList();
        Iterator it = this.links.iterator();

        while (it.hasNext()) {
            TableLink link = (TableLink) it.next();
            if (link.referencesTable(table)) {
                obsolete.add(link);
            }
        }

        it = obsolete.iterator();

        while (it.hasNext()) {
            this.links.remove(it.next());
        }

    }

    void removeLink(TableLink link) throws QueryEngineException2 {
        this.links.remove(link);
    }

    /**
     * Matches by exact, case-sensitive unique names and only in the given direction, so a reversed
     * link is not found. A link whose fields cannot be read is skipped rather than failing the
     * search.
     */
    public TableLink findLink(TableLink link) {
        Iterator it = this.links.iterator();

        while (it.hasNext()) {
            TableLink existing = (TableLink) it.next();

            try {
                if (existing.getSourceField().getUniqueName().equals(link.getSourceField().getUniqueName()) && existing.getDestinationField().getUniqueName().equals(link.getDestinationField().getUniqueName())) {
                    return existing;
                }
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Without collect, it returns true at the first column whose registered report field the
     * document reports as in use. With collect, it appends every such column and returns whether
     * the result list is non-empty, which also counts entries the caller placed there before.
     */
    public boolean hasFieldsInUse(TableDescriptor table, boolean collect, List result) throws QueryEngineException2 {
        FieldManager fieldManager = this.reportDocument.getFieldManager();
        CrystalAssert.check(fieldManager != null);
        if (collect) {
            CrystalAssert.check(result != null);
        }

        ColumnSelection columns = table.getColumns();

        for (int i = 0; i < columns.size(); ++i) {
            ReportField reportField = fieldManager.findField(((ColumnInfo2) columns.get(i)).getUniqueName());
            if (reportField != null && this.reportDocument.isFieldInUse(reportField)) {
                if (!collect) {
                    return true;
                }

                result.add(reportField.getColumnInfo());
            }
        }

        return collect ? result.size() > 0 : false;
    }

    /**
     * Replaces the old table with the new one (cloned first when asked). The new table takes the
     * old alias. If setAlias rejects that alias, the old table is renamed to a suggested or
     * generated alias and the new table takes that instead. Fields and links then move over, the
     * table found under the final alias is replaced at its index, and subreports are updated when
     * asked.
     */
    void swapTableColumns(TableDescriptor oldTable, TableDescriptor newTable, boolean updateSubreports, boolean cloneTable, ColumnList parameterValues) throws QueryEngineException2, TableException {
        if (oldTable != null && newTable != null) {
            String alias = oldTable.getAlias();
            oldTable.getQualifiedName();
            if (cloneTable) {
                try {
                    newTable = (TableDescriptor) newTable.clone();
                } catch (CloneNotSupportedException e) {
                    LOG.error(e);
                    throw new QueryEngineException2(ErrorMessages.getResources(), "UnexpectedQueryEngineError");
                }

                if (newTable == null) {
                    throw new TableException(SessionMessages.getResources(), "ProgrammingError");
                }
            }

            try {
                newTable.setAlias(alias);
            } catch (QueryEngineException2 e) {
                String newAlias = newTable.suggestAlias(alias);
                if (newAlias == null || newAlias.length() == 0) {
                    throw new TableException(SessionMessages.getResources(), "ProgrammingError");
                }

                try {
                    // Renaming the old table frees nothing in the map for the new table. It makes
                    // both tables use the same new alias, so the lookup below finds the old table
                    // and replaces it in place.
                    this.renameTableAlias(alias, newAlias);
                } catch (QueryEngineException2 renameError) {
                    newAlias = this.generateUniqueAlias(newAlias);
                    if (newAlias == null || newAlias.length() == 0) {
                        throw new TableException(SessionMessages.getResources(), "ProgrammingError");
                    }

                    this.renameTableAlias(alias, newAlias);
                }

                newTable.setAlias(newAlias);
                alias = newAlias;
            }

            newTable.setParameters(parameterValues);
            this.renameTableReferences(oldTable, newTable, false, true);
            // Keeping the removed table's index lets the new table take the same list position.
            // For example, an old table at index 2 is replaced by a new table at index 2.
            TableDescriptor existing = this.getTableByAlias(alias);
            int index = -1;
            if (existing != null) {
                String key = alias.toLowerCase().trim();
                index = this.tables.indexOf(existing);
                if (index >= 0) {
                    this.tables.remove(index);
                }

                this.tableByAlias.remove(key);
            }

            // The table is added without cloning or connecting, so it keeps the parameter values
            // set above instead of having them reapplied.
            this.addTableInternal(newTable, false, true, index, parameterValues, false);
            if (updateSubreports) {
                this.updateTableReferences(oldTable, newTable, updateSubreports, cloneTable);
            }

        } else {
            throw new TableException(SessionMessages.getResources(), "ProgrammingError");
        }
    }

    /**
     * Every element must be a ParameterSpec. Each one becomes a COMMAND_PARAMETER column on the
     * table with parameter-kind metadata of its type, plus its required, multi-value, discrete and
     * default-value settings. A null set adds nothing, and a null table throws
     * IllegalArgumentException.
     */
    public static void addParameters(TableDescriptor table, Set parameters) throws QueryEngineException2 {
        if (table == null) {
            throw new IllegalArgumentException();
        } else {
            if (parameters != null) {
                Iterator it = parameters.iterator();

                while (it.hasNext()) {
                    ParameterSpec spec = (ParameterSpec) it.next();
                    String name = spec.getName();
                    String description = spec.getDescription();
                    ProcedureMeta meta = new ProcedureMeta();
                    meta.kind = ExpressionKind.PARAMETER;
                    meta.type = spec.getType();
                    boolean required = spec.isRequired();
                    boolean multiValued = spec.isMultiValued();
                    boolean discrete = spec.isDiscrete();
                    table.addColumn(name, description, ColumnKind.COMMAND_PARAMETER, meta, required, multiValued, discrete, spec.getValue());
                }
            }

        }
    }

    /**
     * For each command-parameter column, the map key whose name matches (ignoring case) supplies a
     * List of values. The first value is used, or the column default when the list is empty.
     * Columns without a matching key get no entry. For example, {Region → [v1, v2]} yields one
     * item for Region holding v1.
     */
    public static ColumnList createParameterValues(TableDescriptor table, Map values) throws QueryEngineException2 {
        ColumnList result = new ColumnList();
        if (values != null) {
            Iterator it = table.getColumnTypes().iterator();

            while (it.hasNext()) {
                ColumnType column = (ColumnType) it.next();
                if (column.getKind() != ColumnKind.COMMAND_PARAMETER) {
                    continue;
                }

                List columnValues = null;
                Iterator keyIt = values.keySet().iterator();

                while (keyIt.hasNext()) {
                    ParameterSpec spec = (ParameterSpec) keyIt.next();
                    if (spec.getName().equalsIgnoreCase(column.getName())) {
                        columnValues = (List) values.get(spec);
                        break;
                    }
                }

                if (columnValues != null) {
                    ParameterItem item = table.getConnection().getQueryEngineSession().createParameter();
                    item.setColumn(column);
                    if (columnValues.size() > 0) {
                        item.setValue((CrystalValue) columnValues.get(0));
                    } else {
                        item.setValue(column.getDefaultValue());
                    }

                    result.add(item);
                }
            }
        }

        return result;
    }

    /**
     * Connects the helper's connection in DEFAULT mode first. With command text, a new command
     * table is created under the new name and given the map's parameters. Otherwise a table is
     * looked up by the new name, or failing that by the old table's qualified name, then its name,
     * then its alias. The result is swapped in as a clone, carrying the parameter values.
     */
    public void setTableLocation(String originalAlias, String newTableName, Map parameterValues, String commandText, ConnectionHelper helper) throws QueryEngineException2, SessionException, TableException {
        if (LOG.isInfoEnabled()) {
            LOG.info("SetTableLocation - from origAlias " + originalAlias + "to newTable " + newTableName);
        }

        helper.connect(SessionMode.DEFAULT, false);
        TableDescriptor oldTable = this.getTableByAlias(originalAlias);
        TableDescriptor newTable = null;
        if (commandText != null && commandText.length() > 0) {
            if (LOG.isInfoEnabled()) {
                LOG.info("SetTableLocation - creating a new command table");
            }

            newTable = helper.getConnection().createDataSource(newTableName, "", newTableName, newTableName, TableKind.COMMAND, false);
            newTable.setCommandText(commandText);
            addParameters(newTable, parameterValues.keySet());
        } else {
            if (newTableName != null && newTableName.length() > 0) {
                if (LOG.isInfoEnabled()) {
                    LOG.info("SetTableLocation - 1> lookupTableByName: supplied newTableName " + newTableName);
                }

                newTable = helper.findTableByName(newTableName);
            } else if (newTable == null) {
                newTable = helper.findTableByName(oldTable.getQualifiedName());
                if (LOG.isInfoEnabled()) {
                    LOG.info("SetTableLocation - 2> lookupTableByName: oldTable's qualifiedName " + oldTable.getQualifiedName());
                }

                if (newTable == null) {
                    newTable = helper.findTableByName(oldTable.getName());
                    if (LOG.isInfoEnabled()) {
                        LOG.info("SetTableLocation - 3> lookupTableByName: oldTable's Name " + oldTable.getName());
                    }

                    if (newTable == null) {
                        if (LOG.isInfoEnabled()) {
                            LOG.info("SetTableLocation - 4> lookupTableByName: oldTable's Alias " + oldTable.getAlias());
                        }

                        newTable = helper.findTableByName(oldTable.getAlias());
                    }
                }
            }

            // The error names the requested table, or the old table's name when none was
            // requested. At info level the available catalog is logged to show what could have
            // matched.
            if (newTable == null) {
                String missingName = null;
                if (newTableName != null && newTableName.length() > 0) {
                    missingName = newTableName;
                } else if (oldTable != null) {
                    missingName = oldTable.getName();
                }

                if (LOG.isInfoEnabled()) {
                    if (newTableName != null) {
                        LOG.info("Tried to use the new TableName: " + newTableName);
                    } else if (oldTable != null) {
                        LOG.info("Tried to use existing qualified Table Name: " + oldTable.getQualifiedName());
                        LOG.info("Tried to use existing Table Name: " + oldTable.getName());
                        LOG.info("Tried to use existing alias Table Name: " + oldTable.getAlias());
                    }

                    LOG.info("Below are the tables from the dbConnection that we are trying to match");
                    DatabaseConnection connection = helper.getConnection();
                    if (connection != null) {
                        ObjectCatalog catalog = connection.getCatalog();
                        if (catalog != null) {
                            for (int i = 0; i < catalog.size(); ++i) {
                                TableDescriptor candidate = (TableDescriptor) catalog.get(i);
                                if (candidate != null) {
                                    LOG.info(candidate.toString());
                                }
                            }
                        }
                    }
                }

                throw new TableException(SessionMessages.getResources(), "DatabaseTableDoesNotExist", missingName);
            }
        }

        ColumnList values = createParameterValues(newTable, parameterValues);
        this.swapTableColumns(oldTable, newTable, false, true, values);
    }

    /**
     * Only database parameters are supported. A TABLE source searches the tables' command
     * parameters, and a CONNECTION source searches the connections' column collections. With no
     * match, or any other source, QEParameterFieldDoesNotExist is thrown. The first match is used,
     * holding the given value or the column default when the value is null.
     */
    public ParameterItem createParameter(ParameterFieldDef parameter, CrystalValue value) throws TableException {
        try {
            if (parameter.isDatabaseParameter()) {
                List columns = new ArrayList();
                if (parameter.getValueSource() == ParameterSource.TABLE) {
                    this.collectFields(parameter.getFieldName(), columns, true);
                } else if (parameter.getValueSource() == ParameterSource.CONNECTION) {
                    this.collectFieldsByName(parameter.getFieldName(), columns);
                }

                if (columns.size() == 0) {
                    throw new TableException(SessionMessages.getResources(), "QEParameterFieldDoesNotExist");
                } else {
                    ColumnType column = (ColumnType) columns.get(0);
                    ParameterItem item = this.queryEngineSession.createParameter();
                    item.setColumn(column);
                    if (value != null) {
                        item.setValue(value);
                    } else {
                        item.setValue(column.getDefaultValue());
                    }

                    return item;
                }
            } else {
                CrystalAssert.check(false, "Attempting to create QEParameter value for non-database parameters.");
                throw new TableException(SessionMessages.getResources(), "QEParameterFieldDoesNotExist");
            }
        } catch (QueryEngineException2 e) {
            throw new TableException(e);
        }
    }

    /**
     * An empty logon string keeps the table's own connection. Otherwise a new connection is
     * created from the shared session with that logon info and the given driver name, using the
     * table's current driver when none is supplied.
     */
    void relocateTable(String alias, String newTableName, Map parameterValues, String logonInfo, String commandText, String driverName) throws QueryEngineException2, TableException {
        TableDescriptor table = this.getTableByAlias(alias);
        if (table == null) {
            throw new TableException(SessionMessages.getResources(), "ProgrammingError");
        } else {
            DatabaseConnection connection;
            if (logonInfo.length() == 0) {
                connection = table.getConnection();
            } else {
                connection = this.queryEngineSession.createConnection();
                connection.setLogonInfo(logonInfo);
                String driver = null;
                if (driverName != null) {
                    driver = driverName;
                }

                if (driver == null || driver.length() == 0) {
                    driver = table.getConnection().getDatabaseDriverName();
                }

                connection.setDatabaseDriverName(driver);
            }

            this.setTableLocation(alias, newTableName, parameterValues, commandText, new ConnectionHelper(this, connection));
        }
    }

    /**
     * Identical strings are a no-op. A change of case only is allowed because the normalized keys
     * are equal. A clash with another table's alias, or an unknown old alias, throws
     * ProgrammingError. The map key is moved and the field manager renames references; the tables
     * list holds the same object and needs no change.
     */
    void renameTableAlias(String oldAlias, String newAlias) throws QueryEngineException2, TableException {
        if (newAlias.compareTo(oldAlias) != 0) {
            TableDescriptor table = this.getTableByAlias(oldAlias);
            if (table == null) {
                throw new TableException(SessionMessages.getResources(), "ProgrammingError");
            } else {
                String oldKey = oldAlias.toLowerCase().trim();
                String newKey = newAlias.toLowerCase().trim();
                if (newKey.compareTo(oldKey) != 0 && this.getTableByAlias(newAlias) != null) {
                    throw new TableException(SessionMessages.getResources(), "ProgrammingError");
                } else {
                    table.setAlias(newAlias);
                    this.tableByAlias.remove(oldKey);
                    this.tableByAlias.put(newKey, table);
                    FieldManager fieldManager = this.reportDocument.getFieldManager();
                    fieldManager.renameField(oldAlias, newAlias, ChangeKind.RENAMED);
                }
            }
        }
    }

    /**
     * Always appends a suffix, even when the plain alias is free. It tries _1, _2 and so on until
     * the lookup, which ignores case, finds no table. For example, "Orders" with "Orders_1" taken
     * gives "Orders_2".
     */
    String generateUniqueAlias(String alias) {
        int suffix = 1;
        String candidate;
        do {
            String number = Integer.toString(suffix++);
            candidate = alias + "_" + number;
        } while (this.getTableByAlias(candidate) != null);

        return candidate;
    }

    /**
     * Connects the given table (not in default mode) before cloning, so the clone is taken of the
     * connected table. The copy gets a unique alias if its alias is taken and is inserted at the
     * index. Parameter values are applied only when connect is true.
     */
    void addTableInternal(TableDescriptor table, boolean cloneTable, boolean keepFields, int index, ColumnList parameterValues, boolean connect) throws QueryEngineException2, SessionException, TableException {
        if (table == null) {
            throw new TableException(SessionMessages.getResources(), "ProgrammingError");
        } else {
            boolean useDefaultMode = false;
            if (connect) {
                this.connectTable(table, useDefaultMode);
            }

            TableDescriptor added = table;
            if (cloneTable) {
                try {
                    added = (TableDescriptor) table.clone();
                } catch (CloneNotSupportedException e) {
                    LOG.error(e);
                    throw new QueryEngineException2(ErrorMessages.getResources(), "UnexpectedQueryEngineError");
                }

                if (added == null) {
                    throw new TableException(SessionMessages.getResources(), "ProgrammingError");
                }
            }

            CrystalAssert.check(added != null);
            String alias = added.getAlias();
            if (this.getTableByAlias(alias) != null) {
                added.setAlias(this.generateUniqueAlias(alias));
            }

            this.addTableAt(added, index);
            if (connect) {
                added.setParameters(parameterValues);
            }

        }
    }

    /**
     * Adds a connected clone of the table at the end of the list.
     */
    void addTableCopy(TableDescriptor table) throws QueryEngineException2, SessionException, TableException {
        this.addTableInternal(table, true, true, -1, (ColumnList) null, true);
    }

    /**
     * Passes the old table's connection, qualified name and alias to every subreport, so each one
     * can swap its own matching table for the new one.
     */
    void updateTableReferences(TableDescriptor oldTable, TableDescriptor newTable, boolean updateSubreports, boolean cloneTable) throws QueryEngineException2, TableException {
        if (oldTable != null && newTable != null) {
            String alias = oldTable.getAlias();
            String qualifiedName = oldTable.getQualifiedName();
            DatabaseConnection connection = oldTable.getConnection();
            int count = this.reportDocument.getSubreportCount();

            for (int i = 0; i < count; ++i) {
                this.reportDocument.getSubreport(i).getDatabase().getTableChanges().onTableRenamed(connection, qualifiedName, alias, newTable, updateSubreports, cloneTable);
            }

        } else {
            throw new TableException(SessionMessages.getResources(), "ProgrammingError");
        }
    }

    void refreshFields() {
        FieldManager fieldManager = this.reportDocument.getFieldManager();
        if (fieldManager == null) {
            CrystalAssert.check(false, "fieldMgr == null");
        } else {
            fieldManager.refresh(false);
        }

    }

    /**
     * Swaps only the first table that shares the connection and whose qualified name and alias
     * both match ignoring case. No match is a no-op. The loop stops right after the swap because
     * it iterates a view of the tables list, which swapTableColumns changes.
     */
    void swapTable(DatabaseConnection connection, String qualifiedName, String alias, TableDescriptor newTable, boolean updateSubreports, boolean cloneTable) throws QueryEngineException2, TableException {
        if (connection != null && qualifiedName.length() != 0) {
            List tableList = this.getTableList(false);
            Iterator it = tableList.iterator();

            while (it.hasNext()) {
                TableDescriptor table = (TableDescriptor) it.next();
                boolean sameConnection = ((QueryContext) table.getConnection()).isSameConnection(connection, false);
                if (sameConnection) {
                    String currentTableName = table.getQualifiedName();
                    CrystalAssert.check(currentTableName.length() > 0, "Failed Assert: currentTableName.length() > 0");
                    String currentAliasName = table.getAlias();
                    CrystalAssert.check(currentAliasName.length() > 0, "Failed Assert: currentAliasName.length() > 0");
                    if (currentTableName.compareToIgnoreCase(qualifiedName) == 0 && currentAliasName.compareToIgnoreCase(alias) == 0) {
                        this.swapTableColumns(table, newTable, updateSubreports, cloneTable, (ColumnList) null);
                        break;
                    }
                }
            }

        } else {
            throw new TableException(SessionMessages.getResources(), "ProgrammingError");
        }
    }

    /**
     * For each distinct connection that has parameter columns, gathers the items in values whose
     * names match those columns and hands them to that connection. A connection with an empty
     * collection is left unchanged. Query-engine errors become TableException.
     */
    public void bindParameterValues(ColumnSelection values) throws TableException {
        try {
            ColumnList bound = new ColumnList();
            Iterator it = this.getConnections().iterator();

            while (it.hasNext()) {
                bound.clear();
                DatabaseConnection connection = (DatabaseConnection) it.next();
                ColumnCollection columns = connection.getColumnCollection();
                if (columns.size() != 0) {
                    Iterator columnIt = columns.iterator();

                    while (columnIt.hasNext()) {
                        ColumnType column = (ColumnType) columnIt.next();
                        ParameterItem item = (ParameterItem) values.findByName(column.getName());
                        if (item != null) {
                            bound.add(item);
                        }
                    }

                    connection.setParameterValues(bound);
                }
            }

        } catch (QueryEngineException2 e) {
            throw new TableException(e);
        }
    }

    /**
     * Throws with DatabaseTableDoesNotExist when the alias is unknown and
     * DatabaseFieldDoesNotExist when the column is missing, so callers can tell the two cases
     * apart.
     */
    public ColumnInfo2 getFieldOrThrow(String alias, String fieldName) throws FieldNotFoundException {
        TableDescriptor table = this.getTableByAlias(alias);
        if (table == null) {
            String[] args = {alias};
            throw new TableException(SessionMessages.getResources(), "DatabaseTableDoesNotExist", args);
        }

        ColumnInfo2 field = table.getColumn(fieldName);
        if (field == null) {
            String[] args = {fieldName};
            throw new TableException(SessionMessages.getResources(), "DatabaseFieldDoesNotExist", args);
        }

        return field;
    }

    /**
     * Direction matters: (A, B) returns links from A's columns to B's columns but not links from B
     * to A. Aliases are compared without regard to case. Every link is cast to FieldLink.
     */
    public List findLinks(String sourceAlias, String destinationAlias) throws QueryEngineException2 {
        List result = new ArrayList();
        Iterator it = this.links.iterator();

        while (it.hasNext()) {
            TableLink link = (FieldLink) it.next();
            ColumnInfo2 source = link.getSourceField();
            ColumnInfo2 destination = link.getDestinationField();
            if (source.getTable().getAlias().equalsIgnoreCase(sourceAlias) && destination.getTable().getAlias().equalsIgnoreCase(destinationAlias)) {
                result.add(link);
            }
        }

        return result;
    }

    /**
     * A null table gives an empty list rather than an exception.
     */
    List findLinksFor(TableDescriptor table) throws QueryEngineException2 {
        List result = new ArrayList();
        if (table == null) {
            return result;
        } else {
            Iterator it = this.links.iterator();

            while (it.hasNext()) {
                TableLink link = (TableLink) it.next();
                if (link.referencesTable(table)) {
                    result.add(link);
                }
            }

            return result;
        }
    }

    public String getSavedTag() {
        return this.savedTag;
    }

    public void setSavedTag(String savedTag) {
        this.savedTag = savedTag;
    }

    public void setUseNativeTables(boolean useNativeTables) {
        this.useNativeTables = useNativeTables;
    }

    public boolean isUseNativeTables() {
        return this.useNativeTables;
    }

    static {
        defaultMatchMode = QueryContext.CHECK_OFFLINE_FLAG;
        matchLogonInfo = false;
        useDefault = false;
        pendingChange = false;
        saving = false;
        // One cache shared by every manager in the class loader. Entries leave it only when a
        // main-report manager is closed.
        sessionCache = new HashMap();
        LOG = Logger.getLogger("com.jalrolor.reports.F.A.G");
    }

    /**
     * Describes one command parameter. addParameters turns it into a table column, and
     * createParameterValues uses it as a map key, found by scanning the keys by name.
     */
    public static class ParameterSpec {
        private String name;
        private String description;
        private ValueType type;
        boolean required;
        boolean multiValued;
        boolean discrete;
        CrystalValue value;

        public ParameterSpec(String name, String description, ValueType type, boolean required, boolean multiValued, boolean discrete, CrystalValue value) {
            this.name = name;
            this.description = description;
            this.type = type;
            this.required = required;
            this.multiValued = multiValued;
            this.discrete = discrete;
            this.value = value;
        }

        public CrystalValue getValue() {
            return this.value;
        }

        public String getDescription() {
            return this.description;
        }

        public String getName() {
            return this.name;
        }

        public boolean isMultiValued() {
            return this.multiValued;
        }

        public boolean isRequired() {
            return this.required;
        }

        public boolean isDiscrete() {
            return this.discrete;
        }

        public ValueType getType() {
            return this.type;
        }
    }

    /**
     * Receives refreshTables' results: flags collects bits 1, 4, 8, 16, 8192 and 16384, and
     * connected records whether connectTables opened any connection. As a non-static inner class
     * it must be created through a manager instance.
     */
    public class ChangeFlags {
        public static final int FLAG_1 = 1;
        public static final int FLAG_2 = 2;
        public static final int FLAG_4 = 4;
        public static final int FLAG_8 = 8;
        public static final int FLAG_16 = 16;
        public static final int FLAG_32 = 32;
        public static final int FLAG_64 = 64;
        public static final int FLAG_128 = 128;
        public static final int FLAG_256 = 256;
        public static final int FLAG_512 = 512;
        public static final int FLAG_1024 = 1024;
        public static final int FLAG_2048 = 2048;
        public static final int FLAG_4096 = 4096;
        public static final int FLAG_8192 = 8192;
        public static final int FLAG_16384 = 16384;
        public static final int FLAG_32768 = 32768;
        public static final int FLAG_65536 = 65536;
        public static final int FLAG_131072 = 131072;
        public static final int FLAG_262144 = 262144;
        public static final int FLAG_524288 = 524288;
        public static final int FLAG_1048576 = 1048576;
        public static final int FLAG_2097152 = 2097152;
        public static final int FLAG_4194304 = 4194304;
        public int flags = 0;
        public boolean connected = false;
    }
}
