/*
 * Formats report pages on demand by page number and sub-page index (getKind), moving the formatter
 * to a known page start and laying out pages until the requested one is reached. Page starts found
 * during layout go into pageStartCache, so a later seek can resume from the nearest known start
 * instead of from page 1, and pages formatted for keeping go into pageBuffer. getPageSpan and
 * moveToHorizontalPage move currentPageStart down and across, seekPageStart positions the
 * formatter on that start's data, and formatPage builds one page with PageBuilder and records what
 * it learned. Navigation state (currentPageStart, lastPageN, pageNBeforeLastPageBreak, finished)
 * is shared by these calls, so a page must be reached through getPageSpan or isFirstPass before
 * getReportPartFormatter or formatPage runs.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.ThumbnailCallback;
import com.dranetor.reports.common.DimensionUtil;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.imaging.ImageQuantizer;
import com.dranetor.reports.common.imaging.QuantizedData;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataMode;
import com.dranetor.reports.dataengine.InvalidDataPositionException;
import com.dranetor.reports.dataengine.Positioned;
import com.dranetor.reports.dataengine.ReportDataSource;
import com.dranetor.reports.dataengine.SectionPosition;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.TotalerReference;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatSection;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatterContext;
import com.dranetor.reports.formatter.formatter.objectformatter.LayoutOutcome;
import com.dranetor.reports.formatter.formatter.objectformatter.PrintState;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportPartKey;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.totaller.Totaller;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Formats report pages on demand, caching page starts and formatted pages.
 */
public class PageFormatter extends Paginator implements FormattingContext, Positioned
{
    private static final int DEFAULT_CACHE_SIZE = 5;
    private final PageStartCache pageStartCache = new PageStartCache();
    /**
     * Formatted pages looked up by page number and sub-page index, with capacity 5; it is cleared
     * when the last page becomes known while paging is allowed.
     */
    private final PageCache pageBuffer = new PageCache( 5 );
    /**
     * Page item the formatter stands on; it stays null until the first seek, and isAtEnd and
     * hasMorePages fall back to isFirstPass while it is null.
     */
    private PageItem currentPageStart = null;
    /**
     * Page number of the last layout that ended in a page break; getTop reports one more than
     * this, and formatPage asserts the page it builds is at most one past it.
     */
    private int pageNBeforeLastPageBreak = 0;
    /**
     * Last page number once found, 0 while unknown; isVisible tests exactly this value and
     * getPageSpan clamps requests to it.
     */
    private int lastPageN = 0;

    // Whether the area being laid-out supports paging.
    private final boolean pagingEnabled;

    /**
     * Passed to each PageBuilder and to every child formatter made by withPositionAndFlags and
     * withMode.
     */
    private boolean keepPageCache;

    // Used for formatting report parts.
    private ReportPartFormatter2 reportPartFormatter = null;

    /**
     * Creates the paginator.
     */
    public static FormattingContext create( FieldCollection fields, DataMode dataMode ) throws FormatException
    {
        boolean pagingEnabled = ( !fields.getSortOrder().isSorted() );
        // Builds a top-level formatter with no sub-formatter, paging enabled and keepPageCache
        // false.
        return new PageFormatter( fields, dataMode, null, true, false);
    }

    /**
     * Creates the paginator.
     */
    public static FormattingContext create( FieldCollection fields, DataMode dataMode, boolean pagingEnabled ) throws FormatException
    {
        return new PageFormatter( fields, dataMode, null, pagingEnabled, false);
    }

    /**
     * Creates the paginator.
     */
    public static FormattingContext create( FieldCollection fields, DataMode dataMode, FormatFlags formatFlags ) throws FormatException
    {
        return new PageFormatter( fields, dataMode, null, formatFlags);
    }

    private PageFormatter( FieldCollection fields, DataMode dataMode, FormatterContext objectFormatter,
                           boolean pagingEnabled, boolean keepPageCache ) throws FormatException
    {
        super( fields, dataMode, objectFormatter, null);
        this.pagingEnabled = pagingEnabled;
        this.keepPageCache = keepPageCache;
        // Only a supplied sub-formatter is checked; top-level instances pass null and skip the
        // check.
        Assertions.check( objectFormatter != null ? !objectFormatter.hasPendingBreak() : true, "PageFormatter's ObjectFormatter must NOT ignore paging!" );
    }

