/*
 * Turns report graphic objects into PDF image XObjects and draws them, or a placeholder box, onto
 * a page. getGraphicImage and drawImage both look up OLE graphics with a non-zero ID in imageCache
 * by unique key; on a miss they fetch the image's DIB data through convertImage, which rasterizes
 * vector images at a size from computeScalingRect and rejects depths below 24 bits.
 * convertTrueColourImage then rewrites each scan line from blue-green-red to red-green-blue into a
 * memory- or file-backed image stream and registers it with the document manager.
 * getOrCreateStream keeps raw byte streams in a string-keyed cache, and createTilingPattern wraps
 * an image in a numbered tiling pattern. The caches and the image and pattern counters are shared
 * by all calls until dispose drops the manager and the image cache.
 */
package com.dranetor.reports.exporters.format.page.pdf.dom;

import com.dranetor.reports.exporters.format.page.pdf.image.DibReader;
import static com.jalrolor.reports.common.Twip.TwipsToPoints;

import com.dranetor.reports.common.ICrystalImage;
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
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfPage;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfPattern;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfResources;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfStream;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfTilingPattern;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfXImage;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject.UniqueGraphicID;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class is responsible for all image operations supported.
 */
final class PdfImageModeller {

	/**
	 * Receives every object this class creates; dispose sets it to null, so calls that add or
	 * write objects fail after dispose.
	 */
	private PdfDocumentManager documentManager;
	/**
	 * A TreeMap with no comparator, so lookups go by the keys' natural ordering rather than equals
	 * and hashCode.
	 */
	private Map<IFCMGraphicObject.UniqueGraphicID, PdfXImage> imageCache;
	/**
	 * Keyed by the caller's id; an entry is added only after its stream was written and
	 * registered.
	 */
	private Map<String, PdfStream> streamCache;

	/**
	 * Appended to IMAGE_NAME_PREFIX and incremented once per converted image, giving /img0, /img1
	 * and so on, unique within this modeller.
	 */
	private int imageCounter;
	/**
	 * Appended to PATTERN_NAME_PREFIX and incremented once per created pattern.
	 */
	private int patternCounter;
	/**
	 * Pixels per inch used by computeScalingRect; dividing points by 72 gives inches.
	 */
	private final static int DPI = 96;

	/**
	 * Fixed messages for the logger; most are built only after the matching log level is checked
	 * as enabled.
	 */
	private final static String drawImageLabel = "PdfExporter: PdfImageModeller.drawImage";
	private final static String drawImageOleLabel = "PdfExporter: PdfImageModeller.drawImage: ole image, image id: ";
	private final static String drawImageCachedLabel = "PdfExporter: PdfImageModeller.drawImage: image already converted; retrieving from image map";
	private final static String drawImageBlobLabel = "PdfExporter: PdfImageModeller.drawImage: non-ole image (blob field, etc.)";
	private final static String drawImageNullLabel = "PdfExporter: PdfImageModeller.drawImage: received null ICrystalImage from image object";
	private final static String drawImageConvertingLabel = "PdfExporter: PdfImageModeller.drawImage: converting image";
	private final static String drawImageErrorLabel = "PdfExporter: PdfImageModeller.drawImage: error converting image; drawing placeholder";
	private final static String drawImageAddingLabel = "PdfExporter: PdfImageModeller.drawImage: adding image to current page";

	private final static String convertImageLabel = "PdfExporter: PdfImageModeller.convertImage";
	private final static String convertImageMetafileLabel = "PdfExporter: PdfImageModeller.convertImage: Metafile detected; scaling to fit image dimensions";
	private final static String convertImageDepthLabel = "PdfExporter: PdfImageModeller.convertImage: image is not 24+ bit colour depth, conversion not implemented";
	private final static String convertImageIoErrorLabel = "PdfExporter: PdfImageModeller.convertImage: IOException during image conversion";

	private final static String retrieveMetafileDibLabel = "PdfExporter: retrieving metafile as dib using scaling rect";
	private final static String retrieveDibNoRectLabel = "PdfExporter: attempting to retrieve dibdata without using scaling rect";
	private final static String convert24BitLabel = "PdfExporter: converting 24 bit image";

