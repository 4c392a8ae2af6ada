package com.dranetor.reports.common.quantizer;

import com.dranetor.reports.common.RasterImage;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Interface implemented by all image quantizers
 */

public interface ImageQuantizer
{

    /**
     * Quantize a Java Image object.
     *
     * @param image Image object to be quantized
     * @throws InterruptedException if grabbing the pixels is interrupted
     */
    public void quantizeImage(Image image)
        throws InterruptedException;

    /**
     * Quantize a RasterImage.
     *
     * @param image RasterImage to be quantized
     */
    public void quantizeRaster(RasterImage image);


    /**
     * @return the quantized image as a RasterImage
     * @throws IOException if a problem saving the image occurs
     */
    public RasterImage toRasterImage() throws IOException;

    /**
     * Write the quantized image in BMP format without the file header
     *
     * @param outStream Stream for saved image
     * @throws IOException if a problem saving the image occurs
     */
    public void write(OutputStream outStream) throws IOException;

    /**
     * Write the quantized image in full BMP format
     *
     * @param outStream Stream for saved image
     * @throws IOException if a problem saving the image occurs
     */
    public void writeFile(OutputStream outStream) throws IOException;


    /**
     *  Reset the quantizer so that it can be reused.
     */
    public void reset();
}
