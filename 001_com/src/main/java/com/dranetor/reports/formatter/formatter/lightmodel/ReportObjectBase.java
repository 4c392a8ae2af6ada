/*
 * Shared base for report objects: most values are read from the wrapped formatted report object on
 * each call, while the clipping type is worked out once and kept. A null stored clipping means not
 * yet decided; isClipped and getClippingType fill it in, and subclasses may set it earlier or
 * decide it differently.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedReportObject;

import java.awt.Graphics2D;

abstract class ReportObjectBase
  extends FCMObjectInfo
  implements IFCMReportObject
{
  final FormattedReportObject reportObject;
  /**
   * Package-visible so subclasses can use the starting position, as the in-place subreport does
   * when modelling its contents.
   */
  TwipPoint position = TwipPoint.ZERO_POSITION;
  private ClippingType clippingType;
  
  public ReportObjectBase(FormattedReportObject formattedObject, TwipPoint objectPosition, ILoggerService logger)
  {
    super(formattedObject, objectPosition, logger);
    reportObject = formattedObject;
    position = objectPosition;
    clippingType = null;
  }
  
  protected void setClippingType(ClippingType clippingType)
  {
    this.clippingType = clippingType;
  }
  
  protected ClippingType getStoredClipping() {
    return clippingType;
  }
  
  public String getToolTipText()
  {
    return reportObject.getToolTipText();
  }
  
  public String getHyperlinkText()
  {
    return reportObject.getHyperlinkText();
  }
  
  public int getObjectRotation()
  {
    return reportObject.getRotation();
  }
  
  @Override
  public String getObjectName()
  {
    return reportObject.getObjectName();
  }
  
  public boolean isClipped()
  {
    if (null != getStoredClipping())
      return getStoredClipping() != ClippingType.None;
    // An object that can grow is never clipped; one that cannot is fully clipped.
    if (reportObject.getObjectProperties().canGrow()) {
      setClippingType(ClippingType.None);
    }
    else {
      setClippingType(ClippingType.Full);
    }
    return getStoredClipping() != ClippingType.None;
  }
  
  public ClippingType getClippingType(Graphics2D g)
  {
    // The graphics context is not used; the result depends only on the stored or newly computed
    // clipping.
    if (null != getStoredClipping())
      return getStoredClipping();
    // Computes and stores the clipping type as a side effect.
    isClipped();
    return getStoredClipping();
  }
  
  public boolean canGrow()
  {
    return reportObject.getObjectProperties().canGrow();
  }
  
  @Override
  public IFCMAdornments getAdornments()
  {
    // A new adornments wrapper is made on each call.
    return new ObjectAdornments(reportObject.getAdornmentInfo());
  }
  
  @Override
  public boolean isClosedAtTop()
  {
    // Top and bottom count as closed from either the object's own flag or a property that closes
    // both together; left and right use only the object's own flags.
    return (reportObject.isClosedAtTop()) || (reportObject.getObjectProperties().isClosedAtTopAndBottom());
  }
  
  @Override
  public boolean isClosedAtBottom()
  {
    return (reportObject.isClosedAtBottom()) || (reportObject.getObjectProperties().isClosedAtTopAndBottom());
  }
  
  @Override
  public boolean isClosedAtLeft()
  {
    return reportObject.isClosedAtLeft();
  }
  
  @Override
  public boolean isClosedAtRight()
  {
    return reportObject.isClosedAtRight();
  }
}
