package com.torvevia.reports.dpom;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 *
 * Checked exception for use in the {@link com.torvevia.reports.dpom} library.
 *
 * @see com.dranetor.reports.common.CrystalException
 */
public class DataProcessingException extends CrystalException
{
	/**
	 * Creates an instance of this class using the given arguments.
	 * @param s1 a string representing a "category"
	 * that defines the exception.
	 * @param s2 a string representing a message
	 * associated with this exception.
	 * @param crystalexception1 an instance (possibly <code>null</code>) of
	 * {@link com.dranetor.reports.common.CrystalException CrystalException}.
	 *
	 */
	public DataProcessingException(String s1, String s2, 
		CrystalException crystalexception1)
	{
		// All construction is passed unchanged to CrystalException. This class adds no fields, so
		// its only effect is a distinct checked type that callers can catch.
		super(s1, s2, crystalexception1);
	}
	
	/**
	 * Creates an instance of this class using the given arguments.
	 * @param s1 a string representing a "category"
	 * that defines the exception.
	 * @param s2 a string representing a message
	 * associated with this exception.
	 * @param crystalresourcesfactory an instance of
	 * {@link com.dranetor.reports.common.CrystalResourcesFactory
	 * CrystalResourcesFactory} that knows how to load resources.
	 * @param s3 a string representing a key in the 
	 * resources.
	 * @param obj an object representing a value to be 
	 * used to interpret the string obtained from the resources.
	 * @param throwable a Java "cause" (possibly <code>null</code>) for this 
	 * exception.
	 */
	public DataProcessingException(String s1, String s2, 
		CrystalResourcesFactory crystalresourcesfactory, String s3, Object obj, 
		Throwable throwable)
	{
		// Arguments go to the superclass in the order its constructor takes them: category,
		// message, resource factory, resource key, value for the loaded string, then the cause.
		super(s1, s2, crystalresourcesfactory, s3, obj, throwable);
	}

	/**
	 * Creates an instance of this class using the given arguments.
	 * @param s1 a string representing a "category"
	 * that defines the exception.
	 * @param s2 a string representing a message
	 * associated with this exception.
	 * @param crystalresourcesfactory an instance of
	 * {@link com.dranetor.reports.common.CrystalResourcesFactory
	 * CrystalResourcesFactory} that knows how to load resources.
	 * @param s3 a string representing a key in the 
	 * resources.
	 * @param obj an object representing a value to be 
	 * used to interpret the string obtained from the resources.
	 */
	public DataProcessingException(String s1, String s2, 
		CrystalResourcesFactory crystalresourcesfactory, String s3, Object obj)
	{
		// This is the same resource-based form without a cause.
		super(s1, s2, crystalresourcesfactory, s3, obj);
	}

	/**
	 * Creates an instance of this class using the given arguments.
	 * @param s1 a string representing a "category"
	 * that defines the exception.
	 * @param s2 a string representing a message
	 * associated with this exception.
	 * @param crystalresourcesfactory an instance of
	 * {@link com.dranetor.reports.common.CrystalResourcesFactory
	 * CrystalResourcesFactory} that knows how to load resources.
	 * @param s3 a string representing a key in the 
	 * resources.
	 * @param throwable a Java "cause" (possibly <code>null</code>) for this 
	 * exception.
	 */
	public DataProcessingException(String s1, String s2, 
		CrystalResourcesFactory crystalresourcesfactory, String s3, 
		Throwable throwable)
	{
		// This resource-based form has a cause but no value object to interpret the loaded string.
		super(s1, s2, crystalresourcesfactory, s3, throwable);
	}

	/**
	 * Creates an instance of this class using the given arguments.
	 * @param s1 a string representing a "category"
	 * that defines the exception.
	 * @param s2 a string representing a message
	 * associated with this exception.
	 * @param crystalresourcesfactory an instance of
	 * {@link com.dranetor.reports.common.CrystalResourcesFactory
	 * CrystalResourcesFactory} that knows how to load resources.
	 * @param s3 a string representing a key in the 
	 * resources.
	 */
	public DataProcessingException(String s1, String s2, 
		CrystalResourcesFactory crystalresourcesfactory, String s3)
	{
		// In the smallest resource-based form, only the category, message, factory and key reach
		// the superclass.
		super(s1, s2, crystalresourcesfactory, s3);
	}
}
