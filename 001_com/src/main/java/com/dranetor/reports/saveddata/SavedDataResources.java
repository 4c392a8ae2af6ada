package com.dranetor.reports.saveddata;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

/**
 * Provides methods to access resources from within the scope of this library.
 */
public final class SavedDataResources {

	/** The resource factory, resource file: saveddata.properties */
	private static CrystalResourcesFactory factory = new CrystalResourcesFactory("com.dranetor.reports.saveddata.saveddata");

	/**
	 * Access the internal resources factory.
	 * 
	 * @return the internal resource factory
	 */
	public static CrystalResourcesFactory getFactory() {
		// Returns the single shared factory, created once when the class loads; callers such as
		// SavedDataException take it as their resource source.
		return factory;
	}

	/**
	 * Returns the resources instance appropriate to the input Locale.
	 * 
	 * @param locale the input locale
	 * @return the resources instance
	 */
	public static CrystalResources getInstance(Locale locale) {
		// Each call asks the factory for the locale; whether instances are cached depends on
		// CrystalResourcesFactory.
		return factory.getInstance(locale);
	}

	/**
	 * Load a string from the resources factory
	 * 
	 * @param locale the input locale
	 * @param key the resource key
	 * @return the value from the factory
	 */
	public static String loadString(Locale locale, String key) {
		// Shorthand for getInstance(locale).loadString(key) with no handling of its own for a
		// missing key.
		return getInstance(locale).loadString(key);
	}

	/**
	 * Private constructor to prevent instances of this class.
	 */
	private SavedDataResources() {
		// No instances are made; all access goes through the static methods.
		return;
	}
}
