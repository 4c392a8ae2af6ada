package com.dranetor.reports.common.io2;

import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.archive.IGetObjectForId;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.ByteArrayValue;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.Value;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The RecordReader2.java reads data from a TSLV archive.
 */
public class RecordReader2 extends AbstractRecordReader implements ByteReader
{
    // The default record version, used when a record header carries none
    private int version = 0;
    // the raw stream we read from
    InputStream source = null;
    // a stream that XORs the source bytes with the current key
    private InputStream filtered = null;
    // the stream all values are read through
    private DataInputStream data = null;

    // Set from the compressed flag of the last record header read
    private boolean compressed = false;
    // records use length prefixed strings
    private boolean lengthPrefixedStrings = true;

    // When set, every record header is followed by a trailer value
    private boolean trailer = false;
    // XOR key applied to every byte read from the source. It is updated
    // when a compressed record is started and again when it is discarded.
    int xorKey = 0;

    /**
     * Counts every byte taken through data, header bytes included. Record offsets and remaining
     * counts are measured against it, so each read must add exactly the number of bytes it
     * consumed.
     */
    private long bytesRead = 0;

    // If true, all TSLV tags are read as integers
    private boolean useLongTags = false;

    private static final int INITIAL_STRING_BUFFER_SIZE = 2000;

    // Larger byte blocks are read in pieces of this size
    private static final int READ_CHUNK_SIZE = 65536;

    // Buffer for length prefixed strings; grown when needed
    private byte[] stringBuffer = new byte[INITIAL_STRING_BUFFER_SIZE];

    /**
     * Creates a new RecordReader2 object.
     * @param  is
     * @param  version
     */
    public RecordReader2(InputStream is, int version)
    {
        try
        {
            // source must be set before the XorInputStream is built, because that stream reads
            // source from this reader on every call.
            source = is;
            // obtain the appropriate InputStream
            filtered = new XorInputStream(this);
            // Values come from data, which reads through filtered, which XORs each byte from
            // source with xorKey as it stands when that byte is read.
            data = new DataInputStream(filtered);

            this.version = version;
        }
        catch(Throwable ex)
        {
            // XorInputStream declares IOException; pass anything through unchanged
            throw rethrowUnchecked(ex);
        }
    }

    /**
     * @return the version
     */
    public int getRecordIndex() {return version;}

    public void close() throws ReaderException
    {
        // Closing data also closes the XOR stream, and that closes source.
        super.close();
        try
        {
            if(data!=null)data.close();
        }
        catch(IOException ex)
        {
            throw new ReaderException(ex);
        }
    }

    private void setCompressed(boolean c)
    {
        compressed = c;
    }

    public boolean getCompressed()
    {
        return compressed;
    }

    public boolean getLengthPrefixedStrings()
    {
        return lengthPrefixedStrings;
    }

    public boolean getTrailer()
    {
        return trailer;
    }

    public void setTrailer(boolean trailer)
    {
        this.trailer = trailer;
    }

    public boolean getUseLongTags()
    {
        return useLongTags;
    }

    public void setUseLongTags(boolean useLongTags)
    {
        this.useLongTags = useLongTags;
    }

    protected OffsetRecord getCurrentRecord() throws ReaderException
    {
        // Reading record state with no open record fails with NoCurrentRecord.
        if(openRecords.empty())
        {
            Assert.assertTrue(false);
            throw new ReaderException(CommonResources.getFactory(),
                                      "NoCurrentRecord");
        }
        Assert.assertTrue(openRecords.peek() instanceof OffsetRecord);

        return(OffsetRecord)( openRecords.peek());
    }

