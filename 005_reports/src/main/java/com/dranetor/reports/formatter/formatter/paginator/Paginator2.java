package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.IntPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.dataengine.DataEngineContext;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.InvalidDataPositionException;
import com.dranetor.reports.dataengine.PageKey;
import com.dranetor.reports.dataengine.SectionInstance;
import com.dranetor.reports.dataengine.RowSource;
import com.dranetor.reports.dataengine.RowSource2;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.FormatterState;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatContext;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatState3;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportObjectFormatter;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.totaller.CellFormat;

import org.apache.log4j.Logger;

/**
 * This is the main interface for the paginator. This is the access object
 * for a non-linear FormatterSession. The user of this session is able to go
 * to any section and request the formatter.
 *
 * @see FormatterSession
 */
public class Paginator2 implements FormatterSession, RowSource2 {
   private static final Logger logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.paginator");

   /**
    * Capacity passed to PageCache. Only pages formatted with temporaryFormat false are ever added,
    * so the cache holds only pages returned from formatNextPage.
    */
   private static final int PAGE_CACHE_SIZE = 5;

   private final ReportDefinition reportDefinition;
   private final DataEngineContext reportOptions;

   private final FormatterState formatterState;
   private final FormatContext objectFormatter;
   private final PageStartMap pageStartCache = new PageStartMap();
   private final PageCache pageCache = new PageCache (PAGE_CACHE_SIZE);

   private PageLocation currentPageStart = null;
   /**
    * Raised in formatPage whenever the formatter reports an inserted page break. It feeds
    * getColumnCount and the section offset of every formatted page.
    */
   private int pageNBeforeLastPageBreak = 0;
   /**
    * 0 means the last page is not known yet; real page numbers start at 1. setLastPageN sets it
    * only once.
    */
   private int lastPageN = 0;
   private final boolean topLevel;
   /**
    * Set when the first page is reached and the formatter has no more records.
    */
   private boolean firstPageFormatted = false;

   /**
    * Creates a <code>FormatterSession</code> for <code>reportDefinition</code> with <code>options</code>.
    */
   public static FormatterSession create (ReportDefinition reportDefinition, DataEngineContext options)
      throws FormatterException {
      boolean hasFilters = !reportDefinition.getPrintFilter().isEmpty ();

      return new Paginator2 (reportDefinition, options, null, true);
   }

   /**
    * Creates a <code>FormatterSession</code> for <code>reportDefinition</code> with <code>options</code>.
    */
   public static FormatterSession createPaginator (ReportDefinition reportDefinition, DataEngineContext options, boolean topLevel)
      throws FormatterException {
      return new Paginator2 (reportDefinition, options, null, topLevel);
   }

   /**
    * Paginator created by calling create(). This method will also be called by
    * the createPaginator methods.
    */
   private Paginator2 (ReportDefinition reportDefinition, DataEngineContext options, FormatContext context, boolean topLevel)
      throws FormatterException {
      if (reportDefinition == null) {
         throw new NullPointerException();
      }

      this.reportDefinition = reportDefinition;
      // A null options is replaced so that getPath and isHorizontalPaging can be called on
      // reportOptions. The formatter on the next line still receives options as passed.
      this.reportOptions = options == null ? DataEngineContext.EMPTY : options;
      // The public factories pass no context and get a new formatter. Sub-sessions pass a context
      // derived from their parent's formatter.
      this.objectFormatter  = context == null ? ReportObjectFormatter.create (reportDefinition, options) : context;
      this.formatterState   = new FormatterState (reportDefinition);
      this.topLevel = topLevel;

   }

