package com.torvevia.priterio.viewer.core;

import com.dranetor.Utilities.Twips;
import com.dranetor.sdk.occa.report.reportsource.IRequestContext;
import com.dranetor.sdk.occa.report.reportsource.ISubreportRequestContext;
import com.dranetor.sdk.occa.report.reportsource.ITotallerNodeID;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Iterator;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PrinterName;

/**
 * ReportPagePrinter is responsible for printing a report.
 */
public class ReportPagePrinter implements Pageable, Printable, RecordObserver, Stoppable
{

    // internal scale used in the Pageable and Printable implementations to convert
    // between twips and java units
    private final int pixelScale = 20;

    /**
     * Prints a report as one continuous run of pages. With contexts set, the run covers their
     * documents in order, and page numbers are absolute across all of them.
     */
    private ReportDocument document;
    private PrintObserver observer;
    private ReportDocument currentDocument;
    /**
     * The absolute page number minus this offset gives the page number inside currentDocument.
     */
    private int pageOffset; // current page offset for currentDocument wrt top document
    private volatile boolean cancelled;

    private final PrinterJob printerJob;

    private PageFormat pageFormat = null; // only used during printing

    /** paper used for printing; may be null */
    private Paper paper;
    /**
     * While set, initJob starts from the first context's document instead of the top document.
     * Each run consumes the iterator, so set contexts again before another run.
     */
    private Iterator contextIterator = null;

    public ReportPagePrinter() {
        this(PrinterJob.getPrinterJob());
    }

    public ReportPagePrinter(PrinterJob theJob) {
        printerJob = theJob;
        assert printerJob != null;
    }

    public String getPrinterName() {
        return getPrinterNameFor(printerJob.getPrintService());
    }

    private String getPrinterNameFor(PrintService printService) {
        if (printService == null) {
            return null;
        }

        PrinterName printerName = printService.getAttribute(PrinterName.class);
        if (printerName == null) {
            return null;
        }

        return printerName.getValue();
    }

