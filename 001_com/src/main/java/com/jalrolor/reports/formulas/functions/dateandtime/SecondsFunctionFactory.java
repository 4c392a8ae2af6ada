/*
 * Supplies two formula functions that turn a date-time into seconds: DateTimeToSeconds reads the
 * time part of a date-time value, and DTSToSeconds parses the time text of a date-time string. One
 * shared factory hands them out by index. Both are one SecondsFunction class that picks its
 * behaviour from its identifier.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class SecondsFunctionFactory implements FormulaFunctionFactory {

  /**
   * Single shared instance; the private constructor keeps callers on the getter.
   */
  private static SecondsFunctionFactory instance =
    new SecondsFunctionFactory();

  private SecondsFunctionFactory() {
  }

  public static SecondsFunctionFactory getSecondsFunctionFactory() {
    return instance;
  }

  // the argument types used by the two functions

  private static final FormulaFunctionArgumentDefinition[][]
                  argumentDefinitions =
    {
      { CommonArguments.dateTime },
      { CommonArguments.dateTimeString },
    };

  // function identifiers

  private static final String datetimetosecondsIdentifier = "datetimetoseconds";
  private static final String dtstosecondsIdentifier = "dtstoseconds";

  // the two functions

  private static FormulaFunctionDefinition[] functions =
    {
      new SecondsFunction("DateTimeToSeconds", datetimetosecondsIdentifier,
        argumentDefinitions[0]),
      new SecondsFunction("DTSToSeconds", dtstosecondsIdentifier,
        argumentDefinitions[1]),
    };

  // implementation of class FormulaFunctionFactory

  public FormulaFunctionDefinition getFunctionInstance(int n) {
    // Index 0 is DateTimeToSeconds and index 1 is DTSToSeconds; valid n is 0 up to
    // getNFunctionInstances() minus one.
    return functions[n];
  }

  public int getNFunctionInstances() {
    return functions.length;
  }

  /**
   * The argument definitions passed in decide which argument type the caller must supply, so the
   * casts in evaluate follow from that pairing.
   */
  private static class SecondsFunction extends FormulaFunctionBase {

    public SecondsFunction(String name, String identifier,
        FormulaFunctionArgumentDefinition[] args) {
      super(name, identifier, args);
    }

    /**
     * Both functions always yield a number, whatever the arguments.
     */
    public FormulaValueType validate(FormulaValueReference[] args,
        FormulaEnvironment environment) throws FormulaFunctionCallException {

      return FormulaValueType.number;
    }

    public FormulaValue evaluate(FormulaValueReference[] args,
        FormulaEnvironment environment) throws FormulaFunctionCallException {

      validate(args, environment);

      // This compares references, which match because each function was built with these same
      // constant strings.
      if (this.getIdentifier() == datetimetosecondsIdentifier) {
        TimeValue tv = ((DateTimeValue) args[0].getFormulaValue()).getTimeValue();
        // Nanoseconds are divided by one billion, so 1,500,000,000 ns gives 1.5 seconds.
        return NumberValue.fromDouble(tv.getTimeInNs()/(double)(1000000000));
      }
      else
      if (this.getIdentifier() == dtstosecondsIdentifier) {
        String async = ((StringValue) args[0].getFormulaValue()).getString();
        // The time text, when present, starts at index 11, the same fixed layout the DTS
        // conversions use.
        async = async.substring(Math.min(11, async.length()));
        String[] hmsArray = StringUtil.split(async, ":");
        double sec = 0;

        // Fields count as hours, minutes, seconds and then hundredths. For "2000-01-01 12:30:15"
        // the text after index 11 is "12:30:15", giving 12*3600 + 30*60 + 15 = 45015.
        for (int i = 0; i < hmsArray.length; ++i) {
          try {
            // A field that is not an integer throws here and adds nothing to the total.
            int n = Integer.parseInt(hmsArray[i]);
            switch (i) {
            case 0:
              sec += n*3600;
              break;
            case 1:
              sec += n*60;
              break;
            case 2:
              sec += n;
              break;
            default:
              // Any fourth or later field is hundredths of a second.
              sec += n/100.0;
            }
          }
          catch (NumberFormatException e) {
            // NOP;
          }
        }

        return NumberValue.fromDouble(sec);
      }

      // Reached only if the identifier matches neither function.
      CrystalAssert.assertTrue(false);
      return null;
    }

  }

}
