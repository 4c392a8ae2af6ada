package com.dranetor.reports.formatter.formatter.paginator;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.FormatterResources;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Map holding pages starting positions. This is a map of page number to a PageStart
 * object. At any time, information for all pages can be not known.
 * 
 */
public class PageStartMap
{

    /**
     * Map of page number to PageStart
     */
    protected SortedMap pageStarts = new TreeMap();

    protected PageStart initialPageStart = null;

    /**
     * PageStart for last page.
     */
    protected PageStart lastPageStart = null;

    /**
     * Create an empty PageStartMap.
     * 
     */
    public PageStartMap()
    {
        // Do nothing
    }

    /**
     * Is the initial page start been set
     * 
     */
    public boolean hasInitialPageStart()
    {
        // initialPageStart and lastPageStart are both set by the first putPageStart, so each is
        // null exactly while the map is empty.
        CrystalAssert.a((initialPageStart == null) ==
            pageStarts.isEmpty(),
            "Failed Assert: (initialPageStart == null) == pageStartMap.isEmpty ()");
        return initialPageStart != null;
    }

    /**
     * Return the initial page start
     * 
     * @abend If initialPageStart == null
     * 
     */
    public PageStart getInitialPageStart()
    {
        CrystalAssert.a(initialPageStart != null);
        return initialPageStart;
    }

    /**
     * Is the last page start been set?
     * 
     */
    public boolean hasLastPageStart()
    {
        CrystalAssert.a((lastPageStart == null) ==
            pageStarts.isEmpty(),
            "Failed Assert: (lastPageStart == null) == pageStartMap.isEmpty ()");
        return lastPageStart != null;
    }

    /**
     * Return the last page start
     * 
     * @abend If lastPageStart == null
     * 
     */
    public PageStart getLastPageStart()
    {
        CrystalAssert.a(lastPageStart != null);
        return lastPageStart;
    }

    /**
     * Associate some existing (but not necessarily completely filled out) pageStart with
     * a particular pageN.
     */
    private void putPageStart(PageStart pageStart)
        throws FormatterException
    {
        if (pageStart == null)
            throw new NullPointerException();

        // A second put for an existing pageN replaces the map entry. initialPageStart and
        // lastPageStart keep the earlier object unless the pageN rises past lastPageStart.
        int pageN = pageStart.getPageN();

        // Add the entry into the list
        pageStarts.put(new Integer(pageN), pageStart);

        // If the initial page start is null then this page is the initial page start
        // obviously, but we also check the pageN just to be safe.
        if (initialPageStart == null)
        {
            // The first page start ever added must be page 1; later lookups fall back to it.
            CrystalAssert.a(pageN == 1, "Failed Assert: pageN == 1");
            initialPageStart = pageStart;
        }

        // If the last page start is null then this page start is the last page start
        // If the last page start has a page number less than this page number then this
        // page start is the last page start. We don't just check for belowEquals in case
        // this new pageStart is filling in data previously included in the last
        // pageStart.
        if (lastPageStart == null || lastPageStart.getPageN() < pageN)
        {
            lastPageStart = pageStart;
        }
    }

    /**
     * Adds a page to the map.
     * <p>
     * 
     * @param pageInfo Information for the page to be added
     * 
     * @throws FormatterException if the page start of a vertical page cannot be found
     * <p>
     */
    public void addPage(PageLocation pageInfo)
        throws FormatterException
    {
        if (pageInfo.getVerticalPageN() == 1)
        {
            // A location with vertical page 1 must be a PageStart, and any other must be a
            // VerticalPageLocation; otherwise the cast throws ClassCastException.
            putPageStart((PageStart) pageInfo);
        }
        else
        {
            // If it is a vertical page info, then add to the horizontal list
            PageStart pageStartInfo = getPageStart(pageInfo.getPageN());
            // A vertical page can be added only after the page start for its page number.
            if (pageStartInfo == null)
            {
                throw new FormatterException(FormatterResources.getFactory(),
                    "Cannot find the vertical pageStartInfo");
            }
            else
            {
                pageStartInfo.addHorizontalStart((VerticalPageLocation) pageInfo);
            }
        }
        return;
    }

