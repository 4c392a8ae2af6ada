/*
 * Forms the base of formula values, supplying type lookup, conversion between value types, shared
 * zero values and reading values back from a stream or archive. Conversions come in pairs: a
 * static coerceToX that passes null through, and an instance coerceToX whose base version answers
 * null for "no conversion". coerce picks one of these by the target's base type, wraps the result
 * as a range and then as an array as the target requires, and accepts the result only if its type
 * matches the target exactly. Load and LoadFromArchive dispatch on a ValueType to the readers of
 * the concrete value classes. makeZeroValue and each instance's type field are filled lazily on
 * first use.
 */
package com.jalrolor.reports.common.value;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.ExtendedDataInput;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class FormulaValue extends CrystalValue
{
    /**
     * A string comparator that also reports whether it ignores case and whitespace, so code
     * holding one can tell which comparison it applies.
     */
    public interface StringComparatorWithOptions extends Comparator<String>
    {
        public boolean isIgnoreCase();

        public boolean isIgnoreWhitespace();
    }

    /**
     * Computes the type from getValueType once and keeps it in m_formulaValueType. Later calls
     * return that same shared constant, which coerce compares by identity against the target type.
     */
    public final FormulaValueType getFormulaValueType()
    {
        if (m_formulaValueType == null)
        {
            m_formulaValueType = FormulaValueType.fromValueType(getValueType());
        }
        return m_formulaValueType;
    }

    /**
     * Static form: null in gives null out, otherwise the value's own conversion. Every static
     * coerceToX below has this same shape.
     */
    public static FormulaValue coerceToNumber(FormulaValue value)
    {
        if (value == null)
        {
            return null;
        }
        return value.coerceToNumber();
    }

    /**
     * The base conversion answers null, which coerce and the static helpers read as failure.
     */
    public FormulaValue coerceToNumber()
    {
        return null;
    }

    public static FormulaValue coerceToCurrency(FormulaValue value)
    {
        if (value == null)
        {
            return null;
        }
        return value.coerceToCurrency();
    }

    public FormulaValue coerceToCurrency()
    {
        return null;
    }

    public static FormulaValue coerceToBoolean(FormulaValue value)
    {
        if (value == null)
        {
            return null;
        }
        return value.coerceToBoolean();
    }

    public FormulaValue coerceToBoolean()
    {
        return null;
    }

    public static FormulaValue coerceToDate(FormulaValue value)
    {
        if (value == null)
        {
            return null;
        }
        return value.coerceToDate();
    }

    public FormulaValue coerceToDate()
    {
        return null;
    }

    public static FormulaValue coerceToTime(FormulaValue value)
    {
        if (value == null)
        {
            return null;
        }
        return value.coerceToTime();
    }

    public FormulaValue coerceToTime()
    {
        return null;
    }

    public static FormulaValue coerceToDateTime(FormulaValue value)
    {
        if (value == null)
        {
            return null;
        }
        return value.coerceToDateTime();
    }

    public FormulaValue coerceToDateTime()
    {
        return null;
    }

    public static FormulaValue coerceToString(FormulaValue value)
    {
        if (value == null)
        {
            return null;
        }
        return value.coerceToString();
    }

    public FormulaValue coerceToString()
    {
        return null;
    }

    public static FormulaValue coerceToRange(FormulaValue value)
    {
        if (value == null)
        {
            return null;
        }
        return value.coerceToRange();
    }

    /**
     * Wraps this single value in a range. An IllegalArgumentException from
     * RangeValue.fromSingleValue is turned into null, so callers see the same failure signal as
     * from the other conversions.
     */
    public FormulaValue coerceToRange()
    {
        try
        {
            return RangeValue.fromSingleValue(this);
        }
        catch (IllegalArgumentException ex)
        {
            return null;
        }
    }

    public static FormulaValue coerceToArray(FormulaValue value)
    {
        if (value == null)
        {
            return null;
        }
        return value.coerceToArray();
    }

    /**
     * Wraps this value through ArrayValue.fromSingleValue. Unlike coerceToRange, it catches no
     * exception.
     */
    public FormulaValue coerceToArray()
    {
        return ArrayValue.fromSingleValue(this);
    }

    public static FormulaValue coerceToRangeArray(FormulaValue value)
    {
        if (value == null)
        {
            return null;
        }
        return value.coerceToRangeArray();
    }

    /**
     * Range first, then array, so the result is an array whose element is a range. If the range
     * step fails, null is returned before the array step runs.
     */
    public FormulaValue coerceToRangeArray()
    {
        FormulaValue rangeValue = coerceToRange();
        if (rangeValue == null)
        {
            return null;
        }
        return rangeValue.coerceToArray();
    }

    /**
     * When the type already matches, the same instance comes back with no conversion or copy.
     */
    public static FormulaValue coerce(FormulaValue value, FormulaValueType toType)
    {
        if (value == null)
        {
            return null;
        }
        FormulaValueType selfType = value.getFormulaValueType();
        if (selfType == toType)
        {
            return value;
        }
        FormulaValue dstVal;
        // Dispatches on the target's base code, matching FormulaValueType's constants: 6 number, 7
        // currency, 8 bool, 11 string, 9 date, 10 time, 15 dateTime.
        switch (toType.getBaseFormulaValueType().value())
        {
            case 6:
                dstVal = value.coerceToNumber();
                break;
            case 7:
                dstVal = value.coerceToCurrency();
                break;
            case 8:
                dstVal = value.coerceToBoolean();
                break;
            case 11:
                dstVal = value.coerceToString();
                break;
            case 9:
                dstVal = value.coerceToDate();
                break;
            case 10:
                dstVal = value.coerceToTime();
                break;
            case 15:
                dstVal = value.coerceToDateTime();
                break;
            // Any other base code fails the assertion and yields null.
            default:
                CrystalAssert.assertTrue(false);
                return null;
        }
        if (dstVal == null)
        {
            return null;
        }
        // Range wrapping must come before array wrapping. For numberRangeArray (12294), the number
        // is first made a range, and that range is then put into an array, giving an array of
        // ranges.
        if (toType.isRange())
        {
            dstVal = dstVal.coerceToRange();
            if (dstVal == null)
            {
                return null;
            }
        }
        if (toType.isArray())
        {
            dstVal = dstVal.coerceToArray();
            if (dstVal == null)
            {
                return null;
            }
        }
        // If the wrapped result's type is not identical to the target, null is returned instead of
        // a value of a different type.
        if (dstVal.getFormulaValueType() == toType)
        {
            return dstVal;
        }
        return null;
    }

    /**
     * Returns one shared zero value per type, built once and cached in zeroValues under the class
     * lock.
     */
    public static synchronized FormulaValue makeZeroValue(FormulaValueType type)
    {
        // Uses containsKey rather than a null check on get, because date, time and date-time types
        // cache null as their zero, and that null must not cause a rebuild on every call.
        if (zeroValues.containsKey(type))
        {
            return (FormulaValue) zeroValues.get(type);
        }
        FormulaValue zeroValue;
        if (type.isArray())
        {
            // An array type gets an empty array typed by its element type; for example,
            // numberRangeArray yields an empty array with numberRange elements.
            zeroValue = ArrayValue.fromArray(EMPTY_ARRAY, type.getNonArrayFormulaValueType());
        }
        else
        {
            switch (type.getBaseFormulaValueType().value())
            {
                case 6:
                    zeroValue = NumberValue.zero;
                    break;
                case 7:
                    zeroValue = CurrencyValue.zero;
                    break;
                case 8:
                    zeroValue = BooleanValue.FALSE;
                    break;
                case 9:
                case 10:
                case 15:
                    zeroValue = null;
                    break;
                case 11:
                    zeroValue = StringValue.empty;
                    break;
                // A base not among the seven listed throws, and nothing is cached for that type.
                default:
                    throw new IndexOutOfBoundsException();
            }
            // coerceToRange passes null through, so dateRange, timeRange and dateTimeRange also
            // cache null.
            if (type.isRange())
            {
                zeroValue = coerceToRange(zeroValue);
            }
        }
        zeroValues.put(type, zeroValue);
        return zeroValue;
    }

    /**
     * A raw map keyed by FormulaValueType. That class defines no equals or hashCode, so keys match
     * by identity, and lookups hit because fromInt hands back the shared constants.
     */
    private static Map zeroValues = new HashMap();
    private static final FormulaValue[] EMPTY_ARRAY = new FormulaValue[0];
    /**
     * Filled on demand by getFormulaValueType and null until then.
     */
    private FormulaValueType m_formulaValueType = null;

    /**
     * Rejects a null or empty list and any element implementing IHierarchical, so an ancestor list
     * holds only flat values. The result is an unmodifiable view over the caller's list, so later
     * changes to that list still show through it.
     */
    static List<FormulaValue> validateAncestors(List<FormulaValue> ancestors)
    {
        if (ancestors == null || ancestors.isEmpty())
        {
            throw new IllegalArgumentException("Ancestors cannot be null or empty");
        }
        Iterator li = ancestors.iterator();
        while (li.hasNext())
        {
            Object ancestor = li.next();
            if (ancestor instanceof IHierarchical)
            {
                throw new IllegalArgumentException("An Ancestor cannot be hierararchical");
            }
        }
        return Collections.unmodifiableList(ancestors);
    }

    /**
     * The checks run in order: a type that is both array and range goes to ArrayValue, and ranges
     * are handled before the numeric check.
     */
    public static FormulaValue Load(ValueType type, ExtendedDataInput inputStream) throws IOException
    {
        if (type.isArray())
        {
            return ArrayValue.Load(type, inputStream);
        }
        if (type.isRange())
        {
            return RangeValue.Load(type, inputStream);
        }
        if (type.isNumericOrFloating())
        {
            return NumberValue.Load(type, inputStream);
        }
        FormulaValue retval = null;
        switch (type.getCode())
        {
            // Codes 13 and 11 are both read as StringValue.
            case 13:
                retval = StringValue.Load(inputStream);
                break;
            case 7:
                retval = CurrencyValue.Load(inputStream);
                break;
            case 8:
                retval = BooleanValue.Load(inputStream);
                break;
            case 9:
                retval = DateValue.Load(inputStream);
                break;
            case 10:
                retval = TimeValue.Load(inputStream);
                break;
            case 11:
                retval = StringValue.Load(inputStream);
                break;
            case 15:
                retval = DateTimeValue.Load(inputStream);
                break;
            case 26:
                retval = MemberValue.load(inputStream);
                break;
            // Any other code throws IllegalArgumentException before anything is read.
            default:
                throw new IllegalArgumentException();
        }
        return retval;
    }

    /**
     * Archive counterpart of Load, with the same dispatch order and codes, so the two must be
     * changed together when a value kind is added.
     */
    public static FormulaValue LoadFromArchive(ValueType type, IInputArchive inputArchive) throws ArchiveException
    {
        if (type.isArray())
        {
            return ArrayValue.LoadFromArchive(type, inputArchive);
        }
        if (type.isRange())
        {
            return RangeValue.LoadFromArchive(type, inputArchive);
        }
        if (type.isNumericOrFloating())
        {
            return NumberValue.LoadFromArchive(type, inputArchive);
        }
        FormulaValue retval = null;
        switch (type.getCode())
        {
            case 13:
                retval = StringValue.LoadFromArchive(inputArchive);
                break;
            case 7:
                retval = CurrencyValue.LoadFromArchive(inputArchive);
                break;
            case 8:
                retval = BooleanValue.LoadFromArchive(inputArchive);
                break;
            case 9:
                retval = DateValue.LoadFromArchive(inputArchive);
                break;
            case 10:
                retval = TimeValue.LoadFromArchive(inputArchive);
                break;
            case 11:
                retval = StringValue.LoadFromArchive(inputArchive);
                break;
            case 15:
                retval = DateTimeValue.LoadFromArchive(inputArchive);
                break;
            case 26:
                retval = MemberValue.loadFromArchive(inputArchive);
                break;
            default:
                throw new IllegalArgumentException();
        }
        return retval;
    }

    /**
     * Implemented by values that have a parent and an ancestor list. validateAncestors refuses
     * such values as ancestors.
     */
    public static interface IHierarchical
    {
        public FormulaValue getParent();

        public List<FormulaValue> getAncestors();
    }
}
