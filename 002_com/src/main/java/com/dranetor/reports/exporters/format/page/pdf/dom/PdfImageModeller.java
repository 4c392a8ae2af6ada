package com.dranetor.reports.exporters.format.page.pdf.dom;

import com.dranetor.reports.common.ICrystalImage;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.GraphicType;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfFileIOException;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfMemoryIOException;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfUnsupportedImageFormatException;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfDocumentManager;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfFileXImage;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfMemoryStream;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfMemoryXImage;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfName;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfPattern;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfResources;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfStream;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfTilingPattern;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfXImage;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject.UniqueGraphicID;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * Image modelling class providing facility for converting crystalImage instances
 * into the PDF format.
 * 
 *
 */
final class PdfImageModeller
{
    /**
     * Reference to the document manager
     */
    private PdfDocumentManager manager;
    /**
     * Map used to keep track of the images converted within the document thus
     * far.
     */
    private Map<IFCMGraphicObject.UniqueGraphicID, PdfXImage> imageMap;
    /**
     * Map used to keep track of the Flash streams converted within the document thus
     * far.
     */
    private Map<String, PdfStream> flashMap;

    /**
     * Counter used when generating unique names for images
     */
    private int imageNumber;
    /**
     * Counter used when generating unique names for patterns
     */
    private int patternNumber;
    /**
     * Hard-coded definition of the number of pixels to the inch with which to treat
     * metafiles. Used to calculate scaling rectangles for scaling metafiles into bitmaps.
     * In effect, defines the resolution to use when converting metafiles)
     */
    private static final int WMF_RESOLUTION = 96;

    private static final String DrawImageString1 = "PdfExporter: PdfImageModeller.drawImage";
    private static final String DrawImageString2 = "PdfExporter: PdfImageModeller.drawImage: ole image, image id: ";
    private static final String DrawImageString3 = "PdfExporter: PdfImageModeller.drawImage: image already converted; retrieving from image map";
    private static final String DrawImageString4 = "PdfExporter: PdfImageModeller.drawImage: non-ole image (blob field, etc.)";
    private static final String DrawImageString5 = "PdfExporter: PdfImageModeller.drawImage: received null ICrystalImage from image object";
    private static final String DrawImageString6 = "PdfExporter: PdfImageModeller.drawImage: converting image";
    private static final String ConvertImageString1 = "PdfExporter: PdfImageModeller.convertImage";
    private static final String ConvertImageString2 = "PdfExporter: PdfImageModeller.convertImage: Metafile detected; scaling to fit image dimensions";
    private static final String ConvertImageString3 = "PdfExporter: PdfImageModeller.convertImage: image is not 24+ bit colour depth, conversion not implemented";
    private static final String ConvertImageString4 = "PdfExporter: PdfImageModeller.convertImage: IOException during image conversion";
    private static final String ConvertImageStringInfo1 = "PdfExporter: retrieving metafile as dib using scaling rect";
    private static final String ConvertImageStringInfo2 = "PdfExporter: attempting to retrieve dibdata without using scaling rect";
    private static final String ConvertImageStringInfo3 = "PdfExporter: converting 24 bit image";
    private static final String ConvertTrueColourImageString1 = "PdfExporter: PdfImageModeller.convertTrueColourImage";
    private static final String ConvertTrueColourImageString2 = "PdfExporter: PdfImageModeller.convertTrueColourImage: ";
    private static final String ConvertTrueColourImageString3 = "PdfExporter: PdfImageModeller.convertTrueColourImage: converting image top-down";
    private static final String ConvertTrueColourImageString4 = "PdfExporter: PdfImageModeller.convertTrueColourImage: converting image bottom-up";
    private static final String ConvertTrueColourImageString5 = "PdfExporter: PdfImageModeller.convertTrueColourImage: registering image with document";
    private static final String ImageNamePrefix = "/img";
    private static final String ConvertTrueColourScanLineString1 = "PdfExporter: PdfImageModeller.convertTrueColourScanLine";
    private static final String ConvertTrueColourScanLineString2 = "PdfExporter: PdfImageModeller.convertTrueColourScanLine: scanline width is too short for given number of samples and bytes per sample; aborting conversion";
    private static final String ConvertTrueColourScanLineString3 = "PdfExporter: PdfImageModeller.convertTrueColourScanLine: bytesPerSample is less than 3; not true colour scan line; aborting conversion";
    private static final String ConvertTrueColourScanLineString4 = "PdfExporter: PdfImageModeller.convertTrueColourScanLine: destination buffer too short; aborting conversion";
    private static final String PatternNamePrefix = "/pat";

