/*
 * Keeps TableIndex objects keyed by name and publishes them as the QEIndexes schema rowset. Unlike
 * the single-row models, an index spans one row per indexed column. getRowCount sets that range,
 * and getValue repeats the index-level cells on every row while the Ordinal and FieldName cells
 * change with the row. clone makes a copy whose elements are cloned one by one.
 */
package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.queryengine.collections.ISupportSchemaRowset;
import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import java.util.ArrayList;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.TableIndex;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.ColumnDefinition;
import com.dranetor.reports.queryengine.FieldRef;
import com.dranetor.reports.queryengine.IndexDefinition;

import java.util.Iterator;

public class IndexModel extends CollectionWithNameLookup implements ISupportSchemaRowset 
{
	public IndexModel() {
		super();
	}
	/**
	 * Both flags are handed unchanged to the base collection.
	 */
	public IndexModel(boolean autoSort, boolean startEmpty) {
		super(autoSort, startEmpty);
	}
	
	protected String getNameForObject(Object obj) {
		return (((TableIndex) obj).getName());
	}
	
	protected boolean isValidObjectType(Object value)	{
		return (value instanceof TableIndex);
	}

	public SchemaRowsetInfo getSchemaRowsetInfo()
	{
		SchemaRowsetInfo info = new SchemaRowsetInfo();
		info.name = "QEIndexes";
		info.description = "";

		info.columnNames.add("Name");
		info.columnTypes.add(ValueType.string);

		info.columnNames.add("TableName");
		info.columnTypes.add(ValueType.string);

		info.columnNames.add("IsPrimaryKey");
		info.columnTypes.add(ValueType.bool);

		info.columnNames.add("HasUniqueValues");
		info.columnTypes.add(ValueType.bool);

		info.columnNames.add("Ordinal");
		info.columnTypes.add(ValueType.int32s);

		info.columnNames.add("FieldName");
		info.columnTypes.add(ValueType.string);

		return info;
	}

	public CrystalValue getValue(Object value, int column, int row)
	{
		if (value == null)
			throw new NullPointerException();

		TableIndex index = (TableIndex) value;

		// retrieve the value
		switch (column) {
		case 1:	// Name
			return StringValue.fromString(index.getName());
		case 2: // TableName
			FieldRef table = index.getTable();
			return (table == null ? null : StringValue.fromString(table.getQualifiedName()));
		case 3: // IsPrimaryKey
			return BooleanValue.fromBoolean(index.isPrimaryKey());
		case 4:	// HasUniqueValues
			return BooleanValue.fromBoolean(index.hasUniqueValues());
        // An index on three columns yields rows 0, 1 and 2, with ordinals 1, 2 and 3.
        case 5: // Ordinal=row+1
            return NumberValue.fromLong(row + 1);
        case 6:	// column name
            try {
				ArrayList columns = index.getColumns();
				// An index with no columns still reports one row, and this check gives that row a
				// null FieldName while its Ordinal is still 1.
				if (row >= columns.size())
					return null;
				ColumnDefinition column1 = (ColumnDefinition) columns.get(row);
				return StringValue.fromString(column1.getName());
			} catch (QueryEngineException ex) {
				Assert.assertTrue(false);
				return null;
			}
		default:
			Assert.assertTrue(false);
			return null;
		}
	}

	/**
	 * Returns the column count but never less than 1, so an index without columns is still listed.
	 * A QueryEngineException trips the assertion and falls back to 1.
	 */
	public int getRowCount(Object value) 
	{
		if (value == null)
			throw new NullPointerException();

		TableIndex index = (TableIndex) value;
		try {
			int size = index.getColumns().size();
			return (size > 0 ? size : 1);
		} catch (QueryEngineException ex) {
			Assert.assertTrue(false);
			return 1;
		}
	}

	/**
	 * readOnly is lowered so that clear and addElement can run on the copy, then set back to this
	 * collection's value. If any element throws CloneNotSupportedException, the whole clone
	 * returns null instead of a partial copy.
	 */
	public synchronized Object clone() {
		IndexModel newIndexes = (IndexModel) super.clone();
		newIndexes.readOnly = false;
		newIndexes.clear();

        for (Iterator i = this.iterator(); i.hasNext();) {
			IndexDefinition index = (IndexDefinition) i.next();
			IndexDefinition clone = null;
			try {
				clone = (IndexDefinition) index.clone();
			} catch (CloneNotSupportedException ex) {
				return null;
			}
			newIndexes.addElement(clone);
		}

		newIndexes.readOnly = this.readOnly;
		return newIndexes;
	}
}
