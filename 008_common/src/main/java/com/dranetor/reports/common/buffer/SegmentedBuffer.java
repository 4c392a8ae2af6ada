package com.dranetor.reports.common.buffer;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SegmentedBuffer class is intended as a light resource alternative to a
 * ByteArrayOutputStream (or direct memory allocation). The idea, similar to a
 * ByteArrayOutputStream is to provide a simple interface for a byte array.
 * However, in addition to the conveniences ByteArrayOutputStream, some of what is in the
 * SeekableStream interface is included, so that the class can be used in place of
 * seekable access.
 * <p>
 * The primary implementation change from a ByteArrayOutputStream is that instead of
 * allocating one array, data is kept in fixed size segments, and out of memory failures
 * while writing are caught and reported as a false return value.
 */
public class SegmentedBuffer implements DataWriter, DataReader {

    /**
     * Data lives in fixed-size segments. Absolute position p is segment p / segmentSize at offset
     * p % segmentSize; with a size of 10240, position 25000 is segment 2 at offset 4520.
     */
    private static final int DEFAULT_SEGMENT_SIZE = 10240;

    private final int segmentSize;

    private List segments = new ArrayList(64);

    private long position = 0;

    private int segmentIndex = 0;

    private long length = 0;

    private ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;

    private final String name;

    private SegmentedBuffer.Segment currentSegment;

    private byte[] scratch = new byte[8];

    public SegmentedBuffer() {
        this(DEFAULT_SEGMENT_SIZE, null);
    }

    public SegmentedBuffer(int segmentSize) {
        this(segmentSize, null);
    }

    public SegmentedBuffer(String name) {
        this(DEFAULT_SEGMENT_SIZE, name);
    }

    public SegmentedBuffer(int segmentSize, String name) {
        this.segmentSize = segmentSize;
        // Segment 0 is created here, with segmentIndex moving from -1 to 0 inside nextSegment.
        this.segmentIndex = -1;
        nextSegment();
        this.name = name;
        // Named buffers are not supported, so if not null error out.
        if (null != name) {
            // Any non-null name throws, so hasName is always false for a constructed instance.
            throw new UnsupportedOperationException();
        }
    }

    public boolean hasName() {
        return null != this.name && 0 != this.name.length();
    }

    /**
     * return the end position
     */
    public long getEndPosition() {
        // Returns one past the length, not the length itself.
        return length + 1;
    }

    /**
     * Like ByteArrayOutputStream.trimToSize() to reduce memory overhead, except we
     * truncate at the current position, not end of buffer. Segments after the current one
     * are dropped.
     * 
     * @return new buffer length
     */
    public long truncate() {
        // segmentIndex must already point at the segment holding position. The rollback in
        // writeRaw relies on this.
        length = position;
        int endSeg = segmentIndex + 1;
        while (endSeg < segments.size()) {
            segments.remove(endSeg);
        }
        currentSegment.truncateAt();
        return length;
    }

    /**
     * Return a copy of all data in the buffer.
     */
    public byte[] toByteArray() {
        // The data must fit in one int-indexed array. Lengths of Integer.MAX_VALUE and above throw
        // instead.
        if (length >= Integer.MAX_VALUE) {
            throw new OutOfMemoryError();
        }
        return readBytesAt(0L, (int) length);
    }

    /**
     * Returns the first numberOfBytesRequired bytes of data in the buffer.
     * 
     * @param numberOfBytesRequired -
     *            number of bytes to peak at.
     * @return a copy of numberOfBytesRequired of data in the buffer, starting at the
     *         beginning of the buffer.
     */
    public byte[] peekBytes(final int numberOfBytesRequired) {
        return readBytesAt(0, numberOfBytesRequired);
    }

    public byte[] readBytesAt(final long startPos, final int numberOfBytesRequired) {
        byte[] hBuf;
        // Returns null, not an empty array, for a zero-byte request or an empty buffer. A range
        // past the length is not rejected and surfaces as an array exception.
        if (0 == numberOfBytesRequired || 0 == this.length) {
            return null;
        }
        if (startPos < 0 || startPos >= this.length) {
            throw new IllegalArgumentException();
        }
        if (numberOfBytesRequired < 0 || numberOfBytesRequired > Integer.MAX_VALUE) {
            throw new BufferOverflowException();
        }
        hBuf = new byte[numberOfBytesRequired];

        // Indexes of the segments in which to start and end a read.
        int startFile = (int) (startPos / (long) this.segmentSize);
        int startOffset = (int) (startPos % (long) this.segmentSize);
        int endFile = (int) ((startPos + numberOfBytesRequired) / (long) this.segmentSize);
        int endOffset = (int) ((startPos + numberOfBytesRequired) % (long) this.segmentSize);
        // Reading exactly up to a segment boundary would otherwise touch one segment too many.
        // With a size of 10 and a range from 5 to 20, endFile is 1, not 2.
        if (0 == endOffset)
            endFile--;

        // Running position into the buffer to populate.
        int dPos = 0, byteCount = 0, nextOffset = startOffset;

        // Position for reading segment.
        SegmentedBuffer.Segment seg;

        for (int segPos = startFile; segPos <= endFile; segPos++) {
            seg = (SegmentedBuffer.Segment) this.segments.get(segPos);
            // Copies stop at the segment's filled count, so unwritten bytes inside the range stay
            // zero in the result.
            int nLen = Math.min(seg.getFilled() - nextOffset, numberOfBytesRequired - dPos);
            System.arraycopy(seg.getData(), nextOffset, hBuf, dPos, nLen);
            dPos += nLen;
            byteCount += nLen;
            nextOffset = 0;
        }
        return hBuf;
    }

