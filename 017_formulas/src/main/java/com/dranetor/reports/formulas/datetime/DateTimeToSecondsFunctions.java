/*
 * Supplies two formula functions that turn a time into a number of seconds. DateTimeToSeconds
 * reads the time part of a date-time or time value, and DTSToSeconds parses the time text of a
 * date-time string. Both share one nested class that picks its behaviour by comparing its
 * identifier with == against the two string constants also used to build the functions array. Both
 * always report a number result type and do no argument checks.
 */
package com.dranetor.reports.formulas.datetime;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.ibm.icu.text.NumberFormat;

import java.text.ParseException;

class DateTimeToSecondsFunctions implements FormulaFunctionProvider
{
	
	private static class DateTimeToSecondsFunction
	extends BaseFormulaFunction
	{

		public DateTimeToSecondsFunction(String name, String identifier,
										 FormulaFunctionArgumentDefinition[] argumentDefinitions)
		{
			super(name, identifier, argumentDefinitions);
		}

		public FormulaValueType validate(FormulaValueReference[] argumentValues,
										 FormulaEnvironment environment)
		throws FormulaFunctionCallException
		{
			return FormulaValueType.number;
		}

		public FormulaValue evaluate(FormulaValueReference[] argumentValues,
									 FormulaEnvironment environment)
		throws FormulaFunctionCallException
		{
			NumberValue result = null;
			validate(argumentValues, environment);

			if (getIdentifier() == datetimetoseconds)
			{
				DateTimeValue dtValue = (DateTimeValue) argumentValues[0].getFormulaValue();
				
				// Only the time part counts and the date is ignored; for example a time of
				// 01:30:00 is 5.4E12 ns, giving 5400.0 seconds.
				double numSeconds = dtValue.getTimeValue().getTimeInNs() / 1E9;
				
				result = NumberValue.fromDouble(numSeconds);
			}
			else if (getIdentifier() == dtstoseconds)
			{
				// A string shorter than 11 characters is cut down to an empty remainder by the
				// Math.min below instead of throwing.
				String dateTimeStr = ((StringValue) argumentValues[0].getFormulaValue()).getString();
				
				// the time portion, when present, is at position 11 in the string
				
				dateTimeStr = dateTimeStr.substring(Math.min(11, dateTimeStr.length()));
				
				// separate the time components
				
				String [] resultList = StringUtil.split(dateTimeStr, ":");
				
				// Fields are weighted by position as hours, minutes, seconds, then hundredths; for
				// example "2004/03/15 10:20:30" leaves "10:20:30" after position 11 and sums
				// 10*3600 + 20*60 + 30 = 37230.
				double numSeconds = 0;
				
				// This number format uses the default locale, not the formula client's locale, and
				// intValue truncates any fractional part a field parses to.
				NumberFormat nf = NumberFormat.getInstance();
				for (int i = 0; i < resultList.length; i++)
				{
					int nValue;
					try
					{
						nValue = nf.parse(resultList[i]).intValue();
						switch (i)
						{
							case 0:
							{
								numSeconds += nValue * 3600;
							}
							break;
							
							case 1:
							{
								numSeconds += nValue * 60;
							}
							break;
							
							case 2:
							{
								numSeconds += nValue;
							}
							break;
							
							// Every field after the third lands here, so a fifth or later field is
							// also added as hundredths; a fourth field of 45 adds 0.45.
							default:
							{
								// A fourth field holds hundredths of a second.
								numSeconds += nValue / 100.0;
							}
							break;
						}
					}
					catch (ParseException ignore)
					{
						// components that cannot be parsed are skipped
					}
					
				}
				
				result = NumberValue.fromDouble(numSeconds);
			}
			else
			{
				// Reached only for an identifier that matches neither constant; the result is then
				// null.
				Assertions.check(false);
				return null;
			}
			return result;
		}

	}
	// argument definition sets used by these functions
	
	private static final FormulaFunctionArgumentDefinition[][] argumentSets =
	{
		// DateTimeToSeconds
		
		{ FormulaFunctionArguments.dateTimeOrTimeArgument },

		// DTSToSeconds
		
		{ FormulaFunctionArguments.dtsStringArgument }
	};

	private static final String datetimetoseconds = "datetimetoseconds";
	private static final String dtstoseconds = "dtstoseconds";

	
	private static FormulaFunctionDefinition [] functions =
	{
		// DateTimeToSeconds
		
		new DateTimeToSecondsFunction("DateTimeToSeconds", datetimetoseconds, argumentSets[0]),

		// DTSToSeconds
		
		new DateTimeToSecondsFunction("DTSToSeconds", dtstoseconds, argumentSets[1]),
	};

	// singleton pattern:  There is only one of these objects created.
	
	private static DateTimeToSecondsFunctions instance =
		new DateTimeToSecondsFunctions();
	private DateTimeToSecondsFunctions() { }
	
	// Return the (unique) one instance of this class.
	
	public static DateTimeToSecondsFunctions getInstance()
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
	
} // class DateTimeToSecondsFunctions
