package com.dranetor.reports.common.value;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataInput;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * This class represents an {@link Value} of array type.
 * An array is an ordered collection of values of the same type.
 */
public final class ArrayValue extends FormulaValue {
    /**
     * The elements are never exposed directly. Factories pass in a copy or a freshly built array,
     * and getArray copies on the way out.
     */
    private final FormulaValue[] elements;
    private final ValueType valueType;
    
    private static final FormulaValue[] EMPTY_VALUES = new FormulaValue[0];

    public static final ArrayValue emptyNumberArray = new ArrayValue(EMPTY_VALUES, FormulaValueType.number, false);
    public static final ArrayValue emptyCurrencyArray = new ArrayValue(EMPTY_VALUES, FormulaValueType.currency, false);
    public static final ArrayValue emptyBooleanArray = new ArrayValue(EMPTY_VALUES, FormulaValueType.bool, false);
    public static final ArrayValue emptyDateArray = new ArrayValue(EMPTY_VALUES, FormulaValueType.date, false);
    public static final ArrayValue emptyTimeArray = new ArrayValue(EMPTY_VALUES, FormulaValueType.time, false);
    public static final ArrayValue emptyDateTimeArray = new ArrayValue(EMPTY_VALUES, FormulaValueType.dateTime, false);
    public static final ArrayValue emptyStringArray = new ArrayValue(EMPTY_VALUES, FormulaValueType.string, false);

    public static final ArrayValue emptyNumberRangeArray = new ArrayValue(EMPTY_VALUES, FormulaValueType.numberRange, false);
    public static final ArrayValue emptyCurrencyRangeArray = new ArrayValue(EMPTY_VALUES, FormulaValueType.currencyRange, false);
    public static final ArrayValue emptyDateRangeArray = new ArrayValue(EMPTY_VALUES, FormulaValueType.dateRange, false);
    public static final ArrayValue emptyTimeRangeArray = new ArrayValue(EMPTY_VALUES, FormulaValueType.timeRange, false);
    public static final ArrayValue emptyDateTimeRangeArray = new ArrayValue(EMPTY_VALUES, FormulaValueType.dateTimeRange, false);
    public static final ArrayValue emptyStringRangeArray = new ArrayValue(EMPTY_VALUES, FormulaValueType.stringRange, false);


    // Private Constructor
    /**
     * See static <code><i>fromX</i></code> methods for guidance.
     */
    private ArrayValue(FormulaValue[] values, FormulaValueType type, boolean valuesAreSingleValuesInARange) {
        // The array is stored before the checks, and range wrapping below replaces elements of it
        // in place. This is why every factory passes a private array.
        this.elements = values;

        if (type.isArray())
        {
            throw new IllegalArgumentException("Arrays are not permitted in an ArrayValue.");
        }

        // Mixed input with a single-value type is promoted to the range type, so the element check
        // below compares against range types.
        if (valuesAreSingleValuesInARange && !type.isRange())
        {
            if (type == FormulaValueType.bool)
            {
                throw new IllegalArgumentException("There are no boolean range values");
            }

            type = type.getRangeFormulaValueType();
        }

        if (this.elements.length > 0)
        {
            // The type must be known only when there are elements. An empty array of unknown type
            // is accepted.
            if (type.getBaseFormulaValueType() == FormulaValueType.unknown)
            {
                throw new IllegalArgumentException("An array value cannot be of unknown type");
            }

            ValueType valueType = type.toValueType();

            for (int i = 0; i < this.elements.length; i++)
            {
                // Null elements are allowed anywhere and skip the type check.
                if (this.elements[i] != null)
                {
                    ValueType elementValueType = this.elements[i].getValueType();

                    // Single values are wrapped as ranges before the type comparison, so in a
                    // mixed array plain values and ranges of the same base type can sit together.
                    if (valuesAreSingleValuesInARange && !elementValueType.isRange())
                    {
                        this.elements[i] = RangeValue.fromSingleValue(this.elements[i]);
                        elementValueType = this.elements[i].getValueType();
                    }

                    if (elementValueType != valueType)
                    {
                        throw new IllegalArgumentException("All Values must have the same ValueType.");
                    }
                }
            }
        }

        // The stored type is always an array type, built from the type after any range promotion.
        this.valueType = type.toValueType().getArrayValueType();
    }


