package com.dranetor.client.helper;

import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class provides a central mechanism for managing resource bundles. The
 *  ResourceManager decides which resource bundle to open and use. It also helps
 *  make sure there are no duplicate bundles floating around. Thus it is
 *  important to read the resources through this manager rather than with
 *  ResourceBundle.getBundle().<p>
 *
 *
 */
public abstract class ResourceManager
{
    // variables
    /**
     * List of resources this manager is managing. This Hashtable ensures no duplicates floating around.
     */
    private static Hashtable m_ResourceBundles = new Hashtable();


  // Methods

    /**
     * Returns the RessourceBundle for the baseName, if it exists. If the resource is
     * not registered it attempts to open the resource and returns it.<p>
     * If the resource for the requested language cannot be found, it attempts
     * to load the default language (English).
     *
     * @param baseName is a fully qualified name to the resource bundle.
     * @param RequestedLocale is the Locale of the requested language. Will load the
     *        default resource if Locale is null. This is for when the user displays
     *        another language in the viewer, not necessarily the users language.
     *
     * @return ResourceBundle
     *
     *
     *
     */
    public static ResourceBundle getResource(String baseName,
                                             Locale RequestedLocale)
    {
        if (baseName == null) return null;
        ResourceBundle resourceBundle;
        
        Locale locale = Locale.ENGLISH;
        
        if (RequestedLocale == null) {
          RequestedLocale = locale;
        }

        // n.b. we look for resources that match the requested locale
        // but if it fails, we return the default (English) resource.
        
        
        String resDeckKey = baseName + "_" + RequestedLocale.getLanguage();
        
        if(RequestedLocale.getLanguage()!=null && RequestedLocale.getLanguage().equalsIgnoreCase("zh"))
        {
          if(RequestedLocale.getCountry() != null && RequestedLocale.getCountry().length() > 0)
          {
            String ISOCountryCode = RequestedLocale.getCountry().toUpperCase();
            // Traditionnal Chinese
            if(ISOCountryCode.equals("TW") || ISOCountryCode.equals("HK") ||
                ISOCountryCode.equals("MO") || ISOCountryCode.equals("MY") ||
                ISOCountryCode.equals("HANT"))
            {
              // we look for baseName_zh_TW
              resDeckKey += "_" + "TW";
              RequestedLocale = Locale.TRADITIONAL_CHINESE;
            }
            // Simplified Chinese
            else if(ISOCountryCode.equals("CN") || ISOCountryCode.equals("SG") ||
                     ISOCountryCode.equals("HANS"))
            {
              // we look for baseName_zh_CN
              resDeckKey += "_" + "CN";
              RequestedLocale = Locale.SIMPLIFIED_CHINESE;
            }
          }
        }
        
        resourceBundle = (ResourceBundle) m_ResourceBundles.get(resDeckKey);
        if (resourceBundle == null) {
          try {
            resourceBundle = ResourceBundle.getBundle(baseName, RequestedLocale);
          } catch (MissingResourceException e) {
            // if the requested locale's resource is not available, try the
            // default locale.
            resourceBundle = ResourceBundle.getBundle(baseName, locale);
          }
          m_ResourceBundles.put(resDeckKey, resourceBundle);
        }

        return resourceBundle;
    }


    /**
     * Returns the string for the key in the provided baseName. The string is localized
     * to the RequestedLocale. If the string does not exist in the loaded resource,
     * but is defined in the default resource file, that string is returned (e.g.
     * string exists in English, but directories are different).<p>
     *
     * The baseName is a fully qualified name to the resource bundle.<p>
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
     * @param baseName is a fully qualified name to the resource bundle.
     * @param RequestedLocale is the Locale of the requested language.
     *
     * @return String
     *
     *
     *
     */
    public static String getString(String baseName,
                                   String key_str,
                                   Locale RequestedLocale)
                  throws MissingResourceException
    {
        ResourceBundle b = ResourceManager.getResource(baseName, RequestedLocale);
        return b.getString(key_str);
    }

}
