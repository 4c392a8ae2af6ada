/*
 * Base class for every value a formula handles, supplying a lazily cached FormulaValueType and a
 * family of coerceToX methods. Each instance coercion returns null to mean the conversion is
 * impossible; subclasses override the ones they support, and the static versions pass null through
 * unchanged. coerce chains these: it converts to the requested base type, wraps the result into a
 * range, then into an array, and rejects the outcome unless its type matches exactly.
 * makeZeroValue builds and caches a default value per type under a class-wide lock.
 */
package com.dranetor.reports.common.value;

import com.dranetor.reports.common.assertions.Assert;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class of the values that formulas work with, including ranges and
 * arrays, with coercions between the value types.
 */
abstract public class FormulaValue extends Value
{
    /**
     * Filled from getValueType on the first call of getFormulaValueType and reused afterwards.
     */
    private FormulaValueType formulaValueType = null;

    /**
     * A shared empty element array, reused for every zero-valued array type.
     */
    private static final FormulaValue[] noElements = new FormulaValue[0];
    /**
     * Cache from type to zero value. It is only touched inside the synchronized makeZeroValue and
     * may hold null values.
     */
    private static Map zeroValues = new HashMap();

    final public FormulaValueType getFormulaValueType()
    {
        if (formulaValueType == null)
        {
            formulaValueType = FormulaValueType.fromValueType(getValueType());;
        }

        return formulaValueType;
    }

    public static FormulaValue coerceToNumber(FormulaValue formulaValue)
    {
        return formulaValue == null ? null : formulaValue.coerceToNumber();
    }

    public FormulaValue coerceToNumber()
    {
        return null; // coercion is not possible
    }

    public static FormulaValue coerceToCurrency(FormulaValue formulaValue)
    {
        return formulaValue == null ? null : formulaValue.coerceToCurrency();
    }

    public FormulaValue coerceToCurrency()
    {
        return null; // coercion is not possible
    }

    public static FormulaValue coerceToBoolean(FormulaValue formulaValue)
    {
        return formulaValue == null ? null : formulaValue.coerceToBoolean();
    }

    public FormulaValue coerceToBoolean()
    {
        return null; // coercion is not possible
    }

    public static FormulaValue coerceToDate(FormulaValue formulaValue)
    {
        return formulaValue == null ? null : formulaValue.coerceToDate();
    }

    public FormulaValue coerceToDate()
    {
        return null; // coercion is not possible
    }

    public static FormulaValue coerceToTime(FormulaValue formulaValue)
    {
        return formulaValue == null ? null : formulaValue.coerceToTime();
    }

    public FormulaValue coerceToTime()
    {
        return null; // coercion is not possible
    }

    public static FormulaValue coerceToDateTime(FormulaValue formulaValue)
    {
        return formulaValue == null ? null : formulaValue.coerceToDateTime();
    }

    public FormulaValue coerceToDateTime()
    {
        return null; // coercion is not possible
    }

    public static FormulaValue coerceToString(FormulaValue formulaValue)
    {
        return formulaValue == null ? null : formulaValue.coerceToString();
    }

    public FormulaValue coerceToString()
    {
        return null; // coercion is not possible
    }

    /**
     * @return a RangeValue which contains only one underlying value
     */
    public static FormulaValue coerceToRange(FormulaValue formulaValue)
    {
        return formulaValue == null ? null : formulaValue.coerceToRange();
    }

    public FormulaValue coerceToRange()
    {
        try
        {
            // fromSingleValue may reject a value with IllegalArgumentException, which is reported
            // as null like any other failed coercion.
            return RangeValue.fromSingleValue(this);
        }
        catch (IllegalArgumentException e)
        {
            return null; // coercion is not possible
        }
    }

    public static FormulaValue coerceToArray(FormulaValue formulaValue)
    {
        return formulaValue == null ? null : formulaValue.coerceToArray();
    }

    /**
     * @return an ArrayValue which contains only one underlying value
     */
    public FormulaValue coerceToArray()
    {
        return ArrayValue.fromSingleValue(this);
    }

    public static FormulaValue coerceToRangeArray(FormulaValue formulaValue)
    {
        return formulaValue == null ? null : formulaValue.coerceToRangeArray();
    }

