package com.dranetor.reports.common.records;

import com.dranetor.reports.common.archive.RecordType;
import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.ColorValues;
import com.dranetor.reports.common.value.Value;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Reads typed records and their fields from a binary stream. Each readRecordHeader or
 * readRecordSize call opens a record and must be matched by endRecord or finishRecord, which keeps
 * recordDepth balanced.
 */
public class RecordReader implements RecordReaderInterface {

    RecordInputStream reader = null;
    
    /**
      * Format version of the stream, used when a record header carries
      * no version of its own.
      */
    int formatVersion = 0;
    
    /**
      * If true, each record header is followed by the record size, which
      * is read together with the header.
      */
    boolean lookAhead = false;
    
    /**
     * 
     * The depth of the record stack.
     */
    int recordDepth = 0;
    
    /**
      * Constructor -- accepts an inputStream and the format version of the
      * stream
      *
      * @param pInputStream InputStream to read the records from
      * @param pFormatVersion format version of the stream
      */
    public RecordReader(InputStream pInputStream, int pFormatVersion) {
        formatVersion = pFormatVersion;
        // The stream is wrapped in a buffer because fields are read a byte or a few bytes at a
        // time.
        BufferedInputStream inputStream = new BufferedInputStream(pInputStream);
        reader = new RecordInputStream(inputStream);
        
    }
    
    /**
     * Returns the lookAhead status of this object
     *
     * @return boolean lookAhead status
     */
    public boolean getLookAhead() {
        return lookAhead;
    }

    /**
     * Sets the lookAhead status of this object
     *
     * @param pLookAhead lookAhead status
     */
    public void setLookAhead(boolean pLookAhead) {
        lookAhead = pLookAhead;
    }

    /**
     * Returns the format version of the report being read
     *
     * @return int formatVersion Integer indicating what format version the
     * report is in.
     */
    public int getFormatVersion() {
        return formatVersion;
    }
    
    /**
      * Closes the current input stream.
      * Once the input stream is closed, the RecordReader cannot be used for
      * Reading of Records.
      * 
      * @throws RecordException if the stream cannot be closed.
      */
    public void close () throws RecordException {
        try {
            if(reader!= null)
                reader.close();
        } catch (IOException ioe) {
            throw new RecordException(ioe);
        }
    }
    
    /**
      * Reads the next record header and checks that the record is of the
      * expected type.
      *
      * @param pExpectedType type of record expected
      * @return Record the record read
      * 
      * @throws RecordException if the record is of another type or the
      * stream cannot be read.
      */
    public Record expectRecord(RecordType pExpectedType) throws RecordException {
        Record returnRecord = new Record();
        RecordType type = this.readRecordHeader(returnRecord);
        // endRecord runs before the exception so the opened record is closed. recordDepth drops
        // back and the stream skips to that record's end.
        if (!type.equals(pExpectedType)) {
            endRecord();
            throw new RecordException(CommonResources.getFactory(), "UnexpectedRecordFound");
        }
        return returnRecord;
    }
    

    
    /**
      * Begins reading and returns the type of the current record.
      *
      * @return RecordType type of record found
      */
    public RecordType readRecordHeader(Record pRecord) throws RecordException {
        try {
            if(!reader.readRecordStart()) {
                throw new RecordException(CommonResources.getFactory(), "StartOfRecordNotFound");
            }
            // Both bytes are always read. When the short-code flag is set, byte2 is not used and
            // the code comes from the following unsigned short.
            int byte1 = reader.readUnsignedByte();
            int byte2 = reader.readUnsignedByte();
            
            //Actual record code (its not necessarily two bytes)
            int recordCode = 0;
    
            //If bit 5 is set, then an unsigned short holding the record's
            //version follows the record code.
            boolean extendedVersionPresent = ((byte1 & 32) !=0);
            
            //If bit 2 is set, then the record code is one unsigned short
            //rather than the low two bits of the first byte and all 8 bits
            //of the second.
            boolean isShortLength = ((byte1 & 4) != 0);
            
            if (isShortLength) {
                recordCode = reader.readUnsignedShort();
            } else {
                // Worked example: byte1 = 0x01 and byte2 = 0x2C give (1 << 8) + 44 = 300. The
                // largest code in this form is (3 << 8) + 255 = 1023.
                recordCode  = ((byte1 & 3) << 8) + byte2;
            }
            
            //If the extended version field is present, read it.
            //otherwise, use the formatVersion.
            int version = getFormatVersion();
            if (extendedVersionPresent) {
                version = reader.readUnsignedShort();
            }
            // The depth counts this record as open from here on, so endRecord must follow even
            // when the caller rejects the type.
            recordDepth ++;
            
            int size = 0;
            
            //When reading ahead, the record size follows the header.
            if ( lookAhead ) {
                // The size is read only when lookAhead is set. Otherwise it stays 0, and 0 is what
                // gets stored in the record.
                size = readInt(null);
            }
            
            // A null record is allowed. The version and size are then read from the stream and
            // dropped.
            if(pRecord!=null) {
                pRecord.version = version;
                pRecord.size = size;
            }
            return new RecordType(recordCode);
        } catch (IOException ioe) {
            throw new RecordException(ioe);
        }
    }

    
    /**
      * Finishes reading the current record.
      *
      * @throws RecordException if there is no current record or the
      * stream cannot be read.
      * 
      * @see #finishRecord()
      */
    public void endRecord()  throws RecordException {
        // Calling endRecord without an open record fails instead of letting recordDepth go
        // negative.
        if (recordDepth == 0) {
            Assertions.check(false);
            throw new RecordException(CommonResources.getFactory(), "NoCurrentRecord");
        }
        try {
            reader.skipToRecordEnd();
        } catch (IOException ioe) {
            throw new RecordException(ioe);
        }

        recordDepth--;
    }

