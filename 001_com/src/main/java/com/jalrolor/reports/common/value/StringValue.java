package com.jalrolor.reports.common.value;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataInput;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;
import com.jalrolor.reports.common.filemanagement.UTF8Codec;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

//~--- classes ----------------------------------------------------------------

/**
 * The StringValue represents a String data type. The string is always immutable.
 * 
 */
public abstract class StringValue extends FormulaValue
{

    //~--- fields -----------------------------------------------------------------

    // Singleton empty string, since its a common value to have.
    public static final StringValue empty = new PlainStringValue("");

    //~--- methods ----------------------------------------------------------------

    /**
     * Factory for creating new StringValue objects
     */
    public static StringValue fromString(String str)
    {
        // A null input returns null rather than a value. Every empty string maps to the shared
        // empty instance, so all empty values are one object.
        if (str == null)
        {
            return null;
        }

        if (str.length() == 0)
        {
            return empty;
        }

        return new PlainStringValue(str);
    }

    /**
     * Factory for creating new StringValue objects with hierarchy.
     * Without a non-empty ancestors list a plain StringValue is created.
     */
    public static StringValue fromString(String str, List<FormulaValue> ancestors)
    {
        // A null string still returns null even when ancestors are given. A null or empty ancestor
        // list gives a plain value.
        if (str == null || ancestors == null || ancestors.isEmpty())
        {
            return fromString(str);
        }

        return new HierarchicalStringValue(str, ancestors);
    }

    public abstract String getString();

    public int getLength()
    {
        return getString().length();
    }

    public char getCharAt(int index)
    {
        return getString().charAt(index);
    }

    public String getSubstring(int begin, int end)
    {
        return getString().substring(begin, end);
    }

    // /////////////////////////////////////////////////////
    // methods required by abstract FormulaValue base class
    // /////////////////////////////////////////////////////

    @Override
    public final ValueType getValueType()
    {
        return ValueType.stringType;
    }

    public FormulaValue coerceToString()
    {
        return this;
    }

    // //////////////////////////////////////
    // methods required by CrystalValue base
    // /////////////////////////////////////

    @Override
	public boolean equals(Object other)
    {
        // Both objects must be the same concrete class. A hierarchical value never equals a plain
        // one with the same text, even though their hash codes match.
        return (other != null && other.getClass() == getClass() && this.getString().equals(((StringValue)other).getString()));
    }

    @Override
	public int compareTo(Object other, Comparator c)
    {
        // Ordering is left entirely to the comparator on the raw text. A non-StringValue argument
        // throws ClassCastException.
        return c.compare(this.getString(), ((StringValue)other).getString());
    }

    @Override
	public int hashCode()
    {
        return getString().hashCode();
    }

    @Override
	public String toString()
    {
        StringBuilder result = new StringBuilder("s(");

        result.append(getString());
        result.append(")");
        return result.toString();
    }

    //~--- get methods ------------------------------------------------------------

    /**
     * Static methods to fill in as "standin" Load methods
     */
    public static StringValue Load(ExtendedDataInput ffdata) throws IOException
    {
        return fromString(ffdata.readUtf16String());
    }

    //~--- static methods ---------------------------------------------------------

    public static StringValue LoadFromArchive(IInputArchive reader) throws ArchiveException
    {
        return fromString(reader.readString());
    }

    //~--- inner classes ----------------------------------------------------------

    /**
     * Standard version of StringValue which is leaf level node.
     */
    private static class PlainStringValue extends StringValue
    {

        /** The string representing the string value.
         A nonexistent string must be modeled by Null, not null.
         Note that  string is always immutable. */
        private final String text;

        //~--- constructors -------------------------------------------------------

        private PlainStringValue(String str)
        {
            super();

            if (str == null)
            {
                throw new NullPointerException("The string cannot be null.");
            }

            text = str;
        }

        //~--- methods ------------------------------------------------------------

        public int getEncodedSizeForArchive(ValueType valueType)
        {
            assert valueType.isMemo() || valueType == ValueType.stringType;

            // For example, "abc" takes 4 + 3 + 1 = 8 bytes, and "" takes only the 4-byte length.
            // Non-ASCII characters count their full UTF-8 byte length.
            int strSize = UTF8Codec.utf8Length(text);
            if (strSize == 0)
            {
                strSize = 4; // Always write the length. If = 0, no data follow it.
            }
            else
            {
                strSize = 4 + strSize + 1; // n length bytes, plus 1 terminator.
            }
            return strSize;
        }

        public int getEncodedSize(ValueType valueType)
        {
            assert valueType.isMemo() || valueType == ValueType.stringType;

            // length() counts UTF-16 code units, which matches two bytes per unit. For example,
            // "abc" takes 4 + 6 = 10 bytes.
            int strSize = text.length();
            if (strSize == 0)
            {
                strSize = 4; // Always write the length. If = 0, no data follow it.
            }
            else
            {
                strSize = 4 + strSize * 2; // two bytes per character
            }
            return strSize;
        }

        public void store(ValueType valueType, ExtendedDataOutput ffdata) throws IOException
        {
            // Memo types are accepted too and are written in the same form as plain strings.
            assert valueType.isMemo() || valueType == ValueType.stringType;

            ffdata.writeUtf16String(text);
        }

        public void storeToArchive(ValueType valueType, IOutputArchive writer) throws ArchiveException
        {
            assert valueType.isMemo() || valueType == ValueType.stringType;

            writer.writeString(text);
        }

        //~--- get methods --------------------------------------------------------

        public String getString()
        {
            return text;
        }
    }

    public String toValueString(Locale locale)
    {
        return getString();
    }

    public static CrystalValue fromFormattedString(Locale locale, String str)
    {
        return fromString(str);
    }

    public String toValueString()
    {
        return getString();
    }

    /**
     * Node implementing the IHierarchical interface that must hold onto its ancestors.
     */
    private final static class HierarchicalStringValue extends PlainStringValue implements IHierarchical
    {
        private final List<FormulaValue> items;

        //~--- constructors -------------------------------------------------------

        private HierarchicalStringValue(String str, List<FormulaValue> ancestors)
        {
            super(str);
            items = validateAncestors(ancestors);
        }

        //~--- methods ------------------------------------------------------------

        /**
         * Hold on to the ancestors for dynamic cascading.
         */
        @Override
        public final List<FormulaValue> getAncestors()
        {
            return items;
        }

        /**
         * Returns a plain StringValue with the same text, not an IHierarchical.
         */
        @Override
        public StringValue getParent()
        {
            // The ancestors are dropped. The result is a plain value, and for empty text it is the
            // shared empty instance.
            return fromString(getString());
        }
    }
}
