/*
 * Groups the HasBound, IncludesBound and RangeBound factories under one singleton directory
 * identified as "Ranges". Callers reach the range functions through getFactories.
 */
package com.jalrolor.reports.formulas.functions.range;

import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.FunctionDirectoryWithFactories;

/**
 * <p>
 * Function directory for the range functions.
 * </p>
 */
public class RangeFunctionDirectory extends FunctionDirectoryWithFactories
{
  private RangeFunctionDirectory()
  {
  }

  private static RangeFunctionDirectory instance = new RangeFunctionDirectory();

  public static RangeFunctionDirectory getInstance()
  {
    return instance;
  }

  public String getIdentifier()
  {
    return "Ranges";
  }

  public FormulaFunctionFactory[] getFactories()
  {
    return functionFactories;
  }

  /**
   * The trailing comma is legal in a Java array initializer and adds no element, so this array
   * holds three factories. getFactories returns the array itself.
   */
  private static FormulaFunctionFactory[] functionFactories =
  {
    HasBoundFunctionFactory.getInstance(),
    IncludesBoundFunctionFactory.getInstance(),
    RangeBoundFunctionFactory.getInstance(),
  };
}
