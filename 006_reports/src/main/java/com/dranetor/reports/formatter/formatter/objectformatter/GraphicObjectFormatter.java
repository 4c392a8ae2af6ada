/*
 * Adds image rendering, visibility rules and content hashing on top of ReportObjectFormatter for
 * objects that supply a graphic. Subclasses provide the graphic, its bytes, transparency and
 * margins. renderImage sizes a bitmap from the formatted size, fills it with the adornment fill
 * colour or white, scales it and hands drawing to paintContent. During encapsulation the formatter
 * registers itself as the visitor's deferred object after the normal visit.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BitmapGraphic;
import com.dranetor.reports.common.BufferedImageGraphic;
import com.dranetor.reports.common.DeviceUnits;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.ReportGraphic;
import com.dranetor.reports.common.ScalableGraphic;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.Utilities.Twips;
import com.dranetor.reports.common.graphics.ImageContent;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.IReportDefinition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.security.MessageDigest;

/**
 * Common functionality for the graphical object formatters.
 */
public abstract class GraphicObjectFormatter extends ReportObjectFormatter
{

  /**
   * Returned by both getLastModified and getCacheTime; it is not assigned in this class, so it
   * stays 0 unless a subclass sets it.
   */
  protected long timestamp;

  GraphicObjectFormatter(FormatState formatState, FormatState parentFormatState, ReportObject target,
      ChangeContext updateState) throws FormatException
  {
    super(formatState, parentFormatState, target, updateState);
  }

  public abstract boolean isTransparent();
  public abstract byte[] getContentBytes();
  public abstract byte[] getEncodedBytes();
  public abstract ImageContent getImageContent();
  public abstract ReportGraphic getGraphic();

  public IReportDefinition getObjectSettings()
  {
    return ((ReportObject)this.getReportObject()).getSettings();
  }

  public void accept(EncapsulationInfo visitor) throws EncapsulationException
  {
    super.accept(visitor);
    // After the inherited visit, this formatter is stored as the deferred object so a later step
    // can pick it up; NestedSectionFormatter reads it and clears it.
    visitor.setDeferredObject(this);
  }

  /**
   * @return whether the object is visible
   */
  public boolean isVisibleIn(EncapsulationInfo.Visibility visibility)
  {
    // Kind 1 is never visible and kind 2 always is; kinds 3 and 4 depend on transparency, and any
    // other kind gives false.
    switch (visibility.getKind())
    {
    case 1:
      return false;
    case 2:
      return true;
    case 3:
    case 4:
      return isTransparent();
    default:
      return false;
    }
  }

  public boolean isHiddenIn(EncapsulationInfo.Visibility visibility)
  {
    // Not the plain negation of isVisibleIn: a transparent object of kind 3 counts as both visible
    // and hidden, and unknown kinds are neither.
    switch (visibility.getKind())
    {
    case 1:
      return true;
    case 2:
      return false;
    case 3:
      return true;
    case 4:
      return !isTransparent();
    default:
      return false;
    }
  }

  public long getLastModified()
  {
    return timestamp;
  }

  public long getCacheTime()
  {
    return timestamp;
  }

  public byte[] getMd5Digest()
  {
    byte[] bytes = getContentBytes();
    try
    {
      // Any failure, including an unavailable algorithm or null content bytes, yields null instead
      // of a digest.
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(bytes);
      return md.digest();
    }
    catch (Exception ex)
    {
      return null;
    }
  }

  /**
   * Renders the object to a default image of default width
   *
   * @return reportable image of default width
   */
  public ReportGraphic renderDefaultImage()
  {
    return renderImage(DeviceUnits.getDefaultResolution(), true);
  }

  /**
   * Renders this grapchic to a image of specified width.
   *
   * @param externalWidth
   *          the width of image to render
   * @param useDefaultWidth
   *          should the default width be used for rendering when method asks for
   *          custom width or it should default to specific image width (if that
   *          can be determined
   */
  public ReportGraphic renderImage(int externalWidth, boolean useDefaultWidth)
  {
    int outputWidth;
    ReportGraphic image = getGraphic();
    if (image == null)
    {
      return null;
    }
    else if (!(image instanceof ScalableGraphic) && this.isDefaultSize())
    {
      return image;
    }
    else if (useDefaultWidth)
    {
      outputWidth = DeviceUnits.getDefaultResolution();
    }
    else if (image instanceof BitmapGraphic)
    {
      outputWidth = image.getPixelSize().width;
    }
    else
    {
      outputWidth = externalWidth;
    }
    TwipSize parentSize = this.getFormattedSize();
    // A zero formatted width or height returns null and no image is built.
    if (parentSize.getWidth() == 0 || parentSize.getHeight() == 0)
    {
      return null;
    }
    else
    {
      Color adornedColor = null;
      if (this.adornment != null)
      {
        adornedColor = this.adornment.getFillColor();
      }
      if (adornedColor == null)
      {
        adornedColor = this.defaultColor;
      }
      
      // The bitmap is filled with the chosen colour first, so areas the graphic leaves uncovered
      // show that colour.
      BufferedImage theImage = new BufferedImage(DeviceUnits
          .toPixels(outputWidth, parentSize.cx),
          DeviceUnits.toPixels(outputWidth, parentSize.cy),
          BufferedImage.TYPE_3BYTE_BGR);
      Graphics2D g2D = theImage.createGraphics();
      g2D.setColor(adornedColor);
      g2D.fillRect(0, 0,
          DeviceUnits.toPixels(outputWidth, parentSize.cx),
          DeviceUnits.toPixels(outputWidth, parentSize.cy));
      
      // Drawing coordinates are scaled by outputWidth / 72: a value of 144 gives 2.0, doubling
      // every drawn coordinate.
      float scale = (float) outputWidth / 72.0F;
      g2D.scale(scale, scale);
      paintContent(g2D);
      g2D.dispose();
      return new BufferedImageGraphic(theImage);
    }
  }
  
  /**
   * Renders the object directly to Graphics2D
   */
  protected void paintContent(Graphics2D g2D)
  {
    ReportGraphic image = this.getGraphic();
    if (image == null)
    {
      return;
    }
    
    // Same colour choice as renderImage: the adornment's fill, or opaque white when there is no
    // adornment or it has no fill.
    Color adornedColor = null;
    if (this.adornment != null)
    {
      adornedColor = this.adornment.getFillColor();
    }
    if (adornedColor == null)
    {
      adornedColor = this.defaultColor;
    }

    Margins margins = this.getMargins();
    // Margins are converted to whole points before drawing, so fractional margins are rounded.
    image.draw(g2D,
        Twips.toWholePoints(margins.getLeft()),
        Twips.toWholePoints(margins.getTop()),
        Twips.toWholePoints(margins.getRight()),
        Twips.toWholePoints(margins.getBottom()),
        adornedColor);
  }

  protected abstract Margins getMargins();

  protected final Color defaultColor = new Color(255, 255, 255, 255);

  protected boolean isDefaultSize()
  {
    // True only with zero offsets and a formatted size equal to the design size.
    return getOffsetX() == 0
      && getOffsetY() == 0
      && getFormattedSize().equals(getDesignSize());
  }
}
