/*
 * Exposes a formatter area object as page attributes for the formatted content model.
 * Page-specific queries (margins, page numbers, last-page flags, body size) are answered only when
 * the wrapped object is a FormattedPage; otherwise they fall back to null, 0, false or the area's
 * own size. The constructor hands the object and offset to FormatterObject and clears the page
 * flag for non-page objects. Logging goes through the inherited logger, whose level is checked
 * before any message is built.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.DetailDataPositionFilter;
import com.dranetor.reports.common.ContainerPlacement;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes;
import com.dranetor.reports.formatter.formatter.objectformatter.AreaObject;
import com.dranetor.reports.formatter.formatter.paging.FormattedPage;

/**
 * Represents a page in the document.  This is the IFCMPageAttributes
 * implementation.  It delegates attribute access to the wrapped
 * formatter object.
 */
class PageObject extends FormatterObject implements IFCMPageAttributes
{
    /**
     * The same object given to the superclass, kept here as an AreaObject so each query can test
     * for FormattedPage and cast.
     */
    final AreaObject pageObject;

    public PageObject(AreaObject pg,
               ScreenPoint retrievalAbsoluteOffset,
               ILoggerService log)
    {
        super(pg, retrievalAbsoluteOffset, log);
        this.pageObject = pg;

        // Objects that are not page formatters are not treated as pages.
        if (!(pageObject instanceof FormattedPage))
        {
            // Only non-page objects are marked here; for a FormattedPage the flag is left as the
            // superclass set it.
            this.setIsPage(false);
        }

        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage("FCM: page object is being created");
        }
    }

    /**
     * @return the page margins, or null if the object is not a page
     */
    public DetailDataPositionFilter getPageMargins()
    {
        if( pageObject instanceof FormattedPage )
        {
            return ( (FormattedPage)pageObject ).getPageMargins();
        }
        return null;
    }

    /**
     * @return the vertical page number.
     */
    public int getPageNumber()
    {
        // Stays 0 when the object is not a FormattedPage, so callers cannot tell that case from a
        // real page number of 0 except through the warning.
        int returnValue = 0;
        if( pageObject instanceof FormattedPage )
        {
            returnValue = ( (FormattedPage)pageObject ).getPageNumber();
            if (logger.isEnabled(LogLevel.DEBUG))
            {
                // The logger's shared buffer is reset before appending, so text from an earlier
                // message is not carried into this one.
                StringBuffer msg = logger.getSharedStringBuffer().reset().append("FCM: page object: vertical number is ").append(returnValue);
                logger.logDebugMessage( msg );
            }
        }
        else
        {
            if (logger.isEnabled(LogLevel.WARN))
            {
                logger.logWarning("Couldn't get a page number" );
            }
        }
        return returnValue;
    }

    /**
     * @return the horizontal page number.
     */
    public int getHorizontalPageNumber()
    {
        int returnValue = 0;
        if( pageObject instanceof FormattedPage )
        {
            returnValue = ( (FormattedPage)pageObject ).getHorizontalPageNumber();
            if (logger.isEnabled(LogLevel.DEBUG))
            {
                StringBuffer msg = logger.getSharedStringBuffer().reset().append("FCM: page object: horizontal number is ").append(returnValue);
                logger.logDebugMessage( msg );
            }
        }
        else
        {
            if (logger.isEnabled(LogLevel.WARN))
            {
                logger.logWarning("Couldn't get a page number" );
            }
        }
        return returnValue;
    }

    public boolean isNullObject()
    {
        return false;
    }

    public ContainerPlacement getSize()
    {
        if ( pageObject instanceof FormattedPage )
        {
            // The page body size is the full size minus the margins.
            ContainerPlacement fullSize = pageObject.getFullSize();
            DetailDataPositionFilter pageMargins = ( (FormattedPage)pageObject ).getPageMargins();
            // Body size is the full size minus both margins on each axis, e.g. full 600x800 with
            // left 50, right 50, top 40, bottom 60 gives 500x700.
            return new ContainerPlacement(fullSize.getWidth() - (pageMargins.getLeft() + pageMargins.getRight()),
                    fullSize.getHeight() - (pageMargins.getTop() + pageMargins.getBottom()));
        }
        else
        {
            // A non-page has no margins here, so its own size is reported unchanged.
            return pageObject.getSize();
        }
    }

    public ContainerPlacement getFullSize()
    {
        // Unlike getSize, this keeps the margins in for pages too.
        return pageObject.getFullSize();
    }

    public FormattedObjectType getObjectType()
    {
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            StringBuffer msg = logger.getSharedStringBuffer().reset().append("FCM: object type is: ").append(FormattedObjectType.page);
            logger.logDebugMessage( msg );
        }
        // The type is page even when the wrapped object is not a FormattedPage.
        return FormattedObjectType.page;
    }

    /**
     * @return true if this is the last page
     */
    public boolean isLastPage()
    {
        if( pageObject instanceof FormattedPage )
        {
            return ( (FormattedPage)pageObject ).isLastPage();
        }
        // Non-page objects are never reported as the last page.
        return false;
    }

    /**
     * @return true if this page is the last one of a horizontal run of pages
     */
    public boolean isLastHorizontalPage()
    {
        if (pageObject instanceof FormattedPage)
        {
            return ((FormattedPage)pageObject).isLastHorizontalPage();
        }
        // Non-page objects are never reported as ending a horizontal run.
        return false;
    }

}
