/*
 * Keeps one registry of exporter implementations keyed by export format id and runs exports
 * through them. On first use the singleton's constructor scans the class path and library path for
 * a properties file listing exporter class names, then adds a built-in list. Each class is
 * instantiated, validated and kept as a prototype. An export request checks the format id, creates
 * a fresh exporter from the prototype's class with merged options, and hands it to ExportHelper,
 * which drives a task state forward through repeated exportContinue calls or exportCancel. The
 * format id ending in priteRio skips the exporters: the report is saved through a reflectively
 * loaded saver into a temp file, which is then copied to the output stream. Static tables map
 * format ids to legacy tag/index pairs and back.
 */
package com.dranetor.reports.formatter.export2;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.Document;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.NeedsVerifyOnFirstRefreshException;
import com.dranetor.reports.common.engine.ConfigurationManager;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.filemanagement.DataPump;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LoggerServiceProvider;
import com.dranetor.reports.common.progress.ITaskState;
import com.dranetor.reports.common.progress.ITaskStateInternal;
import com.dranetor.reports.common.progress.TaskState;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataEngineResources;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.DataProcessorManager;
import com.dranetor.reports.dataengine.ViewContext;
import com.dranetor.reports.exportinterface2.ICrystalExportFormatInfo;
import com.dranetor.reports.exportinterface2.ICrystalExporter;
import com.dranetor.reports.exportinterface2.IDataCentricCrystalExporter;
import com.dranetor.reports.exportinterface2.IEPFCentricCrystalExporter;
import com.dranetor.reports.exportinterface2.IFormatCentricCrystalExporter;
import com.dranetor.reports.exportinterface2.ILegacyExporterNameResolver;
import com.dranetor.reports.exportinterface2.IReportDefinitionConsumer;
import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.exportinterface2.exceptions.IllegalExportPropertyValueException;
import com.dranetor.reports.exportinterface2.exceptions.InternalFormatterException;
import com.dranetor.reports.exportinterface2.exceptions.UnknownExportFormatException;
import com.dranetor.reports.exportinterface2.util.PredefinedCRExporters;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedReportObject;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SubreportObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class ExportSupervisorEx implements IExportSupervisorEx {
   /**
    * Built during class initialisation, before the legacy tag maps further down are assigned in
    * textual order, so the constructor and everything it calls must not read those maps. Touching
    * the class therefore also triggers the file-system scan and exporter loading.
    */
   private static final ExportSupervisorEx exportSupervisorSingleton = new ExportSupervisorEx();
   /**
    * File name looked for in each directory derived from the class path and library path entries.
    */
   private static final String exporterListConfigFileName = "priterio.exporters";
   /**
    * Matches dotted ids: one or more segments of letters, digits or hyphens, each followed by a
    * dot, then a final segment of letters or digits only. For example "a.b" matches, while "ab"
    * (no dot) and "a.b-c" (hyphen in the last segment) do not.
    */
   private static final String exporterIDPattern = "(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9])+";

   public static ExportSupervisorEx getExportSupervisor() {
      return exportSupervisorSingleton;
   }

   /**
    * Carries the class name or format id that failed to load, so loadExporterOrReportError can
    * name it in its log message.
    */
   static class ExportLoadingException extends ExportException {
      private static final String key = "ExportLoadingException";
      private final String exporterID;

      public ExportLoadingException(String message, String exporterID) {
         super(message, "ExportLoadingException");
         this.exporterID = exporterID;
      }

      public ExportLoadingException(String message, String exporterID, Throwable cause) {
         super(message, "ExportLoadingException", cause);
         this.exporterID = exporterID;
      }

      public String getExporterID() {
         return this.exporterID;
      }
   }

   /**
    * Pattern.matches must match the whole string, and it repeats exporterIDPattern as a literal,
    * so the two must be changed together.
    */
   static boolean isValidExporterId(String exporterId) {
      return Pattern.matches("(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9])+", exporterId);
   }

   /**
    * Value key for the legacy tables: an 8-byte tag plus an index, compared by content so that a
    * freshly built instance finds the stored one in mapLegacyTagToFormatId.
    */
   static final class LegacyExportFormatTagInfo {
      private static final int TAG_LENGTH = 8;
      private final byte[] tag = new byte[8];
      private final int index;

      /**
       * Copies exactly 8 bytes, so a shorter array makes arraycopy throw and bytes past the eighth
       * are ignored. Because of the copy, later writes to the caller's buffer leave this key
       * unchanged.
       */
      private LegacyExportFormatTagInfo(byte[] tagBytes, int index) {
         this.index = index;
         System.arraycopy(tagBytes, 0, this.tag, 0, this.tag.length);
      }

      /**
       * Index defaults to 0.
       */
      private LegacyExportFormatTagInfo(byte[] tagBytes) {
         this(tagBytes, 0);
      }

      /**
       * Returns a clone because changing the stored array would alter the hash of a key already in
       * the map and break later lookups.
       */
      public byte[] getTag() {
         return (byte[])this.tag.clone();
      }

      public int getIndex() {
         return this.index;
      }

      /**
       * Combines the tag's content hash with the index, matching equals. Equal tags with indexes 0
       * and 1 therefore hash differently and stay separate keys.
       */
      public int hashCode() {
         int hash = 1;
         hash = 37 * hash + Arrays.hashCode(this.tag);
         hash = 37 * hash + this.index;
         return hash;
      }

      /**
       * Compares tag bytes and index by value rather than by reference.
       */
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (null != other && this.getClass() == other.getClass()) {
            LegacyExportFormatTagInfo otherInfo = (LegacyExportFormatTagInfo)other;
            return Arrays.equals(this.tag, otherInfo.tag) && this.index == otherInfo.index;
         } else {
            return false;
         }
      }
   }

   /**
    * Filled only by the static block at the end of the class and only read afterwards.
    */
   private static final Map<String, LegacyExportFormatTagInfo> mapFormatIdToLegacyTag = new HashMap();
   private static final Map<LegacyExportFormatTagInfo, String> mapLegacyTagToFormatId = new HashMap();

   /**
    * Returns null for a format id with no legacy tag.
    */
   public static LegacyExportFormatTagInfo getLegacyTagInfo(String formatId) {
      return (LegacyExportFormatTagInfo)mapFormatIdToLegacyTag.get(formatId);
   }

   /**
    * Wraps the bytes in a temporary key and looks it up by content. It returns null when the pair
    * is unknown, and it throws if tag holds fewer than 8 bytes.
    */
   public static String getExportFormatIdFromLegacyTagInfo(byte[] tag, int index) {
      return (String)mapLegacyTagToFormatId.get(new LegacyExportFormatTagInfo(tag, index));
   }

   /**
    * The same logger instance is passed to ExportHelper and used for load messages.
    */
   private final ILoggerService oldLogger;
   private final ExportHelper internalExportHelper;
   /**
    * Class names already registered, so a class listed both in the configuration file and in the
    * built-in list is loaded once. Only successful registrations are recorded, so a failed class
    * is tried again if it appears again.
    */
   private final Set<String> setOfExporterPaths;
   /**
    * One prototype per format id, used for format info, option validation and name resolution.
    * Exports never run on it directly; getNewInitializedExporter creates a new instance of its
    * class instead.
    */
   private final Map<String, ICrystalExporter> mapExportIdToExporter;
   /**
    * Time spent in the last initializeExportJob call. Each non-priteRio initialise overwrites it
    * rather than adding to it, and every caller of the singleton shares it.
    */
   private long pureExportingTimeInMS;
   /**
    * Option key read by handleExportToPriteRio. Its value is parsed with Boolean.parseBoolean and
    * it defaults to false when absent.
    */
   public static final String discardUnselectedRecordsPropertyID = "com.torvevia.priterio.exporter.priteRio.discardUnselectedRecords";
   public static final String saveRecordsInSortedOrderPropertyID = "com.torvevia.priterio.exporter.priteRio.saveRecordsInSortedOrder";

   /**
    * Adds the helper's own measured time to the time this class recorded during initialisation.
    */
   public long getPureExportingTimeInMS() {
      return this.pureExportingTimeInMS + this.internalExportHelper.getPureExportingTimeInMS();
   }

   public ILoggerService getLogger() {
      return this.oldLogger;
   }

   /**
    * Config-file exporters load before the built-in ones. If two classes report the same format
    * id, the first one registered keeps it. With assertions disabled the second is silently
    * ignored; with them enabled the AssertionError is not caught by loadExporterOrReportError and
    * escapes the constructor.
    */
   private ExportSupervisorEx() {
      this.oldLogger = new LoggerServiceProvider();
      this.internalExportHelper = new ExportHelper(this.oldLogger);
      this.setOfExporterPaths = new HashSet();
      this.mapExportIdToExporter = new HashMap();
      this.pureExportingTimeInMS = 0L;
      this.findConfigurationFileAndLoadExporters();
      // The configuration flag decides whether the viewer list or the full built-in list is
      // loaded.
      String[] exporterClasses = Engine.getDefault().getConfigurationManager().getValue(ConfigurationManager.LOADED_BY_JAVA_VIEWER) ? PredefinedCRExporters.ImplementationClasses.predefinedExporterImplementationClassesForViewer : PredefinedCRExporters.ImplementationClasses.predefinedExporterImplementationClasses;
      String[] classes = exporterClasses;
      int count = exporterClasses.length;

      for(int idx = 0; idx < count; ++idx) {
         String exporterClass = classes[idx];
         this.loadExporterOrReportError(exporterClass);
      }

   }

   /**
    * Entries are split on File.pathSeparator. An entry that is not a directory, such as a jar file
    * or a missing path, is replaced by its parent, so "lib/x.jar" leads to
    * "lib/priterio.exporters". The search stops at the first file that loads, which means at most
    * one configuration file is used.
    */
   private void findConfigurationFileAndLoadExporters() {
      boolean found = false;
      String classPath = System.getProperty("java.class.path");
      String libraryPath = System.getProperty("java.library.path");
      String[] searchPaths = new String[]{classPath, libraryPath};
      String[] paths = searchPaths;
      int count = searchPaths.length;

      for(int idx = 0; idx < count; ++idx) {
         String path = paths[idx];
         StringTokenizer tokenizer = new StringTokenizer(path, File.pathSeparator);

         while(tokenizer.hasMoreTokens()) {
            File dir = new File(tokenizer.nextToken());
            if (!dir.isDirectory()) {
               dir = dir.getParentFile();
            }

            if (null != dir) {
               String absolutePath = dir.getAbsolutePath();
               String configPath;
               // Avoids a doubled separator when the absolute path already ends with one, as a
               // filesystem root does.
               if (absolutePath.charAt(absolutePath.length() - 1) != File.separatorChar) {
                  configPath = dir.getAbsolutePath() + File.separator + "priterio.exporters";
               } else {
                  configPath = dir.getAbsolutePath() + "priterio.exporters";
               }

               File configFile = new File(configPath);
               // A file that exists but cannot be parsed makes loadExportersFromConfigurationFile
               // return false, so the search moves on to the next entry.
               if (configFile.exists() && configFile.canRead() && !configFile.isDirectory() && this.loadExportersFromConfigurationFile(configFile)) {
                  found = true;
                  break;
               }
            }
         }

         if (found) {
            break;
         }
      }

   }

   /**
    * Tries the XML properties format first and falls back to plain key=value text. Only the keys
    * are used, each one as an exporter class name; the values are ignored. It returns true once
    * the file parses, even if every listed class then fails to load.
    */
   private boolean loadExportersFromConfigurationFile(File configFile) {
      Properties properties = new Properties();

      try {
         properties.loadFromXML(new FileInputStream(configFile));
      } catch (Exception xmlException) {
         try {
            properties.load(new FileInputStream(configFile));
         } catch (Exception loadException) {
            return false;
         }
      }

      Iterator keys = properties.keySet().iterator();

      while(keys.hasNext()) {
         Object key = keys.next();
         this.loadExporterOrReportError(key.toString());
      }

      return true;
   }

   /**
    * Only ExportLoadingException is caught. It is printed, logged and written to stderr, and
    * loading then goes on with the next class, so one bad entry does not block the rest.
    */
   private void loadExporterOrReportError(String exporterClassName) {
      try {
         this.loadExporter(exporterClassName);
      } catch (ExportLoadingException e) {
         e.printStackTrace();
         String message = "Error while loading exporter: " + e.getExporterID();
         this.oldLogger.logThrowable(message, e);
         System.err.println(message);
      }

   }

   /**
    * Steps: skip names already registered, load the class, call its no-argument constructor,
    * validate the instance, then register it under its format id. Each failing step throws with a
    * different message key and the name known at that point.
    */
   private void loadExporter(String exporterClassName) throws ExportLoadingException {
      if (!this.setOfExporterPaths.contains(exporterClassName)) {
         Class exporterClass;
         try {
            exporterClass = Class.forName(exporterClassName);
         } catch (ClassNotFoundException e) {
            throw new ExportLoadingException("JRC00003946", exporterClassName, e);
         }

         ICrystalExporter exporter;
         try {
            exporter = (ICrystalExporter)exporterClass.newInstance();
         } catch (Exception e) {
            throw new ExportLoadingException("JRC00003947", exporterClass.getCanonicalName(), e);
         }

         if (!isValidExporterImplementation(exporter)) {
            throw new ExportLoadingException("JRC00003948", exporterClass.getCanonicalName());
         } else {
            this.oldLogger.logInfo("Loaded " + exporter.getClass().getCanonicalName());
            String formatId = exporter.getExportFormatInfo().getFormatId();
            if (this.mapExportIdToExporter.containsKey(formatId)) {
               assert false : "duplicate export format ids";

            } else {
               this.setOfExporterPaths.add(exporterClassName);
               this.mapExportIdToExporter.put(formatId, exporter);
            }
         }
      }
   }

   /**
    * An exporter is accepted only if its format info gives a format id, MIME type and preferred
    * extension. It must also be exactly one of format-centric (the format- or EPF-centric
    * interface) or data-centric, and it must be page-based exactly when it is format-centric. For
    * example, a data-centric exporter whose info reports page-based gives false != true, so it is
    * rejected.
    */
   private static boolean isValidExporterImplementation(ICrystalExporter exporter) {
      if (null == exporter) {
         return false;
      } else {
         ICrystalExportFormatInfo formatInfo = exporter.getExportFormatInfo();
         if (null != formatInfo && null != formatInfo.getFormatId() && null != formatInfo.getMIMETypeString() && null != formatInfo.getPreferredFileExtension()) {
            boolean isFormatCentric = exporter instanceof IFormatCentricCrystalExporter || exporter instanceof IEPFCentricCrystalExporter;
            boolean isDataCentric = exporter instanceof IDataCentricCrystalExporter;
            // Rejects an exporter that implements both kinds or neither kind.
            if (isFormatCentric == isDataCentric) {
               return false;
            } else if (isFormatCentric != formatInfo.isPageBased()) {
               return false;
            } else {
               return true;
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Every lookup by format id goes through here, so an unknown id always surfaces as
    * UnknownExportFormatException.
    */
   private ICrystalExporter getExporter(String formatId) throws UnknownExportFormatException {
      ICrystalExporter exporter = (ICrystalExporter)this.mapExportIdToExporter.get(formatId);
      if (null == exporter) {
         throw new UnknownExportFormatException("JRC00003949", formatId);
      } else {
         return exporter;
      }
   }

   private ILegacyExporterNameResolver getLegacyNameResolver(String formatId) throws UnknownExportFormatException {
      return this.getExporter(formatId).getLegacyPropertyNameResolver();
   }

   /**
    * Called only for its exception; the return value is always true.
    */
   private boolean checkExportFormatId(String formatId) throws UnknownExportFormatException {
      this.getExporter(formatId);
      return true;
   }

   /**
    * Option precedence: start from the format's default properties, then overlay either the
    * options saved in the document (when useSavedExportOptions is set) or the caller's options.
    * The caller's PDF printOnLoad value is then applied in both cases. The result goes to a new
    * exporter instance, so prototypes never carry job-specific settings.
    */
   private ICrystalExporter getNewInitializedExporter(ExportInfo info, ReportDocument document, SubreportObject subreport, DataPosition position) throws ExportException {
      Properties defaultProperties = info.crystalExportFormatInfo.getDefaultProperties();
      Object exportOptions = null;
      if (info.useSavedExportOptions) {
         exportOptions = this.getSavedExportOptionsManager(document).getExportOptions(info.crystalExportFormatInfo.getFormatId());
         // For HTML and MHTML, saved options must name an existing directory. For example, if the
         // saved dirPath points to a deleted folder and the caller gives none, dirPath becomes
         // java.io.tmpdir. The saved options object is cast to Properties here, so saved options
         // for these formats must be Properties.
         if (info.crystalExportFormatInfo.getFormatId().equalsIgnoreCase("com.torvevia.priterio.exporter.html") || info.crystalExportFormatInfo.getFormatId().equalsIgnoreCase("com.torvevia.priterio.exporter.mhtml")) {
            String savedDirPath = null;
            if (exportOptions != null) {
               savedDirPath = ((Properties)exportOptions).getProperty("com.torvevia.priterio.exporter.html.dirPath");
            }

            File savedDir = savedDirPath != null ? new File(savedDirPath) : null;
            if (savedDir == null || !savedDir.exists() || !savedDir.isDirectory()) {
               String dirPath = null;
               if (info.exportOptions != null) {
                  dirPath = info.exportOptions.getProperty("com.torvevia.priterio.exporter.html.dirPath");
               }

               if (dirPath == null) {
                  dirPath = System.getProperty("java.io.tmpdir");
               }

               // With nothing saved, the directory is written into the defaults object itself,
               // which the putAll below then merges into itself.
               if (exportOptions == null) {
                  exportOptions = defaultProperties;
               }

               ((Properties)exportOptions).setProperty("com.torvevia.priterio.exporter.html.dirPath", dirPath);
            }
         }
      } else {
         exportOptions = info.exportOptions;
      }

      if (exportOptions != null) {
         defaultProperties.putAll((Map)exportOptions);
      }

      // Applied after the saved options are merged, so the caller's printOnLoad wins over a saved
      // value.
      if (info.exportOptions != null) {
         String printOnLoad = info.exportOptions.getProperty("com.torvevia.priterio.exporter.PDF.printOnLoad");
         if (printOnLoad != null) {
            defaultProperties.setProperty("com.torvevia.priterio.exporter.PDF.printOnLoad", printOnLoad);
         }
      }

      try {
         // A new instance per export keeps job state out of the shared prototype. The class must
         // have an accessible no-argument constructor, or the exceptions below are thrown.
         ICrystalExporter exporter = (ICrystalExporter)this.getExporter(info.crystalExportFormatInfo.getFormatId()).getClass().newInstance();
         if (exporter instanceof IReportDefinitionConsumer) {
            // A subreport definition is used only when both subreport and position are given;
            // otherwise the main report definition is used.
            if (subreport != null && position != null) {
               ((IReportDefinitionConsumer)exporter).setReportDefinition(subreport.getSubreportDefinition());
            } else {
               ((IReportDefinitionConsumer)exporter).setReportDefinition(document.getReportDefinition());
            }
         }

         exporter.setExportProperties(defaultProperties);
         return exporter;
      } catch (InstantiationException e) {
         throw new ExportLoadingException("JRC00003409", info.crystalExportFormatInfo.getFormatId(), e);
      } catch (IllegalAccessException e) {
         throw new ExportLoadingException("JRC00003410", info.crystalExportFormatInfo.getFormatId(), e);
      }
   }

   Properties legacyOptionsToCanoncialOptions(String formatId, Properties properties) throws UnknownExportFormatException {
      return this.getLegacyNameResolver(formatId).legacyToCanonicalProperties(properties);
   }

   /**
    * Returns the properties unchanged when the exporter has no legacy resolver. For the two paged
    * text format ids the legacy output also gets UseDefaultCharactersPerInch set to false.
    */
   Properties canonicalOptionsToLegacyOptions(String formatId, Properties properties) throws UnknownExportFormatException {
      ILegacyExporterNameResolver resolver = this.getLegacyNameResolver(formatId);
      if (null == resolver) {
         return properties;
      } else {
         Properties legacyProperties = resolver.canonicalToLegacyProperties(properties);
         if (formatId.equalsIgnoreCase("com.torvevia.priterio.exporter.paged.ttx") || formatId.equalsIgnoreCase("com.torvevia.priterio.exporter.paged.text")) {
            legacyProperties.put("UseDefaultCharactersPerInch", "false");
         }

         return legacyProperties;
      }
   }

   public ICrystalExportFormatInfo getExportFormatInfo(String formatId) throws UnknownExportFormatException {
      return this.getExporter(formatId).getExportFormatInfo();
   }

   /**
    * Array order follows HashMap iteration, not registration order, and each element comes from
    * the prototype exporter.
    */
   public ICrystalExportFormatInfo[] getAvailableExportFormats() {
      ICrystalExportFormatInfo[] formats = new ICrystalExportFormatInfo[this.mapExportIdToExporter.size()];
      int idx = 0;

      ICrystalExporter exporter;
      for(Iterator exporters = this.mapExportIdToExporter.values().iterator(); exporters.hasNext(); formats[idx++] = exporter.getExportFormatInfo()) {
         exporter = (ICrystalExporter)exporters.next();
      }

      return formats;
   }

   public void exportReport(ExportInfo info, ReportDocument document, ViewContext context) throws IOException, CrystalException {
      this.export(info, document, context, (SubreportObject)null, (DataPosition)null, (ViewContext)null);
   }

   public void exportSubreport(ExportInfo info, ReportDocument document, ViewContext context, SubreportObject subreport, DataPosition position, ViewContext subreportContext) throws IOException, CrystalException {
      this.export(info, document, context, subreport, position, subreportContext);
   }

   public void exportReportObject(ExportInfo info, FormattedReportObject reportObject) throws IOException, CrystalException {
      assert false : "not implemented";

   }

   /**
    * Synchronous form of the task API: it initialises, then calls exportContinue until the state
    * reports finished. An exception from any step propagates without exportCancel being called.
    */
   private void export(ExportInfo info, ReportDocument document, ViewContext context, SubreportObject subreport, DataPosition position, ViewContext subreportContext) throws IOException, CrystalException {
      ITaskState state = this.exportInitializeHelper(info, document, context, subreport, position, subreportContext);

      while(!state.isFinished()) {
         this.exportContinue(state);
      }

   }

   public ITaskState exportReportInitialize(ExportInfo info, ReportDocument document, ViewContext context) throws IOException, CrystalException {
      return this.exportInitializeHelper(info, document, context, (SubreportObject)null, (DataPosition)null, (ViewContext)null);
   }

   public ITaskState exportSubreportInitialize(ExportInfo info, ReportDocument document, ViewContext context, SubreportObject subreport, DataPosition position, ViewContext subreportContext) throws IOException, CrystalException {
      return this.exportInitializeHelper(info, document, context, subreport, position, subreportContext);
   }

   /**
    * The format id is checked before the output stream, so an unknown format is reported even when
    * the stream is also missing.
    */
   private ITaskState exportInitializeHelper(ExportInfo info, ReportDocument document, ViewContext context, SubreportObject subreport, DataPosition position, ViewContext subreportContext) throws IOException, CrystalException {
      this.checkExportFormatId(info.crystalExportFormatInfo.getFormatId());
      if (null == info.exportOutputStream) {
         throw new CrystalIllegalArgumentException("JRC00004639");
      } else {
         // The priteRio format does all its work right here and returns a state that is already
         // finished, so the loop in export never calls exportContinue for it.
         if (info.crystalExportFormatInfo.getFormatId().equals("com.torvevia.priterio.exporter.priteRio")) {
            assert subreport == null && position == null && subreportContext == null : "a subreport can not be exported to crystal reports";

            this.handleExportToPriteRio(info, document);
            ITaskStateInternal finishedState = TaskState.create();
            finishedState.setFinished();
            return finishedState;
         } else {
            ICrystalExporter exporter = this.getNewInitializedExporter(info, document, subreport, position);
            // Exporters receive the JVM temp directory as their working location.
            ReportInfoForExportJobImpl reportInfo = new ReportInfoForExportJobImpl(document, System.getProperty("java.io.tmpdir"));
            exporter.setLoggerService(new LoggerServiceProvider());
            // Only initializeExportJob is timed here; the helper measures the later steps itself.
            long startTime = System.currentTimeMillis();
            exporter.initializeExportJob(reportInfo, info.exportOutputStream);
            this.pureExportingTimeInMS = System.currentTimeMillis() - startTime;
            return this.internalExportHelper.exportInitialize(exporter, info, document, context, subreport, position, subreportContext);
         }
      }
   }

   public ITaskState exportReportObjectInitialize(ExportInfo info, FormattedReportObject reportObject) throws IOException, CrystalException {
      assert false : "not implemented";

      ITaskStateInternal state = TaskState.create();
      state.setFinished();
      return state;
   }

   /**
    * The state must be one returned by the initialise methods, because it is cast to
    * ITaskStateInternal and any other implementation causes a ClassCastException.
    */
   public void exportContinue(ITaskState state) throws IOException, CrystalException {
      this.internalExportHelper.exportContinue((ITaskStateInternal)state);
   }

   public void exportCancel(ITaskState state) throws IOException, CrystalException {
      this.internalExportHelper.exportCancel((ITaskStateInternal)state);
   }

   /**
    * Runs on the registered prototype, so validation uses no per-job properties. The filter flag
    * is passed through unchanged.
    */
   public void validateAndFilterExportOptions(ICrystalExportFormatInfo formatInfo, Properties properties, boolean filter) throws IllegalExportPropertyValueException, UnknownExportFormatException {
      ICrystalExporter exporter = this.getExporter(formatInfo.getFormatId());
      exporter.validateAndFilterExportProperties(properties, filter);
   }

   /**
    * A new manager is created on each call, bound to this document and this supervisor.
    */
   public ISavedExportOptionsManager getSavedExportOptionsManager(ReportDocument document) {
      return new SavedExportOptionsManagerImpl(document, this);
   }

   /**
    * Calls a static saveCopyAs method with six parameters through reflection; the null target
    * works because the method is static. The first boolean is always true. Reflection failures are
    * wrapped with distinct keys, and exceptions thrown by the saver itself are unwrapped:
    * CrystalException and RuntimeException are rethrown as they are, and anything else is wrapped.
    */
   private void saveThroughReportSaver(ReportDocument document, String path, boolean discardUnselectedRecords, boolean saveRecordsInSortedOrder, boolean flag) throws CrystalException {
      boolean unused = true;

      try {
         Class saverClass = Class.forName("com.torvevia.reports.loader.ReportSaver");
         Method saveMethod = saverClass.getMethod("saveCopyAs", ReportDocument.class, String.class, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE);
         saveMethod.invoke((Object)null, document, path, new Boolean(true), new Boolean(discardUnselectedRecords), new Boolean(saveRecordsInSortedOrder), new Boolean(flag));
      } catch (ClassNotFoundException e) {
         throw new InternalFormatterException("JRC00003950", e);
      } catch (NoSuchMethodException e) {
         throw new InternalFormatterException("JRC00003951", e);
      } catch (IllegalAccessException e) {
         throw new InternalFormatterException("JRC00003952", e);
      } catch (InvocationTargetException e) {
         Throwable cause = e.getCause();
         if (cause instanceof CrystalException) {
            throw (CrystalException)cause;
         } else if (cause instanceof RuntimeException) {
            throw (RuntimeException)cause;
         } else {
            throw new InternalFormatterException("JRC00003953", e);
         }
      }
   }

   /**
    * Sequence: turn on save-data for the main document, create a data processor if the main
    * document has neither checked saved data nor any data sources, save to a temp file, fail if
    * any document holds a partial result set, restore the flag, fail if no data was saved, then
    * copy the file to the output stream.
    */
   private void handleExportToPriteRio(ExportInfo info, ReportDocument document) throws CrystalException {
      try {
         boolean saveDataWithReport = document.getSaveDataWithReport();
         if (!saveDataWithReport && document.isMainDocument()) {
            document.setSaveDataWithReport(true);
         }

         if (document.isMainDocument() && !document.getValidSavedDataChecked() && !document.getDataSourceManager().hasDataSources()) {
            DataProcessorManager.newDataProcessor(ViewContext.DEFAULT_VIEW_CONTEXT, document.getReportDefinition(), false, false);
         }

         File tempFile = File.createTempFile("jrc-rptexp", ".rpt");

         try {
            boolean discardUnselectedRecords = false;
            boolean saveRecordsInSortedOrder = false;
            // Both options default to false. parseBoolean treats only "true", in any case, as
            // true, so a value such as "yes" reads as false.
            if (info.exportOptions != null) {
               String discardProperty = info.exportOptions.getProperty("com.torvevia.priterio.exporter.priteRio.discardUnselectedRecords");
               if (null != discardProperty) {
                  discardUnselectedRecords = Boolean.parseBoolean(discardProperty);
               }

               String sortedProperty = info.exportOptions.getProperty("com.torvevia.priterio.exporter.priteRio.saveRecordsInSortedOrder");
               if (null != sortedProperty) {
                  saveRecordsInSortedOrder = Boolean.parseBoolean(sortedProperty);
               }
            }

            this.saveThroughReportSaver(document, tempFile.getPath(), discardUnselectedRecords, saveRecordsInSortedOrder, true);
            // Checked from the main report document, so a partial result in any subreport also
            // fails the export.
            if (this.hasPartialResultSet(document.getMainReportDocument())) {
               throw new DataEngineException("JRC00005415", "", DataEngineResources.getFactory(), "QueryLimitReached");
            } else {
               // Computed before the flag is restored, so it tests whether the flag was still set
               // after saving, not its original value.
               boolean noSavedData = document.isMainDocument() && !document.getSaveDataWithReport();
               if (!saveDataWithReport && document.isMainDocument()) {
                  document.setSaveDataWithReport(saveDataWithReport);
               }

               if (noSavedData) {
                  throw new DataEngineException("JRC00004640", "", DataEngineResources.getFactory(), "NoSavedData");
               } else {
                  InputStream stream = new FileInputStream(tempFile);

                  try {
                     DataPump.pump(stream, info.exportOutputStream);
                  } finally {
                     stream.close();
                  }

               }
            }
         } finally {
            // Runs whether the copy succeeded or threw; the result of delete is not checked.
            tempFile.delete();
         }
      } catch (IOException e) {
         throw new InternalFormatterException("JRC00003416", e);
      } catch (CrystalException e) {
         // Searches the cause chain for a verify-on-first-refresh exception and rethrows its
         // message as a GeneralException; other CrystalExceptions pass through unchanged.
         NeedsVerifyOnFirstRefreshException verifyException = this.findNeedsVerifyOnFirstRefreshException(e);
         if (verifyException == null) {
            throw e;
         } else {
            throw new GeneralException(verifyException.getLocalizedMessage(), verifyException);
         }
      }
   }

   /**
    * Checks the given document first and then each subreport, stopping at the first one reporting
    * a partial result set.
    */
   private boolean hasPartialResultSet(ReportDocument document) {
      if (this.hasPartialResultSetHelper(document)) {
         return true;
      } else {
         Iterator subreports = document.getSubreports().iterator();

         Document subreport;
         do {
            if (!subreports.hasNext()) {
               return false;
            }

            subreport = (Document)subreports.next();
         } while(!this.hasPartialResultSetHelper(subreport));

         return true;
      }
   }

   /**
    * Any status that is not a Boolean, including null, counts as not partial.
    */
   private boolean hasPartialResultSetHelper(Document document) {
      boolean partial = false;
      Object status = document.getProgress().getStatus("partial_result_set");
      if (status instanceof Boolean) {
         partial = (Boolean)status;
      }

      return partial;
   }

   /**
    * Walks the cause chain and returns the first match nearest the top, or null when the chain
    * ends.
    */
   private NeedsVerifyOnFirstRefreshException findNeedsVerifyOnFirstRefreshException(Throwable throwable) {
      if (throwable == null) {
         return null;
      } else {
         return throwable instanceof NeedsVerifyOnFirstRefreshException ? (NeedsVerifyOnFirstRefreshException)throwable : this.findNeedsVerifyOnFirstRefreshException(throwable.getCause());
      }
   }

   // Maps each export format id to its legacy 8-byte tag and index, and back.
   static {
      // One buffer is reused for every entry. This works because each key copies the bytes when it
      // is built, and each Arrays.fill clears bytes left over from a longer earlier tag. Entries
      // that share a tag differ only by index, so both are needed to tell them apart.
      byte[] tagBytes = new byte[8];
      java.util.Arrays.fill(tagBytes, (byte)0);
      tagBytes[0] = 120;
      tagBytes[1] = 114;
      tagBytes[2] = 116;
      tagBytes[3] = 102;
      LegacyExportFormatTagInfo info = new LegacyExportFormatTagInfo(tagBytes);
      mapFormatIdToLegacyTag.put("com.torvevia.priterio.exporter.RTF", info);
      mapLegacyTagToFormatId.put(info, "com.torvevia.priterio.exporter.RTF");
      info = new LegacyExportFormatTagInfo(tagBytes, 1);
      mapFormatIdToLegacyTag.put("com.torvevia.priterio.exporter.RTFEditable", info);
      mapLegacyTagToFormatId.put(info, "com.torvevia.priterio.exporter.RTFEditable");
      java.util.Arrays.fill(tagBytes, (byte)0);
      tagBytes[0] = 120;
      tagBytes[1] = 115;
      tagBytes[2] = 101;
      tagBytes[3] = 112;
      tagBytes[4] = 118;
      info = new LegacyExportFormatTagInfo(tagBytes, 3);
      mapFormatIdToLegacyTag.put("com.torvevia.priterio.exporter.sepv", info);
      mapLegacyTagToFormatId.put(info, "com.torvevia.priterio.exporter.sepv");
      java.util.Arrays.fill(tagBytes, (byte)0);
      tagBytes[0] = 120;
      tagBytes[1] = 112;
      tagBytes[2] = 100;
      tagBytes[3] = 102;
      info = new LegacyExportFormatTagInfo(tagBytes);
      mapFormatIdToLegacyTag.put("com.torvevia.priterio.exporter.PDF", info);
      mapLegacyTagToFormatId.put(info, "com.torvevia.priterio.exporter.PDF");
      java.util.Arrays.fill(tagBytes, (byte)0);
      tagBytes[0] = 120;
      tagBytes[1] = 116;
      tagBytes[2] = 101;
      tagBytes[3] = 120;
      tagBytes[4] = 116;
      info = new LegacyExportFormatTagInfo(tagBytes, 2);
      mapFormatIdToLegacyTag.put("com.torvevia.priterio.exporter.paged.text", info);
      mapLegacyTagToFormatId.put(info, "com.torvevia.priterio.exporter.paged.text");
      info = new LegacyExportFormatTagInfo(tagBytes, 1);
      mapFormatIdToLegacyTag.put("com.torvevia.priterio.exporter.paged.ttx", info);
      mapLegacyTagToFormatId.put(info, "com.torvevia.priterio.exporter.paged.ttx");
      java.util.Arrays.fill(tagBytes, (byte)0);
      tagBytes[0] = 120;
      tagBytes[1] = 120;
      tagBytes[2] = 108;
      tagBytes[3] = 115;
      info = new LegacyExportFormatTagInfo(tagBytes, 9);
      mapFormatIdToLegacyTag.put("com.torvevia.priterio.exporter.excel97", info);
      mapLegacyTagToFormatId.put(info, "com.torvevia.priterio.exporter.excel97");
      info = new LegacyExportFormatTagInfo(tagBytes, 10);
      mapFormatIdToLegacyTag.put("com.torvevia.priterio.exporter.excel97DataOnly", info);
      mapLegacyTagToFormatId.put(info, "com.torvevia.priterio.exporter.excel97DataOnly");
      info = new LegacyExportFormatTagInfo(tagBytes, 11);
      mapFormatIdToLegacyTag.put("com.torvevia.priterio.exporter.excel2007DataOnly", info);
      mapLegacyTagToFormatId.put(info, "com.torvevia.priterio.exporter.excel2007DataOnly");
      java.util.Arrays.fill(tagBytes, (byte)0);
      tagBytes[0] = 120;
      tagBytes[1] = 114;
      tagBytes[2] = 101;
      tagBytes[3] = 99;
      info = new LegacyExportFormatTagInfo(tagBytes);
      mapFormatIdToLegacyTag.put("com.torvevia.priterio.exporter.recordStyle", info);
      mapLegacyTagToFormatId.put(info, "com.torvevia.priterio.exporter.recordStyle");
      java.util.Arrays.fill(tagBytes, (byte)0);
      tagBytes[0] = 120;
      tagBytes[1] = 99;
      tagBytes[2] = 114;
      info = new LegacyExportFormatTagInfo(tagBytes);
      mapFormatIdToLegacyTag.put("com.torvevia.priterio.exporter.priteRio", info);
      mapLegacyTagToFormatId.put(info, "com.torvevia.priterio.exporter.priteRio");
      java.util.Arrays.fill(tagBytes, (byte)0);
      tagBytes[0] = 120;
      tagBytes[1] = 114;
      tagBytes[2] = 100;
      tagBytes[3] = 101;
      tagBytes[4] = 102;
      info = new LegacyExportFormatTagInfo(tagBytes);
      mapFormatIdToLegacyTag.put("com.torvevia.priterio.exporter.reportdefinition", info);
      mapLegacyTagToFormatId.put(info, "com.torvevia.priterio.exporter.reportdefinition");
      java.util.Arrays.fill(tagBytes, (byte)0);
      tagBytes[0] = 120;
      tagBytes[1] = 120;
      tagBytes[2] = 109;
      tagBytes[3] = 108;
      tagBytes[4] = 50;
      info = new LegacyExportFormatTagInfo(tagBytes);
      mapFormatIdToLegacyTag.put("com.torvevia.priterio.exporter.xml", info);
      mapLegacyTagToFormatId.put(info, "com.torvevia.priterio.exporter.xml");
   }
}
