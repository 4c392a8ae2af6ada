package com.jalrolor.client.helper;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The SDKResourceManager class provides utility methods to
 * get the SDK error string <code>ResourceBundle</code>
 * and return a string value for a given key in it.
 *
 */
public class SDKResourceManager extends ResourceManager
{
	public SDKResourceManager()
	{
	}

    /**
     * Gets a <code>ResourceBundle</code> for a given locale.
     *
     * <p>
     * @param  locale  the <code>Locale</code> that identifies the desired resource bundle
     *                 or null if the default locale is to be used.
     *
     * @return a <code>ResourceBundle</code> for the given locale
     */
    public static ResourceBundle getResource(Locale locale)
	{
		return getResource("sdkErrorStrings", locale);
	}

	/**
	 * Gets a string value for a given key in a <code>ResourceBundle</code>.
	 * <p>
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
	public static String getString(String key, Locale locale) throws MissingResourceException
	{
		return getString("sdkErrorStrings", key, locale);
	}


	public static String getStringWithParams(String key, Locale locale, Object[] parameters)
	{
		String res = getString(key, locale);
		if (parameters == null)
		{
			return res;
		}
		MessageFormat mf = new MessageFormat(res);
		return mf.format(parameters);
	}
}