    private PageFormatter( FieldCollection fields, DataMode dataMode, FormatterContext objectFormatter, FormatFlags formatFlags ) throws FormatException
    {
        super( fields, dataMode, objectFormatter, null);

        // Paging follows the border flag and cache retention follows the shadow flag of
        // formatFlags.
        this.pagingEnabled = formatFlags.isBorderSet();
        this.keepPageCache = formatFlags.isShadowSet();

        Assertions.check( objectFormatter != null ? !objectFormatter.hasPendingBreak() : true, "PageFormatter's ObjectFormatter must NOT ignore paging!" );
    }

    /**
     * Returns the page at the current position, from pageBuffer when it is already there,
     * otherwise by formatting it with memoryOnly false, which also adds it to the buffer.
     */
    public FormattedPartResult getReportPartFormatter() throws FormatException
    {
        if ( formatter == null )
            throw new FormatException( FormatterResources.getFactory(), "UnexpectedFormattingError" );
        if ( currentPageStart == null )
            throw new FormatException( FormatterResources.getFactory(), "NoCurrentPageSet" );

        // If the page has been formatted, use it
        FormattedPartResult formattedReportPart = pageBuffer.getPageAt( currentPageStart.getPageNumber(), currentPageStart.getKind() );
        if ( formattedReportPart != null ) // Get the page from the buffer
        {
            // A buffered page's flags are reset from current state, since lastPageN, the last page
            // break and the horizontal limit may have changed since it was stored.
            if ( Paginator.log.isInfoEnabled() ) Paginator.log.info( "Page " + formattedReportPart.getLeft() + " retrieved." );

            ( (FormattedPage) formattedReportPart ).setInitialPosition( isVisible() );
            ( (FormattedPage) formattedReportPart ).setContainerCount( getTop() );

            PageStart pageStart = currentPageStart.getPageStart();
            ( (FormattedPage) formattedReportPart ).setContinuation( pageStart.hasHorizontalLimit() );
            ( (FormattedPage) formattedReportPart ).setDepth( pageStart.getColumnBreakN() );

            return formattedReportPart;
        }

        // Format the page
        if ( Paginator.log.isInfoEnabled() ) Paginator.log.info( "Generating Formatted Page (" + currentPageStart.getPageNumber() + ", " + currentPageStart.getKind() + ")" );
        int pageN = 0;
        // With memoryOnly false, formatPage may first run to the end of the document to learn the
        // last page number.
        formattedReportPart = formatPage( false );
        Assertions.check( formattedReportPart != null );
        if ( Paginator.log.isInfoEnabled() ) Paginator.log.info( "Page " + formattedReportPart.getLeft() + " formatted." );

        return formattedReportPart;
    }

    /**
     * Seeks to page 1; getPageSpan returns 0 when the data cannot be positioned, so false means no
     * first page could be reached.
     */
    public boolean isFirstPass() throws FormatException
    {
        int returnedPageN = getPageSpan( 1 );
        Assertions.check( returnedPageN <= 1, "Failed Assert: returnedPageN <= 1" );
        return ( returnedPageN == 1 );
    }

    /**
     * Steps back one page when the current page is past page 1 and returns true; on page 1 or
     * before any seek it returns false without moving.
     */
    public boolean isAtStart() throws FormatException
    {
        if ( getLeft() > 1 )
        {
            this.getPageSpan( getLeft() - 1 );
            return true;
        }
        return false;
    }

    /**
     * Tries to advance one page and returns true when that page exists. Example: on page 3 of a
     * known 3-page report, getPageSpan(4) is clamped to 3, so 3 != 4 and the result is false.
     */
    public boolean isAtEnd() throws FormatException
    {
        if ( currentPageStart == null ) return isFirstPass();

        int pageN = currentPageStart.getPageNumber() + 1;
        int returnedPageN = this.getPageSpan( pageN );
        Assertions.check( returnedPageN <= pageN, "Failed Assert: returnedPageN <= pageN" );
        return ( returnedPageN == pageN );
    }

