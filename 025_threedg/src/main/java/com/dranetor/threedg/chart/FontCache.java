/*
 * Keeps up to 50 AWT fonts keyed by name, style and size, so repeated requests reuse one Font
 * object. get looks the key up and advances a shared LRU counter. On a miss it creates the font
 * and stores it through put; on a hit it restamps the entry with the counter. Each TextStyle
 * entry's angle field serves as its LRU stamp, its width holds the style and its height holds the
 * size. Slots fill from index 0 upward and are never cleared.
 */
package com.dranetor.threedg.chart;

import java.awt.Font;

import org.apache.log4j.Logger;

public class FontCache {

    static final Logger logger = Logger.getLogger("com.dranetor.threedg.pfj.FontCache");

    static final int CACHE_SIZE = 50;

    static final int NOT_FOUND = -1;

    protected TextStyle[] entries = null;

    /**
     * Advanced on every get and copied into entry stamps; a larger stamp means more recently used.
     */
    protected int lruCounter;

    public FontCache() {
        this.entries = new TextStyle[50];
        this.lruCounter = 0;
    }

    public void put(String str, int i, int i2, Font font) {
        TextStyle textStyle = new TextStyle(str, i, i2, font, this.lruCounter);
        int i3 = this.lruCounter;
        // If no entry has a stamp below the current counter, slot 49 is the one replaced.
        int i4 = 49;
        // take the first free slot, otherwise replace the least recently used entry
        for (int i5 = 0; i5 < 50; i5++) {
            if (this.entries[i5] == null) {
                this.entries[i5] = textStyle;
                return;
            }
            if (this.entries[i5].angle < i3) {
                i3 = this.entries[i5].angle;
                i4 = i5;
            }
        }
        this.entries[i4] = textStyle;
    }

    public int indexOf(String str, int i, int i2) {
        int i3 = -1;
        for (int i4 = 0; i4 < 50; i4++) {
            TextStyle textStyle = this.entries[i4];
            // Stopping at the first null is sound because put never leaves an empty slot before a
            // filled one.
            if (textStyle == null) {
                break;
            }
            if (textStyle.height == i2 && textStyle.width == i && textStyle.text.equals(str)) {
                i3 = i4;
                break;
            }
        }
        return i3;
    }

    public Font get(String str, int i, int i2) {
        // The index is found before the counter moves; nothing in between changes the slots, so it
        // stays valid.
        int index = indexOf(str, i, i2);
        // rebase the LRU stamps before the counter overflows
        if (this.lruCounter == Integer.MAX_VALUE) {
            // Shifts positive stamps down by Integer.MAX_VALUE so they stay below the restarted
            // counter in the same order: stamps 100 and MAX_VALUE become -2147483547 and 0, and
            // the counter becomes 1.
            for (int i3 = 0; i3 < 50; i3++) {
                if (this.entries[i3] != null && this.entries[i3].angle > 0) {
                    TextStyle[] textStyleArr = this.entries;
                    textStyleArr[i3].angle = textStyleArr[i3].angle - Integer.MAX_VALUE;
                }
            }
            this.lruCounter = 1;
        } else {
            this.lruCounter++;
        }
        Font font = null;
        if (index == -1) {
            font = new Font(str, i, i2);
            // put stamps the new entry with the already advanced counter.
            put(str, i, i2, font);
        } else {
            font = this.entries[index].font;
            this.entries[index].angle = this.lruCounter;
        }
        if (logger.isDebugEnabled()) {
            dump();
        }
        return font;
    }

    public void dump() {
        logger.debug("FontCache dump");
        for (int i = 0; i < 50; i++) {
            if (this.entries[i] != null) {
                logger.debug(new StringBuffer().append("  i = ").append(i).append(" LRU = ").append(this.entries[i].angle).append(" font = ").append(this.entries[i].text).append(" size = ").append(this.entries[i].height).append(" style = ").append(this.entries[i].width).toString());
            }
        }
    }
}
