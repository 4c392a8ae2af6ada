/*
 * Writes numbers and byte arrays to whichever OutputStream or SeekableDataOutput is attached, and
 * attachedType records which one that is. Each typed write method narrows its value and calls
 * writeNumber. writeNumber splits the value into the shared scratch array least significant byte
 * first, reverses those bytes unless the byte order is LITTLE, and passes them to writeBytes,
 * which sends them to the attached target. Attaching either kind of target detaches the previous
 * one first. Position and seek calls need a seekable target and otherwise throw
 * UnsupportedOperationException; seekToEnd is not overridden, so it keeps the base class behaviour
 * of always throwing.
 */
package com.dranetor.reports.common.io;

import com.dranetor.reports.common.CommonUtils;
import com.dranetor.reports.common.filemanagement.SeekableDataOutput;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writer class supports writing numbers and byte arrays to an attached
 * OutputStream or SeekableDataOutput using the configured byte order.
 */
public class EndianWriter extends EndianIOHandler implements IEndianWriter
{

    /*
     * Types of output streams that an EndianWriter can encapsulate
     */
    public static final class AttachedStreamType
    {
        /**
         * The constructor is private, so the three constants are the usual instances, and
         * isSeekable can compare them with ==.
         */
        private AttachedStreamType(int code)
        {
            this.code = code;
        }

        public int getCode()
        {
            return code;
        }

        /**
         * An unknown code trips the assert when assertions are enabled; otherwise it returns a new
         * instance that prints as "unknown" and is identical to none of the constants.
         */
        public static final AttachedStreamType fromCode(int code)
        {
            AttachedStreamType x;
            switch (code)
            {
            case AttachedStreamType.NO_STREAM:
                x = NONE;
                break;
            case AttachedStreamType.OUTPUT_STREAM:
                x = OUTPUT;
                break;
            case AttachedStreamType.SEEKABLE_OUTPUT:
                x = SEEKABLE;
                break;
            default:
                assert (false);
                x = new AttachedStreamType(code);
            }
            return x;
        }

        /** This method returns a string description of the attached stream type.
         * @return a string description of the attached stream type.
         */
        @Override
        public final String toString()
        {
            String retString = "unknown";
            switch (code)
            {
            case AttachedStreamType.NO_STREAM:
                retString = "NoStreamAttached";
                break;
            case AttachedStreamType.OUTPUT_STREAM:
                retString = "OutputStreamAttached";
                break;
            case AttachedStreamType.SEEKABLE_OUTPUT:
                retString = "SeekableDataOutputAttached";
                break;
            default:
                retString = "unknown";
            }
            return retString;
        }
        
        private final int code;

        /**
         * These codes serve as case labels in the switches above and in writeBytes, so they must
         * stay compile-time constants.
         */
        public static final int NO_STREAM = 0;
        public static final int OUTPUT_STREAM = 1;
        public static final int SEEKABLE_OUTPUT = 2;

        public static final AttachedStreamType NONE = new AttachedStreamType(NO_STREAM);
        public static final AttachedStreamType OUTPUT = new AttachedStreamType(OUTPUT_STREAM);
        public static final AttachedStreamType SEEKABLE = new AttachedStreamType(SEEKABLE_OUTPUT);

    };

    /**
     * Nothing is attached, so attachedType stays NONE and any write throws NullPointerException
     * from writeBytes until attach is called.
     */
    public EndianWriter()
    {

    }

    public EndianWriter(OutputStream ous)
    {
        attachedType = AttachedStreamType.OUTPUT;
        this.output = ous;
    }

    public EndianWriter(SeekableDataOutput ous)
    {
        attachedType = AttachedStreamType.SEEKABLE;
        this.seekableOutput = ous;
    }

    // ------------------- IEndianReader/Writer ----------------------------
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.reports.common.io.IEndianIOBase#attach(java.lang.Object)
     */
    @Override
    public boolean attach(Object outputStreamObject)
    {
        // An object of any other type, including null, returns false and leaves the current
        // attachment in place.
        boolean bRet = false;
        // OutputStream is tested first, so an object that is both an OutputStream and a
        // SeekableDataOutput is attached as a plain OutputStream.
        if (outputStreamObject instanceof OutputStream)
        {
            bRet = true;
            setOutput((OutputStream) outputStreamObject);
        }
        else if (outputStreamObject instanceof SeekableDataOutput)
        {
            bRet = true;
            setSeekableOutput((SeekableDataOutput) outputStreamObject);
        }

        return bRet;
    }

