/*
 * Holds one CrystalResourcesFactory for the converter's bundle base name, shared by all callers,
 * and resolves localized resources and strings for a locale through it; the private constructor
 * leaves the class for static use only.
 */
package com.torvevia.reports.reportconverter;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

public final class ReportConverterResources {
    private static final CrystalResourcesFactory FACTORY = new CrystalResourcesFactory(
            "com.torvevia.reports.reportconverter.reportconverter");

    public static CrystalResourcesFactory getFactory() {
        return FACTORY;
    }

    public static CrystalResources getResources(Locale locale) {
        return FACTORY.getInstance(locale);
    }

    public static String getString(Locale locale, String key) {
        return getResources(locale).loadString(key);
    }

    private ReportConverterResources() {
    }
}
