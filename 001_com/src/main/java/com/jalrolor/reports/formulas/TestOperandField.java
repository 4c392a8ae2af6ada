package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValueType;

/**
 * Used to represent an operand field (prototype) for the formulas test environment.
 */
public class TestOperandField
    implements OperandField
{
    /**
     * The formula form of the operand field.
     */
    private final String formulaForm;

    /**
     * The value type of the operand field.
     */
    private final FormulaValueType formulaValueType;


    /**
     * Configures the operand field this object represents.
     */
    TestOperandField(String formulaForm, FormulaValueType formulaValueType)
    {
        // Both values are stored as given and never change. The constructor is package-private, so
        // only this package creates instances.
        this.formulaForm = formulaForm;
        this.formulaValueType = formulaValueType;
    }


    /**
     * @see com.jalrolor.reports.formulas.OperandField#getFormulaForm()
     */
    public String getFormulaForm()
    {
        return this.formulaForm;
    }


    /**
     * @see com.jalrolor.reports.formulas.OperandField#getFormulaValueType()
     */
    public FormulaValueType getFormulaValueType()
    {
        return this.formulaValueType;
    }
}
