/*
 * Provides 27 argument-free formula functions, each returning a date range computed from a
 * reference date, such as month to date, aged and upcoming day buckets, calendar quarters and
 * halves. A single DateRangeFunction class serves all of them. Each instance is built from two
 * strings, and evaluate picks the DateTimeUtil range method by matching getIdentifier() against
 * the string constants. The factory is a singleton that exposes its fixed instances array by
 * position. validate flags each formula as depending on the date-time.
 */
package com.jalrolor.reports.formulas.functions.daterange;

import com.jalrolor.reports.common.DateTimeUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.RangeValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * Factory for the family of similar date-range-returning functions
 *
 */
class DateRangeFunctionFactory implements FormulaFunctionFactory
{

   /**
    * Returns the singleton set by the field initializer when the class is initialized.
    */
   public static FormulaFunctionFactory getInstance()
   {
      return instance;
   }

   /**
    * Position i follows the order of the instances array; an index outside 0..26 throws
    * ArrayIndexOutOfBoundsException.
    */
   public FormulaFunctionDefinition getFunctionInstance(int i)
   {
      return instances[i];
   }

   /**
    * Always 27, the length of the instances array.
    */
   public int getNFunctionInstances()
   {
      return instances.length;
   }

   private DateRangeFunctionFactory()
   {
   }

   /**
    * This field is initialized before the instances array, which is harmless because the private
    * constructor reads no static state.
    */
   private static FormulaFunctionFactory instance = new DateRangeFunctionFactory();

   /**
    * Each constant equals the second string of one entry in instances. evaluate compares
    * getIdentifier() to these constants with ==, which matches only the same String object; Java
    * interns equal string literals, so the entry's literal and the constant are one object. A new
    * function needs a constant here, a matching literal entry in instances and a branch in
    * evaluate.
    */
   private static final String weekToDateFromSunId ="weektodatefromsun";
   private static final String monthToDateId ="monthtodate";
   private static final String yearToDateId ="yeartodate";
   private static final String last7DaysId ="last7days";
   private static final String last4WeeksToSunId ="last4weekstosun";
   private static final String lastFullWeekId ="lastfullweek";
   private static final String lastFullMonthId ="lastfullmonth";
   private static final String allDatesToTodayId ="alldatestotoday";
   private static final String allDatesToYesterdayId ="alldatestoyesterday";
   private static final String allDatesFromTodayId ="alldatesfromtoday";
   private static final String allDatesFromTomorrowId ="alldatesfromtomorrow";
   private static final String aged0To30DaysId ="aged0to30days";
   private static final String aged31To60DaysId ="aged31to60days";
   private static final String aged61To90DaysId ="aged61to90days";
   private static final String over90DaysId ="over90days";
   private static final String next30DaysId ="next30days";
   private static final String next31To60DaysId ="next31to60days";
   private static final String next61To90DaysId ="next61to90days";
   private static final String next91To365DaysId ="next91to365days";
   private static final String calendar1stQtrId ="calendar1stqtr";
   private static final String calendar2ndQtrId ="calendar2ndqtr";
   private static final String calendar3rdQtrId ="calendar3rdqtr";
   private static final String calendar4thQtrId ="calendar4thqtr";
   private static final String calendar1stHalfId ="calendar1sthalf";
   private static final String calendar2ndHalfId ="calendar2ndhalf";
   private static final String lastYearMtdId ="lastyearmtd";
   private static final String lastYearYtdId ="lastyearytd";

   /**
    * Every date-range function is an instance of this class. Behavior is chosen per instance in
    * evaluate by identifier, so instances differ only in their two name strings.
    */
   private static class DateRangeFunction extends FormulaFunctionBase
   {
      /**
       * date-range functions take no arguments
       */
      private static FormulaFunctionArgumentDefinition[] noArguments = CommonArguments.noArguments;

      /**
       * Both strings are passed unchanged to the base class together with the shared empty
       * argument list; in instances, each second string equals one identifier constant above.
       */
      public DateRangeFunction(String s, String s1)
      {
         super(s,s1,noArguments);
      }

