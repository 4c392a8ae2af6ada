package com.dranetor.reports.formulas.functions;

/**
 * A group of formula functions, handed to a function directory by index. It is a FunctionGroup
 * under the name the function sets use, so a directory takes either.
 */
public interface FormulaFunctionProvider extends FunctionGroup
{
}
