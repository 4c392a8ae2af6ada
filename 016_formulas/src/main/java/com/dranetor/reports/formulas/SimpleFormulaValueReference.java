/*
 * Wraps a FormulaValue as a FormulaValueReference that also reports a value type, or stands for a
 * missing value of a known type. References to real values come from getFormulaValueReference,
 * which reads the type from the value itself. Null references are not built per call;
 * getNullFormulaValueReference hands out the shared static instances declared at the end of the
 * class. Both constructors are private, so these two static methods are the only way to obtain an
 * instance from outside, and every field is final, so a reference keeps the value and type it was
 * created with.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

/**
 * Implements a simple FormulaValueReference that points
 * to a FormulaValue.
 */
public class SimpleFormulaValueReference implements FormulaValueReference
{
    /**
     * Private constructor to enforce use of the static method
     * getFormulaValueReference(FormulaValue).
     */
    private SimpleFormulaValueReference(FormulaValue value)
    {
        // Reached only from getFormulaValueReference after its null check, so value is non-null
        // here and calling getFormulaValueType on it is safe from that path.
        this.value = value;
        // The reported type is always the value's own type; callers cannot ask for a different
        // type when a real value is present.
        this.valueType = value.getFormulaValueType();
    }


    /**
     * Private constructor to enforce use of the static method
     * getNullFormulaValueReference(FormulaValueType).
     */
    private SimpleFormulaValueReference(FormulaValueType valueType)
    {
        // Used only to build the shared null references below; with no value to ask, the type
        // given here is the expected or allowed type.
        this.valueType = valueType;
        this.value = null;
    }

    /**
     * {@inheritDoc}
     */
    public FormulaValueType getFormulaValueType()
    {
        // For a null reference this is the type passed to the constructor, not one read from a
        // value.
        return valueType;
    }

    /**
     * Represents the actual value type of the referenced value. In the case
     * 'value' is null this field represents the expected/allowed value type
     * instead.
     */
    private final FormulaValueType valueType;

    /**
     * {@inheritDoc}
     */
    public FormulaValue getFormulaValue()
    {
        // Null for every shared null reference, including nullAny, so callers must check before
        // using the result.
        return value;
    }

    /**
     * Referenced FormulaValue.
     */
    private final FormulaValue value;


    /**
     * Creates and returns a FormulaValueReference that references
     * the given FormulaValue. The reference takes the value type of the
     * given value; for null the untyped null reference is returned.
     *
     * @param value
     */
    public static SimpleFormulaValueReference getFormulaValueReference(FormulaValue value)
    {
        // A null value does not create a new object; the call is passed to the null-reference
        // lookup with FormulaValueType.unknown, and whatever that lookup returns or throws for
        // that type is the outcome.
        if (value == null)
            return getNullFormulaValueReference(FormulaValueType.unknown);

        // Each non-null value gets a fresh instance, so two references to the same value are
        // distinct objects.
        return new SimpleFormulaValueReference(value);
    }

    /**
     * Creates and returns a null FormulaValueReference that does not
     * point to a FormulaValue.
     *
     * @param valueType The value type of the FormulaValueReference returned.
     * @throws IndexOutOfBoundsException for a value type without a null reference.
     */
    public static SimpleFormulaValueReference getNullFormulaValueReference(FormulaValueType valueType)
    {
        // Dispatches on the numeric value of the type and returns the shared instance built for
        // it. For example, case 6 returns nullNumber, whose getFormulaValueType reports
        // FormulaValueType.number and whose getFormulaValue returns null. Because the instances
        // are shared, repeated calls with the same type return the same object.
        switch(valueType.value())
        {
            case 6:
                return nullNumber;

            case 7:
                return nullCurrency;

            case 8:
                return nullBoolean;

            case 11:
                return nullString;

            case 9:
                return nullDate;

            case 10:
                return nullTime;

            case 15:
                return nullDateTime;

            case 4102:
                return nullNumberRange;

            case 4103:
                return nullCurrencyRange;

            case 4107:
                return nullStringRange;

            case 4105:
                return nullDateRange;

            case 4106:
                return nullTimeRange;

            case 4111:
                return nullDateTimeRange;

            case 8198:
                return nullNumberArray;

            case 8199:
                return nullCurrencyArray;

            case 8200:
                return nullBooleanArray;

            case 8203:
                return nullStringArray;

            case 8201:
                return nullDateArray;

            case 8202:
                return nullTimeArray;

            case 8207:
                return nullDateTimeArray;

            case 12294:
                return nullNumberRangeArray;

            case 12295:
                return nullCurrencyRangeArray;

            case 12299:
                return nullStringRangeArray;

            case 12297:
                return nullDateRangeArray;

            case 12298:
                return nullTimeRangeArray;

            case 12303:
                return nullDateTimeRangeArray;

            // nullAny is the instance built with FormulaValueType.unknown and reports that type.
            case 255:
                return nullAny;

            // A type value not listed above raises IndexOutOfBoundsException instead of returning
            // null, so callers passing such a type must be ready for that exception.
            default:
                throw new IndexOutOfBoundsException();
        }
    }