    /**
     * Tries the next sub-page across the current page first; when the page has no such sub-page it
     * falls back to advancing one page down through isAtEnd.
     */
    public boolean hasMorePages() throws FormatException
    {
        if ( currentPageStart == null ) return isFirstPass();

        int horizontalPageN = currentPageStart.getKind() + 1;
        int returnedHorizontalPageN = this.moveToHorizontalPage( horizontalPageN );
        Assertions.check( returnedHorizontalPageN <= horizontalPageN, "Failed Assert: returnedHorizontalPageN <= horizontalPageN" );

        if ( returnedHorizontalPageN < horizontalPageN )
            return isAtEnd();
        return true;
    }

    public int getLeft()
    {
        return ( currentPageStart == null ) ? 0 : currentPageStart.getPageNumber();
    }

    public boolean isVisible()
    {
        return ( lastPageN != 0 );
    }

    public int getTop()
    {
        return pageNBeforeLastPageBreak + 1;
    }

    /**
     * Moves to page pageN and returns the page reached, which is lower when the document ends
     * first, or 0 when the data cannot be positioned.
     */
    public int getPageSpan( int pageN ) throws FormatException
    {
        if ( formatter == null )
            throw new FormatException( FormatterResources.getFactory(), "UnexpectedFormattingError" );
        if ( Paginator.log.isInfoEnabled() ) Paginator.log.info( "Moving to Page " + pageN );
        // The page-1 start is added on first use.
        if ( !pageStartCache.hasInitialPageStart() ) this.initPageStartCache();
        if ( isVisible() && pageN > lastPageN ) pageN = lastPageN;

        // Nearest cached start at or before pageN; pages after it are rebuilt in memory until
        // pageN is reached.
        PageStart pageStart = pageStartCache.findPageStart( pageN );
        Assertions.check( pageStart != null );

        // When the target lies ahead and the cached start is not past the current page, layout
        // goes on from the current page without a reseek. Example: on page 4 with starts cached up
        // to 2, moving to 6 keeps page 4 and formats pages 4 and 5.
        boolean sameHorizontalPage = ( currentPageStart != null
                                       && currentPageStart.getPageNumber() < pageN
                                       && pageStart.getPageNumber() <= currentPageStart.getPageNumber() );

        if ( !sameHorizontalPage && !seekPageStart( pageStart ) ) return 0;
        // Each in-memory format adds the next page's start to the cache, which the following step
        // then reads.
        while ( currentPageStart.getPageNumber() < pageN )
        {
            boolean memoryOnly = true;
            FormattedPartResult page = formatPage( true );

            // A complete page marks the real end, and the recursive call settles on this page
            // number as the page reached.
            if ( page.isComplete() ) return getPageSpan( currentPageStart.getPageNumber() ); // The document is really this many pages in length.
            currentPageStart = pageStartCache.getPart( currentPageStart.getPageNumber() + 1, 1 );
            Assertions.check( currentPageStart != null );
        }
        Assertions.check( currentPageStart.getPageNumber() == pageN, "Failed Assert: currentPageStart.getPageN () == pageN" );
        return pageN;
    }

    /**
     * Moves to sub-page horizontalPageN of the current page, clamped to the page's horizontal
     * limit, and returns the index reached, or 0 when seeking fails.
     */
    private int moveToHorizontalPage( int horizontalPageN ) throws FormatException
    {
        PageStart pageStart = currentPageStart.getPageStart();
        if ( pageStart.hasHorizontalLimit() && horizontalPageN > pageStart.getHorizontalLimit() ) horizontalPageN = pageStart.getHorizontalLimit();

        // Nearest known sub-page at or below the target.
        PageItem previousPageStart = pageStart.findSubPage( horizontalPageN );
        // When the current sub-page lies between that nearest one and the target, the current one
        // is reseeked and layout goes on from it instead.
        boolean sameHorizontalPage = ( currentPageStart.getKind() <= horizontalPageN && previousPageStart.getKind() <= currentPageStart.getKind() );
        if ( !sameHorizontalPage )
        {
            if ( !seekPageStart( previousPageStart ) ) return 0;
        }
        else
        {
            if ( !seekPageStart( currentPageStart ) ) return 0;
        }

        PageItem nextPageStart;
        while ( currentPageStart.getKind() < horizontalPageN )
        {
            boolean memoryOnly = true;
            FormattedPartResult page = formatPage( true );

            // A finished sub-page has no further sub-page, so the recursive call returns the
            // current index as the one reached.
            if ( page.isFinished() )
            {
                return moveToHorizontalPage( currentPageStart.getKind() );
            }

            // The sub-page after the current one must already be known; formatPage adds it while
            // laying out the current one, and the assertion below checks it.
            nextPageStart = currentPageStart.getPageStart().getSubPage( currentPageStart.getKind() + 1 );
            currentPageStart = nextPageStart;
            Assertions.check( currentPageStart != null );
            if ( !seekPageStart( currentPageStart ) ) return 0;
        }
        Assertions.check( currentPageStart.getKind() == horizontalPageN, "Failed Assert: currentPageStart.getHorizontalPageN () == horizontalPageN" );
        return horizontalPageN;
    }

