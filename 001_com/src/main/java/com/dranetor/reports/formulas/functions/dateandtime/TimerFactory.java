package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * Supplies the no-argument Timer function, which returns a number of seconds.
 */
class TimerFactory implements FormulaFunctionFactory {
  /**
   * Singleton instance.
   */
  private static TimerFactory INSTANCE = new TimerFactory();

  /**
   * Singleton. No constructor.
   */
  private TimerFactory() {
  }

  public static TimerFactory getInstance() {
    return TimerFactory.INSTANCE;
  }

  /**
   * Evaluatable instances of timer.
   */
  private static TimerFunction timerFunction = new TimerFunction();

  /**
   * return the requested function.
   * @param index index into the function list.
   */
  public FormulaFunctionDefinition getFunctionInstance(int index) {
    // Only index 0 exists. Any other index throws, matching getNFunctionInstances() returning 1.
    if (index == 0)
      return timerFunction;
    throw new IndexOutOfBoundsException();
  }

  /**
   * @return int number of functions available.
   */
  public int getNFunctionInstances() {
    return 1;
  }

  /**
   * timer Evaluatable.
   */
  private static class TimerFunction extends FormulaFunctionBase {

    /**
     * Create a TimerFunction function.
     */
    public TimerFunction() {
      super("Timer", "timer",  CommonArguments.noArguments);
    }

    /**
     * @return whether it is ok to evaluate at compile time.
     */
    public boolean allowCompileTimeEvaluation(FormulaValueReference[] arguments,
                                              FormulaEnvironment environment) {
      // Never evaluated at compile time, so the value is read when the formula runs.
      return false;
    }

    /**
     * Validate a set of actual arguments.
     *
     * @param arguments an array of actual args.
     * @param environment the environment we're in.
     * @return FormulaValueType the result type.
     *
     * @throws FormulaFunctionCallException when the arguments
     *     don't match the formal arguments.
     */
    public FormulaValueType validate(FormulaValueReference[] arguments,
                                     FormulaEnvironment environment) throws FormulaFunctionCallException {
      // Each validation marks the formula as depending on the print date/time.
      environment.getFormulaInfo().dependsOnPrintDateTime(true);
      return FormulaValueType.number;
    }

    /**
     * Evaluate the function.
     * @param arguments an array of actual args.  It is assumed that
     *             they were validated by validate().
     * @param environment the environment we're in.
     * @return result as a FormulaValue.
     * @throws FormulaFunctionCallException when the arguments
     *     don't match the formal arguments.
     */
    public FormulaValue evaluate(FormulaValueReference[] arguments,
                                 FormulaEnvironment environment) throws FormulaFunctionCallException {

      DateTimeValue dtv  = environment.getFormulaContext().getDateTime();

      // The context's date-time takes precedence. The clock is read only when it is null.
      if (dtv == null) {
    	  dtv = DateTimeValue.now();
      }

      // Only the time of day counts. Casting before dividing keeps fractions; for example,
      // 3,600,000,000,000 ns gives 3600.0.
      double sec = (double) dtv.getTimeValue().getTimeInNs() / (1000 * 1000 * 1000);
      return NumberValue.fromDouble(sec);

    }
  }
}
