package com.dranetor.reports.common;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * Get native locale ID from Java Locale.
 */

public class LCID
{
    /**
     * Prefix for every Locale property in the properties file.
     */
    static private final String keyPrefix = "crystal.";         // NOI18N
    
    /**
     * Prefix stripped from a property value before it is parsed as hex.
     */
    static private final String hexPrefix = "";
    
    /**
     * Separator between the parts of a properties key.
     */
    static private final char separator = '_';                   // NOI18N
    
    /**
     * Where we get the properties file from.
     */
    static private final String resourcePath = "com/dranetor/reports/common/locale2lcid.properties"; // NOI18N
    
    /**
     * A table which contains all our key/Locale values.
     * It is initialised at once when the class is loaded.
     */
    static private final Properties table = new Properties();

    static
    {
        try
        {
            loadTable();
        }
        catch (FileNotFoundException caught)
        {
            // Ignore problem - the table stays empty
        }
    }
    
    /** No reasonable need to construct these types. */
    private LCID()
    {}

    /**
     * Loads the locale table from the class path resource.
     */
    static private final synchronized void loadTable() throws FileNotFoundException
    {
        try
        {
            InputStream in = LCID.class.getClassLoader().getResourceAsStream(resourcePath);
            if (null == in) 
            {
                throw new FileNotFoundException("cannot find " + resourcePath); 
            }
            try
            {
                table.load(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException failed)
        {
            throw new FileNotFoundException("cannot find " + resourcePath);
        }
    }

    /**
     * Accepts a Java Locale and returns a native locale ID (lcid).
     * <p>
     * @return 0 if the input Locale could not be translated.
     * @param forLocale A Java Locale.
     */
    static public final int getLcid(Locale forLocale)
    {
        // Build up the properties key from language, country and variant.
        
        String keyValue = null;
        try
        {
            keyValue = table.getProperty
            (
                keyPrefix
                + forLocale.getLanguage().toLowerCase(Locale.ROOT)
                + separator
                + forLocale.getCountry()
                    .toLowerCase(Locale.ROOT)
                + separator
                + forLocale.getVariant()
                    .toLowerCase(Locale.ROOT)
            );
            
            // If that key wasn't found, try with just language and country
            if (null == keyValue)
            {
                keyValue = table.getProperty
                (
                    keyPrefix
                    + forLocale.getLanguage().toLowerCase(Locale.ROOT)
                    + separator
                    + forLocale.getCountry().toLowerCase(Locale.ROOT)
                );
                // Try one last time with just language
                if (null == keyValue)
                {
                    keyValue = table.getProperty
                    (
                        keyPrefix
                        + forLocale.getLanguage().toLowerCase(Locale.ROOT)
                    );
                }
            }
            
            // No property for locale.
            if (null == keyValue) return 0;
            
            // Strip the prefix and convert to int
            if (keyValue.startsWith(hexPrefix))
            {
                keyValue = keyValue.substring(2);
            }
            return Integer.parseInt(keyValue, 16);
        }
        catch (NumberFormatException ex)
        {
            // Only fails if the resources are set up incorrectly.
            return 0;
        }
    }
}
