package com.dranetor.reports.common.png;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

/**
 * Critical <code>IDAT</code> PNG chunk which holds the compressed image data
 * read in from the <code>Image</code> object.
 * There is only one data chunk written out per .png file.
 * <p>
 * As an implementation detail of this class, once the bytes are compressed
 * and written to our buffer, we keep those bytes for the <code>buildData()</code> call.
 * </p>
 */
class DataChunk extends PNGChunk {

    private byte[] data;

    DataChunk() {}

    @Override
    int dataLength() throws PNGException {
        // Compresses again on every call and replaces data. With write calling this first,
        // buildData reuses the result.
        compressData();
        // Only reached when compressData succeeded; any failure throws before this, so data is
        // never null here.
        return this.data.length;
    }

    @Override
    String chunkType() {
        return "IDAT";
    }


    @Override
    byte[] buildData() throws PNGException {
        if (this.data == null) {
            compressData();
        }
        return this.data;
    }

    @Override
    boolean isCritical() {
        return true;
    }

    /**
     * Checks that the format in the PNGInfo object is supported, then reads the
     * pixels of the image through a <code>PNGDataWriter</code> into a
     * <code>DeflaterOutputStream</code> and keeps the compressed bytes.
     *
     * @see DeflaterOutputStream
     * @see #buildData()
     */
    private void compressData() throws PNGException {
        PNGInfo info = getInfo();

        // Supports only what PNGDataWriter writes: 8-bit RGBA, filter 0, no interlacing and
        // deflate.
        if (info.getFilter() != PNGInfo.FILTER_NONE) {
            throw new PNGException(this, PNGErrorCodes.UNSUPPORTED_FORMAT, "compressData()",
                                   "unknown PNG filter type specified");
        }
        if (info.getCompression() != PNGInfo.COMPRESSION_DEFLATE) {
            throw new PNGException(this, PNGErrorCodes.UNSUPPORTED_FORMAT, "compressData()",
                                   "unknown PNG compression type specified");
        }

        if (info.getColorType() != PNGInfo.COLOR_TYPE_RGBA) {
            throw new PNGException(this, PNGErrorCodes.UNSUPPORTED_FORMAT, "compressData()",
                                   "color type specified is not standard java color type: "
                                   + "8 bps RGB with alpha channel");
        }

        if (info.getInterlace() != PNGInfo.INTERLACE_NONE) {
            throw new PNGException(this, PNGErrorCodes.UNSUPPORTED_FORMAT, "compressData()",
                                   "interlacing value other than NO_INTERLACING specified; "
                                   + "this encoder does not interlace image data");
        }

        ByteArrayOutputStream result = new ByteArrayOutputStream(20480);

        Image img = info.getImage();

        // The zlib-wrapped deflate stream that PNG IDAT data requires.
        DeflaterOutputStream output = new DeflaterOutputStream(result);
        PNGDataWriter imageDataOne = new PNGDataWriter(img, output);

        try {
            imageDataOne.produce();
            // complete the compressed stream before taking its bytes
            output.finish();
            this.data = result.toByteArray();

        } catch (IOException ioe) {
            // The original IOException is reduced to its message and not nested, so the encoder's
            // IOException check does not see it. Because this chunk is critical, encoding stops
            // anyway.
            throw new PNGException(this, PNGErrorCodes.INTERNAL_ERROR, "compressData()",
                                       ioe.getLocalizedMessage());
        } finally {
            try {
                output.close();
            } catch (IOException ioe) {
                // A throw from finally replaces any exception already on its way out of the try.
                throw new PNGException(this, PNGErrorCodes.INTERNAL_ERROR, "compressData()",
                                   ioe.getLocalizedMessage());
            }
        }


    }



}
