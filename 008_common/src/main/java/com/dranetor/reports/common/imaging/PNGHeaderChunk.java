/*
 * Builds the 13-byte IHDR chunk: width and height as big-endian 4-byte values at offsets 0 and 4,
 * followed by one byte each for bit depth, color type, compression, filter and interlace.
 */
package com.dranetor.reports.common.imaging;

class PNGHeaderChunk extends PNGChunk
{
	/**
	 * Must equal the array length returned below, because write rejects the chunk otherwise.
	 */
	int getDataLength() { return 13; }
	
	String getChunkType() { return "IHDR"; }
	
	byte[] getChunkData()
	{
		byte[] out =  new byte[13];
		PNGInfo info 			= getInfo();
		byte[] width			= intToBytes( info.getWidth() );
		byte[] height			= intToBytes( info.getHeight() );
		
		System.arraycopy( width, 0, out, 0, 4 );
		System.arraycopy( height, 0, out, 4, 4 );
		out[8]					= info.getBitDepth();
		out[9]					= info.getColorType();
		out[10]					= info.getCompressionMethod();
		out[11]					= info.getFilterMethod();
		out[12]					= info.getInterlaceMethod();
		return out;
	}
	
	boolean isCritical() { return true; }
}
