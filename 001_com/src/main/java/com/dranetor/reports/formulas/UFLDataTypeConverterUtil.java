/*
 * Translates between the integer type codes used by the UF function library and FormulaValueType,
 * in both directions, with separate code tables for return values and for parameters.
 * UFFunctionProxy.create uses toParameterValueType for each entry of the function info's parameter
 * type array and toFormulaValueType for its return type. Each converter is a stateless static
 * switch. Any input it does not match comes back as the unknown code or type rather than as an
 * exception.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

/**
 * Holds only static constants and static conversion methods, so it keeps no state between calls.
 */
public class UFLDataTypeConverterUtil 
{
	/**
	 * Return codes run from 0 to 27 with no gaps. They are numbered differently from
	 * UFParameterTypes, so a code must be read with the table for its role: 1 is string as a
	 * return code but number as a parameter code.
	 */
	public static final class UFReturnTypes
	{
		/**
		 * toUfReturnCode falls back to this value for every type it does not list.
		 */
		public static final int unknownReturn    = 0;	
		public static final int string           = 1;
		public static final int number           = 2;
		public static final int date             = 3;
		public static final int bool             = 4;
		public static final int currency         = 5;
		public static final int dateRange        = 6;
		public static final int numberRange      = 7;
		public static final int currencyRange    = 8;
		public static final int stringRange      = 9;
		public static final int stringArray      = 10;
		public static final int numberArray      = 11;
		public static final int dateArray	     = 12;
		public static final int booleanArray     = 13;
		public static final int currencyArray    = 14;
		public static final int time             = 15;
		public static final int dateTime         = 16;
		public static final int timeRange        = 17;
		public static final int dateTimeRange    = 18;
		public static final int timeArray        = 19;
		public static final int dateTimeArray    = 20;
		public static final int numberRangeArray = 21;
		public static final int currencyRangeArray    = 22;
		public static final int dateRangeArray        = 23;
		public static final int timeRangeArray        = 24;
		public static final int dateTimeRangeArray    = 25;	
		public static final int stringRangeArray      = 26;
		/**
		 * toFormulaValueType has no case for 27, so it yields FormulaValueType.unknown.
		 */
		public static final int spareReturnType27     = 27;
	}
	
	/**
	 * Covers every value from 0 to 35 once each, but not in declared order: dateTimeArray (28)
	 * sits among 25 to 27, and spareParamType31 comes last. Switch labels must be distinct
	 * constants, so a duplicated value here would stop the converters from compiling.
	 */
	public static final class UFParameterTypes
	{
		public static final int unknown         = 0;
		public static final int number          = 1;
		public static final int currency        = 2;
		/**
		 * toParameterValueType reads this code as currency. Spare codes 10, 17 and 31 are likewise
		 * read as currency kinds, while spares 4, 11, 12, 18 and 22 fall through to unknown.
		 */
		public static final int currencyAlternate = 3;
		public static final int spareParamType4   = 4; 
		public static final int bool              = 5;
		public static final int date              = 6;
		public static final int string            = 7;
		public static final int numberRange       = 8;
		public static final int currencyRange     = 9;
		public static final int spareParamType10  = 10;
		public static final int spareParamType11  = 11;
		public static final int spareParamType12  = 12;
		public static final int dateRange         = 13;
		public static final int stringRange       = 14;
		public static final int numberArray       = 15;
		public static final int currencyArray     = 16;
		public static final int spareParamType17  = 17;
		public static final int spareParamType18  = 18;
		public static final int booleanArray      = 19;
		public static final int dateArray	      = 20;
		public static final int stringArray		  = 21;
		public static final int spareParamType22  = 22;
		public static final int time              = 23;
		public static final int dateTime          = 24;
		public static final int dateTimeArray     = 28;
		public static final int timeRange         = 25;
		public static final int dateTimeRange     = 26;
		public static final int timeArray         = 27;
		public static final int numberRangeArray  = 29;
		public static final int currencyRangeArray= 30;
		public static final int dateRangeArray    = 32;
		public static final int timeRangeArray    = 33;
		public static final int dateTimeRangeArray= 34;
		public static final int stringRangeArray  = 35;
		public static final int spareParamType31  = 31;
		
	}
	