	private final static String convertTrueColourLabel = "PdfExporter: PdfImageModeller.convertTrueColourImage";
	private final static String convertTrueColourPrefixLabel = "PdfExporter: PdfImageModeller.convertTrueColourImage: ";
	private final static String convertTopDownLabel = "PdfExporter: PdfImageModeller.convertTrueColourImage: converting image top-down";
	private final static String convertBottomUpLabel = "PdfExporter: PdfImageModeller.convertTrueColourImage: converting image bottom-up";
	private final static String registerImageLabel = "PdfExporter: PdfImageModeller.convertTrueColourImage: registering image with document";
	private final static String IMAGE_NAME_PREFIX = "/img";

	private final static String scanLineLabel = "PdfExporter: PdfImageModeller.convertTrueColourScanLine";
	private final static String scanLineWidthErrorLabel = "PdfExporter: PdfImageModeller.convertTrueColourScanLine: scanline width is too short for given number of samples and bytes per sample; aborting conversion";
	private final static String scanLineBytesErrorLabel = "PdfExporter: PdfImageModeller.convertTrueColourScanLine: bytesPerSample is less than 3; not true colour scan line; aborting conversion";
	private final static String scanLineBufferErrorLabel = "PdfExporter: PdfImageModeller.convertTrueColourScanLine: destination buffer too short; aborting conversion";
	private final static String PATTERN_NAME_PREFIX = "/pat";

	/**
	 * Both caches start empty and both name counters start at zero.
	 */
	PdfImageModeller(PdfDocumentManager pdfDocumentManager) {
		this.documentManager = pdfDocumentManager;
		this.imageCache = new TreeMap<IFCMGraphicObject.UniqueGraphicID, PdfXImage>();
		this.streamCache = new TreeMap<String, PdfStream>();
		this.imageCounter = 0;
		this.patternCounter = 0;
	}

	/**
	 * Returns null when either argument is null. A repeated id returns the first stream even if
	 * the new bytes differ. If writing fails, null is returned and nothing is cached, so a later
	 * call with the same id tries again.
	 */
	PdfStream getOrCreateStream(String id, byte[] streamBytes, ILoggerService logger) {
		if(id == null || streamBytes == null) {
			return null;
		}

		if(streamCache.containsKey(id)) {
			return streamCache.get(id);
		}
		PdfMemoryStream memoryStream = new PdfMemoryStream();
		try {
			memoryStream.writeBytes(streamBytes);
			// Registration comes before caching, so a failure here also leaves the id out of the
			// cache.
			documentManager.addObject(memoryStream);
			streamCache.put(id, memoryStream);
		}
		catch (PdfFileIOException x) {
			memoryStream = null;
			logger.logThrowable("converting SWFBlock to stream", x);
		}
		return memoryStream;
	}

	/**
	 * Looks up and converts like drawImage, but passes the graphic's own background colour, lets
	 * conversion errors escape as PdfException, and draws nothing. Returns null when the graphic
	 * has no image and no cached entry.
	 */
	PdfXImage getGraphicImage(IFCMGraphicObject graphic, ILoggerService logger) throws PdfException {
		if (logger.isEnabled(LogLevel.DEBUG)) {
			logger.logDebugMessage(drawImageLabel);
		}

		GraphicType graphicType = graphic.getGraphicType();

		PdfXImage pdfImage = null;
		// Stays zero for non-OLE graphics, and a zero ID means the result is neither looked up nor
		// cached.
		long imageId = 0;
		if (graphicType == GraphicType.ole) {
			imageId = graphic.getGraphicID();
			if (imageId != 0) {
				if (logger.isEnabled(LogLevel.DEBUG)) {
					logger.logDebugMessage(drawImageOleLabel + graphic.getGraphicID());
				}
				UniqueGraphicID key = graphic.getUniqueKey();
				pdfImage = imageCache.get(key);
				if (null != pdfImage) {
					if (logger.isEnabled(LogLevel.DEBUG)) {
						logger.logDebugMessage(drawImageCachedLabel);
					}
				}
			}
		} else {
			if (logger.isEnabled(LogLevel.DEBUG)) {
				logger.logDebugMessage(drawImageBlobLabel);
			}
		}

		ICrystalImage image = graphic.getImage();

		// A null image is only logged; the method still returns whatever the cache gave, possibly
		// null.
		if (null == image) {
			logger.logWarning(drawImageNullLabel);
		}

		if (null != image && null == pdfImage) {
			if (logger.isEnabled(LogLevel.DEBUG)) {
				logger.logDebugMessage(drawImageConvertingLabel);
			}
			// OLE images go to file-backed XObjects and all other graphic types to memory-backed
			// ones.
			pdfImage = this.convertImage(image,
					graphic.getBackgroundColour(), graphicType == GraphicType.ole,
					graphic.getSize(), logger);

			if (graphicType == GraphicType.ole && imageId != 0) {
				UniqueGraphicID key = graphic.getUniqueKey();
				imageCache.put(key, pdfImage);
			}
			// Only newly converted images are written here; cache hits were written when first
			// converted.
			documentManager.writeImage(pdfImage);
		}
		return pdfImage;
	}

