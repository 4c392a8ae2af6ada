package com.dranetor.reports.exporters.format.page.pdf.image;

import com.dranetor.reports.common.enums.GraphicType;
import com.dranetor.reports.common.Dimension;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.FileIOError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.MemoryIOError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.NotImplementedError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.ProgrammerError;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfIndirectObject;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfDocument2;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfName;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfObject;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfPage;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfStreamObject;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.TwipConverter;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * look through the graphics objects in the model and convert a native image
 * to a pdf image - but only do once per image, because the model may have
 * many references to the same underlying native image
 *
 *
 */
final class PdfImageModeller {
  /** the pdf output document */
  private PdfDocument2 document;

  /** map decribing images already converted */
  private Map imageMap;

  /** counter for named image objects */
  private int imageCount;

  // log messages
  private static final String drawImageTag = "PdfExporter: " + "PdfImageModeller.drawImage";
  private static final String oleImageMsg = "PdfExporter: " + "PdfImageModeller.drawImage: ole image, image id: ";
  private static final String imageAlreadyConvertedMsg = "PdfExporter: "
      + "PdfImageModeller.drawImage: image already converted; retrieving from image map";
  private static final String nonOleImageMsg = "PdfExporter: "
      + "PdfImageModeller.drawImage: non-ole image (blob field, etc.)";
  private static final String nullImageMsg = "PdfExporter: "
      + "PdfImageModeller.drawImage: received null ICrystalImage from image object";
  private static final String convertingImageMsg = "PdfExporter: "
      + "PdfImageModeller.drawImage: converting image";
  private static final String placeholderMsg = "PdfExporter: "
      + "PdfImageModeller.drawImage: error converting image; drawing placeholder";
  private static final String addingToPageMsg = "PdfExporter: "
      + "PdfImageModeller.drawImage: adding image to current page";

  private static final String convertImageTag = "PdfExporter: " + "PdfImageModeller.convertImage";
  private static final String unsizedMetafileMsg = "PdfExporter: "
      + "PdfImageModeller.convertImage: image.getSize() returns null, indicating undimensioned metafile; scaling to fit image dimensions";
  private static final String notTrueColourMsg = "PdfExporter: "
      + "PdfImageModeller.convertImage: image is not 24+ bit colour depth, conversion not implemented";
  private static final String convertIoErrorMsg = "PdfExporter: "
      + "PdfImageModeller.convertImage: IOException during image conversion";
  private static final String metafileDibMsg = "PdfExporter: retrieving metafile as dib";
  private static final String retrieveDibMsg = "PdfExporter: retrieving dib";
  private static final String convert24BitMsg = "PdfExporter: converting 24 bit image";

  private static final String convertTrueColourTag = "PdfExporter: "
      + "PdfImageModeller.convertTrueColourImage";
  private static final String convertTrueColourPrefix = "PdfExporter: "
      + "PdfImageModeller.convertTrueColourImage: ";
  private static final String topDownMsg = "PdfExporter: "
      + "PdfImageModeller.convertTrueColourImage: converting image top-down";
  private static final String bottomUpMsg = "PdfExporter: "
      + "PdfImageModeller.convertTrueColourImage: converting image bottom-up";
  private static final String registerImageMsg = "PdfExporter: "
      + "PdfImageModeller.convertTrueColourImage: registering image with document";
  private static final String imagePrefix = "/im";

  private static final String scanLineTag = "PdfExporter: "
      + "PdfImageModeller.convertTrueColourScanLine";
  private static final String scanLineWidthMsg = "PdfExporter: "
      + "PdfImageModeller.convertTrueColourScanLine: "
      + "scanline width is too short for given number of samples and bytes per sample; aborting conversion";
  private static final String scanLineBytesMsg = "PdfExporter: "
      + "PdfImageModeller.convertTrueColourScanLine: "
      + "bytesPerSample is less than 3; not true colour scan line; aborting conversion";
  private static final String scanLineBufferMsg = "PdfExporter: "
      + "PdfImageModeller.convertTrueColourScanLine: "
      + "destination buffer too short; aborting conversion";

  // constants
  private static final String digit0 = "0";
  private static final String digit1 = "1";
  private static final String digit2 = "2";
  private static final String digit3 = "3";
  private static final String digit4 = "4";
  private static final String digit5 = "5";
  private static final String digit6 = "6";
  private static final String digit7 = "7";
  private static final String digit8 = "8";
  private static final String digit9 = "9";
  private static final String hexLetterA = "a";
  private static final String hexLetterB = "b";
  private static final String hexLetterC = "c";
  private static final String hexLetterD = "d";
  private static final String hexLetterE = "e";
  private static final String hexLetterF = "f";

