/*
 * Writes RTF output through a BufferedWriter while tracking two pieces of state: how many brace
 * groups are open, and whether a space is pending after a control word. Control-word writes set
 * the pending flag. The next text, chars, escaped text or closeGroupWithText call then emits one
 * separating space before its own output. Braces clear the flag, since a brace already ends a
 * control word. The closing calls check the depth first; when no group is open they only assert
 * and write nothing.
 */
package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

public class RTFBufferedWriter extends BufferedWriter
                               implements IRTFWriter
{
    public static final char GROUP_OPEN          = '{';
    public static final char GROUP_CLOSE         = '}';
    public static final char SPACE_CHAR          = ' ';

    /**
     * The encoder reuses an internal buffer, so each writer keeps its own instance.
     */
    private final RTFEncoder encoder = new RTFEncoder();


    public RTFBufferedWriter(Writer writer)
    {
        super(writer);
    }

    public RTFBufferedWriter(Writer writer, int cb)
    {
        super(writer, cb);
    }


    /**
     * Counts only groups opened through this writer's open methods; braces written with write or
     * writeControlWord are not counted.
     */
    protected int groupDepth = 0;
    /**
     * Keeps text from joining a preceding control word, e.g. writeControlWord("\\b") then
     * writeText("Hi") yields "\b Hi".
     */
    protected boolean spacePending = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void openGroup()
    {
        // An IOException from the brace write is not propagated; the method returns with depth and
        // pending flag unchanged.
        try
        {
            write(GROUP_OPEN);
        }
        catch (IOException e)
        {
            return;
        }
        groupDepth++;
        spacePending = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void closeGroup()
    {
        // Keeps the depth from going negative: with no open group nothing is written.
        if (groupDepth <= 0)
        {
            CrystalAssert.ASSERT(false, "Invalid group request");
            return;
        }
        try
        {
            write(GROUP_CLOSE);
        }
        catch (IOException e)
        {
            return;
        }
        groupDepth--;
        spacePending = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void openGroupWithText(String openGroupText)
    {
        try
        {
            write(GROUP_OPEN);
            write(openGroupText);
        }
        catch (IOException e)
        {
            return;
        }
        groupDepth++;
        spacePending = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void closeGroupWithText(String closeGroupText)
    {
        if (groupDepth <= 0)
        {
            CrystalAssert.ASSERT(false, "Invalid group request");
            return;
        }
        try
        {
            // For example, openGroupWithControlWord("\\b") followed by closeGroupWithText("x")
            // produces "{\b x}".
            if (spacePending)
                write(SPACE_CHAR);
            write(closeGroupText);
            write(GROUP_CLOSE);
        }
        catch(IOException e)
        {
            return;
        }
        groupDepth--;
        spacePending = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void openGroupWithControlWord(String openGroupWithControlWordText)
    {
        openGroupWithText(openGroupWithControlWordText);
        // Set after openGroupWithText has cleared it, so the control word just written is
        // separated from what follows.
        spacePending = true;
    }

    @Override
    public void closeGroupWithControlWord(String closeGroupWithControlWordText)
    {
        closeGroupWithText(closeGroupWithControlWordText);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getGroupDepth()
    {
        return groupDepth;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeControlWord(String controlword) throws IOException
    {
        // The pending space is not emitted here, so consecutive control words are concatenated,
        // e.g. "\b" then "\i" gives "\b\i".
        write(controlword);
        spacePending = true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void writeText(String text) throws IOException
    {
        if (spacePending)
            write(SPACE_CHAR);
        write(text);
        spacePending = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeChars(char[] cv,
                            int offset,
                            int length) throws IOException
    {
        if (spacePending)
            write(SPACE_CHAR);
        write(cv, offset, length);
        spacePending = false;
    }

    /**
     * {@inheritDoc}
     * Uses the RTFEncoder to get the escaped text.
     */
    @Override
    public void writeEscaped(String original,
                               boolean removeNewLines,
                               boolean escapeSpaces) throws IOException
    {
        // The encoded text may itself begin with a backslash escape, so the pending space is still
        // needed to end a preceding control word.
        String escaped = encoder.encode(original, removeNewLines, escapeSpaces);
        if (spacePending)
            write(SPACE_CHAR);
        write(escaped);
        spacePending = false;
    }
}
