package com.dranetor.reports.common.value;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.IOException;
import java.util.Comparator;

/**
 * A polymorphic binary value used by Crystal.
 */
public abstract class BinaryValue extends CrystalValue implements Comparable
{

    /**
     * A large binary object with no bytes;
     */
    public static final BinaryValue empty = fromByteArray(new byte[0]);

    /**
    * Returns a BinaryValue from an array of byte objects
    * @param barr array of bytes
    * @return a BinaryValue from an array of byte objects
    */
    public static BinaryValue fromByteArray(byte[] barr) {
        // The array is not cloned, so later changes by the caller show through this value. An
        // empty array yields the shared empty instance.
        return makeSimpleMutableBinaryValue(barr);
    }
    /**
     * The form most callers use for fromByteArray.
     */
    public static BinaryValue fromBytes(byte[] bytes) {
        return fromByteArray(bytes);
    }

    ////////////////////////////////////////////////////////////////////
    //  Private Classes                   //
    ////////////////////////////////////////////////////////////////////
    /**
     * Shared private implementation of the immutable/mutable implementation
     */
    private static abstract class SimpleBinaryValue extends BinaryValue {
        final byte[] byteArray;

        //////////////////////////////////////////////////////////////////////////
        //
        //                         IValue methods
        //
        //////////////////////////////////////////////////////////////////////////

        
        /**
         * @see CrystalValue#store(ValueType, ExtendedDataOutput)
         */
        public void store(ValueType cvType, ExtendedDataOutput extoutput)
                throws IOException
        {
            // The encoding is a 4-byte length followed by the raw bytes. getEncodedSize must stay
            // in step with this layout.
            assert cvType == getValueType();
            extoutput.writeInt(byteArray.length);
            extoutput.write(byteArray);
        }

        
        /**
         * @see CrystalValue#storeToArchive(ValueType, IOutputArchive)
         */
        public void storeToArchive(ValueType cvType, IOutputArchive outputArchive)
                throws ArchiveException
        {
            assert cvType == getValueType();
            outputArchive.storeInt32(byteArray.length);
            outputArchive.storeBlock(byteArray);
        }

        
        /**
         * @see com.dranetor.reports.common.value.IValue#getEncodedSizeForArchive(ValueType)
         */
        public int getEncodedSizeForArchive(ValueType cvType)
        {
            return getEncodedSize(cvType);
        }

        
        /**
         * @see IValue#getEncodedSize(com.dranetor.reports.common.value.ValueType)
         */
        public int getEncodedSize(ValueType type)
        {
            assert type == getValueType();
            // This is the int length prefix plus the payload. For example, 10 bytes encode to 14.
            return 4 + byteArray.length;
        }

        private SimpleBinaryValue(byte[] byteArray,boolean clone) {
            // When clone is true, the value owns a private copy. When it is false, the caller's
            // array is shared.
            this.byteArray = clone?byteArray.clone():byteArray;
        }

        private SimpleBinaryValue(byte[] byteArray,int start,int length) {
            super();
            // A fresh array always receives the sub-range, so the source array may be reused
            // afterwards.
            this.byteArray=new byte[length];
           
            System.arraycopy(byteArray, start,this.byteArray,0,length);
        }

        public int getLength() {
            return byteArray.length;
        }

        public byte[] getAllBytes(boolean clone) {
            return clone?byteArray.clone():byteArray;
        }

        /**
         * @see BinaryValue#getByteSequence(int, int)
         */
        public byte[] getByteSequence(int beginIndex, int endIndex) {
            // The checks follow half-open range rules. beginIndex equal to endIndex is allowed and
            // returns an empty array.
            if (beginIndex < 0) {
                throw new IndexOutOfBoundsException("beginIndex is less than zero");
            }
            if (endIndex > byteArray.length) {
                throw new IndexOutOfBoundsException("endIndex is greater than the length.");
            }
            if (beginIndex > endIndex) {
                throw new IndexOutOfBoundsException("beginIndex is greater than endIndex");
            }

            int resultLength = endIndex - beginIndex;

            byte[] result = new byte[resultLength];

            for (int idx = 0; idx < resultLength; idx++) {
                result[idx] = byteArray[beginIndex + idx];
            }

            return result;
        }