   /**
    * Formats the current page and returns it. A page found in the page cache
    * is returned without formatting it again.
    */
   public FormattedPageInfo formatNextPage () throws FormatterException {
      if (objectFormatter == null) {
         throw new FormatterException (FormatterResources.getFactory (), "UnexpectedFormattingError");
      }
      if (currentPageStart == null) {
         throw new FormatterException (FormatterResources.getFactory (), "NoCurrentPageSet");
      }

      // Try the Cache
      FormattedPageInfo page = pageCache.getPage (currentPageStart.getPageN (), currentPageStart.getVerticalPageN ());
      // The cache key is the page number plus the horizontal page number.
      if (page != null) {
         if (logger.isInfoEnabled()){
            logger.info ("Page " + page.getRowCount () + " retrieved.");
         }
         return page; // @hack: we should not be returning the cache, we should really be cloning it.
      }

      // Else Page Not In Cache. Format the page.

      if (logger.isInfoEnabled()){
         logger.info ("Generating Formatted Page (" + currentPageStart.getPageN() + ", " +
            currentPageStart.getVerticalPageN() +
            ")");
      }
      int currentPageN = 0;

      // The status of the reportObjectFormatter is undefined since the user may select an existing page.

      final boolean temporaryFormat = false;
      // A non-temporary format adds the page to the cache. With subreports, it may first paginate
      // to the end of the report.
      page = formatPage (temporaryFormat);

      CrystalAssert.check (page != null);

      if (logger.isInfoEnabled()){
         logger.info ("Page " + page.getRowCount () + " formatted.");
      }
      return page;
   }

   /**
    * Moves to the first page. Returns true if the first page was reached.
    */
   public boolean isAtEnd () throws FormatterException {
      // Requesting page 1 can only return 0 (not reached) or 1, because the request is never
      // raised above what was asked.
      int returnedPageN = getVerticalPageCount (1);

      CrystalAssert.check (returnedPageN <= 1, "Failed Assert: returnedPageN <= 1");
      return returnedPageN == 1;
   }

   /**
    * Moves to the previous page. Returns false if the current page is the
    * first one.
    */
   public boolean hasNextSection () throws FormatterException {
      // With no page set (0) or on page 1 there is no previous page, so nothing moves.
      if (getRowCount() > 1) {
         getVerticalPageCount (getRowCount() - 1);
         return true;
      }
      return false;
   }


   /**
    * Moves to the next page, or to the first page if no page is set.
    * Returns true if that page was reached.
    */
   public boolean isPageBreakPending () throws FormatterException {
      if (currentPageStart == null) {
         return isAtEnd();
      }

      int returnedPageN;
      // Example: on page 4 this asks for page 5. If the report ends at 4, getVerticalPageCount
      // returns 4 and the result is false.
      final int nextPageN = currentPageStart.getPageN() + 1;

      returnedPageN = getVerticalPageCount (nextPageN);
      CrystalAssert.check (returnedPageN <= nextPageN, "Failed Assert: returnedPageN <= pageN");
      return returnedPageN == nextPageN;
   }

   /**
    * Moves to the next horizontal page. If there is none, moves to the next
    * page instead.
    */
   public boolean isPaginationDone () throws FormatterException {
      if (currentPageStart == null) {
         return isAtEnd();
      }

      final int horizontalPageN = currentPageStart.getVerticalPageN() + 1;
      final int returnedHorizontalPageN = moveToHorizontalPage (horizontalPageN);
      CrystalAssert.check (returnedHorizontalPageN <= horizontalPageN,
         "Failed Assert: returnedHorizontalPageN <= horizontalPageN");
      // A horizontal limit made moveToHorizontalPage stop short, so pagination continues on the
      // next page.
      if (returnedHorizontalPageN < horizontalPageN) {
         return isPageBreakPending ();
      }
      return true;
   }

   /**
    * Returns the number of the current page, or 0 if no page is set.
    */
   public int getRowCount () {
      return currentPageStart == null ? 0 : currentPageStart.getPageN();
   }

   /**
    * Returns true once the number of the last page is known.
    */
   public boolean hasRows () {
      return lastPageN != 0;
   }

   /**
    * Returns the page number that follows the last page break.
    */
   public int getColumnCount () {
      return pageNBeforeLastPageBreak + 1;
   }

