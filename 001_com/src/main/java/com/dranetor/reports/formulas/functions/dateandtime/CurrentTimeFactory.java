package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * Supplies the no-argument CurrentTime function. It returns the time part of the formula context's
 * date-time, or the current clock time when the context has none.
 */
class CurrentTimeFactory implements FormulaFunctionFactory {
  /**
   * Singleton instance.
   */
  private static FormulaFunctionFactory INSTANCE = new CurrentTimeFactory();

  /**
   * Evaluatable instances of currenttime.
   */
  private static FormulaFunctionDefinition
      currentTimeFunction = new CurrentTimeFunction("CurrentTime", "currenttime");


  /**
   * Singleton.  No constructor.
   */
  private CurrentTimeFactory() {
  }

  /**
   * @return FormulaFunctionFactory instance
   */
  public static FormulaFunctionFactory getInstance() {
    return CurrentTimeFactory.INSTANCE;
  }

  /**
   * @return FormulaFunctionDefinition the requested function.
   * @param functionIndex the index of the function.
   */
  public FormulaFunctionDefinition getFunctionInstance(int functionIndex) {
    // Only index 0 exists. Any other index throws, which keeps this in step with
    // getNFunctionInstances() returning 1.
    if (functionIndex == 0)
      return currentTimeFunction;
    throw new IndexOutOfBoundsException();
  }

  public int getNFunctionInstances() {
    return 1;
  }
  /**
   * CurrentTimeFunction Evaluatable.
   */
  private static class CurrentTimeFunction extends FormulaFunctionBase {
    /**
     * Create a CurrentTimeFunction function.
     * @param name the name
     * @param identifier the internal identifier
     */
    public CurrentTimeFunction(String name,  String identifier) {
      // The only instance is built through this constructor: not print date/time dependent, with a
      // null syntax.
      this(name, identifier, false, null);
    }

    /**
     * Create a CurrentTimeFunction function.
     * @param name the name
     * @param identifier the internal identifier
     * @param printDateTimeDependent whether the function is print date/time dependent.
     * @param syntax syntax option.
     */
    public CurrentTimeFunction(String name,  String identifier,
                               boolean printDateTimeDependent, FormulaInfo.Syntax syntax) {
      super(name, identifier, CommonArguments.noArguments, printDateTimeDependent, syntax);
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
      // The formula is still marked as depending on the print date/time on every validation,
      // whatever the constructor flag was.
      environment.getFormulaInfo().dependsOnPrintDateTime(true);
      return FormulaValueType.time;
    }

    /**
     * @return whether it is ok to evaluate at compile time.
     */
    public boolean allowCompileTimeEvaluation(FormulaValueReference[] arguments,
                                              FormulaEnvironment environment) {
      // Compile-time evaluation is allowed. validate has already recorded the print date/time
      // dependency.
      return true;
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
      DateTimeValue dtv =  environment.getFormulaContext().getDateTime();
      // The context's date-time takes precedence when it is set, so repeated calls give the same
      // time. TimeValue.now() is used only when the context's date-time is null.
      return (dtv == null) ? TimeValue.now() : dtv.getTimeValue();
    }

  }

}
