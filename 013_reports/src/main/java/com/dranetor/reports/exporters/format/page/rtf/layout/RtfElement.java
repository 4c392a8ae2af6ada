package com.dranetor.reports.exporters.format.page.rtf.layout;

import com.dranetor.reports.common.ReportException;

import java.io.IOException;

public abstract class RtfElement implements RtfWritable
{
  /**
   * Renders this element into an in-memory buffer through writeTo. An IOException or
   * ReportException yields an empty string, so callers cannot tell a failure from empty output.
   */
  public final String toRtfString()
  {
    RtfStringBuffer buf = new RtfStringBuffer("for RTFWritableBase");

    try
    {
      writeTo(buf);
      return buf.toString();
    }
    // The following exceptions are not propagated; an empty string is returned instead
    catch (IOException e)
    {
    }
    catch (ReportException e)
    {
    }
    return "";
  }
}