    /**
     * Method readEncryptionInfo
     * This reads the record containing encryption information and returns
     * it as an EncryptionInfo object.
     * @param version The highest record version accepted.
     * @return          EncryptionInfo
     */
    public EncryptionInfo readEncryptionInfo(int version) throws ReaderException
    {
        RecordBuffer buf = new RecordBuffer();

        // The first record must carry key 65535 and a version no higher than the given limit. Key
        // 100 gets its own error so that old reports are reported as such.
        RecordKey id = this.readRecordKey(buf);

        if( !( (id.code == 65535)
             && (buf.index <= version)))
        {
            if (id.code == 100)
            {
                throw new ArchiveIOException(CommonResources.getFactory(), "Pre90ReportsNotSupported");
            }
            else
            {
                throw new ArchiveIOException(CommonResources.getFactory(), "InvalidReportVersion");
            }
        }

        EncryptionInfo results = new EncryptionInfo();

        results.legacyFlag = readBoolean();
        results.keySizeBits = readFlags();

        // Read passwordRequired info
        results.modernFlag = readBoolean();

        // if we need to, read the key info
        if(results.legacyFlag)
        {
            // The salt is read only when legacyFlag is set; otherwise results.salt is left as
            // EncryptionInfo sets it.
            byte[] fKey = new byte[16];
            // one unsigned byte per key byte
            for(int i = 0;i < 16;i++)
            {
                fKey[i] = (byte)this.readLength();
            }

            results.salt = fKey;
        }

        // The trailing flag is optional. It is read only while the record still has unread bytes;
        // otherwise it keeps its default.
        if(this.getRecordRemaining() > 0)
        {
            results.encrypted = readBoolean();
        }

        // Move beyond the end of the encryption record
        this.discardRecord();

        return results;
    }

    /**
     * Method readRecordKey This reads a new record header from the archive and
     * leaves the record ready for consumption.
     * @param buf This method copies the record buffer fields.
     *            This parameter may be null.
     * @return The key of the record that was read.
     */
    public RecordKey readRecordKey(RecordBuffer buf) throws ReaderException
    {
        try
        {
            // Header order: bw1, bw2, then an optional 16-bit size, then an optional 16-bit
            // version, then an id field of 0, 1, 2 or 4 bytes, then an optional 4-byte trailer.
            int bw1 = data.readUnsignedByte();
            int bw2 = data.readUnsignedByte();
            bytesRead += 2;

            int idSize;
            // The two top bits of bw1 select the id width: 11 gives 4, 10 gives 2, 01 gives 1 and
            // 00 gives 0.
            if(  (bw1 & 0x80) != 0)
            {
                if( (bw1 & 0x40) != 0)
                {
                    idSize = 4;
                }
                else
                {
                    idSize = 2;
                }
            }
            else
            {
                if( (bw1 & 0x40) != 0)
                {
                    idSize = 1;
                }
                else
                {
                    idSize = 0;
                }
            }
            boolean hasVersion = (bw1 & 0x20) != 0;
            // This applies to every string read until the next header sets it again.
            lengthPrefixedStrings = (bw1 & 0x10) != 0;
            Assert.assertTrue(lengthPrefixedStrings); // not sure if we handle this
            setCompressed( (bw1 & 8) != 0);

            // When bit 0x04 is set, bw2 is still consumed but the size comes from the next
            // unsigned short.
            boolean bigSize = (bw1 & 4) != 0;

            int size;
            if(bigSize)
            {
                size = data.readUnsignedShort();
                bytesRead += 2;
            }
            else
            {
                // The low 2 bits of bw1 are the high bits of a 10-bit value. For example, bw1 0x12
                // and bw2 0x34 give (2 << 8) + 0x34 = 564.
                size = (bw1 & 3) << 8;
                size += bw2;
            }

            // Without a version field, the header takes the default version from the constructor.
            int theID = getRecordIndex();

            if(hasVersion)
            {
                theID = data.readUnsignedShort();
                bytesRead += 2;
            }

            int targetLen = 0;
            // The id field holds the record length and is stored as spare. Each width uses the
            // reader of that size, whatever its name.
            switch(idSize)
            {
                case 0: // no id given
                    targetLen = 0;
                    break;
                case 1: // 8-bit ID
                    targetLen = readNamedInt(null);
                    break;
                case 2: // 16-bit ID
                    targetLen = readNamedUnsignedShort(null);
                    break;
                case 4: // 32-bit ID
                    targetLen = readNamedUnsignedByte(null);
                    break;
                default:
                    Assert.assertTrue(false);
            }

            // Maintain the xorKey, we need it here,
            // as when we get to discardRecord() we may
            // have done another record.
            if(getCompressed())
            {
                // Only the low byte of size is XORed in, so xorKey stays within 0..255. The
                // trailer and the body of this record are read under the new key.
                xorKey ^= (size & 0xFF);
            }

            // Add a new slot to the stack
            OffsetRecord theRec = obtainSlot(theID);
            // The offset is taken after the id field but before the trailer, so trailer bytes
            // count toward the record length.
            theRec.offset = bytesRead;
            theRec.lengthType = idSize;
            // This holds exactly what was XORed into the key, so that discardRecord can undo it.
            // Uncompressed records store 0.
            theRec.checksumByte = getCompressed()?(size & 0xFF):0;
            theRec.spare = targetLen;

            // Push it for use
            pushSlot(theRec);

            int recordTrailer = 0;

            // have a trailer?
            if(trailer) recordTrailer = readNamedUnsignedByte(null);

            // Populate the return values, or part of them...
            if(buf != null)
            {
                buf.index = theID;
                buf.trailerLength = recordTrailer;
            }
            // The returned key is built from size, the 10- or 16-bit value in the header.
            return new RecordKey(size);
        }
        catch(IOException ex)
        {
            throw new ReaderException(ex);
        }
    }

