package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
  *
  * Base class for all elements that can make up a paragraph
  */
public interface IParagraphElement extends IClone
{
  IFontColor        getFontColor();
  /**
   * Tells which concrete element type this is, such as a text element or a field element.
   */
  ParagraphElementKind getKind();
  /**
   * Extra spacing between characters within this element only.
   */
  int getCharacterSpacing();

  /**
   * Property setters
   */
public void setFontColor(IFontColor p);
public void setKind(ParagraphElementKind p);
public void setCharacterSpacing(int val);
}
