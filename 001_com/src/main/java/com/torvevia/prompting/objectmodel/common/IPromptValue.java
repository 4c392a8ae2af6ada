package com.torvevia.prompting.objectmodel.common;

import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * This interface represents a base class for all prompt values.
 */
public interface IPromptValue extends IXMLSerializable, IClone
{
	/**
	 * Checks whether this value represents null
	 * @return true if value is null
	 */
	public boolean isNull();

	/**
	 * Return the prompt value type of this prompt value.
	 * @return the prompt value type of this prompt value.
	 */
	public PromptValueType getPromptValueType();

	/**
	 * Returns the description prompt value (if in a Descriptive Discrete Prompt Value) or null.
	 * @return the description prompt value (if in a Descriptive Discrete Prompt Value) or null.
	 */
	public IPromptValue getDescriptionPromptValue();
	
	/**
	 * Checks whether this is a member value as understood by this interface
	 * For more infos see. @see IPromptValue.IDiscrete
	 * @return true if this value is a member value
	 */
	public boolean isMemberValue();

	
	/**
	 * Interface to represent a Range prompt value. It has a start and an end.
	 */	
	public interface IRange extends IPromptValue
	{
		/**
		 * returns the lowest end of the range represented by an IRangeValue
		 * @return null if range is left-unbounded, or the lowest end of the range
		 */
		abstract public IPromptValue.IDiscrete getStartValue();
		
		/**
		 * returns the highest end of the range represented by an IRangeValue
		 * @return null if range is right-unbounded, or the highest end of the range
		 */
		abstract public IPromptValue.IDiscrete getEndValue();

		/**
		 * Specifies whether start value is included in the range.
		 * @return true if start value is included, false otherwise.
		 */
		abstract public boolean includeStart();

		/**
		 * Specifies whether end value is included in the range.
		 * @return true if end value is included, false otherwise.
		 */
		abstract public boolean includeEnd();
	}
	
	
	/**
	 * List of IPromptValues
	 */
	public interface IPromptValueList extends List<IPromptValue>, IClone, IXMLSerializable
	{
		/**
		 * Returns a copy of this IPromptValueList.
		 * @see IPromptValueList#set(List)
		 */
		public IPromptValueList copy();
	
		/**
		 * Sets the content of this list to the given prompt values
		 * @param values the prompt values to set
		 */
		abstract public void set(List<IPromptValue> values);
	}  
  
	/**
	 * Encapsulate a PromptUUID to ValuesList association map
	 */
	public interface IPromptUUIDToValuesMap extends Map<UUID, IPromptValueList>, IXMLSerializable
	{
	}

	/**
	 * Represents a single IPromptValue which is
	 * - a discrete string value
	 * - a discrete numeric value
	 * - a discrete date value
	 * - a discrete time value
	 * - a discrete datetime (timestamp) value
	 */
	public interface IDiscrete extends IPromptValue
	{
		/**
		 * If information about dependency is used within this value (storage type and list of values),
		 * the result will be all the IDiscrete nodes that go from this value to its most drilled up
		 * ancestors.
		 * @return the list of all ancestors from containing list
		 */
		abstract public List<IPromptValue.IDiscrete> getAncestors();
	}

	
	/**
	 * Represents a single boolean IPromptValue
	 */
	public interface IBoolean extends IDiscrete
	{
		/**
		 * Gets this Boolean value
		 * 
		 * @return the boolean value
		 */
		abstract public boolean getBooleanValue();
	}

	/**
	 * Represents a single String IPromptValue
	 */
	public interface IString extends IDiscrete
	{
		/**
		 * Gets this string value
		 * 
		 * @return the string value
		 */
		abstract public String getStringValue();
	}

	/**
	 * Represents a single Number IPromptValue
	 */
	public interface INumber extends IDiscrete
	{
		/**
		 * Gets this number
		 * 
		 * @return the number value
		 */
		abstract public double getNumberValue();
	}

	/**
	 * Represents a single Currency IPromptValue
	 */
	public interface ICurrency extends IDiscrete
	{
		/**
		 * Gets this currency value
		 * 
		 * @return the currency value
		 */
		abstract public double getCurrencyValue();
	}

	/**
	 * Represents a single Date IPromptValue
	 */
	public interface IDate extends IDiscrete
	{
		/**
		 * Gets this date value
		 * 
		 * @return the date value
		 */
		abstract public Date getDateValue();	    
	}

	/**
	 * Represents a single Time IPromptValue
	 */
	public interface ITime extends IDiscrete
	{
		/**
		 * Gets this time value
		 * 
		 * @return the time value
		 */
		abstract public Date getTimeValue();
	}

	/**
	 * Represents a single Date/Time IPromptValue
	 */
	public interface IDateTime extends IDiscrete
	{
		/**
		 * Gets this datetime value
		 * 
		 * @return the datetime value
		 */
		abstract public Date getDateTimeValue();	    
	}
}
