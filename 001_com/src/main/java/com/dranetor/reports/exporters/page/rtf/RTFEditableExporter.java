/*
 * Builds an editable RTF document from a report's formatted pages and writes it to the output
 * stream when the job ends. initializeExportJob creates the RTFDocument and the text and graphic
 * processors. Each processFormattedContent call then passes one page to formatPage. formatPage has
 * the line modeller split the page into lines, picks the processing steps, applies page setup, and
 * emits each area's lines through processLine, beginLine and processObject. State carried from
 * page to page includes pageCount, pendingLineHeight, newParagraph, sectionFlags and
 * currentSectionType. Calls must run in the order initializeExportJob, then
 * processFormattedContent, then finalizeExportJob.
 */
package com.dranetor.reports.exporters.page.rtf;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.ReportKind;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.common.logging.LoggerServiceProvider;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFPageSetupInfo;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFStyleSheet;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFStyleSheet.RTFStyle;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.flow.RTFDefaults;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.flow.RTFDocument;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.flow.RTFGraphicProcessor;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.flow.RTFHelpers;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.flow.RTFHelpers.ProcessingSteps;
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
import com.dranetor.reports.formattedlinemodel.ILMGraphicObject;
import com.dranetor.reports.formattedlinemodel.ILMObject;
import com.dranetor.reports.formattedlinemodel.ILMPageLine;
import com.dranetor.reports.formattedlinemodel.ILMPageLineCollection;
import com.dranetor.reports.formattedlinemodel.ILMRichTextObject;
import com.dranetor.reports.formattedlinemodel.ILineModeller;
import com.dranetor.reports.formattedlinemodel.LMTypes.LMAreaType;
import com.dranetor.reports.formattedlinemodel.LMTypes.LMSectionType;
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

