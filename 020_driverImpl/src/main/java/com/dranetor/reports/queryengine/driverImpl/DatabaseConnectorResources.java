package com.dranetor.reports.queryengine.driverImpl;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

/**
 * <p>A nice wrapper on {@link CrystalResourcesFactory} </p> 
 */
public class DatabaseConnectorResources {
    
     /**
      * Every lookup in this class goes through this single factory, which is built from the
      * databaseconnectors resource base name. DriverLoader also passes it to its exceptions.
      */
     static private CrystalResourcesFactory factory
        = new CrystalResourcesFactory(
                "com.dranetor.reports.queryengine.driverImpl.databaseconnectors");

     static public CrystalResourcesFactory getFactory()
    {
        return factory;
    }
    
    static public CrystalResources getInstance( Locale locale )
    {
        return factory.getInstance( locale );
    }
    
    /**
     * @param locale
     * @param resourceId
     * @return the resource string for <CODE>resourceId</CODE> in the specified locale.
     */
    static public String loadString(Locale locale, String resourceId) {
        // A resources object is fetched for the locale on each call. This class keeps no cache of
        // its own.
        CrystalResources resourcesInLocale = getInstance(locale);
        return resourcesInLocale.loadString(resourceId);
    }
    
    // shouldn't need instances of this
    private DatabaseConnectorResources() { };

}
