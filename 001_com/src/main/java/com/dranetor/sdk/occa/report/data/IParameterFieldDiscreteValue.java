package com.dranetor.sdk.occa.report.data;

import java.util.List;

/**
 * Represents a specific value for a report parameter.
 * <br> <!-- header end -->
 */
public interface IParameterFieldDiscreteValue extends IParameterFieldValue
{

    // properties

    /**
     * Gets the Value of the parameter.
     */
    public Object getValue();

    /**
     * Sets the Value of the parameter.
     */
    public void setValue(Object value);

    // methods

    /**
     * Gets a list of ancestors for this value in a cascading set of parameters. The
     *  ancestors appear only if it is a cascading parameter. Otherwise a list with
     *  a value of null is contained within the Values collection. You can not set
     *  values in this list. The values/ranges are in the ascending order of ancestors.
     *  For 2 degree cascading parameters, the length of this list is 1. For 3 degrees,
     *  it is 2. For n degrees, it is n-1.
     */
    public List<IParameterFieldDiscreteValue> getAncestors();

    /**
     * Gets the display value of the parameter.
     */
    public Object getDisplayValue();

    /**
     * Sets the display value of the parameter.
     */
    public void setDisplayValue(Object value);
}
