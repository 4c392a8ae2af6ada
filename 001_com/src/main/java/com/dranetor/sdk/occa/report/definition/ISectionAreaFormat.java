/*
 * Lists the format flags shared by sections and areas: background colour, suppression,
 * keep-together, page breaks before and after, printing at the bottom of the page and resetting
 * page numbers, plus condition formulas. Unlike most interfaces in this package it does not extend
 * IClone.
 */
package com.dranetor.sdk.occa.report.definition;

import java.awt.Color;

/**
  *
  * Provides the properties that are associated with
  * the formatting of a section/area
  *
  */
public interface ISectionAreaFormat
{
  SectionAreaFormatConditionFormulas getConditionFormulas();
  /**
   * The colour is a java.awt.Color.
   */
  Color getBackgroundColor();
  boolean getEnableSuppress();
  boolean getEnableKeepTogether();
  boolean getEnableNewPageAfter();
  boolean getEnableNewPageBefore();
  boolean getEnablePrintAtBottomOfPage();
  boolean getEnableResetPageNumberAfter();

  /**
   * Property setters
   */
  void setConditionFormulas(SectionAreaFormatConditionFormulas p);
  void setBackgroundColor(Color p);
  void setEnableSuppress(boolean p);
  void setEnableKeepTogether(boolean p);
  void setEnableNewPageAfter(boolean p);
  void setEnableNewPageBefore(boolean p);
  void setEnablePrintAtBottomOfPage(boolean p);
  void setEnableResetPageNumberAfter(boolean p);
}
