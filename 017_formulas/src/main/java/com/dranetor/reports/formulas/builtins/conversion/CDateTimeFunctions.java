package com.dranetor.reports.formulas.builtins.conversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * The CDateTimeFunctions class is a singleton that implements the
 * {@link com.dranetor.reports.formulas.builtins.FormulaFunctionProvider FormulaFunctionProvider} interface.
 * This time the multiple arguments to the function correspond to multiple function signatures which will be overloaded when called
 */
class CDateTimeFunctions implements FormulaFunctionProvider {

	// private ctor ensures that no one else can instantiate this class
	private CDateTimeFunctions() {}
	public static CDateTimeFunctions getInstance() { return of_cDateTimeFunctions; }
	public FormulaFunctionDefinition getFunction(int variant) {
		// variant must lie between 0 and length - 1, or an ArrayIndexOutOfBoundsException is
		// thrown.
		return of_cDateTimeFunctionMappings[variant];
	}
	public int getFunctionCount() {
		return of_cDateTimeFunctionMappings.length;
	}
	private static CDateTimeFunctions of_cDateTimeFunctions = new CDateTimeFunctions();
  /**
   * Same six rows as DateTimeFunctions: number, string, date, date plus time, year-month-day, and
   * year-month-day with hour, minute and second.
   */
  private static final FormulaFunctionArgumentDefinition[][] CD = {
    { FormulaFunctionArguments.numberArg },
    { FormulaFunctionArguments.stringArg },
    { FormulaFunctionArguments.dateArg },
    { FormulaFunctionArguments.dateArg, FormulaFunctionArguments.timeArg },
     { FormulaFunctionArguments.yearArg, FormulaFunctionArguments.monthArg, FormulaFunctionArguments.dayArg },
     { FormulaFunctionArguments.yearArg, FormulaFunctionArguments.monthArg, FormulaFunctionArguments.dayArg, FormulaFunctionArguments.dateTimeHourArg, FormulaFunctionArguments.dateTimeMinuteArg, FormulaFunctionArguments.dateTimeSecondArg }
  };
	/**
	 * Static fields initialize in textual order, so this array must stay below CD. Placed above
	 * it, CD would still be null and class initialization would fail. Entry i uses row i, so the
	 * variants line up with DateTimeFunctions.
	 */
	private static FormulaFunctionDefinition [] of_cDateTimeFunctionMappings = {
		new DateTimeFunction("CDateTime", "cdatetime", CD[0]),
		new DateTimeFunction("CDateTime", "cdatetime", CD[1]),
		new DateTimeFunction("CDateTime", "cdatetime", CD[2]),
		new DateTimeFunction("CDateTime", "cdatetime", CD[3]),
		new DateTimeFunction("CDateTime", "cdatetime", CD[4]),
		new DateTimeFunction("CDateTime", "cdatetime", CD[5])
	};
}
