/*
 * Holds one static resources factory for the saved-data message bundle and looks up strings
 * through it by locale. V90Controller passes getFactory to SavedDataException together with the
 * key FailedToLoadSavedData.
 */
package com.jalrolor.reports.saveddata;

import com.jalrolor.reports.common.CrystalResources;
import com.jalrolor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

public final class SavedDataResources
{

    public static CrystalResourcesFactory getFactory()
    {
        return factory;
    }

    public static CrystalResources getInstance(Locale locale)
    {
        return factory.getInstance(locale);
    }

    public static String loadString(Locale locale, String key)
    {
        return getInstance(locale).loadString(key);
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private SavedDataResources()
    {
    }

    private static CrystalResourcesFactory factory = new CrystalResourcesFactory("com.jalrolor.reports.saveddata.saveddata");

}
