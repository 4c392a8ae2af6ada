/*
 * Declares the read and write contract for a prompt parameter definition: name, description, value
 * type, default values, prompt group reference and constraint, each as a getter and setter pair.
 * Parameter implements it, and ParameterInstance stores one as its definition.
 */
package com.dranetor.sdk.prompting.report;

import com.dranetor.sdk.prompting.IPromptGroupConstraint;
import com.dranetor.sdk.prompting.IValues;
import com.dranetor.sdk.prompting.ParameterValueType;

/**
 * @exclude
 */
public interface IParameter {
   
    public String getName();
    
    public void setName(String name);
    
    public String getDescription();
    
    public void setDescription(String description);
    
    public ParameterValueType getValueType();
    
    public void setValueType(ParameterValueType valueType);
    
    public IValues getDefaultValues();
    
    public void setDefaultValues(IValues defaultValues);
    
    public String getPromptGroupReference();
    
    public void setPromptGroupReference(String promptGroupReference);
   
    public IPromptGroupConstraint getPromptGroupConstraint();
    
    public void setPromptGroupConstraint(IPromptGroupConstraint promptGroupConstraint);
    
}
