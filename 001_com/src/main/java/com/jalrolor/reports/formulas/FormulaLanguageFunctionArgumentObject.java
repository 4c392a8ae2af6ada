package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValueType;

/**
 * A representation of a formula language function argument.
 */
public interface FormulaLanguageFunctionArgumentObject extends FormulaLanguageObject
{
	/**
	 * Gets the formula value type associated with this argument.
	 */
	FormulaValueType getFormulaValueType();

	/**
	 * Gets the template string for this argument.
	 */
	String getTemplate();
}
