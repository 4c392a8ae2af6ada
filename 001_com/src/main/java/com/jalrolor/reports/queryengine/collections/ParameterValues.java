/*
 * Holds parameter values looked up by the name of their parameter and exposes them as the
 * two-column QEParameterValues schema rowset. add first copies the incoming value into any
 * existing entry for the same parameter, then passes the item on to the superclass. remove also
 * accepts a parameter and removes the entry with its name.
 */
package com.jalrolor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.CollectionWithNameLookup;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.IParameter;
import com.jalrolor.reports.queryengine.IParameterValue;
import com.jalrolor.reports.queryengine.QueryEngineException;

public class ParameterValues extends CollectionWithNameLookup implements ISupportSchemaRowset
{
  public ParameterValues()
  {
    // This passes false and true to the name-lookup superclass.
    super(false, true);
  }

  protected String getName(Object item)
  {
    IParameter parameter = ((IParameterValue)item).getParameter();
    return parameter == null ? null : parameter.getName();
  }

  protected boolean isValid(Object item)
  {
    return item instanceof IParameterValue;
  }

  public boolean add(Object item)
  {
    if ((item instanceof IParameterValue))
    {
      IParameterValue newValue = (IParameterValue)item;
      IParameter parameter = newValue.getParameter();
      String str = parameter == null ? null : parameter.getName();

      // Only named parameters are matched. An existing entry with that name has its value
      // overwritten by the new one, and a failure while setting it is ignored.
      if (str != null) {
        IParameterValue existing = (IParameterValue)getByName(str);
        try {
          if (existing != null)
          {
            existing.setValue(newValue.getValue());
          }
        }
        catch (QueryEngineException e)
        {
        }
      }
    }
    // super.add runs whether or not an existing entry was updated, and also for items that are not
    // IParameterValue.
    return super.add(item);
  }

  public boolean remove(Object item)
  {
    // The item is first removed as itself; only if that fails is an IParameter matched by its
    // name.
    if (super.remove(item)) {
      return true;
    }
    if ((item instanceof IParameter)) {
      return removeByName(((IParameter)item).getName()) != null;
    }
    return false;
  }

  public ISupportSchemaRowset.SchemaRowsetInfo getSchemaRowsetInfo()
  {
    ISupportSchemaRowset.SchemaRowsetInfo info = new ISupportSchemaRowset.SchemaRowsetInfo();
    info.name = "QEParameterValues";
    info.description = "";
    info.columnNames.add("ParameterName");
    info.columnTypes.add(ValueType.stringType);
    info.columnNames.add("Value");
    info.columnTypes.add(ValueType.stringType);
    return info;
  }

  public CrystalValue getValue(Object item, int column, int index)
  {
    if (item == null) {
      throw new NullPointerException();
    }
    try {
      IParameterValue parameterValue = (IParameterValue)item;

      CrystalAssert.assertTrue(index == 0);
      switch (column) {
      case 1:
        IParameter parameter = parameterValue.getParameter();
        return parameter == null ? null : StringValue.fromString(parameter.getName());
      case 2:
        CrystalValue value = parameterValue.getValue();
        // The value is shown as its toString text whatever its own type, and a missing value gives
        // null.
        return value == null ? null : StringValue.fromString(value.toString());
      }
      CrystalAssert.assertTrue(false);
      return null;
    }
    catch (QueryEngineException e) {
      // A failure reading the parameter value becomes an assertion and a null cell.
      CrystalAssert.assertTrue(false);
    }return null;
  }

  public int getValueCount(Object item)
  {
    return 1;
  }
}
