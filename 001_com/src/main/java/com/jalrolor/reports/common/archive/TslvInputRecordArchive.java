/*
 * Reads a tagged, nested binary record format from a byte stream and decodes values as it goes.
 * Each byte passes through an inner stream that XORs it with a running key, then through a
 * DataInputStream, so all multi-byte values are big-endian. readRecordType parses a header and
 * pushes a record that marks where its body starts and how long it is. The typed read methods then
 * consume the body, and each adds its width to the shared position counter. endRecord skips any
 * unread body bytes, undoes that record's key change and pops it, so nested records must be closed
 * in reverse order of opening.
 */
package com.jalrolor.reports.common.archive;

import com.jalrolor.reports.common.CommonResources;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.value.BinaryValue;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.ColourValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.util.Map;

public class TslvInputRecordArchive extends InputRecordArchive implements ITslvInputRecordArchive
{

    /**
     * Returned by getRecordDepth, and used as a record's header length whenever the header has no
     * extended length field.
     */
    private int version = 0;
    private InputStream input;
    private InputStream decryptingStream;
    private DataInputStream dataInput;

   
    /**
     * Copied from bit 8 of the latest header. endRecord does not restore it, so after a nested
     * record closes it still shows the inner header's setting.
     */
    private boolean xorEnabled;

   
    /**
     * Set from bit 16 of each header. It chooses between the int-length-prefixed and
     * zero-terminated forms in readString and skipValue.
     */
    private boolean lengthPrefixed;

   
    /**
     * When set, readRecordType reads a 4-byte value after each header and returns it as the
     * RecordInfo typeId; those 4 bytes count as part of the body.
     */
    private boolean hasExtra;

   
    /**
     * Running key XORed into every decoded byte. Each XOR-enabled record XORs its tag's low byte
     * in when opened and out again in endRecord, so nested keys combine and unwind in stack order.
     * Example: outer low byte 0x12 and inner 0x34 give key 0x26 inside the inner body, and 0x12
     * again once it closes.
     */
    private int xorKey;

   
    /**
     * Count of decoded bytes consumed so far. Record bounds are measured against it, so every read
     * must add exactly the number of bytes it took.
     */
    private long position;

    /**
     * Chooses the width readCount uses: a 4-byte int when set, otherwise the one-or-two-byte flags
     * form.
     */
    private boolean useIntTag;

    private static final int BUFFER_SIZE = 2000;
    /**
     * Reused for length-prefixed strings. When a string does not fit, it is replaced by a larger
     * array, and that larger array is kept for later strings.
     */
    private byte buffer[];

    /**
     * Only wraps the stream; nothing is read until the first readRecordType or readEncryptionInfo
     * call.
     */
    public TslvInputRecordArchive(InputStream stream, int version)
    {
        input = null;
        decryptingStream = null;
        dataInput = null;
        xorEnabled = false;
        lengthPrefixed = true;
        hasExtra = false;
        xorKey = 0;
        position = 0L;
        useIntTag = false;
        buffer = new byte[2000];
        input = stream;
        // XORs every byte read from the underlying stream with the current key
        decryptingStream = new InputStream()
        {


            // These calls forward to the source unchanged; skipped bytes are discarded, so they
            // need no decoding.
            @Override
            public int available()
              throws IOException
            {
                return input.available();
            }

            @Override
            public void close()
              throws IOException
            {
                input.close();
            }

            @Override
            public long skip(long l)
              throws IOException
            {
                return input.skip(l);
            }

            @Override
            public int read(byte buffer[], int i, int j)
              throws IOException
            {
                // The key is read at call time and DataInputStream adds no buffering, so a key
                // change applies from the very next byte. At end of stream k is -1, l falls below
                // i and the loop does nothing, so -1 is passed on.
                int k = input.read(buffer, i, j);
                int l = i + k;
                for(int i1 = i; i1 < l; i1++)
                    buffer[i1] = (byte)(buffer[i1] ^ xorKey);

                return k;
            }

            @Override
            public int read()
              throws IOException
            {
                // End of stream is returned as -1 before any XOR, so the marker is never altered.
                int i = input.read();
                if(i == -1)
                    return -1;
                else
                    return i ^ xorKey;
            }

        };
        dataInput = new DataInputStream(decryptingStream);
        this.version = version;
    }
    

