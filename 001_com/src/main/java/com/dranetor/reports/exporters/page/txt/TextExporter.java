package com.dranetor.reports.exporters.page.txt;

import com.dranetor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exporters.page.txt.common.TXTResources;
import com.dranetor.reports.exportinterface2.IFormatCentricCrystalExporter;
import com.dranetor.reports.exportinterface2.IReportInfoForExportJob;
import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.exportinterface2.exceptions.IllegalExportPropertyValueException;
import com.dranetor.reports.exportinterface2.exceptions.InternalFormatterException;
import com.dranetor.reports.exportinterface2.util.ExportPropertyEvaluationHelper;
import com.dranetor.reports.exportinterface2.util.ExporterBase;
import com.dranetor.reports.exportinterface2.util.PageRangeParser;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMPage;
import com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes;
import com.dranetor.reports.formattedlinemodel.ILMObject;
import com.dranetor.reports.formattedlinemodel.ILMPageLine;
import com.dranetor.reports.formattedlinemodel.ILMPageLineCollection;
import com.dranetor.reports.formattedlinemodel.ILMPlainTextObject;
import com.dranetor.reports.formattedlinemodel.ILineModeller;
import com.dranetor.reports.formattedlinemodel.LMTypes;
import com.priterio.sdk.enums.AlignmentType;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * This is the entry point component of the Text exporter. 
 * It implements the 'IFormatCentricCrystalExporter' interface.
 */
public class TextExporter extends ExporterBase implements IFormatCentricCrystalExporter
{
    private IReportInfoForExportJob reportInfo;
    private ILineModeller lineModeller;
    private BufferedWriter writer;

    // =========== Text Exporter specific stuff starts here ===========
    protected static final String      DEFAULT_PROPERTIES_FILE = "text_properties.xml";
    public final static String         pageAreaExportTypePropertyID = "com.torvevia.priterio.exporter.text.pageAreaExportType";
    public final static String         minLinesPerPagePropertyID = "com.torvevia.priterio.exporter.text.minimumLinesPerPage";
    public final static String         charsPerInchPropertyID = "com.torvevia.priterio.exporter.text.charactersPerInch";
    public final static String         linesPerInchx100PropertyID = "com.torvevia.priterio.exporter.text.linesPerInchx100";
    public final static String         charSetEnumPropertyID = "com.torvevia.priterio.exporter.text.charsetEnum";
    public final static String         addFFAtEndsOfPagesPropertyID = "com.torvevia.priterio.exporter.text.artificialPagination";

    protected final static char SPACE_CHAR = 0x20;

    /**
     * Ratio of the default line height to the character width,
     * used when no positive lines per inch value is given.
     */
    protected final static float DEFAULT_LINES_PER_INCH_FACTOR = 1.8883333f;
    
    /**
     * Page Area Types
     * <ul>
     * <li>DO_NOT_EXPORT:     Does not give header and footer output.</li>
     * <li>ONCE_PER_REPORT:   Gives header and footer output once per report.</li>
     * <li>AS_IN_REPORT:      Gives header and footer output on every page.</li>
     * </ul>
     */
    public enum PageAreaExportType {
        DO_NOT_EXPORT, ONCE_PER_REPORT, AS_IN_REPORT;

        public static PageAreaExportType[] cloneValues()
        {
           return values().clone();
        }
    }

    /**
     * The specific steps needed when generating text output.
     * <p>
     * For each step we can specify which area is related to it (it should contain only lines in this area).
     * If the step is not related to any areas (such as CREATE_SPACING), it should contain null.
     */
    private enum ProcessingStep {
        /**
         * Declaration order is not processing order; buildProcessingSteps sets the order for each
         * page.
         */
        PROCESS_REPORT_HEADER ( LMTypes.LMAreaType.LMReportHeader ), 
        PROCESS_PAGE_HEADER   ( LMTypes.LMAreaType.LMPageHeader ), 
        PROCESS_PAGE_BODY     ( LMTypes.LMAreaType.LMPageBody ), 
        PROCESS_REPORT_FOOTER ( LMTypes.LMAreaType.LMReportFooter ), 
        PROCESS_PAGE_FOOTER   ( LMTypes.LMAreaType.LMPageFooter ),
        CREATE_SPACING        ( null );

