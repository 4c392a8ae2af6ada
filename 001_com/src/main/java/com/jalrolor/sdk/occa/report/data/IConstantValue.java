/*
 * Adds an untyped Object value, readable and writable, to the base value interface.
 */
package com.jalrolor.sdk.occa.report.data;

public interface IConstantValue extends IValue {

    Object getValue();

    void setValue(Object objValue);

}
