/*
 * Keeps ITable objects in a name-keyed collection and exposes them as the "QETables" schema
 * rowset. Each table is stored and looked up under the value of its getOwner. getSchemaRowsetInfo
 * declares ten columns, and getValue maps a column number from 1 to 10 to one table property.
 * getValueCount reports one value per table, so the value index passed to getValue is expected to
 * be 0. reset is empty here and is overridden by Tables.
 */
package com.jalrolor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.CollectionWithNameLookup;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.ITable;

public class SimpleTables extends CollectionWithNameLookup implements ITables, ISupportSchemaRowset
{
    @Override
    protected String getName(Object i) {
        // The owner string is the lookup key, so getByName expects an owner value, not the table
        // name.
        return ((ITable)i).getOwner();
    }
    
    @Override
    protected boolean isValid(Object item) {
        return item instanceof ITable;
    }
    
    @Override
    public void reset() {
    }
    
    @Override
    public SchemaRowsetInfo getSchemaRowsetInfo() {
        // Column names and column types are appended in pairs so that list positions line up; a
        // new column needs an entry in both lists and a matching case in getValue.
        final SchemaRowsetInfo ret = new SchemaRowsetInfo();
        ret.name = "QETables";
        ret.description = "";
        ret.columnNames.add("Name");
        ret.columnTypes.add(ValueType.stringType);
        ret.columnNames.add("QualifiedName");
        ret.columnTypes.add(ValueType.stringType);
        ret.columnNames.add("Qualifiers");
        ret.columnTypes.add(ValueType.stringType);
        ret.columnNames.add("Description");
        ret.columnTypes.add(ValueType.stringType);
        ret.columnNames.add("Alias");
        ret.columnTypes.add(ValueType.stringType);
        ret.columnNames.add("Type");
        ret.columnTypes.add(ValueType.numberType);
        ret.columnNames.add("IsFlat");
        ret.columnTypes.add(ValueType.booleanType);
        ret.columnNames.add("IsLinkable");
        ret.columnTypes.add(ValueType.booleanType);
        ret.columnNames.add("RowsetCommandText");
        ret.columnTypes.add(ValueType.stringType);
        ret.columnNames.add("ExternalIndexes");
        ret.columnTypes.add(ValueType.stringType);
        return ret;
    }
    
    @Override
    public CrystalValue getValue(final Object source, final int i, final int index) {
        // A null row is rejected before the cast; a source that is not an ITable fails the cast
        // with ClassCastException.
        if (source == null) {
            throw new NullPointerException();
        }
        final ITable table = (ITable)source;
        // Only index 0 exists, because getValueCount returns 1.
        CrystalAssert.assertTrue(index == 0);
        switch (i) {
            case 1: {
                return StringValue.fromString(table.getTableName());
            }
            case 2: {
                return StringValue.fromString(table.getOwner());
            }
            case 5: {
                return StringValue.fromString(table.getQualifiedName());
            }
            case 6: {
                return NumberValue.fromLong(table.getTableType().getCode());
            }
            case 7: {
                return BooleanValue.fromBoolean(table.isSelectable());
            }
            case 8: {
                return BooleanValue.fromBoolean(table.isUpdatable());
            }
            case 4: {
                return StringValue.fromString(table.getDisplayName());
            }
            case 10: {
                return StringValue.fromString(table.getOriginalName());
            }
            case 9: {
                return StringValue.fromString(table.getAlias());
            }
            case 3: {
                // Primary key names are joined with ", " in array order, e.g. {"ID", "REGION"}
                // gives "ID, REGION". A null or empty array yields a null value, not an empty
                // string.
                final String[] pks = table.getPrimaryKeyNames();
                if (pks != null && pks.length != 0) {
                    String val = "";
                    for (int pkLoop = 0; pkLoop < pks.length; ++pkLoop) {
                        if (pkLoop != 0) {
                            val += ", ";
                        }
                        val += pks[pkLoop];
                    }
                    return StringValue.fromString(val);
                }
                return null;
            }
            default: {
                // An unknown column number trips the assertion and then yields null.
                CrystalAssert.assertTrue(false);
                return null;
            }
        }
    }
    
    @Override
    public int getValueCount(final Object source) {
        // There is one value per table, which is why getValue insists on index 0.
        return 1;
    }
}
