package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.dataengine.IReportViewInfo;
import com.dranetor.reports.formatter.formatter.paginator.IFormattedPage;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.priterio.sdk.enums.PageOrientationType;

/**
 * A page archive that wraps one formatted page and takes its size, margins, orientation and
 * content state from that page rather than from the report definition.
 */
public class EncapsulatedPageArchive extends PageArchiveBase
{

    protected final IFormattedPage formattedPage;

    public EncapsulatedPageArchive(IReportViewInfo viewInfo, ITslvOutputRecordArchive archive, IFormattedPage page)
    {
        super(viewInfo.getReportDocument(), archive);
        settings.setEnabled(viewInfo.getViewOptions().isEnabled());
        this.formattedPage = page;
        // Registers the page as the archive's first object, so later addObject calls are ignored.
        this.addObject(page);
    }

    @Override
    public void addObject(IEncapsulateObject object)
    {
        // Only the first object, the page itself, is kept
        if(this.objects.isEmpty())
        {
            super.addObject(object);
        }

    }

    @Override
    public int getPageHeight()
    {
        return this.formattedPage.getPageHeight();
    }

    @Override
    public int getPageOffset()
    {
        return this.formattedPage.getPageOffset();
    }

    @Override
    public boolean hasContent()
    {
        return this.formattedPage.hasContent();
    }

    @Override
    public int getPageWidth()
    {
        return this.formattedPage.getPageSize().getWidth();
    }

    @Override
    protected TwipSize getPageSize(IReportDefinition definition)
    {
        return this.formattedPage.getPageSize();
    }

    @Override
    protected Margins getPageMargins(IReportDefinition definition)
    {
        return this.formattedPage.getPageMargins();
    }

    @Override
    protected int getOrientationCode()
    {
        // Maps orientation to an archive code: portrait 1, landscape 2, anything else 0.
        PageOrientationType orientation = this.formattedPage.getPageOrientation();
        int code;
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
