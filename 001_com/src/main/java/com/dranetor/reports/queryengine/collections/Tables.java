/*
 * Caches a connection's tables lazily, keyed by qualified name. get(String) checks the cache and,
 * on a miss, asks the connection through findTable and caches the result. size, iterator and
 * get(int) first call fetchAllTables, which lists every table once from the open connection and
 * merges the list with tables already cached by name lookups. Before any table is added,
 * ensureTableName gives it a quoted alias taken from its table name when it has none. The same
 * collection serves as a schema rowset of ten columns per table.
 */
package com.dranetor.reports.queryengine.collections;

import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.Connection;
import com.dranetor.reports.queryengine.ITable;

import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Tables extends CollectionWithNameLookup<ITable> implements ISupportSchemaRowset
{

    private Connection connection = null;
    /**
     * Becomes true after one listing pass has run, even if the connection threw. It stays false
     * when the connection was closed, so a later call retries the listing.
     */
    private boolean allFetched = false;

    private static final Logger LOG =
        LogManager.getLogger("com.dranetor.reports.queryengine");

    public Tables(Connection connection) {
        this.connection = connection;
        readOnly = true;
    }

    protected String getNameForObject(Object object) {
        return ((ITable) object).getQualifiedName();
    }

    protected boolean isValidObjectType(Object object) {
        return object instanceof ITable;
    }

    /**
     * The full fetch comes first so the count covers all tables, not only those already looked up
     * by name.
     */
    public int size() {
        fetchAllTables();
        return super.size();
    }

    public Iterator<ITable> iterator() {
        fetchAllTables();
        return super.iterator();
    }

    public ITable get(int index) {
        fetchAllTables();
        return super.get(index);
    }

    /**
     * On a cache miss the connection resolves the requested name. The found table is then checked
     * again under its qualified name, because that can differ from the name asked for, and it is
     * added only if still absent; this avoids a duplicate. The assert states that after a full
     * fetch every table should already be cached. A QueryEngineException yields null.
     */
    public ITable get(String name) {
        ITable table = super.getByName(name);
        if (table != null) {
            return table;
        }
        try {
            table = this.connection.findTable(name);
            if (table == null) {
                return null;
            }
            if (super.getByName(table.getQualifiedName()) == null) {
                CrystalAssert.ASSERT(!this.allFetched);
                ensureTableName(table);
                addItem(table);
            }
            return table;
        }
        catch (QueryEngineException e) {
            CrystalAssert.ASSERT(false);
        }
        return null;
    }

    protected void fetchAllTables() {
        if (this.allFetched) {
            return;
        }
        if (LOG.isInfoEnabled()) {
            LOG.info("fetchAllTables from connection ");
        }
        // Emptiness is captured before the listing starts. If the cache began empty, every listed
        // table is added with no duplicate check. Otherwise each table is first looked up through
        // get, which on a miss asks the connection and caches the table itself, so a non-null
        // result skips the add here.
        boolean isEmpty = super.size() == 0;
        // With the connection closed, the method returns without setting allFetched.
        if (!this.connection.isOpen()) {
            return;
        }
        try {
            for (ITable table : this.connection.listTables()) {
                if (table == null) {
                    CrystalAssert.ASSERT(false);
                }
                else {
                    if (!isEmpty) {
                        String qualifiedName = table.getQualifiedName();
                        CrystalAssert
                            .ASSERT(qualifiedName != null && qualifiedName.length() > 0);
                        ITable existingTable = get(qualifiedName);
                        if (LOG.isInfoEnabled()) {
                            String logstr = "";
                            if (existingTable != null) {
                                logstr += " Failure:Already Exist";
                            }
                            else {
                                logstr += " Successful";
                            }
                            LOG.info("fetchAllTables -- add table "
                                + qualifiedName + logstr);
                        }
                        if (existingTable != null) {
                            continue;
                        }
                    }
                    ensureTableName(table);
                    addItem(table);
                }
            }
        }
        catch (QueryEngineException e) {
            CrystalAssert.ASSERT(false);
        }
        // Set even after an exception, so a failed listing is not retried.
        this.allFetched = true;
    }

    /**
     * A non-empty alias is kept as it is. Otherwise the alias becomes quoteName(tableName); for
     * example, a table named Orders with no alias gets table.quoteName("Orders"). A missing or
     * empty table name asserts and leaves the alias unset.
     */
    protected void ensureTableName(ITable table) {
        String tableAlias = table.getAlias();
        if (tableAlias != null && tableAlias.length() > 0) {
            return;
        }
        String tableName = table.getTableName();
        if (tableName == null || tableName.length() == 0) {
            CrystalAssert.ASSERT(false);
            return;
        }
        table.setAlias(table.quoteName(tableName));
    }

    public SchemaRowsetInfo getSchemaRowsetInfo() {
        SchemaRowsetInfo info = new SchemaRowsetInfo();
        info.name = "QETables";
        info.description = "";
        info.columnNames.add("Name");
        info.columnTypes.add(ValueType.string);
        info.columnNames.add("QualifiedName");
        info.columnTypes.add(ValueType.string);
        info.columnNames.add("Qualifiers");
        info.columnTypes.add(ValueType.string);
        info.columnNames.add("Description");
        info.columnTypes.add(ValueType.string);
        info.columnNames.add("Alias");
        info.columnTypes.add(ValueType.string);
        info.columnNames.add("Type");
        info.columnTypes.add(ValueType.int32s);
        info.columnNames.add("IsFlat");
        info.columnTypes.add(ValueType.bool);
        info.columnNames.add("IsLinkable");
        info.columnTypes.add(ValueType.bool);
        info.columnNames.add("RowsetCommandText");
        info.columnTypes.add(ValueType.string);
        info.columnNames.add("ExternalIndexes");
        info.columnTypes.add(ValueType.string);
        return info;
    }

    public int getRowCount(Object obj) {
        return 1;
    }

    /**
     * Columns are 1-based with one row per table. Column 3 joins the primary key names with ", ",
     * so {"ID","Code"} becomes "ID, Code", and it is null when there are none. Columns 7 and 8
     * come from isUpdatable and isSelectable. Column 10 comes from getName.
     */
    public CrystalValue getValue(Object object, int colIdx, int rowIdx) {
        if (object == null) {
            throw new NullPointerException();
        }
        ITable table = (ITable) object;
        CrystalAssert.ASSERT(rowIdx == 0);
        switch (colIdx) {
            case 1:
                return StringValue.fromString(table.getTableName());
            case 2:
                return StringValue.fromString(table.getQualifiedName());
            case 3:
                String[] names = table.getPrimaryKeyNames();
                if (names != null && names.length != 0) {
                    String commaSeparatedNames = "";
                    for (int i = 0; i < names.length; i++) {
                        if (i != 0) {
                            commaSeparatedNames += ", ";
                        }
                        commaSeparatedNames += names[i];
                    }
                    return StringValue.fromString(commaSeparatedNames);
                }
                return null;
            case 4:
                return StringValue.fromString(table.getDescription());
            case 5:
                return StringValue.fromString(table.getAlias());
            case 6:{
                    // The type code is widened to long because NumberValue is built from a long.
                    long value = table.getType().getCode();
                    return NumberValue.fromLong(value);
                }
            case 7:
                return BooleanValue.fromBoolean(table.isUpdatable());
            case 8:
                return BooleanValue.fromBoolean(table.isSelectable());
            case 9:
                return StringValue.fromString(table.getCommandText());
            case 10:
                return StringValue.fromString(table.getName());
        }
        CrystalAssert.ASSERT(false);
        return null;
    }

}