    public RecordBuffer readRecordAt(int offset) throws ReaderException
    {
        return readExpectedRecord(new RecordKey(offset));
    }

    public RecordBuffer seekRecord(RecordKey target,
                                   int readerRecordVersion,
                                   RecordKey searchEndKey)
                                       throws ReaderException
    {
        long startPos = bytesRead;
        RecordBuffer buf = new RecordBuffer();
        // The target is tested before the end key, so a target equal to the end key is still
        // found. Each skipped record is discarded in full, which restores the XOR key.
        RecordKey rk = readRecordKey(buf);

        // Skip records until the target is found; reaching the end key means it is missing
        while(!rk.equals(target))
        {
            if (rk.equals(searchEndKey))
            {
                throw new TslvRecordNotFoundException();
            }
            discardRecord();
            startPos = bytesRead;

            rk = readRecordKey(buf);
        }

        // Verify that the version read is the version expected
        // by the caller
        if(buf.index > readerRecordVersion)
        {
            // The matching record stays open when its version is too new.
            throw new ArchiveException(CommonResources.getFactory(),
                                       "BadSchema");
        }

        return buf;
    }

    public RecordBuffer seekRecordTo(int headerID,
                                     int readerRecordVersion,
                                     int lastRecordID)
                                         throws ReaderException
    {
        return seekRecord(new RecordKey(headerID),
                readerRecordVersion,
                new RecordKey(lastRecordID));
    }

    /**
     * Method discardRecord
     * This is used to force the reader to move to beyond the end
     * of the current record. You should use this if you do not want
     * to read the following values.
     */
    public void discardRecord() throws ReaderException
    {
        // The current record must be the innermost open one, and records must be closed in reverse
        // order of opening.
        OffsetRecord currentRecord = getCurrentRecord();

        // first we fix up the xorKey
        xorKey ^= currentRecord.checksumByte;

        int recordLength = currentRecord.spare;
        long currentPos = bytesRead;
        long recordStart = currentRecord.offset;

        // Check that we have not moved backwards, catches errors in record stack
        // maintenance.
        Assert.assertTrue(currentPos >= recordStart);

        // The number of bytes consumed must fit in an int.
        Assert.assertTrue(currentPos - recordStart < Integer.MAX_VALUE);

        // Consumed bytes are counted from the record's offset. For example, with spare 20 and 8
        // bytes read, the next 12 bytes are skipped.
        int bytesConsumed = (int)(currentPos - recordStart);
        if(bytesConsumed > recordLength)
        {
            throw new ReaderException(CommonResources.getFactory(),
                                      "ReadPastEndOfRecord");
        }
        else if(bytesConsumed < recordLength)
        {
            // A skip goes straight to source through the XOR stream's skip, so skipped bytes are
            // never XORed.
            skipBytes(recordLength - bytesConsumed);
        }

        // this pop the record
        popSlot();
    }

    /**
     * Method getRecordRemaining
     * This returns the number of remaining bytes in the current record.
     * @return int The number of bytes remaining to be read from the current state's data part.
     */
    public int getRecordRemaining() throws ReaderException
    {
        OffsetRecord currentRecord = getCurrentRecord();

        // While bytesRead is still before the record offset, the whole length remains.
        if(bytesRead < currentRecord.offset)
        {
            // We are in a header state
            return currentRecord.spare;
        }
        else
        {
            // We are in a data state and we want the difference
            int tRead = (int)(bytesRead - currentRecord.offset);
            // After an over-read this returns 0, never a negative count.
            if(tRead > currentRecord.spare)
            {
                return 0;
            }
            else
            {
                return currentRecord.spare - tRead;
            }
        }
    }

