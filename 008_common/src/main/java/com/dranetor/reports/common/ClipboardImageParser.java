/*
 * Turns a framed byte stream into an image. The stream has a two-byte signature, then a
 * little-endian 16-bit start offset at bytes 2–3. At that offset sit an 8-byte block and a
 * length-prefixed type name. isRecognized and parse both read that offset and pick a reader from
 * the name, or from the compound-document signature. Each reader calls findDataOffset to step past
 * the name and its trailing fields to the payload, then hands the payload to BitmapImage, WMFImage
 * or POI. When a size check fails, the reader returns null instead of reading out of range.
 */
package com.dranetor.reports.common;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import com.dranetor.reports.common.assertions.Assert;

import java.io.IOException;
import java.io.InputStream;

public final class ClipboardImageParser
{
	/**
	 * The length and signature checks must come first, because readHeaderLength indexes bytes 2
	 * and 3 without any bound check; "Package" names also count as recognized.
	 */
	public static boolean isRecognized(byte[] stream)
	{
		if (stream.length < 4) return false;
		
		if (!hasHeaderSignature(stream)) return false;
		
		int offset = readHeaderLength(stream);
		
		return isPBrush(stream, offset) ||
			   isDib(stream, offset) || 
			   isMetafilePict(stream, offset) ||
			   isOleCompound(stream, offset) || 
			   isPackage(stream, offset);
	}
	
	/**
	 * Expects a stream that isRecognized has already accepted, since the array size and signature
	 * are not checked again here. The first test that matches chooses the reader, and null comes
	 * back when no test matches or that reader fails.
	 */
	public static ICrystalImage parse(byte[] stream)
	{
		int offset = readHeaderLength(stream);
		
		if (isPBrush(stream, offset)) return readPBrush(stream, offset);
		if (isDib(stream, offset)) return readDib(stream, offset);		
		if (isMetafilePict(stream, offset)) return readMetafilePict(stream, offset);
		if (isOleCompound(stream, offset)) return readOle(stream, offset);

		return null;
	}
	
	private static boolean isPBrush(byte[] stream, int offset)
	{
		// readStringAt returns "" for any stream too short for the name, so a malformed stream
		// simply fails to match instead of throwing.
		return readStringAt(stream, offset).compareToIgnoreCase("PBrush") == 0;
	}
	
	private static ICrystalImage readPBrush(byte[] stream, int offset)
	{
		int dataOffset = findDataOffset(stream, offset);
		if (dataOffset < 0) return null;
		
		return BitmapImage.fromBytesAt(stream, dataOffset);
	}
	
	private static boolean isDib(byte[] stream, int offset)
	{
		return readStringAt(stream, offset).compareToIgnoreCase("DIB") == 0;
	}
	
	private static boolean isPackage(byte[] stream, int offset)
	{
		return readStringAt(stream, offset).compareToIgnoreCase("Package") == 0;
	}
	
	private static ICrystalImage readDib(byte[] stream, int offset)
	{
		int dataOffset = findDataOffset(stream, offset);
		if (dataOffset < 0) return null;
		
		return BitmapImage.fromBytesAt(stream, dataOffset);
	}
	
	private static boolean isMetafilePict(byte[] stream, int offset)
	{
		return readStringAt(stream, offset).compareToIgnoreCase("METAFILEPICT") == 0;
	}
	
	private static ICrystalImage readMetafilePict(byte[] stream, int offset)
	{
		int dataOffset = findDataOffset(stream, offset);
		// The 8 bytes hold mapping mode, width, height and one further 16-bit field; the WMF data
		// begins right after them.
		if (dataOffset < 0 || stream.length - dataOffset < 8) return null;
		
		offset = dataOffset;
		int mapmode = readUInt16(stream, offset); offset += 2;
		int width = readUInt16(stream, offset); offset += 2;
        int height = readUInt16(stream, offset); offset += 2;
		// The fourth 16-bit field is skipped without being read.
		offset += 2;
		
		Assert.assertTrue(mapmode == 8, "Mapping mode expected to be MM_ANISOTROPIC");
		
		return WMFImage.createWithSize(stream, offset, new TwipSize(toTwips(width), toTwips(height)));
	}

	private static int toTwips(int value)
	{
		// The int product is divided as a double and rounded: 1000 gives 567, and 2 gives
		// 1134/1000.0 = 1.134, which rounds to 1. With 16-bit inputs the product stays well inside
		// int range.
		return (int) Math.round(value * 567 / 1000.0);
	}
	
