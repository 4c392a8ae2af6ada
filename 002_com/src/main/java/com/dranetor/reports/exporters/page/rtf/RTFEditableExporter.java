package com.dranetor.reports.exporters.page.rtf;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.ReportKind;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.common.logging.LoggerServiceProvider;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFPageSetupInfo;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFStyleSheet;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.flow.RTFDefaults;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.flow.RTFDocument;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.flow.RTFGraphicProcessor;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.flow.RTFHelpers;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.flow.RTFParagraphFormatState;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.flow.RTFTextElementProcessor;
import com.dranetor.reports.exportinterface2.IFormatCentricCrystalExporter;
import com.dranetor.reports.exportinterface2.IReportInfoForExportJob;
import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.exportinterface2.exceptions.IllegalExportPropertyValueException;
import com.dranetor.reports.exportinterface2.exceptions.InternalFormatterException;
import com.dranetor.reports.exportinterface2.util.ExportPropertyEvaluationHelper;
import com.dranetor.reports.exportinterface2.util.ExporterBase;
import com.dranetor.reports.exportinterface2.util.PageRangeParser;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMPage;
import com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes;
import com.dranetor.reports.formattedcontentmodel.IFCMPrinterInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;
import com.dranetor.reports.formattedcontentmodel.IFCMTextElement;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formattedcontentmodel.IFCMTextObject;
import com.dranetor.reports.formattedlinemodel.ILMGraphicObject;
import com.dranetor.reports.formattedlinemodel.ILMObject;
import com.dranetor.reports.formattedlinemodel.ILMPageLine;
import com.dranetor.reports.formattedlinemodel.ILMPageLineCollection;
import com.dranetor.reports.formattedlinemodel.ILMRichTextObject;
import com.dranetor.reports.formattedlinemodel.ILineModeller;
import com.dranetor.reports.formattedlinemodel.LMTypes;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.PageOrientationType;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.text.TabStop;

/**
 * Exports a report as editable RTF. A line modeller turns each page into lines, and each line
 * becomes a paragraph with tab stops in an RTFDocument, which is written out when the job ends.
 */
public class RTFEditableExporter extends ExporterBase implements IFormatCentricCrystalExporter
{
	public static final String createPageBreaksPropertyID = "com.torvevia.priterio.exporter.RTFEditable.createPageBreaks";
	
	private static final String propertyDefinitionFile = "RTFEditable_properties.xml";
	private static final String variantPageSetupInfoID = "com.torvevia.priterio.exporter.RTFEditable.variantPageSetupInfo";
	// Properties
	public static final String RTF_EDITABLE_OPTIONS = "Export.RTFEDITABLE";
	public static final String RTF_EDITABLE_EXPORT_ElIMINATEBLANKLINESTOFITPAGE = "Export.RTFEDITABLE.EliminateBlankLinesToFitPage";
	public static final String RTF_EDITABLE_EXPORT_PAGEHEIGHTERRORFACTOR = "Export.RTFEDITABLE.PageHeightErrorFactor";

	private boolean m_exportPageBreaks;
	private boolean m_bVariantPageSetupInfo;
	private ILineModeller m_lineModeller;
	private boolean m_exportObjectBackgroundColour;
	private int m_pageCount;
	private RTFDocument m_rtfDocument;
	private RTFPageSetupInfo m_currentRTFPageSetupInfo;
	private RTFTextElementProcessor m_textElementProcessor;
	private RTFGraphicProcessor m_graphicProcessor;
	private IFCMPrinterInfo m_printerInfo;
	// if there are some unprinted spaces before next paragraph(or object), use this value when creating the paragraph.
	private int m_spaceBeforeNextParagraph;

	/**
	 * A mutable long holder used to pass a line's used height out of createNewParagraphAsRequired.
	 */
	class EXTwip32
	{
	    private long value;

	    public EXTwip32(long setValue) 
	    {
	        value = setValue;
	    }
	    
	    public void setValue( long setValue ) 
	    {
	        value = setValue;
	    }
	    
	    public long getValue() 
	    {
	        return value;
	    }
	    

	}

	/**
	 * Input height budget (0 means no limit) and output counters for one call to
	 * processLMPageLineCollection.
	 */
	class PageLineContentsProcessInfo 
	{
	    public long maxAllowedHeightForLineContent = 0L;
	    
	    long totalLineCount = 0;
	    long numberOfProcessedLines = 0;
	    long totalHeightOfProcessedLines = 0;
	    
	    public PageLineContentsProcessInfo() {
	    }
	    
	    void reset() {
	    	maxAllowedHeightForLineContent = 0L;
	    	totalLineCount = 0;
	        numberOfProcessedLines = 0;
	    	totalHeightOfProcessedLines = 0;
	    }
	}

	/**
	 * Input budget and shrink flag, plus the output height and processed state, for one call to
	 * processLMPageLine.
	 */
	class PageLineProcessInfo {
	    public long maxAllowedLineHeight = 0L;
	    public boolean shrinkLargeEmptyLine = false;
	    
	    public long actualLineHeight = 0L;
	    public boolean isEmptyLine = false;
	    public boolean wasLineProcessed = false;
	    
	    public PageLineProcessInfo() 
	    {
	    }
	    
	    public void reset()
	    {
	        this.actualLineHeight = 0L;
	        this.maxAllowedLineHeight = 0L;
	        this.wasLineProcessed = false;
	        this.shrinkLargeEmptyLine = false;
	        this.isEmptyLine = false;
	    }
	}
	
	/**
	 * Constructor
	 * @throws ExportException
	 * @throws IOException
	 */
	public RTFEditableExporter() throws ExportException, IOException
	{
		super(RTFEditableExporter.propertyDefinitionFile);
		construct();
	}

	/**
	 * Allows a logger service to be set after the object is created.
	 * @param loggerServiceSetJIT the logger service to use
	 */
	@Override
	public void setLoggerService(ILoggerService loggerServiceSetJIT)
	{
		this.loggerService = loggerServiceSetJIT;
		loggerService.setLogger(this.getClass());
		loggerService.setLogPrefix("RTFEditableExporter"); // Make it obvious when looking at logs which exporter we're troubleshooting!
	}

	/**
	 * Bring the property values in this set into the exporter.
	 * @param properties the properties for this exporter
	 * @throws IllegalExportPropertyValueException if a property value fails to parse or evaluate
	 */
	public void setExportProperties(Properties properties) throws IllegalExportPropertyValueException
	{
		// validate the page range first
		String strRange = properties.getProperty("com.torvevia.priterio.exporter.pageRange");
		// The page range is only validated here: parse throws on a malformed range, and the value
		// is not stored.
		if (null != strRange)
		{
			PageRangeParser.parse(strRange); // throws exception
		}
		// An absent property leaves the current setting unchanged.
		String strPageBreaks = properties.getProperty(createPageBreaksPropertyID);
		if (null != strPageBreaks)
		{
			m_exportPageBreaks = ExportPropertyEvaluationHelper.evaluateBoolean(formatInfo.getProperty(createPageBreaksPropertyID), strPageBreaks);
		}

		String strVariantPageSetupInfo = properties.getProperty(variantPageSetupInfoID);
		if (null != strVariantPageSetupInfo)
		{
			m_bVariantPageSetupInfo = ExportPropertyEvaluationHelper.evaluateBoolean(formatInfo.getProperty(variantPageSetupInfoID), strVariantPageSetupInfo);
		}

	}

