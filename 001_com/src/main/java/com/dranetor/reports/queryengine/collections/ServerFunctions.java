/*
 * Holds server functions in a case-insensitive, unique name-lookup collection and exposes them as
 * a schema rowset. Each function expands to one row per argument, with the function's category,
 * name and return type repeated on every row and the argument's ordinal, name and type beside
 * them. getRowCount fixes how many rows getValue may be asked for, and a function without
 * arguments still gets one row.
 */
package com.dranetor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.IServerFunction;
import com.dranetor.reports.queryengine.IServerFunctionArgument;

public class ServerFunctions extends CollectionWithNameLookup<IServerFunction> implements ISupportSchemaRowset {
    public ServerFunctions() {
        // Passes false for case sensitivity and true for uniqueness, the order in which
        // RowsetColumns forwards its two flags.
        super(false, true);
    }

    @Override
	protected String getNameForObject(Object object) {
        return ((IServerFunction)object).getName();
    }

    @Override
	protected boolean isValidObjectType(Object object) {
        return object instanceof IServerFunction;
    }

    @Override
	public SchemaRowsetInfo getSchemaRowsetInfo() {
        // The six columns listed here are addressed in getValue by their 1-based position in this
        // order.
        SchemaRowsetInfo info = new SchemaRowsetInfo();
        info.name = "QEServerFunctions";
        info.description = "";
        info.columnNames.add("CategoryName");
        info.columnTypes.add(ValueType.string);
        info.columnNames.add("FunctionName");
        info.columnTypes.add(ValueType.string);
        info.columnNames.add("ReturnType");
        info.columnTypes.add(ValueType.int32s);
        info.columnNames.add("ArgumentOrdinal");
        info.columnTypes.add(ValueType.int32s);
        info.columnNames.add("ArgumentName");
        info.columnTypes.add(ValueType.string);
        info.columnNames.add("ArgumentType");
        info.columnTypes.add(ValueType.int32s);
        return info;
    }

    @Override
	public CrystalValue getValue(Object object, int column, int row) {
        if (object == null) {
            throw new NullPointerException();
        }
        IServerFunction function = (IServerFunction)object;
        // The valid row range comes from getRowCount, so it depends on the argument count.
        CrystalAssert.ASSERT(row >= 0 && row < getRowCount(function));
        switch (column) {
            case 1: {
                return StringValue.fromString(function.getCategoryName());
            }
            case 2: {
                return StringValue.fromString(function.getName());
            }
            case 3: {
                return NumberValue.fromLong(function.getReturnType().value());
            }
            case 4: {
                // The ordinal is the 1-based row: three arguments give ordinals 1, 2 and 3; a
                // function without arguments still reports ordinal 1 on its single row.
                return NumberValue.fromLong(row + 1);
            }
            case 5: {
                ICollectionBase arguments = function.getArguments();
                // With no arguments, row 0 is past the end of the empty list, so the argument
                // columns return null.
                if (row >= arguments.size()) {
                    return null;
                }
                return StringValue.fromString(((IServerFunctionArgument)arguments.get(row)).getName());
            }
            case 6: {
                ICollectionBase arguments = function.getArguments();
                if (row >= arguments.size()) {
                    return null;
                }
                return NumberValue.fromLong(((IServerFunctionArgument)arguments.get(row)).getType().value());
            }
            default: {
                CrystalAssert.ASSERT(false);
                return null;
            }
        }
    }

    @Override
	public int getRowCount(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
        int argumentCount = ((IServerFunction)object).getArguments().size();
        // At least one row is returned so that functions without arguments still appear in the
        // rowset.
        return argumentCount > 0 ? argumentCount : 1;
    }
}