   /**
    * Moves to page <code>pageN</code>, or to the last page if <code>pageN</code> lies beyond it.
    * Returns the page number reached, or 0 if the page could not be reached.
    */
   public int getVerticalPageCount (int pageN) throws FormatterException {
      if (objectFormatter == null) {
         throw new FormatterException (FormatterResources.getFactory (), "UnexpectedFormattingError");
      }
      if (logger.isInfoEnabled()){
         logger.info ("Moving to Page " + pageN);
      }

      // Add an initial page start to the page start list.
      if (!pageStartCache.hasInitialPageStart ()) {
         addInitialPageStart ();
      }

      // The request can only be clamped once the end is known. Before that, the loop below finds
      // the end through isComplete.
      if (hasRows () && pageN > lastPageN) {
         pageN = lastPageN;
      }

      // This will get us the closest page start
      final PageStart pageStart = pageStartCache.getPageStartFor (pageN);
      // The initial page start added above is what lets this lookup find a start at or before any
      // pageN.
      CrystalAssert.check (pageStart != null);

      // Move until we either hit pageN, or we're at the end of the report.
      final boolean closeEnough = currentPageStart != null
         && currentPageStart.getPageN () < pageN
         && pageStart.getPageN() <= currentPageStart.getPageN();

      // Skip moveToPageStart (pageStart) since we are already really close.
      if (!closeEnough) {
         // moveToPageStart searches the actual data to figure out where
         // the data pointer is.
         if (!moveToPageStart (pageStart)) {
            // The stored section is no longer present, or the formatter could not advance to it.
            return 0;
         }
      }

      // Each pass formats the current page temporarily, which records the start of the next page
      // in pageStartCache. The lookup at the end of the loop depends on that.
      for (;;) {
         // At the beginning?
         if (currentPageStart.getPageN() >= pageN) {
            // Yes?
            CrystalAssert.check (currentPageStart.getPageN () == pageN,
               "Failed Assert: currentPageStart.getPageN () == pageN");
            // Pages are advanced one at a time, so the loop stops exactly on pageN.
            return pageN;
         }

         // Format the page -- which will advance the pageStart pointer.
         final boolean tmpFormat = true;
         // Temporary formats are not cached and skip the subreport pass in formatPage. Without
         // that, formatPage and this method would call each other.
         final FormattedPageInfo pageInfo = formatPage (tmpFormat);
         // Formatting the last page sets lastPageN. The recursive call then clamps to it and
         // returns it. Example: asking for page 10 of a 7-page report returns 7.
         if (pageInfo.isComplete ()) {
            // Could not move to page N because the page does not exist.
            return getVerticalPageCount (currentPageStart.getPageN ());
         }

         // Move to the next page start.
         currentPageStart = pageStartCache.getPage (currentPageStart.getPageN () + 1, 1);
         // Guaranteed by the page start stored while formatting a page that was not complete.
         CrystalAssert.check (currentPageStart != null);
      }
   }

   /**
    * Moves to horizontal page <code>horizontalPageN</code> of the current page.
    *
    * @see #getVerticalPageCount
    */
   private int moveToHorizontalPage (int horizontalPageN) throws FormatterException {
      // Is the horizontal page (within the group) beyond the limit of this group?
      PageStart groupPageStart = currentPageStart.getPageStart ();
      // Example: with a limit of 3, a request for 4 becomes 3. The caller sees 3 < 4 and moves to
      // the next page.
      if (groupPageStart.hasHorizontalLimit () && horizontalPageN > groupPageStart.getHorizontalLimit ()) {
         horizontalPageN = groupPageStart.getHorizontalLimit ();
      }

      // Get the physical page or the first page that is before horizontalPageN.
      PageLocation pageStart = groupPageStart.findStartAtOrBefore (horizontalPageN);

      // Is the current page at or before horizontalPageN and no earlier than the found start?
      boolean closeEnough = currentPageStart.getVerticalPageN () <= horizontalPageN
         && pageStart.getVerticalPageN () <= currentPageStart.getVerticalPageN ();
      // Yep, continue from the current page.
      if (closeEnough) {
         // Continuing from the current location avoids reformatting from an earlier start.
         pageStart = currentPageStart;
      }

      // Move to the best page start.
      if (!moveToPageStart (pageStart)) {
         return 0;
      }

      // Each temporary format stores the start of the next horizontal page when it is not known
      // yet.
      for (;;) {
         // Are we there, yet?
         if (currentPageStart.getVerticalPageN () >= horizontalPageN) {
            // Yes, we've arrived...
            CrystalAssert.check (currentPageStart.getVerticalPageN () == horizontalPageN,
               "Failed Assert: currentPageStart.getHorizontalPageN () == horizontalPageN");

            return horizontalPageN;
         }

         // If this is the last horizontal page, stay on it.
         FormattedPageInfo pageInfo = formatPage (true);
         if (pageInfo.isFinal ()) {
            // No further horizontal page exists. The recursion returns the current horizontal
            // number, which is less than the one requested.
            return moveToHorizontalPage (currentPageStart.getVerticalPageN ());
         }

         // Advance within the same vertical page.
         currentPageStart = currentPageStart
            .getPageStart ()
            .getStartAt (currentPageStart.getVerticalPageN () + 1);
         CrystalAssert.check (currentPageStart != null);

         // Repositions the formatter at the new horizontal start before the next format.
         if (!moveToPageStart (currentPageStart)) {
            return 0;
         }
      }
   }

