package com.dranetor.reports.common.quantizer;

import com.dranetor.reports.common.buffer.DataWriter;

import java.io.IOException;

/**
 * <p>Nonmember container class for metafile records.</p>
 */
public class Records {
    /**
     * This class only holds the nested record types and is never instantiated.
     */
    private Records() {}

    /**
     * A record that never writes anything.
     */
    public static final class NullRecord extends com.dranetor.reports.common.quantizer.Records.SizedRecord {
        /**
         * A obligatory constructor.
         * @param os stream to associate with this record; may be null
         */
        public NullRecord(DataWriter os){
            // The type and size are stored, but write() never emits them.
            super(MetafileRecordType.CREATE_PEN_INDIRECT_RECORD,
                  28, os);
        }
        
        /**
         * Writes nothing.
         * @return false
         */
        public boolean write(){
        	return false;
        }
    }
    
    /**
     * The <code>BytesRecord</code> writes a raw byte array.
     */
    public static final class BytesRecord extends com.dranetor.reports.common.quantizer.Records.SizedRecord {
        byte[] bytes;
        
        /**
         * A standard constructor.
         * @param os stream to associate with this record; may be null
         */
        public BytesRecord(DataWriter os){
            // Base size 28; setBytes adds the array length on top. write() emits no header, so the
            // size is only for callers that read it.
            super(MetafileRecordType.STRETCH_DIB_RECORD,
                  28, os);
        }

        /**
         * Extend to manage size
         * @param bytes the byte array to use (may be null)
         */
        public void setBytes(byte[] bytes){
        	if (null == bytes){
        		// Size stays at base plus the current array length: with base 28, a 100-byte array
        		// gives 128, then a 40-byte array gives 68, then null gives 28 again.
        		if (null != this.bytes) size -= this.bytes.length;
        		this.bytes = null;
        	}
        	else {
        		if (null != this.bytes) size -= this.bytes.length;
                this.bytes = bytes;
                size += bytes.length;
        	}
        }

        /**
         * Write the data in the <code>bytes</code> array, without a header.
         * @return true if successful
         */
        public boolean write(){
        	try {
        		// Only the raw bytes are written, with no size or type header.
        		getStream().writeBytes(bytes);
        	}
        	catch (IOException ioe){
        		return false;	
        	}
        	return true;
        }
    }
    
    /**
     * The <code>HeaderRecord</code> writes a <code>StretchDIB</code> record
     * holding the image data.
     */
    public static final class HeaderRecord extends com.dranetor.reports.common.quantizer.Records.SizedRecord {
    	/**
    	 * Raster operation code.  Defines how the color data for the source
    	 * rectangle is to be combined with the color data for the destination
    	 * rectangle to achieve the final color.
    	 */
    	int rasterOp;
    	/**
    	 * Reserved.
    	 */
    	short reserved;
    	/**
    	 * Width, in logical units, of destination rectangle.
    	 */
    	short destWidth;
    	/**
    	 * Height, in logical units, of destination rectangle.
    	 */
    	short destHeight;
    	/**
    	 * x-coordinate, in logical units, of the destination rectangle's
    	 * upper-left corner.
    	 */
    	short destX;
    	/**
    	 * y-coordinate, in logical units, of the destination rectangle's
    	 * upper-left corner.
    	 */
    	short destY;
    	/**
    	 * Width, in pixels, of source rectangle.
    	 */
    	short srcWidth;
    	/**
    	 * Height, in pixels, of source rectangle.
    	 */
    	short srcHeight;
    	/**
    	 * x-coordinate of the source rectangle's upper-left corner.
    	 */
    	short srcX;
    	/**
    	 * y-coordinate of the source rectangle's upper-left corner.
    	 */
    	short srcY;
    	
    	byte[] data;

        /**
         * A standard constructor.
         * @param os stream to associate with this record; may be null
         */
        public HeaderRecord(DataWriter os){
            // 28 bytes = 6 header + 4 rasterOp + 2 reserved + 8 for the four dest shorts + 8 for
            // the four src shorts; setData adds the data length.
            super(MetafileRecordType.STRETCH_DIB_RECORD,
                  28, os);
            
        }