    /**
     * Like ByteArrayOutputStream.reset() releases all data (but reduces to a single
     * segment, not goes back to original size). Seek position goes to zero. Same data can
     * then be re-written without reallocating the first segment.
     */
    public void reset() {
        if (0 == this.segments.size())
            return;

        // Keep only the first segment and clear it.
        SegmentedBuffer.Segment d;
        d = (SegmentedBuffer.Segment) this.segments.get(0); // leave the first one!
        this.segments.clear();
        d.reset();
        this.segments.add(d);
        this.position = 0;
        this.segmentIndex = 0;
        this.length = 0;
        this.currentSegment = d;
    }

    public void setByteOrder(ByteOrder b) {
        this.byteOrder = b;
    }

    public ByteOrder getByteOrder() {
        return byteOrder;
    }

    public boolean writeObject(Object object) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    public void flush() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    public boolean isSeekable() {
        return true;
    }

    public long getPosition() throws IOException, UnsupportedOperationException {
        return this.position;
    }

    public long seek(long pos) throws IOException, UnsupportedOperationException {
        // Desired position, clamped to the data
        if (pos < 0) {
            pos = 0;
        } else if (pos > length) {
            pos = length;
        }
        // Clamped to 0 through length, so seeking never creates segments. Seeking to an exact
        // multiple of the size with no segment there stays at the end of the previous segment.
        int newIndex = (int) (pos / segmentSize);
        int newOffset = (int) (pos % segmentSize);
        if (newIndex >= segments.size()) {
            newIndex--;
            newOffset = segmentSize;
        }
        if (newIndex != segmentIndex) {
            this.segmentIndex = newIndex;
            // Uses the segment that already holds the new position.
            this.currentSegment = (SegmentedBuffer.Segment) this.segments
                    .get(this.segmentIndex);
        }
        this.currentSegment.setWritePos(newOffset);
        this.position = pos;
        return this.position;
    }

    public long skip(long offset) throws IOException, UnsupportedOperationException {
        return seek(this.position + offset);
    }

    public long rewind() throws IOException, UnsupportedOperationException {
        return seek(0);
    }

    public long seekToEnd() throws IOException, UnsupportedOperationException {
        return seek(length);
    }

    public boolean writeLongAsByte(long v) throws IOException {
        return writeNumber(v, 1);
    }

    public boolean writeIntAsByte(int v) throws IOException {
        return writeNumber(v, 1);
    }

    public boolean writeShortAsByte(short v) throws IOException {
        return writeNumber(v, 1);
    }

    public boolean writeByte(byte v) throws IOException {
        return writeNumber(v, 1);
    }

    public boolean writeLongAsShort(long v) throws IOException {
        return writeNumber(v, 2);
    }

    public boolean writeIntAsShort(int v) throws IOException {
        return writeNumber(v, 2);
    }

    public boolean writeShort(short v) throws IOException {
        return writeNumber(v, 2);
    }

    public boolean writeLongAsInt(long v) throws IOException {
        return writeNumber(v, 4);
    }

    public boolean writeInt(int v) throws IOException {
        return writeNumber(v, 4);
    }

    public boolean writeLong(long v) throws IOException {
        return writeNumber(v, 8);
    }

    public boolean writeBytes(byte[] b) throws IOException {
        return writeRaw(b, 0, b.length);
    }

    public boolean writeBlob(byte[] blob, int offset, int length) throws IOException {
        return writeRaw(blob, offset, length);
    }

    /**
     * The typed read methods are unsupported. Read data through readBytesAt, peekBytes or
     * toByteArray.
     */
    public byte readByte() throws IOException {
        // this class is write only
        throw new UnsupportedOperationException();
    }

    public short readShort() throws IOException {
        // this class is write only
        throw new UnsupportedOperationException();
    }

