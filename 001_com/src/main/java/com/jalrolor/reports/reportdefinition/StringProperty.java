/*
 * Wraps a named string-valued format setting with an optional formula override. Plain Java strings
 * are turned into StringValue on the way in and back into strings on the way out.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.StringValue;

public class StringProperty
        extends FormatProperty
{
    /**
     * Starts from the empty string and no formula.
     */
    StringProperty(String name)
    {
        this(name, "", null);
    }

    StringProperty(String name, String s)
    {
        this(name, s, null);
    }

    StringProperty(String name, StringValue v)
    {
        super(name, v, null);
    }

    StringProperty(String name, String s, FormatFormulaFieldDefinition formula)
    {
        super(name, StringValue.fromString(s), formula);
    }

    StringProperty(String name, StringValue v, FormatFormulaFieldDefinition formula)
    {
        super(name, v, formula);
    }

    @Override
    public FormulaValueType getValueType()
    {
        return FormulaValueType.string;
    }

    /**
     * Returns "" instead of null when no value is set; the cast assumes any stored value is a
     * StringValue.
     */
    public String getStringValue()
    {
        StringValue v = (StringValue)getValue();

        return v == null ? "" : v.getString();
    }

    void setStringValue(String s)
    {
        setValue(StringValue.fromString(s));
    }

    /**
     * The cast relies on evaluate returning a StringProperty.
     */
    public StringProperty fetchStringProperty(IFetchFieldValues valuesFetcher)
            throws FieldFetchException
    {
        return (StringProperty)evaluate(valuesFetcher);
    }

    /**
     * Keeps only the name; the new property holds StringValue.fromString("") and no formula.
     */
    @Override
    FormatProperty createEmpty()
    {
        return new StringProperty(getName());
    }
}
