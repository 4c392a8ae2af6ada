/*
 * Serves pages, searches, group-tree totals and exports for one report view over a ReportChannel,
 * keeping fetched pages in a PageCache and tracking how many pages are known so far. Public
 * methods take the caller's page numbers, subtract pageOffset (or printOffset for printed pages)
 * and hand local numbers to private helpers. Every request is started on the channel and waited
 * for by calling wait() on this document, which observes each consumer and is woken by
 * recordUpdate's notifyAll. Drill-down and subreport children are created and remembered by a
 * parent; drill-down children hand document id, group lookup, further drill-downs and group-node
 * fetching to that parent and derive their totaller from it. Error code 55 on any reply resets the
 * client, and 54 restarts it.
 */
package com.torvevia.priterio.viewer.core;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * knownPageCount only grows until clearState sets it back to zero together with lastPageKnown.
 */
class ChildReportDocument extends ReportDocument
{
    /**
     * Target of every request; its can... checks decide between a server-side search and a
     * page-by-page scan.
     */
    private ReportChannel reportChannel;
    /**
     * Offset 10 makes local page 1 show as page 11, as getFirstPageN returns pageOffset + 1.
     */
    private int pageOffset;
    /**
     * Subtracted from the page number in findPrintedPage and added back to the located page
     * number.
     */
    private int printOffset;
    /**
     * Passed to every page and consumer; when false, isLastPageNKnown also reports false.
     */
    private boolean showErrors;
    /**
     * Set only on children made by getDrillDownDocument.
     */
    private ChildReportDocument drillDownParent;
    /**
     * Set only on children made by getSubreportDocument; close uses it to leave the parent's list.
     */
    private ChildReportDocument subreportParent;
    /**
     * Holds children of both kinds, searched before a new child is made so that repeated requests
     * get the same document.
     */
    private Vector drillDownDocs;
    private PageCache pageCache;
    /**
     * Highest local page number seen so far; final only once lastPageKnown is true.
     */
    private int knownPageCount;
    /**
     * Once true, fetchPage clears its b2 flag and the find methods reject start pages past
     * knownPageCount.
     */
    private boolean lastPageKnown;
    private boolean hasGroupTree;
    /**
     * Built on first use by getTotallerTreeFor; clearState(true) sets it back to null.
     */
    private TotallerTree totallerTree;
    /**
     * Null on top-level and subreport documents; its logical path goes into each page and search
     * request.
     */
    private ReportGroup group;
    private SubreportID subreportID;
    /**
     * Shared by every document; it only numbers PageWatcher instances for their observer names.
     */
    static int nextWatcherId = 1;
    
    /**
     * Forwards the completion of an asynchronous page request back to the document.
     */
    private class PageWatcher implements RecordObserver
    {
        private RecordObserver observer;
        private ReportPage page;
        private int pageNumber;
        private int watcherId;
        
        /**
         * Keeps the caller's observer and local page number so the reply can be handled later
         * without blocking.
         */
        public PageWatcher(final RecordObserver observer, final ReportPage page, final int pageNumber) {
            this.watcherId = ChildReportDocument.nextWatcherId++;
            this.observer = observer;
            this.page = page;
            this.pageNumber = pageNumber;
        }
        
        @Override
        public String getObserverName() {
            return "PageWatcher #" + this.watcherId;
        }
        
        @Override
        public void recordUpdate(final RecordConsumer recordConsumer) {
            // Detaches from the page before forwarding; onPageReady then either caches the page
            // and passes it on, or removes it from the cache.
            this.page.removeObserver(this);
            ChildReportDocument.this.onPageReady(this.observer, this.page, this.pageNumber);
        }
    }
    
    /**
     * Top-level form: no parents, group or subreport id, and hasGroupTree starts true.
     */
    public ChildReportDocument(final ReportClient reportClient, final JobObserver jobObserver, final ReportChannel reportChannel, final int pageOffset, final boolean showErrors) {
        super(reportClient, jobObserver);
        this.drillDownDocs = new Vector();
        this.pageCache = new PageCache();
        this.hasGroupTree = true;
        this.reportChannel = reportChannel;
        this.pageOffset = pageOffset;
        this.showErrors = showErrors;
    }
    
    /**
     * Child form used by getDrillDownDocument and getSubreportDocument: page offset 0 and
     * showErrors on.
     */
    public ChildReportDocument(final ReportClient reportClient, final JobObserver jobObserver, final ReportChannel reportChannel, final ChildReportDocument drillDownParent, final ChildReportDocument subreportParent, final SubreportID subreportID, final ReportGroup group) {
        this(reportClient, jobObserver, reportChannel, 0, true);
        this.drillDownParent = drillDownParent;
        this.subreportParent = subreportParent;
        this.subreportID = subreportID;
        this.group = group;
    }
    
    @Override
    public int getDocumentID() {
        // The whole drill-down chain reports the id of the document at its top; subreport children
        // keep their own id.
        if (this.drillDownParent != null) {
            return this.drillDownParent.getDocumentID();
        }
        return super.documentID;
    }
    
    public int getPageOffset() {
        return this.pageOffset;
    }
    
    public void setPageOffset(final int n) {
        // The new offset is also handed to the page cache.
        this.pageOffset = n;
        this.pageCache.applyPageOffset(this.pageOffset);
    }
    
