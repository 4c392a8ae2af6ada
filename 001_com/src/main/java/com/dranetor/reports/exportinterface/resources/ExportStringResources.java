package com.dranetor.reports.exportinterface.resources;

import com.dranetor.reports.common.ak;
import com.dranetor.reports.common.az;

import java.util.Locale;

/**
 * Static access to the export error string resources.
 */
public final class ExportStringResources
{
    private static az factory;

    protected ExportStringResources()
    {
    }

    public static az getFactory()
    {
        return factory;
    }

    public static ak getInstance(Locale locale)
    {
        return factory.a(locale);
    }

    public static String loadString(Locale locale, String id)
    {
        return getInstance(locale).a(id);
    }

    static 
    {
        // All export exceptions take this factory through getFactory, so it is set when the class
        // loads.
        factory = new az("com.dranetor.reports.exportinterface.resources.errorstrings");
    }
}
