/*
 * Stores a number or currency amount as a double times 100, together with a flag recording whether
 * the value is already normalized. The static factories all go through create, which dispatches to
 * NumberValue or CurrencyValue and rejects any other type. The getters turn the scaled value back
 * into unscaled doubles and truncated integers. compareTo orders values of either subclass by
 * their scaled value, while equals also requires the same concrete class.
 */
package com.dranetor.reports.common.value;

import com.dranetor.reports.common.NumberUtil;
import com.dranetor.reports.common.locale.FormatterCache;
import com.ibm.icu.text.NumberFormat;

import java.util.Comparator;
import java.util.Locale;

abstract public class NumericValue
        extends FormulaValue
        implements Comparable
{
    //The factor by which values are multiplied for internal storage
    public static final double scalingFactor = 100;

    //The number of decimal places of precision of an exact double value.
    public static final int nExactDecimalPlaces = 2;

    //The value multiplied by scalingFactor
    private final double scaledValue;

    /**
     * If this value is normalized, this field is true.
     */
    boolean normalized;

    NumericValue(double scaledValue1,boolean isNormalized)
    {
        // NaN is rejected here, while infinities are accepted and only fail later in the integer
        // getters.
        if(Double.isNaN(scaledValue1))
        {
            throw new IllegalArgumentException("Invalid double value");
        }

        // Folding -0.0 into 0.0 keeps hashCode consistent with compareTo. The two zeros compare
        // equal but have different bit patterns, so without this they would hash differently.
        if(scaledValue1==0.0)
        {
            //If the argument was -0, this turns it into 0.
            scaledValue1=0.0;
        }

        scaledValue = scaledValue1;
        normalized = isNormalized || NumberUtil.isNormalized(scaledValue);
    }

    /**
     * Only the number and currency types are supported; any other type throws
     * UnsupportedOperationException.
     */
    private static NumericValue create(double scaledValue,
    FormulaValueType formulaValueType, boolean normalized)
    {
        if (formulaValueType == FormulaValueType.number)
        {
            return NumberValue.fromScaledDouble(scaledValue, normalized);
        }
        else if (formulaValueType == FormulaValueType.currency)
        {
            return CurrencyValue.fromScaledDouble(scaledValue, normalized);
        }
        else
        {
            throw new UnsupportedOperationException();
        }
    }

    public static NumericValue fromScaledDouble(double scaledValue,
        FormulaValueType formulaValueType)
    {
        return create(scaledValue, formulaValueType, false);
    }

    public static NumericValue fromScaledLong(long scaledValue,
    FormulaValueType formulaValueType)
    {
        return create(scaledValue, formulaValueType,
            NumberUtil.isNormalized(scaledValue));
    }

    public static NumericValue fromDouble(double unscaledValue,
    FormulaValueType formulaValueType)
    {
        return fromScaledDouble(unscaledValue * scalingFactor, formulaValueType);
    }

    public static NumericValue fromLong(long unscaledValue,
    FormulaValueType formulaValueType)
    {
        return create(unscaledValue * scalingFactor, formulaValueType,
            NumberUtil.isNormalizedUnscaledLong(unscaledValue));
    }

    public static NumericValue fromNumericValue(NumericValue nv,
    FormulaValueType formulaValueType)
    {
        // The same instance is returned only when its class already matches the target. Otherwise
        // the scaled value and normalized flag are copied into the other class.
        if (((nv instanceof NumberValue && formulaValueType == FormulaValueType.number) ||
             (nv instanceof CurrencyValue && formulaValueType == FormulaValueType.currency)))
        {
            // Since the base value type is the same, just return the value as-is
            return nv;
        }
        else
        {
            return create(nv.getScaledDouble(), formulaValueType, nv.normalized);
        }
    }

    /**
     * Gets the equivalent normalized NumericValue; an already-normal
     * numeric value is returned as-is.
     * @return normalized NumericValue
     */
    public final NumericValue getNormalizedNumericValue()
    {
        if (normalized)
            return this;

        double normalizedValue = NumberUtil.normalize(getScaledDouble());

        // The result is remembered in the flag, so later calls return immediately without
        // normalizing again.
        if (getScaledDouble() == normalizedValue)
        {
            // value did not change, so the instance is normalized!
            normalized = true;
            return this;
        }
        else
        {
            return create(normalizedValue,
                          getFormulaValueType(),
                          true);
        }

    }

    /**
     * Returns the scaled value, that is the value multiplied by
     * scalingFactor.
     * @return the scaled value as a double
     */
    public final double getScaledDouble()
    {
        return scaledValue;
    }

    public final long getScaledLong()
    {
        if(Double.isInfinite(scaledValue))
        {
            throw new IllegalArgumentException("Infinite double value");
        }
        // The cast truncates toward zero and, by Java's narrowing rules, saturates at the long
        // limits. For example, 123.9 becomes 123.
        return (long)(getScaledDouble());
    }

    public final int getScaledInt()
    {
        if(Double.isInfinite(scaledValue))
        {
            throw new IllegalArgumentException("Infinite double value");
        }
        return (int)(getScaledDouble());
    }

    public final double getDouble()
    {
        return scaledValue/scalingFactor;
    }

    public final long getLong()
    {
        if(Double.isInfinite(scaledValue))
        {
            throw new IllegalArgumentException("Infinite double value");
        }
        return (long)(getDouble());
    }

    public final int getInt()
    {
        if(Double.isInfinite(scaledValue))
        {
            throw new IllegalArgumentException("Infinite double value");
        }
        // The value is unscaled first, so a scaled -250 gives -2.5 and then -2. Values outside the
        // int range saturate at Integer.MIN_VALUE or Integer.MAX_VALUE.
        return (int)(getDouble());
    }

    public final boolean isIntegerValue()
    {
        // For example, 2.5 compared with 2 gives false. Any whole value outside the int range also
        // gives false, because getInt saturates.
        return (getDouble() == this.getInt());
    }

    public int hashCode(boolean ignoreCase)
    {
        // The ignoreCase flag has no effect on numbers. The 64 bits of the double are folded into
        // 32 bits by XOR-ing the high and low halves.
        long doubleBits = Double.doubleToLongBits(scaledValue);
        return (int)(doubleBits^(doubleBits>>>32));
    }

    /**
     * Two NumericValue instances are equal iff
     * they are of the same concrete type and
     * they represent the same value.
     */
    public boolean equals(Object o,boolean ignoreCase)
    {
        // Requiring the same class means NumberValue 5 and CurrencyValue 5 are not equal, even
        // though compareTo between them returns 0.
        if(o==null || o.getClass()!=this.getClass())
        {
            return false;
        }
        else
        {
            return (this.compareTo(o)==0);
        }
    }

    public int compareTo(Object o,Comparator c)
    {
        // The comparator is ignored; numeric ordering never depends on it.
        return this.compareTo(o);
    }

    public int compareTo(Object o)
    {
        // The argument must be a NumericValue, or the cast throws ClassCastException. A number and
        // a currency compare by their scaled values alone.
        if( scaledValue < ((NumericValue)o).scaledValue)
        {
            return -1;
        }
        if( scaledValue > ((NumericValue)o).scaledValue)
        {
            return 1;
        }
        return 0;
    }


    public String toString()
    {
        return "(" + Double.toString(getDouble()) + ")";
    }

    public String toValueString()
    {
        //This method is not localized!

        NumberFormat nf = FormatterCache.GetDecimalFormatter(Locale.US);
        double  locNum;
        nf.setGroupingUsed(false);

        // This normalizes the unscaled double for display only; the stored value and flag stay
        // unchanged.
        if(!normalized)
        {
            locNum = NumberUtil.normalize(getDouble());
        }
        else
        {
            locNum = getDouble();
        }

        //show all fraction digits of the value
        nf.setMaximumFractionDigits(Integer.MAX_VALUE);
        return nf.format(locNum);
    }

     static public int getAsInteger(CrystalValue val,int defaultValue)
    {
        if (val == null)
        {
            return defaultValue;
        }
        else if ( val instanceof NumericValue)
        {
            // A fractional value is truncated toward zero, so 2.9 gives 2.
            return ((NumericValue)val).getInt();
        }
        else
        {
            // A non-null value that is not numeric is reported as a NumberFormatException, not
            // silently replaced by the default.
            throw new NumberFormatException("InvalidValueType");
        }
    }


    static public double getAsDouble(CrystalValue val,double defaultValue)
    {
        if (val == null)
        {
            return defaultValue;
        }
        else if ( val instanceof NumericValue)
        {
            return ((NumericValue)val).getDouble();
        }
        else
        {
            throw new NumberFormatException("InvalidValueType");
        }
    }
}
