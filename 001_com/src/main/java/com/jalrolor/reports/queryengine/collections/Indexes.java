/*
 * Keeps indexes in a name-indexed collection and publishes them as the QEIndexes schema rowset,
 * where each index spans one row per indexed field. The name, the table and the two flags repeat
 * on every row of an index, while Ordinal and FieldName follow the row number. clone gives a copy
 * filled with clones of each Index.
 */
package com.jalrolor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.CollectionWithNameLookup;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.IField;
import com.jalrolor.reports.queryengine.IIndex;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.Index;
import com.jalrolor.reports.queryengine.QueryEngineException;

public class Indexes
extends CollectionWithNameLookup
implements ISupportSchemaRowset {
    public Indexes() {
    }

    /**
     * Both flags go straight to the CollectionWithNameLookup constructor.
     */
    public Indexes(boolean bl, boolean bl2) {
        super(bl, bl2);
    }

    @Override
    protected String getName(Object object) {
        return ((IIndex)object).getName();
    }

    @Override
    protected boolean isValid(Object object) {
        return object instanceof IIndex;
    }

    @Override
    public SchemaRowsetInfo getSchemaRowsetInfo() {
        // Column order fixes getValue's numbering, so FieldName, added sixth, is column 6.
        SchemaRowsetInfo schemaRowsetInfo = new SchemaRowsetInfo();
        schemaRowsetInfo.name = "QEIndexes";
        schemaRowsetInfo.description = "";
        schemaRowsetInfo.columnNames.add("Name");
        schemaRowsetInfo.columnTypes.add(ValueType.stringType);
        schemaRowsetInfo.columnNames.add("TableName");
        schemaRowsetInfo.columnTypes.add(ValueType.stringType);
        schemaRowsetInfo.columnNames.add("IsPrimaryKey");
        schemaRowsetInfo.columnTypes.add(ValueType.booleanType);
        schemaRowsetInfo.columnNames.add("HasUniqueValues");
        schemaRowsetInfo.columnTypes.add(ValueType.booleanType);
        schemaRowsetInfo.columnNames.add("Ordinal");
        schemaRowsetInfo.columnTypes.add(ValueType.int32sType);
        schemaRowsetInfo.columnNames.add("FieldName");
        schemaRowsetInfo.columnTypes.add(ValueType.stringType);
        return schemaRowsetInfo;
    }

    @Override
    public CrystalValue getValue(Object object, int n, int n2) {
        if (object == null) {
            throw new NullPointerException();
        }
        IIndex iIndex = (IIndex)object;
        switch (n) {
            case 1: {
                return StringValue.fromString(iIndex.getName());
            }
            case 2: {
                ITable iTable = iIndex.getTable();
                // A missing table gives a null cell.
                return iTable == null ? null : StringValue.fromString(iTable.getTableName());
            }
            case 3: {
                return BooleanValue.fromBoolean(iIndex.isPrimaryKey());
            }
            case 4: {
                return BooleanValue.fromBoolean(iIndex.hasUniqueValues());
            }
            case 5: {
                // Ordinal counts from 1, so row 0 reports 1.
                return NumberValue.fromLong(n2 + 1);
            }
            case 6: {
                try {
                    ICollectionBase iCollectionBase = iIndex.getFields();
                    // An index with no fields still has one row. That row reaches here with n2 0,
                    // which is past the end, so the cell is null.
                    return n2 >= iCollectionBase.size() ? null : StringValue.fromString(((IField)iCollectionBase.get(n2)).getName());
                }
                catch (QueryEngineException queryEngineException) {
                    // A failure to read the fields becomes an assertion and a null cell.
                    CrystalAssert.assertTrue(false);
                    return null;
                }
            }
        }
        CrystalAssert.assertTrue(false);
        return null;
    }

    @Override
    public int getValueCount(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
        IIndex iIndex = (IIndex)object;
        try {
            int n = iIndex.getFields().size();
            // An index with no fields still gets one row, and one with three fields gets three.
            return n > 0 ? n : 1;
        }
        catch (QueryEngineException queryEngineException) {
            CrystalAssert.assertTrue(false);
            // If the fields cannot be read, one row is reported after the assertion.
            return 1;
        }
    }

    @Override
    synchronized public Object clone() {
        // The shallow clone is emptied and refilled with a copy of each index, with read-only off
        // until the end.
        Indexes indexes = (Indexes)super.clone();
        indexes.readOnly = false;
        indexes.clear();
        // Each member is cast to the concrete Index class so that its clone method can be called.
        for (Index index2 : (Iterable<Index>) this) {
            Index index;
            index = null;
            try {
                Index index3 = (Index)index2.clone();
                index = index3;
            }
            catch (CloneNotSupportedException cloneNotSupportedException) {
                // A member that cannot be cloned makes the whole clone return null.
                return null;
            }
            indexes.addItem(index);
        }
        indexes.readOnly = this.readOnly;
        return indexes;
    }
}
