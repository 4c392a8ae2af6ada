package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.StringValue;

/**
 * Base for field fetchers that turns fetchFieldValue results into Java types. Each typed fetch has
 * the same rule: a null value gives the default (or null for strings), and a non-null value of the
 * wrong type throws FieldFetchException.
 */
public abstract class AbstractFetchFieldValues implements IFetchFieldValues
{
    @Override
    public boolean hasFieldValue(FieldDefinition fieldDef) throws FieldFetchException
    {
        // The default implementation just calls fetchBooleanValue().
        return fetchBooleanValue(fieldDef, false);
    }// end function hasFieldValue

    @Override
    public boolean fetchBooleanValue(FieldDefinition fieldDef, boolean defaultValue) throws FieldFetchException
    {
        CrystalValue value = fetchFieldValue(fieldDef);
        if (value == null) // if the field's value is null, then return the default value
        {
            // return the default value
            return defaultValue;
        }
        else
        {
            // get the value based on the non-null type
            if (value instanceof BooleanValue)
            {
                return ((BooleanValue)value).getBoolean();
            }
            else
            {
                throw new FieldFetchException(ReportDefinitionResources.getFactory(), "InvalidValueType");
            }
        }
    }// end function fetchBooleanValue

    @Override
    public int fetchIntValue(FieldDefinition fieldDef) throws FieldFetchException
    {
        // The default implementation just calls fetchIntValueOrDefault().
        return fetchIntValueOrDefault(fieldDef, 0);
    }// end function fetchIntValue

    @Override
    public int fetchIntValueOrDefault(FieldDefinition fieldDef, int defaultValue) throws FieldFetchException
    {
        CrystalValue value = fetchFieldValue(fieldDef);
        if (value == null) // if the field's value is null, then return the default value
        {
            // return the default value
            return defaultValue;
        }
        else
        {
            // get the value based on the non-null type
            if (value instanceof NumericValue)
            {
                // Conversion to int is left to NumericValue.getInt.
                return ((NumericValue)value).getInt();
            }
            else
            {
                throw new FieldFetchException(ReportDefinitionResources.getFactory(), "InvalidValueType");
            }
        }
    }// end function fetchIntValueOrDefault

    @Override
    public double fetchDoubleValue(FieldDefinition fieldDef) throws FieldFetchException
    {
        // The default implementation just calls fetchDoubleValueOrDefault().
        return fetchDoubleValueOrDefault(fieldDef, 0);
    }// end function fetchDoubleValue

    @Override
    public double fetchDoubleValueOrDefault(FieldDefinition fieldDef, double defaultValue) throws FieldFetchException
    {
        CrystalValue value = fetchFieldValue(fieldDef);
        if (value == null) // if the field's value is null, then return the default value
        {
            // return the default value
            return defaultValue;
        }
        else
        {
            // get the value based on the non-null type
            if (value instanceof NumericValue)
            {
                return ((NumericValue)value).getDouble();
            }
            else
            {
                throw new FieldFetchException(ReportDefinitionResources.getFactory(), "InvalidValueType");
            }
        }
    }// end function fetchDoubleValueOrDefault

    @Override
    public String fetchStringValue(FieldDefinition fieldDef) throws FieldFetchException
    {
        CrystalValue value = fetchFieldValue(fieldDef);
        if (value == null) // if the field's value is null, then return null
        {
            // nothing to return if the value is null
            return null;
        }
        else
        {
            // get the string's value
            if (value instanceof StringValue)
            {
                return ((StringValue)value).getString();
            }
            else
            {
                throw new FieldFetchException(ReportDefinitionResources.getFactory(), "InvalidValueType");
            }
        }
    }// end function fetchStringValue
}
