/*
 * Exposes query-engine connections as the QEConnections schema rowset, one row per connection.
 * getSchemaRowsetInfo lists six typed columns and getValue fills a cell by picking the column by
 * its 1-based position. Only IConnection objects pass isValid. The collection is read-only from
 * construction.
 */
package com.jalrolor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.CollectionBase;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.IConnection;
import com.jalrolor.reports.queryengine.QueryEngineException;

public class Connections
extends CollectionBase
implements ISupportSchemaRowset {
    public Connections() {
        // The constructor makes the collection read-only; nothing else in this class touches it.
        this.readOnly = true;
    }

    /**
     * getValue casts every item to IConnection without a further check, so members are expected to
     * pass this test.
     */
    @Override
    protected boolean isValid(Object object) {
        return object instanceof IConnection;
    }

    @Override
    public SchemaRowsetInfo getSchemaRowsetInfo() {
        // The order in which columns are added fixes the numbering getValue uses: the first name
        // added is column 1, so State, added fifth, is read as column 5.
        SchemaRowsetInfo schemaRowsetInfo = new SchemaRowsetInfo();
        schemaRowsetInfo.name = "QEConnections";
        schemaRowsetInfo.description = "";
        schemaRowsetInfo.columnNames.add("DatabaseDriver");
        schemaRowsetInfo.columnTypes.add(ValueType.stringType);
        schemaRowsetInfo.columnNames.add("DatabaseType");
        schemaRowsetInfo.columnTypes.add(ValueType.stringType);
        schemaRowsetInfo.columnNames.add("ServerName");
        schemaRowsetInfo.columnTypes.add(ValueType.stringType);
        schemaRowsetInfo.columnNames.add("ConnectionString");
        schemaRowsetInfo.columnTypes.add(ValueType.stringType);
        schemaRowsetInfo.columnNames.add("State");
        schemaRowsetInfo.columnTypes.add(ValueType.numberType);
        schemaRowsetInfo.columnNames.add("CurrentDirectory");
        schemaRowsetInfo.columnTypes.add(ValueType.stringType);
        return schemaRowsetInfo;
    }

    @Override
    public CrystalValue getValue(Object object, int n, int n2) {
        if (object == null) {
            throw new NullPointerException();
        }
        try {
            IConnection iConnection = (IConnection)object;
            CrystalAssert.assertTrue(n2 == 0);
            switch (n) {
                case 1: {
                    return StringValue.fromString(iConnection.getDatabaseDriverName());
                }
                case 2: {
                    return StringValue.fromString(iConnection.getDatabaseType());
                }
                case 3: {
                    return StringValue.fromString(iConnection.getServerName());
                }
                case 4: {
                    return StringValue.fromString(iConnection.getSource());
                }
                case 5: {
                    // The open state is reported by its numeric code, matching the numberType
                    // declared for State.
                    return NumberValue.fromLong(iConnection.getOpenState().getCode());
                }
                case 6: {
                    return StringValue.fromString(iConnection.getCurrentDirectory());
                }
            }
            // This is reached only for a column number outside 1 to 6; after the assertion the
            // cell is null.
            CrystalAssert.assertTrue(false);
            return null;
        }
        catch (QueryEngineException queryEngineException) {
            // A QueryEngineException from any getter becomes an assertion and a null cell instead
            // of being passed to the caller.
            CrystalAssert.assertTrue(false);
            return null;
        }
    }

    /**
     * Each connection gives one row, whatever object is passed.
     */
    @Override
    public int getValueCount(Object object) {
        return 1;
    }
}
