/*
 * Extends BIFFString with an ordered list of formatting runs, each a font index and a character
 * position. With runs present, the header gains a run count and the run bytes follow the
 * characters, four per run; with none, every write falls back to the plain form. Equality covers
 * text and runs, so the string table keeps the same text with different runs as separate entries.
 */
package com.dranetor.reports.exporters.excel.libs.biff.sst;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BIFFRichString extends BIFFString
{

    /**
     * Holds FormatRunInfo entries in insertion order; that order is written as is and counts in
     * equals.
     */
    private final List formatRuns = new ArrayList();

    public BIFFRichString(String string)
    {
        super(string);
    }

    public BIFFRichString(String string, FormatRunInfo formatRuns[])
    {
        super(string);
        // Appends the array's runs in their array order.
        Collections.addAll(this.formatRuns, formatRuns);
    }

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(null == obj || obj.getClass() != getClass())
        {
            return false;
        } else
        {
            BIFFRichString that = (BIFFRichString)obj;
            // Run lists compare element by element in order, so the same runs in a different order
            // make unequal strings.
            return getString().equals(that.getString()) && formatRuns.equals(that.formatRuns);
        }
    }

    @Override
    public int hashCode()
    {
        // Builds on the text hash so that strings equal by equals also hash alike.
        return 37 * super.hashCode() + formatRuns.hashCode();
    }

    @Override
    public String toString()
    {
        return getString() + " [runs=" + formatRuns.size() + "]";
    }

    @Override
    public void addFormatRun(short fontIndex, short charIndex)
    {
        formatRuns.add(new FormatRunInfo(fontIndex, charIndex));
    }

    public void clearRuns()
    {
        formatRuns.clear();
    }

    @Override
    public int getRunDataSize()
    {
        // Each run takes two shorts, matching FormatRunInfo.RUN_SIZE; three runs give 12 bytes.
        return getRunCount() * 4;
    }

    @Override
    public int getRunCount()
    {
        return formatRuns.size();
    }

    @Override
    public short getFontIndex(int runNumber)
    {
        return ((FormatRunInfo)formatRuns.get(runNumber)).fontIndex;
    }

    @Override
    public short getCharIndex(int runNumber)
    {
        return ((FormatRunInfo)formatRuns.get(runNumber)).charIndex;
    }

    @Override
    public boolean write(IEndianWriter writer) throws IOException
    {
        return super.write(writer) && writeRuns(writer);
    }

    @Override
    public boolean writeHeader(IEndianWriter writer) throws IOException
    {
        // Three fields: the character count, option byte 9 rather than the plain 1, and the run
        // count; BIFFString.getHeaderSize counts this form as 5 bytes instead of 3.
        if(getRunCount() == 0)
            return super.writeHeader(writer);
        else
            return writer.writeInt(getString().length()) && writer.writeIntAsByte(9) && writer.writeInt(getRunCount());
    }

    @Override
    public boolean writeRuns(IEndianWriter writer) throws IOException
    {
        return writeRunRange(writer, 0, getRunCount());
    }

    @Override
    public boolean writeRunRange(IEndianWriter writer, int firstRun, int runCount) throws IOException
    {
        // Needs at least one run and a range inside the list, checked only when assertions are on;
        // writer results are ignored and true is returned.
        assert firstRun <= formatRuns.size() - 1 && runCount <= formatRuns.size() && 0 != runCount && firstRun >= 0 && firstRun + runCount <= formatRuns.size();
        int end = firstRun + runCount;
        for(int i = firstRun; i < end; i++)
        {
            FormatRunInfo run = (FormatRunInfo)formatRuns.get(i);
            // The character position goes first, then the font, the reverse of the constructor's
            // argument order: run (font 3, char 10) writes 10 then 3.
            writer.writeShort(run.charIndex);
            writer.writeShort(run.fontIndex);
        }

        return true;
    }

    public static final class FormatRunInfo
    {

        public static final int RUN_SIZE = 4;
        public short fontIndex;
        public short charIndex;

        public FormatRunInfo()
        {
            charIndex = 0;
            fontIndex = 0;
        }

        public FormatRunInfo(short fontIndex, short charIndex)
        {
            this.fontIndex = fontIndex;
            this.charIndex = charIndex;
        }

        @Override
        public int hashCode()
        {
            // Equal pairs hash alike; charIndex 2 with fontIndex 5 gives 37*2+5 = 79.
            return 37 * charIndex + fontIndex;
        }

        @Override
        public boolean equals(Object obj)
        {
            if(this == obj)
                return true;
            if(null == obj || getClass() != obj.getClass())
            {
                return false;
            } else
            {
                FormatRunInfo runInfo = (FormatRunInfo)obj;
                return charIndex == runInfo.charIndex && fontIndex == runInfo.fontIndex;
            }
        }
    }
}
