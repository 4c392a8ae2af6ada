package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * Supplies DateTimeToSeconds, which takes a date-time, and DTSToSeconds, which takes a date-time
 * string. Both return a number of seconds.
 */
class SecondsFunctionFactory implements FormulaFunctionFactory {
  private static SecondsFunctionFactory INSTANCE = new SecondsFunctionFactory();

  /**
   * Singleton. No constructor.
   */
  private SecondsFunctionFactory() {
  }

  /**
   * @return FormulaFunctionFactory instance
   */
  public static SecondsFunctionFactory getInstance() {
    return SecondsFunctionFactory.INSTANCE;
  }


  /**
   * Argument lists for the seconds functions
   */
  private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
  {
      {CommonArguments.dateTime},
      {CommonArguments.dateTimeString},
  };

  /**
   * evaluate compares identifiers by reference, so the constructors must be given these exact
   * constants.
   */
  private static final String dateTimeToSecondsName = "datetimetoseconds";
  private static final String dtsToSecondsName = "dtstoseconds";

  private static FormulaFunctionDefinition[] secondsFunctions = {
      new SecondsFunction("DateTimeToSeconds", dateTimeToSecondsName, argumentDefinitions[0]),
      new SecondsFunction("DTSToSeconds", dtsToSecondsName, argumentDefinitions[1])
  };

  /**
   * @return FormulaFunctionDefinition the requested function.
   * @param functionIndex the index of the function.
   */
  public FormulaFunctionDefinition getFunctionInstance(int functionIndex) {
    // Indexes 0 and 1 follow the rows of argumentDefinitions. An out-of-range index throws
    // ArrayIndexOutOfBoundsException.
    return secondsFunctions[functionIndex];
  }

  /**
   * @return int number of functions in this set.
   */
  public int getNFunctionInstances() {
    return secondsFunctions.length;
  }

  /**
   * Evaluatable for DatetimeToSeconds functions
   */
  private static class SecondsFunction extends FormulaFunctionBase {
    /**
     * Create a SecondsFunction function.
     * @param name the name
     * @param identifier the internal identifier
     * @param argumentDefinition the argument definitions
     */
    public SecondsFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] argumentDefinition) {
      super(name, identifier, argumentDefinition);
    }

    /**
     * Validate a set of actual arguments.
     *
     * @param arguments an array of actual args.
     * @param environment the environment we're in.
     * @return FormulaValueType the result type; number.
     *
     * @throws FormulaFunctionCallException when the arguments
     *     don't match the formal arguments.
     */
    public FormulaValueType validate(FormulaValueReference[] arguments,
                                     FormulaEnvironment environment) throws FormulaFunctionCallException {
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
      // Validate the arguments.
      validate(arguments, environment);

      if (getIdentifier() == dateTimeToSecondsName) {
        DateTimeValue dt = (DateTimeValue)arguments[0].getFormulaValue();
        // Only the time of day is used and the date is ignored. The .0 forces floating division so
        // fractions survive; for example, 1,500,000,000 ns gives 1.5.
        double dtSec = dt.getTimeValue().getTimeInNs() / (1000 * 1000 * 1000.0);

        return NumberValue.fromDouble(dtSec);
      } else if (getIdentifier() == dtsToSecondsName) {
        StringValue dts = (StringValue)arguments[0].getFormulaValue();
        // Drops the first 11 characters and reads the rest as colon-separated fields. A string
        // shorter than 11 characters has no time part and gives 0.
        String dtsString = dts.getString().substring(Math.min(11, dts.getString().length()));
        double secSum = 0;
        String[] tmp = StringUtil.split(dtsString, ":");
        // Fields are weighted by position. For example, "13:05:20" gives 13*3600 + 5*60 + 20 =
        // 47120 seconds.
        for (int t = 0; t < tmp.length; t++) {
          // A field that does not parse as an integer is skipped and adds nothing to the sum.
          try {
            int n = Integer.parseInt(tmp[t]);
            switch (t) {
            case 0: // hours
              secSum += n * 60 * 60;
              break;
            case 1: // minutes
              secSum += n * 60;
              break;
            case 2: // seconds
              secSum += (double)n;
              break;
            default: // fractional part
              secSum += (double)n / 100;
            }
          } catch (java.lang.NumberFormatException e) { }
        }
        return NumberValue.fromDouble(secSum);
      }
      // Reached only when the identifier matches neither constant.
      CrystalAssert.ASSERT(false);
      return null;
    }

  }
}
