package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.PageBreak;
import com.dranetor.reports.dataengine.PageKey;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.ReportFormatInfo;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatContext;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatNode;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatState3;
import com.dranetor.reports.formatter.formatter.objectformatter.SectionLayoutFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.SectionSettings;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaData;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Divides the report and sections into pages.
 * <p>
 * <p>
 * 
 */

public class Paginator extends SectionLayoutFormatter
{

    /**
     * default logger
     */
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.paginator");

    /**
     * Previous vertical page info, if any
     */
    private final PageLocation pageInfo;

    /**
     * Are we in the middle of a vertical pagination?
     */
    private final boolean verticalPagination;

    /**
     * Can we insert page breaks if needed?
     */
    private final boolean canInsertPageBreak;

    /**
     * The real page size
     */
    private final TwipSize fullPageSize;

    /**
     * Margins
     */
    private final Margins margins;

    /**
     * BINDING: associated pageStart with the page footer
     */
    private PageStart pageFooterStart = null;


    /**
     * Formatted page
     */
    private final FormattedPage formattedPage;

    /**
     * Has a page break been inserted?
     */
    private boolean pageBreakInserted = false;


    /**
     * vertical page info of this page (can be null for a single page)
     */
    private PageLocation verticalPageInfo = null;

    /**
     * Height reserved for the report footer.
     */
    private final int reservedHeight;

    /**
     * Position used for the page start of the next page, if already known
     */
    protected IntPath pendingPageBreak = null;

    /**
     * Constructor: pagination constructor
     * 
     * @param verticalPagination Are we doing a vertical pagination
     * @param pageInfo The page start information
     * @param pageFooterStart The start position of the page footer, can be null
     * @param verticalPageInfo Vertical page info, can be null
     * @param canInsertPageBreak Can we insert page breaks if needed?
     */
    public Paginator(ReportFormatInfo theReportFormatInfo,
        FormatContext finalReportFormatI, PageLocation pageInfo,
        PageStart pageFooterStart, PageLocation verticalPageInfo,
        boolean existingRows, boolean verticalPagination, boolean canInsertPageBreak,
        boolean pageBreak)
    {
        // The section settings take their page number, vertical page number, header area and
        // format info from pageInfo, which therefore must be non-null.
        super(finalReportFormatI, new SectionSettings(theReportFormatInfo,
            theReportFormatInfo.getReport().getDefaultSettings(),
            existingRows, pageInfo.getPageN(),
            pageInfo.getVerticalPageN(),
            pageInfo.getHeaderArea(),
            pageInfo.getFormatInfo(),
            true, pageBreak,
            new ArrayList()), 0);

        this.pageInfo = pageInfo;
        this.pageFooterStart = pageFooterStart;
        this.verticalPagination = verticalPagination;
        this.canInsertPageBreak = canInsertPageBreak;

        // Get the full page size
        fullPageSize = getReportDefinition().getPaperSize();
        margins = getReportDefinition().getPageMargins();
        // formatOptions has to be set up by the superclass constructor before this point, because
        // pageTop, pageN and sortKey are read from it.
        formattedPage = new FormattedPage(formatOptions.pageTop,
            formatOptions.pageBottom,
            formatOptions.pageN,
            formatOptions.sortKey,
            fullPageSize,
            margins);
        // Set the page object
        pageArea = formattedPage;

        // This must follow the field assignments above because computeReservedHeight reads
        // verticalPagination.
        reservedHeight = computeReservedHeight();

        this.verticalPageInfo = verticalPageInfo;
    }

    PageStart getPageFooterStart()
    {
        return this.pageFooterStart;
    }

    /**
     * Get the vertical page information
     * 
     */
    PageLocation getVerticalPageInfo()
    {
        return verticalPageInfo;
    }

    FormattedPage getFormattedPage()
    {
        return this.formattedPage;
    }

    /**
     * Determines whether or not a page break was successfully inserted.
     */
    boolean isPageBreakInserted()
    {
        return pageBreakInserted;
    }


