/*
 * Builds the 13-byte critical IHDR chunk from a clone of the shared PNGInfo: width and height as
 * 4-byte big-endian values, then five single-byte format fields.
 */
package com.dranetor.reports.common.png;

/**
 * <code>IHDR</code> PNG chunk concrete class.
 */
class HeaderChunk extends PNGChunk {
    HeaderChunk() {}

    @Override
    int dataLength() {
        return 13;
    }

    @Override
    String chunkType() {
        return "IHDR";
    }

    @Override
    byte[] buildData() {
        byte[] result = new byte[13];
        PNGInfo info = getInfo();

        // For example, a width of 640 packs to the bytes 0, 0, 2, 128.
        byte[] bytes1 = intBytes(info.getWidth());
        byte[] bytes2 = intBytes(info.getHeight());

        System.arraycopy(bytes1, 0, result, 0, 4);
        System.arraycopy(bytes2, 0, result, 4, 4);

        // With the encoder's default settings, bytes 8 to 12 are 8, 6, 0, 0, 0.
        result[8]  = info.getBitDepth();
        result[9]  = info.getColorType();
        result[10] = info.getCompression();
        result[11] = info.getFilter();
        result[12] = info.getInterlace();
        return result;
    }

    @Override
    boolean isCritical() {
        return true;
    }

}
