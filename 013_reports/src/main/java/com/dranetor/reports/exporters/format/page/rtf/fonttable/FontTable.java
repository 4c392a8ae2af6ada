/*
 * Collects the fonts a document uses and writes them out as an RTF font table. The current font
 * always holds index 0 and lives outside the sorted set. Added fonts are stored as immutable
 * copies in a TreeSet ordered by Font2.compareTo and are given indices 1, 2, 3 and so on by an
 * inner visitor. A lazily rebuilt array snapshot of that set supports binary search and positional
 * access, and a Hashtable maps each assigned index back to its font. initialize must run before
 * any other call, and reset restores the state it creates.
 */
package com.dranetor.reports.exporters.format.page.rtf.fonttable;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exporters.format.page.rtf.layout.ReportOptions;
import com.dranetor.reports.exporters.format.page.rtf.layout.RtfElement;
import com.dranetor.reports.exporters.format.page.rtf.layout.RtfWriter2;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;

/**
 * Handles generating font table containing all used fonts.
 */
public class FontTable extends RtfElement {
    /**
     * Sorted by Font2.compareTo, so a font equal in name, family, charset and pitch counts as
     * already present.
     */
    private Set fontSet = null;
    /**
     * Cached toArray snapshot of fontSet in sorted order; set to null whenever the set changes so
     * that ensureArray rebuilds it.
     */
    private Object[] fontArray = null;
    private Font2 activeFont = null;
    private final Font2 defaultFont = new Font2(Font2.FontFamily.ROMAN, 0, 2, "Times New Roman");
    /**
     * Keys are assigned indices, starting at 1, not sorted positions.
     */
    private Hashtable fontsByIndex = null;
    protected ReportOptions context = null;
    private IndexAssigner indexer;

    public FontTable() {
    }//end constructor

    /**
     * Returns false if the default font cannot be indexed, in which case the error is logged.
     */
    public boolean initialize(ReportOptions context) {
        this.context = context;//copy the RTF context

        fontSet = new TreeSet();
        fontArray = null;
        activeFont = new Font2(defaultFont);
        fontsByIndex = new java.util.Hashtable();

        //register default font
        indexer = new IndexAssigner(this, 1, 0);
        try {
            activeFont.accept(indexer);
        }
        catch (IllegalAccessException ex) {
            context.getLogger().logThrowable("initializeFontTable():", ex);
            return false;
        }
        return true;
    }//end initialize()


    public void dispose() {
        fontSet = null;
        fontArray = null;
        activeFont = null;
        fontsByIndex = null;
    }

    /**
     * Returns the font's sorted position in fontArray rather than its assigned index; the current
     * font always yields 0.
     */
    public int indexOf(Font2 font) {
        if (null != activeFont && activeFont.isSameFont(font)){
            return 0;
        }

        if (fontSet.contains(font)) {
            ensureArray();
            return Arrays.binarySearch(fontArray, font);
        }

        return -1;
    }//end indexOf()


    /**
     * A font matching the current font yields 0 even if an equal font is also in the set.
     */
    public int getFontIndex(Font2 font) {
        if (null != activeFont && activeFont.isSameFont(font)){
            return 0;
        }

        if (fontSet.contains(font)) {
            ensureArray();

            int index = Arrays.binarySearch(fontArray, font);

            if (index>=0) {
                return ((Font2)fontArray[index]).getIndex();
            }
        }

        return -1;
    }//end getFontIndex()


    /**
     * 0 returns the current font; any other value looks up the assigned index and yields null if
     * none matches.
     */
    public Font2 getFont(int i) {
        if (0 == i){
            return activeFont;
        }
        else {
            return (Font2)fontsByIndex.get(new Integer(i));
        }
    }


    /**
     * For an already known font this returns its existing index; otherwise the first new font gets
     * 1, the next 2, and so on.
     */
    public int addFont2(Font2 font) {
        int index = getFontIndex(font);

        if (index >= 0){
            return index;
        }

        Font2 newEntry = font;

        // The stored copy is frozen because changing its fields later would break the TreeSet's
        // ordering.
        if (! font.isImmutable()){
            newEntry = font.asImmutable();
        }

        if (context.getLogger().isEnabled(LogLevel.DEBUG)) {
            context.getLogger().logDebugMessage("FontTable:addFont()");
            context.getLogger().logDebugMessage(font.toString());
        }

        // The entry must be in the set before accept runs, because IndexAssigner refuses fonts not
        // yet contained.
        if (fontSet.add(newEntry)) {
            fontArray = null;
            try {
                newEntry.accept(indexer);
                fontsByIndex.put(new Integer(newEntry.getIndex()), newEntry);
                index = newEntry.getIndex();
            }
            catch (IllegalAccessException ex) {
                context.getLogger().logThrowable("addFont():", ex);
                // Rolls back the insertion so the set and the index map stay consistent.
                fontSet.remove(newEntry);
                return -1;
            }
        }

        return index;
    }


