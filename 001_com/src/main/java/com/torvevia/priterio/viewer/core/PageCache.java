package com.torvevia.priterio.viewer.core;

import java.util.Hashtable;
import java.util.Vector;

/*
 * Stores a cache of fetched ReportPages.
 *
 * Invariant variables:
 *
 *     PAGES:  One entry for each page in the report, indexed by page-N.
 *
 *         Each vector element is allocated as needed.
 *         It contains:
 *
 *             Two ReportPage objects: a main page and an alternate page
 *             that holds an incomplete version.
 *
 *     MAX_RECENT: An integer, the maximum size of the recent entries vector.
 *
 *     RECENT_ENTRIES: A list of recently touched entries.
 *
 *         Each vector element contains:
 *
 *             One ReportPageCache.
 *             When the list grows beyond MAX_RECENT, the oldest entry that
 *             is neither the first nor the last page is emptied.
 */
class PageCache {

    /*
     ***************************************************************************
     * Fields
     ***************************************************************************
     */

    /*
     * A collection of cached pages of the report.
     */
    private Vector pages = new Vector();

    /*
     * This is the maximum number of recent entries to keep.
     */
    private static final int MAX_RECENT = 10;

    /*
     * A list of entries recently added to the PageCache.
     */
    private Vector recentEntries;


    /*
     ***************************************************************************
     * Constructors
     ***************************************************************************
     */

    /**
     * Constructs a PageCache.
     */
    PageCache() {

        // Page-N is 1-based, so slot 0 stays empty.
        this.pages.addElement(null);

        // recentEntries holds ReportPageCache objects, oldest first, with no duplicates; only
        // touchPage adds to it.
        this.recentEntries = new Vector();

    }

    /*
     ***************************************************************************
     * Size
     ***************************************************************************
     */

    /**
     * Gets the size of the page table, including the unused slot 0.
     *
     * @return the number of page slots allocated.
     */
    public int getPageCount() {

        // Includes slot 0, so a table holding pages up to page-N 7 reports 8. After clear() it
        // reports 0.
        return this.pages.size();

    }

    /*
     ***************************************************************************
     * Accessors
     ***************************************************************************
     */

    /**
     * Gets a ReportPage.  If an incomplete page is wanted and the main page
     * has no content, the alternate page is returned, unless it is incomplete
     * in a way the caller does not accept.
     *
     * @param page_n the page to get.
     * @param with_totals whether a page with placeholders or missing bitmaps
     *        may be returned.
     * @param hyperlinked whether a page missing its page count may be returned.
     * @return the page requested.
     */
    public synchronized ReportPage getPage(int page_n, boolean with_totals,
        boolean hyperlinked) {

        // Page-N 0 and page-Ns past the table give null.
        if ((page_n < 1) || (page_n >= this.pages.size())) {

            return null;

        }

        ReportPageCache cache = (ReportPageCache)this.pages.elementAt(page_n);

        if (cache == null) {

            return null;

        }

        // Reading a slot may first move an incomplete main page to the alternate slot. After this
        // call, the main slot holds only a complete page.
        ReportPage report_page = this.getFirstPage(cache);

        // A caller that accepts neither kind of incompleteness gets the main page as it is, even
        // if null or without content. Otherwise the alternate is used when the main page is
        // missing or empty.
        if ((this.entryState(with_totals, hyperlinked) != 0) &&
            ((report_page == null) || !report_page.hasContent())) {

            report_page = this.getLastPage(cache);

            if (report_page == null) {

                return null;

            }

            // Each kind of incompleteness needs its own flag: placeholders or a missing bitmap
            // need with_totals, and a missing page count needs hyperlinked. With with_totals true,
            // hyperlinked false and an alternate missing its page count, the result is null.
            if ((!with_totals && (report_page.hasPlaceholders() ||
                report_page.isMissingNeededBitmap())) ||
                (!hyperlinked && report_page.isMissingPageCount())) {

                return null;

            }

        }

        return report_page;

    }

    /*
     ***************************************************************************
     * Update Entries
     ***************************************************************************
     */

    /**
     * Adds a ReportPage to the collection of fetched Reportpages.
     * A complete page replaces the main page object;
     * an incomplete one replaces the alternate page object.
     *
     * @param report_page the page to add to the PageCache
     */
    public synchronized void addPage(ReportPage report_page) {

        this.putPage(report_page, report_page.getDocPageN(),
            report_page.hasPlaceholders() || report_page.isMissingNeededBitmap(),
            report_page.isMissingPageCount());

        // Once a page carries its page count, every alternate still missing one is dropped, across
        // all entries.
        if (!report_page.isMissingPageCount()) {

            this.dropUnfinishedPages();

        }

    }

