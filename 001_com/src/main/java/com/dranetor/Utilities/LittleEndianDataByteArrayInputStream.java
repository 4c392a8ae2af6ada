package com.dranetor.Utilities;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * This is a convenience class to help you read data from a byte array.
 *
 * Note: seeking backwards recreates the underlying stream at the new offset.
 */
public class LittleEndianDataByteArrayInputStream extends LittleEndianDataInputStream
                                                  implements StreamRandomAccess {

    private byte [] data;

    public LittleEndianDataByteArrayInputStream(byte[] inData) {
        super(new DataInputStream(new ByteArrayInputStream(inData)));
        data = inData;
    }

    /**
     * Seeks forward by skipping; seeking backwards reopens the array at the
     * requested offset, so 'getCurByteN' gives sensible answers.
     */
    public void seek(int offset) throws IOException {
        // reject negative offsets
        if (offset < 0) {
            throw new IOException("LittleEndianDataByteArrayInputStream: "
            + "Cannot seek to a negative offset.");
        }
        // A backwards seek rebuilds the stream over the array from offset, since a byte stream
        // cannot rewind; forward seeks skip through super.seek.
        if (offset < curByteN) {
            // must instantiate a new input stream
            close();
            // curByteN is set before the new stream is made, so positions stay measured from the
            // start of the whole array.
            curByteN = offset;
            in = new DataInputStream(new ByteArrayInputStream(data, offset, data.length - offset));
        } else {
            super.seek(offset);
        }
    }
};
