/*
 * Exports a report's record content as separated values by setting up one document modeller and
 * passing each job step on to it. Export properties are checked and reduced by
 * validateAndFilterExportProperties, then copied into four fields by setExportProperties, which
 * ends by calling applyConfiguration to push quote, separator and section behaviour into the
 * modeller. applyConfiguration then reads the engine configuration, whose encoding and tab
 * settings are applied last. initializeExportJob opens the modeller on the output,
 * processRecordContent writes each record and finalizeExportJob ends the output.
 */
package com.dranetor.reports.exporters.record.sepv;

import com.dranetor.reports.common.engine.ConfigurationManager;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exporters.format.record.sepv.dom.SepvEnhancedDocumentModeller;
import com.dranetor.reports.exportinterface2.IDataCentricCrystalExporter;
import com.dranetor.reports.exportinterface2.IReportInfoForExportJob;
import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.exportinterface2.exceptions.IllegalExportPropertyValueException;
import com.dranetor.reports.exportinterface2.util.ExportPropertyEvaluationHelper;
import com.dranetor.reports.exportinterface2.util.ExporterBase;
import com.dranetor.reports.recordcontentmodel.IRCMModeller;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Exporter that writes the record content of a report job as separated values.
 */

public class SeparatedValuesExporter extends ExporterBase implements IDataCentricCrystalExporter {

	/**
	 * Calls the service straight away, so a null argument fails here; the logger class and prefix
	 * tag the messages this exporter logs.
	 */
	public void setLoggerService(ILoggerService loggerService)
	{
		this.loggerService = loggerService;		
		this.loggerService.setLogger(this.getClass());
		this.loggerService.setLogPrefix("SeparatedValuesExporter");
	}

	/**
	 * The export property ID used to specify the Group Sections Behaviour.
	 * The value can be Export, DoNotExport or ExportIsolated.
	 */
	 
	public static final String exportGroupAreaPropertyID = "com.torvevia.priterio.exporter.sepv.exportGroupArea";

	public static final String exportReportAndPageAreaPropertyID = "com.torvevia.priterio.exporter.sepv.exportReportAndPageArea";

	public static final String fieldDelimiterPropertyID = "com.torvevia.priterio.exporter.sepv.fieldDelimiter";

	public static final String fieldSeparatorPropertyID = "com.torvevia.priterio.exporter.sepv.fieldSeparator";

    /**
     * Unlike the four IDs above, this one gets no short name in the constructor; a true value
     * replaces the field separator with a tab.
     */
    public static final String useTabSeparatorPropertyID = "com.torvevia.priterio.exporter.sepv.useTabSeparator";
	
	private static final String propertiesFile = "separatedValues_properties_2.xml";


	/**
	 * Do not export.
	 */
	public static final String DO_NOT_EXPORT = "DoNotExport";

	/**
	 * Export the section in place and do not isolate it.
	 */
	public static final String EXPORT = "Export";

	/**
	 * Export the section in isolation
	 */
	public static final String EXPORT_ISOLATED = "ExportIsolated";

	/**
	 * Default Property values 
	 */

	public static final String DefaultGroupSectionBehaviour = EXPORT; 
	public static final String DefaultReportSectionBehaviour = EXPORT;
	public static final String DefaultFieldDelimiter = "\"";
	public static final String DefaultFieldSeparator = ",";
        
	/**
	 * Constructor for the SeparatedValuesExporter
	 * @throws ExportException
	 */
	public SeparatedValuesExporter() throws ExportException, IOException
	{
		super(propertiesFile);
		
		nameResolver.addMapping("GroupSectionsBehaviour", exportGroupAreaPropertyID);
		nameResolver.addMapping("ReportSectionsBehaviour", exportReportAndPageAreaPropertyID);
		nameResolver.addMapping("FieldDelimiter", fieldDelimiterPropertyID);
		nameResolver.addMapping("FieldSeparator", fieldSeparatorPropertyID);
		// Instance field initializers have already run by this point, so the modeller exists and
		// receives the default quote, separator and behaviours plus any engine settings before any
		// export property is set.
		applyConfiguration();

	}

	/**
	 * These four fields hold the current settings; setExportProperties overwrites only those whose
	 * keys are present, so the others keep their defaults or the values from earlier calls.
	 */
	private String fieldDelimiter = DefaultFieldDelimiter;
	private String fieldSeparator = DefaultFieldSeparator;
	private String groupSectionBehaviour = DefaultGroupSectionBehaviour;
	private String reportSectionBehaviour = DefaultReportSectionBehaviour;