    public int getPrintOffset() {
        return this.printOffset;
    }
    
    public void setPrintOffset(final int printOffset) {
        this.printOffset = printOffset;
    }
    
    @Override
    public void start() {
    }
    
    @Override
    public ReportChannel getReportChannel() {
        return this.reportChannel;
    }
    
    @Override
    public String getReportName() {
        return this.reportChannel.getReportName();
    }
    
    @Override
    public String getReportTitle() {
        return this.reportChannel.getReportTitle();
    }
    
    @Override
    public String getServerParameters() {
        return this.reportChannel.getServerParameters();
    }
    
    @Override
    public int getFirstPageN() {
        return this.pageOffset + 1;
    }
    
    @Override
    public int getLastPageN() {
        // With offset 10 and 5 pages known this gives 15; until lastPageKnown is set it is only a
        // lower bound.
        return this.pageOffset + this.getKnownPageCount();
    }
    
    public int getKnownPageCount() {
        return this.knownPageCount;
    }
    
    private void markLastPageKnown(final int n) {
        // The flag is set before the count, and because the count only rises, a smaller n leaves
        // it unchanged while still marking it final.
        this.lastPageKnown = true;
        this.updateKnownPageCount(n);
    }
    
    private void updateKnownPageCount(final int knownPageCount) {
        // The status listener is told only when the count actually rises, and only when one is
        // attached.
        if (knownPageCount > this.knownPageCount) {
            this.knownPageCount = knownPageCount;
            if (this.documentStatus != null) {
                this.documentStatus.lastPageChanged();
            }
        }
    }
    
    @Override
    public boolean isLastPageNKnown() {
        return this.showErrors && this.isLastPageKnown();
    }
    
    public boolean isLastPageKnown() {
        return this.lastPageKnown;
    }
    
    @Override
    public synchronized ReportDocument getDrillDownDocument(ReportGroup reportGroup) {
        // Forwarding makes every drill-down of a chain a child of its top document, so lookups
        // find siblings made from any level.
        if (this.drillDownParent != null) {
            return this.drillDownParent.getDrillDownDocument(reportGroup);
        }
        final Enumeration<ChildReportDocument> elements = this.drillDownDocs.elements();
        while (elements.hasMoreElements()) {
            final ChildReportDocument child = elements.nextElement();
            // Subreport children have a null group and are never matched here.
            if (child.group != null && child.group.compareTo(reportGroup.getLogicalGroupPath()) == 0) {
                return child;
            }
        }
        // The group already held in the totaller tree for the same path is used in place of the
        // caller's instance when one is found.
        final ReportGroup group = this.getGroup(reportGroup.getLogicalGroupPath());
        if (group != null) {
            reportGroup = group;
        }
        // The new child shares client, observer, channel and subreport id, with this as drill-down
        // parent.
        final ChildReportDocument child2 = new ChildReportDocument(super.reportClient, super.jobObserver, this.reportChannel, this, null, this.subreportID, reportGroup);
        child2.documentOptionApplied(super.optionApplied);
        child2.setZoomFactor(super.zoomFactor);
        child2.setHasGroupTree(this.hasGroupTree);
        this.drillDownDocs.addElement(child2);
        return child2;
    }
    
    @Override
    public SubreportID getSubreportID(final int n) {
        return this.subreportID;
    }
    
    @Override
    public synchronized ReportDocument getSubreportDocument(final SubreportID subreportID) {
        // Unlike drill-downs this is not forwarded, so each document keeps its own subreport
        // children, matched by equals on the id.
        final Enumeration<ChildReportDocument> elements = this.drillDownDocs.elements();
        while (elements.hasMoreElements()) {
            final ChildReportDocument child = elements.nextElement();
            if (child.subreportID != null && child.subreportID.equals((Object)subreportID)) {
                return child;
            }
        }
        final ChildReportDocument child2 = new ChildReportDocument(super.reportClient, super.jobObserver, this.reportChannel, null, this, subreportID, null);
        child2.documentOptionApplied(super.optionApplied);
        child2.setZoomFactor(super.zoomFactor);
        child2.setHasGroupTree(this.hasGroupTree);
        this.drillDownDocs.addElement(child2);
        return child2;
    }
    
    @Override
    public synchronized void close() {
        // A document with neither parent is not in any list, and nothing is removed.
        if (this.drillDownParent != null) {
            this.drillDownParent.drillDownDocs.removeElement(this);
        }
        else if (this.subreportParent != null) {
            this.subreportParent.drillDownDocs.removeElement(this);
        }
    }
    
    @Override
    public String getSelectionFormula() {
        return this.reportChannel.canGetSetSelectionFormula() ? this.reportChannel.getSelectionFormula() : null;
    }
    
    @Override
    public boolean setSelectionFormula(final int n, final String selectionFormula) {
        // The page index is ignored; once the channel takes the formula, local pages and counts
        // and the channel's state are all cleared so pages are fetched again.
        if (this.reportChannel.canGetSetSelectionFormula() && this.reportChannel.setSelectionFormula(selectionFormula)) {
            this.reset();
            this.reportChannel.reset();
            return true;
        }
        return false;
    }
    
