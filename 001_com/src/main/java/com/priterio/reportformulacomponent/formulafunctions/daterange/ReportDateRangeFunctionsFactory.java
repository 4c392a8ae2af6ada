/*
 * Defines twenty-seven argument-free date-range functions, such as MonthToDate, Aged31To60Days and
 * Calendar2ndQtr, each returning a date range computed relative to the report's print date. A
 * singleton factory exposes them by array index. One shared DateRangeFunction class implements all
 * of them. It records the printDate special field as an operand when validating and allows
 * compile-time folding once that field has a value. When evaluated, it reads the print date and
 * dispatches on its own identifier to the DateTimeUtil method of the same name.
 */
package com.priterio.reportformulacomponent.formulafunctions.daterange;

import com.dranetor.reports.common.DateTimeUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.SpecialVariableFieldFunction;

public class ReportDateRangeFunctionsFactory implements FormulaFunctionFactory {
	/**
	 * Declared as the interface type, so callers of getInstance see only the
	 * FormulaFunctionFactory methods.
	 */
	private static FormulaFunctionFactory instance = new ReportDateRangeFunctionsFactory();

	private ReportDateRangeFunctionsFactory() {
	}

	public static FormulaFunctionFactory getInstance() {
		return instance;
	}

	/**
	 * Each identifier below is passed to a constructor in dateRangeFunctions and compared again in
	 * evaluate, so one constant links a function's registration to its computation.
	 */
	private static final String weekToDateFromSunId = "weektodatefromsun";
	private static final String monthToDateId = "monthtodate";
	private static final String yearToDateId = "yeartodate";
	private static final String last7DaysId = "last7days";
	private static final String last4WeeksToSunId = "last4weekstosun";
	private static final String lastFullWeekId = "lastfullweek";
	private static final String lastFullMonthId = "lastfullmonth";
	private static final String allDatesToTodayId = "alldatestotoday";
	private static final String allDatesToYesterdayId = "alldatestoyesterday";
	private static final String allDatesFromTodayId = "alldatesfromtoday";
	private static final String allDatesFromTomorrowId = "alldatesfromtomorrow";
	private static final String aged0To30DaysId = "aged0to30days";
	private static final String aged31To60DaysId = "aged31to60days";
	private static final String aged61To90DaysId = "aged61to90days";
	private static final String over90DaysId = "over90days";
	private static final String next30DaysId = "next30days";
	private static final String next31To60DaysId = "next31to60days";
	private static final String next61To90DaysId = "next61to90days";
	private static final String next91To365DaysId = "next91to365days";
	private static final String calendar1stQtrId = "calendar1stqtr";
	private static final String calendar2ndQtrId = "calendar2ndqtr";
	private static final String calendar3rdQtrId = "calendar3rdqtr";
	private static final String calendar4thQtrId = "calendar4thqtr";
	private static final String calendar1stHalfId = "calendar1sthalf";
	private static final String calendar2ndHalfId = "calendar2ndhalf";
	private static final String lastYearMtdId = "lastyearmtd";
	private static final String lastYearYtdId = "lastyearytd";

