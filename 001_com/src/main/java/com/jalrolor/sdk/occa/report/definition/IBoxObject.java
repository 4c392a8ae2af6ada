package com.jalrolor.sdk.occa.report.definition;

import java.awt.Color;

/**
  This IBoxObject interface represents a box on a Section of the Report.
  <p>The IBoxObject interface inherits from the IDrawingObject interface.
  
*/
public interface IBoxObject extends IDrawingObject
{

  /**
    Gets the horizontal diameter of an ellipse used to round the
    corners of a Box Object.

    CornerEllipseWidth is measured in twips, where 1440 twips equal 1 Inch. 
   */
  int getCornerEllipseWidth();

  /**
     Sets the horizontal diameter of an ellipse used to round corners of a Box Object. 

     CornerEllipseWidth is measured in twips, where 1440 twips equal 1 Inch.   
   */ 
  void setCornerEllipseWidth( int width );

  /**
    Gets the vertical diameter of an ellipse used to round corners of a Box Object. 

     CornerEllipseHeight is measured in twips, where 1440 twips equal 1 Inch.   
   */
  int getCornerEllipseHeight();

  /** Sets the vertical diameter of an ellipse used to round corners of a Box Object. 

     CornerEllipseHeight is measured in twips, where 1440 twips equal 1 Inch.   
   */
  void setCornerEllipseHeight( int height );

  /**
    Gets the AlwaysCloseBorder property.
    This property determines whether the border of a Box Object is always closed,
    even if the Box Object is too small to show the rounding.
   */
  boolean getAlwaysCloseBorder();

  /**
    Sets the AlwaysCloseBorder property.
    This property determines whether the border of a Box Object is always closed,
    even if the Box Object is too small to show the rounding.
  */
  void setAlwaysCloseBorder( boolean value );

  /**
    Gets the fill color as an RGB value. This is same as FillColor.getRGB();
    @see java.awt.Color#getRGB()
  */
  int getFillColorValue();

  /**
   Sets the fill color as an RGB value.
   @see java.awt.Color#getRGB()
  */
  void setFillColorValue( int value );

  /**
    Gets the Fill Color for the Box. The Fill Color is the color of the interior of the box.
  */
  Color getFillColor();

  /**
     Sets the Fill Color for the Box. The Fill Color is the color of the interior of the box.
  */
  void setFillColor( Color value );
}
