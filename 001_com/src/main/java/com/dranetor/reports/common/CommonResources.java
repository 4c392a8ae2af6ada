package com.dranetor.reports.common;

import java.util.Locale;

/**
 * Provides access to the com.dranetor.reports.common.common resources.
 */
public final class CommonResources {

    /**
     * One factory for this bundle, shared by every caller.
     */
    private static final CrystalResourcesFactory factory = new CrystalResourcesFactory(
            "com.dranetor.reports.common.common");

    /**
     * Returns the CrystalResourcesFactory used for this resource bundle. In most
     * cases, you should not need to call this method. Use convenience methods such as
     * loadString(...) instead.
     */
    public static CrystalResourcesFactory getFactory() {
        return factory;
    }

    /**
     * Returns the resources instance for the given locale.
     */
    public static CrystalResources getInstance(Locale loc) {
        return factory.getInstance(loc);
    }

    /**
     * One of the convenience methods provided for getting resource bundle strings.
     */
    public static String loadString(Locale loc, String key) {
        // Looks the string up on every call in the locale the caller passes.
        return getInstance(loc).loadString(key);
    }

    /**
     * Non instantiable!
     */
    private CommonResources() {
    }

}