        /**
         * Extend to manage size
         * @param bytes the byte array to use (may be null)
         */
        public void setData(byte[] bytes){
        	if (null == bytes){
        		// This keeps the same invariant as BytesRecord.setBytes: size is the base 28 plus
        		// the current data length.
        		if (null != this.data) size -= this.data.length;
        		this.data = null;
        	}
        	else {
        		if (null != this.data) size -= this.data.length;
                this.data = bytes;
                size += bytes.length;
        	}
        }

        /**
         * Write the fields and the data in the <code>data</code> array.
         * Calls <code>SizedRecord.writeHeader</code> automatically.
         * @return true if successful
         */
        public boolean write(){
        	// The header carries the total size in words; for example, 1000 data bytes give 1028
        	// bytes, written as 514. An odd total is rounded down by the division.
        	if (!super.writeHeader())
        		return false;
        	
        	try {
        		// The field order here is the record layout; reordering these writes changes the
        		// output format.
        		getStream().writeInt(rasterOp);
        		getStream().writeShort(reserved);
        		getStream().writeShort(destWidth);
        		getStream().writeShort(destHeight);
        		getStream().writeShort(destX);
        		getStream().writeShort(destY);
        		getStream().writeShort(srcWidth);
        		getStream().writeShort(srcHeight);
        		getStream().writeShort(srcX);
        		getStream().writeShort(srcY);
        		getStream().writeBytes(data);
        	}
        	catch (IOException ioe){
        		return false;	
        	}
        	return true;
        }
    }
    
    /**
     * An <code>IntRecord</code> is a metafile record that contains an integer
     * and the accompanying record type.
     */
    public static final class IntRecord extends com.dranetor.reports.common.quantizer.Records.SizedRecord {
    	int value;
    	/**	
    	 * A standard constructor.
    	 * @param os stream to associate with this record; may be null
    	 */
    	public IntRecord(DataWriter os){
    		// 10 bytes = 6 header + 4 for the int.
    		super(MetafileRecordType.SET_STRETCH_BLT_MODE_RECORD, 10, os);}
    	
    	/**
    	 * Simple setter.
    	 * @param value the integer value
    	 */
    	public void setValue(int value){
    		this.value = value;}

    	/**
    	 * Write the integer value and record type.
    	 * @return true if successful
    	 */
    	public boolean write(){
    		if (!super.writeHeader())
    			return false;
    		try {
    			getStream().writeInt(value);
    		}
    		catch (IOException ioe){
    			return false;	
    		}
    		return true;
    	}
    }
    
    /**
     * A <code>ShortPairRecord</code> is a metafile record that contains a
     * pair of shorts and the accompanying record type. The shorts are written
     * in reverse order:
     * <code>second</code>,
     * <code>first</code>
     */
    public static final class ShortPairRecord extends com.dranetor.reports.common.quantizer.Records.SizedRecord {
    	short first;
    	short second;
    	
    	/**
    	 * A standard constructor.
    	 * @param os stream to associate with this record; may be null
    	 */
    	public ShortPairRecord(DataWriter os){
    		// 10 bytes = 6 header + 2 + 2 for the shorts.
    		super(MetafileRecordType.SET_WINDOW_EXT_RECORD,
    		      10, os);}
    	
    	/**
    	 * Simple setter that has the shorts in order for the rest of the code,
    	 * not for writing out.
    	 * @param first number to be writeen out second in the record
    	 * @param second number to be writen out first in the record
    	 */
    	public void setPair(short first, short second){
    		this.first = first;
    		this.second = second;
    	}

    	/**
    	 * Write the pair of shorts and the record type.
    	 * @return true if successful
    	 */
    	public boolean write(){
    		if (!super.writeHeader())
    			return false;
    		try {
    			// The order is reversed, so setPair(w, h) emits h then w.
    			getStream().writeShort(second);
    			getStream().writeShort(first);
    		}
    		catch (IOException ioe){
    			return false;	
    		}
    		return true;
    	}
    }

