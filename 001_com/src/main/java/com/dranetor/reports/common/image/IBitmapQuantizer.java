package com.dranetor.reports.common.image;

import com.dranetor.reports.common.BitmapImage;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

public interface IBitmapQuantizer
{
    /**
    * Quantizes the image to a 2, 16 or 256 colour image. 
    *
    * @param image the source image;
    *
    * @exception InterruptedException if interrupted while grabbing the pixels
    */
    public void quantize(Image image) throws InterruptedException;

    /**
    * Sets the bitmap and quantizes its pixels.
    * A call to writeBitmap will output the quantized image, not necessarilly the
    * original image.
    *
    * @param image the image, must not be null
    */
    public void setBitmap (BitmapImage image);

    /**
    * Transforms this quantized image to a bitmap. If the image is 4 or 8 bit,
    * the image will have 16 colors or 256 colors respectively, irrespective of
    * what was originally passed in.
    *
    * @return the quantized image, in 1, 4 or 8-bit color
    * @exception IOException if the bitmap could not be written or read
    */
    public BitmapImage getQuantizedBitmap() throws IOException;

    /**
    * Writes a windows bitmap format bitmap, without the initial file header.
    *
    * @param out the stream to write to
    * @exception IOException image bits could not be written
    */
    public void writeBitmap(OutputStream out) throws IOException;

    /**
    * Writes a windows bitmap format bitmap, with the initial file header preceding
    * the bitmap info and the data.
    *
    * @param out the stream to write to
    * @exception IOException image bits could not be written
    */
    public void writeBitmapFile(OutputStream out) throws IOException;

    /**
    * Reset the quantizer for reuse on another image.
    */
    public void reset();
}
