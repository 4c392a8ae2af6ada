/*
 * Groups the date and time formula functions under the identifier "Date and Time", as a singleton
 * directory built on FunctionDirectoryWithFactories. It holds one static array of 27 factory
 * singletons, several of them taken from the type conversion package. getFunctionFactoryList hands
 * out that same array on every call. The individual functions are then obtained from each
 * factory's own getFunctionInstance.
 */
package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.FunctionDirectoryWithFactories;
import com.dranetor.reports.formulas.functions.typeconversion.DateFunctionFactory;
import com.dranetor.reports.formulas.functions.typeconversion.DateTimeFunctionFactory;
import com.dranetor.reports.formulas.functions.typeconversion.DateTimeValueFunctionFactory;
import com.dranetor.reports.formulas.functions.typeconversion.DateValueFunctionFactory;
import com.dranetor.reports.formulas.functions.typeconversion.TimeFunctionFactory;
import com.dranetor.reports.formulas.functions.typeconversion.TimeValueFunctionFactory;

public class DateAndTimeFunctionDirectory extends FunctionDirectoryWithFactories
{
	// Singleton facade instance
	private DateAndTimeFunctionDirectory()
	{
	}
	/**
	 * Static fields initialize in textual order, so this instance is built before
	 * functionFactories is filled. The constructor reads no fields, so the order does not matter
	 * here.
	 */
	private static DateAndTimeFunctionDirectory instance = new DateAndTimeFunctionDirectory();
	public static DateAndTimeFunctionDirectory getInstance()
	{
		return instance;
	}

	// Implement methods defined in FunctionDirectoryWithFactories
	public String getIdentifier()
	{
		// This string is the name under which the whole group of factories is identified.
		return "Date and Time";
	}
	public FormulaFunctionFactory[] getFunctionFactoryList()
	{
		// Returns the shared static array itself, not a copy, so every caller sees the same 27
		// entries in declaration order.
		return functionFactories;
	}

	// The list of factories that give us access to the individual functions
	private static FormulaFunctionFactory[] functionFactories =
	{
		CurrentDateFactory.getInstance(),
		DateSerialFunctionFactory.getInstance(),
		NowFactory.getInstance(),
		CurrentDateTimeFunctionFactory.getInstance(),
		DateFunctionFactory.getInstance(),
		TimeFunctionFactory.getInstance(),
		DateTimeFunctionFactory.getInstance(),
		DateValueFunctionFactory.getInstance(),
		TimeValueFunctionFactory.getInstance(),
		DateTimeValueFunctionFactory.getInstance(),
		DateCheckFactory.getInstance(),
		DayOfWeekFunctionFactory.getInstance(),
		TimeFunctionFactory2.getInstance(),
		DateComponentFunctionFactory.getInstance(),
		WeekdayNameFunctionFactory.getInstance(),
		MonthNameFunctionFactory.getInstance(),
		DateAddFactory.getInstance(),
		DatePartFactory.getInstance(),
		DateConstantFactory.getInstance(),
		DtsConversionFactory.getInstance(),
		DateDiffFactory.getInstance(),
		CurrentTimeFactory.getInstance(),
		DateTimeToSecondsFactory.getInstance(),
		DateTo2000Factory.getInstance(),
		ShiftDateTimeFactory.getInstance(),
		TimeSerialFactory.getInstance(),
		TimerFactory.getInstance()
	};
}
