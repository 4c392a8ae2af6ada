/*
 * Describes a prompt parameter's definition as getter and setter pairs: its name, description,
 * value type, default values, prompt group reference and prompt group constraint.
 */
package com.jalrolor.sdk.prompting.report;

import com.jalrolor.sdk.prompting.IPromptGroupConstraint;
import com.jalrolor.sdk.prompting.IValues;
import com.jalrolor.sdk.prompting.ParameterValueType;

public interface IParameter {
   String getName();

   void setName(String name);

   String getDescription();

   void setDescription(String description);

   ParameterValueType getValueType();

   void setValueType(ParameterValueType valueType);

   /**
    * The default values come as one IValues list rather than a single value.
    */
   IValues getDefaultValues();

   void setDefaultValues(IValues defaultValues);

   String getPromptGroupReference();

   void setPromptGroupReference(String promptGroupReference);

   IPromptGroupConstraint getPromptGroupConstraint();

   void setPromptGroupConstraint(IPromptGroupConstraint promptGroupConstraint);
}
