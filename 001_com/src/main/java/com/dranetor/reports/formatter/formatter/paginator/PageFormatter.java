/*
 * Paginates a report on top of an object formatter. A cache holds the page starts: the data
 * position where each vertical page begins, plus the horizontal pages of each. Moving to a page
 * seeks the object formatter to the nearest known start, then formats forward in cache-only mode;
 * each formatted page appends the start of the page after it, and the first page that formats as
 * complete fixes the last page number. formatPage serves a page from a five-entry formatted-page
 * cache or formats it with SinglePageFormatter. If the report needs a total page count that is
 * still unknown, it first formats through to the last page. currentPageStart, lastPageN (0 while
 * unknown), pageNBeforeLastPageBreak and pendingLastPage are shared by every navigation and
 * formatting method, and page 1 can also be painted into a thumbnail stored in the document
 * summary.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import com.torvevia.performancemonitoring.ProcessingTimerEvent;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalGraphicsUtil;
import com.dranetor.reports.common.DocumentSummaryInfo;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.LocalizableMessage;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.image.ImageQuantizer;
import com.dranetor.reports.common.image.MetafileEncoder;
import com.dranetor.reports.common.progress.JRCStatusKeys;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.IReportContextNode;
import com.dranetor.reports.dataengine.InvalidDataPositionException;
import com.dranetor.reports.dataengine.SectionInstance;
import com.dranetor.reports.dataengine.ViewContext;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.NavigationResult;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSection;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormattingResults;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportPartInfo;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SubreportObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one navigation cursor over the report; sub-report and drill-down formatters are separate
 * instances built from object formatters derived from this one's.
 */
public class PageFormatter extends PageFormatterBase implements IPageFormatter {
    private static final int PAGE_CACHE_SIZE = 5;
    /**
     * Thumbnail size in pixels; generateThumbnail uses the same numbers, 163 and 211, as literals.
     */
    private static final int THUMBNAIL_WIDTH = 163;
    private static final int THUMBNAIL_HEIGHT = 211;
    /**
     * Page starts indexed by page number, filled in order: the start of page n+1 is known only
     * once page n has been formatted.
     */
    private final PageStartCache pageStartCache;
    /**
     * Formatted pages looked up by page and horizontal page number; only pages formatted for
     * display are added.
     */
    private final FormattedPageCache formattedPageCache;
    /**
     * Null until the first navigation; formatCurrentPage throws while it is null, and getPageN
     * reports 0.
     */
    private IPageStartInfo currentPageStart;
    /**
     * Number of the last page whose formatting had a page break; getDisplayPageN adds one, so a
     * break on page 3 makes later pages display as 4.
     */
    private int pageNBeforeLastPageBreak;
    /**
     * 0 means the last page is not yet known; set by setLastPageN when a page formats as complete,
     * and put back to 0 if a reformat of that page is no longer complete.
     */
    private int lastPageN;
    private final boolean formatWidePages;
    /**
     * Passed to every SinglePageFormatter and to sub-report and drill-down formatters.
     */
    private boolean throwOnFormulaFailures;
    /**
     * Set by seekToPageStart when the data runs out at the page start, handed to the next
     * SinglePageFormatter, and cleared at the start of every seek.
     */
    private boolean pendingLastPage;
    private ReportPartsFormatter reportPartsFormatter;
    private final WorkerProgress workerProgress;
    /**
     * Thumbnail size in twips, set in the static block and used as the target of the thumbnail
     * scale.
     */
    private static final TwipSize thumbnailSize;

    /**
     * Uses the root view context, and through the next overload formats wide pages.
     */
    public static IPageFormatter createPageFormatter(IReportDefinition report) throws CrystalException {
        return createPageFormatter(report, ViewContext.ROOT_CONTEXT);
    }

    public static IPageFormatter createPageFormatter(IReportDefinition report, ViewContext viewContext) throws CrystalException {
        assert viewContext != null;
        return createPageFormatter(report, viewContext, true);
    }

    /**
     * Passes no object formatter, unlike the sub-report and drill-down paths, and leaves
     * throwOnFormulaFailures off.
     */
    public static IPageFormatter createPageFormatter(IReportDefinition report, ViewContext viewContext, boolean formatWidePages) throws CrystalException {
        return new PageFormatter(report, viewContext, null, formatWidePages, false);
    }

    public static IPageFormatter createPageFormatter(IReportDefinition report, ViewContext viewContext, PageFormatterInitOptions pageFormatterInitOptions) throws CrystalException {
        return new PageFormatter(report, viewContext, null, pageFormatterInitOptions.getIncludeHeaders(), pageFormatterInitOptions.getIncludeFooters());
    }

    /**
     * A supplied object formatter must not ignore paging; a null one passes the assertion.
     */
    private PageFormatter(IReportDefinition report, ViewContext viewContext, IObjectFormatter objectFormatter, boolean formatWidePages, boolean throwOnFormulaFailures) throws CrystalException {
        super(report, viewContext, objectFormatter, null);
        this.pageStartCache = new PageStartCache();
        this.currentPageStart = null;
        this.pageNBeforeLastPageBreak = 0;
        this.lastPageN = 0;
        this.reportPartsFormatter = null;
        this.formatWidePages = formatWidePages;
        this.throwOnFormulaFailures = throwOnFormulaFailures;
        ReportDocument reportDocument = report.getReportDocument();
        this.workerProgress = reportDocument.getWorkerProgress();
        reportDocument = report.getReportDocument();
        WorkerProgress workerProgress = reportDocument.getWorkerProgress();
        this.formattedPageCache = new FormattedPageCache(5, workerProgress.getOptimizationMonitor());
        CrystalAssert.ASSERT(null != objectFormatter ? !objectFormatter.isIgnoringPaging() : true, "PageFormatter's ObjectFormatter must NOT ignore paging!");
    }

