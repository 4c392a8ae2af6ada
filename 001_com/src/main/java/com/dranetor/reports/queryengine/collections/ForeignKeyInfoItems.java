package com.dranetor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.CollectionBase;
import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.IField;
import com.dranetor.reports.queryengine.IForeignKeyInfo;
import com.dranetor.reports.queryengine.ITable;

/**
 * The <code>ForeignKeyInfoItems</code> class contains a collection of
 * {@link com.dranetor.reports.queryengine.IForeignKeyInfo IForeignKeyInfo} objects
 * 
 */
public class ForeignKeyInfoItems extends CollectionBase<IForeignKeyInfo> implements
        ISupportSchemaRowset {
    /**
     * Overridden by subclasses/interface implementors to add additional restrictions.
     * 
     * @param obj
     * @return true if obj is valid
     */
    protected boolean isValidObjectType(final Object obj) {
        return obj instanceof IForeignKeyInfo;
    }

    /**
     * Gets name to be used for <code>getSchemaRowset</code> calls.
     * 
     * @return name to be used for <code>getSchemaRowset</code> calls
     */
    public SchemaRowsetInfo getSchemaRowsetInfo() {
        final SchemaRowsetInfo schemaRowsetInfo = new SchemaRowsetInfo();
        schemaRowsetInfo.name = "QEForeignKeyInfoItems";
        schemaRowsetInfo.description = "";
        schemaRowsetInfo.columnNames.add("PrimaryKeyName");
        schemaRowsetInfo.columnTypes.add(ValueType.string);
        schemaRowsetInfo.columnNames.add("ForeignKeyName");
        schemaRowsetInfo.columnTypes.add(ValueType.string);
        schemaRowsetInfo.columnNames.add("PrimaryKeyTable");
        schemaRowsetInfo.columnTypes.add(ValueType.string);
        schemaRowsetInfo.columnNames.add("ForeignKeyTable");
        schemaRowsetInfo.columnTypes.add(ValueType.string);
        schemaRowsetInfo.columnNames.add("Ordinal");
        schemaRowsetInfo.columnTypes.add(ValueType.int32u);
        schemaRowsetInfo.columnNames.add("PrimaryKeyField");
        schemaRowsetInfo.columnTypes.add(ValueType.string);
        schemaRowsetInfo.columnNames.add("ForeignKeyField");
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
        final IForeignKeyInfo foreignKeyInfo = (IForeignKeyInfo) object;
        switch (columnIndex) {
        case 1: {
            return StringValue.fromString(foreignKeyInfo.getPrimaryKeyName());
        }
        case 2: {
            return StringValue.fromString(foreignKeyInfo.getForeignKeyName());
        }
        case 3: {
            final ITable table = foreignKeyInfo.getPrimaryTable();
            return (table == null) ? null : StringValue.fromString(table.getAlias());
        }
        case 4: {
            final ITable table = foreignKeyInfo.getForeignTable();
            return (table == null) ? null : StringValue.fromString(table.getAlias());
        }
        case 5: {
            // Ordinal is 1-based: row 0 gives 1.
            return NumberValue.fromLong(rowIndex + 1);
        }
        case 6: {
            final ICollectionBase fields = foreignKeyInfo.getPrimaryFields();
            // The key field lists may differ in length, so indexes past the end give null rather
            // than throwing.
            if (rowIndex >= fields.size()) {
                return null;
            }
            return StringValue.fromString(((IField) fields.get(rowIndex)).getName());
        }
        case 7: {
            final ICollectionBase fields = foreignKeyInfo.getForeignFields();
            if (rowIndex >= fields.size()) {
                return null;
            }
            return StringValue.fromString(((IField) fields.get(rowIndex)).getName());
        }
        default: {
            CrystalAssert.ASSERT(false);
            return null;
        }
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
        if (object == null) {
            throw new NullPointerException();
        }
        final IForeignKeyInfo foreignKeyInfo = (IForeignKeyInfo) object;
        final int int1 = foreignKeyInfo.getPrimaryFields().size();
        final int int2 = foreignKeyInfo.getForeignFields().size();
        CrystalAssert.ASSERT(int1 == int2);
        // Uses the shorter of the two field lists, for example 3 primary and 2 foreign fields
        // gives 2 rows. A key with no fields still reports one row, so its names and tables get
        // listed.
        int count = (int1 < int2) ? int1 : int2;
        if (count == 0) {
            count = 1;
        }
        return count;
    }
}
