/*
 * String-formula field in which a value change yields a new instance rather than altering this
 * one.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FormulaValue;

public class FormulaField2 extends StringFormula
{

    public FormulaField2(String name)
    {
        super(name);
    }

    public FormulaField2(String name, String formulaText)
    {
        super(name, formulaText);
    }

    public FormulaField2(String name, String formulaText, FormulaAttribute attribute)
    {
        super(name, formulaText, attribute, null);
    }

    protected void applyFormula(FormulaAttribute attribute)
    {
        applyFormulaAndReset(attribute, false);
    }

    com.jalrolor.reports.reportdefinition.FormatProperty createEmpty()
    {
        return new FormulaField2(getName());
    }

    /**
     * An equal non-null value returns this unchanged; otherwise a fresh field with the same name
     * is made and gets the value only when it is non-null, so null yields an empty field.
     */
    protected com.jalrolor.reports.reportdefinition.FormatProperty withValue(FormulaValue value)
    {
        if(value != null && value.equals(getValueObject()))
            return this;
        com.jalrolor.reports.reportdefinition.FormatProperty field = createEmpty();
        if(value != null)
            field.setFormulaValue(value);
        return field;
    }
}
