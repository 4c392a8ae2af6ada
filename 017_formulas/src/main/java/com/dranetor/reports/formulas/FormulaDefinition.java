/*
 * Declares a formula definition's name and which syntaxes it supports.
 */
package com.dranetor.reports.formulas;

public interface FormulaDefinition
{
	public String getName ();

    public boolean isSupported (FormulaInfo.Syntax f);

}
