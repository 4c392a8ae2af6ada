package com.dranetor.reports.formulas.builtins.conversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

import java.util.ArrayList;

/**
 * The TimeFunctions class is a singleton that implements the
 * {@link com.dranetor.reports.formulas.builtins.FormulaFunctionProvider FormulaFunctionProvider} interface.
 */
public class TimeFunctions implements FormulaFunctionProvider {

	private static ArrayList	functions = new ArrayList();
	private static TimeFunctions of_timeFunctions = new TimeFunctions();
  /**
   * Same four rows as TimeValueFunctions. Row order fixes the variant numbers, and the static
   * block below reads this field, so it must stay above that block.
   */
  private static final FormulaFunctionArgumentDefinition[][] CD = {
    { FormulaFunctionArguments.numberArg },
    { FormulaFunctionArguments.stringArg },
    { FormulaFunctionArguments.dateTimeArg },
    { FormulaFunctionArguments.hourArg, FormulaFunctionArguments.minuteArg, FormulaFunctionArguments.secondArg }
  };
	static {
		// Unlike TimeValue and CTime, these definitions are built with
		// FormulaInfo.Syntax.crystalSyntax passed to the TimeFunction constructor.
		for (int i = 0; i < CD.length; i++)
			functions.add(new TimeFunction("Time", "time", CD[i], FormulaInfo.Syntax.crystalSyntax));
	}
	// private ctor ensures that no one else can instantiate this class
	private TimeFunctions() {}
	public static TimeFunctions getInstance() { return of_timeFunctions; }
	public FormulaFunctionDefinition getFunction(int variant) {
		// variant must be below getFunctionDefinitionCount(), or ArrayList.get throws.
		return (com.dranetor.reports.formulas.builtins.conversion.TimeFunction)functions.get(variant);
	}
	public int getFunctionCount() {
		return functions.size();
	}
}