	/**
	 * Validate the property values in this set and filter it so that only the page range and page break entries remain
	 * @param properties the properties
	 * @param finalProperties true if this is for the final property set
	 * @throws IllegalExportPropertyValueException if a property value fails to parse or does not evaluate properly
	 */
	public void validateAndFilterExportProperties(Properties properties, boolean finalProperties) throws IllegalExportPropertyValueException
	{
		// validate properties
		String strRange = properties.getProperty("com.torvevia.priterio.exporter.pageRange");
		if (null != strRange)
		{
			PageRangeParser.parse(strRange); // throws exception
		}
		String strPageBreaks = properties.getProperty(createPageBreaksPropertyID);
		if (null != strPageBreaks)
		{
			// tests for validity
			ExportPropertyEvaluationHelper.evaluateBoolean(formatInfo.getProperty(createPageBreaksPropertyID), strPageBreaks);
		}

		// unless these are the final properties, remove everything and
		// add only the original range and page break strings back
		if (!finalProperties)
		{
			// Validation has already run, so an invalid value throws before anything is cleared.
			properties.clear(); // clear what is there
			if (null != strRange)
				properties.setProperty("com.torvevia.priterio.exporter.pageRange", strRange); // add original string
			if (null != strPageBreaks)
				properties.setProperty(createPageBreaksPropertyID, strPageBreaks);  // add original string
		}
	}



	// ------------------------------------------------------------------------

	private final int  SPACE_BEFORE_PARA_THRESHOLD = 100;
	
	// we have to be lazy when creating a new paragraph. this saves us creating an extra empty paragraph in many cases.
	private boolean m_emptyParagraphAlreadyThere;
	
	// infrastructure for "processXXX" methods
	private RTFHelpers.ProcessingSteps[] m_processingSteps;
	private int m_processingStepCount;
	private RTFHelpers.ProcessingSteps m_currentProcessingStep;
	/**
	 * The type of the last area that exported at least one line. It persists across pages and
	 * drives the section break after a report header.
	 */
	private LMTypes.LMSectionType m_lastProcessedSectionType;
	/**
	 * Bitmask of areas: 1 page header, 2 page footer, 4 report header, 8 report footer. It holds
	 * the page's own sections until modelFCMPage replaces it with the areas the modeller produced.
	 */
	private int m_typesOfAreasOnThisPage;
	/**
	 * Reset for each job; it lets the report footer open its section only once.
	 */
	private boolean m_createdSectionBreakForReportFooter;

	private ReportKind m_reportType;

	
	// these flags is only meaningful when rendering page by page.
	// these flags toggle between "export" and "ignore".
	private boolean m_exportPageArea;
	private boolean m_transformPageArea;
	private boolean m_exportReportArea;
	// report header/footer to be exported/processed in a section
	// -- don't set "transform" flags in sync with "export" flags(see getXXX methods for details).
	// currently don't support separate only report area
	private boolean m_transformReportArea;

	// it's only useful when rendering pages by pages.
	// suppose m_exportPageArea is set and m_transformPageArea is set, we would like to only export page header/footer
	// ONCE for every section, instead of for every page. For a page, we need to know
	// if the corresponding page header/footer needs to be exported.
	private boolean m_isPageAreaProcessed;

	private boolean eliminateEmptyLinesToFitPage;
	private int pageHeightErrorFactor;              // Interim measure of page height space for empty line elimination
	                                                // Empty line elimination model still needs refinement as a future task item
	private long pageHeaderHeight;
	/**
	 * pageHeaderHeight and pageFooterHeight hold the heights of the last exported page header and
	 * footer, kept between pages for the body height budget.
	 */
	private long pageFooterHeight;

	private IReportInfoForExportJob m_reportExportInfo;
	private OutputStream m_outputStream;
	
	// ------------------------------------------------------------------------

	/**
	 * @return the exportPageArea
	 */
	public final boolean shouldExportPageArea() {
		return m_exportPageArea;
	}

	/**
	 * @return the transformPageArea
	 */
	public final boolean shouldConvertPageArea() {
		return m_transformPageArea;
	}

	/**
	 * @return the exportReportArea
	 */
	public final boolean shouldExportReportArea() {
		return m_exportReportArea;
	}

	/**
	 * @return the transformReportArea
	 */
	public final boolean shouldSeparateReportArea() {
		return m_transformReportArea;
	}

	private void construct()
	{
		// initialize the member variables
		
		m_rtfDocument = null; // allocated in initializeExportJob().
		m_currentRTFPageSetupInfo = new RTFPageSetupInfo(0,0,0, 0, 0,0, false);
		m_exportObjectBackgroundColour = false;
		m_pageCount = 0;
		m_lineModeller = null;
		m_spaceBeforeNextParagraph = 0;
		m_emptyParagraphAlreadyThere = true;
		
		m_processingSteps = null;
		m_processingStepCount = 0;
		m_currentProcessingStep = RTFHelpers.ProcessingSteps.ignoreStep;
		m_lastProcessedSectionType = LMTypes.LMSectionType.LMST_UNKNOWN;
		
		m_reportType = ReportKind.columnar;
		
		// export page/report area for both columnar and blank report
		// transform page/report area if needed(we don't have separate headers for paged report in rtfe)
		m_exportPageArea = true;
		m_transformPageArea = true;
		m_exportReportArea = true;
		m_transformReportArea = false;
		m_isPageAreaProcessed = false;
		
		// initialization from property file 
		m_bVariantPageSetupInfo = false;
				
		// Legacy name for the page breaks property
		nameResolver.addMapping("ExportPageBreaks",createPageBreaksPropertyID);
				
		// Remove blank lines to fit page
		eliminateEmptyLinesToFitPage = false;	        	 // default off
		pageHeightErrorFactor        = 300;                  // by default, ensure 300 twip remains at end of every page to prevent overlowing
        String eliminateFlag ;
		// Custom for RTFE
        eliminateFlag = getOptionString(RTF_EDITABLE_EXPORT_ElIMINATEBLANKLINESTOFITPAGE, null);
        if (null != eliminateFlag)
		{
			// The flag accepts "true" or "yes" in any case; anything else leaves elimination off.
			boolean eliminateFlagA = Boolean.valueOf(eliminateFlag).booleanValue();
			if (false == eliminateFlagA)
				eliminateFlagA = eliminateFlag.equalsIgnoreCase("yes");
			if (true == eliminateFlagA)
			{
				eliminateEmptyLinesToFitPage = eliminateFlagA;
				// The error factor is read only when elimination is on, and a value that is not an
				// integer falls back to 300.
				String pageHeightError = getOptionString(RTF_EDITABLE_EXPORT_PAGEHEIGHTERRORFACTOR, null);
				if (null != pageHeightError)
				{
					try
					{
						pageHeightErrorFactor = Integer.valueOf(pageHeightError).intValue();
					}
					catch (NumberFormatException e)
					{
						// Lets just default back
						pageHeightErrorFactor = 300;
					}
				}
			}				
		}
	}


