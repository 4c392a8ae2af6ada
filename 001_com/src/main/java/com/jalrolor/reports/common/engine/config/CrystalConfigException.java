/*
 * Exception for configuration failures, as declared by pushXmlConfiguration and popConfiguration.
 * Each constructor hands its resource factory, message id, optional argument object and optional
 * cause straight to CrystalException.
 */
package com.jalrolor.reports.common.engine.config;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;

public class CrystalConfigException extends CrystalException
{
	public CrystalConfigException(CrystalResourcesFactory factory, String msgId)
	{
		super(factory, msgId);
	}
	public CrystalConfigException(CrystalResourcesFactory factory, String msgId, Throwable cause)
	{
		super(factory, msgId, cause);
	}
	public CrystalConfigException(CrystalResourcesFactory factory, String msgId, Object obj)
	{
		super(factory, msgId, obj);
	}
	public CrystalConfigException(CrystalResourcesFactory factory, String msgId, Object obj, Throwable cause)
	{
		super(factory, msgId, obj, cause);
	}
	/**
	 * Wraps an existing CrystalException by passing it to the superclass constructor.
	 */
	public CrystalConfigException(CrystalException ce)
	{
		super(ce);
	}
}