    // Factory helpers
    private static ArrayValue create(FormulaValue[] values, FormulaValueType type, boolean valuesAreSingleValuesInARange) {
        // A null input gives a null result, which every public factory passes through to its
        // caller.
        if (values == null)
        {
            return null;
        }

        if (values.length == 0)
        {
            // Empty mixed input is promoted to the range type here, as the constructor would do,
            // so that the shared empty range instances are found.
            if (valuesAreSingleValuesInARange)
            {
                if (type == FormulaValueType.bool)
                {
                    throw new IllegalArgumentException("There are no boolean range values");
                }

                type = type.getRangeFormulaValueType();
            }

            // Shared empty arrays, keyed by the FormulaValueType value
            switch (type.value())
            {
                case 6    : return emptyNumberArray;
                case 7    : return emptyCurrencyArray;
                case 8    : return emptyBooleanArray;
                case 9    : return emptyDateArray;
                case 10   : return emptyTimeArray;
                case 11   : return emptyStringArray;
                case 15   : return emptyDateTimeArray;
                case 4102 : return emptyNumberRangeArray;
                case 4103 : return emptyCurrencyRangeArray;
                case 4105 : return emptyDateRangeArray;
                case 4106 : return emptyTimeRangeArray;
                case 4107 : return emptyStringRangeArray;
                case 4111 : return emptyDateTimeRangeArray;
            }
        }

        return new ArrayValue(values, type, valuesAreSingleValuesInARange);
    }

    private static FormulaValue[] copyValues(FormulaValue[] unsafeValues) {
        if (unsafeValues == null)
        {
            return null;
        }

        if (unsafeValues.length == 0)
        {
            // The empty array is shared rather than copied, since it has no elements that could be
            // replaced.
            return unsafeValues;    // Doesn't need copying -- it's immutable anyway...
        }

        // The clone is shallow. The elements themselves are shared, and only the array slots are
        // private.
        return unsafeValues.clone();
    }

    private static FormulaValue[] toValueArray(List list) {
        if (list == null)
        {
            return null;
        }

        int count = list.size();
        if (count == 0)
        {
            return EMPTY_VALUES;
        }

        FormulaValue[] result = new FormulaValue[count];

        for (int i = 0; i < count; i++)
        {
            Object uncastObject = list.get(i);

            // Nulls are kept as null elements. Any object that is not a FormulaValue rejects the
            // whole list.
            if ( (uncastObject != null) && !(uncastObject instanceof FormulaValue))
            {
                throw new IllegalArgumentException("All values in the list must be 'FormulaValue' objects.");
            }

            result[i] = (FormulaValue)uncastObject;
        }

        return result;
    }

    /**
     * The type comes from the first non-null element. An all-null or empty input gives unknown,
     * which the constructor rejects only when there are elements.
     */
    private static FormulaValueType typeOfValues(FormulaValue[] values) {
        FormulaValueType type = FormulaValueType.unknown;

        if (values != null)
        {
            for (int i = 0; i < values.length; i++)
            {
                if (values[i] != null)
                {
                    return values[i].getFormulaValueType();
                }
            }
        }

        return type;
    }


    // Static methods for instantiation
    /**
     * Returns an <code>ArrayValue</code> holding a copy of the contents of the specified
     * array of <code>Value</code>s.
     * <br> Its type is taken from the first non-null element of the array.
     * @param  data  The array of <code>Value</code>s.
     * @return The <code>ArrayValue</code> instance, or <code>null</code> if <code>data</code>
     * is <code>null</code>.
     */
    public static ArrayValue fromArray(FormulaValue[] data) {
        // The type is taken from the caller's array before copying. Since the copy holds the same
        // elements, the result is the same.
        return create(copyValues(data), typeOfValues(data), false);
    }

