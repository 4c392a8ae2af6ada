/*
 * Adapts a formatted image object to the graphic-object view of the formatted content model,
 * reading every value from the wrapped image when asked. The image is rendered at a fixed
 * resolution, the graphic id comes from the image's cache stamp, and getUniqueKey pairs that id
 * with the image's data context. Debug messages are built only when debug logging is enabled, so
 * their string work costs nothing otherwise.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.CrystalGraphicsUtil;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.enums.GraphicType;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedImageObject;

class GraphicObject2 extends ReportObjectBase
  implements IFCMGraphicObject
{
  private final FormattedImageObject imageObject;
  
  public GraphicObject2(FormattedImageObject imageObject, TwipPoint location, ILoggerService logger)
  {
    super(imageObject, location, logger);
    this.imageObject = imageObject;
    if (this.logger.isEnabled(LogLevel.DEBUG)) {
      this.logger.logDebugMessage("FCM: graphic object is being created");
    }
  }
  

  /**
   * Twice the default screen resolution, computed once when the class loads and shared by every
   * instance, so all graphics render at the same density.
   */
  private static final int defaultResolution = 2 * CrystalGraphicsUtil.GetDefaultScreenResolution();
  
  public ICrystalImage getImage() {
    // This object keeps no copy of the rendered image, so each call asks the wrapped image object
    // again.
    return imageObject.renderToImage(defaultResolution, false);
  }
  
  public GraphicType getGraphicType()
  {
    if (logger.isEnabled(LogLevel.DEBUG)) {
      logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: graphic object: graphic type is ").append(imageObject.getGraphicType()));
    }
    return imageObject.getGraphicType();
  }
  
  public long getGraphicID()
  {
    if (logger.isEnabled(LogLevel.DEBUG)) {
      logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: graphic object: graphic id is ").append(imageObject.getCacheStamp()));
    }
    return imageObject.getCacheStampValue();
  }
  
  public byte[] getImageMD()
  {
    return imageObject.getImageDigest();
  }
  
  /**
   * The key pairs the cache stamp with the image's data context. The context is left null when it
   * is empty, so keys without context differ only by graphic id.
   */
  public IFCMGraphicObject.UniqueGraphicID getUniqueKey()
  {
    String dataContext = null;
    if (!imageObject.getDataContext().isEmpty())
    {
      dataContext = imageObject.getDataContext();
    }
    return new IFCMGraphicObject.UniqueGraphicID(dataContext, getGraphicID());
  }
}
