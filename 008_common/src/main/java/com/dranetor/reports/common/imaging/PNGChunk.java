package com.dranetor.reports.common.imaging;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

abstract class PNGChunk
{
	abstract int getDataLength() throws PNGEncodeException;
	abstract byte[] getChunkData() throws PNGEncodeException;
	abstract String getChunkType();
	abstract boolean isCritical();
	/**
	 * This must be called before write, which rejects a chunk that has no info.
	 */
	final void setInfo( PNGInfo info ) throws PNGParameterException
	{
		if( info == null ) throw new PNGParameterException( this, PNGErrorCodes.nullParameter, "setInfo(PNGInfo)", "null parameter" );
		this.info = info;
	}
	/**
	 * Returns a new PNGInfo on every call, but the Image and Date objects inside it are shared.
	 */
	final PNGInfo getInfo() { return (PNGInfo)info.clone(); }
	/**
	 * Writes the length of the data, type of the chunk, chunk data
	 * and a CRC over the type and chunk data, to the OutputStream specified.
	 */
	final void write( OutputStream stream ) throws PNGEncodeException
	{
		if( info == null ) throw new PNGEncodeException( this, PNGErrorCodes.fileWriteError, "write()", "Unable to write; coding error; PNGInfo object not set with setPNGInfo()" );
		
		// getDataLength runs before getChunkData; PNGDataChunk compresses in getDataLength and
		// reuses that result in getChunkData.
		int dataLength = getDataLength(); if( dataLength < 0 ) throw new PNGEncodeException( this, PNGErrorCodes.faultyChunk, "write(OutputStream)", "chunk data length < 0" );
		byte[] dataLengthBytes = intToBytes( dataLength );
		String chunkType = getChunkType(); if( chunkType == null ) throw new PNGEncodeException( this, PNGErrorCodes.faultyChunk, "write(OutputStream)", "chunk type == null" );
		if( chunkType.length() != 4 ) throw new PNGEncodeException( this, PNGErrorCodes.faultyChunk, "write(OutputStream)", "chunk type string != 4 characters" );
		byte[] chunkTypeBytes = stringToBytes( chunkType );
		byte[] data = getChunkData(); if( data == null ) throw new PNGEncodeException( this, PNGErrorCodes.faultyChunk, "write(OutputStream)", "chunk data == null" );
		// The declared length must equal the payload size. For example, a tIME chunk with a null
		// date returns 0 bytes against a declared 7 and is rejected here.
		if( data.length != dataLength ) throw new PNGEncodeException( this, PNGErrorCodes.faultyChunk, "write(OutputStream)", "chunk data array length != getDataLength() value" );
		
		// The CRC covers the type and data only, not the length field.
		CRC32 crc = new CRC32();
		crc.update( chunkTypeBytes );
		crc.update( data );
		// getValue holds 32 bits in a long; the int cast keeps them, so 0xFFFFFFFFL becomes -1 and
		// is written as FF FF FF FF.
		byte[] crcValue = intToBytes( (int)crc.getValue() );
			
		// Reached only after every check has passed; an IOException partway through can still
		// leave a partial chunk on the stream.
		try
		{
			stream.write( dataLengthBytes );
			stream.write( chunkTypeBytes );
			stream.write( data );
			stream.write( crcValue );
		}
		catch( IOException e ) { throw new PNGEncodeException( this, PNGErrorCodes.faultyChunk, "write(OutputStream)", "error writing to stream", e ); }
	}
	/**
	 * Converts an integer into it's 4 byte PNG ordered integer byte array representation.
	 */
	final byte[] intToBytes( int intToConvert )
	{
		int[] ints = new int[1]; ints[0] = intToConvert;
		return intArrayToBytes( ints );
	}
	/**
	 * Converts an integer array into it's 4 byte PNG ordered integer byte array representation.
	 */
	final byte[] intArrayToBytes( int[] intsToConvert )
	{
		int length = intsToConvert.length; byte[] bytes = new byte[length * 4];
		packInts( intsToConvert, 0, length, bytes, 0, false ); return bytes;
	}
	/**
	 * Packs the input integers into the byte array, four bytes each. By default the bytes are in big endian
	 * order, as PNG requires; with alternateOrder = true the lower three bytes come first in big endian order,
	 * followed by the highest byte.
	 */
	final void packInts( int[] intsToConvert, int intsOffset, int intsLength, byte[] bytes, int bytesOffset, boolean alternateOrder )
	{
		// For 0x11223344 this produces 22 33 44 11.
		if( alternateOrder )
		{
			for( int i = 0; i < intsLength; i++ )
			{
				bytes[bytesOffset + (i*4) + 0] = (byte)( intsToConvert[intsOffset + i] >> 16 );
				bytes[bytesOffset + (i*4) + 1] = (byte)( intsToConvert[intsOffset + i] >> 8 );
				bytes[bytesOffset + (i*4) + 2] = (byte)( intsToConvert[intsOffset + i] >> 00 );
				bytes[bytesOffset + (i*4) + 3] = (byte)( intsToConvert[intsOffset + i] >> 24 );
			}
		}
		else
		{
			// Big-endian order: 0x11223344 produces 11 22 33 44.
			for( int i = 0; i < intsLength; i++ )
				for( int j = 3; j > -1; j-- )
					bytes[bytesOffset + ( i * 4 ) + ( 3 - j )] = (byte)( intsToConvert[intsOffset + i] >> ( j * 8 ) );
		}
	}
	/**
	 * Converts a String into a byte array, one character per array element.
	 */
	final byte[] stringToBytes( String stringToConvert )
	{
		// Null gives an empty array. Each char keeps only its low byte, so only chars up to 0xFF
		// survive unchanged.
		if( stringToConvert == null ) return new byte[0];
		char[] chars = stringToConvert.toCharArray(); int charArrayLength = stringToConvert.length();
		byte[] bytes = new byte[charArrayLength]; for( int i = 0; i < charArrayLength; i++ ) bytes[i] = (byte)chars[i];
		return bytes;
	}
	private PNGInfo info;
}