	public static final String CSV_EXPORT_OPTIONS = "CSVExportOptions";
	public static final String CSV_EXPORT_ENCODING = CSV_EXPORT_OPTIONS + ".Encoding";
	public static final String CSV_EXPORT_USE_TAB_SEPARATOR = CSV_EXPORT_OPTIONS + ".UseTabSeparator";
	public static final String UTF_8_ENCODING = "UTF8";
	public static final String UTF_16_LE_WITH_BOM = "UnicodeLittle";
	public static final String UTF_16_BE_WITH_BOM = "UnicodeBig";

    /**
     * One modeller serves this exporter for its whole life: applyConfiguration sets it up,
     * initializeExportJob opens it, processRecordContent writes into it and finalizeExportJob ends
     * it.
     */
    private final SepvEnhancedDocumentModeller documentModeller = new SepvEnhancedDocumentModeller(); 

	/**
	 * Applies the export properties found in the given set and reconfigures
	 * the document modeller accordingly.
	 */
	public void setExportProperties(Properties props)
						throws IllegalExportPropertyValueException {
		// Values are copied with toString and not checked; the checks and the cut to one character
		// happen only in validateAndFilterExportProperties.
		Object temp;
		if ((temp = props.get(exportReportAndPageAreaPropertyID)) != null)
		{
			reportSectionBehaviour = temp.toString();
		}

		if ((temp = props.get(exportGroupAreaPropertyID)) != null)
		{
			groupSectionBehaviour = temp.toString();
		}

		if ((temp = props.get(fieldSeparatorPropertyID)) != null)
		{
			fieldSeparator = temp.toString();
		}

		if ((temp = props.get(fieldDelimiterPropertyID)) != null)
		{
			fieldDelimiter = temp.toString();
		}
                
                // The flag is read against the format's own property description; when true it
                // replaces whatever separator was set above, so separator ';' with useTabSeparator
                // 'true' leaves a tab, while false leaves the separator as it is.
                if ((temp = props.get(useTabSeparatorPropertyID)) != null) {
					boolean useTabSeparator = ExportPropertyEvaluationHelper.evaluateBoolean(formatInfo.getProperty(useTabSeparatorPropertyID), temp.toString());
					if (useTabSeparator)
						fieldSeparator = "\t";
                }

		applyConfiguration();

	}

	/**
	 * Builds a new set holding only the five known keys, each checked; compareTo makes the
	 * behaviour check exact and case-sensitive, so 'export' is rejected while 'Export' passes.
	 */
	public void validateAndFilterExportProperties(Properties props, boolean isNoRecsVerification) 
																	throws IllegalExportPropertyValueException 
	{		
		Object temp;
		String stringValue;
		Properties validProps = new Properties();
		
		if ((temp = props.get(exportReportAndPageAreaPropertyID)) != null)
		{
			// We now validate the value.
			stringValue = temp.toString();

			if (stringValue.compareTo(DO_NOT_EXPORT) != 0 &&
						stringValue.compareTo(EXPORT) != 0 &&
                        stringValue.compareTo(EXPORT_ISOLATED) != 0)
			{
				throw new IllegalExportPropertyValueException("JRC00003690", formatInfo.getFormatId(), exportReportAndPageAreaPropertyID, stringValue);
			}
			
			validProps.put(exportReportAndPageAreaPropertyID, temp);
		}

		if ((temp = props.get(exportGroupAreaPropertyID)) != null)
		{
			// We now validate the value.
			stringValue =  temp.toString();

			if (stringValue.compareTo(DO_NOT_EXPORT) != 0 &&
						stringValue.compareTo(EXPORT) != 0 &&
						stringValue.compareTo(EXPORT_ISOLATED) != 0)
			{
				throw new IllegalExportPropertyValueException("JRC00003691", formatInfo.getFormatId(), exportGroupAreaPropertyID, stringValue);
			}
			
			validProps.put(exportGroupAreaPropertyID, temp);
		}

		if ((temp = props.get(fieldSeparatorPropertyID)) != null)
		{
			stringValue = temp.toString();
			if (stringValue == null)
			{
				throw new IllegalExportPropertyValueException("JRC00003692", formatInfo.getFormatId(), fieldSeparatorPropertyID, stringValue);
			}
			// Keeps only the first character: ';;' becomes ';', while an empty string stays empty
			// because its length is not above one.
			stringValue = (stringValue.length() > 1? stringValue.substring(0, 1) : stringValue);
			validProps.put(fieldSeparatorPropertyID, stringValue);
		}

		if ((temp = props.get(fieldDelimiterPropertyID)) != null)
		{
			stringValue = temp.toString();
			if (stringValue == null)
			{
				throw new IllegalExportPropertyValueException("JRC00003693", formatInfo.getFormatId(), fieldDelimiterPropertyID, stringValue);
			}
			stringValue = (stringValue.length() > 1? stringValue.substring(0, 1) : stringValue);
			validProps.put(fieldDelimiterPropertyID, stringValue);	
		}

		if ((temp = props.get(useTabSeparatorPropertyID)) != null) {
			// Evaluated only to validate the value.
			ExportPropertyEvaluationHelper.evaluateBoolean(formatInfo.getProperty(useTabSeparatorPropertyID), temp.toString());

			validProps.put(useTabSeparatorPropertyID, temp);
		}


		// In a verification pass the caller's set is left untouched and only the checks count;
		// otherwise its contents are replaced by the filtered set, dropping any unknown keys.
		if (!isNoRecsVerification)
		{
			props.clear();
			props.putAll(validProps);
		}
		
	}


