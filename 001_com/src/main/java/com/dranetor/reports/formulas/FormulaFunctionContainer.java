/*
 * Object that wraps a formula function and hands back the wrapped one.
 */
package com.dranetor.reports.formulas;

public interface FormulaFunctionContainer {
   FormulaFunction getFunction();
}
