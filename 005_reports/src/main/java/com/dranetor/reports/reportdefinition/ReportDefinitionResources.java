/*
 * Gives static, non-instantiable access to one MessageCatalog for this package's resource bundle.
 * Every lookup first asks the catalog for the LocalizedMessages of the given locale. It then
 * returns either a plain string for a key or a message built from a key and its arguments.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.LocalizedMessages;
import com.dranetor.reports.common.MessageCatalog;
import java.util.Locale;

final class ReportDefinitionResources
{
    //=========================================================================
    //========== Fields
    //=========================================================================

    private static MessageCatalog catalog = new MessageCatalog("com.dranetor.reports.reportdefinition.reportdefinition");

    //=========================================================================
    //========== Static methods
    //=========================================================================

    public static MessageCatalog getFactory()
    {
        return catalog;
    }

    public static LocalizedMessages getInstance(Locale locale)
    {
        // Nothing is cached here; each call asks the catalog again, so any per-locale reuse
        // depends on MessageCatalog.
        return getFactory().forLocale(locale);
    }

    public static String loadString(Locale locale, String key)
    {
        return getInstance(locale).getString(key);
    }

    public static String loadMessage(Locale locale, String key, int arg1)
    {
        // GroupNameField calls this with 1-based group numbers.
        return getInstance(locale).getMessage(key, arg1);
    }

    public static String loadMessage(Locale locale, String key, String arg1)
    { 
        return getInstance(locale).getMessage(key, arg1);
    }

    public static String loadMessage(Locale locale, String key, Object[] args)
    {
        return getInstance(locale).getMessage(key, args);
    }

    //=========================================================================
    //========== Constructors
    //=========================================================================

    private ReportDefinitionResources()
    {
    }
}
