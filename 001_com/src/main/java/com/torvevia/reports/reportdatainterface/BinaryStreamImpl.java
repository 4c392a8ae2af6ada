package com.torvevia.reports.reportdatainterface;

import com.dranetor.reports.common.value.BinaryValue;

/**
 * Binary stream implementation.
 *
 */
class BinaryStreamImpl implements IBinaryStream
{
    /**
     * Constructs the binary stream object.
     *
     * @param binaryValue - the binary to wrap.
     */
    public BinaryStreamImpl(BinaryValue binaryValue)
    {
        // The value is kept as given; every read goes straight to it.
        this.binaryValue = binaryValue;
    }

    /**
     * Returns the length of the binary object.
     *
     * @return the length of the binary object.
     */
    @Override
    public int length()
    {
        return binaryValue.getLength();
    }

    /**
     * Gets a chunk of binary data from the object.
     *
     * @param buffer      - the destination buffer.
     * @param offset      - offset at which to write into the buffer.
     * @param startOffset - offset at which to begin reading the binary data.
     * @param requested   - the number of bytes requested.
     */
    @Override
    public void getBytes(byte[] buffer, int offset, int startOffset, int requested)
    {
        // The argument order differs from this method's own: the source offset comes first, then
        // buffer, destination offset and count.
        binaryValue.getBytes(startOffset, buffer, offset, requested);
    }

    /**
     * Returns the Binary Stream as a string.
     *
     * @return the Binary Stream as a string.
     */
    @Override
    public String toString()
    {
        // Only the length is shown, never the contents, so printing a large blob stays short.
        return "<BinaryData: " +
                binaryValue.getLength() +
                " bytes>";
    }

    /**
     * The wrapped binary data.
     */
    private final BinaryValue binaryValue;
}
