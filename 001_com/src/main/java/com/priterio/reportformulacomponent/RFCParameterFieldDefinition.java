package com.priterio.reportformulacomponent;

import com.dranetor.reports.common.value.FormulaValue;

import java.util.List;

/**
 * A parameter field as seen by formulas. Value lists are passed as strings so one signature serves
 * parameters of every type.
 */
public interface RFCParameterFieldDefinition extends RFCFieldDefinition
{    
    /**
     * Returns true if this parameter field has default 
     * values associated with it.
     */
    public boolean hasDefaultValues();
    
    /**
     * Returns the list of value represented by the specified 
     * <code>value item</code>. 
     * 
     * The use of a <code>Value</code> item is a common interface
     * is used as a convenience to have this list be used with
     * parameter fields of any type.
     */
    public List<String> getValueList(FormulaValue item);
    
    /**
     * Sets the list of value represented by the specified 
     * <code>value item</code>. 
     * 
     * The use of a <code>Value</code> item is a common interface
     * is used as a convenience to have this list be used with
     * parameter fields of any type.
     * 
     * @return <code>false</code> if the list could not be set
     * with the specific values, or if <code>item</code> has
     * all of its values.
     */
    public boolean setValueList(FormulaValue item, List<String> values);
}