	/**
	 * The position in this array is the factory index: 0 is WeekToDateFromSun and 26 is
	 * LastYearYTD, giving 27 entries.
	 */
	private static FormulaFunctionDefinition[] dateRangeFunctions = {
			new DateRangeFunction("WeekToDateFromSun", weekToDateFromSunId),
			new DateRangeFunction("MonthToDate", monthToDateId),
			new DateRangeFunction("YearToDate", yearToDateId),
			new DateRangeFunction("Last7Days", last7DaysId),
			new DateRangeFunction("Last4WeeksToSun", last4WeeksToSunId),
			new DateRangeFunction("LastFullWeek", lastFullWeekId),
			new DateRangeFunction("LastFullMonth", lastFullMonthId),
			new DateRangeFunction("AllDatesToToday", allDatesToTodayId),
			new DateRangeFunction("AllDatesToYesterday", allDatesToYesterdayId),
			new DateRangeFunction("AllDatesFromToday", allDatesFromTodayId),
			new DateRangeFunction("AllDatesFromTomorrow",
					allDatesFromTomorrowId),
			new DateRangeFunction("Aged0To30Days", aged0To30DaysId),
			new DateRangeFunction("Aged31To60Days", aged31To60DaysId),
			new DateRangeFunction("Aged61To90Days", aged61To90DaysId),
			new DateRangeFunction("Over90Days", over90DaysId),
			new DateRangeFunction("Next30Days", next30DaysId),
			new DateRangeFunction("Next31To60Days", next31To60DaysId),
			new DateRangeFunction("Next61To90Days", next61To90DaysId),
			new DateRangeFunction("Next91To365Days", next91To365DaysId),
			new DateRangeFunction("Calendar1stQtr", calendar1stQtrId),
			new DateRangeFunction("Calendar2ndQtr", calendar2ndQtrId),
			new DateRangeFunction("Calendar3rdQtr", calendar3rdQtrId),
			new DateRangeFunction("Calendar4thQtr", calendar4thQtrId),
			new DateRangeFunction("Calendar1stHalf", calendar1stHalfId),
			new DateRangeFunction("Calendar2ndHalf", calendar2ndHalfId),
			new DateRangeFunction("LastYearMTD", lastYearMtdId),
			new DateRangeFunction("LastYearYTD", lastYearYtdId), };

	public FormulaFunctionDefinition getFunctionInstance(int nIndex) {
		// No bounds check: an index outside 0 to 26 raises ArrayIndexOutOfBoundsException.
		return dateRangeFunctions[nIndex];
	}

	public int getNFunctionInstances() {
		return dateRangeFunctions.length;
	}

	private static class DateRangeFunction extends FormulaFunctionBase {
		/**
		 * One empty argument list, taken from CommonArguments, shared by every date-range
		 * function, so each is called with no operands.
		 */
		private static FormulaFunctionArgumentDefinition[] noArguments = CommonArguments.noArguments;

		public DateRangeFunction(String name, String identifier) {
			super(name, identifier, noArguments);
		}

		/**
		 * Every date-range function may be used inside custom functions.
		 */
		public boolean allowInCustomFunctions(FormulaValueReference[] operands,
				FormulaEnvironment env) {
			return true;
		}

		public boolean allowCompileTimeEvaluation(
				FormulaValueReference[] operands, FormulaEnvironment env) {
			try {
				// Folding at compile time is permitted only when the printDate value is already
				// non-null in the context; otherwise the range is computed at run time.
				return env
						.getFormulaContext()
						.getCurValue(
								SpecialVariableFieldFunction
										.getFieldDefinition(
												SpecialVarFieldType.printDate,
												env)) != null;
			} catch (FormulaClientException e) {
				// getFieldDefinition is not expected to throw here
				assert false;
				// If resolving the printDate field definition fails, compile-time evaluation is
				// refused.
				return false;
			}
		}

		public FormulaValueType validate(FormulaValueReference[] operands,
				FormulaEnvironment env) throws FormulaFunctionCallException {
			// the print date field is an operand of this function
			env.getFormulaInfo()
					.addOperandField(
							SpecialVariableFieldFunction
									.getFieldDefinition(
											SpecialVarFieldType.printDate, env));
			// After printDate is recorded as an operand above, every function in this class
			// reports a date-range result type.
			return FormulaValueType.dateRange;
		}

