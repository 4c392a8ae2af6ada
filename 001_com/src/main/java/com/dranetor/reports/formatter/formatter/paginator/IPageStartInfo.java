package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObjectState;

/**
 * Where a page starts: the data position and formatted state to resume at, the page number and,
 * for a page that continues its page to the right, which horizontal page it is.
 */
public interface IPageStartInfo
{
   DataPosition getDataPosition();

   /**
    * The 1-based number of the page that starts here.
    */
   int getNextPageNumber();

   /**
    * The 1-based horizontal page number: 1 for the main page.
    */
   int getPageSpan();

   FormattedObjectState getFormattedState();

   /**
    * The horizontal state a horizontal page resumes at; null for the main page.
    */
   FormattedObjectState getParentState();

   GroupPath getGroupPath();

   /**
    * The start information of the main page this page belongs to.
    */
   DefaultPageStartInfo getStartInfo();

   TwipSize getSize();

   void setSize(TwipSize size);

   default DefaultPageStartInfo getMainPageStart()
   {
      return getStartInfo();
   }

   default int getPageN()
   {
      return getNextPageNumber();
   }

   default int getPageNumber()
   {
      return getNextPageNumber();
   }

   default int getHorizontalPageN()
   {
      return getPageSpan();
   }

   default DataPosition getReportPosition()
   {
      return getDataPosition();
   }

   default DataPosition getStartPosition()
   {
      return getDataPosition();
   }

   default FormattedObjectState getColumnState()
   {
      return getFormattedState();
   }

   default FormattedObjectState getHorizontalState()
   {
      return getParentState();
   }

   default TwipSize getPageSize()
   {
      return getSize();
   }

   default void setPageSize(TwipSize size)
   {
      setSize(size);
   }
}