	// initializeLineModeller does nothing if m_lineModeller is null. 
	// This must be validated(and assigned) before calling initializeLineModeller.
	private void initializeLineModeller()
	{
		// The settings are fixed for this exporter, and the modeller is initialized with the
		// current report kind.
		if (m_lineModeller == null)
		{
			return;
		}

		Properties lmProperties = new Properties();
		lmProperties.setProperty("AlignToBaseLine", String.valueOf(true));
		lmProperties.setProperty("IncludeImages", String.valueOf(true));
		lmProperties.setProperty("IncludeSuppressedObjects", String.valueOf(true));
		lmProperties.setProperty("MinimumObjectHeight", String.valueOf(40));
		lmProperties.setProperty("MinimumObjectWidth", String.valueOf(100));
		lmProperties.setProperty("UseShortestObjectForDelta", String.valueOf(true));
		lmProperties.setProperty("ResolveOverlaps", String.valueOf(true));
		lmProperties.setProperty("UseObjectGrouping", String.valueOf(false));
		m_lineModeller.initialize(lmProperties, m_reportType);
	}

	/**
	 * 
	 * @param pageAttributes
	 * @param lineModellerSetJIT
	 * @throws IOException
	 */
	public void processFormattedContent(IFCMPageAttributes pageAttributes, ILineModeller lineModellerSetJIT) throws IOException
	{
		// Create the text element processor, and the graphics processor. 
		m_textElementProcessor = new RTFTextElementProcessor(m_rtfDocument);
		m_graphicProcessor = new RTFGraphicProcessor(m_rtfDocument, loggerService);
		// This overload rebinds the processors to the current document and re-initializes the
		// supplied line modeller on every call.
		m_lineModeller = lineModellerSetJIT;
		initializeLineModeller();
		formatPage(pageAttributes);
	}

	/**
	 * 
	 * @param modeller
	 * @throws IOException
	 * @throws ExportException
	 */
	public void processFormattedContent(IFCMModeller modeller ) throws IOException, ExportException
	{
		loggerService.logInfo("in formatContents()");
		IFCMPage contents= modeller.modelContents();
		if (contents instanceof IFCMPageAttributes)
		{
			m_printerInfo = modeller.getPrinterInfo();
			// The modeller's line modeller is fetched only once per job. initializeExportJob(info,
			// ...) clears it so that each job fetches it again. Printer info is refreshed for
			// every page.
			if (m_lineModeller == null)
			{
				m_lineModeller = modeller.getRichTextLineModeller();
				initializeLineModeller();
			}
			formatPage((IFCMPageAttributes) contents); //leaf object is always a page
		}
		else 
		{
			loggerService.logError("Top level object must be a page");
			throw new InternalFormatterException("JRC00003683");
		}
	}
	
	/**
	 * 
	 * @param outputStream
	 * @throws IOException
	 */
	public void initializeExportJob(OutputStream outputStream) throws IOException
	{
		// output stream constructor
		loggerService = new LoggerServiceProvider();
        // This overload uses the default locale and the system temp directory, and leaves the line
        // modeller and report kind from any earlier job in place.
        m_rtfDocument = new RTFDocument(); // allocate a simplified parse tree
		m_textElementProcessor = new RTFTextElementProcessor(m_rtfDocument);
		m_graphicProcessor     = new RTFGraphicProcessor(m_rtfDocument, loggerService);
		this.m_outputStream = outputStream;
		m_createdSectionBreakForReportFooter = false;
		m_isPageAreaProcessed = false;
		
		m_pageCount = 0;
		pageSetup = new RTFPageSetupInfo();
        m_rtfDocument.initialize(Locale.getDefault(), System.getProperty("java.io.tmpdir"), loggerService); 
	}

	/**
	 * 
	 * @param info
	 * @param outputStream
	 * @throws IOException
	 */
	public void initializeExportJob(IReportInfoForExportJob info, OutputStream outputStream) throws IOException
	{
		// allocate parse tree
		m_rtfDocument = new RTFDocument(); // allocate a simplified parse tree

		// Setup document infrastructure
		m_textElementProcessor = new RTFTextElementProcessor(m_rtfDocument);
		m_graphicProcessor     = new RTFGraphicProcessor(m_rtfDocument, loggerService);
		
		// This is cleared so processFormattedContent(IFCMModeller) fetches the line modeller for
		// this job.
		m_lineModeller = null;
		this.m_reportExportInfo = info;
		this.m_outputStream = outputStream;
		m_reportType = this.m_reportExportInfo.getReportKind();
		if (null != loggerService)
		{
			loggerService.logInfo("in initializeFormatJob()");
			if (loggerService.isEnabled(LogLevel.DEBUG))
			{
				loggerService.logDebugMessage("temp folder = " + this.m_reportExportInfo.getTempDirectory());
			}	
		}
		
		m_createdSectionBreakForReportFooter = false;
		m_isPageAreaProcessed = false;
		
		m_pageCount = 0;
        m_rtfDocument.initialize(info.getLocale(), this.m_reportExportInfo.getTempDirectory(), loggerService); 
	}
	

	/**
	 * 
	 * @param cancel
	 * @throws IOException
	 */
	public void finalizeExportJob(boolean cancel) throws IOException
	{
		loggerService.logInfo("in finalizeFormatJob()");
		try
		{
			// Nothing is written when the job was cancelled or no page produced content.
			if (!cancel && m_pageCount > 0)  // write document if there's something to write & it's not cancelling...
			{
				m_rtfDocument.writeTo(m_outputStream); // throws IOException
			}
		}
		catch (IOException e)
		{
			loggerService.logThrowable("finalizeFormatJob()", e);
			throw e;
		}
		finally
		{
			try
			{
				// finalizeDocument always runs. Its own IOException is only logged, so it cannot
				// replace an exception thrown while writing.
				m_rtfDocument.close();
			}
			catch (IOException e)
			{
				loggerService.logThrowable("finalizeFormatJob()", e);
			}
		}
	}
	
	// ------------------------------------------------------------------------

	private void formatPage( IFCMPageAttributes pageAttributes ) throws IOException 
	{
		loggerService.logInfo("in formatPage()");

		assert pageAttributes instanceof IFCMObjectContents;
		// This fills m_typesOfAreasOnThisPage from the page's own sections. The test below and
		// shouldCreateNewSection read it before modelling overwrites it with the areas the
		// modeller produced.
		getTypesOfSectionOnThisPage((IFCMObjectContents) pageAttributes);
		
		// area flags: 1 = page header, 2 = page footer
		boolean createNewSection;
		// Only the first page that carries a page header or footer forces a section.
		// m_isPageAreaProcessed then stays set for the rest of the job, so later pages fall back
		// to shouldCreateNewSection.
		if (!m_isPageAreaProcessed && 
				((m_typesOfAreasOnThisPage & 1) != 0 || (m_typesOfAreasOnThisPage & 2) != 0))
		{
			m_isPageAreaProcessed = true;
			createNewSection = true;
		}
		else
		{
			createNewSection = shouldCreateNewSection(pageAttributes);
		}

		// The flags are built before modelFCMPage replaces m_typesOfAreasOnThisPage.
		// createNewSection also decides below whether a header/footer step is generated, which
		// keeps the modeller request and the processing steps in step.
		int modeFlags = buildLineModellerFlags(createNewSection);
		
		// model contents
		m_typesOfAreasOnThisPage = m_lineModeller.modelFCMPage(pageAttributes, modeFlags);
		// A page the modeller reports as empty is skipped entirely: no section or page break, and
		// m_pageCount is not advanced, so the next page with content still counts as the first.
		if (0 == m_typesOfAreasOnThisPage)
		{
			return; // no data
		}


		// calculate processing steps
		generateProcessingSteps(createNewSection);

		// processing area(s) on this page
		beforeProcessingPage(pageAttributes);
		
		executeProcessingSteps();
		
		afterProcessingPage();
		
		// m_pageCount counts only pages that produced content. It gates the first-page setup, the
		// header/footer step and whether finalizeExportJob writes anything.
		m_pageCount ++;
		loggerService.logInfo("Processed Page" + m_pageCount);
	}

