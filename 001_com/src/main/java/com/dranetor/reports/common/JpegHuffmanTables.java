package com.dranetor.reports.common;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.plugins.jpeg.JPEGHuffmanTable;

/**
 * The baseline Huffman tables of the JPEG standard (luminance tables 0, chrominance tables 1) and
 * the entropy coder that writes 8x8 blocks with them.
 */
class JpegHuffmanTables
{
    /**
     * For each of the four tables, in DHT order (DC 0, AC 0, DC 1, AC 1): 17 entries, the table
     * class/id byte followed by the number of codes of each length 1..16.
     */
    Vector bitCounts = new Vector();

    /** For each of the four tables, in the same order: the symbol values in code order. */
    Vector symbolValues = new Vector();

    int imageWidth;
    int imageHeight;

    /**
     * For each position of the zigzag scan, the row-major index of that coefficient in an 8x8
     * block (JPEG standard, figure A.6).
     */
    static final int[] NATURAL_ORDER = { 0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32,
            25, 18, 11, 4, 5, 12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7,
            14, 21, 28, 35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37,
            44, 51, 58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62,
            63 };

    /** [table][category] -> {code, length} */
    private final int[][][] dcCodes = new int[2][][];

    /** [table][run/size symbol] -> {code, length} */
    private final int[][][] acCodes = new int[2][][];

    private int bitBuffer;
    private int bitsInBuffer;

    JpegHuffmanTables(int width, int height)
    {
        this.imageWidth = width;
        this.imageHeight = height;

        addTable(0x00, JPEGHuffmanTable.StdDCLuminance);
        addTable(0x10, JPEGHuffmanTable.StdACLuminance);
        addTable(0x01, JPEGHuffmanTable.StdDCChrominance);
        addTable(0x11, JPEGHuffmanTable.StdACChrominance);

        dcCodes[0] = buildCodes(0, 12);
        acCodes[0] = buildCodes(1, 256);
        dcCodes[1] = buildCodes(2, 12);
        acCodes[1] = buildCodes(3, 256);
    }

    private void addTable(int classAndId, JPEGHuffmanTable table)
    {
        short[] lengths = table.getLengths();
        short[] values = table.getValues();
        int[] bits = new int[17];
        bits[0] = classAndId;
        for (int i = 0; i < 16; i++)
            bits[i + 1] = lengths[i];
        int[] vals = new int[values.length];
        for (int i = 0; i < values.length; i++)
            vals[i] = values[i] & 0xff;
        bitCounts.addElement(bits);
        symbolValues.addElement(vals);
    }

    /**
     * Canonical code assignment: codes of one length are consecutive, and each longer length starts
     * at the next code shifted left.
     */
    private int[][] buildCodes(int tableIndex, int symbolCount)
    {
        int[] bits = (int[]) bitCounts.elementAt(tableIndex);
        int[] vals = (int[]) symbolValues.elementAt(tableIndex);
        int[][] codes = new int[symbolCount][2];
        int code = 0;
        int k = 0;
        for (int length = 1; length <= 16; length++)
        {
            for (int i = 0; i < bits[length]; i++)
            {
                codes[vals[k]][0] = code;
                codes[vals[k]][1] = length;
                k++;
                code++;
            }
            code <<= 1;
        }
        return codes;
    }

    /**
     * Writes one quantized block (row-major order) as its DC difference and its run-length coded
     * AC coefficients in zigzag order.
     */
    void encodeBlock(BufferedOutputStream out, int[] block, int previousDc, int dcTable, int acTable)
    throws IOException
    {
        int diff = block[0] - previousDc;
        int category = bitLength(diff);
        writeBits(out, dcCodes[dcTable][category][0], dcCodes[dcTable][category][1]);
        if (category != 0)
            writeBits(out, diff < 0 ? diff - 1 : diff, category);

        int[][] ac = acCodes[acTable];
        int run = 0;
        for (int k = 1; k < 64; k++)
        {
            int value = block[NATURAL_ORDER[k]];
            if (value == 0)
            {
                run++;
                continue;
            }
            while (run > 15)
            {
                // ZRL: sixteen zeros
                writeBits(out, ac[0xf0][0], ac[0xf0][1]);
                run -= 16;
            }
            int size = bitLength(value);
            int symbol = (run << 4) + size;
            writeBits(out, ac[symbol][0], ac[symbol][1]);
            writeBits(out, value < 0 ? value - 1 : value, size);
            run = 0;
        }
        if (run > 0)
        {
            // EOB
            writeBits(out, ac[0][0], ac[0][1]);
        }
    }

    /**
     * Pads the last partial byte with one bits, as the standard asks before a marker.
     */
    void finish(BufferedOutputStream out) throws IOException
    {
        if (bitsInBuffer > 0)
            writeBits(out, 0x7f, 8 - bitsInBuffer);
        bitBuffer = 0;
        bitsInBuffer = 0;
    }

    private static int bitLength(int value)
    {
        int magnitude = value < 0 ? -value : value;
        int length = 0;
        while (magnitude != 0)
        {
            length++;
            magnitude >>= 1;
        }
        return length;
    }

    private void writeBits(BufferedOutputStream out, int code, int length) throws IOException
    {
        for (int i = length - 1; i >= 0; i--)
        {
            bitBuffer = (bitBuffer << 1) | ((code >> i) & 1);
            bitsInBuffer++;
            if (bitsInBuffer == 8)
            {
                out.write(bitBuffer);
                // a 0xff byte in entropy-coded data is followed by a stuffed zero
                if (bitBuffer == 0xff)
                    out.write(0);
                bitBuffer = 0;
                bitsInBuffer = 0;
            }
        }
    }
}
