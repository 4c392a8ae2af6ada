/*
 * Represents a byte sequence of the blob type, with a storage policy chosen by factory: wrapBytes
 * keeps the caller's array, while copyBytes and copyRange take a private copy. Both subclasses
 * build on ArrayBackedBinaryValue, which holds the bytes and handles storage as a 4-byte length
 * followed by the raw bytes, along with sizes, slicing, hashing and printing. Equality and
 * ordering compare the length first and then the bytes in order, so a sharing and a copying
 * instance with the same bytes are equal.
 */
package com.jalrolor.reports.common.value;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;

import java.io.DataInput;
import java.io.IOException;
import java.util.Comparator;

public abstract class BinaryValue extends CrystalValue implements Comparable
{
    /**
     * Built through wrapBytes, so it is the shared empty sharing instance.
     */
    public static final BinaryValue empty = fromBytes(new byte[0]);

    public static BinaryValue fromBytes(byte[] bytes) {
        return wrapBytes(bytes);
    }

    /**
     * Keeps a reference to the caller's array, so later writes to that array change this value.
     * Empty input maps to one shared empty instance and null to null.
     */
    public static BinaryValue wrapBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        } else {
            return bytes.length == 0 ? SharingBinaryValue.emptyShared : new SharingBinaryValue(bytes);
        }
    }

    /**
     * Clones the input, so this value does not follow later changes to the caller's array.
     */
    public static BinaryValue copyBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        } else {
            return bytes.length == 0 ? CopyingBinaryValue.emptyCopy : new CopyingBinaryValue(bytes);
        }
    }

    /**
     * Copies length bytes starting at offset. An empty source or a zero length returns the shared
     * empty copy without checking offset. A negative length fails when the buffer is allocated,
     * and an out-of-range slice fails in System.arraycopy with IndexOutOfBoundsException.
     */
    public static BinaryValue copyRange(byte[] source, int offset, int length) {
        if (source == null) {
            return null;
        } else {
            return source.length == 0 || length == 0 ? CopyingBinaryValue.emptyCopy : new CopyingBinaryValue(source, offset, length);
        }
    }

    public abstract int getLength();

    public abstract byte[] getBytes();

    public abstract byte[] subBytes(int beginIndex, int endIndex);

    public abstract byte getByte(int index);

    @Override
    public final ValueType getValueType() {
        return ValueType.blobType;
    }

    @Override
    public boolean equals(Object other) {
        // Equality needs another binary value with equal bytes, whether sharing or copying.
        if (other instanceof BinaryValue) {
            return this.compareTo(other) == 0;
        } else {
            return false;
        }
    }

    /**
     * Shorter sequences sort first. Equal lengths compare byte by byte as signed values, so a byte
     * of -128 sorts before 1. The cast throws ClassCastException when other is not a BinaryValue.
     */
    @Override
    public int compareTo(Object other) {
        if (other == this) {
            return 0;
        } else {
            int result = compareInts(this.getLength(), ((BinaryValue)other).getLength());
            if (result != 0) {
                return result;
            } else {
                for(int index = 0; index < this.getLength(); ++index) {
                    result = compareInts(this.getByte(index), ((BinaryValue)other).getByte(index));
                    if (result != 0) {
                        return result;
                    }
                }

                return 0;
            }
        }
    }

    @Override
    public int compareTo(Object other, Comparator comparator) {
        return this.compareTo(other);
    }

    /**
     * Reads a 4-byte length and then exactly that many bytes; copyBytes clones the freshly read
     * buffer once more.
     */
    public static BinaryValue loadFrom(DataInput input) throws IOException {
        byte[] bytes = new byte[input.readInt()];
        input.readFully(bytes);
        return copyBytes(bytes);
    }

    public static BinaryValue loadFromArchive(IInputArchive archive) throws ArchiveException {
        return copyBytes(archive.readBytes(archive.readLength()));
    }

    // returns a copy of its bytes on every request
    private static class CopyingBinaryValue extends ArrayBackedBinaryValue {
        private static final CopyingBinaryValue emptyCopy = new CopyingBinaryValue(new byte[0]);

        private CopyingBinaryValue(byte[] bytes) {
            super(bytes, true);
        }

        /**
         * Returns a new clone on every call, so callers can change the result without affecting
         * this value.
         */
        @Override
        public byte[] getBytes() {
            return this.toBytes(true);
        }

        private CopyingBinaryValue(byte[] source, int offset, int length) {
            super(source, offset, length);
        }
    }

    // shares the given array without copying it
    private static class SharingBinaryValue extends ArrayBackedBinaryValue {
        private static final SharingBinaryValue emptyShared = new SharingBinaryValue(new byte[0]);

        private SharingBinaryValue(byte[] bytes) {
            super(bytes, false);
        }

        /**
         * Hands out the internal array itself, so writes by the caller change this value and its
         * hash.
         */
        @Override
        public byte[] getBytes() {
            return this.toBytes(false);
        }
    }

    private abstract static class ArrayBackedBinaryValue extends BinaryValue {
        final byte[] bytes;

        @Override
        public void store(ValueType type, ExtendedDataOutput output) throws IOException {
            assert type == this.getValueType();

            // Writes a 4-byte length and then the raw bytes, matching the 4 + length from
            // getEncodedSize and the layout loadFrom reads back.
            output.writeInt(this.bytes.length);
            output.write(this.bytes);
        }

        @Override
        public void storeToArchive(ValueType type, IOutputArchive archive) throws ArchiveException {
            assert type == this.getValueType();

            archive.writeTag(this.bytes.length);
            archive.writeBytes(this.bytes);
        }

        @Override
        public int getEncodedSizeForArchive(ValueType type) {
            // The archive size is taken to be the same as the stream size.
            return this.getEncodedSize(type);
        }

        @Override
        public int getEncodedSize(ValueType type) {
            assert type == this.getValueType();

            return 4 + this.bytes.length;
        }

        private ArrayBackedBinaryValue(byte[] source, boolean copy) {
            this.bytes = copy ? source.clone() : source;
        }

        private ArrayBackedBinaryValue(byte[] source, int offset, int length) {
            this.bytes = new byte[length];
            System.arraycopy(source, offset, this.bytes, 0, length);
        }

        @Override
        public int getLength() {
            return this.bytes.length;
        }

        public byte[] toBytes(boolean copy) {
            return copy ? this.bytes.clone() : this.bytes;
        }

        /**
         * Returns a copy of the half-open range [beginIndex, endIndex); for example, subBytes(1,
         * 3) on five bytes gives the bytes at 1 and 2. Equal indexes give an empty array.
         */
        @Override
        public byte[] subBytes(int beginIndex, int endIndex) {
            if (beginIndex < 0) {
                throw new IndexOutOfBoundsException("beginIndex is less than zero");
            } else if (endIndex > this.bytes.length) {
                throw new IndexOutOfBoundsException("endIndex is greater than the length.");
            } else if (beginIndex > endIndex) {
                throw new IndexOutOfBoundsException("beginIndex is greater than endIndex");
            } else {
                int length = endIndex - beginIndex;
                byte[] result = new byte[length];

                for(int index = 0; index < length; ++index) {
                    result[index] = this.bytes[beginIndex + index];
                }

                return result;
            }
        }

        @Override
        public byte getByte(int index) {
            return this.bytes[index];
        }

        /**
         * Bounds are checked only by System.arraycopy.
         */
        public void copyTo(int sourceOffset, byte[] target, int targetOffset, int length) {
            System.arraycopy(this.bytes, sourceOffset, target, targetOffset, length);
        }

        @Override
        public int hashCode() {
            // Folds the signed bytes into 17 with a factor of 37, which is consistent with equals
            // because both read the same bytes.
            int hash = 17;

            for(int index = 0; index < this.getLength(); ++index) {
                hash = 37 * hash + this.getByte(index);
            }

            return hash;
        }

        @Override
        public String toString() {
            // Prints each byte as a signed number in its own parentheses, for example b((1)(-2)).
            StringBuilder builder = new StringBuilder();
            int length = this.getLength();
            builder.append("b(");

            for(int index = 0; index < length; ++index) {
                builder.append("(");
                builder.append(this.getByte(index));
                builder.append(")");
            }

            builder.append(")");
            return builder.toString();
        }
    }
}
