/*
 * Wraps a subreport shown in place, exposing its name and, on demand, a page model of its contents
 * built by a new modeller at this object's position. Unlike the base report object, its clipping
 * does not depend on whether the object can grow.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.IFCMInPlaceSubreportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMPage;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedInPlaceSubreportObject;

class InPlaceSubreportObject extends ReportObjectBase implements IFCMInPlaceSubreportObject
{
  private final FormattedInPlaceSubreportObject subreportObject;
  
  public InPlaceSubreportObject(FormattedInPlaceSubreportObject subreport, TwipPoint location, ILoggerService logger)
  {

    super(subreport, location, logger);
    subreportObject = subreport;
    if (this.logger.isEnabled(LogLevel.DEBUG)) {
      this.logger.logDebugMessage("FCM: subreport object is being created");
    }
  }
  
  public IFCMPage getPageContents()
  {

    // A fresh modeller runs on every call, so the page model is rebuilt each time rather than
    // kept; the two trailing nulls go to createModeller unchanged.
    return FCMFormattedContentModeller.createModeller(subreportObject.getContainer(), position, null, null).modelContents();
  }
  
  public String getSubreportName()
  {
    if (logger.isEnabled(LogLevel.DEBUG)) {
      logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: subreport object: name is ").append(subreportObject.getSubreportObject().getSubreportName()));
    }
    return subreportObject.getSubreportObject().getSubreportName();
  }
  
  @Override
  public boolean isClipped()
  {
    if (null != getStoredClipping()) {
      return getStoredClipping() != ClippingType.None;
    }
    // With nothing stored yet, the default is full clipping, and it is stored so later calls and
    // getClippingType return the same answer.
    setClippingType(ClippingType.Full);
    return getStoredClipping() != ClippingType.None;
  }
  
  public FormattedInPlaceSubreportObject getSubreportObject()
  {
    return subreportObject;
  }
}
