package com.jalrolor.reports.common.png;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes the compressed image data as a PNG IDAT chunk.
 */
class DataChunk extends PNGChunk {

    /**
     * Stores the compressed image data so it can be written out after its
     * length is determined.
     */
    private byte[] imageData;

    /**
     * @see PNGChunk#getDataLength
     */
    int getDataLength() throws PNGException {
        // compress the data in order to know its length
        compressData();
        // Compressing here lets write's length check see the real size, and getData then reuses
        // imageData. Each call compresses again.
        return imageData.length;
    }

    /**
     * @see PNGChunk#getType
     */
    String getType() {
        return "IDAT";
    }

    /**
     * @see PNGChunk#getData
     */
    byte[] getData() throws PNGException {

        // compress on demand if getDataLength was not called first
        if (imageData == null) {
            compressData();
        }

        return imageData;
    }

    /**
     * @see PNGChunk#isCritical
     */
    boolean isCritical() {
        return true;
    }

    /**
     * Compresses the image data.
     */
    private void compressData() throws PNGException {

        // Only unfiltered, deflated, 8-bit RGBA without interlacing is accepted, the layout
        // PNGDataWriter produces. Anything else is rejected before any pixels are produced.
        PNGInfo info = getInfo();

        // only support default filter
        if (info.getFilter() != PNGInfo.FILTER_NONE) {
            throw new PNGException(this, PNGErrorCodes.UNSUPPORTED_FORMAT, "compressData()",
                    "unknown PNG filter type specified");
        }

        // only support zlib deflate compression
        if (info.getCompression() != PNGInfo.COMPRESSION_DEFLATE) {
            throw new PNGException(this, PNGErrorCodes.UNSUPPORTED_FORMAT, "compressData()",
                    "unknown PNG compression type specified");
        }

        // only support 8bpc RGB with alpha channel
        if (info.getColorType() != PNGInfo.COLOR_TYPE_RGBA) {
            throw new PNGException(this, PNGErrorCodes.UNSUPPORTED_FORMAT, "compressData()",
                    "color type specified is not standard java color type: 8 bps RGB with alpha channel");
        }

        // don't support interlacing
        if (info.getInterlace() != PNGInfo.INTERLACE_NONE) {
            throw new PNGException(
                    this,
                    PNGErrorCodes.UNSUPPORTED_FORMAT,
                    "compressData()",
                    "interlacing value other than NO_INTERLACING specified; this encoder does not interlace image data");
        }

        // Only an initial capacity. The stream grows as needed.
        ByteArrayOutputStream imageDataOut = new ByteArrayOutputStream(20480);

        Image img = info.getImage();

        DeflaterOutputStream deflater = new DeflaterOutputStream(imageDataOut);
        PNGDataWriter dwriter = new PNGDataWriter(img, deflater);

        try {
            // Blocks until the producer has delivered the whole image.
            dwriter.produceRows();
            // complete the deflate stream before taking its bytes
            deflater.finish();
            // The bytes are taken only after finish, so the zlib trailer is included.
            imageData = imageDataOut.toByteArray();
        } catch (IOException ioe) {
            // Only the message is kept. The IOException is not nested.
            throw new PNGException(this, PNGErrorCodes.INTERNAL_ERROR, "compressData()", ioe.getLocalizedMessage());
        } finally {
            try {
                // Runs on success and failure alike, releasing the Deflater.
                deflater.close();
            } catch (IOException e) {
                throw new PNGException(this, PNGErrorCodes.INTERNAL_ERROR, "compressData()", e.getLocalizedMessage());
            }
        }
    }
}
