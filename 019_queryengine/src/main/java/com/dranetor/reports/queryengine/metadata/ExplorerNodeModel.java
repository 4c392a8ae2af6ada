/*
 * Exposes a collection of QueryRecordSource nodes as the QEExplorerNodes schema rowset with four
 * columns. getSchemaRowsetInfo fixes the column names and types in order, and getValue answers
 * column n, counted from 1, with the n-th declared column for the given node. Each node yields
 * exactly one row, so callers pass row 0.
 */
package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.queryengine.collections.ISupportSchemaRowset;
import com.dranetor.reports.common.collection.CollectionBase;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryRecordSource;
import com.dranetor.reports.queryengine.FieldRef;

public class ExplorerNodeModel extends CollectionBase implements ISupportSchemaRowset
{
	/**
	 * Only QueryRecordSource objects are admitted, which is what the unchecked cast in getValue
	 * relies on.
	 */
	protected boolean isValidObjectType(Object value) {
		return (value instanceof QueryRecordSource);
	}

	public SchemaRowsetInfo getSchemaRowsetInfo()
	{
		SchemaRowsetInfo info = new SchemaRowsetInfo();
		info.name = "QEExplorerNodes";
		info.description = "";

		info.columnNames.add("Name");
		info.columnTypes.add(ValueType.string);

		info.columnNames.add("Type");
		info.columnTypes.add(ValueType.int32s);

		info.columnNames.add("DatabaseDriver");
		info.columnTypes.add(ValueType.string);

		info.columnNames.add("Table");
		info.columnTypes.add(ValueType.string);

		return info;
	}

	public CrystalValue getValue(Object obj, int column, int row)
	{
		if (obj == null)
			throw new NullPointerException();

		try {

			// Column 2 is built from getColumns().intValue() and column 3 from getAlias(). A
			// QueryEngineException from any getter trips the assertion and yields null.
			QueryRecordSource node = (QueryRecordSource) obj;
			Assert.assertTrue(row == 0);

			// retrieve the value
			switch (column) {
			case 1:	// Name
				return StringValue.fromString(node.getName());
			case 2: // Type
				return NumberValue.fromLong(node.getColumns().intValue());
			case 3:	// DatabaseDriver
				return StringValue.fromString(node.getAlias());
			case 4: // Table
				// A node with no FieldRef gives a null Table cell rather than an empty string.
				FieldRef table = node.getFieldType();
				return (table == null ? null : StringValue.fromString(table.getQualifiedName()));
			default:
				Assert.assertTrue(false);
				return null;
			}

		} catch (QueryEngineException e) {
			Assert.assertTrue(false);
			return null;
		}
	}

	public int getRowCount(Object obj) {
		return 1;
	}
}