    @Override
    public boolean setSelectionFormula(final String[] array) {
        // Only the first element is used; a null array passes a null formula.
        return this.setSelectionFormula(0, (array == null) ? null : array[0]);
    }
    
    @Override
    public void changeSort(final int n, final SortSpecification sortSpecification) {
        // Cached pages always go, but the totaller tree is dropped only when the new sort changes
        // grouping.
        this.clearState(sortSpecification.affectsGrouping());
        this.reportChannel.changeSort(sortSpecification);
    }
    
    @Override
    public void buildReportFieldList(final int n, final Hashtable hashtable) {
        this.pageCache.buildFieldLists(n, hashtable);
    }
    
    @Override
    public ReportPage findPage(final RecordObserver recordObserver, final ReportGroup group) {
        // n ends as the first cached slot that is missing or unfinished, or stays at the cache's
        // page count when there is no gap; the fallback scan starts there.
        int n = this.pageCache.getPageCount();
        boolean b = false;
        for (int i = 1; i < this.pageCache.getPageCount(); ++i) {
            final ReportPage cachedPage = this.pageCache.getPage(i, false, !this.lastPageKnown);
            if (cachedPage != null && cachedPage.isFinished()) {
                // findGroup gets false for pages before the first gap and true for pages after it.
                if (cachedPage.findGroup(group, b) != null) {
                    this.pageCache.touchPage(cachedPage);
                    return cachedPage;
                }
            }
            else if (!b) {
                n = i;
                b = true;
            }
        }
        // A channel that can navigate finds the page from this document's group to the target in
        // one request.
        if (this.reportChannel.canNavigate()) {
            final RecordRequest recordRequest = new RecordRequest(super.reportClient);
            recordRequest.navigate(this.subreportID, GroupPathUtil.getLogicalGroupPath(this.group), GroupPathUtil.getLogicalGroupPath(group));
            final EMWriter executeRequest = this.executeRequest(recordRequest);
            // A failed request or a page number of 0 means the group was not found.
            if (executeRequest == null || executeRequest.getPageN() == 0) {
                return null;
            }
            // The page the server reports exists, so the known count is raised to it.
            this.updateKnownPageCount(executeRequest.getPageN());
            return this.getPageAndCache(recordObserver, executeRequest.getPageN(), false, true, true, true, true);
        }
        else {
            // Otherwise pages are fetched in order from n, blocking on each, until the group is
            // found, the last page is passed or a fetch returns null.
            int n2 = n;
            while (true) {
                final ReportPage fetchPage = this.fetchPage(recordObserver, n2, false, true, true, true, true);
                if (fetchPage == null) {
                    break;
                }
                if (fetchPage.findGroup(group, false) != null) {
                    this.pageCache.touchPage(fetchPage);
                    return fetchPage;
                }
                if (fetchPage.isLastDocPage()) {
                    return null;
                }
                ++n2;
            }
            return null;
        }
    }
    
    @Override
    public ReportPage findPage(final RecordObserver recordObserver, final String s, final int n) {
        return this.findPageByText(recordObserver, s, n - this.pageOffset);
    }
    
    private ReportPage findPageByText(final RecordObserver recordObserver, final String s, final int n) {
        // Once the last page is known, a start past it cannot match.
        if (this.lastPageKnown && n > this.knownPageCount) {
            return null;
        }
        // For start 3 and a cache count of 8: if pages 3 to 7 are cached, finished and have no
        // match, n2 stays 8; if page 5 is missing, n2 becomes 5.
        int n2 = Math.max(n, this.pageCache.getPageCount());
        for (int i = n; i < this.pageCache.getPageCount(); ++i) {
            final ReportPage cachedPage = this.pageCache.getPage(i, false, !this.lastPageKnown);
            if (cachedPage == null || !cachedPage.isFinished()) {
                n2 = i;
                break;
            }
            if (cachedPage.findString(s, 0) != null) {
                this.pageCache.touchPage(cachedPage);
                return cachedPage;
            }
            // Reaching the last document page without a match ends the search.
            if (cachedPage.isLastDocPage()) {
                return null;
            }
        }
        if (this.reportChannel.canSearchForText()) {
            final RecordRequest recordRequest = new RecordRequest(super.reportClient);
            // The server search starts at n2, the first page not already checked in the cache.
            recordRequest.searchForText(this.subreportID, GroupPathUtil.getLogicalGroupPath(this.group), n2, s);
            final EMWriter executeRequest = this.executeRequest(recordRequest);
            if (executeRequest == null || executeRequest.getPageN() == 0) {
                return null;
            }
            this.updateKnownPageCount(executeRequest.getPageN());
            return this.getPageAndCache(recordObserver, executeRequest.getPageN(), false, true, true, true, true);
        }
        else {
            int n3 = n2;
            while (true) {
                final ReportPage fetchPage = this.fetchPage(recordObserver, n3, false, true, true, true, true);
                if (fetchPage == null) {
                    break;
                }
                if (fetchPage.findString(s, 0) != null) {
                    this.pageCache.touchPage(fetchPage);
                    return fetchPage;
                }
                if (fetchPage.isLastDocPage()) {
                    return null;
                }
                ++n3;
            }
            return null;
        }
    }
    
