/*
 * Supplies the empty IEND chunk that ends the file; it is marked critical, so a failure to write
 * it aborts encoding.
 */
package com.dranetor.reports.common.imaging;

class PNGEndChunk extends PNGChunk
{
	int getDataLength() { return 0; }
	String getChunkType() { return "IEND"; }
	byte[] getChunkData() { return new byte[0]; }
	boolean isCritical() { return true; }
}
