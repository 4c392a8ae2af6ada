/*
 * Holds an immutable text and writes it as a BIFF string: a header, then each character as a
 * two-byte unit. Size methods report the bytes each part takes so callers can split a string
 * across records, and the range methods write pieces of it. Run-related operations throw or report
 * zero here and are overridden for rich strings.
 */
package com.dranetor.reports.exporters.excel.libs.biff.sst;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

public class BIFFString implements IBIFFString
{

    private final String text;

    public BIFFString(String newText)
    {
        // Null becomes empty; text longer than 32767 characters is cut to its first 32766, while
        // exactly 32767 is kept.
        if(null == newText)
            text = "";
        else
        if(newText.length() > 32767)
            text = newText.substring(0, 32766);
        else
            text = newText;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        // Comparing classes keeps subclass instances unequal to a plain BIFFString of the same
        // text.
        if(obj == null || obj.getClass() != getClass())
            return false;
        else
            return text.equals(((BIFFString)obj).text);
    }

    @Override
    public int hashCode()
    {
        return text.hashCode();
    }

    @Override
    public String toString()
    {
        return text;
    }

    @Override
    public String getString()
    {
        return text;
    }

    @Override
    public int getRunCount()
    {
        return 0;
    }

    @Override
    public short getFontIndex(int unused)
    {
        throw new UnsupportedOperationException("not a rich-string");
    }

    @Override
    public short getCharIndex(int unused)
    {
        throw new UnsupportedOperationException("not a rich-string");
    }

    @Override
    public boolean isRich()
    {
        return getRunCount() > 0;
    }

    @Override
    public void addFormatRun(short unusedShort, short unusedShort1)
    {
        throw new UnsupportedOperationException("not a rich-string");
    }

    @Override
    public int getSize()
    {
        // Example: plain "abc" is 3 + 6 + 0 = 9 bytes.
        return getHeaderSize() + getCharDataSize() + getRunDataSize();
    }

    @Override
    public int getHeaderSize()
    {
        // Must stay in line with writeHeader, since FontGlyphMap subtracts this value from the
        // room left in a record.
        return getRunCount() > 0 ? 5 : 3;
    }

    @Override
    public int getCharDataSize()
    {
        return text.length() * 2;
    }

    @Override
    public int getRunDataSize()
    {
        return 0;
    }

    @Override
    public boolean write(IEndianWriter writer) throws IOException
    {
        return writeHeader(writer) && writeCharacters(writer);
    }

    @Override
    public boolean writeHeader(IEndianWriter writer) throws IOException
    {
        return writer.writeInt(text.length()) && writer.writeIntAsByte(1);
    }

    @Override
    public boolean writeCharacters(IEndianWriter writer) throws IOException
    {
        return writeCharacterRange(writer, 0, text.length());
    }

    @Override
    public boolean writeCharacterRange(IEndianWriter writer, int firstCharacter, int characterCount) throws IOException
    {
        // The range must be non-empty and inside the text, checked only with assertions on; an
        // empty string therefore trips the assertion through writeCharacters.
        assert firstCharacter <= text.length() - 1 && characterCount <= text.length() && 0 != characterCount && firstCharacter >= 0 && firstCharacter + characterCount <= text.length();
        int end = firstCharacter + characterCount;
        for(int i = firstCharacter; i < end; i++)
            writer.writeInt(text.charAt(i));

        return true;
    }

    @Override
    public boolean writeRuns(IEndianWriter writer) throws IOException
    {
        throw new UnsupportedOperationException("not a rich-string");
    }

    @Override
    public boolean writeRunRange(IEndianWriter writer, int firstRun, int runCount) throws IOException
    {
        throw new UnsupportedOperationException("not a rich-string");
    }
}
