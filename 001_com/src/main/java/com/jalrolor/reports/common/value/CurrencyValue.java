package com.jalrolor.reports.common.value;

import com.jalrolor.reports.common.NumberUtil;
import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;

import java.io.DataInput;
import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

/**
 * A currency value; the amount is held as a double scaled by 100.
 */
public class CurrencyValue extends NumericValue {
	/**
	 * These shared instances hold scaled amounts: one is 100.0, ten is 1000.0. They are always
	 * built with the normalized flag true.
	 */
	static final public CurrencyValue zero = new CurrencyValue(0.,true);
    static final public CurrencyValue one = new CurrencyValue(100.,true);
    static final public CurrencyValue two = new CurrencyValue(200.,true);
    static final public CurrencyValue ten = new CurrencyValue(1000.,true);
    private CurrencyValue(final double num,final boolean n) {
        super(num,n);
    }

    @Override
    public void store(final ValueType t, final ExtendedDataOutput outputData) throws IOException {
        // The payload is always 8 bytes, matching GetMaxEncodedSize.
        assert t == getValueType();
        outputData.writeDouble(getScaledDouble());
    }

    @Override
    public void storeToArchive(final ValueType t, final IOutputArchive archiveWriter) throws ArchiveException {
        assert t == getValueType();
        archiveWriter.writeDouble(getScaledDouble());
    }

    /** Load method */
    static public CurrencyValue Load(DataInput inputData) throws IOException {
        final double aScaledDouble=inputData.readDouble();
        return fromScaledDouble(aScaledDouble);
    }

    static public CurrencyValue LoadFromArchive(IInputArchive archiveReader) throws ArchiveException {
        final double s=archiveReader.readDouble();
        return fromScaledDouble(s);
    }

    static public int GetMaxEncodedSize() {
        return 8;
    }

    @Override
    public int getEncodedSizeForArchive(final ValueType t) {
        return GetMaxEncodedSize();
    }

    @Override
    public int getEncodedSize(final ValueType t) {
        assert t == getValueType();
        return GetMaxEncodedSize();
    }

    /**
     * Exact matches return a shared instance and drop the caller's n flag. Because 0.0 == -0.0, a
     * scaled -0.0 also returns zero.
     */
    static CurrencyValue create(final double scaledDouble,final boolean n) {
        // optimize common values
        if(scaledDouble==zero.getScaledDouble()) return zero;
        if(scaledDouble==one.getScaledDouble()) return one;
        if(scaledDouble==two.getScaledDouble()) return two;
        if(scaledDouble==ten.getScaledDouble()) return ten;
        // fallback, the value was not optimized
        return new CurrencyValue(scaledDouble,n);
    }

    /** 
     * Create a currency value backed by a list of {@link FormulaValue} items. 
     * @param scaledDouble
     * @param n
     * @param ancestors
     * @return a CurrencyValue object that carries the ancestors if the list is non-empty
     */
    static CurrencyValue createWithFormulas(final double scaledDouble,final boolean n,final List<FormulaValue>ancestors) {
        // A null or empty list gives a plain CurrencyValue, which may be one of the shared
        // constants.
        if(ancestors==null || ancestors.isEmpty()) {
            // default
            return create(scaledDouble, n);
        }
        // expose the ancestors
        return new CurrencyValueWithFormulas(scaledDouble, n, ancestors);
    }

    /**
     * A currency value that also carries the formula values it was derived from.
     */
    static private final class CurrencyValueWithFormulas extends CurrencyValue implements FormulaValue.IHierarchical {
        private final List<FormulaValue> formulaValues;

        private CurrencyValueWithFormulas(final double scaledDouble, final boolean n,final List<FormulaValue> ancestors) {
            super(scaledDouble, n);
            // The ancestor list is kept as returned by validateAncestors.
            this.formulaValues=validateAncestors(ancestors);
        }

        @Override
        public final List<FormulaValue> getAncestors() { return formulaValues; }

        @Override
        public CurrencyValue getParent() { return CurrencyValue.fromScaledDouble(getScaledDouble()); }
    }

    // code that initializes a CurrencyValue
    final static public CurrencyValue fromScaledDouble(final double num) {
        return create(num,false);
    }

    final static public CurrencyValue fromScaledLong(final long scaledLong) {
        return create(scaledLong, NumberUtil.isNormalizedScaledLong(scaledLong));
    }


    /** initializes a CurrencyValue from a a value as an "unscaled" double */
    final static public CurrencyValue fromDouble(final double unscaledDouble) {
        // For example, 12.5 becomes the scaled double 1250.0.
        return fromScaledDouble(unscaledDouble*100.0);
    }


    final static public CurrencyValue fromDouble(final double unscaledDouble,final List<FormulaValue>formulas) {
        return createWithFormulas(unscaledDouble*100.0,false,formulas);
    }

    /* initializes a CurrencyValue from a a value as an "unscaled" long */
    final static public CurrencyValue fromLong(final long unscaledLong) {
        // For example, 5 becomes 500.0. The normalized flag is judged on the unscaled long.
        return create(unscaledLong*100.0, NumberUtil.isNormalizedUnscaledLong(unscaledLong));
    }

    /**
     * initializes a CurrencyValue from a NumberValue using its scaled double value.
     */
    final static public CurrencyValue fromNumberValue(final NumberValue n) {
        return create(n.getScaledDouble(),n.normalized);
    }


    @Override
    public FormulaValue coerceToNumber() {
        return NumberValue.fromCurrencyValue(this);
    }

    @Override
    public FormulaValue coerceToCurrency() {
        return this;
    }

    @Override
    public FormulaValue coerceToBoolean() {
        // Only a scaled amount equal to 0.0, including -0.0, is FALSE.
        return (getScaledDouble()==0.0) ? BooleanValue.FALSE : BooleanValue.TRUE;
    }


    @Override
    public ValueType getValueType() {
        return ValueType.currencyType;
    }

    @Override
    public String toString() {
        return 'c'+super.toString();
    }

    public static CrystalValue fromFormattedString(final Locale l, final String value) throws ParseException {
        if (null==value)
            return null;

        // remove the currency symbol from the string
        final String currencyChar=FormatterCache.getCurrencyFormat(l).getDecimalFormatSymbols().getCurrencySymbol();
        // The symbol is stripped first and then the minus sign. A negative amount is detected only
        // by whether the second strip changed the string.
        final String interString=StringUtil.removeCurrencySymbol(value.trim(),currencyChar);
        final String finalString = StringUtil.removeNegativeSymbol(interString);
        boolean neg = (finalString.compareTo(interString)!=0);
        // parse the unsigned number
        double d=FormatterCache.getNumberFormat(l).parse(finalString).doubleValue();
        if(neg) {
            d=-d;
        }
        final CurrencyValue curr=CurrencyValue.fromDouble(d);
        return curr;
    }
}
