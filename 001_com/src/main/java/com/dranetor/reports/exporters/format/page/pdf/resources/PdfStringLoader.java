package com.dranetor.reports.exporters.format.page.pdf.resources;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

/**
 * Gives access to the localized strings stored under the pdfstrings base name. All members are
 * static and share one factory for the whole class.
 */
public final class PdfStringLoader
{
    // class is not meant to be instantiated
    protected PdfStringLoader()
    {
    }

    //factory
    private static CrystalResourcesFactory factory = new CrystalResourcesFactory("com.dranetor.reports.exporters.format.page.pdf.resources.pdfstrings");


    public static CrystalResourcesFactory getFactory()
    {
        return factory;
    }

    /** Returns an instance of CrystalResources for the given Locale.
     *  @param locale Locale instance.
     */
    public static CrystalResources getInstance(Locale locale)
    {
        // Delegates to the shared factory, so every caller that asks for the same locale gets its
        // strings from the same base name.
        return factory.getInstance(locale);
    }

    public static String loadString(Locale locale, String key)
    {
         // Looks up the resources for the locale first, then the key, on each call.
         return getInstance(locale).loadString(key);
    }
}
