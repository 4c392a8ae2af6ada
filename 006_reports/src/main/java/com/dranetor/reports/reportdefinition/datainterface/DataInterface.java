/*
 * Keeps the set of tables and links that a report reads its data through, on top of a query-engine
 * session that is shared by every instance for the same report ID. Tables are held twice, in an
 * ordered list and in a map keyed by the lowercased, trimmed alias, and the add, rename, remove
 * and replace paths update both together. applyTableChanges resyncs each table against its source,
 * turns the resync bits into UpdateFlags, and then removes or swaps tables while keeping the field
 * manager and the links in step. save writes the session objects into a compound-document entry
 * through Apache POI and then writes a record of their save IDs plus the SQL modification strings.
 * load reads them back in the same order, and sessionSaver and sessionLoader double as the
 * "operation in progress" markers for the two paths.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportProperties;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.collections.NamedCollection;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.OpenState;
import com.dranetor.reports.queryengine.IRowset;
import com.dranetor.reports.queryengine.Connection;
import com.dranetor.reports.queryengine.ConnectionImpl;
import com.dranetor.reports.queryengine.DatabaseInfoType;
import com.dranetor.reports.queryengine.DatabaseField;
import com.dranetor.reports.queryengine.ITable;
import com.torvevia.reports.jdbinterface.common.ParameterDirection;
import com.torvevia.reports.datamodel.DFParameterDirection;
import com.dranetor.reports.queryengine.IParameter;
import com.dranetor.reports.queryengine.ParameterValue;
import com.dranetor.reports.queryengine.PopulateKind;
import com.dranetor.reports.queryengine.PopulateOptions;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.queryengine.QueryEngineResources;
import com.dranetor.reports.queryengine.ISession;
import com.dranetor.reports.queryengine.Session;
import com.dranetor.reports.queryengine.IDatabaseField;
import com.dranetor.reports.queryengine.SessionLoader;
import com.dranetor.reports.queryengine.SessionSaver;
import com.torvevia.reports.jdbinterface.querydefinition.SQLModifications;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldKind;
import com.dranetor.reports.queryengine.SqlQuery;
import com.dranetor.reports.queryengine.ILink;
import com.dranetor.reports.queryengine.TableType;
import com.dranetor.reports.queryengine.collections.Parameters;
import com.dranetor.reports.queryengine.collections.ParameterValues;
import com.dranetor.reports.reportdefinition.CollectionSettings;
import com.dranetor.reports.reportdefinition.DatabaseFieldObject;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FormulaContext2;
import com.dranetor.reports.reportdefinition.LinkType;
import com.dranetor.reports.reportdefinition.ObjectRef;
import com.dranetor.reports.reportdefinition.SubreportLink;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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

public class DataInterface {

    static boolean ignoreErrors = false;
    static boolean suppressDialogs = false;
    static boolean autoMatch = false;
    /**
     * Set once by the constructor, which rejects null, so the other methods read it without
     * checking; getCollectionSettings still guards against null.
     */
    private FieldCollection report = null;
    /**
     * Shared by every instance and keyed by report ID, so all DataInterface objects for one report
     * use the same ISession. An entry is removed only in close() and only for temporary
     * reports; otherwise it lives as long as the class.
     */
    private static Map sessionCache = new HashMap();
    /**
     * Taken from sessionCache, so it can be the same object held by other instances for this
     * report ID. Connections, savers, loaders and parameter values are all created from it.
     */
    private ISession queryEngineSession = null;
    /**
     * List order is the index used by getTable, getTableInfo, setTableInfo and updateTable, and it
     * is also the order in which writeState stores the tables' save IDs.
     */
    private List tables = new ArrayList();
    /**
     * Keyed by alias.toLowerCase().trim(), so " Orders" and "ORDERS" share the key "orders". It
     * must hold the same tables as the list, which is why every add, rename and remove below
     * updates both.
     */
    private Map tablesByAlias = new HashMap();
    /**
     * Searched by relinkField, removeTableLinks and collectFieldsForTable, and saved after the
     * tables by writeState and getSessionObjects.
     */
    private List links = new ArrayList();
    private boolean hasChanges = false;
    /**
     * Used by applyTableChange when an update is not forced; a forced update always uses
     * LockMode.DEFAULT.
     */
    private LockMode lockMode = LockMode.DEFAULT;
    private static int defaultMode = ConnectionImpl.MATCH_LOGON;
    private static final String sessionEntryName = "QESession";
    /**
     * Static, so setDefaultMode changes the behaviour of every instance. While it is false,
     * loadState calls matchConnections, which asserts that it is false.
     */
    private static boolean matchLogonInfo = false;
    private String caseName = "";
    /**
     * Non-null from save until abortSave; isSaving and writeObject depend on it being set.
     */
    private SessionSaver sessionSaver = null;
    /**
     * Non-null from readSession until abortLoad; isLoading, loadObject and readObject depend on it
     * being set.
     */
    private SessionLoader sessionLoader = null;
    /**
     * Fetched once from the session in the constructor. writeState stores its nine override,
     * prefix and suffix fields, and readState assigns them back into this same object.
     */
    private SQLModifications sessionData = null;
    /**
     * Written last in the saved record. On load it is read only if bytes remain after the SQL
     * modification fields, so older records leave it as "".
     */
    String sessionTag = "";
    private static final Logger LOG = Logger.getLogger("com.dranetor.reports.reportdefinition.datainterface");

    /**
     * Builds an instance with an open session but no tables or links; load is the path that also
     * fills them from a saved report.
     */
    public static DataInterface create(FieldCollection report) {
        return new DataInterface(report);
    }

    /**
     * A null report is rejected at once, because the case name, the report ID and later the field
     * manager all come from it. A failed session open is logged and rethrown as an unchecked
     * exception.
     */
    private DataInterface(FieldCollection report) {
        if (report == null) {
            throw new NullPointerException();
        }
        this.report = report;
        this.caseName = ((ReportProperties) report.getProperties()).getCaseName();
        try {
            // openQuerySession is static and synchronized and reuses any cached session for this
            // report ID, so a second instance for the same report gets the same ISession.
            this.queryEngineSession = openQuerySession(report.getReportId());
            Assertions.check(this.queryEngineSession != null);
        } catch (QueryEngineException e) {
            LOG.log(Level.ERROR, "Failed to create a Query Engine session.", e);
            throw new RuntimeException("Failed to create a Query Engine session.", e);
        }
        // Read only after the session is known to exist; a failed open has already thrown above.
        this.sessionData = this.queryEngineSession.getModifications().getSqlModifications();
    }

    /**
     * Closes each distinct connection once, because getSessions removes duplicates. A failure on
     * one connection is logged at warn and the remaining connections are still closed. The cache
     * entry is dropped only for temporary reports, so the next instance for such a report ID
     * builds a fresh session.
     */
    public void close() {
        Iterator i = this.getSessions().iterator();
        while (i.hasNext()) {
            Connection sess = (Connection) i.next();
            try {
                sess.close();
            } catch (QueryEngineException e) {
                LOG.warn("Exception while trying to close connection");
            }
        }

        if (this.report.getProperties().isTemporary()) {
            Integer key = new Integer(this.report.getReportId());
            // Locks on the class object, which is the same monitor the static synchronized
            // openQuerySession uses, so a removal cannot interleave with a lookup-then-insert
            // there.
            synchronized (DataInterface.class) {
                if (sessionCache.containsKey(key)) {
                    sessionCache.remove(key);
                }
            }
        }
    }

    /**
     * Derived from matchLogonInfo, so only MATCH_LOGON or SEPARATE_LOGON can come back.
     */
    public static int getDefaultMode() {
        return matchLogonInfo ? ConnectionImpl.MATCH_LOGON : ConnectionImpl.SEPARATE_LOGON;
    }

    /**
     * Any mode other than MATCH_LOGON is stored as false; for example, passing SEPARATE_LOGON or
     * any other int makes getDefaultMode return SEPARATE_LOGON.
     */
    public static void setDefaultMode(int mode) {
        matchLogonInfo = mode == ConnectionImpl.MATCH_LOGON;
    }

    public ISession getQueryEngineSession() {
        return this.queryEngineSession;
    }

    public int getTableCount() {
        return this.tables.size();
    }

    /**
     * A bad index fails inside List.get with IndexOutOfBoundsException.
     */
    public ITable getTable(int index) {
        return (ITable) this.tables.get(index);
    }

    /**
     * Returns a read-only view of the live list, so later additions and removals show through it.
     * replaceMatchingTables copies it before changing tables.
     */
    public List getTables(boolean includeWebSources) {
        return Collections.unmodifiableList(this.tables);
    }

    /**
     * Same live read-only view as getTables, over the links list.
     */
    public List getLinks() {
        return Collections.unmodifiableList(this.links);
    }

    /**
     * Collects each table's connection in the order of first use; contains relies on equals. For
     * example, tables on connections X, X and Y give [X, Y]. The result is empty when there are no
     * tables.
     */
    public List getSessions() {
        List sessions = new ArrayList();

        Iterator i = this.tables.iterator();
        while (i.hasNext()) {
            ITable table = (ITable) i.next();
            Connection sess = table.getConnection();
            if (!sessions.contains(sess)) {
                sessions.add(sess);
            }
        }

        return sessions;
    }

    /**
     * Returns false when the tables span more than one connection, or when any table is of a
     * complex type and the change is not serverEquality; otherwise it returns true.
     */
    public boolean applyChange(DatabaseInfoType change, boolean useModified) {
        if (hasMultipleTables()) {
            return false;
        }
        if (!allTablesAreSimple() && change != DatabaseInfoType.serverEquality) {
            return false;
        }

        getFirstTableSession();
        return true;
    }

    /**
     * Returns true only when there are at least two tables and some table's connection is a
     * different object (by reference) from the first table's. Two tables on one connection give
     * false.
     */
    public boolean hasMultipleTables() {
        if (this.tables.size() < 2) {
            return false;
        }

        Connection sess = ((ITable) this.tables.get(0)).getConnection();
        int count = this.tables.size();
        for (int i=1; i<count; i++) {
            if (sess != ((ITable) this.tables.get(i)).getConnection()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Find out if the report uses multiple database DLLs.
     */
    public boolean reportUsesMultipleDatabaseDLLs() {
        try {
            if (this.tables.size() < 2) {
                return false;
            }
    
            // Every other table is compared with the first table's DLL name; a
            // QueryEngineException from any lookup is logged at INFO and the method answers false.
            String dllName = ((ITable) this.tables.get(0)).getConnection().getDllName();
            int count = this.tables.size();
            for (int i=1; i<count; i++) {
                String otherDll = ((ITable) this.tables.get(i)).getConnection().getDllName();
                // The comparison ignores case, so "X.dll" and "x.DLL" count as the same DLL.
                if (!dllName.equalsIgnoreCase(otherDll)) {
                    return true;
                }
            }
            
        } catch (QueryEngineException e) {
            LOG.log(Level.INFO, "Exception in DataInterface.reportUsesMultipleDatabaseDLLs().", e);
        }

        return false;
    }

    /**
     * Returns true for an empty table list. Types 5 and 7 stop the scan with false. An unknown
     * type also yields false, after an assertion.
     */
    public boolean allTablesAreSimple() {
        Iterator i = this.tables.iterator();
        while (i.hasNext()) {
            ITable table = (ITable) i.next();
            TableType et = table.getTableType();
            switch (et.getValue()) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                    // Simple types.
                    break;
                case 5:
                case 7:
                    // Complex types.
                    return false;
                default:
                    Assertions.checkWithMessage(false, "Unknown TableType");
                    return false;
            }
        }

        return true;
    }

    /**
     * Returns null when there are no tables. getDatabaseName, getQuery and both createQuery paths
     * run through this connection, so queries and SQL expressions use the first table's
     * connection.
     */
    public Connection getFirstTableSession() {
        if (this.tables.isEmpty()) {
            return null;
        }
        return ((ITable) this.tables.get(0)).getConnection();
    }

    public void setHasChanges(boolean changed) {
        this.hasChanges = changed;
    }

    public boolean getHasChanges() {
        return this.hasChanges;
    }

    /**
     * Returns "" when the report has no tables; otherwise the name comes from the first table's
     * connection through a SessionUpdateInfo.
     */
    public String getDatabaseName() {
        Connection sess = getFirstTableSession();
        if (sess == null) {
            return "";
        }

        SessionUpdateInfo updateInfo = new SessionUpdateInfo(this, sess);
        return updateInfo.getDatabaseName();
    }

    public void clearLinks() {
        this.links.clear();
    }
    
    /**
     * Appends without checking for duplicates; readState uses it to restore links in saved order.
     */
    void addLink(ILink link) {
        this.links.add(link);
    }

    /**
     * Normalises the key the same way addTableAt does, so lookups ignore case and surrounding
     * spaces. A null alias throws NullPointerException. Callers that pass an already-normalised
     * key get the same result.
     */
    public ITable lookupTableByAlias(String tableAlias) {
        // The table collection is case insensitive.
        String tableKey = tableAlias.toLowerCase().trim();
        
        ITable table = (ITable) this.tablesByAlias.get(tableKey);
        return table;
    }

    public String getTableAlias(int index) {
        ITable table = (ITable) this.tables.get(index);
        return table.getAlias();
    }

    /**
     * Uses equals and returns -1 when the table is not in the report.
     */
    public int indexOfTable(ITable table) {
        return this.tables.indexOf(table);
    }


    /**
     * A non-static inner class, so an instance needs an enclosing DataInterface. The constants are
     * single bits named after their values, and applyTableChanges ORs them into flags.
     */
    public class UpdateFlags {
        // Flags to be used with UpdateFlags.flags.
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
        public static final int FLAG_65536 = 0x10000;
        public static final int FLAG_131072 = 0x20000;
        public static final int FLAG_262144 = 0x40000;
        public static final int FLAG_524288 = 0x80000;
        public static final int FLAG_1048576 = 0x100000;
        public static final int FLAG_2097152 = 0x200000;
        public static final int FLAG_4194304 = 0x400000;

        /**
         * Bits are only ever ORed in by applyTableChanges and never cleared, so a reused instance
         * still carries bits from earlier calls.
         */
        public int flags = 0;
        /**
         * Set from applyAllChanges: true when any table's logon information was updated.
         */
        public boolean changed = false;
    }


    /**
     * Runs in two phases: first every table is updated for logon, then each table is resynced and
     * its changes applied. A logon failure sets FLAG_4 and either returns quietly when
     * continueOnChanges is true or is rethrown. For each table, the resync change bits are mapped
     * onto updateFlags. Unless updateOnly is set, the report is then changed: the table is
     * removed, its used fields are swapped onto the resynced table, or the field manager is
     * refreshed.
     */
    public void applyTableChanges(boolean continueOnChanges, UpdateFlags updateFlags, 
            NamedCollection userParameters, int mode,
            boolean updateOnly, boolean webReport) throws LogOnException, QueryEngineException, DataInterfaceException {
        try {
            // See if the tables in the report need to be re-logged on.
            boolean logInUpdated = applyAllChanges(false);
            updateFlags.changed = logInUpdated;
        } catch (LogOnException e) {
            updateFlags.flags |= UpdateFlags.FLAG_4;
            if (continueOnChanges) {
                return;
            }
            // Rethrow the exception.
            throw e;
        }

        FormulaContext2 fieldMgr = this.report.getFieldManager();
        if (fieldMgr == null) {
            Assertions.checkWithMessage(false, "fieldMgr == null");
            return;
        }

        // Iterates a snapshot because renameTableAlias removes tables from this.tables inside the
        // loop; iterating the live ArrayList would throw ConcurrentModificationException on the
        // next step.
        List ftables = new ArrayList(this.tables);

        Iterator itables = ftables.iterator();
        while (itables.hasNext()) {
            ITable table = (ITable) itables.next();

            if (webReport) {
                TableType type = table.getTableType();
                boolean includeQueryTables = true;
                boolean includeOtherTables = true;
                switch (type.getValue()) {
                    case 5:
                    case 7:
                        if (!includeQueryTables) {
                            continue;
                        }
                        break;

                    default:
                        if (!includeOtherTables) {
                            continue;
                        }
                        break;
                }
            }

            // Captured before resync, so the removal branch below uses the alias the table had
            // when the loop reached it.
            String tableAlias = table.getAlias();

            ITable copyTable = null;

            try {
                // The clone keeps the table's state from before resync; updateFields and
                // replaceTable compare its fields against the resynced table.
                copyTable = (ITable) table.clone();
            } catch (CloneNotSupportedException e6) {
                LOG.error(e6);
                throw new QueryEngineException(
                    QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
            }

            this.report.getReportSettings();

            // Resync may change the table in place and reports what changed; a null result means
            // there is nothing to apply for this table.
            ITable.ResyncChanges changes = table.resync(userParameters);

            if (changes == null) {
                continue;
            }

            // Runs when there was no table-level change and at least one of the two field masks is
            // zero. updateFields can then set fieldChanges to 2 or 4, which feeds the flag mapping
            // and the replaceTable call below. For example, tableChanges 0, fieldChanges 0 and
            // fieldTypeChanges 1 run it; if a used field vanished, fieldChanges becomes 2, which
            // sets FLAG_8192 and leads to replaceTable.
            if (changes.tableChanges == 0 && (changes.fieldChanges == 0 || changes.fieldTypeChanges == 0)){
                updateFields(copyTable, table, changes);
            }

            // Handle tables added and removed.
            if (changes.tableChanges != 0) {

                Assertions.checkWithMessage((changes.tableChanges & 1) == 0,
                    "Failed Assert: (changes.tableChanges & ITable.ResyncChanges._added) == 0");

                // Bit 2 of tableChanges maps to FLAG_1, and bit 4 or bit 16 maps to FLAG_8. The
                // same bit 2 later selects the removal branch.
                if ((changes.tableChanges & 2) != 0) {
                    updateFlags.flags |= UpdateFlags.FLAG_1;
                }
                if (((changes.tableChanges & 4) != 0) || ((changes.tableChanges & 16) != 0)) {
                    updateFlags.flags |= UpdateFlags.FLAG_8;
                }

                Assertions.checkWithMessage((changes.tableChanges & 8) == 0,
                    "Failed Assert: (changes.tableChanges & ITable.ResyncChanges._reordered) == 0");
            }

            if (changes.mappingChanges != 0) {

                updateFlags.flags |= UpdateFlags.FLAG_16;
            }

            // In fieldChanges, bits 1 and 2 both map to FLAG_8192, and bits 4, 8 and 16 map to
            // FLAG_16384. fieldTypeChanges below uses the identical mapping, so either mask can
            // raise either flag.
            if (changes.fieldChanges != 0) {
                if ((changes.fieldChanges & 1) != 0)
                    updateFlags.flags |= UpdateFlags.FLAG_8192;
                if ((changes.fieldChanges & 2) != 0)
                    updateFlags.flags |= UpdateFlags.FLAG_8192;
                if ((changes.fieldChanges & 4) != 0 || (changes.fieldChanges & 16) != 0)
                    updateFlags.flags |= UpdateFlags.FLAG_16384;
                if ((changes.fieldChanges & 8) != 0)
                    updateFlags.flags |= UpdateFlags.FLAG_16384;
            }
            if (changes.fieldTypeChanges != 0) {
                if ((changes.fieldTypeChanges & 1) != 0)
                    updateFlags.flags |= UpdateFlags.FLAG_8192;
                if ((changes.fieldTypeChanges & 2) != 0)
                    updateFlags.flags |= UpdateFlags.FLAG_8192;
                if ((changes.fieldTypeChanges & 4) != 0 || (changes.fieldTypeChanges & 16) != 0)
                    updateFlags.flags |= UpdateFlags.FLAG_16384;
                if ((changes.fieldTypeChanges & 8) != 0)
                    updateFlags.flags |= UpdateFlags.FLAG_16384;
            }

            // With updateOnly set, the caller sees the flags but the tables, fields and links are
            // left untouched.
            if (updateOnly) {
                continue;
            }


            // A table whose resync set bit 2 is removed from the report. removeIfInUse is true, so
            // its fields are dropped from the field manager instead of raising ErrorRemovingTable.
            if ((changes.tableChanges & 2) != 0) {
                renameTableAlias(tableAlias, true, false);


            } else {
                // Field changes move the used fields from the pre-resync clone onto the resynced
                // table. A change of field types only asks the field manager to update.
                if (changes.fieldChanges != 0) {
                    replaceTable(copyTable, table, true);
                }
                if (changes.fieldTypeChanges != 0) {
                    fieldMgr.update(false);
                }
            }
        }
    }

    /**
     * A name without a dot yields a single part and is reported as DatabaseFieldDoesNotExist.
     * Otherwise the first part is the table alias, resolved without regard to case, and the second
     * part is the field name.
     */
    public DatabaseField getDatabaseField(String fieldName) throws DataInterfaceException {
        // Extract the table alias name from the field name, if present.
        // Ie. "Table1.field1" -> tablePart = "Table1", fieldPart = "field1".
        String nameParts[] = StringUtil.split(fieldName, ".", 2);
        Assertions.checkWithMessage(nameParts.length <= 2, "Failed Assert: nameParts.length <= 2");
        if (nameParts.length < 2) {
            throw new DataInterfaceException(
                DataInterfaceResources.getFactory(),
                "DatabaseFieldDoesNotExist",
                fieldName);
        }

        return findField(nameParts[1], nameParts[0]);
    }

    /**
     * A missing table and a missing field raise the same DatabaseFieldDoesNotExist error with the
     * name as given. A query-engine failure during lookup is logged and wrapped.
     */
    public DatabaseField findField(String fieldName, String tableAlias)
    throws DataInterfaceException {

        String savedFieldName = fieldName;

        // Look for a table with that alias.
        ITable targetTable = lookupTableByAlias(tableAlias);
        if (targetTable == null) {
            throw new DataInterfaceException(
                DataInterfaceResources.getFactory(),
                "DatabaseFieldDoesNotExist",
                savedFieldName);
        }

        // Look for the field within the table.
        DatabaseField field = null;
        try {
            field = (DatabaseField) targetTable.getFields().lookup(fieldName);
        } catch (QueryEngineException e) {
            LOG.error(e);
            throw new DataInterfaceException(e);
        }

        // If a field is not found, throw an exception.
        if (field == null) {
            throw new DataInterfaceException(
                DataInterfaceResources.getFactory(),
                "DatabaseFieldDoesNotExist",
                savedFieldName);
        }

        return field;
    }

    /**
     * Searches each table's parameters, not its columns, by name and appends matches in table
     * order, so the list can gain one entry per table. The caller's list is never cleared. With
     * usedFieldsOnly, only INPUT-direction parameters are kept.
     */
    public void collectFields(String fieldName, List fields, boolean usedFieldsOnly)
    throws QueryEngineException {
        // Look for the field in all the tables.
        int count = this.tables.size();
        for (int index=0; index<count; index++) {
            ITable table = (ITable) this.tables.get(index);
            IParameter qef = (IParameter) table.getParameters().getByName(fieldName);
            if (qef != null) {
                if (usedFieldsOnly) {
                    if (qef.getDirection() != DFParameterDirection.INPUT) {
                        continue;
                    }
                }
                fields.add(qef);
            }
        }
    }

    /**
     * Searches the parameters of each distinct connection rather than each table, and applies no
     * direction filter.
     */
    public void collectFieldsAll(String fieldName, List fields)
    throws QueryEngineException {
        // Look for the field in all the sessions.
        Iterator i2 = getSessions().iterator();
        while (i2.hasNext()) {
            Connection sess = (Connection) i2.next();
            Parameters fieds = sess.getParameters();
            IParameter field = (IParameter) fieds.getByName(fieldName);
            if (field == null) {
                continue;
            }

            fields.add(field);
        }
    }


    /** Set of fields must be non-null, but can be empty. **/
    public FieldInfo buildQuery(String sql, Set fields)
    throws DataInterfaceException, QueryEngineException {
        // Logon updates are applied first so the query is prepared against current connection
        // information. The query is prepared only to learn its value type and length for the
        // returned FieldInfo.
        applyAllChanges(false);
        SqlQuery qy = createQuery(sql, fields);

        try {
            qy.prepare();
        } catch (QueryEngineException e) {
            LOG.error(e);
            throw new DataInterfaceException(e);
        }

        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.fieldKind = FieldKind.expression;
        fieldInfo.dataType = qy.getValueType();
        fieldInfo.fieldSize = qy.getLength();
        return fieldInfo;
    }

    /**
     * Updates every table even after one has reported a logon update, and returns true if any did.
     * An exception from one table stops the loop and leaves the remaining tables unprocessed.
     */
    public boolean applyAllChanges(boolean forceUpdate)
    throws LogOnException, QueryEngineException {
        boolean logInUpdated = false;
        Iterator i = this.tables.iterator();
        while (i.hasNext()) {
            ITable table = (ITable) i.next();
            if (applyTableChange(table, forceUpdate)) {
                logInUpdated = true;
            }
        }
        return logInUpdated;
    }

    /**
     * Populates each table's connection information unless it is already populated. A
     * LogOnException for one table is swallowed and the loop moves on to the next table.
     */
    public void refreshTableInfo() {
        // For all table sessions, populate the tables (refresh).
        Iterator i = this.tables.iterator();
        while (i.hasNext()) {
            ITable t = (ITable) i.next();
            Connection sess = t.getConnection();

            SessionUpdateInfo updateInfo = new SessionUpdateInfo(this, sess);
            if (updateInfo.isPopulated()) {
                continue;
            }

            try {
                updateInfo.populate();
            } catch (LogOnException rlEx) {
                // Ignore logon exceptions.
                continue;
            }
        }
    }

    /**
     * Match up connections in this report to handle changes in user/password.
     */
    public synchronized void matchConnections() throws ReportException {
        // loadState calls this only while matchLogonInfo is false, so the getDefaultMode value
        // passed below is SEPARATE_LOGON. Each connection must be a ConnectionImpl, or the cast
        // fails.
        Assertions.checkWithMessage(!matchLogonInfo, "Failed Assert: !MatchLogonInfo");

        Assertions.check(this.queryEngineSession != null);

        List matchList = getSessions();

        Iterator i = matchList.iterator();
        while (i.hasNext()) {
            ConnectionImpl matchSession = (ConnectionImpl) i.next();

            try {
                // The first query-engine failure is logged and rethrown as a ReportException,
                // leaving later connections unmatched.
                this.queryEngineSession.matchConnection(matchSession, getDefaultMode());
            } catch (QueryEngineException e) {
                LOG.log(Level.ERROR, "Exception in DataInterface.matchConnections().", e);
                throw new ReportException(e);
            }
        }
    }

    /**
     * Takes a table despite its name. A table of any type other than COMMAND is always usable. A
     * command table counts as usable when query(null) returns null, returns a rowset that is not
     * OPEN, or throws; it is unusable only when its rowset is open. applyTableChange and
     * updateTable skip such tables.
     */
    static boolean isUsableField(ITable table) {
        if (table.getTableType() != TableType.COMMAND) {
            return true;
        }
        try {
            IRowset ccTable = table.query(null);
            if (ccTable == null || ccTable.getOpenState() != OpenState.OPEN) {
                return true;
            }
        } catch (QueryEngineException qeEx) {
            return true;
        }
        return false;
    }

    /**
     * Returns false without contacting the source for a connection that is still new or for an
     * open command table. Otherwise it returns whether the update changed logon information, using
     * DEFAULT locking when forceUpdate is set and this instance's lockMode when it is not.
     */
    boolean applyTableChange(ITable table, boolean forceUpdate)
    throws LogOnException, QueryEngineException {
        Connection sess = table.getConnection();

        SessionUpdateInfo updateInfo = new SessionUpdateInfo(this, sess);

        // Make sure this table is not a new table.
        if (updateInfo.isNew()) {
            return false;
        }

        if (!isUsableField(table)) {
            return false;
        }

        boolean logInUpdated = false;

        logInUpdated = updateInfo.update(forceUpdate ? LockMode.DEFAULT : getLockMode(),
                                      false);
        return logInUpdated;
    }

    String getCaseName() {
        return this.caseName;
    }

    void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    /**
     * A DatabaseFieldObject already carries its query field and returns it. An ObjectRef gets a
     * new SqlQuery built on every call. Any other type asserts and then throws
     * UnexpectedFieldType.
     */
    public IDatabaseField resolveField(FieldObject fieldObject)
    throws DataInterfaceException {

        FieldObject field = fieldObject;

        if (field instanceof DatabaseFieldObject) {
            DatabaseFieldObject fi = (DatabaseFieldObject) field;
            return fi.getQueryField();
        }

        if (field instanceof ObjectRef) {
            return createFieldQuery((ObjectRef) field);
        }

        // Programming error.
        Assertions.checkWithMessage(false, "UnexpectedFieldType");
        throw new DataInterfaceException(
            DataInterfaceResources.getFactory(),
            "UnexpectedFieldType");
    }

    /**
     * Returns null when the report has no tables. Otherwise the name is looked up among the first
     * table's connection's queries, and a lookup failure is logged and wrapped.
     */
    SqlQuery getQuery(String queryName)
    throws DataInterfaceException {
        Connection sess = this.getFirstTableSession();
        if (sess == null) {
            return null;
        }
        SqlQuery query = null;
        try {
            query = (SqlQuery) sess.getQueries().lookup(queryName);
        } catch (QueryEngineException e) {
            LOG.error(e);
            throw new DataInterfaceException(e);
        }
        return query;
    }

    /**
     * The query takes the reference's name and SQL, and its type and length are carried in the
     * populate options, so the prepared query declares the same result shape as the reference.
     */
    private SqlQuery createFieldQuery(ObjectRef fi)
    throws DataInterfaceException {

        String queryName = fi.getName();

        String sql = fi.getSql();
        PopulateOptions populateOptions = new PopulateOptions();
        populateOptions.kind = PopulateKind.QUERY;
        populateOptions.valueType = fi.getValueType();
        populateOptions.length = fi.getLength();

        SqlQuery query = createQuery(queryName,
                                     sql,
                                     fi.getDatabaseFields(),
                                     populateOptions);
        return query;
    }

    /**
     * Builds an unnamed query with default QUERY populate options.
     */
    private SqlQuery createQuery(String sql, Set fields) throws DataInterfaceException {
        return createQuery("", sql, fields, null);
    }


    private SqlQuery createQuery(String queryName,
                                 String sql,
                                 Set fields,
                                 PopulateOptions populateOptions)
    throws DataInterfaceException {

        // Without any table there is no connection to run SQL through, so this reports
        // SqlExpressionsNotSupported.
        Connection sess = this.getFirstTableSession();
        if (sess == null) {
            throw new DataInterfaceException(
                DataInterfaceResources.getFactory(),
                "SqlExpressionsNotSupported");
        }

        if (populateOptions == null) {
            populateOptions = new PopulateOptions();
            populateOptions.kind = PopulateKind.QUERY;
        }

        SqlQuery qy = null;
        try {
            qy = sess.createQuery(sql,
                                  queryName,
                                  populateOptions);
        } catch (QueryEngineException e) {
            LOG.error(e);
            throw new DataInterfaceException(e);
        }

        // Collect the tables the fields belong to.
        Set fieldTables = new HashSet();

        // Every element must be a DatabaseFieldObject, or the cast fails. The HashSet registers
        // each owning table once, so two fields from one table add that table to the query once;
        // an empty set adds no tables.
        Iterator i = fields.iterator();
        while (i.hasNext()) {
            DatabaseFieldObject field = (DatabaseFieldObject) i.next();
            fieldTables.add(field.getQueryField().getTable());
        }

        NamedCollection fieldMapping = qy.getTables();

        i = fieldTables.iterator();
        while (i.hasNext()) {
            ITable table = (ITable) i.next();
            fieldMapping.add(table);
        }

        return qy;
    }

    public void getTableInfo(
        int index,
        StringBuffer tableName,
        StringBuffer tableType,
        StringBuffer tableOwner,
        StringBuffer tableQualifier,
        StringBuffer dateLastUpdated,
        StringBuffer queryString)
    throws DataInterfaceException {

        // The buffers are emptied before the index check, so a caller sees empty or partly filled
        // buffers when this throws.
        tableName.delete(0, tableName.length());
        tableType.delete(0, tableType.length());
        tableOwner.delete(0, tableOwner.length());
        tableQualifier.delete(0, tableQualifier.length());
        dateLastUpdated.delete(0, dateLastUpdated.length());
        queryString.delete(0, queryString.length());

        // Only the upper bound is checked here; a negative index fails later in List.get with
        // IndexOutOfBoundsException.
        if (index >= getTableCount()) {
            throw new IndexOutOfBoundsException(
                "Invalid table number");
        }

        ITable table = getTable(index);
        Connection sess = table.getConnection();

        // Name, details and query string are read through a SessionUpdateInfo for the table's
        // connection, not from the ITable itself.
        SessionUpdateInfo updateInfo = new SessionUpdateInfo(this, sess);

        try {
            tableName.append(updateInfo.getTableName());

            updateInfo.getTableDetails(tableType, tableOwner, tableQualifier, dateLastUpdated);

            updateInfo.getQueryString(queryString);
        } catch (QueryEngineException e) {
            LOG.error(e);
            throw new DataInterfaceException(e);
        }
    }

    public void setTableInfo(
        int index,
        String ownerName,
        String queryName,
        String queryKind,
        String queryString,
        boolean allowPreviousVersion)
    throws DataInterfaceException {

        // With no tables this returns silently for any index; with tables, an index at or past the
        // count throws. For example, two tables and index 2 throws, while zero tables and index 5
        // returns.
        if (getTableCount() <= 0) {
            return;
        }

        if (index >= getTableCount()) {
            throw new IndexOutOfBoundsException(
                "Invalid table number");
        }

        ITable table = getTable(index);
        Connection sess = table.getConnection();

        SessionUpdateInfo updateInfo = new SessionUpdateInfo(this, sess);

        try {
            updateInfo.setTableInfo(ownerName,
                                    queryName,
                                    queryKind,
                                    queryString,
                                    allowPreviousVersion);
        } catch (QueryEngineException e) {
            LOG.error(e);
            throw new DataInterfaceException(e);
        }
    }

    /**
     * Open command tables are left alone; otherwise the table's connection is reconnected, with
     * autoconnectRequired passed through.
     */
    public void updateTable(int index, boolean autoconnectRequired) throws LogOnException, QueryEngineException {
        if (index >= getTableCount()) {
            throw new IndexOutOfBoundsException(
                "Invalid table number");
        }

        ITable table = getTable(index);
        if (!isUsableField(table)) {
            return;
        }
        Connection sess = table.getConnection();

        SessionUpdateInfo updateInfo = new SessionUpdateInfo(this, sess);
        updateInfo.reconnect(autoconnectRequired);
    }

    public boolean isSaving() {
        return this.sessionSaver != null;
    }

    /**
     * Asserts that no save or load is in progress. The saver created here stays set after success,
     * so saveObject can keep mapping objects to IDs until abortSave clears it. Any failure aborts
     * the saver and is rethrown as a ReportException.
     */
    public void save(ITslvOutputRecordArchive writer, DirectoryEntry storage)
    throws ReportException, ArchiveException {
        Assertions.check(!isSaving());

        Assertions.check(!isLoading());

        // Also reached when an earlier save succeeded without a later abortSave, because
        // sessionSaver is still set.
        if (this.sessionSaver != null) {
            Assertions.check(false);
            throw new ReportException(
                DataInterfaceResources.getFactory(),
                "ErrorSavingDatabaseInfo");
        }

        this.sessionSaver = this.queryEngineSession.createSaver();

        try {
            // writeSession runs first, so the saver has already saved the tables and links when
            // writeState asks it for their IDs.
            writeSession(storage);
            writeState(writer);
        } catch (Exception e) {
            this.abortSave();
            throw new ReportException(
                DataInterfaceResources.getFactory(),
                "",
                e);
        }
    }

    /**
     * Only works during a save, because writeObject throws when sessionSaver is null.
     */
    public int saveObject(DatabaseField field)
    throws ReportException, ArchiveException {
        int saveID = writeObject(field);
        return saveID;

    }

    /**
     * The saver is cleared in finally, so a new save can start even when abort throws.
     */
    public void abortSave()
    throws ReportException, ArchiveException {
        try {
            if (this.sessionSaver != null) {
                this.sessionSaver.abort();
            }
        } catch (QueryEngineException e) {
            LOG.error(e);
            throw new ReportException(e);
        } finally {
            this.sessionSaver = null;
        }
    }

    public void saveToTempFile()
    throws ReportException, ArchiveException {
        try {
            // Uses its own saver, which is not stored in sessionSaver, so isSaving is unaffected
            // and no save or load guard applies.
            SessionSaver saver =
                 this.queryEngineSession.createSaver();

            Object[] objects = getSessionObjects();

            String sessFileName = "qesession.xml";
            saver.setFileName("c:\\temp\\" + sessFileName);

            saver.save(objects, 2, 1);
        } catch (QueryEngineException e) {
            LOG.error(e);
            throw new ReportException(e);
        }
    }

    /**
     * The constructor opens or reuses the cached session before loadState fills in tables, links
     * and SQL modifications; load failures propagate with the loader aborted.
     */
    public static DataInterface load(FieldCollection report, ITslvInputRecordArchive reader, DirectoryEntry storage)
    throws ReportException, ArchiveException {
        DataInterface dataInterface = new DataInterface(report);
        dataInterface.loadState(reader, storage);
        return dataInterface;
    }

    public boolean isLoading() {
        return this.sessionLoader != null;
    }

    /**
     * readSession opens the loader over the stored entry, readState resolves the record's save IDs
     * through that loader, and connections are then matched when logon info is not matched. After
     * success the loader stays set, so loadObject keeps working until abortLoad. ReportException
     * and ArchiveException abort the loader before they are rethrown.
     */
    private void loadState(ITslvInputRecordArchive reader, DirectoryEntry storage)
    throws ReportException, ArchiveException {
        Assertions.checkWithMessage(!this.isSaving(), "Failed Assert: !isSaving ()");

        Assertions.checkWithMessage(!this.isLoading(), "Failed Assert: !isLoading ()");
        Assertions.check(this.queryEngineSession != null);

        if (this.sessionLoader != null) {
            Assertions.checkWithMessage(false, "sessionLoader != null");
            throw new ReportException(
                DataInterfaceResources.getFactory(),
                "ErrorLoadingDatabaseInfo");
        }

        try {
            readSession(storage);
            readState(reader);
            if (!matchLogonInfo) {
                matchConnections();
            }
        } catch (ReportException e) {
            this.abortLoad();
            LOG.error(e);
            throw e;
        } catch (ArchiveException e) {
            this.abortLoad();
            LOG.error(e);
            throw e;
        }
    }

    /**
     * A null object comes back as null; any other object must be a DatabaseField, or the cast
     * fails.
     */
    public DatabaseField loadObject(int sessionID)
    throws ReportException, ArchiveException {
        Assertions.checkWithMessage(sessionID != 0, "Failed Assert: saveID != 0");

        if (this.sessionLoader == null) {
            Assertions.checkWithMessage(false, "sessionLoader == null");
            throw new ReportException(
                DataInterfaceResources.getFactory(),
                "ErrorLoadingDatabaseInfo");
        }

        Object object = readObject(sessionID);
        if (object == null) {
            return null;
        }

        DatabaseField field = (DatabaseField) object;
        return field;
    }

    /**
     * The loader is cleared in finally, so isLoading turns false even when abort throws.
     */
    public void abortLoad()
    throws ReportException, ArchiveException {
        try {
            if (this.sessionLoader != null) {
                this.sessionLoader.abort();
            }
        } catch (QueryEngineException e) {
            LOG.error(e);
            throw new ReportException(e);
        } finally {
            this.sessionLoader = null;
        }
    }

    public LockMode getLockMode() {
        return this.lockMode;
    }

    public void setLockMode(LockMode lockMode) {
        this.lockMode = lockMode;
    }

    /**
     * Returns the default settings when no report is set; otherwise it reads the report settings.
     */
    CollectionSettings getCollectionSettings() {
        if (this.report == null) {
            return CollectionSettings.DEFAULT;
        }
        return this.report.getReportSettings().getCollectionSettings();
    }

    public FieldCollection getReport() {
        return this.report;
    }

    public SQLModifications getSessionData() {
        return this.sessionData;
    }

    /**
     * A position of -1 makes addTableAt append.
     */
    private void addTable(ITable table) {
        addTableAt(table, -1);
    }

    /**
     * A negative pos appends; any other pos inserts there and shifts later tables right, and a pos
     * beyond the size throws from List.add.
     */
    private void addTableAt(ITable table, int pos) {
        String tableAlias = table.getAlias();
        Assertions.checkWithMessage(
            lookupTableByAlias(tableAlias) == null,
            "Failed Assert: lookupTableByAlias (tableAlias) == null");

        if (pos < 0) {
            this.tables.add(table);
        } else {
            this.tables.add(pos, table);
        }

        // The table collection is case insensitive.
        String tableKey = tableAlias.toLowerCase().trim();
        this.tablesByAlias.put(tableKey, table);

        if (LOG.isDebugEnabled()) {
            LOG.debug("Table added to report ("
                           + table.toString() + ").");
        }
    }

    void writeSession(DirectoryEntry storage)
    throws ArchiveException, QueryEngineException, ReportException, IOException {

        Assertions.check(this.sessionSaver != null);

        // The saver writes to a temporary file first; the file's bytes are then copied into the
        // compound document under sessionEntryName, the name readSession looks up.
        File sessFile = File.createTempFile("tslv", null);
        OutputStream sessOut = new FileOutputStream(sessFile);
        InputStream sessIn = null;
        try {
            Object[] objects = getSessionObjects();

            this.sessionSaver.setOutputStream(sessOut);
            this.sessionSaver.save(objects, 1 | 0x10000 | 0x20000, 1);

            // Copy the saved session into the compound document.
            sessIn = new FileInputStream(sessFile);
            storage.createDocument(sessionEntryName, sessIn);
        } finally {
            sessOut.close();
            if (sessIn != null) {
                sessIn.close();
            }
            if (!sessFile.delete()) {
                Assertions.check(false);
            }
        }
    }

    /**
     * Writes, in order: the table count and one save ID per table in list order; the link count
     * and one ID per link; three groups of a boolean plus prefix and suffix strings for FROM,
     * WHERE and ORDER BY; then sessionTag. For example, two tables and one link give 2, id, id, 1,
     * id, followed by the nine modification values. readState reads the same order, so the two
     * methods must change together.
     */
    void writeState(ITslvOutputRecordArchive writer)
    throws ReportException, ArchiveException {

        writer.startRecord(351, 1792, 4);

        // Write the table count and the save IDs of the tables.
        int tableCount = this.tables.size();
        writer.storeInt32(tableCount);

        Iterator i = this.tables.iterator();
        while (i.hasNext()) {
            ITable table = (ITable) i.next();

            int saveID = writeObject(table);

            writer.storeInt32(saveID);
        }

        // Write the link count and the save IDs of the links.
        int linkCount = this.links.size();

        writer.storeInt32(linkCount);

        i = this.links.iterator();
        while (i.hasNext()) {
            ILink tlo = (ILink) i.next();
            int saveID = writeObject(tlo);
            writer.storeInt32(saveID);
        }

        writer.storeBoolean(this.sessionData.overrideFrom);

        writer.storeString(this.sessionData.fromPrefix);

        writer.storeString(this.sessionData.fromSuffix);

        writer.storeBoolean(this.sessionData.overrideWhere);

        writer.storeString(this.sessionData.wherePrefix);

        writer.storeString(this.sessionData.whereSuffix);

        writer.storeBoolean(this.sessionData.overrideOrderBy);

        writer.storeString(this.sessionData.orderByPrefix);

        writer.storeString(this.sessionData.orderBySuffix);


        writer.storeString(this.sessionTag);

        writer.endRecord();
    }

    /**
     * Tables come first and links second; writeSession and saveToTempFile both save this array.
     */
    Object[] getSessionObjects() {
        List toSave = new ArrayList();
        toSave.addAll(this.tables);
        toSave.addAll(this.links);
        return toSave.toArray();
    }

    /**
     * Maps an object to the ID the active saver assigns it. Missing saver or a null object raise
     * ErrorSavingDatabaseInfo, and query-engine failures are wrapped.
     */
    int writeObject(Object obj)
    throws ReportException, ArchiveException {

        try {
            Assertions.checkWithMessage(this.isSaving(), "Failed Assert: isSaving ()");

            if ((this.sessionSaver == null) || (obj == null)) {
                Assertions.checkWithMessage(false, "Failed Assert: sessionSaver == null || obj == null");
                throw new ReportException(
                    DataInterfaceResources.getFactory(),
                    "ErrorSavingDatabaseInfo");
            }
            int saveID = this.sessionSaver.getSaveId(obj);
            return saveID;
        } catch (QueryEngineException e) {
            LOG.error(e);
            throw new ReportException(e);
        }
    }

    void readSession(DirectoryEntry reportStore)
    throws ReportException, ArchiveException {

        if (reportStore == null) {
            throw new NullPointerException();
        }

        Assertions.checkWithMessage(this.sessionLoader == null, "Failed Assert: sessionLoader == null");

        DocumentInputStream sessIn;
        try {
            // A missing entry or a read failure surfaces as an IOException and is rethrown as a
            // ReportException.
            DocumentEntry sessEntry = (DocumentEntry) reportStore.getEntry(sessionEntryName);
            sessIn = new DocumentInputStream(sessEntry);
        } catch (IOException e) {
            LOG.error(e);
            throw new ReportException(e);
        }

        try {
            // The loader is assigned before open, so if open or setMode fails it stays set and
            // loadState's abortLoad clears it.
            this.sessionLoader = this.queryEngineSession.createLoader();

            this.sessionLoader.open(sessIn);

            this.sessionLoader.setMode(1);
        } catch (QueryEngineException e) {
            LOG.error(e);
            throw new ReportException(e);
        }
    }

    /**
     * Reads the record back in writeState's order. Each table is registered with addTable, which
     * rebuilds the alias map as well as the list. Every save ID must be nonzero and must resolve
     * to an object.
     */
    void readState(ITslvInputRecordArchive reader)
    throws ReportException, ArchiveException {
        reader.loadRecord(351, 1792, 101);

        // Read the count of tables.
        int tableCount = reader.loadInt32();

        for (int t=0; t<tableCount; t++) {
            int saveID = reader.loadInt32();
            Assertions.check(saveID != 0);

            ITable table = (ITable) readObject(saveID);
            Assertions.check(table != null);
            addTable(table);
        }


        // Read the link count and the links.
        int linkCount = reader.loadInt32();

        for (int l=0; l<linkCount; l++) {
            int linkSaveID = reader.loadInt32();
            Assertions.check(linkSaveID != 0);

            ILink link = (ILink) readObject(linkSaveID);
            Assertions.check(link != null);
            addLink(link);
        }


        // The tracking data is optional in the stream.
        if (reader.getNBytesLeftInRecord() > 0) {
            this.sessionData.overrideFrom = reader.loadBoolean();
            this.sessionData.fromPrefix = reader.loadString();
            this.sessionData.fromSuffix = reader.loadString();

            this.sessionData.overrideWhere = reader.loadBoolean();
            this.sessionData.wherePrefix = reader.loadString();
            this.sessionData.whereSuffix = reader.loadString();

            this.sessionData.overrideOrderBy = reader.loadBoolean();
            this.sessionData.orderByPrefix = reader.loadString();
            this.sessionData.orderBySuffix = reader.loadString();

            if (reader.getNBytesLeftInRecord() > 0) {
                this.sessionTag = reader.loadString();
            }
        }

        // Skips any bytes past the fields read here, so a record with further data still loads.
        reader.skipRestOfRecord();
    }

    /**
     * Resolves a save ID through the active loader. It throws when no load is in progress, and
     * query-engine failures are wrapped.
     */
    Object readObject(int saveID)
    throws ReportException, ArchiveException {
        try {
            Assertions.checkWithMessage(this.isLoading(), "Failed Assert: isLoading ()");
            Assertions.check(saveID != 0);

            if (this.sessionLoader == null) {
                Assertions.checkWithMessage(false, "sessionLoader == null");
                throw new ReportException(
                    DataInterfaceResources.getFactory(),
                    "ErrorLoadingDatabaseInfo");
            }

            Object object = this.sessionLoader.getObject(saveID);
            return object;
        } catch (QueryEngineException e) {
            LOG.error(e);
            throw new ReportException(e);
        }
    }

    /**
     * Static synchronized, so the check and the insert happen as one step and two threads opening
     * the same report ID never create two sessions.
     */
    private static synchronized ISession openQuerySession(int reportID)
    throws QueryEngineException {
        Integer intKey = new Integer(reportID);
        Object session = sessionCache.get(intKey);
        if (session == null) {
            session = createQuerySession();
            sessionCache.put(intKey, session);
        }
        return (ISession) session;
    }

    private static ISession createQuerySession()
    throws QueryEngineException {
        // Every new session gets the same fixed application ID before it is cached.
        ISession session = new Session();
        session.setApplicationId("{D438F301-3448-11d6-BF2B-00609708411E}");
        return session;
    }

    public void setupSimpleReport() {
        try {
            // Adds a new connection on the shared session, sets a driver class name as its DLL
            // name and mode 0, then adds the table it finds under "Customer". Query-engine
            // failures are logged at ERROR and not rethrown.
            Connection sess = this.queryEngineSession.createConnection();

            sess.setDllName("sun.jdbc.odbc.JdbcOdbcDriver");
            sess.setMode(0);
            this.addTable((ITable) sess.getTables().lookup("Customer"));

        } catch (QueryEngineException e) {
            LOG.log(Level.ERROR, "Failed to set up the database for a simple report.", e);
        }
    }

    /**
     * Compares the old table's used fields and link fields against the new table and records the
     * first difference in changes.fieldChanges. The loop runs only while fieldChanges is zero: a
     * missing field sets 2 and breaks, and a type or length mismatch sets 4, which ends the loop
     * at the next check. Length and type come from the field manager's entry for the field's full
     * name when one exists, and from the old field otherwise.
     */
    public void updateFields(ITable oldTable, ITable newTable, ITable.ResyncChanges changes)
    throws QueryEngineException, DataInterfaceException {

        FormulaContext2 fieldMgr = this.report.getFieldManager();

        List fields = new ArrayList();
        findFieldsInUse(oldTable, true, fields);
        collectFieldsForTable(oldTable, fields);

        Iterator i = fields.iterator();
        while (i.hasNext() && changes.fieldChanges == 0) {
            DatabaseField old = (DatabaseField) i.next();
            // A null entry in the collected list is reported as a ProgrammingError.
            if (old == null) {
                throw new DataInterfaceException(
                    DataInterfaceResources.getFactory(),
                    "ProgrammingError");
            }
            String oldName = old.getName();
            String oldAlias = old.getFullName();

            DatabaseField newField = newTable.findField(oldName);
            if (newField == null) {
                // The field no longer exists.
                changes.fieldChanges = 2;
                break;
            }

            int oldDisplaySize = 0;
            ValueType oldFieldValueType;

            DatabaseFieldObject fi = fieldMgr.findField(oldAlias);
            if (fi == null) {
                oldDisplaySize = old.getLength();
                oldFieldValueType = old.getValueType();
            } else {
                oldDisplaySize = fi.getLength();
                oldFieldValueType = fi.getValueType();
            }

            // The field type or size changed.
            if ((oldFieldValueType != newField.getValueType())
                || (oldDisplaySize != newField.getLength())) {
                changes.fieldChanges = 4;
                continue;
            }
        }
    }

    /**
     * Removes the table with this alias; no new alias is given, and an unknown alias is a no-op.
     * If report fields use the table and removeIfInUse is false, it throws ErrorRemovingTable.
     * Otherwise every field of the table, not just the used ones, is removed from the field
     * manager. Links to the table are then dropped, the table leaves both the list and the map,
     * and the field manager is updated.
     */
    public void renameTableAlias(String oldAlias, boolean removeIfInUse, boolean enableUndo)
    throws DataInterfaceException, QueryEngineException {
        String oldKey = oldAlias.toLowerCase().trim();

        // Passes the normalised key, which lookupTableByAlias normalises again with the same
        // result.
        ITable table = lookupTableByAlias(oldKey);
        if (table == null) {
            return;
        }

        // See if anything is using the table.
        try {
            if (isTableUsed(oldKey, null, false)) {
                if (!removeIfInUse) {
                    Assertions.checkWithMessage(false, "!removeIfInUse");
                    throw new DataInterfaceException(
                        DataInterfaceResources.getFactory(),
                        "ErrorRemovingTable");
                } else {
                    FormulaContext2 fieldMgr = this.report.getFieldManager();
                    Iterator i = table.getFields().iterator();
                    while (i.hasNext()) {
                        DatabaseField field = (DatabaseField) i.next();
                        fieldMgr.removeField(field);
                    }
                }
            }
        } catch (QueryEngineException e) {
            LOG.error(e);
            throw new DataInterfaceException(e);
        }

        // Remove any table links involving this table.
        removeTableLinks(table);

        // Remove the table from the report.
        this.tables.remove(table);

        // The table collection is case insensitive.
        this.tablesByAlias.remove(oldKey);

        FormulaContext2 fieldMgr = this.report.getFieldManager();
        fieldMgr.update(false);
    }

    /**
     * Collects the old table's used and linked fields and pairs each with a field of the new
     * table. Unmatched fields lose their links and are removed from the field manager. Matched
     * fields are replaced in the field manager and links are repointed to them. The tables list
     * and alias map are not changed here.
     */
    public void replaceTable(ITable oldTable, ITable newTable, boolean pb3)
    throws QueryEngineException {

        FormulaContext2 fieldMgr = this.report.getFieldManager();

        // Gather a list of fields from the old table that are being used in the report.
        List usedFields = new ArrayList();
        findFieldsInUse(oldTable, true, usedFields);

        // get list of fields used in links to the table.
        collectFieldsForTable(oldTable, usedFields);

        List addedFields = new ArrayList();
        List matchedOldFields = new ArrayList();
        List matchedNewFields = new ArrayList();

        // Compare the used fields against the fields of the new table.
        NamedCollection newFieldMapping = newTable.getFields();
        Iterator oldFields = usedFields.iterator();
        while (oldFields.hasNext()) {
            DatabaseField old = (DatabaseField) oldFields.next();
            matchField(old, newFieldMapping, addedFields, matchedOldFields, matchedNewFields);
        }

        // Fields without a match lose their links and are removed from the field manager.
        Iterator added = addedFields.iterator();
        while (added.hasNext()) {
            DatabaseField f = (DatabaseField) added.next();
            relinkField(f, null);
            fieldMgr.removeField(f);
        }

        // Matched fields are replaced by their counterparts.
        Iterator oldi = matchedOldFields.iterator();
        Iterator newi = matchedNewFields.iterator();
        // Relies on matchField keeping matchedOldFields and matchedNewFields the same length and
        // aligned by position.
        while (oldi.hasNext() && newi.hasNext()) {
            DatabaseField old = (DatabaseField) oldi.next();
            DatabaseField newField = (DatabaseField) newi.next();
            fieldMgr.replaceField(old, newField, true);
            relinkField(old, newField);
        }

    }

    /**
     * Returns false for an unknown alias. With collectFields false, findFieldsInUse stops at the
     * first field manager entry that uses the table.
     */
    boolean isTableUsed(String oldAlias, List usedFields, boolean collectFields)
    throws QueryEngineException {

        // See if any fields are using this table.
        ITable table = lookupTableByAlias(oldAlias);
        if (table == null) {
            return false;
        }

        FormulaContext2 fieldMgr = this.report.getFieldManager();

        return findFieldsInUse(table, collectFields, usedFields);
    }

    /**
     * Adds the from and to fields of each link that belong to the table, skipping any already
     * present by full name. A link whose two ends both lie in the table contributes both.
     */
    void collectFieldsForTable(ITable table, List usedFields)
    throws QueryEngineException {
        // get fields used by links
        Iterator links = this.links.iterator();
        while (links.hasNext()) {
            ILink link = (ILink) links.next();
            DatabaseField left = link.getFromField();
            DatabaseField right = link.getToField();

            if (table.containsField(left)) {
                addFieldIfAbsent(usedFields, left);
            }

            if (table.containsField(right)) {
                addFieldIfAbsent(usedFields, right);
            }
        }
    }


    /**
     * A linear scan comparing full names without case, so "Orders.ID" and "ORDERS.id" count as the
     * same field.
     */
    static void addFieldIfAbsent(List list, DatabaseField field) {
        Assertions.check(list != null);
        Assertions.check(field != null);

        // A field may be linked several times, so make sure it
        // isn't already in the list.

        Iterator i = list.iterator();
        while (i.hasNext()) {
            DatabaseField cur = (DatabaseField) i.next();
            if (cur.getFullName().compareToIgnoreCase(field.getFullName()) == 0) {
                return;
            }
        }
        list.add(field);
    }

    // Helper function to collect field information.
    static void matchField(DatabaseField f, NamedCollection newFieldMapping,
        List addedFields, List matchedOldFields, List matchedNewFields) {
        // go through the field mapping to compare against the name/type.
        Iterator newFields = newFieldMapping.iterator();
        // The first new field with the same name (ignoring case) and a compatible type wins. Each
        // old field ends up in exactly one of addedFields or matchedOldFields, and each entry in
        // matchedOldFields gets its partner at the same position in matchedNewFields.
        while (newFields.hasNext()) {
            DatabaseField newField = (DatabaseField) newFields.next();
            if ((f.getName().compareToIgnoreCase(newField.getName()) == 0)
                && (isCompatibleType(f.getValueType(), newField.getValueType(), false))) {
                matchedOldFields.add(f);
                matchedNewFields.add(newField);
                return;
            }
        }
        // No matching field was found.
        addedFields.add(f);
    }

    /**
     * Has two modes. With bSameFieldName false, as matchField calls it, only the BINARY and
     * UNDEFINED rules apply and every other pair is compatible. With it true, types must be equal,
     * or UNDEFINED may become VARIANT, or both must be in the numeric group.
     */
    static boolean isCompatibleType(ValueType oldType,
                         ValueType newType, boolean bSameFieldName) {

        if (!bSameFieldName) {
            // A field can only become UNDEFINED or BINARY if it already was one,
            // and BINARY only matches BINARY.
            if ((oldType != ValueType.UNDEFINED)
                && (oldType != ValueType.BINARY)
                && ((newType == ValueType.UNDEFINED)
                    || (newType == ValueType.BINARY))) {
                return false;
            }
            if ((oldType == ValueType.BINARY)
                && (newType != ValueType.BINARY)) {
                return false;
            }
            if ((oldType != ValueType.BINARY)
                && (newType == ValueType.BINARY)) {
                return false;
            }
            return true;
        }

        // values must match.
        if (oldType == newType)
            return true;

        if ((oldType == ValueType.UNDEFINED) && (newType == ValueType.VARIANT))
            return true;

        // These types are interchangeable.
        if ((oldType == ValueType.BYTE)
            || (oldType == ValueType.UNSIGNED_BYTE)
            || (oldType == ValueType.SHORT)
            || (oldType == ValueType.UNSIGNED_SHORT)
            || (oldType == ValueType.INT)
            || (oldType == ValueType.UNSIGNED_INT)
            || (oldType == ValueType.LONG)
            || (oldType == ValueType.UNSIGNED_LONG)
            || (oldType == ValueType.DECIMAL)
            || (oldType == ValueType.NUMBER)) {

            if ((newType == ValueType.BYTE)
                || (newType == ValueType.UNSIGNED_BYTE)
                || (newType == ValueType.SHORT)
                || (newType == ValueType.UNSIGNED_SHORT)
                || (newType == ValueType.INT)
                || (newType == ValueType.UNSIGNED_INT)
                || (newType == ValueType.LONG)
                || (newType == ValueType.UNSIGNED_LONG)
                || (newType == ValueType.DECIMAL)
                || (newType == ValueType.NUMBER)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches links by the old field's full name, ignoring case. With a replacement, the matching
     * link ends are repointed; with null, those links are gathered and removed after the loop, so
     * the list is not changed while it is being iterated. A link matched at both ends is gathered
     * twice, and the second remove finds nothing.
     */
    void relinkField(DatabaseField oldRef, DatabaseField newRef)
    throws QueryEngineException {

        // Update any links referencing this field to point to the
        // new field
        String oldName = oldRef.getFullName();

        List badLinks = new ArrayList();
        Iterator links = this.links.iterator();
        while (links.hasNext()) {
            ILink link = (ILink) links.next();
            DatabaseField left = link.getFromField();
            DatabaseField right = link.getToField();
            String leftName = left.getFullName();
            String rightName = right.getFullName();
            if (oldName.compareToIgnoreCase(leftName) == 0) {
                if (newRef == null) {
                    badLinks.add(link);
                } else {
                    link.setFromField(newRef);
                }
            }

            if (oldName.compareToIgnoreCase(rightName) == 0) {
                if (newRef == null) {
                    badLinks.add(link);
                } else {
                    link.setToField(newRef);
                }
            }
        }

        // Links without a new field are removed.
        links = badLinks.iterator();
        while (links.hasNext()) {
            this.links.remove(links.next());
        }
    }

    // Remove any links that reference the given table.
    void removeTableLinks(ITable table)
    throws QueryEngineException {

        List badLinks = new ArrayList();
        Iterator links = this.links.iterator();
        while (links.hasNext()) {
            ILink link = (ILink) links.next();
            if (link.references(table)) {
                badLinks.add(link);
            }
        }
        // remove the links from the report.
        links = badLinks.iterator();
        while (links.hasNext()) {
            this.links.remove(links.next());
        }
    }

    /**
     * Walks every field manager entry and tests whether its query field belongs to the table.
     * Without collecting, it returns true at the first hit. With collecting, it appends every hit
     * without removing duplicates and returns whether the list is non-empty, which also counts
     * anything the list held before the call.
     */
    public boolean findFieldsInUse(ITable table, boolean collectFields, List usedFields)
    throws QueryEngineException {
        FormulaContext2 fieldMgr = this.report.getFieldManager();

        Assertions.check(fieldMgr != null);

        if (collectFields) {
            Assertions.check(usedFields != null);
        }

        int fieldCount = fieldMgr.getFieldCount();

        for (int i=0; i<fieldCount; i++) {
            DatabaseField field = fieldMgr.getField(i).getQueryField();
            if (table.containsField(field)) {
                if (collectFields) {
                    usedFields.add(field);
                } else {
                    return true;
                }
            }
        }

        if (collectFields) {
            return usedFields.size() > 0;
        }
    
        return false;
    }

    /**
     * Installs newTable in oldTable's place and keeps its position. convertJoins clones newTable
     * first, so the given instance is not inserted. The new table tries to take the old alias; if
     * setAlias refuses, the old table is renamed to a replacement alias, or a unique variant of
     * it, and the new table takes that alias. Fields move by replaceTable, the old table is
     * unregistered, and the new one is inserted at its index.
     */
    void replaceFieldTable(ITable oldTable, ITable newTable,
            boolean autolink, boolean convertJoins)
    throws QueryEngineException, DataInterfaceException {

        if ((oldTable == null) || (newTable == null)) {
            throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
        }

        String oldAlias = oldTable.getAlias();
        String oldTableName = oldTable.getName();

        if (convertJoins) {
            try {
                newTable = (ITable) newTable.clone();
            } catch (CloneNotSupportedException e6) {
                LOG.error(e6);
                throw new QueryEngineException(
                    QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
            }
            if (newTable == null) {
                throw new DataInterfaceException(
                    DataInterfaceResources.getFactory(),
                    "ProgrammingError");
            }
        }

        String finalAlias = oldAlias;

        try {
            newTable.setAlias(oldAlias);
        } catch (QueryEngineException e1) {
            // Use the replacement alias offered by the new table.
            String replAlias = newTable.getReplacementAlias(oldAlias);
            if ((replAlias == null) || (replAlias.length() == 0)) {
                throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
            }

            try {
                // changeTableAlias throws when the replacement key is already taken, which
                // switches to a suffixed alias; for example, "Orders_new" in use becomes
                // "Orders_new_1".
                changeTableAlias(oldAlias, replAlias);
            } catch (QueryEngineException e2) {
                // The replacement alias is also in use, generate a
                // non conflicting alias.
                replAlias = makeUniqueAlias(replAlias);
                if ((replAlias == null) || (replAlias.length() == 0)) {
                    throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
                }

                changeTableAlias(oldAlias, replAlias);
            }

            newTable.setAlias(replAlias);

            finalAlias = replAlias;
        }

        replaceTable(oldTable, newTable, false);

        // Unregister any table still registered under the final alias.
        ITable conflict = lookupTableByAlias(finalAlias);
        int conflictIndex = -1;
        if (conflict != null) {
            // The table collection is case insensitive.
            String tableKey = finalAlias.toLowerCase().trim();

            conflictIndex = tables.indexOf(conflict);
            if (conflictIndex >= 0) {
                tables.remove(conflictIndex);
            }
            tablesByAlias.remove(tableKey);
        }

        // add the new table to the report
        insertTable(newTable, false, true, conflictIndex);

        // Repoint any fields that link the old table.
        if (autolink) {
            replaceInSubreports(oldTable, newTable, autolink, convertJoins);
        }
    }


    /**
     * Replaces the table with the given alias by a table or command
     * from the session of the given update info.
     */
    public void changeTableSource(
        String otNameSpec,
        String baseName,
        Map fields,
        String queryOrCmdClause,
        List qeParms,
        SessionUpdateInfo updateInfo)
    throws QueryEngineException, LogOnException, DataInterfaceException {

        // Refresh the table information for the associated session.
        updateInfo.update(LockMode.DEFAULT,
                          false);


        // A non-empty clause builds a COMMAND table named baseName carrying that text, with
        // parameters taken from qeParms. Otherwise the table is looked up on the target connection
        // by baseName, or else by the old table's name, then full name, then alias. If nothing is
        // found, it throws DatabaseTableDoesNotExist.
        ITable oldTable = lookupTableByAlias(otNameSpec);
        ITable newTable = null;
        if ((queryOrCmdClause != null) && (queryOrCmdClause.length() > 0)) {
            newTable = updateInfo.getTableFactory().createTable(baseName, "",
                                                                baseName,
                                                                baseName,
                                                                TableType.COMMAND,
                                                                false);

            newTable.setCommandText(queryOrCmdClause);

            // Create the parameters
            if (qeParms != null) {
                for (int i=0; i<qeParms.size(); i++) {
                    // Any qeParms element that is not a ColumnSpec throws IllegalArgumentException
                    // and stops table creation partway.
                    if (!(qeParms.get(i) instanceof ColumnSpec)) {
                        throw new IllegalArgumentException();
                    }

                    ColumnSpec value = (ColumnSpec) qeParms.get(i);
                    String name = value.getName();
                    String alias = value.getAlias();
                    PopulateOptions dataDefOptions =
                        new PopulateOptions();

                    dataDefOptions.kind = PopulateKind.PARAMETER;
                    dataDefOptions.valueType = value.getType();
                    // The three ColumnSpec flags are passed positionally as the displayLength,
                    // nullable and currency arguments of addParameter.
                    boolean displayLength = value.isFlagInt();
                    boolean nullable = value.isFlagTry();
                    boolean currency = value.isFlagIf();

                    newTable.addParameter(name, alias, ParameterDirection.input,
                        dataDefOptions, displayLength, nullable, currency, value.getValue());
                }
            }
        } else {
            if ((baseName != null) && (baseName.length() > 0)) {
                newTable = updateInfo.findTable(baseName);
            } else if (newTable == null) {
                newTable = updateInfo.findTable(oldTable.getName());
                if (newTable == null) {
                    newTable = updateInfo.findTable(oldTable.getFullName());
                    if (newTable == null) {
                        newTable = updateInfo.findTable(oldTable.getAlias());
                    }
                }
            }

            if (newTable == null) {
                String partialTabName = null;
                if ((baseName != null) && (baseName.length() > 0)) {
                    partialTabName = baseName;
                } else {
                    if (oldTable != null) {
                        partialTabName = oldTable.getFullName();
                    }
                }
                throw new DataInterfaceException(
                    DataInterfaceResources.getFactory(),
                    "DatabaseTableDoesNotExist",
                    partialTabName);
            }
        }

        // The map is keyed by parameter name and holds lists whose first element becomes the
        // value; an empty list falls back to the parameter's default, and parameters missing from
        // the map get no value. A null map installs an empty value collection. The swap itself
        // uses neither autolink nor join conversion.
        ParameterValues newFields = new ParameterValues();
        if (fields != null) {
            // Create values for the parameters that have entries in the map.
            Iterator i = newTable.getParameterFields().iterator();
            while (i.hasNext()) {
                IParameter field = (IParameter) i.next();
                List vals = (List) fields.get(field.getName());

                if (vals == null) {
                    continue;
                }

                ParameterValue parm = this.queryEngineSession.createParameterValue();
                parm.setField(field);
                if (vals.size() > 0) {
                    parm.setValue((GroupPath) vals.get(0));
                } else {
                    parm.setValue(field.getDefaultValue());
                }
                newFields.add(parm);
            }
        }

        newTable.setParameterValues(newFields);
        replaceFieldTable(oldTable, newTable, false, false);
    }

    /**
     * Only database links are accepted. TABLE links search table parameters restricted to INPUT
     * direction, SESSION links search connection parameters, and any other link type leaves the
     * list empty and raises QEParameterFieldDoesNotExist. The first match is used, and a null
     * value falls back to that parameter's default.
     */
    public ParameterValue createParameterValue(SubreportLink link,
                                               GroupPath value)
    throws DataInterfaceException {

        try {
            // This handles only database links.
            if (!link.isDatabaseLink()) {
                Assertions.checkWithMessage(
                    false,
                    "Attempting to create QEParameter value for non-database parameters.");

                throw new DataInterfaceException(
                    DataInterfaceResources.getFactory(),
                    "QEParameterFieldDoesNotExist");
            }

            List qefields = new ArrayList();

            if (link.getLinkType() == LinkType.TABLE) {
                collectFields(link.getFieldName(), qefields, true);
            } else if (link.getLinkType() == LinkType.SESSION) {
                collectFieldsAll(link.getFieldName(), qefields);
            }
            if (qefields.size() == 0) {
                throw new DataInterfaceException(
                    DataInterfaceResources.getFactory(),
                    "QEParameterFieldDoesNotExist");
            }
            // Use the first parameter field.

            IParameter qef = (IParameter) qefields.get(0);
            ParameterValue parm =
                this.queryEngineSession.createParameterValue();

            parm.setField(qef);

            if (value == null) {
                parm.setValue(qef.getDefaultValue());
            } else {
                parm.setValue(value);
            }

            return parm;
        } catch (QueryEngineException qeEx) {
            throw new DataInterfaceException(qeEx);
        }
    }

    /**
     * Helper function for changeTableSource.
     */
    void changeTableConnection(String oldTabName, String oldBaseName,
                         Map fields, String returnedTabName,
                         String returnedBaseName, List qeParms, String dialectName)
    throws QueryEngineException, DataInterfaceException {

        // Locate an old table based on the table alias name.
        ITable oldTable = lookupTableByAlias(oldTabName);
        if (oldTable == null) {
            throw new DataInterfaceException(
                DataInterfaceResources.getFactory(),
                "ProgrammingError");
        }

        Connection targetSession;
        if (returnedTabName.length() == 0) {
            targetSession = oldTable.getConnection();
        } else {
            targetSession = this.queryEngineSession.createConnection();

            targetSession.setServerName(returnedTabName);

            String qeDllName = null;
            if (dialectName != null) {
                qeDllName = dialectName;
            }

            if ((qeDllName == null) || (qeDllName.length() == 0)) {
                // Default to the DLL of the old table.
                qeDllName = oldTable.getConnection().getDllName();
            }

            targetSession.setDllName(qeDllName);
        }

        SessionUpdateInfo newSessionUpdateInfo = new SessionUpdateInfo(this, targetSession);

        changeTableSource(oldTabName, oldBaseName,
                          fields, returnedBaseName,
                          qeParms, newSessionUpdateInfo);
    }

    /**
     * An exactly equal alias is a no-op. A case-only change such as "orders" to "Orders" has the
     * same key, so it skips the conflict check and just re-registers the table. setAlias runs
     * before the map is updated, so a refusal leaves the map unchanged; replaceFieldTable relies
     * on that refusal to try a suffixed alias. The list holds the same object and needs no change.
     */
    void changeTableAlias(String oldAlias, String newAlias)
    throws QueryEngineException, DataInterfaceException {

        if (newAlias.compareTo(oldAlias) == 0) {
            return;
        }

        ITable table = lookupTableByAlias(oldAlias);
        if (table == null) {
            throw new DataInterfaceException(
                DataInterfaceResources.getFactory(),
                "ProgrammingError");
        }

        String oldKey = oldAlias.toLowerCase().trim();
        String newKey = newAlias.toLowerCase().trim();

        if ((newKey.compareTo(oldKey) != 0)
            && (lookupTableByAlias(newAlias) != null)) {
            throw new DataInterfaceException(
                DataInterfaceResources.getFactory(),
                "ProgrammingError");
        }

        table.setAlias(newAlias);

        // The table collection is case insensitive.
        this.tablesByAlias.remove(oldKey);
        this.tablesByAlias.put(newKey, table);

        this.report.getFieldManager();
    }

    /**
     * Tries "_1", "_2" and so on, returning the first alias free under the case-insensitive
     * lookup; for example, "Orders" with "Orders_1" taken yields "Orders_2".
     */
    String makeUniqueAlias(String oldAlias) {
        int suffix = 1;
        while (true) {
            String appendedStr = Integer.toString(suffix++);
            String newName =
                oldAlias + "_" + appendedStr;

            if (lookupTableByAlias(newName) == null) {
                return newName;
            }
        }
    }

    /**
     * Updates the table's connection first, then, when ensureUnique is set, clones it so the
     * caller's instance is not the one added. A clashing alias is replaced by a suffixed one;
     * without ensureUnique, that renames the caller's own table. The table goes in at
     * replacedTabIndex, with -1 appending, and the field manager is refreshed.
     */
    void insertTable(
        ITable table, boolean ensureUnique,
        boolean usedInReport, int replacedTabIndex)
    throws QueryEngineException, LogOnException, DataInterfaceException {

        if (table == null) {
            throw new DataInterfaceException(
                DataInterfaceResources.getFactory(),
                "ProgrammingError");
        }

        applyTableChange(table, false);

        ITable copyTable = table;
        if (ensureUnique) {
            try {
                copyTable = (ITable) table.clone();
            } catch (CloneNotSupportedException e6) {
                LOG.error(e6);
                throw new QueryEngineException(
                    QueryEngineResources.getFactory(),
                    "UnexpectedQueryEngineError");
            }
            if (copyTable == null) {
                throw new DataInterfaceException(
                    DataInterfaceResources.getFactory(),
                    "ProgrammingError");
            }
        }
        Assertions.check(copyTable != null);

        // Determine if the table needs to be changed to avoid conflicts.
        String alias = copyTable.getAlias();
        if (lookupTableByAlias(alias) != null) {
            String name = makeUniqueAlias(alias);

            copyTable.setAlias(name);
        }

        addTableAt(copyTable, replacedTabIndex);

        refreshFields();
    }

    /**
     * Always inserts a clone, appended at the end of the table list.
     */
    void addTableCopy(ITable copyTable)
    throws QueryEngineException, LogOnException, DataInterfaceException {
        insertTable(copyTable, true, true, -1);
    }

    /**
     * Passes the old table's connection, name and alias to each subreport's DataInterface, which
     * replaces its own matching tables. With autoFix true, each of those replacements calls back
     * into this method for that subreport, so nested subreports are handled in turn.
     */
    void replaceInSubreports(ITable oldTable, ITable newTable, boolean autoFix,
            boolean convertJoins)
    throws QueryEngineException, DataInterfaceException {

        // Some safety checking.
        if ((oldTable == null) || (newTable == null)) {
            throw new DataInterfaceException(
                DataInterfaceResources.getFactory(),
                "ProgrammingError");
        }

        String oldTableAlias = oldTable.getAlias();
        String oldTableName = oldTable.getName();

        Connection oldTableSess = oldTable.getConnection();

        int subRptCount = this.report.getSubreportCount();
        for (int s=0; s<subRptCount; s++) {
            ((FieldCollection) this.report.getSubreport(s).getSubreportDefinition())
                .getDataInterface().replaceMatchingTables(oldTableSess,
                                                          oldTableName,
                                                          oldTableAlias,
                                                          newTable,
                                                          autoFix,
                                                          convertJoins);
        }
    }

    /**
     * A missing field manager only triggers an assertion and returns.
     */
    void refreshFields() {
        FormulaContext2 fieldMgr = this.report.getFieldManager();
        if (fieldMgr == null) {
            Assertions.checkWithMessage(false, "fieldMgr == null");
            return;
        }
        fieldMgr.update(false);
    }

    void replaceMatchingTables(Connection oldTableSess,
                         String oldTableName,
                         String oldTableAlias,
                         ITable newTable,
                         boolean autoFix,
                         boolean convertJoins)
    throws QueryEngineException, DataInterfaceException {

        // Matching needs a connection and a non-empty table name, so either missing raises
        // ProgrammingError.
        if (oldTableSess == null || oldTableName.length() == 0) {
            throw new DataInterfaceException(
                DataInterfaceResources.getFactory(),
                "ProgrammingError");
        }

        // Iterates a copy because replaceFieldTable removes and inserts tables in the live list.
        List tables = new ArrayList(getTables(false));
        Iterator ntables = tables.iterator();

        while (ntables.hasNext()) {
            ITable possibleCopy = (ITable) ntables.next();
            // Every table's connection must be a ConnectionImpl. Tables must match by connection
            // and then by both name and alias, ignoring case. Each match receives the same
            // newTable object unless convertJoins makes replaceFieldTable clone it.
            if (!((ConnectionImpl) possibleCopy.getConnection()).isSameConnection(oldTableSess, false)) {
                continue;
            }

            String currentTableName = possibleCopy.getName();
            Assertions.checkWithMessage(currentTableName.length() > 0,
                "Failed Assert: currentTableName.length() > 0");

            String currentAliasName = possibleCopy.getAlias();
            Assertions.checkWithMessage(currentAliasName.length() > 0,
                "Failed Assert: currentAliasName.length() > 0");

            if ((   currentTableName.compareToIgnoreCase(oldTableName) == 0) &&
                    (currentAliasName.compareToIgnoreCase(oldTableAlias) == 0)) {

                replaceFieldTable(possibleCopy,
                                  newTable,
                                  autoFix,
                                  convertJoins);
            }
        }
    }

    /**
     * For each distinct connection that has parameters, collects the user values whose names match
     * that connection's parameter names and hands them to the connection. Connections without
     * parameters are skipped, and entries found in userParmFields must be ParameterValue objects.
     */
    public void setParameterValues(NamedCollection userParmFields)
    throws DataInterfaceException {
        try {
            ParameterValues qeParmFields = new ParameterValues();

            Iterator sessions = getSessions().iterator();
            while (sessions.hasNext()) {
                // Cleared at the top of each pass so one connection's values are not carried into
                // the next.
                qeParmFields.clear();
                Connection sess = (Connection) sessions.next();

                Parameters qefields = sess.getParameters();
                if (qefields.size() == 0) {
                    continue;
                }

                Iterator theirFields = qefields.iterator();
                while (theirFields.hasNext()) {
                    IParameter qeF = (IParameter) theirFields.next();
                    ParameterValue qeP = (ParameterValue) userParmFields.lookup(qeF.getName());

                    if (qeP != null) {
                        qeParmFields.add(qeP);
                    }
                }
                sess.setParameterValues(qeParmFields);
            }
        } catch (QueryEngineException qeEx) {
            throw new DataInterfaceException(qeEx);
        }
    }

    /**
     * Describes a parameter of a command table.
     */
    public static class ColumnSpec {
        private String name;
        private String alias;
        private ValueType type;
        /**
         * changeTableSource passes these three flags, in this order, as the three boolean
         * arguments of addParameter.
         */
        boolean flagInt;
        boolean flagTry;
        boolean flagIf;
        /**
         * Passed to addParameter as the parameter's value.
         */
        GroupPath value;

        public ColumnSpec(String name, String alias, ValueType type,
                      boolean flagInt, boolean flagTry, boolean flagIf, GroupPath value) {
            this.name = name;
            this.alias = alias;
            this.type = type;
            this.flagInt = flagInt;
            this.flagTry = flagTry;
            this.flagIf = flagIf;
            this.value = value;
        }

        public GroupPath getValue() {
            return this.value;
        }

        public String getAlias() {
            return this.alias;
        }

        public String getName() {
            return this.name;
        }

        public boolean isFlagTry() {
            return flagTry;
        }

        public boolean isFlagInt() {
            return flagInt;
        }

        public boolean isFlagIf() {
            return flagIf;
        }

        public ValueType getType() {
            return this.type;
        }
    }

}
