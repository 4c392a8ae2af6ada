package com.jalrolor.client.helper;

import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The ResourceManager class providers utility methods to
 * get a <code>ResourceBundle</code> for a given resource base name (file name)
 * and return a string value for a given key in a <code>ResourceBundle</code>.
 *
 * This class uses <code>Hashtable</code> to cache the <code>ResourceBundles</code>
 * that are created using a resource base name.
 */
public abstract class ResourceManager
{
	private static Hashtable bundleCache = new Hashtable();



	/**
	 * Creates a new instance of ResourceManager.
	 */
	public ResourceManager()
	{
	}



	/**
	 * Gets a <code>ResourceBundle</code> for a given resource base name (file name)
	 * and locale.
	 *
	 * The resource base name and the <code>Locale</code> object are used to lookup
	 * the <code>ResourceBundle</code> in the <code>bundleCache</code> Hashtable called
	 * <code>bundleKey</code> where <code>bundleKey</code> is the resource base name pre-
	 * -pended to the <code>Locale</code> language. If the <code>bundleKey</code> is not
	 * there, it will then create using <code>ResourceBundle</code> and cache it by
	 * adding to the <code>bundleCache</code> Hashtable.
	 *
	 * @param  resourceBaseName  the resourceBaseName is the name of the resource file
	 *                           eg. when creating a resource file whose name is called
	 *                           <i>MyErrorResource.properties</i>, the resourceBaseName
	 *                           will be <i>MyErrorResource</i>
	 *
	 * @param  locale  the <code>Locale</code> that identifies the desired resource bundle
	 *                 or null if the default locale is to be used.
	 *
	 * @return a <code>ResourceBundle</code> for the given resource base name and locale
	 */
	public static ResourceBundle getResource(String resourceBaseName, Locale locale)
	{
		if (locale == null)
		{
			locale = Locale.getDefault();
		}
		String language = locale.getLanguage();
		String bundleKey = resourceBaseName + "_" + language;
		// Chinese for these regions is served from the Traditional Chinese (_TW) bundle
		if ((language != null) && language.equalsIgnoreCase("zh"))
		{
			String country = locale.getCountry();
			if ((country != null) && (country.length() > 0))
			{
				country = country.toUpperCase();
				if (country.equals("TW") || country.equals("HK") || country.equals("MO") || country.equals("MY"))
				{
					bundleKey = bundleKey + "_TW";
					locale = Locale.TRADITIONAL_CHINESE;
				}
			}
		}
		ResourceBundle bundle = (ResourceBundle)bundleCache.get(bundleKey);
		if (bundle == null)
		{
			bundle = ResourceBundle.getBundle(resourceBaseName, locale);
			bundleCache.put(bundleKey, bundle);
		}
		return bundle;
	}



	/**
	 * Gets a string value for a given key in a <code>ResourceBundle</code>.
	 * <p>
	 * @param  resourceBaseName  the resourceBaseName is the name of the resource file
	 *                           eg. when creating a resource file whose name is called
	 *                           <i>MyErrorResource.properties</i>, the resourceBaseName
	 *                           will be <i>MyErrorResource</i>
	 *
	 * @param  key  the key for the desired string
	 *
	 * @param  locale  the <code>Locale</code> that identifies the desired resource bundle
	 *                 or null if the default locale is to be used.
	 *
	 * @return a String for a given key in a <code>ResourceBundle</code>.
	 *
	 * @throws <code>MissingResourceException</code> if no object for the given key can be found
	 *
	 * @throws <code>ClassCastException</code> if the value found in the resource bundle is not a String
	 */
	public static String getString(String resourceBaseName, String key, Locale locale) throws MissingResourceException
	{
		return getResource(resourceBaseName, locale).getString(key);
	}
}
