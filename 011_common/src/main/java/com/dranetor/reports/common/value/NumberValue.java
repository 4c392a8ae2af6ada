/*
 * Reads and writes number values in integer or floating-point encodings and builds them through a
 * shared set of factories. Every factory converges on fromScaledDouble(double, boolean), which
 * hands back one of four cached instances or builds a new one. Load and LoadFromArchive pick the
 * encoding from the ValueType code, and store and storeToArchive are their write-side mirrors. The
 * instance keeps no record of which code it was loaded from, so the caller must pass the same
 * ValueType when storing. fromFormattedString parses text using US symbols, whatever the default
 * locale is.
 */
package com.dranetor.reports.common.value;

import com.dranetor.reports.common.NumberUtil;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataInput;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;
import com.dranetor.reports.common.filemanagement.RawData;
import com.dranetor.reports.common.locale.FormatterCache;
import com.ibm.icu.text.NumberFormat;

import java.io.IOException;
import java.text.ParseException;
import java.util.Locale;

public final class NumberValue
        extends NumericValue
{
    /**
     * The shared constants are built with normalized set to true, so a reused instance never needs
     * normalizing later.
     */
    public static final NumberValue zero        = new NumberValue(0, true);
    public static final NumberValue one         = new NumberValue(1 * scalingFactor, true);
    public static final NumberValue two         = new NumberValue(2 * scalingFactor, true);
    public static final NumberValue ten         = new NumberValue(10 * scalingFactor, true);


    private NumberValue(double value, boolean normalized)
    {
        super(value, normalized);
    }

    /**
     * Integer types are written unscaled; the floating point types are
     * written as the scaled value.
     */
    public void store(ValueType vt, ExtendedDataOutput edo) throws IOException
    {
        assert vt.isNumber();

        // The integer codes go through getInt or getLong, which truncate toward zero. For example,
        // a scaled value of 250 (2.5) is written as 2, and an infinite value throws
        // IllegalArgumentException before anything is written.
        switch (vt.value())
        {
            case 0:
            case 1:
                edo.writeByte(getInt());
                break;

            case 2:
            case 3:
                edo.writeShort(getInt());
                break;

            case 4:
                edo.writeInt(getInt());
                break;

            case 5:
                // The long is cast down to int, so the low 32 bits are written as the 4 bytes that
                // Load reads back through RawData.Int32uFromData.
                edo.writeInt((int)getLong());
                break;

            case 17:
                edo.writeLong(getLong());
                break;

            case 6:
            case 16:
                edo.writeDouble(getScaledDouble());
                break;

            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Integer types are written unscaled; the floating point types are
     * written as the scaled value.
     */
    public void storeToArchive(ValueType vt, IOutputArchive oa) throws ArchiveException
    {
        assert vt.isNumber();

        // Unlike store, this picks signed or unsigned archive calls per code; store writes codes
        // 0/1 and 2/3 with the same byte and short calls.
        switch (vt.value())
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
                oa.storeInt32((int)getLong());
                break;

            case 17:
                oa.storeInt64(getLong());
                break;

            case 6:
            case 16:
                oa.storeDouble(getScaledDouble());
                break;

            default:
                throw new IllegalArgumentException();
        }
    }

    public static NumberValue Load(ValueType vt, ExtendedDataInput edi) throws IOException
    {
        assert vt.isNumber();

        NumberValue nv;

        // Integer encodings come back as whole numbers through fromLong, which scales them by 100.
        // The floating-point codes are already scaled and skip that step, so 2.5 stored as 250.0
        // loads as 250.0.
        switch (vt.value())
        {
            case 0:
                nv = fromLong(edi.readByte());
                break;

            case 1:
                nv = fromLong(edi.readUnsignedByte());
                break;

            case 2:
                nv = fromLong(edi.readShort());
                break;

            case 3:
                nv = fromLong(edi.readUnsignedShort());
                break;

            case 4:
                nv = fromLong(edi.readInt());
                break;

            case 5:
                // unsigned 32-bit value
                byte[] buffer = new byte[4];
                edi.readFully(buffer);
                nv = fromLong(RawData.Int32uFromData(buffer, 0));
                break;

            case 17:
                nv = fromLong(edi.readLong());
                break;

            case 6:
            case 16:
                nv = fromScaledDouble(edi.readDouble());
                break;

            default:
                throw new IllegalArgumentException();
        }

        return nv;
    }

    public static NumberValue LoadFromArchive(ValueType vt, IInputArchive ia) throws ArchiveException
    {
        assert vt.isNumber();

        NumberValue nv;

        switch (vt.value())
        {
            case 0:
                nv = fromLong(ia.loadInt8s());
                break;

            case 1:
                nv = fromLong(ia.loadInt8u());
                break;

            case 2:
                nv = fromLong(ia.loadInt16s());
                break;

            case 3:
                nv = fromLong(ia.loadInt16u());
                break;

            case 4:
                nv = fromLong(ia.loadInt32());
                break;

            case 5:
                // This reads the same 4-byte block that storeToArchive wrote with storeInt32,
                // interpreted here as unsigned.
                nv = fromLong(RawData.Int32uFromData(ia.loadBlock(4), 0));
                break;

            case 17:
                nv = fromLong(ia.loadInt64());
                break;

            case 6:
            case 16:
                nv = fromScaledDouble(ia.loadDouble());
                break;

            default:
                throw new IllegalArgumentException();
        }

        return nv;
    }

    public static int GetMaxEncodedSize(ValueType vt)
    {
        int maxSize = 0;

        // The sizes equal the byte counts that store writes for each code: 1, 2, 4 and 8.
        switch (vt.value())
        {
            case 0:
            case 1:
                maxSize = 1;
                break;

            case 2:
            case 3:
                maxSize = 2;
                break;

            case 4:
            case 5:
                maxSize = 4;
                break;

            case 17:
                maxSize = 8;
                break;

            case 6:
            case 16:
                maxSize = 8;
                break;

            default:
                throw new IllegalArgumentException();
        }

        return maxSize;
    }

    /**
     * The size depends only on the type code, never on the value, so the maximum is always
     * returned.
     */
    public int getEncodedSizeForArchive(ValueType vt)
    {
        assert vt.isNumber();

        return GetMaxEncodedSize(vt);
    }

    public int getEncodedSize(ValueType vt)
    {
        assert vt.isNumber();

        return GetMaxEncodedSize(vt);
    }

    /**
     * Both the parameter and the constants hold scaled values, so one.getScaledDouble() is 100 and
     * ten's is 1000. -0.0 equals 0.0 here and yields zero. NaN matches no constant, so it reaches
     * the constructor and is rejected. When a cached instance is returned, the normalized argument
     * is ignored.
     */
    static NumberValue fromScaledDouble(double scaledValue, boolean normalized)
    {
        //To reduce garbage, always return the same instance for the very common values 0,1,2,10
        if (scaledValue == zero.getScaledDouble())
        {
            return zero;
        }
        if (scaledValue == one.getScaledDouble())
        {
            return one;
        }
        if(scaledValue == two.getScaledDouble())
        {
            return two;
        }
        if(scaledValue == ten.getScaledDouble())
        {
            return ten;
        }
        return new NumberValue(scaledValue, normalized);
    }

    public static NumberValue fromScaledDouble(double scaledValue)
    {
        // Passing false only means the caller makes no claim; the constructor still sets the flag
        // if NumberUtil.isNormalized accepts the value.
        return fromScaledDouble(scaledValue, false);
    }

    public static NumberValue fromScaledLong(long scaledValue)
    {
        return fromScaledDouble(scaledValue, NumberUtil.isNormalized(scaledValue));
    }

    public static NumberValue fromDouble(double unscaledValue)
    {
        // For example, fromDouble(1.5) stores a scaled value of 150.0.
        return fromScaledDouble(unscaledValue * scalingFactor);
    }

    public static NumberValue fromLong(long unscaledValue)
    {
        return fromScaledDouble(unscaledValue * scalingFactor,
            NumberUtil.isNormalizedUnscaledLong(unscaledValue));
    }


    public static NumberValue fromCurrencyValue(CurrencyValue value)
    {
        // The scaled value and flag are copied unchanged, so a currency of 12.34 (scaled 1234)
        // becomes the number 12.34.
        return fromScaledDouble(value.getScaledDouble(),value.normalized);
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
        // Any nonzero value gives TRUE, including the smallest scaled step, 0.01.
        return (getScaledDouble() == 0.0) ? BooleanValue.FALSE : BooleanValue.TRUE;
    }

    /**
     * All integer and floating-point encodings load into this one value type.
     */
    public ValueType getValueType()
    {
        return ValueType.number;
    }

    public String toString()
    {
        // For example, a scaled value of 250 prints as "n(2.5)".
        return "n" + super.toString();
    }

    public static CrystalValue fromFormattedString(String valString) throws ParseException
    {
        if (valString == null || valString.equals(""))
        {
            return null;
        }
        else
        {
            CrystalValue value;

            // A string of only blanks passes the empty check but becomes empty here, so the parse
            // below then fails with a ParseException instead of returning null.
            valString = valString.trim();

            //all fromFormattedString value numbers are interpreted with the US locale
            NumberFormat nf = FormatterCache.GetDecimalFormatter(Locale.US);

            Number n = null;

            String strOneZero = valString;

            //remove the US currency symbol if present
            strOneZero = StringUtil.removeCurrencySymbol(
                strOneZero,
                FormatterCache.GetDecimalCurrencyFormatter(Locale.US).getDecimalFormatSymbols().getCurrencySymbol());

            String strNoNegSymbol = StringUtil.removeNegativeSymbol(strOneZero);
            // If stripping the negative symbol changed the string, the value is treated as
            // negative. The parse sees only the magnitude, and the sign is applied afterward, so
            // "-12.5" becomes 12.5, then -12.5, stored scaled as -1250.
            boolean isNegative = (strNoNegSymbol.compareTo(strOneZero) != 0);

            n = nf.parse(strNoNegSymbol);

            double numValue = n.doubleValue();
            if (isNegative) numValue = -numValue;
            value = NumberValue.fromDouble(numValue);

            return value;
        }
    }
}