  /** constructor */
  PdfImageModeller(PdfDocument2 document) {
    this.document = document;
    this.imageMap = (Map) new TreeMap();
    this.imageCount = 0;
  }

  /**
   * draw an image on the current page
   *
   * @param image
   *          the formatted content model image object
   * @param defaultColour
   *          the default background colour used when converting the image
   * @param page
   *          the current pdf page
   * @param log
   *          the logger service
   */
  void drawImage(IFCMGraphicObject image,
                 Color defaultColour,
                 PdfPage page,
                 ILoggerService log)
      throws PdfExportError {

    if (log.isEnabled(LogLevel.DEBUG)) {
      log.logDebugMessage(drawImageTag);
    }

    // first, calculate the image id
    GraphicType imageKindCode = image.getGraphicType();
    // The id stays null for non-OLE images, so only OLE images are ever looked up in or stored in
    // the map; the map is keyed by the graphic id, so repeated references to one OLE image share
    // one PDF object.
    Long imageId = null;
    PdfIndirectObject pdfImage = null;
    if (imageKindCode == GraphicType.OLE) {
      imageId = new Long(image.getGraphicID());
      if (log.isEnabled(LogLevel.DEBUG)) {
        log.logDebugMessage(oleImageMsg + image.getGraphicID());
      }
      // get the image from our list
      pdfImage = (PdfIndirectObject) imageMap.get(imageId);
      if (null != pdfImage) {
        if (log.isEnabled(LogLevel.DEBUG)) {
          log.logDebugMessage(imageAlreadyConvertedMsg);
        }
      }
    } else {
      // blob types are not cached
      if (log.isEnabled(LogLevel.DEBUG)) {
        log.logDebugMessage(nonOleImageMsg);
      }
    }
    // A null image is only logged here; with no cached object it falls through to the placeholder
    // branch below.
    ICrystalImage crystalImage = image.getImage();
    if (null == crystalImage) {
      log.logWarning(nullImageMsg);
    }

    // convert this image; any failure leaves pdfImage null
    if (null != crystalImage && null == pdfImage) {
      if (log.isEnabled(LogLevel.DEBUG)) {
        log.logDebugMessage(convertingImageMsg);
      }
      // Any exception from conversion, caching or writing is logged and pdfImage is reset, so
      // one bad image yields a placeholder instead of aborting the page.
      try {
        pdfImage = convertImage(crystalImage,
                                defaultColour,
                                imageKindCode == GraphicType.OLE,
                                image.getSize(),
                                log);
        // The object is cached only after writeObject succeeds, so if writing throws, the map
        // does not hold the object and the placeholder is drawn this time.
        document.writeObject(pdfImage);
        if (imageKindCode == GraphicType.OLE) {
          imageMap.put(imageId, pdfImage);
        }
      } catch (Exception exc) {
        log.logThrowable(drawImageTag, exc);
        pdfImage = null;
      }
    }

    // resizeDimension is always null at this point and is then set to bounds, so the clip branch
    // below never runs as the code stands.
    Dimension resizeDimension = null;
    Dimension bounds = image.getSize();

    // now render the pdf image if we have one
    if (pdfImage != null) {
      if (log.isEnabled(LogLevel.DEBUG)) {
        log.logDebugMessage(addingToPageMsg);
      }
      // if no resize dimension is given, use the bounds
      if (resizeDimension == null) {
        resizeDimension = bounds;
      }
      // clip image at bounds
      // first, generate scale and translate arguments
      // for the image space
      page.saveGraphicsState();
      // set up clip rectangle
      if ((resizeDimension.width > bounds.width)
          || (resizeDimension.height > bounds.height)) {
        // clip only if the image overflows the rectangle (rather
        // than saving graphics state on every iteration over all images)
        page.clipRectangle(0, 0,
                              TwipConverter.pointsToTwips(bounds.width),
                              TwipConverter.pointsToTwips(bounds.height));
      }
      // scale it
      page.concatMatrix(TwipConverter.pointsToTwips(resizeDimension.width),
                               0,
                               0,
                               TwipConverter.pointsToTwips(resizeDimension.height),
                               0,
                               0);
      page.drawXObject(pdfImage);
      page.restoreGraphicsState();
      // cache the pdf image
      if (imageKindCode == GraphicType.OLE) {
        imageMap.put(imageId, pdfImage);
      }
    } else {
      // no image, draw a placeholder
      if (log.isEnabled(LogLevel.WARNING)) {
        log.logWarning(placeholderMsg);
      }
      // The placeholder is a framed rectangle with both diagonals drawn through it, filled with
      // the object's back colour or white if none is set.
      Color backColour = null;
      Color frameColour = Color.lightGray;
      IFCMAdornments adornments = image.getAdornments();
      if (adornments != null) {
        backColour = adornments.getBackColour();
      }
      if (backColour == null) {
        backColour = Color.white;
      } else {
        // A light-gray background would hide the default light-gray frame, so the frame switches
        // to gray in that case.
        if (backColour.equals(Color.lightGray)) {
          frameColour = Color.gray;
        }
      }
      page.saveGraphicsState();
      page.setLineWidth(0);
      page.setStrokeColour(frameColour);
      page.setFillColour(backColour);
      page.moveTo(0, 0);
      page.lineTo(TwipConverter.pointsToTwips(bounds.width),
                              TwipConverter.pointsToTwips(bounds.height));
      page.moveTo(0, TwipConverter.pointsToTwips(bounds.height));
      page.lineTo(TwipConverter.pointsToTwips(bounds.width), 0);
      page.rectangle(0,
                         0,
                         TwipConverter.pointsToTwips(bounds.width),
                         TwipConverter.pointsToTwips(bounds.height));
      page.fillAndStroke();
      page.restoreGraphicsState();
    }
  }

