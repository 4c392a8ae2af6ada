package com.dranetor.reports.basicdataengine;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

/**
 * This class is used to allow you to look up UI dependant data (locale specific)
 * for the basic data engine.
 */
public final class BasicDataEngineResources
{

    /**
     * The factory for this class
     */
    private static CrystalResourcesFactory factory = new CrystalResourcesFactory(
        "com.dranetor.reports.basicdataengine.basicdataengine"
    );

    /**
     * Get the resources instance for a particular locale
     * @param locale Locale
     * @return CrystalResources
     */
    public static CrystalResources getResources(Locale locale)
    {
        // All callers share the one static factory, so every lookup uses the same resource bundle
        // name.
        return factory.getInstance(locale);
    }

    /**
     * Goes through getResources on every call, so each lookup uses the locale given.
     */
    public static String getString(Locale locale, String key) {
        return getResources(locale).loadString(key);
    }

    private BasicDataEngineResources()
    {
    }

	/**
	 * Returns the shared factory, so it can be passed as the resources argument of a BDPException.
	 */
	public static CrystalResourcesFactory getFactory()
	{
		return factory;
	}

}
