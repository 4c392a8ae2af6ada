/*
 * Keeps an ordered, duplicate-free list of colors for an RTF color table and writes it as a
 * \colortbl group. A list holds the colors in index order, and a hashtable maps each color's
 * packed value to its index, so lookups never scan the list. The two are updated together only in
 * addColor. White and black are added first, taking indexes 0 and 1. writeTo emits every color as
 * red, green and blue control words and logs through the owning document.
 */
package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common;

import com.dranetor.reports.common.logging.LogLevel;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class RTFColorTable extends RTFWritableBase {
    private static final int INITIAL_CAPACITY = 64;

    private final List<Color> colors;
    /**
     * Keyed by Color.getRGB(), which packs alpha as well as red, green and blue, so two colors
     * with the same RGB but different alpha get separate entries.
     */
    private final Hashtable<Integer, Integer> colorIndexes;
    /**
     * When set, writeTo emits a lone ";" before the first color, which adds an empty leading
     * entry, so each color sits one place later in the written table than its index here.
     */
    private boolean semicolonPrefix = false;
    protected final IRTFDocument document;

    /**
     * The document provides the Logger and a string buffer.
     * The table starts with white and black.
     */
    public RTFColorTable(IRTFDocument document) {
        this.document = document;
        colors = new ArrayList<Color>(INITIAL_CAPACITY);
        colorIndexes = new Hashtable<Integer, Integer>(INITIAL_CAPACITY);
        addColor(new Color(255, 255, 255));
        addColor(new Color(0, 0, 0));
    }

    public void setSemicolonPrefix(boolean prefix) {
        this.semicolonPrefix = prefix;
    }

    /**
     * returns the position of the color in the table, which is also a good enough
     *  identifier for the color to use in the DOM, or -1 if it couldn't be added.
     */
    public int addColor(Color color) {
        // Duplicates return the existing index: on a new table, addColor(new Color(255,0,0))
        // returns 2, and a second call with the same color returns 2 again.
        int idx = indexOf(color);
        if (idx >= 0) {
            return idx;
        } else {
            if (false == colors.add(color)) {
                return -1;
            }
            // The new color's index is its list position, which is the last one after the add.
            idx = colors.size() - 1;
            Integer iColorIndex = idx;
            colorIndexes.put(color.getRGB(), iColorIndex);
            return idx;
        }
    }

    public int addColorRgb(int red, int green, int blue) {
        return addColor(new Color(red, green, blue));
    }

    /**
     * @return the position of the color in the table, or -1 if the color
     *          wasn't found
     */
    public int indexOf(Color color) {
        if (0 == colorIndexes.size()) {
            return -1;
        } else {
            Integer iColorIndex = colorIndexes.get(color.getRGB());
            if (null == iColorIndex) {
                return -1;
            } else {
                return iColorIndex.intValue();
            }
        }
    }

    public int indexOfRgb(int red, int green, int blue) {
        return indexOf(new Color(red, green, blue));
    }

    public boolean containsRgb(int red, int green, int blue) {
        int rv = indexOfRgb(red, green, blue);
        return rv >= 0;
    }

    public boolean containsColor(Color color) {
        int rv = indexOf(color);
        return rv >= 0;
    }

    public void getColorComponents(final int pos, final int[] components)
            throws ArrayIndexOutOfBoundsException,
            NullPointerException {
        if (null == components) {
            throw new NullPointerException();
        }
        // Only the first three slots are filled, in red, green, blue order; an out-of-range pos
        // makes the list throw.
        if (components.length < 3) {
            throw new ArrayIndexOutOfBoundsException("an array of size < 3 was passed to ColorTable.getColor()");
        }
        Color c = colors.get(pos);
        components[0] = c.getRed();
        components[1] = c.getGreen();
        components[2] = c.getBlue();
    }

    public Color getColor(final int pos) throws ArrayIndexOutOfBoundsException {
        return colors.get(pos);
    }

    /**
     * prints a representation of the color table, NOT the same as writeTo() !!!
     */
    @Override
    public String toString() {
        return colors.toString();
    }

    private final StringBuilder builder = new StringBuilder();
    private static final String RED_TAG = "\\red";
    private static final String GREEN_TAG = "\\green";
    private static final String BLUE_TAG = "\\blue";

    /**
     * Converts a Color into an RTF color string
     * @return such as {@code "\red0\green0\blue0;"}
     */
    public String formatColor(final Color color) {
        // The builder is shared across calls, so it is cleared first; the returned String is a
        // separate copy and stays valid after the next call.
        builder.delete(0, builder.length());
        builder.append(RED_TAG).append(color.getRed());
        builder.append(GREEN_TAG).append(color.getGreen());
        builder.append(BLUE_TAG).append(color.getBlue());
        builder.append(';');
        return builder.toString();
    }

    @Override
    public void writeTo(IRTFWriter writer) throws IOException {
        // With an empty list nothing is written, not even the group.
        if (0 == colors.size()) {
            return;
        }

        writer.openGroupWithText("\\colortbl");
        if (semicolonPrefix) {
            // writeControlWord does not emit the space it marks as pending, so the colors that
            // follow are written directly after the ";".
            writer.writeControlWord(";");
        }

        IRTFDocument pMyDocument = this.document;
        pMyDocument.getLogger().logInfo("writing color table...");
        boolean trace = pMyDocument.getLogger().isEnabled(LogLevel.DEBUG);
        if (trace) {
            // The count message is built in the document's second builder.
            StringBuilder buffer = pMyDocument.getBuilder();
            pMyDocument.getLogger().logDebugMessage(buffer.append("numColors=").append(colors.size()));
        }

        Iterator<Color> iter = colors.iterator();
        while (iter.hasNext()) {
            Color color = iter.next();
            if (trace) {
                pMyDocument.getLogger().logDebugMessage(color.toString());
            }
            // Each entry comes out like "\red0\green0\blue0;", so the default table is written as
            // "{\colortbl\red255\green255\blue255;\red0\green0\blue0;}".
            writer.writeControlWord(this.formatColor(color));
        }

        // Balances the depth raised by openGroupWithText.
        writer.closeGroup();
    }
}
