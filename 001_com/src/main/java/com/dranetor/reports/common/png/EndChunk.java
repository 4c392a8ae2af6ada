/*
 * Supplies the critical IEND chunk, which carries no data; PNGChunk.write adds its length, type
 * and CRC.
 */
package com.dranetor.reports.common.png;

/**
 * <code>IEND</code> PNG chunk concrete class.
 */
class EndChunk extends PNGChunk {
    EndChunk() {}

    @Override
    int dataLength() {
        // Must match the empty array from buildData, or write rejects the chunk.
        return 0;
    }

    @Override
    String chunkType() {
        return "IEND";
    }

    @Override
    byte[] buildData() {
        return new byte[]{};
    }

    @Override
    boolean isCritical() {
        return true;
    }

}
