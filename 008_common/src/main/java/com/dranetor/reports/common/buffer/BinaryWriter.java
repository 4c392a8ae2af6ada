/*
 * Writes fixed-width integers and byte ranges either to a plain OutputStream or to a
 * StreamProvider that can also report and move its file pointer. A WriterState records which
 * target is attached: the constructors and writeObject set it, flush resets it, and writeBlob
 * switches on it to pick the target. Every integer write funnels through writeNumber, which lays
 * the value out in a scratch array in the configured byte order and hands it to writeBlob.
 * Positioning works only while a StreamProvider is attached.
 */
package com.dranetor.reports.common.buffer;

import com.dranetor.reports.common.ByteConversions.ByteDump;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.io.StreamProvider;

import java.io.OutputStream;

public class BinaryWriter extends AbstractBinaryStream implements DataWriter
{
    private java.io.OutputStream stream;
    /**
     * Target used in the SEEKABLE state; each attach first clears both targets, so only one of
     * this and stream is set.
     */
    private StreamProvider seekable;

    private WriterState state = WriterState.NO_STREAM;
    /**
     * Scratch space for writeNumber, reused by every call; eight bytes cover the widest value.
     */
    private byte buffer[] = new byte[8];

    public BinaryWriter()
    {
    }

    public BinaryWriter(java.io.OutputStream stream)
    {
        this.stream = stream;
        state = WriterState.OUTPUT_STREAM;
    }

    public BinaryWriter(StreamProvider seekable)
    {
        this.seekable = seekable;
        state = WriterState.SEEKABLE;
    }

    /**
     * Accepts an OutputStream or a StreamProvider; anything else, null included, returns false and
     * leaves the current target attached.
     */
    public boolean writeObject(Object filePointer)
    {
        if ( filePointer instanceof OutputStream )
            attachStream( (OutputStream)filePointer );
        else if ( filePointer instanceof StreamProvider )
            attachSeekable( (StreamProvider)filePointer );
        else
            return false;
        return true;
    }

    private void attachStream(OutputStream stream)
    {
        flush();
        this.stream = stream;
        state = WriterState.OUTPUT_STREAM;
    }

    private void attachSeekable(StreamProvider handle)
    {
        flush();
        this.seekable = handle;
        state = WriterState.SEEKABLE;
    }

    /**
     * Detaches both targets and returns to NO_STREAM. Nothing is flushed or closed on the old
     * target, and any write before the next attach throws NullPointerException from writeBlob.
     */
    public void flush()
    {
        seekable = null;
        stream = null;
        state = WriterState.NO_STREAM;
    }

    public boolean writeLongAsByte(long value) throws java.io.IOException
    {
        // Only the low 8 bits survive, so 0x1FF is written as 0xFF.
        return writeByte( (byte) (value & 0x000000ff) );
    }

    public boolean writeIntAsByte(int value) throws java.io.IOException
    {
        return writeByte( (byte) (value & 0x000000ff) );
    }

    public boolean writeShortAsByte(short value) throws java.io.IOException
    {
        return writeByte( (byte) (value & 0x000000ff) );
    }

    public boolean writeByte(byte value) throws java.io.IOException
    {
        return writeNumber(value, 1);
    }

    public boolean writeLongAsShort(long value) throws java.io.IOException
    {
        return writeNumber((int)(value & 0x0000ffff), 2);
    }

    public boolean writeIntAsShort(int value) throws java.io.IOException
    {
        return writeNumber(value, 2);
    }

    public boolean writeShort(short value) throws java.io.IOException
    {
        return writeNumber(value, 2);
    }

    public boolean writeLongAsInt(long value) throws java.io.IOException
    {
        // The int cast keeps the low 32 bits of the value before writeNumber writes 4 bytes.
        return writeNumber((int)(value & 0xffffffffffffffffL), 4);
    }

    public boolean writeInt(int value) throws java.io.IOException
    {
        return writeNumber(value, 4);
    }

    public boolean writeLong(long value) throws java.io.IOException
    {
        return writeNumber(value, 8);
    }

    public boolean writeBytes(byte[] value) throws java.io.IOException
    {
        return writeBlob(value, 0, value.length);
    }