        /**
         * The area (if any) that this processing step is related to.
         * If the step is not related to any specific area, use null. 
         */
        public final LMTypes.LMAreaType areaType;
        
        ProcessingStep(LMTypes.LMAreaType areaType)
        {
            this.areaType = areaType;
        }
        
        public static ProcessingStep[] cloneValues()
        {
            return values().clone();
        }
    }

    /**
     * Settings being used by the TextExporter.
     * 
     * The variables of this class are initialized with default values
     * and filled with values coming from export properties.
     */
    private final static class ExportSettings
    {
        /**
         * The defaults match 12 characters per inch, and the line height matches the derived value
         * in setExportProperties, since 120 × 1.8883333 truncates to 226.
         */
        private final static int defaultLineHeight = 226;
        private final static int defaultCharacterWidth = 120;
        
        PageAreaExportType pageAreaExportType = PageAreaExportType.AS_IN_REPORT;
        int minLinesPerPage = 0;
        int characterWidth = defaultCharacterWidth;
        int lineHeight = defaultLineHeight; 
        String charset = "UTF-8";
        boolean artificialPagination = false;
        
        public ExportSettings()
        {   
        }
    }
    
    /**
     * Current export settings.
     */
    private final ExportSettings settings = new ExportSettings();

    /**
     * Count the number of pages (physical pages processed)
     */
    private int pageCount;

    /**
     * how many lines have we written on the current physical page
     */
    private int linesOnPage;

    /**
     * how many lines have we used on a page
     * used to decide when to issue a FF in  report
     */
    private int linesOnFormPage;

    /**
     * Remember whether we have started processing the first page.
     * This is needed when settings.pageAreaExportType == ONCE_PER_REPORT,
     * where we wanted to execute steps for the report header and/or footer on the first/last page. 
     */
    private boolean atReportStart;
  
    /**
     * Left margin of the current page; it says how much to offset
     * the left coordinate of an object before placing its text.
     */
    private int leftMargin;

    /**
     * Columns between the margins of the current page; text past them is on the next horizontal page.
     */
    private int pageColumns;

    // ======================= Constructor ======================
    public TextExporter() throws ExportException, IOException
    {
        super(DEFAULT_PROPERTIES_FILE);
    }

    /**
     * For an exporter that writes the text pages with its own format file (the tab-separated text exporter).
     */
    protected TextExporter(String propertiesFile) throws ExportException, IOException
    {
        super(propertiesFile);
    }
    
    // ======================= LoggerService =======================
    @Override
    public void setLoggerService(ILoggerService ls)
    {
        // this is called if the export job is to have a non-null logger service
        this.loggerService = ls;
        this.loggerService.setLogger(this.getClass());
        this.loggerService.setLogPrefix(formatInfo.getName(Locale.getDefault()));
    }


