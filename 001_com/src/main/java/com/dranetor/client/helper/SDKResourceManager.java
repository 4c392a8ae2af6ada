package com.dranetor.client.helper;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class provides a central resource for the sdkError string resources. The error
 *  strings are accomplished through this manager rather than with
 *  ResourceBundle.getBundle().
 *
 */
public class SDKResourceManager extends ResourceManager
{
   /**
     * Returns the resource bundle for sdkErrorStrings, localized to the
     * RequestedLocale.
     *
     * @param RequestedLocale is the Locale of the requested language, can be null to
     *        use default locale.
     *
     * @return ResourceBundle
     *

     */
  public static ResourceBundle getResource(Locale RequestedLocale)
  {
    return ResourceManager.getResource("sdkErrorStrings", RequestedLocale);
  }

    /**
    * Returns the string for the key in sdkErrorStrings. The string is localized
     * to the RequestedLocale. If the string does not exist in the loaded resource,
     * but is defined in the default resource file, that string is returned (e.g.
     * String exists in English, but directories are different).<p>
     *
     * In order to localize a string correctly, all references containing
     * variable substitutions must use the MessageFormat static method to create
     * the string.  Do not manually build a string from segments.<p>
     *
     * @param key_str is the key String.
     * @param RequestedLocale is the Locale of the requested language.
     *
     * @return String

     */
  public static String getString(String key_str, Locale RequestedLocale)
      throws MissingResourceException
  {
    return ResourceManager.getString("sdkErrorStrings", key_str, RequestedLocale);
  }

     /**
     * The string is localized to the RequestedLocale. If the string does not exist in the loaded
     * resource, but is defined in the default resource file, that string is returned (e.g.
     * string exists in English, but directories are different).<p>
     *
     * The RequestedLocale is the Locale of the requested language. Will load the
     * default resource if Locale is null. This is for when the user displays
     * another language in the viewer, not necessarily the users language.<p>
     *
     * In order to localize a string correctly, all references containing
     * variable substitutions must use the MessageFormat static method to create
     * the string.  Do not manually build a string from segments.<p>
     *
     * @param key_str is the key String.
     * @param RequestedLocale is the Locale of the requested language, can be null to
     *        use default locale.
     * @param params is the parameters to be replaced in the message, can be null if there
     *        are no parameters.
     *
     * @return String

     */
  public static String getStringWithParams(String key_str, Locale RequestedLocale, Object[] params)
  {
    String message = SDKResourceManager.getString(key_str, RequestedLocale);
    if (params == null)
    {
      return message;
    }
    return new MessageFormat(message).format(params);
  }

}
