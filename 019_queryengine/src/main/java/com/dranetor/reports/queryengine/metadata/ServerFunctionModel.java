/*
 * Keeps IServerFunction objects keyed by name and publishes them as the QEServerFunctions schema
 * rowset. Each function spans one row per argument, with at least one row. The category, name and
 * return type repeat on every row, while the ordinal, argument name and argument type vary with
 * the row. Types are emitted as the integer from value().
 */
package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.IServerFunction;
import com.dranetor.reports.queryengine.IServerFunctionArgument;
import com.dranetor.reports.queryengine.collections.ISupportSchemaRowset;

public class ServerFunctionModel extends CollectionWithNameLookup implements ISupportSchemaRowset
{
	public ServerFunctionModel() {
		// Fixed values false and true are passed to the base collection.
		super(false, true);
	}

	protected String getNameForObject(Object obj) {
		return (((IServerFunction) obj).getName());
	}
	
	protected boolean isValidObjectType(Object value)	{
		return (value instanceof IServerFunction);
	}

	public SchemaRowsetInfo getSchemaRowsetInfo()
	{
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

	public CrystalValue getValue(Object value, int column, int row)
	{
		if (value == null)
			throw new NullPointerException();

		IServerFunction fn = (IServerFunction) value;
		// Row may exceed zero here, unlike in the single-row models, because getRowCount can
		// return more than one.
		Assert.assertTrue(row >= 0);

		// retrieve the value
		switch (column) {
		case 1:	// CategoryName
			return StringValue.fromString(fn.getCategoryName());
		case 2: // FunctionName
			return StringValue.fromString(fn.getName());
		case 3:	// ReturnType
			return NumberValue.fromLong(fn.getReturnType().value());
		case 4: // ArgumentOrdinal
			return NumberValue.fromLong(row + 1);
		case 5: // ArgumentName
			ICollectionBase arguments = fn.getArguments();
			// A function with no arguments still has one row; this check gives that row a null
			// argument name, while ArgumentOrdinal still reports 1.
			if (row >= arguments.size())
				return null;
			IServerFunctionArgument arg = (IServerFunctionArgument) arguments.get(row);
			return StringValue.fromString(arg.getName());
		case 6: // ArgumentType
			arguments = fn.getArguments();
			if (row >= arguments.size())
				return null;
			arg = (IServerFunctionArgument) arguments.get(row);
			return NumberValue.fromLong(arg.getType().value());
		default:
			Assert.assertTrue(false);
			return null;
		}
	}

	/**
	 * A function with two arguments has rows 0 and 1; a function with none has row 0 alone.
	 */
	public int getRowCount(Object value)
	{
		if (value == null)
			throw new NullPointerException();

		IServerFunction fn = (IServerFunction) value;
		int size = fn.getArguments().size();
		return (size > 0 ? size : 1);
	}
}
