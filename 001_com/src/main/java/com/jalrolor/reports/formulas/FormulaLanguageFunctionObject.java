package com.jalrolor.reports.formulas;

/**
 * Models a formula language function object.
 */
public interface FormulaLanguageFunctionObject extends FormulaLanguageObject
{
	/**
	 * Argument objects in the function's argument order.
	 */
	FormulaLanguageFunctionArgumentObject[] getArgumentObjects();


	/**
	 * May be narrower than getSyntaxes.
	 */
	FormulaInfo.Syntax[] getVisibleSyntaxes();


	FormulaInfo.Syntax[] getSyntaxes();
}
