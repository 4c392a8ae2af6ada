/*
 * Wraps a formula value together with its type, or carries a type alone for a set of shared null
 * references. getFormulaValueReference wraps a non-null value in a new reference and sends null to
 * getNullFormulaValueReference, which picks the shared null reference for a type by switching on
 * the type's numeric value. Wrapping references take their type from the value when built; the
 * shared null references return null from getFormulaValue.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

/**
 * Simple implementation of FormulaValueReference that holds a
 * FormulaValue, or only a type for the predefined null references.
 *
 */
public class SimpleFormulaValueReference implements FormulaValueReference
{
    /**
     * @return the {@link com.dranetor.reports.common.value.FormulaValueType} of
     * the value that this reference retrieves.
     */
    @Override
    public FormulaValueType getFormulaValueType()
	{
		// For a wrapping reference this is the type the value reported when the reference was
		// built.
		return type;
	}

    @Override
    public FormulaValue getFormulaValue()
	{
		// Null for every shared null reference.
		return value;
	}

	private SimpleFormulaValueReference(FormulaValue value)
	{
		this.value = value;
		// Reading the type needs a non-null value; the public factory sends null elsewhere before
		// this constructor is reached.
		type = value.getFormulaValueType();
	}

    //Constructor for predefined null references
    private SimpleFormulaValueReference(FormulaValueType type)
	{
		// Used only for the shared constants, so each shared null reference has a type but no
		// value.
		this.type = type;
		value = null;
	}

    //Returns a reference to the value, or the null reference of unknown type for null
	public static  SimpleFormulaValueReference getFormulaValueReference(FormulaValue value)
	{
		// Null is passed to the typed-null lookup with the unknown type, the same type nullAny is
		// built from; any other value gets a fresh reference on each call.
		if(value == null)
			return getNullFormulaValueReference(FormulaValueType.unknown);
		else
			return new SimpleFormulaValueReference(value);
	}

    //Returns the predefined null reference of the given type
	public static SimpleFormulaValueReference getNullFormulaValueReference(FormulaValueType type)
	{
		// The cases test the numeric value of the type, and each of the twenty-seven shared null
		// references is returned by exactly one case. A null type throws NullPointerException when
		// value is called.
		switch(type.value())
		{
			case 6: return nullNumber;
			case 7: return nullCurrency;
			case 8: return nullBoolean;
			case 9: return nullDate;
			case 10: return nullTime;
			case 11: return nullString;
			case 15: return nullDateTime;
			// The only case that returns nullAny.
			case 255: return nullAny;
			case 4102: return nullNumberRange;
			case 4103: return nullCurrencyRange;
			case 4105: return nullDateRange;
			case 4106: return nullTimeRange;
			case 4107: return nullStringRange;
			case 4111: return nullDateTimeRange;
            case 8198: return nullNumberArray;
            case 8199: return nullCurrencyArray;
            case 8200: return nullBooleanArray;
            case 8201: return nullDateArray;
            case 8202: return nullTimeArray;
            case 8203: return nullStringArray;
            case 8207: return nullDateTimeArray;
            case 12294: return nullNumberRangeArray;
            case 12295: return nullCurrencyRangeArray;
            case 12297: return nullDateRangeArray;
            case 12298: return nullTimeRangeArray;
            case 12299: return nullStringRangeArray;
            case 12303: return nullDateTimeRangeArray;
            // An unlisted type throws here, whereas the argument definition lookup returns null
            // for an unlisted type.
            default: throw new IndexOutOfBoundsException();

        }
    }

    //References to nulls types
	public static final SimpleFormulaValueReference nullAny = new SimpleFormulaValueReference(FormulaValueType.unknown);
	/**
	 * Static finals are set in textual order during class initialization, which finishes before
	 * either factory method runs, so the lookup never sees an unset constant.
	 */
	public static final SimpleFormulaValueReference nullNumber = new SimpleFormulaValueReference(FormulaValueType.number);
	public static final SimpleFormulaValueReference nullCurrency = new SimpleFormulaValueReference(FormulaValueType.currency);
	public static final SimpleFormulaValueReference nullBoolean = new SimpleFormulaValueReference(FormulaValueType.bool);
	public static final SimpleFormulaValueReference nullDate = new SimpleFormulaValueReference(FormulaValueType.date);
	public static final SimpleFormulaValueReference nullTime = new SimpleFormulaValueReference(FormulaValueType.time);
	public static final SimpleFormulaValueReference nullDateTime = new SimpleFormulaValueReference(FormulaValueType.dateTime);
	public static final SimpleFormulaValueReference nullString = new SimpleFormulaValueReference(FormulaValueType.string);

    //References to nulls types
	public static final SimpleFormulaValueReference nullNumberRange = new SimpleFormulaValueReference(FormulaValueType.numberRange);
	public static final SimpleFormulaValueReference nullCurrencyRange = new SimpleFormulaValueReference(FormulaValueType.currencyRange);
	public static final SimpleFormulaValueReference nullDateRange = new SimpleFormulaValueReference(FormulaValueType.dateRange);
	public static final SimpleFormulaValueReference nullTimeRange = new SimpleFormulaValueReference(FormulaValueType.timeRange);
	public static final SimpleFormulaValueReference nullDateTimeRange = new SimpleFormulaValueReference(FormulaValueType.dateTimeRange);
	public static final SimpleFormulaValueReference nullStringRange = new SimpleFormulaValueReference(FormulaValueType.stringRange);

    //References to nulls types
	public static final SimpleFormulaValueReference nullNumberArray = new SimpleFormulaValueReference(FormulaValueType.numberArray);
	public static final SimpleFormulaValueReference nullCurrencyArray = new SimpleFormulaValueReference(FormulaValueType.currencyArray);
	public static final SimpleFormulaValueReference nullBooleanArray = new SimpleFormulaValueReference(FormulaValueType.booleanArray);
	public static final SimpleFormulaValueReference nullDateArray = new SimpleFormulaValueReference(FormulaValueType.dateArray);
	public static final SimpleFormulaValueReference nullTimeArray = new SimpleFormulaValueReference(FormulaValueType.timeArray);
	public static final SimpleFormulaValueReference nullDateTimeArray = new SimpleFormulaValueReference(FormulaValueType.dateTimeArray);
	public static final SimpleFormulaValueReference nullStringArray = new SimpleFormulaValueReference(FormulaValueType.stringArray);

    //References to nulls types
	public static final SimpleFormulaValueReference nullNumberRangeArray = new SimpleFormulaValueReference(FormulaValueType.numberRangeArray);
	public static final SimpleFormulaValueReference nullCurrencyRangeArray = new SimpleFormulaValueReference(FormulaValueType.currencyRangeArray);
	public static final SimpleFormulaValueReference nullDateRangeArray = new SimpleFormulaValueReference(FormulaValueType.dateRangeArray);
	public static final SimpleFormulaValueReference nullTimeRangeArray = new SimpleFormulaValueReference(FormulaValueType.timeRangeArray);
	public static final SimpleFormulaValueReference nullDateTimeRangeArray = new SimpleFormulaValueReference(FormulaValueType.dateTimeRangeArray);
	public static final SimpleFormulaValueReference nullStringRangeArray = new SimpleFormulaValueReference(FormulaValueType.stringRangeArray);

    /**
     * Final, so a shared null reference keeps its type for every caller.
     */
    private final FormulaValueType type;
	/**
	 * Null only in the shared null references; the other constructor stores a non-null value.
	 */
	private final FormulaValue value;


}
