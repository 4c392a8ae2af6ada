/*
 * Holds the format settings shared by every report object. These cover CSS class, growth,
 * keep-together, close-at-page-break, suppression, horizontal alignment, hyperlink text and type,
 * tooltip, text rotation and repeating on horizontal pages. It pairs each getter with a setter of
 * the same type, and extends IClone.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
*
* Format properties common to all report objects.
*/
public interface IObjectFormat extends IClone
{
  /**
   * Condition formulas live in a separate object beside the fixed flags, so each flag has both a
   * stored value and a formula holder.
   */
  ObjectFormatConditionFormulas getConditionFormulas();
  String getCssClass();
  boolean getEnableCanGrow();
  boolean getEnableCloseAtPageBreak();
  boolean getEnableKeepTogether();
  boolean getEnableSuppress();
  Alignment getHorizontalAlignment();
  String getHyperlinkText();
  /**
   * Hyperlink type and hyperlink text are separate properties and are read and set independently.
   */
  HyperlinkType getHyperlinkType();
  String getToolTipText();
  TextRotationAngle getTextRotationAngle();
  boolean getEnableRepeatOnHorizontalPages();

  /**
   * Property setters
   */
   void setConditionFormulas(ObjectFormatConditionFormulas p);
   void setCssClass(String p);
   void setEnableCanGrow(boolean p);
   void setEnableCloseAtPageBreak(boolean p);
   void setEnableKeepTogether(boolean p);
   void setEnableSuppress(boolean p);
   void setHorizontalAlignment(Alignment p);
   void setHyperlinkText(String p);
   void setHyperlinkType(HyperlinkType p);
   void setToolTipText(String p);
   void setTextRotationAngle(TextRotationAngle p);
   void setEnableRepeatOnHorizontalPages(boolean p);
}
