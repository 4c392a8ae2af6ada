/*
 * Top-level function directory, exposed as a single eagerly created instance, that groups the
 * category directories for math, financial, string, date and time, date range, array, range, type
 * conversion and programming shortcut functions. It defines no functions of its own here; callers
 * reach functions through the sub-directories it lists.
 */
package com.jalrolor.reports.formulas.functions;

import com.jalrolor.reports.formulas.FormulaFunctionDirectory;
import com.jalrolor.reports.formulas.FormulaFunctionDirectoryBase;
import com.jalrolor.reports.formulas.functions.array.ArrayFunctionDirectory;
import com.jalrolor.reports.formulas.functions.dateandtime.DateAndTimeFunctionDirectory;
import com.jalrolor.reports.formulas.functions.daterange.DateRangeFunctionDirectory;
import com.jalrolor.reports.formulas.functions.financial.FinancialFunctionDirectory;
import com.jalrolor.reports.formulas.functions.math.MathFunctionDirectory;
import com.jalrolor.reports.formulas.functions.programmingshortcut.ProgrammingShortcutFunctionDirectory;
import com.jalrolor.reports.formulas.functions.range.RangeFunctionDirectory;
import com.jalrolor.reports.formulas.functions.string.StringFunctionDirectory;
import com.jalrolor.reports.formulas.functions.typeconversion.TypeConversionFunctionDirectory;

/**
 * <p>
 * The primordial directory of functions.
 * </p>
 */
	
public class PrimordialFunctionDirectory extends FormulaFunctionDirectoryBase
{
	/**
	 * Private so that getInstance returns the only instance.
	 */
	private PrimordialFunctionDirectory()
	{
		// singleton
	}

	/**
	 * Created while the class loads, so getInstance never returns null and needs no locking.
	 */
	private static PrimordialFunctionDirectory instance = new PrimordialFunctionDirectory();

	public static PrimordialFunctionDirectory getInstance()
	{
		return instance;
	}

	/**
	 * Fixed identifier, the same for every call.
	 */
	@Override
	public String getIdentifier()
	{ return "PrimordialFunctionDirectory"; }

	@Override
	public FormulaFunctionDirectory[ ] getDirectories()
	{
		// A new array is built on every call, so callers may change it freely, but the nine
		// directories always come back in this order.
		return new FormulaFunctionDirectory[ ]
		{
			MathFunctionDirectory.getInstance(),
			FinancialFunctionDirectory.getInstance(),
			StringFunctionDirectory.getInstance(),
			DateAndTimeFunctionDirectory.getInstance(),
			DateRangeFunctionDirectory.getInstance(),
			ArrayFunctionDirectory.getInstance(),
			RangeFunctionDirectory.getInstance(), 
			TypeConversionFunctionDirectory.getInstance(), 
			ProgrammingShortcutFunctionDirectory.getInstance()				
		};
	}
}
