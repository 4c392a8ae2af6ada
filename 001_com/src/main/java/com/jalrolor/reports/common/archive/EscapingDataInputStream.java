package com.jalrolor.reports.common.archive;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * A data input stream that reads what EscapingDataOutputStream writes: escaped data,
 * scope and collection markers, and switches to inflation or decryption.
 */
class EscapingDataInputStream extends DataInputStream
{
    /**
     * Unescapes the source stream and applies compression and encryption markers.
     */
    private class DecodingInputStream extends InputStream
    {
        // the underlying byte stream from which items are read.
        InputStream wrapped = null;

        DecodingInputStream(InputStream underlying)
        {
            wrapped = underlying;
        }

        @Override
        public int available() throws IOException
        {
            // the number of data bytes before the next marker can't be known.
            int available = wrapped.available();

            // At most 1 is reported, since the next raw byte may start a marker rather than data.
            if (available == 0)
            {
                available = 0;
            }
            else
            {
                available = 1;
            }

            return available;
        }


        @Override
        public void close() throws IOException
        {
            wrapped.close();
        }

        /**
         * Reads one data byte. An escaped escape char is returned as data; compression
         * and encryption markers switch the source and reading goes on; any other marker
         * ends the data.
         */
        @Override
        public int read()
            throws IOException
        {
            int value = wrapped.read();

            if (value != EscapingDataOutputStream.ESCAPE_MARKER)
            {
                return value;
            }

            // its the special token; take a peek.
            value = wrapped.read();
            switch (value)
            {
                // An escaped escape is the data byte 0x5C.
                case EscapingDataOutputStream.ESCAPE_MARKER:
                    {
                        return value;
                    }
                // The marker yields no data. The source is wrapped and reading goes on.
                case EscapingDataOutputStream.ENCRYPTION_MARKER:
                    {
                        decryptSource();
                        return read();
                    }
                case EscapingDataOutputStream.COMPRESSION_MARKER:
                    {
                        inflateSource();
                        return read();
                    }
                // Any other marker, or end of input right after an escape, ends the data with
                // EOFException. A typed read therefore stops at a record boundary.
                default:
                    {
                        throw new EOFException();
                    }
            }
        }

        /**
         * This bypasses unescaping, so callers can see markers.
         */
        int readRaw()
            throws IOException
        {
            return wrapped.read();
        }

        /**
         * Wraps the current source, so bytes already read stay uncompressed. Wraps are stacked in
         * the order their markers appear.
         */
        void inflateSource() throws IOException
        {
            // wrap the source input stream again in an inflater.
            wrapped = new InflaterInputStream(wrapped);
        }

        void decryptSource() throws IOException
        {
            wrapped = new DummyDecryptionInputStream(wrapped);
        }
    }

    // the stream the superclass reads from.
    DecodingInputStream decodingStream = null;

    EscapingDataInputStream(InputStream in)
    {
        // The inner decoding stream needs this instance, which can't be used before the superclass
        // constructor returns. in is therefore set afterwards.
        super(null);
        decodingStream = new DecodingInputStream(in);
        super.in = decodingStream;
    }

    boolean isScopeStart() throws IOException
    {
        // Consumes one byte when it is not an escape and two otherwise, whatever the result.
        int value = decodingStream.readRaw();
        if (value != EscapingDataOutputStream.ESCAPE_MARKER)
        {
            return false;
        }

        value = decodingStream.readRaw();
        // Compression and encryption markers are applied, and the check repeats on the new source.
        if (value == EscapingDataOutputStream.COMPRESSION_MARKER)
        {
            // enable and check again!
            enableDecompression();
            return isScopeStart();
        }
        if (value == EscapingDataOutputStream.ENCRYPTION_MARKER)
        {
            enableDecryption();
            return isScopeStart();
        }

        return (value == EscapingDataOutputStream.SCOPE_START_MARKER);
    }

    boolean isCollectionStart() throws IOException
    {
        int value = decodingStream.readRaw();
        if (value != EscapingDataOutputStream.ESCAPE_MARKER)
        {
            return false;
        }

        value = decodingStream.readRaw();
        if (value == EscapingDataOutputStream.COMPRESSION_MARKER)
        {
            // enable and check again!
            enableDecompression();
            return isCollectionStart();
        }
        if (value == EscapingDataOutputStream.ENCRYPTION_MARKER)
        {
            enableDecryption();
            return isCollectionStart();
        }

        return (value == EscapingDataOutputStream.COLLECTION_START_MARKER);
    }

    /**
     * Reads raw bytes up to the end marker of the scope already open. The level count starts at 1
     * for that scope.
     */
    void skipToScopeEnd() throws IOException
    {
        // keep track of the number of nested scope levels.
        int levelCount = 1;

        while (true)
        {
            int value = decodingStream.readRaw();

            // End of input before the closing marker throws EOFException.
            if (value == -1)
            {
                throw new EOFException();
            }
            else if (value != EscapingDataOutputStream.ESCAPE_MARKER)
            {
                continue;
            }

            // read the next character to see which marker it is.
            value = decodingStream.readRaw();
            switch(value)
            {
                case -1:
                {
                    throw new EOFException();
                }
                case EscapingDataOutputStream.SCOPE_START_MARKER:
                {
                    // new scope level
                    levelCount++;
                    break;
                }
                case EscapingDataOutputStream.COLLECTION_START_MARKER:
                {
                    // The writer closes a collection with a scope end marker, so a collection
                    // counts as one level.
                    levelCount++;
                    break;
                }
                case EscapingDataOutputStream.SCOPE_END_MARKER:
                {
                    levelCount--;
                    if (levelCount == 0)
                    {
                        return;
                    }
                    break;
                }
                case EscapingDataOutputStream.COMPRESSION_MARKER:
                {
                    enableDecompression();
                    break;
                }
                case EscapingDataOutputStream.ENCRYPTION_MARKER:
                {
                    enableDecryption();
                    break;
                }
                // An escaped escape lands here and is skipped as a pair. Example: data bytes 5C 73
                // are written 5C 5C 73. The pair is dropped here, and 73 is read as plain data,
                // not as a scope start.
                default:
                {
                    // any other escaped character is ignored.
                    break;
                }
            }
        }
    }

    void enableDecompression() throws IOException
    {
        decodingStream.inflateSource();
    }

    void enableDecryption() throws IOException
    {
        decodingStream.decryptSource();
    }

}