    /**
     * A <code>ShortPairSwapRecord</code> is a metafile record that contains a
     * pair of shorts and the accompanying record type. The shorts are written
     * in reverse order:
     * <code>second</code>,
     * <code>first</code>
     */
    public static final class ShortPairSwapRecord extends com.dranetor.reports.common.quantizer.Records.SizedRecord {
    	short firstValue;
    	short secondValue;
    	
    	/**
    	 * A standard constructor.
    	 * @param os stream to associate with this record; may be null
    	 */
    	public ShortPairSwapRecord(DataWriter os){
    		// 10 bytes = 6 header + two 2-byte shorts. Both values default to 0 if setPair is
    		// never called.
    		super(MetafileRecordType.SET_WINDOW_ORG_RECORD,
    		      10, os);
        }
    	
    	/**
    	 * Simple setter that has the shorts in <code>height,width</code> order
    	 * for the rest of the code,
    	 * not for writing out.
    	 * @param height first value in the pair
    	 * @param width second value in the pair
    	 */
    	public void setPair(short height, short width){
    		firstValue = height;
    		secondValue = width;
    	}

    	/**
    	 * Write the pair of shorts in <code>width,height</code> order and the
    	 * record type.
    	 * @return true if successful
    	 */
    	public boolean write(){
    		if (!super.writeHeader())
    			return false;
    		try {
    			// secondValue goes out first, so setPair(height, width) emits width, then height.
    			getStream().writeShort(secondValue);
    			getStream().writeShort(firstValue);
    		}
    		catch (IOException ioe){
    			return false;	
    		}
    		return true;
    	}
    }
    
    /**
     * A <code>ShortRecord</code> is a metafile record that contains a short
     * and the accompanying record type.
     */
    public static final class ShortRecord extends com.dranetor.reports.common.quantizer.Records.SizedRecord {
    	short value;
    	
    	/**	
    	 * A standard constructor.
    	 * @param os stream to associate with this record; may be null
    	 */
    	public ShortRecord(DataWriter os){
    		// 8 bytes = 6 header + 2 for the short.
    		super(MetafileRecordType.SET_MAP_MODE_RECORD, 8, os);}

    	/**
    	 * Simple setter.
    	 * @param value the short to be written out
    	 */
    	public void setShort(short value){
    		this.value = value;}

    	/**
    	 * Write out the short and the record type.
    	 * @return true if successful
    	 */
    	public boolean write(){
    		if (!super.writeHeader()) return false;
    		try {
    			getStream().writeShort(value);
    		}
    		catch (IOException ioe){
    			return false;	
    		}
    		return true;
    	}
    }
    
    /**
     * This record is used to end a metafile.
     */
    public static final class MarkerRecord extends com.dranetor.reports.common.quantizer.Records.SizedRecord {
    	
    	/**
    	 * A standard constructor.
         * @param os stream to associate with this record; may be null
    	 */
    	public MarkerRecord(DataWriter os){
    		// Header only, so the size is 6 bytes, written as 3 words.
    		super(MetafileRecordType.EOF_RECORD, HEADER_SIZE, os);}
    	
    	/**
    	 * Write out the header.
    	 * @return true if successful
    	 */
    	public boolean write(){
    		return super.writeHeader();
    	}
    }
    
    /**
     * This is the base for all the metafile records classes
     * that require a record size and a record type.
     */
    public static abstract class SizedRecord extends RecordBase {
        /**
         * 6 bytes = 4 for the size int + 2 for the type short.
         */
        public static final int HEADER_SIZE = 0x0006;
        /**
         * The size is in bytes. Subclass setters add to and subtract from it, so setSize overrides
         * that bookkeeping.
         */
        public int size;
        final MetafileRecordType recordType;
        
        /**
         * The obligatory constructor.
         * @param rt the record type
         * @param size the size of the record or header
         * @param os stream to associate with this record; may be null
         */
        public SizedRecord(MetafileRecordType rt, int size, DataWriter os){
        	super(os);
            this.recordType = rt;
            this.size = size;
        }

        /**
         * Simple setter to get the size right.
         * @param size what the size should be...
         */
        public void setSize(int size){
            this.size = size;
        }
        