    // ======================= Export Properties =======================
    @Override
    public void setExportProperties(Properties source)
        throws IllegalExportPropertyValueException
    {
        String rawValue;

        rawValue = source.getProperty("com.torvevia.priterio.exporter.pageRange");
        if (null != rawValue)
        {
            try
            {
                // The parse result is discarded; the call only rejects a malformed range.
                PageRangeParser.parse(rawValue);
            }
            catch (NullPointerException e)
            {
                throw new IllegalExportPropertyValueException("JRC00003685",formatInfo.getFormatId(), "com.torvevia.priterio.exporter.pageRange", rawValue, e);
            }
        }
        
        rawValue = source.getProperty(pageAreaExportTypePropertyID);
        if (null != rawValue)
        {
            // The value must match a constant name exactly, such as ONCE_PER_REPORT;
            // validateAndFilterExportProperties reports a mismatch as
            // IllegalExportPropertyValueException.
            this.settings.pageAreaExportType = PageAreaExportType.valueOf(rawValue);
        }

        rawValue = source.getProperty(minLinesPerPagePropertyID);
        if (null != rawValue)
        {
            this.settings.minLinesPerPage =
                    ExportPropertyEvaluationHelper.evaluateInteger(
                        formatInfo.getProperty(minLinesPerPagePropertyID),
                        rawValue);
        }
        
        rawValue = source.getProperty(addFFAtEndsOfPagesPropertyID);
        if (null != rawValue)
        {
            this.settings.artificialPagination =
                ExportPropertyEvaluationHelper.evaluateBoolean(
                    formatInfo.getProperty(addFFAtEndsOfPagesPropertyID),
                    rawValue);
        }

        rawValue = source.getProperty(charsPerInchPropertyID);
        if (null != rawValue)
        {
            int charsPerInch = ExportPropertyEvaluationHelper.evaluateInteger(
                    formatInfo.getProperty(charsPerInchPropertyID),
                    rawValue);
            // There are 1440 twips per inch, so 12 characters per inch gives 120, the default
            // width. Integer division drops the remainder: 7 gives 205.
            this.settings.characterWidth = 1440 / charsPerInch;
        }

        rawValue = source.getProperty(linesPerInchx100PropertyID);
        if (null != rawValue)
        {
            int linesPerInch = ExportPropertyEvaluationHelper.evaluateInteger(
                    formatInfo.getProperty(linesPerInchx100PropertyID),
                    rawValue);
            if (linesPerInch > 0)
            {
                // The property is lines per inch times 100, hence 1440 × 100 = 144000. Example:
                // 600 (6 lines per inch) gives 240 twips; 650 gives 221.
                this.settings.lineHeight = 144000 / linesPerInch;
            }
            else
            {
                // Uses characterWidth as already set above, so characters per inch must be read
                // first. Zero or negative values land here: 120 × 1.8883333 = 226.6, truncated to
                // 226, equal to defaultLineHeight.
                this.settings.lineHeight = (int)(settings.characterWidth*DEFAULT_LINES_PER_INCH_FACTOR);
            }
        }

        rawValue = source.getProperty(charSetEnumPropertyID);
        if (null != rawValue)
        {
            if (!Charset.isSupported(rawValue))
            {
                throw new IllegalExportPropertyValueException("JRC00003686",formatInfo.getFormatId(), charSetEnumPropertyID, rawValue);
            }
            this.settings.charset = rawValue;
        }

    }

    /**
     * This function will check the export properties
     * bValidateOnly - if this is false then all the export properties in the input 
     * will be discarded and only the validated properties will be put back in
     * to export with.  if bValidateOnly is set to
     * true then only the validation is performed.
     */
    @Override
    public void validateAndFilterExportProperties(Properties source, boolean bValidateOnly)
        throws IllegalExportPropertyValueException
    {
        String       rawValue;
        Properties   filteredProperties = null;
        filteredProperties = new Properties();

        // get the page range property
        rawValue = source.getProperty("com.torvevia.priterio.exporter.pageRange");
        if (null != rawValue)
        {
            PageRangeParser.parse(rawValue);
        }

        // now look to see if there are any values for pageAreaExportType properties.
        rawValue = source.getProperty(pageAreaExportTypePropertyID);
        if (null != rawValue)
        {
            try 
            {
                PageAreaExportType.valueOf(rawValue);
            }
            catch (IllegalArgumentException e)
            {
                throw new IllegalExportPropertyValueException("JRC00003687",formatInfo.getFormatId(), pageAreaExportTypePropertyID, rawValue);
            }
            // add this property to the list of properties to be transferred...
            filteredProperties.put(pageAreaExportTypePropertyID,rawValue);
        }

        // now look to see if there are any values for minimum lines per page
        rawValue = source.getProperty(minLinesPerPagePropertyID);
        if (null != rawValue)
        {
            ExportPropertyEvaluationHelper.evaluateInteger(
                formatInfo.getProperty(minLinesPerPagePropertyID),
                rawValue);
            filteredProperties.put(minLinesPerPagePropertyID, rawValue);
        }
        
        // now look to see if there are any values for characters per inch
        rawValue = source.getProperty(charsPerInchPropertyID);
        if (null != rawValue)
        {
            ExportPropertyEvaluationHelper.evaluateInteger(
                formatInfo.getProperty(charsPerInchPropertyID),
                rawValue);
            filteredProperties.put(charsPerInchPropertyID, rawValue);
        }
        
        // now look to see if there are any values for lines per inch
        rawValue = source.getProperty(linesPerInchx100PropertyID);
        if (null != rawValue)
        {
            ExportPropertyEvaluationHelper.evaluateInteger(
                formatInfo.getProperty(linesPerInchx100PropertyID),
                rawValue);
            filteredProperties.put(linesPerInchx100PropertyID, rawValue);
        }

        // encoding/charset
        rawValue = source.getProperty(charSetEnumPropertyID);
        if (null != rawValue)
        {
            if (!Charset.isSupported(rawValue))
            {
                throw new IllegalExportPropertyValueException("JRC00003688",formatInfo.getFormatId(), charSetEnumPropertyID, rawValue);
            }
            filteredProperties.put(charSetEnumPropertyID, rawValue);
        }

        // artificial pagination
        rawValue = source.getProperty(addFFAtEndsOfPagesPropertyID);
        if (null != rawValue)
        {
            ExportPropertyEvaluationHelper.evaluateBoolean(
                formatInfo.getProperty(addFFAtEndsOfPagesPropertyID),
                rawValue);
            filteredProperties.put(addFFAtEndsOfPagesPropertyID, rawValue);
        }

        // also remove all the items which were not processed from the list of 
        // the properties object...
        if (false == bValidateOnly)
        {
            // Clearing first leaves only the properties checked and kept above: page area type,
            // minimum lines per page, characters per inch, lines per inch times 100, charset and
            // artificial pagination.
            source.clear();
            source.putAll(filteredProperties);
        }
    }

