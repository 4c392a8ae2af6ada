/*
 * Holds ISortField items in a name-keyed collection, keyed by the full name of each sort field's
 * field, and exposes them as the two-column "QESortFields" schema rowset. An item can be removed
 * either by passing the sort field itself or by passing the IField it sorts on.
 */
package com.jalrolor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.CollectionWithNameLookup;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.IField;
import com.jalrolor.reports.queryengine.ISession;
import com.jalrolor.reports.queryengine.ISortField;

public class SortFields extends CollectionWithNameLookup implements ISupportSchemaRowset
{
    /**
     * The session argument is not stored; only the base-class flags are set.
     */
    public SortFields(final ISession session) {
        super(false, true);
    }
    
    @Override
    protected String getName(final Object i) {
        final IField field = ((ISortField)i).getField();
        // A sort field with no field yields a null key.
        return (field == null) ? null : field.getFullName();
    }
    
    @Override
    protected boolean isValid(final Object i) {
        return i instanceof ISortField;
    }
    
    @Override
    public boolean remove(final Object i) {
        // Removing the sort field object itself is tried first; the argument is treated as an
        // IField only if that fails.
        if (super.remove(i)) {
            return true;
        }
        if (i instanceof IField) {
            final String name = ((IField)i).getFullName();
            // Matches on getFullName, the same key getName produces, and reports success only if
            // an item was actually removed.
            return this.removeByName(name) != null;
        }
        return false;
    }
    
    @Override
    public SchemaRowsetInfo getSchemaRowsetInfo() {
        final SchemaRowsetInfo ret = new SchemaRowsetInfo();
        ret.name = "QESortFields";
        ret.description = "";
        ret.columnNames.add("FieldName");
        ret.columnTypes.add(ValueType.stringType);
        ret.columnNames.add("Ascending");
        ret.columnTypes.add(ValueType.booleanType);
        return ret;
    }
    
    @Override
    public CrystalValue getValue(final Object source, final int i, final int index) {
        if (source == null) {
            throw new NullPointerException();
        }
        final ISortField sortField = (ISortField)source;
        CrystalAssert.assertTrue(index == 0);
        switch (i) {
            case 2: {
                // The rowset reports ascending order, so the stored descending flag is inverted.
                return BooleanValue.fromBoolean(!sortField.isDescending());
            }
            case 1: {
                final IField field = sortField.getField();
                // This column uses getName, not the full name used as the collection key; a sort
                // field with no field gives null.
                return (field == null) ? null : StringValue.fromString(field.getName());
            }
            default: {
                CrystalAssert.assertTrue(false);
                return null;
            }
        }
    }
    
    @Override
    public int getValueCount(final Object source) {
        return 1;
    }
}