   /**
    * Creates a session for <code>subReport</code> at <code>pageKey</code>
    * with the <code>topLevel</code> flag of this session.
    */
   public FormatterSession createPaginator (SubreportObject subReport, PageKey pageKey, DataEngineContext options,
                                            boolean tmp)
      throws FormatterException {
      return createPaginator (subReport, pageKey, options, tmp, topLevel);
   }

   /**
    * Creates a session for <code>subReport</code> at <code>pageKey</code>.
    */
   public FormatterSession createPaginator (SubreportObject subReport, PageKey pageKey, DataEngineContext options,
                                            boolean tmp, boolean topLevel)
      throws FormatterException {

      if (subReport == null || pageKey == null) {
         throw new NullPointerException ();
      }

      // Create a new reportObjectFormatter with the section.
      if (!objectFormatter.isAreaPresent (pageKey)) {
         FormatterException ex = new FormatterException (new InvalidDataPositionException ());
         throw ex;   // Not a valid section...
      }

      // The sub-session uses this derived context instead of creating its own formatter.
      FormatContext subFormat = objectFormatter.forSubReport (subReport, options, tmp);
      return new Paginator2 (subReport.getReportDefinition (), options, subFormat, topLevel);
   }

   /**
    * Creates a new <code>FormatterSession</code> for the same report definition with
    * <code>options</code>.
    *
    * @param options
    * @return a new <code>FormatterSession</code>.
    */
   public FormatterSession withFormatOptions (DataEngineContext options) throws FormatterException {
      FormatContext subFormat = objectFormatter.withProcessingMode (options);
      // The new session shares the report definition but starts with empty page-start and page
      // caches.
      return new Paginator2 (reportDefinition, options, subFormat, topLevel);
   }

   public RowSource getParameterSet () {
      return objectFormatter.getDataSource ();
   }

   /**
    * Makes <code>pageStart</code> the current page start and moves the formatter to it.
    * Used by getVerticalPageCount ().
    *
    * @param pageStart  The page to move formatter to.
    * @return true if the page was moved.
    * @throws FormatterException if an exception occurs while moving the formatter.
    */
   boolean moveToPageStart (PageLocation pageStart) throws FormatterException {
      // setup pageStart object.
      currentPageStart = pageStart;

      // Page 1 needs no positioning. It only records whether there are no records at all, so that
      // formatPage can pass the first-page marker on.
      if (currentPageStart.getPageN() == 1) {
         if (!objectFormatter.hasMoreRecords()) {
            firstPageFormatted = true;
         }
         return true;
      }

      PageKey newPageKey =
         currentPageStart.getSectionRange ();
      // False makes getVerticalPageCount and moveToHorizontalPage return 0.
      if (!objectFormatter.isAreaPresent (newPageKey)) {
         // The pageStart object was wrong.
         return false;
      }

      // The loop ends only when the data area reaches the page or isDataEnd returns false. A true
      // result that does not move the data area would never end it.
      for (;;) {
         // The page # of the formatter is the next page.
         // Are we 'older' than the current page start?
         if (objectFormatter.getDataArea ().getPageNumber () >= currentPageStart.getPageN ()) {
            // Perfect!
            return true;
         }

         // Advance the formatter; give up if it could not advance.
         if (!objectFormatter.isDataEnd ()) {
            return false;
         }
      }
   }

