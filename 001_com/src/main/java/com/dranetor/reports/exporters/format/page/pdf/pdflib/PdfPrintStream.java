package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * Print stream for PDF file and content-stream syntax. Every char is written as one byte (its low
 * eight bits), and the stream counts the bytes it has passed on so that cross-reference offsets can
 * be taken from position(). Like PrintStream, it never throws IOException; callers poll hasError().
 */
public class PdfPrintStream extends PrintStream
{
    private final CountingStream counter;

    public PdfPrintStream(OutputStream out)
    {
        this(new CountingStream(out));
    }

    private PdfPrintStream(CountingStream counter)
    {
        super(counter, false, StandardCharsets.ISO_8859_1);
        this.counter = counter;
    }

    /**
     * Bytes written so far, including those still buffered by this stream.
     */
    public long position()
    {
        flush();
        return counter.count;
    }

    public boolean hasError()
    {
        return checkError();
    }

    /**
     * Flushes what is written; the underlying stream stays open, as it belongs to the caller.
     */
    public void finish()
    {
        flush();
    }

    @Override
    public void write(byte[] bytes)
    {
        write(bytes, 0, bytes.length);
    }

    public void write(String text)
    {
        writeText(text);
    }

    public void write(double value)
    {
        writeText(DoubleFormatter.format(value));
    }

    public void printBytes(byte[] bytes)
    {
        write(bytes, 0, bytes.length);
    }

    public void printChar(char c)
    {
        write(c & 0xff);
    }

    public void writeChar(char c)
    {
        write(c & 0xff);
    }

    public void writeText(String text)
    {
        for (int i = 0; i < text.length(); ++i)
            write(text.charAt(i) & 0xff);
    }

    public void writeString(String text)
    {
        writeText(text);
    }

    public void writeOperator(String operator)
    {
        writeText(operator);
    }

    public void writeLine(String text)
    {
        writeText(text);
        write('\n');
    }

    public void emit(String text)
    {
        writeText(text);
    }

    public void emit(long value)
    {
        writeText(Long.toString(value));
    }

    public void writeInt(int value)
    {
        writeText(Integer.toString(value));
    }

    public void printInt(int value)
    {
        writeText(Integer.toString(value));
    }

    public void printLong(long value)
    {
        writeText(Long.toString(value));
    }

    /**
     * Writes a name token: a slash followed by the name.
     */
    public void printName(String name)
    {
        write('/');
        writeText(name);
    }

    /**
     * Writes the body of a literal string; the caller writes the enclosing parentheses. Backslash
     * and both parentheses are escaped with a backslash.
     */
    public void writeEscaped(String text)
    {
        for (int i = 0; i < text.length(); ++i)
        {
            char c = text.charAt(i);
            if (c == '\\' || c == '(' || c == ')')
                write('\\');
            write(c & 0xff);
        }
    }

    /**
     * Writes an encoded string (one char per byte) as the body of a literal string.
     */
    public void writeLiteral(String encoded)
    {
        writeEscaped(encoded);
    }

    private static final class CountingStream extends FilterOutputStream
    {
        long count;

        CountingStream(OutputStream out)
        {
            super(out);
        }

        @Override
        public void write(int b) throws IOException
        {
            out.write(b);
            ++count;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException
        {
            out.write(b, off, len);
            count += len;
        }
    }
}
