package com.dranetor.reports.formulas.builtins.conversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * The CCurFunctions class is a singleton that implements the
 * {@link com.dranetor.reports.formulas.builtins.FormulaFunctionProvider FormulaFunctionProvider} interface.
 * the multiple arguments to the function correspond to multiple function signatures which will be overloaded when called
 */
class CCurFunctions implements FormulaFunctionProvider {

	// private ctor ensures that no one else can instantiate this class
	private CCurFunctions() {}
	public static CCurFunctions getInstance() { return of_cCurFunctions; }
	public FormulaFunctionDefinition getFunction(int variant) {
		return of_cCurFunctionMappings[variant];
	}
	public int getFunctionCount() {
		return of_cCurFunctionMappings.length;
	}
	private static CCurFunctions of_cCurFunctions = new CCurFunctions();
  /**
   * Row 0 covers numeric input. CCurFunction returns currency arguments unchanged and converts the
   * other numeric types.
   */
  private static final FormulaFunctionArgumentDefinition[][] CD = {
    { FormulaFunctionArguments.numericArg },
    { FormulaFunctionArguments.stringArg }
  };
  /**
   * Must stay below CD, because static fields initialize in textual order and CD would still be
   * null above it. Array order fixes the variant numbers.
   */
  private static FormulaFunctionDefinition[] of_cCurFunctionMappings = {
    new CCurFunction("CCur", "ccur",CD[0]),		// CCur(number)
    new CCurFunction("CCur", "ccur",CD[1])		// CCur(string)
  };
}
