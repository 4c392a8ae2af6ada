package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.CrystalResources;
import com.jalrolor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

/**
 * Static holder for the data engine's localized strings; the private constructor prevents
 * instances.
 */
public final class DataEngineResources
{
    /**
     * One factory for the "dataengine" resource bundle base name, shared by every caller in the
     * process.
     */
    private static CrystalResourcesFactory resourcesFactory = new CrystalResourcesFactory("com.jalrolor.reports.dataengine.dataengine");

    /**
     * @return Returns the resourcesFactory.
     */
    public static CrystalResourcesFactory getFactory()
    {
        return resourcesFactory;
    }

    /**
     * Constructor DataEngineResources
     * 
     * 
     */
    private DataEngineResources()
    {
    }

    /**
     * Get the root resources provider instance
     * 
     * @param locale
     * @return CrystalResources
     */
    public static CrystalResources getInstance(Locale locale)
    {
        return getFactory().getInstance(locale);
    }

    /**
     * Retrieve a localized Java String resource.
     * 
     * @param key
     *            message key in the dataengine resources
     * @return String
     */
    public static String loadString(Locale locale, String key)
    {
        return getInstance(locale).loadString(key);
    }
}