    /**
     * Returns an <code>ArrayValue</code> holding a copy of the contents of the specified
     * array of <code>Value</code>s.
     * @param  data  The array of <code>Value</code>s.
     * @param  type  The {@link FormulaValueType} of the elements. All non-null elements
     * must be of this type, otherwise an <code>IllegalArgumentException</code> is thrown.
     * @return The <code>ArrayValue</code> instance, or <code>null</code> if <code>data</code>
     * is <code>null</code>.
     */
    public static ArrayValue fromArray(FormulaValue[] data, FormulaValueType type) {
        return create(copyValues(data), type, false);
    }

    /**
     * Returns a range <code>ArrayValue</code> holding a copy of the contents of the specified
     * array of <code>Value</code>s, which may be ranges or single values.
     * <br> The single values are wrapped up as range values.
     * Its type is taken from the first non-null element of the array.
     * @param  data  The array of <code>Value</code>s.
     * @return The <code>ArrayValue</code> instance, or <code>null</code> if <code>data</code>
     * is <code>null</code>.
     */
    public static ArrayValue fromMixedRangeArray(FormulaValue[] data) {
        return create(copyValues(data), typeOfValues(data), true);
    }

    /**
     * Returns a range <code>ArrayValue</code> holding a copy of the contents of the specified
     * array of <code>Value</code>s, which may be ranges or single values.
     * <br> The single values are wrapped up as range values.
     * @param  data  The array of <code>Value</code>s.
     * @param  type  The {@link FormulaValueType} of the elements; a non-range type is turned
     * into its range type. Boolean types are rejected with an
     * <code>IllegalArgumentException</code>.
     * @return The <code>ArrayValue</code> instance, or <code>null</code> if <code>data</code>
     * is <code>null</code>.
     */
    public static ArrayValue fromMixedRangeArray(FormulaValue[] data, FormulaValueType type) {
        return create(copyValues(data), type, true);
    }

    /**
     * Returns an <code>ArrayValue</code> that has exactly one element, the
     * <code>Value</code> passed in. Its type is taken from that value.
     * @param  value  The <code>Value</code> to set as the single element in this
     * <code>ArrayValue</code>.
     * @return The new <code>ArrayValue</code> instance.
     */
    public static ArrayValue fromSingleValue(FormulaValue value) {
        // The value must not be null, because its type is read before the array is built.
        return create(new FormulaValue[]{value}, value.getFormulaValueType(), false);
    }

    /**
     * Returns an <code>ArrayValue</code> that has exactly one element, the
     * <code>Value</code> passed in.
     * @param  value  The <code>Value</code> to set as the single element in this
     * <code>ArrayValue</code>.
     * @param  type  The {@link FormulaValueType} of the element.
     * @return The new <code>ArrayValue</code> instance.
     */
    public static ArrayValue fromSingleValue(FormulaValue value, FormulaValueType type) {
        return create(new FormulaValue[]{value}, type, false);
    }

    private static ArrayValue createFromList(List list, boolean valuesAreSingleValuesInRange) {
        FormulaValue[] elements = toValueArray(list);
        // The list becomes a new array here, so no extra copy is needed before create may wrap
        // elements in place.
        return create(elements, typeOfValues(elements), valuesAreSingleValuesInRange);
    }

    /**
     * Returns an <code>ArrayValue</code> holding the contents of the specified
     * <code>List</code> of <code>Value</code>s.
     * <br> Its type is taken from the first non-null element of the <code>List</code>.
     * @param  list  The <code>List</code> of <code>Value</code>s.
     * @return The <code>ArrayValue</code> instance, or <code>null</code> if <code>list</code>
     * is <code>null</code>.
     */
    public static ArrayValue fromList(List list) {
        return createFromList(list, false);
    }

    private static ArrayValue createFromList(List list, FormulaValueType type, boolean valuesAreSingleValuesInRange) {
        return create(toValueArray(list), type, valuesAreSingleValuesInRange);
    }

