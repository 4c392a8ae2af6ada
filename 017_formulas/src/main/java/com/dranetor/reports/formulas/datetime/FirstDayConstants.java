/*
 * Exposes named numeric constants to formulas through the provider interface: eight
 * first-day-of-week codes and three first-week-of-year codes, each a fixed number returned by a
 * ConstantNumberFunction.
 */
package com.dranetor.reports.formulas.datetime;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.builtins.ConstantNumberFunction;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class FirstDayConstants implements FormulaFunctionProvider {

	private static FormulaFunctionProvider instance = new FirstDayConstants();

	/**
	 * The day codes 0 to 7 are the values the day-of-week functions accept for their first-day
	 * argument. getFunction exposes the entries in this index order, and the week-of-year codes
	 * reuse the numbers 1 to 3.
	 */
	private static final FormulaFunctionDefinition[] calendarConstants = {
		// First day of the week; 0 means the system setting.
		new ConstantNumberFunction("crUseSystem", "crusesystem", 0.0),
		new ConstantNumberFunction("crSunday", "crsunday", 1.0),
		new ConstantNumberFunction("crMonday", "crmonday", 2.0),
		new ConstantNumberFunction("crTuesday", "crtuesday", 3.0),
		new ConstantNumberFunction("crWednesday", "crwednesday", 4.0),
		new ConstantNumberFunction("crThursday", "crthursday", 5.0),
		new ConstantNumberFunction("crFriday", "crfriday", 6.0),
		new ConstantNumberFunction("crSaturday", "crsaturday", 7.0),

		// First week of the year.
		new ConstantNumberFunction("crFirstJan1", "crfirstjan1", 1.0),
		new ConstantNumberFunction("crFirstFourDays", "crfirstfourdays", 2.0),
		new ConstantNumberFunction("crFirstFullWeek", "crfirstfullweek", 3.0),

	};

	private FirstDayConstants() {
	}

	public static FormulaFunctionProvider getInstance() {
		return instance;
	}

	/**
	 * @see FormulaFunctionProvider#getFunctionCount
	 **/
	public int getFunctionCount() {
		return calendarConstants.length;
	}

	/**
	 * @see FormulaFunctionProvider#getFunction(int)
	 **/
	public FormulaFunctionDefinition getFunction(int index) {
		return calendarConstants[index];
	}
}
