package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.formatter.SectionFormatInfo;
import com.dranetor.reports.reportdefinition.ReportDefinitionModel;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;

import java.util.Map;

/**
 * Section formatter whose sections may be wider than the maximum width.
 */
public class WideSectionFormatter extends SectionFormatter
{
    /**
     * Ctor
     * @param section section definition
     * @param parent caller
     * @param dataSourceInterface data source
     * @param options formatting options
     */
    public WideSectionFormatter(final Section section,
                                final IObjectFormatter parent,
                                final IRow dataSourceInterface,
                                final ObjectFormattingOptions options)
    {
        super(section, parent, dataSourceInterface, options);
    }

    /**
     * Overridden to return always TRUE.
     * @param sectionFormatInfo section info
     * @return Always TRUE.
     */
    @Override
    protected boolean allowsWideLayout(final SectionFormatInfo sectionFormatInfo)
    {
        return true;
    }

    /**
     * Overridden to NOT return a state map.
     * @return Always null
     */
    @Override
    protected Map createStateMap()
    {
        return null;
    }

    /**
     * Returns the section width after taking the given object into account.
     * @param currentWidth section width so far
     * @param posImage bounds of the object in the section
     * @param object formatted object
     * @return new(or unmodified) section width
     */
    @Override
    protected int adjustSectionWidth(int currentWidth, final TwipRect posImage,
                                     final IFormattedObject object)
    {
        // Starts true, and turns false only when the object is wider than the max width and has no
        // repeat; in that case the object's own width is not taken.
        boolean reset = true;
        // The max width is the largest page the formatter takes (MaximumPageSize), not the paper's
        // width: a section of wide pages grows to a cross-tab past the paper's edge.
        int oldWidth = ReportDefinitionModel.getMaximumPageSize();
        ReportObject  reportObj = (ReportObject) ((FormattedObject) object).getReportObject();
        // Wide objects without a repeat make the section at least the max width, but never more.
        // Example: max 10000, current 8000, object width 15000 gives 10000.
        if ( posImage.getWidth() > oldWidth && !MinSectionFormatter.isDeferrable(reportObj))
        {
            // we don't want to reset the float width
            reset = false;
            if (currentWidth < oldWidth)
            {
                currentWidth = oldWidth;
            }
        }
        // Otherwise the section grows to the object's width. Example: current 8000, object 9000
        // gives 9000.
        if (reset &&  posImage.getWidth() > currentWidth) {
            currentWidth = posImage.getWidth();
        }
        return currentWidth;
    }

    /**
     * Always returns TRUE.
     * @return Always TRUE
     */
    @Override
    protected boolean isSectionReady()
    {
        // Fires only when assertions are enabled, and the method returns true whatever the flag
        // holds.
        assert options.fixedHeight;
        return true;
    }

    /**
     * Always skips the object.
     * @param reportObject
     * @param currentSectionSize
     * @return true
     */
    @Override
    protected boolean skipMinSection(final ReportObject reportObject,
                                     final TwipPoint currentSectionSize)
    {
        if (sectionLogger.isDebugEnabled())
        {
            sectionLogger.debug("Exiting min Section early, skipping ["+
                          reportObject.toString() + "]");
        }
        return true;
    }

    /**
     * Return the space left between the given width and the max width.
     * @return the max width minus the given width.
     */
    @Override
    protected int computeOffset(int widthToPrint)
    {
        // Negative when the width is larger than the max width. Example: max 10000, width 12000
        // gives -2000.
        return section.getAvailableHeight() - widthToPrint;
    }

    /**
     * This is overriden to handle an extra wide section composed by objects that
     * can exceed the max width.
     * @throws GeneralException
     */
    @Override
    protected void trimSectionHeight() throws GeneralException
    {
        // Reads the height before the base resize so a height change can be detected afterwards.
        int heightOfSection = createObject().getHeight();
        super.trimSectionHeight();

        // Only needed when the height changed and the section is wider than the max width
        if(suppressed ||
                createObject().getHeight() == heightOfSection ||
                createObject().getWidth() <= section.getAvailableHeight())
        {
            return;
        }

        FormattedSection section = (FormattedSection)createObject();
        // Starts from the width in the options and widens it with the same rule that
        // adjustSectionWidth applies to each object.
        int newWidth = options.getWidth();

        // Widen the section to fit its objects.
        final int c = section.getObjectCount();
        for ( int i = 0 ; i < c ; i++ )
        {
            final IFormattedObject object = section.getObject(i);
            assert object != null;
            final TwipRect posRect = section.getRect(object);
            newWidth = adjustSectionWidth(newWidth, posRect, object);
        }

        // A negative width is clamped to 0 when assertions are off.
        if (newWidth < 0)
        {
            assert false : "Section width can not be less than 0.";
            newWidth = 0;
        }
        // The section is resized only when the width actually changes, and its height is kept.
        if(newWidth != section.getWidth())
        {
            section.setSize(new TwipSize(newWidth, section.getHeight()));
        }
    }
}
