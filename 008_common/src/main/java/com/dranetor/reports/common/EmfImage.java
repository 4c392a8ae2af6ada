package com.dranetor.reports.common;

import com.dranetor.MetafileRenderer.Metafile;
import com.dranetor.reports.common.enums.ImageFormat;

/**
 * An image in the EMF (Enhanced Metafile) format.
 */
public class EmfImage extends BaseImage
{
    /**
     * Formats passed to BaseImage together with EMF.
     */
    private static final ImageFormat[] FORMATS = new ImageFormat[]
            {ImageFormat.EMF, ImageFormat.DIB,
             ImageFormat.JPEG, ImageFormat.PNG};



    public static boolean isEmf(byte[] imageData, int offset)
    {
        // Checks the bytes from offset to the end of the array.
        if (Metafile.isEMF(imageData, offset,
                imageData.length - offset))
            return true;

        return false;
    }

    /**
     * Factory method for creating an ICrystalImage for the EMF Enhanced
     *  Metafile image format.  This factory method should only be called
     *  after checking the result of isEmf.
     * @param imageData The image data.
     * @param offset The offset into the byte array of the first image byte.
     */
    public static ICrystalImage create(byte[] imageData, int offset)
    {
        if (debugEnabled)
        {
            logImage(imageData, offset, "emf");
        }
        // Precondition: isEmf returned true for the same data and offset.
        return new EmfImage(imageData, offset);
    }

    private EmfImage(byte[] imageData, int offset)
    {
        super(ImageFormat.EMF, imageData, offset, FORMATS);
    }
}
