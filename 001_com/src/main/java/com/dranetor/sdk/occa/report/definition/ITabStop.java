package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
  *
  * a tabstop in a paragraph
  */
public interface ITabStop extends IClone
{
  /**
   * How text lines up against this tab stop.
   */
  Alignment getAlignment();
  /**
   * Horizontal offset of the tab stop within the paragraph.
   */
  int getXOffset();
  /*
   * Property setters
   */
   public void setAlignment(Alignment p);
   public void setXOffset(int p);
}