    public int readInt() throws IOException {
        // this class is write only
        throw new UnsupportedOperationException();
    }

    public long readLong() throws IOException {
        // this class is write only
        throw new UnsupportedOperationException();
    }

    public byte[] readBytes(int count) throws IOException {
        // this class is write only
        throw new UnsupportedOperationException();
    }

    public int readInto(byte[] b, int offset, int length) throws IOException {
        // this class is write only
        throw new UnsupportedOperationException();
    }

    private boolean writeNumber(long value, int len) throws IOException {
        if (len > 8) {
            throw new IllegalArgumentException();
        }
        // Split into bytes, lowest first.
        long v = value;
        for (int i = 0; i < len; i++) {
            scratch[i] = (byte) (v & 0xFF);
            v = v >> 8;
        }
        if (len > 1 && ByteOrder.LITTLE_ENDIAN != byteOrder) {
            byte tmp;
            int half = len / 2, end = len;
            for (int i = 0; i < half; i++) {
                tmp = scratch[i];
                scratch[i] = scratch[end - i - 1];
                scratch[end - i - 1] = tmp;
            }
        }
        return writeRaw(scratch, 0, len);
    }

    private boolean writeRaw(byte[] b, int offset, int count) throws IOException {
        int nRemaining = currentSegment.remaining();
        // A write that fits in the current segment takes a single copy. Only a write that crosses
        // segments takes the rollback path.
        if (nRemaining >= count) {
            // Normal case,
            currentSegment.write(b, offset, count);
        } else {
            // Case where we write to multiple segments; on OutOfMemory the
            // previous metrics are restored and false is returned.
            int currentSegmentIndex = this.segmentIndex;
            int currentWritePos = currentSegment.getWritePos();
            long currentLength = this.length;
            long currentPosition = this.position;

            int writeCount = 0; // Start writing.
            try {
                while (count > 0) {
                    // Each pass fills the rest of the current segment, then moves to the next one.
                    if (count > nRemaining) {
                        writeCount = nRemaining;
                    } else {
                        writeCount = count;
                    }
                    currentSegment.write(b, offset, writeCount);
                    offset += writeCount;
                    count -= writeCount;
                    if (0 != count) {
                        nextSegment();
                        nRemaining = currentSegment.remaining();
                    }
                }
            } catch (OutOfMemoryError e) {
                // Restores the index, segment, length and position saved before the write, then
                // drops the segments added after it.
                segmentIndex = currentSegmentIndex;
                currentSegment = (SegmentedBuffer.Segment) segments.get(currentSegmentIndex);
                currentSegment.setWritePos(currentWritePos);
                length = currentLength;
                position = currentPosition;
                truncate();
                return false;
            }
        }
        return true;
    }

    private void nextSegment() {
        // An existing following segment is reused after a seek or reset. Only past the end is a
        // new one allocated.
        if (segments.size() <= this.segmentIndex + 1
                || null == segments.get(this.segmentIndex + 1)) {
            currentSegment = new Segment(this, this.segmentIndex + 1);
            segments.add(currentSegment);
        } else {
            currentSegment = (SegmentedBuffer.Segment) segments
                    .get(this.segmentIndex + 1);
        }
        this.segmentIndex++;
        currentSegment.setWritePos(0);
    }

    private void updateLength() {
        if (position > length) {
            length = position;
        }
    }

    /**
     * A fixed array of segmentSize bytes. filled counts the valid bytes and writePos is the next
     * byte to write.
     */
    private class Segment {
        private final SegmentedBuffer owner;

        private final byte[] data;

        private int writePos = 0;

        private int filled = 0;

        Segment(SegmentedBuffer parent, int index) {
            this.owner = parent;
            data = new byte[owner.segmentSize];
            Arrays.fill(data, (byte) 0);
        }

        byte[] getData() {
            return data;
        }

        int getFilled() {
            return filled;
        }

        int remaining() {
            return data.length - writePos;
        }

        int getWritePos() {
            return this.writePos;
        }

        void setWritePos(int code) {
            writePos = code;
        }

        void reset() {
            Arrays.fill(data, (byte) 0);
            writePos = 0;
            filled = 0;
        }

        void truncateAt() {
            // The fill bound excludes the final byte of the segment, which keeps its value.
            Arrays.fill(data, writePos, data.length - 1, (byte) 0);
            filled = writePos;
        }

        void write(byte[] src, int offset, int length) {
            System.arraycopy(src, offset, data, writePos, length);
            writePos += length;
            owner.position += length;
            if (filled < writePos) {
                // filled grows only when the write goes past the bytes already written.
                filled = writePos;
            }
            owner.updateLength();
        }
    }

}