    /**
     * Adds a ReportPage to the collection of fetched Reportpages.
     * A complete page replaces the main page object;
     * an incomplete one replaces the alternate page object.
     *
     * @param report_page the page to add to the PageCache.
     * @param page_n the page's page number
     * @param with_totals whether the page has placeholders or missing bitmaps.
     * @param hyperlinked whether the page is missing its page count.
     */
    public synchronized void putPage(ReportPage report_page, int page_n,
        boolean with_totals, boolean hyperlinked) {

        // 0 for a complete page, 1 otherwise. The value doubles as the slot index, main 0 and
        // alternate 1, as in setPage below.
        int entryState = this.entryState(with_totals, hyperlinked);

        // First allocate the page vector
        //
        for (int i = this.pages.size(); i <= page_n; i++) {

            // Grows the table with null slots so page_n is a valid index. Pages in between stay
            // without an entry.
            this.pages.addElement(null);

        }

        ReportPageCache cache = (ReportPageCache)this.pages.elementAt(page_n);

        // If it's a new page, then a new ReportPageCache needs to be created.
        //
        if (cache == null) {

            cache = new ReportPageCache();
            cache.setPage(entryState, report_page);
            this.pages.setElementAt(cache, page_n);

        } else {

            ReportPage main_page = this.getFirstPage(cache);

            // The main page is replaced.
            //
            if (entryState == 0) {

                // If there is an old version of the main page, release it.
                if ((main_page != null) && (main_page != report_page)) {

                    this.releasePage(main_page);
                    main_page = null;

                }

                cache.setMainPage(report_page);

                // If there is an alternate page not replaced by this page,
                //   then release it and remove the reference.
                if (report_page.hasContent()) {

                    ReportPage alternate_page = this.getLastPage(cache);

                    if (alternate_page != null) {

                        if (alternate_page != report_page) {

                            this.releasePage(alternate_page);
                            alternate_page = null;

                        }

                        // Cleared even when the alternate is this same page, which now sits in the
                        // main slot.
                        cache.setAlternatePage(null);

                    }

                }

            // The alternate page is replaced.
            //
            } else {

                ReportPage alternate_page = this.getLastPage(cache);

                // If the main page already has content, drop the incomplete
                //   new page.
                //
                if ((main_page != null) && main_page.hasContent()) {

                    // The main page with content wins. The incomplete page is dropped and the
                    // alternate slot cleared.
                    this.releasePage(report_page);
                    cache.setAlternatePage(null);

                } else {

                    // Delete the alternate page being replaced.
                    //
                    if ((alternate_page != null) &&
                        (alternate_page != report_page)) {

                        this.releasePage(alternate_page);

                    }

                    cache.setAlternatePage(report_page);

                }

            }

        }

        // Marked used whichever slot the page went to.
        if (report_page.isMissingNeededBitmap()) {

            cache.markUsed();

        }

    }

    /**
     * Removes the reference to the ReportPage.
     *
     * @param report_page the page to release.
     * @param page_n the page reference.
     */
    public synchronized void removePage(ReportPage report_page, int page_n) {

        // page_n must be inside the table or elementAt throws. Pages are matched by identity, in
        // slot 0 then slot 1, and only the first match is released.
        ReportPageCache cache = (ReportPageCache)this.pages.elementAt(page_n);

        if (cache == null) {

            return;

        }

        for (int i = 0; i <= 1; i++) {

            if (report_page == this.getPageAt(cache, i)) {

                this.releasePage(report_page);
                cache.setPage(i, null);
                break;

            }

        }

        // If the entry is empty, remove it from the recent list.
        if ((this.getFirstPage(cache) == null) &&
            (this.getLastPage(cache) == null)) {

            // The empty entry stays in the page table.
            this.recentEntries.removeElement(cache);

        }

    }

