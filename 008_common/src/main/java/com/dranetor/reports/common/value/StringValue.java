package com.dranetor.reports.common.value;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataInput;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;
import com.jalrolor.reports.common.filemanagement.UTF8Codec;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A Crystal Reports string.
 */
public abstract class StringValue extends FormulaValue  {
	private static class TextStringValue extends StringValue {
		private final String textValue;

		/**
		 * A null string is rejected here; fromString maps null to null before reaching this.
		 */
		private TextStringValue(String s) {
			if (s == null) {
				throw new NullPointerException("The string cannot be null.");
			}

			this.textValue = s;
		}

		public String getString() {
			return textValue;
		}

		public int getEncodedSize(ValueType valueType) {
			assert valueType.isMemo() || valueType == ValueType.string;
			// Length word, then two bytes per UTF-16 unit; an empty string is the length alone.
			int length = textValue.length();
			return length == 0 ? 4 : 4 + length * 2;
		}

		public int getEncodedSizeForArchive(ValueType valueType) {
			assert valueType.isMemo() || valueType == ValueType.string;
			// Length word, then the UTF-8 bytes and a terminator; an empty string is the length alone.
			int length = UTF8Codec.utf8Length(textValue);
			return length == 0 ? 4 : 4 + length + 1;
		}

		public void store(ValueType valueType, ExtendedDataOutput out) throws IOException {
			assert valueType.isMemo() || valueType == ValueType.string;
			out.writeUtf16String(textValue);
		}

		public void storeToArchive(ValueType valueType, IOutputArchive archive) throws ArchiveException {
			assert valueType.isMemo() || valueType == ValueType.string;
			archive.storeString(textValue);
		}
	}

	/**
	 * Shared instance returned for every empty string.
	 */
	public static final StringValue empty = new TextStringValue("");

    // Returns a String Value wrapping the given String
	public static StringValue fromString(String s) {
		// A null input gives a null value, not an empty one.
		if (s == null) return null;
		if (s.length() == 0) return empty;
		return new TextStringValue(s);
	}

	/**
	 * Returns a String Value wrapping the given String that carries its ancestors; without
	 * ancestors it is a plain one.
	 */
	public static StringValue fromString(String s, List<FormulaValue> ancestors) {
		if (s == null || ancestors == null || ancestors.isEmpty()) return fromString(s);
		return new HierarchicalStringValue(s, ancestors);
	}

	public abstract String getString();

	/**
	 * Null yields defaultValue; any value that is not a StringValue throws (as
	 * BooleanValue.getAsBoolean).
	 */
	public static String getAsString(CrystalValue value, String defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		else if (value instanceof StringValue) {
			return ((StringValue) value).getString();
		}
		throw new IllegalArgumentException();
	}

	public static StringValue Load(ExtendedDataInput in) throws IOException {
		return fromString(in.readUtf16String());
	}

	public static StringValue LoadFromArchive(IInputArchive archive) throws ArchiveException {
		return fromString(archive.loadString());
	}

	public int getLength() {
		return getString().length();
	}

	public char getCharAt(int index) {
		return getString().charAt(index);
	}

	public String getSubstring(int start, int end) {
		return getString().substring(start, end);
	}

	/**
	 * The value without the trailing blanks that fixed-width database columns pad it with; this
	 * value itself when it has none.
	 */
	public StringValue truncate() {
		String s = getString();
		int end = s.length();
		while (end > 0 && s.charAt(end - 1) == ' ') {
			end--;
		}
		return end == s.length() ? this : fromString(s.substring(0, end));
	}

	public final ValueType getValueType() {
		return ValueType.string;
	}

	public FormulaValue coerceToString() {
		return this;
	}

	/**
	 * Requires the same class and an exact character match, regardless of any comparator.
	 */
	public boolean equals(Object other, boolean notFirstField) {
		return other != null
		&& other.getClass() == getClass()
		&& getString().equals(((StringValue)other).getString());
	}

	/**
	 * Compares the strings using the given comparator.
	 */
	public int compareTo(Object other, Comparator comparator) {
		// The ordering depends entirely on the comparator, which may treat strings as equal that
		// equals does not.
		return comparator.compare(getString(), ((StringValue)other).getString());
	}

	public int hashCode(boolean notFirstField) {
		return getString().hashCode();
	}

	public String toString() {
		StringBuffer buf = new StringBuffer("s(");
		buf.append(getString());
		buf.append(")");
		return buf.toString();
	}

    /**
     * return the formatted text of this StringValue
     */
    public String toValueString (Locale locale)
    {
        return this.getString();
    }


	/** Create a Value from the formatted text string. */
	public static CrystalValue fromFormattedString(Locale locale, String text) {
		// The formatted text is taken as the string value unchanged.
		return fromString(text);
	}

	/**
	 * A string value that holds onto the values of the levels above it.
	 */
	private static final class HierarchicalStringValue extends TextStringValue implements IHierarchical {
		private final List<FormulaValue> ancestors;

		private HierarchicalStringValue(String s, List<FormulaValue> ancestors) {
			super(s);
			this.ancestors = getUnmodifableAncestors(ancestors);
		}

		public List<FormulaValue> getAncestors() {
			return ancestors;
		}

		public FormulaValue getFlatValue() {
			return fromString(getString());
		}
	}
}