    @Override
    public IFormattedPage formatPage(boolean cacheOnly) throws GeneralException {
        assert this.objectFormatter != null;
        if (null == this.currentPageStart) {
            this.firstPage();
        }

        IFormattedPage formattedPage = this.formattedPageCache.findPage(this.currentPageStart.getPageN(), this.currentPageStart.getHorizontalPageN());
        // A cached page is reused when only cached pages are wanted or when it was formatted with
        // everything it needs. Its flags are refreshed because lastPageN and the page-break count
        // may have changed since it was cached.
        if (null != formattedPage && (cacheOnly || !formattedPage.needsReformatting())) {
            if (logger.isInfoEnabled()) {
                logger.info("Page " + formattedPage.getPageIndex() + " retrieved.");
            }

            ((FormattedPage)formattedPage).setDirty(this.isLastPageKnown());
            ((FormattedPage)formattedPage).setSectionCount(this.getDisplayPageN());
            DefaultPageStartInfo cachedPageStart = this.currentPageStart.getMainPageStart();
            ((FormattedPage)formattedPage).setEndOfPage(cachedPageStart.hasHorizontalPages());
            ((FormattedPage)formattedPage).setLineCount(cachedPageStart.getPageIndex());
            return formattedPage;
        } else {
            if (logger.isInfoEnabled()) {
                logger.info("Generating Formatted Page (" + this.currentPageStart.getPageN() + ", " + this.currentPageStart.getHorizontalPageN() + ")");
            }

            // With cacheGeneratedValues false, the page is also added to the formatted-page cache.
            formattedPage = this.formatCurrentPage(false, cacheOnly);
            assert null != formattedPage;
            if (logger.isInfoEnabled()) {
                logger.info("Page " + formattedPage.getPageIndex() + " formatted.");
            }

            return formattedPage;
        }
    }

    @Override
    public boolean firstPage() throws GeneralException {
        // moveToPageN returns 0 when the seek fails, so this is true only when page 1 is reached.
        int returnedPageN = this.moveToPageN(1);
        CrystalAssert.ASSERT(returnedPageN <= 1, "Failed Assert: returnedPageN <= 1");
        return returnedPageN == 1;
    }

