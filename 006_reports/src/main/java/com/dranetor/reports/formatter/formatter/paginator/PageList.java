/*
 * Keeps the FormattedPage objects for one page number sorted by page index, inserting with a
 * binary search and ignoring an index that is already present.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import java.util.ArrayList;

class PageList
{
  private int pageNumber;
  private ArrayList pages;
  private static final int INITIAL_CAPACITY = 1;
  private static final int CAPACITY_STEP = 10;
  
  public PageList(FormattedPage pageInfo)
  {
    this.pageNumber = pageInfo.getLeft();
    this.pages = new ArrayList(1);
    this.pages.add(pageInfo);
  }
  
  public int getPageNumber()
  {
    return this.pageNumber;
  }
  
  public void addPage(FormattedPage pageInfo)
  {
    this.pages.ensureCapacity(10);
    

    // For stored indices [2, 5] and a new index 4: findIndex probes 2 and then 5 and returns 1.
    // Since 5 is not below 4, the page is inserted at 1, giving [2, 4, 5].
    int pageN = pageInfo.getPageIndex();
    int index = findIndex(pageN);
    if (index == -1)
    {
      this.pages.add(pageInfo);
    }
    else
    {
      int indexPageN = ((FormattedPage)this.pages.get(index)).getPageIndex();
      if (indexPageN == pageN) {
        return;
      }
      if (indexPageN < pageN) {
        index++;
      }
      this.pages.add(index, pageInfo);
    }
  }
  
  public FormattedPage getPage(int pageN)
  {
    int index = findIndex(pageN);
    if (index != -1)
    {
      FormattedPage page = (FormattedPage)this.pages.get(index);
      if (page.getPageIndex() == pageN) {
        return page;
      }
    }
    return null;
  }
  
  /**
   * Returns -1 only for an empty list; otherwise it returns the matching position, or the last
   * position probed, which lies next to where the index would go.
   */
  private int findIndex(int pageN)
  {
    if (this.pages.isEmpty()) {
      return -1;
    }
    int min = 0;
    int i = 0;
    int max = this.pages.size() - 1;
    while (min <= max)
    {
      i = (min + max) / 2;
      int n = ((FormattedPage)this.pages.get(i)).getPageIndex();
      if (n < pageN)
      {
        min = i + 1;
      }
      else if (n > pageN)
      {
        max = i - 1;
      }
      else
      {
        break;
      }
    }
    return i;
  }
}