	private static boolean isOleCompound(byte[] stream, int offset)
	{
		// Finds the payload with the same name-skipping rules, so for names other than DIB and
		// METAFILEPICT the zero integer and second string must be present.
		int dataOffset = findDataOffset(stream, offset);
		if (dataOffset < 0) return false;
		
		if (stream.length < dataOffset + 8) return false;
		
		// OLE compound document signature
		return stream[dataOffset+0] == (byte) 0xd0 && 
			   stream[dataOffset+1] == (byte) 0xcf && 
			   stream[dataOffset+2] == (byte) 0x11 && 
			   stream[dataOffset+3] == (byte) 0xe0 && 
			   stream[dataOffset+4] == (byte) 0xa1 && 
			   stream[dataOffset+5] == (byte) 0xb1 && 
			   stream[dataOffset+6] == (byte) 0x1a && 
		       stream[dataOffset+7] == (byte) 0xe1;
	}
	
	private static ICrystalImage readOle(byte[] stream, int offset)
	{
		int dataOffset = findDataOffset(stream, offset);
		
		if (dataOffset < 0) return null;
		
		// there's a 4 byte footer on the OLE chunk. Strip it off.
		int length = stream.length - dataOffset - 4;
		// For example, a 600-byte stream with dataOffset 80 gives length 516; anything that leaves
		// no bytes after the footer yields null.
		if (length <= 0) return null;
		
		// use some POI stuff to read this puppy
		POIFSFileSystem fs = null;	
		
		try
		{
			// POI reads the compound document through a stream that pads the slice with zeros to a
			// whole number of 512-byte sectors; a parse failure yields null.
			fs = new POIFSFileSystem(new PaddedSectorStream(stream, dataOffset, length));
		}
		catch (IOException e)
		{
			return null;
		}
			
		return new OleObjectStorage(fs.getRoot()).loadImage(1);
	}
	
	private static int readHeaderLength(byte[] stream)
	{
		int offset = 0;
		// Reads an unsigned little-endian 16-bit value: bytes 0x2F and 0x00 give 47, which is used
		// as an absolute position in the array.
		int offset_p = (stream[offset+3] & 0xff);;
		offset_p = (offset_p << 8) + (stream[offset+2] & 0xff);
		
		return 0 + offset_p;
	}
	
	private static boolean hasHeaderSignature(byte[] stream)
	{
		return stream[0] == (byte) 0x15 &&
					  stream[1] == (byte) 0x1C;
	}
	
	private static int findDataOffset(byte[] stream, int offset)
	{
		// skip the 8 byte header, then read the length of the name.
		
		if (stream.length < offset + 4+8) return -1;

		offset += 8;
		
		int nameLength = readInt32(stream, offset);
		offset += 4;
		
		// The name must fit and still leave 8 bytes after it, enough for the two integers the else
		// branch reads.
		if (nameLength < 0 || stream.length - offset - 8 < nameLength) return -1;
		
		String name = readAscii(stream, offset, nameLength);
		offset += nameLength;
		
		// These comparisons are case-sensitive, unlike the is* tests. readAscii also drops the
		// last byte, so a 4-byte name field holding "DIB" plus one more byte matches here.
		if (name.equals("DIB"))
		{	
			offset += 12;	// always 12 more bytes
		}
		else if (name.equals("METAFILEPICT"))
		{	
			offset += 12;	// always 12 more bytes
		}
		else 
		{
			// then one int that must be zero, and a string.
			int nameLength2 = readInt32(stream, offset);
			offset += 4;
			
			if (nameLength2 != 0) return -1;	// suspicious data...
			
			nameLength2 = readInt32(stream, offset);
			offset += 4;
			
			// The second string must fit and leave 4 bytes for the trailing integer skipped below.
			if (nameLength2 < 0 || stream.length - offset - 4 < nameLength2) return -1;
			
			offset += nameLength2;
			
			offset += 4;	// unknown integer
		}
		
		return offset;
	}
	
	private static String readStringAt(byte[] stream, int offset)
	{
		// this means a particular format of string. 8 bytes header,
		// a 4 byte length, followed by a string with that length. Need to check
		// to make sure there's enough room at each step.
		
		if (stream.length < offset + 4+8) return "";
		
		offset += 8;	// skip the header
		
		int nameLength = readInt32(stream, offset);
		offset += 4;
		
		// Unlike findDataOffset, only the name bytes themselves must fit here.
		if (nameLength < 0 || stream.length - offset < nameLength) return "";
		
		return readAscii(stream, offset, nameLength);	
	}
	
