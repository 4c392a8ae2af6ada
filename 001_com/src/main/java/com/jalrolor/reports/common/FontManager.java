/*
 * Creates and caches LogicalFont objects and reads and writes their fields through archive
 * interfaces. fontCache keeps one LogicalFontCache per face name, found by a linear search, and
 * that entry makes or reuses the font for a given size, style and weight. getLogicalFont and
 * resolveLogicalFont turn a FontDesc into such a font; resolveLogicalFont fills the properties the
 * description leaves unset from a fallback font. writeFontFields defines one field layout that
 * both read methods follow; the Tslv variants wrap it in a record.
 */
package com.jalrolor.reports.common;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;

public final class FontManager
{
    /**
     * Shared by every instance; it is written as the charset byte of each font, while the read
     * methods load that byte and discard it.
     */
    public static short defaultCharset;
    /**
     * LogicalFontCache entries in creation order; findFont returns the first entry whose name
     * matches, and nothing here removes entries.
     */
    private ArrayList fontCache;
    /**
     * 240 and 15 are 0xF0 and 0xF, the same masks that getLogicalFont and resolveLogicalFont apply
     * as literals to split pitchAndFamily.
     */
    final int FAMILY_MASK = 240;
    final int PITCH_MASK = 15;
    final int STYLE_FLAGS_MASK = -1610612721;
    
    public FontManager() {
        this.fontCache = new ArrayList();
    }
    
    /**
     * Reuses the entry for fontName when one exists. Family and pitch are used only when a new
     * entry is created, so a later request with the same name but another family or pitch gets the
     * entry that was made first.
     */
    private LogicalFontCache findOrCreateFont(final String fontName, final LogicalFont.Family family, final LogicalFont.Pitch pitch) {
        final LogicalFontCache result = this.findFont(fontName);
        if (result != null) {
            return result;
        }
        return this.createFont(fontName, family, pitch);
    }
    
    LogicalFontCache findFont(final String fontName) {
        for (int i = 0; i < this.fontCache.size(); ++i) {
            final LogicalFontCache lfc = (LogicalFontCache)this.fontCache.get(i);
            if (lfc.matchesName(fontName)) {
                return lfc;
            }
        }
        return null;
    }
    
    /**
     * Appends a new entry without looking for an existing one with the same name; findOrCreateFont
     * calls it only after findFont has found no match.
     */
    LogicalFontCache createFont(final String fontName, final LogicalFont.Family family, final LogicalFont.Pitch pitch) {
        final LogicalFontCache lfc = new LogicalFontCache(fontName, family, pitch);
        if (lfc != null) {
            this.fontCache.add(lfc);
        }
        return lfc;
    }
    
    /**
     * Resolves the face-name entry first and then asks it for the variant matching size, style
     * flags and weight.
     */
    public LogicalFont createLogicalFont(final String fontName, final LogicalFont.Family family, final LogicalFont.Pitch pitch, final int fontSize, final boolean isItalic, final boolean isUnderline, final boolean isStrikeout, final int weight) {
        final LogicalFontCache lfc = this.findOrCreateFont(fontName, family, pitch);
        if (lfc == null) {
            return null;
        }
        return lfc.getOrCreateFont(fontSize, isItalic, isUnderline, isStrikeout, weight);
    }
    
    /**
     * Uses every field of fdesc whatever its mask says. pitchAndFamily packs pitch in the low four
     * bits and family in the high four: for 34 the pitch is 34 & 0xF = 2 and the family is 34 &
     * 0xF0 = 32.
     */
    public LogicalFont getLogicalFont(final FontDesc fdesc) {
        final boolean isItalic = (fdesc.effects & 0x2) != 0x0;
        final boolean isUnderline = (fdesc.effects & 0x4) != 0x0;
        final boolean isStrikeout = (fdesc.effects & 0x8) != 0x0;
        final int weight = fdesc.weight;
        final String face = fdesc.faceName;
        final int height = fdesc.size;
        final LogicalFont.Pitch ptype = LogicalFont.Pitch.fromValue(fdesc.pitchAndFamily & 0xF);
        final LogicalFont.Family ftype = LogicalFont.Family.fromValue(fdesc.pitchAndFamily & 0xF0);
        return this.createLogicalFont(face, ftype, ptype, height, isItalic, isUnderline, isStrikeout, weight);
    }
    
