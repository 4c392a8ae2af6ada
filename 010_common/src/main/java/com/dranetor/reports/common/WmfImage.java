/*
 * Builds report images from Windows Metafile bytes: the static methods detect and load a Metafile
 * starting at an offset into a byte array. The private constructor hands it to MetafileImage with
 * the WMF format and the three formats in SUPPORTED_KINDS.
 */
package com.dranetor.reports.common;

import com.dranetor.MetafileRenderer.Metafile;
import com.dranetor.reports.common.format.ImageFormat;

public class WmfImage extends MetafileImage
{
    private static final ImageFormat[] SUPPORTED_KINDS;
    
    public static boolean isWmf(final byte[] data, final int offset) {
        // Checks the bytes from offset to the end of the array.
        return Metafile.isWMF(data, offset, data.length - offset);
    }
    
    public static ReportImage tryLoadWmf(final byte[] data, final int offset) {
        return createWmfImage(data, offset, null);
    }
    
    public static ReportImage createWmfImage(final byte[] data, final int offset, final PageSize pageSize) {
        if (MetafileImage.dumpFiles) {
            MetafileImage.dumpToFile(data, offset, "wmf");
        }
        // A failed load returns null instead of throwing, and tryLoadWmf passes that on with no
        // page size.
        final Metafile metafile = MetafileImage.loadMetafile(data, offset);
        if (metafile == null) {
            return null;
        }
        return new WmfImage(metafile, pageSize);
    }
    
    private WmfImage(final Metafile metafile, final PageSize pageSize) {
        super(ImageFormat.WMF, metafile, pageSize, WmfImage.SUPPORTED_KINDS);
    }
    
    static {
        SUPPORTED_KINDS = new ImageFormat[] { ImageFormat.WMF, ImageFormat.JPEG, ImageFormat.DIB };
    }
}
