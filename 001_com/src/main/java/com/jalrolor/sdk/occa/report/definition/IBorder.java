package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

import java.awt.Color;

/**
  The IBorder interface defines the colors and line styles
  used to create the border around a Report Object.
*/
public interface IBorder extends IClone
{
  /**
     Gets the left border line style for a Report Object.

     @see com.jalrolor.sdk.occa.report.definition.LineStyle
   */
  LineStyle getLeftLineStyle();

  /**
     Sets the left border line style for a Report Object.

     @see com.jalrolor.sdk.occa.report.definition.LineStyle
  */
  void setLeftLineStyle( LineStyle value);

  /**
     Gets the right border line style for a Report Object.

     @see com.jalrolor.sdk.occa.report.definition.LineStyle
   */
  LineStyle getRightLineStyle();

  /**
     Sets the right border line style for a Report Object.

     @see com.jalrolor.sdk.occa.report.definition.LineStyle
   */
  void setRightLineStyle( LineStyle value );

  /**
     Gets the top border line style for a Report Object.

     @see com.jalrolor.sdk.occa.report.definition.LineStyle
   */
  LineStyle getTopLineStyle();

  /**
     Sets the top border line style for a Report Object.

     @see com.jalrolor.sdk.occa.report.definition.LineStyle
   */
  void setTopLineStyle( LineStyle value );

  /**
     Gets the bottom border line style for a Report Object.

     @see com.jalrolor.sdk.occa.report.definition.LineStyle
   */
  LineStyle getBottomLineStyle();

  /**
     Sets the bottom border line style for a Report Object.

     @see com.jalrolor.sdk.occa.report.definition.LineStyle
   */
  void setBottomLineStyle( LineStyle value );

  /**
    Gets whether or not the Report Object has a drop shadow.
 */
  boolean getHasDropShadow();

  /**
     Sets whether or not the Report Object has a drop shadow.
 */
  void setHasDropShadow( boolean value );

  /**
     Gets whether or not the Report Object supports borders on the top and 
     the bottom with no vertical margin.
  */
  boolean getEnableTightHorizontal();

  /**
     Sets whether or not the Report Object supports borders on the top and 
     the bottom with no vertical margin.
 */
  void setEnableTightHorizontal( boolean value );

  /**
     Gets the border color for a Report Object.
   */
  Color getBorderColor();

  /**
     Sets the border color for a Report Object.
   */
  void setBorderColor( Color value );

  /**
    Gets the border color value for a Report Object as an RGB value,
    as given by java.awt.Color's getRGB method.
   */
  int getBorderColorValue();

  /**
     Sets the border color value for a Report Object as an RGB value,
     as given by java.awt.Color's getRGB method.
   */
  void setBorderColorValue( int value );

  /**
     Gets the background color for the Report Object. 
   */
  Color getBackgroundColor();

  /**
      Sets the background color for the Report Object. 
   */  void setBackgroundColor( Color value );

  /**
     Gets the background color value for the Report Object as an RGB value,
     as given by java.awt.Color's getRGB method.
  */
  int getBackgroundColorValue();

  /**
    Sets the background color value for the Report Object as an RGB value,
    as given by java.awt.Color's getRGB method.
   */
  void setBackgroundColorValue( int value );

  /**
    Gets the Conditional Formatting object for the border. This object 
    is used to format the border based on the conditional formulas
    specified for the border.
  */
  BorderConditionFormulas getConditionFormulas();

  /**
    Sets the Conditional Formatting object for the border. This object 
    is used to format the border based on the conditional formulas
    specified for the border.
  */
  void setConditionFormulas( BorderConditionFormulas value );

}
