/*
 * Holds where a page restarts, as a data position, formatted object state and group path, together
 * with start infos for its further horizontal pages, kept in a map sorted by horizontal page
 * number. Horizontal page 1 is represented by this object itself. Other horizontal pages are
 * stored through addHorizontalPage. getPageStartInfo maps a requested number to a stored entry, to
 * the nearest lower stored entry, or back to this object. Callers set the horizontal page count,
 * page index and size separately.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObjectState;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Start information of a page, together with the start information
 * of its further horizontal pages.
 */
final class DefaultPageStartInfo implements IPageStartInfo
{
   private final DataPosition dataPosition;
   private final FormattedObjectState formattedState;
   private final GroupPath groupPath;
   /**
    * A sorted map is needed so that headMap and lastKey in getPageStartInfo can find the nearest
    * lower stored page.
    */
   private final SortedMap<Integer, HorizontalPageStartInfo>  horizontalPages
         = new TreeMap<Integer, HorizontalPageStartInfo>();
   private int pageIndex = 0;
   private int horizontalPageCount = 0;
   private TwipSize size = TwipSize.ZERO_SIZE;

   public DefaultPageStartInfo(DataPosition dataPosition, FormattedObjectState formattedState, GroupPath groupPath)
   {
      this.dataPosition = dataPosition;
      this.formattedState = formattedState;
      this.groupPath = groupPath;
   }

   @Override
   public DataPosition getDataPosition()
   {
      return dataPosition;
   }

   @Override
   public int getNextPageNumber()
   {
      // The next page number is one above the page of the start position; for example, page 4 gives 5.
      return dataPosition.getPageNumber() + 1;
   }

   @Override
   public int getPageSpan()
   {
      return 1;
   }

   @Override
   public FormattedObjectState getFormattedState()
   {
      return formattedState;
   }

   @Override
   public FormattedObjectState getParentState()
   {
      return null;
   }

   @Override
   public GroupPath getGroupPath()
   {
      return groupPath;
   }

   @Override
   public DefaultPageStartInfo getStartInfo()
   {
      return this;
   }

   public void addHorizontalPage(IPageStartInfoSetter horizontalPageStartInfo)
   {
      assert (horizontalPageStartInfo != null);

      // Page 1 is answered by this object, so it must never be stored in the map.
      assert (horizontalPageStartInfo.getHorizontalPageNumber() != 1);

      ((SortedMap) horizontalPages).put(horizontalPageStartInfo.getHorizontalPageNumber(), horizontalPageStartInfo);
   }

   public IPageStartInfo getHorizontalPage(int horizontalPageNumber)
   {
      if (horizontalPageNumber == 1)
      {
         return this;
      }

      // Returns null when no start info was stored for that number.
      return (IPageStartInfo) horizontalPages.get(horizontalPageNumber);
   }

   public IPageStartInfo getPageStartInfo(int secretHorizontalPageNumber)
   {
      if (secretHorizontalPageNumber == 1)
         return this;
      if (hasHorizontalPages() == true)
      {
         // A count of 1 means only the first horizontal page exists, so any request resolves to
         // this object.
         if (horizontalPageCount == 1)
            return this;
         // Clamps the request to the last page, e.g. a request for 7 with a count of 4 becomes 4;
         // with a count of 0 no clamping happens.
         if (secretHorizontalPageNumber > horizontalPageCount) // 1-based
            secretHorizontalPageNumber = horizontalPageCount;
      }

      if ((horizontalPages.isEmpty()) || (secretHorizontalPageNumber == 1))
         return this;

      IPageStartInfo startInfo = getHorizontalPage(secretHorizontalPageNumber);
      if (startInfo != null)
         return startInfo;

      // Otherwise, use the info from the next-lowest available page
      SortedMap<Integer, HorizontalPageStartInfo> subMap = horizontalPages.headMap(secretHorizontalPageNumber);
      // headMap excludes the requested key: with pages 2 and 4 stored, a request for 3 yields 2,
      // while with only 4 stored it falls back to this object.
      if (subMap.isEmpty())
         return this;

      Object lastKey = subMap.lastKey();
      assert lastKey != null;
      startInfo = (IPageStartInfo) subMap.get(lastKey);
      return startInfo;
   }

   public boolean hasHorizontalPages()
   {
      return (horizontalPageCount > 0);
   }

   public int getHorizontalPageCount()
   {
      return horizontalPageCount;
   }

   public void setHorizontalPageCount(int horizontalPageCount)
   {
      this.horizontalPageCount = horizontalPageCount;
   }

   public int getPageIndex()
   {
      return pageIndex;
   }

   public void setPageIndex(int pageIndex)
   {
      this.pageIndex = pageIndex;
   }

	@Override
	public TwipSize getSize()
	{
		return size;
	}

	@Override
	public void setSize(TwipSize size)
	{
		this.size = size;
	}
   
}
