/*
 * Holds one shared resource factory for the data interface message bundle. It exposes that factory
 * along with locale-specific string and message lookups, and every lookup goes through the same
 * factory.
 */
package com.jalrolor.reports.reportdefinition.datainterface;

import com.jalrolor.reports.common.CrystalResources;
import com.jalrolor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

final class DataInterfaceResources {
    /**
     * No instances are made; all access is through the static members.
     */
    private DataInterfaceResources() {
    }

    /**
     * Created once when the class loads and shared by every lookup below.
     */
    private static CrystalResourcesFactory factory = new CrystalResourcesFactory(
            "com.jalrolor.reports.reportdefinition.datainterface.datainterface");

    public static CrystalResourcesFactory getFactory() {
        return factory;
    }

    public static CrystalResources getInstance(Locale locale) {
        return factory.getInstance(locale);
    }

    /**
     * Each call fetches the locale's resources from the factory and then reads the key.
     */
    public static String loadString(Locale locale, String key) {
        return DataInterfaceResources.getInstance(locale).loadString(key);
    }

    /**
     * Fills the message for the key with a single argument.
     */
    public static String loadMessage(Locale locale, String key, String arg) {
        return DataInterfaceResources.getInstance(locale).loadMessage(key, arg);
    }
}
