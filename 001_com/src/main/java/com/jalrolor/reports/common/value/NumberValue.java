package com.jalrolor.reports.common.value;

import com.jalrolor.reports.common.NumberUtil;
import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataInput;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;
import com.jalrolor.reports.common.filemanagement.RawData;
import com.ibm.icu.text.NumberFormat;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

public class NumberValue extends NumericValue
{
    /**
     * A single instance of zero.
     */
    public static final NumberValue zero =  new NumberValue( 0.0, true);

    /**
     * A single instance of one.
     */
    public static final NumberValue one = new NumberValue( 100.0, true);

    /**
     * A single instance of two.
     */
    public static final NumberValue two = new NumberValue( 200.0, true);

    /**
     * A single instance of ten.
     */
    public static final NumberValue ten = new NumberValue( 1000.0, true);

    /**
     * Creation goes through the factories so that common values reuse the shared instances.
     */
    private NumberValue(double value, boolean normalized)
    {
        super(value, normalized);
    }

    /**
     * Writes a raw value to stream, according to the valueType specified.
     * @param valueType
     * @param output
     * @throws IOException
     */
    @Override
    public void store(ValueType valueType, ExtendedDataOutput output)
            throws IOException
    {
        assert( valueType.isNumericOrFloating());

        final int format = valueType.getCode();
        switch(format)
        {
        case 0: // signed byte
        case 1: // unsigned byte
            // Integer codes write the unscaled value truncated toward zero, so a scaled 595 is
            // written as 5. Only codes 6 and 16 keep the fraction.
            output.writeByte(getInt());
            break;

        case 2: // short
        case 3: // unsigned short
            output.writeShort(getInt());
            break;

        case 4: // int
            output.writeInt(getInt());
            break;

        case 5: // unsigned int
            // Keeps the low 32 bits of the long, so an unsigned value above Integer.MAX_VALUE is
            // written with the same bit pattern. Load reads it back through
            // RawData.readUnsignedInt.
            output.writeInt((int) getLong() );
            break;

        case 17: // long
            output.writeLong(getLong());
            break;

        case 6: // scaled double
            // Written as the scaled value, for example 595.0 for 5.95.
            output.writeDouble(getScaledDouble());
            break;

        case 16:
            // Written as a scaled double as well.
            output.writeDouble(getScaledDouble());
            break;

        default:
            throw new IllegalArgumentException();
        }
    }


    @Override
    public void storeToArchive(ValueType valueType, IOutputArchive ar) throws ArchiveException
    {
        assert(valueType.isNumericOrFloating());
        switch(valueType.getCode())
        {
            case 0: ar.writeShort( getInt() ); break;
            case 1: ar.writeByte( getInt() ); break;
            case 2: ar.writeCount( getInt() ); break;
            case 3: ar.writeInt( getInt() ); break;
            case 4: ar.writeTag( getInt() ); break;
            case 5: ar.writeTag( (int)getLong() ); break;
            case 17: ar.writeLong( getLong() ); break;
            case 16: // Written as a scaled double as well.
            case 6: ar.writeDouble( getScaledDouble() ); break;
            default: throw new IllegalArgumentException();
        }
    }

    /**
     * Loads a raw value from stream, according to the valueType specified.
     * @param valueType
     * @param input
     * @throws IOException
     */
    public static NumberValue Load( ValueType valueType, ExtendedDataInput input) throws IOException
    {
        assert( valueType.isNumericOrFloating());

        final int format = valueType.getCode();

        NumberValue result;

        switch (format)
        {
        case 0: // signed byte
            // Integer codes go through fromLong, which scales by 100: a stored byte 5 loads as
            // 500.0.
            result = NumberValue.fromLong(input.readByte());
            break;

        case 1: // unsigned byte
            result = NumberValue.fromLong(input.readUnsignedByte());
            break;

        case 2: // short
            result = NumberValue.fromLong(input.readShort());
            break;

        case 3: // unsigned short
            result = NumberValue.fromLong(input.readUnsignedShort());
            break;

        case 4: // int
            result = NumberValue.fromLong(input.readInt());
            break;

        case 5: // unsigned int
            byte[] buffer = new byte[4];
            input.readFully(buffer);
            result = NumberValue.fromLong(RawData.readUnsignedInt(buffer, 0));
            break;

        case 17: // long
            result = NumberValue.fromLong(input.readLong());
            break;

        case 6: // scaled double
            // Scaled double codes are read as already scaled, with no further multiplication.
            result = NumberValue.fromScaledDouble(input.readDouble());
            break;

        case 16:
            // Read as a scaled double as well.
            result = NumberValue.fromScaledDouble(input.readDouble());
            break;

        default:
            throw new IllegalArgumentException();
        }

        return result;
    }

