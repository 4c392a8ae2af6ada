/*
 * Provides one shared argument definition for each of twenty-six listed value types, each holding
 * only its type. The constructor is private, so the class itself creates every instance.
 * fromFormulaValueType maps a type to its shared instance by switching on the type's numeric
 * value, and returns null for a type it does not list.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

/**
 * Simple implementation of FormulaFunctionArgumentDefinition with one
 * predefined instance for each value type.
 *
 */
public class SimpleFormulaFunctionArgumentDefinition implements FormulaFunctionArgumentDefinition
{
    /**
     * @return the {@link com.dranetor.reports.common.value.FormulaValueType} of
     * the value that this argument should receive.
     */

    @Override
    public FormulaValueType getFormulaValueType()
	{
		// Fixed at construction and never changed afterwards.
		return valueType;
	}

    /*Constructor for predefined definitions*/
	private SimpleFormulaFunctionArgumentDefinition(FormulaValueType valueType)
	{
		// Only the predefined constants below call this, so one definition per listed type exists
		// and callers can share and compare them.
		this.valueType = valueType;
	}

   /**
    * Final, so a shared definition can be handed to any caller without its type changing.
    */
   private final FormulaValueType valueType;

	//Singleton Simple argument definitions of each type
	public static final SimpleFormulaFunctionArgumentDefinition number = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.number);
	/**
	 * Static finals are set in textual order during class initialization, which completes before
	 * any caller can read them or call fromFormulaValueType.
	 */
	public static final SimpleFormulaFunctionArgumentDefinition currency = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.currency);
	public static final SimpleFormulaFunctionArgumentDefinition bool = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.bool);
	public static final SimpleFormulaFunctionArgumentDefinition date = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.date);
	public static final SimpleFormulaFunctionArgumentDefinition time = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.time);
	public static final SimpleFormulaFunctionArgumentDefinition dateTime = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.dateTime);
	public static final SimpleFormulaFunctionArgumentDefinition string = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.string);
	public static final SimpleFormulaFunctionArgumentDefinition numberRange = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.numberRange);
	public static final SimpleFormulaFunctionArgumentDefinition currencyRange = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.currencyRange);
	public static final SimpleFormulaFunctionArgumentDefinition dateRange = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.dateRange);
	public static final SimpleFormulaFunctionArgumentDefinition timeRange = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.timeRange);
	public static final SimpleFormulaFunctionArgumentDefinition dateTimeRange = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.dateTimeRange);
	public static final SimpleFormulaFunctionArgumentDefinition stringRange = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.stringRange);
	public static final SimpleFormulaFunctionArgumentDefinition numberArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.numberArray);
	public static final SimpleFormulaFunctionArgumentDefinition currencyArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.currencyArray);
	public static final SimpleFormulaFunctionArgumentDefinition booleanArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.booleanArray);
	public static final SimpleFormulaFunctionArgumentDefinition dateArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.dateArray);
	public static final SimpleFormulaFunctionArgumentDefinition timeArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.timeArray);
	public static final SimpleFormulaFunctionArgumentDefinition dateTimeArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.dateTimeArray);
	public static final SimpleFormulaFunctionArgumentDefinition stringArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.stringArray);
	public static final SimpleFormulaFunctionArgumentDefinition numberRangeArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.numberRangeArray);
	public static final SimpleFormulaFunctionArgumentDefinition currencyRangeArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.currencyRangeArray);
	public static final SimpleFormulaFunctionArgumentDefinition dateRangeArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.dateRangeArray);
	public static final SimpleFormulaFunctionArgumentDefinition timeRangeArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.timeRangeArray);
	public static final SimpleFormulaFunctionArgumentDefinition dateTimeRangeArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.dateTimeRangeArray);
	public static final SimpleFormulaFunctionArgumentDefinition stringRangeArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.stringRangeArray);

    /**
     * Static method for getting the singleton predefined arg defs
     * @param ft the FormulaValueType of the desired def
     * @return the singleton definition of the simple argument type, or null if there is none
     */
	public final static SimpleFormulaFunctionArgumentDefinition fromFormulaValueType(FormulaValueType ft)
	{
		// The cases test the numeric value of ft, and each predefined constant is returned by
		// exactly one case. A null ft throws NullPointerException when value is called.
		switch (ft.value())
		{
			case 6: return number;
			case 7: return currency;
			case 8: return bool;
			case 9: return date;
			case 10: return time;
			case 11: return string;
			case 15: return dateTime;
			case 4102: return numberRange;
			case 4103: return currencyRange;
			case 4105: return dateRange;
			case 4106: return timeRange;
			case 4107: return stringRange;
			case 4111: return dateTimeRange;
            case 8198: return numberArray;
            case 8199: return currencyArray;
            case 8200: return booleanArray;
            case 8201: return dateArray;
            case 8202: return timeArray;
            case 8203: return stringArray;
            case 8207: return dateTimeArray;
            case 12294: return numberRangeArray;
            case 12295: return currencyRangeArray;
            case 12297: return dateRangeArray;
            case 12298: return timeRangeArray;
            case 12299: return stringRangeArray;
            case 12303: return dateTimeRangeArray;
            // An unlisted type gives null rather than an exception, so callers must check the
            // result.
            default: return null;
        }
    }

}