        public byte getByteAt(int index) {
            return byteArray[index];
        }

        public void getBytes(int src_Start, byte[] dst, int dst_Start, int count)
        {
            System.arraycopy(byteArray, src_Start, dst, dst_Start, count);
        }

        /**
         * @see CrystalValue#hashCode(boolean)
         */
        public int hashCode(boolean trimTrailingSpaces) {
            // The hash uses 17/37 mixing over signed byte values, so it depends on order. For
            // example, the single byte 1 gives 37*17+1 = 630. trimTrailingSpaces does not affect
            // it.
            int result = 17;
            for (int i = 0; i < getLength(); i++) {
                result = 37 * result + getByteAt(i);
            }
            return result;
        }

        /**
         * @see Object#toString()
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();

            int len = getLength();

            // Each byte is printed as a signed decimal in parentheses. For example, bytes 1 and
            // 0xFE print as b((1)(-2)).
            sb.append("b(");
            for (int i = 0; i < len; i++) {
                sb.append("(");
                sb.append(getByteAt(i));
                sb.append(")");
            }
            sb.append(")");

            return sb.toString();
        }

    }

    /**
     * Instances copy their input, and getAllBytes always returns a copy, so callers cannot change
     * the stored bytes.
     */
    private static class SimpleImmutableBinaryValue extends SimpleBinaryValue {
        /**
         * a Binary value with no bytes
         */
        private static final SimpleImmutableBinaryValue empty = new SimpleImmutableBinaryValue(new byte[0]);

        private SimpleImmutableBinaryValue(byte[] byteArray) {
           super(byteArray,true);
        }

        private SimpleImmutableBinaryValue(byte[] byteArray,int start,int length) {
            super(byteArray,start,length);
        }

        public byte[] getAllBytes() {
            return getAllBytes(true);
        }
    }

    /**
     * Instances share the caller's array both on construction and in getAllBytes, avoiding copies
     * for callers that don't modify it.
     */
    private static class SimpleMutableBinaryValue extends SimpleBinaryValue {
        /**
        * a Binary value with no bytes
        */
       private static final SimpleMutableBinaryValue empty = new SimpleMutableBinaryValue(new byte[0]);

       private SimpleMutableBinaryValue(byte[] byteArray) {
          super(byteArray,false);
       }
     
       public byte[] getAllBytes() {
           return getAllBytes(false);
       }
   }

    ////////////////////////////////////////////////////////////////////
    //  Implementation                    //
    ////////////////////////////////////////////////////////////////////

    /**
     * Returns an Immutable BinaryValue from a byte array.
     * The byte array is replicated.
     * @param byteArray array of bytes which represent the BinaryValue
     * @return BinaryValue containing the passed byte array
     */
    public static BinaryValue makeSimpleImmutableBinaryValue(byte[] byteArray)
    {
        if(byteArray==null)
            return null;
        // Empty input maps to one shared instance per kind, so no new objects are made for empty
        // values.
        if(byteArray.length==0)
            return SimpleImmutableBinaryValue.empty;
        return new SimpleImmutableBinaryValue(byteArray);
    }

    /**
     * Returns an immutable BinaryValue containing the specified section of the passed array.
     * Note offset+length must not exceed byteArray.length
     * @param byteArray the array of bytes to base the immutable binary value
     * @param offset the offset with which to get the result
     * @param length the length of the bytes in the immutable binary value to get
     * @return an immutable binary value representing a section of the passed byte array
     */
    public static BinaryValue makeSimpleImmutableBinaryValue(byte[] byteArray, int offset,int length) {
        if(byteArray==null)
            return null;
        // A zero length returns the empty instance before offset is looked at. A non-zero range
        // beyond the array throws from System.arraycopy.
        if((byteArray.length==0)||(length==0))
            return SimpleImmutableBinaryValue.empty;

        return new SimpleImmutableBinaryValue(byteArray,offset,length);
    }

    /**
     * Returns a Mutable BinaryValue from a byte array.
     * The array is not cloned.
     * @param byteArray array of bytes which represent the BinaryValue
     * @return BinaryValue containing the passed byte array
     */
    public static BinaryValue makeSimpleMutableBinaryValue(byte[] byteArray)
    {
        if(byteArray==null)
            return null;
        if(byteArray.length==0)
            return SimpleMutableBinaryValue.empty;
        return new SimpleMutableBinaryValue(byteArray);
    }

