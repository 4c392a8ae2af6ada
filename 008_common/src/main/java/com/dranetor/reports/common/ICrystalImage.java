/*
 * Declares what a report image must offer: its size in twips and in pixels, drawing onto a
 * Graphics2D, and export of its content. Export can be metafile, DIB, JPEG or PNG bytes, or DIB
 * and EMF output written to a stream.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.enums.ImageFormat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;

public interface ICrystalImage {
   /**
    * Size in twips, as opposed to the pixel size below.
    */
   TwipSize getSize();

   Dimension getPixelSize();

   Dimension getResolution();

   Image getJavaAwtImage();

   boolean isRasterImage();

   boolean isVectorImage();

   /**
    * Draws scaled into the given box, with background supplying the fill colour.
    */
   void draw(Graphics2D graphics, int x, int y, int width, int height, Color background);

   void draw(Graphics2D graphics, int x, int y);

   /**
    * Lets callers test for a format before asking for that format's bytes.
    */
   boolean canFetchAs(ImageFormat format);

   ImageFormat[] getSupportedImageFormats();

   boolean canFetchAsMetafile();

   byte[] getMetafileData();

   byte[] getDibData();

   byte[] getDibData(Color background);

   byte[] getDibData(Rectangle bounds);

   /**
    * The overloads without bounds or background leave those choices to the implementation.
    */
   byte[] getDibData(Rectangle bounds, Color background);

   byte[] getJpegData(Rectangle bounds, int quality);

   byte[] getJpegData(Rectangle bounds, Color background, int quality);

   byte[] getPngData(Rectangle bounds);

   byte[] getPngData(Rectangle bounds, Color background);

   /**
    * The boolean reports whether anything was written; stream errors surface as IOException.
    */
   boolean saveAsDIBFile(OutputStream out) throws IOException;

   boolean saveAsEMFFile(OutputStream out) throws IOException;
}