    /**
     * Constructor. Sets up caching mechanisms for recording previously converted
     * iamges, so those images can be re-used on a subsequent occasion where the same image
     * is needed.
     * 
     * @param manager Owner document manager
     */
    PdfImageModeller(PdfDocumentManager manager)
    {
        this.manager = manager;
        // TreeMap orders keys by their natural ordering, so lookups rely on UniqueGraphicID's
        // compareTo rather than equals and hashCode.
        this.imageMap = new TreeMap<>();
        this.flashMap = new TreeMap<>();

        this.imageNumber = 0;
        this.patternNumber = 0;
    }

    /**
     * Convert a Flash SWF block into a PdfStream.
     * @param flashKey Key to check for in hashmap - if not found in hmap,
     * swf stream will be converted to PdfStream
     * @param swfBlock SWF block from object directly
     * @param log ILoggerService
     * @return PdfStream - PdfStream containing SWF code
     */
    PdfStream convertFlashSWF(String flashKey,
                              byte[] swfBlock, ILoggerService log)
    {
        // Null input returns null and nothing is cached.
        if ( (flashKey == null) || (swfBlock == null) )
            return null;

        // check that the block hasn't already been converted
        // - if so extract it from the flash map
        if (flashMap.containsKey(flashKey))
            return flashMap.get(flashKey);

        // haven't converted this block yet - do so...
        PdfMemoryStream pms = new PdfMemoryStream();
        try
        {
            pms.setSWFBlock(swfBlock);
            manager.registerObject(pms);
            // The block is cached only after registration succeeds. On failure null is returned
            // and the same key is converted again on the next call.
            flashMap.put(flashKey, pms);
        }
        catch (PdfFileIOException fioe)
        {
            pms = null;
            log.logThrowable("converting SWFBlock to stream", fioe);
        }

        return pms;
    }

    /**
     * Convert a CrystalImage into a PdfXImage. (Checks map of already converted images
     * first to see if any of the requested conversion has already been performed.)
     * @param graphic Graphic object reference
     * @param log ILoggerService Logger
     * @return PdfXImage PdfXImage instance representing converted image
     */
    PdfXImage convertImage(IFCMGraphicObject graphic, ILoggerService log)
        throws PdfException
    {
        Color bg = graphic.getBackgroundColour(true);
        GraphicType type = graphic.getGraphicType();
        boolean imageIsOle = (type == GraphicType.ole);
        UniqueGraphicID uniqueGraphicID = graphic.getUniqueKey();
        // OLE images are always written to a file-backed XImage and all other images to memory.
        boolean storeIsFileBased = (type == GraphicType.ole);
        TwipSize size = graphic.getSize();
        return convertImageWithCaching(graphic.getImage(), bg, imageIsOle,uniqueGraphicID,storeIsFileBased,size,log);
    }
    
    /**
     * Convert a CrystalImage into a PdfXImage. (Checks map of already converted images
     * first to see if any of the requested conversion has already been performed.)
     * @param image ICrystalImage Image to be converted
     * @param bg Background colour passed on when retrieving the image data
     * @param imageIsOle true if the image is an OLE image as opposed to (say) a blob field
     * @param uniqueGraphicID graphic ID used to cache images
     * @param storeIsFileBased true if converted representation of the image is to be
     * stored as a file as opposed to in memory
     * @param size TwipSize etc...
     * @param log ILoggerService Logger
     * @return PdfXImage PdfXImage instance representing converted image
     */
    PdfXImage convertImageWithCaching(ICrystalImage image, Color bg, boolean imageIsOle,UniqueGraphicID uniqueGraphicID,
    									boolean storeIsFileBased,TwipSize size,ILoggerService log)
        throws PdfException
    {
        if (log.isEnabled(LogLevel.DEBUG)) {
            log.logDebugMessage(DrawImageString1);
        }

        // check that image hasn't already been converted
        // - if so extract it from the imagemap
        PdfXImage pdfImage = null;
        // Only OLE images with a non-null id are looked up and cached. Every other image is
        // converted and registered anew each time it is drawn.
        if (imageIsOle)
        {
            if (uniqueGraphicID != null)
            {
                if (log.isEnabled(LogLevel.DEBUG)) {
                    log.logDebugMessage(DrawImageString2 + uniqueGraphicID);
                }
                pdfImage = imageMap.get(uniqueGraphicID);
                if (null != pdfImage) {
                    if (log.isEnabled(LogLevel.DEBUG)) {
                        log.logDebugMessage(DrawImageString3);
                    }
                }
            }
        }
        else if (log.isEnabled(LogLevel.DEBUG)) {
            log.logDebugMessage(DrawImageString4);
        }
        
        if (null == image) {
            if (log.isEnabled(LogLevel.DEBUG)) {
                log.logDebugMessage(DrawImageString5);
            }
        }

        if (null != image)
        {
            if (null == pdfImage)
            {
                // haven't converted this image yet - do so...
                if (log.isEnabled(LogLevel.DEBUG)) {
                    log.logDebugMessage(DrawImageString6);
                }
                // The result is cached only after conversion succeeds, so a failure leaves nothing
                // in the map.
                pdfImage = convertImage(image, bg, storeIsFileBased, size,log);
                if (imageIsOle) {
                    if(uniqueGraphicID != null)
                        imageMap.put(uniqueGraphicID, pdfImage);
                }
                // Called only for a fresh conversion, never for a cache hit.
                manager.imageCompleted(pdfImage);
            }
        }

        // A cache hit is returned even when the image is null. With no hit and no image the result
        // is null.
        return pdfImage;
    }