    /**
     * Method skipBytes
     * This method is used by the discardRecord method,
     * and is not intended for use otherwise.
     * @param  numBytes
     */
    protected void skipBytes(int numBytes) throws ReaderException
    {
        try
        {
            // A short skip means the stream ended, and it is reported as end of file. bytesRead
            // grows only on success.
            int rawouts = data.skipBytes(numBytes);
            if(rawouts < numBytes)
            {
                throw new ReaderException(CommonResources.getFactory(),
                                          "UnexpectedEndOfFile");
            }
            else
            {
                bytesRead += rawouts;
            }

        }

        catch(IOException ex)
        {
            throw new ReaderException(ex);
        }
    }

    /**
     * Method findRecordIndex
     * In this version of the reader the index is read as the next integer
     * in the stream; the key is not used.
     * @return the index.
     */
    public int findRecordIndex(RecordKey key) throws ReaderException
    {
        return readNamedUnsignedByte(null);
    }

    public void flush() throws ReaderException {}

    //=========== Value Readers =============

    public String readString(String tag) throws ReaderException {return readString();}

    public String readString() throws ReaderException
    {
        if(data == null)
        {
            throw new ReaderException(CommonResources.getFactory(),
                                      "InvalidInputStream");
        }
        try
        {
            if(lengthPrefixedStrings)
            {
                // The stored length includes the trailing NUL byte. 0 means a null string, and 1
                // means a lone NUL, which gives "".
                final int len = data.readInt();
                bytesRead += 4;
                switch(len)
                {
                    case 0:
                        // nothing
                        return null;
                    case 1:
                        int nullChar = data.readUnsignedByte();
                        Assert.assertTrue(nullChar == 0);
                        bytesRead++;
                        return "";
                    default:
                        // The upper bound keeps len + 2 from overflowing.
                        if(len < 0 || len > Integer.MAX_VALUE - 2)
                        {
                            throw new IOException("Invalid string length: " + len);
                        }
                        // The buffer is replaced only after the body has been read in full, so a
                        // bad length cannot force a large allocation before data exists.
                        if(stringBuffer.length < len + 2)
                        {
                            byte[] body = readExactly(len);
                            stringBuffer = new byte[len + 2];
                            System.arraycopy(body, 0, stringBuffer, 2, len);
                        }
                        else
                        {
                            data.readFully(stringBuffer, 2, len);
                        }

                        // readUTF expects a two-byte length prefix;
                        // the stored length includes the trailing terminator.
                        stringBuffer[0] = (byte)( ( (len - 1) >> 8) & 0xFF);
                        // For example, len 6 ("hello" plus NUL) gives the prefix 0x00 0x05, so the
                        // NUL and any stale bytes beyond it are not decoded.
                        stringBuffer[1] = (byte)( (len - 1) & 0xFF);

                        bytesRead += len;

                        return decodeUtf(stringBuffer);
                }
            }
            else
            {
                // null terminated string
                StringBuffer stringResult = new StringBuffer();
                while(true)
                {
                    // Each byte becomes a char in 0..255 so that decodeUtfString can turn it back
                    // into the same byte.
                    int ch = data.readUnsignedByte();
                    bytesRead++;
                    if(ch == 0)
                    {
                        return decodeUtfString(stringResult.toString());
                    }
                    stringResult.append((char)ch);
                }
            }
        }
        catch(IOException ex)
        {
            throw new ReaderException(ex);
        }
    }

    /**
     * Method skipValue
     * Skips the next string value in the stream.
     */
    public void skipValue() throws ReaderException
    {
        try
        {
            if(lengthPrefixedStrings)
            {
                // The stored length already covers the terminator, so the whole string is skipped.
                final int len = data.readInt();
                bytesRead += 4;
                data.skipBytes(len);
                bytesRead += len;
            }
            else
            {
                int ch;
                do
                {
                    ch = data.readUnsignedByte();
                    bytesRead++;
                }
                while(ch != 0);
            }
        }
        catch(IOException ex)
        {
            throw new ReaderException(ex);
        }
    }

    /**
     * Method readNamedShort
     * @param  tag The tag of the value to read.
     * @return int (8 bit signed)
     */
    public int readNamedShort(String tag) throws ReaderException
    {
        return readShort();
    }

