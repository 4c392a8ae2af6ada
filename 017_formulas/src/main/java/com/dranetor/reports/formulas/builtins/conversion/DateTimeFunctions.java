/*
 * Supplies the DateTimeValue overloads as one shared provider. Class initialization builds one
 * DateTimeFunction per argument signature in CD, and the engine reads them back by variant index
 * through getFunction and getFunctionCount.
 */
package com.dranetor.reports.formulas.builtins.conversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

import java.util.ArrayList;

/**
 * The DateTimeFunctions class is a singleton that implements the
 * {@link com.dranetor.reports.formulas.builtins.FormulaFunctionProvider FormulaFunctionProvider} interface.
 */
public class DateTimeFunctions implements FormulaFunctionProvider {

	private static ArrayList functions = new ArrayList();
	private static DateTimeFunctions of_dateTimeFunctions = new DateTimeFunctions();
  /**
   * Each row is one overload signature, in variant order: number, string, date, date and time,
   * year-month-day, and year-month-day with hour, minute and second.
   */
  private static final FormulaFunctionArgumentDefinition[][] CD = {
    { FormulaFunctionArguments.numberArg },
    { FormulaFunctionArguments.stringArg },
    { FormulaFunctionArguments.dateArg },
    { FormulaFunctionArguments.dateArg, FormulaFunctionArguments.timeArg },
     { FormulaFunctionArguments.yearArg, FormulaFunctionArguments.monthArg, FormulaFunctionArguments.dayArg },
     { FormulaFunctionArguments.yearArg, FormulaFunctionArguments.monthArg, FormulaFunctionArguments.dayArg, FormulaFunctionArguments.dateTimeHourArg, FormulaFunctionArguments.dateTimeMinuteArg, FormulaFunctionArguments.dateTimeSecondArg }
  };
	static {
		// This block must follow CD in the source, because static initializers run in text order
		// and CD would otherwise still be null here.
		for (int i = 0; i < CD.length; i++)
			functions.add(new DateTimeFunction("DateTimeValue", "datetimevalue", CD[i]));
	}
	// private ctor ensures that no one else can instantiate this class
	private DateTimeFunctions() {}
	public static DateTimeFunctions getInstance() { return of_dateTimeFunctions; }
	/**
	 * Variant must lie between 0 and getFunctionCount() - 1, because other values make
	 * ArrayList.get throw IndexOutOfBoundsException.
	 */
	public FormulaFunctionDefinition getFunction(int variant) {
		return (DateTimeFunction)functions.get(variant);
	}
	public int getFunctionCount() {
		return functions.size();
	}
}
