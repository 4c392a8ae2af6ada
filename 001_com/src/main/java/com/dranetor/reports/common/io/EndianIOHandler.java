package com.dranetor.reports.common.io;

import com.dranetor.reports.common.CommonUtils;

import java.io.IOException;

/**
 * Holds the byte order and the byte-swap helper for both the reader and the writer, and defaults
 * to a stream that cannot seek; subclasses override the seek operations when they can support
 * them.
 */
public abstract class EndianIOHandler implements IEndianIOBase
{

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianIOBase#setByteOrder(Endian)
     */
    @Override
    public void setByteOrder(Endian byteOrder)
    {
        this.byteOrder = byteOrder;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianIOBase#getByteOrder()
     */
    @Override
    public Endian getByteOrder()
    {
        return this.byteOrder;
    }

    /**
     * Helper function to reverse byte ordering in place
     * 
     * @param array Array to reverse
     * @param offset starting index
     * @param length number of bytes to reverse
     */
    protected void swapBytes(CommonUtils.ByteArray array, int offset, int length)
    {
        byte b;

        // For offset 2 and length 4, indices 2 and 3 are swapped with 5 and 4; for an odd length,
        // the middle byte stays in place.
        int pivot = offset + (length/2);
        int lastElement = offset + length;
        // The swap is done on the array returned by getData, so it only reverses the caller's
        // data if that call returns the underlying array rather than a copy.
        byte[] rawArray = array.getData(); 
        for(int i=offset; i<pivot; i++)
        {
            b=rawArray[i];

            // subtract 1 because length is not 0 based
            rawArray[i] = rawArray[lastElement+offset-i-1];
            rawArray[lastElement+offset-i-1] = b;
        }
    }

    // ------------------- IEndianReader/Writer ----------------------------
    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianIOBase#isSeekable()
     */
    @Override
    public boolean isSeekable()
    {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianIOBase#getPosition()
     */
    @Override
    public long getPosition() throws IOException, UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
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
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc) 
     * 
     * @see com.dranetor.reports.common.io.IEndianIOBase#skip(long)
     */
    @Override
    public long skip(long distance) throws IOException, UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianIOBase#seekToStart()
     */
    @Override
    public long seekToStart() throws IOException, UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.common.io.IEndianIOBase#seekToEnd()
     */
    @Override
    public long seekToEnd() throws IOException, UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * A newly built reader or writer assumes little-endian until setByteOrder is called.
     */
    private Endian byteOrder = Endian.LITTLE; // file content endianness

}
