/*
 * Builds font and colour properties from baseProperties, applies fontName through setFontName
 * after the superclass constructor has run, and keeps the base object itself so getBaseProperties
 * returns that same object.
 */
package com.dranetor.reports.reportdefinition;

/**
 * A FontColourProperties that maintains a reference to the base properties.
 */

public class FormattingFontColourProperties extends FontColourProperties {
  public FormattingFontColourProperties(
      FontColourProperties baseProperties,
      String fontName) {
    super(baseProperties);
    
    this.baseProperties = baseProperties;
    setFontName(fontName);
  }

  public FontColourProperties getBaseProperties(){
    return baseProperties;
  }

  private FontColourProperties  baseProperties;
}