      /**
       * Nothing in args is inspected, since there are no arguments. The formula is flagged as
       * depending on the date-time because every range is derived from the context's current date.
       */
      public FormulaValueType validate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException
      {
		env.getFormulaInfo().dependsOnDateTime(true);
        return FormulaValueType.dateRange;
      }

      /**
       * First resolves the reference date, then tests the identifier branches in order; the first
       * match computes the RangeValue through DateTimeUtil.
       */
      public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException
      {
         // Stays null unless a branch assigns it.
         RangeValue result= null;

         // Any exception from the context lookup, a DateTimeUtil call or the assertion is rethrown
         // as a FormulaFunctionCallException keyed "InvalidDateRange", with the original exception
         // passed along.
         try {
            // Get the DateValue to calc these date ranges from
            DateTimeValue dtv = env.getFormulaContext().getDateTime();
            // When the context has no date-time, DateValue.now() supplies the date; otherwise only
            // the DateValue part of the context value is passed to the range methods.
            DateValue dv = (dtv == null) ? DateValue.now() : dtv.getDateValue();

            // Each of the 27 entries in instances has exactly one branch in this chain; an entry
            // without a branch falls through to the assertion.
            if (this.getIdentifier()== weekToDateFromSunId) {
               result = DateTimeUtil.weekToDate(dv);
            }
            else if (this.getIdentifier()== monthToDateId) {
               result = DateTimeUtil.monthToDate(dv);
            }
            else if (this.getIdentifier()== yearToDateId) {
               result = DateTimeUtil.yearToDate(dv);
            }
            else if (this.getIdentifier()== last7DaysId) {
               result = DateTimeUtil.last7Days(dv);
            }
            else if (this.getIdentifier()== last4WeeksToSunId) {
               result = DateTimeUtil.lastFourWeeks(dv);
            }
            else if (this.getIdentifier()== lastFullWeekId) {
               result = DateTimeUtil.lastWeek(dv);
            }
            else if (this.getIdentifier()== lastFullMonthId) {
               result = DateTimeUtil.lastMonth(dv);
            }
            else if (this.getIdentifier()== allDatesToTodayId) {
               result = DateTimeUtil.untilDate(dv);
            }
            else if (this.getIdentifier()== allDatesToYesterdayId) {
               result = DateTimeUtil.untilYesterday(dv);
            }
            else if (this.getIdentifier()== allDatesFromTodayId) {
               result = DateTimeUtil.fromDateOnward(dv);
            }
            else if (this.getIdentifier()== allDatesFromTomorrowId) {
               result = DateTimeUtil.fromTomorrow(dv);
            }
            else if (this.getIdentifier()== aged0To30DaysId) {
               // The aged branches count back from dv and the next branches count forward. The
               // DateTimeUtil method names differ from the identifiers; for example, aged0to30days
               // calls last31Days, so the branch decides which range is returned.
               result = DateTimeUtil.last31Days(dv);
            }
            else if (this.getIdentifier()== aged31To60DaysId) {
               result = DateTimeUtil.previous31To60Days(dv);
            }
            else if (this.getIdentifier()== aged61To90DaysId) {
               result = DateTimeUtil.previous61To90Days(dv);
            }
            else if (this.getIdentifier()== over90DaysId) {
               result = DateTimeUtil.olderThan90Days(dv);
            }
            else if (this.getIdentifier()== next30DaysId) {
               result = DateTimeUtil.next30Days(dv);
            }
            else if (this.getIdentifier()== next31To60DaysId) {
               result = DateTimeUtil.next31To60Days(dv);
            }
            else if (this.getIdentifier()== next61To90DaysId) {
               result = DateTimeUtil.next61To90Days(dv);
            }
            else if (this.getIdentifier()== next91To365DaysId) {
               result = DateTimeUtil.next91To365Days(dv);
            }
            else if (this.getIdentifier()== calendar1stQtrId) {
               result = DateTimeUtil.firstQuarter(dv);
            }
            else if (this.getIdentifier()== calendar2ndQtrId) {
               result = DateTimeUtil.secondQuarter(dv);
            }
            else if (this.getIdentifier()== calendar3rdQtrId) {
               result = DateTimeUtil.thirdQuarter(dv);
            }
            else if (this.getIdentifier()== calendar4thQtrId) {
               result = DateTimeUtil.fourthQuarter(dv);
            }
            else if (this.getIdentifier()== calendar1stHalfId) {
               result = DateTimeUtil.firstHalfYear(dv);
            }
            else if (this.getIdentifier()== calendar2ndHalfId) {
               result = DateTimeUtil.secondHalfYear(dv);
            }
            else if (this.getIdentifier()== lastYearMtdId) {
               result = DateTimeUtil.monthToDateLastYear(dv);
            }
            else if (this.getIdentifier()== lastYearYtdId) {
               result = DateTimeUtil.yearToDateLastYear(dv);
            }
            else {
               // Reached only for an identifier with no branch; if the assertion does not throw,
               // result stays null and null is returned.
               CrystalAssert.assertTrue(false);
            }
         }
         catch (Exception ex) {
            throw new FormulaFunctionCallException(FormulaResources.getResourcesFactory(),"InvalidDateRange",ex);
         }

         // Null when no branch matched or when the chosen DateTimeUtil method returned null.
         return result;
      }
   }

