package com.dranetor.sdk.occa.report.data;

/**
 * Retrieves the <code>Start</code> and <code>End</code> range values and the range bounds
 * type of a parameter field range value object. 
 * 
 * <p><b>Warning:</b> This interface is not intended for implementation by the client </p>
 *
 */
public interface IParameterFieldRangeValue extends IParameterFieldValue {

    /**
     * Retrieves the value set in the <i>Start</i> property of the parameter field range value.
     *
     * @return  An <code>Object</code> containing the lower bound (the "Start" value) of the range values.
     */
    public abstract Object getBeginValue();
    
    /**
     * Retrieves the value set in the <i>End</i> property of the parameter field range value object.
     *
     * @return  An <code>Object</code> containing the upper bound (the "End" value) of the range values.
     */
    public abstract Object getEndValue();
    
    /**
     * Retrieves the type setting for the lower bound.
     *
     * @return  One of the possible values of the <code>RangeValueBoundType</code> enumerator, describing the
     * type of the lower bound. 
     */
    public abstract RangeValueBoundType getLowerBoundType();
    
    /**
     * Returns the type flag for the upper bound.
     *
     * @return  One of the possible values of the <code>RangeValueBoundType</code> enumerator,
     * describing the type of the upper bound.
     */
    public abstract RangeValueBoundType getUpperBoundType();
    
    /**
     * Sets the value for the <i>Start</i> property of the parameter field range value.
     * 
     * @param newValue An <code>Object</code> containing the lower bound.
     */
    public abstract void setBeginValue(Object newValue);
    
    /**
     * Sets the value for the <i>End</i> property of the parameter field range value object.
     * 
     * @param newValue An <code>Object</code> containing the upper bound.
     */
    public abstract void setEndValue(Object newValue);
    
    /**
     * Sets the type flag for the lower bound.
     * 
     * @param type One of the possible values of the <code>RangeValueBoundType</code> enumerator, describing
     * the type of the lower bound. 
     */
    public abstract void setLowerBoundType(RangeValueBoundType type);
    
    /**
     * Sets the type flag for the upper bound.
     * 
     * @param type  One of the possible values of the <code>RangeValueBoundType</code> enumerator describing
     *              the type of the upper bound. 
     */
    public abstract void setUpperBoundType(RangeValueBoundType type);
}
