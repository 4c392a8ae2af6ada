/*
 * Supplies the four TimeValue overloads as one shared provider. They are built once during class
 * initialization as TimeFunction objects and read back by variant index.
 */
package com.dranetor.reports.formulas.builtins.conversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

import java.util.ArrayList;

/**
 * The TimeValueFunctions class is a singleton that implements the
 * {@link com.dranetor.reports.formulas.builtins.FormulaFunctionProvider FormulaFunctionProvider} interface.
 */
public class TimeValueFunctions implements FormulaFunctionProvider {

	private static ArrayList	functions = new ArrayList();
	private static TimeValueFunctions	of_timeValueFunctions = new TimeValueFunctions();
  /**
   * Signatures in variant order are number, string, dateTime, and hour, minute, second, so variant
   * 3 is the three-argument form.
   */
  private static final FormulaFunctionArgumentDefinition[][] CD = {
    { FormulaFunctionArguments.numberArg },
    { FormulaFunctionArguments.stringArg },
    { FormulaFunctionArguments.dateTimeArg },
    { FormulaFunctionArguments.hourArg, FormulaFunctionArguments.minuteArg, FormulaFunctionArguments.secondArg }
  };
	static {
		// Runs after CD is initialized, since static initializers execute in source order. The
		// list ends with four entries, one per CD row.
		for (int i = 0; i < CD.length; i++)
			functions.add(new TimeFunction("TimeValue", "timevalue", CD[i]));
	}
	// private ctor ensures that no one else can instantiate this class
	private TimeValueFunctions() {}
	public static TimeValueFunctions getInstance() { return of_timeValueFunctions; }
	public FormulaFunctionDefinition getFunction(int variant) {
		// A variant outside 0 to 3 makes ArrayList.get throw IndexOutOfBoundsException.
		return (com.dranetor.reports.formulas.builtins.conversion.TimeFunction)functions.get(variant);
	}
	public int getFunctionCount() {
		return functions.size();
	}
}
