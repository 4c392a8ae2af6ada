package com.dranetor.reports.common.engine;

import com.dranetor.reports.common.classjail.ClassJail;
import com.dranetor.reports.common.engine.config.CrystalConfigException;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Client-level controller for the engine. 
 * Management for various objects is kept at this level:
 * <ul>
 *   <li>{@link ConfigurationManager}</li>
 *   <li>{@link ClassJail}</li>
 *   <li>{@link KeycodeManager}</li>
 * </ul>
 * 
 * The first time the configuration is used within the lifetime of an Engine instance,
 * "CRConfig.xml" will be loaded (unless the client uses {@link #configure(URL[])} directly).
 */
public class Engine
{
    
    /**
     * Resource name, also appended to the client-specified directory path; that path is kept
     * ending in "/" so the two join into one URL.
     */
    private static final String CONFIG_FILE_NAME = "CRConfig.xml";
    
    /** Engine logger */
    private static final Logger LOG = Logger.getLogger("com.dranetor.reports.common");
    /** Singleton engine instance */
    private static Engine INSTANCE = new Engine();    
    
    /** client-specified location for "CRConfig.xml" (in addition to the default place, on the classpath) */
    private String clientSpecifiedConfigFilePath;
    
    /**
     * Stays null until the first configure; configure and getConfigurationManager both use null to
     * mean "not configured yet".
     */
    private ConfigurationManager configurationManager;
    
    /** keycode management singleton */
    private KeycodeManager keycodeManager;
    
    /** Non-public constructor */
    private Engine()
    {        
    }
    
    /**
     * Accessor method for the default engine instance
     */
    public static Engine getDefault()
    {
        // Created eagerly when the class loads, so every caller of getDefault shares one
        // configuration and one keycode manager.
        return INSTANCE;
    }

 
   
    /**
     * Looks for the "CRConfig.xml" with the following precedence (lower to higher):
     *<ul> 
     *<li>Try the context-class-loader of the current thread</li>
     *<li>Then try in the class loader where this class was loaded from</li>
     *<li>Try at the place indicated by the user, if specified through {@link #setClientSpecifiedConfigFilePathname(String)}.</li>
     *</ul>
     * 
     * @return an URL to the configuration file or <code>null</code> if the configuration was not found.
     */
    private URL findConfigUrl()
    {
        // The client path, when set and well formed, wins outright: it is returned without
        // checking that the file exists, and the class loaders are not consulted.
        URL configFileUrl;
        
        // Let's try for an URL with the user-specified path first
        if (this.clientSpecifiedConfigFilePath != null)
        {
            try
            {
                // Simple string concatenation, for example "file:/opt/cfg/" + "CRConfig.xml" gives
                // "file:/opt/cfg/CRConfig.xml"; the path must be a URL, not a plain file path.
                return new URL(this.clientSpecifiedConfigFilePath+CONFIG_FILE_NAME);
            }
            catch (MalformedURLException e)
            {
                // A malformed path is only logged; lookup then falls through to the class loaders.
                LOG.warn("Invalid client specified config file path: "+this.clientSpecifiedConfigFilePath, e);
            }
        }
        
        // wasn't available through an user-specified config file, try by getting it from the Jar or the classpath
        ClassLoader contextClassLoader =  Thread.currentThread().getContextClassLoader();
        // The context class loader can be null, so it is checked before use and this class's own
        // loader is the fallback.
        configFileUrl = null;
        
        // Try by the current thread's context class loader
        if (contextClassLoader !=null)
            configFileUrl = contextClassLoader.getResource(CONFIG_FILE_NAME);
        
        // If not found...try using the class loader for this class
        if (configFileUrl==null)
            configFileUrl = this.getClass().getClassLoader().getResource(CONFIG_FILE_NAME);
        
        return configFileUrl;        
    }
    
    
    /**
     * Provide a path for the client-specified configuration file to be used.
     * For the current implementation, that file is named "CRConfig.xml".
     * 
     * A trailing "/" is appended to the pathname if it is missing. 
     * 
     * @param path
     */
    public void setClientSpecifiedConfigFilePathname(String path) 
    {
        // Only a warning: the new path takes effect on the next configure call, since
        // reconfiguring runs findConfigUrl again.
        if (this.configurationManager != null)
            LOG.warn("The engine is already configured. Providing a \"clientSpecifiedConfigFilePathname\" might have no effect.");
        
        // A null path throws a NullPointerException here.
        if (path.endsWith("/"))
        {
            this.clientSpecifiedConfigFilePath = path;        
        }
        else
        {
            this.clientSpecifiedConfigFilePath = path + '/';
        }
    }
    
    
    /**
     * Configures the engine by pushing the "CRConfig.xml" on the stack of configurations followed by the URLs 
     * given by the client.
     *  
     * If no "CRConfig.xml" is found, the engine will still be configured but a warning will be logged.
     *  
     * The first time that {@link #getConfigurationManager()} is called, and it's not yet configured,
     * the engine will be configured using "CRConfig.xml". 
     * 
     * @param configUrls
     * @throws CrystalConfigException
     */
    public synchronized void configure(URL[] configUrls) throws CrystalConfigException
    {   
        // Reuses the existing manager when reconfiguring so that observers registered on it, such
        // as the keycode manager, keep receiving changes.
        ConfigurationManager cfgMgr;
        if (configurationManager == null)
            cfgMgr = new ConfigurationManager();
        else
        {
            // engine already configured, clean up the old one before re-configuring it
            cfgMgr = configurationManager;
            // Clears the existing layers before pushing new ones, so repeated configure calls do
            // not stack duplicates.
            cfgMgr.clear();
        }
           
        // Pushed first, so it is the base layer and client URLs pushed after it take precedence.
        URL configFileUrl = findConfigUrl();

        // 1. - Push the config on the stack
        if (configFileUrl != null)
            cfgMgr.pushXmlConfiguration(configFileUrl);

        // 2. Push the other custom ones specified by the client
        if (configUrls != null)
        {
            for (int i=0; i<configUrls.length; i++)
                cfgMgr.pushXmlConfiguration(configUrls[i]);
        }
        
        // Triggers when no CRConfig.xml was found, whatever the client URLs pushed.
        if (configFileUrl == null)
            LOG.warn(CONFIG_FILE_NAME + " not found");
        
        // Published only after all pushes succeed; if a push throws on first configure, the field
        // stays null.
        this.configurationManager = cfgMgr;
    }


    /**
     * Access to the configuration manager for this engine. Note that the first time this is used
     * in the lifetime of the engine, the engine will configure itself using the specified location
     * for the "CRConfig.xml".
     * 
     * @return the configuration manager for this engine
     */
    public synchronized ConfigurationManager getConfigurationManager()
    {
        if (configurationManager == null)
        {
            // not configured yet, trigger engine configuration using the default file
            try
            {
                // configure is synchronized on this same instance; the lock is reentrant, so this
                // nested call does not deadlock.
                configure(null);
            }
            catch (CrystalConfigException e)
            {
                // log, then leave the manager in a functional (albeit empty) state
                LOG.warn("Could not configure the engine automatically.", e);
                // Fallback is an empty configuration, so later calls do not retry the automatic
                // load.
                this.configurationManager = new ConfigurationManager();
                
            }
        }
        return configurationManager;
    }
    
    /**
     * @return a singleton ClassJail object
     */
    public ClassJail getClassJail()
    {
        // Not tied to this engine; every engine shares the one default ClassJail.
        return ClassJail.getDefault();
    }

    
    /**
     * Returns the keycode manager for this Engine instance. The keycode manager
     * is only created on the first call to this method. If you want to trigger
     * the initialization and loading the keycodes from the configuration, just call this 
     * method right after you've instantiated the Engine.
     * 
     * @return the keycode manager for this Engine instance
     */
    public synchronized KeycodeManager getKeycodeManager()
    {
        // Lazily created under the engine lock, so init and the keycode load run once.
        if (keycodeManager == null)
        {
            keycodeManager = new KeycodeManager(this);
            // init calls getConfigurationManager, which may trigger the first configure and load
            // CRConfig.xml.
            this.keycodeManager.init();
        }
        return keycodeManager;
    }

}
