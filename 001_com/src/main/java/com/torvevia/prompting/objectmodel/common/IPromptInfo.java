package com.torvevia.prompting.objectmodel.common;

import com.torvevia.lov.ILOVCursor;
import com.torvevia.lov.ILOVDataFetchOptions;
import com.torvevia.lov.ILOVInfo;
import com.torvevia.prompting.exceptions.PromptingException;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
* Represents a resolved view of the metadata and information for an interactive prompt. This information
* is used during the interactive prompting experience to profile prompts and validate values.
*/
public interface IPromptInfo extends IXMLSerializable, IClone
{
	/**
	 * Prompt unique identifier
	 */
	public UUID getUUID();	
	
	/**
	 * Gets the report name
	 * @return the report name
	 */
	public String getReportName();
	
	/**
	 * Gets the prompting text for this prompt
	 * @return the prompting text or null if the prompt has no prompt text for this locale
	 */
	public String getPromptText();

	/**
	 * Gets the prompt value type for this prompt
	 * @return the prompt data type
	 */
	public PromptValueType getValueType();

	/**
	 * Gets whether the prompt may suppress all values
	 * @return the suppressable property value
	 */
	public boolean allowNoValues();
	
	/**
	 * Gets whether the prompt may be unbounded (-inf to +inf)
	 * @return the allowConditionRange property value
	 */
	public boolean allowConditionRange();

	/**
	 * Gets whether the prompt may have no value (null)
	 * @return the nullable property value
	 */
	public boolean allowNullValues();

	/**
	 * Gets whether the prompt may have multiple values
	 * @return the multi-value property value
	 */
	public boolean allowMultipleValues();

	/** 
	 * Gets whether the prompt may have discrete values 
	 * (see related interface for distinct range definition)
	 * @return the isDiscrete property value
	 */
	public boolean allowDiscreteValues();

	/**
	 * Gets whether the prompt may have range values or not
	 * (see related interface for distinct discrete value definition)
	 * @return true if the prompt can have range value
	 */
	public boolean allowRangeValues();

	/**
	 * Gets whether the prompt may accept custom values
	 * @return the userSpecified property value
	 */
	public boolean allowCustomValues();

	/**
	 *  Indicates if the prompt allows to display hierarchies in the prompt
	 */
	public boolean allowHierarchyValues();

	/**
	 * Gets the minimum allowed value for the prompt
	 * @return the minimum allowed value (inclusive) or null if none has been set for this prompt
	 */
	public IPromptValue getMin();

	/**
	 * Gets the maximum allowed value for this prompt
	 * @return the maximum allowed value (inclusive) or null if none has been set for this prompt
	 */
	public IPromptValue getMax();

	/**
	 * Gets the mask that should be applied when processing values for this prompt
	 * @return the mask string, or null if the value type is not a string  
	 */	
	public String getEditMask();

    /**
     * Indicates if the prompt requires the value to be masked to the user
     *
     * @return true if the prompt requires masking of the value
     */
    public boolean isPassword();

	/**
	 * Is the prompt readonly.
	 * @return readonly property
	 */
	public boolean isReadOnly();
	
	/**
	 * Indicates whether the prompt allows Null, Discrete and
	 * Range values to have string values that are not in the list of values
	 *
	 * Note: it does not apply to list of values, which is based on a
	 * report object API.
	 *
	 * @return true if the prompt allows Null, Discrete and Range values to have string values
	 * that are not in the list of values
	 */
	public boolean isMember();

	/**
	 * Gets whether the prompt has a personalized value.
	 * @return the personalization status of the prompt.
	 */
	public PersonalizationStatus getPersonalizationStatus();
	
	/**
	 * Returns the set of prompts that this prompt is directly dependent on in order to be resolved.
	 * This set is empty if prerequisite information was not initialized or if this prompt has no
	 * prerequisites.
	 * This method is not deep - indirect prerequisites are not returned in this set.
	 *
	 * @return the set of prompts that this prompt is directly dependent on
	 */
	public Set<IPromptInfo> getDirectPrerequisitePrompts();
	
	/**
	 * Is the Prerequisite information initialized.
	 * @return bool
	 */
	public boolean getIsPrerequisiteInfoAvailable();
	
	/**
	 * Gets the prompt's LOV metadata
	 * @return the LOV metadata information or null if no LOV is associated with this prompt
	 */
	public ILOVInfo.ILOVMetadata getLOVMetadata();

	/**
	 * Gets the filtered LOV cursor for content resolution against this prompt's list of values (LOV).
	 * It provides the following ordered sequence:
	 * 1. Roots (no filters are applied)
	 * 2. User suggestions for this prompt
	 * 3. User's current values for this prompt
	 *
	 * @param fetchOptions data fetch specification @see ILOVDataFetchOptions
	 * @return the lov cursor corresponding to the data fetch options specified
	 *
	 * @throws FetchLOVException if an exception occurs while fetching lov results
	 */
	public ILOVCursor getLOVCursor(ILOVDataFetchOptions fetchOptions) throws PromptingException.FetchLOVException;

