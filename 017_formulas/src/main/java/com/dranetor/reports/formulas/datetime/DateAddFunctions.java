/*
 * Supplies the single DateAdd formula function, which takes an interval-kind string, an integer
 * count and a date-time, and returns a date-time. Validation rejects an interval kind that
 * DateTimeAdjuster recognises as neither a date unit nor a time unit. Evaluation repeats that
 * check on the actual argument values and then hands the three values to
 * DateTimeAdjuster.addToDateTime for the arithmetic.
 */
package com.dranetor.reports.formulas.datetime;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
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

class DateAddFunctions implements FormulaFunctionProvider
{
	
	private static class DateAddFunction
	extends BaseFormulaFunction
	{

		/**
		 * Order matters: evaluate reads index 0 as the interval kind, 1 as the count and 2 as the
		 * date-time.
		 */
		private static final FormulaFunctionArgumentDefinition[] argumentDefinitions =
		{
			FormulaFunctionArguments.intervalTypeArgument,
			FormulaFunctionArguments.intervalCountArgument,
			FormulaFunctionArguments.dateTimeArgument,
		};
		


	public DateAddFunction()
	{
		super("DateAdd", "dateadd", argumentDefinitions);
	}

	/**
	 * Argument 0 is checked only when its value is present; a null value skips the check, and the
	 * declared result is always a date-time.
	 */
	public FormulaValueType validate(FormulaValueReference[] argumentValues,
									 FormulaEnvironment environment)
	throws FormulaFunctionCallException
	{
		// if argument 0 is present, check it
		
		if (argumentValues[0].getFormulaValue() != null)
		{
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
		
		// return the function's return type
		
		return FormulaValueType.dateTime;
	}
	
	public FormulaValue evaluate(FormulaValueReference[] argumentValues,
								 FormulaEnvironment environment)
	throws FormulaFunctionCallException
	{
		// Re-running validate applies the interval-kind check to the values actually passed at
		// evaluation time, throwing ArgumentOutOfRange for argument 0 before any cast or
		// arithmetic.
		validate(argumentValues, environment);

		// get the interval kind
		
		String intervalKind = ((StringValue) argumentValues[0].getFormulaValue()).getString();
		
		// get the integer interval

		int interval =
			((NumberValue) argumentValues[1].getFormulaValue()).getInt();

		// get the date/time argument
		
		DateTimeValue dateTime = (DateTimeValue) argumentValues[2].getFormulaValue();
		
		// The count has already been narrowed to an int through getInt; all unit handling and
		// calendar arithmetic is left to DateTimeAdjuster.
		return DateTimeAdjuster.addToDateTime(intervalKind,
												  interval,
												  dateTime);
	}
	
	}

	
	private static DateAddFunctions instance = new DateAddFunctions();
	private static DateAddFunction function = new DateAddFunction();

	
	// Singleton pattern:  There is only one of these objects created.
	
	private DateAddFunctions() { }
	
	
	// Return the (unique) one instance of this class.
	
	public static DateAddFunctions getInstance()
	{
		return instance;
	}

	/**
	 * The index is ignored: every index returns the one DateAdd definition, consistent with a
	 * count of 1.
	 */
	public FormulaFunctionDefinition getFunction(int index)
	{
		return function;
	}

	public int getFunctionCount()
	{
		return 1;
	}
	
}
