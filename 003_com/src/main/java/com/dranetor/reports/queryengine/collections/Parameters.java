package com.dranetor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.IParameter;
import com.dranetor.reports.queryengine.ITable;
import com.dranetor.reports.queryengine.Parameter;

/**
 * A collection of {@link com.dranetor.reports.queryengine.IParameter} objects.
 */
public class Parameters extends CollectionWithNameLookup<IParameter> implements ISupportSchemaRowset
{

    /**
     * Overridden to get the name of the parameter to index it by.
     */
    @Override
    protected String getNameForObject(Object obj)
    {
        // Lookup uses the short name, while ParameterValues keys its entries by full name.
        return ((IParameter) obj).getName();
    }

    /**
     * Overridden to ensure that only {@link com.dranetor.reports.queryengine.IParameter}
     * types or derivations are added
     * 
     * @param object the object type to check for validity
     * @return true if object is of type
     *         {@link com.dranetor.reports.queryengine.IParameter} or derivations,
     *         otherwise false
     */
    @Override
    protected boolean isValidObjectType(Object object)
    {
        return object instanceof IParameter;
    }

    /**
     * Builds the schema information describing the rowset columns.
     * 
     * @return an ordered list of column names and types needed to create the schema
     *         rowset.
     */

    public SchemaRowsetInfo buildSchemaInfo()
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

    /**
     * Overridden to return a {@link CrystalValue}for a specific column. This method
     * should always be overridden with a switch statement whose column numbers (case
     * parameters) are constant and coincide with the order and index of the columns as
     * already described by the schema.
     * 
     * @param obj the object from which to get the value
     * @param column the column to get the value from
     * @param valueNumber the nth value if this the value of this column can support
     *            multiple values
     * @return a {@link CrystalValue}for the specified column, or null if no value could
     *         be returned
     */
    public CrystalValue getColumnValue(Object obj, int column, int valueNumber)
    {
        if (obj == null)
        {
            throw new NullPointerException();
        }

        IParameter parameter = (IParameter) obj;

        CrystalAssert.ASSERT(valueNumber == 0);

        // Column numbers start at 1 and must follow the fifteen columns built in buildSchemaInfo,
        // in the same order; adding a column means adding it in both places.
        switch (column)
        {
        case 1: // name
            return StringValue.fromString(parameter.getName());
        case 2: // description
            return StringValue.fromString(parameter.getDescription());
        case 3: // is constant
            return BooleanValue.fromBoolean(parameter.isConstant());
        case 4: // valuetype
            // Enum-valued properties are exported as their numeric value, for the int32s columns.
            return NumberValue.fromLong(parameter.getDataType().value());
        case 5: // fieldsize
            return NumberValue.fromLong(parameter.getFieldSize());
        case 6: // field kind
            return NumberValue.fromLong(parameter.getFieldKind().value());
        case 7: // full name
            return StringValue.fromString(parameter.getFullName());
        case 8: // Attributes
            return NumberValue.fromLong(parameter.getAttributes());
        case 9: // Precision
            return NumberValue.fromLong(parameter.getPrecision());
        case 10: // table name
            ITable parameterTable = parameter.getTable();
            // A parameter with no table yields a null TableName.
            return parameterTable == null ? null : StringValue.fromString(parameterTable.getName());
        case 11: // parameterDirection
            return NumberValue.fromLong(parameter.getDirection().value());
        case 12: // IsNullable
            return BooleanValue.fromBoolean(parameter.isNullable());
        case 13: // AllowsMultipleValues
            return BooleanValue.fromBoolean(parameter.allowsMultipleValues());
        case 14: // AllowsRanges
            return BooleanValue.fromBoolean(parameter.allowsRanges());
        case 15: // DefaultValue
            CrystalValue defaultValue = parameter.getDefaultValue();
            // A missing default value yields null; any other default is reported as its string
            // form.
            return defaultValue == null ? null : StringValue.fromString(defaultValue.toString());
        default:
            CrystalAssert.ASSERT(false);
            return null;
        }
    }

    /**
     * Returns the number of values and column's can support for the specified object.
     * 
     * @param obj the object to get the number of column values for
     * @return the number of values and column's can support for the specified object.
     */
    public int getValueCount(Object obj)
    {
        return 1;
    }

    /**
     * Overriden to perform a deep clone
     * 
     * @see com.dranetor.reports.common.collection.CollectionBase#clone()
     */
    @Override
    public Parameters clone()
    {
        Parameters clone = (Parameters) super.clone();

        // need to do a deep clone
        clone.readOnly = false;
        clone.clear();
        // Every element is assumed to be a concrete Parameter for the cast and the call to clone.
        // readOnly is lifted around the refill so addObject is allowed, then restored.
        for (Parameter parameter : (Iterable<Parameter>) (Iterable) this)
        {
            clone.addObject(parameter.clone());
        }
        clone.readOnly = this.readOnly;

        return clone;
    }
}