    /**
     * Adds the page and moves its entry to the end of the recent list.
     * When the list is too long, one older entry is emptied.
     *
     * @param report_page the page to touch.
     */
    public synchronized void touchPage(ReportPage report_page) {

        if (report_page == null) {

            return;

        }

        // Adding first makes sure an entry exists at the page's doc page-N before it is looked up.
        this.addPage(report_page);

        ReportPageCache last_touched_entry = (ReportPageCache)
            this.pages.elementAt(report_page.getDocPageN());

        // Add this ReportPageCache reference to the end of the recent list.
        //
        this.recentEntries.removeElement(last_touched_entry);
        this.recentEntries.addElement(last_touched_entry);

        // Up to MAX_RECENT (10) entries are kept. Each touch beyond that empties at most one older
        // entry.
        if (this.recentEntries.size() <= MAX_RECENT) {

            return;

        }

        // Empty the oldest entry that is neither the first nor the last page.
        //
        for (int i = 0; i < this.recentEntries.size(); i++) {

            ReportPageCache cache = (ReportPageCache)this.recentEntries.elementAt(i);

            ReportPage report_page_locked = this.getFirstPage(cache);

            if ((report_page_locked == null) || !report_page_locked.hasContent()) {

                report_page_locked = this.getLastPage(cache);

            }

            // An entry with no pages is just dropped from the list, and that counts as this
            // touch's eviction.
            if (report_page_locked == null) {

                this.recentEntries.removeElement(cache);
                break;

            }

            int page_n = report_page_locked.getDocPageN();

            // If the page is not the first or last, then remove it.
            //
            if ((page_n == 1) || report_page_locked.isLastDocPage()) {

                // Page 1 and the last doc page are skipped and stay in the list; the next older
                // entry is emptied instead.
                continue;

            } else {

                this.recentEntries.removeElement(cache);

            }

            cache = (ReportPageCache)this.pages.elementAt(page_n);

            // Release both ReportPages at this entry.
            //
            ReportPage report_page_removed = this.getFirstPage(cache);

            this.releasePage(report_page_removed);

            report_page_removed = this.getLastPage(cache);

            this.releasePage(report_page_removed);

            // Both slots are emptied, but the entry object stays in the page table.
            cache.setMainPage(null);
            cache.setAlternatePage(null);

            break;

        }

    }

    /*
     ***************************************************************************
     * State Queries
     ***************************************************************************
     */

    /**
     * Tells whether a page is complete.
     *
     * @param page_n the page number to check.
     * @return true if the page has no entry, else whether the entry is fresh.
     */
    public boolean isPageComplete(int page_n) {

        if (page_n >= this.pages.size()) {

            // A page past the table, or one with no entry, counts as complete.
            return true;

        }

        ReportPageCache cache = (ReportPageCache)this.pages.elementAt(page_n);

        if (cache == null) {

            return true;

        }

        return cache.isFresh();

    }

    /**
     * Marks a page entry used, creating the entry if needed.
     *
     * @param page_n the page-N to mark.
     */
    public synchronized void markBitmapNeeded(int page_n) {

        // Creates an empty entry, growing the table if needed, so the mark exists even for a page
        // not yet cached.
        ReportPageCache cache = (page_n < this.pages.size()) ?
            (ReportPageCache)this.pages.elementAt(page_n) : null;
        if (cache == null) {

            cache = new ReportPageCache();

            for (int i = this.pages.size(); i <= page_n; i++) {

                this.pages.addElement(null);

            }

            this.pages.setElementAt(cache, page_n);

        }

        cache.markUsed();

    }

    /*
     ***************************************************************************
     * Document-Wide Methods
     ***************************************************************************
     */

    /**
     * Tells the cached pages the page-N offset.
     *
     * @param offset the number of pages in front of this page.
     */
    public synchronized void applyPageOffset(int offset) {

        for (int i = 1; i < this.pages.size(); i++) {

            ReportPageCache cache = (ReportPageCache)this.pages.elementAt(i);

            if (cache == null) {

                continue;

            }

            // The main and alternate page both get the same offset.
            for (int j = 0; j <= 1; j++) {

                ReportPage report_page = this.getPageAt(cache, j);

                if (report_page != null) {

                    report_page.setPageNOffset(offset);

                }

            }

        }

    }

    /**
     * Sums the part counts of the entries from page 1 up to the first
     * missing entry.
     *
     * @return the total part count.
     */
    public synchronized int getTotalPageCount() {

        int page_count = 0;

        // Counting stops at the first page without an entry. With entries at pages 1, 2 and 4,
        // only the parts of pages 1 and 2 are summed.
        for (int i = 1; i < this.pages.size(); i++) {

            ReportPageCache cache = (ReportPageCache)this.pages.elementAt(i);

            if (cache != null) {

                page_count += cache.getPartCount();

            } else {

                break;

            }

        }

        return page_count;

    }

