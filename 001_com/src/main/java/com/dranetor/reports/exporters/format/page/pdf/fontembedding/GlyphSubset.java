/*
 * Keeps the distinct character codes used with one font in insertion order, each with its target
 * and metrics, and gives each code a dense index through a sparse two-level table. Alongside,
 * callers append per-subset outputs (files, glyph arrays, char arrays, extra arrays) to separate
 * lists that are read back by position. sparseToDense turns parallel value and code arrays into a
 * table keyed by the codes' low byte.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding;

import java.awt.Font;
import java.awt.font.GlyphMetrics;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

class GlyphSubset {
    private static final int BLOCK_COUNT = 128;
    private static final int BLOCK_SIZE = 512;
    private static final int BLOCK_SHIFT = 9;
    private static final int BLOCK_MASK = 511;
    private final Font font;
    /**
     * Number of distinct codes added so far, which is also the slot value given to the newest one.
     */
    private int count;
    // Two-level lookup: code >> 9 selects a block, the low 9 bits the slot; a slot holds index + 1, 0 meaning absent.
    private final int[][] blocks;
    /**
     * codes, targets and metrics are parallel and indexed by the value indexOf returns; the other
     * four lists grow only through their add methods and are indexed independently of them.
     */
    private final List<Integer> codes;
    private final List<Integer> targets;
    private final List<File> files;
    private final List<int[]> glyphArrays;
    private final List<int[]> charArrays;
    private final List<GlyphMetrics> metrics;
    private final List<int[]> extraArrays;

    public GlyphSubset(final Font font) {
        this.font = font;
        this.count = 0;
        // 128 blocks of 512 slots cover codes 0 through 65535; a code outside that range makes
        // code >> 9 fall outside the array and throws.
        this.blocks = new int[128][];
        this.codes = new ArrayList<Integer>();
        this.targets = new ArrayList<Integer>();
        this.files = new ArrayList<File>();
        this.glyphArrays = new ArrayList<int[]>();
        this.charArrays = new ArrayList<int[]>();
        this.metrics = new ArrayList<GlyphMetrics>();
        this.extraArrays = new ArrayList<int[]>();
    }

    public Font getFont() {
        return this.font;
    }

    public void add(final int code, final int target, final GlyphMetrics glyphMetrics) {
        // Example: code 20013 goes to block 39 and slot 45, since 39 * 512 + 45 = 20013; a block
        // is allocated only when its first code arrives.
        final int block = code >> 9;
        if (this.blocks[block] == null) {
            this.blocks[block] = new int[512];
        }
        final int slot = code & 0x1FF;
        // A repeated code is ignored and keeps the target and metrics from its first add; the
        // first new code stores 1, which indexOf reports as index 0.
        if (this.blocks[block][slot] == 0) {
            this.blocks[block][slot] = ++this.count;
            this.codes.add(code);
            this.targets.add(target);
            this.metrics.add(glyphMetrics);
        }
    }

    public int indexOf(final int code) {
        final int block = code >> 9;
        if (this.blocks[block] == null) {
            return -1;
        }
        final int entry = this.blocks[block][code & 0x1FF];
        if (entry != 0) {
            return entry - 1;
        }
        return -1;
    }

    public int getTarget(final int index) {
        return this.targets.get(index);
    }

    public int getCode(final int index) {
        return this.codes.get(index);
    }

    public int size() {
        return this.count;
    }

    public void addFile(final File file) {
        this.files.add(file);
    }

    public int getFileCount() {
        return this.files.size();
    }

    public File getFile(final int index) {
        return this.files.get(index);
    }

    public void addGlyphArray(final int[] glyphArray) {
        this.glyphArrays.add(glyphArray);
    }

    public int[] getGlyphArray(final int index) {
        return this.glyphArrays.get(index);
    }

    public void addExtra(final int[] extra) {
        this.extraArrays.add(extra);
    }

    public int[] getExtraArray(final int index) {
        return this.extraArrays.get(index);
    }

    public void addCharArray(final int[] charArray) {
        this.charArrays.add(charArray);
    }

    public int[] getCharArray(final int index) {
        return this.charArrays.get(index);
    }

    public int getAdvance(final int index) {
        // The float advance is truncated toward zero.
        return (int)this.metrics.get(index).getAdvance();
    }

    // Places each value at its code's low byte and returns the range from the lowest to the highest code used.
    public static int[] sparseToDense(final int[] values, final int[] codes) {
        assert values.length == codes.length;
        final int[] table = new int[256];
        int min = 256;
        int max = 0;
        for (int i = 0; i < values.length; ++i) {
            // Only the low byte counts, so codes sharing it overwrite each other: values {10, 20,
            // 30} with codes {65, 67, 321} give table[65] = 30 and table[67] = 20, and the result
            // is {30, 0, 20}, with the gap left at 0.
            final int code = codes[i] & 0xFF;
            if (code < min) {
                min = code;
            }
            if (code > max) {
                max = code;
            }
            table[code] = values[i];
        }
        // At least one value is needed: with none, min stays 256 and max stays 0, the length is
        // negative and NegativeArraySizeException is thrown.
        final int[] dense = new int[max - min + 1];
        for (int j = min; j <= max; ++j) {
            dense[j - min] = table[j];
        }
        return dense;
    }

    public int[] getExtra(final int index) {
        return this.getExtraArray(index);
    }

    public int[] getExtra() {
        return this.getExtraArray(0);
    }
}
