/*
 * Describes a paragraph as a list of paragraph elements. The paragraph also carries indent and
 * spacing, tab stops, font and colour, alignment and reading order. Each of these six properties
 * has a getter and a setter of the same type.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
  *
  * A paragraph of text made up of paragraph elements
  *
  */
public interface IParagraph extends IClone
{
  /*
  * Property getters
  */
  public IIndentAndSpacingFormat getIndentAndSpacingFormat();
  /**
   * The elements collection holds the paragraph's content; the other properties hold its layout.
   */
  public ParagraphElements    getParagraphElements();
  public TabStops     getTabStops();
  public IFontColor   getFontColor();
  public Alignment    getAlignment();
  public ReadingOrder getReadingOrder();
  /**
   * Property setters
   */
  void setIndentAndSpacingFormat(IIndentAndSpacingFormat p);
  void setParagraphElements(ParagraphElements p);
  void setTabStops(TabStops p);
  void setFontColor(IFontColor p);
  void setAlignment(Alignment p);
  void setReadingOrder(ReadingOrder p);

}
