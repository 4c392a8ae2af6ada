package com.dranetor.PNGEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

/**
 * Simple container for storing PNG chunks. These are handy because the
 * chunk length must be known before the actual data is written.
 */
class PngChunk
{
	public static final String IHDR_TYPE = "IHDR";
	public static final String PLTE_TYPE = "PLTE";
	public static final String TRNS_TYPE = "tRNS";
	public static final String IDAT_TYPE = "IDAT";
	public static final String IEND_TYPE = "IEND";

	private ByteArrayOutputStream data;
	private String type;

	PngChunk( String type )
	{
		this.type = type;
		if ( this.type == null || this.type.length() != 4 )
		{
			throw new IllegalArgumentException( "Invalid PNG chunk type: " + this.type );
		}

		data = new ByteArrayOutputStream( 1024 );
	}

	void writeInt( int x )
	{
		data.write( intToBytes( x ), 0, 4 );
	}

	void appendInt( int x )
	{
		writeInt( x );
	}

	void writeShort( short x )
	{
		data.write( shortToBytes( x ), 0, 2 );
	}

	void appendShort( int x )
	{
		writeShort( (short) x );
	}

	void writeByte( byte x )
	{
		data.write( x );
	}

	void appendByte( int x )
	{
		writeByte( (byte) x );
	}

	void writeBytes( byte[] x )
	{
		data.write( x, 0, x.length );
	}

	/**
	 * @return the ByteArrayOutputStream containing the PNG chunk data
	 */
	ByteArrayOutputStream getData()
	{
		return data;
	}

	/**
	 * Write the chunk to the specified OutputStream
	 * 
	 * @param out the destination OutputStream for the chunk
	 * @exception IOException if an IO error occurs
	 */
	void writeTo( OutputStream out ) throws IOException
	{
		CRC32 crc = new CRC32();
		byte[] bytes = data.toByteArray();
		out.write( intToBytes( bytes.length ) );

		for ( int i = 0; i < 4; i++ )
		{
			crc.update( type.charAt( i ) );
			out.write( type.charAt( i ) );
		}

		crc.update( bytes );
		out.write( bytes );
		out.write( intToBytes( (int) crc.getValue() ) );
	}

	private byte[] intBytes = new byte[4];
	private byte[] shortBytes = new byte[2];


	private byte[] intToBytes( int value )
	{
		intBytes[0] = (byte) ( ( value & 0xff000000 ) >>> 24 );
		intBytes[1] = (byte) ( ( value & 0x00ff0000 ) >>> 16 );
		intBytes[2] = (byte) ( ( value & 0x0000ff00 ) >>> 8 );
		intBytes[3] = (byte) ( value & 0x000000ff );
		return intBytes;
	}

	private byte[] shortToBytes( short number )
	{
		shortBytes[0] = (byte) ( ( number & 0xff00 ) >>> 8 );
		shortBytes[1] = (byte) ( number & 0xff );
		return shortBytes;
	}

	void close()
	{
		try
		{
			data.close();
		}
		catch (IOException ioEx)
		{
			//ignore
		}
		data = null;
	}
}
