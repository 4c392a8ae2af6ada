/*
 * Supplies IsDate, IsTime and IsDateTime, each in a string-argument and a number-argument form,
 * all backed by one nested class that returns a boolean. A string is valid when the client-locale
 * DateTimeParser returns a non-null result. A number is valid when DateValue.isValidOleDate
 * accepts it, and IsTime floors the number first. Apart from that flooring, the three names behave
 * the same.
 */
package com.dranetor.reports.formulas.datetime;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.DateTimeParser;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

import java.util.Locale;

class IsDateFunctions implements FormulaFunctionProvider
{
	
	private static class IsDateFunction
	extends BaseFormulaFunction
	{
		
		public IsDateFunction(String name, String identifier,
							  FormulaFunctionArgumentDefinition[] argumentDefinitions)
		{
			super(name, identifier, argumentDefinitions);
		}


		public FormulaValueType validate(FormulaValueReference[] argumentValues,
										 FormulaEnvironment environment)
		{
			return FormulaValueType.bool;
		}


		public FormulaValue evaluate(FormulaValueReference[] argumentValues,
									 FormulaEnvironment environment)
		throws FormulaFunctionCallException
		{
			validate(argumentValues, environment);
			
			FormulaValue value = argumentValues[0].getFormulaValue();
			
			// The result starts true, so a value that is neither a string nor a number is reported
			// as valid without any check.
			boolean result = true;
			
			if (value.getFormulaValueType() == FormulaValueType.string)
			{
				String str = ((StringValue) value).getString();
				
				Locale locale = environment.getFormulaClient().getLocale();
				// A null parse result is the only failure signal; the parsed value itself is not
				// used.
				if (DateTimeParser.getInstance(locale).parse(
							str, true, true) == null)
				{
					result = false;
				}
			}
			else if (value.getFormulaValueType() == FormulaValueType.number)
			{
				double d = ((NumberValue) value).getDouble();
				
				// if this is the IsTime function, truncate the fractional part
				
				if (getIdentifier() == istime)
				{
					// Flooring drops the fraction before the range check, so 2.75 becomes 2.0 and
					// only the whole-day part is tested.
					d = Math.floor(d);
				}
				
				result = DateValue.isValidOleDate(d);
			}
			
			return BooleanValue.fromBoolean(result);
		}

	} // class IsDateFunction

	
	// argument definition sets used by these functions
	
	private static final FormulaFunctionArgumentDefinition[][] argumentSets =
	{
		{ FormulaFunctionArguments.dateStringArgument },
		{ FormulaFunctionArguments.dateNumberArgument }
	};

	private static final String isdate = "isdate";
	private static final String istime = "istime";
	private static final String isdatetime = "isdatetime";
	
	/**
	 * Each name appears twice, once per argument set, so indexes 0 to 5 cover the string and
	 * number forms of all three names.
	 */
	private static FormulaFunctionDefinition [] functions =
	{
		// IsDate
		
		new IsDateFunction("IsDate", isdate, argumentSets[0]),
		new IsDateFunction("IsDate", isdate, argumentSets[1]),
		
		// IsTime
		
		new IsDateFunction("IsTime", istime, argumentSets[0]),
		new IsDateFunction("IsTime", istime, argumentSets[1]),
		
		// IsDateTime
		
		new IsDateFunction("IsDateTime", isdatetime, argumentSets[0]),
		new IsDateFunction("IsDateTime", isdatetime, argumentSets[1]),
	};

	
	// singleton pattern:  There is only one of these objects created.
	
	private static IsDateFunctions instance = new IsDateFunctions();
	
	private IsDateFunctions() { }
	
	
	// Return the (unique) one instance of this class.
	
	public static IsDateFunctions getInstance()
	{
		return instance;
	}

	/**
	 * An index outside 0 to 5 throws ArrayIndexOutOfBoundsException from the array access.
	 */
	public FormulaFunctionDefinition getFunction(int index)
	{
		return functions[index];
	}

	public int getFunctionCount()
	{
		return functions.length;
	}
	
} // class IsDateFunctions