    private PageStart getPageStart(int pageN)
    {
        return (PageStart) pageStarts.get(new Integer(pageN));
    }

    /**
     * return page pageStart information (including vertical pages)
     * <p>
     * 
     * @param pageN >= 1
     * @param pageVerticalN >= 1
     * 
     * @return PageStartInfo
     * 
     */
    public PageLocation getPage(int pageN, int pageVerticalN)
    {
        PageStart pageStart = getPageStart(pageN);
        if (pageStart != null)
            return pageStart.getStartAt(pageVerticalN);

        return null;
    }

    /**
     * Returns the PageStart that can be used as a starting offset for pageNumber. If the
     * PageStart for the given pageNumber is know, it is returned. Otherwise, a PageStart
     * is found with unknown information for pageN.
     * 
     */
    public PageStart getPageStartFor(int pageN)
    {
        CrystalAssert.a(initialPageStart != null);
        CrystalAssert.a(lastPageStart != null);
        CrystalAssert.a(!pageStarts.isEmpty());

        if (pageStarts.isEmpty())
            return null;

        if (pageN == 1)
        {
            return initialPageStart;
        }

        // Any page at or beyond the furthest known page resumes from lastPageStart, even when it
        // is not yet known.
        if (pageN >= lastPageStart.getPageN())
            return lastPageStart;

        // Test to see if we have this page
        Integer key = new Integer(pageN);
        PageStart pageStart = (PageStart) pageStarts.get(key);
        if (pageStart != null)
        {
            return pageStart;
        }

        // Find the "best" page number we CAN use to start with
        SortedMap headMap = pageStarts.headMap(key); // pages < pageNumber

        if (headMap.isEmpty())
        {       
            // This should not ever happen unless initial pageStart was screwed up (i.e.
            // not := 1) or the current pageNumber is less then initial pageStart.
            CrystalAssert.a(false, "headMap.isEmpty ()");
            return initialPageStart;
        }
        
        // headMap holds only keys strictly below pageN, so lastKey is the nearest earlier known
        // page. With 1, 4 and 9 known, page 6 resumes from 4.
        Object bestFit = headMap.lastKey();
        CrystalAssert.a(bestFit != null);

        return (PageStart) headMap.get(bestFit);
    }

    /**
     * Get rid off of some of the pages
     * 
     */
    public void thinOut()
    {
        final int THIN_OUT_FACTOR = 2;
        thinOutByFactor(THIN_OUT_FACTOR);
    }

    /**
     * Keep the first and last page start and every thinOutFactor-th entry, remove the
     * rest
     * 
     */
    public void thinOutByFactor(int thinOutFactor)
    {
        if (pageStarts.isEmpty())
            return;
        CrystalAssert.a(initialPageStart != null);
        CrystalAssert.a(lastPageStart != null);

        int lastPageN = lastPageStart.getPageN();

        // Go through the keys serially removing keys as we do so
        Iterator keys = pageStarts.keySet().iterator();

        // current counts positions in ascending key order, not page numbers. With factor 2 and
        // keys 1, 2, 3, 5, 8, positions 1 and 3 (pages 2 and 5) go, and 1 and 8 always stay.
        int current = 0;
        while (keys.hasNext())
        {
            int pageN = ((Integer) keys.next()).intValue();
            CrystalAssert.a(pageN <= lastPageN, "Failed Assert: pageN <= lastPageN");

            // thinOutFactor must be nonzero or this divides by zero; a factor of 1 removes
            // nothing.
            if (current % thinOutFactor != 0)
            {
                if (pageN != 1 && pageN != lastPageN)
                {
                    // Removing through the iterator avoids ConcurrentModificationException. Page 1
                    // and the last page are kept so initialPageStart and lastPageStart still match
                    // the map.
                    keys.remove();
                }
            }
            current++;
        }
    }
}