    /**
     * Returns array of bytes
     * MAY point to interal array, RETURNED ARRAY SHOULD NOT BE MODIFIED
     * @return array of bytes
     */
    abstract public byte[] getAllBytes();


    /**
     * Returns a copy of the [beginIndex, endIndex) portion of the bytes
     * @param beginIndex index beginning with
     * @param endIndex index ending before
     * @return byte[]
     */
    abstract public byte[] getByteSequence(int beginIndex, int endIndex);

    /**
     * The number of bytes in the binary value
     * @return the number of bytes in the binary
     */
    abstract public int getLength();

    /**
     * Returns the value at byte index zero based
     * @param index the zero based index
     * @return value at specified index
     */
    abstract public byte getByteAt(int index);

    abstract public void getBytes(int src_Start, byte[] dst, int dst_Start, int count);


    //////////////////////////////////////////////////////////////////////////
    //
    //                         IValue methods
    //
    //////////////////////////////////////////////////////////////////////////

    
    /**
    * @see CrystalValue#getValueType()
    */
    public final ValueType getValueType()
    {
        return ValueType.blob;
    }

    
    /**
     * @see CrystalValue#equals(Object, boolean)
     */
    public boolean equals(Object obj, boolean trimTrailingSpaces)
    {
        // Any two binary values holding the same bytes are equal here, whether mutable or
        // immutable, in step with compareTo.
        if (!(obj instanceof BinaryValue)) {
            return false;
        }

        return compareTo(obj) == 0;
    }

    
    /**
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object obj) {
        if (obj == this) {
            return 0;
        }

        // Lengths are compared before content, so values of different length never reach the byte
        // loop. Bytes are then compared in order, as signed values.
        int comp = compare(getLength(), ((BinaryValue) obj).getLength());
        if (comp != 0) {
            return comp;
        }

        for (int i = 0; i < getLength(); i++) {
            comp = compare(getByteAt(i), ((BinaryValue) obj).getByteAt(i));
            if (comp != 0) {
                return comp;
            }
        }

        return 0;
    }

    /**
     * @see CrystalValue#compareTo(Object, java.util.Comparator)
     */
    public int compareTo(Object value, Comparator collation) {
        return compareTo(value);
    }

    /**
      * Constructs a binary value from the current position of a data input stream
      * @return a constructed binary value
      * @exception java.io.IOException on IO failure
      */
    public static BinaryValue Load(DataInput stream) throws IOException
    {
        int nNumberOfBytes = stream.readInt();
        byte[] theBytes = readBytes(stream, nNumberOfBytes);
        // The result is immutable and copies the freshly read buffer.
        return makeSimpleImmutableBinaryValue(theBytes);

    }

    /**
     * Reads the given number of bytes from the stream, growing the
     * buffer only as data actually arrives.
     */
    private static byte[] readBytes(DataInput stream, int count) throws IOException
    {
        // A negative length prefix is rejected before anything is allocated.
        if (count < 0) {
            throw new IOException("Invalid binary value length: " + count);
        }
        final int chunk = 65536;
        // Counts above the chunk size are read piece by piece, so a large length prefix only costs
        // memory as data actually arrives. A short stream ends with an EOFException from
        // readFully.
        if (count <= chunk) {
            byte[] bytes = new byte[count];
            stream.readFully(bytes);
            return bytes;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
        byte[] buf = new byte[chunk];
        int remaining = count;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk);
            stream.readFully(buf, 0, n);
            out.write(buf, 0, n);
            remaining -= n;
        }
        // The output stream's buffer is copied into an array of exactly count bytes.
        return out.toByteArray();
    }

    /**
     * Constructs a binary value from the current position of an archive
     * @param archive the archive to load from
     * @return a constructed binary value
     * @exception ArchiveException on any archive I/O failure
     */
    public static BinaryValue LoadFromArchive(IInputArchive archive)
        throws ArchiveException
    {
        int nNumberOfBytes = archive.loadInt32();
        // Unlike Load, the length is passed to the archive unchecked here.
        byte[] theBytes = archive.loadBlock(nNumberOfBytes);
        return makeSimpleImmutableBinaryValue(theBytes);
    }

}