   /**
    * Formats the current page and records the page starts found while formatting it.
    */
   FormattedPageInfo formatPage (final boolean temporaryFormat) throws FormatterException {
      if (currentPageStart == null) {
         throw new FormatterException (FormatterResources.getFactory (), "NoCurrentPageSet");
      }

      FormattedPage formattedPage = null;

      final int currentPageN = currentPageStart.getPageN();

      // With subreports, paginate to the end first and then come back to this page.
      if (!temporaryFormat && formatterState.hasSubreports ()) {
         // Runs only until the last page is known. Afterwards every page is formatted directly.
         if (!hasRows ()) {
            // Paginating to the end moves currentPageStart, so the code moves back to currentPageN
            // below.
            getVerticalPageCount (Integer.MAX_VALUE);
            CrystalAssert.check (hasRows ());
            if (getVerticalPageCount (currentPageN) < currentPageN) {
               CrystalAssert.check (false, "moveToPageN(currentPageN) < currentPageN");
               throw new FormatterException (FormatterResources.getFactory (), "UnexpectedFormattingError");
            }
         }
      }

      // See if there is a pageStart after this one..
      PageStart nextPageStart = (PageStart) pageStartCache.getPage (currentPageN + 1, 1);

      // Example: currentPageN 5 needs pageNBeforeLastPageBreak >= 4. afterLastPageBreak is then
      // true only when it is exactly 4.
      CrystalAssert.check (currentPageN - 1 <= pageNBeforeLastPageBreak,
         "Failed Assert: currentPageN - 1 <= pageNBeforeLastPageBreak");
      final boolean afterLastPageBreak = pageNBeforeLastPageBreak < currentPageN;

      // See if there is a horizontal page after this one.
      PageLocation nextLocation = currentPageStart.getPageStart ().getStartAt (currentPageStart.getVerticalPageN () + 1);

      // Use the internal formatter to force a format.
      Paginator formatter = new Paginator (formatterState, objectFormatter, currentPageStart, nextPageStart, nextLocation, temporaryFormat, usesHorizontalPaging (), afterLastPageBreak, topLevel);
      // Set first page marker.
      if (firstPageFormatted) {
         // Passes on that page 1 was reached with no records.
         formatter.setFirstPageFormatted (true);
      }
      formatter.setFormatState (new FormatState3 ());

      // Calculate if there was a page break addded.
      if (formatter.isPageBreakInserted ()) {
         pageNBeforeLastPageBreak = currentPageN;
      }

      // No start of the next page is known yet.
      if (nextPageStart == null) {
         // Only the first horizontal page supplies the next page's start; later horizontal pages
         // share its vertical position.
         PageStart tmpStart = formatter.getPageFooterStart ();
         if (tmpStart != null && currentPageStart.getVerticalPageN() == 1) {
            pageStartCache.putPageStart (tmpStart);

            // getVerticalPageCount relies on finding this start on its next step.
            CrystalAssert.check ( pageStartCache.getPage (currentPageN + 1, 1) != null,
                           "Failed Assert: pageStartCache.findPageStart (currentPageN + 1, 1) != null");
         }
      }
      // No start of the next horizontal page is known yet.
      if (nextLocation == null) {
         // Add a horizontal location if there was a split...
         PageLocation horizontalPageStart = formatter.getVerticalPageInfo ();
         if (horizontalPageStart != null) {
            // Records where the next horizontal page begins.
            pageStartCache.addPage (horizontalPageStart);
         } else {
            // There isn't any split.
            // Set the limit on the current page start so we never go beyond it.
            currentPageStart.getPageStart ().setHorizontalLimit (currentPageStart.getVerticalPageN ());
         }
      }

      formattedPage = formatter.getFormattedPage ();

      // Count the last page.
      if (formattedPage.isComplete () && !hasRows ()) {
         // This is the first time the end was reached, so the current page is the last page.
         setLastPageN (currentPageN);
         CrystalAssert.check (hasRows (), "Faield Assert: isLastPageKnown ()");

         // Subreport pages have to be formatted again once the page count is known, so the cached
         // pages are dropped.
         if (formatterState.hasSubreports ()) {
            // With subreports the pages have to be formatted again, so drop the cached ones.
            pageCache.clear ();

            // Formatting moved the formatter past this page, so it is moved back first. The
            // recursion stops because hasRows () is now true.
            if (!temporaryFormat) {
               if (getVerticalPageCount (currentPageN) < currentPageN) {
                  CrystalAssert.check (false, "moveToPageN (currentPageN) < currentPageN");
                  throw new FormatterException (FormatterResources.getFactory (), "UnexpectedFormattingError");
               }

               return formatPage (temporaryFormat);
            }
         }
      } // isLastPage

      formattedPage.setSuppressed (hasRows ());

      // Example: a page break recorded at page 3 gives an offset of 4. With none recorded, it is
      // 1.
      formattedPage.setSectionOffset (getColumnCount ());

      // Calculate the vertical page count...
      PageStart tmpPageStart = currentPageStart.getPageStart ();
      // The page span starts at -1 and only grows.
      if (currentPageStart.getVerticalPageN () > tmpPageStart.getPageSpan ()) {
         // Example: horizontal page 2 gives a span of 2 if it is final, else 3, to count the page
         // still to come.
         if (formattedPage.isFinal ()) {
            tmpPageStart.setPageSpan (currentPageStart.getVerticalPageN ());
         } else {
            tmpPageStart.setPageSpan (currentPageStart.getVerticalPageN () + 1);
         }
      }
      formattedPage.setDrawBorders (tmpPageStart.hasHorizontalLimit ());
      formattedPage.setVerticalOffset (tmpPageStart.getPageSpan ());

      // Temporary formats are used only for moving between pages and never reach the cache.
      if (!temporaryFormat) {
         pageCache.addPage (formattedPage);
      }

      return formattedPage;
   }