  /**
   * convert a crystal image to a pdf image object
   *
   * @param src
   *          the source crystal image
   * @param defaultColour
   *          the default background colour for undimensioned metafiles
   * @param isOle
   *          indicates if the image is an ole image
   * @param renderSize
   *          the size to render an undimensioned metafile at
   * @param log
   *          the logger service
   * @return the pdf indirect object
   * @exception PdfExportError
   *              if the image cannot be converted
   */
  private PdfIndirectObject convertImage(ICrystalImage src,
                                             Color defaultColour,
                                             boolean isOle,
                                             Dimension renderSize,
                                             ILoggerService log)
      throws PdfExportError {

    if (log.isEnabled(LogLevel.DEBUG)) {
      log.logDebugMessage(convertImageTag);
    }

    // get the dib bytes from an image or a metafile
    byte[] dibBytes = null;
    // A null size from the image marks a metafile with no dimensions; it is rasterised at a size
    // derived from the render size instead of read as a ready-made dib.
    if (src.getSize() == null) {
      if (log.isEnabled(LogLevel.INFO)) {
        log.logInfo(metafileDibMsg);
      }
      // this is a metafile
      // what size to render at
      if (log.isEnabled(LogLevel.DEBUG)) {
        log.logDebugMessage(unsizedMetafileMsg);
      }
      // the render scale shrinks as the image area grows
      int rWidthInTwips = (int) Math.ceil(TwipConverter.pointsToTwips(renderSize.width));
      int rHeightInTwips = (int) Math.ceil(TwipConverter.pointsToTwips(renderSize.height));
      double dScale = 0D;
      // The product of the two int dimensions can overflow for very large render sizes, which
      // would wrongly pick the highest scale.
      if (rWidthInTwips * rHeightInTwips <= 75 * 75) {
        dScale = 5D;
      } else if (rWidthInTwips * rHeightInTwips <= 113 * 113) {
        dScale = 4.375D;
      } else if (rWidthInTwips * rHeightInTwips <= 150 * 150) {
        dScale = 3.75D;
      } else if (rWidthInTwips * rHeightInTwips <= 165 * 165) {
        dScale = 3.125D;
      } else {
        dScale = 2.5D;
      }
      Rectangle targetRect = new Rectangle(
              (int) Math.ceil(TwipConverter.pointsToTwips(renderSize.width) * dScale),
              (int) Math.ceil(TwipConverter.pointsToTwips(renderSize.height) * dScale));
      dibBytes = src.getMetafileDib(targetRect, defaultColour);
    } else {
      if (log.isEnabled(LogLevel.INFO)) {
        log.logInfo(retrieveDibMsg);
      }
      // already a dib
      dibBytes = src.getDib(defaultColour);
    }

    DibReader dib = (DibReader) new DibReader(dibBytes);
    PdfIndirectObject pdfImage = null;

    try {
      DibReader.DibHeader header = dib.header();
      // Only 24-bit and deeper dibs are converted; lower depths throw NotImplementedError, which
      // drawImage turns into a placeholder.
      if (header.getBitCount() >= 24) {
        if (log.isEnabled(LogLevel.INFO)) {
          log.logInfo(convert24BitMsg);
        }
        pdfImage = convertTrueColourImage(dib, isOle, log);
      } else {
        // colour depths below 24 bits are not supported
        log.logWarning(notTrueColourMsg);
        throw new NotImplementedError();
      }
    } catch (IOException ioexc) {
      log.logThrowable(convertIoErrorMsg, ioexc);
      // An IOException while reading the dib is reported as MemoryIOError because the dib is read
      // from an in-memory array.
      throw new MemoryIOError(ioexc);
    } finally {
      dib.close();
    }
    return pdfImage;
  }

