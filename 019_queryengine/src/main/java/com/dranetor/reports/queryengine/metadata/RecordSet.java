/*
 * Exposes ColumnGroup items as the QEConnections rowset, one row per item, with six columns
 * numbered from 1 in the order describeColumns lists them. getCellValue maps each column to one
 * ColumnGroup accessor and turns the checked QueryEngineException into an assertion failure and a
 * null cell.
 */
package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.common.collection.CollectionBase;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.ColumnGroup;
import com.dranetor.reports.queryengine.QueryEngineException;

public class RecordSet extends CollectionBase implements TableModel2{


	/**
	 * Sets the inherited readOnly flag as soon as the collection is created.
	 */
	public RecordSet() {
		readOnly = true;
	}

	/**
	 * Only ColumnGroup items are admitted.
	 */
	protected boolean isValidObjectType(Object item) {
		return (item instanceof ColumnGroup);
	}

	public TableSchema describeColumns() {
		TableSchema theSchema = new TableSchema();
		theSchema.tableName = "QEConnections";
		theSchema.description = "";

		theSchema.headers.add("DatabaseDriver");
		theSchema.headerTypes.add(ValueType.string);
		theSchema.headers.add("DatabaseType");
		theSchema.headerTypes.add(ValueType.string);
		theSchema.headers.add("ServerName");
		theSchema.headerTypes.add(ValueType.string);
		theSchema.headers.add("ConnectionString");
		theSchema.headerTypes.add(ValueType.string);
		theSchema.headers.add("State");
		theSchema.headerTypes.add(ValueType.int32s);
		theSchema.headers.add("CurrentDirectory");
		theSchema.headerTypes.add(ValueType.string);

		return theSchema;
	}

	public CrystalValue getCellValue(Object itemIndex, int columnIndex, int reservedArg) {
		// A null row item throws NullPointerException before any cast.
		if (itemIndex == null)
			throw new NullPointerException();

		try {
			ColumnGroup connection = (ColumnGroup) itemIndex;
			Assert.assertTrue(reservedArg == 0);

			// Column 5 is the state's numeric code; every other column is a string from one
			// accessor, and an index outside 1..6 asserts and yields null.
			switch (columnIndex) {
			case 1:
				return (StringValue.fromString(connection.getAlias()));
			case 2:
				return (StringValue.fromString(connection.getDescription()));
			case 3:
				return (StringValue.fromString(connection.getFormula()));
			case 4:
				return (StringValue.fromString(connection.getSql()));
			case 5:
				return (NumberValue.fromLong(connection.getState().getCode()));
			case 6:
				return(StringValue.fromString(connection.getText()));
			default:
				Assert.assertTrue(false);
				return null;
			}

		} catch (QueryEngineException e) {
			// programming logic error
			Assert.assertTrue(false);
			return null;
		}
	}

	/**
	 * Each row of the generated rowset is uniquely identified by the supplied
	 * Object - this Collection always returns a size of 1.
	 */
	public int getRowCount(Object tableIndex) {
		return 1;
	}
}
