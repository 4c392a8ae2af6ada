package com.torvevia.reports.dpom;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

/**
 *
 * Utility class used to access the resources defined for the {@link
 * com.torvevia.reports.dpom} library. The resources are loaded from the
 * bundle <code>com.torvevia.reports.dpom.dataprocessing</code>.
 *
 */
public final class DataProcessingResources
{
	/**
	 * A single factory, created when the class loads, serves every lookup below. All locales share
	 * it.
	 */
	private static CrystalResourcesFactory resourcesFactory = new CrystalResourcesFactory("com.torvevia.reports.dpom.dataprocessing");

	public static CrystalResourcesFactory getFactory()
	{
		return resourcesFactory;
	}

	public static CrystalResources getResources(Locale locale)
	{
		// A locale-specific resource set is requested on every call, and nothing is cached in this
		// class.
		return resourcesFactory.getInstance(locale);
	}

	public static String getString(Locale locale, String key)
	{
		return getResources(locale).loadString(key);
	}

	// Prevent instantiation
	private DataProcessingResources()
	{
	}
}
