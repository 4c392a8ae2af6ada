/*
 * Lets an element compute its value against a FormulaContext, possibly failing with
 * FormulaException.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;

public interface ContextEvaluable extends FormulaElement
{
  FormulaValue evaluateInContext(final FormulaContext p0) throws FormulaException;
}
