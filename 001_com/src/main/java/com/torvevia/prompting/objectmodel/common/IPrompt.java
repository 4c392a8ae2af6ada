package com.torvevia.prompting.objectmodel.common;

import com.torvevia.lov.SortOrder;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.List;
import java.util.UUID;

/** 
 * Represents the metadata for a prompt
 */


public interface IPrompt extends IXMLSerializable, IClone
{

	/**
	 * Returns the name of the prompt
	 * @return the name of the prompt
	 */
	public String getName();

	/** 
	 * Sets the name of the prompt
	 * @param name the name of the prompt
	 */
	public void setName(String name);

	/** 
	 * gets the UUID of the prompt
	 * @return the unique identifier of the prompt
	 */
	public UUID getUUID();

   /**
	* Sets the UUID of the prompt
	* @param uuid the unique identifier of the prompt
	*/
	public void setUUID(UUID uuid);

    /**
	 * Get the default message for the prompt. This message is one of last resort
	 * in case a localized message cannot be retrieved for the prompt
	 * @return the default message for the prompt
	 */
	public String getDefaultPromptText();

	/**
	 * Set the default message for the prompt.
	 * @param defaultMessage the default message for the prompt
	 */
	public void setDefaultPromptText(String defaultMessage);

    /**
	 * Get the type of value for the prompt
	 * @return the type of value for the prompt
	 */
	public PromptValueType getValueType();

	/**
	 * Set the type of value for the prompt
	 * @param valueType the type of value for the prompt
	 */
	public void setValueType(PromptValueType valueType);

	/**
	 * Does the prompt allows null values?
	 * @return true if and only if the prompt may have null values
	 */
	public boolean getNullable();

	/**
	 * Set the property indicating if the prompt may or may not have null values
	 * @param isNullable  true if and only if the prompt may have null values
	 */
	public void setNullable(boolean isNullable);

	/**
	 * Get the property indicating if the prompt is allowed to have a multiple values
	 * @return true if the prompt may have a multiple values, false otherwise
	 */
	public boolean getAllowMultipleValues();

	/**
	 * Indicate that the prompt may have multiple values
	 * @param allowMultipleValues true if the prompt may have multiple values, false otherwise
	 */
	public void setAllowMultipleValues(boolean allowMultipleValues);

	/**
	 * Get the property indicating if the prompt is allowed to have a discrete value
	 * OR an isolated list of values.
	 * @return true if the prompt is allowed to have a discrete value or an isolated list of values, false otherwise
	 */
	public boolean getAllowDiscreteValue();

	/**
	 * Indicate if the prompt may have a discrete value OR an isolated list of values.
	 * @param allowDiscreteValue true if the prompt is allow to have a discrete value, false otherwise
	 */
	public void setAllowDiscreteValue(boolean allowDiscreteValue);

	/**
	 * Get the property indicating if the prompt is allowed to have a range value
	 * @return true if the prompt is allowed to have range value, false otherwise
	 */
	public boolean getAllowRangeValue();
	
	 /**
	 * Indicate if the prompt may have a range value
	 * @param allowRangeValue true if the prompt is allow to have range value, false otherwise
	 */
	public void setAllowRangeValue(boolean allowRangeValue);

	/**
	 * Get the property indicating if the prompt is allowed to have a custom value
	 * @return true if the prompt is allow to have custom value, false otherwise
	 */
	public boolean getAllowCustomValue();

	/**
	 * Indicate if the prompt may have a custom value
	 * @param allowCustomValue true if the prompt is allow to have custom value, false otherwise
	 */
	public void setAllowCustomValue(boolean allowCustomValue);

	/**
	 * Does the prompt have a range limit
	 * @return true if the prompt has range limit, false otherwise
	 */	
	public boolean getHasRangeLimit();

	/**
	 * returns the minimum value allowed for this prompt, null if no minimum significant
	 * @return the minimum allowed for this prompt, null if no minimum significant
	 */	
	public IPromptValue getMin();

	/**
	 * Sets the minimum value for this prompt
	 * @param minValue the minimum allowed for this prompt, null if no minimum significant
	 */	
	public void setMin(IPromptValue minValue);

	/**
	 * returns the maximum value allowed for this prompt, null if no maximum significant
	 * @return the maximum allowed for this prompt, null if no maximum significant
	 */	
	public IPromptValue getMax();

