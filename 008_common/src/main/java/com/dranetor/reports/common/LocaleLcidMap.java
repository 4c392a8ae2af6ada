package com.dranetor.reports.common;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * This class provides a mechanism to get the default LCID for any Java locale
 */
public class LocaleLcidMap {

    /**
     * prefix for each key.
     */
    private static final String KEY_PREFIX = new String("crystal.");

    /**
     * prefix for each value.
     */
    private static final String HEX_PREFIX = new String("0x");

    /**
     * separator used in the keys.
     */
    private static final char SEPARATOR = '_';

    /**
     * path to the resource file.
     */
    private static final String LOCALE_RESOURCE_PATH = new String(
        "com/dranetor/reports/common/locale2lcid.properties");
    /**
     * the Properties object to use for the search
     */
    private static final Properties properties = new Properties();

    /**
     * Kept so the class is loaded once and its class loader is used to find the properties
     * resource.
     */
    static Class lcidClass;

    static {
        // A missing or unreadable file leaves the map empty, so every lookup returns 0.
        try {
            loadProperties();
        } catch (FileNotFoundException e) {
            // ignore
        }
    }

    /**
     * class can't be instantiated. Default constructor made private
     */
    private LocaleLcidMap() {
    }
    
    /**
     * loads the properties file.
     * @throws FileNotFoundException 
     */
    private static synchronized final void loadProperties() throws 
    		FileNotFoundException {
        // An IOException from load is turned into FileNotFoundException, so callers handle one
        // exception type.
        try {            
            if (lcidClass == null) {
                lcidClass = loadClass(
                    "com.dranetor.reports.common.LCID");
            }
            ClassLoader classLoader = lcidClass.getClassLoader();

            InputStream is = classLoader.getResourceAsStream(
                LOCALE_RESOURCE_PATH);

            if (null == is) {
                throw new FileNotFoundException("cannot find "
                    + LOCALE_RESOURCE_PATH);
            } else {
                try {
                    properties.load(is); // uses ISO 8859 encoding for key/value
                    // pairs.
                } finally {
                    is.close();
                }
            }
        } catch (IOException e) {
            throw new FileNotFoundException("cannot find "
                + LOCALE_RESOURCE_PATH);
        }
    }

    /**
     * looks up the LCID for the given locale
     * @param locale the locale to look up
     * @return the found LCID, or 0
     */
    public static final int getLcid(Locale locale) {
        try {
            // Tries the most specific key first: language_country_variant, then language_country,
            // then the language alone. All parts are lowercased, so file keys must be lowercase.
            String lcidString = properties.getProperty(KEY_PREFIX
                + locale.getLanguage().toLowerCase() + SEPARATOR
                + locale.getCountry().toLowerCase() + SEPARATOR
                + locale.getVariant().toLowerCase());

            if (null == lcidString) {
                lcidString = properties.getProperty(KEY_PREFIX
                    + locale.getLanguage().toLowerCase() + SEPARATOR
                    + locale.getCountry().toLowerCase());

                if (null == lcidString) {
                    lcidString = properties.getProperty(KEY_PREFIX
                        + locale.getLanguage().toLowerCase());
                }
            }

            if (null == lcidString) {
                return 0;
            }

            // Values are hex with or without 0x; "0x0409" and "409" both give 0x409.
            if (lcidString.startsWith(HEX_PREFIX)) {
                lcidString = lcidString.substring(2);
            }
            // A value that is not hex is treated as no match and gives 0.
            return Integer.parseInt(lcidString, 16);
        }
        catch (NumberFormatException e) {
            // malformed LCID value
            return 0;
        }
    }

    /**
	 * Load the given class.	
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class is rethrown as an Error, so the static initializer fails instead of
			// ignoring it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