    @Override
    public int getRecordDepth()
    {
        return version;
    }

    @Override
    public void reset()
      throws ArchiveException
    {
        // Closing dataInput closes the anonymous stream, which in turn closes the source stream.
        super.reset();
        try
        {
            if(dataInput != null)
                dataInput.close();
            
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
        
    }

    private void setXorEnabled(boolean xorEnabled)
    {
        this.xorEnabled = xorEnabled;
    }

    public boolean isXorEnabled()
    {
        return xorEnabled;
    }

    public boolean isLengthPrefixed()
    {
        return lengthPrefixed;
    }

    public boolean hasExtra()
    {
        return hasExtra;
    }

    /**
     * Must be set before readRecordType is called, since every header read checks it.
     */
    public void setHasExtra(boolean flag)
    {
        hasExtra = flag;
    }

    public boolean isIntTag()
    {
        return useIntTag;
    }

    /**
     * Must be set before readCount is called; it takes effect on the next count read.
     */
    public void setIntTag(boolean useIntTag)
    {
        this.useIntTag = useIntTag;
    }

    /**
     * Returns the innermost open record; with none open it asserts and throws NoCurrentRecord.
     */
    protected TslvRecord currentRecord()
      throws ArchiveException
    {
        if(!recordStack.empty())
        {
            CrystalAssert.a(recordStack.peek() instanceof TslvRecord);
            return (TslvRecord)recordStack.peek();
        }
        else
        {
            CrystalAssert.a(false);
            throw new ArchiveException(CommonResources.getFactory(), "NoCurrentRecord");
        }
    }

    /**
     * Reads the first header. When its type id is 65535 and its size value is at most the given
     * limit, it decodes in order: useIntegrity (2-byte boolean), keySize (unsigned short) and
     * useCompression (2-byte boolean), then 16 key bytes only when integrity is on. endRecord then
     * skips any bytes left over.
     */
    public EncryptionInfo readEncryptionInfo(int lowestAcceptableSchemaNumber)
      throws ArchiveException
    {
        RecordType type = null;
        RecordInfo recordInfo = new RecordInfo();
        type = readRecordType(recordInfo);
        if(type.typeId == 65535 && recordInfo.size <= lowestAcceptableSchemaNumber)
        {
            EncryptionInfo encryptionInfo = new EncryptionInfo();
            encryptionInfo.useIntegrity = readBoolean();
            encryptionInfo.keySize = readUnsignedShort();
            encryptionInfo.useCompression = readBoolean();
            if(encryptionInfo.useIntegrity)
            {
                // Each key byte comes from readShort as an unsigned value, narrowed back to a
                // byte.
                byte keyInfo[] = new byte[16];
                for(int i = 0; i < 16; i++)
                    keyInfo[i] = (byte)readShort();

                encryptionInfo.key = keyInfo;
            }
            // keyGenerated is optional: it is read only if the body still has bytes, otherwise it
            // keeps its default.
            if(getNBytesLeftInRecord() > 0)
                encryptionInfo.keyGenerated = readBoolean();
            endRecord();
            return encryptionInfo;
        }
        // Any other header, including type 65535 with a size above the limit, ends here. The
        // header's record is still on the stack when either exception is thrown.
        if(type.typeId == 100)
            throw new ReportOlderThanVersion9Exception();
        else
            throw new FutureReportVersionException();
    }

    @Override
    public RecordType readRecordTypeAt(RecordInfo rci, int lowestAcceptableSchemaNumber)
      throws ArchiveException
    {
        // The header is consumed and its record pushed before the size check, so a
        // BadSchemaException leaves that record open.
        RecordType recordType = readRecordType(rci);
        if(rci.size > lowestAcceptableSchemaNumber)
            throw new BadSchemaException(CommonResources.getFactory(), "BadSchema");
        else
            return recordType;
    }

    @Override
    public RecordType readRecordType(RecordInfo rci)
      throws ArchiveException
    {
        try
        {
            // Header byte one holds the flags and the tag's top two bits; byte two holds the tag's
            // low eight bits.
            int firstTwoBytes = dataInput.readUnsignedByte();
            int secondTwoBytes = dataInput.readUnsignedByte();
            position += 2L;
            TslvRecord record = null;
            int numberOfBytesInTag = 0;
            // Bits 128 and 64 set the size field's width: both set gives 4 bytes, 128 alone 2, 64
            // alone 1, neither 0. Example: first byte 0x52 (bits 64, 16 and 2) means a 1-byte size
            // field, length-prefixed strings, no XOR and a short tag. With second byte 0x10 the
            // tag is (2 << 8) + 0x10 = 528.
            if((firstTwoBytes & 128) != 0)
            {
                if((firstTwoBytes & 64) != 0)
                    numberOfBytesInTag = 4;
                else
                    numberOfBytesInTag = 2;
            } else
            if((firstTwoBytes & 64) != 0)
                numberOfBytesInTag = 1;
            boolean isExtendedLength = (firstTwoBytes & 32) != 0;
            lengthPrefixed = (firstTwoBytes & 16) != 0;
            CrystalAssert.a(lengthPrefixed);
            setXorEnabled((firstTwoBytes & 8) != 0);
            boolean hasLongTag = (firstTwoBytes & 4) != 0;
            int tag = 0;
            // With bit 4 set, the tag comes from the next two bytes and the 10-bit tag in the
            // first two is ignored.
            if(hasLongTag)
            {
                tag = dataInput.readUnsignedShort();
                position += 2L;
            } else
            {
                tag = ((firstTwoBytes & 3) << 8) + secondTwoBytes;
            }
            // The length defaults to the version and is replaced by a following unsigned short
            // when bit 32 is set. It is reported as the RecordInfo size, not used as the body
            // size.
            int length = getRecordDepth();
            if(isExtendedLength)
            {
                length = dataInput.readUnsignedShort();
                position += 2L;
            }
            int nonLengthPrefixedDataLength = 0;
            // Reads a size field of 0, 1, 2 or 4 bytes; that value, not the header length, is the
            // byte count that endRecord uses to skip to the record's end.
            switch(numberOfBytesInTag)
            {
            default:
                CrystalAssert.a(false);
                break;

            case 0: // '\0'
                nonLengthPrefixedDataLength = 0;
                break;

            case 1: // '\001'
                nonLengthPrefixedDataLength = readShortField(null);
                break;
    
            case 2: // '\002'
                nonLengthPrefixedDataLength = readCountField(null);
                break;
    
            case 4: // '\004'
                nonLengthPrefixedDataLength = readLengthField(null);
                break;
            }
            // The key changes only after the size field is read, so the header and size field are
            // decoded with the enclosing key and the body with the new one.
            if(isXorEnabled())
                xorKey ^= tag & 0xff;
            record = obtainTslvRecord(length);
            // Start of the body is taken after the header and size field, so getNBytesLeftInRecord and endRecord measure
            // body bytes only.
            record.offset = position;
            record.lengthSize = numberOfBytesInTag;
            // Stored so endRecord can XOR the same byte out again; zero for non-XOR records leaves
            // the key unchanged.
            record.checksumByte = isXorEnabled() ? tag & 0xff : 0;
            record.dataLength = nonLengthPrefixedDataLength;
            pushRecord(record);
            int extra = 0;
            // The trailer is read after offset is set, so its four bytes count against dataLength.
            if(hasExtra)
                extra = readLengthField(null);
            if(rci != null)
            {
                // size carries the header length, and typeId carries the trailer value, which is
                // zero when there is no trailer.
                rci.size = length;
                rci.typeId = extra;
            }
            return new RecordType(tag);
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public RecordInfo readRecordInfo(int toFind)
      throws ArchiveException
    {
        return readRecord(new RecordType(toFind));
    }

    /**
     * Reads headers in sequence, skipping each non-matching record whole with endRecord, until one
     * equals toFind; that record is left open for the caller. Reaching terminators first throws
     * TslvRecordNotFoundException with the terminator record still open, and running out of input
     * surfaces as an ArchiveException.
     */
    public RecordInfo findRecord(RecordType toFind, int minSchema, RecordType terminators)
      throws ArchiveException
    {
        RecordInfo recordInfo = new RecordInfo();
        for(RecordType recordType = readRecordType(recordInfo); !recordType.equals(toFind); recordType = readRecordType(recordInfo)) 
        {
            if(recordType.equals(terminators))
                throw new TslvRecordNotFoundException();
            endRecord();
        }

        // The schema limit is checked only after the search, so a too-large size value throws with
        // the found record open.
        if(recordInfo.size > minSchema)
            throw new BadSchemaException(CommonResources.getFactory(), "BadSchema");
        else
            return recordInfo;
    }

    @Override
    public RecordInfo readRecordInfoAt(int toFind, int minSchema, int terminator)
      throws ArchiveException
    {
        return findRecord(new RecordType(toFind), minSchema, new RecordType(terminator));
    }

    @Override
    public void endRecord()
      throws ArchiveException
    {
        // The record's key step is undone first, so the next header is decoded with the enclosing
        // key; skipped bytes bypass decoding anyway.
        TslvRecord record = currentRecord();
        xorKey ^= record.checksumByte;
        int recordLength = record.dataLength;
        long currentPosition = position;
        long startPosition = record.offset;
        CrystalAssert.a(currentPosition >= startPosition);
        CrystalAssert.a(currentPosition - startPosition < 2147483647L);
        // Example: offset 100, dataLength 10 and position 104 give bytesSoFar 4, so 6 bytes are
        // skipped and position ends at 110. Position 112 would throw ReadPastEndOfRecord instead.
        int bytesSoFar = (int)(currentPosition - startPosition);
        if(bytesSoFar > recordLength)
            throw new ArchiveException(CommonResources.getFactory(), "ReadPastEndOfRecord");
        if(bytesSoFar < recordLength)
        {
            int remainingToSkip = recordLength - bytesSoFar;
            skipChecked(remainingToSkip);
        }
        popRecord();
    }

    /**
     * Returns the body bytes left, clamped at zero once reading has gone past the end. Before the
     * body start it returns the whole dataLength.
     */
    @Override
    public int getNBytesLeftInRecord()
      throws ArchiveException
    {
        TslvRecord record = currentRecord();
        long currentOffset = position;
        if(currentOffset < record.offset)
            return record.dataLength;
        int dataInRecord = (int)(currentOffset - record.offset);
        if(dataInRecord > record.dataLength)
            return 0;
        else
            return record.dataLength - dataInRecord;
    }

    @Override
    public int readRecordSize()
      throws ArchiveException
    {
        return getNBytesLeftInRecord();
    }

    /**
     * DataInputStream.skipBytes may skip fewer bytes than asked; here that counts as end of file,
     * and position moves only on a full skip.
     */
    protected void skipChecked(int toSkip)
      throws ArchiveException
    {
        try
        {
            int skipped = dataInput.skipBytes(toSkip);
            if(skipped < toSkip)
            {
                throw new ArchiveException(CommonResources.getFactory(), "UnexpectedEndOfFile");
            } else
            {
                position += skipped;
                return;
            }
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public int findRecordId(RecordType search_key)
      throws ArchiveException
    {
        // Opens the collection record; its id (the trailer read with hasExtra) is the item count.
        return readRecord(search_key).typeId;
    }

    /**
     * Same as endRecord: it skips the rest of the current record and closes it.
     */
    @Override
    public void skipRecord()
      throws ArchiveException
    {
        endRecord();
    }

    @Override
    public String readStringField(String ignore)
      throws ArchiveException
    {
        return readString();
    }

    @Override
    public String readString()
      throws ArchiveException
    {
        if(dataInput == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            if(lengthPrefixed)
            {
                // The length counts the terminating zero byte: 0 means null, and 1 means a lone
                // zero byte, giving the empty string. Example: length 6 reads "hello" plus its
                // zero and decodes the first 5 bytes.
                int length = dataInput.readInt();
                position += 4L;
                switch(length)
                {

                case 0: // '\0'
                    return null;

                case 1: // '\001'
                    int b = dataInput.readUnsignedByte();
                    position++;
                    CrystalAssert.a(b == 0);
                    return "";
                }
                // A negative length makes readData throw, which is reported as an
                // ArchiveException. A length above the buffer's size reads into a new array of
                // exactly that size, which then replaces the buffer.
                if(length < 0 || buffer.length < length)
                    buffer = readData(length);
                else
                    dataInput.readFully(buffer, 0, length);
                position += length;
                // Malformed UTF bytes make decodeString return null, so a non-empty string can
                // come back as null.
                return decodeString(buffer, length - 1);
            }
            // Without a length prefix, bytes are collected up to a zero byte, which is consumed
            // but not decoded.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            do
            {
                int nextChar = dataInput.readUnsignedByte();
                position++;
                if(nextChar != 0)
                    byteArrayOutputStream.write(nextChar);
                else
                    return decodeString(byteArrayOutputStream.toByteArray(), byteArrayOutputStream.size());
            } while(true);
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public void skipValue()
      throws ArchiveException
    {
        try
        {
            // The value is skipped without decoding: either a 4-byte length followed by that many
            // bytes, or bytes up to and including a zero byte.
            if(lengthPrefixed)
            {
                int length = dataInput.readInt();
                position += 4L;
                dataInput.skipBytes(length);
                position += length;
            } else
            {
                boolean foundNull;
                do
                {
                    int ch = dataInput.readUnsignedByte();
                    position++;
                    foundNull = ch == 0;
                } while(!foundNull);
            }
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public int readIntField(String ignore)
      throws ArchiveException
    {
        return readInt();
    }

    /**
     * Reads one signed byte, so values run from -128 to 127.
     */
    @Override
    public int readInt()
      throws ArchiveException
    {
        if(dataInput == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            byte byteVal = dataInput.readByte();
            position++;
            return byteVal;
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public int readShortField(String ignore)
      throws ArchiveException
    {
        return readShort();
    }

    /**
     * Reads one unsigned byte, 0 to 255; it also reads 1-byte size fields and the encryption key
     * bytes.
     */
    @Override
    public int readShort()
      throws ArchiveException
    {
        if(dataInput == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            int unsignedByteVal = dataInput.readUnsignedByte();
            position++;
            return unsignedByteVal;
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public int readByteField(String ignore)
      throws ArchiveException
    {
        return readByte();
    }

    /**
     * Reads a signed big-endian 16-bit value, -32768 to 32767.
     */
    @Override
    public int readByte()
      throws ArchiveException
    {
        if(dataInput == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            short shortVal = dataInput.readShort();
            position += 2L;
            return shortVal;
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public int readCountField(String ignore)
      throws ArchiveException
    {
        return readUnsignedShort();
    }

    /**
     * Reads an unsigned big-endian 16-bit value, 0 to 65535; it also reads booleans, value type
     * codes and 2-byte size fields.
     */
    @Override
    public int readUnsignedShort()
      throws ArchiveException
    {
        if(dataInput == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            int unsignedShortVal = dataInput.readUnsignedShort();
            position += 2L;
            return unsignedShortVal;
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public int readLengthField(String ignore)
      throws ArchiveException
    {
        return readLength();
    }

    /**
     * Reads a signed big-endian 32-bit int; it also reads byte-array lengths, colours, trailers
     * and 4-byte size fields.
     */
    @Override
    public int readLength()
      throws ArchiveException
    {
        if(dataInput == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            int intVal = dataInput.readInt();
            position += 4L;
            return intVal;
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public long readLongField(String ignore)
      throws ArchiveException
    {
        return readLong();
    }

    @Override
    public long readLong()
      throws ArchiveException
    {
        if(dataInput == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            long longVal = dataInput.readLong();
            position += 8L;
            return longVal;
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public double readDoubleField(String ignore)
      throws ArchiveException
    {
        return readDouble();
    }

    @Override
    public double readDouble()
      throws ArchiveException
    {
        if(dataInput == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            double doubleVal = dataInput.readDouble();
            position += 8L;
            return doubleVal;
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public boolean readBooleanField(String ignore)
      throws ArchiveException
    {
        return readBoolean();
    }

    /**
     * Reads two bytes; any non-zero value is true.
     */
    @Override
    public boolean readBoolean()
      throws ArchiveException
    {
        return readUnsignedShort() > 0;
    }

    @Override
    public int readFlagsField(String ignore)
      throws ArchiveException
    {
        return readFlags();
    }

    // Reads a value of one or two bytes; a set high bit in the first byte marks the two-byte form
    @Override
    public int readFlags()
      throws ArchiveException
    {
        if(dataInput == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            // Example: bytes 0x81 0x05 give ((0x81 & 127) << 8) + 5 = 261, while a single 0x7F
            // gives 127. The largest value is 32767.
            int tempValue = dataInput.readUnsignedByte();
            position++;
            if((tempValue & 128) != 0)
            {
                tempValue = ((tempValue & 127) << 8) + dataInput.readUnsignedByte();
                position++;
            }
            return tempValue;
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public int readIdField(String ignore)
      throws ArchiveException
    {
        return readTag();
    }

    // Reads a value of two or four bytes; a set high bit in the first short marks the four-byte form
    @Override
    public int readTag()
      throws ArchiveException
    {
        if(dataInput == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            // Example: shorts 0x8001 then 0x0002 give (1 << 16) + 2 = 65538; a first short below
            // 0x8000 is returned as is.
            int tempValue = dataInput.readUnsignedShort();
            position += 2L;
            if((tempValue & 32768) != 0)
            {
                tempValue = ((tempValue & 32767) << 16) + dataInput.readUnsignedShort();
                position += 2L;
            }
            return tempValue;
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    @Override
    public byte[] readBytesField(String ignore)
      throws ArchiveException
    {
        // A 4-byte length comes first, then that many raw bytes.
        return readBytes(readLength());
    }

    @Override
    public byte[] readBytes(int dataLength)
      throws ArchiveException
    {
        if(dataInput == null)
            throw new ArchiveException(CommonResources.getFactory(), "InvalidInputStream");
        try
        {
            // Zero returns an empty array without touching the stream; readData rejects a negative
            // length.
            if(dataLength == 0)
                return new byte[0];
            byte byteArray[] = readData(dataLength);
            position += dataLength;
            return byteArray;
        }
        catch(IOException e)
        {
            throw new ArchiveException(e);
        }
    }

    // Reads the given number of bytes in chunks, so storage grows only with the data actually present
    private byte[] readData(int length)
      throws IOException
    {
        if(length < 0)
            throw new IOException("Invalid data length " + length);
        // Example: length 4500 reads chunks of 2000, 2000 and 500. readFully throws EOFException
        // if the stream ends first, so a short array is never returned.
        byte chunk[] = new byte[Math.min(length, BUFFER_SIZE)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while(remaining > 0)
        {
            int count = Math.min(remaining, chunk.length);
            dataInput.readFully(chunk, 0, count);
            out.write(chunk, 0, count);
            remaining -= count;
        }
        return out.toByteArray();
    }

    @Override
    public int readCount()
      throws ArchiveException
    {
        if(useIntTag)
            return readLengthField(null);
        else
            return readFlagsField(null);
    }

    @Override
    public int readMappedField(String ignore, Map whoKnows)
      throws ArchiveException
    {
        // The map argument is not consulted; the value is read as a count.
        return readCount();
    }

    @Override
    public CrystalValue readValueField(String ignore, IGetObjectForId objectRetriever)
      throws ArchiveException
    {
        return readValue(objectRetriever);
    }

    /**
     * Reads an unsigned-short type code, then the payload it selects, and wraps that payload in a
     * CrystalValue. Codes 0 and 1 give null with no payload. Unknown codes reach the assertion
     * and, if it returns, also give null without reading a payload.
     */
    public CrystalValue readValue(IGetObjectForId getObjectForId)
      throws ArchiveException
    {
        CrystalValue crystalValue = null;
        int type = readUnsignedShort();
        switch(type)
        {
        default:
            CrystalAssert.a(false);
            break;

        case 0: // '\0'
            crystalValue = null;
            break;

        case 1: // '\001'
            crystalValue = null;
            break;

        case 2: // '\002'
            // The payload is a signed 16-bit value.
            crystalValue = NumberValue.fromLong(readByte());
            break;

        case 3: // '\003'
        case 10: // '\n'
        case 19: // '\023'
        case 22: // '\026'
        case 23: // '\027'
            // The payload is a signed 32-bit int.
            crystalValue = NumberValue.fromLong(readLength());
            break;

        case 4: // '\004'
            crystalValue = NumberValue.fromDouble(readDouble());
            break;

        case 5: // '\005'
            crystalValue = NumberValue.fromDouble(readDouble());
            break;

        case 6: // '\006'
            // The payload is a 64-bit integer scaled by 10000; for example, 123450000 becomes
            // 12345.0.
            crystalValue = CurrencyValue.fromDouble((double)readLong() / 10000D);
            break;

        case 7: // '\007'
            crystalValue = DateTimeValue.fromOleDate(readDouble());
            break;

        case 8: // '\b'
            crystalValue = StringValue.fromString(readString());
            break;

        case 9: // '\t'
        case 13: // '\r'
        {
            // The 4-byte payload is consumed and dropped so the next read starts after it; the
            // value is null.
            readLength();
            CrystalAssert.a(false, "Unable to support COM interfaces");
            crystalValue = null;
            break;
        }

        case 11: // '\013'
            crystalValue = BooleanValue.fromBoolean(readBoolean());
            break;

        case 14: // '\016'
            // Consumes 1 + 1 + 4 + 8 = 14 payload bytes and yields zero.
            readShort();
            readShort();
            readLength();
            readLong();
            CrystalAssert.a(false, "BigDecimal not supported.");
            crystalValue = NumberValue.fromDouble(0.0D);
            break;

        case 16: // '\020'
            // The payload is one signed byte.
            crystalValue = NumberValue.fromLong(readInt());
            break;

        case 17: // '\021'
            // The payload is one unsigned byte.
            crystalValue = NumberValue.fromLong(readShort());
            break;

        case 18: // '\022'
            crystalValue = NumberValue.fromLong(readUnsignedShort());
            break;

        case 8209: 
            // The payload is a 4-byte length followed by that many bytes.
            crystalValue = BinaryValue.fromBytes(readBytesField(null));
            break;
        }
        return crystalValue;
    }

    @Override
    public Color readColorField(String ignore)
      throws ArchiveException
    {

        return readColor();
    }

    @Override
    public Color readColor()
      throws ArchiveException
    {
        // Reads a 4-byte int and converts it with ColourValue.getColorFromColorRef.
        return ColourValue.getColorFromColorRef(readLength());
    }

    /**
     * Decodes the first bufferSize bytes. The char array can be sized to the byte count because
     * every character takes at least one byte. On malformed input it prints to standard error and
     * returns null instead of throwing.
     */
    public static String decodeString(byte buffer[], int bufferSize)
    {
        char chars[] = new char[bufferSize];
        int charLength = 0;
        try
        {
            charLength = decodeUtf(buffer, 0, bufferSize, chars, 0);
        }
        catch(UTFDataFormatException e)
        {
            System.err.println("Can't UTF decode \"" + buffer + "\".");
            e.printStackTrace();
            return null;
        }
        return new String(chars, 0, charLength);
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 forms into chars from charsOffset and returns how
     * many chars it wrote. Lead bytes whose high nibble is 8 to 11 or 15 are rejected, so
     * four-byte sequences are not accepted.
     */
    public static int decodeUtf(byte buffer[], int offset, int byteCount, char chars[], int charsOffset)
      throws UTFDataFormatException
    {
        int count = offset;
        int end = offset + byteCount;
        int cOuntE = charsOffset;
        while(count < end) 
        {
            int b1 = buffer[count++] & 255;
            switch(b1 >> 4)
            {
            case 0: // '\0'
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
                chars[cOuntE++] = (char)b1;
                break;
    
            case 12: // '\f'
            case 13: // '\r'
                // Checks that the continuation byte exists and has the 10xxxxxx pattern before it
                // is used.
                if(count >= end)
                    throw new UTFDataFormatException("malformed input: partial character at end");
                int b2 = buffer[count++] & 255;
                if((b2 & 192) != 128)
                    throw new UTFDataFormatException("malformed input around byte " + count);
                // Example: bytes 0xC3 0xA9 give ((0xC3 & 31) << 6) | (0xA9 & 63) = 192 | 41 = 233,
                // the char U+00E9.
                chars[cOuntE++] = (char)((b1 & 31) << 6 | b2 & 63);
                break;
            case 14: // '\016'
                  if(2 + count > end)
                    throw new UTFDataFormatException("malformed input: partial character at end");
                int b2_2 = buffer[count++] & 255;
                int b3 = buffer[count++] & 255;
                if((b2_2 & 192) != 128 || (b3 & 192) != 128)
                    throw new UTFDataFormatException("malformed input around byte " + count);
                // Example: bytes 0xE2 0x82 0xAC give (2 << 12) | (2 << 6) | 44 = 0x20AC.
                chars[cOuntE++] = (char)((b1 & 15) << 12 | (b2_2 & 63) << 6 | (b3 & 63) << 0);
                break;
            default:
                throw new UTFDataFormatException("malformed input around byte " + count);
            }
        }
        return cOuntE - charsOffset;
    }



}
