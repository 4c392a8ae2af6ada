/*
 * Base for exporters. Each construction fetches the format description for the runtime subclass
 * from a class-wide cache, so the XML resource is read only on the first construction of that
 * class. It also keeps a name resolver and the default engine's configuration manager. The typed
 * getOption helpers all delegate to that shared manager. clearFormatInfoCache drops every cached
 * description, so the next construction of each class reads its resource again.
 */
package com.dranetor.reports.exportinterface2.util;

import com.dranetor.reports.common.engine.ConfigurationManager;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exportinterface2.ICrystalExporter;
import com.dranetor.reports.exportinterface2.exceptions.ExportException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class ExporterBase implements ICrystalExporter
{
   /**
    * Instances already built keep the format info they were given; only later constructions
    * reload.
    */
   static void clearFormatInfoCache()
   {
      synchronized (formatInfoCache)
      {
         formatInfoCache.clear();
      }
   }

   protected ExporterBase(final String i_resourcePath)
      throws ExportException, IOException
   {
      // The resolver created here starts with no mappings.
      this(i_resourcePath, new LegacyExporterNameResolverImpl());
   }

   protected ExporterBase(final String i_resourcePath,
                          final LegacyExporterNameResolverImpl i_nameResolver)
      throws ExportException, IOException
   {
      // Loading comes first, so a failing resource read aborts construction before the
      // configuration manager is fetched.
      this.formatInfo = loadFormatInfo(i_resourcePath);
      this.nameResolver = i_nameResolver;
      this.configurationManager = Engine.getDefault().getConfigurationManager();
   }

   private CrystalExportFormatInfoImpl loadFormatInfo(final String i_resourcePath)
      throws ExportException, IOException
   {
      // The cache key is the runtime subclass, not ExporterBase. Access to the HashMap is
      // synchronized on the cache, so each class reads its format info once.
      synchronized (formatInfoCache)
      {
         CrystalExportFormatInfoImpl formatInfo = formatInfoCache.get(this.getClass());
         if (null == formatInfo)
         {
            // The path resolves relative to the subclass's package unless it starts with a slash.
            // Because the cache key is the class, only the path from the first construction is
            // read; later paths for the same class are ignored. The read happens while the lock is
            // held, so other exporter classes wait for it.
            formatInfo = XMLExportFormatInfoLoader.getExportFormatInfo(this.getClass().getResourceAsStream(i_resourcePath));
            formatInfoCache.put(this.getClass(), formatInfo);
         }
         return formatInfo;
      }
   }

   @Override
   public final CrystalExportFormatInfoImpl getFormatInfo()
   {
      return this.formatInfo;
   }

   @Override
   public final LegacyExporterNameResolverImpl getNameResolver()
   {
      return this.nameResolver;
   }

   @Override
   public void setLoggerService(ILoggerService i_loggerService)
   {
      this.loggerService = i_loggerService;
   }


   // options manipulation methods
   protected boolean hasOption(final String i_optionName)
   {
      // Options come from the engine-wide configuration, so every exporter sees the same value for
      // a given name.
      return this.configurationManager.containsKey(i_optionName);
   }

   protected String getOptionString(final String i_optionName)
   {
      return this.configurationManager.getString(i_optionName);
   }

   protected String getOptionString(final String i_optionName, final String i_defaultValue)
   {
      return this.configurationManager.getString(i_optionName, i_defaultValue);
   }

   protected boolean getOptionBoolean(final String i_optionName)
   {
      return this.configurationManager.getBoolean(i_optionName);
   }

   protected boolean getOptionBoolean(final String i_optionName, final boolean i_defaultValue)
   {
      return this.configurationManager.getBoolean(i_optionName, i_defaultValue);
   }

   protected double getOptionDouble(final String i_optionName)
   {
      return this.configurationManager.getDouble(i_optionName);
   }

   protected double getOptionDouble(final String i_optionName, double i_defaultValue)
   {
      return this.configurationManager.getDouble(i_optionName, i_defaultValue);
   }

   protected int getOptionInt(final String i_optionName)
   {
      return this.configurationManager.getInt(i_optionName);
   }

   protected int getOptionInt(final String i_optionName, int i_defaultValue)
   {
      return this.configurationManager.getInt(i_optionName, i_defaultValue);
   }


   protected long getOptionLong(final String i_optionName)
   {
      return this.configurationManager.getLong(i_optionName);
   }

   protected long getOptionLong(final String i_optionName, long i_defaultValue)
   {
      return this.configurationManager.getLong(i_optionName, i_defaultValue);
   }

   /**
    * @return the value of a legacy configuration option, or null when the option is not set
    */
   protected String getLegacyOption(final String i_optionName)
   {
      // Presence is checked first, so an unset option yields null rather than whatever getString
      // returns for a missing key.
      return hasOption(i_optionName) ? getOptionString(i_optionName) : null;
   }

   protected final CrystalExportFormatInfoImpl formatInfo;
   protected final LegacyExporterNameResolverImpl nameResolver;

   protected final ConfigurationManager configurationManager;

   /**
    * Null until setLoggerService is called.
    */
   protected ILoggerService loggerService;


   /**
    * Entries stay until clearFormatInfoCache runs, and every access synchronizes on this map.
    */
   private static final Map<Class<? extends ExporterBase>, CrystalExportFormatInfoImpl> formatInfoCache = new HashMap<Class<? extends ExporterBase>,CrystalExportFormatInfoImpl>();

   protected static final String EXPORT_PREFIX = "Export";


}