	private void generateProcessingSteps(boolean createNewSection)
	{
		// At most four steps are stored. Their order (report header, page header/footer, body,
		// report footer) is the order in which content is written into the document.
		m_processingSteps = new RTFHelpers.ProcessingSteps[20]; // instead of compute the exact number of steps, just allocate more. 
		int i=0;
		if (shouldSeparateReportArea())
		{
			m_processingSteps[i++] = RTFHelpers.ProcessingSteps.reportHeader;
			// This is the same test as in buildLineModellerFlags, so the header/footer step runs
			// only on pages where the modeller was asked for those areas.
			if (shouldConvertPageArea() && (0 == m_pageCount || createNewSection))
			{
				m_processingSteps[i++] = RTFHelpers.ProcessingSteps.pageHeaderFooter;
			}
			m_processingSteps[i++] = RTFHelpers.ProcessingSteps.pageBody;
			m_processingSteps[i++] = RTFHelpers.ProcessingSteps.reportFooter;
		}
		else
		{
			if (shouldConvertPageArea() && (0 == m_pageCount || createNewSection))
			{
				m_processingSteps[i++] = RTFHelpers.ProcessingSteps.pageHeaderFooter;
			}
			m_processingSteps[i++] = RTFHelpers.ProcessingSteps.pageBody;
		}
		// store processing step info
		m_processingStepCount = i;		
	}

	private void beforeProcessingPage(IFCMPageAttributes pageAttributes) throws IOException
	{
		RTFPageSetupInfo pageSetupInfo = getPageSetupInfo(pageAttributes);
		// The first content page defines the document's default page setup and needs no separator
		// before it.
		if (0==m_pageCount)
		{
			// easy case
			m_currentRTFPageSetupInfo.copyFrom(pageSetupInfo);
			m_rtfDocument.setPageSetup(pageSetupInfo);
		}
		else
		{
			// if page setup changes, this page and the previous page need to be in different sections
			// and the current section's page setup should be changed.
			
			if (shouldSeparateReportArea())
			{
				// first 'newsection' if RHeader is to processed; 
				// subsequent 'newsection' when actual report area to be processed
				
				// area flags: 1 = page header, 2 = page footer, 4 = report header, 8 = report footer
				if ((LMTypes.LMSectionType.LMST_REPORTHEADER == m_lastProcessedSectionType) && ((m_typesOfAreasOnThisPage & 4)==0))
				{
					// Leaving a report-header page for a page without a report header starts a new
					// section with this page's setup.
					m_rtfDocument.newSection(pageSetupInfo);
				}
				else if (m_exportPageBreaks)
				{
					// Masking off bits 1 and 2 leaves only the report areas, and no page break is
					// inserted when that leaves the report footer alone. Example: flags 11 (1|2|8)
					// give 8, so there is no break; flags 13 (1|4|8) give 12, so a break is
					// written.
					if ((m_typesOfAreasOnThisPage & ~(1|2)) != 8)
					{
						m_rtfDocument.newPage();
					}
				}
			}
			else
			{
				// compare current page setup info with the document's

				if (!pageSetupInfo.equals(m_rtfDocument.getSectionPageSetup()))
				{
					// A change in page size, margins or orientation needs its own RTF section.
					// Otherwise a page break is written only when page breaks were requested, and
					// a plain paragraph separates the pages when they were not.
					m_rtfDocument.newSection(pageSetupInfo);
				}
				else if (m_exportPageBreaks)
				{
					m_rtfDocument.newPage();
				}
				else
				{
					m_rtfDocument.startParagraph();
				}
				
			}

			m_currentRTFPageSetupInfo.copyFrom(pageSetupInfo);
		}

		// Each branch above leaves a fresh paragraph open, so the first line of the page reuses it
		// instead of opening another.
		m_emptyParagraphAlreadyThere = true;
	}

	private void afterProcessingPage() throws IOException
	{
		// Issue the final paragraph mark.  The alternative is a separate member function to visit the DOM and clean up.
		// this takes one member function and gives us the benefit of a null last paragraph every time.				
		m_rtfDocument.endParagraph();
	}

	private void executeProcessingSteps() throws IOException
	{
		for(int step=0; step < m_processingStepCount; step++)
		{
			m_currentProcessingStep = m_processingSteps[step];
			switch(m_currentProcessingStep.getCode())
			{
				case 1:			processReportHeader(); break;
				case 2:		{ 
											// processPageHeaderFooter forces
											// m_emptyParagraphAlreadyThere to true for the header
											// and footer paragraphs. The saved value is restored
											// so the body continues from the paragraph state it
											// had before.
											boolean saveParagraphState = m_emptyParagraphAlreadyThere;
											processPageHeaderFooter();
											if ( shouldConvertPageArea() )
											{
												// recover paragraph state if have converted the page header/footers
												m_emptyParagraphAlreadyThere = saveParagraphState;
												// -- TO DO TO DO TO DO --
												// must 'reset' paragraph state if converted the page header/footer. 
												// example: <PH_object>, all lines processed and 'create a new paragraph' before processing page body
												// but m_emptyParagraphAlreadyThere becomes 'false'.
												
											}
											break; }
				case 3:			processPageBody(); break;
				case 4:			processReportFooter(); break;
				default:			CrystalAssert.ASSERT(false);
			}
		}				
	}

	private void processReportHeader() throws IOException
	{
		ILMPageLineCollection lineCollection;

		lineCollection = m_lineModeller.getAreaContents(LMTypes.LMAreaType.LMReportHeader);
		if (lineCollection == null)
			return;
		PageLineContentsProcessInfo lcinfo = new PageLineContentsProcessInfo();
		processLMPageLineCollection(lineCollection, lcinfo);
		// if something has been actually exported...
		if (lcinfo.numberOfProcessedLines > 0 )
		{
			// This is recorded only when at least one line was exported. If the page holds any
			// area besides the report header (any bit other than 4), the report header is closed
			// off in its own section. For example, flags 5 leave 1, so a section starts.
			m_lastProcessedSectionType = LMTypes.LMSectionType.LMST_REPORTHEADER;
			// In theory, report header can be added to any page.
			if (0 != (m_typesOfAreasOnThisPage & ~4))
			{
				// -- TO DO TO DO TO DO --
				// for 'separate report header page' for blank report, there is no page header/footer available
				// and current 'newSection' will NOT help here! TODO
				m_rtfDocument.newSection(m_currentRTFPageSetupInfo);
			}
		}
	}

