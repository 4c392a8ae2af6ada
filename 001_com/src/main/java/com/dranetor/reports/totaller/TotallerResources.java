/*
 * Gives static access to the totaller's message resources through one shared factory for the
 * com.dranetor.reports.totaller.totaller bundle.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

public final class TotallerResources {
    private static CrystalResourcesFactory factory = new CrystalResourcesFactory("com.dranetor.reports.totaller.totaller");

    public static CrystalResourcesFactory getFactory() {
        return factory;
    }

    public static CrystalResources getInstance(Locale locale) {
        return factory.getInstance(locale);
    }

    /**
     * Fetches the locale's resources on each call, then looks up the key.
     */
    public static String loadString(Locale locale, String key) {
        CrystalResources resources = getInstance(locale);
        return resources.loadString(key);
    }

    private TotallerResources() {
    }
}
