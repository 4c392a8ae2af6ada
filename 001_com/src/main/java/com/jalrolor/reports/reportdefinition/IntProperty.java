/*
 * Stores an integer format property as a NumberValue, optionally tied to a format formula
 * definition, and reports its type as number. The constructors chain down to the superclass,
 * defaulting to value 0 and no formula. getIntValue reads the value back as an int, and fetch
 * casts the result of evaluate back to IntProperty.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;

/**
 * The class represents an <b>int</b>'s format property.
 * 
 */
public class IntProperty extends FormatProperty 
{ 
    /* -- constructors -- */
    IntProperty(String name)
    {
        this(name, 0);
    }
    IntProperty(String name, int val)
    {
        this(name, val, null);
    }
    IntProperty(String name, NumberValue val)
    {
        super(name, val, null);
		// With assertions enabled, a null val throws NullPointerException here, and a non-integral
		// value fails the assert.
		assert val.isIntegerValue();
    }
    IntProperty(String name, int val, FormatFormulaFieldDefinition ffd)
    {
        super(name, NumberValue.fromDouble(val), ffd);
    }
    IntProperty(String name, NumberValue val, FormatFormulaFieldDefinition ffd)
    {
        super(name, val, ffd);
		assert val.isIntegerValue();
    }
    /* -- implements FormatProperty -- */
    @Override
    public FormulaValueType getValueType()
    {
        return FormulaValueType.number;
    }

    /* -- accessors -- */
    public int getIntValue()
    {
        NumberValue val = (NumberValue)getValue();
        // The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
        return (val == null) ? 0 : (int)val.getDouble();
    }
    void setValue(int val)
    {
        // The cast selects the inherited setValue that takes a CrystalValue.
        setValue((CrystalValue)NumberValue.fromDouble(val));
    }
    
    /* -- implemented FormatProperty -- */
    @Override
    FormatProperty createEmpty()
    {
        // Keeps only the name, so the copy has value 0 and no formula.
        return new IntProperty(getName());
    }
    
    /** Fetch the value of the property. */
    public IntProperty fetch(IFetchFieldValues tfi) throws FieldFetchException
    {
        return (IntProperty)evaluate(tfi);
    }
}
