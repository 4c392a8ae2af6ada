/*
 * Opens the engine's XML configuration file as a stream, either from a caller-set base location or
 * from the context class loader, through one shared instance. The base location is held statically
 * and can be set only once, so it should be set before the stream is opened. When no base location
 * is set, the primary file name is looked up first and the fallback name only on request, and a
 * lookup that finds neither raises a ConfigurationFileReaderException. The value and node lookups
 * do not read the file; both return null.
 */
package com.jalrolor.reports.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

public class ConfigurationFileReader
{
   private Logger logger;
   private CrystalResourcesFactory resourcesFactory;
   /**
    * Created eagerly when the class loads, so getInstance never returns null.
    */
   private static ConfigurationFileReader instance =new ConfigurationFileReader();
   private static String configPath = null;

   private final static String CONFIG_FILE_NAME = "CRConfig.xml";
   private final static String FALLBACK_CONFIG_FILE_NAME = "CrystalReportEngine-config.xml";


   private
   ConfigurationFileReader()
   {
      this.logger = Logger.getLogger("com.jalrolor.reports.common");
      this.resourcesFactory = CommonResources.getFactory();
   }


   public static ConfigurationFileReader getInstance()
   {
      return instance;
   }


   public void setConfigPath(String configPath) {
     // The first non-null path wins; any later call leaves it unchanged.
     if (ConfigurationFileReader.configPath != null) {
       return; // ignore because we have already been initialized
     }

   	ConfigurationFileReader.configPath = configPath;

     // One trailing separator is dropped because a "/" is appended when the URL is built, so
     // "file:/conf/" becomes "file:/conf" and yields "file:/conf/CRConfig.xml".
     if (ConfigurationFileReader.configPath.endsWith("\\") || ConfigurationFileReader.configPath.endsWith("/")) {
       // Strip off the trailing separator
       ConfigurationFileReader.configPath =
          ConfigurationFileReader.configPath.substring(0,ConfigurationFileReader.configPath.length()-1);
     }
   }

	
	private InputStream openConfigStream(boolean tryForFallbackConfigFile) throws IOException, ConfigurationFileReaderException {
		InputStream inStream = null;
		
		// If the user specified a config directory, then use it.
		if (configPath != null) {
			
		  if (logger.isInfoEnabled()) {
			logger.info("Looking for the config file at the client-specified path"); //$NON-NLS-1$
			}
		 // The path must be a URL with a scheme such as file:, since a bare directory makes the
		 // URL constructor throw MalformedURLException, an IOException.
		 URL configURL = new URL(configPath + "/" + ConfigurationFileReader.CONFIG_FILE_NAME);
		  inStream = configURL.openStream();
        
		} else {
		   // use the context classloader to find this stuff
		   ClassLoader clsLoader = Thread.currentThread().getContextClassLoader();    
		   URL configURL = null;
           
			if (clsLoader != null) {
                configURL = clsLoader.getResource(ConfigurationFileReader.CONFIG_FILE_NAME);
			}
			// The fallback name is tried only when the primary name was not found and the caller
			// asked for it.
			if (configURL == null && tryForFallbackConfigFile) {
		      if (logger.isInfoEnabled()) {
					logger.info("Unable to find CRConfig.xml. Will try to find CrystalReportEngine-config.xml."); //$NON-NLS-1$
		      }
				configURL = clsLoader.getResource(FALLBACK_CONFIG_FILE_NAME);
	   		}
			if (configURL == null) {
				// Something went wrong.
				logger.error("Cannot read configuration file. Unable to find CRConfig.xml or CrystalReportEngine-config.xml");
				// The message names only the primary file, even when the fallback was also tried.
				String[] msgArgs = {CONFIG_FILE_NAME};
				throw new ConfigurationFileReaderException(resourcesFactory, "ConfigFileNotFound", msgArgs);
			}			
			inStream = configURL.openStream();
		}		
		return inStream;
	}
	
	
   /**
    * Reading values from the configuration file is not supported; always returns null.
    */
   public String getValue(String nodeName) throws ConfigurationFileReaderException
   {
      return null;
   }

   /**
    * Reading nodes from the configuration file is not supported; always returns null.
    */
   public Node getNode( String nodeName, boolean useCache ) throws ConfigurationFileReaderException
   {
      return null;
   }
}
