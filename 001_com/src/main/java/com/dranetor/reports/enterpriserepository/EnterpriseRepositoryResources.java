package com.dranetor.reports.enterpriserepository;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

/**
 * This class provides access to resource objects by locale.
 */
public final class EnterpriseRepositoryResources {

    /**
     * The CrystalResourcesFactory instance for the com.dranetor.reports.enterpriserepository.enterpriserepository properties resource bundle family.
     */
    private static CrystalResourcesFactory factory =  new CrystalResourcesFactory("com.dranetor.reports.enterpriserepository.enterpriserepository");

    /**
     * Return the CrystalResourcesFactory instance.
     * @return the CrystalResourcesFactory instance.
     */
    public static final CrystalResourcesFactory getFactory()
    {
        // One factory, created when the class loads, is shared by every caller in this layer.
        return factory;
    }

    /**
     * Return a CrystalResources instance for the given locale.
     * @return a CrystalResources instance for the given locale.
     */
    public static final CrystalResources getResources(Locale locale)
    {
        CrystalResources resources;

        // Resolves the resources for the given locale through the shared factory.
        resources = factory.getInstance( locale );

        return resources;
    }

    /**
     * Return a localized string given the string key in the resource properties file.
     * @return a localized string given the string key in the resource properties file.
     */
    public static final String getString(Locale locale, String key)
    {
        String string;

        // No fallback is done here. Behaviour on a missing key is whatever loadString does.
        string = getResources( locale ).loadString( key );

        return string;
    }

    /**
     * This class cannot be instantiated.
     */
    private EnterpriseRepositoryResources()
    {
    }
}
