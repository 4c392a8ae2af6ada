package com.dranetor.threedg.converter;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;
import java.util.Locale;

/**
 * A static access point for this package's localized strings, backed by one resource factory built
 * at class load from a fixed base name. getString resolves the locale's resource instance and then
 * loads the key from it. getResourceBundle exposes the factory itself, which exception
 * constructors need.
 */
public final class Messages
{

    /**
     * The private constructor blocks instantiation, so only the static methods are used.
     */
    private Messages()
    {
    }

    public static CrystalResourcesFactory getResourceBundle()
    {
        return resourceBundle;
    }

    public static CrystalResources getLocalizedResources(Locale pLocale)
    {
        return resourceBundle.getInstance(pLocale);
    }

    public static String getString(Locale locale, String s)
    {
        return getLocalizedResources(locale).loadString(s);
    }

    private static CrystalResourcesFactory resourceBundle = new CrystalResourcesFactory("com.dranetor.threedg.converter.charting");

}
