/*
 * Exports record content as XML through an XmlExportFormatter and can pass the result through an
 * XSLT picked from the report definition. setReportDefinition and then setExportProperties must
 * run before initializeExportJob: the selected index picks the XSLT text, and whether that text is
 * empty decides if the formatter writes straight to the job's stream or to a temporary file.
 * processRecordContent hands each record to that formatter. finalizeExportJob closes it and, when
 * an XSLT is set, transforms the temporary file into the saved output stream and then deletes the
 * file.
 */
package com.dranetor.reports.exporters.xml;

import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exporters.xml.formatter.XmlExportFormatter;
import com.dranetor.reports.exportinterface2.IDataCentricCrystalExporter;
import com.dranetor.reports.exportinterface2.IReportDefinitionConsumer;
import com.dranetor.reports.exportinterface2.IReportInfoForExportJob;
import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.exportinterface2.exceptions.IllegalExportPropertyValueException;
import com.dranetor.reports.exportinterface2.exceptions.InternalFormatterException;
import com.dranetor.reports.exportinterface2.util.ExporterBase;
import com.dranetor.reports.recordcontentmodel.IRCMModeller;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.XsltInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XmlExporter extends ExporterBase implements IDataCentricCrystalExporter, IReportDefinitionConsumer {
	
	public static final String exportSelectionPropertyID = "com.torvevia.priterio.exporter.xml.exportSelection";
	private static final String propertiesFile = "xml_properties.xml";
	private static final String tempFilePrefix = "XMLEXPORT";
	/**
	 * Matches an xml-stylesheet processing instruction with any whitespace before it; since dot
	 * stops at a line break, each match runs to the last '?>' on its line.
	 */
	private static final Pattern xmlStylesheetPattern = Pattern.compile("\\s*<\\?xml-stylesheet.*\\?>");

	
	/**
	 * Constructor for the XmlExporter
	 * @throws ExportException
	 */
	public XmlExporter() throws ExportException, IOException {
		super(propertiesFile);
		nameResolver.addMapping("ExportSelection", exportSelectionPropertyID);
	}

    // -------- Interface IDataCentricCrystalExporter implementation --------
    public void processRecordContent(IRCMModeller rcmRecord) throws IOException, ExportException
    {
    	formatter.formatReport(rcmRecord);  
    }
    
	/**
	 * The logger null check here does not cover the XSLT branch below, which calls loggerService
	 * directly, so an XSLT export needs a logger set first.
	 */
	public void initializeExportJob (IReportInfoForExportJob aReport, OutputStream output) throws IOException, ExportException
	{
		if ( null != loggerService) {
			loggerService.logInfo("in initializeXMLExport");
		}
		
		 //Saving the OutputStream to write to the final XSLTed file.
		outputStream = output;		
		if (xsltSource==null || xsltSource.length() == 0) {
			formatter = new XmlExportFormatter(this, this.outputStream, loggerService);			
		}		
		else {
			try {
				// With a null suffix createTempFile uses '.tmp' in the default temporary
				// directory.
				tempFile = File.createTempFile(tempFilePrefix, null);

				if ( loggerService.isEnabled(LogLevel.DEBUG) )
					loggerService.logDebugMessage("internalTempFile  "+tempFile.getName());
				tempFileStream = new FileOutputStream(tempFile);			
			}
			catch (IOException e) { 
				loggerService.logError("Failed to create temp file" + e.getMessage());
				throw e;
			}

			// The formatter writes to the temp file; the XSLT is applied in finalizeExportJob.
			formatter = new XmlExportFormatter(this, tempFileStream, loggerService);
		}
	}		

	/**
	 * Requires initializeExportJob to have created the formatter.
	 */
	public void finalizeExportJob(boolean flushOutput) throws IOException, ExportException
	{
		boolean formatterClosed = false;
		try {
			formatter.close(flushOutput);
			formatterClosed = true;
		}
		finally {
			// If closing the formatter threw, the temporary stream is closed and the file deleted
			// before the exception goes on, and the transform below never runs.
			if (!formatterClosed && xsltSource!=null && xsltSource.length()!=0) {
				try {
					tempFileStream.close();
				}
				finally {
					tempFile.delete();
				}
			}
		}
		
		if (xsltSource!=null && xsltSource.length()!=0) {
			try {
				// The stream is closed before the transform so that all the formatter wrote is on
				// disk when the file is read back.
				tempFileStream.close();
				TransformerFactory factory = TransformerFactory.newInstance();
				Matcher xmlStylesheetMatcher = xmlStylesheetPattern.matcher(xsltSource);
				String xslt = xmlStylesheetMatcher.replaceAll("");
				// getBytes encodes the stylesheet text with the platform's default charset.
				Transformer transformer = factory.newTransformer(new StreamSource (new ByteArrayInputStream (xslt.getBytes())));  			
				// The result goes to the job's stream, which is left open here.
				transformer.transform (new StreamSource(tempFile), 
					                   new StreamResult(outputStream) );				
			}
			catch (TransformerConfigurationException e) {
				loggerService.logError("XMLExport:"+e.getMessage());
				throw new InternalFormatterException("JRC00004050",e);
			}
			catch (TransformerFactoryConfigurationError e) {
				loggerService.logError("XMLExport:"+e.getMessage());
				throw new InternalFormatterException("JRC00004051",e);
			}
			catch (TransformerException e) {
				loggerService.logError("XMLExport:"+e.getMessage());
				throw new InternalFormatterException("JRC00004052",e);
			}	
			finally {
				// Deletes the temporary file whether the transform succeeds or fails.
				tempFile.delete();
			}
		}
	}

	public void setExportProperties(Properties props) throws com.dranetor.reports.exportinterface2.exceptions.IllegalExportPropertyValueException 
	{
		
		String exportChoice = props.getProperty(exportSelectionPropertyID);		
		// parseInt throws NumberFormatException for a missing or non-numeric value.
		selectedIndex = Integer.parseInt(exportChoice);
		if (reportDefinition!=null && reportDefinition.getXsltInfo() != null) {
			List xsltList = reportDefinition.getXsltInfo().getItems();
			xsltCount = xsltList.size();
			// The index must lie from 0 to count minus one: with three XSLT items 2 is accepted
			// and 3 is rejected. Without a report definition or XSLT info the index is stored,
			// xsltSource keeps its earlier value, null at first, and the export stays plain XML.
			if (selectedIndex < 0 || xsltCount <= selectedIndex) {
				throw new IllegalExportPropertyValueException("JRC00004053", 
							formatInfo.getFormatId(), exportSelectionPropertyID, exportChoice);
			}


			xsltSource = ((XsltInfo.XsltItem) xsltList.get(selectedIndex)).getXslt();
			xsltPresent = ((XsltInfo.XsltItem) xsltList.get(selectedIndex)).hasXslt();
		}
	}
	/**
	 * Returns the selected item's hasXslt flag, which is kept apart from the XSLT text that
	 * initializeExportJob actually tests.
	 */
	public boolean isXsltPresent(){
		return xsltPresent;
	}
	public void setLoggerService(ILoggerService loggerService)
	{
		this.loggerService = loggerService;		
		this.loggerService.setLogger(this.getClass());
		this.loggerService.setLogPrefix("XmlExporter");
	}	
	public void validateAndFilterExportProperties(Properties props, boolean isNoRecsVerification) 
			throws IllegalExportPropertyValueException {
		
		String exportSelectionStr = props.getProperty(exportSelectionPropertyID);
		int exportSelection = 0;
		// A non-numeric value makes parseInt throw NumberFormatException rather than the
		// illegal-value exception below.
		if (exportSelectionStr!=null)
			exportSelection = Integer.parseInt(exportSelectionStr);

		// xsltCount is only set once setExportProperties has seen XSLT info; before that the upper
		// bound is not known and is left to setExportProperties.
		if (exportSelectionStr == null || exportSelection < 0 || (this.xsltCount > 0 && exportSelection > this.xsltCount)) 
		{
			throw new IllegalExportPropertyValueException("JRC00004054", 
						formatInfo.getFormatId(), 
						exportSelectionPropertyID, exportSelectionStr);
		}
		// Outside a verification pass only the selection key stays in the caller's set.
		if (!isNoRecsVerification) {		
			props.clear();
			props.setProperty(exportSelectionPropertyID, exportSelectionStr);
		}
	}

	/**
	 * Must come before setExportProperties, which reads the XSLT list from this definition.
	 */
	public void setReportDefinition(IReportDefinition rd)
											 throws ExportException {
					this.reportDefinition = rd;
	}

	/**
	 * A new formatter is made by each initializeExportJob call; tempFile and tempFileStream are
	 * set only when an XSLT is selected.
	 */
	private XmlExportFormatter formatter = null;	
    private IReportDefinition reportDefinition;
	private OutputStream outputStream;
	private File tempFile;
	private FileOutputStream tempFileStream;
	private int selectedIndex = 0;
	/**
	 * Set by setExportProperties; null or empty means plain XML written straight to the job's
	 * stream.
	 */
	private String xsltSource = null;
	private boolean xsltPresent = false;
	private int xsltCount = 0;
}