    public void setCurrentFont(Font2 font) {
        if (null == font){
            return;
        }
        // Copies properties into the existing object, so its identity, which IndexAssigner checks,
        // and its index are kept.
        activeFont.copyFrom(font);
    }


    public void setCurrentFontProperties(Font2.FontFamily family, int charset, int pitch, String name) {
        activeFont.copyFrom(new Font2(family, charset, pitch, name));
    }


    public Font2 getCurrentFont() {
        return activeFont;
    }

    public void reset() {
        fontSet.clear();
        fontsByIndex.clear();
        fontArray = null;
        indexer.reset();
        activeFont = new Font2(defaultFont);
    }


    /**
     * The extra 1 counts the current font, which is not stored in fontSet.
     */
    public int getCount() {
        return fontSet.size() + 1;
    }

    public Font2 getFontAt(int index) {
        // The bound excludes the current font, since fontArray only holds fontSet.
        if (index < 0 || index >= fontSet.size()){
            return null;
        }
        ensureArray();
        return (Font2) fontArray[index];
    }


    public int getIndexAt(int index) {
        if (index < 0 || index >= fontSet.size()){
            return -1;
        }

        ensureArray();
        return ((Font2) fontArray[index]).getIndex();
    }

    public void writeTo(RtfWriter2 writer) throws IOException, ReportException {
        // Nothing is written when no fonts were added and the current font still equals the Times
        // New Roman default.
        if (1 == getCount() && ! hasCustomFont()){
            return;
        }

        writer.writeSpecial("\\fonttbl");
        activeFont.writeTo(writer);

        context.getLogger().logInfo("writing font table");
        final boolean IS_DEBUG = context.getLogger().isEnabled(LogLevel.DEBUG);
        if (IS_DEBUG) {
            context.getLogger().logDebugMessage(context.clearOutputBuffer().append("numFonts=").append(fontSet.size()));
        }

        ensureArray();
        // Fonts are emitted in compareTo order, not in assigned-index order.
        for (int i = 0; i < fontArray.length; i++) {
            if (IS_DEBUG) {
                context.getLogger().logDebugMessage(context.clearOutputBuffer().append(" font[").append(i).append("] = ").append(fontArray[i].toString()));
            }
            ((Font2) fontArray[i]).writeTo(writer);
        }
        writer.endGroup();
        return;
    }


    private void ensureArray() {
        if (null == fontArray) {
            fontArray = this.fontSet.toArray();
        }
    }


    /**
     * Compares properties rather than identity, since activeFont is a copy of defaultFont.
     */
    protected boolean hasCustomFont() {
        return ! activeFont.isSameFont(defaultFont);
    }

    /**
     * Assigns sequential font indices; the current font gets the default index.
     */
    class IndexAssigner implements Font2.FontIndexer {
        /**
         * Next index to hand out; reset sets it back to startIndex.
         */
        private int nextIndex;
        private final int startIndex;
        private final int defaultIndex;
        final FontTable owner;

        private IndexAssigner(FontTable owner, int startIndex, int defaultIndex) {
            this.owner = owner;
            this.startIndex = startIndex;
            this.nextIndex = startIndex;
            this.defaultIndex = defaultIndex;
        }

        private void reset() {
            nextIndex = startIndex;
        }

        /**
         * Checks identity, so only the table's current font object gets the default index.
         * Contained fonts take nextIndex and advance it, so the first two added fonts get 1 and 2.
         */
        public int assignIndex(Font2 font) throws
                IllegalAccessException {
            if (font == owner.getCurrentFont()){
                return defaultIndex;
            }
            else if (fontSet.contains(font)){
                return nextIndex++;
            }
            else{
                throw new IllegalAccessException();
            }
        }

    }

}