    /**
     * Convert the given image into a PdfXImage.
     * @param image ICrystalImage Image to be converted
     * @param bg Background colour passed on when retrieving the image data
     * @param storeIsFileBased true if stream is to be stored in a file; false if memory-based (i.e. byte array)
     * @param size   TwipSize etc. for the image - used to scale metafile images
     * @param log ILoggerService Logger
     * @return PdfXImage Converted images (PDF XObject)
     */
    private PdfXImage convertImage(ICrystalImage image, Color bg, boolean storeIsFileBased, TwipSize size, ILoggerService log)
        throws PdfException
    {
        if (log.isEnabled(LogLevel.DEBUG)) {
            log.logDebugMessage(ConvertImageString1);
        }

        if (log.isEnabled(LogLevel.INFO)) {
            log.logInfo(ConvertImageStringInfo2);
        }

        byte[] dibdata = null;
        if (image.isVectorImage()) {
            if (log.isEnabled(LogLevel.INFO)) {
                log.logInfo(ConvertImageStringInfo1);
            }
            if (log.isEnabled(LogLevel.DEBUG)) {
                log.logDebugMessage(ConvertImageString2);
            }
            // Vector images are rasterised at the scaling rectangle, while bitmaps keep their own
            // size.
            dibdata = image.getDibData(this.calcScalingRectangle(size), bg);
        } else {
            dibdata = image.getDibData(bg);
        }

        DIBitmap dib = new DIBitmap(dibdata);
        PdfXImage pdfImage = null;

        try
        {
            // do the conversion work (only want to do so based on what is supported)
            if (dib.getHeader().getBitCount() >= 24)
            {
                if (log.isEnabled(LogLevel.INFO)) {
                    log.logInfo(ConvertImageStringInfo3);
                }
                pdfImage = convertTrueColourImage(dib, storeIsFileBased, log);
            }
            else
            {
                if (log.isEnabled(LogLevel.DEBUG)) {
                    log.logDebugMessage(ConvertImageString3);
                }
                throw new PdfUnsupportedImageFormatException("JRC00002615");
            }
        }
        catch (IOException ioe)
        {
            log.logThrowable(ConvertImageString4,ioe);
            // An IOException while converting is logged and reported as a memory IO exception that
            // carries the cause.
            throw new PdfMemoryIOException("JRC00002616", "", ioe);
        }
        dib.cleanup();

        return pdfImage;
    }

    /**
     * calculate the size of a metafile - memory considerations
     */
    private Rectangle calcScalingRectangle(TwipSize size) {
        // what size should we draw the metafile at? At 96dpi.
        int width = (int)(
            Math.ceil(Twip.TwipsToPoints(size.cx)* WMF_RESOLUTION / 72));
        // Points are converted at 96 per 72 points and rounded up, so one inch (72 points) gives
        // 96.
        int height = (int)(
            Math.ceil(Twip.TwipsToPoints(size.cy)* WMF_RESOLUTION / 72));

        // start with large multipliers, then reduce them until the
        // size estimate is within 1024 * 1024
        int bytes = width * height * 24;     // 24bit image
        int widthMultiplier =  3;
        int heightMultiplier =  3;

        int bytesPerMB = (1024 * 1024);
        // Start from 3 x 3 and step down height, width, height, width while the estimate exceeds
        // 1024 * 1024. Each multiplier ends at 1, 2 or 3. For 72 x 72 points, width and height are
        // 96 and bytes is 96 * 96 * 24 = 221184. Times 9 that is 1990656, times 6 it is 1327104,
        // and times 4 it is 884736, which fits. The result is 192 x 192.
        if ((bytes * widthMultiplier * heightMultiplier) > bytesPerMB)
            heightMultiplier --;
        if ((bytes * widthMultiplier * heightMultiplier) > bytesPerMB)
            widthMultiplier --;
        if ((bytes * widthMultiplier * heightMultiplier) > bytesPerMB)
            heightMultiplier--;
        if ((bytes * widthMultiplier * heightMultiplier) > bytesPerMB)
            widthMultiplier--;

        // Scale the image based on the widthMultiplier and heightMultipliers
        width *= widthMultiplier;
        height *= heightMultiplier;

        return new Rectangle(width,height);
    }