    /**
     * Loads a raw value from an archive, according to the valueType specified.
     * @param valueType
     * @param ar
     * @throws ArchiveException
     */
    public static NumberValue LoadFromArchive( ValueType valueType, IInputArchive ar) throws ArchiveException
    {
        assert( valueType.isNumericOrFloating());

        switch(valueType.getCode())
        {
            case 0: return NumberValue.fromLong(ar.readInt());
            case 1: return NumberValue.fromLong(ar.readShort());
            case 2: return NumberValue.fromLong(ar.readUnsignedShort());
            case 3:  return NumberValue.fromLong(ar.readByte());
            case 4: return NumberValue.fromLong(ar.readLength());
            case 5: return NumberValue.fromLong(RawData.readUnsignedInt(ar.readBytes(4), 0));
            case 17: return NumberValue.fromLong(ar.readLong());
            case 16: // Read as a scaled double as well.
            case 6: return NumberValue.fromScaledDouble(ar.readDouble());

            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * The size depends only on the type code, never on the value; unknown codes throw
     * IllegalArgumentException.
     */
    public static int GetMaxEncodedSize( ValueType valueType)
    {
        final int format = valueType.getCode();

        int result = 0;

        switch (format)
        {
        case 0:
        case 1:
            result = 1;
            break;

        case 2:
        case 3:
            result = 2;
            break;

        case 4:
        case 5:
            result = 4;
            break;

        case 17:
        case 18:
            result = 8;
            break;

        case 6:
            result = 8;
            break;

        case 16:
            // Encoded as a scaled double as well.
            result = 8;
            break;

        default:
            throw new IllegalArgumentException();
        }

        return result;
    }

    @Override
    public int getEncodedSizeForArchive(ValueType valueType)
    {
        assert( valueType.isNumericOrFloating() );
        return GetMaxEncodedSize(valueType);
    }

    /**
     * Returns the encoded size of this value, in bytes.
     * @return the encoded size in bytes.
     */
    @Override
    public int getEncodedSize(ValueType valueType)
    {
        assert( valueType.isNumericOrFloating() );
        return GetMaxEncodedSize( valueType);
    }

    /**
     * Creates a NumberValue from a raw, scaled double value. It is up to the caller
     * to tell whether the value is already normalized.
     *
     * <p>The scaled values of 0, 100, 200 and 1000 return the shared instances
     * {@link #zero}, {@link #one}, {@link #two} and {@link #ten}.</p>
     *
     * @param value The scaled double value for assignment.
     * @param normalized Whether the value is known to be normalized.
     * @return The resultant instance or possible singleton reference.
     */
    static NumberValue fromRawDouble(double value, boolean normalized)
    {
        // Exact double comparison. Since -0.0 == 0.0, a negative zero also maps to the shared
        // zero. The shared instances ignore the normalized argument because they are always
        // normalized.
        if( value == NumberValue.zero.getScaledDouble() )
        {
            return NumberValue.zero;
        }

        if( value == NumberValue.one.getScaledDouble() )
        {
            return NumberValue.one;
        }

        if( value == NumberValue.two.getScaledDouble() )
        {
            return NumberValue.two;
        }

        if( value == NumberValue.ten.getScaledDouble() )
        {
            return NumberValue.ten;
        }

        return new NumberValue( value, normalized);
    }

    static NumberValue fromRawDoubleWithHierarchy(double value, boolean normalized, List<FormulaValue> hierarchy)
    {
        if(hierarchy == null || hierarchy.isEmpty())
        {
            return fromRawDouble(value,normalized);
        }

        // Never returns a shared instance, since the ancestors must travel with the value.
        return new HierarchicalNumberValue( value, normalized, hierarchy);
    }

    /**
     * Creates a value from a scaled double.
     *
     * @param scaledValue The scaled double value (i.e., is already multiplied by the
     *        numeric scale of 100.)
     */
    public static NumberValue fromScaledDouble(double scaledValue)
    {
        return NumberValue.fromRawDouble(scaledValue, false);
    }

   /**
    * Creates a value from a scaled long.
    *
    * @param scaledValue The scaled long value (i.e., is already multiplied by the
    *        numeric scale of 100.)
    */
   public static NumberValue fromScaledLong(long scaledValue)
   {
       return NumberValue.fromRawDouble( (double)scaledValue, NumberUtil.isNormalizedScaledLong(scaledValue));
   }

   public static NumberValue fromDouble(double value)
   {
       // For example, 5.95 becomes the scaled 595.0.
       return NumberValue.fromScaledDouble( value * scalingFactor);
   }

   public static NumberValue fromDouble(double value, List<FormulaValue> hierarchy)
   {
       return NumberValue.fromRawDoubleWithHierarchy( value * scalingFactor, false,hierarchy);
   }

   public static NumberValue fromLong(long value)
   {
       // For example, 7 becomes the scaled 700.0.
       return NumberValue.fromRawDouble( value * scalingFactor, NumberUtil.isNormalizedLong(value));
   }

   /**
    * Creates a number with the value of a currency value.
    *
    * @param value The CurrencyValue providing the value.
    */
   public static NumberValue fromCurrencyValue(CurrencyValue value)
   {
       // Number and currency use the same scale, so the scaled value and normalization flag carry
       // over unchanged.
       return NumberValue.fromRawDouble( value.getScaledDouble(), value.normalized);
   }

    /**
     * This method is inherited from FormulaValue, but since
     * this is a number, we implement it as a trivial case.
     *
     * @return This instance, unaltered.
     */
    @Override
    public FormulaValue coerceToNumber()
    {
        return this; // The trivial case...
    }

    /**
     * This method is inherited from FormulaValue.
     *
     * @return A currency form of this value.
     */
    @Override
    public FormulaValue coerceToCurrency()
    {
        return CurrencyValue.fromNumberValue( this );
    }

    @Override
    public FormulaValue coerceToBoolean()
    {
        // Only a scaled value equal to zero gives FALSE; NaN gives TRUE.
        return this.getScaledDouble() == 0.0 ? BooleanValue.FALSE : BooleanValue.TRUE;
    }

    @Override
    public ValueType getValueType()
    {
        return ValueType.numberType;
    }

    @Override
    public String toString()
    {
        return "n" + super.toString();
    }

    /**
     * <p>
     * Read the contents of a number from a string
     * </p>
     *
     * @param locale
     *            The Locale whose rules should be used for reading the contents of the string.
     * @param text
     *            A localized string
     * @return The contents of the string converted to a number. A null or empty string returns null.
     * @exception ParseException
     *                Thrown when unable to parse the string according to the Locale rules.
     */
    public static CrystalValue fromFormattedString(Locale locale, String text) throws ParseException
    {
        if (text == null || text.equals(""))
            return null;

        // Surrounding whitespace is removed before the currency and negative symbols are stripped.
        text = text.trim();
        final NumberFormat numberFormat = FormatterCache.getNumberFormat(locale);
        String newText = StringUtil.removeCurrencySymbol(text, FormatterCache.getCurrencyFormat(locale)
                .getDecimalFormatSymbols().getCurrencySymbol());
        String newText2 = StringUtil.removeNegativeSymbol(newText);
        // A sign is taken to be present when removeNegativeSymbol changed the text. The parser
        // then sees the unsigned text, and the sign is reapplied afterwards.
        boolean isNegative = newText2.compareTo(newText) != 0 ? true : false;
        newText = newText2;
        double value1 = numberFormat.parse(newText).doubleValue();

        if (isNegative)
            value1 = -value1;

        // For example, a parsed 5.95 with a sign found gives fromDouble(-5.95), scaled -595.
        return NumberValue.fromDouble(value1);
    }

    /**
     * A NumberValue that also carries a list of ancestors.
     */
    private static final class HierarchicalNumberValue extends NumberValue implements IHierarchical
    {
        private final List<FormulaValue> hierarchy;

        /**
         * ctor.
         *
         * @param value         Scaled double containing the value.
         * @param normalized    Whether the value is known to be normalized.
         * @param hierarchy     The ancestors of this value.
         */
        private HierarchicalNumberValue(double value, boolean normalized, List<FormulaValue> hierarchy)
        {
            super(value,normalized);
            this.hierarchy = validateAncestors(hierarchy);
        }

        @Override
        public final List<FormulaValue> getAncestors()
        {
            return this.hierarchy;
        }

        @Override
        public NumberValue getParent()
        {
            // The parent is a plain number with the same scaled value and no ancestors.
            return NumberValue.fromScaledDouble(this.getScaledDouble());
        }
    }
}
