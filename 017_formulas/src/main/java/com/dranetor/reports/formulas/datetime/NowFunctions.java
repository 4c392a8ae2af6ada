package com.dranetor.reports.formulas.datetime;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.Calendar;

/**
 * The object implementing the Now formula function.  There is only one
 * instance of this object created.
 */

class NowFunctions implements FormulaFunctionProvider
{
	
	private static class NowFunction
	extends BaseFormulaFunction
	{
		
		public NowFunction()
		{
			// The trailing true is passed on to the base class, as Today does with its side-effect
			// flag.
			super("Now", "now", FormulaFunctionArguments.noArguments, true);
		}


		public FormulaValueType validate(FormulaValueReference[] argumentValues,
										 FormulaEnvironment environment)
		throws FormulaFunctionCallException
		{
			return FormulaValueType.string;
		}


		public FormulaValue evaluate(FormulaValueReference[] argumentValues,
									 FormulaEnvironment environment)
		throws FormulaFunctionCallException
		{
			// get the time value
			
			TimeValue time = TimeValue.now();
			
			// get a calendar for the client's locale
			
			Calendar calendar = Calendar.getInstance(environment.getFormulaClient().getLocale());
			
			// set the calendar to the time value.
			
			calendar.set(0, 0, 0, time.getHours(), time.getMinutes(), time.getWholeSeconds());
			// Nanoseconds over one million gives milliseconds, so 1,500,000,000 ns becomes 1500
			// ms.
			calendar.set(Calendar.MILLISECOND, (int) (time.getNanoseconds() / 1000000L));
							
			// format it and return it
			
			return StringValue.fromString(
					DateFormat.getTimeInstance(DateFormat.DEFAULT,
							environment.getFormulaClient().getLocale()).format(calendar));
		}

	} // class NowFunction
	
	
	// singleton instances of the NowFunction object:
	
	private static FormulaFunctionProvider instance = new NowFunctions();
	private static FormulaFunctionDefinition function = new NowFunction();
	
	private NowFunctions() { }
	
	
	// return the (single) instance of this class.
	
	public static FormulaFunctionProvider getInstance()
	{
		return instance;
	}

	public FormulaFunctionDefinition getFunction(int index)
	{
		// Only index 0 exists; any other index throws rather than returning null.
		if (index != 0)
		{
			throw new IndexOutOfBoundsException();
		}
		
		return function;
	}

	public int getFunctionCount()
	{
		return 1;
	}
	
} // class NowFunctions
