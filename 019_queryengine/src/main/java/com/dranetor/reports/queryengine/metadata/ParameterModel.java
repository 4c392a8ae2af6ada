/*
 * Keeps QueryParameter objects keyed by name and publishes them as the QEParameters schema rowset
 * of fifteen columns. getSchemaRowsetInfo fixes the column order, and getValue answers column n,
 * counted from 1, with the n-th declared column, one row per parameter. Enumerated properties such
 * as data type, field kind and direction are emitted as their integer codes. clone yields a copy
 * with each element cloned.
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
import com.dranetor.reports.queryengine.QueryParameter;
import com.dranetor.reports.queryengine.QueryField;
import com.dranetor.reports.queryengine.FieldRef;

import java.util.Iterator;

public class ParameterModel extends CollectionWithNameLookup implements ISupportSchemaRowset
{
	/**
	 * The cast relies on isValidObjectType admitting only QueryParameter objects.
	 */
	protected String getNameForObject(Object obj) {
		return (((QueryParameter) obj).getName());
	}

	protected boolean isValidObjectType(Object value)	{
		return (value instanceof QueryParameter);
	}

	public SchemaRowsetInfo getSchemaRowsetInfo()
	{
		SchemaRowsetInfo info = new SchemaRowsetInfo();
		info.name = "QEParameters";
		info.description = "";

		info.columnNames.add("Name");
		info.columnTypes.add(ValueType.string);

		info.columnNames.add("Description");
		info.columnTypes.add(ValueType.string);

		info.columnNames.add("IsConstant");
		info.columnTypes.add(ValueType.bool);

		info.columnNames.add("DataType");
		info.columnTypes.add(ValueType.int32s);

		info.columnNames.add("FieldSize");
		info.columnTypes.add(ValueType.int32s);

		info.columnNames.add("FieldKind");
		info.columnTypes.add(ValueType.int32s);

		info.columnNames.add("FullName");
		info.columnTypes.add(ValueType.string);

		info.columnNames.add("Attributes");
		info.columnTypes.add(ValueType.int32s);

		info.columnNames.add("Precision");
		info.columnTypes.add(ValueType.int32s);

		info.columnNames.add("TableName");
		info.columnTypes.add(ValueType.string);

		info.columnNames.add("Direction");
		info.columnTypes.add(ValueType.int32s);

		info.columnNames.add("IsNullable");
		info.columnTypes.add(ValueType.bool);

		info.columnNames.add("AllowsMultipleValues");
		info.columnTypes.add(ValueType.bool);

		info.columnNames.add("AllowsRanges");
		info.columnTypes.add(ValueType.bool);

		info.columnNames.add("DefaultValue");
		info.columnTypes.add(ValueType.string);

		return info;
	}

	public CrystalValue getValue(Object value, int column, int row)
	{
		if (value == null)
			throw new NullPointerException();

		QueryParameter parameter = (QueryParameter) value;
		// Each parameter has a single row, matching getRowCount.
		Assert.assertTrue(row == 0);

		// retrieve the value
		switch (column) {
		case 1:	// Name
			return StringValue.fromString(parameter.getName());
		case 2: // Description
			return StringValue.fromString(parameter.getDescription());
		case 3:	// IsConstant
			return BooleanValue.fromBoolean(parameter.isConstant());
		case 4: // DataType
			// The type's getCode() is reported so the cell fits the int32s type declared for
			// DataType.
			return NumberValue.fromLong(parameter.getDataType().getCode());
		case 5: // FieldSize
			return NumberValue.fromLong(parameter.getFieldSize());
		case 6: // FieldKind
			return NumberValue.fromLong(parameter.getFieldKind().intValue());
		case 7: // FullName
			return StringValue.fromString(parameter.getFullName());
		case 8: // Attributes
			return NumberValue.fromLong(parameter.getAttributes());
		case 9: // Precision
			return NumberValue.fromLong(parameter.getPrecision());
		case 10: // TableName
			// A parameter with no table gives a null cell, not an empty string.
			FieldRef table = parameter.getTable();
			return (table == null ? null : StringValue.fromString(table.getQualifiedName()));
		case 11: // Direction
			return NumberValue.fromLong(parameter.getDirection().intValue());
		case 12: // IsNullable
			return BooleanValue.fromBoolean(parameter.isNullable());
		case 13: // AllowsMultipleValues
			return BooleanValue.fromBoolean(parameter.allowsMultipleValues());
		case 14: // AllowsRanges
			return BooleanValue.fromBoolean(parameter.allowsRanges());
		case 15: // DefaultValue
			// The default value is turned into text with toString so it fits the string column; a
			// parameter without a default yields null.
			CrystalValue valueObj = parameter.getDefaultValue();
			return (valueObj == null ? null : StringValue.fromString(valueObj.toString()));
		default:
			Assert.assertTrue(false);
			return null;
		}
	}

	public int getRowCount(Object value)
	{
		return 1;
	}

	/**
	 * Lowers readOnly so the emptied copy can be refilled, then restores this model's flag. Each
	 * element is cast to QueryField and cloned. If any clone throws CloneNotSupportedException,
	 * the method returns null rather than a partial copy.
	 */
	public synchronized Object clone()
	{
		ParameterModel model = (ParameterModel) super.clone();
		model.readOnly = false;
		model.clear();

        Iterator enumBody = iterator();
        while (enumBody.hasNext())
        {
            QueryField prop = (QueryField) enumBody.next();
            QueryField newProp = null;
			try {
				newProp = (QueryField) prop.clone();
			} catch (CloneNotSupportedException ex) {
				return null;
			}
			model.addElement(newProp);
        }


		model.readOnly = readOnly;
		return model;
	}
}