  /**
   * convert a crystal true colour image
   */
  private PdfIndirectObject convertTrueColourImage(DibReader dib,
                                                       boolean isOle,
                                                       ILoggerService log)
      throws PdfExportError {

    PdfIndirectObject pdfImage = null;

    try {
      if (log.isEnabled(LogLevel.DEBUG)) {
        log.logDebugMessage(convertTrueColourTag);
      }

      DibReader.DibHeader header = dib.header();
      DibReader.DibScanLines scanLines = dib.scanLines();

      int width = header.getWidth();
      int samples = header.getBytesPerSample();
      // Each source row holds bytesPerSample bytes per pixel plus padding up to a 4-byte boundary.
      // For example a width of 5 at 3 bytes is 15 bytes plus 1 padding byte, 16 in all.
      int scanLineBytes = (header.getBytesPerSample() * header.getWidth()) + header.getPadding();
      int scanLineCount = header.getHeight();
      byte[] srcScanLine = new byte[scanLineBytes];
      // The destination row is packed RGB with 3 bytes per pixel and no padding, matching 8 bits
      // per component.
      byte[] dstScanLine = new byte[width * 3];

      // stream the image bytes, converting each scan line to RGB
      PdfName imageResourceName = new PdfName(imagePrefix + imageCount++);
      pdfImage = new PdfStreamObject(imageResourceName);
      OutputStream stream = pdfImage.getOutputStream();

      if (log.isEnabled(LogLevel.DEBUG)) {
        log.logDebugMessage(convertTrueColourPrefix);
      }
      // A dib height of zero takes the else branch, whose loop starts at index 0 and is skipped,
      // producing an empty image.
      if (scanLineCount > 0) {
        // scanLineCount is positive, top-down
        if (log.isEnabled(LogLevel.DEBUG)) {
          log.logDebugMessage(topDownMsg);
        }
        for (int i = 0; i < scanLineCount; i++) {
          scanLines.readRow(i, srcScanLine);
          convertTrueColourScanLine(srcScanLine, dstScanLine, width, samples, log);
          stream.write(dstScanLine);
        }
      } else {
        // scanLineCount is negative, bottom up
        if (log.isEnabled(LogLevel.DEBUG)) {
          log.logDebugMessage(bottomUpMsg);
        }
        // A negative height is walked from the last stored row down to row 0, so rows reach the
        // PDF stream in the opposite order from the positive-height branch. For example a height
        // of -3 reads rows 2, 1, 0.
        for (int i = -(scanLineCount + 1); i >= 0; i--) {
          scanLines.readRow(i, srcScanLine);
          convertTrueColourScanLine(srcScanLine, dstScanLine, width, samples, log);
          stream.write(dstScanLine);
        }
      }
      stream.flush();
      pdfImage.finishStream();

      // set the image attributes
      pdfImage.setHeight(Math.abs(header.getHeight()));
      pdfImage.setWidth(header.getWidth());
      pdfImage.setBitsPerComponent(8);
    } catch (IOException exc) {
      throw new FileIOError(exc);
    }

    // register the pdf image with the document
    if (log.isEnabled(LogLevel.DEBUG)) {
      log.logDebugMessage(registerImageMsg);
    }
    document.addObject((PdfObject) pdfImage);
    return pdfImage;
  }

