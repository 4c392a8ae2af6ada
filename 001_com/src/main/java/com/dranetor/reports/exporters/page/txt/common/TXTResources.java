/*
 * Gives static access to one shared localized-string factory built once for a fixed resource base
 * name, and looks up strings through it by locale and string ID.
 */
package com.dranetor.reports.exporters.page.txt.common;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

public class TXTResources {
    protected TXTResources() {
    }

    private static CrystalResourcesFactory factory = new CrystalResourcesFactory("com.dranetor.reports.exporters.format.page.txt.common.txtstrings");

    public static CrystalResourcesFactory getFactory() {
        return factory;
    }

    public static CrystalResources getInstance(Locale locale) {
        return factory.getInstance(locale);
    }

    public static String loadString(Locale locale, String id) {
        return getInstance(locale).loadString(id);
    }

}
