/*
 * Describes one prompt as a set of property pairs: its name, field ID and description, the value
 * type, flags for nullable, multiple, discrete, range and custom values, optional min and max
 * limits with an edit mask, a pick list of choices, the current values and whether a value is
 * required. Min and max are strings whatever the value type. Whether a range limit applies is a
 * separate boolean and is not implied by those strings being set.
 */
package com.jalrolor.sdk.prompting;

public abstract interface IPrompt
{
  public abstract String getName();
 
  public abstract void setName(String name);
 
  public abstract String getFieldID();
 
  public abstract void setFieldID(String fieldID);
 
  public abstract String getDescription();
 
  public abstract void setDescription(String description);
 
  public abstract ParameterValueType getValueType();
 
  public abstract void setValueType(ParameterValueType valueType);
 
  public abstract boolean getNullable();
 
  public abstract void setNullable(boolean nullable);
 
  public abstract boolean getAllowMultipleValues();
 
  public abstract void setAllowMultipleValues(boolean allowMultipleValues);
 
  public abstract boolean getAllowDiscreteValue();
 
  public abstract void setAllowDiscreteValue(boolean allowDiscreteValue);
 
  public abstract boolean getAllowRangeValue();
 
  public abstract void setAllowRangeValue(boolean allowRangeValue);
 
  public abstract boolean getAllowCustomValue();
 
  public abstract void setAllowCustomValue(boolean allowCustomValue);
 
  public abstract boolean getHasRangeLimit();
 
  public abstract void setHasRangeLimit(boolean hasRangeLimit);
 
  public abstract String getMin();
 
  public abstract void setMin(String min);
 
  public abstract String getMax();
 
  public abstract void setMax(String max);
 
  public abstract String getEditMask();
 
  public abstract void setEditMask(String editMask);
 
  public abstract IPromptPickList getPickList();
 
  public abstract void setPickList(IPromptPickList pickList);
 
  public abstract IValues getValues();
 
  public abstract void setValues(IValues values);
 
  public abstract boolean getValueRequired();
 
  public abstract void setValueRequired(boolean valueRequired);
}
