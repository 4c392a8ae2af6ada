/*
 * Declares text-layout settings for a string field: character spacing, indent and spacing, maximum
 * line count, text format, word wrap, reading order and condition formulas. Each has a matching
 * setter.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
*
* Format String Field Property
*/
public interface IStringFieldFormat extends IClone
{
  int       getCharacterSpacing();
  IIndentAndSpacingFormat  getIndentAndSpacingFormat();
  /**
   * Maximum lines is a plain int; this interface gives no range and no meaning for zero.
   */
  int       getMaxNumberOfLines();
  TextFormat      getTextFormat();
  boolean   getEnableWordWrap();
  ReadingOrder    getReadingOrder();
  StringFieldFormatConditionFormulas getConditionFormulas();

  /**
   * Property setters
   */
  void setCharacterSpacing(int p);
  void setIndentAndSpacingFormat(IIndentAndSpacingFormat p);
  void setMaxNumberOfLines(int p);
  void setTextFormat(TextFormat p);
  void setEnableWordWrap(boolean p);
  void setConditionFormulas(StringFieldFormatConditionFormulas p);
  void setReadingOrder(ReadingOrder p);

}