	/**
	 * Gets the filtered LOV cursor for content resolution against this prompt's list of values (LOV),
	 * taking into account the prompt's parents current values.
	 * The parents' current values are being used to filter the roots and the rest of the hierarchy.
	 * @see IPromptValue.IPromptValueList for more details..
	 * @param parentsValues list of values for the parents
	 * @param lovFetchOptions fetch options for lov query 
	 * @return the filtered LOV cursor
	 * @throws FetchLOVException if an exception occurs while fetching lov results
	 */ 
	public ILOVCursor.IHierarchical getHierarchicalLOVCursor(IPromptValue.IPromptValueList parentsValues, ILOVDataFetchOptions lovFetchOptions) throws PromptingException.FetchLOVException;

	/**
	 * Gets the promptUnit to which the specific prompt is associated
	 * @return the promptUnit
	 */
	public IPromptUnit getPromptUnit();
	
	/**
	 * The value returned by getPersonalizationStatus. notSupported is a separate state from
	 * hasNoPersonalizedValue, so callers should not read "no value" as "not supported".
	 */
	public enum PersonalizationStatus
	{
		notSupported,
			/**
			 * The prompt has a personalized value.
			 */
			hasPersonalizedValue,
			/**
			 * Personalization is supported, but this prompt has no personalized value.
			 */
			hasNoPersonalizedValue
	}
	
	/**
	 * Gets cached values which are current for this prompt
	 * @return current values cached for this prompt, if any
	 */
	public IPromptValue.IPromptValueList getCurrentValues();
	
	/**
	 * Sets prompt's current values
	 */
	public void setCurrentValues(IPromptValue.IPromptValueList currentValues);
	
	
	/**
	 * Gets the Range condition information
	 * @return the IRangeInfo structure or null if no such information is associated with this prompt
	 */
	public IRangeInfo getRangeInfo();
	
	
	/**
	 * Gets whether or not the report needs to automatically select and prompt for the last choice.
	 */
	public boolean keepLastValueSelected();
	
	/**
	 * A Range info representation
	 */
	public interface IRangeInfo
	{
		/**
		 * @return true if range's bounds need to be supplied by user, false otherwise
		 */
		public boolean mustBeBounded();
		
		/**
		 * @return true if bounds of ranges supplied by user should be included in range
		 */
		public boolean mustBeInclusive();
	
		/**
		 * @return the ID assigned by the contextual to this range for referencing purposes
		 */
		public int getID();
		
		/**
		 * @return the ConditionID.
		 * @see ConditionID
		 */
		public int getRangeCondition();
	}
	
	
	/**
	 * A prompt unit represents a set of prompts.
	 */
	public interface IPromptUnit extends IXMLSerializable
	{
		/**
		 *  Returns the PromptUnit UUID.
		 */
		abstract public UUID getUUID();

		/**
		 * Returns the PromptUnit prompting text.
		 * @return the PromptUnit prompting text
		 */
		abstract public String getPromptText();
				
		/**
		 * Returns the display type.
		 * Provides the information used to render the Prompt Unit in the UI.
		 * @return the display type 
		 */
		abstract public DisplayType getDisplayType();		

		/**
		 * Returns the list of prompts contained in this prompt unit.
		 * @return the list of prompts contained in this prompt unit.
		 */
		abstract public List<IPromptInfo> getPrompts();

		/**
		 * Returns the prompt with the specified UUID.
		 * @return the prompt with the specified UUID.
		 */
		abstract public IPromptInfo getPrompt(UUID uuid);
		
		/**
		 * Returns the scheme this prompt unit belongs to.
		 * @return the prompting info (scheme) this prompt unit belongs to.
		 */
		abstract public IPromptingInfo getPromptingInfo();

		/**
		 * Returned by IPromptUnit.getDisplayType to tell the UI how to render the unit's prompts.
		 */
		public enum DisplayType
		{
			/**
			 * Render the prompt unit in the standard way.
			 */
			Default,
			/**
			 * Render the unit's prompts as a cascade. This fits hierarchical cursors filtered by
			 * parent values, as in getHierarchicalLOVCursor.
			 */
			Cascading
		}
	}
	

	/**
	 * This class contains a list of prompt units and other information to help
	 * the caller to initialize prompt units.
	 */
	public interface IPromptingInfo extends IXMLSerializable
	{
		/**
		 * Returns the list of prompt units.
		 * @return the list of prompt units.
		 */
		abstract public List<IPromptUnit> getPromptUnits();
	}
	
	/**
	 * Prompt information for a prompt bound to a named parameter.
	 */
	public interface IParameterPromptInfo extends IPromptInfo
	{
		/**
		 * returns the name of the parameter
		 * @return the name of the parameter
		 */
		public abstract String getParameterName();
		
	}

	
}
