package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
  *
  * A link to a report part
  *
  */
public interface IReportPartBookmark extends IClone
{
  /*
  * Property getters
  */
  public IReportPartID getReportPartID();
  /**
   * URI of the report that holds the bookmarked part.
   */
  public String        getReportURI();

  /**
   * Property setters
   */
  public void setReportPartID(IReportPartID p);
  public void setReportURI(String value);

}