    /**
      * Begins reading a record and returns its size as stored in the stream.
      *
      * @return length the actual record size in the stream
      */
     public int readRecordSize(RecordType pExpectedType) throws RecordException {
         try {
          // The size is read here whatever lookAhead says, because the sized start marker is
          // always followed by an int.
          if(!reader.readSizedRecordStart()) {
             throw new RecordException(CommonResources.getFactory(), "StartOfRecordNotFound");
          }
          //Read the record size.
          int size = this.readInt(null);
          recordDepth ++;
          return size;
             
         } catch (IOException ioe) {
            throw new RecordException(ioe);
        }
     }
    
    /**
      * Finishes reading the current record; same as <CODE>endRecord</CODE>.
      *
      * @see #endRecord()
      *
      * @throws RecordException if there is no current record or the
      * stream cannot be read.
      */
    public void finishRecord() throws RecordException {
        endRecord();    
    }
    
    public String readString(String pTag) throws RecordException {
        if(this.reader == null)
            throw new RecordException(CommonResources.getFactory(), "InvalidInputStream");
        try {
            // Only the high bit of the marker byte is tested, and the other bits are ignored. When
            // the bit is set, no UTF data follows and null is returned.
            int nullMarker = reader.readUnsignedByte();
            if ((nullMarker & 128) != 0)
                return null;
            return reader.readUTF();
        } catch (IOException ioe) {
            throw new RecordException(ioe);
        }
    }

    public int readSignedByte(String pTag) throws RecordException {
        if(this.reader == null)
            throw new RecordException(CommonResources.getFactory(), "InvalidInputStream");
        try {
        return reader.readByte();
    } catch (IOException ioe) {
        throw new RecordException(ioe);
    }
    }

    public int readUnsignedByte(String pTag) throws RecordException {
        if(this.reader == null)
            throw new RecordException(CommonResources.getFactory(), "InvalidInputStream");
        try {
        return reader.readUnsignedByte();
    } catch (IOException ioe) {
        throw new RecordException(ioe);
    }
    }

    public int readShort(String pTag) throws RecordException {
        if(this.reader == null)
            throw new RecordException(CommonResources.getFactory(), "InvalidInputStream");
        try {
        return reader.readShort();
    } catch (IOException ioe) {
        throw new RecordException(ioe);
    }
    }

