/*
 * Maps page numbers to PageStart entries in a sorted map and also tracks the first (page 1) and
 * highest-numbered starts. Pages of kind 1 are added as starts; other kinds attach to the start
 * with the same page number. Every so often the map is thinned so that it stays bounded for long
 * reports. findPageStart then answers with the nearest kept start at or below the requested page.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.FormatterResources;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public class PageStartCache
{
  protected SortedMap pageStartMap = new TreeMap();
  protected PageStart initialPageStart = null;
  protected PageStart lastPageStart = null;
  private int pagesSinceTrim = 0;
  private static int TRIM_INTERVAL = 128;
  
  private static int MAX_PAGE_SPAN = 256;
  private static int HEAD_KEEP = 16;
  private static int TAIL_KEEP = 16;
  
  public boolean hasInitialPageStart()
  {
    // Invariant: the initial and last starts are null exactly when the map is empty, and
    // addPageStart keeps both set once anything is added.
    Assertions.checkWithMessage((this.initialPageStart == null) == this.pageStartMap.isEmpty(), "Failed Assert: (initialPageStart == null) == pageStartMap.isEmpty ()");
    



    return this.initialPageStart != null;
  }
  
  public PageStart getInitialPageStart()
  {
    Assertions.check(this.initialPageStart != null);
    return this.initialPageStart;
  }
  
  public boolean hasLastPageStart()
  {
    Assertions.checkWithMessage((this.lastPageStart == null) == this.pageStartMap.isEmpty(), "Failed Assert: (lastPageStart == null) == pageStartMap.isEmpty ()");
    



    return this.lastPageStart != null;
  }
  
  public PageStart getLastPageStart()
  {
    Assertions.check(this.lastPageStart != null);
    return this.lastPageStart;
  }
  
  private void addPageStart(PageStart pageStart)
    throws FormatterException
  {
    if (pageStart == null) {
      throw new NullPointerException();
    }
    // A repeated page number replaces the map entry. lastPageStart moves only to a strictly higher
    // page number.
    int pageN = pageStart.getPageNumber();
    this.pageStartMap.put(new Integer(pageN), pageStart);
    

    if (this.initialPageStart == null)
    {
      Assertions.checkWithMessage(pageN == 1, "Failed Assert: pageN == 1");
      this.initialPageStart = pageStart;
    }
    if ((this.lastPageStart == null) || (this.lastPageStart.getPageNumber() < pageN)) {
      this.lastPageStart = pageStart;
    }
  }
  
  public void addPage(PageItem page)
    throws FormatterException
  {
    // The counter runs 0 to 129 on successive page starts, so the 130th start, and every 130th
    // after it, trims the map before it is added.
    if (page.getKind() == 1)
    {
      if (this.pagesSinceTrim > TRIM_INTERVAL)
      {
        trimPages();
        this.pagesSinceTrim = 0;
      }
      else
      {
        this.pagesSinceTrim += 1;
      }
      addPageStart((PageStart)page);
    }
    else
    {
      PageStart pageStart = getPageStart(page.getPageNumber());
      if (pageStart == null) {
        throw new FormatterException(
          FormatterResources.getFactory(), "Cannot find the vertical pageStartInfo");
      }
      // A sub-page needs its page start already cached; if trimPages has removed that start, this
      // throws.
      pageStart.addSubPage((PagePartSource)page);
    }
  }
  
  private PageStart getPageStart(int pageN)
  {
    return (PageStart)this.pageStartMap.get(new Integer(pageN));
  }
  
  public PageItem getPart(int pageNo, int quadIndex)
  {
    PageStart startPos = getPageStart(pageNo);
    if (startPos != null) {
      return startPos.getSubPage(quadIndex);
    }
    return null;
  }
  
  /**
   * Exact hits are returned directly. Otherwise the highest cached page below pageN is used, and
   * any page at or beyond the last start maps to the last start. For cached keys 1, 16 and 19,
   * page 18 yields start 16.
   */
  public PageStart findPageStart(int pageN)
  {
    Assertions.check(this.initialPageStart != null);
    Assertions.check(this.lastPageStart != null);
    Assertions.check(!this.pageStartMap.isEmpty());
    if (this.pageStartMap.isEmpty()) {
      return null;
    }
    if (pageN == 1) {
      return this.initialPageStart;
    }
    if (pageN >= this.lastPageStart.getPageNumber()) {
      return this.lastPageStart;
    }
    Integer minKey = new Integer(pageN);
    PageStart pageStartInfo = (PageStart)this.pageStartMap.get(minKey);
    if (pageStartInfo != null) {
      return pageStartInfo;
    }
    SortedMap headMap = this.pageStartMap.headMap(minKey);
    if (headMap.isEmpty())
    {
      Assertions.checkWithMessage(false, "headMap.isEmpty ()");
      return this.initialPageStart;
    }
    Object lastKey = headMap.lastKey();
    Assertions.check(lastKey != null);
    pageStartInfo = (PageStart)headMap.get(lastKey);
    
    return pageStartInfo;
  }
  
  // thins out the cached page starts, keeping the head, the tail and every nthPage-th page
  public void trimPages()
  {
    int numPages = this.pageStartMap.size();
    if (numPages <= HEAD_KEEP + TAIL_KEEP + MAX_PAGE_SPAN) {
      return;
    }
    Assertions.check(this.initialPageStart != null);
    Assertions.check(this.lastPageStart != null);
    // Example with pages 1 to 600 all cached: maxTrim is 600 - 288 = 312, and nthPage is (599 +
    // 255) / 256 = 3. Pages 1 to 15 and 584 to 600 are kept. Between them a page is kept when it
    // is at least 3 past the last kept page (16, 19, 22 and so on). Removal stops once 312 entries
    // are gone.
    int maxTrim = numPages - (HEAD_KEEP + 
      TAIL_KEEP + 
      MAX_PAGE_SPAN);
    int firstPageN = ((Integer)this.pageStartMap.firstKey()).intValue();
    int lastPageN = ((Integer)this.pageStartMap.lastKey()).intValue();
    int pageSpan = lastPageN - firstPageN;
    int nthPage = (pageSpan + MAX_PAGE_SPAN - 1) / MAX_PAGE_SPAN;
    
    if (nthPage <= 1) {
      return;
    }
    Iterator iter = this.pageStartMap.keySet().iterator();
    for (int lastN = firstPageN; iter.hasNext();)
    {
      int pageN = ((Integer)iter.next()).intValue();
      Assertions.checkWithMessage(pageN <= lastPageN, "Failed Assert: pageN <= lastPageN");
      
      boolean keep = false;
      // The head and tail tests compare page numbers, not positions in the map.
      if (pageN < HEAD_KEEP) {
        keep = true;
      } else if (pageN >= lastPageN - TAIL_KEEP) {
        keep = true;
      } else if (pageN - lastN >= nthPage) {
        keep = true;
        lastN = pageN;
      }
      if (maxTrim == 0) {
        keep = true;
      }
      if (!keep)
      {
        iter.remove();
        maxTrim--;
      }
    }
  }
}