    @Override
    public boolean previousPage() throws GeneralException {
        // Moves to horizontal page 1 of the previous page; false on page 1 or when no page is
        // current.
        if (this.getPageN() > 1) {
            this.moveToPageN(this.getPageN() - 1);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean nextPage() throws GeneralException {
        if (null == this.currentPageStart) {
            return this.firstPage();
        } else {
            // moveToPageN clamps to the known last page, so a smaller result means there is no
            // next page: on last page 7, asking for 8 returns 7 and this gives false.
            int pageN = this.currentPageStart.getPageN() + 1;
            int returnedPageN = this.moveToPageN(pageN);
            CrystalAssert.ASSERT(returnedPageN <= pageN, "Failed Assert: returnedPageN <= pageN");
            return returnedPageN == pageN;
        }
    }

    @Override
    public boolean nextFormattedPage() throws GeneralException {
        if (null == this.currentPageStart) {
            return this.firstPage();
        } else {
            // Tries the next horizontal page; a smaller result means the current page has no more
            // horizontal pages, so it moves on to the next vertical page instead.
            int horizontalPageN = this.currentPageStart.getHorizontalPageN() + 1;
            int returnedHorizontalPageN = this.moveToHorizontalPage(horizontalPageN);
            CrystalAssert.ASSERT(returnedHorizontalPageN <= horizontalPageN, "Failed Assert: returnedHorizontalPageN <= horizontalPageN");
            return returnedHorizontalPageN < horizontalPageN ? this.nextPage() : true;
        }
    }

    @Override
    public int getPageN() {
        return null == this.currentPageStart ? 0 : this.currentPageStart.getPageN();
    }

    public int getHorizontalPageN() {
        return null == this.currentPageStart ? 0 : this.currentPageStart.getHorizontalPageN();
    }

    @Override
    public boolean isLastPageKnown() {
        return 0 != this.lastPageN;
    }

    @Override
    public int getDisplayPageN() {
        return this.pageNBeforeLastPageBreak + 1;
    }

    @Override
    public int moveToPageN(int pageN) throws GeneralException {
        // Only horizontal page 1 of the same page short-circuits; any other horizontal page goes
        // through a full move, which lands on horizontal page 1.
        return this.getPageN() == pageN && this.getHorizontalPageN() == 1 ? pageN : this.moveToPageInternal(pageN);
    }

    private int moveToPageInternal(int pageN) throws GeneralException {
        // Integer.MAX_VALUE is the request for the last page, made by moveToLastPage and the
        // total-page-count pass; after it the current-record status is cleared.
        boolean needToClearCurrentRecord = Integer.MAX_VALUE == pageN;
        // The going-to-page status lasts only for this move and is cleared in the finally block
        // whatever the outcome.
        this.workerProgress.setStatusVariable(JRCStatusKeys.GOING_TO_PAGE, Integer.valueOf(pageN));

        try {
            assert null != this.objectFormatter;

            if (logger.isInfoEnabled()) {
                logger.info("Moving to Page " + pageN);
            }

            // Seeds page 1 at DataPosition.START and resets the object formatter before the first
            // move.
            if (!this.pageStartCache.hasPages()) {
                this.resetToFirstPageStart();
            }

            // With the last page known as 12, a request for Integer.MAX_VALUE becomes a move to
            // 12.
            if (this.isLastPageKnown() && pageN > this.lastPageN) {
                pageN = this.lastPageN;
            }

            DefaultPageStartInfo pageStart = this.pageStartCache.findPage(pageN);
            assert null != pageStart;

            // Formatting can go on from the current page start when it lies between the nearest known start and the target.
            boolean backToSamePage = null != this.currentPageStart && this.currentPageStart.getPageN() < pageN && pageStart.getPageN() <= this.currentPageStart.getPageN();
            // A failed seek returns 0; callers compare the result with the page they asked for.
            if (!backToSamePage && !this.moveToPageStart(pageStart)) {
                return 0;
            }

            // Each pass formats the current page in cache-only mode with generated values cached,
            // which appends the next page start.
            while(this.currentPageStart.getPageN() < pageN) {
                // A complete page is the last one: the move restarts at that page, so the result
                // is smaller than asked. Asking for 10 when page 7 completes returns 7.
                if (this.formatCurrentPage(true, true).isComplete()) {
                    return this.moveToPageInternal(this.currentPageStart.getPageN());
                }

                // Present because the formatting pass just appended it whenever the page was not
                // complete.
                this.currentPageStart = this.pageStartCache.getPage(this.currentPageStart.getPageN() + 1);
                assert null != this.currentPageStart;
            }

            CrystalAssert.ASSERT(this.currentPageStart.getPageN() == pageN, "Failed Assert: currentPageStart.getPageN () == pageN");
            return pageN;
        } finally {
            if (needToClearCurrentRecord) {
                this.workerProgress.setStatusVariable(JRCStatusKeys.CURRENT_RECORD, null);
            }

            this.workerProgress.setStatusVariable(JRCStatusKeys.GOING_TO_PAGE, null);
        }
    }

    private int moveToHorizontalPage(int horizontalPageN) throws GeneralException {
        // Horizontal starts live on the main page start; the target is clamped to its horizontal
        // page count once that count is known.
        DefaultPageStartInfo pageStart = this.currentPageStart.getMainPageStart();
        if (pageStart.hasHorizontalPages() && horizontalPageN > pageStart.getHorizontalPageCount()) {
            horizontalPageN = pageStart.getHorizontalPageCount();
        }

        IPageStartInfo horizontalStart = pageStart.getPageStartInfo(horizontalPageN);
        // When the target is not behind the current horizontal page and the stored start is not
        // ahead of it, the current start is re-seeked rather than the stored one.
        boolean backToSamePage = this.currentPageStart.getHorizontalPageN() <= horizontalPageN && horizontalStart.getHorizontalPageN() <= this.currentPageStart.getHorizontalPageN();
        if (backToSamePage) {
            if (!this.moveToPageStart(this.currentPageStart)) {
                return 0;
            }
        } else if (!this.moveToPageStart(horizontalStart)) {
            return 0;
        }

        // Each pass formats in cache-only mode, which records the next horizontal start or the
        // count. Unlike the vertical loop, every step also re-seeks the object formatter to the
        // new start.
        while(this.currentPageStart.getHorizontalPageN() < horizontalPageN) {
            // A finalized page is the last horizontal page, so the move restarts there and returns
            // a smaller number than asked.
            if (this.formatCurrentPage(true, true).isFinalized()) {
                return this.moveToHorizontalPage(this.currentPageStart.getHorizontalPageN());
            }

            this.currentPageStart = this.currentPageStart.getMainPageStart().getHorizontalPage(this.currentPageStart.getHorizontalPageN() + 1);
            assert null != this.currentPageStart;

            if (!this.moveToPageStart(this.currentPageStart)) {
                return 0;
            }
        }

        CrystalAssert.ASSERT(this.currentPageStart.getHorizontalPageN() == horizontalPageN, "Failed Assert: currentPageStart.getHorizontalPageN () == horizontalPageN");
        return horizontalPageN;
    }

    @Override
    public IPageFormatter getSubreportPageFormatter(IFormattedSubreportObject subreport, boolean cacheValues) throws CrystalException {
        // Uses the data position stored on the formatted sub-report object.
        return this.getSubreportPageFormatter(subreport.getSubreportObject(), subreport.getDataPosition(true), cacheValues, this.formatWidePages);
    }

    @Override
    public IPageFormatter getSubreportPageFormatter(SubreportObject subreport, DataPosition pos, boolean cacheValues) throws CrystalException {
        return this.getSubreportPageFormatter(subreport, pos, cacheValues, this.formatWidePages);
    }

    @Override
    public IPageFormatter getSubreportPageFormatter(SubreportObject subreport, DataPosition pos, boolean cacheValues, boolean forWidePages) throws CrystalException {
        // A null sub-report or position throws NullPointerException.
        if (null != subreport && null != pos) {
            int page = this.getPageN();
            // Moves through the page holding the position and then back to the caller's page; when
            // no page was current (page 0) the cursor stays on the position's page.
            if (page != pos.getPageN()) {
                this.moveToPageN(pos.getPageN());
                if (page != 0) {
                    this.moveToPageN(page);
                }
            }

            // A position the object formatter cannot reach raises a GeneralException that wraps an
            // InvalidDataPositionException.
            if (!this.objectFormatter.seekPosition(pos)) {
                throw new GeneralException("JRC00002239", "", new InvalidDataPositionException("JRC00002240"));
            } else {
                IObjectFormatter subreportObjectFormatter = this.objectFormatter.getSubreportFormatter(subreport, cacheValues);
                // The child formats the sub-report's own definition in the root view context and
                // keeps this formatter's wide-page and formula-failure settings unless told
                // otherwise.
                return new PageFormatter(subreport.getSubreportDefinition(), ViewContext.ROOT_CONTEXT, subreportObjectFormatter, forWidePages, this.throwOnFormulaFailures);
            }
        } else {
            throw new NullPointerException();
        }
    }

    @Override
    public IPageFormatter getDrilldownPageFormatter(ViewContext drilldownViewContext) throws CrystalException {
        // Same report definition, new view context, with an object formatter created for that
        // view.
        IObjectFormatter elementFormatter = this.objectFormatter.createViewFormatter(drilldownViewContext);
        return new PageFormatter(this.reportDefinition, drilldownViewContext, elementFormatter, this.formatWidePages, this.throwOnFormulaFailures);
    }

    /**
     * Wraps the seek in the MOVING_TO_PAGE timer event and a worker hold. The hold is released
     * before cancellation is checked, and the timer event ends in every case.
     */
    boolean moveToPageStart(IPageStartInfo newPageStart) throws GeneralException {
        this.workerProgress.getEventTimer().startEvent(ProcessingTimerEvent.MOVING_TO_PAGE);

        try {
            boolean result = false;
            this.workerProgress.acquireHold();

            try {
                result = this.seekToPageStart(newPageStart);
            } finally {
                this.workerProgress.releaseHold();
            }

            this.workerProgress.checkCancelled();
            return result;
        } finally {
            this.workerProgress.getEventTimer().endEvent(ProcessingTimerEvent.MOVING_TO_PAGE);
        }
    }

    private boolean seekToPageStart(IPageStartInfo pageStart) throws GeneralException {
        // Every seek starts with no pending last page.
        this.pendingLastPage = false;
        if (pageStart.getPageN() == 1) {
            // Page 1 becomes current once its first section is reached: a read that fails (a logon refused)
            // leaves the current page as it was, so the next request moves to page 1 again.
            if (!this.objectFormatter.hasMorePages()) {
                // No pages left right at page 1 marks page 1 as the pending last page.
                this.pendingLastPage = true;
            }

            this.currentPageStart = pageStart;
            return true;
        } else {
            // Set before the seek, so the cursor points at the target start even when the seek
            // fails and false is returned.
            this.currentPageStart = pageStart;
            boolean ret = true;
            DataPosition currentReportPosition = this.currentPageStart.getDataPosition();
            if (!this.objectFormatter.seekPosition(currentReportPosition)) {
                ret = false;
            } else {
                DataPosition lastMovedReportPosition;
                // Reads the position after each step; once its page number reaches the target's,
                // the seek succeeds. Otherwise it continues while hasRoomOnPage returns true.
                do {
                    lastMovedReportPosition = this.objectFormatter.getCurrentPosition();
                    if (lastMovedReportPosition.getPageN() >= this.currentPageStart.getPageN()) {
                        return ret;
                    }
                } while(this.objectFormatter.hasRoomOnPage());

                // Running out of records just before the known last page still lands on that page.
                if (this.isLastPageKnown() && lastMovedReportPosition.getPageN() == this.lastPageN - 1 && this.formatInfo.needsTotalPageCount()) {
                    // Example: with the last page known as 9 and a total page count needed, data
                    // running out on page 8 while seeking page 9 still succeeds, with page 9
                    // pending as last. Anything else that runs out fails.
                    this.pendingLastPage = true;
                } else {
                    ret = false;
                }
            }

            return ret;
        }
    }

    /**
     * cacheGeneratedValues true means a pass only to discover page starts: such a page never
     * enters the formatted-page cache. cacheOnly only skips the total-page-count pass.
     */
    IFormattedPage formatCurrentPage(boolean cacheGeneratedValues, boolean cacheOnly) throws GeneralException {
        if (null == this.currentPageStart) {
            throw new GeneralException("JRC00002241", "", FormatterResources.getFactory(), "NoCurrentPageSet");
        } else {
            int currentPageN = this.currentPageStart.getPageN();
            // Status variables report the page, its group path and, once known, the total count.
            this.workerProgress.setStatusVariable(JRCStatusKeys.CURRENT_PAGE, Integer.valueOf(currentPageN));
            this.workerProgress.setStatusVariable(JRCStatusKeys.CURRENT_GROUP_PATH, this.currentPageStart.getGroupPath());
            if (this.isLastPageKnown()) {
                this.workerProgress.setStatusVariable(JRCStatusKeys.TOTAL_PAGE_COUNT, Integer.valueOf(this.lastPageN));
            }

            // The total page count is needed before this page can be formatted, so format through to the last page first.
            if (!cacheGeneratedValues && !cacheOnly && this.formatInfo.needsTotalPageCount() && !this.isLastPageKnown()) {
                // The pass to the last page formats with cacheGeneratedValues true, so it never
                // re-enters this branch.
                ReportDocument reportDocument = this.reportDefinition.getReportDocument();
                reportDocument.getWorkerProgress().setStatusVariable(JRCStatusKeys.CURRENT_ACTIVITY, new LocalizableMessage(FormatterResources.getFactory(), "CalculatingTPC", new Object[0]));

                try {
                    this.moveToPageN(Integer.MAX_VALUE);
                    assert this.isLastPageKnown();
                } finally {
                    reportDocument.getWorkerProgress().setStatusVariable(JRCStatusKeys.CURRENT_ACTIVITY, null);
                }

                // Returns to the page being formatted; landing earlier means that page no longer
                // exists, which is reported as an unexpected formatting error.
                if (this.moveToPageN(currentPageN) < currentPageN) {
                    CrystalAssert.ASSERT(false, "moveToPageN(currentPageN) < currentPageN");
                    throw new GeneralException("JRC00002242", "", FormatterResources.getFactory(), "UnexpectedFormattingError");
                }
            }

            // The hold and timer event are released and ended in the finally block below, so each
            // nested call balances its own.
            this.workerProgress.acquireHold();
            ProcessingTimerEvent pte;
            // Start discovery, page 1 and later pages are timed as separate events.
            if (cacheGeneratedValues) {
                pte = ProcessingTimerEvent.GENERATING_PAGE_START;
            } else if (currentPageN == 1) {
                pte = ProcessingTimerEvent.FORMATTING_FIRST_PAGE;
            } else {
                pte = ProcessingTimerEvent.FORMATTING_PAGE;
            }

            this.workerProgress.getEventTimer().startEvent(pte);

            FormattedPage page;
            try {
                // Null while the following page has not been discovered.
                DefaultPageStartInfo nextPageStart = this.pageStartCache.getPage(currentPageN + 1);
                // Pages are reached in order, so the last break was recorded no earlier than the
                // page before this one.
                CrystalAssert.ASSERT(currentPageN - 1 <= this.pageNBeforeLastPageBreak, "Failed Assert: currentPageN - 1 <= pageNBeforeLastPageBreak");
                boolean suppressInitialPageBreak;
                // True when the last break came from an earlier page, false when this page is
                // being reformatted after its own break was recorded. On page 4 after a break on
                // page 3 it is true; reformatting page 3 it is false.
                if (this.pageNBeforeLastPageBreak < currentPageN) {
                    suppressInitialPageBreak = true;
                } else {
                    suppressInitialPageBreak = false;
                }

                // Null while the next horizontal start of this page is unknown.
                IPageStartInfo nextHorizontalPageStart = this.currentPageStart.getMainPageStart().getHorizontalPage(this.currentPageStart.getHorizontalPageN() + 1);
                this.objectFormatter.prepareForPage();
                SinglePageFormatter spf = new SinglePageFormatter(this.formatInfo, this.objectFormatter, this.currentPageStart, nextPageStart, nextHorizontalPageStart, cacheGeneratedValues, this.isPaginationEnabled(), suppressInitialPageBreak, this.formatWidePages, this.throwOnFormulaFailures);
                if (this.pendingLastPage) {
                    spf.setPendingLastPage(true);
                }

                spf.format(new ObjectFormattingResults());
                // Records the break so later pages get the right display number.
                if (spf.hasPageBreak()) {
                    this.pageNBeforeLastPageBreak = currentPageN;
                }

                // Only horizontal page 1 appends the next vertical start, so the cache is built
                // from main pages alone.
                if (null == nextPageStart) {
                    DefaultPageStartInfo calculatedNextPageStart = spf.getNextPageStart();
                    if (null != calculatedNextPageStart && this.currentPageStart.getHorizontalPageN() == 1) {
                        this.pageStartCache.appendPage(calculatedNextPageStart);

                        assert this.pageStartCache.getPage(currentPageN + 1) != null;
                    }
                }

                page = spf.getFormattedPage();
                // A page formatted before the total count was known is marked so formatPage
                // reformats it instead of serving it from cache.
                if (this.formatInfo.needsTotalPageCount() && !this.isLastPageKnown()) {
                    page.setNeedsReformatting(true);
                }

                // Records where the next horizontal page starts, or that this is the last horizontal page.
                if (null == nextHorizontalPageStart && !(page.isComplete() && !this.isLastPageKnown() && this.formatInfo.needsTotalPageCount())) {
                    IPageStartInfo calculatedHorizontalPageStart = spf.getNextHorizontalPageStart();
                    if (null != calculatedHorizontalPageStart) {
                        this.currentPageStart.getMainPageStart().addHorizontalPage((HorizontalPageStartInfo)calculatedHorizontalPageStart);
                    } else {
                        this.currentPageStart.getMainPageStart().setHorizontalPageCount(this.currentPageStart.getHorizontalPageN());
                    }
                }

                // The first complete page fixes the last page number.
                if (page.isComplete() && !this.isLastPageKnown()) {
                    this.setLastPageN(currentPageN);
                    CrystalAssert.ASSERT(this.isLastPageKnown(), "Failed Assert: isLastPageKnown ()");
                    // Every cached page was formatted without the total count, so the cache is
                    // cleared and this page formatted again with the count known.
                    if (this.formatInfo.needsTotalPageCount()) {
                        this.formattedPageCache.clear();
                        // moveToPageInternal is called directly because moveToPageN would skip the
                        // re-seek when already on horizontal page 1 of this page.
                        if (this.moveToPageInternal(currentPageN) < currentPageN) {
                            CrystalAssert.ASSERT(false, "moveToPageN (currentPageN) < currentPageN");
                            throw new GeneralException("JRC00002243", "", FormatterResources.getFactory(), "UnexpectedFormattingError");
                        }

                        FormattedPage needToCacheFormattedPage = (FormattedPage)this.formatCurrentPage(cacheGeneratedValues, cacheOnly);
                        boolean isLastPage = needToCacheFormattedPage.isComplete();
                        if (!isLastPage) {
                            // The reformatted page is not complete, so the last page goes back to
                            // unknown and the page's flags are refreshed.
                            this.lastPageN = 0;
                            needToCacheFormattedPage.setDirty(this.isLastPageKnown());
                        }

                        return needToCacheFormattedPage;
                    }
                }

                page.setDirty(this.isLastPageKnown());
                page.setSectionCount(this.getDisplayPageN());
                DefaultPageStartInfo cachedPageStart = this.currentPageStart.getMainPageStart();
                // The main page start's page index follows the furthest horizontal page reached.
                // On horizontal page 2 with index 1, a finalized page sets 2 and an unfinished one
                // sets 3.
                if (this.currentPageStart.getHorizontalPageN() > cachedPageStart.getPageIndex()) {
                    if (page.isFinalized()) {
                        cachedPageStart.setPageIndex(this.currentPageStart.getHorizontalPageN());
                    } else {
                        cachedPageStart.setPageIndex(this.currentPageStart.getHorizontalPageN() + 1);
                    }
                }

                page.setEndOfPage(cachedPageStart.hasHorizontalPages());
                page.setLineCount(cachedPageStart.getPageIndex());
                // Start-discovery passes never fill the formatted-page cache.
                if (!cacheGeneratedValues) {
                    this.formattedPageCache.addPage(page);
                    CrystalAssert.ASSERT(page.getPageNumber() > 0, "Failed Assert: pageN > 0");
                }
            } catch (FormulaException formulaException) {
                // Formula failures surface as GeneralException.
                throw new GeneralException("JRC99999999", "", formulaException);
            } finally {
                this.workerProgress.releaseHold();
                this.workerProgress.getEventTimer().endEvent(pte);
            }

            this.workerProgress.checkCancelled();
            return page;
        }
    }

    @Override
    public void updateThumbnail() throws GeneralException {
        if (!this.canGenerateThumbnail()) {
            this.clearThumbnail();
        } else {
            int returnedPageN = this.moveToPageN(1);
            assert returnedPageN == 1;

            try {
                FormattedPage formattedPage = (FormattedPage)this.formatPage(false);
                this.generateThumbnail(formattedPage);
            } catch (Exception exception) {
                logger.error("Failed to update thumbnail.  Setting null thumbnail", exception);
                this.reportDefinition.getReportDocument().getSummaryInfo().setThumbnail((byte[])null);
            }
        }
    }

    private boolean canGenerateThumbnail() {
        ReportDocument reportDocument = this.reportDefinition.getReportDocument();
        return reportDocument.isPreviewPictureEnabled() && reportDocument.isThumbnailSupported();
    }

    private void clearThumbnail() {
        DocumentSummaryInfo docSummary = this.reportDefinition.getReportDocument().getSummaryInfo();
        // Nothing is cleared when the document has no summary.
        if (null != docSummary) {
            docSummary.setThumbnail((byte[])null);
        }

    }

    /**
     * Paints the page onto a white 163 by 211 RGB image and quantizes it. The bitmap bytes are
     * wrapped by MetafileEncoder and stored as the summary thumbnail.
     */
    protected void generateThumbnail(FormattedPage formattedPage) {
        if (!this.canGenerateThumbnail()) {
            this.clearThumbnail();
        } else {
            TwipSize paperSize = this.reportDefinition.getPaperSize();
            Margins printableMargins = this.reportDefinition.getMargins();
            // Printable area is the paper size less the margins, in twips.
            TwipSize printableSize = new TwipSize(paperSize.getWidth() - printableMargins.getWidth(), paperSize.getHeight() - printableMargins.getHeight());
            BufferedImage bufferedImage = new BufferedImage(163, 211, 1);
            Graphics2D g = bufferedImage.createGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, 163, 211);
            AffineTransform affineTransform = new AffineTransform();
            double thumbnailScale = getThumbnailScale(printableSize, thumbnailSize);
            affineTransform.setToScale(thumbnailScale, thumbnailScale);
            g.setTransform(affineTransform);
            formattedPage.paint(g);
            ImageQuantizer iq = new ImageQuantizer(8);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            try {
                // An I/O failure or an interruption clears the thumbnail and returns; an
                // interruption also restores the thread's interrupt flag.
                iq.quantize(bufferedImage);
                iq.writeBitmap(baos);
            } catch (IOException ioException) {
                logger.error("Failed to fetch the quantized bitmap data.  Setting null thumbnail", ioException);
                this.reportDefinition.getReportDocument().getSummaryInfo().setThumbnail((byte[])null);
                return;
            } catch (InterruptedException interruptedException) {
                Thread.currentThread().interrupt();
                logger.error("Failed to grab image data.  Setting null thumbnail", interruptedException);
                this.reportDefinition.getReportDocument().getSummaryInfo().setThumbnail((byte[])null);
                return;
            }

            MetafileEncoder mfe = new MetafileEncoder();
            mfe.setData(baos.toByteArray());
            byte[] thumbnailData = mfe.encodeWithCfHeader();
            this.reportDefinition.getReportDocument().getSummaryInfo().setThumbnail(thumbnailData);
        }
    }

    private static double getThumbnailScale(TwipSize printableSize, TwipSize thumbnailSize) {
        // Takes the larger of the two twip ratios, so the page fills at least one side, then
        // enlarges by 10 percent. A 12000 by 16000 printable area and a 2400 by 3200 thumbnail
        // give 0.2, then 0.22; whatever overflows the image is clipped.
        double rawScale = Math.max((double)thumbnailSize.cx / (double)printableSize.cx, (double)thumbnailSize.cy / (double)printableSize.cy);
        return rawScale * 1.1;
    }

    protected void setLastPageN(int lastPageN) {
        // Set only once while unknown, and only to a positive number; the reformat path resets it
        // to 0 directly.
        CrystalAssert.ASSERT(!this.isLastPageKnown(), "Failed Assert: !isLastPageKnown ()");
        CrystalAssert.ASSERT(lastPageN > 0, "Failed Assert: pageN > 0");
        this.lastPageN = lastPageN;
    }

    private void resetToFirstPageStart() {
        // Page 1 begins at DataPosition.START with the view context's group path and no second
        // argument.
        DefaultPageStartInfo pageStart = new DefaultPageStartInfo(DataPosition.START, null, this.viewContext.getGroupPath());
        this.pageStartCache.setFirstPage(pageStart);
        this.objectFormatter.reset();
    }

    protected boolean isPaginationEnabled() {
        // Paging passed to SinglePageFormatter follows whether the view context is grouped.
        return this.viewContext.isGrouped();
    }

    private void moveToGroupPathPage(GroupPath groupPath) throws GeneralException {
        if (!this.pageStartCache.hasPages()) {
            this.resetToFirstPageStart();
        }

        // Jumps to the page the cache gives for the path; findPageForGroupPath then refines it by
        // paging.
        this.moveToPageN(this.pageStartCache.findPageForPath(groupPath).getPageN());
    }

    @Override
    public int moveToGroupPath(GroupPath groupPath) throws GeneralException {
        this.moveToGroupPathPage(groupPath);
        // Returns the page where the group path begins, which also becomes the current page.
        return this.findPageForGroupPath(groupPath);
    }

    /**
     * Starts from page 1 when no page is current and chooses a direction by comparing the path
     * with the current page's start path.
     */
    private int findPageForGroupPath(GroupPath groupPath) throws GeneralException {
        if (this.getPageN() <= 0) {
            this.firstPage();
        }

        int page;
        if (groupPath.compareTo(this.currentPageStart.getGroupPath()) > 0) {
            page = this.searchForwardToGroupPath(groupPath);
        } else {
            page = this.searchBackToGroupPath(groupPath);
        }

        return page;
    }

    private int searchForwardToGroupPath(GroupPath groupPath) throws GeneralException {
        while(groupPath.compareTo(this.currentPageStart.getGroupPath()) > 0) {
            // When the target is on the current start's branch and that start is inside the group
            // or after its header, the group began earlier, so the search turns back.
            if (groupPath.isOnSameBranch(this.currentPageStart.getGroupPath()) && (this.currentPageStart.getDataPosition().isWithinGroup() || this.currentPageStart.getDataPosition().isAfterGroupHeader())) {
                return this.searchBackToGroupPath(groupPath);
            }

            // Running out of pages ends the search on the last page.
            if (!this.nextPage()) {
                return this.getPageN();
            }
        }

        // The target is now at or before the current start, so the search is settled by going
        // back.
        return this.findPageForGroupPath(groupPath);
    }

    private int searchBackToGroupPath(GroupPath groupPath) throws GeneralException {
        // All work is in the condition. It steps back while the target is at or before the start
        // path, or while the start lies inside the target's group; it ends at the page where the
        // group begins, or at page 1.
        while(this.previousPage() && (groupPath.compareTo(this.currentPageStart.getGroupPath()) <= 0 || groupPath.isOnSameBranch(this.currentPageStart.getGroupPath()) && this.currentPageStart.getDataPosition().isWithinGroup())) {
        }

        return this.getPageN();
    }

    @Override
    public void fetchGroupTree(ITslvOutputRecordArchive result, GroupPath startPath, int pageNOffset, int pageCount, int[] SRDOffsets) throws ArchiveException {
        // Delegates entirely to the object formatter; the current page is not used.
        this.objectFormatter.writeArchive(result, startPath, pageNOffset, pageCount, SRDOffsets);
    }

    @Override
    public boolean formattingWidePages() {
        return this.formatWidePages;
    }

    @Override
    public ReportPartsFormatter getReportPartsFormatter() throws CrystalException {
        // A new parts formatter is created on every call and replaces the stored one.
        this.reportPartsFormatter = ReportPartsFormatter.create(this.reportDefinition, this.viewContext, this.objectFormatter, this.formatInfo);
        return this.reportPartsFormatter;
    }

    @Override
    public NavigationResult navigateToReportPart(SectionInstance sectionInstance, ReportPartInfo reportPartInfo) throws GeneralException {
        // The result is the index of the section within the current page, not a page number.
        int pageIndex = this.findReportPartPage(sectionInstance, reportPartInfo);
        CrystalAssert.ASSERT(-1 != pageIndex, "Failed to find report part section in page.");

        IReportContextNode reportPartNode;
        try {
            reportPartNode = this.getReportContextNode(this.getRootPath());
        } catch (DataEngineException dataEngineException) {
            throw new GeneralException("JRC00003658", null, dataEngineException);
        }

        // The result carries the root path's context node, the current page number and the section
        // index.
        return new NavigationResult(reportPartNode, this.getPageN(), pageIndex);
    }

    private int findReportPartPage(SectionInstance reportPartInstance, ReportPartInfo rpInfo) throws GeneralException {
        assert this.objectFormatter != null;
        this.objectFormatter.hasMorePages();
        // Positions the cursor on the page where the section instance starts, then formats forward
        // from there.
        if (!this.seekToSection(reportPartInstance)) {
            throw new GeneralException("JRC00002245", "", FormatterResources.getFactory(), "ErrorFormattingReportParts");
        } else {
            while (true) {
                FormattedPage page = (FormattedPage)this.formatPage(false);
                List sections = new ArrayList();
                // Finds the first section on the page whose data position belongs to the instance
                // sought.
                page.collectSections(sections);
                int numSections = sections.size();
                FormattedSection reportPartSection = null;

                int i;
                for(i = 0; i < numSections; ++i) {
                    reportPartSection = (FormattedSection)sections.get(i);
                    SectionInstance instance = reportPartSection.getDataPosition(true).getSectionInstance();
                    if (instance.equals(reportPartInstance)) {
                        break;
                    }
                }

                assert !(reportPartSection == null || i >= numSections);

                // Returns the section's index on the first page where that section contains the
                // report part.
                if (reportPartSection.containsReportPart(rpInfo)) {
                    return i;
                }

                if (!this.nextPage()) {
                    return -1;
                }

                // Each following page must still start within the same section instance.
                CrystalAssert.ASSERT(reportPartInstance.compareTo(this.currentPageStart.getDataPosition().getSectionInstance()) == 0);
            }
        }
    }

    private boolean seekToSection(SectionInstance section) throws GeneralException {
        if (this.getPageN() <= 0) {
            this.firstPage();
        }

        // Going back, it stops early only when the page start is exactly DataPosition.START for
        // that section. Otherwise it steps back until the page start is before the section, or
        // fails on page 1.
        if (section.compareTo(this.currentPageStart.getDataPosition().getSectionInstance()) <= 0) {
            while (section.compareTo(this.currentPageStart.getDataPosition().getSectionInstance()) <= 0) {
                if (section.equals(this.currentPageStart.getDataPosition().getSectionInstance()) && this.currentPageStart.getDataPosition() == DataPosition.START) {
                    return true;
                }

                if (!this.previousPage()) {
                    return false;
                }
            }

            return true;
        } else {
            // Going forward, running out of pages counts as found. Otherwise the recursion settles
            // the position by going back.
            while (section.compareTo(this.currentPageStart.getDataPosition().getSectionInstance()) > 0) {
                if (!this.nextPage()) {
                    return true;
                }
            }

            return this.seekToSection(section);
        }
    }

    @Override
    public IPageStartInfo getPageStartInfo(int n) {
        // Null for a page not yet discovered.
        return this.pageStartCache.getPage(n);
    }

    @Override
    public int moveToLastPage() throws GeneralException {
        // Formats through to the end; the request is clamped and the last page number returned.
        return this.moveToPageN(Integer.MAX_VALUE);
    }

    /**
     * Formats the current page (page 1 when none is current yet).
     */
    @Override
    public void formatPage() throws GeneralException {
        this.formatPage(false);
    }

    /**
     * The report's page count: the pages are formatted through to the last one.
     */
    @Override
    public int getPageCount() throws GeneralException {
        // Leaves the cursor on the last page.
        return this.moveToLastPage();
    }

    /**
     * Whether the page count is known, that is the last page has been reached.
     */
    @Override
    public boolean isPaginated() {
        return this.isLastPageKnown();
    }

    /**
     * The page number shown on the current page.
     */
    @Override
    public int getCurrentPage() {
        return this.getDisplayPageN();
    }

    static {
        // Converts the 163 by 211 pixel thumbnail size to twips once for all instances.
        thumbnailSize = new TwipSize(CrystalGraphicsUtil.PixelsToTwipsInt(163), CrystalGraphicsUtil.PixelsToTwipsInt(211));
    }
}
