package com.dranetor.sdk.occa.report.definition;

import java.awt.Color;

/**
 * The drawing object interface. It is extended by:
 * ILineObject
 *
 * @see {@link IBoxObject}
 */
public interface IDrawingObject extends IReportObject
{
	
	/**
     * Returns the bottom of the drawing object in twips.
     * @ssdoc
     */
    public int getBottom() ;

    /**
     * Returns indication of whether to extend the drawing object enough to fill
     * from the top of the drawing object to the bottom of the section in which it is placed.
     * @ssdoc
     */
    public boolean getEnableExtendToBottomOfSection() ;

    /**
     * Returns the object name to signify the end of the drawing object.
     * To end the drawing object in the middle of a section,enter the name of another object in the same section.
     * To end the drawing object at the bottom of the section, enter the name of the section.
     * @ssdoc
     */
    public String getEndSectionName() ;

    /**
     * Returns the line color.
     */
    public Color getLineColor() ;

    /**
     * Returns the line color expressed in VB OLE Color value
     */
    public int getLineColorValue() ;

    /**
     * Returns the line style.
     * @see LineStyle
     */
    public LineStyle getLineStyle() ;

    /**
     * Returns the line thickness.
     */
    public int getLineThickness() ;

    /**
     * Returns the right edge of the drawing object in twips.
     */
    public int getRight() ;

    /**
     * Sets the bottom of the drawing object in twips.
     */
    public void setBottom( int bottom);

    /**
     * Sets indication of whether to extend the drawing object enough to fill
     * from the top of the drawing object to the bottom of the section in which it is placed.
     */
    public void setEnableExtendToBottomOfSection( boolean extendToBottomOfSection);

    /**
     * Sets the object name to signify the end of the drawing object.
     * To end the drawing object in the middle of a section,enter the name of another object in the same section.
     * To end the drawing object at the bottom of the section, enter the name of the section.
     */
    public void setEndSectionName( String endSectionName);

    /**
     * Sets the line color.
     */
    public void setLineColor( Color lineColor);

    /**
     * Sets the line color expressed in VB OLE Color value
     */
    public void setLineColorValue( int lineColorValue)  ;

    /**
     * Sets the line style.
     * @see LineStyle
     */
    public void setLineStyle( LineStyle style);

    /**
     * Sets the line thickness.
     */
    public void setLineThickness( int lineThickness);

    /**
     * Sets the right edge of the drawing object in twips.
     */
    public void setRight( int right);


}
