/*
 * Keeps a query's sort fields, keyed by the unique name of each sort field's underlying field, and
 * presents them as a schema rowset with one row per item. The rowset has two columns: the field
 * name and an ascending flag. Lookup keys come from getNameForObject. remove accepts either the
 * sort field itself or the field it sorts on.
 */
package com.dranetor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.IField;
import com.dranetor.reports.queryengine.ISession;
import com.dranetor.reports.queryengine.ISortField;

public class SortFields extends CollectionWithNameLookup<ISortField> implements ISupportSchemaRowset
{

    public SortFields(ISession session) {
        super(false, true);
    }

    protected String getNameForObject(Object object) {
        IField field = ((ISortField) object).getField();
        // A sort field with no underlying field gets a null key, so it cannot be found by name.
        return field == null? null: field.getUniqueName();
    }

    protected boolean isValidObjectType(Object object) {
        return object instanceof ISortField;
    }

    /**
     * Removing the stored sort field is tried first. If that fails and the argument is an IField,
     * the entry keyed by that field's unique name is removed instead. The method returns true only
     * when something was removed.
     */
    public boolean remove(Object object) {
        if (super.remove(object)) {
            return true;
        }
        if (object instanceof IField) {
            return removeByName(((IField) object).getUniqueName()) != null;
        }
        return false;
    }

    public SchemaRowsetInfo getSchemaRowsetInfo() {
        SchemaRowsetInfo info = new SchemaRowsetInfo();
        info.name = "QESortFields";
        info.description = "";
        info.columnNames.add("FieldName");
        info.columnTypes.add(ValueType.string);
        info.columnNames.add("Ascending");
        info.columnTypes.add(ValueType.bool);
        return info;
    }

    /**
     * Columns are 1-based and there is a single row, so rowIdx must be 0. Column 1 is the field's
     * getName, not the unique name used as the lookup key. Column 2 is the ascending flag. Any
     * other column asserts and yields null.
     */
    public CrystalValue getValue(Object object, int colIdx, int rowIdx) {
        if (object == null) {
            throw new NullPointerException();
        }
        ISortField field = (ISortField) object;
        CrystalAssert.ASSERT(rowIdx == 0);
        switch (colIdx) {
            case 1:
                IField field2 = field.getField();
                return field2 == null? null: StringValue.fromString(field2.getName());
            case 2:
                return BooleanValue.fromBoolean(field.isAscending());
        }
        CrystalAssert.ASSERT(false);
        return null;
    }

    public int getRowCount(Object obj) {
        return 1;
    }

}
