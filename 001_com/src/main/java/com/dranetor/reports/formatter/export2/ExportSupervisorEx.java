package com.dranetor.reports.formatter.export2;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.filemanagement.DataPump;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LoggerServiceProvider;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.DataProcessor2;
import com.dranetor.reports.dataengine.ViewContext;
import com.dranetor.reports.exportinterface2.ICrystalExportFormatInfo;
import com.dranetor.reports.exportinterface2.ICrystalExporter;
import com.dranetor.reports.exportinterface2.IDataCentricCrystalExporter;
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
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class ExportSupervisorEx implements IExportSupervisorEx
{
	/**
	 * Static initializers run in textual order, so this instance is built before the legacy tag
	 * maps below exist. The constructor must not touch those maps.
	 */
	private static final ExportSupervisorEx instance = new ExportSupervisorEx();

	private static final String exportersFileName = "priterio.exporters";

	/** RegEx pattern matching a dotted name such as a domain name, without a trailing dot. */
	private static final String domainPattern = "(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9])+";

	/**
	 * Returns the singleton ExportSupervisorEx instance.
	 */
	public static ExportSupervisorEx getInstance()
	{
		return instance;
	}

	/**
	 * Carries the id of the exporter that failed so loadExporterSafely can log it.
	 */
	static class ExporterLoadFailure extends ExportException
	{
		private static final String ERROR_TYPE = "ExportLoadingException";

		private final String failedId;

		public ExporterLoadFailure( String errorCode, String failedId )
		{
			super(errorCode, ERROR_TYPE);
			this.failedId = failedId;
		}

		public ExporterLoadFailure( String errorCode, String failedId, Throwable cause )
		{
			super(errorCode, ERROR_TYPE, cause);
			this.failedId = failedId;
		}

		public String getFailedId()
		{
			return failedId;
		}
	}

	/**
	 * @param str
	 * @return true if the provided string matches the dotted domain name pattern, false otherwise.
	 */
	static boolean isDomainName( String str )
	{
		// Matches the whole string: "a-b.c1" matches, while "abc" (no dot) and "a.b." (trailing
		// dot) do not.
		return Pattern.matches(domainPattern, str);
	}

	/**
	 * A tag's identity is its 8 bytes plus the offset. Several exporters share the same bytes and
	 * differ only in offset.
	 */
	static final class LegacyExportFormatTag
	{
		private static final int TAG_LENGTH = 8;

		private final byte[] bytes;
		private final int offset;

		private LegacyExportFormatTag( final byte[] bytes, final int offset )
		{
			// Exactly TAG_LENGTH bytes are copied: a shorter source throws
			// ArrayIndexOutOfBoundsException, a longer one is cut. The copy lets the static block
			// reuse its buffer.
			this.bytes = new byte[TAG_LENGTH];
			this.offset = offset;
			System.arraycopy(bytes, 0, this.bytes, 0, this.bytes.length);
		}

		/**
		 * @param bytes A legacy export format tag of length <code>TAG_LENGTH</code>
		 * stored in a byte array.
		 */
		private LegacyExportFormatTag( final byte[] bytes )
		{
			this(bytes, 0);
		}

		public byte[] getBytes()
		{
			// Returns a copy so callers cannot change a tag used as a map key.
			return this.bytes.clone();
		}

		public int getOffset()
		{
			return offset;
		}

		/**
		 * hashCode and equals both use the byte contents and the offset, as HashMap keys require.
		 */
		@Override
		public int hashCode()
		{
			final int prime = 37;
			int result = 1;
			result = prime * result + Arrays.hashCode(bytes);
			result = prime * result + offset;
			return result;
		}

		@Override
		public boolean equals( Object obj )
		{
			if (this == obj)
			{
				return true;
			}
			if (null == obj || getClass() != obj.getClass())
			{
				return false;
			}
			final LegacyExportFormatTag other = (LegacyExportFormatTag)obj;
			return Arrays.equals(this.bytes, other.bytes) && this.offset == other.offset;
		}
	}

	private static final Map<String, LegacyExportFormatTag> legacyTagsByName = new HashMap<String, LegacyExportFormatTag>();
	private static final Map<LegacyExportFormatTag, String> namesByLegacyTag = new HashMap<LegacyExportFormatTag, String>();

	public static LegacyExportFormatTag getLegacyTag( String id )
	{
		return legacyTagsByName.get( id );
	}

	/**
	 * Only the first 8 bytes of tag are compared. Returns null for an unknown tag.
	 */
	public static String nameOfTag( byte[] tag, int offset )
	{
		return namesByLegacyTag.get( new LegacyExportFormatTag(tag, offset) );
	}

	static
	{
		// Map the exporter ids to their legacy format tags and back
		final byte[] buf = new byte[LegacyExportFormatTag.TAG_LENGTH];
		Arrays.fill(buf, (byte)0);

		buf[0] = 'x';
		buf[1] = 'r';
		buf[2] = 't';
		buf[3] = 'f';

		LegacyExportFormatTag tag = new LegacyExportFormatTag(buf);
		legacyTagsByName.put("com.torvevia.priterio.exporter.RTF", tag);
		namesByLegacyTag.put(tag, "com.torvevia.priterio.exporter.RTF");

		// The Editable exporter shares the tag bytes
		tag = new LegacyExportFormatTag(buf, 1);
		legacyTagsByName.put("com.torvevia.priterio.exporter.RTFEditable", tag);
		namesByLegacyTag.put(tag, "com.torvevia.priterio.exporter.RTFEditable");

		Arrays.fill(buf, (byte)0);
		buf[0] = 'x';
		buf[1] = 's';
		buf[2] = 'e';
		buf[3] = 'p';
		buf[4] = 'v';

		tag = new LegacyExportFormatTag(buf, 3);
		legacyTagsByName.put("com.torvevia.priterio.exporter.sepv", tag);
		namesByLegacyTag.put(tag, "com.torvevia.priterio.exporter.sepv");

		Arrays.fill(buf, (byte)0);
		buf[0] = 'x';
		buf[1] = 'p';
		buf[2] = 'd';
		buf[3] = 'f';

		tag = new LegacyExportFormatTag(buf);
		legacyTagsByName.put("com.torvevia.priterio.exporter.PDF", tag);
		namesByLegacyTag.put(tag, "com.torvevia.priterio.exporter.PDF");

		Arrays.fill(buf, (byte)0);
		buf[0] = 'x';
		buf[1] = 't';
		buf[2] = 'e';
		buf[3] = 'x';
		buf[4] = 't';

		tag = new LegacyExportFormatTag(buf, 2);
		legacyTagsByName.put("com.torvevia.priterio.exporter.paged.text", tag);
		namesByLegacyTag.put(tag, "com.torvevia.priterio.exporter.paged.text");

		// The ttx exporter shares the text tag bytes
		tag = new LegacyExportFormatTag(buf, 1);
		legacyTagsByName.put("com.torvevia.priterio.exporter.paged.ttx", tag);
		namesByLegacyTag.put(tag, "com.torvevia.priterio.exporter.paged.ttx");

		Arrays.fill(buf, (byte)0);
		buf[0] = 'x';
		buf[1] = 'x';
		buf[2] = 'l';
		buf[3] = 's';

		tag = new LegacyExportFormatTag(buf, 9);
		legacyTagsByName.put("com.torvevia.priterio.exporter.excel97", tag);
		namesByLegacyTag.put(tag, "com.torvevia.priterio.exporter.excel97");

		// The data-only Excel exporter shares the Excel tag bytes
		tag = new LegacyExportFormatTag(buf, 10);
		legacyTagsByName.put("com.torvevia.priterio.exporter.excel97DataOnly", tag);
		namesByLegacyTag.put(tag, "com.torvevia.priterio.exporter.excel97DataOnly");

		Arrays.fill(buf, (byte)0);
		buf[0] = 'x';
		buf[1] = 'r';
		buf[2] = 'e';
		buf[3] = 'c';

		tag = new LegacyExportFormatTag(buf);
		legacyTagsByName.put("com.torvevia.priterio.exporter.recordStyle", tag);
		namesByLegacyTag.put(tag, "com.torvevia.priterio.exporter.recordStyle");

		// Only three bytes are set here, so this fill keeps the previous tag's fourth byte out of
		// this tag.
		Arrays.fill(buf, (byte)0);
		buf[0] = 'x';
		buf[1] = 'c';
		buf[2] = 'r';

		tag = new LegacyExportFormatTag(buf);
		legacyTagsByName.put("com.torvevia.priterio.exporter.priteRio", tag);
		namesByLegacyTag.put(tag, "com.torvevia.priterio.exporter.priteRio");

		Arrays.fill(buf, (byte)0);
		buf[0] = 'x';
		buf[1] = 'r';
		buf[2] = 'd';
		buf[3] = 'e';
		buf[4] = 'f';

		tag = new LegacyExportFormatTag(buf);
		legacyTagsByName.put("com.torvevia.priterio.exporter.reportdefinition", tag);
		namesByLegacyTag.put(tag, "com.torvevia.priterio.exporter.reportdefinition");
	}

	private final ILoggerService logger = new LoggerServiceProvider();
	public ILoggerService getLogger() {
		return logger;
	}
	
	// Exporter classes already loaded, and the loaded exporters by format id.
	private final Set<String> registeredClasses;
	private final Map<String, ICrystalExporter> exportersById;

	/**
	 * Field initializers run in textual order; logger is declared above, so the runner receives a
	 * non-null logger.
	 */
	private final ExportRunner dispatcher = new ExportRunner(this.logger);

	/**
	 * List files are loaded before the core members. A class named in both is loaded once, and
	 * failures are logged rather than thrown.
	 */
	private ExportSupervisorEx()
	{
		registeredClasses = new HashSet<String>();
		exportersById = new HashMap<String, ICrystalExporter>();

		loadExporterListFiles();
		// Always try to load our core members
		final String[] coreMembers = PredefinedCRExporters.ImplementationClasses.ALL_EXPORTER_CLASSES;
		for (String coreMember : coreMembers )
		{
			// If it fails then so be it - we nevertheless recover by skipping the problematic member
			loadExporterSafely(coreMember);
		}
	}

	/**
	 * Searches class path entries, then library path entries; a file entry is replaced by its
	 * parent directory. The search stops at the first list file that parses, and later ones are
	 * ignored.
	 */
	private void loadExporterListFiles()
	{
		boolean foundAndLoaded = false;

		final String classPath = System.getProperty("java.class.path");
		final String libPath = System.getProperty("java.library.path");
		final String[] searchPaths = new String[]{ classPath, libPath };

		for ( String searchPath : searchPaths )
		{
			final StringTokenizer stok = new StringTokenizer(searchPath, File.pathSeparator);
			while (stok.hasMoreTokens())
			{
				File path = new File(stok.nextToken());
				if ( !path.isDirectory() )
				{
					path = path.getParentFile();
				}
				// A bare relative name such as "x.jar" has no parent and is skipped.
				if ( null == path )
				{
					continue;
				}
				final String crFile;
				final String currentPath = path.getAbsolutePath();
				// Avoids a doubled separator when the path already ends with one, as a root
				// directory does.
				if ( currentPath.charAt(currentPath.length() - 1) != File.separatorChar )
				{
					crFile = path.getAbsolutePath() + File.separator + exportersFileName;
				}
				else
				{
					crFile = path.getAbsolutePath() + exportersFileName;
				}
				final File pathListFile = new File(crFile);
				// Iterate through directories until one is found that contains the priterio.exporters
				if ( pathListFile.exists() && pathListFile.canRead() && !pathListFile.isDirectory())
				{
					foundAndLoaded = loadExporterList(pathListFile); // note that a failed plugin loading attempt will not return until
																	 // all plugins from this list have been tried
					if ( foundAndLoaded )
					{
						break;
					}
				}
			}
			if ( foundAndLoaded )
			{
				break;
			}
		}
	}

	/**
	 * Only the keys (exporter class names) are used; values are ignored. Returns false only if
	 * neither the XML nor the plain format parses, which lets the search move to the next
	 * directory.
	 */
	private boolean loadExporterList( File file )
	{
		final Properties properties = new Properties();
		try
		{
			// Lets first try the simple way.
			properties.loadFromXML(new FileInputStream(file));
		}
		catch (Exception e)
		{
			try
			{
				// Fall back to the plain properties file format.
				properties.load(new FileInputStream(file));
			}
			catch (Exception e1)
			{
				return false;
			}
		}

		for ( Object key : properties.keySet() )
		{
			loadExporterSafely(key.toString());
		}

		return true;
	}

	/**
	 * Tries to load an exporter provided by string and absorbes any exception.
	 */
	private void loadExporterSafely( String exporterClass )
	{
		try
		{
			loadExporter(exporterClass);
		}
		catch ( ExporterLoadFailure e )
		{
			e.printStackTrace();

			final String message = "Error while loading exporter: " + e.getFailedId();
			logger.logThrowable(message, e);
			System.err.println(message);
		}
	}

	/**
	 * The class name is recorded only after instantiation, validation and a unique format id all
	 * succeed. On a duplicate id the first exporter stays, the name is not recorded, and with
	 * assertions enabled an AssertionError is raised.
	 */
	private void loadExporter( String id ) throws ExporterLoadFailure
	{
		// Filter out exporter classes that we have already loaded
		if (registeredClasses.contains(id))
		{
			return;
		}

		final Class<?> exporterClass;
		try
		{
			 exporterClass = Class.forName(id);
		}
		catch ( ClassNotFoundException e )
		{
			throw new ExporterLoadFailure("JRC99999999", id, e);
		}

		final ICrystalExporter currentExporter;
		try
		{
			// Needs an accessible no-argument constructor. Any exception from instantiation is
			// wrapped below.
			currentExporter = (ICrystalExporter)exporterClass.newInstance();
		}
		catch ( Exception e )
		{
			throw new ExporterLoadFailure("JRC99999999", exporterClass.getCanonicalName(), e);
		}
		// Check that we actually got something that works
		if (!isValidExporter(currentExporter))
		{
			throw new ExporterLoadFailure("JRC99999999", exporterClass.getCanonicalName());
		}
		// remember this member only when we know everything is OK
		logger.logInfo("Loaded " + currentExporter.getClass().getCanonicalName());
		final String exporterFormatId = currentExporter.getFormatInfo().getFormatId();
		if (exportersById.containsKey(exporterFormatId))
		{
			assert(false) : "duplicate export format ids";
			return;
		}
		// Add it to the registered classes and the exportersById mapping
		registeredClasses.add(id);
		exportersById.put(exporterFormatId, currentExporter);

	}

	/**
	 * An exporter must implement exactly one of the format-centric and data-centric interfaces. It
	 * must report page support exactly when it is format-centric, which is what doExport branches
	 * on.
	 */
	private static boolean isValidExporter( ICrystalExporter currentExporter )
	{
		// Do a complete integrity test in here.
		// Do not assume that just becuase you inherit from ExporterBase you actually conform.
		if (null == currentExporter)
		{
			return false;
		}

		final ICrystalExportFormatInfo formatInfo = currentExporter.getFormatInfo();
		if (null == formatInfo ||
				null == formatInfo.getFormatId() ||
				null == formatInfo.getMimeType() ||
				null == formatInfo.getFileExtension())
		{
			return false;
		}

		// Now we need to make sure that its either format centric or data centric.
		final boolean isFormatCentric = currentExporter instanceof IFormatCentricCrystalExporter;
		if (isFormatCentric == (currentExporter instanceof IDataCentricCrystalExporter))
		{
			return false;
		}
		if (isFormatCentric != formatInfo.isPageSupported())
		{
			return false;
		}

		return true;
	}

	private ICrystalExporter getExporter(String formatId) throws UnknownExportFormatException
	{
		final ICrystalExporter exporter = exportersById.get(formatId);
		if (null == exporter)
		{
			throw new UnknownExportFormatException("JRC99999999", formatId);
		}

		return exporter;
	}

	private ILegacyExporterNameResolver getLegacyNameResolver(String formatId) throws UnknownExportFormatException
	{
		return getExporter(formatId).getNameResolver();
	}

	/**
	 * Returns true or throws; it never returns false.
	 */
	private boolean ensureExporterExists(String formatId) throws UnknownExportFormatException
	{
		getExporter(formatId);
		return true;
	}

	/**
	 * Property precedence: saved options if enabled and present, otherwise the format's defaults,
	 * then info.properties on top. A new instance is created per job; the registered one only
	 * supplies the class.
	 */
	private ICrystalExporter createExporter(ExportInfo info, ReportDocument reportDocument,
													   SubreportObject subreportObject, DataPosition subreportDataPosition)
		throws  IllegalExportPropertyValueException, UnknownExportFormatException,
				ExporterLoadFailure, ExportException
	{
		// Add the saved format export and initial property if they exist
		Properties options = null;
		if ( info.useSavedOptions )
		{
			options = getSavedExportOptionsManager(reportDocument).getOptions(info.formatInfo.getFormatId());
		}
		if (options == null)
		{
			options = info.formatInfo.getDefaultProperties();
		}
		if (info.properties != null)
		{
			options.putAll(info.properties);
		}

		try
		{
			ICrystalExporter exporter = getExporter(info.formatInfo.getFormatId());
			// create a fresh instance of the registered exporter class
			exporter = (ICrystalExporter)exporter.getClass().newInstance();
			if (exporter instanceof IReportDefinitionConsumer)
			{
				// we have a subreport export
				if (subreportObject != null && subreportDataPosition != null)
				{
					((IReportDefinitionConsumer) exporter).setReportDefinition(subreportObject.getReportDefinition());
				}
				// general case, or subreport binding
				else
				{
					((IReportDefinitionConsumer) exporter).setReportDefinition(reportDocument.getReportDefinition());
				}
			}

			exporter.setExportProperties(options);

			return exporter;
		}
		catch ( InstantiationException e )
		{
			throw new ExporterLoadFailure("JRC00003409", info.formatInfo.getFormatId(), e);
		}
		catch ( IllegalAccessException e )
		{
			throw new ExporterLoadFailure("JRC00003410", info.formatInfo.getFormatId(), e);
		}
	}

	Properties resolveLegacyProperties(String formatId, Properties legacyProperties) throws UnknownExportFormatException
	{
		return getLegacyNameResolver(formatId).toNewProperties(legacyProperties);
	}

	Properties filterLegacyProperties(String formatId, Properties frameworkProperties) throws UnknownExportFormatException
	{
		final ILegacyExporterNameResolver resolver = getLegacyNameResolver(formatId);
		// Without a resolver the properties are returned unchanged.
		if (null == resolver)
		{
			return frameworkProperties;
		}

		return resolver.toLegacyProperties(frameworkProperties);
	}

	@Override
	public ICrystalExportFormatInfo getFormatInfo(String formatId) throws UnknownExportFormatException
	{
		return getExporter(formatId).getFormatInfo();
	}

	@Override
	public ICrystalExportFormatInfo[] getFormatInfos()
	{
		// Order follows HashMap iteration, not load order.
		final ICrystalExportFormatInfo infos[];
		infos = new ICrystalExportFormatInfo[this.exportersById.size()];

		int index = 0;
		for ( ICrystalExporter exporter : this.exportersById.values() )
		{
			infos[index++] = exporter.getFormatInfo();
		}

		return infos;
	}

	@Override
	public void exportReport(ExportInfo info, ReportDocument reportDocument,
									ViewContext viewContext) throws
		IOException, ExportException
	{
		doExport(info, reportDocument, viewContext, null, null, null);
	}

	@Override
	public void exportReport(ExportInfo info, ReportDocument reportDocument,
									ViewContext viewContext, SubreportObject subreportObject,
									DataPosition subreportDataPosition, ViewContext subreportViewContext)
	throws IOException, ExportException
	{
		doExport(info, reportDocument, viewContext, subreportObject, subreportDataPosition, subreportViewContext);
	}

    @Override
    public void exportFormattedObject(ExportInfo info, FormattedReportObject formattedObject) throws IOException, ExportException
    {
        // TODO: Implement this method.
        assert(false) : "not implemented";
    }

	/**
	 * Only the ReportSaver path for the priteRio format needs no exporter instance.
	 * finalizeExportJob runs only if initializeExportJob returned; if initialization throws, the
	 * exporter is not finalized.
	 */
	private void doExport( ExportInfo info, ReportDocument reportDocument,
			  ViewContext viewContext, SubreportObject subreportObject,
			  DataPosition subreportDataPosition, ViewContext subreportViewContext)
	throws IOException, ExportException
	{
		ensureExporterExists(info.formatInfo.getFormatId());

		if (null == info.outputStream)
		{
			// An output stream is required
			throw new IllegalArgumentException();
		}

		// when the user wants to export a report to crystal reports, delegate to the ReportSaver impl
		if (info.formatInfo.getFormatId().equals("com.torvevia.priterio.exporter.priteRio"))
		{
			assert(
				subreportObject == null
				&& subreportDataPosition == null
				&& subreportViewContext == null
			) : "a subreport can not be exported to crystal reports";

			// defer the export to the ReportSaver impl
			exportViaReportSaver(info, reportDocument);
			return;
		}

		final ICrystalExporter exporter = createExporter(info, reportDocument, subreportObject, subreportDataPosition);

		// Initialize and process the exporter
		final ReportInfoForExportJobImpl exportInfo = new ReportInfoForExportJobImpl(reportDocument, System.getProperty("java.io.tmpdir"));
		exporter.setLoggerService(new LoggerServiceProvider());
		exporter.initializeExportJob(exportInfo, info.outputStream);

		// assume failure until the export has completed
		boolean jobFailure = true;

		try
		{
			if ( info.formatInfo.isPageSupported() )
			{
				// There is no exception to catch we have validated that implementation in loadExporter
				dispatcher.exportFormatCentric((IFormatCentricCrystalExporter)exporter, info, reportDocument, viewContext, subreportObject, subreportDataPosition, subreportViewContext);
			}
			else
			{
				dispatcher.exportDataCentric((IDataCentricCrystalExporter)exporter, info, reportDocument, viewContext, subreportObject, subreportDataPosition, subreportViewContext);
			}

			// if we got here, we successfully finished the export
			jobFailure = false;
		}
		finally
		{
			// notify the exporter that the job has ended
			exporter.finalizeExportJob(jobFailure);
		}

	}

	@Override
	public void validateExportProperties(ICrystalExportFormatInfo formatInfo, Properties exportProperties,
																	boolean enableConversion)
			throws IllegalExportPropertyValueException, UnknownExportFormatException
	{
		final ICrystalExporter exporter = getExporter(formatInfo.getFormatId());
		exporter.validateAndFilterExportProperties(exportProperties, enableConversion);
	}

	@Override
	public ISavedExportOptionsManager getSavedExportOptionsManager(ReportDocument reportDocument)
	{
		return new SavedExportOptionsManagerImpl(reportDocument, this);
    }

    /**
     * The saver is reached by reflection, so this class has no compile-time link to it. Every
     * reflective failure, including an exception thrown by saveCopyAs, becomes
     * InternalFormatterException.
     */
    private void saveReportCopy(ReportDocument reportDocument, String path) throws ExportException
	{
		try
		{
			final Class reportSaverClass = Class.forName("com.torvevia.reports.loader.ReportSaver");
			final Method saveCopyAsMethod = reportSaverClass.getMethod("saveCopyAs", ReportDocument.class, String.class,
																	   boolean.class);
			// saveCopyAs is static, hence the null target.
			saveCopyAsMethod.invoke(null, reportDocument, path, true);
		}
		catch (ClassNotFoundException e)
		{
			throw new InternalFormatterException("JRC99999999", e);
		}
		catch (NoSuchMethodException e)
		{
			throw new InternalFormatterException("JRC99999999", e);
		}
		catch (IllegalAccessException e)
		{
			throw new InternalFormatterException("JRC99999999", e);
		}
		catch (InvocationTargetException e)
		{
			throw new InternalFormatterException("JRC99999999", e);
		}
	}

	/**
	 * Save-data is switched on temporarily so the copied file includes data, and is restored once
	 * the copy is written. The temporary file is deleted in every case, even when pumping fails.
	 */
	private void exportViaReportSaver(ExportInfo info, ReportDocument reportDocument) throws ExportException
	{
		try
		{
			// cache the report document state
			boolean rddWasSaved = reportDocument.isDataAccessEnabled();
			// For example, save-data off and canSaveData true: enabled here, then set back to
			// false after the copy.
			boolean mustResaveReportDocument = !rddWasSaved && reportDocument.isMainReport();
			if (mustResaveReportDocument)
			{
				reportDocument.setDataAccessEnabled(true);
			}

			// make sure the report holds data before it is saved
			if (reportDocument.isMainReport() && !reportDocument.hasSavedDataFlag() && reportDocument.getDataSourceManager().needsProcessing())
			{
				DataProcessor2.newDataProcessor(ViewContext.ROOT_CONTEXT, reportDocument.getReportDefinition(), false, false, false);
			}

			// create a temp file for exporting the report rpt copy
			final File tmpFile = File.createTempFile("jrc-rptexp", ".rpt");
			try
			{
				// save the report to disk as rpt
				saveReportCopy(reportDocument, tmpFile.getPath());
				
				// restore the saved state
				if (!rddWasSaved && reportDocument.isMainReport())
				{
					reportDocument.setDataAccessEnabled(rddWasSaved);
				}
	
				// now pump the newly created file to the output stream
				final InputStream tmpIs = new FileInputStream(tmpFile);
				try
				{
					DataPump.pump(tmpIs, info.outputStream);
				}
				finally
				{
					tmpIs.close();
				}
			}
			finally
			{
				tmpFile.delete();
			}
		}
		catch (IOException e)
		{
			throw new InternalFormatterException("JRC00003416", e);
		}
		catch (CrystalException e)
		{
			throw new InternalFormatterException("JRC99999999", e);
		}
	}
}