	//maps a UF return type code to the formula value type.
	static final FormulaValueType toFormulaValueType(int returnCode)
	{
		// Maps each named return code to the type of the same name. unknownReturn,
		// spareReturnType27 and any negative or out-of-range code reach the default.
		switch (returnCode)
		{
			case UFReturnTypes.string:
				return FormulaValueType.string;
			case UFReturnTypes.number:
				return FormulaValueType.number;
			case UFReturnTypes.date:
				return FormulaValueType.date;
			case UFReturnTypes.bool:
				return FormulaValueType.bool;
			case UFReturnTypes.currency:
				return FormulaValueType.currency;
			case UFReturnTypes.dateRange:
				return FormulaValueType.dateRange;
			case UFReturnTypes.numberRange:
				return FormulaValueType.numberRange;
			case UFReturnTypes.currencyRange:
				return FormulaValueType.currencyRange;
			case UFReturnTypes.stringRange:
				return FormulaValueType.stringRange;
			case UFReturnTypes.stringArray:
				return FormulaValueType.stringArray;
			case UFReturnTypes.numberArray:
				return FormulaValueType.numberArray;
			case UFReturnTypes.dateArray:
				return FormulaValueType.dateArray;
			case UFReturnTypes.booleanArray:
				return FormulaValueType.booleanArray;
			case UFReturnTypes.currencyArray:
				return FormulaValueType.currencyArray;
			case UFReturnTypes.time:
				return FormulaValueType.time;
			case UFReturnTypes.dateTime:
				return FormulaValueType.dateTime;
			case UFReturnTypes.timeRange:
				return FormulaValueType.timeRange;
			case UFReturnTypes.dateTimeRange:
				return FormulaValueType.dateTimeRange;
			case UFReturnTypes.timeArray:
				return FormulaValueType.timeArray;
			case UFReturnTypes.dateTimeArray:
				return FormulaValueType.dateTimeArray;
			case UFReturnTypes.numberRangeArray:
				return FormulaValueType.numberRangeArray;
			case UFReturnTypes.currencyRangeArray:
				return FormulaValueType.currencyRangeArray;
			case UFReturnTypes.dateRangeArray:
				return FormulaValueType.dateRangeArray;
			case UFReturnTypes.timeRangeArray:
				return FormulaValueType.timeRangeArray;
			case UFReturnTypes.dateTimeRangeArray:
				return FormulaValueType.dateTimeRangeArray;
			case UFReturnTypes.stringRangeArray:
				return FormulaValueType.stringRangeArray;
			default:
				return FormulaValueType.unknown;
		}
	}
	
	/**
	 * Handles only five value() numbers: 6 to number (2), 7 to currency (5), 11 to string (1), 9
	 * to date (3) and 8 to bool (4). Every other type yields unknownReturn (0), including values
	 * that toUfParameterCode accepts, such as 10 and 15.
	 */
	static final int toUfReturnCode(FormulaValueType valueType) 
	{
		// A blank final must be assigned exactly once on every path, so each new case needs both
		// an assignment and a break.
		final int returnCode; 
		switch (valueType.value()) {
			case 6:
				returnCode =UFReturnTypes.number;
				break;
			case 7:
				returnCode = UFReturnTypes.currency;
				break;
			case 11:
				returnCode= UFReturnTypes.string;
				break;
			case 9:
				returnCode= UFReturnTypes.date;
				break;
			case 8:
				returnCode= UFReturnTypes.bool;
				break;
			default:
				returnCode=UFReturnTypes.unknownReturn;
		}
		return returnCode;
	}
	
	//maps a formula value type to the UF parameter type code.
	static final int toUfParameterCode(FormulaValueType valueType)
	{
		// Like returnCode above, this blank final makes the compiler reject a case that forgets to
		// assign it.
		final int paramCode; 
		switch(valueType.value())
		{
			case 6:
				paramCode=UFParameterTypes.number;
				break;
			case 7:
				paramCode=UFParameterTypes.currency;
				break;
			case 8:
				paramCode=UFParameterTypes.bool;
				break;
			case 9:
				paramCode=UFParameterTypes.date;
				break;
			case 10:
				paramCode=UFParameterTypes.time;
				break;
			case 15:
				paramCode=UFParameterTypes.dateTime;
				break;
			case 11:
				paramCode=UFParameterTypes.string;
				break;
			case 4102:
				paramCode=UFParameterTypes.numberRange;
				break;
			case 4103:
				paramCode=UFParameterTypes.currencyRange;
				break;
			case 4107:
				paramCode=UFParameterTypes.stringRange;
				break;
			case 4105:
				paramCode=UFParameterTypes.dateRange;
				break;
			case 4106:
				paramCode=UFParameterTypes.timeRange;
				break;
			case 4111:
				paramCode=UFParameterTypes.dateTimeRange;
				break;
			case 8203:
				paramCode=UFParameterTypes.stringArray;
				break;
			case 8198:
				paramCode=UFParameterTypes.numberArray;
				break;
			case 8199:
				paramCode=UFParameterTypes.currencyArray;
				break;
			case 8200:
				paramCode=UFParameterTypes.booleanArray;
				break;
			case 8201:
				paramCode=UFParameterTypes.dateArray;
				break;
			case 8202:
				paramCode=UFParameterTypes.timeArray;
				break;	
			case 8207:
				paramCode=UFParameterTypes.dateTimeArray;
				break;
			default: 
				paramCode=UFParameterTypes.unknown;
		}
		return paramCode;
	}
	