    public void setPrinterName(String printerName) throws PrinterException {
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PAGEABLE, null/*all attributes*/);
        for (int i = 0; i < printServices.length; i++) {
            // A null name selects the first service able to print Pageable; matching ignores case.
            // If nothing matches, including when no services exist, PrinterException is thrown.
            if (printerName == null || printerName.equalsIgnoreCase(getPrinterNameFor(printServices[i]))) {
                printerJob.setPrintService(printServices[i]);
                return;
            }
        }
        throw new PrinterException("No printer named \"" + printerName + "\" could be found.");
    }

    /**
     * Print the page without any user interaction using the specified paper
     * and printer attributes.
     */
    public void print(ReportDocument doc, String jobName, int copies, Paper p,
            javax.print.attribute.PrintRequestAttributeSet attributes, PrintObserver observer)
            throws PrinterException {
        // initialize new one
        initJob(doc, jobName, observer);
        printerJob.setCopies(copies);
        // A null paper makes each page use the paper of the validated page format.
        this.paper = p; // setup the paper to use internally

        // and print...
        printerJob.print(attributes);
    }

    /**
     * Prints on the job's default paper with margins removed. A default page that is wider than
     * tall in portrait is stored portrait-shaped with landscape orientation. Only the paper
     * reaches the job, through getPageFormat.
     */
    public void print(ReportDocument doc, String jobName, PrintObserver observer) throws PrinterException {

        // initialize new one
        initJob(doc, jobName, observer);

        // and setup custom paper from the default page
        try {
            pageFormat = this.printerJob.defaultPage();
            Paper customPaper = new Paper();
            if ((pageFormat.getHeight() < pageFormat.getWidth()) &&
                    pageFormat.getOrientation() == PageFormat.PORTRAIT) {
                customPaper.setSize(pageFormat.getHeight(), pageFormat.getWidth()); // paper width and height including margins
                customPaper.setImageableArea(0, 0, pageFormat.getHeight(), pageFormat.getWidth()); // ignore margins
                pageFormat.setOrientation(PageFormat.LANDSCAPE);
            } else {
                customPaper.setSize(pageFormat.getWidth(), pageFormat.getHeight()); // paper width and height including margins
                customPaper.setImageableArea(0, 0, pageFormat.getWidth(), pageFormat.getHeight()); // ignore margins
            }
            pageFormat.setPaper(customPaper);
            this.paper = customPaper; // only used by ReportPagePrinter internally
            printerJob.print();
        } finally {
            // Cleared even when printing throws.
            pageFormat = null;
        }
    }

    /**
     * Sizes the paper from the first page. The page dialog is shown only when the printer's
     * default paper differs from it by 1% or more. Cancelling either dialog returns without
     * printing and without an exception.
     */
    public void printInteractively(ReportDocument doc, String jobName, PrintObserver observer)
            throws PrinterException {

        // initialize new one
        initJob(doc, jobName, observer);

        // find first page (i.e. page in first document) and its target paper size
        int[] docPageN = new int[1];
        int[] pageStatus = new int[1];
        ReportPage page = findPage(1, docPageN, pageStatus);
        if (page == null) {
            return; // aborted / or empty page document?
        }
        this.paper = createPaper(page);

        if (!isSamePaperSize(printerJob.defaultPage().getPaper(), paper)) {
            PageFormat defaultPageFormat = createDefaultPageFormat(page);
            PageFormat pageFormatFromDialog = printerJob.pageDialog(defaultPageFormat);
            // pageDialog returns its argument unchanged when the user cancels.
            if (pageFormatFromDialog == defaultPageFormat) { // cancelled
                return;
            }
            // use new paper format (orientation is set for each page)
            this.paper = pageFormatFromDialog.getPaper();
        }

        // show the print dialog
        if (!printerJob.printDialog()) {
            return; // cancelled
        } else {
            printerJob.print(); // and do the printing
        }
    }

    /***********************************************************************
     * private print methods
     **********************************************************************
     */
    private void initJob(ReportDocument doc, String jobName, PrintObserver printObserver) {
        document = doc;
        observer = printObserver;

        // reset counters
        currentDocument = contextIterator == null ? document : nextDocument();
        pageOffset = 0;

        // set job parameters
        if (jobName == null) {
            // With no name and no report title, the job keeps its current name.
            jobName = document.getReportTitle();
        }
        if (jobName != null) {
            printerJob.setJobName(jobName);
        }

        // reset cancellation
        cancelled = false;

        // tell printerJob that we will do the printing
        printerJob.setPageable(this/*ie don't use setPrintable*/);
    }

    private Paper paperForMedia(PrintRequestAttributeSet attributes) {
        if (attributes == null) {
            return null;
        }

        Media media = (Media) attributes.get(Media.class);
        if (!(media instanceof MediaSizeName)) {
            return null;
        }

        MediaSize mediaSize = MediaSize.getMediaSizeForName((MediaSizeName) media);
        if (mediaSize == null) {
            return null;
        }

        double mediaWidth = Math.min(mediaSize.getX(MediaSize.INCH), mediaSize.getY(MediaSize.INCH)) * 72.0f;
        double mediaHeight = Math.max(mediaSize.getX(MediaSize.INCH), mediaSize.getY(MediaSize.INCH)) * 72.0f;
        Paper paper = new Paper();
        paper.setSize(mediaWidth, mediaHeight);
        paper.setImageableArea(0, 0, mediaWidth, mediaHeight);

        return paper;
    }

    /**
     * Find the page with the given Page Number
     *
     * @param absolutePageN
     * @param pageN array var: page number is set here
     * @param pageStatus array var: status of page is set here
     * @return the page
     */
    private ReportPage findPage(int absolutePageN, int[] pageN, int[] pageStatus) {
        if (cancelled) {
            printerJob.cancel();
            return null;
        }

        ReportPage page = null;
        while (currentDocument != null && page == null) {
            page = currentDocument.findPrintedPage(this, absolutePageN - pageOffset, pageN, pageStatus);
            if (page == null) {
                // no more pages in this document? go to next
                currentDocument = nextDocument();
                pageOffset = absolutePageN - 1;
            }
        }

        if (page == null) {
            return null;
        }

        if (page.wasCancelled()) {
            cancelled = true;
            printerJob.cancel();
            return null; // cancelled
        }

        // report real pages only
        if (pageStatus[0] == 0) {
            observer.printingPage(pageN[0], currentDocument.getLastPageN(), currentDocument.isLastPageNKnown());
        }

        return page;
    }

    /** Creates a paper for the given page */
    private Paper createPaper(ReportPage page) {
        Paper customPaper = new Paper();
        int pageWidth = page.getPageWidth() / pixelScale;
        int pageHeight = page.getPageHeight() / pixelScale;

        customPaper.setSize(pageWidth, pageHeight); // paper width and height including margins
        customPaper.setImageableArea(0, 0, pageWidth, pageHeight); // ignore margins
        return customPaper;
    }

    /** checks the two given papers for similarity */
    private boolean isSamePaperSize(Paper paper1, Paper paper2) {
        double minSide1 = Math.min(paper1.getWidth(), paper1.getHeight());
        double maxSide1 = Math.max(paper1.getWidth(), paper1.getHeight());
        double minSide2 = Math.min(paper2.getWidth(), paper2.getHeight());
        double maxSide2 = Math.max(paper2.getWidth(), paper2.getHeight());
        return minSide1 > 0 && maxSide1 > 0
                && Math.abs(minSide1 - minSide2) / minSide1 < 1e-2 && Math.abs(maxSide1 - maxSide2) / maxSide1 < 1e-2;
    }

    /** Creates the default pageFormat for the given page */
    private PageFormat createDefaultPageFormat(ReportPage page) {
        return createPageFormat(page, null);
    }

    /**
     * Creates a pageformat for the given page
     *
     * If a non-null paper is given, then that paper is used, otherwise a default paper is created
     */
    private PageFormat createPageFormat(ReportPage page, Paper customPaper) {
        if (customPaper == null) {
            customPaper = createPaper(page);
        }
        PageFormat pageFormat = new PageFormat();
        pageFormat.setPaper(customPaper);
        pageFormat.setOrientation(page.isPortraitOrientation() ? PageFormat.PORTRAIT : PageFormat.LANDSCAPE);
        return pageFormat;
    }

    /***********************************************************************
     * Pageable implemenation
     **********************************************************************
     */
    public int getNumberOfPages() {
        return UNKNOWN_NUMBER_OF_PAGES;
    }

    /**
     * Return the format of the given page (pageIndex is zero-based)
     */
    public PageFormat getPageFormat(int pageIndex) {

        ReportPage page = findPage(pageIndex + 1, new int[1], new int[1]);
        if (page != null) {
            return createPageFormat(page, paper);
        }

        // no page: fall back to the default page format
        return printerJob.defaultPage();
    }

    public Printable getPrintable(int pageIndex) {
        return this;
    }

    /***********************************************************************
     * Printable implemenation
     **********************************************************************
     */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {

        //
        // retrieve page data (also in TWIPS units)
        //

        int pageN = pageIndex + 1; // internally, pages start at 1, but java printing uses 0-based pages

        // find page with the given Page Number
        int[] docPageN = new int[1];
        int[] pageStatus = new int[1];
        ReportPage page = findPage(pageN, docPageN, pageStatus);
        // A cancelled search also returns null, so the flag is checked first to abort the job
        // rather than end it as if no pages remained.
        if (cancelled) {
            throw new PrinterAbortException();
        }
        if (page == null) {
            return NO_SUCH_PAGE; // abandon search
        }

        // find out page size
        Dimension pageTwipSize = new Dimension(page.getPageWidth(), page.getPageHeight());
        // A page with zero width or height ends the job.
        if ((pageTwipSize.width == 0) || (pageTwipSize.height == 0)) {
            return NO_SUCH_PAGE; // abandon search
        }

        // update pageformat
        PageFormat fixedPageFormat = printerJob.validatePage(pageFormat);

        // determine additional margins
        Insets pageAdditionalMargins = page.getPageMargins();

        // find paper size, insets, ...
        Paper paper = this.paper == null ? fixedPageFormat.getPaper() : this.paper;
        Dimension paperSize, paperPrintSize;
        Insets paperTrimSizes;
        paperSize = new Dimension((int) paper.getWidth() * pixelScale, (int) paper.getHeight() * pixelScale);
        paperPrintSize = new Dimension((int) paper.getImageableWidth() * pixelScale, (int) paper.getImageableHeight()
                * pixelScale);
        int paperLeftTrim = (int) paper.getImageableX() * pixelScale;
        int paperTopTrim = (int) paper.getImageableY() * pixelScale;
        paperTrimSizes = new Insets(paperTopTrim, paperLeftTrim, paperSize.height - paperPrintSize.height
                - paperTopTrim, paperSize.width - paperPrintSize.width - paperLeftTrim);

        // For landscape pages width and height swap, and the trims rotate: the top becomes the old
        // right, the left the old top, and so on.
        if (!page.isPortraitOrientation()) {
            paperSize.setSize(paperSize.getHeight(), paperSize.getWidth());
            paperPrintSize.setSize(paperPrintSize.getHeight(), paperPrintSize.getWidth());
            paperTrimSizes = new Insets(paperTrimSizes.right, paperTrimSizes.top, paperTrimSizes.left,
                    paperTrimSizes.bottom);
        }

        // check boundaries
        if ((paperTrimSizes.left + paperPrintSize.width > paperSize.getWidth())
                || (paperTrimSizes.top + paperPrintSize.height > paperSize.getHeight())) {
            return NO_SUCH_PAGE; // abandon the print
        }

        // layout options
        PrintAlgorithm.PrintLayoutOption layoutOptions = new PrintAlgorithm.PrintLayoutOption();
        layoutOptions.scaling = 3;
        layoutOptions.center = true;

        // use static util to calculate new offset
        PrintAlgorithm.PrintLayoutInfo layoutInfo = new PrintAlgorithm.PrintLayoutInfo();
        PrintAlgorithm.CSCalculatePrintLayoutInfo(paperSize, paperTrimSizes, pageTwipSize, pageAdditionalMargins,
                layoutOptions, layoutInfo);

        // temporary Twips metrics for the print method below
        Twips twipMetrics = new Twips(graphics);
        new Point(0, 0);
        // Zoom is a percentage; a scaling factor of 0.5 gives 50.
        twipMetrics.setZoomFactor((int) (layoutInfo.scalingFactor * 100));
        Point pageTwipOffset = layoutInfo.twipOrigin;

        // set up graphics parameters
        assert graphics instanceof Graphics2D;
        Graphics2D g = (Graphics2D) graphics;

        // set up modifications
        AffineTransform saveTransform = g.getTransform();
        // Undoes the internal scale of 20; a metric of 20 twips per pixel gives a factor of 1.0.
        double xfactor = twipMetrics.getNTwipsPerPixel() / (double) pixelScale;
        double yfactor = twipMetrics.getNTwipsPerPixel() / (double) pixelScale;

        // change scaling - transform will be reapplied below
        g.scale(xfactor, yfactor);

        // do it!
        try {
            page.print(g, twipMetrics, pageTwipOffset.x, pageTwipOffset.y, pageStatus[0]);

            // reinstate default paper transform
            g.setTransform(saveTransform);

            g.setColor(Color.white);
            g.fillOval(0, 0, 0, 0);

        } catch (ThreadDeath tdt) {
            throw tdt;
        } catch (Throwable t) {
            // report the problem and continue
            System.err.println("Problem:");
            t.printStackTrace();
        }

        return Printable.PAGE_EXISTS;
    }

    /***********************************************************************
     * RecordObserver implementation
     **********************************************************************
     */
    public String getObserverName() {
        return "ReportPrinter";
    }

    public void recordUpdate(RecordConsumer consumer) {
    }

    /***********************************************************************
     * Stoppable implementation
     **********************************************************************
     */
    public String getStoppableName() {
        return "ReportPrinter";
    }

    /**
     * Only sets the flag; the next page lookup cancels the job.
     */
    public void stop() {
        cancelled = true;
    }

    // subreport support

    public void setContexts(List contexts) {
        contextIterator = contexts == null ? null : contexts.iterator();
    }

    /**
     * Skips contexts whose document cannot be resolved; returns null when none remain or the last
     * one fails. Elements must be IRequestContext.
     */
    private ReportDocument nextDocument() {
        if (contextIterator == null || !contextIterator.hasNext()) {
            return null;
        }

        assert document != null;
        ReportDocument doc = null;
        do {
            Object nextContext = contextIterator.next();
            // get the document for the context (returns null if the document can't be found)
            doc = getDocumentForContext((IRequestContext) nextContext);
            assert doc != null : "ReportDocument from IRequestContext is null";
        // only return if we have a document ..
        }
        while (doc == null && contextIterator.hasNext());

        return doc;
    }

    /**
     * Resolves a context to a document. For subreports, first the subreport by name, page, offset
     * and record, then the drill-down group using the subreport's own node ID; an empty path is
     * used when there is no node ID. An unresolved subreport yields null.
     */
    private ReportDocument getDocumentForContext(IRequestContext requestContext) {
        ReportDocument context = document;

        // get the group
        ITotallerNodeID nodeID = requestContext.getTotallerNodeID();
        int[] groupPath = new int[0];
        if (nodeID != null && nodeID.getGroupPath() != null) {
            groupPath = nodeID.getGroupPath().toIntArray();
        }

        // for subreports, first find the direct subreport document, and then find the drill-down
        // i.e. the group within the subreport
        ISubreportRequestContext subreportContext = requestContext.getSubreportRequestContext();
        if (subreportContext != null) {
            SubreportID subreportID = new SubreportID(subreportContext.getSubreportName(), "", subreportContext.getPageNumber(),
                    groupPath, new Point(subreportContext.getXOffset(), subreportContext.getYOffset()),
                    0, subreportContext.getPrintRecordNumber(), document);
            context = document.getSubreportDocument(subreportID);
            if (context == null) {
                // skip to next one ..
                return null;
            }

            // get the new group info once descended into the subreport
            nodeID = subreportContext.getTotallerNodeID();
            groupPath = new int[0];
            if (nodeID != null && nodeID.getGroupPath() != null) {
                groupPath = nodeID.getGroupPath().toIntArray();
            }
        }

        // The group serves only as a key for the drill-down lookup; its empty name becomes "-".
        ReportGroup g = new ReportGroup("", groupPath, context);
        context = context.getDrillDownDocument(g);

        return context;
    }
}
