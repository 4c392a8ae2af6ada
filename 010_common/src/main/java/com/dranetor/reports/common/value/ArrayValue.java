/*
 * Holds an array of formula values that all share one element type, built only through static
 * factories that copy or convert the caller's input and route it through createArray. createArray
 * returns a cached empty array for empty input of a listed element type and otherwise calls the
 * constructor. The constructor checks that every non-null element has the element type and, in
 * mixed-range mode, first wraps single values into ranges. Null elements are allowed throughout
 * and are carried through coercion, comparison and hashing. The coercion methods build new arrays
 * by coercing each element, returning this when no change is needed.
 */
package com.dranetor.reports.common.value;

public final class ArrayValue extends FormulaValue
{
    /**
     * Each non-empty array reaching the constructor is a fresh copy (a clone, a list copy, a
     * one-element array or a coercion result), which the constructor may change in place. Empty
     * ones may be the shared EMPTY_VALUES, which has no slots to write.
     */
    private final FormulaValue[] values;
    /**
     * Derived once in the constructor from the element type and returned by getValueType.
     */
    private final ValueType valueType;

    /**
     * Shared by all empty results; having no slots, it is never written.
     */
    private static final FormulaValue[] EMPTY_VALUES = new FormulaValue[]{};

    // Cached empty arrays:

    public static final ArrayValue emptyNumberArray     = new ArrayValue(EMPTY_VALUES, FormulaValueType.number, false);
    /**
     * Along with the number entry above, there is one shared instance per element type;
     * createArray returns these for empty input instead of allocating.
     */
    public static final ArrayValue emptyCurrencyArray   = new ArrayValue(EMPTY_VALUES, FormulaValueType.currency, false);
    public static final ArrayValue emptyBooleanArray    = new ArrayValue(EMPTY_VALUES, FormulaValueType.bool, false);
    public static final ArrayValue emptyDateArray       = new ArrayValue(EMPTY_VALUES, FormulaValueType.date, false);
    public static final ArrayValue emptyTimeArray       = new ArrayValue(EMPTY_VALUES, FormulaValueType.time, false);
    public static final ArrayValue emptyDateTimeArray   = new ArrayValue(EMPTY_VALUES, FormulaValueType.dateTime, false);
    public static final ArrayValue emptyStringArray     = new ArrayValue(EMPTY_VALUES, FormulaValueType.string, false);

    public static final ArrayValue emptyNumberRangeArray     = new ArrayValue(EMPTY_VALUES, FormulaValueType.numberRange, false);
    public static final ArrayValue emptyCurrencyRangeArray   = new ArrayValue(EMPTY_VALUES, FormulaValueType.currencyRange, false);
    public static final ArrayValue emptyDateRangeArray       = new ArrayValue(EMPTY_VALUES, FormulaValueType.dateRange, false);
    public static final ArrayValue emptyTimeRangeArray       = new ArrayValue(EMPTY_VALUES, FormulaValueType.timeRange, false);
    public static final ArrayValue emptyDateTimeRangeArray   = new ArrayValue(EMPTY_VALUES, FormulaValueType.dateTimeRange, false);
    public static final ArrayValue emptyStringRangeArray     = new ArrayValue(EMPTY_VALUES, FormulaValueType.stringRange, false);

    /**
     * Callers reach this only through createArray. Array element types are rejected first. In
     * mixed-range mode a non-range type is then switched to its range type, and booleans have
     * none. Non-empty input is then checked element by element.
     */
    private ArrayValue(FormulaValue[] values, FormulaValueType elementType, boolean allowMixedRanges)
    {
        this.values = values;

        if (elementType.isArray())
            throw new IllegalArgumentException("Arrays are not permitted in an ArrayValue.");

        if (allowMixedRanges && !elementType.isRange()) {
            if (elementType == FormulaValueType.bool)
                throw new IllegalArgumentException("There are no boolean range values");
            elementType = elementType.getRangeFormulaValueType(); 
        }

        // Empty arrays skip the unknown-type and element checks, so an empty array can carry any
        // non-array element type.
        if (values.length > 0) {
            if (elementType.getBaseFormulaValueType() == FormulaValueType.unknown) {
                throw new IllegalArgumentException("An array value cannot be of unknown type");
            }
            ValueType elementValueType = elementType.toValueType();
            for (int i=0; i < values.length; i++) {
                if (values[i] == null)
                    continue;      // So that arrays can contain nulls
                ValueType curValueType = values[i].getValueType();
                // In mixed-range mode a single value is wrapped into a range, written back into
                // the owned array, and checked as a range. For example, with x a single number and
                // r a number range, [x, r] becomes [RangeValue.fromSingleValue(x), r].
                if (allowMixedRanges && !curValueType.isRange()) {
                    values[i] = RangeValue.fromSingleValue(values[i]);
                    curValueType = values[i].getValueType();
                }
                // ValueTypes are compared by reference, so a differing type, such as a currency
                // element in a number array, rejects the whole array.
                if (curValueType != elementValueType) {
                    throw new IllegalArgumentException("All Values must have the same ValueType.");
                }
            }
        }
        this.valueType = elementType.toValueType().toArrayValueType();
    }