    @Override
    public ReportPage findPage(final RecordObserver recordObserver, final String s, final int n, final int[] array) {
        return this.findPageByRecord(recordObserver, s, n - this.pageOffset, array);
    }
    
    /**
     * array[0] goes in as the starting record and comes back as the record count from the reply,
     * and only when a page is found.
     */
    private ReportPage findPageByRecord(final RecordObserver recordObserver, final String s, final int n, final int[] array) {
        if (this.lastPageKnown && n > this.knownPageCount) {
            return null;
        }
        // Without record search on the channel there is no local fallback, and null is returned.
        if (this.reportChannel.canSearchForRecord()) {
            final RecordRequest recordRequest = new RecordRequest(super.reportClient);
            recordRequest.searchForRecord(this.subreportID, GroupPathUtil.getLogicalGroupPath(this.group), s, n, array[0]);
            final EMWriter executeRequest = this.executeRequest(recordRequest);
            if (executeRequest == null || executeRequest.getPageN() == 0) {
                return null;
            }
            this.updateKnownPageCount(executeRequest.getPageN());
            array[0] = executeRequest.getRecordCount();
            return this.getPageAndCache(recordObserver, executeRequest.getPageN(), false, true, true, true, true);
        }
        else {
            return null;
        }
    }
    
    @Override
    public ReportPage findPage(final RecordObserver recordObserver, final int n, final boolean b, final boolean b2, final boolean b3, final boolean b4) {
        // b5 is true here, so a cancelled page comes back as null.
        return this.getPageAndCache(recordObserver, n - this.pageOffset, b, b2, b3, b4, true);
    }
    
    private ReportPage getPageAndCache(final RecordObserver recordObserver, final int n, final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5) {
        final ReportPage fetchPage = this.fetchPage(recordObserver, n, b, b2, b3, b4, b5);
        // The page is touched in the cache only when the fetch was allowed to wait (b3 or b4).
        if (b4 || b3) {
            this.pageCache.touchPage(fetchPage);
        }
        return fetchPage;
    }
    
    /**
     * b goes to the cache and the request, b2 likewise, b3 allows a blocking wait, b4 demands a
     * finished page, and b5 turns a cancelled page into null.
     */
    private ReportPage fetchPage(final RecordObserver recordObserver, final int n, final boolean b, boolean b2, final boolean b3, final boolean b4, final boolean b5) {
        if (this.lastPageKnown) {
            b2 = false;
        }
        // A page not in the cache is created fresh, unrequested and without content.
        ReportPage reportPage = this.pageCache.getPage(n, b, b2);
        if (reportPage == null) {
            reportPage = new ReportPage(super.reportClient, super.jobObserver, this, this.reportChannel, this.pageOffset, this.showErrors);
        }
        // A page with partial content is returned as is unless b4 demands a finished one.
        if (!reportPage.isFinished() && (b4 || !reportPage.hasContent())) {
            if (b4 || b3) {
                // This document observes the request so that waitForPage's wait() is woken through
                // recordUpdate.
                this.requestPage(this, reportPage, n, b, b2);
                this.waitForPage(recordObserver, reportPage, b4);
                if (reportPage.wasCancelled()) {
                    if (b5) {
                        reportPage = null;
                    }
                }
                else if (reportPage.hasContent()) {
                    // With b and b4 set, a page lacking a needed bitmap is fetched once more with
                    // b false; b false in the recursive call stops any further retry.
                    if (b4 && b && reportPage.isMissingNeededBitmap() && this.reportChannel.canGetBetterPage()) {
                        return this.fetchPage(recordObserver, n, false, b2, true, true, b5);
                    }
                }
                else {
                    // A finished or cancelled reply with no content gives null.
                    reportPage = null;
                }
            }
            else {
                // Non-blocking path: a PageWatcher reports the result later, and the page is put
                // into the cache at once so a later fetch of n finds the request in progress.
                this.requestPage(new PageWatcher(recordObserver, reportPage, n), reportPage, n, b, b2);
                this.pageCache.putPage(reportPage, n, b, b2);
            }
        }
        return reportPage;
    }
    
    @Override
    public int findLastPageN(final RecordObserver recordObserver) {
        return this.pageOffset + this.fetchLastPageN(recordObserver);
    }
    
    private int fetchLastPageN(final RecordObserver observer) {
        if (this.lastPageKnown) {
            // The count is returned as is once it is final.
            return this.knownPageCount;
        }
        if (!this.lastPageKnown && this.reportChannel.canGetLastPageN()) {
            final RecordRequest recordRequest = new RecordRequest(super.reportClient);
            recordRequest.getLastPageN(this.subreportID, GroupPathUtil.getLogicalGroupPath(this.group));
            final EMWriter executeRequest = this.executeRequest(recordRequest);
            // A failed request or a page number of 0 leaves the count unconfirmed and returns what
            // is known.
            if (executeRequest == null || executeRequest.getPageN() == 0) {
                return this.knownPageCount;
            }
            this.markLastPageKnown(executeRequest.getPageN());
            return this.knownPageCount;
        }
        else {
            // With one cached page the walk starts at page 1, and with 8 it starts at page 7.
            int max = Math.max(1, this.pageCache.getPageCount() - 1);
            while (true) {
                // b4 is false, so each wait ends once the page has content; caching it raises
                // knownPageCount.
                final ReportPage fetchPage = this.fetchPage(observer, max, true, true, true, false, true);
                if (fetchPage == null) {
                    break;
                }
                if (fetchPage.isLastDocPage()) {
                    this.pageCache.touchPage(fetchPage);
                    break;
                }
                // Once a cached page reveals the last page number, the walk jumps straight to it.
                if (this.lastPageKnown) {
                    max = this.knownPageCount;
                }
                else {
                    ++max;
                }
            }
            return this.knownPageCount;
        }
    }
    
