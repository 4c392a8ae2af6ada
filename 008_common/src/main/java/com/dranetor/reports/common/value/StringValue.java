package com.dranetor.reports.common.value;

import java.util.Comparator;
import java.util.Locale;

/**
 * A Crystal Reports string.
 */
public abstract class StringValue extends FormulaValue  {
	private static final class TextStringValue extends StringValue {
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

	public abstract String getString();

	public int getLength() {
		return getString().length();
	}

	public char getCharAt(int index) {
		return getString().charAt(index);
	}

	public String getSubstring(int start, int end) {
		return getString().substring(start, end);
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
	public boolean equals(Object other) {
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

	public int hashCode() {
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
	public static Value fromFormattedString(Locale locale, String text) {
		// The formatted text is taken as the string value unchanged.
		return fromString(text);
	}
}
