package com.jalrolor.reports.queryengine.collections;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.CollectionWithNameLookup;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.IParameter;
import com.jalrolor.reports.queryengine.IParameterValue;
import com.jalrolor.reports.queryengine.QueryEngineException;

/**
 * Parameter values keyed by the name of their parameter.
 */
public class ParameterValues extends CollectionWithNameLookup implements ISupportSchemaRowset
{
  public ParameterValues()
  {
    // The first base constructor flag is false and the second true.
    super(false, true);
  }

  protected String getName(Object paramObject)
  {
    IParameter localIParameter = ((IParameterValue)paramObject).getParameter();
    // A value with no parameter has a null key.
    return localIParameter == null ? null : localIParameter.getName();
  }

  protected boolean isValid(Object paramObject)
  {
    return paramObject instanceof IParameterValue;
  }

  /**
   * If a value for the same parameter is already present, its value is overwritten with the new
   * one before the new item is still added.
   */
  public boolean add(Object paramObject)
  {
    if ((paramObject instanceof IParameterValue))
    {
      IParameterValue localIParameterValue1 = (IParameterValue)paramObject;
      IParameter localIParameter = localIParameterValue1.getParameter();
      String str = localIParameter == null ? null : localIParameter.getName();

      if (str != null) {
        IParameterValue localIParameterValue2 = (IParameterValue)getByName(str);
        try {
          if (localIParameterValue2 != null)
          {
            // A failure while copying the value is ignored and the add goes ahead.
            localIParameterValue2.setValue(localIParameterValue1.getValue());
          }
        }
        catch (QueryEngineException localQueryEngineException)
        {
        }
      }
    }
    return super.add(paramObject);
  }

  /**
   * Removal works with either the value item itself or its parameter, which is matched by name.
   */
  public boolean remove(Object paramObject)
  {
    if (super.remove(paramObject)) {
      return true;
    }
    if ((paramObject instanceof IParameter)) {
      return removeByName(((IParameter)paramObject).getName()) != null;
    }
    return false;
  }

  public ISupportSchemaRowset.SchemaRowsetInfo getSchemaRowsetInfo()
  {
    ISupportSchemaRowset.SchemaRowsetInfo localSchemaRowsetInfo = new ISupportSchemaRowset.SchemaRowsetInfo();
    localSchemaRowsetInfo.name = "QEParameterValues";
    localSchemaRowsetInfo.description = "";
    localSchemaRowsetInfo.columnNames.add("ParameterName");
    localSchemaRowsetInfo.columnTypes.add(ValueType.stringType);
    localSchemaRowsetInfo.columnNames.add("Value");
    // Values of any type are shown as strings through toString.
    localSchemaRowsetInfo.columnTypes.add(ValueType.stringType);
    return localSchemaRowsetInfo;
  }

  public CrystalValue getValue(Object paramObject, int paramInt1, int paramInt2)
  {
    if (paramObject == null) {
      throw new NullPointerException();
    }
    try {
      IParameterValue localIParameterValue = (IParameterValue)paramObject;

      // Each parameter value gives one row, so the row index must be 0.
      CrystalAssert.assertTrue(paramInt2 == 0);
      switch (paramInt1) {
      case 1:
        IParameter localIParameter = localIParameterValue.getParameter();
        return localIParameter == null ? null : StringValue.fromString(localIParameter.getName());
      case 2:
        CrystalValue localCrystalValue = localIParameterValue.getValue();
        // A missing value gives a null cell, not an empty string.
        return localCrystalValue == null ? null : StringValue.fromString(localCrystalValue.toString());
      }
      CrystalAssert.assertTrue(false);
      return null;
    }
    catch (QueryEngineException localQueryEngineException) {
      CrystalAssert.assertTrue(false);
    }return null;
  }

  public int getValueCount(Object paramObject)
  {
    return 1;
  }
}
