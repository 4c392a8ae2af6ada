/*
 * Supplies three formula functions that read a fixed-position date-time string. The year is at
 * 0-3, the month at 5-6 and the day at 8-9; from position 11 comes the time, with hours at 11-12,
 * minutes at 14-15 and seconds at 17-18. DTSToTimeString returns the text from position 11 on,
 * DTSToDate builds a date, and DTSToDateTime builds a date-time. One nested class serves all
 * three, choosing its result type and work by comparing its identifier with == against the string
 * constants used to build the functions array. Number fields are parsed with the formula client's
 * locale, and a parse failure in any field yields null.
 */
package com.dranetor.reports.formulas.datetime;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.dranetor.reports.formulas.builtins.NumberFormatCache;
import com.ibm.icu.text.NumberFormat;

import java.text.ParseException;
import java.util.Locale;

class DtsConversionFunctions implements FormulaFunctionProvider
{

	private static class DtsConversionFunction
	extends BaseFormulaFunction
	{

		public DtsConversionFunction(String name, String identifier,
								  FormulaFunctionArgumentDefinition[] argumentDefinitions)
		{
			super(name, identifier, argumentDefinitions);
		}


		public FormulaValueType validate(FormulaValueReference[] argumentValues,
									 FormulaEnvironment environment)
		throws FormulaFunctionCallException
		{
		// Any identifier other than the time-string and date-time constants, including dtstodate,
		// reports a date result.
		if (getIdentifier() == dtstotimestring)
		{
			return FormulaValueType.string;
		}
		else if (getIdentifier() == dtstodatetime)
		{
			return FormulaValueType.dateTime;
		}
		else
		{
			return FormulaValueType.date;
		}
		}


		public FormulaValue evaluate(FormulaValueReference[] argumentValues,
								 FormulaEnvironment environment)
		throws FormulaFunctionCallException
		{
			validate(argumentValues, environment);
			
			// get the string
			
			String dateAsStr = ((StringValue) argumentValues[0].getFormulaValue()).getString();
			
			// A string of exactly 11 characters gives an empty string; anything shorter gives
			// null.
			if (getIdentifier() == dtstotimestring)
			{
				// the time always starts at position 11
			
				return dateAsStr.length() < 11 ? null : StringValue.fromString(dateAsStr.substring(11));
			}
			if (getIdentifier() == dtstodate ||
				getIdentifier() == dtstodatetime)
			{
				// get the year
				
				int year;
				int month;
				int day;
				
				// Get the date and time values.  Years always have four
				// digits if this function is successful.  Months and days
				// always have two digits if this function is successful.
			
				Locale locale = environment.getFormulaClient().getLocale();
				
				// DTSToDateTime needs all 19 characters through the seconds field, so a shorter
				// string gives null before any parsing.
				if (getIdentifier() == dtstodatetime && dateAsStr.length() < 19)
				{
					// return null date/time
					return null;
				}
				
				try
				{
					// The separator characters at positions 4, 7, 10, 13 and 16 are never
					// examined; only the digit fields are parsed, so "2004/03/15 10:20:30" yields
					// year 2004, month 3, day 15 and time 10:20:30.
					NumberFormat dateTimeFormat = NumberFormatCache.getNumberFormat(locale);
					
					year = dateTimeFormat.parse(dateAsStr.substring(0, 4)).intValue();
					
					month = dateTimeFormat.parse(dateAsStr.substring(5, 7)).intValue();
					
					day = dateTimeFormat.parse(dateAsStr.substring(8, 10)).intValue();
					
					if (getIdentifier() == dtstodatetime)
					{
						int hours = dateTimeFormat.parse(dateAsStr.substring(11, 13)).intValue();
						int minutes = dateTimeFormat.parse(dateAsStr.substring(14, 16)).intValue();
						int seconds = dateTimeFormat.parse(dateAsStr.substring(17, 19)).intValue();
						
						return DateTimeValue.fromDateAndTimeValues(
								DateValue.fromYMD(year, month, day),
								TimeValue.fromHMS(hours, minutes, seconds));
					}
					else
					{
						return DateValue.fromYMD(year, month, day);
					}
				}
				catch (ParseException e)
				{
					// return null date/time
					return null;

				}
			}
			else
			{
				// Reached only for an identifier that matches none of the constants; the method
				// then falls through to return null.
				Assertions.check(false);
			}
			
			return null;
		}

	} // class DtsConversionFunction


	// argument definition sets used by these functions
	
	private static final FormulaFunctionArgumentDefinition[][] argumentSets =
	{
		{ FormulaFunctionArguments.dtsStringArgument }
	};

	/**
	 * These exact String objects are what the identity checks above compare against, so each
	 * function is built with one of them.
	 */
	private static final String dtstotimestring = "dtstotimestring";
	private static final String dtstodate = "dtstodate";
	private static final String dtstodatetime = "dtstodatetime";
	
	private static FormulaFunctionDefinition [] functions =
	{
		// DTSToTimeString
		
		new DtsConversionFunction("DTSToTimeString", dtstotimestring, argumentSets[0]),

		// DTSToDate
		
		new DtsConversionFunction("DTSToDate", dtstodate, argumentSets[0]),
		
		// DTSToDateTime
		
		new DtsConversionFunction("DTSToDateTime", dtstodatetime, argumentSets[0]),
	};

	
	// singleton pattern:  There is only one of these objects created.
	
	private static DtsConversionFunctions instance = new DtsConversionFunctions();
	
	private DtsConversionFunctions() { }
	
	
	// Return the (unique) one instance of this class.
	
	public static DtsConversionFunctions getInstance()
	{
		return instance;
	}

	public FormulaFunctionDefinition getFunction(int index)
	{
		return functions[index];
	}

	public int getFunctionCount()
	{
		return functions.length;
	}
	
} // class DtsConversionFunctions