    // ======================= high-level exporting methods =======================
    
    /**
     * @param reportInfo
     * @param os
     * Called when a new export job is initialized. The formatter should open the
     * output file, and get ready for export.
     */
    @Override
    public void initializeExportJob
    (
        IReportInfoForExportJob     reportInfo,
        OutputStream                os
    )
        throws IOException
    {
        this.reportInfo = reportInfo;
        // The charset is fixed when the writer is created, so setExportProperties must run before
        // this for a charset setting to take effect.
        this.writer = new BufferedWriter( new OutputStreamWriter(os, this.settings.charset));

        if (null != loggerService)
        {
            loggerService.logInfo("in initializeFormatJob()");
            loggerService.logDebugMessage("temp folder = " + this.reportInfo.getComments());
        }

        // Counters start fresh for each job, and the first page counts as the report start.
        this.pageCount = 0;
        this.linesOnFormPage = 0;
        this.atReportStart = true;
    }

    /**
     * Called when an export job ends. Flushes the output written so far.
     */
    @Override
    public void finalizeExportJob(boolean isAborting) throws IOException
    {
        loggerService.logInfo( "in finalizeFormatJob()" );
        
        // Flushed before the early returns so output already written reaches the stream even with
        // no pages or when aborting. The writer is not closed here.
        writer.flush();

        if (0 == this.pageCount)
        {
            if (loggerService.isEnabled(LogLevel.INFO))
            {
                loggerService.logInfo("TXTFormatter: no pages were exported.");
            }
            return;
        }
        if (true == isAborting)
        {
            return;
        }
            
    }

    /**
     * Implements IFormatCentricCrystalExporter.formatContent
     * Called to export an IFCMPage.
     * @param modeller - the formatted content
     * @throws ExportException 
     */
    @Override
    public void processFormattedContent(IFCMModeller modeller)
        throws IOException, ExportException
    {
        loggerService.logInfo("in formatContent()");

        if (null==modeller)
        {
            // error-handling
            loggerService.logError("null modeller");
            NullPointerException e = new NullPointerException(TXTResources.loadString(Locale.getDefault(),"ErrNullModelledContents"));
            loggerService.logThrowable(null, e);
            throw e;
        }

        IFCMPage fcmPage = modeller.modelContents();
        if (null == fcmPage)
        {
            NullPointerException npe = new NullPointerException(TXTResources.loadString(Locale.getDefault(),"ErrNullModelledContents"));
            loggerService.logThrowable(null, npe);
            throw npe;
        }
        
        // formatPage casts the page to IFCMPageAttributes, so this check guards that cast.
        if (!(fcmPage instanceof IFCMPageAttributes)) 
        {
            loggerService.logError( "Top level object must be a page" );
            throw new InternalFormatterException("JRC00003689");
        }

        // get the line modeller
        initializeLineModeller(modeller);

        // render the page now. Let the formatter deal with formatting internal
        // objects
        try
        {
            formatPage(fcmPage);
        }
        catch (IOException ioe)
        {
            loggerService.logThrowable(null, ioe);
            throw ioe;
        }
    }
    
