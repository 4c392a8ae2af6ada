package com.dranetor.sdk.occa.report.definition;

/**
  *
  * Element that makes up a paragraph of text that is contained in a text object (e.g. text, field)
  *
  */
public interface IParagraphTextElement extends IParagraphElement
{
  /**
   * Literal text of this element, as opposed to a field reference.
   */
  String       getText();
  /**
   * Redeclared from IParagraphElement with the same meaning for plain text runs.
   */
  @Override
  int          getCharacterSpacing();

  /**
   * Property setters
   */
  void setText(String newVal);
  @Override
  void setCharacterSpacing(int newVal);
}
