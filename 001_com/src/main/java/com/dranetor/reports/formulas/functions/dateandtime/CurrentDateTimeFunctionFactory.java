/*
 * Provides the single no-argument CurrentDateTime formula function through a singleton factory
 * whose only valid index is 0. Validation records that the formula depends on the print date and
 * time and reports a dateTime result. Evaluation returns the date-time supplied by the formula
 * context, falling back to the current clock when the context has none. The function also permits
 * compile-time evaluation.
 */
package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class CurrentDateTimeFunctionFactory implements FormulaFunctionFactory
{
	// Singleton factory object for this set of function.
	private static CurrentDateTimeFunctionFactory instance =
		new CurrentDateTimeFunctionFactory();
	private CurrentDateTimeFunctionFactory()
	{
	}
	public static CurrentDateTimeFunctionFactory getInstance()
	{
		return instance;
	}

	private static CurrentDateTimeFunction currentDateTimeFunction = new
		CurrentDateTimeFunction();
	
	// Here is the function factory:
	public FormulaFunctionDefinition getFunctionInstance(int index)
	{
		// Only one definition exists, so any other index is rejected explicitly instead of being
		// looked up.
		if (index != 0)
			throw new IndexOutOfBoundsException();
		return currentDateTimeFunction;
	}
    public int getNFunctionInstances()
	{
		return 1;
	}
	
	private static class CurrentDateTimeFunction extends FormulaFunctionBase
	{
		public CurrentDateTimeFunction()
		{
			super("CurrentDateTime", "currentdatetime",
				CommonArguments.noArguments);
		}
		
		public FormulaValueType validate(
			FormulaValueReference[] argumentList,
			FormulaEnvironment formulaEnvironment)
			throws FormulaFunctionCallException
		{
			// Records the dependency on the print date-time, which matches evaluate's use of the
			// date-time held by the formula context.
			formulaEnvironment.getFormulaInfo().dependsOnPrintDateTime(true);
			return FormulaValueType.dateTime;
		}
		
		public boolean allowCompileTimeEvaluation(
			FormulaValueReference[] argumentList,
			FormulaEnvironment formulaEnvironment)
		{
			// There are no arguments.  cache the result.
			return true;
		}
		
		public FormulaValue evaluate (FormulaValueReference[] argumentList,
			FormulaEnvironment formulaEnvironment)
			throws FormulaFunctionCallException
		{
			DateTimeValue dateTime = formulaEnvironment.getFormulaContext().getDateTime();
			// A null context date-time means none was supplied, so the current moment from
			// DateTimeValue.now() is used instead.
			if (dateTime == null)
			{
				dateTime = DateTimeValue.now();
			}
			return dateTime;
		}
	}
}
