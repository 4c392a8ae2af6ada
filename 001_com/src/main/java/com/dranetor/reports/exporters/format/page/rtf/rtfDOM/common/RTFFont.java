/*
 * Describes one entry of an RTF font table, with family, charset, pitch, name and a font number,
 * and writes it as a brace group. The number starts at -1 and is set only by allocateNumber, from
 * an allocator the caller supplies. sameAs and compareTo compare fonts by name, family, charset
 * and pitch, and ignore the number. asImmutable returns a copy whose setters throw
 * UnsupportedOperationException, so the copy can be handed out without being changed.
 */
package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.io.IOException;

public class RTFFont extends RTFWritableBase implements Comparable<RTFFont>
{
    /**
     * Implemented by callers that allocate font numbers dynamically
     * (such as during actual writing). allocateNumber stores the number
     * returned by allocate().
     */
    public interface IFontNumberAllocator
    {
        /**
         * indicate the font number that the font is going to get
         */
        int allocate(RTFFont font) throws IllegalAccessException;
    }

    /**
     * A fixed set of family codes from 0 to 7, with one shared instance each; toString gives the
     * word written after \f, e.g. SWISS gives "swiss".
     */
    public static final class RTFFontFamily implements Comparable<RTFFontFamily>
    {
        public static final int NIL_CODE     = 0;
        public static final int ROMAN_CODE   = 1;
        public static final int SWISS_CODE   = 2;
        public static final int MODERN_CODE  = 3;
        public static final int SCRIPT_CODE  = 4;
        public static final int DECOR_CODE   = 5;
        public static final int TECH_CODE    = 6;
        public static final int BIDI_CODE    = 7;

        public static final RTFFontFamily NIL = new RTFFontFamily(NIL_CODE);
        public static final RTFFontFamily ROMAN = new RTFFontFamily(ROMAN_CODE);
        public static final RTFFontFamily SWISS = new RTFFontFamily(SWISS_CODE);
        public static final RTFFontFamily MODERN = new RTFFontFamily(MODERN_CODE);
        public static final RTFFontFamily SCRIPT = new RTFFontFamily(SCRIPT_CODE);
        public static final RTFFontFamily DECOR = new RTFFontFamily(DECOR_CODE);
        public static final RTFFontFamily TECH = new RTFFontFamily(TECH_CODE);
        public static final RTFFontFamily BIDI = new RTFFontFamily(BIDI_CODE);

        private final int code;

        private RTFFontFamily(int code)
        {
            this.code = code;
        }

        /**
         * Codes 0 to 7 return the shared instances, so families with these codes can be compared
         * by reference. Any other code asserts and returns a new, unshared instance whose toString
         * throws, so writing a font with that family fails.
         */
        public static RTFFontFamily fromCode(int code)
        {
            switch(code)
            {
                case NIL_CODE:
                    return NIL;
                case ROMAN_CODE:
                    return ROMAN;
                case SWISS_CODE:
                    return SWISS;
                case MODERN_CODE:
                    return MODERN;
                case SCRIPT_CODE:
                    return SCRIPT;
                case DECOR_CODE:
                    return DECOR;
                case TECH_CODE:
                    return TECH;
                case BIDI_CODE:
                    return BIDI;
                default:
                    CrystalAssert.ASSERT(false);
                    return new RTFFontFamily(code);
            }
        }

        public int getCode()
        {
            return this.code;
        }

