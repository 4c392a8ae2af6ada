/*
 * Serves as the single registry of the array formula functions. It hands out one shared, eagerly
 * built instance whose getFactories returns a fixed list of five factories, and each of those
 * factories supplies its own function definitions.
 */
package com.jalrolor.reports.formulas.functions.array;

import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.FunctionDirectoryWithFactories;

/**
 * Only the static instance field creates this class, because the constructor is private.
 */
public class ArrayFunctionDirectory extends FunctionDirectoryWithFactories {

  private ArrayFunctionDirectory() {

  }

  private static ArrayFunctionDirectory instance = new ArrayFunctionDirectory();

  public static ArrayFunctionDirectory getInstance() {

    return instance;

  }

  public String getIdentifier() {

    return "Arrays";

  }

  @Override
  public FormulaFunctionFactory[] getFactories() {

    return functionFactories;

  }

  /**
   * Each factory contributes its own function instances; the array is shared and returned as is by
   * getFactories.
   */
  private static FormulaFunctionFactory[] functionFactories = {
    ArrayMakerFactory.getInstance(),
    UBoundFactory.getInstance(),
    SummaryFunctionFactory.getInstance(),
    MinMaxFactory.getInstance(),
    CountFactory.getInstance()

  };

}
