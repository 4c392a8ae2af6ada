/*
 * Callback that parses and returns one expression node, or throws FormulaException.
 */
package com.jalrolor.reports.formulas;

interface ExpressionProducer
{
    public abstract ExpressionNode parseExpression()
        throws FormulaException;
}