    public int readUnsignedShort(String pTag) throws RecordException {
        if(this.reader == null)
            throw new RecordException(CommonResources.getFactory(), "InvalidInputStream");
        try {
        return reader.readUnsignedShort();
    } catch (IOException ioe) {
        throw new RecordException(ioe);
    }
    }

    public int readInt(String pTag) throws RecordException {
        if(this.reader == null)
            throw new RecordException(CommonResources.getFactory(), "InvalidInputStream");
        try {
        return reader.readInt();
    } catch (IOException ioe) {
        throw new RecordException(ioe);
    }
    }

    public long readLong(String pTag) throws RecordException {
        if(this.reader == null)
            throw new RecordException(CommonResources.getFactory(), "InvalidInputStream");
        try {
        return reader.readLong();
    } catch (IOException ioe) {
        throw new RecordException(ioe);
    }
    }

    public double readDouble(String pTag) throws RecordException {
        if(this.reader == null)
            throw new RecordException(CommonResources.getFactory(), "InvalidInputStream");
        try {
        return reader.readDouble();
    } catch (IOException ioe) {
        throw new RecordException(ioe);
    }
    }
    //Booleans are stored as an unsigned short.
    public boolean readBoolean(String pTag) throws RecordException {
        // Any nonzero value still returns true when assertions are not enforced.
        int val = readUnsignedShort(null);
        Assertions.check(val == 0 || val == 1);
        return (val != 0);
    }

    public byte[] readBytes(String pTag) throws RecordException {
        if(this.reader == null)
            throw new RecordException(CommonResources.getFactory(), "InvalidInputStream");
        try {
            int byteCount = reader.readInt();
            // A negative count is rejected before any buffer is allocated.
            if (byteCount < 0) {
                throw new IOException("Invalid byte count: " + byteCount);
            }
            // The initial capacity is capped at 8192 so a large count does not allocate up front.
            // The buffer grows as bytes actually arrive, and a short stream fails part-way through
            // the loop.
            ByteArrayOutputStream result = new ByteArrayOutputStream(Math.min(byteCount, 8192));
            for (int i = 0; i < byteCount; i++) {
                result.write(reader.readByte());
            }
                return result.toByteArray();
        } catch (IOException ioe) {
            throw new RecordException(ioe);
        }
    }

    
    /**
     * The map is not consulted; the value is read as a compact int.
     */
    public int readMappedInt(String pTag, Map pMap) throws RecordException {
        return readCompactInt(null);
    }
    

    
    //Not supported by this reader.
    public Value readValue(String pTag, ValueResolver pValueResolver) throws RecordException {
        throw new java.lang.UnsupportedOperationException();    
    }
    
    public int readCompactInt(String pTag) throws RecordException {
        if(this.reader == null)
            throw new RecordException(CommonResources.getFactory(), "InvalidInputStream");
        try {
            int result = reader.readUnsignedByte();
            // When the high bit is set, the value takes two bytes and holds 15 bits, up to 32767.
            // Example: 0x81 0x02 gives (1 << 8) + 2 = 258. Without the high bit, one byte gives
            // 0..127.
            if ((result & 128) != 0) {
                result = ((((result & 127) << 8) + reader.readUnsignedByte()));
            }

           return result;
    } catch (IOException ioe) {
        throw new RecordException(ioe);
    }
    }
    
    public int readPackedInt(String pTag) throws RecordException {
        if(this.reader == null)
            throw new RecordException(CommonResources.getFactory(), "InvalidInputStream");
        try {
            int result = reader.readUnsignedShort();
            // When the high bit is set, the value takes two shorts and holds 31 bits, up to
            // 0x7FFFFFFF. Example: 0x8001 0x0002 gives (1 << 16) + 2 = 65538. Without the high
            // bit, one short gives 0..32767.
            if ((result & 0x8000) != 0) {
                result = ((((result & 0x7FFF) << 16) + reader.readUnsignedShort()));
            }
            return result;
    } catch (IOException ioe) {
        throw new RecordException(ioe);
    }
    }
    
    
    
    public Color readColor(String pTag) throws RecordException {
                // The color is stored as a single int and converted by ColorValues.
                return ColorValues.toColor(readInt(pTag));
    }
}
