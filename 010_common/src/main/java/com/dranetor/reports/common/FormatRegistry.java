/*
 * Keeps one FontFace per face name and hands out FontSpec objects from those faces, and reads and
 * writes a single font as record 8. read decodes the record and passes it to createFormat.
 * createFormat finds the face by a linear scan and adds a new one only when none matches, so fonts
 * read from an archive share faces with fonts created in code.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.records.RecordException;
import com.dranetor.reports.common.records.RecordReader;
import com.dranetor.reports.common.records.RecordWriter;

import java.util.ArrayList;

/**
 * Font and format registry.
 *
 */
public final class FormatRegistry
{
    private ArrayList entries;

    public FormatRegistry()
    {
        this.entries = new ArrayList();
    }

    /**
     * When a matching face already exists, familyClass and pitch from this call are ignored; the
     * face keeps the values from its first creation.
     */
    private FontFace findOrCreate(String faceName,
                                                    FontSpec.FontFamilyClass familyClass,
                                                    FontSpec.FontPitch pitch)
    {
        FontFace format = this.find(faceName);
        if (format != null)
        {
            return format;
        }
        format = this.create(faceName, familyClass, pitch);
        return format;
    }

    /**
     * Scans in insertion order and returns the first face whose matches accepts the name, or null.
     * create can be called directly and add a second face for the same name, which find then never
     * returns.
     */
    FontFace find(String faceName)
    {
        for (int i = 0; i < this.entries.size(); ++i)
        {
            FontFace itFormat = (FontFace) this.entries.get(i);
            if (itFormat.matches(faceName))
            {
                return itFormat;
            }
        }
        return null;
    }

    FontFace create(String faceName,
                                      FontSpec.FontFamilyClass familyClass,
                                      FontSpec.FontPitch pitch)
    {
        FontFace format = new FontFace(faceName, familyClass, pitch);
        if (format != null)
        {
            this.entries.add(format);
        }
        return format;
    }

    public FontSpec createFormat(String faceName,
                                                      FontSpec.FontFamilyClass familyClass,
                                                      FontSpec.FontPitch pitch,
                                                      int size,
                                                      boolean isItalic,
                                                      boolean isBold,
                                                      boolean isUnderline,
                                                      int weight)
    {
        FontFace format = this.findOrCreate(faceName, familyClass, pitch);
        if (format == null)
        {
            return null;
        }
        return format.getFontSpec(size, isItalic, isBold, isUnderline, weight);
    }

    public void write(RecordWriter o, FontSpec font)
            throws RecordException
    {
        o.startRecord(8, 1792, 1);
        o.writeString(font.getFamilyName());
        o.writeByte(font.getFamilyClass().getValue());
        o.writeByte(font.getPitch().getValue());
        o.writeByte(1);
        // The size is stored twice: rounded down to whole units of 20 in this short, and exactly
        // in the trailing int. For 241 that gives a short of 12 and an int of 241.
        o.writeShort(font.getSize() / 20);
        o.writeShort(font.isItalic() ? 1 : 0);
        o.writeShort(font.isBold() ? 1 : 0);
        o.writeShort(font.isUnderline() ? 1 : 0);
        o.writeShort(font.getWeight());
        o.writeInt(font.getSize());
        o.endRecord();
    }

    public FontSpec read(RecordReader i)
            throws RecordException
    {
        i.expectHeader(8, 1792, 101);
        String faceName = i.readString();
        FontSpec.FontFamilyClass familyClass = FontSpec.FontFamilyClass.fromValue(i.readByte());
        FontSpec.FontPitch pitch = FontSpec.FontPitch.fromValue(i.readByte());
        // The byte that write stores as a constant 1 is read here and discarded.
        i.readByte();
        int size = i.readShort();
        boolean isItalic = i.readShort() != 0;
        boolean isBold = i.readShort() != 0;
        boolean isUnderline = i.readShort() != 0;
        int weight = i.readShort();
        int twipsSize = size * 20;
        // A record that ends after the weight has no exact size, so the short is scaled back by
        // 20; 12 becomes 240, not 241.
        if (i.bytesRemaining() > 0)
        {
            twipsSize = i.readInt();
        }
        i.endRecord();
        return this.createFormat(faceName, familyClass, pitch, twipsSize, isItalic, isBold, isUnderline, weight);
    }
}
