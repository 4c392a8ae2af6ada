package com.dranetor.reports.common.io2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that XORs every byte read from the reader's source
 * with the reader's current key.
 */
class XorInputStream extends InputStream
{

    // The reader whose source stream and key are used.
    private final RecordReader2 reader;

    /**
     * It keeps the reader rather than a copy of its key, so a key change applies to the very next
     * byte.
     */
    XorInputStream(final RecordReader2 reader_) throws IOException
    {
        reader = reader_;
    }

    // These pass directly to the source stream.
    public int available() throws IOException
    {
        return reader.source.available();
    }

    public void close() throws IOException
    {
        reader.source.close();
	}

    /**
     * A skip bypasses the XOR.
     */
    public long skip(final long n) throws IOException
    {
        return reader.source.skip(n);
    }

    public int read(final byte[] buf, final int offset, final int count) throws IOException
    {
        final int rawouts = reader.source.read(buf, offset, count);

        // At end of stream rawouts is -1, the loop does not run, and -1 is returned.
        final int maxint = offset + rawouts;
        for(int i = offset;i < maxint;i++)
            buf[i] ^= reader.xorKey;

        return rawouts;
	}

    public int read() throws IOException
    {
        final int b = reader.source.read();
        if(b == -1) return -1;

		// The key stays within 0..255, so the result is a valid byte value.
		return b ^ reader.xorKey;
	}

}