    /**
     * Method readShort reads an 8 bit signed value.
     * @return int (8 bit signed)
     */
    public int readShort() throws ReaderException
    {
        if(data == null)
        {
            throw new ReaderException(CommonResources.getFactory(),
                                      "InvalidInputStream");
        }

        try
        {
            // Sign-extended: 0xFF reads as -1.
            byte rv = data.readByte();
            bytesRead++;
            return rv;
        }
        catch(IOException ex)
        {
            throw new ReaderException(ex);
        }
    }

    /**
     * Method readNamedInt
     * @param  tag The tag of the value to read.
     * @return int (8 bit unsigned)
     */
    public int readNamedInt(String tag) throws ReaderException
    {

        return readLength();
    }

    /**
     * Method readLength reads an 8 bit unsigned value.
     * @return int
     */
    public int readLength() throws ReaderException
    {
        if(data == null)
        {
            throw new ReaderException(CommonResources.getFactory(),
                                      "InvalidInputStream");
        }

        try
        {
            // The range is 0..255.
            int result = data.readUnsignedByte();
            bytesRead++;
            return result;
        }
        catch(IOException ex)
        {
            throw new ReaderException(ex);
        }
    }

    /**
     * Method readNamedByte
     * @return int
     */
    public int readNamedByte(String tag) throws ReaderException
    {
        return readCount();
    }

    /**
     * Method readCount reads a 16 bit signed value.
     * @return int
     */
    public int readCount() throws ReaderException
    {
        if(data == null)
        {
            throw new ReaderException(CommonResources.getFactory(),
                                      "InvalidInputStream");
        }

        try
        {
            // Sign-extended 16-bit big-endian value: 0xFFFF reads as -1.
            int  result = data.readShort();
            bytesRead += 2;
            return result;
        }
        catch(IOException ex)
        {
            throw new ReaderException(ex);
        }
    }

    /**
     * Method readNamedUnsignedShort
     * @return int
     */
    public int readNamedUnsignedShort(String tag) throws ReaderException
    {
        return readFlags();
    }

    /**
     * Method readFlags reads a 16 bit unsigned value.
     * @return int readFlags
     */
    public int readFlags() throws ReaderException
    {
        if(data == null)
        {
            throw new ReaderException(CommonResources.getFactory(),
                                      "InvalidInputStream");
        }

        try
        {
            // The range is 0..65535, big-endian.
            int     result = data.readUnsignedShort();
            bytesRead += 2;
            return result;
        }
        catch(IOException ex)
        {
            throw new ReaderException(ex);
        }
    }

    /**
     * Method readNamedUnsignedByte
     * @param  tag The name of the value
     * @return int A 32 bit value.
     */
    public int readNamedUnsignedByte(String tag) throws ReaderException
    {
        return readOffset();
    }

    /**
     * Method readOffset reads a 32 bit value.
     * @return int
     */
    public int readOffset() throws ReaderException
    {
        if(data == null)
        {
            throw new ReaderException(CommonResources.getFactory(),
                                      "InvalidInputStream");
        }

        try
        {
            // Signed 32-bit big-endian value. Callers that treat it as a count must reject
            // negatives.
            int result = data.readInt();
            bytesRead += 4;
            return result;
        }
        catch(IOException ex)
        {
            throw new ReaderException(ex);
        }
    }

    /**
     * Method readNamedLong
     * @return long 64 bit integer
     */
    public long readNamedLong(String tag) throws ReaderException
    {
        return readLong();
    }

    /**
     * Method readLong
     * @return long
     */
    public long readLong() throws ReaderException
    {
        if(data == null)
        {
            throw new ReaderException(CommonResources.getFactory(),
                                      "InvalidInputStream");
        }

        try
        {
            long ofs = data.readLong();
            bytesRead += 8;
            return ofs;
        }
        catch(IOException ex)
        {
            throw new ReaderException(ex);
        }

    }

    /**
     * Method readNamedDouble
     * @return double IEEE Double Precision
     */
    public double readNamedDouble(String tag) throws ReaderException
    {
        return readDouble();
    }

    /**
     * Method readDouble This reads the next double
     * @return double    IEEE Double Precision
     */
    public double readDouble() throws ReaderException
    {

        if(data == null)
        {
            throw new ReaderException(CommonResources.getFactory(),
                                      "InvalidInputStream");
        }

        try
        {
            double ofs = data.readDouble();
            bytesRead += 8;
            return ofs;
        }
        catch(IOException ex)
        {
            throw new ReaderException(ex);
        }

    }