    public FormattingContext withPosition( Section section, DataContext dataContext, boolean suppressEmptySections ) throws FormatException
    {
        // The child uses this instance's paging flag.
        return withPositionAndFlags(section, dataContext, suppressEmptySections, pagingEnabled);
    }

    /**
     * Creates a child formatter for section at dataHandle with the section's cached definition and
     * default data mode; the child shares keepPageCache but has its own page caches.
     */
    public FormattingContext withPositionAndFlags(Section section, DataContext dataHandle, boolean suppressEmptySections, boolean pagingEnabled) throws FormatException
    {
        if ( section == null || dataHandle == null ) throw new NullPointerException();
        // The parent formatter must accept the data position, or an InvalidDataPositionException
        // is wrapped and thrown.
        if ( !formatter.shouldSkip( dataHandle ) ) throw new FormatException( new InvalidDataPositionException() );
        FormatterContext subFormatter = formatter.forSection( section, suppressEmptySections );
        return new PageFormatter(section.getCachedDefinition(),  DataMode.DEFAULT, subFormatter, pagingEnabled, keepPageCache);
    }

    public FormattingContext withMode(DataMode mode) throws FormatException
    {
        FormatterContext subFormatter = formatter.forRange(mode);
        // Same definition and flags, with a sub-formatter limited by forRange to the given mode.
        return new PageFormatter(reportDefinition, mode, subFormatter, pagingEnabled, keepPageCache);
    }

    public ReportDataSource getSource()
    {
        return formatter.getSource();
    }


    /**
     * Makes pageStart current and moves the formatter to its data, returning false when that
     * fails. It resets finished, which formatPage passes to PageBuilder.
     */
    boolean seekPageStart( PageItem pageStart ) throws FormatException
    {
        finished = false;
        currentPageStart = pageStart;
        // Page 1 needs no data seek; finished is set at once when the formatter reports it cannot
        // continue.
        if ( currentPageStart.getPageNumber() == 1 )
        {
            if ( !formatter.canContinue() )
                finished = true;
            return true;
        }
        else
        {
            DataContext dataHandle = currentPageStart.getDataHandle();

            // Otherwise the formatter goes to the start record's data context, then calls
            // nextContext while isAtStart holds, stopping at the first context whose page number
            // reaches this start's page number.
            if ( !formatter.shouldSkip(dataHandle))
                return false;
            DataContext workHandle;
            do
            {
                workHandle = formatter.nextContext();
                if ( workHandle.getPageNumber() >= currentPageStart.getPageNumber() )
                    return true;
            }
            while ( formatter.isAtStart() );

            // If that scan ends short while the last page is known, the data stopped on page
            // lastPageN - 1 and paging is allowed, the seek still succeeds with finished set.
            if ( isVisible() && workHandle.getPageNumber() == lastPageN - 1 && formatterFactory.isPagingAllowed() )
            {
                // We walked off the end of the document!
                finished = true;
                return true;
            }

            return false;
        }
    }

