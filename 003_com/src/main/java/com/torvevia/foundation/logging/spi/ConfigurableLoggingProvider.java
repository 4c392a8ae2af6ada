/*
 * Finds every classpath resource with a given name and passes each one's URL to the subclass's
 * configure method. The class loader is taken from the current thread, then from this class, and
 * the system loader is tried only when that second lookup is refused. Each step and failure is
 * reported through BootstrapLogger rather than thrown to the caller.
 */
package com.torvevia.foundation.logging.spi;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

/**
 * This abstract class is used internally by the logging framework to provide an
 * abstraction from the underlying logging implementation.
 * 
 */
public abstract class ConfigurableLoggingProvider implements ILoggingProvider
{
    /**
     * Configures the logging provider implementation from the contents
     * provided.
     * 
     * @param url 
     * 	The URL for the resource.
     */
    protected abstract void configure(URL url);
    
    /**
     * Subclasses call this with a resource name; a name present in several jars or directories
     * makes configure run once per copy.
     */
    protected void configureResources(String resName)
    {
        BootstrapLogger.debug("Configuring with all resources named " + resName + ".");

        ClassLoader cl = null;
        try
        {
            // A SecurityException here leaves cl null, which sends control to the fallbacks below.
            cl = Thread.currentThread().getContextClassLoader();
        }
        catch (SecurityException se)
        {
            // We can't get the thread classloader.
        }
        
        if (cl == null)
        {
            try
            {
                cl = getClass().getClassLoader();
                BootstrapLogger.debug("Locating resources using the class context classloader.");
            }
            catch (SecurityException se)
            {
                try
                {
                    cl = ClassLoader.getSystemClassLoader();
                    BootstrapLogger.debug("Locating resources using the system classloader.");
                }
                catch (SecurityException se2)
                {
                    // Returning here leaves the provider unconfigured, and no exception reaches
                    // the caller.
                    BootstrapLogger.warn("Unable to access any class loader; skipping configuration.");
                    return;
                }
            }
        }
        else
        {
            BootstrapLogger.debug("Locating resources using the thread context classloader.");
        }

        Enumeration resources = null;
        try
        {
            resources = cl.getResources(resName);
        }
        catch (IOException ioe)
        {
            // An IOException ends configuration before any URL is processed.
            BootstrapLogger.error("IOException occured while getting resources from the classloader.", ioe);
            return;
        }

        while (resources.hasMoreElements())
        {
            URL url = (URL) resources.nextElement();
            BootstrapLogger.debug("Configuring from " + url + ".");
            // URLs are configured one by one, in the order the class loader lists them.
            configure(url);
        }
    }

}
