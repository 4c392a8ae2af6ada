/*
 * Declares the contract for a report image: its size in twips and pixels, its resolution, drawing
 * onto a Graphics2D, and export as metafile, DIB, JPEG or PNG bytes or to an output stream.
 * Callers can query canFetchAs, getSupportedImageFormats or canFetchAsMetafile to find which
 * export paths an implementation offers before asking for data in a format.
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
    TwipSize getSize();
    Dimension getPixelSize();
    Dimension getResolution();
    Image getJavaAwtImage();

    boolean isRasterImage();
    boolean isVectorImage();

    /**
     * The overloads differ in whether the caller gives a target size and background colour or only
     * a position.
     */
    void draw(Graphics2D graphics2D, int tx, int ty, int imgWidth, int imgHeight, Color background);



    void draw(Graphics2D graphics2D, int tx, int ty);

    boolean canFetchAs(ImageFormat imageFormat);
    ImageFormat[] getSupportedImageFormats();

    boolean canFetchAsMetafile();

    byte[] getMetafileData();

    Image getImage(Dimension size, Color background);

    byte[] getDibData();

    byte[] getDibData(Color background);

    byte[] getDibData(Rectangle size);

    byte[] getDibData(Rectangle rect, Color background);

    byte[] getJpegData(Rectangle rect, int quality);

    byte[] getJpegData(Rectangle rect, Color background, int quality);

    byte[] getPngData(Rectangle rect);

    byte[] getPngData(Rectangle rect, Color background);

    boolean saveAsDIBFile(OutputStream outputStream) throws IOException;

    boolean saveAsEMFFile(OutputStream outputStream) throws IOException;
}
