/*
 * Contract for strings held in the string table: byte sizes of header, characters and runs, with
 * write methods for whole strings and for ranges so a writer can split one across records.
 */
package com.dranetor.reports.exporters.excel.libs.biff.sst;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

public interface IBIFFString
{

    public static final boolean AVAILABLE = true;
    /**
     * BIFFString truncates text longer than this.
     */
    public static final int MAX_LENGTH = 32767;

    public abstract String getString();

    public abstract int getRunCount();

    public abstract short getFontIndex(int i);

    public abstract short getCharIndex(int i);

    public abstract boolean isRich();

    public abstract void addFormatRun(short f, short f1);

    /**
     * Sum of the header, character and run sizes in bytes.
     */
    public abstract int getSize();

    public abstract int getHeaderSize();

    public abstract int getCharDataSize();

    public abstract int getRunDataSize();

    public abstract boolean write(IEndianWriter iendianwriter)
        throws IOException;

    public abstract boolean writeHeader(IEndianWriter iendianwriter)
        throws IOException;

    public abstract boolean writeCharacters(IEndianWriter iendianwriter)
        throws IOException;

    /**
     * Parameters are the first character and the count.
     */
    public abstract boolean writeCharacterRange(IEndianWriter iendianwriter, int i, int j)
        throws IOException;

    public abstract boolean writeRuns(IEndianWriter iendianwriter)
        throws IOException;

    public abstract boolean writeRunRange(IEndianWriter iendianwriter, int i, int j)
        throws IOException;
}
