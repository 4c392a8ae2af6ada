package com.dranetor.reports.common.imaging;

import java.awt.Image;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;

/**
 * The PNGEncoder outputs an java.awt.Image object to 8 bits per sample RGB with alpha channel.
 *
 */
public class PNGEncoder2
{
    /**
     * Fixed 8-byte PNG signature, written before any chunk.
     */
    private static final byte[]		signature 	= { (byte)0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A };
    /**
     * Static, so this order (header, time, text, data, end) is shared by every encoder in the JVM.
     */
    private static Class[] 		chunkTypes 	=
    {
    	PNGHeaderChunk.class,
        PNGTimeChunk.class,
        PNGTextChunk.class,
        PNGDataChunk.class,
        PNGEndChunk.class
    };
    private Image		        image;
    private String				text;
    private PNGInfo 			info;
	private OutputStream 		stream;
	private PrintStream 		log;
	
	/**
	 * True only when this encoder opened the file itself; a stream the caller supplies is never
	 * closed here.
	 */
	private boolean closeStream = false;

    /**
     * Creates an encoder that encodes the specified image and writes the
     * encoded data to the specified file.
     */
	public PNGEncoder2( Image image, File file ) throws PNGParameterException { this( image, file, null ); }	
	/**
	 * Creates an encoder that encodes the specified image and writes the
	 * encoded data to the specified file.<p>
	 * The monitor specifies a PrintStream to which log messages will be
	 * written, or null.
	 */
	public PNGEncoder2( Image image, File file, PrintStream monitor ) throws PNGParameterException
	{
		if( image == null )
			throw new PNGParameterException( this, PNGErrorCodes.nullParameter, "PNGEncoder(Image, File, PrintStream)", "null Image parameter" );
		if( file == null )
			throw new PNGParameterException( this, PNGErrorCodes.nullParameter, "PNGEncoder(Image, File, PrintStream)", "null File parameter" );
			
		log 			= monitor;
		this.image 		= image;
		// If the file cannot be opened for writing, the IOException is wrapped as invalidFile and
		// construction fails.
		try
		{ stream = new FileOutputStream( file ); }
		catch( IOException e )
		{ throw new PNGParameterException( this, PNGErrorCodes.invalidFile, "PNGEncoder(Image, File, PrintStream)", "Invalid File parameter", e ); }
		closeStream		= true;
	}
    /**
     * Creates an encoder that encodes the specified image and writes the
     * encoded data to the specified output stream.
     *
     */
	public PNGEncoder2( Image image, OutputStream stream ) throws PNGParameterException { this( image, stream, null ); }
    /**
     * Creates an encoder that encodes the specified image and writes the
     * encoded data to the specified output stream.<p>
	 * The monitor specifies a PrintStream to which log messages will be
     * written, or null.
     *
     */
	public PNGEncoder2( Image image, OutputStream stream, PrintStream monitor ) throws PNGParameterException
	{
		if( image == null )
			throw new PNGParameterException( this, PNGErrorCodes.nullParameter, "PNGEncoder(Image, OutputStream, PrintStream)", "null Image parameter" );
		if( stream == null )
			throw new PNGParameterException( this, PNGErrorCodes.nullParameter, "PNGEncoder(Image, OutputStream, PrintStream)", "null OutputStream parameter" );
		this.image  = image;
		this.stream = stream;
		this.log    = monitor;
	}
	
	private PNGEncoder2() {}

	/**
	 * Sets the text associated with this .png image.
	 */
    public void setText( String text ) { this.text = text; }

	/**
	 * Sets the array of PNGChunk types that represent the chunks that shall be encoded into the PNG
	 * file and in the order in which they shall appear in the file.
	 */
	public void setChunkTypes( java.lang.Class[] types ) throws PNGParameterException
	{
		// Rules: the array is non-null and non-empty, has no null entries, and every entry derives
		// from PNGChunk. Each entry is also created with newInstance in encode2, so it needs an
		// accessible no-argument constructor.
		if( types == null )
			throw new PNGParameterException( this, PNGErrorCodes.nullParameter, "setPNGChunkTypes(Class[])", "null parameter" );
		int length = types.length; if( length == 0 ) throw new PNGParameterException( this, PNGErrorCodes.invalidParameter, "setPNGChunkTypes(Class[])", "array length == 0" );
		for( int i = 0; i < length; i++ )
		{
			if( types[i] == null ) throw new PNGParameterException( this, PNGErrorCodes.invalidParameter, "setPNGChunkTypes(Class[])", "index " + i + " in array is null" );
			if( !PNGChunk.class.isAssignableFrom( types[i] ) )
				throw new PNGParameterException( this, PNGErrorCodes.invalidParameter, "setPNGChunkTypes(Class[])", "index " + i + " in array is " + " of type " + types[i].getName() + "; must derive from PNGChunk" );
		}
		// This writes the static field, so the new order applies to all PNGEncoder2 instances,
		// including ones already created.
		PNGEncoder2.chunkTypes = types;
	}
	
