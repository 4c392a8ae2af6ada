package com.dranetor.sdk.occa.report.definition;

/**
  *
  * Elements that make up a paragraph for text that is contained in a text object (e.g. text, field)
  *
  */
public interface IParagraphFieldElement extends IParagraphElement
{
  /**
   * Names the field whose value this element shows; it is a string, not a field object.
   */
  String       getDataSource();
  /**
   * Format used to render the field value inside the paragraph.
   */
  IFieldFormat getFieldFormat();

  /**
   * Property setters
   */
  public void setDataSource(String p);
  public void setFieldFormat(IFieldFormat p);
}
