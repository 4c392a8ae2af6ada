package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;

/**
 * This interface allows users to evaluate a formula in a report
 */
public interface FormulaDefinition extends FormulaDefinitionBase
{
    /**
     * Evaluates the formula and returns the result
     * 
     * @return the result of the formula
     */
    public abstract FormulaValue evaluate(FormulaContext ctx)
            throws FormulaException;
}
