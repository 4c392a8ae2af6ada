/*
 * Reads a backslash-escaped binary stream through the DataInputStream methods, using an inner
 * decoder that turns an escaped backslash into one backslash byte. On a "z" or "r" escape, the
 * decoder wraps its current source in an InflaterInputStream or a DummyDecryptionInputStream, and
 * all later reads go through that wrapper. The section helpers read raw bytes from the same
 * decoder, so they see escape markers that decoded reads never return. Both paths share one
 * source, so a wrapper added by either path applies to the other from then on.
 */
package com.jalrolor.reports.common.archive;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * This class adds functionality to DataInputStream to deescape a binary
 * file which has been escaped.
 */
class EscapedDataInputStream extends DataInputStream 
{

    private class EscapeDecodingStream extends java.io.InputStream 
    {

        InputStream underlying = null;

        EscapeDecodingStream(java.io.InputStream in_op) 
        {
            underlying = in_op;
        }

        @Override
        public int available() throws IOException 
        {
            // The decoded byte count cannot be known from the raw count, since an escape pair
            // yields one byte or none, so at most 1 is reported.
            return underlying.available() == 0 ? 0 : 1;
        }

        @Override
        public void close() throws IOException 
        {
            underlying.close();
        }

        int readRaw() throws IOException 
        {
            return underlying.read();
        }

        @Override
        public int read() throws IOException 
        {
            int c = underlying.read();

            // End of stream (-1) is not a backslash and is returned as is.
            if (c == '\\') 
            {
                c = underlying.read();
                // A backslash as the last byte gives -1 here, which reaches the default branch and
                // throws EOFException, as does any other unknown escape.
                switch (c) 
                {
                    case 'z':
                    {
                        enableInflate();
                        // After wrapping, the byte after the marker is read through the new layer,
                        // so "\z" followed by deflated data yields its first inflated byte.
                        return read();
                    }
                    case 'r':
                    {
                        enableDecrypt();
                        return read();
                    }
                    case '\\':
                    {
                        return c;
                    }
                    default:
                    {
                        throw new EOFException();
                    }                    
                }
            } 
            else 
            {
                return c;
            }

        }

        void enableInflate() throws IOException 
        {
            // Each marker adds a layer on top of the existing ones; nothing is replaced.
            underlying = new InflaterInputStream(underlying);
        }

        void enableDecrypt() throws IOException 
        {
            underlying = new DummyDecryptionInputStream(underlying);
        }

    }

    EscapeDecodingStream decoder = null;

    EscapedDataInputStream(InputStream in_op) 
    {
        // An inner-class decoder cannot be built before the superclass constructor returns, so
        // null is passed and the inherited field is set afterwards.
        super(null);
        decoder = new EscapeDecodingStream(in_op);
        in = decoder;
    }

    boolean atSectionEndS() throws IOException 
    {
        // -1 is EOF
        if (decoder.readRaw() != '\\')
        {
            return false;
        }
        switch (decoder.readRaw()) 
        {
            case 'z':
            {
                handleInflate();
                return atSectionEndS();
            }
            case 'r':
            {
                handleDecrypt();
                return atSectionEndS();
            }
            case 's':
            {
                return true;
            }
            default:
            {
                return false;
            }
        }
    }

    boolean atSectionEndC() throws IOException 
    {
        // -1 is EOF
        if (decoder.readRaw() != '\\')
        {
            return false;
        }
        switch (decoder.readRaw()) 
        {
            case 'z':
            {
                handleInflate();
                return atSectionEndC();
            }
            case 'r':
            {
                handleDecrypt();
                return atSectionEndC();
            }

            case 'c':
            {
                return true;
            }
            default:
            {
                return false;
            }
        }
    }

    /**
     * Skips data up to and including the "\e" that closes the current block.
     * Nested blocks opened by "\s" or "\c" are skipped as a whole.
     */
    void skipNestedBlock() throws IOException 
    {
        // Skip matching stuff 
        int depth = 1;
        // Depth counts open blocks, so "\s x \e \e" goes 1, 2, 1, 0 and stops after the second
        // "\e".
        boolean cont = true;
        while (cont) 
        {
            int c = decoder.readRaw();
            switch (c) 
            {
                case -1:
                {
                    throw new EOFException();
                }
                case '\\':
                    // The byte after a backslash is always consumed, so an escaped backslash is
                    // never taken as the start of a marker, and unknown escapes are dropped.
                    switch (decoder.readRaw()) 
                    {
                        case -1:
                        {
                            throw new EOFException();
                        }
                        case 's':
                        {
                            ++depth;
                            break;
                        }                        
                        case 'c':
                        {
                            ++depth;
                            break;
                        }
                        case 'e':
                        {
                            --depth;
                            if (depth == 0) 
                            {
                                cont = false;
                            }
                            break;
                        }
                        case 'z':
                        {
                            handleInflate();
                            break;
                        }
                        case 'r':
                        {
                            handleDecrypt();
                            break;
                        }
                    }
            }
        }
    }

    void handleInflate() throws IOException 
    {
        decoder.enableInflate();
    }

    void handleDecrypt() throws IOException 
    {
        decoder.enableDecrypt();
    }

}