	/**
	 * Called once per declared parameter when UFFunctionProxy.create builds its argument
	 * definitions. Several codes collapse onto one type: 2 and 3 give currency, 9 and 10 give
	 * currencyRange, 16 and 17 give currencyArray, and 30 and 31 give currencyRangeArray. Because
	 * of this, converting back with toUfParameterCode cannot recover the alternate codes.
	 */
	static final FormulaValueType toParameterValueType(int paramType)
	{
		switch (paramType)
		{
			case UFParameterTypes.number:
				return FormulaValueType.number;
			case UFParameterTypes.currency:
				return FormulaValueType.currency;
			case UFParameterTypes.currencyAlternate:
				return FormulaValueType.currency;
			case UFParameterTypes.bool:
				return FormulaValueType.bool;
			case UFParameterTypes.date:
				return FormulaValueType.date;	
			case UFParameterTypes.time:
				return FormulaValueType.time;
			case UFParameterTypes.dateTime:
				return FormulaValueType.dateTime;
			case UFParameterTypes.string:
				return FormulaValueType.string;
			case UFParameterTypes.numberRange:
				return FormulaValueType.numberRange;
			case UFParameterTypes.currencyRange:
				return FormulaValueType.currencyRange;
			case UFParameterTypes.spareParamType10:
				return FormulaValueType.currencyRange;
			case UFParameterTypes.stringRange:
				return FormulaValueType.stringRange;
			case UFParameterTypes.dateRange:
				return FormulaValueType.dateRange;
			case UFParameterTypes.timeRange:
				return FormulaValueType.timeRange;
			case UFParameterTypes.dateTimeRange:
				return FormulaValueType.dateTimeRange;
			case UFParameterTypes.numberArray:
				return FormulaValueType.numberArray;
			case UFParameterTypes.currencyArray:
				return FormulaValueType.currencyArray;
			case UFParameterTypes.spareParamType17:
				return FormulaValueType.currencyArray;
			case UFParameterTypes.stringArray:
				return FormulaValueType.stringArray;
			case UFParameterTypes.booleanArray:
				return FormulaValueType.booleanArray;
			case UFParameterTypes.dateArray:
				return FormulaValueType.dateArray;			
			case UFParameterTypes.timeArray:
				return FormulaValueType.timeArray;
			case UFParameterTypes.dateTimeArray:
				return FormulaValueType.dateTimeArray;
			case UFParameterTypes.numberRangeArray:
				return FormulaValueType.numberRangeArray;
			case UFParameterTypes.currencyRangeArray:
				return FormulaValueType.currencyRangeArray;
			case UFParameterTypes.spareParamType31:
				return FormulaValueType.currencyRangeArray;
			case UFParameterTypes.dateRangeArray:
				return FormulaValueType.dateRangeArray;
			case UFParameterTypes.timeRangeArray:
				return FormulaValueType.timeRangeArray;
			case UFParameterTypes.dateTimeRangeArray:
				return FormulaValueType.dateTimeRangeArray;
			case UFParameterTypes.stringRangeArray:
				return FormulaValueType.stringRangeArray;				
			// Reached for 0, for the spare codes 4, 11, 12, 18 and 22, and for any value below 0
			// or above 35. The resulting unknown type is what UFFunctionProxy.create then hands to
			// SimpleFormulaFunctionArgumentDefinition.fromFormulaValueType.
			default:
				return FormulaValueType.unknown;
		}
	}
}
