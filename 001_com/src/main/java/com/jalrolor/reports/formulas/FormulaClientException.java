/*
 * Exception for formula client failures whose message is named by a resource key looked up through
 * a CrystalResourcesFactory. The constructors add an optional argument and cause, or wrap an
 * existing CrystalException, and pass everything to CrystalException unchanged.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;

public class FormulaClientException extends CrystalException
{

	public FormulaClientException(CrystalResourcesFactory factory, String resourceKey)
	{
		super(factory, resourceKey);
	}

	public FormulaClientException(CrystalResourcesFactory factory, String resourceKey, Object argument)
	{
		super(factory, resourceKey, argument);
	}

	public FormulaClientException(CrystalResourcesFactory factory, String resourceKey, Throwable cause)
	{
		super(factory, resourceKey, cause);
	}

	public FormulaClientException(CrystalResourcesFactory factory, String resourceKey, Object argument, Throwable cause)
	{
		super(factory, resourceKey, argument, cause);
	}

	/**
	 * Converts any existing CrystalException into this type.
	 */
	public FormulaClientException(CrystalException exception)
	{
		super(exception);
	}
}