    /**
     * Lays out the current page with a new PageBuilder and updates caches and state from the
     * result. memoryOnly true is used while seeking: nothing is buffered and no end-of-document
     * run happens first; false keeps the page in pageBuffer and may produce the thumbnail.
     */
    FormattedPartResult formatPage( boolean memoryOnly ) throws FormatException
    {
        if ( currentPageStart == null )
            throw new FormatException( FormatterResources.getFactory(), "NoCurrentPageSet" );

        int pageN = currentPageStart.getPageNumber();
        // For a kept page while the last page is unknown, the whole document is first laid out,
        // since getPageSpan(Integer.MAX_VALUE) stops at the real end and sets lastPageN; the
        // formatter then returns to this page, so the total is known before any kept page is
        // built.
        if ( !memoryOnly && formatterFactory.isPagingAllowed() && !isVisible() )
        {
            getPageSpan( Integer.MAX_VALUE );
            Assertions.check( isVisible() );

            if ( getPageSpan( pageN ) < pageN )
            {
                Assertions.check( false, "moveToPageN(currentPageN) < currentPageN" );
                throw new FormatException( FormatterResources.getFactory(), "UnexpectedFormattingError" );
            }
        }

        // Start of the following page when already cached, else null; PageBuilder also receives
        // the next sub-page.
        PageStart nextPageStart = (PageStart) pageStartCache.getPart( pageN + 1, 1 );
        Assertions.check( pageN - 1 <= pageNBeforeLastPageBreak, "Failed Assert: currentPageN - 1 <= pageNBeforeLastPageBreak" );
        // True when no page break has been recorded at or after this page; with the assertion
        // above, the last break was on the page just before, as when a break on page 3 is followed
        // by building page 4.
        boolean hasBackupBuffers = ( pageNBeforeLastPageBreak < pageN );
        PageItem nextSubPage = currentPageStart.getPageStart().getSubPage( currentPageStart.getKind() + 1 );
        PageBuilder pageBuilder = new PageBuilder( formatterFactory, formatter, currentPageStart, nextPageStart, nextSubPage, memoryOnly,
                                                   hasPendingPages(), hasBackupBuffers, pagingEnabled, keepPageCache);

        if ( finished ) pageBuilder.setFinished( true );
        LayoutOutcome finishedLayout = new LayoutOutcome();
        pageBuilder.format( finishedLayout );
        if ( pageBuilder.hasPageBreak() ) pageNBeforeLastPageBreak = pageN;

        // The start PageBuilder found for the next page is cached only from sub-page 1 and only
        // when no start for that page is cached yet.
        if ( ( nextPageStart == null ) )
        {
            PageStart nextPartPageStart = pageBuilder.getNewPageStart();
            if ( nextPartPageStart != null && currentPageStart.getKind() == 1 )
            {
                pageStartCache.addPageStart( nextPartPageStart );
                Assertions.check( pageStartCache.getPart( pageN + 1, 1 ) != null, "Failed Assert: pageStartCache.findPageStart (currentPageN + 1, 1) != null" );
            }
        }

        FormattedPage finishedPage = pageBuilder.getFormattedPage();
        // When no later sub-page is known and the page is incomplete, the last page is known or
        // paging is not allowed, the next sub-page PageBuilder found is added; without one, this
        // sub-page's index becomes the page's horizontal limit.
        boolean needsTrimmed = ( nextSubPage == null && ( ( !finishedPage.isComplete() )
                                                          || isVisible()
                                                          || !formatterFactory.isPagingAllowed() ) );
        if ( needsTrimmed )
        {
            PageItem nextPage = pageBuilder.getNewItem();
            if ( nextPage != null )
                pageStartCache.addPage( nextPage );
            else
                currentPageStart.getPageStart().setHorizontalLimit( currentPageStart.getKind() );
        }

        // The first complete page fixes lastPageN. When paging is allowed, buffered pages carry
        // flags set while lastPageN was 0, so the buffer is emptied and this page is rebuilt by a
        // recursive call that now sees the last page known.
        if ( finishedPage.isComplete() && !isVisible() )
        {
            this.setLastPageN( pageN );
            Assertions.check( isVisible(), "Faield Assert: isLastPageKnown ()" );

            if ( formatterFactory.isPagingAllowed() )
            {
                // Clear the buffers
                pageBuffer.clear();
                if ( getPageSpan( pageN ) < pageN )
                {
                    Assertions.check( false, "moveToPageN (currentPageN) < currentPageN" );
                    throw new FormatException( FormatterResources.getFactory(), "UnexpectedFormattingError" );
                }
                finishedPage = (FormattedPage) this.formatPage( memoryOnly );
                // If the rebuilt page is not complete, lastPageN goes back to 0 and the last page
                // counts as unknown again.
                if ( !finishedPage.isComplete() )
                {
                    lastPageN = 0;
                    finishedPage.setInitialPosition( isVisible() );
                }
                return finishedPage;
            }
        }//-- if pageBuilder.isComplete

        finishedPage.setInitialPosition( isVisible() );
        finishedPage.setContainerCount( getTop() );

        PageStart pageStart = currentPageStart.getPageStart();
        // columnBreakN is only raised: a finished sub-page sets it to its own index and an
        // unfinished one to one past it, so sub-page 2 still unfinished sets 3.
        if ( currentPageStart.getKind() > pageStart.getColumnBreakN() )
        {
            if ( finishedPage.isFinished() )//-- No more page associated to this one
                pageStart.setColumnBreakN( currentPageStart.getKind() );
            else
                pageStart.setColumnBreakN( currentPageStart.getKind() + 1 );
        }

        finishedPage.setContinuation( pageStart.hasHorizontalLimit() );
        finishedPage.setDepth( pageStart.getColumnBreakN() );

        // Only kept pages enter the buffer.
        if ( !memoryOnly )
        {
            pageBuffer.addPage( finishedPage );
            int refetchN = finishedPage.getLeft();
            Assertions.check( refetchN > 0, "Failed Assert: pageN > 0" );

            // The thumbnail is generated from the first page.
            if ( refetchN == 1 )
                generateThumbnail( finishedPage );
        }
        return finishedPage;
    }


