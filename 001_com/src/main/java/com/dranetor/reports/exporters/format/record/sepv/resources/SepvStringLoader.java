package com.dranetor.reports.exporters.format.record.sepv.resources;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

/**
 * SEP-V resource loader for format engine
 */
public class SepvStringLoader
{
	/**
	 * The mother factory for all the SepvStringLoader Resources' objects.
	 * Don't use this directly -- call getInstance() below, to get the CrystalResources
	 * appropriate for your locale.
	 */
	static private CrystalResourcesFactory factory = new CrystalResourcesFactory("com.dranetor.reports.exporters.format.record.sepv.resources.sepvstrings");

	// Static access only; no reason to allow creation
	protected SepvStringLoader()
	{
	}

	/**
	 * @return the factory for these resources.
	 */
	static public CrystalResourcesFactory getFactory() {
		// One factory, built when the class loads, serves every locale.
		return factory;
	}
	
	/**
	 * Return the localized SepvStringLoader Resources object appropriate for the given locale.
	 * @param locale The locale to look up the resources for.
	 * @return the localized SepvStringLoader Resources object for the given locale.
	 */
	static public CrystalResources getInstance(Locale locale) {
		// Each call asks the factory for that locale's resources; nothing is cached in this class.
		return factory.getInstance(locale);
	}

	/**
	 * shortcut to retrieve a localized string
	 * @param locale The locale of the string to look up
	 * @param id The string id to look up in the appropriate resources file
	 * @return The matching string loaded from the resources file for the given locale
	 */
	static public String loadString(Locale locale, String id)
	{
		// The id is looked up in the resources of the given locale only.
		return getInstance(locale).loadString(id);	
	}
}