    /**
     * Returns the document and part-N locations of the part-N requested.
     *
     * @param page_n the page-N to locate.
     * @param docPageN the doc-N of the page.
     * @param partN the part-N of the page.
     */
    public synchronized void locatePage(int page_n, int[] docPageN, int[] partN) {

        // base_offset is the part-N of the first part of doc page doc_page_n. With 2 parts on doc
        // page 1 and 3 on doc page 2, part-N 4 gives docPageN 2 and partN 1; parts are 0-based
        // within a page.
        int base_offset = 1;
        int doc_page_n  = 1;

        while (doc_page_n < this.pages.size()) {

            ReportPageCache cache = (ReportPageCache)this.pages.elementAt(doc_page_n);

            // If the current ReportPageCache is null or has no parts,
            //   the requested page has not been fetched from the server yet.
            //
            if (cache == null || (cache.getPartCount() == 0)) {

                docPageN[0] = doc_page_n;
                // -1 marks a part not yet located, and docPageN then names the first doc page
                // without parts.
                partN[0] = -1;
                return;

            }

            if (base_offset <= page_n &&
                page_n < base_offset + cache.getPartCount()) {

                docPageN[0] = doc_page_n;
                partN[0] = page_n - base_offset;
                return;

            }

            base_offset += cache.getPartCount();
            doc_page_n++;

        }

        // Past the table, docPageN is the next page-N after the last slot.
        docPageN[0] = this.pages.size();
        partN[0] = -1;

    }

    /*
     ***************************************************************************
     * Lifelong methods
     ***************************************************************************
     */

    /**
     * Builds a field list of all fields in the cached pages.
     *
     * @param field_list the field list to load.
     */
    public synchronized void buildFieldLists(int part_n, Hashtable field_list) {

        for (int i = 1; i < this.pages.size(); i++) {

            ReportPageCache cache = (ReportPageCache)this.pages.elementAt(i);

            if (cache == null) {

                continue;

            }

            for (int j = 0; j <= 1; j++) {

                ReportPage report_page = this.getPageAt(cache, j);

                if (report_page != null) {

                    report_page.buildReportFieldList(field_list);

                }

            }

        }

    }

    /**
     * Clears all cached pages and recent entries.
     */
    public synchronized void clear() {

        for (int i = 1; i < this.pages.size(); i++) {

            ReportPageCache cache = (ReportPageCache)this.pages.elementAt(i);

            if (cache != null) {

                cache.clearPages();

            }

        }

        // This drops the slot 0 placeholder too. putPage and markBitmapNeeded refill the table
        // from index 0 with nulls, so page_n still indexes its own slot.
        this.pages.removeAllElements();
        this.recentEntries.removeAllElements();

    }

    /*
     ***************************************************************************
     * Private Methods
     ***************************************************************************
     */

    /**
     * Removes references to alternate pages that are missing their page count.
     */
    private void dropUnfinishedPages() {

        for (int i = 1; i < this.pages.size(); i++) {

            ReportPageCache cache = (ReportPageCache)this.pages.elementAt(i);

            if (cache == null) {

                continue;

            }

            // Reading the alternate may first move an incomplete main page there, so a main page
            // missing its page count is dropped too.
            ReportPage report_page = this.getLastPage(cache);

            // The last page is unfinished, so remove the reference.
            //
            if ((report_page != null) && report_page.isMissingPageCount()) {

                this.releasePage(this.getLastPage(cache));
                cache.setAlternatePage(null);

                // All pages have been removed from the ReportPageCache,
                //   so remove it from the recent list.
                if (this.getFirstPage(cache) == null) {

                    // Only the main slot needs checking, since the alternate was just cleared.
                    this.recentEntries.removeElement(cache);

                }

            }

        }

    }

    /**
     * Called when a ReportPage is to be removed; currently does nothing.
     *
     * @param report_page the page to remove from the PageCache.
     */
    private void releasePage(ReportPage report_page) {

        if ((report_page != null) &&
            !report_page.isFinished() &&
            !report_page.wasCancelled()) {

        }

    }

    private ReportPage getFirstPage(ReportPageCache cache) {

        return this.getPageAt(cache, 0);

    }

    private ReportPage getLastPage(ReportPageCache cache) {

        return this.getPageAt(cache, 1);

    }

    /**
     * The page_n argument here is a slot index, 0 for main and 1 for alternate. Every slot read
     * goes through this, so an incomplete main page never stays in slot 0 once read.
     */
    private ReportPage getPageAt(ReportPageCache cache, int page_n) {

        // An incomplete main page is moved to the alternate slot first.
        //
        ReportPage cachedPage = cache.getPage(0);

        // A moved page missing its bitmap marks the entry used, as putPage does.
        if ((cachedPage != null) && (this.pageState(cachedPage) != 0)) {

            cache.setAlternatePage(cachedPage);
            cache.setMainPage(null);

            if (cachedPage.isMissingNeededBitmap()) {

                cache.markUsed();

            }

        }

        return cache.getPage(page_n);

    }

    private int pageState(ReportPage report_page) {

        return this.entryState(report_page.hasPlaceholders() ||
            report_page.isMissingNeededBitmap(), report_page.isMissingPageCount());

    }

    private int entryState(boolean with_totals, boolean hyperlinked) {

        return ((with_totals || hyperlinked) ? 1 : 0);

    }

}
