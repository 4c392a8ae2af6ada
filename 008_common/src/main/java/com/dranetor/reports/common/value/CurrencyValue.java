/*
 * Represents a currency amount held in NumericValue as a double scaled by 100, so one currency
 * unit is stored as 100.0. Every factory funnels into fromScaledValue, which returns the shared
 * constants for 0, 1, 2 and 10 units and otherwise builds a new value with a safe flag supplied by
 * the caller or by NumberUtil range checks. Binary and archive storage write just the scaled
 * double (8 bytes), and loading reads it back through fromScaledDouble. fromFormattedString parses
 * text after removing the locale's currency symbol and any negative marker.
 */
package com.dranetor.reports.common.value;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.NumberUtil;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;
import com.jalrolor.reports.common.value.FormatterCache;

import java.io.DataInput;
import java.io.IOException;
import java.text.ParseException;
import java.util.Locale;

public final class CurrencyValue extends NumericValue
{
    /**
     * The constants hold scaled values, so "one" is 100.0 and "ten" is 1000.0.
     */
    public static final CurrencyValue zero = new CurrencyValue(0.0D, true);
    public static final CurrencyValue one = new CurrencyValue(100.0D, true);
    public static final CurrencyValue two = new CurrencyValue(200.0D, true);
    public static final CurrencyValue ten = new CurrencyValue(1000.0D, true);

    private CurrencyValue(double x, boolean safe) {
        super(x, safe);
    }

    static CurrencyValue fromScaledValue(double scaledValue, boolean safe) {
        // The == comparisons reuse a constant only on an exact match. Because -0.0 == 0.0,
        // negative zero also comes back as zero. For a shared constant the caller's safe flag is
        // ignored and the constant's own true is kept.
        if(scaledValue == zero.getScaledDouble()) {
            return zero;
        } else if(scaledValue == one.getScaledDouble()) {
            return one;
        } else if(scaledValue == two.getScaledDouble()) {
            return two;
        } else {
            return scaledValue == ten.getScaledDouble()?ten:new CurrencyValue(scaledValue, safe);
        }
    }

    static CurrencyValue fromScaledDouble(double scaledDouble, boolean normalized) {
        return fromScaledValue(scaledDouble, normalized);
    }

    public static CurrencyValue fromScaledDouble(double scaledDouble) {
        // This public form always passes false as the safe flag.
        return fromScaledValue(scaledDouble, false);
    }

    public static CurrencyValue fromScaledLong(long scaledLong) {
        boolean withinRange = NumberUtil.isNormalizedScaledLong(scaledLong);
        return fromScaledValue((double)scaledLong, withinRange);
    }

    public static CurrencyValue fromDouble(double d) {
        // Scales by 100 before storing, so 1.5 becomes 150.0.
        return fromScaledDouble(d * 100.0D);
    }

    public static CurrencyValue fromLong(long value) {
        boolean withinRange = NumberUtil.isNormalizedUnscaledLong(value);
        return fromScaledValue((double)value * 100.0D, withinRange);
    }

    public static CurrencyValue fromNumberValue(NumberValue nValue) {
        // Reads the normalized field directly, so nValue must not be null.
        return fromScaledValue(nValue.getScaledDouble(), nValue.normalized);
    }

    public FormulaValue coerceToNumber() {
        return NumberValue.fromCurrencyValue(this);
    }

    public FormulaValue coerceToCurrency() {
        return this;
    }

    public FormulaValue coerceToBoolean() {
        // Only a scaled value of exactly zero gives FALSE; every other value, NaN included, gives
        // TRUE.
        return this.getScaledDouble() == 0.0D?BooleanValue.FALSE:BooleanValue.TRUE;
    }

    public ValueType getValueType() {
        return ValueType.currency;
    }

    public void store(ValueType valueType, ExtendedDataOutput out) throws IOException {
        assert valueType == getValueType();
        // Writes exactly 8 bytes, which is the size GetMaxEncodedSize and getEncodedSize report.
        out.writeDouble(getScaledDouble());
    }

    public void storeToArchive(ValueType valueType, IOutputArchive archive) throws ArchiveException {
        assert valueType == getValueType();
        archive.storeDouble(getScaledDouble());
    }

    public static CurrencyValue Load(DataInput in) throws IOException {
        return fromScaledDouble(in.readDouble());
    }

    public static CurrencyValue LoadFromArchive(IInputArchive archive) throws ArchiveException {
        return fromScaledDouble(archive.loadDouble());
    }

    public static int GetMaxEncodedSize() {
        return 8;
    }

    public int getEncodedSizeForArchive(ValueType valueType) {
        return GetMaxEncodedSize();
    }

    public int getEncodedSize(ValueType valueType) {
        assert valueType == getValueType();
        return GetMaxEncodedSize();
    }

    public String toString() {
        return new StringBuffer().append("c").append(super.toString()).toString();
    }

    /**
     * Returns null for null text. The text is trimmed, the locale's currency symbol is removed,
     * and then the negative marker is removed; if that last step changed the text, the parsed
     * number is negated. The remainder is parsed with the locale's number format, which throws
     * ParseException on failure, and fromDouble then scales the result, so 12.5 becomes 1250.0.
     */
    public static CrystalValue fromFormattedString(Locale locale, String s) throws ParseException {
        if(s == null) {
            return null;
        }
        s = s.trim();
        String currencySymbol = FormatterCache.getCurrencyFormat(locale).getDecimalFormatSymbols().getCurrencySymbol();
        String value = StringUtil.removeCurrencySymbol(s, currencySymbol);
        String valueWithoutNegSymbol = StringUtil.removeNegativeSymbol(value);
        boolean hasParanthesis = valueWithoutNegSymbol.compareTo(value) != 0;
        double d = FormatterCache.getNumberFormat(locale).parse(valueWithoutNegSymbol).doubleValue();
        if(hasParanthesis) {
            d = -d;
        }

        return fromDouble(d);
    }
}
