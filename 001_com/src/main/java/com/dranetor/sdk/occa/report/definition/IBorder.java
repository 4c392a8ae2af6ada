/*
 * Describes a cloneable border. It covers background and border colors, four per-side line styles,
 * a drop shadow, a tight horizontal flag and condition formulas, each with a getter and setter.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

import java.awt.Color;

public interface IBorder extends IClone {
   /**
    * Each color has two accessor pairs, one as a java.awt.Color and one as an int value.
    */
   Color getBackgroundColor();

   int getBackgroundColorValue();

   Color getBorderColor();

   int getBorderColorValue();

   /**
    * Bottom, left, right and top each have a separate LineStyle, so every side is set on its own.
    */
   LineStyle getBottomLineStyle();

   BorderConditionFormulas getConditionFormulas();

   boolean getEnableTightHorizontal();

   boolean getHasDropShadow();

   LineStyle getLeftLineStyle();

   LineStyle getRightLineStyle();

   LineStyle getTopLineStyle();

   void setBackgroundColor(Color color);

   void setBackgroundColorValue(int colorValue);

   void setBorderColor(Color color);

   void setBorderColorValue(int colorValue);

   void setBottomLineStyle(LineStyle lineStyle);

   void setConditionFormulas(BorderConditionFormulas conditionFormulas);

   void setEnableTightHorizontal(boolean enable);

   void setHasDropShadow(boolean hasDropShadow);

   void setLeftLineStyle(LineStyle lineStyle);

   void setRightLineStyle(LineStyle lineStyle);

   void setTopLineStyle(LineStyle lineStyle);
}
