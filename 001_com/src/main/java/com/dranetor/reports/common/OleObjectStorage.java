package com.dranetor.reports.common;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.util.LittleEndianOutputStream;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The compound-file storage of an embedded OLE object. The picture of the object is the one its container shows:
 * the presentation data cached in the storage's "\2OlePresNNN" streams, one per aspect (1 = the content,
 * 4 = the icon), held as a Windows metafile, a device independent bitmap or an enhanced metafile.
 */
public class OleObjectStorage
{
    private static final Logger logger = LogManager.getLogger("com.dranetor.reports.common.OleObjectStorage");

    /** Prefix of the presentation stream names, followed by three digits. */
    static final String PRESENTATION_STREAM_PREFIX = "\u0002OlePres";

    /** Standard clipboard formats of presentation data. */
    static final int CF_METAFILEPICT = 3;
    static final int CF_DIB = 8;
    static final int CF_ENHMETAFILE = 14;

    /** HIMETRIC units (0.01 mm) per inch; the presentation extents are in HIMETRIC. */
    private static final int HIMETRIC_PER_INCH = 2540;
    private static final int TWIPS_PER_INCH = 1440;

    private final DirectoryEntry storage;

    public OleObjectStorage(DirectoryEntry storage)
    {
        this.storage = storage;
    }

    /**
     * Returns the picture cached for the given aspect, from the first presentation stream (in name order) that holds
     * that aspect in a format this runtime draws; null when there is none or it cannot be read.
     */
    public ICrystalImage loadImage(int aspect)
    {
        List<String> names = new ArrayList<String>();
        for (Iterator<?> it = storage.getEntries(); it.hasNext();)
        {
            Entry entry = (Entry) it.next();
            if (entry.isDocumentEntry() && entry.getName().startsWith(PRESENTATION_STREAM_PREFIX))
            {
                names.add(entry.getName());
            }
        }
        Collections.sort(names);
        for (String name : names)
        {
            try
            {
                ICrystalImage image = readPresentation(readStream((DocumentEntry) storage.getEntry(name)), aspect);
                if (image != null)
                {
                    return image;
                }
            }
            catch (IOException e)
            {
                logger.warn("Cannot read the OLE presentation stream " + name.substring(1), e);
            }
        }
        return null;
    }

    /**
     * Writes presentation data (as {@link #convert} makes it) into the storage as its first presentation stream, the
     * one {@link #loadImage} reads back.
     */
    public void writeData(byte[] data) throws IOException
    {
        storage.createDocument(PRESENTATION_STREAM_PREFIX + "000", new ByteArrayInputStream(data));
    }

