/*
 * Supplies the two no-argument formula functions CurrentDate and Today, both backed by one nested
 * function class. That class returns the date part of the formula context's date-time. Validating
 * a call flags the formula as depending on the print date-time. Evaluating it uses the context's
 * date-time, falling back to the system's current date when the context has none. The provider
 * accessor hands out the two definitions by index.
 */
package com.dranetor.reports.formulas.datetime;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class CurrentDateFunctions implements FormulaFunctionProvider
{
	
	/**
	 * One implementation serves both CurrentDate and Today; only Today passes the side-effect flag
	 * and the Crystal-syntax restriction.
	 */
	private static class CurrentDateFunction
	extends BaseFormulaFunction
	{

	public CurrentDateFunction(String name, String identifier)
	{
		// Defaults used by CurrentDate: no side effects and a null syntax restriction.
		this(name, identifier, false, null);
	}
	
	
	public CurrentDateFunction(String name, String identifier, boolean hasSideEffects)
	{
		this(name, identifier, hasSideEffects, null);
	}
	
	
	public CurrentDateFunction(String name, String identifier, boolean hasSideEffects,
				FormulaInfo.Syntax conversionKind)
	{
		super(name, identifier, FormulaFunctionArguments.noArguments, hasSideEffects, conversionKind);
	}
	
	
	/**
	 * Records on the formula's info that it depends on the print date-time each time a call is
	 * validated; the declared result type is always date.
	 */
	public FormulaValueType validate(FormulaValueReference[] argumentValues,
									 FormulaEnvironment environment)
		throws FormulaFunctionCallException
	{
		// mark the formula as being dependent on datetime
		
		environment.getFormulaInfo().dependsOnPrintDateTime(true);
		
		return FormulaValueType.date;
	}

	public FormulaValue evaluate(FormulaValueReference[] argumentValues,
							 FormulaEnvironment environment)
		throws FormulaFunctionCallException
	{
		DateTimeValue dtValue = environment.getFormulaContext().getDateTime();
		// A context without a date-time falls back to the current system date; otherwise only the
		// date half of the context's date-time is returned, and its time is dropped.
		return (dtValue == null) ? DateValue.now() : dtValue.getDateValue();
	}
	
	}

	// singleton instances of the CurrentDateFunctions object:
	
	private static FormulaFunctionProvider instance = new CurrentDateFunctions();
	private static FormulaFunctionDefinition currentDateFunction = new CurrentDateFunction("CurrentDate", "currentdate");
	private static FormulaFunctionDefinition todayFunction = new CurrentDateFunction("Today", "today", true, FormulaInfo.Syntax.crystalSyntax);
	
	private CurrentDateFunctions() { }
	
	
	// return the (single) instance of this class.
	
	public static FormulaFunctionProvider getInstance()
	{
		return instance;
	}

	/**
	 * Index 0 gives CurrentDate and 1 gives Today, matching the count of 2 below; any other index
	 * throws IndexOutOfBoundsException.
	 */
	public FormulaFunctionDefinition getFunction(int index)
	{
		switch (index)
		{
		case 0:
			return currentDateFunction;
		case 1:
			return todayFunction;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	public int getFunctionCount()
	{
		return 2;
	}
	
} // class CurrentDateFunctions
