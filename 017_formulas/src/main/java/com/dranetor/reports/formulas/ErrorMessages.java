package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

/**
 * Access to localized resources for error messages.
 */
public final class ErrorMessages {

    /**
     * One shared resources factory for the whole package (the formula language's, on
     * "com.dranetor.reports.formulas.formulas"). getResources always returns this same
     * instance.
     */
    private static CrystalResourcesFactory resources = FormulaResources.getResources();

    /**
     * Get the localized resources.
     * 
     * @return the resources.
     */
    public static CrystalResourcesFactory getResources() {
        return resources;
    }

    // The callers name the same resources under these forms too.
    public static CrystalResourcesFactory getInstance() {
        return resources;
    }

    public static CrystalResourcesFactory getMessages() {
        return resources;
    }

    public static CrystalResourcesFactory getMessageSource() {
        return resources;
    }

    /**
     * Get the localized resources for the given locale.
     * 
     * @param locale the locale to get.
     * @return the resources.
     */
    public static CrystalResources getLocalizedResources(
            Locale locale) {
        // The locale-specific view is obtained on every call.
        return resources.getInstance(locale);
    }

    /**
     * Convenience method to get an individual localized message.
     * @param locale the locale to get.
     * @param name the resource name.
     * @return the localized string.
     */
    public static String getMessage(Locale locale, String name) {
        // The lookup is repeated on each call; nothing is cached in this class.
        return getLocalizedResources(locale).loadString(name);
    }

    /**
     * Utility class, no instances allowed.
     */
    private ErrorMessages() {
    }
}
