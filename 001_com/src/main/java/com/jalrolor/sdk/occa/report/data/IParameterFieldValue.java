/*
 * Adds a readable and writable description string to the base value interface.
 */
package com.jalrolor.sdk.occa.report.data;

public interface IParameterFieldValue extends IValue {

    String getDescription();

    void setDescription(String sDescription);

}
