/*
 * Provides the Year, Month and Day formula functions, which share one implementation class and one
 * single-argument definition. The definitions differ only by their identifier, which evaluate
 * compares against the name constants to pick the date component. The argument may be a dateTime,
 * whose date part is used, or a date. The result is always a number, and a missing date gives 0.
 */
package com.dranetor.reports.formulas.datetime;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class DateComponentFunctions implements FormulaFunctionProvider {

	private static DateComponentFunctions instance = new DateComponentFunctions();

	private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {
		{ FormulaFunctionArguments.dateTimeInputArgument  }
	};
	/**
	 * These constants are passed as identifiers to the definitions and also compared against
	 * getIdentifier in evaluate, so both uses must refer to the same constant.
	 */
	private static final String yearName = "year";
	private static final String monthName = "month";
	private static final String dayName = "day";

	/** Definitions for Year, Month and Day. */
	private static FormulaFunctionDefinition[] functions = {
		new DateComponentFunction("Year", yearName, argumentDefinitions[0]),
		new DateComponentFunction("Month", monthName, argumentDefinitions[0]),
		new DateComponentFunction("Day", dayName, argumentDefinitions[0]),
	};


	private DateComponentFunctions() {
	}

	public static DateComponentFunctions getInstance() {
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


	private static class DateComponentFunction extends BaseFormulaFunction {

		//
		// Constructors
		//

		public DateComponentFunction(
			String name,
			String identifier,
			FormulaFunctionArgumentDefinition[] definitions) {

			super(name, identifier, definitions);
		}

		/**
		 * Determines the return value type of this function.
		 * @return FormlaValueType
		 **/
		public FormulaValueType validate(
			FormulaValueReference[] argReferences,
			FormulaEnvironment environment) throws FormulaFunctionCallException {

			// Validation adds no checks of its own; the return type is number for all three
			// functions.
			return FormulaValueType.number;
		}

		public FormulaValue evaluate(
			FormulaValueReference[] argReferences,
			FormulaEnvironment environment)
			throws FormulaFunctionCallException {

			// Get the parameter.
			DateValue dateValue;
			FormulaValue formulaValue = argReferences[0].getFormulaValue();
			// Any value whose type is not dateTime is cast directly to DateValue, so the argument
			// must be one of these two kinds.
			if (formulaValue.getFormulaValueType() == FormulaValueType.dateTime) {
				dateValue = ((DateTimeValue)formulaValue).getDateValue();
			}
			else {
				dateValue = ((DateValue)formulaValue);
			}

			// Stays 0 when the date value is null or when the identifier matches none of the three
			// names. For example, Year of an empty date returns 0 rather than failing.
			int dateIntegerComponent = 0;
			if (dateValue != null) {
				if (getIdentifier() == yearName) {
					dateIntegerComponent = dateValue.getYear();
				}
				if (getIdentifier() == monthName) {
					dateIntegerComponent = dateValue.getMonth();
				}
				if (getIdentifier() == dayName) {
					dateIntegerComponent = dateValue.getDay();
				}
			}
			return NumberValue.fromLong(dateIntegerComponent);
		}
	}
}
