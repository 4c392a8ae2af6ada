/*
 * Turns a formatted-content graphic object into an RTF picture shape. fromFCMObject first applies
 * position, adornments, the border line style and the drop shadow. It then reuses a picture
 * already cached on the parent document under the same graphic ID, if there is one. Otherwise it
 * requests metafile data, then JPEG when the generation options enable it, then DIB data, and
 * draws a placeholder when there is no image at all. writePicture builds the \pict header, stores
 * the bytes as the shape's pib blob property and marks the object as written, so fromFCMObject
 * must run before writeTo produces any output.
 */
package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import com.dranetor.reports.common.CrystalGraphicsUtil;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.enums.GraphicType;
import com.dranetor.reports.common.enums.ImageFormat;
import com.dranetor.reports.common.image.MetafileEncoder;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.ScratchBufferProvider;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFWriter;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;

class RTFPictureObject
  extends RTFShapeObject
{
  /**
   * Set to true only by writePicture. It is cleared at the start of each fromFCMObject and by
   * writeEncodedMetafile when it gets empty input.
   */
  private boolean imageWritten = false;
  public static final String DIB_BITMAP = "\\dibitmap";
  public static final String JPEG_BLIP = "\\jpegblip";
  public static final String WMF_METAFILE = "\\wmetafile1";
  public static final String EMF_BLIP = "\\emfblip";
  public static final int MAX_ATTEMPTS = 1;
  
  public RTFPictureObject(RTFPage page)
  {
    super(page, RTFShapeObject.RTFShapeType.picture);
  }
  
  public void writeTo(IRTFWriter writer)
    throws IOException
  {
    // An object for which no picture was stored writes nothing at all, not even an empty shape.
    if (!this.imageWritten) {
      return;
    }
    super.writeShape(writer);
  }
  
  @Override
  public void fromFCMObject(IFCMObjectInfo object)
  {
    // Cleared first so that a reused object does not emit the previous picture when this pass
    // stores none.
    this.imageWritten = false;
    applyObjectInfo(object);
    getLogger().logInfo("processing picture object");
    
    IFCMAdornments adornments = ((IFCMReportObject)object).getAdornments();
    
    applyAdornments(adornments, (IFCMReportObject)object);
    
    // The left border's style becomes the line style of the whole shape.
    setLineStyle(getLeftBorderStyle());
    
    applyDropShadow(adornments);
    
    RTFDocument.CachedImageInfo cii = null;
    IFCMGraphicObject graphicObject = (IFCMGraphicObject)object;
    
    long graphicID = graphicObject.getGraphicID();
    // On a cache hit the cached format control word and bytes are written as they are, with
    // isOLEObject false so the entry is not cached a second time.
    if (null != (cii = getParentDocument().getCachedImage(new IFCMGraphicObject.UniqueGraphicID(null, graphicID)))) {
      writePicture(cii.format, cii.data, false, 0L);
      return;
    }
    // Only OLE graphics with a non-zero ID are cached after writing, because writePicture caches
    // only when this flag is true.
    boolean isOLEObject = (0L != graphicID) && (graphicObject.getGraphicType() == GraphicType.ole);
    
    ICrystalImage image = graphicObject.getImage();
    if (null == image)
    {
      if (getLogger().isEnabled(LogLevel.DEBUG)) {
        getLogger().logDebugMessage("crystalImage is NULL.");
      }
      // With no image, a placeholder drawn against the object's background colour is written
      // instead.
      writePlaceholderImage(adornments.getBackColour());
    }
    else
    {
      // bound is assigned only on the metafile path that has to fall back to rendered DIB data.
      Rectangle bound = null;
      byte[] imageBytes = null;
      
      int attemptCount = 0;
      
      // After an OutOfMemoryError while requesting JPEG, this flag makes the retry skip JPEG and
      // go on to DIB.
      boolean jpegTriedOnce = false;
      // Holds the last format requested so the out-of-memory log can name it. It stays null if no
      // format could be requested.
      ImageFormat fmt = null;
      // An OutOfMemoryError triggers a garbage collection and another attempt
      while (attemptCount < 2) {
        try
        {
          // A metafile-capable image always ends the method inside this branch. EMF is used when
          // it is offered, otherwise WMF, and null metafile data falls back to a DIB rendered at
          // the object's size in pixels.
          if (image.canFetchAsMetafile())
          {
            imageBytes = image.getMetafileData();
            if (null != imageBytes)
            {
              if (image.canFetchAs(ImageFormat.EMF))
              {
                fmt = ImageFormat.EMF;
                writePicture("\\emfblip", imageBytes, isOLEObject, graphicID);
              }
              else
              {
                fmt = ImageFormat.WMF;
                writePicture("\\wmetafile1", imageBytes, isOLEObject, graphicID);
              }
            }
            else
            {
              bound = new Rectangle(0, 0, CrystalGraphicsUtil.TwipsToPixelsInt(getWidth()), CrystalGraphicsUtil.TwipsToPixelsInt(getHeight()));
              
              imageBytes = image.getDibData(bound, adornments.getBackColour());
              writePicture("\\dibitmap", imageBytes, isOLEObject, graphicID);
            }
            return;
          }
          if ((getParentDocument().getGenerationOptions().shouldEncodeBitmapsAsJPEG()) && (!jpegTriedOnce) && (image.canFetchAs(ImageFormat.JPEG)))
          {
            jpegTriedOnce = true;
            
            fmt = ImageFormat.JPEG;
            // Requests JPEG at quality 75. A null result falls through to the DIB attempt below.
            imageBytes = image.getJpegData(bound, adornments.getBackColour(), 75);
            
            if (null != imageBytes)
            {
              writePicture("\\jpegblip", imageBytes, isOLEObject, graphicID);
              return;
            }
          }
          if (image.canFetchAs(ImageFormat.DIB))
          {
            fmt = ImageFormat.DIB;
            imageBytes = image.getDibData(bound, adornments.getBackColour());
            
            if (null != imageBytes)
            {
              writePicture("\\dibitmap", imageBytes, isOLEObject, graphicID);
              return;
            }
          }
          // The image offered neither JPEG (or it was disabled) nor DIB, so there is nothing to
          // retry.
          if (null == fmt) {
            break;
          }
          // Every available format was tried on this pass without data; another pass would give
          // the same result, so nothing is written.
          break;
        }
        catch (OutOfMemoryError oome)
        {
          ILoggerService lf;
          ScratchBufferProvider buffer;
          // Each OutOfMemoryError is logged, followed by a garbage collection and a second pass.
          // The loop limit of 2 allows at most two passes in total.
          if (getLogger().isEnabled(LogLevel.DEBUG))
          {
            lf = getLogger();
            buffer = lf.getSharedStringBuffer();
            buffer.getClearedBuffer().append("RTFExporter: OutOfMemoryError while getImage. ");
            if (null != fmt) {
              buffer.getBuffer().append("Tried for ").append(fmt.toString()).append(" format. ");
            }
            buffer.getBuffer().append(" Retrying another time after gc....");
            lf.logDebugMessage(buffer.getBuffer());
          }
          getLogger().logCurrentMemoryInfo("RTFExporter: before GC..");
          System.gc();
          getLogger().logCurrentMemoryInfo("RTFExporter: after GC.");
          attemptCount++;
        }
      }
      // Reached only when no picture was written. attemptCount > 0 means at least one pass ran out
      // of memory.
      if ((attemptCount > 0) && 
        (getLogger().isEnabled(LogLevel.DEBUG))) {
        getLogger().logDebugMessage(
          "RTFExporter: Could not getImageData() after retrials. Image not exported :(.");
      }
      return;
    }
  }
  
  @Override
  public void reset()
  {
    super.reset();
  }
  
  /**
   * Always returns true. Null or empty input clears imageWritten so that writeTo emits nothing.
   * Other input is run through MetafileEncoder and written as a WMF picture.
   */
  protected boolean writeEncodedMetafile(byte[] metafileBits, boolean isOLEObject, long graphicID)
  {
    if ((null == metafileBits) || (0 == metafileBits.length)) {
      this.imageWritten = false;
      return true;
    }
    MetafileEncoder encoder = new MetafileEncoder();
    encoder.setData(metafileBits);
    writePicture("\\wmetafile1", encoder.getData(), isOLEObject, graphicID);
    return true;
  }
  
  /**
   * For a 1440 by 720 object with EMF data, the header is
   * "{\pict\picscalex100\picscaley100\picw1440\pich720\picwgoal1440\pichgoal720\emfblip ",
   * followed by the bytes and a closing "}". Both the natural size and the goal size come from the
   * object's width and height.
   */
  protected void writePicture(String pictFormat, byte[] pictBits, boolean isOLEObject, long graphicID)
  {
    StringBuilder builder = new StringBuilder();
    builder.append("{\\pict\\picscalex100\\picscaley100\\picw").append(getWidth()).append("\\pich").append(getHeight());
    
    builder.append("\\picwgoal").append(getWidth()).append("\\pichgoal").append(getHeight());
    builder.append(pictFormat);
    builder.append(' ');
    
    setBlobProperty(RTFShapeObject.RTFShapeProperty.pib, builder.toString(), pictBits, "}");
    
    // This flag is what lets writeTo emit the shape.
    this.imageWritten = true;
    // OLE images are cached so repeated occurrences can reuse the encoded data
    if (isOLEObject) {
      // The raw bytes are cached together with their format control word, and a later cache hit in
      // fromFCMObject passes them straight back to this method.
      getParentDocument().cacheImage(new IFCMGraphicObject.UniqueGraphicID(null, graphicID), pictFormat, pictBits);
    }
  }
  
  protected boolean writePlaceholderImage(Color backColor)
  {
    if (getLogger().isEnabled(LogLevel.DEBUG)) {
      getLogger().logDebugMessage("processing placeholder image");
    }
    // The edge colour switches to gray when the background is light gray, so the placeholder
    // outline stays visible.
    Color edgeColor = Color.lightGray;
    if ((null != backColor) && (edgeColor.equals(backColor))) {
      edgeColor = Color.gray;
    }
    // A null image held by the document is written as a WMF. Otherwise a DIB is built for the two
    // colours.
    if (getParentDocument().hasNullImageData()) {
      writePicture("\\wmetafile1", getParentDocument().getNullImage(edgeColor, backColor), false, 0L);
    } else {
      writePicture("\\dibitmap", getParentDocument().getNullImageForColors(edgeColor, backColor), false, 0L);
    }
    return true;
  }
}