	private void processPageHeaderFooter() throws IOException
	{
		ILMPageLineCollection lPageHeader,lPageFooter;
		PageLineContentsProcessInfo lcinfo;
		
		lPageHeader = m_lineModeller.getAreaContents(LMTypes.LMAreaType.LMPageHeader);
		lcinfo = new PageLineContentsProcessInfo();
		if (lPageHeader != null) 
		{
			// ensure that the margins, indentation levels, etc are set appropriately
			m_rtfDocument.beginHeader();
			m_emptyParagraphAlreadyThere = true; // can use existing paragraph
			processLMPageLineCollection(lPageHeader, lcinfo);
			m_rtfDocument.endHeader();
			// The measured heights persist across pages and are subtracted from the body budget in
			// processPageBody. They are refreshed only on pages where the header/footer step runs
			// and the area exists.
			pageHeaderHeight = lcinfo.totalHeightOfProcessedLines;
			// if something has been actually exported...
			if (lcinfo.numberOfProcessedLines > 0) {
				m_lastProcessedSectionType = LMTypes.LMSectionType.LMST_PAGEHEADER;
			}
		}
	
		lPageFooter = (m_lineModeller.getAreaContents(LMTypes.LMAreaType.LMPageFooter));
		if (null != lPageFooter)
		{
			// Ensure that the margins, indentation levels, etc are set appropriately
			m_rtfDocument.beginFooter();
			// lcinfo is shared with the header, so its counters must be cleared before the footer
			// is measured.
			lcinfo.reset();
			m_emptyParagraphAlreadyThere = true; // can use the existing paragraph
			processLMPageLineCollection(lPageFooter,lcinfo);
			m_rtfDocument.endFooter();
			pageFooterHeight = lcinfo.totalHeightOfProcessedLines;
			// if something has been actually exported...
			if (lcinfo.numberOfProcessedLines > 0) 
			{
				m_lastProcessedSectionType = LMTypes.LMSectionType.LMST_PAGEFOOTER;
			}
		}
	}

	private void processPageBody() throws IOException
	{
		ILMPageLineCollection lineCollection;
		PageLineContentsProcessInfo lcinfo;

		lineCollection = m_lineModeller.getPageContents();
		lcinfo = new PageLineContentsProcessInfo();
		// For only pageHeaderFooter being seen/exported, still there will be an empty summay section removed, should not affect the flavour of removing empty line to fit page
		// Unless there is other reason that this statement will be true
		if (true == m_exportPageBreaks && true == eliminateEmptyLinesToFitPage)
		{
			 // Here just compute the height of page body , i.e. the area we can play
		    lcinfo.maxAllowedHeightForLineContent = m_rtfDocument.getSectionPageSetup().pageHeight;
		    // Budget example: page height 15840, header 720, footer 720, margins 1440 and 1440,
		    // and error factor 300 give 15840 - 720 - 720 - 1440 - 1440 - 300 = 11220 twips for
		    // body lines.
		    lcinfo.maxAllowedHeightForLineContent  -= pageHeaderHeight;
		    lcinfo.maxAllowedHeightForLineContent  -= pageFooterHeight;
		    lcinfo.maxAllowedHeightForLineContent  -= m_rtfDocument.getSectionPageSetup().topMargin;
		    lcinfo.maxAllowedHeightForLineContent  -= m_rtfDocument.getSectionPageSetup().bottomMargin;
		    lcinfo.maxAllowedHeightForLineContent  -= pageHeightErrorFactor;   // Safety twips for overflow prevention
		}
		// A budget of zero means no height limit. It stays zero when elimination or page breaks
		// are off, and it also has no effect when the computation above comes out at zero or less.
		processLMPageLineCollection(lineCollection , lcinfo);
		// if something has been actually exported...
		if (lcinfo.numberOfProcessedLines > 0)
		{
			m_lastProcessedSectionType = LMTypes.LMSectionType.LMST_PAGEBODY;
		}
	}
	
	private void processReportFooter() throws IOException
	{
		ILMPageLineCollection lineCollection;
		PageLineContentsProcessInfo lcinfo;

		lineCollection = m_lineModeller.getAreaContents(LMTypes.LMAreaType.LMReportFooter);
		
		// The report footer gets one section per job, opened with an empty page header and footer.
		// The flag stops a footer that continues across pages from opening further sections.
		if (shouldSeparateReportArea() && !m_createdSectionBreakForReportFooter)
		{
			m_rtfDocument.newSection(m_rtfDocument.getSectionPageSetup());
			m_rtfDocument.beginHeader();
			m_rtfDocument.endHeader();
			m_rtfDocument.beginFooter();
			m_rtfDocument.endFooter();
			
			m_createdSectionBreakForReportFooter = true;
		}
		lcinfo = new PageLineContentsProcessInfo();
		processLMPageLineCollection(lineCollection, lcinfo);
		// if something has been actually exported...
		if (lcinfo.numberOfProcessedLines > 0)
		{
			// Report footer handled, no actual area processing after report footer
			m_lastProcessedSectionType = LMTypes.LMSectionType.LMST_REPORTFOOTER;
		}
	}
	
	private int processLMPageLineCollection(ILMPageLineCollection lineCollection, PageLineContentsProcessInfo rPageLineContentsInfo) throws IOException
	{
		long            maxAllowedHeight = 0L;
		int             rejectCount   = 0;
		ILMPageLine lPageLine   = null;
		// allow the caller to see what happened
		long            totalHeightOfProcessedLines = 0L;
		int             numberOfProcessedLines = 0;
		int             totalLineCount = 0;
		
		PageLineProcessInfo lineProcessInfo = null;
		boolean processResult = false;
		
		if (lineCollection == null)
		{
			return 0;
		}
		
		if (null != rPageLineContentsInfo)
			maxAllowedHeight = rPageLineContentsInfo.maxAllowedHeightForLineContent;
		
		totalLineCount = lineCollection.getLineCount();
		
		for (int i=0; i< totalLineCount; i++)
		{
			lPageLine = lineCollection.getLineByIndex(i);
			
			// Pack line processing parameters
			lineProcessInfo = new PageLineProcessInfo();
			
			// Each line gets the budget remaining when it is reached, not the starting budget.
			lineProcessInfo.maxAllowedLineHeight = maxAllowedHeight;
			lineProcessInfo.shrinkLargeEmptyLine = false;
			// Actually process this line
			processResult        = processLMPageLine(lPageLine, lineProcessInfo);
			
			// Update statistical information
			if (false == processResult) 
			{
				// processLMPageLine returns false for lines that hold objects, so rejectCount
				// counts those lines.
				rejectCount++;
			}
			// If line was processed with no rejection...
			if (lineProcessInfo.wasLineProcessed) 
			{
				// Account for lines processed
				if (false == lineProcessInfo.isEmptyLine)
					numberOfProcessedLines++;
				
				// Keep track of all the vertical space used
				totalHeightOfProcessedLines += lineProcessInfo.actualLineHeight;
				 
				// Adjust the amount of page height remaining at same time following any empty
				// line that exhausted this page, we will allow one single low resolution twip for
				// pages with full height content.
				if (maxAllowedHeight > 0)
				{
				    maxAllowedHeight -= lineProcessInfo.actualLineHeight;
				    // Processed lines consume the budget. Falling to zero or below would switch
				    // the limit off, since only a positive budget limits anything. It is therefore
				    // held at 1, which refuses every later empty line taller than one twip.
				    if (maxAllowedHeight <= 0)
				        maxAllowedHeight = 1;  // Not zero
				}
			}
			
		}
		
		if (null != rPageLineContentsInfo)
		{
			rPageLineContentsInfo.totalLineCount = totalLineCount;
			rPageLineContentsInfo.numberOfProcessedLines = numberOfProcessedLines;
			rPageLineContentsInfo.totalHeightOfProcessedLines = totalHeightOfProcessedLines;
		}
		
		return rejectCount;
	}