        @Override
        public String toString() throws IndexOutOfBoundsException
        {
            switch (this.code)
            {
                case NIL_CODE:
                    return "nil";
                case ROMAN_CODE:
                    return "roman";
                case SWISS_CODE:
                    return "swiss";
                case MODERN_CODE:
                    return "modern";
                case SCRIPT_CODE:
                    return "script";
                case DECOR_CODE:
                    return "decor";
                case TECH_CODE:
                    return "tech";
                case BIDI_CODE:
                    return "bidi";
                default:
                    IndexOutOfBoundsException ioobe = new IndexOutOfBoundsException("Invalid font family in RTFFontFamily::toString()");
                    throw ioobe;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int compareTo(RTFFontFamily other)
        {
            // Orders by code, e.g. ROMAN (1) before SWISS (2).
            return this.code == other.code ? 0 : this.code < other.code ? -1 : 1;
        }
    }

    /**
     * Set to -1 by the public value constructors and changed only by allocateNumber.
     */
    private int fontNumber;
    private RTFFontFamily family;
    private int charset;
    private int pitch;
    private String name;
    /**
     * Set to true only through the private constructor that asImmutable uses; every setter checks
     * it.
     */
    private boolean immutable;

    public RTFFont()
    {
        this.fontNumber = -1;
        this.family = RTFFontFamily.NIL;
        this.charset = 0;
        this.pitch = 0;
        this.name = null;
        this.immutable = false;
    }

    public RTFFont(RTFFontFamily family, int charset, int pitch, String name)
    {
        this.fontNumber = -1;
        this.family = family;
        this.charset = charset;
        this.pitch = pitch;
        this.name = name;
        this.immutable = false;
    }

    public RTFFont(RTFFont original)
    {
        // copyFrom copies only name, family, charset and pitch, so this copy is mutable and its
        // font number stays at the int default of 0 rather than -1.
        copyFrom(original);
    }

    private RTFFont(boolean immutable, RTFFont original)
    {
        this.immutable = immutable;
        copyFrom(original);
    }

    public void allocateNumber(IFontNumberAllocator allocator) throws IllegalAccessException
    {
        // Stores whatever the allocator returns; if the allocator throws, the previous number is
        // kept.
        this.fontNumber = allocator.allocate(this);
    }

    public int getFontNumber()
    {
        return this.fontNumber;
    }

    /**
     * @throws UnsupportedOperationException - if font is immutable
     */
    public void setFamily(RTFFontFamily family)
    {
        if (this.immutable)
        {
            throw new UnsupportedOperationException("changing immutable font");
        }
        this.family = family;
    }

    public RTFFontFamily getFamily()
    {
        return this.family;
    }

    /**
     * @throws UnsupportedOperationException - if font is immutable
     */
    public void setCharset(int charset)
    {
        if (this.immutable)
        {
            throw new UnsupportedOperationException("changing immutable font");
        }
        this.charset = charset;
    }

    public int getCharset()
    {
        return this.charset;
    }

    /**
     * @throws UnsupportedOperationException - if font is immutable
     */
    public void setPitchDefault()
    {
        if (this.immutable)
        {
            throw new UnsupportedOperationException("changing immutable font");
        }
        // Pitch values are 0 for default, 1 for fixed and 2 for variable; writeTo writes the value
        // after \fprq.
        this.pitch = 0;
    }

    /**
     * @throws UnsupportedOperationException - if font is immutable
     */
    public void setPitchFixed()
    {
        if (this.immutable)
        {
            throw new UnsupportedOperationException("changing immutable font");
        }
        this.pitch = 1;
    }

    /**
     * @throws UnsupportedOperationException - if font is immutable
     */
    public void setPitchVariable()
    {
        if (this.immutable)
        {
            throw new UnsupportedOperationException("changing immutable font");
        }
        this.pitch = 2;
    }

    public int getPitch()
    {
        return this.pitch;
    }

    /**
     * @throws UnsupportedOperationException - if font is immutable
     */
    public void setName(String name)
    {
        if (this.immutable)
        {
            throw new UnsupportedOperationException("changing immutable font");
        }
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    @Override
    public String toString()
    {
        return this.name;
    }

    public boolean isImmutable()
    {
        return this.immutable;
    }

    public boolean isMutable()
    {
        return !this.immutable;
    }

    public RTFFont asImmutable()
    {
        // The copy gets the same values, a font number of 0 and its own immutable flag; this font
        // stays mutable.
        return new RTFFont(true, this);
    }

    /**
     * Copy the contents of the other font into this font
     * @param other the font to copy.
     * @return this font; implements a builder pattern.
     */
    public RTFFont copyFrom(RTFFont other)
    {
        // There is no immutability check here, which lets the private constructor fill a copy
        // after setting the flag.
        this.name = other.getName();
        this.family = other.getFamily();
        this.charset = other.getCharset();
        this.pitch = other.getPitch();
        return this;
    }

    public boolean sameAs(RTFFont other)
    {
        // Family is compared by reference, which matches by value for the eight shared instances
        // from fromCode; a null name in this font throws NullPointerException.
        return (this.name.equals(other.getName()) &&
                            this.family == other.getFamily() &&
                            this.charset == other.getCharset() &&
                            this.pitch == other.getPitch());
    }

    @Override
    public int compareTo(RTFFont o)
    {
        // Sorts by name first, then family code, charset and pitch; "Arial" sorts before "Times"
        // whatever the other fields, and two "Arial" fonts with charsets 0 and 2 are ordered by
        // charset.
        int rv = this.name.compareTo(o.getName());
        if (0 == rv)
        {
            rv = this.family.compareTo(o.getFamily());
            if (0 == rv)
            {
                rv = (this.charset == o.getCharset()
                          ? 0
                          : (this.charset < o.getCharset()
                              ? -1
                              : 1));
                if (0 == rv)
                {
                    rv = (this.pitch == o.getPitch()
                              ? 0
                              : (this.pitch < o.getPitch()
                                  ? -1
                                    : 1));
                }
            }
        }
        return rv;
    }

    /**
     * Writes the font table entry: \f with the font number, the family,
     * \fcharset, \fprq and the name.
     */
    @Override
    public void writeTo(IRTFWriter writer) throws IOException
    {
        /*
         *  produces... {\f0\fnil\fcharset0\fprq0 Arial;}
         */
        writer.openGroup();
        // Both control words go out concatenated because writeControlWord never writes the pending
        // space; only writeText below does.
        writer.writeControlWord("\\f" + fontNumber + "\\f" + family.toString());
        writer.writeControlWord("\\fcharset" + charset + "\\fprq" + pitch);
        // The name is written as given, without escaping, after the pending space.
        writer.writeText(name);
        // With number 3, SWISS, charset 0, pitch 2 and name "Arial" this gives
        // "{\f3\fswiss\fcharset0\fprq2 Arial;}"; writeText cleared the pending space, so ";"
        // follows the name directly.
        writer.closeGroupWithText(";");
    }
}
