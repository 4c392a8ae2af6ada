/*
 * Represents a plain number held as a double scaled by scalingFactor, so one is stored as 100. The
 * Load/store and LoadFromArchive/storeToArchive pairs encode a value in a width chosen by the
 * numeric code of its ValueType. GetMaxEncodedSize reports the byte count of that width. Every
 * factory funnels into fromScaledDouble, which hands back a shared constant when the scaled value
 * matches one. HierarchicalNumberValue adds an ancestor list to the same scaled value.
 */
package com.dranetor.reports.common.value;

import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.NumberUtil;
import com.jalrolor.reports.common.value.FormatterCache;
import com.ibm.icu.text.NumberFormat;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataInput;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;
import com.dranetor.reports.common.filemanagement.RawData;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

public class NumberValue extends NumericValue
{
    /**
     * Constructor arguments are already scaled: zero, one, two and ten hold 0, 100, 200 and 1000,
     * and fromScaledDouble compares against these.
     */
    public final static NumberValue zero = new NumberValue(0, true);
    public final static NumberValue one = new NumberValue(100, true);
    public final static NumberValue two = new NumberValue(200, true);
    public final static NumberValue ten = new NumberValue(1000, true);

    private NumberValue(double scaledValue, boolean normalized) {
        super(scaledValue, normalized);
    }