    /**
     * Generate a thumnail for the page
     */
    protected void generateThumbnail( FormattedPage page ) throws FormatException
    {
        ReportDocument reportDoc = reportDefinition.getReportRoot();
        if ( reportDoc.hasThumbnails() && reportDoc.isNavigating() )
        {
            //The size of the thumbnail depends on the page size of the report.  If the report
            //width is less than the proposed thumbnail width, the thumbnail width is set to
            //the page width.  Otherwise, the thumbnail width is expanded so the entire
            //width of the report in the paper can be seen in the thumbnail.
            TwipSize pageSize = reportDefinition.getFontRegistry();
            Margins mgn = reportDefinition.getBounds();
            // Printable width is the page width less the left and right margins.
            TwipSize sz = new TwipSize( pageSize.getWidth() - mgn.getLeftMargin() - mgn.getRightMargin(), pageSize.getHeight() );

            //The default thumbnail has the same size as the print page.
            TwipSize subjPort = new TwipSize( sz.getWidth(), sz.getHeight() );

            int minWide = page.getMinWidth();
            if ( minWide > subjPort.cx )
                subjPort = new TwipSize( minWide, sz.cy );

            //If the reports width is larger than the print page, grow the
            //thumbnail to a whole number of page widths.
            if ( subjPort.cx > sz.getWidth() )
            {
                // Ceiling division: a 15000-twip report on a 10000-twip printable width gives 2
                // page widths, 20000 twips.
                int columnBreaks = ( ( subjPort.cx + sz.getWidth() - 1 ) / sz.getWidth() );
                int theSubject = sz.getWidth() * ( columnBreaks );
                subjPort = new TwipSize( theSubject, sz.cy );
            }

            //Add the margins back in
            sz = new TwipSize( subjPort.cx + mgn.getLeftMargin() + mgn.getRightMargin(), subjPort.cy );

            double thumbScaleFactor = .2;
            // The image is 20% of the full size with margins, so 24000 x 15840 twips becomes 4800
            // x 3168 twips before conversion to pixels.
            TwipSize scaledSz = new TwipSize( (int) ( sz.cx * thumbScaleFactor ), (int) ( sz.cy * thumbScaleFactor ) );

            int wid = DimensionUtil.twipsToPixels( (long) scaledSz.cx );
            int hgt = DimensionUtil.twipsToPixels( (long) scaledSz.cy );

            BufferedImage thumb = new BufferedImage( wid, hgt, BufferedImage.TYPE_INT_RGB );
            Graphics2D g = (Graphics2D) thumb.createGraphics();

            new Color( 255, 255, 255, 0 );
            g.setColor( Color.white );
            g.fillRect( 0, 0, wid, hgt );
            AffineTransform tx = new AffineTransform();
            // Drawing uses its own 0.27 scale, set apart from the 0.2 used to size the image.
            tx.setToScale( .27, .27 );
            g.setTransform( tx );

            //Draw the report page onto the thumbnail page.
            page.paint( g, new PrintState() );

            //Quantize the bufferedimage for efficient stream size
            ImageQuantizer q = new ImageQuantizer( 8 );
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try
            {
                // On either failure below the callback receives null and no thumbnail bytes are
                // set.
                q.quantize( thumb );
                q.writeTo( baos );
            }
            catch ( IOException e )
            {
                Paginator.log.error( "Failed to fetch the quantized bitmap data.  Setting null thumbnail", e );
                reportDefinition.getReportRoot().getThumbnailCallback().setThumbnail( null );
                return;
            }
            catch ( InterruptedException e )
            {
                // Restores the thread's interrupt status before giving up.
                Thread.currentThread().interrupt();
                Paginator.log.error( "Failed to grab image data.  Setting null thumbnail", e );
                reportDefinition.getReportRoot().getThumbnailCallback().setThumbnail( null );
                return;
            }
            QuantizedData data = new QuantizedData();

            data.setData( baos.toByteArray() );

            //Attach the thumbnail to the root document.
            byte[] dataThumb = data.getData();

            reportDefinition.getReportRoot().getThumbnailCallback().setThumbnail( dataThumb );

        }
        //Reports without thumbnail navigation set null on the callback object.
        else
        {
            ThumbnailCallback callback = reportDoc.getThumbnailCallback();
            if ( callback != null )
                callback.setThumbnail( null );
        }
    }