        /**
         * Write the standard metafile record header to the associated stream,
         * <code>os</code>.
         * <em>Note:</em> <code>size</code> is kept in bytes and written in 16-bit
         * words.
         * @return true if successful
         */
        public boolean writeHeader(){
            try {
                // The size is converted from bytes to 16-bit words at write time.
                getStream().writeInt(size/2);
                getStream().writeShort((short) recordType.getCode());
            }
            catch (IOException ioe){
                return false;   
            }
            return true;
        }
    }
    
    /**
     * This represents the file header written before the metafile header
     * in the compact encoding.
     */
    public static class FileHeaderRecord extends RecordBase {
    	/**
    	 * Together these write 4 + 4 + 2 + 2 + 2 + 2 = 16 bytes; encodeCompact reserves exactly
    	 * these 16 extra bytes.
    	 */
    	public long reserved = -1L;
    	public long version = 3L;
    	public short type = 8;
    	public short count = 0;
    	public short parameters = 0;

          /**
           * A standard constructor.
           * @param os stream to associate with this record; may be null
           */
    	public FileHeaderRecord(DataWriter os){
    		super(os);
    	}
    	
    	/**
    	 * Write the fields using the correct size to the output stream.
    	 * @return true if successful
    	 */
    	public boolean write(){
    		try {
    			// The chain stops at the first write that returns false, and that false is
    			// returned.
    			return getStream().writeLongAsInt(reserved) &&
    			getStream().writeLongAsInt(version) &&
    			getStream().writeShort(type) &&
    			getStream().writeShort(count) &&
    			getStream().writeShort(parameters) &&
    			getStream().writeIntAsShort(0);
    		}
    		catch (IOException ioe){
    			return false;	
    		}
    	}
    }

    /**
     * This is the WMF metafile header: type, header size, version and the
     * file and maximum record sizes.
     */
    public static class TrailerRecord extends RecordBase {
    	/**
    	 * The fields total 2 + 2 + 2 + 4 + 2 + 4 + 2 = 18 bytes, which is the 9 words given in
    	 * headerSize.
    	 */
    	public short type = 1;
    	public short headerSize = 9;
    	public short version = 0x0300;	// WMF version.
    	public int fileSize;		// in bytes; written in words
    	public short numObjects;
    	public int maxRecordSize;	// in bytes; written in words
    	public short reserved;
    	
    	/**
    	 * Standard constructor.
    	 * @param os stream to associate with this record; may be null
    	 */
    	public TrailerRecord(DataWriter os){
    		super(os);
    	}
    	
    	/**
    	 * Gets the data into the final format and written to the steam.
    	 * @return true if successful
    	 */
    	public boolean write(){
    		try {
    			return getStream().writeShort(type) &&
    			getStream().writeShort(headerSize) &&
    			getStream().writeShort(version) &&
    			getStream().writeInt(fileSize / 2) &&
    			getStream().writeShort(numObjects) &&
    			getStream().writeInt(maxRecordSize / 2) &&
    			getStream().writeShort(reserved);
    		}
    		catch (IOException ioe){
    			return false;	
    		}
    	}
    }

    /**
     * The <code>RecordBase</code> abstract class specifies the common
     * ground for all of the record classes.
     * It maintains a pointer to a stream for writing the data.
     */
    public static abstract class RecordBase {
        private DataWriter stream = null;
        /**
         * This is the obligatory constructor.
         * @param os stream to associate with this record; may be null
         */
        protected RecordBase(DataWriter os){
            // The stream may be null; setStream can attach or replace it before write() is called.
            stream = os;
        }
        
        /**
         * Associate a stream with a record.
         * @param os the stream to use
         */
        public void setStream(DataWriter os){
        	stream = os;
        }
        
        /**
         * Getter to access the stream that is being written.
         * @return the <code>DataWriter</code>
         */
        public DataWriter getStream(){
        	return stream;
        }
        
        /**
         * Abstract method for writing the object to the stream.
         * @return true if successful
         */
        public abstract boolean write();
    }
}
