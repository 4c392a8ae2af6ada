/*
 * Wraps a byte array as a blob-typed value. ofBytes and ofSharedBytes keep the caller's array as
 * given, while ofCopiedBytes clones it on construction and again on every getBytes. Both wrappers
 * inherit storage, slicing, hashing and text form from ByteArrayValueBase. Equality and ordering
 * come from ByteArrayValue and compare length first, then the signed bytes. A null input gives
 * null, and an empty input gives a shared empty instance.
 */
package com.dranetor.reports.common.value;

import java.util.Comparator;

public abstract class ByteArrayValue extends Value
    implements Comparable
{
    /**
     * Clones the array when it is built and again on each getBytes, so no outside array aliases
     * the stored bytes.
     */
    private static class CopyingByteArrayValue extends ByteArrayValueBase
    {
        private static final CopyingByteArrayValue EMPTY3 = new CopyingByteArrayValue(new byte[0]);

        public byte[] getBytes()
            throws CloneNotSupportedException
        {
            return getBytesMaybeCopy(true);
        }

        private CopyingByteArrayValue(byte abyte0[])
        {
            super(abyte0, true);
        }
    }

    /**
     * Keeps the caller's array and returns that same array from getBytes, so writes made through
     * either one show in this value.
     */
    private static class ImmutableByteArrayValue extends ByteArrayValueBase
    {
        private static final ImmutableByteArrayValue EMPTY2 = new ImmutableByteArrayValue(new byte[0]);

        public byte[] getBytes()
            throws CloneNotSupportedException
        {
            return getBytesMaybeCopy(false);
        }

        private ImmutableByteArrayValue(byte abyte0[])
        {
            super(abyte0, false);
        }
    }

    private static abstract class ByteArrayValueBase extends ByteArrayValue
    {
        /**
         * Never null here: the factories return null for a null array before any constructor runs.
         */
        final byte bytes[];

        public int length()
        {
            return bytes.length;
        }

        public byte[] getBytesMaybeCopy(boolean alwaysCopy)
            throws CloneNotSupportedException
        {
            return alwaysCopy ? (byte[])bytes.clone() : bytes;
        }

        /**
         * Copies the half-open range [beginIndex, endIndex) into a new array. On 5 bytes, (1, 3)
         * yields bytes[1] and bytes[2], and (2, 2) yields an empty array.
         */
        public byte[] subBytes(int beginIndex, int endIndex)
        {
            if (beginIndex < 0)
                throw new IndexOutOfBoundsException("beginIndex is less than zero");
            if (endIndex > bytes.length)
                throw new IndexOutOfBoundsException("endIndex is greater than the length.");
            if (beginIndex > endIndex)
                throw new IndexOutOfBoundsException("beginIndex is greater than endIndex");
            int length = endIndex - beginIndex;
            byte newbytes[] = new byte[length];
            for (int i = 0; i < length; i++)
                newbytes[i] = bytes[beginIndex + i];

            return newbytes;
        }

        public byte byteAt(int index)
        {
            return bytes[index];
        }

        public int hashCode()
        {
            // Works on the signed byte values. For {1, 2} the hash is 37*17+1 = 630, then 37*630+2
            // = 23312, and an empty array hashes to 17.
            int hash = 17;
            for (int i = 0; i < length(); i++)
                hash = (37 * hash + (int)byteAt(i));

            return hash;
        }

        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            int len = length();
            // For example, {1, -2} prints as b((1)(-2)) and an empty array as b().
            sb.append("b(");
            for (int i = 0; i < len; i++)
            {
                sb.append("(");
                sb.append(byteAt(i));
                sb.append(")");
            }

            sb.append(")");
            return sb.toString();
        }

        private ByteArrayValueBase(byte bytesExternal[], boolean makeCopy)
        {
            super();
            try
            {
                bytes = makeCopy ? (byte[])bytesExternal.clone() : bytesExternal;
            }
            catch (Throwable t)
            {
                throw ___tm_rethrow(t);
            }
        }

        // rethrows the throwable unchanged, without declaring it
        private static <T extends Throwable> RuntimeException ___tm_rethrow(Throwable t) throws T
        {
            throw (T) t;
        }
    }


    /**
     * This is the same instance that ofSharedBytes returns for any zero-length array.
     */
    public static final ByteArrayValue EMPTY = ofBytes(new byte[0]);

    public static ByteArrayValue ofBytes(byte bytesExternal[])
    {
        return ofSharedBytes(bytesExternal);
    }

    /**
     * Null gives null. A zero-length array gives the shared empty instance, so that array is not
     * retained.
     */
    public static ByteArrayValue ofSharedBytes(byte produced[])
    {
        if (produced == null)
            return null;
        if (produced.length == 0)
            return ImmutableByteArrayValue.EMPTY2;
        else
            return new ImmutableByteArrayValue(produced);
    }

    /**
     * Its empty instance is of a different class from EMPTY, and equals never matches the two
     * wrapper classes to each other.
     */
    public static ByteArrayValue ofCopiedBytes(byte produced[])
    {
        if (produced == null)
            return null;
        if (produced.length == 0)
            return CopyingByteArrayValue.EMPTY3;
        else
            return new CopyingByteArrayValue(produced);
    }

    public final ValueType getValueType()
    {
        return ValueType.blob;
    }

    public abstract int length();

    public abstract byte[] getBytes()
        throws CloneNotSupportedException;

    public abstract byte[] subBytes(int i, int j);

    public abstract byte byteAt(int i);

    public boolean equals(Object obj)
    {
        // The exact runtime class is required, so a shared value and a copying value with
        // identical bytes are unequal.
        if (obj == null || obj.getClass() != getClass())
            return false;
        else
            return compareTo(obj) == 0;
    }

    /**
     * The shorter array sorts first whatever its content, so {5} comes before {0, 0}. Equal
     * lengths compare signed bytes, so {-1} comes before {1}. A non-ByteArrayValue argument fails
     * the cast with ClassCastException.
     */
    public int compareTo(Object right)
    {
        if (right == this)
            return 0;
        int comp = compareInts(length(), ((ByteArrayValue)right).length());
        if (comp != 0)
            return comp;
        for (int i = 0; i < length(); i++)
        {
            comp = compareInts(byteAt(i), ((ByteArrayValue)right).byteAt(i));
            if (comp != 0)
                return comp;
        }

        return 0;
    }

    public int compareTo(Object right, Comparator compConfig)
    {
        return compareTo(right);
    }
}
