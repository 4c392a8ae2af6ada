/*
 * Turns one formatted-content object into an RTF rectangle shape whose properties are set from
 * that object's type. fromFCMObject applies the common object info and then takes one branch by
 * runtime type. Sections, grid cells and grid labels only get a background fill, and sections may
 * also widen to the page. Other report objects get corner rounding, fill, border line style and
 * drop shadow from their adornments. writeTo hands output to the inherited shape writer.
 */
package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFWriter;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMGridCell;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLabel;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;

import java.awt.Color;
import java.io.IOException;

class RTFBoxShapeObject extends RTFShapeObject
{
    public RTFBoxShapeObject(RTFPage rc)
    {
        super(rc, RTFShapeType.rectangle);
    }

    public void writeTo(IRTFWriter rw) throws IOException
    {
        super.writeShape(rw);
    }

    @Override
    public void fromFCMObject(IFCMObjectInfo objectInfo)
    {
        applyObjectInfo(objectInfo);
        getLogger().logInfo("processing box object");

        // Only the first matching interface is applied, so an object that is both a section and a
        // report object gets only section handling.
        if (objectInfo instanceof IFCMSection)
        {
            applySection((IFCMSection)objectInfo);
        }
        else if (objectInfo instanceof IFCMGridCell)
        {
            applyGridCell((IFCMGridCell)objectInfo);
        }
        else if (objectInfo instanceof IFCMGridLabel)
        {
            applyGridLabel((IFCMGridLabel)objectInfo);
        }
        else if (objectInfo instanceof IFCMReportObject)
        {
            IFCMReportObject ro = (IFCMReportObject)objectInfo;
            applyShapeAdornments(ro.getAdornments());
        }
    }

    private void applyBackgroundColour(Color c)
    {
        setFillColor(c);
        // On a null colour the fill colour is still set to null but no fill properties are
        // written, while the z order and no-line settings below apply in every case.
        if (null != c)
        {
            setProperty(RTFShapeProperty.fillColor, Integer.toString(ColourValue.getColorRefFromColor(c)));
            setProperty(RTFShapeProperty.fFilled, "1");
            setProperty(RTFShapeProperty.fillType, "0");
        }
        setZOrder(1);
        setProperty(RTFShapeProperty.fLine, "0");
    }

    protected boolean applySection(IFCMSection sect)
    {
        applyBackgroundColour(sect.getBackgroundColour());
        if (null != getPage().getPageLayout())
        {
            long sectSize = getPage().getPageLayout().getPageWidth();
            // Width only grows: a page width of 12240 against a shape width of 5000 gives 12240,
            // but a wider shape keeps its width.
            if (sectSize > getWidth())
            {
                setWidth(sectSize);
            }
        }
        return true;
    }

    protected boolean applyShapeAdornments(IFCMAdornments a)
    {
        TwipSize size = a.getCornerEllipse();
        // A zero corner ellipse leaves the shape type as the rectangle chosen in the constructor.
        if (size.cx!=0 || size.cy!=0)
        {
            // Both sides must exceed 1500: cx=2000, cy=1600 gives an oval, while cx=2000, cy=800
            // gives a round rectangle with adjust value 2.88*2000 = 5760.
            if (1500 
                            < size.cx && 1500 
                                    < size.cy)
            {
                setProperty(RTFShapeProperty.shapeType, Integer.toString((RTFShapeType.oval.getCode())));
            }
            else
            {
                setProperty(RTFShapeProperty.shapeType, Integer.toString((RTFShapeType.roundRect.getCode())));
                setProperty(RTFShapeProperty.adjustValue, Integer.toString((int)(2.88f*size.cx)));
            }
        }
        
        applyAdornments(a, null);
        applyFillAdornments(a);
        // Line style is taken from the left border alone.
        setLineStyle(getLeftBorderStyle());
        applyDropShadow(a);        
        if (hasDropShadow())
        {
            setProperty(RTFShapeProperty.fFilled, "1");
        }
        // Written last, so border presence decides line visibility regardless of what the earlier
        // adornment calls set.
        setProperty(RTFShapeProperty.fLine, hasBorders() ? "1" : "0");
         
        return true;
    }
    /**
     * Apply a FCMGridCell info - another method like applySection. 
     */
    protected boolean applyGridCell(IFCMGridCell cell)
    {
        applyBackgroundColour(cell.getBackgroundColour());
        return true;
    }
    
    /**
     * Apply a FCMGridLabel info - another method like applySection. 
     */
    protected boolean applyGridLabel(IFCMGridLabel label)
    {
        applyBackgroundColour(label.getBackgroundColour());
        return true;
    }

}
