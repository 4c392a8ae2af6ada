/*
 * Maps a Locale to a numeric id, read as hexadecimal from a properties resource that is loaded
 * once into a shared table when the class initializes. getLcid tries the most specific key first,
 * PREFIX plus language, country and variant. It then drops the variant, and then the country. It
 * returns 0 when no key matches or the value does not parse. If the resource is missing, the
 * exception is swallowed and the table stays empty, so every lookup returns 0.
 */
package com.jalrolor.reports.common;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * This class converts a java.util.Locale object into a Windows LCID.
 *
 */

public class LCID 
{

    private static final String PREFIX = "crystal.";
    private static final String HEX_PREFIX = "0x";
    private static final char SEPARATOR = '_';
    private static final String PROPERTIES_PATH = "com/dranetor/reports/common/locale2lcid.properties";
    private static final Properties properties = new Properties();

    static
    {
        try 
        {
            loadProperties();
        }
        catch (FileNotFoundException ex) {}
    }

    private LCID() {}

    /**
     * Maps a locale to an LCID.
     *
     * @param locale The locale to map
     * @return LCID, or 0 if none is found
     */
    public static final int getLcid(Locale locale) {
        try 
        {
            // Keys are lowercased with Locale.ROOT, so the default locale's casing rules cannot
            // change them. For Locale("en", "US") the keys tried are PREFIX + "en_us_" (the empty
            // variant leaves a trailing separator), then "en_us", then "en".
            String lang_country_variant = properties.getProperty(PREFIX + locale.getLanguage().toLowerCase(Locale.ROOT)
                                                                 + SEPARATOR + locale.getCountry().toLowerCase(Locale.ROOT)
                                                                 + SEPARATOR + locale.getVariant().toLowerCase(Locale.ROOT));
            String lang_country = null;
            String lang = null;
            String lcidStr = lang_country_variant;
            if (null == lcidStr)
            {
                lang_country = properties.getProperty(PREFIX + locale.getLanguage().toLowerCase(Locale.ROOT) 
                                                      + SEPARATOR + locale.getCountry().toLowerCase(Locale.ROOT));
                lcidStr = lang_country;
                if (null == lcidStr)
                {
                    lang = properties.getProperty(PREFIX + locale.getLanguage().toLowerCase(Locale.ROOT));
                    lcidStr = lang;
                }
            }
            
            if (null == lcidStr)
            {
                return 0;
            }
            
            // A value of "0x0409" is stripped to "0409" and parsed in base 16 as 1033; values
            // without the prefix are read as hex too.
            if (lcidStr.startsWith(HEX_PREFIX))
            {
                lcidStr = lcidStr.substring(HEX_PREFIX.length());
            }
            return Integer.parseInt(lcidStr, 16);
        } 
        catch (NumberFormatException ex)
        {
            return 0;
        }
    }

    /**
     * Read failures are turned into FileNotFoundException as well, so the single catch in the
     * static initializer covers both cases.
     */
    private static final synchronized void loadProperties() throws FileNotFoundException {
        InputStream in = null;
        try {
            in = LCID.class.getClassLoader().getResourceAsStream(PROPERTIES_PATH);
            if (null == in)
            {
                throw new FileNotFoundException("cannot find " + PROPERTIES_PATH);
            }
            try {
                properties.load(in);
            }
            finally {
                in.close();
            }
        }
        catch (IOException ex) {
            throw new FileNotFoundException("cannot find " + PROPERTIES_PATH);
        }
        finally {
            if (null != in)
            {
                try { in.close(); } catch (IOException ex) {}
            }
        }
    }

}