    /**
     * Returns an <code>ArrayValue</code> holding the contents of the specified
     * <code>List</code> of <code>Value</code>s.
     * @param  list  The <code>List</code> of <code>Value</code>s.
     * @param  type  The {@link FormulaValueType} of the elements. All non-null elements
     * must be of this type, otherwise an <code>IllegalArgumentException</code> is thrown.
     * @return The <code>ArrayValue</code> instance, or <code>null</code> if <code>list</code>
     * is <code>null</code>.
     */
    public static ArrayValue fromList(List list, FormulaValueType type) {
        return createFromList(list, type, false);
    }

    /**
     * Returns a range <code>ArrayValue</code> holding the contents of the specified
     * <code>List</code> of <code>Value</code>s, which may be ranges or single values.
     * <br> The single values are wrapped up as range values.
     * Its type is taken from the first non-null element of the <code>List</code>.
     * @param  list  The <code>List</code> of <code>Value</code>s.
     * @return The <code>ArrayValue</code> instance, or <code>null</code> if <code>list</code>
     * is <code>null</code>.
     */
    public static ArrayValue fromMixedRangeList(List list) {
        return createFromList(list, true);
    }

    /**
     * Returns a range <code>ArrayValue</code> holding the contents of the specified
     * <code>List</code> of <code>Value</code>s, which may be ranges or single values.
     * <br> The single values are wrapped up as range values.
     * @param  list  The <code>List</code> of <code>Value</code>s.
     * @param  type  The {@link FormulaValueType} of the elements; a non-range type is turned
     * into its range type. Boolean types are rejected with an
     * <code>IllegalArgumentException</code>.
     * @return The <code>ArrayValue</code> instance, or <code>null</code> if <code>list</code>
     * is <code>null</code>.
     */
    public static ArrayValue fromMixedRangeList(List list, FormulaValueType type) {
        return createFromList(list, type, true);
    }


    // Type conversions
    /**
     * Returns this array with each element coerced to a number (or number range) value.
     * @return The coerced <code>ArrayValue</code>, or <code>null</code> if an element
     * cannot be coerced.
     */
    public FormulaValue coerceToNumber() {
        return coerceTo(FormulaValueType.number);
    }

    /**
     * Returns this array with each element coerced to a currency (or currency range) value.
     * @return The coerced <code>ArrayValue</code>, or <code>null</code> if an element
     * cannot be coerced.
     */
    public FormulaValue coerceToCurrency() {
        return coerceTo(FormulaValueType.currency);
    }

    /**
     * Returns this array with each element coerced to a boolean value.
     * @return The coerced <code>ArrayValue</code>, or <code>null</code> if an element
     * cannot be coerced.
     */
    public FormulaValue coerceToBoolean() {
        return coerceTo(FormulaValueType.bool);
    }

    /**
     * Returns this array with each element coerced to a date (or date range) value.
     * @return The coerced <code>ArrayValue</code>, or <code>null</code> if an element
     * cannot be coerced.
     */
    public FormulaValue coerceToDate() {
        return coerceTo(FormulaValueType.date);
    }

    /**
     * Returns this array with each element coerced to a time (or time range) value.
     * @return The coerced <code>ArrayValue</code>, or <code>null</code> if an element
     * cannot be coerced.
     */
    public FormulaValue coerceToTime() {
        return coerceTo(FormulaValueType.time);
    }

    /**
     * Returns this array with each element coerced to a date-time (or date-time range) value.
     * @return The coerced <code>ArrayValue</code>, or <code>null</code> if an element
     * cannot be coerced.
     */
    public FormulaValue coerceToDateTime() {
        return coerceTo(FormulaValueType.dateTime);
    }

    /**
     * Returns this array with each element coerced to a string (or string range) value.
     * @return The coerced <code>ArrayValue</code>, or <code>null</code> if an element
     * cannot be coerced.
     */
    public FormulaValue coerceToString() {
        return coerceTo(FormulaValueType.string);
    }

