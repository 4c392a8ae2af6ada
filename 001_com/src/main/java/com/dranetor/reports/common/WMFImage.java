/*
 * Wraps WMF metafile bytes as an ICrystalImage through MetafileImage. isWmf checks the bytes from
 * offset to the end of the array. create and createWithSize build an image, where size may be
 * null. replaceWindowRecords builds another image from bytes whose window and viewport records
 * Metafile has rewritten.
 */
package com.dranetor.reports.common;

import com.dranetor.MetafileRenderer.Metafile;
import com.dranetor.reports.common.enums.ImageFormat;

import java.awt.Rectangle;
import java.io.IOException;

public class WMFImage extends MetafileImage 
{
    
    public static boolean isWmf(byte[] data, int offset)
    {
        return Metafile.isWMF(data, offset, data.length-offset);
    }
    
    
    public static ICrystalImage create(byte[] data, int offset)
    {
        return createWithSize(data, offset, null);
    }

    
    /**
     * When the inherited dumpEnabled flag is set, the bytes are first written out through
     * dumpToFile with the "wmf" tag.
     */
    public static ICrystalImage createWithSize(byte[] data, int offset, TwipSize size) {
        if (dumpEnabled) {
            dumpToFile(data, offset, "wmf");
        }
        return new WMFImage(data, offset, size);
    }

    private static final ImageFormat[] supportedFormats =
        new ImageFormat[] { 
            ImageFormat.WMF,
            ImageFormat.DIB,
            ImageFormat.JPEG,
            ImageFormat.PNG
        };
         
    private WMFImage(byte[] bytes, int offset, TwipSize size)
    {
        super(ImageFormat.WMF, bytes, offset, size, supportedFormats);
    }

    
    /**
     * Returns a separate WMFImage built from offset 0 of the rewritten bytes, with no explicit
     * size. Callers must handle a null result.
     */
    public WMFImage replaceWindowRecords(Rectangle newViewport, Rectangle newWindow)
    {
        byte[] bytes;

        try {
            // get existing metafile bytes
            byte[] metafileBytes = getMetafileData();
                bytes = Metafile.ReplaceWindowRecords(metafileBytes, newViewport,
                                                      newWindow);
        }
        catch(IOException ex) {
            // the metafile data could not be processed; return null
            bytes = null;
        }

        WMFImage retval = null;
        if (bytes != null) {
            retval = new WMFImage(bytes, 0, null);
        }

        return retval;
    }
}