    // ======================= initialization methods =======================  
    private void initializeLineModeller(IFCMModeller modeller)
    {
        // The modeller is set up once per exporter, with the settings in force at the first page;
        // settings changed later do not reach it. reportInfo must already be set by
        // initializeExportJob.
        if (null == this.lineModeller)
        {
            // With default settings, MinimumObjectHeight and VerticalDelta are 113 and
            // MinimumObjectWidth is 119 twips.
            lineModeller = modeller.getPlainTextLineModeller();
            Properties desiredModellingOptions = new Properties();

            // should the lines align to the base line?
            desiredModellingOptions.setProperty("AlignToBaseLine", String.valueOf(true));
            // what is the desired character width ?
            desiredModellingOptions.setProperty("CharacterWidth",String.valueOf(this.settings.characterWidth));
            // should the line modeller look for pictures ?
            desiredModellingOptions.setProperty("IncludeImages",String.valueOf(false));
            // should the line modeller include suppressed objects ?
            desiredModellingOptions.setProperty("IncludeSuppressedObjects",String.valueOf(false));
            // minimum height of an object
            desiredModellingOptions.setProperty("MinimumObjectHeight",String.valueOf(this.settings.lineHeight/2));
            // minimum width for an object
            desiredModellingOptions.setProperty("MinimumObjectWidth",String.valueOf(this.settings.characterWidth-1));
            // do we want to use object grouping ?
            desiredModellingOptions.setProperty("UseObjectGrouping",String.valueOf(false));
            // use "the shortest object" for delta ?
            desiredModellingOptions.setProperty("UseShortestObjectForDelta", String.valueOf(false));
            // the vertical delta is half a line
            desiredModellingOptions.setProperty("VerticalDelta",String.valueOf(this.settings.lineHeight/2));
            // overlapping objects are not resolved
            desiredModellingOptions.setProperty("ResolveOverlaps",String.valueOf(false));
            // the min baseline interval is one line
            desiredModellingOptions.setProperty("MinimumBaseLineInterval", String.valueOf(this.settings.lineHeight));
            // the height of one text line
            desiredModellingOptions.setProperty("LineHeight",String.valueOf(this.settings.lineHeight));

            // initialize the line modeller with the desired options
            lineModeller.initialize(desiredModellingOptions,this.reportInfo.getReportKind());
        }
    }

    // ======================= page-rendering methods =======================  
    
    /**
     * Formats one IFCMPage 
     */
    private void formatPage(IFCMObjectContents contents) throws IOException
    {
        loggerService.logInfo( "in formatPage()" );
        
        IFCMPageAttributes pageAttributes = (IFCMPageAttributes)contents;
        // Read for every page; placeText subtracts it from each object's left edge.
        leftMargin = pageAttributes.getPageMargins().getLeft();
        pageColumns = (pageAttributes.getFullSize().getWidth() - leftMargin - pageAttributes.getPageMargins().getRight())
                / this.settings.characterWidth;
        
        // Computed from atReportStart before runProcessingSteps can clear it, so the first page is
        // modelled with the header length.
        int pageLength = getPageLength(atReportStart || pageAttributes.isLastPage());

        // point the line modeller at the current PhysicalPage
        this.lineModeller.modelFCMPage( pageAttributes, pageLength );

        // Uses the same flag values as getPageLength, taken before this page's steps run.
        ArrayList<ProcessingStep> steps = buildProcessingSteps(atReportStart, pageAttributes.isLastPage());

        // reset the line count
        this.linesOnPage = 0;
        
        runProcessingSteps(steps);

        this.pageCount++;
        
        loggerService.logInfo( "Processed Page" + this.pageCount );
    }

