/*
 * Adds a single untyped Object value, readable and writable, to a parameter field value.
 */
package com.jalrolor.sdk.occa.report.data;

public interface IParameterFieldDiscreteValue extends IParameterFieldValue {

    Object getValue();

    void setValue(Object value);

}
