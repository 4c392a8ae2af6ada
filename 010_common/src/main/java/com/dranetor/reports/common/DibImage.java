/*
 * Recognises BMP files and headerless device-independent bitmaps in byte arrays and wraps the
 * decoded result as an immutable report image. readImage skips a BMP file header when one is
 * present and lets DeviceIndependentBitmap parse the rest. It then converts the pixel size to
 * twips using the bitmap's own resolution, or 96 dpi when that is missing or zero. Instances are
 * built only through readImage, which returns null when parsing fails.
 */
package com.dranetor.reports.common;

import com.dranetor.DIBitmap.DeviceIndependentBitmap;
import com.dranetor.reports.common.format.ImageFormat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.IOException;

import org.apache.log4j.Logger;

public final class DibImage extends AbstractImage {

   private static final Logger logger = Logger.getLogger( "com.dranetor.common" );
   /**
    * Passed to the AbstractImage constructor by every instance.
    */
   private static final ImageFormat[] formats2 = new ImageFormat[] {ImageFormat.DIB, ImageFormat.JPEG};
   private static final boolean DEBUG = false;
   private static final int DEFAULT_DPI = 96;
   private static final int BMP_HEADER_SIZE = 14;
   private static final int DIB_HEADER_SIZE = 10;
   private final Image image;
   private final PageSize twipSize;
   private final Dimension pixelSize;
   private final Dimension resolution;

   public static boolean isBmp( byte[] data ) {
      return isBmpOrDib( data, 0 );
   }

   /**
    * True when the bytes at offset start with the BMP signature, or when DeviceIndependentBitmap
    * recognises a bitmap header in the remaining data.length - offset bytes.
    */
   public static boolean isBmpOrDib( byte[] data, int offset ) {
      return isBmpAt( data, offset )
         || DeviceIndependentBitmap.isDIB( data, offset, data.length - offset );
   }

   private static boolean isBmpAt( byte[] data, int offset ) {
      // At least two bytes must remain after offset to hold the signature, so an array that is too
      // short is reported as not a BMP rather than causing an index error.
      if( data.length < offset + 2 ) {
         return false;
      }
      else {
         return data[offset] == 'B'
            && data[offset + 1] == 'M';
      }
   }

   public static ReportImage readImage( byte[] clip ) {
      return readImage( clip, 0 );
   }

   /**
    * headersize ends up as the start of the bitmap header: offset itself for a bare DIB, or offset
    * + 14 when a BMP file header comes first; offset 0 with a BM signature parses from byte 14 on.
    */
   public static ReportImage readImage( byte[] fileData, int offset ) {

      int headersize = offset;
      if( isBmpAt( fileData, offset ) ) {
         headersize += BMP_HEADER_SIZE;
      }

      try {
         DeviceIndependentBitmap b = new DeviceIndependentBitmap( fileData,
                                                                  headersize,
                                                                  fileData.length - headersize );
         return new DibImage( b.getImage(),
                              sizeInTwips( b ),
                              new Dimension( b.getWidth(),
                                             b.getHeight() ),
                              resolutionOf( b ) );
      }
      catch( IOException e ) {
         // Return null rather than throwing an exception
         logger.error( "Failed to create Crystal Image, returning null image", e );
         return null;
      }
   }
   /**
    * Uses 96 dpi on both axes when the bitmap reports no resolution or a zero on either axis,
    * which also keeps sizeInTwips from dividing by zero.
    */
   private static Dimension resolutionOf( DeviceIndependentBitmap b ) {
      Dimension dpi = b.getResolution();
      if( dpi == null || dpi.width == 0 || dpi.height == 0 ) {
         dpi = new Dimension( DEFAULT_DPI, DEFAULT_DPI );
      }
      return dpi;
   }

   private static PageSize sizeInTwips( DeviceIndependentBitmap b ) {

      int w = b.getWidth();
      int h = b.getHeight();
      Dimension dpi = resolutionOf( b );
      // A twip is 1/1440 inch, so the result is pixels × 1440 / dpi: a 192 × 96 bitmap at 96 dpi
      // gives 2880 × 1440 twips, and integer division drops any remainder.
      return new PageSize( w * 1440 / dpi.width, h * 1440 / dpi.height );
   }

   private static int readInt32LE( byte[] fileData, int i ) {
      return (fileData[i] & 0xff)
         + (fileData[i + 1] & 0xff) * 256
         + (fileData[i + 2] & 0xff) * 65536
         + (fileData[i + 3] & 0xff) * 65536 * 256;
   }

   private DibImage( Image image, PageSize twipSize, Dimension pixelSize, Dimension resolution ) {
      super( formats2 );
      this.image = image;
      this.twipSize = twipSize;
      this.pixelSize = pixelSize;
      this.resolution = resolution;
   }

   public PageSize getSize() {
      return twipSize;
   }

   public Dimension getDisplaySize() {
      // Returns a copy so callers cannot change the stored pixel size.
      return new Dimension( pixelSize );
   }

   public Dimension getOriginalSize() {
      return new Dimension( resolution );
   }

   public byte[] toBytesWithBackground( Color background ) {
      // The background colour is ignored for DIB images
      return super.toBytesWithBackground( null );
   }

   public byte[] toCroppedBytesWithBackground( Rectangle clip, Color background ) {
      // The background colour is ignored for DIB images
      return super.toCroppedBytesWithBackground( clip, null );
   }

   public Image getImage() {
      return this.image;
   }

   public boolean isBlank() {
      return this.twipSize != null;
   }
}
