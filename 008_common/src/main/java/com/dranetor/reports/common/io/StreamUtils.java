/*
 * Drains a stream into a byte array through a ByteArrayOutputStream in 4096-byte reads. Both
 * overloads work the same way, one for an InputStream and one for a LittleEndianReader.
 */
package com.dranetor.reports.common.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils
{

    private static final int BUFFER_SIZE = 4096;

    public static byte[] readFully(InputStream inStream) throws IOException {
        byte[] streamContents = new byte[4096];
        int numCharsRead = 0;
        ByteArrayOutputStream bOStream = new ByteArrayOutputStream();

        // The loop ends as soon as available() reports zero. The result therefore holds only the
        // bytes the stream reports as available at each check; a read returning -1 also ends the
        // loop.
        while (inStream.available() > 0) {
            numCharsRead = inStream.read(streamContents, 0, streamContents.length);

            if (numCharsRead == -1)
                break;

            bOStream.write(streamContents, 0, numCharsRead);
        }

        return bOStream.toByteArray();
    }

    public static byte[] readFully(LittleEndianReader inStream) throws IOException {
        byte[] streamContents = new byte[4096];
        int numCharsRead = 0;
        ByteArrayOutputStream bOStream = new ByteArrayOutputStream();

        while (inStream.available() > 0) {
            numCharsRead = inStream.read(streamContents, 0, streamContents.length);

            if (numCharsRead == -1)
                break;

            bOStream.write(streamContents, 0, numCharsRead);
        }

        return bOStream.toByteArray();
    }
}
