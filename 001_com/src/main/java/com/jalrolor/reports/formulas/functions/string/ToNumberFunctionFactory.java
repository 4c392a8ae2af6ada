/*
 * Registers three ToNumber overloads that share the same name and short name, differing only in
 * their single argument: currency, boolean or string. The factory picks an overload by position in
 * the functions array, and getNFunctionInstances reports that array's length, which is three.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class ToNumberFunctionFactory implements FormulaFunctionFactory {
  private ToNumberFunctionFactory() {
  }

  public static ToNumberFunctionFactory getInstance() {
    return instance;
  }

  private static ToNumberFunctionFactory instance = new ToNumberFunctionFactory();

  /***
   * Returns FormulaFunctionDefinition interface for function of idx.
   */
  @Override
  public FormulaFunctionDefinition getFunctionInstance(int idx) {
    // Valid indexes run from 0 to 2; any other value throws ArrayIndexOutOfBoundsException from
    // the array access.
    return functions[idx];
  }

  /***
   * Returns number of function defintions in this class.
   */
  @Override
  public int getNFunctionInstances() {
    return functions.length;
  }

  /**
   * Row order here sets the index order of the overloads. This field must stay declared above
   * functions, because the functions initializer reads it.
   */
  private static final FormulaFunctionArgumentDefinition[][] argset = new FormulaFunctionArgumentDefinition[][] {
    { CommonArguments.currX }, { CommonArguments.boolX }, { CommonArguments.strX } };

  private static FormulaFunctionDefinition[] functions = new FormulaFunctionDefinition[] {
    new ToNumberFunction("ToNumber", "tonumber", argset[0]),
    new ToNumberFunction("ToNumber", "tonumber", argset[1]),
    new ToNumberFunction("ToNumber", "tonumber", argset[2])
    };
}
