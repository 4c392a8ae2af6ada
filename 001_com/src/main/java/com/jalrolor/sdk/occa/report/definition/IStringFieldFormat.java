package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

/**
 * Specifies the interface to the format of a string field.
 */
public abstract interface IStringFieldFormat
  extends IClone
{

  /**
   * Gets character spacing to the specified text.
   */
  public abstract int getCharacterSpacing();

  /**
   * Gets the indent and spacing format for a string field.
   */
  public abstract IIndentAndSpacingFormat getIndentAndSpacingFormat();

  /**
   * Gets the maximum number of lines to display for the text field.
   */
  public abstract int getMaxNumberOfLines();

  /**
   * Gets the text format for the text field.
   */
  public abstract TextFormat getTextFormat();

  /**
   * Determines whether to enable word wrap.
   */
  public abstract boolean getEnableWordWrap();

  /**
   * Gets reading order of string data type.
   */
  public abstract ReadingOrder getReadingOrder();

  //	-------------- SETTER ------------------//

  /**
   * Sets character spacing to the specified text.
   */
  public abstract void setCharacterSpacing(int CharacterSpacing);

  /**
   * Sets the indent and spacing format for a string field.
   */
  public abstract void setIndentAndSpacingFormat(IIndentAndSpacingFormat IndentAndSpacingFormat);

  /**
   * Sets the maximum number of lines to display for the text field.
   */
  public abstract void setMaxNumberOfLines(int MaxNumberOfLines);

  /**
   * Sets the text format for the text field.
   */
  public abstract void setTextFormat(TextFormat TextFormat);

  /**
   * Sets whether to enable word wrap.
   */
  public abstract void setEnableWordWrap(boolean EnableWordWrap);

  /**
   * Sets reading order of string data type.
   */
  public abstract void setReadingOrder(ReadingOrder ReadingOrder);

  /**
   * Gets the condition formula fields for string field in report.
   */
  public abstract StringFieldFormatConditionFormulas getConditionFormulas();

  /**
   * Sets all the condition formula fields as an object.
   */
  public abstract void setConditionFormulas(StringFieldFormatConditionFormulas ConditionFormulas);

}