    /**
     * @return an RangeValue wrapped in an ArrayValue
     */
    public FormulaValue coerceToRangeArray()
    {
        // A range-array is an array holding one range, so the range step must succeed first.
        FormulaValue rangeValue = this.coerceToRange();
        if (rangeValue == null)
        {
            return null;
        }
        else
        {
            return rangeValue.coerceToArray();
        }
    }

    public static FormulaValue coerce(FormulaValue formulaValue, FormulaValueType formulaValueType)
    {
        if (formulaValue == null)
        {
            return null;
        }

        // Types are compared by identity. FormulaValueType keeps the default equals, and fromInt
        // returns one shared instance per known code.
        if (formulaValue.getFormulaValueType() == formulaValueType)
        {
            return formulaValue; // no need to coerce
        }

        FormulaValue newFormulaValue;
        // Only the base type picks the conversion; range and array wrapping follow below. Member
        // and unknown base types reach the default branch.
        switch (formulaValueType.getBaseFormulaValueType().value())
        {
        case 6: // number
            newFormulaValue = formulaValue.coerceToNumber();
            break;
        case 7: // currency
            newFormulaValue = formulaValue.coerceToCurrency();
            break;
        case 8: // boolean
            newFormulaValue = formulaValue.coerceToBoolean();
            break;
        case 11: // string
            newFormulaValue = formulaValue.coerceToString();
            break;
        case 9: // date
            newFormulaValue = formulaValue.coerceToDate();
            break;
        case 10: // time
            newFormulaValue = formulaValue.coerceToTime();
            break;
        case 15: // date time
            newFormulaValue = formulaValue.coerceToDateTime();
            break;
        default:
            Assert.assertTrue(false);
            return null;
        }

        if (newFormulaValue == null)
        {
            return null; // coercion is not possible
        }

        // Wrapping goes range first, then array, so a numberRangeArray target becomes an array
        // holding one number range.
        if (formulaValueType.isRange())
        {
            newFormulaValue = newFormulaValue.coerceToRange();

            if (newFormulaValue == null)
            {
                return null; // coercion is not possible
            }
        }

        if (formulaValueType.isArray())
        {
            newFormulaValue = newFormulaValue.coerceToArray();

            if (newFormulaValue == null)
            {
                return null; // coercion is not possible
            }
        }
        // The last check rejects any result whose wrapped type still differs from the target.
        if (newFormulaValue.getFormulaValueType() != formulaValueType)
        {
            return null; // coercion is not possible
        }

        return newFormulaValue;
    }

    public static synchronized FormulaValue makeZeroValue(FormulaValueType formulaValueType)
    {
        // containsKey is used rather than get, because date, time and date-time types cache a null
        // zero value, which must still count as a hit.
        if (zeroValues.containsKey(formulaValueType))
        {
            // found it in the cache
            return (FormulaValue)zeroValues.get(formulaValueType);
        }

        FormulaValue zeroValue;
        if (formulaValueType.isArray())
        {
            // Arrays of any element type start empty; the element type comes from
            // getNonArrayFormulaValueType.
            FormulaValue[] zeroElements = noElements;
            FormulaValueType zeroElementType = formulaValueType.getNonArrayFormulaValueType();
            zeroValue = ArrayValue.fromArray(zeroElements, zeroElementType);
        }
        else
        {
            switch (formulaValueType.getBaseFormulaValueType().value())
            {
            case 6: // number
                zeroValue = NumberValue.zero;
                break;
            case 7: // currency
                zeroValue = CurrencyValue.zero;
                break;
            case 8: // boolean
                zeroValue = BooleanValue.FALSE;
                break;
            case 11: // string
                zeroValue = StringValue.empty;
                break;
            case 9: // date
            case 10: // time
            case 15: // date time
                // Time, date and date time Values don't have a zero value
                zeroValue = null;
                break;
            default:
                // Member and unknown base types have no zero value and throw instead of being
                // cached.
                throw new IndexOutOfBoundsException();
            }

            if (formulaValueType.isRange())
            {
                // The null-safe static wrapper leaves date and time ranges null; other types
                // become a one-value range.
                zeroValue = coerceToRange(zeroValue);
            }
        }

        zeroValues.put(formulaValueType, zeroValue);

        return zeroValue;
    }
}