    /**
     * Method readNamedBoolean
     * @param  tag
     * @return boolean
     */
    public boolean readNamedBoolean(String tag) throws ReaderException
    {
        return readBoolean();
    }

    /**
     * Method readBoolean
     * @return boolean
     */
    public boolean readBoolean() throws ReaderException
    {
        // Any nonzero 16-bit value is true. This matches writeBooleanElement, which writes a
        // short.
        return readFlags() > 0;
    }

    /**
     * Method readNamedVarInt
     * @param  tag The tag of the next field.
     * @return int A value of up to 15 bits.
     */
    public int readNamedVarInt(String tag) throws ReaderException
    {
        return readHeight();
    }

    public int readHeight() throws ReaderException
    {
        if(data == null)
        {
            throw new ReaderException(CommonResources.getFactory(),
                                      "InvalidInputStream");
        }

        try
        {
            int result = data.readUnsignedByte();
            bytesRead += 1;

            // One byte for 0..127. With the top bit set, a second byte follows; for example, 0x81
            // 0x02 gives (1 << 8) + 2 = 258.
            if( (result & 0x80) != 0)
            {
                // unset MSB, and use this as the MSB
                // i.e. unset top byte and merge with next...
                result = ( (result & 0x7F) << 8) + data.readUnsignedByte();
                bytesRead += 1;
            }

            return result;
        }
        catch(IOException ex)
        {
            throw new ReaderException(ex);
        }
    }

// A 31 bit integer
    public int readNamedIndex(String tag) throws ReaderException
    {
        return readDepth();
    }

    /**
     * Method readDepth
     * @return int A value of up to 31 bits.
     */
    public int readDepth() throws ReaderException
    {
        if(data == null)
        {
            throw new ReaderException(CommonResources.getFactory(),
                                      "InvalidInputStream");
        }
        try
        {
            int result = data.readUnsignedShort();
            bytesRead += 2;

            // Two bytes for 0..32767. With the top bit set, two more follow; for example, 0x8000
            // 0x9C40 gives 40000.
            if( (result & 0x8000) != 0)
            {
                // unset MSB, and use this as the MSB
                // i.e. unset top 2 bytes and merge with next...
                result = ( (result & 0x7FFF) << 16) + data.readUnsignedShort();
                bytesRead += 2;
            }

            return result;
        }
        catch(IOException ex)
        {
            throw new ReaderException(ex);
        }
    }

/**
 * Method readNamedBytes reads a 32 bit byte count followed by that many bytes.
 * @param  tag The tag of the next value.
 * @return byte[] The raw data; an empty array for a zero count.
 */
    public byte[] readNamedBytes(String tag) throws ReaderException
    {

        // Read the number of bytes
        int byteCount = readOffset();

        return readBytes(byteCount);
    }

    /**
     * Method readBytes
     * @param  byteCount The number of bytes you expect to read. readBytes is used by readNamedBytes
     * @return byte[]
     */
    public byte[] readBytes(int byteCount) throws ReaderException
    {
        if(data == null)
        {
            throw new ReaderException(CommonResources.getFactory(),
                                      "InvalidInputStream");
        }
        try
        {
            // A zero count returns an empty array without touching the stream. A negative count
            // fails in readExactly.
            if(byteCount == 0)
            {
                return (new byte[0]);
            }
            byte[] buf = readExactly(byteCount);

            bytesRead += byteCount;
            return buf;
        }
        catch(IOException ex)
        {
            throw new ReaderException(ex);
        }
    }

