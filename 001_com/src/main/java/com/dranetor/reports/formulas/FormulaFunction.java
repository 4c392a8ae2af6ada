/*
 * Function callable from formulas, with a check of argument values and an evaluation over argument
 * references.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;

public interface FormulaFunction extends FormulaFunctionDefinition {
   void validateArgumentValues(FormulaValueReference[] values) throws FormulaFunctionCallException;

   FormulaValue evaluate(FormulaValueReference[] values) throws FormulaFunctionCallException;
}
