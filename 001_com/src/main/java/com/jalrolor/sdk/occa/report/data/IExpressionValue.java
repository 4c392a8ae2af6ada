/*
 * Adds a readable and writable expression string to the base value interface.
 */
package com.jalrolor.sdk.occa.report.data;

public interface IExpressionValue extends IValue {

    String getExpression();

    void setExpression(String sExpression);

}