    @Override
    public ReportPage findPrintedPage(final RecordObserver recordObserver, final int n, final int[] array, final int[] array2) {
        final ReportPage printedPageInRange = this.findPrintedPageInRange(recordObserver, n - this.printOffset, array, array2);
        final int[] array3 = array;
        final int n2 = 0;
        // The located page number goes back to the caller's numbering even when no page is
        // returned.
        array3[n2] += this.printOffset;
        return printedPageInRange;
    }
    
    private ReportPage findPrintedPageInRange(final RecordObserver recordObserver, int n, final int[] array, final int[] array2) {
        ReportPage reportPage = null;
        do {
            // locatePage fills array[0] with the local page to fetch and array2[0] with a value
            // that is -1 while the printed page has not been pinned down.
            this.pageCache.locatePage(n, array, array2);
            if (this.lastPageKnown && array[0] > this.knownPageCount) {
                return null;
            }
            // b5 is false, so a cancelled page is returned instead of null, which also ends the
            // loop.
            reportPage = this.getPageAndCache(recordObserver, array[0], false, false, true, true, false);
            if (reportPage == null) {
                return null;
            }
        } while (!reportPage.wasCancelled() && array2[0] == -1);
        return reportPage;
    }
    
    @Override
    public ReportPage refresh(final RecordObserver recordObserver, final int n, final boolean b) {
        // b picks a server-side data refresh; otherwise local state is dropped and the page
        // fetched again.
        return this.refreshPage(recordObserver, n - this.pageOffset, b, false);
    }
    
    private ReportPage refreshPage(final RecordObserver recordObserver, final int n, final boolean b, final boolean b2) {
        // The channel is reset on both paths.
        this.reportChannel.reset();
        if (b) {
            final ReportPage reportPage = new ReportPage(super.reportClient, super.jobObserver, this, this.reportChannel, this.pageOffset, this.showErrors);
            reportPage.addObserver(this);
            reportPage.setShowErrors(this.showErrors);
            final RecordRequest recordRequest = new RecordRequest(super.reportClient);
            // b2 is passed into the request; interact sets it and refresh does not.
            recordRequest.refreshData(n, b2, true, true, true);
            this.reportChannel.startRequest(recordRequest, reportPage);
            // b is false, so the wait ends as soon as the page has content.
            this.waitForPage(recordObserver, reportPage, false);
            if (reportPage.hasContent()) {
                // syncWithPage clears the cache and counters and then takes the page counts from
                // the refreshed page.
                this.syncWithPage(reportPage);
                this.pageCache.touchPage(reportPage);
                return reportPage;
            }
            return null;
        }
        else {
            // Clears pages, counts and the totaller tree before fetching.
            this.reset();
            return this.getPageAndCache(recordObserver, n, true, true, true, false, true);
        }
    }
    
    @Override
    public ReportPage interact(final RecordObserver recordObserver, final int n) {
        return this.refreshPage(recordObserver, n - this.pageOffset, true, true);
    }
    
    @Override
    public void reset() {
        this.clearState(true);
    }
    
    public void clearState(final boolean b) {
        // The status listener is told on every call, whether or not the count changed.
        this.pageCache.clear();
        this.knownPageCount = 0;
        this.lastPageKnown = false;
        if (b) {
            this.totallerTree = null;
        }
        if (this.documentStatus != null) {
            this.documentStatus.lastPageChanged();
        }
    }
    
    public void syncWithPage(final ReportPage reportPage) {
        // reset also drops the totaller tree.
        this.reset();
        if (reportPage.isLastDocPageNKnown()) {
            this.markLastPageKnown(reportPage.getLastDocPageN());
        }
        else {
            // Without a known last page, the page's own number is the best lower bound.
            this.updateKnownPageCount(reportPage.getDocPageN());
        }
    }
    
    @Override
    public void shutDown() {
        this.reset();
    }
    
    /**
     * Blocks until the writer finishes or is cancelled; this document observes it, so
     * recordUpdate's notifyAll wakes the wait.
     */
    private EMWriter executeRequest(final RecordRequest recordRequest) {
        final EMWriter emWriter = new EMWriter(super.reportClient, super.jobObserver, this.reportChannel);
        emWriter.addObserver(this);
        emWriter.setShowErrors(this.showErrors);
        this.reportChannel.startRequest(recordRequest, emWriter);
        while (true) {
            synchronized (this) {
                if (!emWriter.isFinished() && !emWriter.wasCancelled()) {
                    try {
                        // An interrupt only leads to the condition being checked again.
                        this.wait();
                    }
                    catch (InterruptedException ex) {
                    }
                    continue;
                }
            }
            emWriter.removeObserver(this);
            // A reply with no content or any nonzero error code gives null, after the reset or
            // restart for codes 55 and 54.
            if (!emWriter.hasContent() || emWriter.getEMErrorCode() != 0) {
                if (emWriter.getEMErrorCode() == 55) {
                    super.reportClient.reset();
                }
                else if (emWriter.getEMErrorCode() == 54) {
                    super.reportClient.restart();
                }
                return null;
            }
            return emWriter;
        }
    }
    
