package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * Supplies the single TimeSerial(hour, minute, second) function. It builds a time by adding the
 * three arguments to TimeValue.min.
 */
class TimeSerialFactory implements FormulaFunctionFactory {

  /**
   * Singleton instance.
   */
  private static TimeSerialFactory INSTANCE = new TimeSerialFactory();

  /**
   * Singleton. No constructor.
   */
  private TimeSerialFactory() {
  }

  /**
   * @return FormulaFunctionFactory instance
   */
  public static TimeSerialFactory getInstance() {
    return TimeSerialFactory.INSTANCE;
  }

  /**
   * Evaluatable instances of timeserial.
   */
  private static TimeSerialFunction timeSerialFunction = new TimeSerialFunction();

  /**
   * Return a function from an index.
   * This method will always return the same function, but it must exist
   * because of the way the factories are loaded.
   * @param index index into the function list... ignored.
   * @return FormulaFunctionDefinition
   */
  public FormulaFunctionDefinition getFunctionInstance(int index) {
    // The index is not checked; every index yields the same function.
    return timeSerialFunction;
  }

  /**
   * @return int number of functions available.
   */
  public int getNFunctionInstances() {
    // Must stay 1 because getFunctionInstance ignores its index.
    return 1;
  }

  /**
   * Evaluatable for DateTime functions
   */
  private static class TimeSerialFunction extends FormulaFunctionBase {
    /**
     * The arguments for the timeserial function.
     */
    private static final FormulaFunctionArgumentDefinition[] argumentDefinitions =
    {
        CommonArguments.numberHour,
        CommonArguments.numberMin,
        CommonArguments.numberSec,
    };

    /**
     * Create a TimeSerialFunction function.
     */
    public TimeSerialFunction() {
      super("TimeSerial", "timeserial", argumentDefinitions);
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
      return FormulaValueType.time;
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

      // Hours and minutes are truncated to integers, while seconds keep their fraction.
      int hours = ((NumberValue)arguments[0].getFormulaValue()).getInt();
      int min = ((NumberValue)arguments[1].getFormulaValue()).getInt();
      double secs = ((NumberValue)arguments[2].getFormulaValue()).getDouble();

      // The base has a null date, so the intervals below are added to a bare time.
      DateTimeValue dateTime = DateTimeValue.fromDateAndTimeValues(null,
                                                                   TimeValue.min);
      // Arguments are added as offsets rather than checked against ranges. For example, 1, 90, 30
      // adds 1 h + 90 min + 30 s, which gives 02:30:30 from a midnight base.
      dateTime = DateTimeHelper.addInterval("h", hours, dateTime);
      dateTime = DateTimeHelper.addInterval("n", min, dateTime);
      // Only the time part of the sum is returned.
      dateTime = DateTimeHelper.addInterval("s", secs, dateTime);
      //add the time to base time.
      return dateTime.getTimeValue();
    }
  }
}
