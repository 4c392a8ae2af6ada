package com.jalrolor.reports.common;

import java.util.Locale;

/**
 * Provides access to the com.jalrolor.reports.common resources.
 */
public final class CommonResources
{
    /**
     * One factory for this bundle, shared by every caller.
     */
    private static final CrystalResourcesFactory factory = new CrystalResourcesFactory("com.jalrolor.reports.common.common");

    /**
     * Returns the CrystalResourcesFactory used for this resource bundle.
     */
    public static CrystalResourcesFactory getFactory()
    {
        return factory;
    }

    /**
     * Returns the resources instance for the given locale.
     */
    public static CrystalResources getInstance(Locale locale)
    {
        return factory.getInstance(locale);
    }

    /**
     * Retrieve a localized Java String resource.
     */
    public static String loadString(Locale locale, String key)
    {
        return getInstance(locale).loadString(key);
    }

    /**
     * Non instantiable!
     */
    private CommonResources()
    {
    }
}
