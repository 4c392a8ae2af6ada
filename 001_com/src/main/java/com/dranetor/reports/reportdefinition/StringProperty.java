package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;

/**
 * A format property that holds a text value and an optional formula, keyed by an enum constant.
 * The constructors wrap plain strings with StringValue.fromString, and forRow resolves the value
 * for a row through the base class.
 */
public class StringProperty<T extends Enum & FormatPropertiesEnum> extends FormatProperty<T>
{
    /**
     * Starts as the empty string with no formula.
     */
    StringProperty(T key)
    {
        this(key, "", null);
    }

    StringProperty(T key, String val)
    {
        // Delegates to the constructor that takes a String and a formula, passing a null formula.
        this(key, val, (FormatFormulaFieldDefinition)null);
    }

    StringProperty(T key, StringValue val)
    {
        super(key, val, null);
    }

    StringProperty(T key, String val, FormatFormulaFieldDefinition formula)
    {
        super(key, StringValue.fromString(val), formula);
    }

    StringProperty(T key, StringValue val, FormatFormulaFieldDefinition formula)
    {
        super(key, val, formula);
    }

    @Override
    public FormulaValueType getFormulaValueType()
    {
        return FormulaValueType.string;
    }

    public String getString()
    {
        StringValue sv = (StringValue)getValue();
        // A null value reads as the empty string, so this getter never returns null.
        return sv == null ? "" : sv.getString();
    }

    void setString(String val)
    {
        setValue((CrystalValue)StringValue.fromString(val));
    }

    public StringProperty forRow(IRow row) throws FieldFetchException
    {
        return (StringProperty)resolveForRow(row);
    }

    @Override
    FormatProperty<T> createEmptyCopy()
    {
        // The copy keeps only the key; through the single-key constructor its value becomes the
        // empty string and its formula null.
        return new StringProperty<>(getKey());
    }
}
