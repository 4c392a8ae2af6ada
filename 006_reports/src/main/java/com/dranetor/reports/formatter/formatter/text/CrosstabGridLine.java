/*
 * Exposes one crosstab grid line from an ObjectBorderFormat, moving its start and end offsets by a
 * fixed TwipPoint so the coordinates follow where the crosstab is placed. Line style and colour
 * come straight from the border format.
 */
package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.TwipPoint;
import com.priterio.sdk.enums.LineStyle;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLine;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectBorderFormat;

import java.awt.Color;

public class CrosstabGridLine implements IFCMGridLine
{

    private ObjectBorderFormat formattedObject;
    /**
     * Offset added to both the start and the end point; the CrosstabObject that creates this line
     * passes in its own offset.
     */
    TwipPoint offset;

    public CrosstabGridLine(ObjectBorderFormat formatter, TwipPoint offset)
    {
        this.formattedObject = formatter;
        this.offset = offset;
    }

    public LineStyle getLineStyle()
    {
        return formattedObject.getBorderStyle();
    }

    public Color getColour()
    {
        return formattedObject.getBorderColor();
    }

    /**
     * Builds a new TwipPoint on each call. For example, a start offset of (10, 20) with an offset of
     * (100, 5) gives (110, 25). The end point is shifted the same way.
     */
    public TwipPoint getStartPoint()
    {
        return new TwipPoint(formattedObject.getStartOffset().x + offset.x, formattedObject.getStartOffset().y + offset.y);
    }

    public TwipPoint getEndPoint()
    {
        return new TwipPoint(formattedObject.getEndOffset().x + offset.x, formattedObject.getEndOffset().y + offset.y);
    }

    /**
     * Returns the smaller of the horizontal and vertical spans. For a start of (0,0) and an end of
     * (500,20), the x span 500 is larger than the y span 20, so the result is 20. When the two
     * spans are equal, the x span is returned.
     */
    public int getLineWidth()
    {
        if (formattedObject.getEndOffset().x - formattedObject.getStartOffset().x >
            formattedObject.getEndOffset().y - formattedObject.getStartOffset().y )
        {
            return (formattedObject.getEndOffset().y - formattedObject.getStartOffset().y);
        }

        return (formattedObject.getEndOffset().x - formattedObject.getStartOffset().x);
    }

}
