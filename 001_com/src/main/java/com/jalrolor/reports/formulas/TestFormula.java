/*
 * A concrete regular formula for tests, built on TestFormulaBase: it adds a fixed formula form,
 * says it is not a custom function, and evaluates by passing itself and the context to its
 * FormulaService.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValue;

/**
 * Used to represent a regular formula when testing.
 */
public class TestFormula
    extends TestFormulaBase
    implements FormulaDefinition
{
    public TestFormula(FormulaService formulaService, String text, FormulaInfo.Syntax syntax)
    {
        super(formulaService, text, syntax);
    }


    /**
     * @see com.jalrolor.reports.formulas.OperandField#getFormulaForm()
     */
    public String getFormulaForm()
    {
        // Every instance returns this same form, so the form cannot tell two test formulas apart.
        return "{@Test Formula}";
    }


    /**
     * @see com.jalrolor.reports.formulas.FormulaDefinition#isCustomFunction()
     */
    public boolean isCustomFunction()
    {
        return false;
    }


    /**
     * @see com.jalrolor.reports.formulas.FormulaDefinition#evaluate(com.jalrolor.reports.formulas.FormulaContext)
     */
    public FormulaValue evaluate(FormulaContext context)
        throws FormulaException
    {
        return this.formulaService.evaluate(this, context);
    }
}
