/*
 * A shared base for test formula definitions. The constructor creates a FormulaInfo tied to the
 * service and to this definition, then gives it the text and syntax. The other methods hand out
 * that FormulaInfo, delegate to it or to the service, or return fixed answers.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValueType;

public abstract class TestFormulaBase
    implements FormulaDefinitionBase
{
	/**
	 * Package-private so that subclasses such as TestFormula can reach the service directly.
	 */
	FormulaService formulaService;
	FormulaInfo formulaInfo;


	public TestFormulaBase(FormulaService formulaService, String text, FormulaInfo.Syntax syntax)
	{
        this.formulaService = formulaService;
        // The FormulaInfo has to exist before setText can be called on it, and it is built around
        // this definition.
        this.formulaInfo = new FormulaInfo(this.formulaService, this);
        this.formulaInfo.setText(text, syntax);
	}


	/**
	 * @see com.jalrolor.reports.formulas.FormulaDefinitionBase#getFormulaInfo()
	 */
	public FormulaInfo getFormulaInfo()
	{
        return this.formulaInfo;
	}


	/**
	 * @see com.jalrolor.reports.formulas.FormulaDefinitionBase#compile(com.jalrolor.reports.formulas.FormulaContext)
	 */
	public void compile(FormulaContext context)
		throws FormulaException
	{
		formulaService.compile(this, context);
	}


	/**
	 * @see com.jalrolor.reports.formulas.FormulaDefinitionBase#getRequiredFormulaValueType()
	 */
	public FormulaValueType getRequiredFormulaValueType()
	{
		// Returns unknown for every instance, whatever the text.
		return FormulaValueType.unknown;
	}


	/**
	 * @see com.jalrolor.reports.formulas.FormulaDefinitionBase#formulaInfoUpdated()
	 */
	public void formulaInfoUpdated()
	{
	}


	/**
	 * @see com.jalrolor.reports.formulas.OperandField#getFormulaValueType()
	 */
	public FormulaValueType getFormulaValueType()
	{
        // Delegates on each call, so the type is never stored here and always matches what the
        // FormulaInfo reports.
        return this.formulaInfo.getFormulaValueType();
	}
}
