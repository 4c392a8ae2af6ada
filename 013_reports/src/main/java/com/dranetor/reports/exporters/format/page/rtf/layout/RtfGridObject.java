/*
 * Abstract RtfObjectBase subtype whose needsPadding always returns false, unlike RtfTextObject,
 * which returns true.
 */
package com.dranetor.reports.exporters.format.page.rtf.layout;

public abstract class RtfGridObject extends RtfObjectBase
{
  public RtfGridObject (RtfPage context)
  {
    super(context);
  }

  public boolean needsPadding()
  {
    // never needs padding.
    return false;
  }
}
