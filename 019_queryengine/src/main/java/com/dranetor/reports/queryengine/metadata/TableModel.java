/*
 * Keeps FieldRef tables keyed by their qualified name and publishes them as the QETables schema
 * rowset of ten columns, one row per table. getSchemaRowsetInfo fixes the column order, and
 * getValue answers column n, counted from 1, with the n-th declared column. refresh has an empty
 * body, so calling it leaves the collection unchanged.
 */
package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.queryengine.collections.ISupportSchemaRowset;
import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.FieldRef;

public class TableModel extends CollectionWithNameLookup implements Refreshable, ISupportSchemaRowset 
{
	/**
	 * Name lookups therefore need the qualified name, not the short name shown in the Name column.
	 */
	protected String getNameForObject(Object obj) {
		return (((FieldRef) obj).getQualifiedName());
	}

	protected boolean isValidObjectType(Object value) {
		return (value instanceof FieldRef);
	}

	public void refresh()	{
	}

	public SchemaRowsetInfo getSchemaRowsetInfo()
	{
		SchemaRowsetInfo info = new SchemaRowsetInfo();
		info.name = "QETables";
		info.description = "";

		info.columnNames.add("Name");
		info.columnTypes.add(ValueType.string);

		info.columnNames.add("QualifiedName");
		info.columnTypes.add(ValueType.string);

		info.columnNames.add("Qualifiers");
		info.columnTypes.add(ValueType.string);

		info.columnNames.add("Description");
		info.columnTypes.add(ValueType.string);

		info.columnNames.add("Alias");
		info.columnTypes.add(ValueType.string);

		info.columnNames.add("Type");
		info.columnTypes.add(ValueType.int32s);

		info.columnNames.add("IsFlat");
		info.columnTypes.add(ValueType.bool);

		info.columnNames.add("IsLinkable");
		info.columnTypes.add(ValueType.bool);

		info.columnNames.add("RowsetCommandText");
		info.columnTypes.add(ValueType.string);

		info.columnNames.add("ExternalIndexes");
		info.columnTypes.add(ValueType.string);
		
		return info;
	}

	public CrystalValue getValue(Object value, int column, int row)
	{
		if (value == null)
			throw new NullPointerException();

		FieldRef table = (FieldRef) value;
		// Each table has a single row, matching getRowCount.
		Assert.assertTrue(row == 0);

		// retrieve the value
		switch (column) {
		case 1:	// Name
			// The Name cell comes from getFieldName, while QualifiedName uses getQualifiedName.
			return StringValue.fromString(table.getFieldName());
		case 2: // QualifiedName
			return StringValue.fromString(table.getQualifiedName());
		case 3:	// Qualifiers
			String[] qualifiers = table.getQualifiers();
			// A null or empty array gives a null cell. Otherwise the qualifiers are joined with ",
			// " in array order, so {"a", "b"} gives "a, b".
			if (qualifiers == null ||
				qualifiers.length == 0)
				return null;
			String qual = "";
			for (int i = 0; i < qualifiers.length; i++)
			{
				if (i != 0)
					qual = qual + ", ";
				qual = qual + qualifiers[i];
			}
			return StringValue.fromString(qual);

		case 4: // Description
			return StringValue.fromString(table.getDescription());
		case 5: // Alias
			return StringValue.fromString(table.getAlias());
		case 6: // Type
			// Type is reported as the integer value of getType().
			return NumberValue.fromLong(table.getType().intValue());
		case 7: // IsFlat
			return BooleanValue.fromBoolean(table.isFlat());
		case 8: // IsLinkable
			return BooleanValue.fromBoolean(table.isLinkable());
		case 9: // RowsetCommandText
			return StringValue.fromString(table.getRowsetCommandText());
		case 10: // ExternalIndexes
			return StringValue.fromString(table.getExternalIndexes());
		default:
			Assert.assertTrue(false);
			return null;
		}
	}

	public int getRowCount(Object value) 
	{
		return 1;
	}
}
