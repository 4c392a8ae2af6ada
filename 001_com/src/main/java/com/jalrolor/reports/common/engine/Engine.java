package com.jalrolor.reports.common.engine;

import com.jalrolor.reports.common.classjail.ClassJail;
import com.jalrolor.reports.common.engine.config.CrystalConfigException;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Engine
{
    private static final String configFileName = "CRConfig.xml";
    private static final Logger logger = LogManager.getLogger("com.jalrolor.reports.common");
	/**
	 * Created eagerly when the class loads, so getDefault never returns null and needs no locking.
	 */
	static private Engine instance = new Engine();
	private String clientConfigPath = null;
	private ConfigurationManager configManager = null;
	private KeycodeManager keycodeManager = null;

	private Engine()
	{
	}

	static public Engine getDefault()
	{
		return instance;
	}



	/**
	 * Looks up CRConfig.xml in the client directory first, then the context class loader, then
	 * this class's loader. Returns null if none has it.
	 */
	private URL findConfigUrl() { 
        // check if the client specified a config file path
        if (clientConfigPath != null) {
            try {
                // clientConfigPath always ends with '/', so "file:/etc/cr" becomes
                // "file:/etc/cr/CRConfig.xml". An existing URL is returned here without checking
                // that the file exists, and the class loaders are skipped.
                return new URL(clientConfigPath + configFileName);
            }
            catch (MalformedURLException e) {
            	// an invalid client path is only logged; fall back to the class loaders
            	logger.warn("Invalid client specified config file path: " + clientConfigPath, e);
            }
        }
                        
		// Try loading CRConfig.xml from Thread.currentThread().getContextClassLoader()
		URL configFileUrl = Thread.currentThread().getContextClassLoader().getResource(configFileName);

        // If not, see if we can find it with the class loader that loaded this class.
        if (configFileUrl == null) 
        {
            // Reached when the context class loader lacks the file; it can differ from this
            // class's loader in container deployments.
            configFileUrl = this.getClass().getClassLoader().getResource(configFileName);
        }

		return configFileUrl;
	}

    /**
     * Sets the directory in which the configuration file is looked up
     * when configuring the engine.
     * 
     * @param clientSpecifiedConfigFilePathname a pathname for the configuration file
     */
    public void setClientSpecifiedConfigFilePathname(String clientSpecifiedConfigFilePathname) 
    {
        // The path is read only by configure, so setting it after configuration only takes effect
        // on the next configure call.
        if(configManager != null) {
            logger.warn("The engine is already configured. Providing a \"clientSpecifiedConfigFilePathname\" might have no effect.");
        }
        
        // Makes it a valid URL by adding '/' as well, if missing 
        if(clientSpecifiedConfigFilePathname.endsWith("/")) {
            clientConfigPath = clientSpecifiedConfigFilePathname;    
        }
        else {
            clientConfigPath = clientSpecifiedConfigFilePathname + '/';  
        }       
    }
	
    /**
     * Rebuilds the configuration from CRConfig.xml and then from each additional file, in array
     * order. A failed push throws and leaves the previous manager installed. A reused manager has
     * already been cleared at that point, though.
     */
    public synchronized void configure(URL[] additionalConfigFiles) throws CrystalConfigException {
        // reuse the existing config manager after clearing it, or create a new one
        ConfigurationManager configManager = this.configManager;
        if (configManager == null) {
            configManager = new ConfigurationManager();
        }
        else {
            // Reusing the same object keeps observers such as KeycodeManager registered across
            // reconfiguration.
            configManager.clear();
        }

        URL configFileUrl = findConfigUrl();

        // did we find our configuration file? No, have a warning and continue
        if(configFileUrl != null) {  
            configManager.pushXmlConfiguration(configFileUrl);
        }
        
		// Load the optional configuration XMLs
		if (additionalConfigFiles != null)
		{
			for (int i = 0; i < additionalConfigFiles.length; ++i)
				configManager.pushXmlConfiguration(additionalConfigFiles[i]);
		}

		// Triggers when no CRConfig.xml was found, whatever the additional files pushed.
		if (configFileUrl == null) logger.warn(configFileName + " not found");

        // Publishes the manager only after every push succeeded.
        this.configManager = configManager;
    }
    /**
     * Configures lazily on first use. If that fails, it falls back to an empty manager so callers
     * never get null.
     */
    public synchronized ConfigurationManager getConfigurationManager() {
        if(configManager == null) {
            try {
                configure(null);
            }
            catch (CrystalConfigException e) {
                logger.warn("Could not configure the engine automatically.", e);
                configManager = new ConfigurationManager();
            }
        }

        return configManager;
    }

	public ClassJail getClassJail()
	{
		return ClassJail.getDefault();
	}

	/**
	 * Created on first request. initialize registers it as an observer and reads the keycodes,
	 * which may configure the engine.
	 */
	public synchronized KeycodeManager getKeycodeManager()
	{
		if (keycodeManager == null)
		{
			keycodeManager = new KeycodeManager(this);
			keycodeManager.initialize();
		}
		
		return keycodeManager;
	}
}
