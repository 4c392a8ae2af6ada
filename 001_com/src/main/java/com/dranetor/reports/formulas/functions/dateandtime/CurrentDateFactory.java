package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * Supplies the no-argument CurrentDate and Today functions. Both return the same value: the date
 * part of the formula context's date-time, or today's date when the context has none.
 */
class CurrentDateFactory implements FormulaFunctionFactory {
  private static FormulaFunctionFactory INSTANCE = new CurrentDateFactory();

  private static FormulaFunctionDefinition currentDateFunction =
    new CurrentDateFunction("CurrentDate", "currentdate");

  /**
   * Unlike CurrentDate, Today is flagged as print date/time dependent when it is built, and it is
   * limited to Crystal syntax.
   */
  private static FormulaFunctionDefinition todayFunction =
    new CurrentDateFunction("Today", "today", true, FormulaInfo.Syntax.crystalSyntax);

  /**
   * Singleton, no constructor.
   */
  private CurrentDateFactory() {
  }

  /**
   * @return FormulaFunctionFactory the singleton instance.
   */
  public static FormulaFunctionFactory getInstance() {
    return CurrentDateFactory.INSTANCE;
  }

  /**
   * @return FormulaFunctionDefinition the requested function.
   * @param functionIndex the index of the function.
   */
  public FormulaFunctionDefinition getFunctionInstance(int functionIndex) {
    // Index 0 is CurrentDate and index 1 is Today. Any other index throws, which keeps this in
    // step with getNFunctionInstances() returning 2.
    switch (functionIndex) {
    case 0: return currentDateFunction;
    case 1: return todayFunction;
    default:
      throw new IndexOutOfBoundsException();
    }
  }

  /**
   * @return int number of functions in this set.
   */
  public int getNFunctionInstances() {
    return 2;
  }

  /**
   * CurrentDateFunction Evaluatable.
   */
  private static class CurrentDateFunction extends FormulaFunctionBase {
    /**
     * Create a CurrentDateFunction function.
     * @param name the name
     * @param identifier the internal identifier
     */
    public CurrentDateFunction(String name,  String identifier) {
      // A function built this way starts as not print date/time dependent, and its syntax is left
      // null.
      this(name, identifier, false, null);
    }

    /**
     * Create a CurrentDateFunction function.
     * @param name the name
     * @param identifier the internal identifier
     * @param printDateTimeDependent whether the function is print date/time dependent.
     */
    public CurrentDateFunction(String name,  String identifier, boolean printDateTimeDependent) {
      this(name, identifier, printDateTimeDependent, null);
    }

    /**
     * Create a CurrentDateFunction function.
     * @param name the name
     * @param identifier the internal identifier
     * @param printDateTimeDependent whether the function is print date/time dependent.
     * @param syntax syntax option.
     */
    public CurrentDateFunction(String name,  String identifier,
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
      // Every validation marks the formula as depending on the print date/time. This happens even
      // for CurrentDate, whose constructor flag is false.
      environment.getFormulaInfo().dependsOnPrintDateTime(true);
      return FormulaValueType.date;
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

      DateTimeValue dtv = environment.getFormulaContext().getDateTime();
      // The context's date-time takes precedence when it is set, so repeated calls give the same
      // date. The system clock is used only when the context's date-time is null.
      return (dtv == null) ? DateValue.now() : dtv.getDateValue();
    }

  }
}
