/*
 * Adds section-only settings to the shared section and area format, namely CSS class,
 * suppress-if-blank, underlay, relative positions and an int background colour value, and mixes in
 * IClone.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
  *
  * Properties of a section.
  *
  */
public interface ISectionFormat extends ISectionAreaFormat, IClone
{
  /**
   * This int colour sits beside the inherited Color getter, so the same background can be read or
   * set two ways.
   */
  int     getBackgroundColorValue();
  String  getCssClass();
  boolean getEnableSuppressIfBlank();
  boolean getEnableUnderlaySection();
  boolean getEnableRelativePositions();

  /**
   * Property setters
   */
  void setBackgroundColorValue(int p);
  void setCssClass(String p);
  void setEnableSuppressIfBlank(boolean p);
  void setEnableUnderlaySection(boolean p);
  void setEnableRelativePositions(boolean p);
}
