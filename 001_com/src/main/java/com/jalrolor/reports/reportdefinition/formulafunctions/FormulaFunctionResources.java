/*
 * Gives static access to a single resource factory for one bundle base name. Callers get localized
 * strings from it by locale and key.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions;

import com.jalrolor.reports.common.CrystalResources;
import com.jalrolor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

public final class FormulaFunctionResources {
    
    private static CrystalResourcesFactory factory = new CrystalResourcesFactory("com.jalrolor.reports.reportdefinition.formulafunctions.formulafunctions");
    
    public static CrystalResourcesFactory getFactory() {
        return factory;
    }

    public static CrystalResources getInstance(Locale locale) {
        return factory.getInstance(locale);
    }
    
    /**
     * Each call resolves the resources for the locale through the factory and then reads the key.
     */
    public static String loadString(Locale locale, String key) {
        return getInstance(locale).loadString(key);
    }
    
    /**
     * The private constructor prevents instances; all members are static.
     */
    private FormulaFunctionResources() {
    }
    
}
