/*
 * Turns one formatted report object into an RTF box shape. processObject first loads the object's
 * geometry, then takes a path by runtime type: sections, grid cells and grid labels get a
 * borderless filled background, and other report objects get corner, fill, border and shadow
 * settings from their adornments. While the owning page is inside a subreport, a section box is
 * widened to that subreport's width. writeTo hands the gathered properties to the base writer, and
 * reset also clears the corner flag.
 */
package com.dranetor.reports.exporters.format.page.rtf.layout;

import com.dranetor.reports.common.Dimension;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMGridCell;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLabel;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;
import com.dranetor.reports.formattedcontentmodel.IFCMSubreportObject;

import java.awt.Color;
import java.io.IOException;

/**
 * RtfBoxObject writes out FCM geometry properties.
 *
 */
public class RtfBoxObject extends RtfObjectBase2
{

    /**
     * Set once a non-zero corner ellipse is seen; reset() clears it.
     */
    private boolean hasCornerRadius = false;

    /**
     * Constructor.
     *
     * @param page
     */
    public RtfBoxObject(final RtfPage page)
    {
        super(page, ObjectKind.BOX);
    }

    /**
     * Override to ensure the rtf content is actually written.
     *  
     * @see com.dranetor.reports.exporters.format.page.rtf.layout.RtfObjectBase2#writeTo(com.dranetor.reports.exporters.format.page.rtf.layout.RtfWriter2)
     */
    public void writeTo(RtfWriter2 writer) throws IOException, ReportException
    {
        super.writeObject(writer);
        return;
    }

    /**
     * Process Box Object.
     *
     * @param objinfo
     */
    public void processObject(IFCMObjectInfo objinfo)
    {
        this.loadGeometry(objinfo);
        getLogger().logInfo("processing box object");
        // The type tests run in this order, so an object matching several interfaces takes the
        // first branch. An object matching none keeps only its geometry.
        if (objinfo instanceof IFCMSection)
        {
            processSection((IFCMSection)objinfo);
        }
        else if (objinfo instanceof IFCMGridCell)
        {
            processGridCell((IFCMGridCell)objinfo);
        }
        else if (objinfo instanceof IFCMGridLabel)
        {
            processGridLabel((IFCMGridLabel)objinfo);
        }
        else if (objinfo instanceof IFCMReportObject)
        {
            IFCMAdornments adornments = ((IFCMReportObject)objinfo).getAdornments();
            processAdornments(adornments);
        }
    }

    /**
     * Resets the object, including the corner radius flag.
     */
    public void reset()
    {
        super.reset();
        this.hasCornerRadius = false;
    }

    /**
     * Set section background to specified color.
     *
     * @param color
     */
    private void writeBackground(Color color)
    {
        this.setFillColor(color);
        // With a null color no color, shade or transparency properties are set, but fill mode 1
        // and the no-borders flag still are.
        if (null != color)
        {
            //color specified
            this.setProperty(PropertyName.BACKGROUND_COLOR, RtfUtil.colorValue(color));
            this.setProperty(PropertyName.SHADED, "1");
            this.setProperty(PropertyName.TRANSPARENT, "0");
        }
        this.setFillMode(1);
        // background colors should not have borders
        this.setProperty(PropertyName.HAS_BORDERS, "0");
    }

    /**
     * Section background must be colored.
     */
    protected boolean processSection(IFCMSection section)
    {
        this.writeBackground(section.getBackgroundColour());
        // The exporter is the owning page, which reports a subreport only while a subreport's
        // contents are being processed.
        if (getExporter().hasSubreport())
        {
            IFCMSubreportObject subreport = getExporter().getCurrentSubreport();
            int sub_width = subreport.getSize().getWidth();
            // The width only grows: a 3000-wide section inside a 5000-wide subreport becomes 5000,
            // while a 6000-wide one stays 6000.
            if (sub_width > this.getWidth())
            {
                this.setWidth(sub_width);
            }
        }
        return true;
    }

    /**
     * Process Adornments.
     *
     * @param adornments
     * @return always true
     */
    protected boolean processAdornments(IFCMAdornments adornments)
    {
        Dimension corner = adornments.getCornerEllipse();
        // A non-zero width or height marks the box as having corners.
        if ((0 != corner.width) || (0 != corner.height))
        {
            hasCornerRadius = true;
            // Only a width of exactly 3750 selects the ellipse corner type.
            if (3750 == corner.width)
            {
                this.setProperty(PropertyName.CORNER_TYPE, Integer.toString(ObjectKind.ELLIPSE_CORNER.getValue()));
            }
            else
            {
                // The radius is 2.88 times the width, truncated: width 100 gives 288. A zero width
                // with non-zero height gives radius 0.
                this.setProperty(PropertyName.CORNER_TYPE, Integer.toString(ObjectKind.ROUNDED_CORNER.getValue()));

                // Rounded Corner
                this.setProperty(PropertyName.CORNER_RADIUS, Integer.toString((int)(2.88F * corner.width)));
            }
        } // has corner radius

        this.loadAdornments(adornments, null);
        this.loadFill(adornments);
        // The left line style is applied as the border style of the whole box.
        this.applyBorderStyle(getLeftLineStyle());
        this.applyLineStyles(adornments);

        if (this.hasShadow())
        {
            this.setProperty(PropertyName.SHADED, "1");
        }
        // The flag is written as the string "1" or "0".
        this.setProperty(PropertyName.HAS_BORDERS, hasBorders() ? "1" : "0");
        return true;
    }


    /**
     * Grid Cell background must be colored.
     */
    protected boolean processGridCell(IFCMGridCell fcmGridCell)
    {
        writeBackground(fcmGridCell.getBackgroundColour());
        return true;
    }

    /**
     * Grid Label background must be colored.
     */
    protected boolean processGridLabel(IFCMGridLabel gridLabel)
    {
        writeBackground(gridLabel.getBackgroundColour());
        return true;
    }

}
