/*
 * Writes a string table as one SST record followed by as many CONTINUE records as needed, then an
 * EXTSST record. Each record is assembled in a byte buffer with a zero length placeholder;
 * remaining tracks free data bytes, and finishRecord patches the real length before flushing the
 * buffer to the writer. Strings that do not fit are split into header, character and run pieces,
 * and every eighth string gets an EXTSST entry with its stream offset and its offset within the
 * current record.
 */
package com.dranetor.reports.exporters.excel.libs.biff.sst;

import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.common.io.RandomAccessByteArray;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.records.EXTSST;

import java.io.IOException;

class FontGlyphMap
{

    private final BIFFStringTable stringTable;
    private final IEndianWriter writer;
    private final RandomAccessByteArray buffer;
    private final EXTSST extsst;
    private BIFFRecordType recordType;
    private long recordStart;
    private long remaining;

    public FontGlyphMap(BIFFStringTable stringTable, IEndianWriter writer)
    {
        recordType = BIFFRecordType.SST;
        this.stringTable = stringTable;
        this.writer = writer;
        // Four header bytes plus 8224 bytes of record data.
        buffer = new RandomAccessByteArray(8228);
        extsst = new EXTSST();
    }

    // Patches the data length into the buffered record header and writes the record out
    private void finishRecord() throws IOException
    {
        // Example: remaining 24 gives length 8200, stored low byte first as 0x08 then 0x20 at
        // bytes 2 and 3.
        long currentLength = 8224L - remaining;
        byte records[] = buffer.toByteArray();
        records[2] = (byte)(int)(currentLength & 255L);
        records[3] = (byte)(int)(currentLength >> 8 & 255L);
        writer.writeBytes(records);
    }

    private void startRecord() throws IOException
    {
        // Taken after finishRecord flushed the previous record, so it is the new record's start.
        recordStart = writer.getPosition();
        buffer.reset();
        remaining = 8224L;
        recordType = BIFFRecordType.CONTINUE;
        buffer.writeInt(recordType.getTypeCode());
        buffer.writeInt(0);
    }

    private void continueRecord() throws IOException
    {
        finishRecord();
        startRecord();
    }

    /**
     * Absolute offset of the next byte, since the writer's position lacks what is still in the
     * buffer.
     */
    private long currentPosition() throws IOException
    {
        return writer.getPosition() + buffer.getPosition();
    }

    public boolean write() throws IOException
    {
        int stringCount = stringTable.getCount();
        if(0 == stringCount)
        {
            // With no strings, a header of length 8 and two zero counts go straight to the writer,
            // then the EXTSST with no entries added.
            writer.writeInt(BIFFRecordType.SST.getTypeCode());
            writer.writeInt(8);
            writer.writeIntAsFourBytes(0);
            writer.writeIntAsFourBytes(0);
            return extsst.write(writer);
        }
        recordStart = currentPosition();
        // Room left after the total and unique string counts
        remaining = 8216L;
        recordType = BIFFRecordType.SST;
        buffer.writeInt(recordType.getTypeCode());
        buffer.writeInt(0);
        // Total and unique counts are the same since the table holds no duplicates.
        buffer.writeIntAsFourBytes(stringCount);
        buffer.writeIntAsFourBytes(stringCount);
        int extsstStartSize = 2 * (2 + 2) + 2 + 2;
        long extsstLocation = recordStart + (long)extsstStartSize;
        long nextExtsstLocation = 0L;
        int nextExtsstIndex = 6;
        for(int i = 0; i < stringCount; i++)
        {
            IBIFFString string = stringTable.getStringAt(i);
            int stringSize = string.getSize();
            // Every eighth string gets an entry in the EXTSST index
            if(0 == i % 8)
            {
                // A string that will be moved into a new record is indexed where it actually starts.
                if((long)stringSize > remaining && remaining < (long)(string.getHeaderSize() + 6))
                    continueRecord();
                // The stored in-record offset counts from the record header: the first string sits
                // at 12, after the 4-byte header and 8 bytes of counts.
                extsstLocation = currentPosition();
                extsst.addInfo(new EXTSST.ISSTINF((int)extsstLocation, (short)(int)(extsstLocation - recordStart)));
                if(i < stringCount - 1)
                {
                    IBIFFString nextExtsstString = stringTable.getStringAt(i + 1);
                    if(remaining < (long)nextExtsstString.getHeaderSize())
                        nextExtsstLocation = extsstLocation + 4L;
                }
            }
            if((long)stringSize <= remaining)
            {
                string.write(buffer);
                remaining -= stringSize;
            } else
            {
                int headerSize = string.getHeaderSize();
                // The header must be followed by at least 6 bytes in the same record, or the
                // string starts in a new record.
                if(remaining < (long)(headerSize + 6))
                    continueRecord();
                string.writeHeader(buffer);
                remaining -= headerSize;
                int charsSize = string.getCharDataSize();
                if((long)charsSize <= remaining)
                {
                    string.writeCharacters(buffer);
                    remaining -= charsSize;
                } else
                {
                    // Less than 6 bytes left moves all characters to a new record.
                    if(remaining < 6L)
                        continueRecord();
                    int stringLength = string.getString().length();
                    // Whole characters only; an odd leftover byte stays unused.
                    int maxFit = (int)(remaining / 2L);
                    if(maxFit < stringLength)
                    {
                        short fontHighlightsNext = 1;
                        int firstCharacter = 0;
                        // Example: 5000 characters with 2000 bytes left write 1000, then a new
                        // record leaves 8223 after the option byte, enough for the other 4000.
                        for(; maxFit != 0; maxFit = (int)(remaining / 2L))
                        {
                            if(maxFit > stringLength)
                                maxFit = stringLength;
                            string.writeCharacterRange(buffer, firstCharacter, maxFit);
                            remaining -= maxFit * 2;
                            firstCharacter += maxFit;
                            stringLength -= maxFit;
                            if(0 == stringLength)
                                break;
                            continueRecord();
                            // A continued string repeats its option flags byte
                            buffer.writeByte((byte)fontHighlightsNext);
                            remaining--;
                        }

                    } else
                    {
                        string.writeCharacters(buffer);
                        remaining -= stringLength * 2;
                    }
                }
                int runSize = string.getRunDataSize();
                if(0 != runSize)
                    if(runSize <= remaining)
                    {
                        string.writeRuns(buffer);
                        remaining -= runSize;
                    } else
                    {
                        int runCount = string.getRunCount();
                        // Runs are split on four-byte boundaries, with no repeated byte at the
                        // start of a continuation.
                        int maxRunFit = (int)(remaining / 4L);
                        if(0 == maxRunFit)
                        {
                            // If not even one run fits, the runs start in a fresh record.
                            continueRecord();
                            maxRunFit = (int)(remaining / 4L);
                        }
                        int firstRun = 0;
                        maxRunFit = Math.min(runCount, maxRunFit);
                        for(; maxRunFit != 0; maxRunFit = (int)(remaining / 4L))
                        {
                            if(maxRunFit > runCount)
                                maxRunFit = runCount;
                            string.writeRunRange(buffer, firstRun, maxRunFit);
                            remaining -= maxRunFit * 4;
                            firstRun += maxRunFit;
                            runCount -= maxRunFit;
                            if(0 == runCount)
                                break;
                            continueRecord();
                            maxRunFit = (int)(remaining / 4L);
                        }

                    }
            }
        }

        // Flushes the last, partly filled record before the EXTSST follows it; the result of
        // extsst.write is not passed on.
        finishRecord();
        extsst.write(writer);
        return true;
    }
}
