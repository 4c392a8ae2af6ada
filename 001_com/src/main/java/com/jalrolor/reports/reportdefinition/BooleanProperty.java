/*
 * Stores a boolean format setting as a BooleanValue in FormatProperty, optionally driven by a
 * format formula. Each constructor chains down to the FormatProperty constructor with a name, a
 * value and a formula definition. getBooleanValue reads the stored value back, and fetch returns
 * the property evaluated for the current field values.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.FormulaValueType;

/**
 * A format property holding a boolean, stored as a BooleanValue.
 */
public class BooleanProperty extends FormatProperty
{
    BooleanProperty(String name)
    {
        // A new property defaults to false with no format formula.
        this(name, false);
    }

    BooleanProperty(String name, boolean val)
    {
        this(name, val, null);
    }

    BooleanProperty(String name, BooleanValue val)
    {
        super(name, val, null);
    }

    BooleanProperty(String name, boolean val, FormatFormulaFieldDefinition ffd)
    {
        // The primitive is wrapped with BooleanValue.fromBoolean before it is stored.
        super(name, BooleanValue.fromBoolean(val), ffd);
    }

    BooleanProperty(String name, BooleanValue val, FormatFormulaFieldDefinition ffd)
    {
        super(name, val, ffd);
    }

    @Override
    public FormulaValueType getValueType()
    {
        return FormulaValueType.bool;
    }

    /**
     * A missing value reads as false.
     */
    public boolean getBooleanValue()
    {
        BooleanValue val = (BooleanValue)getValue();
        return val != null && val.getBoolean();
    }

    void setValue(boolean val)
    {
        // The cast calls the inherited CrystalValue setter, so the stored form stays a
        // BooleanValue.
        setValue((CrystalValue)BooleanValue.fromBoolean(val));
    }

    @Override
    FormatProperty createEmpty()
    {
        // The copy keeps only the name; its value is false and it has no formula.
        return new BooleanProperty(getName());
    }

    /** The property as evaluated for the current values. */
    public BooleanProperty fetch(IFetchFieldValues tfi) throws FieldFetchException
    {
        return (BooleanProperty)evaluate(tfi);
    }
}
