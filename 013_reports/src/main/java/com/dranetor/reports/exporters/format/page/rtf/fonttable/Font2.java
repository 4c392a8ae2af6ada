/*
 * Models one RTF font-table entry, meaning a name, a family, a charset and a pitch, plus a table
 * index that stays -1 until a FontIndexer visitor assigns it through accept. Setters throw once a
 * font is immutable, and asImmutable produces a frozen copy. compareTo and isSameFont look at the
 * same four properties, so sorted collections and identity checks agree on which fonts are equal.
 * writeTo emits the entry's control words using the index, the nested FontFamily's RTF word, the
 * charset and the pitch.
 */
package com.dranetor.reports.exporters.format.page.rtf.fonttable;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.exporters.format.page.rtf.layout.RtfElement;
import com.dranetor.reports.exporters.format.page.rtf.layout.RtfWriter2;

import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * Handles generating an RTF font event.
 */
public class Font2 extends RtfElement implements Comparable {
    /**
     * Stays -1 until accept runs, except in copies made by copyFrom-based constructors, where it
     * keeps the int default of 0.
     */
    private int index;
    private FontFamily family;
    private int charset;
    /**
     * The pitch setters store 0 for default, 1 for fixed and 2 for variable; this is the value
     * written after \fprq.
     */
    private int pitch;
    private String name;
    /**
     * When true, every setter throws UnsupportedOperationException, but copyFrom still overwrites
     * fields because it bypasses the setters.
     */
    private boolean immutable;


    public Font2() {
        index = -1;
        family = FontFamily.NIL;
        charset = 0;
        pitch = 0;
        name = null;
        immutable = false;
    }


    public Font2(FontFamily family, int charset, int pitch, String name) {
        index = -1;
        this.family = family;
        this.charset = charset;
        this.pitch = pitch;
        this.name = name;
        this.immutable = false;
    }


    /**
     * Index is never assigned here, so the copy starts at 0 rather than -1.
     */
    public Font2(Font2 rhs) {
        this.copyFrom(rhs); //do not set index_
        this.immutable = false;
    }


    /**
     * Immutability is set before copying; this still works because copyFrom writes the fields
     * directly instead of calling the guarded setters.
     */
    private Font2(boolean immutable, Font2 rhs) {
        this.immutable = immutable;
        this.copyFrom(rhs); //do not set index_
    }


    /**
     * Takes whatever index the visitor returns; if the visitor throws, the old index is kept.
     */
    void accept(FontIndexer indexer) throws IllegalAccessException {
        this.index = indexer.assignIndex(this);
    }


    public int getIndex() {
        return this.index;
    }


    public void setFamily(FontFamily family) {
        if (this.immutable){
            throw new UnsupportedOperationException("changing immutable font");
        }
        this.family = family;
    }


    public FontFamily getFamily() {
        return this.family;
    }

    public void setCharset(int charset) {
        if (this.immutable){
            throw new UnsupportedOperationException("changing immutable font");
        }
        this.charset = charset;
    }

    public int getCharset() {
        return this.charset;
    }

    public void setDefaultPitch() {
        if (this.immutable){
            throw new UnsupportedOperationException("changing immutable font");
        }
        this.pitch = 0;
    }

    public void setFixedPitch() {
        if (this.immutable){
            throw new UnsupportedOperationException("changing immutable font");
        }
        this.pitch = 1;
    }

    public void setVariablePitch() {
        if (this.immutable){
            throw new UnsupportedOperationException("changing immutable font");
        }
        this.pitch = 2;
    }

    public int getPitch() {
        return pitch;
    }


    public void setName(String name) {
        if (this.immutable){
            throw new UnsupportedOperationException("changing immutable font");
        }
        this.name = new String(name);
    }

    public String getName() {
        return name;
    }


    public String toString() {
        return name;
    }


    public boolean isImmutable() {
        return immutable;
    }


    public boolean isMutable() {
        return !immutable;
    }


    /**
     * Returns a new object with index 0 and no link to this font's index.
     */
    public Font2 asImmutable() {
        return new Font2(true, this);
    }


    /**
     * rhs must have a non-null name, since new String(null) with a String argument throws
     * NullPointerException.
     */
    public Font2 copyFrom(Font2 rhs) {
        //do not copy font index, immutability
        this.name = new String(rhs.getName());
        this.family = rhs.getFamily();
        this.charset = rhs.getCharset();
        this.pitch = rhs.getPitch();
        return this;
    }

    /**
     * Needs a non-null name on this font. Family is compared with ==, which works because only the
     * eight FontFamily constants can exist.
     */
    public boolean isSameFont(Font2 rhs) {
        //do not compare immutability since the point is to
        //compare immutable to potentially new mutable fonts
        return ((this.name.equals(rhs.getName())) &&
                (this.family == rhs.getFamily()) &&
                (this.charset == rhs.getCharset()) &&
                (this.pitch == rhs.getPitch()));
    }