    /**
     * Convert an images stored in a 24-bit (true colour) DIB in the given DIBitmap
     * into the PDF format. Conversion generates a PdfXImage, which is registered with
     * the owner document and returned to the caller.
     * @param dibitmap DIBitmap Bitmap header & data block
     * @param storeIsFileBased true if stream is to be stored in a file; false if memory-based (i.e. byte array)
     * @param log ILoggerService - logging mechanism
     * @return PdfXImage representing the converted image in PDF
     */
    PdfXImage convertTrueColourImage(DIBitmap dibitmap, boolean storeIsFileBased, ILoggerService log)
        throws PdfException
    {
        PdfXImage pdfImage = null;

        try
        {
            if (log.isEnabled(LogLevel.DEBUG)) {
                log.logDebugMessage(ConvertTrueColourImageString1);
            }

            DIBitmap.Header dibheader = dibitmap.getHeader();
            DIBitmap.ImageData isl_image = dibitmap.getImageData();
            int width = dibheader.getWidthInSamples();
            int bytesPerSample = dibheader.getBytesPerSample();
            // A source row includes its padding, so the scanline buffer holds exactly one stored
            // row.
            int scanLineWidth = bytesPerSample * dibheader.getWidthInSamples() + dibheader.getScanLinePadding();
            int height = dibheader.getHeight();
            byte[] scanline = new byte[scanLineWidth];
            // Three bytes per pixel, whatever the source sample size. Extra source bytes, such as
            // the fourth byte of a 32-bit sample, are dropped.
            byte[] rgbScanline = new byte[3 * dibheader.getWidthInSamples()];

            // Names run /img0, /img1 and so on. The counter belongs to this modeller and advances
            // even if the conversion later fails.
            PdfName pdfName = new PdfName(ImageNamePrefix + imageNumber++);
            if (storeIsFileBased) {
                pdfImage = new PdfFileXImage(pdfName);
            } else {
                pdfImage = new PdfMemoryXImage(pdfName);
            }

            OutputStream pdfos = pdfImage.openStream();
            if (log.isEnabled(LogLevel.DEBUG))
                log.logDebugMessage(ConvertTrueColourImageString2);

            // image data can be stored 'up' or 'down'; the sign of the
            // height selects the order in which scan lines are read.
            if (height > 0)
            {
                if (log.isEnabled(LogLevel.DEBUG)) {
                    log.logDebugMessage(ConvertTrueColourImageString3);
                }
                // top down image
                for (int y = 0; y < height; y++)
                {
                    // retrieve scanline & fill up new rgb scanline buffer
                    isl_image.getScanLine(y, scanline);
                    convertTrueColourScanLine(scanline, rgbScanline, width, bytesPerSample,log);
                    pdfos.write(rgbScanline);
                }
            }
            else
            {
                if (log.isEnabled(LogLevel.DEBUG)) {
                    log.logDebugMessage(ConvertTrueColourImageString4);
                }
                // bottom up image
                for (int y = -(height+1); y >=0; y--)
                {
                    // A height that is not positive takes this branch. With height -4 the loop
                    // reads rows 3, 2, 1, 0. With height 0 the start is -1 and no row is written.
                    isl_image.getScanLine(y, scanline);
                    convertTrueColourScanLine(scanline, rgbScanline, width, bytesPerSample,log);
                    pdfos.write(rgbScanline);
                }
            }

            pdfos.flush();

            // flush the contents of the stream
            pdfImage.flushStream();

            // ensure the PdfXImage instance is fully populated
            pdfImage.setHeight(Math.abs(dibheader.getHeight()));
            // The sign of the height only chose the row order, so its absolute value is stored.
            // Each pixel was written as three 8-bit components.
            pdfImage.setWidth(dibheader.getWidthInSamples());
            pdfImage.setBitsPerComponent(8);


        }
        catch (IOException ioe)
        {
            throw new PdfFileIOException("JRC00002617", "", ioe);
        }

        if (log.isEnabled(LogLevel.DEBUG)) {
            log.logDebugMessage(ConvertTrueColourImageString5);
        }
        // Registration happens only after the stream is fully written. An IOException leaves
        // before this point, so a half-written image is never registered.
        this.manager.registerObject(pdfImage);

        return pdfImage;
    }