    public void store(ValueType type, ExtendedDataOutput output) throws IOException
    {
        assert (type.isNumber());
        // Integer widths write the unscaled value truncated by getInt or getLong, so a fraction is
        // lost (12.75 is written as 12), and infinite or NaN values throw
        // IllegalArgumentException. Codes 6 and 16 write the scaled double, so Load must read them
        // back with fromScaledDouble.
        switch (type.value())
        {
            case 0:
            case 1:
                output.writeByte(getInt());
                break;
            case 2:
            case 3:
                output.writeShort(getInt());
                break;
            case 4:
                output.writeInt(getInt());
                break;
            // Writes the low 32 bits of the long; Load reads these four bytes back as an unsigned
            // value through RawData.Int32uFromData.
            case 5:
                output.writeInt((int) getLong());
                break;
            case 6:
            case 16:
                output.writeDouble(getScaledDouble());
                break;
            case 17:
                output.writeLong(getLong());
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void storeToArchive(ValueType type, IOutputArchive oa) throws ArchiveException
    {
        assert (type.isNumber());
        // Unlike store, each code here maps to its own signed or unsigned archive call, matching
        // the one LoadFromArchive uses for that code.
        switch (type.value())
        {
            case 0:
                oa.storeInt8s(getInt());
                break;
            case 1:
                oa.storeInt8u(getInt());
                break;
            case 2:
                oa.storeInt16s(getInt());
                break;
            case 3:
                oa.storeInt16u(getInt());
                break;
            case 4:
                oa.storeInt32(getInt());
                break;
            case 5:
                oa.storeInt32((int) getLong());
                break;
            case 6:
            case 16:
                oa.storeDouble(getScaledDouble());
                break;
            case 17:
                oa.storeInt64(getLong());
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    public static NumberValue Load(ValueType type, ExtendedDataInput input) throws IOException
    {
        assert (type.isNumber());
        switch (type.value())
        {
            case 0:
                // Each integer read is rescaled by fromLong, so a stored 7 comes back with scaled
                // value 700.
                return NumberValue.fromLong(input.readByte());
            case 1:
                return NumberValue.fromLong(input.readUnsignedByte());
            case 2:
                return NumberValue.fromLong(input.readShort());
            case 3:
                return NumberValue.fromLong(input.readUnsignedShort());
            case 4:
                return NumberValue.fromLong(input.readInt());
            case 5:
                // Reads the raw four bytes so that values above Integer.MAX_VALUE are not read as
                // negative.
                byte[] bytes = new byte[4];
                input.readFully(bytes);
                long value = RawData.Int32uFromData(bytes, 0);
                return NumberValue.fromLong(value);
            case 16:
            case 6:
                return NumberValue.fromScaledDouble(input.readDouble());
            case 17:
                return NumberValue.fromLong(input.readLong());
            default:
                throw new IllegalArgumentException();
        }
    }

    public static NumberValue LoadFromArchive(ValueType type, IInputArchive ia) throws ArchiveException
    {
        assert (type.isNumber());
        switch (type.value())
        {
            case 0:
                return NumberValue.fromLong(ia.loadInt8s());
            case 1:
                return NumberValue.fromLong(ia.loadInt8u());
            case 2:
                return NumberValue.fromLong(ia.loadInt16s());
            case 3:
                return NumberValue.fromLong(ia.loadInt16u());
            case 4:
                return NumberValue.fromLong(ia.loadInt32());
            case 5:
                byte[] bytes = ia.loadBlock(4);
                long value = RawData.Int32uFromData(bytes, 0);
                return NumberValue.fromLong(value);
            case 16:
            case 6:
                return NumberValue.fromScaledDouble(ia.loadDouble());
            case 17:
                return NumberValue.fromLong(ia.loadInt64());
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Byte widths are fixed per type code and match what store writes; an unknown code throws
     * IllegalArgumentException.
     */
    public static int GetMaxEncodedSize(ValueType t)
    {
        int sz = 0;
        switch (t.value())
        {
            case 0:
            case 1:
                sz = 1;
                break;
            case 2:
            case 3:
                sz = 2;
                break;
            case 4:
            case 5:
                sz = 4;
                break;
            case 16:
            case 6:
                sz = 8;
                break;
            case 17:
            case 18:
                sz = 8;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return sz;
	}

    public int getEncodedSizeForArchive(ValueType t)
    {
        assert (t.isNumber());
        return GetMaxEncodedSize(t);
    }

    public int getEncodedSize(ValueType t)
    {
        assert (t.isNumber());
        return GetMaxEncodedSize(t);
    }

    static NumberValue fromScaledDouble(double scaledValue, boolean normalized)
    {
        // compare with the constants first, translate value to constant if found
        if (scaledValue == zero.getScaledDouble()) {
            return zero;
        }
        if (scaledValue == one.getScaledDouble()) {
            return one;
        }
        if (scaledValue == two.getScaledDouble()) {
            return two;
        }
        if (scaledValue == ten.getScaledDouble()) {
            return ten;
        }

        return new NumberValue(scaledValue, normalized);
    }

    static NumberValue fromScaledDouble(double scaledValue, boolean normalized, List<FormulaValue> ancestors)
    {
        // With no ancestors this falls back to the flat factory, which may return a shared
        // constant; otherwise a new hierarchical value is always built.
        if (ancestors == null || ancestors.isEmpty()) {
            return fromScaledDouble(scaledValue, normalized);
        }

        return new HierarchicalNumberValue(scaledValue, normalized, ancestors);
    }

    public static NumberValue fromScaledDouble(double scaledValue)
    {
        // Don't assume.  We need a check.
        return fromScaledDouble(scaledValue, false);
    }

    public static NumberValue fromScaledLong(long scaledValue)
    {
        // The long widens to a double, which is exact only up to 2^53 in magnitude.
        return fromScaledDouble(scaledValue, NumberUtil.isNormalized(scaledValue));
    }

	public static NumberValue fromDouble(double value)
	{
        // Example: fromDouble(1.5) gives scaled 150.0, a new value; fromDouble(1.0) gives 100.0
        // and returns the shared constant one.
        return fromScaledDouble(value * scalingFactor);
	}

    public static NumberValue fromDouble(double value, List<FormulaValue> ancestors)
    {
        return fromScaledDouble(value * scalingFactor, false, ancestors);
    }

	public static NumberValue fromLong(long value)
	{
        // Normalization is judged on the unscaled long before scaling; fromLong(1) gives 100.0 and
        // returns the shared constant one.
        return fromScaledDouble(value * scalingFactor, NumberUtil.isNormalizedUnscaledLong(value));
    }

    public static NumberValue fromCurrencyValue(CurrencyValue cv)
    {
        // Keeps the currency's scaled value and normalized flag unchanged, so no rescaling happens
        // between the two types.
        return fromScaledDouble(cv.getScaledDouble(), cv.normalized);
    }

    public FormulaValue coerceToNumber()
    {
        return this;
    }

    public FormulaValue coerceToCurrency()
    {
        return CurrencyValue.fromNumberValue(this);
    }

    public FormulaValue coerceToBoolean()
    {
        // Only a scaled value of exactly zero is false; NaN compares unequal to zero and so
        // becomes TRUE.
        return getScaledDouble() == 0 ? BooleanValue.FALSE : BooleanValue.TRUE;
    }

    public ValueType getValueType()
    {
        return ValueType.number;
    }

    public final boolean equals(Object o, boolean caseInsensitive)
	{
		// Uses instanceof rather than an exact class check, so a hierarchical number equals a flat
		// one with the same scaled value. Double.compare makes NaN equal to NaN.
		return o instanceof NumberValue && compareTo(o) == 0;
	}

	public String toString() {
		return "n" + super.toString();
	}

    public static CrystalValue fromFormattedString(String valString) throws ParseException
    {
        // Trimming comes after the empty check, so a string of only blanks reaches parse as empty
        // and fails with ParseException.
        if (valString == null || valString.equals(""))
        {
            return null;
        }

        valString = valString.trim();

        //all fromFormattedString value numbers are interpreted with the US locale
        NumberFormat nf = FormatterCache.getDecimalFormat(Locale.US);

        //remove the US currency symbol if present
        String strOneZero = StringUtil.removeCurrencySymbol(
            valString,
            FormatterCache.getCurrencyFormat(Locale.US).getDecimalFormatSymbols().getCurrencySymbol());

        String strNoNegSymbol = StringUtil.removeNegativeSymbol(strOneZero);
        // The sign is found by whether removing the negative symbol changed the string. Example:
        // "-12.5" becomes "12.5", parses to 12.5, is negated to -12.5 and stored as scaled -1250.
        boolean isNegative = (strNoNegSymbol.compareTo(strOneZero) != 0);

        // A text that is not a number makes parse throw ParseException.
        double numValue = nf.parse(strNoNegSymbol).doubleValue();
        if (isNegative) numValue = -numValue;
        return NumberValue.fromDouble(numValue);
    }

    /**
     * Carries the ancestor list next to a scaled value; the value itself is handled exactly like a
     * flat NumberValue.
     */
    private static final class HierarchicalNumberValue extends NumberValue implements IHierarchical
    {
        private final List<FormulaValue> ancestors;

        private HierarchicalNumberValue(double scaledValue, boolean normalized, List<FormulaValue> ancestors)
        {
            super(scaledValue, normalized);
            this.ancestors = getUnmodifableAncestors(ancestors);
        }

        public final List<FormulaValue> getAncestors()
        {
            return this.ancestors;
        }

        public NumberValue getFlatValue()
        {
            // Drops the ancestors and goes through the public factory, so the flat result can be a
            // shared constant and its normalized flag is recomputed.
            return NumberValue.fromScaledDouble(getScaledDouble());
        }
    }

}