    /**
     * Get the basic page length to be used in the LineModeller
     * @param isFirstOrLastPhysicalPage 
     */
    private int getPageLength(boolean isFirstOrLastPhysicalPage)
    {
        // 5 applies to AS_IN_REPORT, the default mode.
        int pageLength = 5; // ask for typical number of lines/page.
        switch (settings.pageAreaExportType) 
        {
        case ONCE_PER_REPORT:
            if (isFirstOrLastPhysicalPage)
            {
                // we are processing the header or the footer now. Ask for more.
                pageLength = 15;
            }
            else
            {
                // just the body. Ask for less.
                pageLength = 4;
            }
            break;

        case DO_NOT_EXPORT:
            // just the body. Ask for less.
            pageLength = 4;
            break;
        }
        return pageLength;
    }

    /**
     * Construct the list of steps to be executed for one page.
     */
    private ArrayList<ProcessingStep> buildProcessingSteps(boolean isReportStart, boolean isLastPhysicalPage)
    {
        ArrayList<ProcessingStep> steps = new ArrayList<ProcessingStep>();
        switch (settings.pageAreaExportType) 
        {
        case ONCE_PER_REPORT:
            // print the page header on the first page, and the page footer on the last page.
            steps.add(ProcessingStep.PROCESS_REPORT_HEADER);
            if (isReportStart)
            {
                steps.add(ProcessingStep.PROCESS_PAGE_HEADER);
            }
            steps.add(ProcessingStep.PROCESS_PAGE_BODY);                
            steps.add(ProcessingStep.PROCESS_REPORT_FOOTER);
            // Without artificial pagination each physical page is padded; with it, page breaks
            // come from the form feeds in writeLine instead. The report header and footer steps
            // are added on every page in this mode.
            if (!settings.artificialPagination)
            {
                steps.add(ProcessingStep.CREATE_SPACING);
            }
            // The page footer comes after CREATE_SPACING, so the blank lines push it down toward
            // minLinesPerPage; in this mode only the last physical page gets it.
            if (isLastPhysicalPage)
            {
                steps.add(ProcessingStep.PROCESS_PAGE_FOOTER);
            }
            break;

        case DO_NOT_EXPORT:
            // print neither, only the page body.
            steps.add(ProcessingStep.PROCESS_PAGE_BODY);
            if (!settings.artificialPagination)
            {
                steps.add(ProcessingStep.CREATE_SPACING);
            }
            break;

        case AS_IN_REPORT:
            // print the headers, page body and footers as they are in the report.
            steps.add(ProcessingStep.PROCESS_REPORT_HEADER);
            steps.add(ProcessingStep.PROCESS_PAGE_HEADER);
            steps.add(ProcessingStep.PROCESS_PAGE_BODY);
            steps.add(ProcessingStep.PROCESS_REPORT_FOOTER);
            // With artificial pagination, spacing is added only once, after the body of the last
            // physical page. Header and footer steps are added on every page in this mode.
            if (!settings.artificialPagination
                || isLastPhysicalPage)
            {
                steps.add(ProcessingStep.CREATE_SPACING);
            }
            steps.add(ProcessingStep.PROCESS_PAGE_FOOTER);
            break;
        }
        
        return steps;
    }

    /**
     * Execute processing steps, one by one.
     */
    private void runProcessingSteps(ArrayList<ProcessingStep> steps) throws IOException
    {
        for(ProcessingStep step: steps)
        {
            switch (step)
            {
                case PROCESS_PAGE_HEADER:
                    ILMPageLineCollection pageHeaderContents = lineModeller.getAreaContents(step.areaType);
                    if (pageHeaderContents != null && pageHeaderContents.getLineCount() > 0) 
                    {
                        // atReportStart is cleared only once a page header with lines has been
                        // seen; until then every page in ONCE_PER_REPORT mode repeats the page
                        // header step and gets the larger page length. This step only checks; the
                        // header lines are written by the generic area step below.
                        this.atReportStart = false;
                    }
                    break;

                case PROCESS_REPORT_HEADER:
                case PROCESS_PAGE_BODY:
                case PROCESS_PAGE_FOOTER:
                case PROCESS_REPORT_FOOTER:
                    // Nothing to do here (or in between)
                    break;

                case CREATE_SPACING:
                    int linesNeededFooter = 0;
                    ILMPageLineCollection pageFooterContents = lineModeller.getAreaContents(LMTypes.LMAreaType.LMPageFooter);
                    if (pageFooterContents != null)
                    {
                        linesNeededFooter = pageFooterContents.getLineCount();
                    }

                    // Example: minLinesPerPage 60 and a 3-line page footer give a target of 57;
                    // with 40 lines written, 17 blank lines follow. When minLinesPerPage is 0 or
                    // not above the footer's line count, nothing is added.
                    int minLinesNeededFooter = settings.minLinesPerPage - linesNeededFooter;
                    
                    // With artificial pagination the count is lines since the last form feed, not
                    // since this physical page began, so padding fills the current form page.
                    if (settings.artificialPagination)
                    {
                        while(this.linesOnFormPage < minLinesNeededFooter)
                        {
                            writeBlankLine();
                        }
                    }
                    else
                    {
                        while(this.linesOnPage < minLinesNeededFooter)
                        {
                            writeBlankLine();
                        }
                    }
                    
                    break;
                    
                default:
                    CrystalAssert.ASSERT(false, "unknown ProcessingStep type encountered");
            }
            
            // Generic step to write the page lines of its related area,
            // extracted for all the above processing steps that are related to a specific area. 
            if (step.areaType != null)
            {
                ILMPageLineCollection areaLineCollection = lineModeller.getAreaContents(step.areaType);
                writeAreaLines(areaLineCollection);
            }
        }
    }

