/*
 * Contract for an image held by a report. It reports its page size and its display and original
 * sizes, draws itself into a Graphics2D box with a given color, and lists which ImageFormat values
 * it supports. It serializes to byte arrays in plain, raw, background-filled, cropped and scaled
 * forms, or writes to an OutputStream.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.format.ImageFormat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;

public interface ReportImage
{
    PageSize getSize();
    
    Dimension getDisplaySize();
    
    Dimension getOriginalSize();
    
    Image getImage();
    
    boolean isBlank();
    
    boolean isMonochrome();
    
    /**
     * The target box is given as x, y, width and height in the graphics' coordinates.
     */
    void draw(final Graphics2D graphics, final int x, final int y, final int width, final int height, final Color color);
    
    boolean supportsType(final ImageFormat format);
    
    ImageFormat[] getSupportedTypes();
    
    boolean isAvailable();
    
    byte[] toBytes();
    
    byte[] toRawBytes();
    
    byte[] toBytesWithBackground(final Color background);
    
    byte[] toCroppedBytes(final Rectangle bounds);
    
    byte[] toCroppedBytesWithBackground(final Rectangle bounds, final Color background);
    
    byte[] toScaledBytes(final Rectangle bounds, final int scale);
    
    byte[] toCroppedScaledBytes(final Rectangle bounds, final Color background, final int scale);
    
    byte[] toCroppedBytesOf(final Rectangle bounds);
    
    byte[] toCroppedBytesOfWithBackground(final Rectangle bounds, final Color background);
    
    boolean writeTo(final OutputStream out) throws IOException;
    
    boolean writeRawTo(final OutputStream out) throws IOException;
}