    /**
     * Encodes the pixel data as PNG and writes this data on the OutputStream
     * specified in the constructor. The pixel data is read from the Image specified in the constructor.
     */
    public final void encode2() throws PNGEncodeException
    {
		// Zero in either dimension is rejected before anything is written to the stream.
		int width = image.getWidth( null ); int height = image.getHeight( null );
		if( width == 0 || height == 0 ) throw new PNGEncodeException( this, PNGErrorCodes.imageProcessingError, "encode()", "image width == 0 || image height == 0" );
			
		// The format is fixed: 8-bit RGBA, deflate, adaptive filter, no interlace. PNGDataChunk
		// refuses any other combination. The tIME chunk records the time encoding starts.
		info = new PNGInfo( image, width, height, text, new Date(), PNGInfo.bitDepth8, PNGInfo.colorTypeRgba, PNGInfo.compressionDeflate, PNGInfo.filterAdaptive, PNGInfo.interlaceNone );			
	
		try {
		// write PNG file signature; see PNG specification
		try{ stream.write( signature ); } catch( IOException e ) { throw new PNGEncodeException( this, PNGErrorCodes.fileWriteError, "encode()", "unable to write PNG file signature", e ); }
		// write chunks
		int numberOfChunks = chunkTypes.length;
		// This wrapper is never closed. Flushing it below pushes the data to the underlying
		// stream.
		DataOutputStream outStream = new DataOutputStream( stream );
		for( int i = 0; i < numberOfChunks; i++ )
		{
			PNGChunk chunk = null;
			// A fresh chunk is made on each pass, so per-chunk state such as PNGDataChunk's
			// compressed bytes never carries over between encodes.
			try{ chunk = (PNGChunk)chunkTypes[i].newInstance(); }
			catch( InstantiationException e ) { throw new PNGEncodeException( this, PNGErrorCodes.faultyChunk, "encode()", "error instantiating PNGChunk", e ); }
			catch( IllegalAccessException e ) { throw new PNGEncodeException( this, PNGErrorCodes.faultyChunk, "encode()", "error instantiating PNGChunk", e ); }
			// setInfo throws only on null, and info was set just above.
			try{ chunk.setInfo( info ); } catch( PNGParameterException e ) {}
			// Failures in critical chunks abort encoding, and so do failures caused by an
			// IOException. Other ancillary failures are logged and that chunk is skipped. write
			// emits nothing until all of its checks pass, so a chunk skipped for those reasons
			// leaves no partial bytes.
			try { chunk.write( outStream ); }
			catch( PNGEncodeException e ) { if( chunk.isCritical() ) throw e;
			else if( ( e.getNestedException() instanceof IOException ) ) throw e; else warn( "Error writing ancillary chunk; skipping chunk: " + chunk.getClass().getName() + "; Exception detail: " + e.getMessage() ); }
			catch( Exception e ) { throw new PNGEncodeException( this, PNGErrorCodes.unknownError, "encode()", "unknown Exception thrown when writing chunk", e ); }
		}
		// A flush failure is only logged; it does not fail the encode.
		try{ outStream.flush(); } catch( IOException e ) { warn( "Unable to flush() the .png stream; Exception detail: " + e.toString() ); }
		} finally {
		if( closeStream )
		{ try{ stream.close(); } catch( IOException e ) { warn( "Unable to close() the .png file output stream; Exception detail: " + e.toString() ); } }
		}
		return;
    }
    /**
     * Warnings are dropped when no monitor was given.
     */
    private void warn( String message ) { if( log != null ) { if( message == null ) message = "null"; log.println( getClass().getName() + ": Warning: " + message ); } }
}
