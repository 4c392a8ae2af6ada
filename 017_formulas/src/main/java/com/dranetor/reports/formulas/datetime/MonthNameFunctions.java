/*
 * Provides MonthName as two definitions sharing one implementation: one takes a month number, and
 * the other also takes an abbreviate flag. Validation rejects a month outside 1 to 12 and types
 * the result as string. Evaluation repeats that validation and asks DateUtils for the month's
 * name, which is full unless the flag is true.
 */
package com.dranetor.reports.formulas.datetime;

import com.dranetor.reports.common.DateUtils;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class MonthNameFunctions implements FormulaFunctionProvider {

	private static MonthNameFunctions instance = new MonthNameFunctions();

	/**
	 * Row 0 is the one-argument form and row 1 adds the flag; evaluate chooses between them by the
	 * length of the argument array.
	 */
	private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {
		{ FormulaFunctionArguments.monthArgument },
		{ FormulaFunctionArguments.monthArgument, FormulaFunctionArguments.abbreviateArgument }
	};
	/** The MonthName() functions. */
	private static FormulaFunctionDefinition[] functions = {
		new MonthNameFunction(argumentDefinitions[0]),
		new MonthNameFunction(argumentDefinitions[1]),
	};


	private MonthNameFunctions() {
	}

	public static MonthNameFunctions getInstance() {
		return instance;
	}

	/**
	 * @see FormulaFunctionProvider#getDefinition
	 **/
	public FormulaFunctionDefinition getFunction(int index) {
		return functions[index];
	}

	/**
	 * @see FormulaFunctionProvider#getFunctionCount
	 **/
	public int getFunctionCount() {
		return functions.length;
	}


	private static class MonthNameFunction extends BaseFormulaFunction {

		//
		// Constructor
		//

		public MonthNameFunction(
			FormulaFunctionArgumentDefinition[] definitions) {

			super("MonthName", "monthname", definitions);
		}


		/**
		 * Determines the return value type of this function.
		 * @return FormlaValueType
		 **/
		public FormulaValueType validate(
			FormulaValueReference[] argReferences,
			FormulaEnvironment environment) throws FormulaFunctionCallException {

			// Range check parameters.
			if (argReferences[0].getFormulaValue() != null) {

				// Get the parameter.
				int monthIntegerComponent = ((NumberValue)argReferences[0].getFormulaValue()).getInt();
				// A month of 0 or 13 fails with BadMonthNumber on argument 0; a null month skips
				// the check.
				if ((monthIntegerComponent < 1) || (monthIntegerComponent > 12)) {
					throw new FormulaFunctionArgumentException(
						ErrorMessages.getResources(),
							"BadMonthNumber", 0);
				}
			}
			return FormulaValueType.string;
		}

		public FormulaValue evaluate(
			FormulaValueReference[] argReferences,
			FormulaEnvironment environment)
			throws FormulaFunctionCallException {

			// Validate parameters.
			validate(argReferences, environment);

			// Because validate ran first, a non-null month reaching this point lies between 1 and
			// 12.
			int monthIntegerComponent =
				((NumberValue)argReferences[0].getFormulaValue()).getInt();

			// Determine whether abbreviation is desired.
			boolean abbreviate = false;	// Default.
			// The one-argument form always gives the full name. With two arguments the flag's
			// value decides, so MonthName(3, true) asks DateUtils for the abbreviated name of
			// month 3.
			if (argReferences.length == 2) {
				abbreviate =
					((BooleanValue)argReferences[1].getFormulaValue()).getBoolean();
			}

			// The text comes from DateUtils, so its wording is decided there rather than in this
			// class.
			return StringValue.fromString(DateUtils.getMonthName(monthIntegerComponent, abbreviate));
		}
	}
}
