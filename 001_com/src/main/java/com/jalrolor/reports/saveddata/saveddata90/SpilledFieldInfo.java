/*
 * Encodes and decodes the 14-byte block that stands in a record for a value moved to spill
 * storage: six marker bytes, then the spill offset and length as 4-byte unsigned integers. read
 * and the byte-array constructor leave offset and length at -1 when no marker is found.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.LERawData;

public class SpilledFieldInfo
{

    public static final int SPILL_THRESHOLD = 512;
    public static final int BLOCK_SIZE = 14;
    boolean spilled;
    int offset;
    int length;

    public SpilledFieldInfo(boolean spilled, int offset, int length)
    {
        this.spilled = false;
        this.offset = -1;
        this.length = -1;
        this.spilled = spilled;
        this.offset = offset;
        this.length = length;
    }

    public SpilledFieldInfo(byte buffer[], int i)
    {
        spilled = false;
        offset = -1;
        length = -1;
        read(buffer, i);
    }

    // a spilled block starts with the marker 00 00 FF FF FF FF
    public static boolean isSpilledBlock(byte buffer[], int i)
    {
        // Fewer than 14 bytes from i means no block, even if the marker bytes match.
        if(buffer.length - i < 14)
            return false;
        return buffer[i + 0] == 0 && buffer[i + 1] == 0 && buffer[i + 2] == -1 && buffer[i + 3] == -1 && buffer[i + 4] == -1 && buffer[i + 5] == -1;
    }

    void read(byte buffer[], int i)
    {
        spilled = isSpilledBlock(buffer, i);
        if(spilled)
        {
            CrystalAssert.assertWithMessage(buffer.length - i >= 14, "The buffer.length - offset is < SpilledFieldInfoBlockSize.");
            offset = (int)LERawData.getUnsignedInt(buffer, i + 6);
            length = (int)LERawData.getUnsignedInt(buffer, i + 10);
        }
    }

    void write(byte buffer[], int i)
    {
        CrystalAssert.assertWithMessage(spilled, "The field is NOT spilled.");
        buffer[i + 0] = 0;
        buffer[i + 1] = 0;
        buffer[i + 2] = -1;
        buffer[i + 3] = -1;
        buffer[i + 4] = -1;
        buffer[i + 5] = -1;
        // Example: offset 24 and length 20 fill bytes 6 to 9 and 10 to 13 after the marker, so the
        // buffer needs 14 bytes from i.
        LERawData.putLongAsInt((long)offset, buffer, i + 6);
        LERawData.putLongAsInt((long)length, buffer, i + 10);
    }
}
