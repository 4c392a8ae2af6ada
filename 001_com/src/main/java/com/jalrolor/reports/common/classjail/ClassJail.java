package com.jalrolor.reports.common.classjail;

import com.jalrolor.reports.common.engine.Engine;
import com.jalrolor.reports.common.engine.config.ConfigurationObserver;
import com.jalrolor.reports.common.engine.config.ObservableConfiguration;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Provides a class loader built from the configured classpath, plus a
 * registry of preloaded classes that are looked up first.
 *  
 */
public class ClassJail implements ConfigurationObserver {

    /**
     * Created on the first getDefault call and registered then as a configuration observer.
     */
    private static ClassJail instance;

    private JailClassLoader loader;

    private Map preloadedClasses;

    private String lastClassPath;

    private static final Logger logger
    = LogManager.getLogger("com.jalrolor.reports.common.classjail");

    private ClassJail() {
    }
    
    /**
     * Get the default ClassJail object
     * 
     * @return the default ClassJail instance
     */
    public static synchronized ClassJail getDefault() {
        // Registration happens once, at creation; later configuration changes rebuild the loader
        // through configurationChanged.
        if (instance == null) {
            instance = new ClassJail();
            Engine.getDefault().getConfigurationManager().addObserver(instance);
            logger.debug("New ClassJail instanciated and registered with ConfigurationManager");
        }
        
        return instance;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getKeyPrefix() {
        // Same key that updateClassLoader reads.
        return "classpath";
    }
    
    /**
     * Builds a new loader only when the classpath string differs from the last one. A missing
     * setting counts as empty and gives a loader with no URLs. Callers read the classpath before
     * taking this jail's lock, so the lock is never held while waiting for the configuration's.
     */
    private synchronized void updateClassLoader(String classpath) {
        logger.debug("Creating a new Class Loader based on current configuration");
        
        if (classpath == null)
            classpath = "";
        
        if(logger.isDebugEnabled()) {
            logger.debug("classpath: " + classpath);
        }        
        
        // Check if the classpath has changed since the last time
        if (lastClassPath == null || !lastClassPath.equals(classpath)) {
            // Example: "a.jar:lib" with ':' as separator gives two tokens; "a.jar::lib" also gives
            // two, since empty tokens are skipped.
            StringTokenizer classPathEntries = new StringTokenizer(classpath, File.pathSeparator);
            
            // We know that the tokenizers doesn't return any empty token if there
            // is
            // more than one separator in a row.            
            URL[] classpathURLs = new URL[classPathEntries.countTokens()];
            
            // The index follows the tokens so each array slot matches its entry; a malformed entry
            // leaves its slot null.
            for (int i = 0; classPathEntries.hasMoreTokens(); ++i) {
                String token = classPathEntries.nextToken(); 
                try {
                    classpathURLs[i] = new File(token).toURL();
                } catch (MalformedURLException e) {
                    logger.warn("Invalid classpath entry in the configuration: \"" + token + "\"", e);
                    classpathURLs[i] = null;
                }
            } // for each classpath entry
            // Parent is ClassJail's own loader, and URLClassLoader asks the parent first, so
            // classes it can see win over classpath entries. Classes already loaded keep the old
            // loader.
            loader = new JailClassLoader(classpathURLs, getDefaultClassLoader());
            
            // Recorded only after the loader is built.
            lastClassPath = classpath;
        } else {
            logger.debug("Same classpath; reusing the old loader");
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void configurationChanged(ObservableConfiguration config) {
        logger.debug("Configuration change detected; parsing new classpath");
        updateClassLoader(config.getString("classpath"));
    }    

    private ClassLoader getDefaultClassLoader() {
        return this.getClass().getClassLoader();
    }

    /**
     * On first use, the loader is built from the engine's configuration, read outside this jail's
     * lock; a loader a configuration change built meanwhile is kept.
     */
    private JailClassLoader getJailLoader() {
        synchronized (this) {
            if (loader != null) {
                return loader;
            }
        }
        String classpath = Engine.getDefault().getConfigurationManager().getString("classpath");
        synchronized (this) {
            if (loader == null) {
                updateClassLoader(classpath);
            }
            return loader;
        }
    }

    public ClassLoader getClassLoader() {
        return getJailLoader();
    }

    public void addToClassPath(URL addition) {
        getJailLoader();
        synchronized (this) {
            loader.addURL(addition);
            // Clearing this makes the next configuration update build a fresh loader even when the
            // classpath is unchanged, which drops URLs added here.
            lastClassPath = null;
        }
    }

    public URL[] getClassPath() {
        return getJailLoader().getURLs();
    }

    /**
     * A preloaded class takes precedence over anything the jail loader finds under the same name.
     */
    public Class loadClass(String className) throws ClassNotFoundException {
        if (preloadedClasses != null) {
            Class c = (Class) preloadedClasses.get(className);
            if (c != null) {
                return c;
            }
        }
        return getJailLoader().loadClass(className);
    }

    /**
     * Keyed by binary name, so a later class with the same name replaces the earlier one; null is
     * ignored.
     */
    public void registerPreloadedClass(Class clazz) {
        if (clazz == null) {
            return;
        }
        if (preloadedClasses == null) {
            preloadedClasses = new HashMap();
        }
        preloadedClasses.put(clazz.getName(), clazz);
    }

}
