/*
 * Builds the IDAT chunk. It first checks that the PNGInfo settings are the single combination this
 * encoder supports, then runs PngImageWriter over the image into a DeflaterOutputStream backed by
 * an in-memory buffer. The deflated bytes are cached in a field that getDataLength refreshes and
 * getChunkData reuses, so the length and the data that write compares come from the same
 * compression.
 */
package com.dranetor.reports.common.imaging;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

class PNGDataChunk extends PNGChunk
{
	/**
	 * Stays null until compressData first runs. getChunkData relies on this to compress only when
	 * getDataLength has not yet been called.
	 */
	private byte[] compressedData;
	
	/**
	 * Compresses on every call and caches the result. write calls this first, so getChunkData
	 * then reuses the cache and the image is compressed once per write.
	 */
	int getDataLength() throws PNGEncodeException
	{
		compressData();
		return compressedData.length;
	}
	
	String getChunkType() { return "IDAT"; }
	
	byte[] getChunkData() throws PNGEncodeException
	{
		if( compressedData == null ) compressData();
		return compressedData;
	}
	
	boolean isCritical() { return true; }
	
	private void compressData() throws PNGEncodeException
	{
		PNGInfo info = getInfo();
		// Any other filter, compression, color type or interlace value fails with
		// unsupportedFormat; because IDAT is critical, the failure stops encoding.
		if( info.getFilterMethod() != PNGInfo.filterAdaptive ) throw new PNGEncodeException( this, PNGErrorCodes.unsupportedFormat, "compressData()", "unknown PNG filter type specified" );
		if( info.getCompressionMethod() != PNGInfo.compressionDeflate ) throw new PNGEncodeException( this, PNGErrorCodes.unsupportedFormat, "compressData()", "unknown PNG compression type specified" );
		if( info.getColorType() != PNGInfo.colorTypeRgba ) throw new PNGEncodeException( this, PNGErrorCodes.unsupportedFormat, "compressData()", "color type specified is not standard java color type: 8 bps RGB with alpha channel" );
		if( info.getInterlaceMethod() != PNGInfo.interlaceNone ) throw new PNGEncodeException( this, PNGErrorCodes.unsupportedFormat, "compressData()", "interlacing value other than NO_INTERLACING specified; this encoder does not interlace image data" );
		final ByteArrayOutputStream baos = new ByteArrayOutputStream(20480);
		Image image = info.getImage();
		DeflaterOutputStream dos = new DeflaterOutputStream( baos );
		try
		{
			new PngImageWriter(image, dos).encode();
			// finish pushes the remaining deflated bytes into the buffer; without it, toByteArray
			// would miss the end of the compressed stream.
			dos.finish();
		}
		catch( IOException e )
		{ throw new PNGEncodeException( this, PNGErrorCodes.unknownError, "compressData()", e.getLocalizedMessage() ); }
		finally
		{
			// Close errors are ignored so that they neither hide an exception thrown in the try
			// block nor fail a compression that has already finished.
			try { dos.close(); } catch( IOException e ) { }
		}
		compressedData = baos.toByteArray();
	}
	
}
