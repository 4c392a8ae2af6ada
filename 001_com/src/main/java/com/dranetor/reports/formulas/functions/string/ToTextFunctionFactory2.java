package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers every ToText overload. Each row of argumentDefinitions becomes one ToTextFunction
 * instance, all under the name "ToText" and alias "totext".
 */
class ToTextFunctionFactory2 implements FormulaFunctionFactory
{

    // singleton
    private ToTextFunctionFactory2()
    {
    }

    public static ToTextFunctionFactory2 getInstance()
    {
       return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // Index i returns the overload built from row i of argumentDefinitions. Reordering or
        // inserting rows changes which index maps to which signature.
        return instances.get(i);
    }

    public int getNFunctionInstances()
    {
        // One instance per argument row, 28 in all.
        return instances.size();
    }


    /**
     * Must be declared before the static block that fills it. Static initialisers run in textual
     * order, so a later declaration would leave the list null when the block runs.
     */
    private static List<ToTextFunction> instances = new ArrayList<ToTextFunction>();
    private static ToTextFunctionFactory2 instance = new ToTextFunctionFactory2();

    /**
     * Rows are grouped by the first argument: string and boolean, then number, currency, number or
     * currency with a format string second, then date, time and dateTime. Groups take one to at
     * most five arguments.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {

    /* generic */
    { CommonArguments.strX },                         /* String  */
    { CommonArguments.boolX },                        /* Boolean */

    /* number */
    { CommonArguments.numX },                                                         // double
    { CommonArguments.numX,
      CommonArguments.numY },                                                         // double, int
    { CommonArguments.numX,
      CommonArguments.numY,
      CommonArguments.strZ },                                                         // double, int, String
    {CommonArguments.numX,
     CommonArguments.numY,
     CommonArguments.strZ,
     CommonArguments.strW },                                                          // double, int, String, String

     /* currency */
    { CommonArguments.currX},                         // double
    { CommonArguments.currX,
      CommonArguments.numY },                         // double, int
    { CommonArguments.currX,
      CommonArguments.numY,
      CommonArguments.strZ },                         // double, int, String
    {CommonArguments.currX,
     CommonArguments.numY,
     CommonArguments.strZ,
     CommonArguments.strW },                          // double, int, String, String

    /* custom */
    { CommonArguments.numX,
      CommonArguments.strY },                         // double, String
    { CommonArguments.numX,
      CommonArguments.strY,
      CommonArguments.numZ },                         // double, String, int
    {CommonArguments.numX,
     CommonArguments.strY,
     CommonArguments.numZ,
     CommonArguments.strW },                          // double, String, int, String
    { CommonArguments.numX,
      CommonArguments.strY,
      CommonArguments.numZ,
      CommonArguments.strW,
      CommonArguments.strQ },                         // double, String, int, String, String

    /* currency */
    { CommonArguments.currX,
      CommonArguments.strY },                         // Currency, String
    { CommonArguments.currX,
      CommonArguments.strY,
      CommonArguments.numZ },                         // Currency, String, int
    {CommonArguments.currX,
     CommonArguments.strY,
     CommonArguments.numZ,
     CommonArguments.strW },                          // Currency, String, int, String
    {CommonArguments.currX,
     CommonArguments.strY,
     CommonArguments.numZ,
     CommonArguments.strW,
     CommonArguments.strQ },                          // Currency, String, int, String, String

    /* datetime */
    {CommonArguments.dateX },                                                 // date
    {CommonArguments.dateX,
     CommonArguments.strY },                                                  // date, String

    {CommonArguments.timeX },                                                 // time
    {CommonArguments.timeX,
     CommonArguments.strY },                                                  // time, String
    {CommonArguments.timeX,
      CommonArguments.strY,
      CommonArguments.strZ},                                                  // time, String, String
    {CommonArguments.timeX,
      CommonArguments.strY,
      CommonArguments.strZ,
      CommonArguments.strW},                                                  // time, String, String, String

    {CommonArguments.dateTimeX},                                              // dateTime
    {CommonArguments.dateTimeX,
     CommonArguments.strY },                                                  // dateTime, String
    {CommonArguments.dateTimeX,
      CommonArguments.strY,
      CommonArguments.strZ},                                                  // dateTime, String, String
    {CommonArguments.dateTimeX,
     CommonArguments.strY,
     CommonArguments.strZ,
     CommonArguments.strW },                                                  // dateTime, String, String, String

  };


  static {
      // Runs once during class initialisation, after argumentDefinitions is set, so every row is
      // present.
      for (int i = 0; i < argumentDefinitions.length; i++)
      {
          instances.add(new ToTextFunction("ToText",
                                            "totext",
                                            argumentDefinitions[i]));
      }
  }

}