	/**
	 * Sets the maximum value for this prompt
	 * @param maxValue the maximum allowed for this prompt, null if no maximum significant
	 */	
	public void setMax(IPromptValue maxValue);

	/**
	 * gets the edit mask for this prompt
	 * @return the edit mask for this prompt or null if none exists
	 */	
	public String getEditMask();

	/**
	 * sets the edit mask for this prompt
	 * @param strEditMask the edit mask for this prompt, must be 
	 * null if prompt is not of type string
	 */
	public void setEditMask(String strEditMask);

	/**
	 * Get the list of values for this prompt
	 * @return the values list of this prompt
	 */
	public IPromptValue.IPromptValueList getValues();
	
	/**
	 * Set the list of values for this prompt
	 * @param values the values list to set to this prompt
	 */
	public void setValues(IPromptValue.IPromptValueList values);

	/**
	 * Get the list of default values for this prompt
	 * @return the default values list of this prompt
	 */
	public IPromptValue.IPromptValueList getDefaultValues();

	/**
	 * Set the list of default values for this prompt
	 * @param defaultValues the list of default values to be set
	 */
	public void setDefaultValues(IPromptValue.IPromptValueList defaultValues);

	/**
	 * Is a value required for this prompt to have?
	 * @return true if the prompt has the valueRequired property
	 */	
	public boolean getValueRequired();

	/**
	 * Set the valueRequired property 
	 * @param value the valueRequired value for this prompt
	 */	
	public void setValueRequired(boolean value);

	/**
	 * Is password required to fill the value?
	 *
	 * @return If password is required.
	 */
	public boolean getIsPassword();

	/**
	 * Indicate if this prompt should ask for the password value
	 *
	 * @param isPassword If password is required.
	 */
	public void setIsPassword(boolean isPassword);

	/**
	 * gets the Lov Object UUID for this prompt
	 * @return the lov object associated with this prompt or null if none exists
	 */
	public UUID getLOVObjectUUID();

	/**
	 * sets the Lov Object UUID for this prompt
	 * @param lovObjectUUID the uuid of the lov object associated with this prompt 
	 */
	public void setLOVObjectUUID(UUID lovObjectUUID);

	/**
	 * Is a prompt readonly?
	 * @return true, if the property ReadOnly is true
	 */
	public boolean isReadOnly();
	
	/**
	 * Sets prompt read only property
	 * @param isReadOnly, the value of read only property.
	 */
	public void setReadOnly(boolean isReadOnly);
	
	/**
	 * returns the cuids of prompts required for the lov
	 */
	public List<UUID> getRequiredPromptCUIDs();

	/**
	 * sets the cuids of prompts required for the lov
	 */
	public void setRequiredPromptCUIDs(List<UUID> cuids);
	
	/**
	 * Get the value for metadata property
	 * @param name the String name of the metadata property to return
	 * @return the String value of the metadata property
	 */
	public String getMetadataProperty(String name);

	/**
	 * Set the value for metadata property
	 * @param name the String name of the metadata property to set
	 * @param value the String value of the metadata property to set
	 */
	public void setMetadataProperty(String name, String value);
	
	
	/** 
	 * returns the list of hidden fields
	 * @return list of ids for the hidden fields. @see com.torvevia.lov.ILOVField
	 */
	public List<Integer> getLOVHiddenFields();

	/** 
	 * sets the list of hidden fields
	 * @param fields list of ids for the hidden fields. @see com.torvevia.lov.ILOVField
	 */
	public void setLOVHiddenFields(List<Integer> fields);
	
	
	/**
	 * Interface to describe the sort information
	 */
	public interface ISort extends IXMLSerializable, IClone
	{
		/**
		 * Gets the index of the field to sort on (@see com.torvevia.lov.ILOVField)
		 * @return the index of the field to sort on
		 */
		public int getSortIndex();
		
		/**
		 * Gets the sort order (ascending or descending)
		 * @return the sort order
		 */		
		public SortOrder getSortOrder(); 
	} 
	
	/** 
	 * returns the list of sorts information 
	 * @see com.torvevia.lov.ILOVField
	 */
	public List<ISort> getLOVSorts();

	/** 
	 * sets the list of sorts information
	 * @param sorts list of sorts information. @see com.torvevia.lov.ILOVField
	 */
	public void setLOVSorts(List<ISort> sorts); 
	
}