    private synchronized void requestPage(final RecordObserver observer, final ReportPage reportPage, final int n, final boolean b, final boolean b2) {
        // The observer is added every time, but a page that already has a producer gets no second
        // request.
        reportPage.addObserver(observer);
        if (reportPage.getProducer() != null) {
            return;
        }
        final RecordRequest recordRequest = new RecordRequest(super.reportClient);
        // The cache's completeness flag for page n is sent with the request.
        recordRequest.getPage(this.subreportID, GroupPathUtil.getLogicalGroupPath(this.group), n, b, b2, this.pageCache.isPageComplete(n));
        this.reportChannel.startRequest(recordRequest, reportPage);
    }
    
    /**
     * Blocks until the page finishes or is cancelled; with b false, the first content also ends
     * the wait.
     */
    private void waitForPage(final RecordObserver observer, final ReportPage reportPage, final boolean b) {
        while (true) {
            synchronized (this) {
                if (!reportPage.isFinished()) {
                    // Any content without b is enough; the caller's observer is then attached to
                    // get the rest of the page.
                    if (b || !reportPage.hasContent()) {
                        if (!reportPage.wasCancelled()) {
                            try {
                                this.wait();
                            }
                            catch (InterruptedException ex) {
                            }
                            continue;
                        }
                    }
                    else if (observer != null) {
                        reportPage.addObserver(observer);
                    }
                }
            }
            break;
        }
        // The page is removed from this document's observers and cached only if it has content.
        reportPage.removeObserver(this);
        if (reportPage.hasContent()) {
            this.cachePage(reportPage);
        }
        if (reportPage.getEMErrorCode() == 55) {
            super.reportClient.reset();
        }
        else if (reportPage.getEMErrorCode() == 54) {
            super.reportClient.restart();
        }
    }
    
    synchronized void onPageReady(final RecordObserver observer, final ReportPage reportPage, final int n) {
        // Called through PageWatcher; a page with content is cached and passed to the caller at
        // once, while an empty reply removes the placeholder that fetchPage put into the cache.
        if (reportPage.hasContent()) {
            this.cachePage(reportPage);
            if (observer != null) {
                reportPage.addObserver(observer);
                observer.recordUpdate(reportPage);
            }
        }
        else {
            this.pageCache.removePage(reportPage, n);
        }
        if (reportPage.getEMErrorCode() == 55) {
            super.reportClient.reset();
        }
        else if (reportPage.getEMErrorCode() == 54) {
            super.reportClient.restart();
        }
    }
    
    private synchronized void cachePage(final ReportPage reportPage) {
        this.pageCache.addPage(reportPage);
        // A page reporting last document page 12 marks 12 as final; otherwise its own page number
        // only raises the count.
        if (reportPage.isLastDocPageNKnown()) {
            this.markLastPageKnown(reportPage.getLastDocPageN());
        }
        else {
            this.updateKnownPageCount(reportPage.getDocPageN());
        }
    }
    
    @Override
    public TotallerTree[] getTotallers(final RecordObserver recordObserver) {
        final TotallerTree totallerTree = this.getTotallerTree(recordObserver);
        if (totallerTree == null) {
            return null;
        }
        return new TotallerTree[] { totallerTree };
    }
    
    public TotallerTree getTotallerTree(final RecordObserver recordObserver) {
        return this.getTotallerTreeFor(recordObserver, this.group);
    }
    
    /**
     * For a null group, root documents fetch the whole tree; the path sent is whatever
     * GroupPathUtil gives for null.
     */
    private TotallerTree getTotallerTreeFor(final RecordObserver recordObserver, final ReportGroup group) {
        if (this.totallerTree == null) {
            if (this.drillDownParent != null) {
                // A drill-down child takes its parent's tree for this group, derives a drill-down
                // totaller when it has content, stops it and keeps it for later calls.
                if ((this.totallerTree = this.drillDownParent.getTotallerTreeFor(recordObserver, group)) != null) {
                    if (this.totallerTree.hasContent()) {
                        this.totallerTree = this.totallerTree.createDrillDownTotaller(group);
                    }
                    this.totallerTree.stop();
                }
                // This early return skips the content and error-code checks below.
                return this.totallerTree;
            }
            this.totallerTree = new TotallerTree(super.reportClient, super.jobObserver, this, this.reportChannel);
            this.fetchTotaller(recordObserver, GroupPathUtil.getLogicalGroupPath(group));
        }
        else if (group != null) {
            // An existing tree first has the group's ancestors loaded.
            this.fetchParentNodes(group.getLogicalGroupPath());
            if (group.hasMissingSubgroup()) {
                // A group with a missing subgroup waits out any running fetch, marks the tree
                // unfinished and fetches that subtree again without a caller observer.
                if (!this.totallerTree.isFinished()) {
                    this.waitForTotaller();
                }
                this.totallerTree.finished(false);
                this.totallerTree.startThread();
                this.fetchTotaller(null, GroupPathUtil.getLogicalGroupPath(group));
            }
        }
        if (this.totallerTree == null) {
            return null;
        }
        if (this.totallerTree.hasContent()) {
            return this.totallerTree;
        }
        // A tree without content gives null after codes 55 and 54 are handled.
        if (this.totallerTree.getEMErrorCode() == 55) {
            super.reportClient.reset();
        }
        else if (this.totallerTree.getEMErrorCode() == 54) {
            super.reportClient.restart();
        }
        return null;
    }
    
