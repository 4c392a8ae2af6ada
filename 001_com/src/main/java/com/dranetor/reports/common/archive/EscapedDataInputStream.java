package com.dranetor.reports.common.archive;

import com.jalrolor.reports.common.archive.DummyDecryptionInputStream;

import static com.dranetor.reports.common.archive.EscapedDataOutputStream.COLLECTION_MARK;
import static com.dranetor.reports.common.archive.EscapedDataOutputStream.COMPRESS_MARK;
import static com.dranetor.reports.common.archive.EscapedDataOutputStream.ENCRYPT_MARK;
import static com.dranetor.reports.common.archive.EscapedDataOutputStream.END_MARK;
import static com.dranetor.reports.common.archive.EscapedDataOutputStream.ESCAPE;
import static com.dranetor.reports.common.archive.EscapedDataOutputStream.SCHEMA_MARK;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * An input stream for loading escaped bytes from a 
 * EscapedDataOutputStream.
 */
class EscapedDataInputStream extends DataInputStream
{
	/**
	 *  InputStream that unescapes and looks for markers
	 */
	private class UnescapingInputStream extends InputStream
	{
		InputStream source = null;
	
		UnescapingInputStream(InputStream input)
		{
			source = input;
		}
	
		@Override
		public int available()
			throws IOException
		{
			// if the source stream has at least one byte available
			// then we have at least one byte available from this
			// stream
			return source.available() == 0 ? 0 : 1;
		}
	
		@Override
		public void close() 
			throws IOException
		{
			source.close();
		}

		/**
		 * Read next byte from source, without interpreting or unescaping
		 *
		 * @return next byte
		 * @throws IOException	if problem occurs
		 */
		int readRaw() 
			throws IOException
		{
			// Marker scanning needs the raw byte, since read() would swallow the escape and reject
			// unknown markers.
			return source.read();
		}
		
		@Override
		public int read() 
			throws IOException
		{
			int oneByte = source.read();
			
			if(oneByte == ESCAPE)
			{
				// A marker switches the layer and then reads again, so markers never reach the
				// caller as data.
				oneByte = source.read();
				
				switch (oneByte)
				{
					case ESCAPE:
						return oneByte;

					case ENCRYPT_MARK:
						// all input now is encrypted
						enableDecryption();
						return read();

					case COMPRESS_MARK:
						// all input now is compressed
						enableDecompression();
						return read();

					default:
					break;
				}
	
				// all other escape bytes are illegal. And a trailing ESCAPE
				// is also illegal. All illegal bytes generate EOF.
				throw new EOFException();
			}
	
			return oneByte;
		}
	
        /**
		 * Enable decompression when we've read a special byte indicating that
		 * the next byte read from this stream should be decompressed.
		 */
		void enableDecompression()
			throws IOException
		{
			// The new layer wraps the current source, so later escape bytes are read from inflated
			// data, mirroring the writer.
			source = new InflaterInputStream(source);
		}


        /**
		 * Enable decryption when we've read a special byte indicating that
		 * the next byte read from this stream should be decrypted.
		 */
		void enableDecryption()
			throws IOException
		{
			source = new DummyDecryptionInputStream(source);
		}

	}
	
	/**
	 * Most of the work of translating the incoming bytes is
	 * done by UnescapingInputStream, but we keep a reference
	 * to it so we can read the raw marker bytes.
	 */
	UnescapingInputStream unescaper = null;
	
	/**
	 * Construct an input stream with the standard unescaping behavior
	 */
	EscapedDataInputStream(InputStream wrapped)
	{
		// DataInputStream needs its source at construction, but the unescaper is created
		// afterwards, so null is passed and the field is set after.
		super(null);
		unescaper = new UnescapingInputStream(wrapped);
		
		in = unescaper;
	}
	
	/**
	 * Read an escape byte followed by the schema marker.
	 * @return true if the marker is schema marker, false if no marker.
	 */
	boolean readSchemaMarker()
		throws IOException
	{
		int oneByte = unescaper.readRaw();
		
		// A byte that is not a backslash has already been consumed; returning false does not push
		// it back.
		if (oneByte != ESCAPE)
			return false;
		
		oneByte = unescaper.readRaw();
	
		// if we encounter a compression marker, enable decompression and read
		// the schema marker again, now decompressed
		if(oneByte == COMPRESS_MARK)
		{
			enableDecompression();
			// The writer places a compress or encrypt marker before the record marker, so the
			// switch is made and the real marker is read from the new layer.
			return readSchemaMarker();
		}

        // if we encounter an encryption marker, enable decryption and read
		// the schema marker again, now decrypted
		if(oneByte == ENCRYPT_MARK)
		{
			enableDecryption();
			return readSchemaMarker();
		}

		// Any other marker code after the escape is consumed and reported simply as false.
		return oneByte == SCHEMA_MARK;
	}
	
	/**
	 * Read an escape byte followed by the collection marker.
	 * @return true if the marker is collection marker, false if no marker.
	 */
	boolean readCollectionMarker()
		throws IOException
	{
		int oneByte = unescaper.readRaw();
		
		if (oneByte != ESCAPE)
			return false;
		
		oneByte = unescaper.readRaw();
	
		// if we encounter a compression marker, enable decompression and read
		// the collection marker again, now decompressed
		if(oneByte == COMPRESS_MARK)
		{
			enableDecompression();
			return readCollectionMarker();
		}

		// if we encounter an encryption marker, enable decryption and read
		// the collection marker again, now decrypted
		if(oneByte == ENCRYPT_MARK)
		{
			enableDecryption();
			return readCollectionMarker();
		}

		return oneByte == COLLECTION_MARK;
	}
	
	/**
	 * Skips nested records and collections up to the end marker
	 * of the current one.
	 */
	void skipToEndMarker() 
		throws IOException
	{
		// Depth starts at 1 for the record already open. Every schema or collection marker opens
		// one more level, and each end marker closes one.
		int nRecordDepth = 1;
	
		while(true)
		{
			int oneByte = unescaper.readRaw();

			if(oneByte == -1)
				throw new EOFException();
			
			// Escape pairs are read together, so a doubled backslash in the data is consumed as
			// one pair and never mistaken for the start of a marker.
			if(oneByte != ESCAPE)
				continue;
	
			oneByte = unescaper.readRaw();
			
			// Any other code after an escape, including a doubled backslash, is ignored here.
			switch(oneByte)
			{
				case -1:
					throw new EOFException();

				case COLLECTION_MARK:
				case SCHEMA_MARK:
					nRecordDepth++;
				break;

				case END_MARK:
					nRecordDepth--;
		
					if(nRecordDepth == 0)
						return;
				break;

        		case COMPRESS_MARK:
                    // enable decompression and continue
                    enableDecompression();
                    continue;

                case ENCRYPT_MARK:
                    // enable decryption and continue
                    enableDecryption();
                    continue;
			}
		}
	}
	
	/**
	 * Enable decompression when we've read a special byte indicating that
	 * the next byte read from this stream should be decompressed.
	 */
	void enableDecompression()
		throws IOException
	{
		unescaper.enableDecompression();
	}


    /**
	 * Enable decryption when we've read a special byte indicating that
	 * the next byte read from this stream should be decrypted.
	 */
	void enableDecryption()
		throws IOException
	{
		unescaper.enableDecryption();
	}
}
