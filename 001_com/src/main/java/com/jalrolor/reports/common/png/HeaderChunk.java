package com.jalrolor.reports.common.png;

/**
 * Writes the PNG IHDR chunk.
 */
class HeaderChunk extends PNGChunk {

    /**
     * @see PNGChunk#getDataLength
     */
    int getDataLength() {
        // Width 4 + height 4 + bit depth, color type, compression, filter and interlace at one
        // byte each = 13.
        return 13; // 2 ints + 5 bytes
    }

    /**
     * @see PNGChunk#getType
     */
    String getType() {
        return "IHDR";
    }

    /**
     * @see PNGChunk#getData
     */
    byte[] getData() {

        int len = 13;
        byte[] data = new byte[len];

        PNGInfo info = getInfo();

        // generate the logical pieces
        byte[] width = intToBytes(info.getWidth());
        // Width and height are big-endian, as IHDR stores them.
        byte[] height = intToBytes(info.getHeight());

        // copy them into the data array
        System.arraycopy(width, 0, data, 0, 4);
        System.arraycopy(height, 0, data, 4, 4);

        // IHDR fixes the order of these five bytes.
        data[8] = info.getBitDepth();
        data[9] = info.getColorType();
        data[10] = info.getCompression();
        data[11] = info.getFilter();
        data[12] = info.getInterlace();

        return data;
    }

    /**
     * @see PNGChunk#isCritical
     */
    boolean isCritical() {
        return true;
    }
}
