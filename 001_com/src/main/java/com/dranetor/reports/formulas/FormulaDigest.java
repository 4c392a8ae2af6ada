/*
 * Holds the bytes of a digest of formula text as a value: equality and hash code go by array
 * contents, and the digest is saved and restored as a 32-bit length followed by that many bytes.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.Arrays;

/**
 * Represents a message digest of a formula text.
 */
public final class FormulaDigest
{
    private final byte[] bytes;

    public FormulaDigest(byte[] bytes)
    {
        this.bytes = bytes;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (!this.getClass().equals(obj.getClass()))
        {
            return false;
        }
        FormulaDigest that = (FormulaDigest) obj;

        // Two digests holding null compare equal, since Arrays.equals treats two null arrays as
        // equal.
        return Arrays.equals(this.bytes, that.bytes);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(this.bytes);
    }

    public static FormulaDigest load(ITslvInputRecordArchive reader)
            throws SaveLoadException
    {
        int len = reader.loadInt32();
        byte[] bytes = null;
        // A zero or negative length yields null bytes, so an empty array written by store loads
        // back as null rather than as an empty array.
        if (len > 0)
        {
            bytes = reader.loadBlock(len);
        }
        return new FormulaDigest(bytes);
    }

    public void store(ITslvOutputRecordArchive writer)
            throws SaveLoadException
    {
        // Null and empty arrays both write length 0 and no block.
        int len = 0;
        if (bytes != null)
        {
            len = bytes.length;
        }
        writer.storeInt32(len);
        if (len > 0)
        {
            writer.storeBlock(bytes);
        }
    }
}