   /** The FunctionDefinitions for new functions should be added here.  */
   private static FormulaFunctionDefinition[] instances = {
      new DateRangeFunctionFactory.DateRangeFunction("WeekToDateFromSun",      "weektodatefromsun"),
      new DateRangeFunctionFactory.DateRangeFunction("MonthToDate",            "monthtodate"),
      new DateRangeFunctionFactory.DateRangeFunction("YearToDate",             "yeartodate"),
      new DateRangeFunctionFactory.DateRangeFunction("Last7Days",              "last7days"),
      new DateRangeFunctionFactory.DateRangeFunction("Last4WeeksToSun",        "last4weekstosun"),
      new DateRangeFunctionFactory.DateRangeFunction("LastFullWeek",           "lastfullweek"),
      new DateRangeFunctionFactory.DateRangeFunction("LastFullMonth",          "lastfullmonth"),
      new DateRangeFunctionFactory.DateRangeFunction("AllDatesToToday",        "alldatestotoday"),
      new DateRangeFunctionFactory.DateRangeFunction("AllDatesToYesterday",    "alldatestoyesterday"),
      new DateRangeFunctionFactory.DateRangeFunction("AllDatesFromToday",      "alldatesfromtoday"),
      new DateRangeFunctionFactory.DateRangeFunction("AllDatesFromTomorrow",   "alldatesfromtomorrow"),
      new DateRangeFunctionFactory.DateRangeFunction("Aged0To30Days",          "aged0to30days"),
      new DateRangeFunctionFactory.DateRangeFunction("Aged31To60Days",         "aged31to60days"),
      new DateRangeFunctionFactory.DateRangeFunction("Aged61To90Days",         "aged61to90days"),
      new DateRangeFunctionFactory.DateRangeFunction("Over90Days",             "over90days"),
      new DateRangeFunctionFactory.DateRangeFunction("Next30Days",             "next30days"),
      new DateRangeFunctionFactory.DateRangeFunction("Next31To60Days",         "next31to60days"),
      new DateRangeFunctionFactory.DateRangeFunction("Next61To90Days",         "next61to90days"),
      new DateRangeFunctionFactory.DateRangeFunction("Next91To365Days",        "next91to365days"),
      new DateRangeFunctionFactory.DateRangeFunction("Calendar1stQtr",         "calendar1stqtr"),
      new DateRangeFunctionFactory.DateRangeFunction("Calendar2ndQtr",         "calendar2ndqtr"),
      new DateRangeFunctionFactory.DateRangeFunction("Calendar3rdQtr",         "calendar3rdqtr"),
      new DateRangeFunctionFactory.DateRangeFunction("Calendar4thQtr",         "calendar4thqtr"),
      new DateRangeFunctionFactory.DateRangeFunction("Calendar1stHalf",        "calendar1sthalf"),
      new DateRangeFunctionFactory.DateRangeFunction("Calendar2ndHalf",        "calendar2ndhalf"),
      new DateRangeFunctionFactory.DateRangeFunction("LastYearMTD",             "lastyearmtd"),
      new DateRangeFunctionFactory.DateRangeFunction("LastYearYTD",             "lastyearytd")
   };
}