    /**
     * May be called only while the last page is unknown and only with a positive number, since 0
     * means unknown.
     */
    protected void setLastPageN( int pageN ) throws FormatException
    {
        Assertions.check( !isVisible(), "Failed Assert: !isLastPageKnown ()" );
        Assertions.check( pageN > 0, "Failed Assert: pageN > 0" );
        this.lastPageN = pageN;
    }

    protected void initPageStartCache() throws FormatException
    {
        DataContext nullHandle = DataContext.PAGE_ZERO_KEY;
        // Start keyed on PAGE_ZERO_KEY with no saved formatter state, at the data source's start
        // position.
        PageStart start = new PageStart( nullHandle, null, dataSource.getStartPosition() );
        pageStartCache.addPageStart( start );
    }

    protected boolean hasPendingPages()
    {
        return dataSource.hasMoreRecords();
    }

    /**
     * Returns the page on which the group path fieldValue falls: it steps back while the path
     * sorts at or before the current page's position, or forward until it does and then applies
     * the backward rule.
     */
    public int getPageCount( GroupPath fieldValue ) throws FormatException
    {
        // Reaches page 1 first when no page is current.
        if ( getLeft() <= 0 ) isFirstPass();

        if ( fieldValue.compareTo( currentPageStart.getPosition() ) <= 0 )
        {
            boolean morePlaces = true;
            while ( morePlaces )
            {
                if ( isAtStart() )
                {
                    if ( fieldValue.matches( currentPageStart.getPosition() ) )
                    {
                        // On a matching page, stepping back stops only once the path sorts after
                        // the page's position and the start record is not hidden; on other pages
                        // it goes on while the path is at or before that position.
                        if ( ( fieldValue.compareTo( currentPageStart.getPosition() ) > 0 ) && !currentPageStart.getDataHandle().isHidden() )
                            morePlaces = false;
                    }
                    else
                    {
                        morePlaces = ( fieldValue.compareTo( currentPageStart.getPosition() ) <= 0 );
                    }
                }
                else
                {
                    morePlaces = false;
                }
            }
            return getLeft();
        }
        else
        {
            do
            {
                if ( fieldValue.compareTo( currentPageStart.getPosition() ) <= 0 )
                    return getPageCount( fieldValue );
            }
            while ( isAtEnd() );
            return getLeft();
        }
    }