public class RTFEditableExporter extends ExporterBase implements
        IFormatCentricCrystalExporter {
    /**
     * The same key also appears as a literal in setExportProperties,
     * validateAndFilterExportProperties and initState.
     */
    public static final String createPageBreaksPropertyID = "com.torvevia.priterio.exporter.RTFEditable.createPageBreaks";

    private static final String propertiesFileName = "RTFEditable_properties.xml";

    /**
     * Set only when a createPageBreaks property is present. initState and initializeExportJob
     * never reset it, so a value read once stays for later pages and jobs on this instance.
     */
    private boolean pageBreaksEnabled;

    private ILineModeller lineModeller;

    private boolean useBackgroundColour;

    /**
     * Counts pages that produced output. A value of zero marks the first page, which forces full
     * page setup and the page-area step. finalizeExportJob writes the document only when this is
     * above zero.
     */
    private int pageCount;

    private RTFDocument document;

    /**
     * Setup of the most recent page. Its int_ value is subtracted from object positions in
     * processLine and collectTabStops, so it must be set by handlePageSetup before any line is
     * emitted.
     */
    private RTFPageSetupInfo pageSetup;

    private RTFTextElementProcessor textProcessor;

    private RTFGraphicProcessor graphicProcessor;

    private IFCMPrinterInfo printerInfo;

    /**
     * Summed height of spacer lines that were too short to become paragraphs of their own. It is
     * added to the next text line or applied through if__2 when that line holds graphics.
     */
    private int pendingLineHeight;

    /**
     * The base class is built from the properties file first, so that initState can call the
     * inherited a.a registration afterwards.
     */
    public RTFEditableExporter() throws ExportException, IOException {
        super(propertiesFileName);
        initState();
    }

    @Override
    public void setLoggerService(ILoggerService logger) {
        // Replaces the inherited logger. Note that the single-argument initializeExportJob later
        // overwrites it with a fresh LoggerServiceProvider.
        for_ = logger;
        for_.setLogger(getClass());
        for_.setLogPrefix("RTFEditableExporter");
    }

    public void setExportProperties(Properties properties)
            throws IllegalExportPropertyValueException {
        // The page range is checked but never stored. An invalid value surfaces as
        // IllegalExportPropertyValueException from the parser call.
        String pageRangeValue = properties
                .getProperty("com.torvevia.priterio.exporter.pageRange");
        if (null != pageRangeValue) {
            PageRangeParser.a(pageRangeValue);
        }

        String pageBreaksValue = properties
                .getProperty("com.torvevia.priterio.exporter.RTFEditable.createPageBreaks");
        if (null != pageBreaksValue) {
            // The raw string is evaluated against the property's definition from new_.for__2. When
            // the key is absent, the previous value of pageBreaksEnabled is kept.
            pageBreaksEnabled = ExportPropertyEvaluationHelper.if_(
                    new_.for__2("com.torvevia.priterio.exporter.RTFEditable.createPageBreaks"),
                    pageBreaksValue);
        }
    }

    public void validateAndFilterExportProperties(Properties properties,
            boolean isStrict) throws IllegalExportPropertyValueException {
        String pageRangeValue = properties
                .getProperty("com.torvevia.priterio.exporter.pageRange");
        if (null != pageRangeValue) {
            PageRangeParser.a(pageRangeValue);
        }

        String pageBreaksValue = properties
                .getProperty("com.torvevia.priterio.exporter.RTFEditable.createPageBreaks");
        if (null != pageBreaksValue) {
            // This runs the same evaluation as setExportProperties but discards the result, so
            // only its validation side effect matters here.
            ExportPropertyEvaluationHelper.if_(
                    new_.for__2("com.torvevia.priterio.exporter.RTFEditable.createPageBreaks"),
                    pageBreaksValue);
        }

        // In non-strict mode every property is dropped except the page range and page-break keys
        // that were present. For example, a set holding those two keys plus one unrelated key
        // leaves with just the two. Strict mode leaves the set untouched.
        if (!isStrict) {
            properties.clear();
            if (null != pageRangeValue) {
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.pageRange",
                                pageRangeValue);
            }
            if (null != pageBreaksValue) {
                properties
                        .setProperty(
                                "com.torvevia.priterio.exporter.RTFEditable.createPageBreaks",
                                pageBreaksValue);
            }
        }
    }

    /**
     * Spacer heights are summed until adding one would reach this value. For example, pending 60
     * plus a spacer of 40 gives 100, which is not below the limit, so that spacer becomes its own
     * paragraph.
     */
    private final int lineHeightLimit = 100;

    /**
     * True while the next emitted line opens a fresh block, so no separating document.bo() call is
     * made before it. handlePageSetup and the header/footer areas set it again.
     */
    private boolean newParagraph;

    /**
     * Filled by setupProcessingSteps. It has room for twenty entries, but the branches there add
     * at most four.
     */
    private ProcessingSteps processingSteps[];

    private int stepCount;

    /**
     * beginLine reads this to decide whether tab stops also become a stylesheet style.
     */
    private ProcessingSteps currentStep;

    /**
     * The last area that emitted a visible line. needsNewPageSetup and handlePageSetup read it on
     * the following page.
     */
    private LMSectionType currentSectionType;

    /**
     * Holds the bits from collectSectionFlags until formatPage replaces them with the line
     * modeller's return value. The later checks in handlePageSetup and processReportHeader see the
     * modeller's value.
     */
    private int sectionFlags;

    /**
     * Ensures the separate-report-area footer setup in processReportFooter happens once per job.
     */
    private boolean reportFooterDone;

    private ReportKind reportKind;

    private boolean exportPageArea;

    private boolean convertPageArea;

    private boolean exportReportArea;

    private boolean separateReportArea;

    /**
     * Becomes true on the first page whose sections include a page header or footer, so that page
     * forces a page-setup change.
     */
    private boolean sectionsInitialized;

    private IReportInfoForExportJob reportInfo;

    private OutputStream outputStream;

    public final boolean shouldExportPageArea() {
        return exportPageArea;
    }

    public final boolean shouldConvertPageArea() {
        return convertPageArea;
    }

    public final boolean shouldExportReportArea() {
        return exportReportArea;
    }

    public final boolean shouldSeparateReportArea() {
        return separateReportArea;
    }

    /**
     * Defaults keep the report area inline (separateReportArea false) and export and convert the
     * page area. Under these defaults setupProcessingSteps takes its non-separated branch.
     */
    private void initState() {
        document = null;

        pageSetup = new RTFPageSetupInfo(0, 0, 0, 0, 0, 0, false);

        useBackgroundColour = false;
        pageCount = 0;
        lineModeller = null;
        pendingLineHeight = 0;
        newParagraph = true;

        processingSteps = null;
        stepCount = 0;
        currentStep = ProcessingSteps.else_;
        currentSectionType = LMSectionType.LMST_UNKNOWN;
        reportKind = ReportKind.columnar;
        exportPageArea = true;
        convertPageArea = true;
        exportReportArea = true;
        separateReportArea = false;
        sectionsInitialized = false;

        a.a("ExportPageBreaks",
                "com.torvevia.priterio.exporter.RTFEditable.createPageBreaks");
    }

    /**
     * Without a modeller there is nothing to configure. The fixed settings, together with
     * reportKind, are passed to the modeller's initialize call.
     */
    private void initializeModeller() {
        if (lineModeller == null) {
            return;
        }

        Properties lineModellerProperties = new Properties();

        lineModellerProperties.setProperty("AlignToBaseLine", String
                .valueOf(true));
        lineModellerProperties.setProperty("IncludeImages", String
                .valueOf(true));
        lineModellerProperties.setProperty("IncludeSuppressedObjects", String
                .valueOf(true));
        lineModellerProperties.setProperty("MinimumObjectHeight", String
                .valueOf(40));
        lineModellerProperties.setProperty("MinimumObjectWidth", String
                .valueOf(100));
        lineModellerProperties.setProperty("UseShortestObjectForDelta", String
                .valueOf(true));
        lineModellerProperties.setProperty("ResolveOverlaps", String
                .valueOf(true));
        lineModellerProperties.setProperty("UseObjectGrouping", String
                .valueOf(false));
        lineModeller.initialize(lineModellerProperties, reportKind);
    }

    /**
     * The processors are rebuilt against the current document, which must already exist from
     * initializeExportJob. The supplied modeller is configured again on every call.
     */
    public void processFormattedContent(IFCMPageAttributes fcmPageAttr,
            ILineModeller modeller) throws IOException {
        textProcessor = new RTFTextElementProcessor(document);
        graphicProcessor = new RTFGraphicProcessor(document, for_);
        lineModeller = modeller;
        initializeModeller();
        formatPage(fcmPageAttr);
    }

    public void processFormattedContent(IFCMModeller fcmModeller)
            throws IOException, ExportException {
        for_.logInfo("in formatContents()");
        // Only a page-level result can be formatted. Anything else is logged and rejected with an
        // InternalFormatterException.
        IFCMPage fcmPage = fcmModeller.modelContents();

        if (!(fcmPage instanceof IFCMPageAttributes)) {
            for_.logError("Top level object must be a page");
            throw new InternalFormatterException("JRC00003683");
        }

        // printerInfo drives the landscape flag in getPageSetupInfo.
        printerInfo = fcmModeller.getPrinterInfo();
        // The rich-text modeller is fetched and configured only while lineModeller is null. That
        // happens once per job after the two-argument initializeExportJob resets it.
        if (lineModeller == null) {
            lineModeller = fcmModeller.getRichTextLineModeller();
            initializeModeller();
        }
        formatPage((IFCMPageAttributes) fcmPage);
    }

    public void initializeExportJob(OutputStream output) throws IOException {
        // The logger is created before the graphic processor and document.a, so both receive this
        // new instance.
        for_ = new LoggerServiceProvider();
        document = new RTFDocument();
        textProcessor = new RTFTextElementProcessor(document);
        graphicProcessor = new RTFGraphicProcessor(document, for_);

        outputStream = output;

        reportFooterDone = false;
        sectionsInitialized = false;

        pageCount = 0;

        // This resets the setup cache that getPageSetupInfo overwrites on every call.
        lastPageSetup = new RTFPageSetupInfo();

        document.a(Locale.getDefault(), System.getProperty("java.io.tmpdir"),
                for_);
    }

    public void initializeExportJob(IReportInfoForExportJob reportInfo,
            OutputStream output) throws IOException {

        document = new RTFDocument();
        textProcessor = new RTFTextElementProcessor(document);
        graphicProcessor = new RTFGraphicProcessor(document, for_);

        // Clearing the modeller makes the IFCMModeller overload of processFormattedContent fetch
        // and configure a fresh one for this job.
        lineModeller = null;

        this.reportInfo = reportInfo;
        outputStream = output;
        // reportKind is later passed to the line modeller's initialize call in initializeModeller.
        reportKind = this.reportInfo.try_();

        // The logger may be unset here, because this overload does not create one. It is still
        // passed to the graphic processor and document.a as it is.
        if (null != for_) {
            for_.logInfo("in initializeFormatJob()");
            if (for_.isEnabled(LogLevel.c)) {
                for_.logDebugMessage("temp folder = " + reportInfo.for_());
            }
        }

        reportFooterDone = false;
        sectionsInitialized = false;
        pageCount = 0;

        document.a(reportInfo.if_(), this.reportInfo.for_(),
                for_);
    }

    public void finalizeExportJob(boolean jobAborted) throws IOException {
        for_.logInfo("in finalizeFormatJob()");
        try {
            // An aborted job, or one where every page was skipped, writes nothing to the stream.
            if (!jobAborted && pageCount > 0) {
                document.a(outputStream);
            }
        } catch (IOException e) {
            for_.logThrowable("finalizeFormatJob()", e);
            // The write failure is rethrown after logging, while the finally block still runs
            // document.bv().
            throw e;
        } finally {
            try {
                // A failure in this cleanup call is logged and swallowed, so it cannot replace an
                // IOException already being thrown from the write.
                document.bv();
            } catch (IOException fooOnYou) {
                for_.logThrowable("finalizeFormatJob()", fooOnYou);
            }
        }
    }

    private void formatPage(IFCMPageAttributes fcmPageAttr) throws IOException {
        for_.logInfo("in formatPage()");
        // Section flags come from the page's direct children, read before the line modeller sees
        // the page.
        assert fcmPageAttr instanceof IFCMObjectContents;
        collectSectionFlags((IFCMObjectContents) fcmPageAttr);

        boolean pageSetupChanged = false;

        // The first page carrying a page header or footer (bit 1 or 2) is treated as a setup
        // change. This happens only once, because sectionsInitialized then stays true for the job.
        if (!sectionsInitialized
                && ((sectionFlags & 1) != 0 || (sectionFlags & 2) != 0)) {
            pageSetupChanged = true;
            sectionsInitialized = true;
        }

        if (pageSetupChanged) {
            pageSetupChanged = true;
        } else {
            pageSetupChanged = needsNewPageSetup(fcmPageAttr);
        }

        // With the defaults, the first page gives 1|2|4 = 7. A later page with unchanged setup
        // gives 1 cleared to 0, then |4 = 4.
        int flags = computeExportFlags(pageSetupChanged);
        // The modeller's return value replaces the collected flags. A zero result skips the page
        // entirely, leaving pageCount and the document unchanged.
        sectionFlags = lineModeller.modelFCMPage(fcmPageAttr, flags);
        if (0 == sectionFlags) {
            return;
        }

        // Steps are chosen before handlePageSetup increments nothing, so the check pageCount == 0
        // still identifies the first page here.
        setupProcessingSteps(pageSetupChanged);

        handlePageSetup(fcmPageAttr);

        runProcessingSteps();

        endPage();

        // The count rises only after all steps have emitted their lines, so the steps still see
        // the first page as pageCount zero.
        pageCount++;
        for_.logInfo("Processed Page" + pageCount);
    }

    private void setupProcessingSteps(boolean pageSetupChanged) {

        processingSteps = new ProcessingSteps[20];

        int index = 0;

        // In separated mode, step char_ comes first and try_ last. Otherwise only the optional
        // step c and step byte_ run. Step c is added on the first page or after a setup change,
        // and only when the page area is converted.
        if (shouldSeparateReportArea()) {

            processingSteps[index++] = ProcessingSteps.char_;

            if (shouldConvertPageArea()
                    && (0 == pageCount || pageSetupChanged)) {
                processingSteps[index++] = ProcessingSteps.c;
            }

            processingSteps[index++] = ProcessingSteps.byte_;

            processingSteps[index++] = ProcessingSteps.try_;

        } else {
            if (shouldConvertPageArea()
                    && (0 == pageCount || pageSetupChanged)) {
                processingSteps[index++] = ProcessingSteps.c;
            }
            processingSteps[index++] = ProcessingSteps.byte_;
        }

        stepCount = index;
    }

    private void handlePageSetup(IFCMPageAttributes fcmPageAttr)
            throws IOException {

        RTFPageSetupInfo sectionPageSetup = getPageSetupInfo(fcmPageAttr);

        // The first page initialises the document's setup through do__2. Later pages choose
        // between if__2, bG and bo, or make no call at all.
        if (0 == pageCount) {
            pageSetup.a(sectionPageSetup);

            document.do__2(sectionPageSetup);

        } else if (shouldSeparateReportArea()) {

            // In separated mode, a page following a report header, when the modeller reports no
            // bit 4, gets if__2. Otherwise bG runs with page breaks on, unless the flags other
            // than 1 and 2 equal exactly 8. For example, 9 & ~3 = 8 skips it.
            if (LMSectionType.LMST_REPORTHEADER == currentSectionType
                    && (sectionFlags & 4) == 0) {
                document.if__2(sectionPageSetup);

            } else if (pageBreaksEnabled && (sectionFlags & ~3) != 8) {
                document.bG();
            }
        } else if (!sectionPageSetup.equals(document.bK())) {
            document.if__2(sectionPageSetup);

        } else if (pageBreaksEnabled) {

            document.bG();

        } else {

            document.bo();
        }

        // Stored even when no call was made, so the line emitters measure positions against this
        // page's setup.
        pageSetup.a(sectionPageSetup);
        // The first line of the new page must not emit the document.bo() separator.
        newParagraph = true;
    }

    private void endPage() throws IOException {

        document.bu();
    }

    private void runProcessingSteps() throws IOException {
        boolean saveNewParagraph;
        for (int i = 0; i < stepCount; i++) {

            currentStep = processingSteps[i];

            // The step's a() value selects the handler. Any value outside 1 to 4 trips the
            // assertion, and the loop then continues.
            switch (currentStep.a()) {

            case 1:
                processReportHeader();
                break;

            case 2:
                // With page-area conversion on, the header/footer pass sets newParagraph itself,
                // so the earlier value is restored afterwards. This leaves the body's first-line
                // handling unaffected.
                saveNewParagraph = newParagraph;
                processPageHeaderFooter();
                if (shouldConvertPageArea())
                    newParagraph = saveNewParagraph;
                break;

            case 3:
                processPageBody();
                break;

            case 4:
                processReportFooter();
                break;

            default:
                CrystalAssert.ASSERT(false);
            }
        }
    }

    private void processReportHeader() throws IOException {
        final ILMPageLineCollection reportHeader = lineModeller
                .getAreaContents(LMAreaType.LMReportHeader);

        if (reportHeader == null) {
            return;
        }

        // Counting also emits each line, so the header content is written even when the setup call
        // below is skipped.
        final int numLines = countVisibleLines(reportHeader);

        if (numLines > 0) {
            currentSectionType = LMSectionType.LMST_REPORTHEADER;

            // if__2 is applied with the current setup only when the modeller's flags include bits
            // other than 4.
            if (0 != (sectionFlags & ~4)) {
                document.if__2(pageSetup);
            }
        }
    }

    private void processPageHeaderFooter() throws IOException {

        int numLines = 0;

        final ILMPageLineCollection pageHeader = lineModeller
                .getAreaContents(LMAreaType.LMPageHeader);

        if (null != pageHeader) {
            // The header lines are emitted between bJ and bF, and newParagraph is reset so the
            // first header line makes no bo() call. The footer below uses the bm/bl pair the same
            // way.
            document.bJ();
            newParagraph = true;

            numLines = countVisibleLines(pageHeader);

            document.bF();

            if (numLines > 0) {
                currentSectionType = LMSectionType.LMST_PAGEHEADER;
            }
        }

        final ILMPageLineCollection pageFooter = lineModeller
                .getAreaContents(LMAreaType.LMPageFooter);

        if (null != pageFooter) {

            document.bm();

            newParagraph = true;
            numLines = countVisibleLines(pageFooter);

            document.bl();

            if (numLines > 0) {
                currentSectionType = LMSectionType.LMST_PAGEFOOTER;
            }
        }
    }

    private void processPageBody() throws IOException {
        final ILMPageLineCollection pageBody = lineModeller.getPageContents();
        int numLines;

        // countVisibleLines returns 0 for a null collection, so a page without body content leaves
        // currentSectionType unchanged.
        numLines = countVisibleLines(pageBody);

        if (numLines > 0) {
            currentSectionType = LMSectionType.LMST_PAGEBODY;
        }
    }

    private void processReportFooter() throws IOException {
        final ILMPageLineCollection reportFooter = lineModeller
                .getAreaContents(LMAreaType.LMReportFooter);

        // In separated mode, the first report-footer pass per job reapplies the document's current
        // setup through if__2 and emits empty header and footer brackets.
        if (shouldSeparateReportArea() && !reportFooterDone) {
            document.if__2(document.bK());

            document.bJ();
            document.bF();
            document.bm();
            document.bl();

            reportFooterDone = true;
        }

        if (countVisibleLines(reportFooter) > 0) {
            currentSectionType = LMSectionType.LMST_REPORTFOOTER;
        }
    }

    /**
     * Returns the number of lines that hold objects, emitting every line as it goes. For example,
     * five lines of which two are empty return 3, and the two empty lines go through
     * processSpacerLine.
     */
    private int countVisibleLines(ILMPageLineCollection pageLines)
            throws IOException {

        if (pageLines == null) {
            return 0;
        }
        int lineCount = pageLines.getLineCount();
        ILMPageLine pageLine = null;
        int numLines = 0;
        int i;
        boolean spacerLine;

        for (i = 0; i < lineCount; i++) {
            pageLine = pageLines.getLineByIndex(i);

            spacerLine = processLine(pageLine);

            if (!spacerLine) {
                numLines++;
            }
        }

        return numLines;
    }

    private boolean processLine(ILMPageLine line) throws IOException {
        int objectCount = line.getObjectCount();

        // An object-less line is a spacer. It only adjusts height and never counts as visible.
        if (objectCount == 0) {
            processSpacerLine(line);
            return true;
        }

        // beginLine's return value is ignored here.
        beginLine(line);

        ILMObject objectBlankParaTest = null;
        TwipRect test;
        AlignmentType align;
        int offset;
        for (int i = 0; i < objectCount; i++) {
            objectBlankParaTest = line.getObjectByIndex(i);
            test = objectBlankParaTest.getObjectBounds();
            align = objectBlankParaTest.getObjectAlignment();
            // The object's left edge is measured from pageSetup.int_. A positive offset, or a
            // non-graphic object that is not left-aligned, gets document.by() before its content,
            // while a left-aligned text object at or before that point gets none.
            offset = test.for_ - pageSetup.int_;

            if (offset > 0
                    || (!(objectBlankParaTest instanceof ILMGraphicObject)
                            && offset <= 0 && align != AlignmentType.left)) {

                document.by();
            }

            processObject(objectBlankParaTest);
        }

        return false;
    }

    private void processObject(ILMObject object) throws IOException {
        IFCMObjectInfo inner = object.getIFCMObject();

        // Suppressed objects reach this point because the modeller is configured with
        // IncludeSuppressedObjects, and they are dropped here without output.
        if (object.isSuppressed()) {
            return;
        }

        if (object instanceof ILMGraphicObject) {
            IFCMGraphicObject graphic = ((ILMGraphicObject) object)
                    .getGraphicObject();
            graphicProcessor.a(graphic, object);
            return;
        }

        boolean setHyperLink = false;
        String hyperlinkText = null;

        if (inner instanceof IFCMReportObject) {
            hyperlinkText = ((IFCMReportObject) inner).getHyperlinkText();
        }

        // A non-empty hyperlink opens with bq().a before the text and closes with bq().char_()
        // after it. Null and empty strings add neither call.
        if (hyperlinkText != null && hyperlinkText.length() > 0) {
            document.bq().a(hyperlinkText);
            setHyperLink = true;
        }

        ColourValue backgroundColour = object.getBackgroundColour();

        Color backColor = null;
        boolean useBkTemp = false;

        if (backgroundColour != null)
            backColor = backgroundColour.getColor();

        // Background colour is applied only when useBackgroundColour is set and the object's
        // colour resolves to a non-null Color. The matching bq().case_() then follows the text.
        if (useBackgroundColour && backColor != null) {
            document.bq().if__3(backColor);
            textProcessor.a(backColor);
            useBkTemp = true;
        }

        // Only rich text objects carry a text line. Any other non-graphic type trips the assertion
        // and emits nothing.
        if ((object instanceof ILMRichTextObject) == false) {
            CrystalAssert.ASSERT(false,
                    "RTFE expects rich text or graphic object");
            return;
        }

        ILMRichTextObject rtfObject = (ILMRichTextObject) object;
        IFCMTextLine fcmTextLine = rtfObject.getTextLine();

        IFCMTextElement fcmTextElement = null;
        boolean newLinePending = false;
        int count = fcmTextLine.getElementCount();

        for (int i = 0; i < count; i++) {
            fcmTextElement = fcmTextLine.getTextElementByIndex(i);
            // Each element is handed over in order with newLinePending false, because nothing in
            // this loop changes it.
            textProcessor.a(fcmTextElement, newLinePending);
        }

        if (setHyperLink) {
            document.bq().char_();
        }

        if (useBkTemp) {
            document.bq().case_();
        }
    }

    // Spacer lines lower than the limit are accumulated and added to the next text line.
    private void processSpacerLine(ILMPageLine line) throws IOException {
        int height = line.getLineHeight();
        ColourValue background = line.getBackgroundColour();
        Color color = background == null ? null : background.getColor();

        // For example, with pending 30 and a spacer of 50, the sum 80 is below 100, so pending
        // becomes 80 and nothing is emitted.
        if ((height + pendingLineHeight) < lineHeightLimit) {
            pendingLineHeight += height;
            return;
        }

        if (!newParagraph) {
            document.bo();
        } else {
            newParagraph = false;
        }

        // The paragraph height is this spacer's own height. Any pending sum is left untouched for
        // the next text line.
        RTFParagraphFormatState paragraphFormat = document.bp();

        document.bq().goto_();

        paragraphFormat.for__2(height);

        if (null != color) {
            paragraphFormat.a(color);
        }

        // The text processor receives the line's colour even when it is null.
        textProcessor.if_(color);
    }

    private boolean beginLine(ILMPageLine line) throws IOException {
        boolean newParagraphDone = false;

        // Every line after the first in a block is preceded by document.bo(). The method returns
        // true when that call was made.
        if (!newParagraph) {
            document.bo();
            newParagraphDone = true;
        } else {
            newParagraph = false;
        }

        RTFParagraphFormatState paragraphFormat = document.bp();
        ColourValue background = line.getBackgroundColour();
        // Lines without their own background fall back to RTFDefaults.for_, so paragraph and text
        // processor always receive a colour.
        Color color = background != null ? background.getColor()
                : RTFDefaults.for_;

        paragraphFormat.a(color);
        textProcessor.if_(color);

        boolean graphicObjectsPresent = false;

        int numObjects = line.getObjectCount();
        int height = line.getLineHeight();

        if (numObjects > 0) {
            ILMObject obj = null;
            for (int i = 0; i < numObjects; i++) {
                obj = line.getObjectByIndex(i);
                if (obj instanceof ILMGraphicObject) {
                    graphicObjectsPresent = true;
                    break;
                }
            }
        }
        // A line holding any graphic gets int__2() instead of a fixed height. Only text-only lines
        // absorb the pending spacer height. For example, a 240 line with 80 pending is set to 320.
        if (graphicObjectsPresent) {

            paragraphFormat.int__2();
        } else {
            if (pendingLineHeight > 0) {
                height += pendingLineHeight;
                pendingLineHeight = 0;
            }
            paragraphFormat.for__2(height);
        }

        // Pending height is still set here only when the line held graphics. It is then passed
        // separately through if__2 and cleared, and it is always below the limit because
        // processSpacerLine only accumulates sums under 100.
        if (pendingLineHeight > 0) {
            CrystalAssert.ASSERT(pendingLineHeight < lineHeightLimit);
            paragraphFormat.if__2(pendingLineHeight);
            pendingLineHeight = 0;
        }

        document.bq().goto_();

        if (numObjects == 0) {
            return newParagraphDone;
        }

        List<TabStop> tabStops = new ArrayList<TabStop>();

        collectTabStops(line, tabStops);

        // A line whose tab stops all fell at or before the origin gets no style and no tab stops.
        if (0 == tabStops.size()) {

            return newParagraphDone;
        }

        // During step c, the tab stops are also matched against the stylesheet. An unnamed style
        // is created and given these stops when no existing style matches them.
        if (ProcessingSteps.c == currentStep) {
            RTFStyleSheet styleSheet = document.bE();
            RTFStyle style = null;

            style = styleSheet.a(tabStops);

            if (null == style) {
                style = styleSheet.a((String) null);
                style.a(tabStops);
            }

            paragraphFormat.a(style);
        }

        paragraphFormat.a(tabStops);

        return newParagraphDone;
    }

    /**
     * Builds tab stops in object order, measured from pageSetup.int_. An object with its own tab
     * stops gets a left tab at its start plus one for each inner stop. An object without them gets
     * one tab shifted by its alignment ordinal. Stops at or before the origin are dropped.
     */
    private void collectTabStops(ILMPageLine line, List<TabStop> tabStops) {
        int numObjects = line.getObjectCount();
        ILMObject object = null;
        int objectStart;
        int objectEnd;
        int tabStopCount = 0;
        int tabStopOffset = 0;
        int newTabOffset = 0;
        for (int i = 0; i < numObjects; i++) {
            object = line.getObjectByIndex(i);
            AlignmentType alignType = object.getObjectAlignment();
            objectStart = object.getObjectBounds().try_();
            objectEnd = object.getObjectBounds().int_();

            tabStopCount = 0;
            if (object instanceof ILMRichTextObject) {
                tabStopCount = ((ILMRichTextObject) object).getTabStopCount();

            }

            // This is the object's width, the span that the alignment shift is taken from.
            int tabPosition = objectEnd - objectStart;

            int alignmentOffset = objectStart - pageSetup.int_;

            AlignmentType alignmentTabStop;
            if (0 == tabStopCount) {
                alignmentTabStop = alignType;
                // The shift is the full width for ordinal 2 and three quarters of it for ordinal
                // 3. For example, ordinal 1 with start 1440, origin 720 and width 2000 gives 720 +
                // 1000 = 1720, and ordinal 3 gives 720 + 1500 = 2220. Other ordinals keep the left
                // edge.
                switch (alignType.ordinal()) {
                case 1:
                    alignmentOffset += (tabPosition / 2);
                    break;
                case 2:
                    alignmentOffset += tabPosition;
                    break;
                case 3:
                    alignmentOffset += (int) (tabPosition * 0.75);
                    break;
                default:
                    break;
                }
            } else {

                alignmentTabStop = AlignmentType.left;
            }

            TabStop alignmentTab = new TabStop(alignmentOffset, RTFHelpers
                    .a(alignmentTabStop), TabStop.LEAD_NONE);

            if (alignmentOffset > 0)
                tabStops.add(alignmentTab);

            // Inner tab offsets are relative to the object's start. For example, start 1440,
            // origin 720 and inner offset 500 give a stop at 1220.
            tabStopOffset = objectStart - pageSetup.int_;
            AlignmentType inner_alignType;
            int offset;
            for (int j = 0; j < tabStopCount; j++) {
                inner_alignType = ((ILMRichTextObject) object)
                        .getTabStopAlignmentByIndex(j);
                offset = ((ILMRichTextObject) object)
                        .getTabStopOffsetByIndex(j);

                newTabOffset = tabStopOffset + offset;

                if (newTabOffset > 0)
                    tabStops.add(new TabStop(newTabOffset, RTFHelpers
                            .a(inner_alignType), TabStop.LEAD_NONE));
            }
        }
    }

    /**
     * Bits 1 and 2 request the page area, and bit 1 is cleared again on later unchanged pages when
     * converting. Bits 4 and 8 request the report area and its separation.
     */
    private int computeExportFlags(boolean pageSetupChanged) {
        int flags = 0;

        if (shouldExportPageArea()) {
            flags |= 1;

            if (shouldConvertPageArea()) {

                if (pageSetupChanged || 0 == pageCount) {
                    flags |= 2;
                } else {
                    flags &= ~1;
                }
            }
        }

        if (shouldExportReportArea()) {
            flags |= 4;

            if (shouldSeparateReportArea()) {
                flags |= 8;
            }
        }

        return flags;
    }

    private boolean needsNewPageSetup(IFCMPageAttributes fcmPageAttr) {

        // The first page never counts as a change here, because handlePageSetup already sets it up
        // in full.
        if (pageCount == 0) {
            return false;
        }

        // A page following a report header whose modeller flags lacked bit 4 always gets a new
        // setup.
        if (currentSectionType == LMSectionType.LMST_REPORTHEADER
                && (sectionFlags & 4) == 0) {
            return true;
        }

        // A fresh setup is built from the page and compared with the document's current one
        // through equals.
        return !getPageSetupInfo(fcmPageAttr).equals(document.bK());
    }

    private RTFPageSetupInfo lastPageSetup = null;

    private RTFPageSetupInfo getPageSetupInfo(IFCMPageAttributes fcmPageAttr) {
        TwipSize pageSize = fcmPageAttr.getFullSize();
        int leftMargin = fcmPageAttr.getPageMargins().getLeft();
        int rightMargin = fcmPageAttr.getPageMargins().getRight();
        int topMargin = fcmPageAttr.getPageMargins().getTop();
        int bottomMargin = fcmPageAttr.getPageMargins().getBottom();

        boolean landscape = false;
        if (printerInfo != null)
            landscape = printerInfo.getPageOrientation() == PageOrientationType.landscape;

        // A new object is built on every call and also kept in lastPageSetup. Landscape is true
        // only when printer info exists and reports landscape orientation.
        lastPageSetup = new RTFPageSetupInfo(pageSize.getWidth(), pageSize
                .getHeight(), leftMargin, rightMargin, topMargin,
                bottomMargin, landscape);
        return lastPageSetup;
    }

    // Section bits: 1 page header, 2 page footer, 4 report header, 8 report footer.
    private void collectSectionFlags(IFCMObjectContents page) {
        // Only direct children that are sections contribute, and section types outside the four
        // listed add no bit.
        sectionFlags = 0;
        IFCMSection section = null;
        LMSectionType sectionType;
        for (IFCMObjectInfo child : page.getChildObjects()) {

            if (child instanceof IFCMSection == false) {
                continue;
            }

            section = (IFCMSection) child;
            sectionType = LMSectionType.fromAreaPairKind(section
                    .getSectionType(), section.isHeader());

            switch (sectionType) {

            case LMST_PAGEHEADER:
                sectionFlags |= 1;
                break;

            case LMST_PAGEFOOTER:
                sectionFlags |= 2;
                break;

            case LMST_REPORTHEADER:
                sectionFlags |= 4;
                break;

            case LMST_REPORTFOOTER:
                sectionFlags |= 8;
                break;

            default:
                break;
            }
        }
    }
}