    /**********************************************************************
     * Null references, one per value type.
     **********************************************************************/

    // no type
    public static final SimpleFormulaValueReference nullAny           = new SimpleFormulaValueReference(FormulaValueType.unknown);

    // single valued
    public static final SimpleFormulaValueReference nullNumber        = new SimpleFormulaValueReference(FormulaValueType.number);
    /**
     * Each of these instances is created once, when the class is initialized, and is shared by
     * every caller; each pairs one FormulaValueType with a null value.
     */
    public static final SimpleFormulaValueReference nullCurrency      = new SimpleFormulaValueReference(FormulaValueType.currency);
    public static final SimpleFormulaValueReference nullBoolean       = new SimpleFormulaValueReference(FormulaValueType.bool);
    public static final SimpleFormulaValueReference nullString        = new SimpleFormulaValueReference(FormulaValueType.string);
    public static final SimpleFormulaValueReference nullDate          = new SimpleFormulaValueReference(FormulaValueType.date);
    public static final SimpleFormulaValueReference nullTime          = new SimpleFormulaValueReference(FormulaValueType.time);
    public static final SimpleFormulaValueReference nullDateTime      = new SimpleFormulaValueReference(FormulaValueType.dateTime);

    // range
    public static final SimpleFormulaValueReference nullNumberRange   = new SimpleFormulaValueReference(FormulaValueType.numberRange);
    /**
     * The range references follow the same pattern, one shared instance per range type, returned
     * by the switch above.
     */
    public static final SimpleFormulaValueReference nullCurrencyRange = new SimpleFormulaValueReference(FormulaValueType.currencyRange);
    public static final SimpleFormulaValueReference nullStringRange   = new SimpleFormulaValueReference(FormulaValueType.stringRange);
    public static final SimpleFormulaValueReference nullDateRange     = new SimpleFormulaValueReference(FormulaValueType.dateRange);
    public static final SimpleFormulaValueReference nullTimeRange     = new SimpleFormulaValueReference(FormulaValueType.timeRange);
    public static final SimpleFormulaValueReference nullDateTimeRange = new SimpleFormulaValueReference(FormulaValueType.dateTimeRange);

    // array
    public static final SimpleFormulaValueReference nullNumberArray        = new SimpleFormulaValueReference(FormulaValueType.numberArray);
    /**
     * One shared null reference per array type; getFormulaValue on any of them returns null.
     */
    public static final SimpleFormulaValueReference nullCurrencyArray      = new SimpleFormulaValueReference(FormulaValueType.currencyArray);
    public static final SimpleFormulaValueReference nullStringArray        = new SimpleFormulaValueReference(FormulaValueType.stringArray);
    public static final SimpleFormulaValueReference nullBooleanArray       = new SimpleFormulaValueReference(FormulaValueType.booleanArray);
    public static final SimpleFormulaValueReference nullDateArray          = new SimpleFormulaValueReference(FormulaValueType.dateArray);
    public static final SimpleFormulaValueReference nullTimeArray          = new SimpleFormulaValueReference(FormulaValueType.timeArray);
    public static final SimpleFormulaValueReference nullDateTimeArray      = new SimpleFormulaValueReference(FormulaValueType.dateTimeArray);

    /**
     * The range-array references complete the set reachable from getNullFormulaValueReference; a
     * type added to the switch needs a matching instance here.
     */
    public static final SimpleFormulaValueReference nullNumberRangeArray   = new SimpleFormulaValueReference(FormulaValueType.numberRangeArray);
    public static final SimpleFormulaValueReference nullCurrencyRangeArray = new SimpleFormulaValueReference(FormulaValueType.currencyRangeArray);
    public static final SimpleFormulaValueReference nullStringRangeArray   = new SimpleFormulaValueReference(FormulaValueType.stringRangeArray);
    public static final SimpleFormulaValueReference nullDateRangeArray     = new SimpleFormulaValueReference(FormulaValueType.dateRangeArray);
    public static final SimpleFormulaValueReference nullTimeRangeArray     = new SimpleFormulaValueReference(FormulaValueType.timeRangeArray);
    public static final SimpleFormulaValueReference nullDateTimeRangeArray = new SimpleFormulaValueReference(FormulaValueType.dateTimeRangeArray);
}
