package com.dranetor.reports.formulas;

/*
 * An Evaluable is an object that can be evaluated to an expression node.
 */

interface Evaluable
{
    /**
     * Evaluation reports failure by throwing FormulaException.
     */
    public ExpressionNode evaluate() throws com.dranetor.reports.formulas.FormulaException;
}
