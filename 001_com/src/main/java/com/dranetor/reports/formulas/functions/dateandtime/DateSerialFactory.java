package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * Supplies the single DateSerial(year, month, day) function. It builds a date by counting month
 * and day offsets from January 1 of the year.
 */
class DateSerialFactory implements FormulaFunctionFactory {

  /**
   * Singleton instance.
   */
  private static DateSerialFactory INSTANCE = new DateSerialFactory();

  /**
   * Singleton. No constructor.
   */
  private DateSerialFactory() {
  }

  /**
   * @return FormulaFunctionFactory instance
   */
  public static DateSerialFactory getInstance() {
    return DateSerialFactory.INSTANCE;
  }

  /**
   * Evaluatable instances of dateserial.
   */
  private static DateSerialFunction dateSerialFunction = new DateSerialFunction();

  /**
   * Return a function from an index.
   * This method will always return the same function, but it must exist
   * because of the way the factories are loaded.
   * @param index index into the function list... ignored.
   * @return FormulaFunctionDefinition
   */
  public FormulaFunctionDefinition getFunctionInstance(int index) {
    // The index is not checked; every index yields the same function.
    return dateSerialFunction;
  }

  /**
   * @return int number of functions available.
   */
  public int getNFunctionInstances() {
    return 1;
  }

  /**
   * Evaluatable for DateTime functions
   */
  private static class DateSerialFunction extends FormulaFunctionBase {

    /**
     * The arguments for the dateserial function.
     */
    private static final FormulaFunctionArgumentDefinition[] argumentDefinitions =
    {
        CommonArguments.year,
        CommonArguments.month,
        CommonArguments.day,
    };

    /**
     * Create a DateSerialFunction function.
     */
    public DateSerialFunction() {
      super("DateSerial", "dateserial", argumentDefinitions);
    }

    /**
     * Validate the parameters to the function. See
     * {@link FormulaFunctionBase#validate}
     *
     * @throws FormulaFunctionCallException If the parameters cannot be
     *                                      validated.
     */
    public FormulaValueType validate(FormulaValueReference[] arguments,
                                     FormulaEnvironment environment)
        throws FormulaFunctionCallException {
      // The year is checked only when present, and only the year is range-checked here.
      if (arguments[0].getFormulaValue() != null) {
        int year = ((NumberValue)arguments[0].getFormulaValue()).getInt();
        // Years are limited to 1 through 9999.
        if (year < 1 || year > 9999) {
          throw new FormulaFunctionArgumentException(
              "JRC00002281", "",  FormulaResources.getResources(),
              "DateYearOutOfRange", 0);
        }
      }

      return FormulaValueType.date;
    }

    /**
     * Evaluate the function at runtime.  We just use DateTimeHelper
     * to do the work.
     */
    public FormulaValue evaluate(FormulaValueReference[] arguments,
                                 FormulaEnvironment environment)
        throws FormulaFunctionCallException {
      // validate the parameters.
      this.validate(arguments, environment);

      int year = ((NumberValue)arguments[0].getFormulaValue()).getInt();
      int month = ((NumberValue)arguments[1].getFormulaValue()).getInt();
      int day = ((NumberValue)arguments[2].getFormulaValue()).getInt();

      // add the args to the base value.
      DateTimeValue dateTime = DateTimeValue.fromDateAndTimeValues(
            DateValue.fromYMD(year, 1, 1), null);
      // Months are added first, starting from the 1st, so a month of 13 rolls into January of the
      // next year.
      dateTime = DateTimeHelper.addInterval("m", month - 1 , dateTime);
      // Days count from the start of the resulting month, so out-of-range days roll over. For
      // example, (2021, 2, 31) gives February 1 plus 30 days, which is March 3. A day of 0 gives
      // the last day of the previous month.
      dateTime = DateTimeHelper.addInterval("d", day - 1, dateTime);

      // Only the date part is returned; the time was never set.
      return dateTime.getDateValue();
    }
  }
}
