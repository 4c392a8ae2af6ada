package com.dranetor.reports.formulas;

import com.dranetor.reports.common.LocaleResources;
import com.dranetor.reports.common.ResourceManager;

import java.util.Locale;

/**
 * Access to localized resources for error messages.
 */
public final class ErrorMessages {

    /**
     * One shared ResourceManager for the whole package. getResources always returns this same
     * instance.
     */
    private static ResourceManager resources =

    new ResourceManager("com.dranetor.reports.formulas.formulas");

    /**
     * Get the localized resources.
     * 
     * @return the resources.
     */
    public static ResourceManager getResources() {
        return resources;
    }

    /**
     * Get the localized resources for the given locale.
     * 
     * @param locale the locale to get.
     * @return the resources.
     */
    public static LocaleResources getLocalizedResources(
            Locale locale) {
        // The locale-specific view is obtained on every call.
        return resources.forLocale(locale);
    }

    /**
     * Convenience method to get an individual localized message.
     * @param locale the locale to get.
     * @param name the resource name.
     * @return the localized string.
     */
    public static String getMessage(Locale locale, String name) {
        // The lookup is repeated on each call; nothing is cached in this class.
        return getLocalizedResources(locale).getString(name);
    }

    /**
     * Utility class, no instances allowed.
     */
    private ErrorMessages() {
    }
}
