package com.dranetor.reports.formulas.datetime;

import com.dranetor.reports.common.DateUtils;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class DatePartFunctions implements FormulaFunctionProvider
{
	
	
	private static class DatePartFunction
	extends BaseFormulaFunction
	{

		/**
		 * This field is never assigned; the definitions are handed to the base class instead.
		 */
		private FormulaFunctionArgumentDefinition[] argumentDefinitions;

		public DatePartFunction(FormulaFunctionArgumentDefinition[] ad)
		{
			super("DatePart", "datepart", ad);
		}

		public FormulaValueType validate(FormulaValueReference[] argumentValues,
										 FormulaEnvironment environment)
			throws FormulaFunctionCallException
		{
			// if argument 0 is present, test it
			
			if (argumentValues[0].getFormulaValue() != null)
			{
				// get the interval kind
				
				String intervalKind = ((StringValue) argumentValues[0].getFormulaValue()).getString();
				
				// if this is an unknown date-part
					
				if (! (DateTimeAdjuster.isDateUnit(intervalKind) ||
						 DateTimeAdjuster.isTimeUnit(intervalKind)))
				{
					throw new FormulaFunctionArgumentException(
							ErrorMessages.getMessages(),
							"ArgumentOutOfRange",
							0);
			
				}
			}
			
			// if argument 2 is present, test it
			
			if (argumentValues.length >= 3)
			{
				if (argumentValues[2].getFormulaValue() != null)
				{
					// get the weekday
					
					int weekday = ((NumberValue) argumentValues[2].getFormulaValue()).getInt();
					
					// if this is an invalid weekday
					
					if (weekday < 0 || weekday > 7)
					{
						throw new FormulaFunctionArgumentException(
								ErrorMessages.getMessages(),
								"ArgumentOutOfRange",
								2);
					}
				}
			}
			
			// if argument 3 is present, test it
			
			if (argumentValues.length == 4)
			{
				if (argumentValues[3].getFormulaValue() != null)
				{
					// get the weekNumberRule
					
					int weekNumberRule = ((NumberValue) argumentValues[3].getFormulaValue()).getInt();
					
					// Rule 0 means derive the rule from the calendar default, and rules 1 to 3 are
					// explicit.
					if (weekNumberRule < 0 || weekNumberRule > 3)
					{
						throw new FormulaFunctionArgumentException(
								ErrorMessages.getMessages(),
								"ArgumentOutOfRange",
								3);
					}
				}
			}
			
			// return the function's return type
			
			return FormulaValueType.number;
		}
		
		public FormulaValue evaluate(FormulaValueReference[] argumentValues,
									 FormulaEnvironment environment)
		throws FormulaFunctionCallException
		{
			validate(argumentValues, environment);

			// get the interval kind
			
			String intervalKind = ((StringValue) argumentValues[0].getFormulaValue()).getString();
			
			// get the time/date argument
			
			DateTimeValue dateTime = (DateTimeValue) argumentValues[1].getFormulaValue();
			
			// get firstDayOfWeek if present
			
			int firstDayOfWeek = 1;
			if (argumentValues.length >= 3)
			{
				firstDayOfWeek = ((NumberValue) argumentValues[2].getFormulaValue()).getInt();
				if (firstDayOfWeek == 0)
				{
					// use default first day of week
					
					firstDayOfWeek = DateUtils.getFirstDayOfWeek();
				}
			}
			
			// get weekNumberRule if present
			
			int weekNumberRule = 1;
			if (argumentValues.length == 4)
			{
				weekNumberRule = ((NumberValue) argumentValues[3].getFormulaValue()).getInt();
				if (weekNumberRule == 0)
				{
					// derive the rule from the default minimal days in the first week:
					// a full week gives rule 3, at least four days rule 2, otherwise rule 1
					int minimalDaysInFirstWeek = DateUtils.getMinDaysInFirstWeek();
					// A first week of 7 days needs a full week, which is rule 3; a first week of 4
					// to 6 days is rule 2.
					if (minimalDaysInFirstWeek == 7)
					{
						weekNumberRule = 3;
					}
					else if (minimalDaysInFirstWeek >= 4)
					{
						weekNumberRule = 2;
					}
					else
					{
						weekNumberRule = 1;
					}
				}
			}
			
			// see if the date of the dateTime argument is present
			
			if ((dateTime.getDateValue() == null && DateTimeAdjuster.isDateUnit(intervalKind)) ||
				(dateTime.getTimeValue() == null && DateTimeAdjuster.isTimeUnit(intervalKind)))
			{
				return NumberValue.zero;
			}
			
			// get the number
			
			double value = -1;
			
			DateValue date = dateTime.getDateValue();
			
			if (intervalKind.compareToIgnoreCase("yyyy") == 0)	// "yyyy"
			{
				value = date.getYear();
			}
			else if (intervalKind.compareToIgnoreCase("q") == 0)	// "q"
			{
				// getMonth starts at 1 so we must subtract 1
				
				value = (date.getMonth() - 1) / 3 + 1;
			}
			else if (intervalKind.compareToIgnoreCase("m") == 0)	// "m"
			{
				value = date.getMonth();
			}
			else if (intervalKind.compareToIgnoreCase("y") == 0)	// "y"
			{
				// day of the year, counting January 1 as day 1
				
				int year = date.getYear();
				
				// Day numbers are subtracted, so February 1 gives 31 + 1 = 32.
				value = date.getCRDate() - DateValue.fromYMD(year, 1, 1).getCRDate() + 1;
			}
			else if (intervalKind.compareToIgnoreCase("d") == 0)	// "d"
			{
				value = date.getDay();
			}
			else if (intervalKind.compareToIgnoreCase("w") == 0)	// "w"
			{
				// move the date back by firstDayOfWeek days, then map its
				// weekday into the range 1 to 7.
				
				value = (7 + DateUtils.getDayOfWeek(date.addNumberToDate(-firstDayOfWeek))) % 7 + 1;
			}
			else if (intervalKind.compareToIgnoreCase("ww") == 0)	// "ww"
			{
				// get the year
				
				int year = date.getYear();
				
				// if the date falls before the first week of its year, try
				// again with the previous year.
				
				do
				{
				
					// get a DateValue of the first day of the year
					
					DateValue janOne = DateValue.fromYMD(year, 1, 1);
					
					// days from January 1 to the end of its week
	
					int firstDayOfWeekAtStartOfYear = 1 + (6 + firstDayOfWeek - DateUtils.getDayOfWeek(janOne)) % 7;
					
					int dateOfFirstWeekInYear;
					switch (weekNumberRule)
					{
						case 1:
						{
							// the first week is the week containing January 1
							
							dateOfFirstWeekInYear = janOne.getCRDate() +
													firstDayOfWeekAtStartOfYear -
													7;
						}
						break;
						
						case 2:
						{
							// the first week is the first one with at least
							// four days in the year
											
							if (firstDayOfWeekAtStartOfYear >= 4)
							{
								// the week containing January 1
							
								dateOfFirstWeekInYear = janOne.getCRDate() + firstDayOfWeekAtStartOfYear - 7;
							}
							else
							{
								// the week after the one containing January 1
							
								dateOfFirstWeekInYear = janOne.getCRDate() + firstDayOfWeekAtStartOfYear % 7;
							}
						}
						break;
						
						case 3:
						{
							// the first week is the first full week of the year
						
							dateOfFirstWeekInYear =janOne.getCRDate() + firstDayOfWeekAtStartOfYear % 7;
						}
						break;
						
						default:
							Assertions.check(false);
							return NumberValue.zero;
					}
					
					// weekOfYear:  calculate the number of the week into the
					// year
					
					value = (7 + date.getCRDate() - dateOfFirstWeekInYear) / 7;
					
				}
				while (--year > 0 && value <= 0);
			
			}
			else
			{
				// the time part
				
				TimeValue time = dateTime.getTimeValue();
				
				if (intervalKind.compareToIgnoreCase("h") == 0)	// "h"
				{
					value = time.getHours();
				}
				else if (intervalKind.compareToIgnoreCase("n") == 0)	// "n"
				{
					value = time.getMinutes();
				}
				else if (intervalKind.compareToIgnoreCase("s") == 0)	// "s"
				{
					value = time.getSeconds();
				}
			}
			
			// Value stays -1 when no interval kind matched, which this check catches.
			Assertions.check(value >= 0);
			
			return NumberValue.fromDouble(value);
		}

	} // class DatePartFunction
	// argument definition sets used by these functions
	
	private static final FormulaFunctionArgumentDefinition[][] argumentSets =
	{
		{ FormulaFunctionArguments.intervalTypeArgument, FormulaFunctionArguments.dateOrTimeArgument },
		{ FormulaFunctionArguments.intervalTypeArgument, FormulaFunctionArguments.dateOrTimeArgument,
		  FormulaFunctionArguments.firstDayOfWeekArgument },
		{ FormulaFunctionArguments.intervalTypeArgument, FormulaFunctionArguments.dateOrTimeArgument,
		  FormulaFunctionArguments.firstDayOfWeekArgument, FormulaFunctionArguments.firstWeekOfYearArgument }
	};

	private static FormulaFunctionDefinition [] functions =
	{
		new DatePartFunction(argumentSets[0]),
		new DatePartFunction(argumentSets[1]),
		new DatePartFunction(argumentSets[2])
	};
	
	// singleton pattern:  There is only one of these objects created.
	
	private static DatePartFunctions instance = new DatePartFunctions();
	
	
	private DatePartFunctions() { }
	
	
	// Return the (unique) one instance of this class.
	
	public static DatePartFunctions getInstance()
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
	
} // class DatePartFunctions
