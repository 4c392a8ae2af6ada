/*
 * Holds a format property whose value is an integer, stored as a NumberValue. The constructors
 * convert an int through NumberValue.fromDouble, and getIntValue converts back by truncating the
 * double. The surrounding FormatProperty machinery uses fromRow to resolve the property against a
 * data row and createEmptyCopy to make a fresh property for the same key. A property made empty
 * that way holds 0 and no formula.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;

public class IntProperty<T extends Enum & FormatPropertiesEnum> extends FormatProperty<T>
{

    IntProperty(T key)
    {
        this(key, 0, null);
    }

    IntProperty(T key, int value)
    {
        this(key, value, null);
    }

    IntProperty(T key, NumberValue value)
    {
        super(key, value, null);
        // A NumberValue passed in directly must already hold a whole number. This is checked only
        // with Java assertions enabled.
        assert value.isIntegerValue();
    }

    IntProperty(T key, int value, FormatFormulaFieldDefinition ffd)
    {
        // The int is widened to a double for storage. For example, 12 is stored as 12.0.
        super(key, NumberValue.fromDouble(value), ffd);
    }

    IntProperty(T key, NumberValue value, FormatFormulaFieldDefinition ffd)
    {
        super(key, value, ffd);
        assert value.isIntegerValue();
    }

    @Override
    public FormulaValueType getFormulaValueType()
    {
        return FormulaValueType.number;
    }

    public int getIntValue()
    {
        NumberValue nv = (NumberValue)getValue();
        // The cast truncates toward zero, so a stored 7.9 would read as 7. A missing value reads
        // as 0.
        return nv != null ? (int)nv.getDouble() : 0;
    }

    void setIntValue(int intValue)
    {
        setValue((CrystalValue)NumberValue.fromDouble(intValue));
    }

    public IntProperty fromRow(IRow row)
        throws FieldFetchException
    {
        // resolveForRow may throw FieldFetchException. The cast assumes the resolved copy is of
        // this same class.
        return (IntProperty)resolveForRow(row);
    }

    @Override
    FormatProperty<T> createEmptyCopy()
    {
        // The empty copy has the same key, value 0 and no formula definition.
        return new IntProperty<>(getKey());
    }

}
