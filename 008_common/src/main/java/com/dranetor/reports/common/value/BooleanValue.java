package com.dranetor.reports.common.value;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;

import java.io.DataInput;
import java.io.IOException;
import java.util.Comparator;
import java.util.Locale;

/**
 * An immutable {@link FormulaValue} of Boolean data type.
 */
public final class BooleanValue extends FormulaValue implements Comparable {

    /**
     * The <code>BooleanValue</code> representing the boolean value <code>false</code>.
     */
    public static final BooleanValue FALSE = new BooleanValue(false);

    /**
     * The <code>BooleanValue</code> representing the boolean value <code>true</code>.
     */
    public static final BooleanValue TRUE = new BooleanValue(true);

    /**
     * Only the TRUE and FALSE instances exist because the constructor is private, so getting
     * values through fromBoolean keeps identity comparison valid.
     */
    private final boolean value;    // immutable, since this is a value object

    private static final String TRUE_TEXT = "True";
    private static final String FALSE_TEXT = "False";

    // Private Constructor
    private BooleanValue(boolean value) {
        this.value = value;
    }

    /**
     * Returns the cached <code>BooleanValue</code> instance for the
     * specified boolean.
     * @param value  The boolean.
     * @return A <code>BooleanValue</code> instance.
     */
    public static BooleanValue fromBoolean(boolean value) {
        return (value ? TRUE : FALSE);
    }

    /**
     * Returns the primitive boolean which this <code>BooleanValue</code> represents.
     * @return A primitive boolean.
     */
    public boolean getBoolean() {
        return value;
    }


    public void store(ValueType valueType, ExtendedDataOutput out) throws IOException {
        assert valueType == getValueType();
        out.writeBoolean(value);
    }

    public void storeToArchive(ValueType valueType, IOutputArchive archive) throws ArchiveException {
        assert valueType == getValueType();
        archive.storeBoolean(value);
    }

    public static BooleanValue Load(DataInput in) throws IOException {
        return fromBoolean(in.readBoolean());
    }

    public static BooleanValue LoadFromArchive(IInputArchive archive) throws ArchiveException {
        return fromBoolean(archive.loadBoolean());
    }

    public static int GetMaxEncodedSize() {
        return 1;
    }

    public int getEncodedSizeForArchive(ValueType valueType) {
        assert valueType == getValueType();
        return 2;
    }

    public int getEncodedSize(ValueType valueType) {
        assert valueType == getValueType();
        return GetMaxEncodedSize();
    }

    // Standard methods
	public ValueType getValueType() {
        return ValueType.bool;
	}

    public FormulaValue coerceToNumber() {
    	// true becomes one and false becomes zero, in the number or currency type requested.
    	return value ? NumberValue.one : NumberValue.zero;
    }

    public FormulaValue coerceToCurrency() {
    	return value ? CurrencyValue.one : CurrencyValue.zero;
    }

    public FormulaValue coerceToBoolean() {
        return this;
    }

	/**
	 * The text does not depend on the locale, which is why fromFormattedString can read it back
	 * for any locale.
	 */
	public String toValueString(Locale locale) {
		return getBoolean() == true ? TRUE_TEXT : FALSE_TEXT;
	}

    /**
     * Matching ignores case and surrounding text is not trimmed, so " True" gives null. Null input
     * also gives null.
     */
    public static CrystalValue fromFormattedString(Locale locale, String formatted) {
		if (formatted == null)
		{
			return null;
		}
		else if (formatted.equalsIgnoreCase(TRUE_TEXT))
		{
			return TRUE;
		}
		else if (formatted.equalsIgnoreCase(FALSE_TEXT))
		{
			return FALSE;
		}
		return null;
	}
    
    /**
     * Null yields defaultValue; any value that is not a BooleanValue throws.
     */
    public static boolean getAsBoolean(CrystalValue value, boolean defaultValue) {
        if (value == null)
        {
            return defaultValue;
        }
        else if (value instanceof BooleanValue)
        {
            return ((BooleanValue) value).getBoolean();
        }
        throw new IllegalArgumentException();
    }

    /**
     * @return The hashcode of the boolean this class represents.
     */
    public int hashCode(boolean notFirstField) {
        // These are the same values as Boolean.hashCode(), so true and false hash the same here as
        // a java.lang.Boolean does.
        return value ? 1231 : 1237;    // Same values as Boolean.hashCode()
    }

    /**
     * Checks if this <code>BooleanValue</code> object represents the same boolean as
     * another similar <code>BooleanValue</code> object.
     * @param object  The <code>BooleanValue</code> object to compare to.
     * @return <code>true</code> if the two objects have identical contents, otherwise
     *         <code>false</code>
     */
    public boolean equals(Object object, boolean notFirstField) {
        // An exact class match is needed before compareTo, whose cast would otherwise throw.
        if ( (object == null) || (object.getClass() != this.getClass()))
        {
            return false;
        }

        return compareTo(object) == 0;
    }

    /**
     * The comparator has no effect on the ordering of booleans.
     */
    public int compareTo(Object object, Comparator options) {
      return compareTo(object);
    }
    
    /**
     * Compares this <code>BooleanValue</code> object's boolean with another for ordering.
     * @param object  The <code>BooleanValue</code> object to compare to.
     * @return 0 if the objects are equal.
     *         Positive number if this object has <code>true</code>, the passed
     *           object has <code>false</code>.
     *         Negative number if this object has <code>false</code>, the passed
     *           object has <code>true</code>.
     * @throws ClassCastException is thrown if the passed object is not a similar
     *                            <code>BooleanValue</code> instance.
     */
    public int compareTo(Object object) {
        // false sorts before true. An argument that is not a BooleanValue causes a
        // ClassCastException on this cast.
        return compare(value, ((BooleanValue)object).value);
    }

    /**
     * @return A printable representation of this <code>BooleanValue</code> object.
     */
    public String toString() {
        return value ? "b(true)" : "b(false)";
    }
	
}
