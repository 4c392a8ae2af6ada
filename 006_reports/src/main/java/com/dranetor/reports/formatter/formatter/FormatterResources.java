package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

/**
 * Static access to this package's resource bundle. Every method goes through the one shared
 * factory, so all lookups for a locale use the same bundle base name.
 */
public final class FormatterResources
{

    // We need a ResourceBundle for this package. Create a CrystalResourcesFactory.
    private static CrystalResourcesFactory factory = new CrystalResourcesFactory(
        "com.dranetor.reports.formatter.formatter.formatter");


    public static CrystalResourcesFactory getFactory()
    {
        return factory;
    }

    
    /**
     * Gets a CrystalResources wrapper for a ResourceBundle.
     */
    public static CrystalResources getInstance(Locale locale)
    {
        return factory.getInstance(locale);
    }
    
	/**
	 * Goes through getInstance on every call. Callers looking up many keys can hold the
	 * CrystalResources and use it directly.
	 */
	public static String loadString(Locale locale, String key)
	{
		return getInstance(locale).loadString(key);
	}


    /**
     * Constructor is private. Use one of the static methods.
     */
    private FormatterResources()
    {
    }
}