	/**
	 * Draws at the page's current origin with the graphic's size in twips converted to points.
	 * Conversion failures never escape: a placeholder box is drawn instead.
	 */
	void drawImage(IFCMGraphicObject graphic, Color defaultBackgroundColor, PdfPage page,
			ILoggerService logger) {
		if (logger.isEnabled(LogLevel.DEBUG)) {
			logger.logDebugMessage(drawImageLabel);
		}

		GraphicType graphicType = graphic.getGraphicType();

		PdfXImage pdfImage = null;
		long imageId = 0;
		if (graphicType == GraphicType.ole) {
			imageId = graphic.getGraphicID();
			if (imageId != 0) {
				if (logger.isEnabled(LogLevel.DEBUG)) {
					logger.logDebugMessage(drawImageOleLabel
							+ graphic.getGraphicID());
				}
				UniqueGraphicID key = graphic.getUniqueKey();
				pdfImage = imageCache.get(key);
				if (null != pdfImage) {
					if (logger.isEnabled(LogLevel.DEBUG)) {
						logger.logDebugMessage(drawImageCachedLabel);
					}
				}
			}
		} else {
			if (logger.isEnabled(LogLevel.DEBUG)) {
				logger.logDebugMessage(drawImageBlobLabel);
			}
		}

		ICrystalImage image = graphic.getImage();

		if (null == image) {
			logger.logWarning(drawImageNullLabel);
		}

		if (null != image && null == pdfImage) {
			if (logger.isEnabled(LogLevel.DEBUG)) {
				logger.logDebugMessage(drawImageConvertingLabel);
			}
			try {
				pdfImage = this.convertImage(image,	defaultBackgroundColor,
					graphicType == GraphicType.ole, graphic.getSize(), logger);

				if (graphicType == GraphicType.ole && imageId != 0) {
					UniqueGraphicID key = graphic.getUniqueKey();
					imageCache.put(key, pdfImage);
				}
				documentManager.writeImage(pdfImage);
			}
			catch (Exception e) {
				pdfImage = null;
			}
		}

		PdfXImage drawImage = null;
		TwipSize imageSize = graphic.getSize();
		if (pdfImage != null) {
			if (logger.isEnabled(LogLevel.DEBUG)) {
				logger.logDebugMessage(drawImageAddingLabel);
			}

			drawImage = pdfImage;
			TwipSize drawSize = imageSize;

			page.closePath();
			if (drawSize.cx > imageSize.cx || drawSize.cy > imageSize.cy) {
				page.appendRectClip(0, 0,
						TwipsToPoints(imageSize.cx),
						TwipsToPoints(imageSize.cy));
			}
			
			// The six values follow the a b c d e f order of a PDF transform (width, 0, 0, minus
			// height, 0, height), which stretches the unit image to the drawn size and flips it so
			// its first row lands at the top; 2880 by 1440 twips draws as 144 by 72 points.
			page.setTextRectangle(	TwipsToPoints(drawSize.cx), 0,
							0, -TwipsToPoints(drawSize.cy),
							0, TwipsToPoints(drawSize.cy));
			page.drawImage(drawImage);
			page.fillPath();

			if (graphicType == GraphicType.ole && imageId != 0) {
				UniqueGraphicID key = graphic.getUniqueKey();
				imageCache.put(key, drawImage);
			}
		} else {
			if (logger.isEnabled(LogLevel.WARNING)) {
				logger.logWarning(drawImageErrorLabel);
			}
			// Boxes are outlined light gray, or gray when the background is itself light gray, so
			// the outline stays visible; with no adornment colour the fill is white.
			Color backgroundColor = null;
			Color boxColor = Color.lightGray;

			IFCMAdornments adornments = graphic.getAdornments();
			if (adornments != null) {
				backgroundColor = adornments.getBackColour(); // should we care about transparency?
			}
			
			if(backgroundColor == null) {
				backgroundColor = Color.white;
			} else if(backgroundColor.equals(Color.lightGray)) {
				boxColor = Color.gray;
			}

			// The path is built with the page's path calls and then filled with the background
			// colour and stroked with the box colour; a line width of zero asks for the thinnest
			// line the device can draw.
			page.closePath();
			page.setLineWidth(0);
			page.setStrokeColor(boxColor);
			page.setFillColor(backgroundColor);
			page.appendQuadCurve(0, 0);
			page.appendSegment(TwipsToPoints(imageSize.cx),
					TwipsToPoints(imageSize.cy));
			page.appendQuadCurve(0, TwipsToPoints(imageSize.cy));
			page.appendSegment(TwipsToPoints(imageSize.cx), 0);
			page.appendRectangle(0, 0, TwipsToPoints(imageSize.cx), TwipsToPoints(imageSize.cy));
			page.appendFillStroke();
			page.fillPath();
		}
	}

