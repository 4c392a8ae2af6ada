package com.dranetor.reports.valuegrid;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

public class ValueGridResources
{
	/**
	 * One factory for the whole package, created when the class loads; the base name locates the
	 * resource bundle.
	 */
	static private CrystalResourcesFactory factory = new CrystalResourcesFactory("com.dranetor.reports.valuegrid.valuegrid");
	
	/**
	 * Never instantiated.
	 */
	private ValueGridResources()
	{
	}
	
	public static CrystalResourcesFactory getFactory()
	{
		return factory;
	}

	/**
	 * Returns a CrystalResources instance for specified {@link Locale}.
	 * @param	locale is the locale requested
	 * @return	CrystalResources for the requested locale
	 */
	static public CrystalResources getInstance(Locale locale)
	{
		// Lookup is delegated to the shared factory for each requested locale.
		return factory.getInstance(locale);
	}

	/**
	 * Loads a string resource.  
	 * @param	locale is the locale requested
	 * @param	resourceID is the string ID
	 * @return	String for the requested locale.
	 */
	static public String loadString(Locale locale, String resourceID)
	{
		// The string comes from the resources for the given locale.
		return getInstance(locale).loadString(resourceID);
	}
}
