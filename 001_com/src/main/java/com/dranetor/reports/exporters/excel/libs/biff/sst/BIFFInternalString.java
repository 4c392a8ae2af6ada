/*
 * Variant of BIFFString whose header is two bytes: the character count as a single byte, then an
 * option byte of 1. Character data, size and equality come from BIFFString.
 */
package com.dranetor.reports.exporters.excel.libs.biff.sst;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

public final class BIFFInternalString extends BIFFString
{

    public BIFFInternalString(String string)
    {
        super(string);
    }

    @Override
    public boolean writeHeader(IEndianWriter writer) throws IOException
    {
        return writer.writeIntAsByte(getString().length()) && writer.writeIntAsByte(1);
    }

    @Override
    public int getHeaderSize()
    {
        return 2;
    }
}
