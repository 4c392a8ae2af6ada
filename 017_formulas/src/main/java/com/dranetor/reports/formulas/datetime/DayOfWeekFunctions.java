/*
 * Provides DayOfWeek and WeekDay as four definitions. Each name appears once with just a dateTime
 * and once with a dateTime plus a first day of the week, and the two names are tied to different
 * formula syntaxes. All four share one implementation that checks the first-day argument lies
 * between 0 and 7 and returns a day number from 1 to 7, counted from that first day. A first day
 * of 0 defers to the system setting read from DateUtils, and an empty date gives 0.
 */
package com.dranetor.reports.formulas.datetime;

import com.dranetor.reports.common.DateUtils;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class DayOfWeekFunctions implements FormulaFunctionProvider {

	private static DayOfWeekFunctions instance = new DayOfWeekFunctions();

	/**
	 * Row 0 is the one-argument form and row 1 the two-argument form; validate and evaluate tell
	 * them apart by the length of the argument array.
	 */
	private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {
		{ FormulaFunctionArguments.dateTimeInputArgument  },
		{ FormulaFunctionArguments.dateTimeInputArgument, FormulaFunctionArguments.firstDayOfWeekArgument }
	};
	/** Definitions for the DayOfWeek and WeekDay functions. */
	private static final FormulaFunctionDefinition[] functions = {
		new DayOfWeekFunction(
			"DayOfWeek",
			"dayofweek",
			argumentDefinitions[0],
			FormulaInfo.Syntax.crystalSyntax),
		new DayOfWeekFunction(
			"DayOfWeek",
			"dayofweek",
			argumentDefinitions[1],
			FormulaInfo.Syntax.crystalSyntax),
		new DayOfWeekFunction(
			"WeekDay",
			"weekday",
			argumentDefinitions[0],
			FormulaInfo.Syntax.basicSyntax),
		new DayOfWeekFunction(
			"WeekDay",
			"weekday",
			argumentDefinitions[1],
			FormulaInfo.Syntax.basicSyntax)
	};

	private DayOfWeekFunctions() {
	}

	public static DayOfWeekFunctions getInstance() {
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

	private static class DayOfWeekFunction extends BaseFormulaFunction {

		private FormulaFunctionArgumentDefinition[] argumentList;
		private String identifierName;
		FormulaInfo.Syntax formulaKind;

		//
		// Constructors
		//

		public DayOfWeekFunction(String name,
			String identifier,
			FormulaFunctionArgumentDefinition[] definitions,
			FormulaInfo.Syntax formulaInfoFlag) {

			super(name, identifier, definitions, false, formulaInfoFlag);

		}

		/**
		 * Determines the return value type of this function.
		 * @return FormlaValueType
		 **/
		public FormulaValueType validate(
			FormulaValueReference[] argReferences,
			FormulaEnvironment environment) throws FormulaFunctionCallException {

			// Get the parameter.
			if (argReferences.length==2 && argReferences[1].getFormulaValue() != null) {

				int firstDayOfWeek = ((NumberValue)argReferences[1].getFormulaValue()).getInt();
				// The range 0 to 7 matches the first-day constants, where 0 stands for the system
				// setting and 1 to 7 run from Sunday to Saturday.
				if ((firstDayOfWeek < 0) || (firstDayOfWeek > 7)) {
					throw new FormulaFunctionArgumentException(
						ErrorMessages.getResources(),
							"ArgumentOutOfRange", 1);
				}
			}
			return FormulaValueType.number;
		}

		/**
		 * Returns the day of week, counted from the given first day of the
		 * week. Without that argument Sunday is day 1; a first day of 0
		 * uses the system setting.
		 **/
		public FormulaValue evaluate(
			FormulaValueReference[] argReferences,
			FormulaEnvironment environment)
			throws FormulaFunctionCallException {

			// Validate.
			validate(argReferences, environment);

			// Get argument.
			DateValue dv = ((DateTimeValue)argReferences[0].getFormulaValue()).getDateValue();
			// A null date part gives 0, a value outside the usual 1 to 7 range.
			if (dv == null) {
				return NumberValue.zero;
			}

			// Determine which day is the first day of the week.
			int firstDayOfWeek = 1;
			if ( argReferences.length == 2 && argReferences[1].getFormulaValue() != null ) {
				firstDayOfWeek = ((NumberValue)argReferences[1].getFormulaValue()).getInt();
			}
			// Zero is resolved to the first day reported by DateUtils before the arithmetic, so
			// the system setting is read on each call that asks for it.
			if(firstDayOfWeek == 0)
				firstDayOfWeek = DateUtils.getFirstDayOfWeek();
			// Adding 7 keeps the sum from going negative when the reported day comes before the
			// first day. With first day 2, a reported day of 3 gives 8, and 8 % 7 + 1 = 2; a
			// reported day of 1 gives 6, and 6 % 7 + 1 = 7.
			int dayOfWeek = 7 + DateUtils.getDayOfWeek(dv)-firstDayOfWeek;
			return NumberValue.fromLong(dayOfWeek%7+1);
		}
	}
}
