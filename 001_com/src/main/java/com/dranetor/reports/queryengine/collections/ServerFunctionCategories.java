/*
 * Holds server function categories in a name-lookup collection keyed by category name and exposes
 * them as a schema rowset with a single string column carrying that name. Each category yields
 * exactly one row, so getValue accepts only row 0 and column 1.
 */
package com.dranetor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.IServerFunctionCategory;

public class ServerFunctionCategories extends CollectionWithNameLookup<IServerFunctionCategory> implements ISupportSchemaRowset {
    @Override
	protected String getNameForObject(Object object) {
        return ((IServerFunctionCategory)object).getName();
    }

    @Override
	protected boolean isValidObjectType(Object object) {
        return object instanceof IServerFunctionCategory;
    }

    @Override
	public SchemaRowsetInfo getSchemaRowsetInfo() {
        SchemaRowsetInfo info = new SchemaRowsetInfo();
        info.name = "QEServerFunctionCategories";
        info.description = "";
        info.columnNames.add("CategoryName");
        info.columnTypes.add(ValueType.string);
        return info;
    }

    @Override
	public CrystalValue getValue(Object object, int column, int row) {
        if (object == null) {
            throw new NullPointerException();
        }
        IServerFunctionCategory category = (IServerFunctionCategory)object;
        // Row is always 0 here because getRowCount returns 1; column 1 is the only one described
        // by getSchemaRowsetInfo.
        CrystalAssert.ASSERT(row == 0);
        switch (column) {
            case 1: {
                return StringValue.fromString(category.getName());
            }
            default: {
                CrystalAssert.ASSERT(false);
                // Unknown columns assert and yield null rather than throwing.
                return null;
            }
        }
    }

    @Override
	public int getRowCount(Object object) {
        return 1;
    }
}
