/*
 * Holds a typed array of formula values. Every non-null element has one shared value type, and the
 * array's own value type is that type marked as an array. Public factories take arrays or lists
 * and clone or convert them so the instance owns its storage, then go through createArray.
 * createArray returns shared empty instances for zero length and otherwise runs the constructor's
 * type checks, wrapping single values as ranges in range mode. Storage writes a length and then
 * each element with the element type, Load and LoadFromArchive read that layout back through
 * fromArray, and coercions rebuild the array element by element.
 */
package com.jalrolor.reports.common.value;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataInput;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class ArrayValue extends FormulaValue
{
    /**
     * Owned by this instance: factories pass in a fresh clone or a newly built array, because the
     * constructor may overwrite slots with range wrappers. Null slots are allowed and kept as
     * null.
     */
    private final FormulaValue[] values;
    private final ValueType valueType;
    /**
     * Shared zero-length backing array for every empty instance; having no slots, its contents
     * never change.
     */
    private static final FormulaValue[] noElements = new FormulaValue[0];
    /**
     * One shared empty array per element type, returned by createArray instead of building new
     * empty instances; the boolean type has no range counterpart.
     */
    public static final ArrayValue emptyNumberArray = new ArrayValue(noElements, FormulaValueType.number, false);
    public static final ArrayValue emptyCurrencyArray = new ArrayValue(noElements, FormulaValueType.currency, false);
    public static final ArrayValue emptyBooleanArray = new ArrayValue(noElements, FormulaValueType.bool, false);
    public static final ArrayValue emptyDateArray = new ArrayValue(noElements, FormulaValueType.date, false);
    public static final ArrayValue emptyTimeArray = new ArrayValue(noElements, FormulaValueType.time, false);
    public static final ArrayValue emptyDateTimeArray = new ArrayValue(noElements, FormulaValueType.dateTime, false);
    public static final ArrayValue emptyStringArray = new ArrayValue(noElements, FormulaValueType.string, false);
    public static final ArrayValue emptyNumberRangeArray = new ArrayValue(noElements, FormulaValueType.numberRange, false);
    public static final ArrayValue emptyCurrencyRangeArray = new ArrayValue(noElements, FormulaValueType.currencyRange, false);
    public static final ArrayValue emptyDateRangeArray = new ArrayValue(noElements, FormulaValueType.dateRange, false);
    public static final ArrayValue emptyTimeRangeArray = new ArrayValue(noElements, FormulaValueType.timeRange, false);
    public static final ArrayValue emptyDateTimeRangeArray = new ArrayValue(noElements, FormulaValueType.dateTimeRange, false);
    public static final ArrayValue emptyStringRangeArray = new ArrayValue(noElements, FormulaValueType.stringRange, false);

    /**
     * Stores the array as given, then validates it. Array element types are rejected, and with
     * asRanges a non-range type is switched to its range type, with boolean rejected. A non-empty
     * array must not have an unknown base type, and each non-null element, after any wrapping,
     * must have exactly the element value type, otherwise IllegalArgumentException is thrown.
     */
    private ArrayValue(FormulaValue[] elements, FormulaValueType type, boolean asRanges) {
        this.values = elements;
        if (type.isArray()) {
            throw new IllegalArgumentException("Arrays are not permitted in an ArrayValue.");
        } else {
            if (asRanges && !type.isRange()) {
                if (type == FormulaValueType.bool) {
                    throw new IllegalArgumentException("There are no boolean range values");
                }

                type = type.getRangeFormulaValueType();
            }

            if (this.values.length > 0) {
                if (type.getBaseFormulaValueType() == FormulaValueType.unknown) {
                    throw new IllegalArgumentException("An array value cannot be of unknown type");
                }

                ValueType elementType = type.toValueType();
                int index = 0;

                while(true) {
                    if (index >= this.values.length) {
                        break;
                    }

                    if (this.values[index] != null) {
                        ValueType currentType = this.values[index].getValueType();
                        // single values are wrapped as ranges when a range array is requested
                        if (asRanges && !currentType.isRange()) {
                            this.values[index] = RangeValue.fromSingleValue(this.values[index]);
                            currentType = this.values[index].getValueType();
                        }

                        // Checked after wrapping, so in range mode the wrapped value must produce
                        // the range type chosen above; for example, number elements under a
                        // currency array type fail here.
                        if (currentType != elementType) {
                            throw new IllegalArgumentException("All Values must have the same ValueType.");
                        }
                    }

                    ++index;
                }
            }

            // The array type comes from the element type even when there are no elements to check.
            this.valueType = type.toValueType().asArray();
        }
    }

    /**
     * Null input gives null. Empty input returns the shared empty instance whose type code appears
     * in the switch, and any other code falls through to a new instance. Non-empty input always
     * goes to the constructor.
     */
    private static ArrayValue createArray(FormulaValue[] elements, FormulaValueType type, boolean asRanges) {
        if (elements == null) {
            return null;
        } else {
            if (elements.length == 0) {
                if (asRanges) {
                    if (type == FormulaValueType.bool) {
                        throw new IllegalArgumentException("There are no boolean range values");
                    }

                    // Mapped before the switch so that an empty range request lands on the range
                    // instance rather than the single-value one.
                    type = type.getRangeFormulaValueType();
                }

                // empty arrays share the predefined instances
                switch(type.value()) {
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

            return new ArrayValue(elements, type, asRanges);
        }
    }

    /**
     * Zero-length arrays are returned as they are, since they have no slots to change. Non-empty
     * ones are shallow-cloned, so range wrapping does not write into the caller's array and later
     * caller writes do not reach the instance.
     */
    private static FormulaValue[] cloneValues(FormulaValue[] elements) {
        if (elements == null) {
            return null;
        } else {
            return elements.length == 0 ? elements : elements.clone();
        }
    }

    /**
     * Copies a raw list into a new array, so no further clone is needed. Null items are kept, and
     * any item that is not a FormulaValue raises IllegalArgumentException. An empty list maps to
     * the shared empty array and a null list to null.
     */
    private static FormulaValue[] toValueArray(List list) {
        if (list == null) {
            return null;
        } else {
            int size = list.size();
            if (size == 0) {
                return noElements;
            } else {
                FormulaValue[] elements = new FormulaValue[size];
                int index = 0;

                while(index < size) {
                    Object item = list.get(index);
                    if (item != null && !(item instanceof FormulaValue)) {
                        throw new IllegalArgumentException("All values in the list must be 'FormulaValue' objects.");
                    }

                    elements[index] = (FormulaValue)item;
                    ++index;
                }

                return elements;
            }
        }
    }

    /**
     * Takes the type of the first non-null element and leaves the remaining elements for the
     * constructor to check; for example, [null, b(true)] gives the boolean type. Null, empty or
     * all-null input returns unknown.
     */
    private static FormulaValueType inferElementType(FormulaValue[] elements) {
        FormulaValueType type = FormulaValueType.unknown;
        if (elements != null) {
            for(int index = 0; index < elements.length; ++index) {
                if (elements[index] != null) {
                    type = elements[index].getFormulaValueType();
                    break;
                }
            }
        }

        return type;
    }

    /**
     * The element type is inferred from the first non-null element, and every other non-null
     * element must then match it.
     */
    public static ArrayValue fromArray(FormulaValue[] elements) {
        return createArray(cloneValues(elements), inferElementType(elements), false);
    }

    public static ArrayValue fromArray(FormulaValue[] elements, FormulaValueType type) {
        return createArray(cloneValues(elements), type, false);
    }

    /**
     * In range mode, single values among the elements are wrapped as ranges and an inferred single
     * type is promoted to its range type, so a mix of single values and ranges of one base type is
     * accepted.
     */
    public static ArrayValue fromMixedRangeArray(FormulaValue[] elements) {
        return createArray(cloneValues(elements), inferElementType(elements), true);
    }

    public static ArrayValue fromMixedRangeArray(FormulaValue[] elements, FormulaValueType type) {
        return createArray(cloneValues(elements), type, true);
    }

    /**
     * The one-argument form reads the type from the value itself, while the typed form below also
     * accepts a null value, which stays a null slot.
     */
    public static ArrayValue fromSingleValue(FormulaValue value) {
        return createArray(new FormulaValue[]{value}, value.getFormulaValueType(), false);
    }

    public static ArrayValue fromSingleValue(FormulaValue value, FormulaValueType type) {
        return createArray(new FormulaValue[]{value}, type, false);
    }

    /**
     * Lists are already copied by toValueArray, so unlike the array factories no clone is taken.
     */
    private static ArrayValue createFromList(List list, boolean asRanges) {
        FormulaValue[] elements = toValueArray(list);
        return createArray(elements, inferElementType(elements), asRanges);
    }

    public static ArrayValue fromList(List list) {
        return createFromList(list, false);
    }

    private static ArrayValue createFromTypedList(List list, FormulaValueType type, boolean asRanges) {
        return createArray(toValueArray(list), type, asRanges);
    }

    public static ArrayValue fromList(List list, FormulaValueType type) {
        return createFromTypedList(list, type, false);
    }

    public static ArrayValue fromMixedRangeList(List list) {
        return createFromList(list, true);
    }

    public static ArrayValue fromMixedRangeList(List list, FormulaValueType type) {
        return createFromTypedList(list, type, true);
    }

    /**
     * The caller must pass this array's own value type, which the assert checks when assertions
     * are enabled. A 4-byte count is written first, then each element with the same type minus the
     * array flag.
     */
    @Override
    public void store(ValueType type, ExtendedDataOutput output) throws IOException {
        assert type == this.getValueType();
        output.writeInt(this.values.length);

        for(int index = 0; index < this.values.length; ++index) {
            this.values[index].store(type.withoutArray(), output);
        }

    }

    @Override
    public void storeToArchive(ValueType type, IOutputArchive archive) throws ArchiveException {
        assert type == this.getValueType();
        archive.writeTag(this.values.length);

        for(int index = 0; index < this.values.length; ++index) {
            this.values[index].storeToArchive(type.withoutArray(), archive);
        }

    }

    /**
     * Reads the layout written by storeToArchive: a length, then that many elements, each decoded
     * with the element type.
     */
    public static ArrayValue LoadFromArchive(ValueType type, IInputArchive archive) throws ArchiveException {
        assert type.isArray();

        int length = archive.readLength();
        FormulaValue[] elements = new FormulaValue[length];

        for(int index = 0; index < length; ++index) {
            elements[index] = FormulaValue.LoadFromArchive(type.withoutArray(), archive);
        }

        // fromArray takes the element type from type, and clones the freshly read array once more.
        return fromArray(elements, FormulaValueType.fromValueType(type.withoutArray()));
    }

    /**
     * Mirrors store: a 4-byte count from readInt, then that many elements read with the element
     * type, after which fromArray validates them.
     */
    public static ArrayValue Load(ValueType type, ExtendedDataInput input) throws IOException {
        assert type.isArray();

        int length = input.readInt();
        FormulaValue[] elements = new FormulaValue[length];

        for(int index = 0; index < length; ++index) {
            elements[index] = FormulaValue.Load(type.withoutArray(), input);
        }

        return fromArray(elements, FormulaValueType.fromValueType(type.withoutArray()));
    }

    @Override
    public int getEncodedSizeForArchive(ValueType type) {
        assert type == this.getValueType();

        // Starts with 4 bytes for the leading count; for example, three elements of 8 bytes each
        // give 4 + 24 = 28.
        int size = 4;

        for(int index = 0; index < this.values.length; ++index) {
            size += this.values[index].getEncodedSizeForArchive(type.withoutArray());
        }

        return size;
    }

    @Override
    public int getEncodedSize(ValueType type) {
        assert type == this.getValueType();

        // Uses the same count-plus-elements sum as the archive size, but with each element's
        // stream size.
        int size = 4;

        for(int index = 0; index < this.values.length; ++index) {
            size += this.values[index].getEncodedSize(type.withoutArray());
        }

        return size;
    }

    @Override
    public FormulaValue coerceToNumber() {
        return this.coerceTo(FormulaValueType.number);
    }

    @Override
    public FormulaValue coerceToCurrency() {
        return this.coerceTo(FormulaValueType.currency);
    }

    @Override
    public FormulaValue coerceToBoolean() {
        return this.coerceTo(FormulaValueType.bool);
    }

    @Override
    public FormulaValue coerceToDate() {
        return this.coerceTo(FormulaValueType.date);
    }

    @Override
    public FormulaValue coerceToTime() {
        return this.coerceTo(FormulaValueType.time);
    }

    @Override
    public FormulaValue coerceToDateTime() {
        return this.coerceTo(FormulaValueType.dateTime);
    }

    @Override
    public FormulaValue coerceToString() {
        return this.coerceTo(FormulaValueType.string);
    }

    /**
     * If the base type already equals the target, the array itself is returned. Otherwise a range
     * array is coerced to the range form of the target, and each non-null element goes through
     * coerce while null slots stay null. A single failed element conversion, signalled by null,
     * makes the whole result null. An empty array yields the shared empty instance of the target
     * type.
     */
    private FormulaValue coerceTo(FormulaValueType type) {
        FormulaValueType currentType = this.getFormulaValueType();
        if (currentType.getBaseFormulaValueType() == type) {
            return this;
        } else {
            FormulaValueType targetType = type;
            if (currentType.isRange()) {
                targetType = targetType.getRangeFormulaValueType();
            }

            int length = this.getLength();
            if (length == 0) {
                return createArray(noElements, targetType, false);
            } else {
                FormulaValue[] coerced = new FormulaValue[length];

                for(int index = 0; index < length; ++index) {
                    if (this.get(index) != null) {
                        coerced[index] = coerce(this.get(index), targetType);
                        if (coerced[index] == null) {
                            return null;
                        }
                    }
                }

                // The elements already carry the target type, so range mode is not needed here.
                return createArray(coerced, targetType, false);
            }
        }
    }

    /**
     * Range arrays are returned as they are. Other arrays have a cloned copy of their elements
     * rebuilt in range mode, wrapping each element. A boolean array raises
     * IllegalArgumentException because no boolean range exists.
     */
    @Override
    public FormulaValue coerceToRange() {
        return this.getValueType().isRange() ? this : createArray(this.getArray(), this.getFormulaValueType().getNonArrayFormulaValueType(), true);
    }

    @Override
    public FormulaValue coerceToArray() {
        return this;
    }

    /**
     * Returns a shallow copy, so callers cannot replace slots of this array; the shared empty
     * array comes back as it is.
     */
    public FormulaValue[] getArray() {
        return cloneValues(this.values);
    }

    /**
     * Builds a new list on each call, so changing the list does not change this array. Null slots
     * appear as null entries.
     */
    public List getList() {
        List list = new ArrayList();

        for(int index = 0; index < this.getLength(); ++index) {
            list.add(this.get(index));
        }

        return list;
    }

    public int getLength() {
        return this.values.length;
    }

    public FormulaValue get(int index) {
        return this.values[index];
    }

    @Override
    public ValueType getValueType() {
        return this.valueType;
    }

    public FormulaValueType getElementFormulaValueType() {
        return this.getFormulaValueType().getNonArrayFormulaValueType();
    }

    /**
     * Equal when the other object is also an ArrayValue of the same length and each pair of slots
     * is either both null or equal by the elements' own equals.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (other != null && other.getClass() == this.getClass() && ((ArrayValue)other).getLength() == this.getLength()) {
            for(int index = 0; index < this.getLength(); ++index) {
                if (this.get(index) == null) {
                    if (((ArrayValue)other).get(index) != null) {
                        return false;
                    }
                } else if (!this.get(index).equals(((ArrayValue)other).get(index))) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Orders first by length, shorter first, then slot by slot. A non-ArrayValue argument, or an
     * array of another value type, causes a ClassCastException. For example, a(null 5) against a(3
     * 5) compares 0 with 1 at slot 0, so the first array sorts first.
     */
    @Override
    public int compareTo(Object other, Comparator comparator) {
        if (other == this) {
            return 0;
        } else {
            ArrayValue otherArray = (ArrayValue)other;
            if (this.getValueType() != otherArray.getValueType()) {
                throw new ClassCastException("Can't compare ArrayValues with different valueTypes");
            } else {
                int result = compareInts(this.getLength(), otherArray.getLength());
                if (result != 0) {
                    return result;
                } else {
                    for(int index = 0; index < this.getLength(); ++index) {
                        // null elements sort before non-null ones
                        result = compareInts(this.get(index) == null ? 0 : 1, otherArray.get(index) == null ? 0 : 1);
                        if (result != 0) {
                            return result;
                        }

                        // Reached only when both slots are null or both are non-null, since a
                        // mismatch already returned above, so when this condition holds both slots
                        // are non-null.
                        if (this.get(index) != null || otherArray.get(index) != null) {
                            result = this.get(index).compareTo(otherArray.get(index), comparator);
                            if (result != 0) {
                                return result;
                            }
                        }
                    }

                    return 0;
                }
            }
        }
    }

    @Override
    public int hashCode() {
        // Folds each slot's hash into 17 with a factor of 37, counting null as 0, so arrays that
        // are equal by equals get the same hash as long as the elements' hashes agree with their
        // equals.
        int hash = 17;

        for(int index = 0; index < this.getLength(); ++index) {
            hash = 37 * hash + (this.get(index) == null ? 0 : this.get(index).hashCode());
        }

        return hash;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Produces a(...) with elements separated by single spaces, for example a(x y); null slots
        // print as null.
        builder.append("a(");

        for(int index = 0; index < this.getLength(); ++index) {
            if (index > 0) {
                builder.append(" ");
            }

            builder.append(this.get(index));
        }

        builder.append(")");
        return builder.toString();
    }
}
