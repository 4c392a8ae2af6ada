package com.dranetor.reports.queryengine.collections;

import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.CollectionBase;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.IConnection;

/**
 * The <code>Connections</code> class contains a collection of
 * {@link com.dranetor.reports.queryengine.IConnection IConnection} objects
 * 
 */
public class Connections extends CollectionBase<IConnection> implements
        ISupportSchemaRowset {
    /**
     * Constructs a <code>Connections</code> object with default values
     */
    public Connections() {
        super();
        // Starts read-only, so callers have to clear readOnly before adding connections.
        this.readOnly = true;
    }

    /**
     * Overridden by subclasses/interface implementors to add additional restrictions.
     * 
     * @param obj
     * @return true if obj is valid
     */
    protected boolean isValidObjectType(final Object obj) {
        return obj instanceof IConnection;
    }

    /**
     * Gets name to be used for <code>getSchemaRowset</code> calls.
     * 
     * @return name to be used for <code>getSchemaRowset</code> calls
     */
    public SchemaRowsetInfo getSchemaRowsetInfo() {
        final SchemaRowsetInfo schemaRowsetInfo = new SchemaRowsetInfo();
        schemaRowsetInfo.name = "QEConnections";
        schemaRowsetInfo.description = "";
        // Column order here decides the 1-based columnIndex used in getValue.
        schemaRowsetInfo.columnNames.add("DatabaseDriver");
        schemaRowsetInfo.columnTypes.add(ValueType.string);
        schemaRowsetInfo.columnNames.add("DatabaseType");
        schemaRowsetInfo.columnTypes.add(ValueType.string);
        schemaRowsetInfo.columnNames.add("ServerName");
        schemaRowsetInfo.columnTypes.add(ValueType.string);
        schemaRowsetInfo.columnNames.add("ConnectionString");
        schemaRowsetInfo.columnTypes.add(ValueType.string);
        schemaRowsetInfo.columnNames.add("State");
        schemaRowsetInfo.columnTypes.add(ValueType.int32s);
        schemaRowsetInfo.columnNames.add("CurrentDirectory");
        schemaRowsetInfo.columnTypes.add(ValueType.string);
        return schemaRowsetInfo;
    }

    /**
     * Gets the value of specified <code>columnIndex</code> in the row corresponding to specified
     * <code>object</code>
     * 
     * @param object
     * @param columnIndex
     * @param rowIndex
     * @return value of specified <code>columnIndex</code> in the row corresponding to specified
     *         <code>object</code>
     */
    public CrystalValue getValue(final Object object, final int columnIndex,
            final int rowIndex) {
        if (object == null) {
            throw new NullPointerException();
        }
        try {
            final IConnection connection = (IConnection) object;
            // Every connection gives exactly one row, as getRowCount returns 1, so only rowIndex 0
            // is valid.
            CrystalAssert.ASSERT(rowIndex == 0);
            switch (columnIndex) {
            // The values follow the column names declared above, so the two have to be changed
            // together.
            case 1:
                return StringValue.fromString(connection.getDatabaseDriverName());
            case 2:
                return StringValue.fromString(connection.getDatabaseType());
            case 3:
                return StringValue.fromString(connection.getServerName());
            case 4:
                return StringValue.fromString(connection.getConnectionString());
            case 5:
                return NumberValue.fromLong(connection.getOpenState().getValue());
            case 6:
                return StringValue.fromString(connection.getCurrentDirectory());
            default:
                CrystalAssert.ASSERT(false);
                return null;
            }
        } catch (LogonFailureException ex1) {
            assert(false);// exception not expected!!!
            return null;
        } catch (QueryEngineException ex2) {
            assert(false);// exception not expected!!!
            return null;
        }
    }

    /**
     * Gets the number of rows that will result from calling <code>getValue</code> for each
     * <code>columnIndex</code> over the range <code>0</code> to column count, and for each row
     * index in range <code>0</code> to this value.
     * 
     * @param object
     * @return number of rows
     */
    public int getRowCount(final Object object) {
        return 1;
    }
}
