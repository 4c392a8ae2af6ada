/*
 * Gives a formula, for each call, the current value of a field, the global variable state and the
 * date-time.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;

public interface FormulaContext
{
    FormulaValue getCurValue(OperandField operandField) throws FormulaException2;

    FormulaState getGlobalFormulaState();

    DateTimeValue getDateTime();
}