    /**
     * Formats the page and records the page footer start and the next vertical page
     */
    protected void format()
        throws FormatterException
    {
        // Need to set the inner size to exclude margins before formatting
        formattedPage.setSize(getInnerPageSize());

        // The inner size is set first so that content is laid out within the margins.
        super.format();

        // We should not add any more objects after the super.format()
        CrystalAssert.a(formattedPage.getDisplayedSize().getWidth() <= fullPageSize.getWidth(),
            "Failed Assert: formattedPage.getFullSize ().getWidth () <= fullPageSize.getWidth ()");
        CrystalAssert.a(formattedPage.getDisplayedSize().getHeight() <= fullPageSize.getHeight(),
            "Faield Assert: formattedPage.getFullSize ().getHeight () <= fullPageSize.getHeight ()");

        // Expand the page height/width to multiples of original page size
        if (formatOptions.expandToPageMultiples)
        {
            // This runs after formatting because it measures the width the content actually
            // reached.
            expandPageToMultiples();
        }

        CrystalAssert.a(!interruptedByPlaceholder || !formatOptions.minimal,
            "Failed Assert: !interruptedByPlaceholder || !formatOptions.minimal");
        if (!formattingDone && pageFooterStart == null && !interruptedByPlaceholder)
        {
            PageKey lastNonPageFooterSection = formattedPage.getLastSection(false);
            CrystalAssert.a(lastNonPageFooterSection != null &&
                lastNonPageFooterSection.isAtBoundary(),
                "Failed Assert: lastNonPageFooterSection != null && lastNonPageFooterSection.isValid ()");
            // The page start for the next page uses the data position saved by handleGroupBreak if
            // there is one; otherwise it falls back to this page's page size path.
            if (pendingPageBreak == null)
                pendingPageBreak = pageInfo.getPageSize();
            pageFooterStart = new PageStart(lastNonPageFooterSection, formatState,
                pendingPageBreak);
            // It is cleared so a saved position is used for only one page start.
            pendingPageBreak = null;
        }

        if (this.verticalPageInfo == null && remainingFormatInfo != null)
        {
            // Leftover format info means content continues on a further vertical page of the same
            // page start. The location is built only once per page.
            verticalPageInfo = new VerticalPageLocation(pageInfo.getPageStart(),
                pageInfo.getVerticalPageN() + 1, remainingFormatInfo);
        }

        if (formattingDone)
        {
            // Mark complete only if all content on this page has been formatted
            // DO NOT DO THIS if we returned early because the page was filled
            formattedPage.markComplete();
        }
        // A page with no following vertical page gets no more data, so it is final.
        if (verticalPageInfo == null)
        {
            formattedPage.markFinal();
        }
        // DO NOT CALL THIS UNLESS FORMATTING ENDS NORMALLY
        // SOMETHING OTHER THAN THE VIEWER MAY END EARLY AND SHOW MISSING DATA
        if (!formatOptions.minimal)
            commitFormatting();
    }

    /**
     * Expand the page height/width to multiples of original page size
     * 
     */
    private void expandPageToMultiples()
    {
        CrystalAssert.a(formattedPage.getSize().getHeight() <= fullPageSize.getHeight(),
            "Failed Assert: formattedPage.getSize ().getHeight () <= fullPageSize.getHeight ()");
        // Returning here when the content fits guarantees pageMultiples > 1, which
        // computeSeparators asserts.
        if (formattedPage.getSize().getWidth() <= getInnerPageSize().getWidth())
            return;

        // This is ceiling division. With inner width 1800 and content width 4000, 4000 / 1800 = 2
        // with remainder 400, giving 3 and a new width of 5400 plus the margins.
        int pageMultiples = formattedPage.getSize().getWidth() / getInnerPageSize().getWidth();
        if ((formattedPage.getSize().getWidth() % getInnerPageSize().getWidth()) != 0)
            pageMultiples++;

        int newPageWidth = pageMultiples * getInnerPageSize().getWidth();

        if (margins != null)
            newPageWidth += margins.getLeft() + margins.getRight();

        // Compute the separators along the horizontal direction
        int[] separators = computeSeparators(pageMultiples);

        // Set line positions and new composited page size
        formattedPage.setLineOffsets(separators);
        formattedPage.setPageSize(new TwipSize(newPageWidth,
            formattedPage.getDisplayedSize().getHeight()));

    }

    /**
     * @param pageMultiples page width multiples > 1
     * @return internal line offsets along the horizontal direction calculated
     * 
     */
    private int[] computeSeparators(int pageMultiples)
    {
        CrystalAssert.a(pageMultiples > 1, "Failed Assert: pageMultiples > 1");
        int[] separators = new int[pageMultiples - 1];
        int offset = 0;
        for (int i = 0; i < pageMultiples - 1; i++)
        {
            // The first separator includes the left margin because the separators are drawn
            // untranslated. With left 100, inner 1800 and 3 multiples, the result is [1900, 3700].
            if (i == 0)
                offset += ((margins == null ? 0 : margins.getLeft()) + getInnerPageSize().getWidth());
            else
                offset += getInnerPageSize().getWidth();        
            separators[i] = offset;
        }

        return separators;
    }

    /**
     * Format something in the newly opened section
     * 
     */
    protected FormatNode formatNext(PageKey context, FormatState3 oldFormatInfo)
        throws FormatterException
    {
        // An error should be thrown even if there is nothing within the page
        if (remainingSize.getHeight() <= 0 &&
            formattedPage.getCount() == 0)
        {
            // No height left and nothing placed means the page area cannot hold anything, so this
            // raises instead of producing an empty page.
            throw new FormatterException(FormatterResources.getFactory(),
                "PageAreaTooLarge");
        }

        return (super.formatNext(context, oldFormatInfo));
    }

    protected boolean canGrowAfterSplit()
    {
        return false;
    }

