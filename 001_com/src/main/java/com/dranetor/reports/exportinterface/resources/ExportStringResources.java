/*
 * Holds a single resource factory for the export error strings and gives locale-specific access to
 * it. The factory is built once, when the class is initialised, and both the exception classes and
 * loadString share it.
 */
package com.dranetor.reports.exportinterface.resources;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

public final class ExportStringResources
{
    private static CrystalResourcesFactory factory;

    protected ExportStringResources()
    {
    }

    public static CrystalResourcesFactory getFactory()
    {
        return factory;
    }

    public static CrystalResources getInstance(Locale locale)
    {
        // Resolves per call. For example, loadString(locale, id) fetches the locale's resources
        // and then the string for id.
        return factory.getInstance(locale);
    }

    public static String loadString(Locale locale, String id)
    {
        return getInstance(locale).loadString(id);
    }

    /**
     * Runs before any static method can execute, so getFactory never observes a null factory.
     */
    static 
    {
        factory = new CrystalResourcesFactory("com.dranetor.reports.exportinterface.resources.errorstrings");
    }
}
