package com.dranetor.reports.formulas;

/**
 * A library of formula functions, such as an external function library loaded by class name: the
 * function manager asks it for its size and then for each function by index, 0 to size() - 1.
 *
 * @see NamedFormulaFunctionLibrary
 */
public interface FormulaFunctionLibrary
{
    /**
     * @return the number of functions in this library.
     */
    int size();

    /**
     * @return the function at the given index.
     */
    FormulaFunction getFunction(int index);
}
