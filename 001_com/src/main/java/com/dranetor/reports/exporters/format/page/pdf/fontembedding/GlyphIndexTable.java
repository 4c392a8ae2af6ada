/*
 * Maps character codes to dense, first-come glyph numbers through a two-level paged array, and
 * keeps each new code and its width in insertion order. Subset data (a file, a code array and a
 * glyph array) is appended separately by callers and read back by subset number. Subset widths are
 * measured from AWT FontMetrics rather than taken from the stored widths.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding;

import java.awt.Font;
import java.awt.FontMetrics;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Glyph index table used by FontMetricsProvider.
 * Stores the added codes and, per subset, a file, code array and glyph array.
 */
class GlyphIndexTable
{
    /**
     * 128 pages of 512 entries cover codes 0 to 65535: charCode >> 9 picks the page and charCode &
     * 511 the slot, so code 1000 lands in page 1, slot 488. Codes outside that range index outside
     * the page array.
     */
    private static final int PAGE_COUNT = 128;

    private static final int PAGE_SIZE = 512;

    private static final int PAGE_SHIFT = 9;

    private static final int PAGE_MASK = 511;

    private final Font font;

    private int glyphCount;

    /**
     * Pages are allocated on first use; a slot holds the glyph number plus one, so 0 means the
     * code was never added.
     */
    private final int[][] pages;

    private final List<Integer> codes;

    private final List<Integer> widths;

    private final List<File> files;

    private final List<int[]> codeArrays;

    private final List<int[]> glyphArrays;

    public GlyphIndexTable(Font font)
    {
        this.font = font;
        glyphCount = 0;
        pages = new int[PAGE_COUNT][];
        codes = new ArrayList<>();
        widths = new ArrayList<>();
        files = new ArrayList<>();
        codeArrays = new ArrayList<>();
        glyphArrays = new ArrayList<>();
    }

    public Font getFont()
    {
        return font;
    }

    public void add(int charCode, int width)
    {
        int pageIndex = charCode >> PAGE_SHIFT;
        if (pages[pageIndex] == null)
        {
            pages[pageIndex] = new int[PAGE_SIZE];
        }
        int offset = charCode & PAGE_MASK;
        // A code already present is ignored and keeps its first width and number.
        if (pages[pageIndex][offset] == 0)
        {
            glyphCount++;
            pages[pageIndex][offset] = glyphCount;
            codes.add(charCode);
            widths.add(width);
        }
    }

    public int lookup(int charCode)
    {
        int pageIndex = charCode >> PAGE_SHIFT;
        if (pages[pageIndex] == null)
        {
            return -1;
        }
        int offset = charCode & PAGE_MASK;
        int glyphIndex = pages[pageIndex][offset];
        if (glyphIndex != 0)
        {
            // Stored values are 1-based, so subtracting one gives the 0-based position in codes
            // and widths; -1 means the code was never added.
            return glyphIndex - 1;
        }
        return -1;
    }

    public int getWidth(int glyphIndex)
    {
        return widths.get(glyphIndex);
    }

    public int getCode(int glyphIndex)
    {
        return codes.get(glyphIndex);
    }

    public int getGlyphCount()
    {
        return glyphCount;
    }

    public void addFile(File file)
    {
        files.add(file);
    }

    public File getFile(int subsetIndex)
    {
        return files.get(subsetIndex);
    }

    public void addCodes(int[] codeArray)
    {
        codeArrays.add(codeArray);
    }

    public int[] getCodes(int subsetIndex)
    {
        return codeArrays.get(subsetIndex);
    }

    public void addGlyphs(int[] glyphArray)
    {
        glyphArrays.add(glyphArray);
    }

    public int[] getGlyphs(int subsetIndex)
    {
        return glyphArrays.get(subsetIndex);
    }

    public int[] getWidths(int subsetIndex, FontMetrics metrics)
    {
        int[] charCodes = codeArrays.get(subsetIndex);
        int count = charCodes.length;
        int[] widthArray = new int[count];
        for (int i = 0; i < count; i++)
        {
            // Each width comes from FontMetrics.charWidth for the code, in the subset's code
            // order.
            widthArray[i] = metrics.charWidth(charCodes[i]);
        }
        return widthArray;
    }

    public int[] getSortedWidths(FontMetrics metrics, EncodingSchema schema)
    {
        // Only subset 0 is measured here; each code is looked up in the schema's mappedFlags and
        // masked to 0..255 before sorting.
        int[] charCodes = codeArrays.get(0);
        int count = charCodes.length;
        // An empty subset returns an empty array, which also keeps sortedCodes[0] from being read
        // past the end.
        if (count == 0)
        {
            return new int[0];
        }
        int[] sortedCodes = new int[count];
        for (int i = 0; i < count; i++)
        {
            sortedCodes[i] = schema.mappedFlags[charCodes[i]] & 0xFF;
        }
        Arrays.sort(sortedCodes);
        int minCode = sortedCodes[0];
        int maxCode = sortedCodes[count - 1];
        // The result spans every value from the smallest to the largest mapped code, indexed by
        // value minus the minimum. Unused values stay 0, so mapped values 65 and 67 give a
        // length-3 array [w65, 0, w67].
        int[] finalWidths = new int[maxCode - minCode + 1];
        for (int i = 0; i < count; i++)
        {
            finalWidths[sortedCodes[i] - minCode] = metrics.charWidth(sortedCodes[i]);
        }
        return finalWidths;
    }
}