    /**
     * Orders by name, then family index, then charset, then pitch. For example, "Arial" sorts
     * before "Times" whatever the families; two "Arial" fonts with charsets 0 and 1 give -1. A
     * non-Font2 argument throws InvalidParameterException.
     */
    public int compareTo(Object obj) {
        if (!(obj instanceof Font2)){
            throw new java.security.InvalidParameterException();
        }

        Font2 rhs = (Font2) obj;
        int ret = this.name.compareTo(rhs.getName());
        if (0 == ret) {
            ret = this.family.compareTo(rhs.getFamily());
            if (0 == ret) {
                ret = (this.charset == rhs.getCharset()) ? 0 : (this.charset < rhs.getCharset()) ? -1 : 1;
                if (0 == ret) {
                    ret = (this.pitch == rhs.getPitch()) ? 0 : (this.pitch < rhs.getPitch()) ? -1 : 1;
                }
            }
        }
        return ret;
    }


    public void writeTo(RtfWriter2 writer) throws IOException, ReportException {
        writer.startGroup();
        // For index 1 and ROMAN the first string is "\f1\froman", and the second is
        // "\fcharset0\fprq2" for charset 0 and variable pitch.
        writer.writeInteger("\\f" + index + "\\f" + family.toString());
        writer.writeInteger("\\fcharset" + charset + "\\fprq" + pitch);
        writer.writeString(name);
        writer.writeKeyword(";");
    }


    //
    // Visitor that assigns a font its table index
    //
    public interface FontIndexer {
        /**
         * Returns the index to store in the font, or throws to refuse the font.
         */
        public int assignIndex(Font2 font) throws IllegalAccessException;
    }



    /**
     * A FontFamily is an enumeration type that corresponds to the RTF \f* font
     * families.
     */
    public static final class FontFamily implements Comparable {
        /**
         * The private constructor means these eight constants are the only instances, so identity
         * comparison is enough.
         */
        public static final int NIL_INDEX = 0;
        public static final int ROMAN_INDEX = 1;
        public static final int SWISS_INDEX = 2;
        public static final int MODERN_INDEX = 3;
        public static final int SCRIPT_INDEX = 4;
        public static final int DECOR_INDEX = 5;
        public static final int TECH_INDEX = 6;
        public static final int BIDI_INDEX = 7;

        public static final FontFamily NIL = new FontFamily(0);
        public static final FontFamily ROMAN = new FontFamily(1);
        public static final FontFamily SWISS = new FontFamily(2);
        public static final FontFamily MODERN = new FontFamily(3);
        public static final FontFamily SCRIPT = new FontFamily(4);
        public static final FontFamily DECOR = new FontFamily(5);
        public static final FontFamily TECH = new FontFamily(6);
        public static final FontFamily BIDI = new FontFamily(7);


        private final int index;

        private FontFamily(int index) {
            this.index = index;
        }

        /**
         * Maps 0 through 7 onto the constants; any other value throws IndexOutOfBoundsException.
         */
        public static FontFamily fromIndex(int index)  throws IndexOutOfBoundsException {
            switch (index) {
                case NIL_INDEX:
                    return NIL;
                case ROMAN_INDEX:
                    return ROMAN;
                case SWISS_INDEX:
                    return SWISS;
                case MODERN_INDEX:
                    return MODERN;
                case SCRIPT_INDEX:
                    return SCRIPT;
                case DECOR_INDEX:
                    return DECOR;
                case TECH_INDEX:
                    return TECH;
                case BIDI_INDEX:
                    return BIDI;
                default:
                    throw new IndexOutOfBoundsException("Invalid font family passed to RTFFontFamily::fromInt()");
            }
        }

        public int getIndex() {
            return this.index;
        }


        /**
         * Yields the word appended after \f in the font entry, such as "swiss" for index 2.
         */
        public String toString() throws IndexOutOfBoundsException {
            switch (this.index) {
                case NIL_INDEX:
                    return new String("nil");
                case ROMAN_INDEX:
                    return new String("roman");
                case SWISS_INDEX:
                    return new String("swiss");
                case MODERN_INDEX:
                    return new String("modern");
                case SCRIPT_INDEX:
                    return new String("script");
                case DECOR_INDEX:
                    return new String("decor");
                case TECH_INDEX:
                    return new String("tech");
                case BIDI_INDEX:
                    return new String("bidi");
                default:
                    throw new IndexOutOfBoundsException("Invalid font family in RTFFontFamily::toString()");
            }
        }


        /**
         * Orders families by numeric index, so NIL is lowest and BIDI highest.
         */
        public int compareTo(Object obj) {
            if (!(obj instanceof FontFamily)) {
                throw new java.security.InvalidParameterException();
            }

            FontFamily rhs = (FontFamily) obj;
            return (this.index == rhs.index) ? 0 : (this.index < rhs.index) ? -1 : 1;
        }

    }

}
