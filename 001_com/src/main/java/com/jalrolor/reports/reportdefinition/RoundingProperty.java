package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;

/**
 * The rounding of a number format: stored as a RoundingType code, while formulas see it as the
 * number of decimal places kept, which is 11 minus the code (toHundredth, 9, keeps 2 places;
 * toThousand, 14, keeps -3).
 */
class RoundingProperty extends IntProperty
{
    private static final int UNIT_CODE = 11;

    RoundingProperty(String name)
    {
        super(name);
    }

    RoundingProperty(String name, int value)
    {
        super(name, value);
    }

    @Override
    FormulaValue getFormulaValue()
    {
        return NumberValue.fromDouble(UNIT_CODE - getIntValue());
    }

    @Override
    void setFormulaValue(FormulaValue value)
    {
        setValue(UNIT_CODE - ((NumericValue) value).getInt());
    }

    @Override
    FormatProperty createEmpty()
    {
        return new RoundingProperty(getName());
    }
}
