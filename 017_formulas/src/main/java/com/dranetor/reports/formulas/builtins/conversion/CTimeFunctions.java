package com.dranetor.reports.formulas.builtins.conversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * The CTimeFunctions class is a singleton that implements the
 * {@link com.dranetor.reports.formulas.builtins.FormulaFunctionProvider FormulaFunctionProvider} interface.
 * the multiple arguments to the function correspond to multiple function signatures which will be overloaded when called
 */
class CTimeFunctions implements FormulaFunctionProvider {

	// private ctor ensures that no one else can instantiate this class
	private CTimeFunctions() {}
	public static CTimeFunctions getInstance() { return of_cTimeFunctions; }
	public FormulaFunctionDefinition getFunction(int variant) {
		return of_cTimeFunctionMappings[variant];
	}
	public int getFunctionCount() {
		return of_cTimeFunctionMappings.length;
	}
	private static CTimeFunctions of_cTimeFunctions = new CTimeFunctions();
  /**
   * One row per CTime signature: number, string, dateTime, and hour, minute, second.
   */
  private static final FormulaFunctionArgumentDefinition[][] CD = {
    { FormulaFunctionArguments.numberArg },
    { FormulaFunctionArguments.stringArg },
    { FormulaFunctionArguments.dateTimeArg },
    { FormulaFunctionArguments.hourArg, FormulaFunctionArguments.minuteArg, FormulaFunctionArguments.secondArg }
  };
  /**
   * Must stay below CD, because static fields initialize in textual order. Array position is the
   * variant number. The last two entries reuse the dateTime and string rows under the names
   * DateTimeToTime and DTSToTimeField.
   */
  private static FormulaFunctionDefinition [] of_cTimeFunctionMappings = {
    new TimeFunction("CTime", "ctime",CD[0]),			// CTime(number)
		new TimeFunction("CTime", "ctime",CD[1]),			// CTime(string)
		new TimeFunction("CTime", "ctime",CD[2]),			// CTime(dateTime)
		new TimeFunction("CTime", "ctime",CD[3]),			// CTime(hh, mm, ss)
	  new TimeFunction("DateTimeToTime", "datetimetotime",CD[2]),
		new TimeFunction("DTSToTimeField", "dtstotimefield",CD[1])
  };
}
