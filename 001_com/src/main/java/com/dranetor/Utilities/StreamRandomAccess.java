package com.dranetor.Utilities;

import java.io.IOException;

/**
 * A stream that knows how many bytes were read and can move to a byte offset.
 */
public interface StreamRandomAccess
{
    int getCurByteN() throws IOException;

    void seek(int byteN) throws IOException;
}
