package com.jalrolor.reports.common.png;

/**
 * Writes the empty PNG IEND chunk.
 */
class EndChunk extends PNGChunk {

    /**
     * @see PNGChunk#getDataLength
     */
    int getDataLength() {
        // IEND has no data. write still emits length, type and CRC, 12 bytes in all.
        return 0;
    }

    /**
     * @see PNGChunk#getType
     */
    String getType() {
        return "IEND";
    }

    /**
     * @see PNGChunk#getData
     */
    byte[] getData() {
        return new byte[0];
    }

    /**
     * @see PNGChunk#isCritical
     */
    boolean isCritical() {
        return true;
    }
}
