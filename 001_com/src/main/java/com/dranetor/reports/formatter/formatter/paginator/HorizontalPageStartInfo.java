/*
 * Gives the start of a page that stands to the right of its main page. The data position, page
 * number, formatted state, group path and start info are all read from the main page's start info.
 * Only the horizontal page number, the horizontal state and the size belong to this page.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObjectState;

/**
 * Start information of a horizontal page after the first: it starts at its main page's data
 * position and resumes at the horizontal state where the page to its left was cut.
 */
final class HorizontalPageStartInfo implements IPageStartInfo, IPageStartInfoSetter
{
   private final DefaultPageStartInfo mainPageStart;
   private final int horizontalPageNumber;
   private final FormattedObjectState horizontalState;
   /**
    * Holds the zero size until the paginator stores the page's size through setSize.
    */
   private TwipSize size = TwipSize.ZERO_SIZE;

   HorizontalPageStartInfo(DefaultPageStartInfo mainPageStart, int horizontalPageNumber, FormattedObjectState horizontalState)
   {
      this.mainPageStart = mainPageStart;
      this.horizontalPageNumber = horizontalPageNumber;
      this.horizontalState = horizontalState;
   }

   @Override
   public DataPosition getDataPosition()
   {
      return mainPageStart.getDataPosition();
   }

   @Override
   public int getNextPageNumber()
   {
      // The page number comes from the main page, so every horizontal page of a main page reports
      // the same number.
      return mainPageStart.getNextPageNumber();
   }

   @Override
   public int getPageSpan()
   {
      // The horizontal page number also serves as the page span, so the third page to the right of
      // a main page returns 3 from both this method and getHorizontalPageNumber.
      return horizontalPageNumber;
   }

   @Override
   public FormattedObjectState getFormattedState()
   {
      // This is the main page's column state, not horizontalState; the cut of the page to the left
      // is returned by getParentState.
      return mainPageStart.getFormattedState();
   }

   @Override
   public FormattedObjectState getParentState()
   {
      return horizontalState;
   }

   @Override
   public GroupPath getGroupPath()
   {
      return mainPageStart.getGroupPath();
   }

   @Override
   public DefaultPageStartInfo getStartInfo()
   {
      return mainPageStart;
   }

   @Override
   public int getHorizontalPageNumber()
   {
      return horizontalPageNumber;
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
