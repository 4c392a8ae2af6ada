package com.dranetor.reports.formulas.builtins.conversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * The CBoolFunctions class is a singleton that implements the
 * {@link com.dranetor.reports.formulas.builtins.FormulaFunctionProvider FormulaFunctionProvider} interface.
 * the multiple arguments to the function correspond to multiple function signatures which will be overloaded when called
 */
class CBoolFunctions implements FormulaFunctionProvider {

	// private ctor ensures that no one else can instantiate this class
	private CBoolFunctions() {}
	public static CBoolFunctions getInstance() { return of_cBoolFunctions; }
	public FormulaFunctionDefinition getFunction(int variant) {
		return of_cBoolFunctionMappings[variant];
	}
	public int getFunctionCount() {
		return of_cBoolFunctionMappings.length;
	}

	private static CBoolFunctions of_cBoolFunctions = new CBoolFunctions();
  /**
   * The only signature is one numeric argument, so 0 is the sole valid variant.
   */
  private static final FormulaFunctionArgumentDefinition[][] CD = {
    { FormulaFunctionArguments.numericArg }
  };
  /**
   * Must stay below CD, because static fields initialize in textual order and CD would be null
   * above it.
   */
  private static FormulaFunctionDefinition[] of_cBoolFunctionMappings = {
    new CBoolFunction("CBool", "cbool",CD[0])
  };
}
