package com.dranetor.sdk.occa.report.data;

/**
 * Represents a value for a report parameter.
 * <br> <!-- header end -->
 */
public interface IParameterFieldValue extends IValue
{

    // properties

    /**
     * Gets the description of the parameter.
     */
    public String getDescription();

    /**
     * Sets the description of the parameter.
     */
    public void setDescription(String value);
}