	/**
	 * Processes one line of the page.
	 * @param pageLine
	 * @param lineProcessInfo
	 * @return true if the line had no objects, false otherwise
	 */
	private boolean processLMPageLine(ILMPageLine pageLine, PageLineProcessInfo lineProcessInfo) throws IOException
	{
		int objectCount = pageLine.getObjectCount();

		if (objectCount==0)
		{
			// If line is too large and we're told to be shrink on, just ignore the 
			// line processing request for now.
			processEmptyLMPageLine( pageLine, lineProcessInfo );
			return true;
		}
		
		// EXTwip32 carries back the vertical space the paragraph uses, which becomes this line's
		// cost against the budget.
		EXTwip32 extwip = new EXTwip32(0);
		createNewParagraphAsRequired(pageLine, extwip);
		
		lineProcessInfo.isEmptyLine = false;
		lineProcessInfo.wasLineProcessed = true;
		lineProcessInfo.actualLineHeight = extwip.getValue();
		
		ILMObject lObject = null;
		for (int i=0; i < objectCount; i++)
		{
			lObject = pageLine.getObjectByIndex(i);			
			
			// add a tab character based on the pagelineobject start position - the page margin position
			TwipRect twipRect = lObject.getObjectBounds();
			AlignmentType alignment = lObject.getObjectAlignment();
			// Object bounds are absolute, while tab positions are measured from the left margin.
			int offset = (twipRect.left - m_currentRTFPageSetupInfo.leftMargin);
			// -- to do --
			// if object is a textObject/FieldObjct, the default RTF alignment(tab stops alignment) 
			// depend on the string alignment
			// more logic should be added here or ...?
			if ((offset > 0) || (!(lObject instanceof ILMGraphicObject) && ((offset<=0) && (alignment != AlignmentType.left))))
			{
				// A tab moves to the object's stop when the object starts right of the margin.
				// Text objects at or left of the margin also get one unless they are left-aligned,
				// because their centred, right or decimal stop lies inside the object.
				m_rtfDocument.insertTab();
			}

			processLMObject(lObject);
		}

		return false;

	}
	

	// ----
	// LMObjects
	// ----
	
	private void processLMObject(ILMObject lmObject) throws IOException
	{		
		IFCMObjectInfo ifcmObject = lmObject.getIFCMObject();

		// The line modeller is configured to include suppressed objects, so they reach this point
		// and are skipped here. The tab before them has already been written.
		if (lmObject.isSuppressed())
		{
			return; // suppressed objects are not displayed
		}
		
		if (lmObject instanceof ILMGraphicObject)
		{
            IFCMGraphicObject ifcmGraphicObject = ((ILMGraphicObject) lmObject).getGraphicObject();
            m_graphicProcessor.processGraphicObject(ifcmGraphicObject, lmObject);
		}
		else
		{
			//set hyperlink attribute
			boolean attachedHyperlink = false;
			String hyperlinkText = null;
			if (ifcmObject instanceof IFCMReportObject) {
				hyperlinkText = ((IFCMReportObject) ifcmObject).getHyperlinkText();
			}
			if (hyperlinkText != null && hyperlinkText.length() > 0) {
				m_rtfDocument.getTextFormat().setHyperlink(hyperlinkText);
				attachedHyperlink = true;  // Set if we need to unset this hyperlink soon
			}

			// set background color attribute
			boolean isBackgroundColorSet = false;
			ColourValue bkground = lmObject.getBackgroundColour();
			Color bkColor = null;
			if (bkground != null) {
				bkColor = bkground.getColor();
			}
			if (m_exportObjectBackgroundColour && bkColor != null) {
				m_rtfDocument.getTextFormat().setBackgroundColour(bkColor);
				m_textElementProcessor.setOverrideColor(bkColor);
				
				isBackgroundColorSet = true;
			}

			if (lmObject instanceof ILMRichTextObject)
			{
				ILMRichTextObject lRichTextObject = (ILMRichTextObject) lmObject;
				IFCMTextLine textModeller = lRichTextObject.getTextLine();
				IFCMTextElement textElement = null;
				boolean isStringObject = false;
				// Field objects count as strings only for string values, while text objects always
				// do. The flag goes to the text element processor with each element.
				if ((lmObject.getIFCMObject()) instanceof IFCMFieldObject)
				{
					if (((IFCMFieldObject)(lmObject.getIFCMObject())).getValueType() == ValueType.string)
					{
						isStringObject = true;
					}
				}
				else if ((lmObject.getIFCMObject()) instanceof IFCMTextObject)
				{
					isStringObject = true;
				}
				int elementCount = textModeller.getElementCount();
				for(int ei=0; ei<elementCount; ei++)
				{
					textElement = textModeller.getTextElementByIndex(ei);
					// Send text to RTF text element processor.
					// processTextElement() will demultiplex and send text to the character formatter.
					m_textElementProcessor.processElement(textElement, isStringObject);
				}
				
				// The hyperlink and background are ended after the elements so they do not carry
				// into the next object on the line.
				if (attachedHyperlink) {
					m_rtfDocument.getTextFormat().endHyperlink();
				}
				
				if (isBackgroundColorSet == true) {
					m_rtfDocument.getTextFormat().resetBackgroundColour();
				}
			}
			else
			{
				CrystalAssert.ASSERT(false, "RTFE expects rich text or graphic object");
			}
		}

	}
	

	private void processEmptyLMPageLine(ILMPageLine lmObject, PageLineProcessInfo lineProcessInfo) throws IOException
	{
        // Process the line
        int height = lmObject.getLineHeight();
		ColourValue bkgcolor = lmObject.getBackgroundColour();
		Color bkColor;
		if (bkgcolor == null) {
			bkColor = null;
		}
		else {
			bkColor = bkgcolor.getColor();
		}
		
        // The line is marked processed before the height check, so only the budget refusal below
        // clears it. processLMPageLineCollection always passes shrinkLargeEmptyLine as false, so
        // an oversized empty line is refused rather than shrunk. Lines folded into pending space
        // keep actualLineHeight 0 and use no budget.
        lineProcessInfo.wasLineProcessed = true;
        lineProcessInfo.isEmptyLine = true;

        // If we have a maximum page height to contend with... 
        // TODO This should become a user configurable behavior(shrink empty lines or not)
        if (lineProcessInfo.maxAllowedLineHeight > 0 && height > lineProcessInfo.maxAllowedLineHeight)
        {
            // This empty line has more height than we can afford
            
            // If we're allowed any leeway to shrink...
            if (lineProcessInfo.shrinkLargeEmptyLine)
            {
                // make this line big enough to take us to the end of this page
                height = (int)lineProcessInfo.maxAllowedLineHeight;
            }
        
            else
            {
                // bump out of this page...
                lineProcessInfo.wasLineProcessed = false;
               
                // Invite me back later with proper space remaining
                return;
            }
        }
        // Empty lines are not written while their height plus the pending space stays under 100
        // twips; the height accumulates in m_spaceBeforeNextParagraph instead, which therefore
        // always stays below 100. Example: empty lines of 40, 40 and 40 give pending 40, then 80,
        // then 40 + 80 = 120. The third line becomes its own exact 40-twip paragraph, and the 80
        // stays pending for the next line with objects.
        if (!(height + m_spaceBeforeNextParagraph < SPACE_BEFORE_PARA_THRESHOLD))
        {
        	// large enough for its own paragraph with exact line spacing
			if (!m_emptyParagraphAlreadyThere) {
				m_rtfDocument.startParagraph();
			}
			else {
				// reuse the existing paragraph
				m_emptyParagraphAlreadyThere = false;
			}
			RTFParagraphFormatState paraState = m_rtfDocument.getParagraphFormat();
			// reset the character format state
			m_rtfDocument.getTextFormat().reset();

			paraState.setExactLineSpacing(height);
			if (null != bkColor)
			{
				paraState.setBackgroundColor(bkColor);
			}

			m_textElementProcessor.setDefaultColor(bkColor);
			lineProcessInfo.actualLineHeight = height;
		 } else {
			 // not ignore really, must add to space before
			 m_spaceBeforeNextParagraph += height;
		 }
        
    }
	

