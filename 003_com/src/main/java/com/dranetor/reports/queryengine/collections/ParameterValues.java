package com.dranetor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.IParameter;
import com.dranetor.reports.queryengine.IParameterValue;

/**
 * A collection of {@link IParameterValue} objects.
 */
public class ParameterValues extends CollectionWithNameLookup<IParameterValue> implements ISupportSchemaRowset
{

    /**
     * Creates a new or empty collection of {@link IParameterValue} objects.
     */
    public ParameterValues()
    {
        // Matching ignores qualification but not case, so names passed to the base lookup must
        // match in case.
        super(false, true);
    }

    /**
     * Overridden to get the name to index the object by.
     * 
     * @param obj the parameter value to get the name of
     * @return the name of the parameter to index the object by
     */
    @Override
    protected String getNameForObject(Object obj)
    {
        IParameter parameter = ((IParameterValue)obj).getParameter();
        // A parameter value with no parameter has a null lookup name.
        return (parameter == null) ? null : parameter.getFullName();
    }

    /**
     * Overridden to ensure that only {@link IParameterValue}types or derivations are
     * added.
     * 
     * @param object the object type to check for validity
     * @return true if object is of type {@link IParameterValue}or derivations, otherwise
     *         false
     */
    @Override
    protected boolean isValidObjectType(Object object)
    {
        return object instanceof IParameterValue;
    }

    /**
     * Overriden to add or replace a parameter value into the collection. If the
     * parameter value already exists, the value(s) on the existing parameter value is
     * replaced with value(s) from the parameter value being added.
     * 
     * @param element the parameter value to add
     * @return false if not added
     */
    @Override
    public boolean add(IParameterValue element)
    {
        // The parameter is read before the null check on name, so a value with no parameter is
        // refused and add returns false without adding anything.
        IParameter parameter = element.getParameter();
        String name = (parameter == null) ? null : parameter.getFullName();
        if (name == null)
        {
            return false;
        }

        // if this parameter already exist, only replace the values
        for (int i = 0; i < size(); i++)
        {
            IParameterValue parameterValue = (IParameterValue) get(i);
            // An existing entry for the same parameter keeps its identity and only takes the new
            // value, so each parameter has at most one entry and the element passed in is not
            // stored.
            if (matchesParameter(parameter, parameterValue.getParameter()))
            {
                parameterValue.setValue(element.getValue());
                return true;
            }
        }

        // no match found, add it
        return super.add(element);
    }

    /**
     * Two parameters match when their tables have equal schema names and their full names are
     * equal ignoring case. Either parameter having a null table throws NullPointerException.
     */
    private boolean matchesParameter(IParameter p1, IParameter p2)
    {
        // table
        if (!p1.getTable().getSchemaName().equals(p2.getTable().getSchemaName()))
        {
            return false;
        }
        // parameter name
        if (!p1.getFullName().equalsIgnoreCase(p2.getFullName()))
        {
            return false;
        }
        return true;
    }

    /**
     * Overriden to allow for removal by either {@link IParameterValue} or by the name of
     * an {@link IParameter}.
     * 
     * @param obj the parameter value to remove or the parameter whose name to remove by
     * @return true if an object that matches the specified object was found and removed,
     *         otherwise false
     */
    @Override
    public boolean remove(Object obj)
    {
        // Removal by identity is tried first. Only an IParameter argument falls back to removal by
        // full name.
        if (super.remove(obj))
        {
            return true;
        }

        // search by name
        if (obj instanceof IParameter)
        {
            IParameter parameter = (IParameter) obj;
            if (removeByName(parameter.getFullName()) != null)
            {
                return true;
            }
        }

        return false;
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
        info.name = "QEParameterValues";
        info.description = "";

        info.columnNames.add("ParameterName");
        info.columnTypes.add(ValueType.string);

        info.columnNames.add("Value");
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

        IParameterValue parameterValue = (IParameterValue) obj;

        // Each parameter value yields exactly one row, matching getValueCount, so valueNumber is
        // expected to be 0.
        CrystalAssert.ASSERT(valueNumber == 0);

        switch (column)
        {
        case 1: // name
            IParameter parameter = parameterValue.getParameter();
            return (parameter == null) ? null : StringValue.fromString(parameter.getFullName());
        case 2: // value
            CrystalValue value = parameterValue.getValue();
            // Whatever type the value has, it is reported as its string form, matching the string
            // column type in the schema.
            return value == null ? null : StringValue.fromString(value.toString());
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
    

}
