package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.common.enums.PageOrientation;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes;
import com.dranetor.reports.formatter.formatter.objectformatter.AreaFormatter;
import com.dranetor.reports.formatter.formatter.page.FormattedPage;

/**
 * <code>PageAttributesAdapter</code> wraps an AreaFormatter and exposes it as IFCMPageAttributes.
 * Page properties are only available when the area is a page.
 *
 */
class PageAttributesAdapter extends AdapterBase implements IFCMPageAttributes
{

    /**
     * store of object being decorated
     */
    final AreaFormatter page;

    /**
     * Constructs a wrapper around the specified {@link com.dranetor.reports.formatter.formatter.objectformatter.AreaFormatter}
     *
     *@param given AreaFormatter to decorate - can be any kind of area including a page
     * @param requestContext TwipPoint
     *   @param providedLogger ILoggerService
     *
     */
    public PageAttributesAdapter(AreaFormatter given, TwipPoint requestContext, ILoggerService providedLogger)
    {
        super(given, requestContext, providedLogger);
        page = given;

        if ( !( page instanceof FormattedPage) )
        {
            // Non-page areas are marked unpaged at construction, so the base class treats them
            // accordingly from the start.
            this.setPaged(false);
        }

        // trace
        if ((logger.isEnabled(LogLevel.DEBUG)) && true)
        {
            logger.logDebugMessage("FCM: page object is being created");
        }

    }

    /**
    * @see com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes#getPageMargins
    * @return returns the page margins for a page object, null otherwise
    */
    public Margins getPageMargins()
    {
        if (page instanceof FormattedPage)
        {
            // Null for non-page areas; callers must check before using the margins.
            return ((FormattedPage)page).getPageMargins();
        }
        else
        {
            // not an appropriate object to call this method
            return null;
        }
    }

    /**
    * @see com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes#getPageOrientation
    */
    public PageOrientation getPageOrientation()
    {
        // check if the underlying formatter is appropriate
        if (page instanceof FormattedPage)
        {
            // delegate the call
            return ((FormattedPage)page).getPageOrientation();
        }
        else
        {
            // not an appropriate object to call this method
            return null;
        }
    }

    /**
    * @see com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes#getPageNumber()
    */
    public int getPageNumber()
    {
        // check if the underlying formatter is appropriate
        if (page instanceof FormattedPage)
        {
            // trace
            if ((logger.isEnabled(LogLevel.DEBUG)) && true)
            {
                // The DEBUG check keeps the extra page number lookup out of normal runs.
                logger.logDebugMessage(
                    logger.getSharedStringBuffer().getClearedBuffer()
                        .append("FCM: page object: vertical number is ")
                        .append(((FormattedPage)page).getPageNumber()));
            }
            // delegate the call
            return ((FormattedPage)page).getPageNumber();
        }
        else
        {
            if ((logger.isEnabled(LogLevel.WARNING)) && true)
            {
                logger.logWarning("Couldn't get a page number");
            }

            // Non-page areas report page 0 and log a warning instead of throwing.
            return 0;
        }
    }

    /**
    * @see com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes#getHorizontalPageNumber()
    */
    public int getHorizontalPageNumber()
    {
        // check if the underlying formatter is appropriate
        if (page instanceof FormattedPage)
        {
            // trace
            if ((logger.isEnabled(LogLevel.DEBUG)) && true)
            {
                logger.logDebugMessage(
                    logger.getSharedStringBuffer().getClearedBuffer()
                        .append("FCM: page object: horizontal number is ")
                        .append(((FormattedPage)page).getHorizontalPageNumber()));
            }

            // delegate the call
            return ((FormattedPage)page).getHorizontalPageNumber();
        }
        else
        {
            if ((logger.isEnabled(LogLevel.WARNING)) && true)
            {
                logger.logWarning("Couldn't get a page number");
            }

            // Non-page areas report horizontal page 0 and log the same warning text as
            // getPageNumber.
            return 0;
        }
    }

    /**
    * Pages are never suppressed.
    */
    public boolean isSuppressed()
    {

        // Every area wrapped here, page or not, reports as not suppressed.
        return false;
    }

    /*---------------------------------------------
     *              TwipSize information
     *---------------------------------------------
     */
    /**
     * Returns the size of the area; for a page this is the full size without the margins.
     * @return The size of the area.
     */
    public TwipSize getSize()
    {
        if (page instanceof FormattedPage)
        {
            TwipSize fullSize = page.getFullSize();
            // need to remove the margins from this value
            Margins marginSet = ((FormattedPage)page).getPageMargins();
            // Example: full width 12240 with left and right margins of 720 each gives 10800;
            // height is reduced by top and bottom the same way. Large margins can make the result
            // negative.
            TwipSize interimSize = new TwipSize(fullSize.getWidth() - (marginSet.getLeft() + marginSet.getRight()),
                                        fullSize.getHeight()- (marginSet.getTop() + marginSet.getBottom()));
            return interimSize;
        }

        // Non-page areas use their content size, so getSize and getFullSize differ for pages and
        // may differ for areas.
        return page.getContentSize();
    }

    /**
     * Returns the full size of the area by calling the same method in the underlying
     * formatter object.
     * @return The full size of the area.
     */
    public TwipSize getFullSize()
    {
        return page.getFullSize();
    }

    /**
     * @return true if this is the last page, false if it is not or the area is not a page
     */
    public boolean isLastPage()
    {
        if (page instanceof FormattedPage)
        {
            return ((FormattedPage)page).isLastPage();
        }
        else
        {
            // A non-page area is never treated as the last page.
            return false;
        }
    }

    /**
     * @return true if this is the last page horizontally, false if it is not or the area is not a page
     */
    public boolean isLastHorizontalPage()
    {
        if (page instanceof FormattedPage)
        {
            return ((FormattedPage)page).isLastHorizontalPage();
        }
        else
        {
            return false;
        }
    }

    /**
     * Object type declaration to help identify this <code>IFCMObjectInfo</code> wrapper
     *
     * @return FormattedObjectType.page
     */
    public FormattedObjectType getObjectType()
    {
        // logger
        if ((logger.isEnabled(LogLevel.DEBUG)) && true)
        {
            logger.logDebugMessage(
                logger.getSharedStringBuffer().getClearedBuffer()
                    .append("FCM: object type is: ")
                    .append(FormattedObjectType.page));
        }

        return FormattedObjectType.page;
    }


}
