package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.common.collections.NamedCollection;
import java.util.ArrayList;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.ServerFunction;
import com.dranetor.reports.queryengine.FunctionArgument;

/**
 * Exposes server functions as the "QEServerFunctions" table, one row per argument.
 */
public class ServerFunctionModel extends NamedCollection implements TabularData
{
	public ServerFunctionModel() {
		super(false, true);
	}

	protected String getElementName(Object obj) {
		return (((ServerFunction) obj).getFunctionName());
	}
	
	protected boolean accepts(Object value)	{
		return (value instanceof ServerFunction);
	}

	public TableInfo getTableInfo()
	{
		TableInfo info = new TableInfo();
		info.name = "QEServerFunctions";
		info.description = "";

		info.columnNames.add("CategoryName");
		info.columnTypes.add(ValueType.STRING);

		info.columnNames.add("FunctionName");
		info.columnTypes.add(ValueType.STRING);

		info.columnNames.add("ReturnType");
		info.columnTypes.add(ValueType.NUMBER);

		info.columnNames.add("ArgumentOrdinal");
		info.columnTypes.add(ValueType.NUMBER);

		info.columnNames.add("ArgumentName");
		info.columnTypes.add(ValueType.STRING);

		info.columnNames.add("ArgumentType");
		info.columnTypes.add(ValueType.NUMBER);
		
		return info;
	}

	/**
	 * The row selects the argument; the function-level columns repeat on each row. Rows past the
	 * argument list yield null for the argument columns.
	 */
	public Value getValue(Object value, int column, int row)
	{
		if (value == null)
			throw new NullPointerException();

		ServerFunction fn = (ServerFunction) value;
		Assert.assertTrue(row == 0);

		// retrieve the value
		switch (column) {
		case 1:	// CategoryName
			return StringValue.fromString(fn.getCategoryName());
		case 2: // FunctionName
			return StringValue.fromString(fn.getFunctionName());
		case 3:	// ReturnType
			return NumberValue.fromLong(fn.getReturnType().getCode());
		case 4: // ArgumentOrdinal
			// Ordinal is 1-based: row 0 gives 1.
			return NumberValue.fromLong(row + 1);
		case 5: // ArgumentName
			ArrayList arguments = fn.getArguments();
			if (row >= arguments.size())
				return null;
			FunctionArgument arg = (FunctionArgument) arguments.get(row);
			return StringValue.fromString(arg.getName());
		case 6: // ArgumentType
			arguments = fn.getArguments();
			if (row >= arguments.size())
				return null;
			arg = (FunctionArgument) arguments.get(row);
			return NumberValue.fromLong(arg.getType().getCode());
		default:
			Assert.assertTrue(false);
			return null;
		}
	}

	/**
	 * A function with no arguments still reports one row, so its function-level columns appear
	 * once.
	 */
	public int getRowCount(Object value)
	{
		if (value == null)
			throw new NullPointerException();

		ServerFunction fn = (ServerFunction) value;
		int size = fn.getArguments().size();
		return (size > 0 ? size : 1);
	}
}
