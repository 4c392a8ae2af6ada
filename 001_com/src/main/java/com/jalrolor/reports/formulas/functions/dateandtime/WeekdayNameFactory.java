/*
 * Supplies the WeekdayName formula function in three overloads that take one, two or three
 * arguments: a weekday number, an optional abbreviate flag and an optional first day of the week.
 * Callers enumerate the overloads through getNFunctionInstances and getFunctionInstance, and the
 * three definitions share one function class that keeps no state of its own. At evaluation the
 * arguments are range-checked, the weekday is shifted relative to the first day of the week, and
 * DateTimeUtil.weekdayName turns the shifted number into a name.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.DateTimeUtil;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class WeekdayNameFactory implements FormulaFunctionFactory
{
  private static WeekdayNameFactory instance = new WeekdayNameFactory();

  /**
   * Constructor.
   */
  private WeekdayNameFactory() 
  {
    super();
  }

  /**
   * Return the singleton instance.
   */
  public static WeekdayNameFactory getInstance()
  {
    return instance;
  }

  /**
   * Each row is one overload's argument list, and each row extends the previous one by one
   * argument, so the argument count selects the row.
   */
  private static final FormulaFunctionArgumentDefinition[][] argumentSets = new FormulaFunctionArgumentDefinition[][]
  {
    {CommonArguments.weekdayName},
    {CommonArguments.weekdayName, CommonArguments.abbreviate},
    {CommonArguments.weekdayName, CommonArguments.abbreviate, CommonArguments.firstDayOfWeek}
  };

  /**
   * Definitions are created once, in argumentSets order, so index 0 takes one argument and index 2
   * takes three.
   */
  private static FormulaFunctionDefinition[] functions =
  {
    new WeekdayNameFunction(argumentSets[0]),
    new WeekdayNameFunction(argumentSets[1]),
    new WeekdayNameFunction(argumentSets[2])
  };


  /**
   * @see FormulaFunctionFactory#getFunctionInstance(int)
   */
  public FormulaFunctionDefinition getFunctionInstance(int index)
  {
    // Valid indexes run from 0 to getNFunctionInstances() minus one; any other index throws
    // ArrayIndexOutOfBoundsException.
    return functions[index];
  }


  /**
   * @see FormulaFunctionFactory#getNFunctionInstances()
   */
  public int getNFunctionInstances()
  {
    return functions.length;
  }

  private static class WeekdayNameFunction extends FormulaFunctionBase
  {
    public WeekdayNameFunction(FormulaFunctionArgumentDefinition[] _argumentDefinitions)
    {
      super("WeekdayName", "weekdayname", _argumentDefinitions);
    }

      /**
       * @see FormulaFunctionDefinition#validate(FormulaValueReference[], FormulaEnvironment)
       */
    public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException
    {
      // A value is checked only when the reference already holds one; a null value skips the check
      // here, but evaluate repeats the check once values are present.
      if (arguments[0].getFormulaValue()!=null)
      {
        NumberValue numberValue = (NumberValue) arguments[0].getFormulaValue();
        int value = numberValue.getInt();
        if (value<1 || value>7)
        {
          throw new FormulaFunctionArgumentException(FormulaResources.getInstance(), "ArgumentOutOfRange", 0);
        }
      }
      // The first day of the week may be 0 as well as 1 to 7, because evaluate treats 0 as a
      // separate case.
      if (arguments.length==3 && arguments[2].getFormulaValue()!=null)
      {
        NumberValue numberValue = (NumberValue) arguments[2].getFormulaValue();
        int value = numberValue.getInt();
        if (value<0 || value>7)
        {
          throw new FormulaFunctionArgumentException(FormulaResources.getInstance(), "ArgumentOutOfRange", 2);
        }
      }
      return FormulaValueType.string;
    }

      /**
       * @see FormulaFunctionDefinition#evaluate(FormulaValueReference[], FormulaEnvironment)
       */
    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException
    {
      // Re-validating makes evaluate reject out-of-range values that were not known when validate
      // was first called.
      validate(arguments, env);

      // pick up the arguments to this function call
      NumberValue weekdayValue = (NumberValue)arguments[0].getFormulaValue();
      int weekday = weekdayValue.getInt();

      // Without an abbreviate argument the full name is used.
      boolean isAbbr = false;
      if (arguments.length>=2)
      {
        BooleanValue val1 = (BooleanValue) arguments[1].getFormulaValue();
        isAbbr = val1.getBoolean();
      }

      // Without a third argument the week is counted from day 1.
      int firstDayOfWeek = 1;
      if (arguments.length>=3)
      {
        NumberValue val1 = (NumberValue) arguments[2].getFormulaValue();
        firstDayOfWeek = val1.getInt();
      }
      if (firstDayOfWeek==0)
      {
        // 0 means to use the system default.
        firstDayOfWeek = DateTimeUtil.firstDayOfWeek();
      }

      // Shift the weekday so that it is counted from firstDayOfWeek.
      int workingDay = (5 + weekday + firstDayOfWeek)%7;
      // The result always lies between 1 and 7: weekday 1 with firstDayOfWeek 1 gives (5+1+1)%7=0,
      // then 1; weekday 1 with firstDayOfWeek 2 gives 8%7=1, then 2.
      workingDay++;

      // The shifted day number is passed on, not the weekday argument as given.
      return StringValue.fromString(DateTimeUtil.weekdayName(workingDay, isAbbr));
    }

  } // private class WeekDayNameFunction

}
