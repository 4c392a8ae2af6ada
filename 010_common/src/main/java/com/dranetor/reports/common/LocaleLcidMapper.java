package com.dranetor.reports.common;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * Class used to map java.util.Locale's to lcid values.
 */
public class LocaleLcidMapper
{

    /** Prepended to all Locale to lcid mappings in the report locale2lcid file */
    private static final String lcidPrefix = new String("crystal.");

    /** Prepended to all hexadecimal LCID strings */
    private static final String hexPrefix = new String("0x");

    /** Separator used between the Language and Country portions of the Locale */
    private static final char separator = '_';

    /** Name of the file used for local to lcid mapping */
    private static final String mappingFile = new String("com/dranetor/reports/common/locale2lcid.properties");

    /** Table of Locale to LCID mappings */
    private static final Properties mappings = new Properties();

    /**
     * Loaded once and used only to reach a class loader for the mapping resource.
     */
    static Class lcidClass;

    static {
        // A missing file is ignored: mappings stays empty and getLcid returns 0 for every locale.
        // A missing LCID class is an Error and escapes this initializer.
        try {
            loadMappings();
        } catch (FileNotFoundException fnf) {
        }
    }

    /**
     * Private constructor, to prevent instantiation of this utility class.
     */
    private LocaleLcidMapper() {
    }

    /**
     * Method which loads the Locale to LCID mappings from file.
     *
     * @throws java.io.FileNotFoundException the properties file which assigns java.util.Locales
     *           to LCIDs could not be found.
     */
    private final static synchronized void loadMappings() throws java.io.FileNotFoundException {
        InputStream mappingStream = null;

        // Try to get the file

        try {
            if (lcidClass == null) {
                lcidClass = classForName("com.dranetor.reports.common.LCID");
            }
            mappingStream = lcidClass.getClassLoader().getResourceAsStream(mappingFile);
            if (null == mappingStream)
                throw new FileNotFoundException("cannot find " + mappingFile);
            mappings.load(mappingStream);
        } catch (IOException e) {
            throw new FileNotFoundException("cannot find " + mappingFile);
        } finally {
            if (null != mappingStream) {
                try {
                    mappingStream.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    /**
     * Given a Locale, generates the appropriate lcid value.
     *
     * @param locale Locale to be mapped to an lcid value.
     * @return lcid value for the Locale, or 0 if none is found.
     */
    public final static int getLcid(Locale locale) {
        // 0 means both "not found" and "unparseable". Values are always read as hex, with or
        // without the prefix, so "0x1003" and "1003" both give 4099. locale must not be null,
        // since only NumberFormatException is caught.
        int retVal = 0;

        String localeName;
        String lcidString;

        // Lookup runs from most specific to least. For new Locale("en", "US") the variant is
        // empty, so the first key is "crystal.en_us_" with a trailing separator. It usually
        // misses, and "crystal.en_us" is tried next.
        try {

            // create key of form lcidPrefix + language_country_variant, all lower case
            localeName = lcidPrefix + locale.getLanguage().toLowerCase()
                    + separator
                    + locale.getCountry().toLowerCase()
                    + separator
                    + locale.getVariant().toLowerCase();

            // look up value
            lcidString = mappings.getProperty(localeName);

            // if no value, create key of form lcidPrefix + language_country (e.g. "crystal.en_us")
            if (null == lcidString) {
                localeName = lcidPrefix + locale.getLanguage().toLowerCase()
                        + separator
                        + locale.getCountry().toLowerCase();

                // look up value
                lcidString = mappings.getProperty(localeName);

                // if no value, create key of form lcidPrefix + language (e.g. "crystal.fr")
                if (null == lcidString) {
                    localeName = lcidPrefix + locale.getLanguage().toLowerCase();

                    // look up value
                    lcidString = mappings.getProperty(localeName);
                }
            }

            // if any value has been found
            if (null != lcidString) {

                // remove leading "0x" if present (e.g. 0x1003)
                if (lcidString.startsWith(hexPrefix))
                    lcidString = lcidString.substring(2);

                // parse in base 16
                retVal = Integer.parseInt(lcidString, 16);
            }
        } catch (NumberFormatException nfe) {
            // Values that are not hex, use an upper-case "0X" prefix or exceed 7FFFFFFF end here
            // and map to 0, like a missing entry.
            retVal = 0;
        }

        return retVal;
    }


    /**
     * Turns the checked ClassNotFoundException into an Error so static initializers need no catch.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