	/**
	 * Vector images are rasterized into the rectangle from computeScalingRect and others are
	 * decoded at their own size, both over the given background colour. Depths below 24 bits throw
	 * an unsupported-format exception, IOException is wrapped in PdfMemoryIOException, and the
	 * reader is closed on every path.
	 */
	private PdfXImage convertImage(ICrystalImage crystalImage, Color defaultBackgroundColor,
			boolean fileBacked, TwipSize imageSize, ILoggerService logger) throws PdfException {
		if (logger.isEnabled(LogLevel.DEBUG)) {
			logger.logDebugMessage(convertImageLabel);
		}

		PdfXImage pdfImage = null;
		byte[] imageData = null;

		if (logger.isEnabled(LogLevel.INFO)) {
			logger.logInfo(retrieveDibNoRectLabel);
		}
		if (crystalImage.isVectorImage()) {
			if (logger.isEnabled(LogLevel.INFO)) {
				logger.logInfo(retrieveMetafileDibLabel);
			}
			if (logger.isEnabled(LogLevel.DEBUG)) {
				logger.logDebugMessage(convertImageMetafileLabel);
			}

			imageData = crystalImage.getDibData(
					computeScalingRect(imageSize),
					defaultBackgroundColor);
		} else {
			imageData = crystalImage.getDibData(defaultBackgroundColor);
		}

		DibReader dibReader = new DibReader(imageData);

		try {
			DibReader.DibHeader dibInfo = dibReader.header();

			if (dibInfo.getBitCount() < 24) {
				logger.logWarning(convertImageDepthLabel);
				throw new PdfUnsupportedImageFormatException(
						"JRC00002615");
			}

			if (logger.isEnabled(LogLevel.INFO)) {
				logger.logInfo(convert24BitLabel);
			}

			pdfImage = convertTrueColourImage(dibReader, fileBacked, logger);
		}
		catch (IOException x) {
			logger.logThrowable(convertImageIoErrorLabel, x);
			throw new PdfMemoryIOException("JRC00002616", "", x);
		}
		finally {
			dibReader.close();
		}
		return pdfImage;
	}

