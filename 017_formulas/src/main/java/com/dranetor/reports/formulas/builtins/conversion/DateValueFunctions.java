package com.dranetor.reports.formulas.builtins.conversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

import java.util.ArrayList;

/**
 * The DateValueFunctions class is a singleton that implements the
 * {@link com.dranetor.reports.formulas.builtins.FormulaFunctionProvider FormulaFunctionProvider} interface.
 * This time the multiple arguments to the function correspond to multiple function signatures which will be overloaded when called
 */
public class DateValueFunctions implements FormulaFunctionProvider {

	private static ArrayList	functions = new ArrayList();
	private static DateValueFunctions of_dateValueFunctions = new DateValueFunctions();
  /**
   * Row order fixes the variant numbers. For the year, month, day row, DateValueFunction checks
   * the date in validate when all three values are known, and turns 0, 0, 0 into null.
   */
  private static final FormulaFunctionArgumentDefinition[][] CD = {
    { FormulaFunctionArguments.numberArg },
    { FormulaFunctionArguments.stringArg },
    { FormulaFunctionArguments.dateTimeArg },
     { FormulaFunctionArguments.yearArg, FormulaFunctionArguments.monthArg, FormulaFunctionArguments.dayArg }
  };
	static {
		// Reads CD, so this block must stay below that field's declaration.
		for (int i = 0; i < CD.length; i++)
			functions.add(new DateValueFunction("DateValue", "datevalue", CD[i]));
	}
	// private ctor ensures that no one else can instantiate this class
	private DateValueFunctions() {}
	public static DateValueFunctions getInstance() { return of_dateValueFunctions; }
	public FormulaFunctionDefinition getFunction(int variant) {
		return (DateValueFunction)functions.get(variant);
	}
	public int getFunctionCount() {
		return functions.size();
	}
}