    private void writeBlankLine() throws IOException
    {
        writeLine(null);
    }

    private final void writeLine(String line) throws IOException
    {
        // if artificial pagination is on, we need to check whether we need to write a form feed.
        if (settings.artificialPagination)
        {
            // Check and write form feed.
            if (linesOnFormPage == settings.minLinesPerPage)
            {
                writeFormFeed();
            }
        }

        if (line != null)
        {
            writer.append(line);
        }
        writer.newLine();

        // Count lines written.
        linesOnPage += 1;
        linesOnFormPage += 1;
    }

    private void writeFormFeed() throws IOException
    {
        writer.append('\f'); // form feed
        // Only this and initializeExportJob reset the form page counter, so it runs on across
        // physical pages.
        this.linesOnFormPage = 0;
    }

    /**
     * Write all the page lines in the ILMPageLineCollection area
     */
    private void writeAreaLines(ILMPageLineCollection collection) throws IOException
    {
        if (collection == null)
            return;
        int lineCount = collection.getLineCount();

        for( int idx = 0; idx < lineCount; idx++ )
        {
            ILMPageLine pageLine = collection.getLineByIndex( idx );
            writePageLine( pageLine );
        }
    }
    
    private void writePageLine(ILMPageLine pageLine) throws IOException
    {
        StringBuilder lineStringBuilder = new StringBuilder();
        
        int objectCount = pageLine.getObjectCount();

        // On the current line, advance to the position of the
        // pageLine's baseLine.
        padToBaseline(pageLine.getBaselineOffset(), (objectCount == 0));
        
        // An empty line writes no line of its own; its baseline padding supplies the blank lines.
        if (objectCount == 0)
        {
          // Nothing more to write for an empty line.
          return;
        }

        // place all of the text from the objects on the current line
        for (int i = 0; i < objectCount; i++)
        {
            // format the object...
            appendObjectText(pageLine.getObjectByIndex(i),lineStringBuilder);
        }
        writeLine(lineStringBuilder.toString());
    }
    
    protected void appendObjectText(ILMObject obj, StringBuilder lineText)
    {
        // Non-text objects add nothing, but the line is still written, so a line holding only such
        // objects comes out blank.
        if (! (obj instanceof ILMPlainTextObject))
        {
            // Only text objects should be appended.
            return;
        }
        
        StringBuilder text = new StringBuilder();
        text.append(((ILMPlainTextObject) obj).getPlainText());
        
        placeText(text.toString(), obj, lineText);
    }

    
    private void placeText(String text, ILMObject lmObj, StringBuilder lineStringBuilder)
    {
        // Empty text leaves the line untouched.
        if (text.length() == 0 )
        {
            // empty strings do not need to be positioned
            return;
        }
        
        TwipRect bounds = lmObj.getObjectBounds();
        
        // Calculate the start and end columns from the bounds of the text.
        int startCol =
            (bounds.getLeft() - leftMargin) / this.settings.characterWidth;
        int lastCol =  startCol + (bounds.getWidth()) / this.settings.characterWidth;
        int availableCols = lastCol - startCol;
        
        CrystalAssert.ASSERT(availableCols > 0);

        AlignmentType alignment = lmObj.getObjectAlignment();
        
        // Text longer than its columns is cut to availableCols characters, keeping its start;
        // alignment applies only when the text fits.
        if (text.length() > availableCols)
        {
            // text length is larger than the available space
            overwriteText(lineStringBuilder, text, startCol, getRightAlignOffset(text.length(), alignment, availableCols), availableCols);
        }
        else
        {
            // text length fits in the available space
            int alignOffset = getAlignmentOffset(text.length(), alignment, availableCols);
            assert alignOffset >= 0;
            overwriteText(lineStringBuilder, text, startCol + alignOffset, 0, text.length());
        }

        // Text ends at the page's right margin, where the page clips its objects: the rest of a wider object is
        // written on the next horizontal page.
        if (lineStringBuilder.length() > pageColumns)
        {
            lineStringBuilder.setLength(pageColumns);
        }
    }

