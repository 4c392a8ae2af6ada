package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.FormulaValue;

/**
 * Provides access to resources that formulas do not carry around with them.
 */
public interface FormulaContext
{

	/**
	 * Returns the current value of the field during evaluation.
	 */
	FormulaValue getCurValue(OperandField field) throws FormulaClientException;

    FormulaState getGlobalFormulaState();

    /**
     * The date and time the formula sees as now.
     */
    DateTimeValue getDateTime();
}
