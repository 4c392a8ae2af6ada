/*
 * Holds the single resource factory for the formulas bundle, created once when the class loads. It
 * offers several getters that return that same factory, plus locale-specific lookups built on it.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.CrystalResources;
import com.jalrolor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

public final class FormulaResources
{
	/**
	 * Assigned only by the static initializer, so every getter below returns the same object.
	 */
	private static CrystalResourcesFactory resourcesFactory;
	static {
		resourcesFactory = new CrystalResourcesFactory("com.jalrolor.reports.formulas.formulas");
	}

	public static CrystalResourcesFactory getResourcesFactory()
	{
		return resourcesFactory;
	}

	// Other names the callers use for the same factory.
	public static CrystalResourcesFactory getResources()
	{
		return resourcesFactory;
	}

	public static CrystalResourcesFactory getInstance()
	{
		return resourcesFactory;
	}

	public static CrystalResourcesFactory getResourceBundle()
	{
		return resourcesFactory;
	}

	public static CrystalResourcesFactory getResourceManager()
	{
		return resourcesFactory;
	}

	public static CrystalResources getResources(Locale locale)
	{
		return resourcesFactory.getInstance(locale);
	}

	/**
	 * Looks up the locale's resources through the factory, then loads the key from them.
	 */
	public static String loadString(Locale locale, String resourceKey)
	{
		CrystalResources resources = getResources(locale);
		return resources.loadString(resourceKey);
	}

	private FormulaResources()
	{
	}
}
