package com.dranetor.reports.common;

import com.dranetor.reports.exporters.metafile.DibToMetafile;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an image to a stream as a metafile: the image's DIB, drawn by one stretch record.
 */
public class MetafileImageWriter
{
    private final BufferedImage image;
    private final int approx;
    private final OutputStream stream;
    private final boolean aspect;

    /**
     * @param image the image to write
     * @param approx the approximation asked for by the caller; kept, the DIB is written exactly
     * @param stream the stream the metafile goes to
     * @param aspect whether the caller keeps the aspect ratio; kept, the metafile uses the image size
     */
    public MetafileImageWriter(BufferedImage image, int approx, OutputStream stream, boolean aspect)
    {
        this.image = image;
        this.approx = approx;
        this.stream = stream;
        this.aspect = aspect;
    }

    /**
     * Writes the metafile to the stream.
     * @throws IOException if the image cannot be turned into a DIB or the stream fails.
     */
    public void write() throws IOException
    {
        byte[] dib = new DibImageWriter(image, null).getDibBytes();
        if (dib == null) {
            throw new IOException("image could not be written as a DIB");
        }
        DibToMetafile converter = new DibToMetafile();
        converter.setData(dib);
        byte[] metafile = converter.toBytes();
        if (metafile == null) {
            throw new IOException("DIB could not be wrapped in a metafile");
        }
        stream.write(metafile);
    }
}
