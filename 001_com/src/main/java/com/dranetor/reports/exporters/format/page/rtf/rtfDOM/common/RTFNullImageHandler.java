package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common;

import com.dranetor.reports.common.DIBEncoder;
import com.dranetor.reports.common.image.MetafileEncoder;
import com.dranetor.reports.common.logging.ILoggerService;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Makes the placeholder picture written in place of an image that cannot be loaded: a cross
 * over a plain background, as a DIB or as a metafile wrapping that DIB.
 */
public class RTFNullImageHandler
{
    /** pixel size of the placeholder picture */
    private static final int SIZE = 32;
    /** screen resolution the placeholder is drawn for */
    private static final Dimension RESOLUTION = new Dimension(96, 96);

    private final ILoggerService logger;
    /** the default placeholder: light gray cross on white, as a DIB; null if it could not be made */
    private final byte[] defaultBytes;

    public RTFNullImageHandler(ILoggerService logger)
    {
        this.logger = logger;
        this.defaultBytes = getImageForColors(Color.lightGray, Color.white);
    }

    /** true if the default placeholder could be made */
    public boolean hasData()
    {
        return null != defaultBytes;
    }

    /** the default placeholder as DIB data, or null */
    public byte[] getBytes()
    {
        return defaultBytes;
    }

    /** the placeholder in the given colours as metafile data, or null */
    public byte[] getImage(Color foreColor, Color backColor)
    {
        byte[] dib = getImageForColors(foreColor, backColor);
        if (null == dib)
            return null;
        MetafileEncoder encoder = new MetafileEncoder();
        encoder.setData(dib);
        return encoder.getData();
    }

    /** the placeholder in the given colours as DIB data, or null */
    public byte[] getImageForColors(Color foreColor, Color backColor)
    {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try
        {
            g.setColor(null == backColor ? Color.white : backColor);
            g.fillRect(0, 0, SIZE, SIZE);
            g.setColor(null == foreColor ? Color.lightGray : foreColor);
            g.drawLine(0, 0, SIZE - 1, SIZE - 1);
            g.drawLine(0, SIZE - 1, SIZE - 1, 0);
        }
        finally
        {
            g.dispose();
        }
        byte[] dib = new DIBEncoder(image, RESOLUTION).getDibData();
        if (null == dib && null != logger)
            logger.logWarning("RTFNullImageHandler: the placeholder image could not be encoded");
        return dib;
    }
}