    private FormulaValue coerceTo(FormulaValueType newBaseType) {
        FormulaValueType oldType = getFormulaValueType();

        // If the base type already matches, the same instance is returned and no element is
        // coerced.
        if (oldType.getBaseFormulaValueType() == newBaseType)
        {
            return this;
        }

        FormulaValueType newType = newBaseType;
        // A range array stays a range array after coercion. For example, a number range array
        // coerced to string becomes a string range array.
        if (oldType.isRange())
        {
            newType = newType.getRangeFormulaValueType();
        }

        int count = getLength();

        if (count == 0)
        {
            return create(EMPTY_VALUES, newType, false);
        }

        FormulaValue[] newValues = new FormulaValue[count];

        for (int i = 0; i < count; i++)
        {
            if (get(i) != null)
            {
                newValues[i] = coerce(get(i), newType);
                // One element that cannot be coerced makes the whole result null, not a partial
                // array.
                if (newValues[i] == null)
                {
                    return null;
                }
            }
        }

        return create(newValues, newType, false);
    }

    public FormulaValue coerceToRange() {
        if (getValueType().isRange())
        {
            return this;
        }

        // getArray gives a copy, so wrapping single values as ranges does not touch this array's
        // elements.
        return create(getArray(), getFormulaValueType().getNonArrayFormulaValueType(), true);
    }

    /**
     * An ArrayValue is already an array, so the same instance is returned.
     */
    public FormulaValue coerceToArray() {
        return this;
    }


    // Values
    /**
     * Returns the array contents of this <code>ArrayValue</code> as a new <code>Value</code>[]
     * array <i>(a copy)</i>.
     * @return An object array containing the same <code>Value</code>s in the same order.
     */
    public FormulaValue[] getArray() {
        return copyValues(elements);
    }

    /**
     * Returns the array contents of this <code>ArrayValue</code> as a new <code>List</code>
     * <i>(a copy)</i>.
     * @return A <code>List</code> containing the same <code>Value</code>s in the same order.
     */
    public List getList() {
        List list = new ArrayList();

        for (int i = 0; i < getLength(); i++)
        {
            list.add(get(i));
        }

        return list;
    }

    /**
     * Returns the number of elements in this <code>ArrayValue</code>.
     * @return The length of the array.
     */
    public int getLength() {
        return elements.length;
    }

    /**
     * Returns the <code>Value</code> of the element in this <code>ArrayValue</code>
     * array specified by the 0-based <code>index</code> parameter.
     * @param index  The index of the element to return.
     * @return A <code>Value</code> of the specified element in the the array.
     */
    public FormulaValue get(int index) {
        return elements[index];
    }

	public ValueType getValueType() {
        return valueType;
	}

    /**
     * The element count, then each element in the element type; Load reads the same layout.
     */
    public void store(ValueType type, ExtendedDataOutput out) throws IOException {
        assert type == getValueType();
        out.writeInt(elements.length);
        for (int i = 0; i < elements.length; i++)
        {
            elements[i].store(type.getNonArrayValueType(), out);
        }
    }

    public void storeToArchive(ValueType type, IOutputArchive archive) throws ArchiveException {
        assert type == getValueType();
        archive.storeInt32(elements.length);
        for (int i = 0; i < elements.length; i++)
        {
            elements[i].storeToArchive(type.getNonArrayValueType(), archive);
        }
    }

