package com.dranetor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.IParameter;
import com.dranetor.reports.queryengine.IParameterValue;

/** A collection of ParameterValue objects */
public class ParameterValues
    extends CollectionWithNameLookup<IParameterValue> implements ISupportSchemaRowset
{
    /////////////////////////////////////////////////////////
    //
    //  Construction
    //
    
    public ParameterValues()
    {
        // The base class flags are passed through as they are; name lookup uses getNameForObject
        // below.
        super(false, true);
    }

    /////////////////////////////////////////////////////////
    //
    //  CollectionBase overrides
    //

    /** gets the key name for an object */
    protected String getNameForObject(Object obj)
    {  
        // get the name from the parameter info
        IParameter paramInfo = ((IParameterValue) obj).getParameter();
        // A value with no parameter has a null key, and add refuses such values.
        return paramInfo == null ? null : paramInfo.getName();
    }

    
    /** verifies that an object is of the correct type */
    protected boolean isValidObjectType(Object obj)
    {
        return obj instanceof IParameterValue;
    }


    /** over-ride add to enable overwriting values */
    @Override
    public boolean add(IParameterValue paramToAdd)
    {
        // ensure value has a name
        IParameter info = paramToAdd.getParameter();
        String name = info == null ? null : info.getName();
        if (name == null)
        {
            // Values without a name are rejected, not stored, so every stored value can be found
            // by name.
            return false;
        }
        
        // see if there is already a value for this parameter
        for (int i = 0; i<this.size(); i++)
        {
            // get existing value
            IParameterValue existing = this.get(i);
            
            // check if they are the same
            if (this.isSameParameter(info, existing.getParameter()))
            {
                // overwrite it - this allows the caller to set a new value for
                // a parameter after it was already entered
                existing.setValue(paramToAdd.getValue());
                // A duplicate keeps the existing object and replaces only its value, so the size
                // stays the same and the earlier position is kept.
                return true;
            }
        }

        // otherwise add to collection
        return super.add(paramToAdd);
    }
    
    /**
     * Both parameters need a non-null owner and name; a stored value that lacks either makes this
     * throw.
     */
    private boolean isSameParameter(IParameter param1, IParameter param2)
    {
        // owners must match
        if (!param1.getOwner().getIdentifier().equals(param2.getOwner().getIdentifier()))
        {
            // The same name under different owners counts as two separate parameters.
            return false;
        }
        // check for case-insensitive name match
        else if (!param1.getName().equalsIgnoreCase(param2.getName()))
        {
            return false;
        }
        // ok - look the same
        return true;
    }
    
    /** removes an item, either directly or by its parameter name */
    @Override
    public boolean remove(Object toRemove)
    {
        // if simple remove works return success
        if (super.remove(toRemove) == true)
        {
            return true;
        }
        
        // When an IParameter is passed, the matching value is removed by its name.
        if (toRemove instanceof IParameter)
        {
            // if proper param, try to remove by its name
            // if this doesn't work, then it's not there anyway
            return this.removeByName( ((IParameter) toRemove).getName() ) != null;
        }

        // if we get to here we are not removing anything
        return false;
    }        
    
    /////////////////////////////////////////////////
    //
    //  ISupportSchemaRowset methods
    //

    public SchemaRowsetInfo getSchemaRowsetInfo()
    {
        SchemaRowsetInfo info = new SchemaRowsetInfo();
        info.name = "QEParameterValues";
        // no parent
        info.parentName = "";

        // Column numbers in getValue start at 1 and follow the order of these names: 1 is
        // ParameterName, 2 is Value.
        info.columnNames.add("ParameterName");
        info.columnTypes.add(ValueType.string);

        info.columnNames.add("Value");
        info.columnTypes.add(ValueType.string);

        return info;
    }

    public CrystalValue getValue(Object dataSource, int column, int index)
    {
        if (dataSource == null)
        {
            throw new NullPointerException();
        }

        IParameterValue param = (IParameterValue) dataSource;

        // no dealing with sub-rowsets here
        CrystalAssert.ASSERT(index == 0);

        switch (column)
        {
            case 1:
            {
                IParameter info = param.getParameter();
                // The name is turned into a string value; a value with no parameter gives null,
                // not an empty string.
                return info == null ? null : StringValue.fromString(info.getName());
            }
            case 2:
            {
                CrystalValue value = param.getValue();
                // Whatever its type, the value is shown through toString, which matches the string
                // type declared for this column.
                return value == null ? null : StringValue.fromString(value.toString());
            }
        }

        // Only columns 1 and 2 exist; any other number asserts and returns null.
        CrystalAssert.ASSERT(false);
        return null;
    }

    public int getColumnCount(Object dataSource) {
        return 2;
    }
}
