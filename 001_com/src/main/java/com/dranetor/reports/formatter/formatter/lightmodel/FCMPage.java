/*
 * Exposes a FormattedColumn as an FCM page and as its own page attributes. Page-specific facts
 * such as margins, orientation, numbers, finish flags and grid line positions come from the column
 * only when it is a FormattedPage. Any other column gives fallbacks: null, 0 with a warning,
 * false, or an empty array, and it is marked as not a top-level report object. Sizes follow the
 * same split: a real page reports its printable area inside the margins, and any other column
 * reports its preferred size.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.IFCMPage;
import com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedColumn;
import com.dranetor.reports.formatter.formatter.paginator.FormattedPage;
import com.priterio.sdk.enums.PageOrientationType;

class FCMPage extends ObjectContentsBase implements IFCMPage, IFCMPageAttributes
{
    private final FormattedColumn formattedColumn;

    public FCMPage(FormattedColumn formattedColumn, TwipPoint location, ILoggerService logger)
    {
        super(formattedColumn, location, logger);
        this.formattedColumn = formattedColumn;
        // A column that is not a full page is flagged as non-top-level on the base as soon as it
        // is constructed.
        if (!(formattedColumn instanceof FormattedPage))
        {
            this.setTopLevelReportObject(false);
        }

        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage("FCM: page object is being created");
        }
    }

    public IFCMPageAttributes getPageAttributes()
    {
        // The class implements both page interfaces itself, so the attributes view is this same
        // object.
        return this;
    }

    public Margins getPageMargins()
    {
        if (this.formattedColumn instanceof FormattedPage)
        {
            return ((FormattedPage)this.formattedColumn).getMargins();
        }
        // Callers must handle null here for columns that are not pages.
        return null;
    }

    public PageOrientationType getPageOrientation()
    {
        if (this.formattedColumn instanceof FormattedPage)
        {
            return ((FormattedPage)this.formattedColumn).getOrientation();
        }
        // Null is also returned when the column is not a FormattedPage.
        return null;
    }

    public int getPageNumber()
    {

        if (this.formattedColumn instanceof FormattedPage)
        {
            if (this.logger.isEnabled(LogLevel.DEBUG))
            {
                this.logger.logDebugMessage(
                        this.logger.getSharedStringBuffer().getClearedBuffer().append("FCM: page object: vertical number is ").
                                append(((FormattedPage)this.formattedColumn).getPageCount()));
            }
            // The vertical page number is taken from getPageCount.
            return ((FormattedPage)this.formattedColumn).getPageCount();
        }
        else
        {
            if (this.logger.isEnabled(LogLevel.WARNING))
            {
                this.logger.logWarning("Couldn't get a page number");
            }
            // Columns that are not pages report page number 0 and log a warning when WARNING is
            // enabled.
            return 0;
        }
    }

    /**
     * Reads FormattedPage.getHorizontalPageNumber, while getPageNumber reads getPageCount. The same
     * 0 fallback applies.
     */
    public int getHorizontalPageNumber()
    {
        if (this.formattedColumn instanceof FormattedPage)
        {
            if (this.logger.isEnabled(LogLevel.DEBUG))
            {
                this.logger.logDebugMessage(
                        this.logger.getSharedStringBuffer().getClearedBuffer().append("FCM: page object: horizontal number is ").
                                append(((FormattedPage)this.formattedColumn).getPageCount2()));
            }
            return ((FormattedPage)this.formattedColumn).getPageCount2();
        }
        else
        {
            if (this.logger.isEnabled(LogLevel.WARNING))
            {
                this.logger.logWarning("Couldn't get a page number");
            }
            return 0;
        }
    }

    @Override
    public boolean isSuppressed()
    {
        // Pages are never reported as suppressed, whatever the column's state.
        return false;
    }

    @Override
    public TwipSize getSize()
    {
        if (this.formattedColumn instanceof FormattedPage)
        {
            TwipSize minSize = this.formattedColumn.getMinimumSize();
            Margins margins = ((FormattedPage)this.formattedColumn).getMargins();
            // The content area is the minimum size minus the margins; for example, 12240 by 15840
            // twips with 1440 on every side gives 9360 by 12960.
            return new TwipSize(minSize.getWidth() -
                    (margins.getLeft() + margins.getRight()),
                    minSize.getHeight() -
                    (margins.getTop() + margins.getBottom()));
        }
        else
        {
            // A column that is not a page has no margins to remove, so its preferred size is used
            // as is.
            return this.formattedColumn.getPreferredSize();
        }
    }

    @Override
    public TwipSize getFullSize()
    {
        // The full size keeps the margins, unlike getSize for a real page.
        return this.formattedColumn.getMinimumSize();
    }

    public boolean isLastPage()
    {
        if (this.formattedColumn instanceof FormattedPage)
        {
            // Last-page status comes from the page's isFinished flag.
            return ((FormattedPage)this.formattedColumn).isFinished();
        }
        else
        {
            return false;
        }
    }

    public boolean isContinuation()
    {
        if (this.formattedColumn instanceof FormattedPage)
        {
            // Continuation status comes from the page's isFinalized flag.
            return ((FormattedPage)this.formattedColumn).isFinalized();
        }
        else
        {
            return false;
        }
    }

    public int[] getPageLinePositions()
    {
        // A column that is not a page gives a new empty array, never null.
        return this.formattedColumn instanceof FormattedPage ? ((FormattedPage)this.formattedColumn).getGridLines() : new int[0];
    }
}