	/**
	 * Converts the size to pixels at 96 DPI, starts at three times that on each axis, and lowers
	 * height then width, then height, then width again while pixels times 24 bits times both
	 * scales exceeds 1,048,576, never going below one. A one-inch square is 96 by 96 pixels,
	 * 221,184 bits; times 9 is too big, times 6 still too big, times 4 is 884,736, so the result
	 * is 192 by 192.
	 */
	private Rectangle computeScalingRect(TwipSize imageSize) {
		int maxPixels = 1 * 1024 * 1024;
		
		int widthInPixels = (int) Math.ceil(TwipsToPoints(imageSize.cx) * DPI / 72.0);
		int heightInPixels = (int) Math.ceil(TwipsToPoints(imageSize.cy) * DPI / 72.0);

		int widthScale = 3;
		int heightScale = 3;				// start high 3 times actual image size
		int bitsPerPixel = 24;				// 24 bits per pixel for true colour
		int imageBits = widthInPixels * heightInPixels * bitsPerPixel;
		
		if(imageBits * widthScale * heightScale > maxPixels) {
			heightScale--;					// drop to 2 times
		}
		if(imageBits * widthScale * heightScale > maxPixels) {
			widthScale--;					// drop to 2 times
		}
		if(imageBits * widthScale * heightScale > maxPixels) {
			heightScale--;					// drop to 1 times
		}
		if(imageBits * widthScale * heightScale > maxPixels) {
			widthScale--;					// drop to 1 times
		}
		int width = widthScale * widthInPixels;
		int height = heightScale * heightInPixels;
					
		return new Rectangle(width, height);
	}

	/**
	 * Reads rows in index order when the header height is positive and from the last index down to
	 * zero when it is negative, writing width times three bytes per row at 8 bits per component.
	 * An IOException becomes PdfFileIOException and no image is registered.
	 */
	PdfXImage convertTrueColourImage(final DibReader dibReader, boolean fileBacked,
				ILoggerService logger) throws PdfException {
		PdfXImage pdfImage = null;

		try {
			if (logger.isEnabled(LogLevel.DEBUG)) {
				logger.logDebugMessage(convertTrueColourLabel);
			}

			DibReader.DibHeader dibInfo = dibReader.header();
			DibReader.DibScanLines dibScanLines = dibReader.scanLines();

			int width = dibInfo.getWidth();
			int bytesPerSample = dibInfo.getBytesPerSample();
			int sourceScanWidth = (dibInfo.getBytesPerSample() * dibInfo.getWidth() + dibInfo.getPadding());
			int height = dibInfo.getHeight();

			// One full source row including its padding; width 3 at 3 bytes per sample with 3
			// padding bytes gives 12.
			byte[] sourceScanBuffer = new byte[sourceScanWidth];
			// Exactly three bytes per pixel, so the padding loop in convertTrueColourScanLine adds
			// nothing for buffers made here.
			byte[] destScanBuffer = new byte[3 * dibInfo.getWidth()];

			// create an image from the dib data
			PdfName imageName = new PdfName(IMAGE_NAME_PREFIX + imageCounter++);
			if (fileBacked == false) {
				pdfImage = new PdfMemoryXImage(imageName);
			} else {
				pdfImage = new PdfFileXImage(imageName);
			}
			OutputStream os = pdfImage.getOutputStream();

			if (logger.isEnabled(LogLevel.DEBUG)) {
				logger.logDebugMessage(convertTrueColourPrefixLabel);
			}

			if (height > 0) { // we are not bottom-up
				if (logger.isEnabled(LogLevel.DEBUG)) {
					logger.logDebugMessage(convertTopDownLabel);
				}
				for (int i = 0; i < height; i++) {
					dibScanLines.readRow(i, sourceScanBuffer);
					convertTrueColourScanLine(sourceScanBuffer,	destScanBuffer, width, bytesPerSample, logger);

					os.write(destScanBuffer);
				}
			} else {
				if (logger.isEnabled(LogLevel.DEBUG)) {
					logger.logDebugMessage(convertBottomUpLabel);
				}
				// For a height of -4, scan is 3 and rows 3, 2, 1, 0 are read.
				int scan = -(height + 1); // add one so we start at the last scan line, not past it
				for (int i = scan; i >= 0 ; i--) {
					dibScanLines.readRow(i, sourceScanBuffer);
					convertTrueColourScanLine(sourceScanBuffer, destScanBuffer,
							width, bytesPerSample, logger);

					os.write(destScanBuffer);
				}
			}
			os.flush();
			pdfImage.finishStream();
			// The absolute value is needed because the header height may be negative.
			pdfImage.setHeight(Math.abs(dibInfo.getHeight()));
			pdfImage.setWidth(dibInfo.getWidth());
			pdfImage.setBitsPerComponent(8);
		} catch (IOException io) {
			throw new PdfFileIOException("JRC00002617", "", io);
		}
		if (logger.isEnabled(LogLevel.DEBUG)) {
			logger.logDebugMessage(registerImageLabel);
		}
		// Registered only after the stream is finished and its size set, so the document never
		// holds a partly written image from this method.
		documentManager.addObject(pdfImage);
		return pdfImage;
	}