	/**
	 * Establishes paragraph properties.
	 * This is the first step towards a subsequent line of output below.
	 * @param pageLine the source structure
	 * @param extwip the result
	 * @return if we had to create a new paragraph
	 */
	private boolean createNewParagraphAsRequired(ILMPageLine pageLine, EXTwip32 extwip) throws IOException
	{
		boolean newParagraph = false;
		
		// Paragraphs are opened lazily. A paragraph left open and empty by a page separator or a
		// header/footer start is reused, which avoids a stray blank paragraph.
		if (!m_emptyParagraphAlreadyThere) {
			m_rtfDocument.startParagraph();
			newParagraph = true;
		}
		else {
			// reuse the existing paragraph
		    m_emptyParagraphAlreadyThere = false;
		}

		RTFParagraphFormatState paraState = m_rtfDocument.getParagraphFormat();
Object textModeller = null;
IFCMTextElement textElement = null;
		
		morea: {
			{
				ColourValue bkcolor = pageLine.getBackgroundColour();
				Color bkColor1;
				if (bkcolor != null) {
					bkColor1 = bkcolor.getColor();
				}
				else {
					bkColor1 = RTFDefaults.defaultBackground;
				}
				paraState.setBackgroundColor(bkColor1);
				m_textElementProcessor.setDefaultColor(bkColor1);
			}

			// lines holding a graphic object use single line spacing, others exact spacing
			int objectCount = pageLine.getObjectCount();
			int lineHeight = pageLine.getLineHeight();
			boolean hasGraphicObject = false;
            if (objectCount > 0)
            {
				ILMObject	lObject = null;
            	for(int i=0; i<objectCount; i++)
            	{
            		lObject = pageLine.getObjectByIndex(i);
            		if (lObject instanceof ILMGraphicObject) 
                	{
            			hasGraphicObject = true;
            			break;
                	}
            	}
            }
            if (hasGraphicObject)
            {
            	paraState.setSingleSpacing();
            }
            else
            {
	    		// For text lines, pending space is folded into the exact line height. For example,
	    		// a 240-twip line after 60 twips of pending space gets exact spacing of 300.
	    		if (m_spaceBeforeNextParagraph > 0)
	    		{
	    			// use the extreme "exact" mode to make it work. 
	    			lineHeight += m_spaceBeforeNextParagraph;
	    			m_spaceBeforeNextParagraph = 0;
	    		}
	    		paraState.setExactLineSpacing(lineHeight);
            }
            // Only graphic lines reach here with pending space. They keep single spacing and take
            // the pending space as space-before instead. The assertion holds because pending space
            // accumulates only while it is below 100.
            if (m_spaceBeforeNextParagraph > 0)
            {
            	CrystalAssert.ASSERT(m_spaceBeforeNextParagraph < SPACE_BEFORE_PARA_THRESHOLD);
				paraState.setSpaceBefore(m_spaceBeforeNextParagraph);
				m_spaceBeforeNextParagraph = 0;
            }
			// use the explicitly set space
			long totalLineHeight = paraState.isExactLineSpacingMode()?
					paraState.getExactLineSpacing():
					lineHeight;
			// make sure we consider spacing above the paragraph
			long totalUsedVerticalSpace = totalLineHeight + paraState.getSpaceBefore();
			
			// The reported height is the exact spacing (or the line height for graphic lines) plus
			// space-before. A 240-twip graphic line after 60 twips of pending space reports 240 +
			// 60 = 300.
			if (null != extwip)
			{	
				extwip.setValue(totalUsedVerticalSpace);
			}
			// reset text attribute. This code will be executed for every row(object) in matrix of records.
			m_rtfDocument.getTextFormat().reset();
			// When the first object is an empty-string rich text object, the font of its first
			// text element is applied to the paragraph here.
			if ((objectCount>0) && (pageLine.getObjectByIndex(0) instanceof ILMRichTextObject) &&
				((ILMRichTextObject)pageLine.getObjectByIndex(0)).getIsEmptyString()) {
				textModeller = ((ILMRichTextObject)(pageLine.getObjectByIndex(0))).getTextLine();
				textElement = ((IFCMTextLine)textModeller).getTextElementByIndex(0);
				m_textElementProcessor.formatElement(textElement);
			}
			if (0==objectCount)
		    {
	           break morea;
		    }
			List<TabStop> tabStops = new ArrayList<TabStop>();
			collectTabStopInfoFromLine(pageLine, tabStops);
			// stop here if we have no tabstops to set.
			if (0 == tabStops.size())
			{
				break morea; // note: must have set the paragraph background  color above or it won't show up!
			}

			// if we're creating page header/footer, create paragraph style for page header/footer specifically
			// beacause every page has the exact same header/footer
			if (RTFHelpers.ProcessingSteps.pageHeaderFooter == m_currentProcessingStep)
			{
				// Header and footer paragraphs share one paragraph style per distinct tab set. The
				// style is found by its tab stops, or created once and then reused on every page.
				RTFStyleSheet ss = m_rtfDocument.getStyleSheet();
				RTFStyleSheet.RTFStyle ps = ss.findStyleByTabStops(tabStops);
				if (null == ps)
				{
					ps = ss.addStyle(null);// create it and add it
					ps.addTabStops(tabStops);
				}
				paraState.setStyle(ps);
			}
			
			paraState.setTabStops(tabStops);
		}
		
		return newParagraph;
	}
	

