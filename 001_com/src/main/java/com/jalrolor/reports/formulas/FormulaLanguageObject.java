/*
 * Named object in the formula language, such as a syntax or type.
 */
package com.jalrolor.reports.formulas;

public interface FormulaLanguageObject
{
	public String getName();
}