    public static ArrayValue Load(ValueType type, ExtendedDataInput in) throws IOException {
        assert type.isArray();
        FormulaValue[] values = new FormulaValue[in.readInt()];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = FormulaValue.Load(type.getNonArrayValueType(), in);
        }
        return fromArray(values, FormulaValueType.fromValueType(type.getNonArrayValueType()));
    }

    public static ArrayValue LoadFromArchive(ValueType type, IInputArchive archive) throws ArchiveException {
        assert type.isArray();
        FormulaValue[] values = new FormulaValue[archive.loadInt32()];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = FormulaValue.LoadFromArchive(type.getNonArrayValueType(), archive);
        }
        return fromArray(values, FormulaValueType.fromValueType(type.getNonArrayValueType()));
    }

    public int getEncodedSizeForArchive(ValueType type) {
        assert type == getValueType();
        int size = 4;
        for (int i = 0; i < elements.length; i++)
        {
            size += elements[i].getEncodedSizeForArchive(type.getNonArrayValueType());
        }
        return size;
    }

    public int getEncodedSize(ValueType type) {
        assert type == getValueType();
        int size = 4;
        for (int i = 0; i < elements.length; i++)
        {
            size += elements[i].getEncodedSize(type.getNonArrayValueType());
        }
        return size;
    }

    /**
     * Returns the non-array {@link FormulaValueType} of the elements of this
     * <code>ArrayValue</code>.
     * @return The <code>FormulaValueType</code> of the elements.
     */
    public FormulaValueType getElementFormulaValueType() {
    	return getFormulaValueType().getNonArrayFormulaValueType();
    }


    // Standard methods
    /**
     * Checks if this <code>ArrayValue</code> object has exactly the same value and
     * type as another similar <code>ArrayValue</code> object.
     * @param object  The <code>ArrayValue</code> object to compare to.
     * @return <code>true</code> if the two objects have identical contents, otherwise
     *         <code>false</code>
     */
    public boolean equals(Object object, boolean notFirstField) {
        if (object == this)
        {
            return true;
        }

        // The class is compared exactly, so a subclass or a different value type never compares
        // equal. The element types are not compared, only the elements.
        if ( (object == null) || (object.getClass() != this.getClass()))
        {
            return false;
        }

        if (((ArrayValue)object).getLength() != getLength())
        {
            return false;
        }

        for (int i = 0; i < getLength(); i++)
        {
            if (get(i) == null)
            {
                if (((ArrayValue)object).get(i) != null)
                {
                    return false;
                }
            }
            else
            {
                if (!get(i).equals(((ArrayValue)object).get(i)))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Compares this <code>ArrayValue</code> object with another for ordering.
     * @param object  The <code>ArrayValue</code> object to compare to.
     * @param options  The comparator passed on to the element comparisons.
     * @return 0 if the objects are equal.
     *         Positive number if this object is larger than the passed object.
     *         Negative number if this object is smaller than the passed object.
     * @throws ClassCastException is thrown if the passed object is not a similar
     *                            <code>ArrayValue</code> instance.
     */
    public int compareTo(Object object, Comparator options) {
        if (object == this)
        {
            return 0;
        }

        // A non-ArrayValue argument causes a ClassCastException on this cast.
        ArrayValue arrayValue = (ArrayValue)object;

        if (this.getValueType() != arrayValue.getValueType())
        {
            throw new ClassCastException("Can't compare ArrayValues with different valueTypes");
        }

        // Arrays are ordered first by length, and by elements only when the lengths match.
        int lengthDiff = compare(getLength(), arrayValue.getLength());
        if (lengthDiff != 0)
        {
            return lengthDiff;
        }

        for (int i = 0; i < getLength(); i++)
        {
            int nullDiff = compare((get(i) == null ? 0 : 1), (arrayValue.get(i) == null ? 0 : 1));
            if (nullDiff != 0)
            {
                return nullDiff;    // A null element sorts before a non-null one.
            }

            // Both elements are non-null here or both are null, since the null check above has
            // already returned on a mismatch. The condition therefore skips pairs where both are
            // null.
            if ( (get(i) != null) || (arrayValue.get(i) != null))
            {
                int valueDiff = get(i).compareTo(arrayValue.get(i), options);
                if (valueDiff != 0)
                {
                    return valueDiff;
                }
            }
        }

        return 0;
    }

    /**
     * @return The hashcode of this object.
     */
    public int hashCode(boolean notFirstField) {
        int hash = 17;
        int prime = 37;

        for (int i = 0; i < getLength(); i++)
        {
            // This is the usual 17/37 scheme, and null elements add 0. Arrays that are equal
            // element by element get equal hashes, which is consistent with equals.
            hash = (prime * hash) + ( (get(i) == null) ? 0 : get(i).hashCode());
        }

        return hash;
    }

    /**
     * @return A printable representation of this <code>ArrayValue</code> object.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("a(");

        for (int i = 0; i < getLength(); i++)
        {
            if (i > 0)
            {
                sb.append(" ");
            }

            sb.append(get(i));
        }

        sb.append(")");

        return sb.toString();
    }

}