    private static ArrayValue createArray(FormulaValue[] values, FormulaValueType elementType, boolean mixedRanges)
    {
        // A null input yields null rather than an exception, so fromArray(null) and fromList(null)
        // return null.
        if (values == null)
            return null;

        if (values.length == 0) {
            // Mirrors the constructor's switch to the range form, so an empty mixed-range request
            // with element type number gets that type's range form before the lookup.
            if (mixedRanges) {
                if (elementType == FormulaValueType.bool)
                    throw new IllegalArgumentException("There are no boolean range values");
                elementType = elementType.getRangeFormulaValueType();
            }
            // Looks up the cached empty array for the element type; a type with no case here falls
            // through and gets a new empty instance from the constructor.
            switch (elementType.value()) {
                case 6:
                    return emptyNumberArray;
                case 7:
                    return emptyCurrencyArray;
                case 8:
                    return emptyBooleanArray;
                case 9:
                    return emptyDateArray;
                case 10:
                    return emptyTimeArray;
                case 11:
                    return emptyStringArray;
                case 15:
                    return emptyDateTimeArray;
                case 4102:
                    return emptyNumberRangeArray;
                case 4103:
                    return emptyCurrencyRangeArray;
                case 4105:
                    return emptyDateRangeArray;
                case 4106:
                    return emptyTimeRangeArray;
                case 4107:
                    return emptyStringRangeArray;
                case 4111:
                    return emptyDateTimeRangeArray;
            }
        }

        return new ArrayValue(values, elementType, mixedRanges);
    }

    // ---- Factory Methods - should be the only interface to the constructor. ----

    static private FormulaValue[] copyValues(FormulaValue[] values)
    {
        // Clones so the instance never shares the caller's array; an empty array is returned as
        // is, since nothing can be written into it.
        if (values == null)
            return null;
        if (values.length == 0)
            return values;
        return (FormulaValue[])values.clone();
    }

    static private FormulaValue[] toValueArray(java.util.List valueList)
    {
        if (valueList == null)
            return null;
        // Builds a new array from the list, keeping nulls; a non-FormulaValue element throws
        // IllegalArgumentException, and an empty list maps to EMPTY_VALUES.
        int size = valueList.size();
        if (size == 0)
            return EMPTY_VALUES;
        FormulaValue[] valueArray = new FormulaValue[size];
        for (int i=0; i < size; i++) {
            Object valueObj = valueList.get(i);
            if (valueObj != null && !(valueObj instanceof FormulaValue))
                throw new IllegalArgumentException("All values in the list must be 'FormulaValue' objects.");
            valueArray[i] = (FormulaValue)valueObj;
        }
        return valueArray;
    }

