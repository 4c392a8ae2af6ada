package com.dranetor.reports.common.classjail;

import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.engine.config.ConfigurationObserver;
import com.dranetor.reports.common.engine.config.CrystalConfiguration;
import com.dranetor.reports.common.engine.config.ObservableConfiguration;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Holds a class loader that allows extra JAR files and class paths, taken from the
 * configuration or added programmatically, to be loaded.
 */
public class ClassJail implements ConfigurationObserver
{
    /**
     * Lazily created on the first call to getDefault(), which is synchronized so only one
     * instance is built and registered.
     */
    private static ClassJail instance;

    /** Holds the classes that have been explicitely registered. */
    private Map<String, Class<?>> registeredClasses;

    /** Holds the internal class loader */
    private a loader;

    /**
     * Holds the last classpath set - we keep track of this to reduce creation of new class loaders
     * as much as possible
     */
    private String lastClasspath;

    private final static Logger LOG = Logger.getLogger("com.dranetor.reports.common.classjail");

    /**
     * Private constructor; this class is a singleton
     */
    private ClassJail()
    {
    }

    /**
     * Returns the default ClassJail instance, creating it and registering it with the
     * configuration manager on first use.
     */
    public static synchronized ClassJail getDefault()
    {
        // Creation also registers the instance as a configuration observer, so any later
        // "classpath" setting change rebuilds the loader.
        if (instance == null)
        {
            instance = new ClassJail();
            Engine.getDefault().getConfigurationManager().addObserver(instance);
            LOG.debug("New ClassJail instanciated and registered with ConfigurationManager");
        }
        return instance;
    }

    /**
     * Returns the "auto-apply" prefix which defines the settings to watch for (see
     * {@link ConfigurationObserver} and {@link ObservableConfiguration}).
     */
    public String getKeyPrefix()
    {
        return "classpath";
    }

    /**
     * Modifies this class loader's behavior based on the configuration passed
     * 
     * @param config
     *            the configuration to be used
     */
    private void applyConfiguration(CrystalConfiguration config)
    {
        LOG.debug("Creating a new Class Loader based on current configuration");

        // Parse the classpath

        String classpath = config.getString("classpath");
        if (classpath == null)
        {
            classpath = "";
        }
        if (LOG.isDebugEnabled())
        {
            LOG.debug("classpath: " + classpath);
        }

        // No modification needed?

        if ((lastClasspath != null) && lastClasspath.equals(classpath))
        {
            LOG.debug("Same classpath; reusing the old loader");
            return;
        }
        
        // Parse the path and generate a URL array

        StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator);
        URL[] urls = new URL[st.countTokens()];
        int i = 0;

        while (st.hasMoreTokens())
        {
            String t = st.nextToken();
            try
            {
                urls[i] = new File(t).toURL();
            }
            catch (MalformedURLException e)
            {
                LOG.warn("Invalid classpath entry in the configuration: " + '"' + t + '"', e);
                // The failed entry stays in the array as a null slot, so the array length still
                // matches the token count.
                urls[i] = null;
            }
            i++;
        }
        
        // Make a new class loader and hold on the new classpath again
        loader = new a(urls, getParentClassLoader());
        lastClasspath = classpath;
    }

    // ConfigurationObserver implementation *******************************************************

    /**
     * Modifies this class loader's class path based on the configuration.
     * 
     * @param config
     *            the latest configuration
     */
    public synchronized void configurationChanged(ObservableConfiguration config) 
    {
        LOG.debug("Configuration change detected; parsing new classpath");
        applyConfiguration(config);
    }

    // Helper methods *****************************************************************************

    /**
     * Get the default class loader from which this class loader will derive its security and
     * permissions
     */
    private ClassLoader getParentClassLoader()
    {
        return getClass().getClassLoader();
    }

    /** Returns the internal class loader, creating it if necessary. */
    private synchronized a getLoader() 
    {
        if (loader == null)
        {
            // The first use reads the current configuration manager settings to build the loader.
            applyConfiguration(Engine.getDefault().getConfigurationManager());
        }
        return loader;
    }

    /**
     * Returns a <code>ClassLoader</code> reference. The returned class loader should NOT be used
     * between threads since the ClassJail is NOT thread-safe.
     */
    public ClassLoader getClassLoader()
    {
        return getLoader();
    }

    // add/replace a jar to class path programmatically
    // this will override any auto-configured classpath
    // until the next configurationChanged()
    public synchronized void addToClassPath(URL url)
    {
        getLoader().addURL(url);
        // reset lastClasspath (this won't actually add the entry in the
        // properties file, just clear the cache)
        lastClasspath = null;
    }

    // get current class path
    public URL[] getClassPath()
    {
        return getLoader().getURLs();
    }

    // a simplified version to load class, same semantics as "getClassLoader().loadClass()",
    // except that explicitly registered classes are returned first
    public Class loadClass(String name) throws ClassNotFoundException
    {
        if (this.registeredClasses != null)
        {
            Class preloadedClass = this.registeredClasses.get(name);
            if (preloadedClass != null)
            {
                return preloadedClass;
            }
        }
        return getLoader().loadClass(name);
    }

    // allow the explicit registration of "preloaded" classes, keyed by class name
    public void registerPreloadedClass(Class c)
    {
        if (c == null)
        {
            return;
        }
        if (this.registeredClasses == null)
        {
            this.registeredClasses = new HashMap<String, Class<?>>();
        }
        this.registeredClasses.put(c.getName(), c);
    }
}
