/*
 * Presents one formatted page as a page archive. The constructor gives the base class the view's
 * report definition and the record archive, copies the view options' enabled flag into the
 * inherited encapsulation info, then registers the page as the single encapsulated object. First
 * and last page both report the page's index, and size, margins and orientation come from the page
 * instead of the report definition.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.dataengine.IReportViewInfo;
import com.dranetor.reports.formatter.formatter.paginator.IFormattedPage;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.priterio.sdk.enums.PageOrientationType;

public class EncapsulatedPageArchive extends PageArchiveBase
{

    protected final IFormattedPage formattedPage;

    public EncapsulatedPageArchive(IReportViewInfo viewInfo, ITslvOutputRecordArchive archive, IFormattedPage page)
    {
        super(viewInfo.getReportDefinition(), archive);
        encapsulationInfo.setEnabled(viewInfo.getViewOptions().isEnabled());
        this.formattedPage = page;
        // Runs the override below; the object list is still empty at this point, so the page is
        // stored, and every later addObject call is dropped.
        this.addObject(page);
    }

    @Override
    public void addObject(IEncapsulateObject object)
    {
        // Only the first object, the page itself, is kept
        if(this.encapsulateObjects.isEmpty())
        {
            super.addObject(object);
        }

    }

    @Override
    public int getFirstPage()
    {
        return this.formattedPage.getPageIndex();
    }

    @Override
    public int getLastPage()
    {
        return this.formattedPage.getPageIndex();
    }

    /**
     * The page reader takes the range flags as "this is the last page" and "the last page number
     * is known": both hold for the page that ends the report, whose number is then the last one.
     */
    @Override
    public boolean hasPageRange()
    {
        return this.formattedPage.isComplete();
    }

    @Override
    public int getExtraWidth()
    {
        // The page's full width, the same size that getPageSize returns.
        return this.formattedPage.getFullSize().getWidth();
    }

    @Override
    protected TwipSize getPageSize(IReportDefinition definition)
    {
        return this.formattedPage.getFullSize();
    }

    @Override
    protected Margins getPageMargins(IReportDefinition definition)
    {
        return this.formattedPage.getMargins();
    }

    @Override
    protected int getPageOrientation()
    {
        PageOrientationType orientation = this.formattedPage.getOrientation();
        int code;
        // Portrait maps to 1, landscape to 2, and any other orientation, null included, to 0.
        if(orientation == PageOrientationType.portrait)
        {
            code = 1;
        }
        else if(orientation == PageOrientationType.landscape)
        {
            code = 2;
        }
        else
        {
            code = 0;
        }

        return code;
    }
}
