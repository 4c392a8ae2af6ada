/*
 * Contract for one prompt: name, field ID, UUID, default prompt text and value type. It also holds
 * flags for which kinds of input are allowed (null, all, multiple, discrete, range, custom), min
 * and max bounds with an edit mask, a pick list, current and default values, and named metadata
 * properties. It is clonable and serializes to XML.
 */
package com.renrotor.prompting.objectmodel.common;

import com.jalrolor.sdk.occa.report.lib.ClonableList;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.UUID;

public abstract interface IPrompt
  extends IXMLSerializable, IClone
{
  public abstract String getName();
  
  public abstract void setName(String name);
  
  public abstract String getFieldID();
  
  public abstract void setFieldID(String fieldID);
  
  /**
   * No setter is declared; LOVNetwork keys its prompt map by this value.
   */
  public abstract UUID getUUID();
  
  public abstract String getDefaultPromptText();
  
  public abstract void setDefaultPromptText(String defaultPromptText);
  
  public abstract PromptValueType getValueType();
  
  public abstract void setValueType(PromptValueType valueType);
  
  public abstract boolean getNullable();
  
  public abstract void setNullable(boolean nullable);
  
  public abstract boolean getAllowAllValue();
  
  public abstract void setAllowAllValue(boolean allowAllValue);
  
  public abstract boolean getAllowMultipleValues();
  
  public abstract void setAllowMultipleValues(boolean allowMultipleValues);
  
  public abstract boolean getAllowDiscreteValue();
  
  public abstract void setAllowDiscreteValue(boolean allowDiscreteValue);
  
  public abstract boolean getAllowRangeValue();
  
  public abstract void setAllowRangeValue(boolean allowRangeValue);
  
  public abstract boolean getAllowCustomValue();
  
  public abstract void setAllowCustomValue(boolean allowCustomValue);

  public abstract boolean getHasRangeLimit();
  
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

  public abstract IValues getDefaultValues();
  
  public abstract void setDefaultValues(IValues defaultValues);

  public abstract boolean getValueRequired();
  
  public abstract void setValueRequired(boolean valueRequired);

  public abstract boolean getIsPassword();
  
  public abstract void setIsPassword(boolean isPassword);

  public abstract UUID getLOVUUID();
  
  public abstract void setLOVUUID(UUID lovUUID);
  
  /**
   * The prompts this one depends on. LOVNetwork reads this list to find cycles and order prompts
   * into a chain: null or empty means no dependency, and more than one entry makes a network
   * non-hierarchical.
   */
  public abstract ClonableList<UUID> getRequiredPromptCUIDs();
  
  public abstract void setRequiredPromptCUIDs(ClonableList<UUID> requiredPromptCUIDs);
  
  public abstract String getMetadataProperty(String name);
  
  public abstract void setMetadataProperty(String name, String value);
}