    /**
     * The bytes of a file.
     */
    public static byte[] readFile(File file) throws IOException
    {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * The presentation data of the picture in an image file (see {@link #convert}); null when the file is not an
     * image this runtime reads.
     */
    public static byte[] load(File file) throws IOException
    {
        return convert(readFile(file));
    }

    /**
     * Turns the bytes of a picture (a BMP file or a bare device independent bitmap, or any image format the image
     * reader knows: PNG, JPEG, GIF) into the presentation data of the content aspect: the clipboard format CF_DIB, no
     * target device, aspect 1, the extent in HIMETRIC (at 96 pixels per inch) and the bitmap. An enhanced metafile
     * (EMF) or a Windows metafile (WMF) is kept as it is, under CF_ENHMETAFILE or CF_METAFILEPICT with the extent of
     * its frame, so that it is read back as a metafile picture. Null when the bytes are no picture read here.
     */
    public static byte[] convert(byte[] imageBytes)
    {
        if (imageBytes == null || imageBytes.length == 0)
        {
            return null;
        }
        try
        {
            boolean emf = EMFImage.isEmf(imageBytes, 0);
            if (emf || WMFImage.isWmf(imageBytes, 0))
            {
                TwipSize size = (emf ? EMFImage.create(imageBytes, 0) : WMFImage.create(imageBytes, 0)).getSize();
                return size == null ? null : toPresentation(emf ? CF_ENHMETAFILE : CF_METAFILEPICT,
                    size.cx * HIMETRIC_PER_INCH / TWIPS_PER_INCH, size.cy * HIMETRIC_PER_INCH / TWIPS_PER_INCH,
                    imageBytes, 0, imageBytes.length);
            }
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(imageBytes));
            if (image == null)
            {
                return null;
            }
            return toPresentation(image);
        }
        catch (IOException e)
        {
            logger.warn("Cannot convert the picture", e);
            return null;
        }
    }

    /**
     * The presentation data of a picture (as {@link #convert} makes it, a metafile picture from its metafile); null
     * when the image has no size yet.
     */
    public static byte[] toBytes(ICrystalImage picture) throws IOException
    {
        if (picture.canFetchAsMetafile())
        {
            return convert(picture.getMetafileData());
        }
        java.awt.Image awtImage = picture.getJavaAwtImage();
        int width = awtImage.getWidth(null);
        int height = awtImage.getHeight(null);
        if (width <= 0 || height <= 0)
        {
            return null;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.createGraphics().drawImage(awtImage, 0, 0, null);
        return toPresentation(image);
    }

    private static byte[] toPresentation(BufferedImage image) throws IOException
    {
        // the BMP writer takes no alpha channel
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.createGraphics().drawImage(image, 0, 0, java.awt.Color.WHITE, null);
        ByteArrayOutputStream bmp = new ByteArrayOutputStream();
        if (!ImageIO.write(rgb, "bmp", bmp))
        {
            return null;
        }
        byte[] file = bmp.toByteArray();
        // the device independent bitmap follows the 14-byte BMP file header
        return toPresentation(CF_DIB, image.getWidth() * HIMETRIC_PER_INCH / 96,
            image.getHeight() * HIMETRIC_PER_INCH / 96, file, 14, file.length - 14);
    }

    /**
     * The presentation data of the content aspect in the given clipboard format: no target device, the extent in
     * HIMETRIC and the data.
     */
    private static byte[] toPresentation(int format, int width, int height, byte[] data, int offset, int length)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(length + 40);
        LittleEndianOutputStream out = new LittleEndianOutputStream(bytes);
        out.writeInt(-1);
        out.writeInt(format);
        out.writeInt(4);
        out.writeInt(1);
        out.writeInt(-1);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(length);
        out.write(data, offset, length);
        return bytes.toByteArray();
    }

    private static byte[] readStream(DocumentEntry entry) throws IOException
    {
        byte[] bytes = new byte[entry.getSize()];
        DocumentInputStream in = new DocumentInputStream(entry);
        try
        {
            int read = 0;
            while (read < bytes.length)
            {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0)
                {
                    throw new IOException("Unexpected end of the stream " + entry.getName().substring(1));
                }
                read += n;
            }
        }
        finally
        {
            in.close();
        }
        return bytes;
    }

    /**
     * Reads one presentation stream: the clipboard format (a marker -1 or -2 and a standard format, 0 for none, or
     * the length of a format name and the name), the target device size and device, then aspect, lindex, advf, a
     * reserved value, width and height in HIMETRIC, the data size and the data.
     */
    static ICrystalImage readPresentation(byte[] stream, int aspect) throws IOException
    {
        int pos = 0;
        int marker = readInt32(stream, pos);
        pos += 4;
        int format = 0;
        if (marker == -1 || marker == -2)
        {
            format = readInt32(stream, pos);
            pos += 4;
        }
        else if (marker != 0)
        {
            // a registered format, named by an ANSI string: not a picture format drawn here
            return null;
        }
        int targetDeviceSize = readInt32(stream, pos);
        pos += 4;
        if (targetDeviceSize != 4)
        {
            pos += targetDeviceSize - 4;
        }
        int streamAspect = readInt32(stream, pos);
        // lindex, advf and the reserved value are not used
        int width = readInt32(stream, pos + 16);
        int height = readInt32(stream, pos + 20);
        int size = readInt32(stream, pos + 24);
        pos += 28;
        if (streamAspect != aspect)
        {
            return null;
        }
        if (size < 0 || pos + size > stream.length)
        {
            throw new IOException("Presentation data runs past the end of the stream");
        }
        byte[] data = new byte[size];
        System.arraycopy(stream, pos, data, 0, size);
        switch (format)
        {
        case CF_METAFILEPICT:
            TwipSize extent = width > 0 && height > 0
                ? new TwipSize(toTwips(width), toTwips(height)) : null;
            return WMFImage.createWithSize(data, 0, extent);
        case CF_DIB:
            return BitmapImage.fromBytes(data);
        case CF_ENHMETAFILE:
            return EMFImage.create(data, 0);
        default:
            return null;
        }
    }

    private static int toTwips(int himetric)
    {
        return (int) ((long) himetric * TWIPS_PER_INCH / HIMETRIC_PER_INCH);
    }

    private static int readInt32(byte[] bytes, int offset) throws IOException
    {
        if (offset < 0 || offset + 4 > bytes.length)
        {
            throw new IOException("Presentation stream too short");
        }
        return (bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8 | (bytes[offset + 2] & 0xff) << 16
            | (bytes[offset + 3] & 0xff) << 24;
    }
}
