/*
 * Lets callers read a fixed set of function definitions by count and position.
 */
package com.dranetor.reports.formulas.functions;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;

public interface FunctionGroup
{

    public abstract int getFunctionCount();

    public abstract FormulaFunctionDefinition getFunction(int i);
}