  /**
   * convert a crystal true colour scan line to pdf
   *
   * @param srcScanLine
   *          scan line from crystal image
   * @param dstScanLine
   *          destination for the RGB pdf scan line
   * @param width
   *          number of samples in a scan line
   * @param samples
   *          number of bytes per sample - at least 3 for RGB
   * @param log
   *          the logger service
   */
  private void convertTrueColourScanLine(byte[] srcScanLine,
                                             byte[] dstScanLine,
                                             int width,
                                             int samples,
                                             ILoggerService log)
      throws PdfExportError, IOException {

    final int rgb = 3;
    // rows in crystal images contain
    // padding, and are aligned to dwords, so may be wider than
    // is indicated by the sample number and size.
    // enter the winsize:
    int winsize = (width * samples);
    // winsize will be no less than the actual scan line width,
    // and padding can be no more than 3 bytes.

    if (log.isEnabled(LogLevel.DEBUG)) {
      log.logDebugMessage(scanLineTag);
    }
    if (srcScanLine.length < winsize) {
      if (log.isEnabled(LogLevel.DEBUG)) {
        log.logDebugMessage(scanLineWidthMsg);
      }
      throw new ProgrammerError();
    }
    if (samples < rgb) {
      if (log.isEnabled(LogLevel.DEBUG)) {
        log.logDebugMessage(scanLineBytesMsg);
      }
      throw new ProgrammerError();
    }
    if (dstScanLine.length < (rgb * width)) {
      if (log.isEnabled(LogLevel.DEBUG)) {
        log.logDebugMessage(scanLineBufferMsg);
      }
      throw new ProgrammerError();
    }
    int p = 0;
    // Dib pixels are stored blue, green, red; PDF expects red, green, blue, so the bytes are
    // swapped. Any fourth byte per pixel is skipped.
    for (int i = 0; i < width; i++) {
      // write BGR as RGB
      dstScanLine[p++] = srcScanLine[(i * samples) + 2];
      dstScanLine[p++] = srcScanLine[(i * samples) + 1];
      dstScanLine[p++] = srcScanLine[i * samples];
    }
    // Any destination bytes beyond 3*width are zeroed so a longer buffer never carries stale data.
    while (p < dstScanLine.length) {
      dstScanLine[p++] = 0;
    }
  }

  /** called when the document has closed - reset our state */
  void release() {
    // After release the modeller has no document or map, so drawImage must not be called again.
    this.document = null;
    if (imageMap != null) {
      imageMap.clear();
    }
    this.imageMap = null;
  }

  /**
   * formats a byte as two lower-case hex digits
   *
   */
  private static String toHexString(byte b) {
    String result = "";
    // break into nibbles
    byte high = (byte) (b & 0x0f0);
    byte low = (byte) (b & 0x0f);
    // high byte
    switch (high) {
      case 0x00 :
        result += digit0;
        break;
      case 0x010 :
        result += digit1;
        break;
      case 0x020 :
        result += digit2;
        break;
      case 0x030 :
        result += digit3;
        break;
      case 0x040 :
        result += digit4;
        break;
      case 0x050 :
        result += digit5;
        break;
      case 0x060 :
        result += digit6;
        break;
      case 0x070 :
        result += digit7;
        break;
      case (byte) 0x080 :
        result += digit8;
        break;
      case (byte) 0x90 :
        result += digit9;
        break;
      case (byte) 0x0a0 :
        result += hexLetterA;
        break;
      case (byte) 0x0b0 :
        result += hexLetterB;
        break;
      case (byte) 0x0c0 :
        result += hexLetterC;
        break;
      case (byte) 0x0d0 :
        result += hexLetterD;
        break;
      case (byte) 0x0e0 :
        result += hexLetterE;
        break;
      case (byte) 0x0f0 :
        result += hexLetterF;
        break;
    }
    // low byte
    switch (low) {
      case 0x00 :
        result += digit0;
        break;
      case 0x01 :
        result += digit1;
        break;
      case 0x02 :
        result += digit2;
        break;
      case 0x03 :
        result += digit3;
        break;
      case 0x04 :
        result += digit4;
        break;
      case 0x05 :
        result += digit5;
        break;
      case 0x06 :
        result += digit6;
        break;
      case 0x07 :
        result += digit7;
        break;
      case 0x08 :
        result += digit8;
        break;
      case 0x09 :
        result += digit9;
        break;
      case 0x0a :
        result += hexLetterA;
        break;
      case 0x0b :
        result += hexLetterB;
        break;
      case 0x0c :
        result += hexLetterC;
        break;
      case 0x0d :
        result += hexLetterD;
        break;
      case 0x0e :
        result += hexLetterE;
        break;
      case 0x0f :
        result += hexLetterF;
        break;
    }
    return result;
  }

  /**
   * determines whether the object has as associated image
   */
  static boolean hasImage(IFCMGraphicObject imageObject) {

    if (null == imageObject) {
      return false;
    }
    if (null == imageObject.getImage()) {
      return false;
    }
    return true;
  }
}