	/**
	 * Append to the given tab stop list, the tab stops from the given line
	 * @param pageLine the source data
	 * @param tabStops the result
	 */
	private void collectTabStopInfoFromLine(ILMPageLine pageLine, List<TabStop> tabStops) 
	{
		int leftXX, rightXX;
		int tabStopCount;
		int currentTabStopXX;

		// build the list of tabstops based on the objects in the current  line
		ILMObject lObject;
		int objectCount = pageLine.getObjectCount();
		AlignmentType currentAlignment;
		AlignmentType lineAlignment;
		for (int dofObject=0; dofObject < objectCount; dofObject++) {
			tabStopCount = 0;
			lObject = pageLine.getObjectByIndex(dofObject);

			currentAlignment = lObject.getObjectAlignment();
			leftXX = lObject.getObjectBounds().getLeft();
			rightXX = lObject.getObjectBounds().getRight();
			if (lObject instanceof ILMRichTextObject)
			{
				// get tab stops count
				tabStopCount = ((ILMRichTextObject)lObject).getTabStopCount();
			}
			// leftXX is an absolute measurement, we need to distance it from the start of the printable area...
			int width = rightXX-leftXX;
			// Example: an object spanning 2440 to 4440 with a 1440 left margin gets its stop at
			// 1000 when left-aligned, 2000 when centred, 3000 when right-aligned, and 1000 + 1500
			// = 2500 for decimal.
			currentTabStopXX = leftXX - m_currentRTFPageSetupInfo.leftMargin;
			if (0 == tabStopCount) {
				// if no sub tabs then the whole line uses the object alignment
				lineAlignment = currentAlignment;
				switch(currentAlignment)
				{
				case centred:
					currentTabStopXX += width/2; // center the text
					break;
				case right:
					currentTabStopXX += width; // right edge of the object
					break;
				case decimal:  // we will provide a fixed offset for decimal tab alignments (calculating the actual position is possibly a job for another day.)
					currentTabStopXX += (int)(width*.75);
					break;
				default:
					break;
				}
			} else {
				// the rich text object's own tab stops follow a left tab stop
				lineAlignment = AlignmentType.left;
			}

			// An object with its own tab stops gets a left stop at its left edge, and its content
			// is aligned by those inner stops.
			TabStop objectTabStop = new TabStop(currentTabStopXX,RTFHelpers.toAlignmentCode(lineAlignment), TabStop.LEAD_NONE);
		
			// Stops at or left of the margin are not added.
			if (currentTabStopXX >0)
			{
				tabStops.add(objectTabStop);
			}

			/*
			 * localize this object's sub-tabs to this object and set those too, note this algorithm might
			 * overwrite tabs with the same value.  The paragraph membership insures we don't overwrite between objects.
			 */
			int objectLeftXX = leftXX - m_currentRTFPageSetupInfo.leftMargin;
			AlignmentType tabStopAlignment;
			int tabStopXX;
			
			for(int tsi = 0; tsi < tabStopCount; tsi++)
			{
				tabStopAlignment = ((ILMRichTextObject)lObject).getTabStopAlignmentByIndex(tsi);
				tabStopXX = ((ILMRichTextObject)lObject).getTabStopOffsetByIndex(tsi);
				// Sub-tab offsets are relative to the object's left edge, so they are shifted by
				// the object's margin-relative position.
				if (tabStopXX > 0)
				{
					tabStops.add(new TabStop(objectLeftXX + tabStopXX, RTFHelpers.toAlignmentCode(tabStopAlignment), TabStop.LEAD_NONE));
				}
			}
		}
	}

	
	private int buildLineModellerFlags(boolean createNewSection)
	{
		int modeFlags = 0;
		// build flags: 1 = page header, 2 = page footer, 4 = report header, 8 = report footer
		if (shouldExportPageArea())
		{
			modeFlags = 1; // there always be one page header 'generated'
			if (shouldConvertPageArea())
			{
				if ((0 == m_pageCount) || createNewSection)
				{
					modeFlags |= 2;
				}
				else
				{
					// Resetting to 0 also clears the page-header bit set above. After the first
					// page, only a page that starts a new section asks the modeller for page
					// header and footer. With the default flags that gives 1|2|4 = 7 on those
					// pages and 4 on all others.
					modeFlags = 0;
				}
			}
		}
		// for rtfe format, report header/footer should be separated out from the original
		// position on the first/last page and deliver to a separate section
		if (shouldExportReportArea())
		{
			modeFlags |= 4;
			if (shouldSeparateReportArea())
			{
				modeFlags |= 8;
			}
		}
		
		return modeFlags;
	}


	/*
	 * A new section is needed after a report header section when this page has no report header,
	 * or when the page setup differs from the current section's.
	 */
	private boolean shouldCreateNewSection(IFCMPageAttributes rtfePage)
	{
		// The first page is never a new section; it sets the default page setup instead. After
		// that, the same two tests as in beforeProcessingPage apply: leaving a report-header page
		// for one without a report header, or a change in page setup.
		if (m_pageCount == 0)
		{
			return false;
		}
		// 4 = report header area
		if (m_lastProcessedSectionType == LMTypes.LMSectionType.LMST_REPORTHEADER
				&& (m_typesOfAreasOnThisPage & 4) == 0
				)
		{
			return true;
		}
		else
		{
			return !getPageSetupInfo(rtfePage).equals(
					m_rtfDocument.getSectionPageSetup());
		}
	}

	
	private RTFPageSetupInfo pageSetup = null;
	/**
	 * Locate the page setup information in the page.
	 * @param page the page
	 * @return the page setup info
	 */
	private RTFPageSetupInfo getPageSetupInfo(IFCMPageAttributes page)
	{
		
		TwipSize size = page.getFullSize();
		int leftMargin = page.getPageMargins().getLeft();
		int rightMargin = page.getPageMargins().getRight();
		int topMargin = page.getPageMargins().getTop();
		int bottomMargin = page.getPageMargins().getBottom();
		
		// if we're told to use the printer dimensions...
		if (m_bVariantPageSetupInfo && m_printerInfo != null)
		{
			// The printer page size replaces the page's own size only when the variant-setup
			// property is on and printer info was supplied. Margins always come from the page.
			size = m_printerInfo.getPageSize();
		}

		boolean landscape = false;
		// Without printer info the page is treated as portrait.
		if (m_printerInfo != null)
		{
			landscape = (m_printerInfo.getPageOrientation() == PageOrientationType.landscape);
		}

		pageSetup = new RTFPageSetupInfo(
			size.getWidth(), size.getHeight(),
			leftMargin, rightMargin, topMargin, bottomMargin, landscape
			);
		return pageSetup;
	}

	private void getTypesOfSectionOnThisPage(IFCMObjectContents page)
	{
		// The bitmask is rebuilt for each page, and only direct child sections are counted.
		m_typesOfAreasOnThisPage = 0;

		IFCMSection lSection;

		for (IFCMObjectInfo lObject : page.getChildObjects())
		{
			 if (!(lObject instanceof IFCMSection))
			 {
				 continue;
			 }
			 lSection= (IFCMSection)lObject;

			 LMTypes.LMSectionType lmSectionType = LMTypes.LMSectionType.fromAreaPairKind(lSection.getSectionType(), lSection.isHeader());
			 
			 // area flags: 1 = page header, 2 = page footer, 4 = report header, 8 = report footer
			 switch(lmSectionType)
			 {
			 case LMST_PAGEHEADER: m_typesOfAreasOnThisPage |= 1; break;
			 case LMST_PAGEFOOTER: m_typesOfAreasOnThisPage |= 2; break;
			 case LMST_REPORTHEADER: m_typesOfAreasOnThisPage |= 4; break;
			 case LMST_REPORTFOOTER: m_typesOfAreasOnThisPage |= 8; break;
			 default: break;
			 }
		}
		return;
	}

}