	/**
	 * sourceScan must hold at least width * bytesPerSample bytes.
	 * 
	 * @param destScan must hold at least width * 3 bytes; the rest is zero padded
	 */
	private void convertTrueColourScanLine(byte[] sourceScan, byte[] destScan, int width,
				int bytesPerSample, ILoggerService logger) {
		if (logger.isEnabled(LogLevel.DEBUG)) {
			logger.logDebugMessage(scanLineLabel);
		}

		// These checks throw IllegalStateException with no message; drawImage catches it and draws
		// a placeholder, while getGraphicImage lets it escape.
		if (sourceScan.length < width * bytesPerSample) {
			if (logger.isEnabled(LogLevel.DEBUG)) {
				logger.logDebugMessage(scanLineWidthErrorLabel);
			}
			throw new IllegalStateException();
		}

		if (bytesPerSample < 3) {
			if (logger.isEnabled(LogLevel.DEBUG)) {
				logger.logDebugMessage(scanLineBytesErrorLabel);
			}
			throw new IllegalStateException();
		}

		if (destScan.length < width * 3) // 3 bytes per true-colour sample
		{
			if (logger.isEnabled(LogLevel.DEBUG)) {
				logger.logDebugMessage(scanLineBufferErrorLabel);
			}
			throw new IllegalStateException();
		}

		// Source samples hold blue, green, red in their first three bytes and any extra bytes are
		// skipped; a four-byte sample 10, 20, 30, 255 becomes 30, 20, 10.
		int destIndex = 0;
		for (int i = 0; i < width; i++) {
			int baseIndex = i * bytesPerSample;
			destScan[destIndex++] = sourceScan[baseIndex + 2]; // r
			destScan[destIndex++] = sourceScan[baseIndex + 1]; // g
			destScan[destIndex++] = sourceScan[baseIndex + 0]; // b
		}

		// pad the data...
		while (destIndex < destScan.length) {
			destScan[destIndex++] = 0;
		}
	}

	/**
	 * Only the manager and the image cache are dropped; streamCache and the counters are left as
	 * they are.
	 */
	void dispose() {
		documentManager = null;
		if (imageCache != null) {
			imageCache.clear();
		}
		imageCache = null;
		// Do *not* write images to document stream. They have already been written as they are being added to the document manager.
	}

	/**
	 * Reports only that an image object exists, not that it will convert; drawImage may still draw
	 * a placeholder for it.
	 */
	static boolean hasImage(IFCMGraphicObject graphic) {
		if (null == graphic) {
			return false;
		}
		if (null == graphic.getImage()) {
			return false;
		}

		return true;
	}

	/**
	 * Each call makes a new pattern, even for an image used before: an empty resources object is
	 * registered first, then the pattern named with the next counter value is registered and
	 * written.
	 */
	public PdfPattern createTilingPattern(PdfXImage image, double patternWidth,
			double patternHeight, ILoggerService logger) throws PdfException {
		PdfResources patternResources = new PdfResources();
		documentManager.addObject(patternResources);

		PdfName patternName = new PdfName(PATTERN_NAME_PREFIX + patternCounter++);
		PdfTilingPattern pattern = new PdfTilingPattern(image, patternName, patternWidth, patternHeight, patternResources);

		documentManager.addObject(pattern);
		documentManager.writePattern(pattern);

		return pattern;
	}
}
