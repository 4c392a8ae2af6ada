/*
 * Describes a tab stop as an alignment plus an integer horizontal offset, both settable and
 * cloneable through IClone.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

public abstract interface ITabStop
  extends IClone
{
  public abstract Alignment getAlignment();
  
  public abstract int getXOffset();
  
  public abstract void setAlignment(Alignment alignment);
  
  public abstract void setXOffset(int xOffset);
}