    public boolean writeBlob(byte[] value, int offset, int len) throws java.io.IOException
    {
        // A zero length with an offset up to value.length passes this check and reaches the target
        // as an empty write.
        if ( null == value || offset < 0 || len < 0 || (offset + len) > value.length )
            throw new IllegalArgumentException("invalid arguments for writeBlob()");

        switch ( state.getCode() )
        {
            case WriterState.NO_STREAM_CODE:
                // With no target attached, the write is refused with a NullPointerException rather
                // than a false return.
                throw new NullPointerException();

            case WriterState.OUTPUT_STREAM_CODE:
                stream.write(value, offset, len);
                break;

            case WriterState.SEEKABLE_CODE:
                seekable.write(value, offset, len);
                break;

            default:
                return false;
        }

        return true;
    }

    public boolean writeNumber(long value, int numBytes) throws java.io.IOException
    {
        if ( numBytes>8 )
            throw new IndexOutOfBoundsException("Cannot write more than 8 bytes");

        //breakdown digits
        int i;
        // Fills the scratch array least significant byte first, which is already little-endian
        // order: 0x1234 over 2 bytes gives 0x34 0x12, and the reversal below turns it into 0x12
        // 0x34 for big-endian.
        for (i=0; i<numBytes; i++)
        {
            buffer[i] = (byte)(value & 0x00FF);
            // This is an arithmetic shift on a sign-extended long, so writeInt(-1) writes four
            // 0xFF bytes.
            value >>= 8;
        }

        //reverse bytes if not LITTLE_ENDIAN (byte order default)
        if ( numBytes>1 && ByteOrder.LITTLE_ENDIAN!=this.getByteOrder() )
            this.reverseBytes( new ByteDump(buffer), 0, numBytes );

        return writeBlob( buffer, 0, numBytes);
    }

    public boolean isSeekable()
    {
        return (state == WriterState.SEEKABLE);
    }

    public long getPosition() throws java.io.IOException, UnsupportedOperationException
    {
        if (!this.isSeekable())
            throw new UnsupportedOperationException();
        else
            return seekable.getFilePointer();
    }

    public long seek(long newPosition) throws java.io.IOException, UnsupportedOperationException
    {
        if (!this.isSeekable())
            throw new UnsupportedOperationException();
        else
            seekable.seek(newPosition);
        return newPosition;
    }

    /**
     * Relative move: it reads the current file pointer and seeks to that value plus offset, so a
     * negative offset moves back.
     */
    public long skip(long offset) throws java.io.IOException, UnsupportedOperationException
    {
        if (!this.isSeekable())
            throw new UnsupportedOperationException();
        else
            return this.seek(this.getPosition() + offset);
    }

    /**
     * Moves to position 0 of the StreamProvider. seekToEnd is not overridden, so it keeps the
     * inherited behaviour and throws even while a StreamProvider is attached.
     */
    public long rewind() throws java.io.IOException, UnsupportedOperationException
    {
        if (!this.isSeekable())
            throw new UnsupportedOperationException();
        else
            return this.seek(0);
    }

    /**
     * Identity-compared state constants; the int codes exist so writeBlob can switch on them.
     */
    public final static class WriterState
    {
        public final static int NO_STREAM_CODE      = 0;
        public final static int OUTPUT_STREAM_CODE  = 1;
        public final static int SEEKABLE_CODE       = 2;

        public final static WriterState NO_STREAM      = new WriterState(NO_STREAM_CODE);
        public final static WriterState OUTPUT_STREAM  = new WriterState(OUTPUT_STREAM_CODE);
        public final static WriterState SEEKABLE       = new WriterState(SEEKABLE_CODE);

        private final int code;

        private WriterState(int code)
        {
            this.code = code;
        }

        public int getCode()
        {
            return this.code;
        }

        /**
         * Maps a code back to its shared constant. For an unknown code it calls
         * Assert.assertTrue(false) and, if that call returns, builds a fresh instance that is
         * identical to none of the constants.
         */
        public final static WriterState fromCode(int code)
        {
            switch (code)
            {
                case WriterState.NO_STREAM_CODE:
                    return NO_STREAM;
                case WriterState.OUTPUT_STREAM_CODE:
                    return OUTPUT_STREAM;
                case WriterState.SEEKABLE_CODE:
                    return SEEKABLE;
                    default:
                        Assert.assertTrue(false);
                        return new WriterState(code);
            }
        }

        public final String toString()
        {
            switch (this.code)
            {
                case WriterState.NO_STREAM_CODE:
                    return "NoStreamAttached";
                case WriterState.OUTPUT_STREAM_CODE:
                    return "OutputStreamAttached";
                case WriterState.SEEKABLE_CODE:
                    return "SeekableDataOutputAttached";
                    default:
                        return "unknown";
            }
        }
    }

}