		public FormulaValue evaluate(FormulaValueReference[] operands,
				FormulaEnvironment env) throws FormulaFunctionCallException {
			// Holds the range chosen by the identifier dispatch below. It starts as null and is
			// assigned only by a matching branch.
			RangeValue returnValue = null;
			try {
				// The cast expects printDate to hold a DateValue; every range is derived from this
				// one date.
				DateValue currentDate = (DateValue) env
						.getFormulaContext()
						.getCurValue(
								SpecialVariableFieldFunction
										.getFieldDefinition(
												SpecialVarFieldType.printDate,
												env));
				// Dispatch compares the identifier reference with each constant in turn. Every
				// instance in dateRangeFunctions was built with one of these constants, so each
				// listed function reaches its own branch, for example monthtodate calls
				// DateTimeUtil.MonthToDate.
				if (getIdentifier() == weekToDateFromSunId) {
					returnValue = DateTimeUtil.WeekToDateFromSun(currentDate);
				} else if (getIdentifier() == monthToDateId) {
					returnValue = DateTimeUtil.MonthToDate(currentDate);
				} else if (getIdentifier() == yearToDateId) {
					returnValue = DateTimeUtil.YearToDate(currentDate);
				} else if (getIdentifier() == last7DaysId) {
					returnValue = DateTimeUtil.Last7Days(currentDate);
				} else if (getIdentifier() == last4WeeksToSunId) {
					returnValue = DateTimeUtil.Last4WeeksToSun(currentDate);
				} else if (getIdentifier() == lastFullWeekId) {
					returnValue = DateTimeUtil.LastFullWeek(currentDate);
				} else if (getIdentifier() == lastFullMonthId) {
					returnValue = DateTimeUtil.LastFullMonth(currentDate);
				} else if (getIdentifier() == allDatesToTodayId) {
					returnValue = DateTimeUtil.AllDatesToToday(currentDate);
				} else if (getIdentifier() == allDatesToYesterdayId) {
					returnValue = DateTimeUtil.AllDatesToYesterday(currentDate);
				} else if (getIdentifier() == allDatesFromTodayId) {
					returnValue = DateTimeUtil.AllDatesFromToday(currentDate);
				} else if (getIdentifier() == allDatesFromTomorrowId) {
					returnValue = DateTimeUtil.AllDatesFromTomorrow(currentDate);
				} else if (getIdentifier() == aged0To30DaysId) {
					returnValue = DateTimeUtil.Aged0To30Days(currentDate);
				} else if (getIdentifier() == aged31To60DaysId) {
					returnValue = DateTimeUtil.Aged31To60Days(currentDate);
				} else if (getIdentifier() == aged61To90DaysId) {
					returnValue = DateTimeUtil.Aged61To90Days(currentDate);
				} else if (getIdentifier() == over90DaysId) {
					returnValue = DateTimeUtil.Over90Days(currentDate);
				} else if (getIdentifier() == next30DaysId) {
					returnValue = DateTimeUtil.Next30Days(currentDate);
				} else if (getIdentifier() == next31To60DaysId) {
					returnValue = DateTimeUtil.Next31To60Days(currentDate);
				} else if (getIdentifier() == next61To90DaysId) {
					returnValue = DateTimeUtil.Next61To90Days(currentDate);
				} else if (getIdentifier() == next91To365DaysId) {
					returnValue = DateTimeUtil.Next91To365Days(currentDate);
				} else if (getIdentifier() == calendar1stQtrId) {
					returnValue = DateTimeUtil.Calendar1stQtr(currentDate);
				} else if (getIdentifier() == calendar2ndQtrId) {
					returnValue = DateTimeUtil.Calendar2ndQtr(currentDate);
				} else if (getIdentifier() == calendar3rdQtrId) {
					returnValue = DateTimeUtil.Calendar3rdQtr(currentDate);
				} else if (getIdentifier() == calendar4thQtrId) {
					returnValue = DateTimeUtil.Calendar4thQtr(currentDate);
				} else if (getIdentifier() == calendar1stHalfId) {
					returnValue = DateTimeUtil.Calendar1stHalf(currentDate);
				} else if (getIdentifier() == calendar2ndHalfId) {
					returnValue = DateTimeUtil.Calendar2ndHalf(currentDate);
				} else if (getIdentifier() == lastYearMtdId) {
					returnValue = DateTimeUtil.LastYearMTD(currentDate);
				} else if (getIdentifier() == lastYearYtdId) {
					returnValue = DateTimeUtil.LastYearYTD(currentDate);
				} else {
					// Reached only for an identifier that is not among the listed constants.
					CrystalAssert.ASSERT(false);
				}
			} catch (Exception e) {
				// Any exception in this block, including a client error or a cast failure, is
				// reported as an invalid date range under the "InvalidDateRange" key, with the
				// original exception as the cause.
				throw new FormulaFunctionCallException("RCIRFC00000004", "",
						FormulaResources.getFactory(),
						"InvalidDateRange", e);
			}
			// Returns the range computed for this function's identifier.
			return returnValue;
		}
	}
}