    public void layoutPart( ITslvOutputRecordArchive writer, GroupPath fieldValue, int indentation, int topMargin, int[] shift ) throws ArchiveException
    {
        formatter.writeOutput( writer, fieldValue, indentation, topMargin, shift );
    }

    public boolean isEmpty()
    {
        // Returns the paging flag given at construction.
        return pagingEnabled;
    }

    public ReportPartFormatter2 getPartFormatter() throws FormatException
    {
        // A new part formatter is built on each call, and the latest one is kept in
        // reportPartFormatter.
        reportPartFormatter = ReportPartFormatter2.create( reportDefinition, dataSource,
                                                           formatter, formatterFactory );
        return reportPartFormatter;
    }

    /**
     * Finds the part's section on the current page and returns it with the grid from findGrid and
     * the current page number.
     */
    public TotalerReference formatPartFor( SectionPosition position, ReportPartKey partKey ) throws FormatException
    {
        int sectionIndex = findReportPartSection( position, partKey );
        Assertions.check( sectionIndex != -1, "Failed to find report part section in page." );
        try
        {
            Totaller grid = findGrid( getReportContext() );
            return new TotalerReference( grid, getLeft(), sectionIndex );
        }
        catch ( DataEngineException de )
        {
            throw new FormatException( de );
        }
    }

    /**
     * Moves to the page that holds deployKey, then scans its sections for the one whose first data
     * position equals deployKey and returns its index when its part name matches partKey;
     * otherwise it moves on one page and retries, giving -1 when there is no next page.
     */
    private int findReportPartSection( SectionPosition deployKey, ReportPartKey partKey ) throws FormatException
    {
        if ( !hasReportPart( deployKey ) )
            throw new FormatException( FormatterResources.getFactory(), "ErrorFormattingReportParts" );

        // Advance page by page until the report part is found or the end is hit.
        while ( true )
        {
            // Gets the current page from the buffer or formats it, which needs the page that
            // hasReportPart moved to.
            FormattedPage formattedPage = (FormattedPage) getReportPartFormatter();

            List sectionReferences = new ArrayList();
            formattedPage.collectSections( sectionReferences );

            int searched = 0;
            int count = sectionReferences.size();
            FormatSection section = null;
            int index;
            // Find the section we've been told about
            for ( index = 0; index < count; index++ )
            {
                section = (FormatSection) sectionReferences.get( index );
                if ( section.findFirstDataPosition( true ).getPosition().equals( deployKey ) )
                    break;
            }
            Assertions.check( section != null && index < count, "Failed to find report part section in page." );

            if ( section.matchesPartsName( partKey ) ) return index; // --This is it
            if ( !isAtEnd() ) return -1; // --This report part is not available
            Assertions.check( deployKey.compareTo( currentPageStart.getDataHandle().getSectionPosition() ) == 0 );
        }
    }

    /**
     * Moves the formatter to a page whose start section position is before deployKey. Going back,
     * it also accepts an equal position on a page started at PAGE_ZERO_KEY, and returns false if
     * page 1 is reached otherwise; going forward, it returns true when the end comes first.
     */
    private boolean hasReportPart( SectionPosition deployKey ) throws FormatException
    {
        if ( getLeft() <= 0 ) isFirstPass();

        if ( deployKey.compareTo( currentPageStart.getDataHandle().getSectionPosition() ) <= 0 )
        {
            do
            {
                if ( deployKey.compareTo( currentPageStart.getDataHandle().getSectionPosition() ) > 0 )
                {
                    return true;
                }
                if ( deployKey.equals( currentPageStart.getDataHandle().getSectionPosition() )
                     && currentPageStart.getDataHandle() == DataContext.PAGE_ZERO_KEY )
                {
                    return true;
                }
            }
            while ( isAtStart() );
            return false;
        }
        else
        {
            do
            {
                if ( deployKey.compareTo( currentPageStart.getDataHandle().getSectionPosition() ) <= 0 )
                    return hasReportPart( deployKey );
            }
            while ( isAtEnd() );
            return true;
        }
    }

}
