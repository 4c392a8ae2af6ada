package com.dranetor.reports.common.value;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.ExtendedDataInput;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for every value a formula can produce. Each coerceToX method returns null when no
 * conversion exists, and subclasses override only the conversions they support.
 */
public abstract class FormulaValue
extends CrystalValue
{
    /**
     * Cached on first use, so every subclass must give a stable getValueType.
     */
    private FormulaValueType formulaValueType = null;

    private static Map<FormulaValueType,CrystalValue> zeroValues = new HashMap<FormulaValueType,CrystalValue>();
    static private final FormulaValue[] emptyArray = new FormulaValue[0];

    /**
     * This is a transient field and should not be archived.
     */
    public final FormulaValueType getFormulaValueType()
    {
        if (formulaValueType == null)
            formulaValueType = FormulaValueType.fromValueType(getValueType());
        return formulaValueType;
    }

    /**
     * The static coerce helpers pass null through unchanged and otherwise dispatch to the instance
     * method.
     */
    public static FormulaValue coerceToNumber(FormulaValue value)
    {
        if (value == null) return null;
        return value.coerceToNumber();
    }

    public FormulaValue coerceToNumber()
    {
        return null;
    }

    public static FormulaValue coerceToCurrency(FormulaValue value)
    {
        if (value == null) return null;
        return value.coerceToCurrency();
    }

    public FormulaValue coerceToCurrency()
    {
        return null;
    }

    public static FormulaValue coerceToBoolean(FormulaValue value)
    {
        if (value == null) return null;
        return value.coerceToBoolean();
    }

    public FormulaValue coerceToBoolean()
    {
        return null;
    }

    public static FormulaValue coerceToDate(FormulaValue value)
    {
        if (value == null) return null;
        return value.coerceToDate();
    }

    public FormulaValue coerceToDate()
    {
        return null;
    }

    public static FormulaValue coerceToTime(FormulaValue value)
    {
        if (value == null) return null;
        return value.coerceToTime();
    }

    /**
     * Picks the reader from the stored value type code. Every code accepted here needs a matching
     * case in LoadFromArchive, or one storage path will load a value the other rejects.
     */
    public static FormulaValue Load(ValueType vt, ExtendedDataInput edi) throws IOException
    {
        FormulaValue fv = null;

        switch (vt.value())
        {
            case 8:
                fv = BooleanValue.Load(edi);
                break;

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 16:
            case 17:
                fv = NumberValue.Load(vt, edi);
                break;

            case 7:
                fv = CurrencyValue.Load(edi);
                break;

            case 11:
            case 13:
                fv = StringValue.Load(edi);
                break;

            case 4102:
            case 4103:
            case 4105:
            case 4106:
            case 4107:
            case 4111:
                fv = RangeValue.Load(vt, edi);
                break;

            case 8198:
            case 8199:
            case 8200:
            case 8201:
            case 8202:
            case 8203:
            case 8207:
            case 12294:
            case 12295:
            case 12297:
            case 12298:
            case 12299:
            case 12303:
                fv = ArrayValue.Load(vt, edi);
                break;

            case 9:
                fv = DateValue.Load(edi);
                break;

            case 10:
                fv = TimeValue.Load(edi);
                break;

            case 15:
                fv = DateTimeValue.Load(edi);
                break;
            case 26:
                fv = MemberValue.Load(edi);
                break;

            default:
                // An unknown type code throws rather than returning null, so callers never receive
                // an unread value.
                throw new IllegalArgumentException();
        }

        return fv;
    }

    /**
     * Archive counterpart of Load. Its case list must be kept identical to Load.
     */
    public static FormulaValue LoadFromArchive(ValueType vt, IInputArchive ia) throws ArchiveException
    {
        FormulaValue fv = null;

        switch (vt.value())
        {
            case 8:
                fv = BooleanValue.LoadFromArchive(ia);
                break;

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 16:
            case 17:
                fv = NumberValue.LoadFromArchive(vt, ia);
                break;

            case 7:
                fv = CurrencyValue.LoadFromArchive(ia);
                break;

            case 11:
            case 13:
                fv = StringValue.LoadFromArchive(ia);
                break;

            case 4102:
            case 4103:
            case 4105:
            case 4106:
            case 4107:
            case 4111:
                fv = RangeValue.LoadFromArchive(vt, ia);
                break;

            case 8198:
            case 8199:
            case 8200:
            case 8201:
            case 8202:
            case 8203:
            case 8207:
            case 12294:
            case 12295:
            case 12297:
            case 12298:
            case 12299:
            case 12303:
                fv = ArrayValue.LoadFromArchive(vt, ia);
                break;

            case 9:
                fv = DateValue.LoadFromArchive(ia);
                break;

            case 10:
                fv = TimeValue.LoadFromArchive(ia);
                break;

            case 15:
                fv = DateTimeValue.LoadFromArchive(ia);
                break;
            case 26:
                fv = MemberValue.LoadFromArchive(ia);
                break;

            default:
                throw new IllegalArgumentException();
        }

        return fv;
    }

    public FormulaValue coerceToTime()
    {
        return null;
    }

    public static FormulaValue coerceToDateTime(FormulaValue value)
    {
        if (value == null) return null;
        return value.coerceToDateTime();
    }

    public FormulaValue coerceToDateTime()
    {
        return null;
    }

    public static FormulaValue coerceToString(FormulaValue value)
    {
        if (value == null) return null;
        return value.coerceToString();
    }

    public FormulaValue coerceToString()
    {
        return null;
    }

    public static FormulaValue coerceToRange(FormulaValue value)
    {
        if (value == null) return null;
        return value.coerceToRange();
    }

    /**
     * Any single value is offered to RangeValue; a rejected value becomes null instead of letting
     * the exception escape.
     */
    public FormulaValue coerceToRange()
    {
        try {
            return RangeValue.fromSingleValue(this);
        }
        catch (IllegalArgumentException iae)
        {
            return null;
        }
    }

    public static FormulaValue coerceToArray(FormulaValue value)
    {
        if (value == null) return null;
        return value.coerceToArray();
    }

    public FormulaValue coerceToArray()
    {
        return ArrayValue.fromSingleValue(this);
    }

    public static FormulaValue coerceToRangeArray(FormulaValue value)
    {
        if (value == null) return null;
        return value.coerceToRangeArray();
    }

    /**
     * Goes through the range first, so the array element is a range rather than the bare value.
     */
    public FormulaValue coerceToRangeArray()
    {
        FormulaValue range = coerceToRange();
        if (range == null) return null;
        return range.coerceToArray();
    }

    /**
     * Returns the same instance when the type already matches. Otherwise it converts to the base
     * type, then wraps as a range, then as an array, in that order, since a range array needs
     * range elements.
     */
    public static FormulaValue coerce(FormulaValue value, FormulaValueType formulaType)
    {
        if (value == null) return null;
        if (value.getFormulaValueType() == formulaType) return value;

        // First coerce to the base type
        FormulaValue newValue = null;
        // The base type is matched by its code. Only the seven scalar bases shown are supported,
        // and any other base asserts and gives null.
        switch (formulaType.getBaseFormulaValueType().value())
        {
            case 8:
                newValue = value.coerceToBoolean();
                break;

            case 6:
                newValue = value.coerceToNumber();
                break;

            case 7:
                newValue = value.coerceToCurrency();
                break;

            case 9:
                newValue = value.coerceToDate();
                break;

            case 10:
                newValue = value.coerceToTime();
                break;

            case 15:
                newValue = value.coerceToDateTime();
                break;

            case 11:
                newValue = value.coerceToString();
                break;

            default:
                CrystalAssert.ASSERT(false);
                return null;
        }
        if (newValue == null) return null;

        // Now coerce to any range or array types
        if (formulaType.isRange())
        {
            newValue = newValue.coerceToRange();
            if (newValue == null) return null;
        }
        if (formulaType.isArray())
        {
            newValue = newValue.coerceToArray();
            if (newValue == null) return null;
        }

        // Return the final result only if it has the desired type
        return newValue.getFormulaValueType() == formulaType ? newValue : null;
    }

    /**
     * Make a value of the specified type that is zero or empty. For the base
     * types we return the following:
     * <ul>
     *   <li>FALSE for boolean</li>
     *   <li>0 for number</li>
     *   <li>$0.00 for currency</li>
     *   <li>null for date, time, and datetime</li>
     *   <li>empty string for string</li>
     * </ul>
     * For a range type the base zero value is coerced to a range. For an
     * array type the result is an empty array of the element type.
     * Results are cached per type.
     * @param type the type of the desired value
     * @return the zero or empty value
     * @throws IndexOutOfBoundsException if the base type is not supported
     */
    public static synchronized FormulaValue makeZeroValue(FormulaValueType type)
    {
        // containsKey is tested instead of a null get, because date, time and datetime cache null
        // as their zero value. The map is a plain HashMap, guarded by the class lock.
        if (zeroValues.containsKey(type)) return (FormulaValue)zeroValues.get(type);

        FormulaValue fv;
        if (type.isArray())
            fv = ArrayValue.fromArray(emptyArray, type.getNonArrayFormulaValueType());
        else
        {
            switch (type.getBaseFormulaValueType().value())
            {
                case 8:
                    fv = BooleanValue.FALSE;
                    break;
                case 6:
                    fv = NumberValue.zero;
                    break;
                case 7:
                    fv = CurrencyValue.zero;
                    break;
                case 11:
                    fv = StringValue.empty;
                    break;
                case 9:
                case 10:
                case 15:
                    fv = null;
                    break;
                default:
                    throw new IndexOutOfBoundsException();
            }
            if (type.isRange())
                fv = coerceToRange(fv);
        }
        zeroValues.put(type, fv);

        return fv;
    }

    /**
     * Checks a value's ancestor list and returns it unmodifiable: it must hold at least one
     * ancestor, and no ancestor may itself be hierarchical.
     */
    static List<FormulaValue> getUnmodifableAncestors(List<FormulaValue> ancestors)
    {
        if (ancestors == null || ancestors.isEmpty())
            throw new IllegalArgumentException("Ancestors cannot be null or empty");
        for (FormulaValue ancestor : ancestors)
        {
            if (ancestor instanceof IHierarchical)
                throw new IllegalArgumentException("An ancestor cannot be hierarchical");
        }
        return Collections.unmodifiableList(ancestors);
    }

    /**
     * A value that carries the values of the levels above it, as hierarchical parameters give.
     */
    public static interface IHierarchical
    {
        /** The same value without its ancestors. */
        public FormulaValue getFlatValue();

        public List<FormulaValue> getAncestors();
    }

    /**
     * A string comparator that also tells member values how to order: by display values where
     * unique names differ, and by secondary id.
     */
    public static interface StringComparatorWithOptions extends Comparator<String>
    {
        public boolean isUsingDisplayValues();

        public boolean isUsingSecondaryID();
    }
}
