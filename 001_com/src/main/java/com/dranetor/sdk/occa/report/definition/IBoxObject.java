package com.dranetor.sdk.occa.report.definition;

import java.awt.Color;

/**
 * An object which describes the format of a box drawn on a section 
 * 
 */
public interface IBoxObject extends IDrawingObject
{
    /**
     * Returns the height of the corner ellipse in twips. This is attribute is used when rounding the corners of the box. If this value is zero,the box prints with traditional squared corners.
     */
    public int getCornerEllipseHeight() ;
    
    /**
     * Returns the width of the corner ellipse in twips. This is attribute is used when rounding the corners of the box. If this value is zero,the box prints with traditional squared corners.
     */
    public int getCornerEllipseWidth() ;

    /**
     * Returns the background color.
     */
    public Color getFillColor() ;
    
    /**
     * Returns the color format expressed in VB OLE Color value
     */
    public int getFillColorValue() ;
    
    /**
     * Returns flag that sets whether the box will always draw with a closed border. If set to false, the box will not print any edge where the box is split across pages. 
     */
    public boolean getAlwaysCloseBorder() ; 

    /**
     * Sets the height of the corner ellipse in twips. This is attribute is used when rounding the corners of the box. If this value is zero,the box prints with traditional squared corners.
     */
    public void setCornerEllipseHeight( int cornerEllipseHeight );

    /**
     * Sets the width of the corner ellipse in twips. This is attribute is used when rounding the corners of the box. If this value is zero,the box prints with traditional squared corners.
     */
    public void setCornerEllipseWidth( int cornerEllipseWidth );
  
    /**
     * Sets the background color
     */
    public void setFillColor( Color fillColor );

    /**
     * Sets the color format expressed in VB OLE Color value
     */
    public void setFillColorValue( int fillColorValue );

    /**
     * Sets flag that sets whether the box will always draw with a closed border. If set to false, the box will not print any edge where the box is split across pages. 
     */
    public void setAlwaysCloseBorder(boolean alwaysCloseBorder);


}
