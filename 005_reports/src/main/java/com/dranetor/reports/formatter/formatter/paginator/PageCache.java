package com.dranetor.reports.formatter.formatter.paginator;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Cache page entries, each entry is unique in terms of pageNumber and sortKey.
 * 
 * The first and the last page are kept separately; other pages are kept in a list of
 * recently used entries, limited by the maximum number of cached pages. Each entry holds
 * the pages of one page number, sorted by sort key.
 * 
 */
public class PageCache
{

    /**
     * The constructor always overwrites this default.
     */
    protected int maxCachedPages = 5;

    /**
     * Cached entries for pages other than the first and the last one
     */
    protected LinkedList cachedEntries;

    /**
     * Entry for the first page
     */
    protected PageEntryList firstEntry = null;

    /**
     * Entry for the last page
     */
    protected PageEntryList lastEntry = null;

    /**
     * Constructor
     * 
     */
    public PageCache(int maxNPagesCached)
    {
        cachedEntries = new LinkedList();

        maxCachedPages = maxNPagesCached;

        // The first and last pages are held outside the list, which is capped at maxCachedPages -
        // 2, so 3 leaves room for one listed entry. A value of 5 allows 3.
        if (maxCachedPages < 3)
        {
            CrystalAssert.a(false, "maxNPagesInCache < 3");
            maxCachedPages = 3;
        }
    }

    /**
     * Adds a formatted page to the cache. This method determines where it should be
     * placed in the cache.
     * 
     */
    public void addPage(FormattedPage formattedPage)
    {
        if (formattedPage == null)
        {
            CrystalAssert.a(false, "formattedPage == null");
            return;
        }

        int pageN = formattedPage.getRowCount();
        CrystalAssert.a(pageN > 0, "Failed Assert: pageN > 0");

        // Page 1 lives in firstEntry and is never evicted.
        if (pageN == 1)
        {
            if (firstEntry == null)
            {
                firstEntry = new PageEntryList(formattedPage);
            }
            else
            {
                firstEntry.insertEntry(formattedPage);
            }
        }
        else if (lastEntry == null || pageN > lastEntry.getPageNumber())
        {
            // Replace the last entry
            PageEntryList oldLastEntry = lastEntry;
            // The new last entry starts with only this page.
            lastEntry = new PageEntryList(formattedPage);

            // Add the old last entry to the list of cached entries if we do not already
            // have it in the list
            if (oldLastEntry != null &&
                oldLastEntry.getPageNumber() < lastEntry.getPageNumber())
            {
                CrystalAssert.a(findInList(oldLastEntry.getPageNumber()) ==
                    null,
                    "Failed Assert: findEntryInList (oldLastEntry.getPageNumber()) == null");
                cachedEntries.addFirst(oldLastEntry);

                // The least recently used entry is evicted from the tail.
                if (cachedEntries.size() > maxCachedPages - 2)
                {
                    cachedEntries.removeLast();
                }
            }
        }
        else if (lastEntry != null && pageN <= lastEntry.getPageNumber())
        {
            // add the new page to the last entry
            if (lastEntry != null && pageN == lastEntry.getPageNumber())
            {
                lastEntry.insertEntry(formattedPage);
            }
            else
            {
                // Check to see if we have the entry cached already
                PageEntryList entry = findInList(formattedPage.getRowCount());
                if (entry != null)
                {
                    entry.insertEntry(formattedPage);
                }
                else
                {
                    // create a new entry and insert it in the front of the cache
                    entry = new PageEntryList(formattedPage);
                    cachedEntries.addFirst(entry);
                    if (cachedEntries.size() > maxCachedPages - 2)
                    {
                        cachedEntries.removeLast();
                    }
                }
            }
        }
    }

    /**
     * Return entry for the specified page number, and reorder the cachedList properly.
     * Returns null if not found
     * 
     */
    private PageEntryList findInList(int pageNumber)
    {
        ListIterator iter = cachedEntries.listIterator();

        while (iter.hasNext())
        {
            PageEntryList tmp = (PageEntryList) iter.next();
            CrystalAssert.a(tmp != null);

            if (tmp.getPageNumber() == pageNumber)
            {
                // A hit moves the entry to the front, so lookups as well as inserts decide the
                // eviction order.
                iter.remove();
                cachedEntries.addFirst(tmp);
                return tmp;
            }
        }

        return null;
    }

    /**
     * Return the page with sort key 1
     * 
     */
    public FormattedPage getPage(int pageN)
    {
        // Sort key 1 matches the FormattedPage default.
        return getPage(pageN, 1);
    }

    /**
     * Returns the formatted page for the given pageN and sort key, or null if that page
     * is not available.
     */
    public FormattedPage getPage(int pageN, int sortKey)
    {
        if (pageN < 1)
        {
            CrystalAssert.a(false, "verticalPageN < 1");
            return null;
        }
        if (pageN == 1)
        {
            return firstEntry == null ? null : firstEntry.getEntry(sortKey);
        }

        // The last page is read directly, so looking it up never reorders the list.
        if (lastEntry == null || pageN != lastEntry.getPageNumber())
        {
            // We only really attempt to search the list again if we are not looking
            // for the last entry, in which case, we will know whether or not we
            // have it, so we don't need to search
            PageEntryList entry = findInList(pageN);
            if (entry != null)
            {
                return entry.getEntry(sortKey);
            }
        }
        else
        {
            return lastEntry.getEntry(sortKey);
        }

        return null;
    }

    /**
     * Clear the page cache
     * 
     */
    public void clear()
    {
        cachedEntries.clear();
        this.firstEntry = null;
        this.lastEntry = null;
    }
}