    /**
     * Takes each property from fdesc where its mask bit is set and from fontClass otherwise, and
     * fontClass must not be null. For italic, underline and strikeout, a set mask bit with a clear
     * effect bit yields false instead of the fallback's value, so a description can switch a style
     * off.
     */
    public LogicalFont resolveLogicalFont(final FontDesc fdesc, final LogicalFont fontClass) {
        CrystalAssert.assertTrue(fontClass != null);
        String useFace;
        LogicalFont.Pitch usePitch;
        LogicalFont.Family useFamily;
        int useHeight;
        boolean useItalic = false;
        boolean useUnderline = false;
        boolean useStrikeout = false;
        int useWeight = 400;
        if ((fdesc.mask & 0x20000000) > 0) {
            useFace = fdesc.faceName;
            usePitch = LogicalFont.Pitch.fromValue(fdesc.pitchAndFamily & 0xF);
            useFamily = LogicalFont.Family.fromValue(fdesc.pitchAndFamily & 0xF0);
        }
        else {
            useFace = fontClass.getFaceName();
            usePitch = fontClass.getPitch();
            useFamily = fontClass.getFamily();
        }
        // Size uses != 0 because its mask bit is the sign bit, so a greater-than test would never
        // succeed.
        if ((fdesc.mask & 0x80000000) != 0) {
            useHeight = fdesc.size;
        }
        else {
            useHeight = fontClass.getSize();
        }
        if ((fdesc.mask & 0x1) > 0) {
            useWeight = fdesc.weight;
        }
        else {
            useWeight = fontClass.getWeight();
        }
        if ((fdesc.mask & 0x2) > 0) {
            if ((fdesc.effects & 0x2) > 0) {
                useItalic = true;
            }
        }
        else {
            useItalic = fontClass.isItalic();
        }
        if ((fdesc.mask & 0x4) > 0) {
            if ((fdesc.effects & 0x4) > 0) {
                useUnderline = true;
            }
        }
        else {
            useUnderline = fontClass.isUnderline();
        }
        if ((fdesc.mask & 0x8) > 0) {
            if ((fdesc.effects & 0x8) > 0) {
                useStrikeout = true;
            }
        }
        else {
            useStrikeout = fontClass.isStrikeOut();
        }
        return this.createLogicalFont(useFace, useFamily, usePitch, useHeight, useItalic, useUnderline, useStrikeout, useWeight);
    }
    
    public void writeFont(final IOutputArchive archive, final LogicalFont font) throws ArchiveException {
        this.writeFontFields(archive, font);
    }
    
    public void writeTslvFont(final ITslvOutputRecordArchive archive, final LogicalFont font) throws ArchiveException {
        archive.startRecord(8, 1792, 1);
        this.writeFontFields(archive, font);
        archive.endRecord();
    }
    
    /**
     * Layout used by both write methods and read back by readFont and readTslvFont: face name;
     * family, pitch and charset as 8-bit values; size divided by 20 as a 16-bit value; the three
     * style flags as 16-bit 0 or 1; weight; and the full size as a 32-bit value. The 16-bit size
     * drops the remainder, so 250 is stored as 12 beside the exact 250.
     */
    private void writeFontFields(final IOutputArchive archive, final LogicalFont font) throws ArchiveException {
        archive.storeString(font.getFaceName());
        archive.storeInt8(font.getFamily().getValue());
        archive.storeInt8(font.getPitch().getValue());
        archive.storeInt8(FontManager.defaultCharset);
        archive.storeInt16(font.getSize() / 20);
        archive.storeInt16(font.isItalic() ? 1 : 0);
        archive.storeInt16(font.isUnderline() ? 1 : 0);
        archive.storeInt16(font.isStrikeOut() ? 1 : 0);
        archive.storeInt16(font.getWeight());
        archive.storeInt32(font.getSize());
    }
    
    /**
     * Reads one font record in the writeFontFields layout and returns the font through
     * createLogicalFont, so it goes through the font cache.
     */
    public LogicalFont readTslvFont(final ITslvInputRecordArchive archive) throws ArchiveException {
        archive.startRecord(8, 1792, 101);
        final String fontName = archive.loadString();
        int family = archive.loadInt8();
        // Courier New stored with family value 49 is read back as 48
        if (fontName.equalsIgnoreCase("Courier New") && family == 49) {
            family = 48;
        }
        final LogicalFont.Family fontfamily = LogicalFont.Family.fromValue(family);
        final LogicalFont.Pitch pitch = LogicalFont.Pitch.fromValue(archive.loadInt8());
        // Charset byte, read only to step past it.
        archive.loadInt8();
        final int mulSize = 20;
        final int size = archive.loadInt16();
        final boolean isItalic = archive.loadInt16() != 0;
        final boolean isUnderline = archive.loadInt16() != 0;
        final boolean isStrikeout = archive.loadInt16() != 0;
        final int weight = archive.loadInt16();
        // when the record holds more data, it carries the unscaled size
        final int remainingLength = archive.getRemainingRecordLength();
        // Without the 32-bit field the size is rebuilt from the 16-bit one, so a stored 12 gives
        // 240.
        final int finalSize = (remainingLength > 0) ? archive.loadInt32() : (size * mulSize);
        archive.endRecord();
        return this.createLogicalFont(fontName, fontfamily, pitch, finalSize, isItalic, isUnderline, isStrikeout, weight);
    }
    
    /**
     * Reads the writeFontFields layout without a record around it. The 32-bit size is always read
     * here, so the 16-bit size is loaded only to step past it.
     */
    public LogicalFont readFont(final IInputArchive archive) throws ArchiveException {
        final String fontName = archive.loadString();
        final LogicalFont.Family fontfamily = LogicalFont.Family.fromValue(archive.loadInt8());
        final LogicalFont.Pitch pitch = LogicalFont.Pitch.fromValue(archive.loadInt8());
        archive.loadInt8();
        final int mulSize = 20;
        final int size = archive.loadInt16();
        final boolean isItalic = archive.loadInt16() != 0;
        final boolean isUnderline = archive.loadInt16() != 0;
        final boolean isStrikeout = archive.loadInt16() != 0;
        final int weight = archive.loadInt16();
        final int newSize = archive.loadInt32();
        return this.createLogicalFont(fontName, fontfamily, pitch, newSize, isItalic, isUnderline, isStrikeout, weight);
    }
    
    static {
        FontManager.defaultCharset = 1;
    }
}
