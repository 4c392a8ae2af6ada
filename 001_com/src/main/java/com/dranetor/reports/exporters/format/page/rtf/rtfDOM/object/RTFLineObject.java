package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import com.dranetor.reports.common.value.ColourValue;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFWriter;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLine;
import com.dranetor.reports.formattedcontentmodel.IFCMLineObject;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;
import java.io.IOException;

/**
 * <P>
 * <i>Definition: </i><br>
 * Class RTFLineObject encapsulates a line object for the RTF file. In the RTF
 * file a line object is described as a shape object.
 * </P>
 */
class RTFLineObject extends RTFShapeObject
{
    public RTFLineObject(RTFPage onParent)
    {
        super(onParent, RTFShapeObject.RTFShapeType.line);
    }

    public void writeTo(IRTFWriter rtfWriter) throws IOException
    {
        super.writeShape(rtfWriter);
    }

    /**
     * Calculates a line object and all the properties for the object.
     * 
     * @param lineObject
     */
    @Override
    public void fromFCMObject(IFCMObjectInfo lineObject)
    {
        // The object's bounds must be applied before layoutLine reads them.
        // applyAdornments is passed a cast to IFCMReportObject without checking the type.
        applyObjectInfo(lineObject);
        getLogger().logInfo("processing line object");

        // set the top, left, and height, width:
        layoutLine();

        applyAdornments(((IFCMReportObject) lineObject).getAdornments(),
                (IFCMReportObject) lineObject);

        // apply the line style to the RTF object
        if (lineObject instanceof IFCMLineObject)
        {
            // The line style is applied only to IFCMLineObject instances; other objects keep the
            // default style.
            if (((IFCMLineObject) lineObject).isHorizontal())
                setLineStyle(getTopBorderStyle());
            else
                setLineStyle(getLeftBorderStyle());
        }
    } // fromFCMObject(IFCMObjectInfo)

    @Override
    public void reset()
    {
        super.reset();
    }

    protected void layoutLine()
    {
        final boolean isHorizontal = (getHeight() > getWidth()) ? true : false;
        int lineLength = (int) (isHorizontal ? getWidth() : getHeight());

        // A zero or negative length leaves the bounds unchanged.
        if (lineLength <= 0)
        // nothing to draw
        {
            return;
        }

        TwipPoint endPt1 = new TwipPoint(
                (int) getLeft(), (int) getTop());
        TwipPoint endPt2 = new TwipPoint(
                (int) (getLeft() + getWidth()), (int) (getTop() + getHeight()));

        int offset = lineLength / 2;
        if (isHorizontal)
        {
            if (endPt1.x < endPt2.x)
            {
                endPt1 = endPt1.addXOffset(offset);
                endPt2 = endPt2.addXOffset(-offset);
            }
            else
            {
                endPt1 = endPt1.addXOffset(-offset);
                endPt2 = endPt2.addXOffset(offset);
            }
        }
        else
        {
            if (endPt1.y < endPt2.y)
            {
                endPt1 = endPt1.addYOffset(offset);
                endPt2 = endPt2.addYOffset(-offset);
            }
            else
            {
                endPt1 = endPt1.addYOffset(-offset);
                endPt2 = endPt2.addYOffset(offset);
            }
        }

        setTop(endPt1.y);
        setLeft(endPt1.x);
        setWidth(Math.abs(endPt2.x - endPt1.x));
        setHeight(Math.abs(endPt2.y - endPt1.y));
    } // layoutLine()

    public void fromGridLine(IFCMGridLine gridLine)
    {
        // set the points
        final TwipPoint startPoint = gridLine
                .getStartPoint();
        final TwipPoint endPoint = gridLine
                .getEndPoint();
        final TwipRect bbox = new TwipRect(
                startPoint, endPoint);

        final boolean isHorizontal = (bbox.getWidth() > bbox.getHeight()) ? true
                : false;
        // The short side of the end points' bounding box is the line's thickness, used later as
        // the line width.
        int lineLength = isHorizontal ? bbox.getHeight() : bbox.getWidth();
        // set the top, left, and height, width:
        setLeft(startPoint.x);
        setTop(startPoint.y);
        setWidth(Math.abs(endPoint.x
                - startPoint.x));
        setHeight(Math.abs(endPoint.y
                - startPoint.y));
        // Runs after the bounds are set from the end points, because it reads them.
        layoutLine();

        // apply the line style to the RTF object
        final LineStyle style = gridLine.getLineStyle();
        setLineStyle(style);
        // A line with no style gets no colour or width properties.
        if (style.intValue() == LineStyle.noLine
                .intValue())
        {
            return;
        }

        // write ShapeProperty for colour
        // first register the colour with the document
        final Color colour = gridLine.getColour();
        // Registers the colour with the document before the shape property refers to it.
        getParentDocument().addColor(colour);
        setProperty(RTFShapeObject.RTFShapeProperty.lineColor,
                Integer.toString(ColourValue.getColorRefFromColor(colour)));

        // write ShapeProperty for line width if it's not
        // the minimum
        if (lineLength < 1)
        {
            // A thickness below one twip falls back to 5 twips before conversion to EMUs.
            lineLength = 5;
        }
        setProperty(RTFShapeObject.RTFShapeProperty.lineWidth,
                new Integer(Twip.TwipsToEMUs(lineLength)).toString());

    } // fromGridLine()
} // class RTFLineObject