    /**
     * If something's too big for a page, we will catch it next page
     */
    protected void addFormattedNode(FormatNode nodeToAdd)
    {
        // Nodes flagged too large are left off this page entirely.
        if (!nodeToAdd.getLayout(true).isTooLarge())
        {
            super.addFormattedNode(nodeToAdd);
        }
    }

    /**
     * Breaks the page between two sections, inserting a page break if allowed
     */
    protected void handleGroupBreak(PageKey curContext, PageKey nextContext)
        throws FormatterException
    {
        // A break is allowed only when neither context is in the first column, or when a group
        // overflows; otherwise the area is reported as too large.
        if ((!nextContext.isFirstColumn() &&
            !curContext.isFirstColumn()) || hasOverflow())
        {

            super.handleGroupBreak(curContext, nextContext);
            // Hit the same group as last time?
            //
            // If they are not the same but are the first row of their new group
            // they do not need to be rolled back.
            // if they are not the same and not the first row of their new group
            // they need to be rolled back.
            //
            // If there is more than one row of data on the page, any new group
            // needs to be rolled back.
            boolean needToRollback = !curContext.equals(nextContext);
            try
            {
                // The current data position is saved as the next page's start unless curContext is
                // the first row; format() consumes it when it builds pageFooterStart.
                if (!curContext.isFirstRow())
                {
                    pendingPageBreak = dataEngineSession.getCurrentPosition();
                }
            }
            catch (DataEngineException e)
            {
                logger.error(e);
                throw new FormatterException(e);
            }

            CrystalAssert.a(!needToRollback || canInsertPageBreak,
                "Failed Assert: !needToRollback || canInsertPageBreak");
            // The page counts as full whether or not a page break could be inserted.
            pageFull = true;

            if (canInsertPageBreak)
            {
                // The break spans from the current section's position to the next one's, and is
                // registered with the data engine session.
                PageBreak pageBreak = new PageBreak(curContext.getPosition(),
                    nextContext.getPosition());


                // Inject the page break into the dataEngineSession
                dataEngineSession.addPageBreak(pageBreak);

                pageBreakInserted = true;
                if (logger.isDebugEnabled())
                    logger.debug("#### Page break inserted " + pageBreak.toString());
            }
        }
        else
        {
            throw new FormatterException(FormatterResources.getFactory(),
                "PageAreaTooLarge");
        }
        return;
    }

    /**
     * do we have a group overflow
     */
    private boolean hasOverflow()
    {
        PageKey current = formattedPage.getCurrentSection(true);
        return (current != null && current.isNewGroup());
    }

    protected void captureState()
    {
        savedState = sectionTracker.snapshot((hasOverflow() == true),
            false);
    }

    /**
     * Compute the reserved height
     */
    private int computeReservedHeight()
    {
        // Vertical pages reserve footer space only when the report reserves it on all pages.
        // Otherwise the reserve is the tallest report footer section.
        if (verticalPagination && !getReportDefinition().isFooterReservedOnAllPages())
            return 0;
        Area repFoot = getReportDefinition().getArea(AreaData.reportFooter);
        if (repFoot == null)
            return 0;
        return repFoot.getMaxSectionHeight();
    }

    private com.dranetor.reports.common.TwipSize getInnerPageSize()
    {
        if (margins == null)
            return fullPageSize;

        return new TwipSize(fullPageSize.getWidth() - (margins.getLeft() + margins.getRight()),
            fullPageSize.getHeight() - (margins.getTop() + margins.getBottom()));
    }

    /**
     * Returns the inner page size we can use to format
     * 
     */
    protected TwipSize getFormatterPageSize()
    {
        TwipSize pageSize = super.getFormatterPageSize();

        TwipSize formatterPageSize = null;
        // At the end of the data the whole height is offered, since the footers use it. Otherwise it
        // is subtracted and clamped at 0: height 1000 with 300 reserved gives 700, and with 1200
        // reserved gives 0.
        if (dataEngineSession.getCursor().isAtEnd())
            formatterPageSize = pageSize;
        else
        {
            int newPageSizeHeight = pageSize.getHeight() - reservedHeight;
            if (newPageSizeHeight < 0)
                newPageSizeHeight = 0;
            formatterPageSize = new TwipSize(pageSize.getWidth(), newPageSizeHeight);
        }
        return formatterPageSize;
    }

    /**
     * Returns the page we are currently formatting.
     */
    protected PageKey getCurrentPageKey()
    {
        // We need to know if there is a group keep together on this page
        return sectionTracker.getCurrentKey(hasOverflow());
    }


    /**
     * Group tops are always supposed to start on a new page so check if they are the
     * first object on this page
     */
    protected boolean groupStartsNewPage()
    {
        if (getReportDefinition().getPageSetup().isNewPageBefore())
            return true;
        // Every page after the first treats group tops as starting a new page.
        if (pageInfo.getPageN() != 1)
            return true;
        return super.groupStartsNewPage();
    }

    /**
     * Pass the next page break through.
     */
    public void setNextPagePageBreak(boolean nextPagePageBreak)
    {
        super.setNextPagePageBreak(nextPagePageBreak);
    }
}
