/*
 * Minimal description of a formula function: identifier, return type and argument definitions.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

public interface FormulaFunctionDefinition {
   FormulaValueType getReturnType();

   String getIdentifier();

   FormulaFunctionArgumentDefinition[] getArguments();
}