    /**
     * Translates a scan line into form accepted by pdfgen. All scan lines
     * are for 24-bit images. (bgr -> rgb translation required).
     * @param srcScanline Source scan line (BGR order)
     * @param dstScanline Destination scan line (RGB order)
     * @param pixels No. of pixels in each scan line (either source or destination)
     * @param bytesPerPixel No. of bytes used to store each pixel in the sourcea scan line
     * @param log ILoggerService Logger
     */
    private void convertTrueColourScanLine(byte[] srcScanline, byte[] dstScanline, int pixels,
                                           int bytesPerPixel,
                                           ILoggerService log)
    {
        // Each check below throws an unchecked IllegalStateException. It is not an IOException, so
        // the catch blocks in the callers do not handle it.
        int srcPos;
        int dstPos = 0;

        if (log.isEnabled(LogLevel.DEBUG)) {
            log.logDebugMessage(ConvertTrueColourScanLineString1);
        }

        // sanity checks
        if (srcScanline.length < (pixels * bytesPerPixel))
        {
            if (log.isEnabled(LogLevel.DEBUG)) {
                log.logDebugMessage(ConvertTrueColourScanLineString2);
            }
            throw new IllegalStateException();
        }

        if (bytesPerPixel < 3)
        {
            if (log.isEnabled(LogLevel.DEBUG)) {
                log.logDebugMessage(ConvertTrueColourScanLineString3);
            }
            throw new IllegalStateException();
        }

        if (dstScanline.length < 3 * pixels){
            if (log.isEnabled(LogLevel.DEBUG)) {
                log.logDebugMessage(ConvertTrueColourScanLineString4);
            }
            throw new IllegalStateException();
        }

        // Translate the scan line - BGR quantities into RGB
        for (int i = 0; i < pixels; i++){
            // With 4 bytes per pixel, pixel 2 starts at byte 8. Bytes 10, 9 and 8 become R, G and
            // B, and byte 11 is skipped.
            srcPos = i * bytesPerPixel;
            // source is in bgr order; reverse it to rgb
            dstScanline[dstPos++] = srcScanline[srcPos+2]; // red
            dstScanline[dstPos++] = srcScanline[srcPos+1]; // green
            dstScanline[dstPos++] = srcScanline[srcPos]; // blue
        }
        // Fill the remainder of the destination scan line with zeros

        while (dstPos < dstScanline.length)
            dstScanline[dstPos++] = 0;
    }

    /**
     * After this call manager and imageMap are null, so the modeller can no longer convert or
     * cache images. flashMap is left untouched.
     */
    void cleanup() {
        manager = null;
        if (this.imageMap != null) this.imageMap.clear();
        this.imageMap = null;
    }

    /**
     * Check wether or not the Graphic object contains image data.
     * @param graphic IFCMGraphicObject to check
     * @return boolean true if the CrystalImage reference is not null
     */
    static boolean hasImageData(IFCMGraphicObject graphic){
        // Only the presence of an image reference is checked. Its contents and format are not
        // examined.
        if (null == graphic)
            return false ;
        if (null == graphic.getImage())
            return false;
        return true;
    }

    /**
     * Create a PdfPattern instance based on the given pdfImage. The steps to be used
     * for the pattern are passed-in as optional parameters.
     * @param pdfImage PdfXImage Instance where the tiles for this pattern will be sourced
     * @param xStep double Horizontal step to use
     * @param yStep double Vertical step to use
     * @param log ILoggerService Logger
     * @return Newly created PdfPattern instance
     */
    public PdfPattern createTiledPattern(PdfXImage pdfImage,
                                         double xStep, double yStep, ILoggerService log)
            throws PdfException
    {
        // create tiling pattern...
        PdfResources pdes = new PdfResources();
        // Each pattern gets its own new resources object, registered before the pattern that
        // refers to it.
        manager.registerObject(pdes);

        // Names run /pat0, /pat1 and so on, independently of the image counter.
        PdfName pdfName = new PdfName(PatternNamePrefix + patternNumber++);
        PdfTilingPattern ptp = new PdfTilingPattern(pdfImage, pdfName, xStep, yStep, pdes);
        manager.registerObject(ptp);
        manager.patternCompleted(ptp);

        return ptp;
    }
}