	private static String readAscii(byte[] stream, int offset, int length)
	{
		StringBuffer sb = new StringBuffer();
		
		while (--length > 0) sb.append((char)((int) stream[offset++] & 0xff));
		
		return sb.toString();
	}
	
	private static int readUInt16(byte[] stream, int offset)
	{
		return (stream[offset+0] & 0xff) +
			   (((int) stream[offset+1] & 0xff) << 8);
	}
	
	private static int readInt32(byte[] stream, int offset)
	{
		// Little-endian. A set top bit makes the result negative, and the nameLength < 0 checks
		// then reject it.
		return (stream[offset+0] & 0xff) +
			   (((int) stream[offset+1] & 0xff) << 8) +
			   (((int) stream[offset+2] & 0xff) << 16) +
			   (((int) stream[offset+3] & 0xff) << 24);
	}
	
	/*
	 * Provides an input stream to the POI FS libraries over a part of a
	 * byte array, padded with zeros up to a multiple of 512 bytes.
	 */
	private static class PaddedSectorStream extends InputStream
	{
		/**
		 * The array is read in place; only the slice from offset to offset + length is used.
		 */
		private byte[] data;
		private int offset;
		private int length;
		/**
		 * This is length rounded up to a multiple of 512; position runs from 0 up to this value.
		 */
		private int paddedLength;
		private int position;
		
		public PaddedSectorStream(byte[] data)
		{
			this(data, 0, data.length);
		}
		
		public PaddedSectorStream(byte[] data, int offset, int length)
		{
			this.data = data;
			this.offset = offset;
			this.length = length;
			
			if (this.offset < 0 || this.offset > this.data.length || length < 0 || this.offset + length > this.data.length)
			{
				// Rejects a slice that falls outside data.
				throw new IndexOutOfBoundsException();
			}
			
			// For example, 1000 becomes 1024, 512 stays 512, and 0 stays 0, so an empty slice is
			// at EOF straight away.
			this.paddedLength = (length + 511)/512*512;
			this.position = 0;
		}
		
		public int read()
		{
			// Masking keeps data bytes in the range 0–255, so they never collide with the -1 EOF
			// value.
			if (position < length) return (data[offset+position++] & 0xff);
			
			 if (position < paddedLength) 
			 {
				 position++;
				 return 0;
			 }
			 
			 return -1;	// EOF 
		}
		
		public int read(byte[] buffer, int offset, int length)
		{
            int flushLength;

            if (offset < 0 || offset > buffer.length || length < 0 || offset + length > buffer.length)
			{
                throw new IndexOutOfBoundsException();
			}
            
            if (position >= paddedLength) return -1;	// EOF 
            
            // The request is clamped to what remains, padding included. For example, length 1000
            // and position 990 with a request of 100 become 34 bytes: 10 real bytes and then 24
            // zeros.
            if (position + length > paddedLength) length = paddedLength - position;
            if (length <= 0) return 0;
            
            flushLength = length;
            
            // how much comes from data, and how much is padding?
            
            if (position >= this.length) length = 0;
            else if (position + length > this.length) length = this.length - position;
            
            // copy data
            
            if (length > 0)
            {
            	System.arraycopy(data, this.offset + position, buffer, offset, length);
            	position += length;
            	offset += length;
            }
            
            length = flushLength - length;	// toss extra padding into buffer
            
            while (length-- > 0)
            {
            	buffer[offset++] = 0;
            	position++;
            }
            
            // The count includes the padding bytes as well as the real ones.
            return flushLength;
		}
        
        public long skip(long byteCount)
        {
            // The skip is clamped at paddedLength; a negative count returns 0 and leaves position
            // unchanged.
            if (position + byteCount > paddedLength) byteCount = paddedLength - position;
            if (byteCount < 0) return 0;
            
            position += (int) byteCount;
            return byteCount;
        }
        
        public int available()
        {
            // This counts the unread padding too.
            return paddedLength - position;
        }

        public boolean markSupported()
        {
            // Marks are not supported, so mark and reset below do nothing.
            return false;
        }

        public void mark(int readLimit)
        {}

        public void reset()
        {}

        public void close()
        {}
	}
}
