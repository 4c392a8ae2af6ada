/*
 * Extends the report object contract for text: the text, its paragraphs, font colour, reading
 * order, maximum number of lines, and flags for suppressing duplicated values and blank lines left
 * by embedded fields. getText has no matching setter here, while the paragraphs can be replaced
 * through setParagraphs.
 */
package com.jalrolor.sdk.occa.report.definition;

public abstract interface ITextObject
  extends IReportObject
{
  public abstract IFontColor getFontColor();
  
  public abstract int getMaxNumberOfLines();
  
  public abstract Paragraphs getParagraphs();
  
  public abstract String getText();
  
  public abstract boolean getEnableSuppressIfDuplicated();
  
  public abstract boolean getSuppressEmbeddedFieldBlankLines();
  
  public abstract void setFontColor(IFontColor fontColor);
  
  public abstract void setMaxNumberOfLines(int maxNumberOfLines);
  
  public abstract void setParagraphs(Paragraphs paragraphs);
  
  public abstract ReadingOrder getReadingOrder();
  
  public abstract void setReadingOrder(ReadingOrder readingOrder);
  
  public abstract void setEnableSuppressIfDuplicated(boolean enableSuppressIfDuplicated);
  
  public abstract void setSuppressEmbeddedFieldBlankLines(boolean suppressEmbeddedFieldBlankLines);
}