	public void initializeExportJob(IReportInfoForExportJob aReport, OutputStream output) throws java.io.IOException
	{
			documentModeller.open(output);
	}
	
	public void finalizeExportJob(boolean flushOutput)
	{
		documentModeller.endOutput(flushOutput);
	}

	public void processRecordContent(IRCMModeller rcmRecord) throws java.io.IOException, com.dranetor.reports.exportinterface2.exceptions.ExportException
	{
		documentModeller.writeDocument(rcmRecord);
	}
	
	/**
	 * Sets quote and separator first, then maps each behaviour to one modeller call: for groups
	 * ExportIsolated calls setSeparateGroupAreas and DoNotExport calls enableDataOnly, for report
	 * sections ExportIsolated calls markHeaderPrinted and DoNotExport calls enableSuppressEmpty,
	 * while Export calls nothing.
	 */
	private void applyConfiguration()
	{
		if (null == documentModeller)
			return;
		
		documentModeller.setQuote(fieldDelimiter);
		documentModeller.setSeparator(fieldSeparator);
		
		if ( EXPORT_ISOLATED.equals(groupSectionBehaviour))
		{
			documentModeller.setSeparateGroupAreas();
		} 
		else if ( DO_NOT_EXPORT.equals(groupSectionBehaviour) )
		{
			documentModeller.enableDataOnly();
		}
		
		if ( EXPORT_ISOLATED.equals(reportSectionBehaviour)) 
		{
			documentModeller.markHeaderPrinted();
		}
		else if ( DO_NOT_EXPORT.equals(reportSectionBehaviour)) 
		{
			documentModeller.enableSuppressEmpty();
		}

		// Engine settings come last, so they win over the export properties; the tab setting
		// changes only the modeller and not fieldSeparator, so each later call sets the property
		// separator again and then the tab.
		ConfigurationManager configurationManager = Engine.getDefault().getConfigurationManager();
		if (configurationManager != null) {
			//set encoding for sepv files from configuration
			if (configurationManager.containsKey(CSV_EXPORT_ENCODING)) {
				String specifiedEncoding = configurationManager.getString(CSV_EXPORT_ENCODING);
				// A name that does not resolve gives null, and the modeller keeps whatever
				// encoding it already had.
				String encoding              = resolveEncoding(specifiedEncoding);
				if (encoding != null)
					documentModeller.setEncoding(encoding);
			}
			if (configurationManager.containsKey(CSV_EXPORT_USE_TAB_SEPARATOR)) {
				// Boolean's string constructor gives true only for 'true' in any letter case;
				// other text such as 'yes' leaves the separator unchanged.
				boolean useTabSeparator = (new Boolean(configurationManager.getString(CSV_EXPORT_USE_TAB_SEPARATOR))).booleanValue();
				if (useTabSeparator) 
					documentModeller.setSeparator("\t");
			}
		}
		
	}
	

	/**
	 * Matches without regard to case, so 'utf-8' gives 'UTF8' and 'UTF-16 le' gives
	 * 'UnicodeLittle', Java's name for little-endian UTF-16 with a byte-order mark; any other
	 * input, null included, gives null.
	 */
	private static String resolveEncoding(String encoding)
	{
		String resolvedEncoding = null;
		if (UTF_8_ENCODING.equalsIgnoreCase(encoding) || "UTF-8".equalsIgnoreCase(encoding))
			resolvedEncoding = "UTF8";
		else if ("UTF-16LE".equalsIgnoreCase(encoding) || "UTF-16 LE".equalsIgnoreCase(encoding))
			resolvedEncoding = UTF_16_LE_WITH_BOM;
		else if ("UTF-16BE".equalsIgnoreCase(encoding) || "UTF-16 BE".equalsIgnoreCase(encoding))
			resolvedEncoding = UTF_16_BE_WITH_BOM;
		return resolvedEncoding;
	}
}
