package com.dranetor.reports.exporters.format.record.sepv.dom;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * PrintStream that regards the delimiters.
 */
class DelimitedPrintStream extends PrintStream implements FieldWriter
{
    // Output buffer; it is written to the stream when it cannot take more
    // bytes or on flush().
    private byte[] buffer = new byte[4096];
    /**
     * Number of bytes of buffer in use, always between 0 and buffer.length.
     */
    private int bufferCount = 0;
    private final String encoding;

    public DelimitedPrintStream( OutputStream outputStream, String quote, String fieldSeparator, boolean autoFlush, String encoding )
    {
        super( outputStream, autoFlush );
        this.encoding = encoding;
        this.quote = quote;
        this.fieldSeparator = fieldSeparator;

        // At line begin you haven't written a field
        hasWrittenField = false;
        // quote must not be null because its length is read here; fieldSeparator is used with
        // indexOf in writeOptionallyQuoted.
        quoteLength = quote.length();
    }

    @Override
    public void flush()
    {
        // Buffered bytes go out before the wrapped stream is flushed, or they would be left
        // behind.
        flushBuffer();
        super.flush();
    }

    @Override
    public void close()
    {
        // Buffered bytes go out before the wrapped stream is closed.
        flushBuffer();
        super.close();
    }

    private void flushBuffer()
    {
        if ( bufferCount > 0 )
        {
            // PrintStream.write sends these bytes to the wrapped stream, not back into this
            // buffer.
            write( buffer, 0, bufferCount );
        }
        bufferCount = 0;
    }

    /*
     * Performs the writting of bytes in a buffer.
     */
    private void writeByteArray( byte[] byteBuf )
    {
        try
        {
            // Buffered bytes are written first, so output keeps its order when a large array
            // bypasses the buffer.
            if ( byteBuf.length > ( buffer.length - bufferCount ) )
            {
                flush();
            }
            // With the 4096-byte buffer, a 5000-byte array is written straight to the stream after
            // the flush.
            if ( byteBuf.length > ( buffer.length - bufferCount ) )
            {
                // if the array is bigger than the buffer, then write
                // it to the stream.
                write( byteBuf );
            }
            else
            {
                System.arraycopy( byteBuf, 0, buffer, bufferCount, byteBuf.length );
                bufferCount += byteBuf.length;
            }
        }
        catch ( IOException e )
        {
            // Errors are not thrown; they show only through checkError().
            setError();
        }

    }

    private void writeString( String string )
    {
        try
        {
            // An unknown encoding name drops this string silently and sets the error flag.
            writeByteArray( string.getBytes( encoding ) );
        }
        catch ( Exception e )
        {
            setError();
        }
    }

    // Internal used to effectively write field strings.
    private final String quote;
    private final String fieldSeparator;
    private boolean hasWrittenField;
    private final int quoteLength;

    /*
     * takes as input a string and writes it to the printstream, escaping any
     * quotes contained inside.
     */
    private void writeEscaped( String outputValue )
    {
        int startIndex;
        int sepIndex = -1;

        /*
         * we want to write out the entire string, but we also need to handle any
         * quotes by escaping them (each quote is written twice).
         */

        do
        {
            /*
             * An empty quote would be found at index 0 on every pass, so quotes
             * are only searched for when the quote is not empty.
             */
            if ( ( quoteLength > 0 ) && ( ( sepIndex = outputValue.indexOf( quote ) ) != -1 ) )
            {
                // Writes the text up to and including the quote, then the quote again; with quote
                // " the value a"b becomes a""b.
                writeString( outputValue.substring( 0, sepIndex + quote.length() ) );
                writeString( quote );
                outputValue = outputValue.substring( sepIndex + quote.length(), outputValue.length() );
            }
            else
            {
                writeString( outputValue );
                sepIndex = -1;
            }
            // A found quote keeps the loop going over the rest of the string.
            startIndex = sepIndex;
        }
        while ( startIndex >= 0 );
    }

    /*
     * Writes a quoted field. Adds a field separator if a field has been
     * previously written on this line. Empty values are written without quotes.
     */
    public void writeQuoted( String outputValue )
    {
        if ( hasWrittenField )
        {
            writeString( fieldSeparator );
        }

        // Only an empty or null value skips the quotes, so an empty field appears as two adjacent
        // separators.
        if ( outputValue != null && !EMPTY.equals( outputValue ) )
        {
            writeString( quote );
            writeEscaped( outputValue );
            writeString( quote );
        }

        hasWrittenField = true;
    }

    private static final String EMPTY = "";

    /**
     * Only quote the field if it contains a delimitter, a quote or a newline in it.
     */
    public void writeOptionallyQuoted( String outputValue )
    {
        if ( hasWrittenField )
        {
            writeString( fieldSeparator );
        }

        boolean shouldQuote;
        if ( outputValue == null )
        {
            outputValue = EMPTY;
        }
        // An empty separator or quote matches at index 0, so every value would then be quoted.
        shouldQuote = ( outputValue.indexOf( fieldSeparator ) > -1 );
        if ( !shouldQuote )
        {
            shouldQuote = ( outputValue.indexOf( quote ) > -1 );
        }
        if ( !shouldQuote )
        {
            // Only "\n" triggers quoting; a lone "\r" does not.
            shouldQuote = ( outputValue.indexOf( "\n" ) > -1 );
        }
        if ( shouldQuote )
        {
            writeString( quote );
            writeEscaped( outputValue );
            writeString( quote );
        }
        else
        {
            writeString( outputValue );
        }

        hasWrittenField = true;
    }

    /*
     * overriding print methods to assure we know when to add delimiters
     */

    private byte[] newlineBytes = null;

    @Override
    public void println()
    {
        if ( null == newlineBytes )
        {
            try
            {
                // Encoded once per stream and reused; the newline is always "\n" in the stream's
                // encoding, not the platform line separator.
                newlineBytes = "\n".getBytes( encoding );
            }
            catch ( Exception e )
            {
                setError();
            }
        }
        if ( null != newlineBytes )
        {
            writeByteArray( newlineBytes );
        }
        // The next field starts a new line and gets no leading separator.
        hasWrittenField = false;
    }

    @Override
    public void println( boolean v )
    {
        // These overloads send the value and the newline through the same buffer and encoding as
        // fields, so output stays in order.
        writeString( Boolean.toString( v ) );
        println();
    }

    @Override
    public void println( char v )
    {
        writeString( Character.toString( v ) );
        println();
    }

    @Override
    public void println( char[] x )
    {
        writeString( new String( x ) );
        println();
    }

    @Override
    public void println( double x )
    {
        writeString( Double.toString( x ) );
        println();
    }

    @Override
    public void println( float x )
    {
        writeString( Float.toString( x ) );
        println();
    }

    @Override
    public void println( int x )
    {
        writeString( Integer.toString( x ) );
        println();
    }

    @Override
    public void println( long x )
    {
        writeString( Long.toString( x ) );
        println();
    }

    @Override
    public void println( Object x )
    {
        writeString( null == x ? "null" : x.toString() );
        println();
    }

    @Override
    public void println( String x )
    {
        // Delegates so that a null String prints as "null".
        println( ( Object ) x );
    }
}
