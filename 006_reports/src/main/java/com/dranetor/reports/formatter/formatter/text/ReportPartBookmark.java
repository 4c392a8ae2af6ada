/*
 * Supplies an IFCMReportPartBookmark whose three accessors each return null, so any caller must
 * handle a bookmark that has no report URI, object name or data context.
 */
package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.formattedcontentmodel.IFCMReportPartBookmark;

public class ReportPartBookmark implements IFCMReportPartBookmark
{


  public ReportPartBookmark()
  {
    super();
  }
	/**
	 * @return always <code>null</code>
	 */
	public String getReportURI()
  {
    return null;
  }
	/**
	 * @return always <code>null</code>
	 */
	public String getObjectName()
  {
    return null;
  }
	/**
	 * @return always <code>null</code>
	 */
	public String getDataContext()
  {
    return null;
  }
}
