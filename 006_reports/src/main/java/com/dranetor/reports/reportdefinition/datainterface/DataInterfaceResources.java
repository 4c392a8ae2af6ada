/*
 * Static holder for this package's resource factory, created once in the static initializer from a
 * fixed bundle base name. Each lookup method first resolves the resources for the given locale
 * through that factory, then reads either a string or a message, the latter with a default.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

final class DataInterfaceResources
{
    private static CrystalResourcesFactory factory = null;

    public static CrystalResourcesFactory getFactory()
    {
        return factory;
    }

    public static CrystalResources getInstance(Locale _locale)
    {
        return factory.getInstance(_locale);
    }

    public static String loadString(Locale _locale, String _id)
    {
        return getInstance(_locale).loadString(_id);
    }

    public static String loadMessage(Locale _locale, String _id, String _default)
    {
        return getInstance(_locale).loadMessage(_id, _default);
    }

    private DataInterfaceResources()
    {
    }

    static
    {
        factory = new CrystalResourcesFactory("com.dranetor.reports.reportdefinition.datainterface.datainterface");
    }
}
