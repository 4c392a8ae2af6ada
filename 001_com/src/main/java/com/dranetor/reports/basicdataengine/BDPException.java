package com.dranetor.reports.basicdataengine;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * Adds no state of its own; every constructor passes its arguments unchanged to CrystalException.
 */
public class BDPException extends CrystalException
{

	/**
	 * @param defaultMessage
	 * @param detail
	 * @param cause
	 */
	public BDPException(String defaultMessage, String detail, CrystalException cause)
	{
		// Only this overload requires the cause to be a CrystalException; the others accept any
		// Throwable.
		super(defaultMessage, detail, cause);
	}

	/**
	 * @param defaultMessage
	 * @param detail
	 * @param resources
	 * @param resourceKey
	 * @param replaceValue
	 * @param cause
	 */
	public BDPException(String defaultMessage, String detail, CrystalResourcesFactory resources, String resourceKey, Object replaceValue, Throwable cause)
	{
		// resourceKey is resolved through the given resources factory, and replaceValue is passed
		// along with it.
		super(defaultMessage, detail, resources, resourceKey, replaceValue, cause);
	}

	/**
	 * @param defaultMessage
	 * @param detail
	 * @param resources
	 * @param resourceKey
	 * @param replaceValue
	 */
	public BDPException(String defaultMessage, String detail, CrystalResourcesFactory resources, String resourceKey, Object replaceValue)
	{
		super(defaultMessage, detail, resources, resourceKey, replaceValue);
	}

	/**
	 * @param defaultMessage
	 * @param detail
	 * @param resources
	 * @param resourceKey
	 * @param cause
	 */
	public BDPException(String defaultMessage, String detail, CrystalResourcesFactory resources, String resourceKey, Throwable cause)
	{
		super(defaultMessage, detail, resources, resourceKey, cause);
	}

	/**
	 * @param defaultMessage
	 * @param detail
	 * @param resources
	 * @param resourceKey
	 */
	public BDPException(String defaultMessage, String detail, CrystalResourcesFactory resources, String resourceKey)
	{
		super(defaultMessage, detail, resources, resourceKey);
	}

}