    private void setOutput(OutputStream newOutputStream)
    {
        // detach clears both references first, so the reference that is not being set ends up null
        // and attachedType matches the one that is set.
        detach();
        attachedType = AttachedStreamType.OUTPUT;
        this.output = newOutputStream;
    }

    private void setSeekableOutput(SeekableDataOutput newSeekableOutput)
    {
        detach();
        attachedType = AttachedStreamType.SEEKABLE;
        this.seekableOutput = newSeekableOutput;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianIOBase#detach()
     */
    @Override
    public void detach()
    {
        this.output = null;
        this.seekableOutput = null;
        attachedType=AttachedStreamType.NONE;
    }
        
    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianWriter#writeLongAsByte(long)
     */
    @Override
    public boolean writeLongAsByte(long val) throws IOException
    {
        // The mask keeps the low 8 bits, so 0x1234 writes the single byte 0x34.
        return writeByte((byte) (val & 0x00FF));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.reports.common.io.IEndianWriter#writeIntAsByte(int)
     */
    @Override
    public boolean writeIntAsByte(int val) throws IOException
    {
        return writeByte((byte) (val & 0x00FF));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.reports.common.io.IEndianWriter#writeShortAsByte(short)
     */
    @Override
    public boolean writeShortAsByte(short val) throws IOException
    {
        return writeByte((byte) (val & 0x00FF));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianWriter#writeByte(byte)
     */
    @Override
    public boolean writeByte(byte val) throws IOException
    {
        // The byte is sign-extended to a long, but writeNumber keeps only its low 8 bits, so -1 is
        // written as 0xFF.
        return writeNumber(val, 1);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.reports.common.io.IEndianWriter#writeLongAsShort(long)
     */
    @Override
    public boolean writeLongAsShort(long val) throws IOException
    {
        // The value is masked to 16 bits, so 0x12345678 is written as 0x78 0x56 in little-endian
        // order and as 0x56 0x78 in big-endian order.
        return writeNumber((int)(val & 0xFFFF), 2);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianWriter#writeInt(int)
     */
    @Override
    public boolean writeInt(int val) throws IOException
    {
        // Only two bytes are written, which matches the interface contract of writing the low 16
        // bits.
        return writeNumber(val, 2);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.reports.common.io.IEndianWriter#writeShort(short)
     */
    @Override
    public boolean writeShort(short val) throws IOException
    {
        return writeNumber(val, 2);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.reports.common.io.IEndianWriter#writeLongAsInt(long)
     */
    @Override
    public boolean writeLongAsInt(long val) throws IOException
    {
        // The literal 0xFFFFFFFF is the int -1, which widens to -1L, so the mask keeps every bit.
        // The low 32 bits come from the int cast and from the byte count of 4.
        return writeNumber((int)(val & 0xFFFFFFFF), 4);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.reports.common.io.IEndianWriter#writeIntAsFourBytes
     * (int)
     */
    @Override
    public boolean writeIntAsFourBytes(int val) throws IOException
    {
        return writeNumber(val, 4);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianWriter#writeLong(long)
     */
    @Override
    public boolean writeLong(long val) throws IOException
    {
        return writeNumber(val, 8);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianWriter#writeBytes(byte[])
     */
    @Override
    public boolean writeBytes(byte[] array) throws IOException
    {
        return writeBytes(array, 0, array.length);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.reports.common.io.IEndianWriter#writeBytes(byte[],
     * int, int)
     */
    @Override
    public boolean writeBytes(byte[] valArray, int offset, int length) throws IOException
    {
        // The arguments are checked before any stream is touched, so a rejected call writes
        // nothing.
        if ((null == valArray) || (offset < 0) || (length < 0) || offset + length > valArray.length)
        {
            throw new IllegalArgumentException("invalid arguments for writeBlob()");
        }

        // A NONE attachment throws NullPointerException. An instance with an unknown code, made by
        // fromCode, falls to the default case and returns false without writing.
        switch (attachedType.getCode())
        {
        case AttachedStreamType.NO_STREAM:
            throw new NullPointerException();
        case AttachedStreamType.OUTPUT_STREAM:
            this.output.write(valArray, offset, length);
            break;
        case AttachedStreamType.SEEKABLE_OUTPUT:
            this.seekableOutput.write(valArray, offset, length);
            break;
        default:
            return false;
        }

        return true;
    }

    /**
     * Helper method to write a number to the array
     * 
     * @param val
     *            The value to write
     * @param numBytes
     *            Number of bytes for the value
     * @return true if successful
     */
    public boolean writeNumber(long val, int numBytes) throws IOException
    {
        // A numBytes of zero skips the loop and the swap and writes nothing. A negative numBytes
        // reaches writeBytes with a negative length and is rejected there.
        if( numBytes > 8 )
        {
            throw new IndexOutOfBoundsException("Cannot write more than 8 bytes");
        }
        
        byte b;
        // For val 0x1234 and numBytes 2, scratch becomes {0x34, 0x12}. Bits shifted in by the
        // arithmetic shift never reach the stream, because only numBytes entries are kept.
        for (int i = 0; i < numBytes; i++)
        {
            b = (byte) (val & 0x00FF);
            scratch[i] = b; 
            val >>= 8;
        }

        // Bytes were collected least significant first; reverse them unless little-endian
        if ((numBytes > 1) && (Endian.LITTLE != this.getByteOrder()))
        {
            // Only the first numBytes entries are reversed. Bytes left in scratch by longer
            // earlier writes stay past that range and are never written.
            swapBytes(new CommonUtils.ByteArray(scratch), 0, numBytes);
        }

        return writeBytes(scratch, 0, numBytes);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianIOBase#isSeekable()
     */
    @Override
    public boolean isSeekable()
    {
        // This compares by identity with the SEEKABLE constant, so an instance built by fromCode
        // for the same code would not count as seekable.
        return (this.attachedType == AttachedStreamType.SEEKABLE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianIOBase#getPosition()
     */
    @Override
    public long getPosition() throws IOException, UnsupportedOperationException
    {

        if (!this.isSeekable())
        {
            throw new UnsupportedOperationException();
        }

        // The position is the file pointer of the attached SeekableDataOutput, with no offset
        // added.
        return this.seekableOutput.getFilePointer();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dranetor.reports.common.io.IEndianIOBase#seek(long)
     */
    @Override
    public long seek(long position) throws IOException, UnsupportedOperationException
    {

        // If there is no seekable output attached
        if (!this.isSeekable())
        {
            throw new UnsupportedOperationException();
        }

        this.seekableOutput.seek(position);
        // This returns the requested position as given rather than reading the file pointer back.
        return position;
    }

    /*
     * (non-Javadoc) 
     * 
     * @see com.dranetor.reports.common.io.IEndianIOBase#skip(long)
     */
    @Override
    public long skip(long distance) throws IOException, UnsupportedOperationException
    {
        if (!this.isSeekable())
        {
            throw new UnsupportedOperationException();
        }

        // The move is relative: at position 100, a distance of -20 seeks to 80. The resulting
        // value is not range-checked here.
        return seek(getPosition() + distance);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianIOBase#seekToStart()
     */
    @Override
    public long seekToStart() throws IOException, UnsupportedOperationException
    {
        if (!this.isSeekable())
        {
            throw new UnsupportedOperationException();
        }

        return seek(0);
    }


    // ------------------- Private Members ------------------------------------
    private SeekableDataOutput seekableOutput;
    private OutputStream output;
    /**
     * Every constructor and attach path sets at most one of output and seekableOutput, and
     * attachedType names the one that is set.
     */
    private AttachedStreamType attachedType = AttachedStreamType.NONE;

    // Temporary storage for writing many-byte values.
    private final byte[] scratch = new byte[8];

}