    /**
     * Waits for the request to finish or be cancelled; when a caller observer is given, the first
     * content hands the tree to it and ends the wait early.
     */
    private void fetchTotaller(final RecordObserver recordObserver, final int[] array) {
        this.totallerTree.addObserver(this);
        this.totallerTree.setShowErrors(this.showErrors);
        final RecordRequest recordRequest = new RecordRequest(super.reportClient);
        recordRequest.getTotaller(this.subreportID, array);
        this.reportChannel.startRequest(recordRequest, this.totallerTree);
        while (true) {
            synchronized (this) {
                if (this.totallerTree.isFinished() || this.totallerTree.wasCancelled()) {
                    break;
                }
                if (this.totallerTree.hasContent() && recordObserver != null) {
                    this.totallerTree.addObserver(recordObserver);
                    break;
                }
                try {
                    this.wait();
                    // If clearState(true) cleared the tree during the wait, the method returns
                    // without removing its observer.
                    if (this.totallerTree != null) {
                        continue;
                    }
                    return;
                }
                catch (InterruptedException ex) {
                }
            }
        }
        this.totallerTree.removeObserver(this);
    }
    
    /**
     * Same wait as fetchTotaller but starts no request, so a running fetch can end before a new
     * one starts.
     */
    private void waitForTotaller() {
        this.totallerTree.addObserver(this);
        while (true) {
            synchronized (this) {
                if (this.totallerTree.isFinished() || this.totallerTree.wasCancelled()) {
                    break;
                }
                try {
                    this.wait();
                    if (this.totallerTree != null) {
                        continue;
                    }
                    return;
                }
                catch (InterruptedException ex) {
                }
            }
        }
        this.totallerTree.removeObserver(this);
    }
    
    @Override
    public void fetchMissingNodes(final RecordObserver recordObserver, final ReportGroup group) {
        this.fetchGroupNodes(recordObserver, GroupPathUtil.getLogicalGroupPath(group));
    }
    
    private void fetchGroupNodes(final RecordObserver recordObserver, final int[] array) {
        // Nodes are always loaded on the top document of the drill-down chain.
        if (this.drillDownParent != null) {
            this.drillDownParent.fetchGroupNodes(recordObserver, array);
            return;
        }
        this.fetchParentNodes(array);
        // totallerTree must already be set here, as getTotallerTree does.
        final ReportGroup group = this.totallerTree.getGroup(array);
        // A node is fetched again when its group is unknown or still has a missing subgroup.
        if (group == null || group.hasMissingSubgroup()) {
            if (!this.totallerTree.isFinished()) {
                this.waitForTotaller();
            }
            this.totallerTree.finished(false);
            this.totallerTree.startThread();
            this.fetchTotaller(recordObserver, array);
        }
    }
    
    private void fetchParentNodes(final int[] array) {
        // For path [2,5,1] this loads [2,5], which first loads [2]; one-element paths stop the
        // recursion, so ancestors load from the top down.
        if (array != null && array.length > 1) {
            final int[] array2 = new int[array.length - 1];
            for (int i = 0; i < array.length - 1; ++i) {
                array2[i] = array[i];
            }
            this.fetchGroupNodes(this, array2);
        }
    }
    
    @Override
    public ReportGroup getGroup(final int[] array) {
        if (this.drillDownParent != null) {
            return this.drillDownParent.getGroup(array);
        }
        // Null until a totaller tree has been built.
        if (this.totallerTree == null) {
            return null;
        }
        return this.totallerTree.getGroup(array);
    }
    
    @Override
    public ReportGroup getGroupForChart(final int n, final int n2, final int n3) {
        final RecordRequest recordRequest = new RecordRequest(super.reportClient);
        // Only the page number is converted to local; n2 and n3 are passed through.
        recordRequest.drillDownOnChart(this.subreportID, GroupPathUtil.getLogicalGroupPath(this.group), n - this.pageOffset, n2, n3);
        return this.fetchGroup(recordRequest);
    }
    
    @Override
    public ReportGroup getGroupForMap(final int n, final int n2, final int n3) {
        final RecordRequest recordRequest = new RecordRequest(super.reportClient);
        recordRequest.drillDownOnMap(this.subreportID, GroupPathUtil.getLogicalGroupPath(this.group), n - this.pageOffset, n2, n3);
        return this.fetchGroup(recordRequest);
    }
    
