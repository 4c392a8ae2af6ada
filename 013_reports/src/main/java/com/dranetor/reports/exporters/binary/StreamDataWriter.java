/*
 * Encodes numbers and byte ranges to one attached target, either a plain OutputStream or a
 * SeekableDataOutput. kind records which target is attached; every write reads it to pick the
 * target, and the positioning methods read it to decide whether they are allowed. Attaching a new
 * target first detaches the old one, so at most one reference is set at a time. Numbers are laid
 * out in a scratch array and reversed for big-endian output through the inherited reverseBytes.
 */
package com.dranetor.reports.exporters.binary;

import com.dranetor.reports.common.filemanagement.SeekableDataOutput;
import com.dranetor.reports.exporters.util.ByteArrays;

import java.io.IOException;
import java.io.OutputStream;

public class StreamDataWriter
extends AbstractDataStream
implements DataSink
{
    
    private OutputStream stream;
    private SeekableDataOutput randomAccessFile;
    /**
     * Starts as NO_STREAM, so a writer built with no target throws NullPointerException on any
     * write until setTarget is called.
     */
    private StreamKind kind = StreamKind.NO_STREAM;
    private byte[] scratch = new byte[8];
    
    public StreamDataWriter () {}
    
    public StreamDataWriter (OutputStream stream) {
        this.stream = stream;
        kind = StreamKind.OUTPUT_STREAM;
    }
    
    public StreamDataWriter (SeekableDataOutput file) {
        this.randomAccessFile = file;
        kind = StreamKind.SEEKABLE_STREAM;
    }
    
    /**
     * An unsupported target type returns false and keeps the current target.
     */
    public boolean setTarget(Object obj) {
        if (obj instanceof OutputStream) {
            setStream((OutputStream)obj);
        }
        else if (obj instanceof SeekableDataOutput) {
            setFile((SeekableDataOutput)obj);
        }
        else {
            return false;
        }
        return true;
    }
    
    private void setStream(OutputStream dataStream) {
        detach();
        this.stream = dataStream;
        kind = StreamKind.OUTPUT_STREAM;
    }
    
    private void setFile(SeekableDataOutput file) {
        detach();
        this.randomAccessFile = file;
        kind = StreamKind.SEEKABLE_STREAM;
    }
    
    public void detach() {
        randomAccessFile = null;
        stream = null;
        kind = StreamKind.NO_STREAM;
    }
    
    /**
     * Keeps only the low byte: writeIntAsByte(0x1FF) writes FF.
     */
    public boolean writeLongAsByte(long value) throws IOException {
        return writeByte((byte)(0xFF & value));
    }
    
    public boolean writeIntAsByte(int value) throws IOException {
        return writeByte((byte)(0xFF & value));
    }
    
    public boolean writeShortAsByte(short value) throws IOException {
        return writeByte((byte)(0xFF & value));
    }
    
    public boolean writeByte(byte value) throws IOException {
        return writeNumber(value, 1);
    }
    
    /**
     * Masks to the low 16 bits, the two bytes writeNumber emits; 0x12345 writes the bytes of
     * 0x2345.
     */
    public boolean writeLongAsShort(long value) throws IOException {
        return writeNumber((int)(0xFFFF & value), 2);
    }
    
    public boolean writeIntAsShort(int value) throws IOException {
        return writeNumber(value, 2);
    }
    
    public boolean writeShort(short value) throws IOException {
        return writeNumber(value, 2);
    }
    
    /**
     * The int cast keeps the low 32 bits, which are exactly the four bytes written.
     */
    public boolean writeLongAsInt(long value) throws IOException {
        return writeNumber((int)(0xFFFFFFFF & value), 4);
    }
    
    public boolean writeInt(int value) throws IOException {
        return writeNumber(value, 4);
    }
    
    public boolean writeLong(long value) throws IOException {
        return writeNumber(value, 8);
    }
    
    public boolean writeBytes(byte[] array) throws IOException {
        return writeBytes(array, 0, array.length);
    }
    
    public boolean writeBytes(byte[] array, int offset, int length) throws IOException {
        // The range is checked before any target is touched, so bad arguments write nothing.
        if (null == array || offset < 0 || length < 0 || offset + length > array.length) {
            throw new IllegalArgumentException("invalid arguments for writeBlob()");
        }
        switch (kind.getValue()) {
        // With no target attached, the write fails with NullPointerException instead of being
        // dropped.
        case StreamKind.NO_STREAM_ID:
            throw new NullPointerException();
        case StreamKind.OUTPUT_STREAM_ID:
            stream.write(array, offset, length);
            break;
        case StreamKind.SEEKABLE_STREAM_ID:
            randomAccessFile.write(array, offset, length);
            break;
        default:
            return false;
        }
        return true;
    }
    
    public boolean writeNumber(long val, int howManyBytes) throws IOException {
        // Sizes above 8 would overrun the eight-byte scratch array; a size of 0 writes nothing,
        // and a negative size reaches writeBytes and throws IllegalArgumentException.
        if (howManyBytes > 8) {
            throw new IndexOutOfBoundsException("Cannot write more than 8 bytes");
        }
        // Collects the low byte first and drops bits beyond howManyBytes bytes: writeShort(0x0102)
        // yields 02 01, kept as is for little-endian and reversed to 01 02 otherwise.
        for (int i=0; i < howManyBytes; ++i) {
            scratch[i] = (byte)(val & 0xff);
            val >>= 8;
        }
        // the bytes are collected little-endian; reverse them for any other byte order
        if (howManyBytes > 1 && ByteOrder.LITTLE_ENDIAN != getByteOrder()) {
            reverseBytes(new ByteArrays.Holder(scratch), 0, howManyBytes);
        }
        return writeBytes(scratch, 0, howManyBytes);
    }
    
    /**
     * Only a SeekableDataOutput target allows positioning; a plain OutputStream or no target does
     * not.
     */
    public boolean isSeekable() {
        return kind == StreamKind.SEEKABLE_STREAM;
    }
    
    public long getPosition() throws IOException, UnsupportedOperationException {
        if (!isSeekable()) {
            throw new UnsupportedOperationException();
        }
        // The position comes straight from the file pointer of the attached output.
        return randomAccessFile.getFilePointer();
    }
    
    public long seek(long position) throws IOException, UnsupportedOperationException {
        if (!isSeekable()) {
            throw new UnsupportedOperationException();
        }
        // Bounds are left to the attached output, and the requested position is returned as given
        // rather than read back.
        randomAccessFile.seek(position);
        return position;
    }
    
    public long skip(long relative) throws IOException, UnsupportedOperationException {
        if (!isSeekable()) {
            throw new UnsupportedOperationException();
        }
        // Moves relative to the current file pointer; a negative value moves backwards.
        return seek(getPosition() + relative);
    }
    
    public long rewind() throws IOException, UnsupportedOperationException {
        if (!isSeekable()) {
            throw new UnsupportedOperationException();
        }
        return seek(0);
    }
    
    /**
     * Same shared-instance pattern as ByteOrder: kinds are compared by identity, and their int ids
     * let writeBytes switch on them; fromValue throws IndexOutOfBoundsException for unknown ids.
     */
    public static final class StreamKind {
        
        public static final int NO_STREAM_ID = 0x00;
        public static final int OUTPUT_STREAM_ID = 0x01;
        public static final int SEEKABLE_STREAM_ID = 0x2;
        
        public static final StreamKind NO_STREAM = new StreamKind(NO_STREAM_ID);
        public static final StreamKind OUTPUT_STREAM = new StreamKind(OUTPUT_STREAM_ID);
        public static final StreamKind SEEKABLE_STREAM = new StreamKind(SEEKABLE_STREAM_ID);
        private final int value;
        
        private StreamKind(int value)
        {
            this.value = value;
        }
        
        public int getValue() { return value; }
        
        public static final StreamKind fromValue(int value)
        {
            switch (value) {
            case NO_STREAM_ID:
                return NO_STREAM;
            case OUTPUT_STREAM_ID:
                return OUTPUT_STREAM;
            case SEEKABLE_STREAM_ID:
                return SEEKABLE_STREAM;
            default:
                throw new IndexOutOfBoundsException("invalid enum index");
            }
        }
        
        public final String toString()
        {
            switch (value) {
            case NO_STREAM_ID:
                return "NoStreamAttached";
            case OUTPUT_STREAM_ID:
                return "OutputStreamAttached";
            case SEEKABLE_STREAM_ID:
                return "SeekableDataOutputAttached";
            default:
                return "unknown";
            }
        }
        
    }
    /** end class StreamKind **/
}
// StreamDataWriter
