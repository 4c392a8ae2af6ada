/*
 * Describes a text object as a report object that is also a repository object. Its content is held
 * as paragraphs, and it adds font colour, a maximum line count, reading order and two suppression
 * flags.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IRepositoryObject;

/**
  *
  * Text Object in a report
  *
  */
public interface ITextObject extends IReportObject, IRepositoryObject
{
  IFontColor getFontColor();
  int        getMaxNumberOfLines();
  Paragraphs getParagraphs();
  /**
   * The text can be read here but has no setter, so content changes go through setParagraphs.
   */
  String     getText();
  ReadingOrder getReadingOrder();
  boolean    getEnableSuppressIfDuplicated();
  /**
   * Blank-line suppression for embedded fields is separate from duplicate suppression.
   */
  boolean    getSuppressEmbeddedFieldBlankLines();

  /*
   * property setters
   */
   public void setFontColor(IFontColor p);
   public void setMaxNumberOfLines(int p);
   public void setParagraphs(Paragraphs p);
   public void setReadingOrder(ReadingOrder eReadingOrder);
   public void setEnableSuppressIfDuplicated(boolean enableSuppressIfDuplicated);
   public void setSuppressEmbeddedFieldBlankLines(boolean suppressEmbeddedFieldBlankLines);
}