    private ReportGroup fetchGroup(final RecordRequest recordRequest) {
        final EMWriter executeRequest = this.executeRequest(recordRequest);
        // A failed request or an empty group path gives null.
        if (executeRequest == null) {
            return null;
        }
        if (executeRequest.getGroupPath() == null || executeRequest.getGroupPath().length == 0) {
            return null;
        }
        // The group is built from the reply's report path and group path and tied to this
        // document.
        return new ReportGroup(executeRequest.getReportPath(), executeRequest.getGroupPath(), this);
    }
    
    @Override
    public ReportGroup getCurrentGroup() {
        return this.group;
    }
    
    @Override
    public boolean canExport(final int n) {
        // Subreport documents also need subreport export support, and drill-down documents
        // drill-down export support.
        return this.reportChannel.canExport() && (this.subreportID == null || this.reportChannel.canExportSubreport()) && (this.group == null || this.reportChannel.canExportDrillDown());
    }
    
    @Override
    public String getExportInfo(final int n, final String s, final String s2) {
        super.reportClient.getCoreStrings();
        final RecordRequest recordRequest = new RecordRequest(super.reportClient);
        recordRequest.getExportInfo(this.subreportID, GroupPathUtil.getLogicalGroupPath(this.group), s, s2);
        final ExportInfoConsumer infoConsumer = new ExportInfoConsumer(super.reportClient, super.jobObserver, this.reportChannel);
        infoConsumer.addObserver(this);
        infoConsumer.setShowErrors(this.showErrors);
        this.reportChannel.startRequest(recordRequest, infoConsumer);
        // waitForRequest returns the same consumer, or null on an error code.
        final ExportInfoConsumer exportInfoConsumer = (ExportInfoConsumer)this.waitForRequest(infoConsumer);
        // A cancelled export also gives null.
        if (exportInfoConsumer == null || exportInfoConsumer.getEMErrorCode() != 0 || exportInfoConsumer.wasCancelled()) {
            return null;
        }
        return exportInfoConsumer.getExportInfo();
    }
    
    @Override
    public void exportToFile(final int n, final int n2, final int n3, final int n4, final File file) {
        final CoreStrings coreStrings = super.reportClient.getCoreStrings();
        final RecordRequest recordRequest = new RecordRequest(super.reportClient);
        // n is ignored; n2 to n4 go into the export request.
        recordRequest.export(this.subreportID, GroupPathUtil.getLogicalGroupPath(this.group), n2, n3, n4);
        final ExportFileConsumer fileConsumer = new ExportFileConsumer(super.reportClient, super.jobObserver, this.reportChannel, file);
        fileConsumer.addObserver(this);
        fileConsumer.setShowErrors(this.showErrors);
        this.reportChannel.startRequest(recordRequest, fileConsumer);
        final ExportFileConsumer exportFileConsumer = (ExportFileConsumer)this.waitForRequest(fileConsumer);
        // The completion message is shown only when there was no error code and no cancel.
        if (exportFileConsumer != null && exportFileConsumer.getEMErrorCode() == 0 && !exportFileConsumer.wasCancelled()) {
            super.reportClient.showNormalMessage(coreStrings.exportCompleted);
        }
    }
    
    /**
     * Like executeRequest, but a reply without content still counts as success when its error code
     * is 0.
     */
    private EMWriter waitForRequest(final EMWriter emWriter) {
        while (true) {
            synchronized (this) {
                if (!emWriter.isFinished() && !emWriter.wasCancelled()) {
                    try {
                        this.wait();
                    }
                    catch (InterruptedException ex) {
                    }
                    continue;
                }
            }
            emWriter.removeObserver(this);
            if (emWriter.getEMErrorCode() != 0) {
                if (emWriter.getEMErrorCode() == 55) {
                    super.reportClient.reset();
                }
                else if (emWriter.getEMErrorCode() == 54) {
                    super.reportClient.restart();
                }
                return null;
            }
            return emWriter;
        }
    }
    
    @Override
    public void exportToBrowser(final int n, final int n2, final int n3, final int n4) {
        // Without a document URL nothing is exported.
        if (super.reportClient.getDocumentURL() == null) {
            return;
        }
        final RecordRequest recordRequest = new RecordRequest(super.reportClient);
        recordRequest.export(this.subreportID, GroupPathUtil.getLogicalGroupPath(this.group), n2, n3, n4);
        // The request is not started here; the channel turns it into a stream definition string
        // that is opened as a URL in a new window.
        final String exportStreamDefinition = this.reportChannel.getExportStreamDefinition(recordRequest);
        if (exportStreamDefinition != null) {
            try {
                super.reportClient.showDocument(new URL(exportStreamDefinition), "_blank");
            }
            catch (MalformedURLException ex) {
                // A malformed URL is only printed, and nothing is shown.
                ex.printStackTrace();
            }
        }
    }
    
    @Override
    public boolean getHasGroupTree(final int n) {
        return this.hasGroupTree;
    }
    
    @Override
    public void setHasGroupTree(final boolean hasGroupTree) {
        this.hasGroupTree = hasGroupTree;
    }
    
    @Override
    public String getObserverName() {
        return "UniDocument #" + super.instanceID;
    }
    
    @Override
    synchronized public void recordUpdate(final RecordConsumer recordConsumer) {
        // Wakes every wait loop in this document; each loop checks its own condition again, so a
        // wake meant for another consumer only leads to another wait.
        this.notifyAll();
    }
}
