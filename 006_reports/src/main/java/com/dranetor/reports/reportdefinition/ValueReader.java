/*
 * Typed accessors over the Value that getFieldValue returns for a field. Each accessor returns a
 * default when the value is null, unwraps it when it has the expected value class, and otherwise
 * throws ChangeException with the "InvalidValueType" key. A value of the wrong kind is never
 * converted, so a StringValue holding digits still fails in getInt.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;

public abstract class ValueReader implements PrintRecord
{
	/**
	 * The one-argument form defaults to false, so a missing value and a stored false look the same
	 * to callers.
	 */
	public boolean getBoolean(FieldDefinition2 field) throws ChangeException { return getBoolean(field, false); }
	public boolean getBoolean(FieldDefinition2 field, boolean defaultValue) throws ChangeException
	{
		Value value = getFieldValue(field);
		boolean retVal = defaultValue;
	
		if (value == null)
			retVal = defaultValue;
		else if (value instanceof BooleanValue)
			retVal = ((BooleanValue)value).getBoolean();
		else
			throw new ChangeException(ReportDefinitionResources.getFactory(), "InvalidValueType");

		return retVal;
	}

	/**
	 * Any NumericValue is accepted, and the conversion to int is left to NumericValue.getInt; the
	 * one-argument form defaults to 0.
	 */
	public int getInt(FieldDefinition2 field) throws ChangeException { return getInt(field, 0); }
	public int getInt(FieldDefinition2 field, int defaultValue) throws ChangeException
	{
		Value value = getFieldValue(field);
		int retVal = defaultValue;
	
		if (value == null)
			retVal = defaultValue;
		else if (value instanceof NumericValue)
			retVal = ((NumericValue)value).getInt();
		else
			throw new ChangeException(ReportDefinitionResources.getFactory(), "InvalidValueType");

		return retVal;
	}

	public double getDouble(FieldDefinition2 field) throws ChangeException { return getDouble(field, 0.0); }
	/**
	 * The one-argument form defaults to 0.0; only NumericValue values are unwrapped.
	 */
	public double getDouble(FieldDefinition2 field, double dblDefaultValue) throws ChangeException
	{
		Value value = getFieldValue(field);
		double retVal = dblDefaultValue;
	
		if (value == null)
			retVal = dblDefaultValue;
		else if (value instanceof NumericValue)
			retVal = ((NumericValue)value).getDouble();
		else
			throw new ChangeException(ReportDefinitionResources.getFactory(), "InvalidValueType");

		return retVal;
	}
	
	/**
	 * There is no default overload; a missing value yields null, so callers cannot tell a missing
	 * value apart from a StringValue whose getString returns null.
	 */
	public String getString(FieldDefinition2 field) throws ChangeException
	{
		Value value = getFieldValue(field);
		String retVal = null;
	
		if (value == null)
			retVal = null;
		else if (value instanceof StringValue)
			retVal = ((StringValue)value).getString();
		else
			throw new ChangeException(ReportDefinitionResources.getFactory(), "InvalidValueType");

		return retVal;
	}
}