    private static int getRightAlignOffset(int textLength, AlignmentType alignmentType, int columns) 
    {
        boolean bUsePointerWidthToAlign = true;

        int leftIndent = 0;

        if (!bUsePointerWidthToAlign) 
        {
            switch (alignmentType) 
            {
                 case right:
                     leftIndent = textLength - columns;
                     break;
                 case centred:
                     int halfAlignmentLength = (textLength-columns) / 2;
                     leftIndent = textLength - columns;
                     break;
                 default:
            }
        }

        return (leftIndent > 0)
        ? leftIndent
            : 0;
    }

    private static int getAlignmentOffset(int length, AlignmentType alignmentType, int columns)
    {
        switch(alignmentType)
        {
            case centred:
                // Example: 2 characters in 5 columns get offset 1 when centred and 3 when right
                // aligned; any other alignment starts at the first column.
                return (columns - length) / 2;
            case right:
                return columns - length;
        }
        return 0;
    }

    protected static final int MAX_PADDING_COLUMN = 8192;

    /**
     * Overwrite characters in the buffer with corresponding characters from the string.
     * @param buffer Destination where string will be written. Output buffer.
     * @param src Source String whose characters are to be written to the buffer.
     * @param bufferStart offset in dst where characters will be written
     * @param sourceStart offset in src to the 1st character that will be written to the dst buffer.
     * @param charCount number of characters from src to be written to the destination buffer
     */
    private static void overwriteText(StringBuilder buffer, String src, int bufferStart, int sourceStart, int charCount)
    {
        // never output text beyond a maximum supported column number.
        if (bufferStart > MAX_PADDING_COLUMN)
        {
            return;
        }

        // An object continued from the previous horizontal page starts left of this one: only its
        // characters from the first column on are written.
        if (bufferStart < 0)
        {
            sourceStart -= bufferStart;
            charCount = Math.min(charCount + bufferStart, src.length() - sourceStart);
            bufferStart = 0;
            if (charCount <= 0)
            {
                return;
            }
        }

        // Pad buffer up to the required length with space characters.
        while(buffer.length() < bufferStart)
        {
            buffer.append(SPACE_CHAR);
        }
        
        // clear-out the text that is going to be overwritten in the buffer
        buffer.delete(bufferStart, Math.min(bufferStart + charCount, buffer.length()));
        // and then insert.
        buffer.insert(bufferStart, src, sourceStart, sourceStart + charCount);
    }

    private void padToBaseline(int baseLineOffset, boolean noObjectsOnCurrentLine) throws IOException
    {
        // Calculate the desired number of lines that should precede the current
        // line, to move the baseline to the desired position.
        int linesToPrint = (baseLineOffset / this.settings.lineHeight);

        // The line that follows is written by writeLine and counts as one more line, so it is left
        // out here; empty lines only pad.
        if (!noObjectsOnCurrentLine)
        {
            // Reduce 1 line, because every line that has something
            // else other than spaces will move on.
            linesToPrint--;
        }
        
        // Pads only until linesOnPage reaches the baseline row, so a baseline at or above the
        // lines already written adds nothing and output never moves back up.
        while( this.linesOnPage < linesToPrint )
        {
            writeBlankLine();
        }
    }
}
