/*
 * Keeps a format property's number as a NumberValue, with constructors that convert plain doubles
 * and take an optional formatting formula, and reads the number back as a double.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;

/**
 * A format property holding a double, stored as a NumberValue.
 */
public class DoubleProperty extends FormatProperty
{
    DoubleProperty(String name)
    {
        this(name, 0.0);
    }

    DoubleProperty(String name, double val)
    {
        this(name, val, null);
    }

    DoubleProperty(String name, NumberValue val)
    {
        super(name, val, null);
    }

    DoubleProperty(String name, double val, FormatFormulaFieldDefinition ffd)
    {
        super(name, NumberValue.fromDouble(val), ffd);
    }

    DoubleProperty(String name, NumberValue val, FormatFormulaFieldDefinition ffd)
    {
        super(name, val, ffd);
    }

    @Override
    public FormulaValueType getValueType()
    {
        return FormulaValueType.number;
    }

    /**
     * A missing value reads as 0.
     */
    public double getDoubleValue()
    {
        // The cast relies on the stored value being a NumberValue, which the constructors and
        // setValue(double) store; a null value gives 0.0 rather than failing.
        NumberValue val = (NumberValue)getValue();
        return (val == null) ? 0.0 : val.getDouble();
    }

    void setValue(double val)
    {
        // The cast selects the base class's setValue(CrystalValue) overload for the converted
        // NumberValue.
        setValue((CrystalValue)NumberValue.fromDouble(val));
    }

    @Override
    FormatProperty createEmpty()
    {
        return new DoubleProperty(getName());
    }

    /** The property as evaluated for the current values. */
    public DoubleProperty fetch(IFetchFieldValues tfi) throws FieldFetchException
    {
        // evaluate gives a FormatProperty that is cast back to this type; a field value that
        // cannot be fetched surfaces as FieldFetchException.
        return (DoubleProperty)evaluate(tfi);
    }
}
