package com.torvevia.foundation.logging.log4j;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.spi.BootstrapLogger;
import com.torvevia.foundation.logging.spi.ConfigurableLoggingProvider;
import com.torvevia.foundation.logging.spi.INDC;

import java.net.URL;

import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.RootCategory;

/**
 * Logging provider for Log4j.
 */
public class Log4jProvider extends ConfigurableLoggingProvider
{
   /**
    * Name of the property used to override anything configured using system
    * properties. This property's value should be an absolute path to the
    * log4j configuration to use.
    */
   public static final String OVERRIDE_KEY = "bobj.logging.log4j.override";

   /**
    * Name of the property used to specify which configuration to use with the
    * Log4j provider.
    */
   public static final String CONFIGURATION_KEY = "bobj.logging.log4j.config";

   /**
    * Default configuration file name to use.
    */
   public static final String DEFAULT_CONFIG_NAME = "log4j.properties";

   /**
    * Relative path, in the system classpath, where the configuration files
    * are stored.
    */
   public static final String RELATIVE_CONFIG_PATH =
      "META-INF/BusinessObjects.Logging/log4j";

   /**
    * NDC interface for this provider.
    */
   private static Log4jNDC s_ndc = new Log4jNDC();

   /**
    * Log4j specialized hierarchy.
    */
   private SpecializedHierarchy m_hierarchy =
      new SpecializedHierarchy(new RootCategory(Level.OFF));

// -------------------------------------------------------------------------
// Superclass ConfigurableLoggingProvider Methods
// -------------------------------------------------------------------------

   /**
    * Inject the configuration into the <code>Log4jProvider</code> using the
    * supplied URL.
    */
   public void configure(URL configFile)
   {
      // The configuration is applied to this provider's own hierarchy, not to log4j's default
      // repository, so loggers obtained through the static log4j API are not affected.
      new PropertyConfigurator().doConfigure(configFile, m_hierarchy);
   }

   /**
    * Inject the configuration into the <code>Log4jProvider</code> using the
    * specified file name
    */
   public void configure(String fileName)
   {
      new PropertyConfigurator().doConfigure(fileName, m_hierarchy);
   }

// -------------------------------------------------------------------------
// ILoggingProvider Methods
// -------------------------------------------------------------------------

   /**
    * Terminates and cleans up any log4j-specific resources.
    */
   public void dispose()
   {
      m_hierarchy.shutdown();
   }

   /**
    * Return a specialized Log4j logger.
    *
    * @param name name of the logger to get.
    * @return a specialized Log4j logger.
    */
   public ILogger getLogger(String name)
   {
      // The cast relies on every logger in m_hierarchy being created by
      // SpecializedHierarchy.makeNewLoggerInstance, even when a caller supplies another factory.
      return (ILogger) m_hierarchy.getLogger(name);
   }

   /**
    * Returns the <code>Log4jNDC</code> instance.
    *
    * @return Log4j's <code>INDC</code> implementation.
    */
   public INDC getNDCInterface()
   {
      // s_ndc is static, so every provider instance hands out the same NDC object.
      return s_ndc;
   }

   /**
    * Initializes the log4j configuration. Two methods of configuration are
    * supported. In the first, an absolute configuration path is specified via
    * the <code>bobj.logging.log4j.override</code> system property. This is
    * skipped if the property does not exist.
    * <p>
    * In the second method, a configuration file is chosen from
    * directory <code>RELATIVE_CONFIG_PATH</code> - relative to the system
    * classpath. The configuration file to use is specified via property
    * <code>bobj.logging.log4j.config</code>, and defaults to
    * <code>log4j.properties</code> (i.e.
    * <code>META-INF/BusinessObjects.Logging/log4j/log4j.properties</code>).
    *
    * @see ConfigurableLoggingProvider#configureResources(String)
    */
   public void initializeConfiguration()
   {
      String overrideConfig = System.getProperty(OVERRIDE_KEY);
      // When the override is set it wins outright: the classpath resources are never consulted and
      // bobj.logging.log4j.config is ignored.
      if (overrideConfig != null)
      {
         BootstrapLogger.debug("Overriding the default configuration " +
            "mechanism and configuring from the file " + overrideConfig +
            ".");

         new PropertyConfigurator().doConfigure(overrideConfig, m_hierarchy);
      }
      else
      {
         // Configure resources using the file specified via system property
         // bobj.logging.log4j.config, and defaulting to log4j.properties.
         String resource = RELATIVE_CONFIG_PATH + "/" + System.getProperty(
            CONFIGURATION_KEY, DEFAULT_CONFIG_NAME);

         // With no property set the resource is
         // META-INF/BusinessObjects.Logging/log4j/log4j.properties; with
         // bobj.logging.log4j.config=debug.properties it is
         // META-INF/BusinessObjects.Logging/log4j/debug.properties.
         configureResources(resource);
      }
   }

   /**
    * Resets the logging configuration and reinitializes it.
    *
    * @see ConfigurableLoggingProvider#reconfigure()
    */
   public void reconfigure()
   {
      // resetConfiguration does not restore the OFF level the constructor gave the root. Setting
      // it back before reloading keeps loggers silent unless the new configuration raises them.
      m_hierarchy.resetConfiguration();

      m_hierarchy.getRootLogger().setLevel(Level.OFF);
      initializeConfiguration();
   }
}
