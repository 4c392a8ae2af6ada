package com.dranetor.sdk.occa.report.data;

/**
 * Defines a value that is represented by an expression.
 * <br> <!-- header end -->
 */
public interface IExpressionValue extends IValue
{

    // properties

    /**
     * Gets the expression representing the value.
     */
    public String getExpression();

    /**
     * Sets the expression representing the value.
     */
    public void setExpression(String value);
}
