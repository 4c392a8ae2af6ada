/*
 * Holds the formatting of a report section: a background colour, a CSS class name, section
 * condition formulas, and boolean switches for keeping the section together, page breaks before
 * and after, printing at the bottom of the page, resetting the page number after, suppressing it
 * always or when blank, underlaying it and relative positioning. Each setting is a getter and
 * setter pair, and the format is cloneable through IClone.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

import java.awt.Color;

public abstract interface ISectionFormat
  extends IClone
{
  /**
   * The background colour is offered both as a java.awt.Color and as a plain int value; the
   * interface itself does not define how the two views relate, so implementations decide whether
   * setting one changes the other.
   */
  public abstract Color getBackgroundColor();
  
  public abstract int getBackgroundColorValue();
  
  public abstract SectionAreaFormatConditionFormulas getConditionFormulas();
  
  public abstract String getCssClass();
  
  public abstract boolean getEnableKeepTogether();
  
  public abstract boolean getEnableNewPageAfter();
  
  public abstract boolean getEnableNewPageBefore();
  
  public abstract boolean getEnablePrintAtBottomOfPage();
  
  public abstract boolean getEnableResetPageNumberAfter();
  
  public abstract boolean getEnableSuppress();
  
  public abstract boolean getEnableSuppressIfBlank();
  
  public abstract boolean getEnableUnderlaySection();
  
  public abstract boolean getEnableRelativePositions();
  
  public abstract void setBackgroundColor(Color backgroundColor);
  
  public abstract void setBackgroundColorValue(int backgroundColorValue);
  
  public abstract void setConditionFormulas(SectionAreaFormatConditionFormulas conditionFormulas);
  
  public abstract void setCssClass(String cssClass);
  
  public abstract void setEnableKeepTogether(boolean enableKeepTogether);
  
  public abstract void setEnableNewPageAfter(boolean enableNewPageAfter);
  
  public abstract void setEnableNewPageBefore(boolean enableNewPageBefore);
  
  public abstract void setEnablePrintAtBottomOfPage(boolean enablePrintAtBottomOfPage);
  
  public abstract void setEnableResetPageNumberAfter(boolean enableResetPageNumberAfter);
  
  public abstract void setEnableSuppress(boolean enableSuppress);
  
  public abstract void setEnableSuppressIfBlank(boolean enableSuppressIfBlank);
  
  public abstract void setEnableUnderlaySection(boolean enableUnderlaySection);
  
  public abstract void setEnableRelativePositions(boolean enableRelativePositions);
}
