/*
 * Numbers the days of the week through a singleton factory that holds four definitions: DayOfWeek
 * for Crystal syntax and WeekDay for Basic syntax. Each name comes with either a date-time
 * argument alone or a date-time plus a first-day-of-week argument. One function class serves all
 * four definitions. validate checks that the optional first-day argument lies in 0..7 and reports
 * a number result. evaluate reruns that check, returns 0 when there is no date, and otherwise
 * counts the weekday from the chosen first day, so that first day is numbered 1.
 */
package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.DateTimeUtil;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class DayOfWeekFunctionFactory implements FormulaFunctionFactory
{
	// Singleton factory object for this set of functions.
	private static DayOfWeekFunctionFactory instance =
		new DayOfWeekFunctionFactory();
	private DayOfWeekFunctionFactory()
	{
	}
	public static DayOfWeekFunctionFactory getInstance()
	{
		return instance;
	}

	private static class DayOfWeekFunction extends FormulaFunctionBase
	{
		FormulaInfo.Syntax syntax;
		public DayOfWeekFunction (String name, String identifier, 
			FormulaFunctionArgumentDefinition[] argumentDefinitionList,
			FormulaInfo.Syntax syntax)
		{
			super (name, identifier, argumentDefinitionList, false, syntax);
		}
		/**
		 * Null arguments are passed through to evaluate, which treats a null date as no date
		 * (result 0) and a null second argument as the default first day of 1.
		 */
		public boolean allowNullArguments()
		{
			return true;  // for Basic Syntax
		}
		
		public FormulaValueType validate (
			FormulaValueReference[] argumentList,
			FormulaEnvironment formulaEnvironment)
			throws FormulaFunctionCallException
		{
			// The range check runs only when the second argument is present and has a value. The
			// value 0 is allowed because evaluate maps it to the system's first day of the week.
			if (argumentList.length == 2 &&
				argumentList[1].getFormulaValue() != null)
			{
				int firstDayOfWeek = ((NumberValue)
					argumentList[1].getFormulaValue()).getInt();
				if (firstDayOfWeek < 0 || firstDayOfWeek > 7)
					throw new FormulaFunctionArgumentException ("JRC00002294", "", FormulaResources.getResources(),
						"ArgumentOutOfRange", 1);
			}
			return FormulaValueType.number;
		}
		
		public FormulaValue evaluate (FormulaValueReference[] argumentList,
			FormulaEnvironment formulaEnvironment)
			throws FormulaFunctionCallException
		{
			// Rerunning validate makes a second argument outside 0..7 throw before it reaches the
			// arithmetic below.
			validate (argumentList, formulaEnvironment);
			
			// Defaults for DayOfWeek
			int firstDayOfWeek = 1;

			// Get date part of argument
			FormulaValue dateTimeOrNothing = argumentList[0].getFormulaValue();
			// A null first argument stands for no date. Otherwise the argument is cast to
			// DateTimeValue and only its date part is used, so a value without a date part also
			// yields 0.
			DateValue dateValue = (dateTimeOrNothing == null ? null :
				((DateTimeValue) dateTimeOrNothing).getDateValue());
			
			// If there is no date, return zero
			if (dateValue == null)
				return NumberValue.zero;
			
			// Compute the day of the week
			if (argumentList.length == 2 && argumentList[1].getFormulaValue() != null)
				firstDayOfWeek = ((NumberValue)
					argumentList[1].getFormulaValue()).getInt();
            if (firstDayOfWeek == 0)
				firstDayOfWeek = DateTimeUtil.getSystemFirstDayOfWeek();
			// Adding 7 keeps the dividend non-negative when the weekday number is below
			// firstDayOfWeek. With DayOfWeek 4 and firstDayOfWeek 2 the result is (7+4-2)%7+1 = 3;
			// with 1 and 7 it is (7+1-7)%7+1 = 2; a date on the first day itself gives 1.
			return NumberValue.fromLong(((7 +
				DateTimeUtil.DayOfWeek (dateValue) - firstDayOfWeek) % 7) + 1);
		}
	}

	// Here are the argument lists for the individual functions

	private static final
		FormulaFunctionArgumentDefinition[][] argumentDefinitions =
	{
		// No firstdayofweek argument
		{ CommonArguments.dateTime },
		// With firstdayofweek argument
		{ CommonArguments.dateTime, CommonArguments.firstDayOfWeek }
	};

	// Here is the factory:
	private static final FormulaFunctionDefinition[] functionDefinitions =
	{	
		new DayOfWeekFunction ("DayOfWeek", "dayofweek",
			argumentDefinitions[0], FormulaInfo.Syntax.crystalSyntax),
		new DayOfWeekFunction ("DayOfWeek", "dayofweek",
			argumentDefinitions[1], FormulaInfo.Syntax.crystalSyntax),
		new DayOfWeekFunction ("WeekDay", "weekday",
			argumentDefinitions[0], FormulaInfo.Syntax.basicSyntax),
		new DayOfWeekFunction ("WeekDay", "weekday",
			argumentDefinitions[1], FormulaInfo.Syntax.basicSyntax)
	};
	/**
	 * Indexes 0 and 1 are DayOfWeek without and with the first-day argument, and 2 and 3 are the
	 * same pair for WeekDay. An index outside 0..3 throws from the array access.
	 */
	public FormulaFunctionDefinition getFunctionInstance(int index)
	{
		return functionDefinitions[index];
	}
    public int getNFunctionInstances()
	{
		return functionDefinitions.length;
	}

 }
