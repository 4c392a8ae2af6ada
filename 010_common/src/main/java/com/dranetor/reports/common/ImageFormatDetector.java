package com.dranetor.reports.common;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import com.dranetor.reports.common.diagnostics.Assertions;

import java.io.IOException;
import java.io.InputStream;

/**
 * Detects and reads the PaintBrush, DIB, metafile and OLE image formats
 * stored in raw report image data.
 */
public final class ImageFormatDetector
{
    /**
     * @param imageData raw binary image data 
     * @return true if we support the given format
     */
    public static boolean isSupported(byte[] imageData)
    {
        // Needs 4 bytes: the two magic bytes plus the 16-bit header offset in bytes 2 and 3.
        if (imageData.length < 4) return false;

        // test to see if we have valid magic numbers and verify that 
        // these are, in fact, the proprietary formats
        if (!hasMagic(imageData)) return false;

        // The tag checks come first; OLE is recognised by the payload's leading bytes, whatever
        // its tag says.
        int headerOffset = readHeaderOffset(imageData);
        return isPaintBrush(imageData, headerOffset) ||
            isDib(imageData, headerOffset) ||
            isMetafile(imageData, headerOffset) ||
            isOle(imageData, headerOffset);
    }

    /**
     * @param imageData raw binary image data 
     * @return the image, or null if the format is not recognized
     */
    public static ReportImage readImage(byte[] imageData)
    {
        // Read in information about the overall structure
        int headerOffset= readHeaderOffset(imageData);
        // There is no length or magic check here, so callers should test isSupported first; data
        // shorter than 4 bytes throws in readHeaderOffset. Tests run in the same order as
        // isSupported, and the first match wins.
        if (isPaintBrush(imageData, headerOffset))
            return readPaintBrush(imageData, headerOffset);

        else if (isDib(imageData, headerOffset)) 
            return readDib(imageData, headerOffset);

        else if (isMetafile(imageData, headerOffset))
            return readMetafile(imageData, headerOffset);
        
        else if (isOle(imageData, headerOffset))
            return readOle(imageData, headerOffset);
            
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * @return true if the raw binary is PaintBrush data.
     */
    private static boolean isPaintBrush(final byte[] imageData, int headerOffset)
    {
        // The tag comparison ignores case, but findPayload matches names exactly, so a lower-case
        // "dib" tag takes findPayload's length-prefixed branch.
        String tag = readTag(imageData, headerOffset);
        return tag.compareToIgnoreCase("PBrush") == 0;
    }

    /**
     * @return creates an image from the raw binary data.
     */
    private static ReportImage readPaintBrush(final byte[] imageData, int headerOffset)
    {
        int payloadOffset = findPayload(imageData, headerOffset);
        if (payloadOffset < 0) return null;
        return DibImage.readImage(imageData, payloadOffset);
    }

    /**
     * @return true if the raw binary is DIB data.
     */
    private static boolean isDib(final byte[] imageData, int headerOffset)
    {
        String tag = readTag(imageData, headerOffset);
        return tag.compareToIgnoreCase("DIB") == 0;
    }

    /**
     * @return creates an image from the raw binary data.
     */
    private static ReportImage readDib(final byte[] imageData, int headerOffset)
    {
        int payloadOffset = findPayload(imageData, headerOffset);
        if (payloadOffset < 0) return null;
        return DibImage.readImage(imageData, payloadOffset);
    }

    ///////////////////////////////////////////////////////////////////////////

    /**
     * @return true if the raw binary is metafile data.
     */
    private static boolean isMetafile(final byte[] imageData, int headerOffset)
    {
        String tag = readTag(imageData, headerOffset);
        return tag.compareToIgnoreCase("METAFILEPICT") == 0;
    }

    /**
     * @return creates an metafile object from the supplied image.
     */
    private static ReportImage readMetafile(final byte[] imageData, int headerOffset)
    {
        int payloadOffset = findPayload(imageData, headerOffset);
        if (payloadOffset < 0) return null;

        // The payload starts with four little-endian 16-bit fields. Only the extents are used, and
        // the metafile bytes begin right after them, 8 bytes in.
        int mappingMode = readUint16(imageData, payloadOffset);   payloadOffset += 2;
        int xExt = readUint16(imageData, payloadOffset);          payloadOffset += 2;
        int yExt = readUint16(imageData, payloadOffset);          payloadOffset += 2;
        int handle = readUint16(imageData, payloadOffset);        payloadOffset += 2;
        Assertions.checkWithMessage(mappingMode == 8, "Mapping mode expected to be MM_ANISOTROPIC");

        return WmfImage.createWmfImage(imageData, payloadOffset,
            new PageSize(toTwips(xExt), toTwips(yExt)));
    }
        
    /**
     * @return converts a measurement in hundredths of a millimetre to twips.
     */
   private static int toTwips(int urValue)
    {
        // 1/100 mm is 0.567 twip, so 2540 (one inch) gives 1440.18, rounded to 1440. The int
        // product is at most 65535 * 567, which fits in an int.
        return (int)Math.round(urValue * 567/1000.0);
    }

    ///////////////////////////////////////////////////////////////////////////

    /**
     * @return true if the raw binary is OLE compound document data.
     */
    private static boolean isOle(final byte[] imageData, int headerOffset)
    {
        int payloadOffset = findPayload(imageData, headerOffset);
        if (payloadOffset < 0) 
            return false;

        // All eight signature bytes must lie inside the array.
        if (imageData.length < payloadOffset + 8)
            return false;
        
        //D0 CF 11 E0 A1 B1 1A E1
        return imageData[payloadOffset + 0] == (byte) 0xD0
            && imageData[payloadOffset + 1] == (byte) 0xCF
            && imageData[payloadOffset + 2] == (byte) 0x11
            && imageData[payloadOffset + 3] == (byte) 0xE0
            && imageData[payloadOffset + 4] == (byte) 0xA1
            && imageData[payloadOffset + 5] == (byte) 0xB1
            && imageData[payloadOffset + 6] == (byte) 0x1A
            && imageData[payloadOffset + 7] == (byte) 0xE1;
    }
    
    /**
     * @return creates an OLE object from the supplied image.
     */
    private static ReportImage readOle(final byte[] imageData, int headerOffset)
    {
        int payloadOffset = findPayload(imageData, headerOffset);
        if (payloadOffset < 0) 
            return null;
        
        // The last 4 bytes of the data are not passed on; if nothing is left, the result is null.
        int payloadLength = imageData.length - payloadOffset - 4;
        if (payloadLength <= 0) 
            return null;

        POIFSFileSystem rootFS = null;
        try
        {
            // The padded stream rounds the length up to a multiple of 512 and supplies zeros for
            // the short final block. An unreadable document yields null rather than an exception.
            rootFS = new POIFSFileSystem(new PaddedByteStream(imageData,
                payloadOffset, payloadLength));
        }
        catch (IOException e) 
        {
            return null;
        }
        
        OleImageReader oleImageReader = new OleImageReader(rootFS.getRoot());
        return oleImageReader.readImage(1);
    }

    ///////////////////////////////////////////////////////////////////////////

    /**
     * @return the offset of the start of the actual image.
     */
    private static int readHeaderOffset(final byte[] imageData)
    {
        // Little-endian: bytes 0x20, 0x00 give 32.
        return (imageData[2] & 0xFF) + ((imageData[3] & 0xFF) << 8);
    }

    /**
     * Magic numbers help us determine the format.  
     * @param imageData image data
     * @return true if the format has the correct number at the beginning of the image
     */
    private static boolean hasMagic(final byte[] imageData)
    {
        return imageData[0] == 0x15 && imageData[1] == 0x1C;              
    }

    /**
     * @return the offset of the image payload, or -1 if the data is malformed.
     */
    private static int findPayload(final byte[] imageData, int headerOffset)
    {
        // Screen out images that have bad offsets
        if (imageData.length < headerOffset + 12) return -1;

        // Okay, read the length of the format, the name, and header size
        headerOffset += 8;
        // Layout at headerOffset: 8 skipped bytes, a 4-byte little-endian name length, then the
        // name including its last byte. Example: "DIB" stored in 4 bytes puts the fixed header at
        // +16, so the payload starts at +28.
        int nameLength = readInt32(imageData, headerOffset); headerOffset += 4;
        // The name must fit, plus the 8 bytes the generic branch reads next.
        if (imageData.length < headerOffset + nameLength + 8) return -1;
        String name = readAscii(imageData, headerOffset, nameLength);
        headerOffset += nameLength;

        // DIB and metafile data have a fixed 12 byte header; other formats
        // carry a length-prefixed block that is skipped
        if (name.equals("DIB"))
        {
            headerOffset += 12;
        }
        else if (name.equals("METAFILEPICT"))
        {
            headerOffset += 12;
        }
        else
        {
            // Generic branch example: "PBrush" stored in 7 bytes puts the zero word at +19 and the
            // block length at +23, with the block from +27. With length 0 the payload starts at
            // +31.
            int magic = readInt32(imageData, headerOffset); 
            headerOffset += 4;
            // A non-zero first word marks the data as malformed.
            if (magic != 0) return -1;
            int replacementLength = readInt32(imageData, headerOffset); 
            headerOffset += 4;
            if (imageData.length < headerOffset + replacementLength + 4) 
                return -1;
            headerOffset += replacementLength;            
            // Skips a 4-byte field after the block; the check above guaranteed it fits.
            headerOffset += 4;
        }
        return headerOffset;
    }
    
    /*
     * Returns the format name as a string
     */
    private static String readTag(final byte[] imageData, int headerOffset)
    {
        // Screen out images that have bad offsets
        if (imageData.length < headerOffset + 12) return "";

        // Okay, read the length of the format, the name, and header size
        headerOffset += 8;
        int nameLength = readInt32(imageData, headerOffset); headerOffset += 4;
        // This checks only the name; findPayload also needs 8 more bytes.
        if (imageData.length < headerOffset + nameLength) return "";
        String name = readAscii(imageData, headerOffset, nameLength);
        return name;
    }

    /**
     * @return a String from an area of bytes, without its last byte
     */
    private static String readAscii(final byte[] imageData, int offset, int length)
    {
        // Drops the last byte, so a length of 0 or 1 gives "". Each byte maps to the char with the
        // same value, 0 to 255.
        StringBuffer buffer = new StringBuffer();
        for(; --length>0; ) 
            buffer.append((char)(imageData[offset++] & 0xFF));
        return buffer.toString();
    }

    /**
     * @return an int from an area of bytes
     */
    private static int readUint16(final byte[] imageData, int offset)
    {
        return (imageData[offset] & 0xFF) + 
            ((imageData[offset+1] & 0xFF) << 8);
    }

    /**
     * @return an int from an area of bytes
     */
    private static int readInt32(final byte[] imageData, int offset)
    {
        // Little-endian; a set top bit yields a negative int.
        return (imageData[offset] & 0xFF) + 
            ((imageData[offset+1] & 0xFF) << 8) + 
            ((imageData[offset+2] & 0xFF) << 16) + 
            ((imageData[offset+3] & 0xFF) << 24);
    }

    /** Pads blocks to multiple of 512.  Discards any padding past end */
    private static class PaddedByteStream extends InputStream
    {
    	/** Data array */
    	private byte[] data;

		/** Starting offset */
		private int dataOffset;
	    	
		/** Actual length of data */
		private int dataLength;

		/** Padded length of rounded up to nearest 512 bytes */
		private int paddedLength;

		/** Current stream position */
		private int position;

		//
		// Constructors
		//

	    /** Constructs a padded stream.  @param data to pad */
	    public PaddedByteStream(byte[] data)
	    {
		    this(data, 0, data.length);
	    }

	    /**
	     * Constructs a padded stream.
	     * @param data to pad
		 * @param offset starting offset
		 * @param length 
	     */
	    public PaddedByteStream(byte[] data, int offset, int length)
	    {
	    	this.data = data;
	    	this.dataOffset = offset;
	    	this.dataLength = length;
			// Offset and length must lie inside data. Padded length examples: 1000 becomes 1024,
			// 512 stays 512, 0 stays 0.
			if (this.dataOffset < 0 || 
				this.dataOffset > this.data.length ||
				this.dataLength < 0 ||
				this.dataOffset + this.dataLength > this.data.length)
				throw new IndexOutOfBoundsException();

			// Position at 0, paddedLength is nearest multiple of 512
			this.paddedLength = (this.dataLength + 511) / 512 * 512;
			this.position = 0;
	    }

		//
		// InputStream methods - uses bounds checked loops (for now)
		//

	    /**
	     * Reads in a next byte, if available, -1 otherwise
	     * @return byte read on success, and -1 otherwise.
	     */
	    public int read()
	    {
			// Returns real bytes first, then zeros up to paddedLength, then -1.
			if (this.position < this.dataLength)
				return this.data[this.dataOffset + this.position++] & 0xff;
			else if (this.position < this.paddedLength)
			{
				++this.position;
				return 0;
			}
			else
				return -1; 
	    }

	    /**
	     * Reads in the next initialized data bytes from this stream
	     * @param b destination buffer
	     * @param offset offset at which to start storing bytes
	     * @param length maximum number of bytes to read
	     * @return number of bytes read or -1 if at EOF.
	     */
	    public int read(byte[] b, int offset, int length)
	    {
			int bytesToGo;

			if (offset < 0 || offset > b.length || 
				length < 0 || offset + length > b.length)
				throw new IndexOutOfBoundsException();

			// Return EOF (-1) if positioned past padded length
			if (this.position >= this.paddedLength) return -1;

			// Clip requests to padded length
			if (this.position + length > this.paddedLength)
				length = this.paddedLength - this.position;
			// length now counts real and padding bytes together and is the value returned.
			bytesToGo = length;

			// Return 0 if length <= 0
			if (bytesToGo <= 0) return 0;

			// Read data if within actual data
			int bytesFromData = bytesToGo;
			if (this.position >= this.dataLength)
				bytesFromData = 0;
			else if (this.position + bytesFromData > this.dataLength)
				bytesFromData = this.dataLength - this.position; 

			// Copy data
			if (bytesFromData > 0) 
			{
				System.arraycopy(this.data, this.dataOffset + this.position, b, offset, bytesFromData);
				this.position += bytesFromData;
				offset += bytesFromData;
			}

			// Zero-pad remainder, adjusting total
			int bytesToZero = bytesToGo - bytesFromData;
			// Padding also advances position, so later reads continue past the zeros.
			while (bytesToZero-- > 0) {
				b[offset++] = (byte)0;
				++this.position;
			}

			// Return number of bytes processed
			return length;
	    }

		/**
		 * Skips padded length, even if more will be returned upon reading
		 * @param size maximum padded bytes to skip
		 * @return actual number of bytes skipped
		 */
		public long skip(long size)
		{
			// Clipped to what remains of the padded length. A negative request skips nothing and
			// returns 0.
			if (this.position + size > this.paddedLength) size = this.paddedLength - this.position;
			if (size < 0) return 0L;
			this.position += (int)size;
			return size;
		}
    	
		/**
		 * Returns the number of remaining padded bytes available to be read
		 * @return the number of remaining padded bytes
		 */
		public int available()
		{
			// Includes padding not yet read.
			return this.paddedLength - this.position;
		}

		/**
		 * Stub - return false
		 * @return false always
		 */
		public boolean markSupported()
		{
			// mark and reset do nothing, so callers must not rely on rewinding this stream.
			return false;
		}

		/**
		 * Stub
		 * @param readLimit
		 */
		public void mark(int readLimit)
		{
		}

		/**
		 * Stub
		 */
		public void reset()
		{
		}

		/**
		 * Stub
		 */
		public void close()
		{
		}
    } // PaddedByteStream
} // class ImageFormatDetector