    static private FormulaValueType inferFormulaValueType(FormulaValue[] values)
    {
        // The first non-null element decides the type, and later elements are checked by the
        // constructor instead. A null array, or one holding only nulls, gives unknown.
        FormulaValueType array = FormulaValueType.unknown;
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null)
                    return values[i].getFormulaValueType();
            }
        } else
            return array;
        return array;
    }

    public static ArrayValue fromArray(FormulaValue[] values)
    {
        // Infers the type from the original array and builds from its clone, so later changes to
        // the caller's array do not reach the result.
        return createArray(copyValues(values), inferFormulaValueType(values), false);
    }

    public static ArrayValue fromArray(FormulaValue[] values, FormulaValueType elementType)
    {
        return createArray(copyValues(values), elementType, false);
    }

    public static ArrayValue fromMixedRangeArray(FormulaValue[] values)
    {
        // Example: for [n, r], with n a single number and r a number range, number is inferred
        // from n; mixed mode then switches to the range type and wraps n.
        return createArray(copyValues(values), inferFormulaValueType(values), true);
    }

    public static ArrayValue fromMixedRangeArray(FormulaValue[] values, FormulaValueType elementType)
    {
        return createArray(copyValues(values), elementType, true);
    }

    public static ArrayValue fromSingleValue(FormulaValue value)
    {
        // A null value throws NullPointerException here, unlike the array factories, which accept
        // null elements.
        return createArray(new FormulaValue[]{value}, value.getFormulaValueType(), false);
    }

    public static ArrayValue fromSingleValue(FormulaValue value, FormulaValueType elementType)
    {
        return createArray(new FormulaValue[]{value}, elementType, false);
    }

    static private ArrayValue createFromList(java.util.List valueList, boolean mixedRanges)
    {
        FormulaValue[] values = toValueArray(valueList);
        return createArray(values, inferFormulaValueType(values), mixedRanges);
    }

    /**
    * Creates an array from a java.util.List of FormulaValue's.  The elementType is
    * inferred from the first non-null element of the List.  Non-range values are
    * not converted into ranges.
    * @param values the List to convert.
    */
    public static ArrayValue fromList(java.util.List values)
    {
        return createFromList(values, false);
    }

    static private ArrayValue createFromTypedList(java.util.List valueList,
                                               FormulaValueType elementType,
                                               boolean mixedRanges)
    {
        FormulaValue[] values = toValueArray(valueList);
        return createArray(values, elementType, mixedRanges);
    }

    /**
    * Creates an array of a specific elementType from a java.util.List of
    * FormulaValue's.  It is illegal to call this Factory Method with a null
    * elementType.  Non-range values are not converted into ranges.
    * @param values the List to convert.
    */
    public static ArrayValue fromList(java.util.List values, FormulaValueType elementType)
    {
        return createFromTypedList(values, elementType, false);
    }

    /**
    * Creates an array from a java.util.List of FormulaValue's.  The elementType is
    * inferred from the first non-null element of the List.  The list may contain a
    * mixture of single values and ranges.
    * @param values the List to convert.
    */
    public static ArrayValue fromMixedRangeList(java.util.List values)
    {
        return createFromList(values, true);
    }

    /**
    * Creates an array of a specific elementType from a java.util.List of
    * FormulaValue's.  It is illegal to call this Factory Method with a null
    * elementType.  The elementType may be a range valueType.  Any
    * non-range elements of the list will be converted into ranges before being
    * added to the array.
    * @param values the List to convert.
    */
    public static ArrayValue fromMixedRangeList(java.util.List values, FormulaValueType elementType)
    {
        return createFromTypedList(values, elementType, true);
    }

    public FormulaValue coerceToNumber()
    {
        return coerceTo(FormulaValueType.number);
    }

    public FormulaValue coerceToCurrency()
    {
        return coerceTo(FormulaValueType.currency);
    }

    public FormulaValue coerceToBoolean()
    {
        return coerceTo(FormulaValueType.bool);
    }

    public FormulaValue coerceToDate()
    {
        return coerceTo(FormulaValueType.date);
    }

    public FormulaValue coerceToTime()
    {
        return coerceTo(FormulaValueType.time);
    }

    public FormulaValue coerceToDateTime()
    {
        return coerceTo(FormulaValueType.dateTime);
    }

    public FormulaValue coerceToString()
    {
        return coerceTo(FormulaValueType.string);
    }

    private FormulaValue coerceTo(FormulaValueType desiredType)
    {
        FormulaValueType currentType = getFormulaValueType();
        if (currentType.getBaseFormulaValueType() == desiredType)
            return this;
        FormulaValueType desiredArrayType = desiredType;
        // A range array stays a range array: the target becomes the range form of the requested
        // type, so a date-range array coerced to string targets the string-range type.
        if (currentType.isRange())
            desiredArrayType = desiredArrayType.getRangeFormulaValueType();
        int N = getLength();
        // Empty arrays go straight to createArray, which returns the cached empty array when the
        // target type has one.
        if (N == 0) {
            return createArray(EMPTY_VALUES, desiredArrayType, false);
        }
        FormulaValue[] coercedValues = new FormulaValue[N];
        for (int i=0; i < N; i++) {
            if (get(i) != null) {
                coercedValues[i] = FormulaValue.coerce(get(i), desiredArrayType);
                // One element that cannot be coerced makes the whole result null rather than a
                // partly filled array; null elements stay null without a coercion attempt.
                if (coercedValues[i] == null) {
                    return null;
                }
            }
        }
        return createArray(coercedValues, desiredArrayType, false);
    }

    public FormulaValue coerceToRange()
    {
        // Arrays that are already ranges return themselves; otherwise the copy from getArray is
        // rebuilt in mixed mode, which wraps each single value into a range.
        if (getValueType().isRange())
            return this;
        return createArray(getArray(), getFormulaValueType().getNonArrayFormulaValueType(), true);
    }

    public FormulaValue coerceToArray()
    {
        return this;
    }

    // ---- Accessors ----

    public FormulaValue get(int index)
    {
        return values[index];
    }

    public int getLength()
    {
        return values.length;
    }

    public FormulaValue[] getArray()
    {
        // Returns a clone, so callers cannot change this instance's elements.
        return copyValues(values);
    }

    public java.util.List getList()
    {
        // Builds a new ArrayList on every call, so changes to it do not affect the array.
        java.util.List valueList = new java.util.ArrayList();
        for (int i=0; i < getLength(); i++) {
            valueList.add(get(i));
        }
        return valueList;
    }

    public ValueType getValueType()
    {
        return valueType;
    }

    public FormulaValueType getElementFormulaValueType()
    {
        return getFormulaValueType().getNonArrayFormulaValueType();
    }

    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        // Only another ArrayValue can be equal; elements are then compared pairwise in order, with
        // null matching only null.
        if (o == null || o.getClass() != getClass())
            return false;
        if (((ArrayValue)o).getLength() != getLength())
            return false;
        for (int i=0; i < getLength(); i++) {
            if (get(i) == null) {
                if (((ArrayValue)o).get(i) != null) {
                    return false;
                }
            } else {
                if (!get(i).equals(((ArrayValue)o).get(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    public int compareTo(Object o, java.util.Comparator c)
    {
        if (o == this)
            return 0;

        // A non-ArrayValue argument throws ClassCastException from this cast; different value
        // types throw it explicitly below.
        ArrayValue that = (ArrayValue) o;

        if (this.getValueType() != that.getValueType())
            throw new ClassCastException("Can't compare ArrayValues with different valueTypes");

        // shorter arrays sort before longer arrays
        int lengthComparison = ComparableValue.compareInts(this.getLength(), that.getLength());
        // For example, a length 2 against a length 3 is decided here, before any element is looked
        // at.
        if (lengthComparison != 0)
            return lengthComparison;

        // at this point we know the length of the arrays are the same so
        // start comparing elementwise
        for (int i=0; i < this.getLength(); i++) {

            // for empty elements, non-empty values sort greater than empty values
            int emptyComparison = ComparableValue.compareInts(this.get(i) == null ? 0 : 1,
                                                              that.get(i) == null ? 0 : 1);
            if (emptyComparison != 0)
                return emptyComparison;

            // if current element is not empty, perform element to element comparison
            if (this.get(i) != null || that.get(i) != null) {
                // The comparator is passed through to the element's own compareTo.
                int valueComparison = this.get(i).compareTo(that.get(i), c);
                if (valueComparison != 0)
                    return valueComparison;
            }
        }
        return 0;
    }

    public int hashCode()
    {
        // Combines element hashes in order, with nulls as 0, matching equals; a single element
        // with hash 5 gives 37 * 17 + 5 = 634.
        int hash = 17;
        for (int i = 0; i < getLength(); i++) {
            hash = 37 * hash + (get(i) == null ? 0 : get(i).hashCode());
        }
        return hash;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // Elements are separated by spaces inside 'a(' and ')', with null shown as 'null'; two
        // elements x and y give 'a(x y)'.
        sb.append("a(");
        for (int i=0; i < getLength(); i++) {
            if (i > 0)
                sb.append(" ");
            sb.append(get(i));
        }
        sb.append(")");
        return sb.toString();
    }

}