    // Reads exactly count bytes, growing the result only as data arrives
    private byte[] readExactly(int count) throws IOException
    {
        if(count < 0)
        {
            throw new IOException("Invalid byte count: " + count);
        }
        // Larger counts are read in chunks, so memory grows only as bytes arrive, and a truncated
        // stream fails with EOFException from readFully.
        if(count <= READ_CHUNK_SIZE)
        {
            byte[] buf = new byte[count];
            data.readFully(buf);
            return buf;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(READ_CHUNK_SIZE);
        byte[] chunk = new byte[READ_CHUNK_SIZE];
        int remaining = count;
        while(remaining > 0)
        {
            int n = Math.min(remaining, chunk.length);
            data.readFully(chunk, 0, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Method readWidth
     * Reads a 32 bit value when long tags are used, otherwise a variable length int.
     * @return int
     */
    public int readWidth() throws ReaderException
    {
        // This must match the writer's choice, since the two encodings have different widths.
        if(useLongTags)
        {
            return readNamedUnsignedByte(null);
        }
        else
        {
            return readNamedVarInt(null);
        }
    }

    /**
     * Method readNamedSmartInt
     * @param  tag
     * @param  smartData
     * @return int
     */
    public int readNamedSmartInt(String tag, Map smartData) throws ReaderException
    {
        return readWidth();
    }

    /**
     * Method readNamedObject
     * @param  tag
     * @param  fieldType
     * @return Value
     */
    public Value readNamedObject(String tag, IGetObjectForId fieldType) throws ReaderException
    {
        return readFieldValue(fieldType);
    }

    // Reads a type code followed by the value of that type
    public Value readFieldValue(IGetObjectForId descr) throws ReaderException
    {
        switch(readFlags())
        {
            // Codes 0 and 1 carry no payload.
            case 0:
            case 1:
                return null;
            case 2:
                return NumberValue.fromLong(readCount());
            case 3:
                return NumberValue.fromLong(readOffset());
            case 4:
                return NumberValue.fromDouble(readDouble());
            case 5:
                return NumberValue.fromDouble(readDouble());
            case 6:
                // The stored long is scaled by 10000; for example, 15000 gives 1.5.
                return CurrencyValue.fromDouble(readLong() / 10000.0);
            case 7:
                // The double is an OLE automation date.
                return DateTimeValue.fromOleDate(readDouble());
            case 8:
                return StringValue.fromString(readString());
            case 9:
            case 13:
                // The 4-byte payload is consumed so that the stream stays aligned.
                readOffset();
                Assert.assertTrue(false, "Unable to support COM interfaces");
                return null;
            case 10:
                return NumberValue.fromLong(readOffset());
            case 11:
                return BooleanValue.fromBoolean(readBoolean());
            case 14:
                // All 14 payload bytes are consumed before 0.0 is returned.
                int scale = readLength();
                int sign = readLength();
                int highOrderBytes = readOffset();
                long lowOrderBits = readLong();
                Assert.assertTrue(false, "BigDecimal not supported.");
                return NumberValue.fromDouble(0.0);
            case 16:
                return NumberValue.fromLong(readShort());
            case 17:
                return NumberValue.fromLong(readLength());
            case 18:
                return NumberValue.fromLong(readFlags());
            case 19:
            case 22:
            case 23:
                return NumberValue.fromLong(readOffset());
            case 8209:
                return ByteArrayValue.ofBytes(readNamedBytes(null));
            // Only the type code has been consumed here.
            default:
                Assert.assertTrue(false);
                return null;
        }
    }


    /**
     * Method readNamedColor
     * @param  tag
     * @return Color
     */
    public Color readNamedColor(String tag) throws ReaderException
    {
        return readColor();
    }

    /**
     * Method readColor
     * @return The colour, encoded as a colour reference integer.
     */
    public Color readColor() throws ReaderException
    {
        return ColourValue.getColorFromColorRef(readOffset());
    }

    public static String decodeUtfString(String s)
    {
        // Every char must be within 0..255, because each one is narrowed to a single byte.
        if(s == null) return null;

        final int length = s.length();
        final byte[] buf = new byte[length + 2];

        // A 2-byte big-endian length prefix is placed first so that readUTF can read the bytes;
        // for example, length 5 gives 0x00 0x05.
        buf[0] = (byte)( (length >> 8) & 0xFF);
        buf[1] = (byte)( length & 0xFF);
        for(int i = 0;i < length;i++)
            buf[2 + i] = (byte)s.charAt(i);

        final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
        try
        {
            return dis.readUTF();
        }
        catch(final IOException ex)
        {
            // A decode failure is logged, and null is returned instead of throwing.
            Logger.getLogger("com.dranetor.reports.common.archive")
            .error("Can't UTF decode \"" + s + "\".");
            return null;
        }
    }

    /**
     * @param buf
     *            A non-null buffer whose first two bytes hold the UTF length of the string that follows.
     * @return The decoded string, or null if the data is corrupt.
     */
    public static String decodeUtf(final byte[] buf)
    {
        // readUTF decodes only the prefixed count, so bytes after it are ignored.
        final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
        try
        {
            return dis.readUTF();
        }
        catch(final IOException ex)
        {
            System.err.println("Can't UTF decode \"" + buf + "\".");
            return null;
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so a checked exception passes out
     * undeclared. The return type lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}