   protected void setLastPageN (int pageN) throws FormatterException {
      // The last page number may be set only once, and only to a real page number.
      CrystalAssert.check (!hasRows (), "Failed Assert: !isLastPageKnown ()");
      CrystalAssert.check (pageN > 0, "Failed Assert: pageN > 0");

      lastPageN = pageN;
   }

   /**
    * Adds the page start of the first page.
    */
   protected void addInitialPageStart () throws FormatterException {
      // The key's page number 0 makes this page 1, because PageStart.getPageN adds 1. There is no
      // format state for the first page.
      PageKey firstPage = new PageKey (SectionInstance.minInstance, 0 );
      PageStart horizontalPageStart = new PageStart (firstPage, null, reportOptions.getPath ());
         pageStartCache.putPageStart (horizontalPageStart);
      }

   protected boolean usesHorizontalPaging () {
      return reportOptions.isHorizontalPaging ();
   }


// old formatter api methods...

   /**
    * Moves to the page whose position matches <code>sectionLocation</code>
    * and returns the number of that page.
    */
   public int getSectionIndex (IntPath sectionLocation) throws FormatterException {
      // Moves to page 1 so that currentPageStart is set before it is compared.
      if (getRowCount() <= 0) {
         isAtEnd();
      }

      // The location is at or before the current page's start, so the code steps back one page at
      // a time with hasNextSection until the start lies before it or page 1 is reached.
      if (sectionLocation.compareTo(currentPageStart.getPageSize()) <= 0) {
         boolean deeper = true;
         while (deeper) {
            if (!hasNextSection()) {
               deeper = false;
            } else if (sectionLocation.isPrefixOf(currentPageStart.getPageSize())) {
               if (sectionLocation.compareTo(currentPageStart.getPageSize()) >  0) {
                  // Keeps stepping back only while this page's key starts a new section.
                  deeper = currentPageStart.getSectionRange().isNewSection();
               }
            } else if (sectionLocation.compareTo(currentPageStart.getPageSize()) <= 0) {
               // Leaves deeper true, so the next test steps back another page.
               continue;
            } else {
               deeper = false;
            }
         }
         return getRowCount();
      }

      // The location lies after the current start. The code moves forward until a start is at or
      // past it, then settles with the backward search above.
      do {
         int cmp = sectionLocation.compareTo (currentPageStart.getPageSize ());
         if (cmp <= 0) {
            return getSectionIndex (sectionLocation);
         }
      } while (isPageBreakPending ());

      // The last page was reached without passing the location.
      return getRowCount();
   }

   /**
    * Returns the path of the report options.
    */
   public IntPath getPageArea () {
      return reportOptions.getPath ();
   }

   /**
    * Passes the range to the object formatter for encoding into <code>target</code>.
    */
   public void drawPage (ITslvOutputRecordArchive target, IntPath pageLocation, int startColumn, int endColumn, int[] columnWidths)
      throws ReadException {
      objectFormatter.encodeRange (target, pageLocation, startColumn, endColumn, columnWidths);
   }

   /**
    * @see com.dranetor.reports.dataengine.RowSource2#isEmpty()
    */
   public boolean isEmpty () {
      return topLevel;
   }

   /**
    * Returns the totaller for <code>location</code>.
    */
   public CellFormat getTotaller (IntPath location)
      throws DataEngineException {
      if (objectFormatter == null) {
         throw new DataEngineException (FormatterResources.getFactory (), "UnexpectedFormattingError");
      }
      return objectFormatter.getTotaller (location);
   }

}
