/*
 * Paging section formatter that pins the section height to a fixed limit. It always pages and
 * accepts every object. After the base height sync, syncPageHeight forces the current section's
 * height to pageLimit. layoutWhenUnpaged finishes at once when the params height is below that
 * limit, and otherwise defers to the base class.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.formatter.formatter.FormatException;

class UnpagedFormatter extends PagingSectionFormatter
{

    private final int pageLimit;

    public UnpagedFormatter(FormatterContext formatterContext, ObjectFormatParams params, DataContext context, int limit)
        throws FormatException
    {
        super(formatterContext, params, context);
        pageLimit = limit;
    }

    protected boolean shouldPage()
    {
        return true;
    }

    protected boolean acceptsObject(FormattedObject object, LayoutOutcome devState)
    {
        return true;
    }

    protected void syncPageHeight()
        throws FormatException
    {
        super.syncPageHeight();
        if (this.currentSection.getHeight() != pageLimit)
        {
            // The height is overwritten only when it differs, whatever the base sync computed.
            this.currentSection.setHeight(pageLimit);
        }
    }

    protected void layoutWhenUnpaged()
        throws FormatException
    {
        // For example, with limit 1000, a height of 800 marks the current section final and sets
        // paging and layout done; a height of 1000 falls through to the base layout.
        if (params.getHeight() < pageLimit)
        {
            finalSection = currentSection;
            pagingDone = true;
            laidOut = true;

            // Asserts that no object is overflowing when paging is skipped.
            CrystalAssert.check(
                !FormattedObject.isOverflowing(),
                "If paging is ignored, objects should always fit.");

            return;
        }
        super.layoutWhenUnpaged();
    }
}
