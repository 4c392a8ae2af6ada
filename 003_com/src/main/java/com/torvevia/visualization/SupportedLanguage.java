package com.torvevia.visualization;

/**
 * Languages a provider's loader can be written in, one bit each, so that a provider's
 * "SupportedLanguage" attribute ("java|..." ) decodes into one int (see Helper).
 */
public final class SupportedLanguage {

    public static final int UNKNOWN = 0x00;
    /** A loader class run in this virtual machine (loader language "java"). */
    public static final int JAVA = 0x01;

    private SupportedLanguage() {
    }

    /**
     * @param language a language name, case ignored
     * @return its bit, UNKNOWN for a language this engine does not run
     */
    public static int fromString(String language) {
        if (language.trim().equalsIgnoreCase("java")) {
            return JAVA;
        }
        return UNKNOWN;
    }
}
