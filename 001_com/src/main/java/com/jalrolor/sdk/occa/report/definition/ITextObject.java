package com.jalrolor.sdk.occa.report.definition;

/**
 * A report object whose text is held as paragraphs. It has font, reading order, line limit and
 * duplicate and blank-line suppression settings.
 */
public abstract interface ITextObject
  extends IReportObject
{
  public abstract IFontColor getFontColor();
  
  public abstract int getMaxNumberOfLines();
  
  public abstract Paragraphs getParagraphs();
  
  public abstract String getText();
  
  public abstract boolean getEnableSuppressIfDuplicated();
  
  public abstract boolean getSuppressEmbeddedFieldBlankLines();
  
  public abstract void setFontColor(IFontColor paramIFontColor);
  
  public abstract void setMaxNumberOfLines(int paramInt);
  
  public abstract void setParagraphs(Paragraphs paramParagraphs);
  
  public abstract ReadingOrder getReadingOrder();
  
  public abstract void setReadingOrder(ReadingOrder paramReadingOrder);
  
  public abstract void setEnableSuppressIfDuplicated(boolean paramBoolean);
  
  public abstract void setSuppressEmbeddedFieldBlankLines(boolean paramBoolean);
}
