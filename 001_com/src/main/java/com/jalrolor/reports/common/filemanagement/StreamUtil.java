/*
 * Drains an input stream into a byte array using reads of up to 4096 bytes, with one version for
 * plain streams and one for LEDataInputStream.
 */
package com.jalrolor.reports.common.filemanagement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil
{
    private static final int BUFFER_SIZE = 4096;

    // Reads only what is available without blocking.
    public static byte[] readAll(InputStream stream) throws IOException
    {
        int count = 0;
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int read;
        // available() is checked before every read, so the loop ends at the first 0 even if read
        // could return more, and a -1 from read also ends it.
        while (stream.available() > 0 && (read = stream.read(buffer, 0, buffer.length)) != -1) {
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }

    public static byte[] readAllLittleEndian(LEDataInputStream stream) throws IOException
    {
        int count = 0;
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int read;
        // Same loop as readAll; the result is only the bytes read while available() stayed
        // positive.
        while (stream.available() > 0 && (read = stream.read(buffer, 0, buffer.length)) != -1) {
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }
}
