package com.priterio.reportformulacomponent.formulafunctions.documentproperty;

import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * Publishes the single GroupingLevel function, which takes one field argument of any kind.
 */
public class GroupingLevelFunctionFactory implements FormulaFunctionFactory
{

  /**
   * Private constructor to prevent creation of additional instances of this factory.
   * Use getGroupingLevelFactory() to acquire the single instance.
   */
  private GroupingLevelFunctionFactory()
  {}

  /**
   * Gets the GroupingLevelFunctionFactory factory.
   * @return the GroupingLevelFunctionFactory.
   */
  public static FormulaFunctionFactory getGroupingLevelFactory()
  {
    return instance;
  }

  /**
   * Always reports one function, which must match the single definition returned by
   * getFunctionInstance.
   */
  public int getNFunctionInstances()
  {
    return 1;
  }

  /**
   * Ignores the index and returns the same definition for every value, so no index is rejected.
   */
  public FormulaFunctionDefinition getFunctionInstance(int index)
  {
    return groupingLevelFunction;
  }

  /**
   * Single instance of this factory.
   */
  private static FormulaFunctionFactory instance = new GroupingLevelFunctionFactory();

  /**
   * This must be declared before groupingLevelFunction. Static fields are initialised in order, so
   * moving it lower would hand the constructor a null argument array.
   */
  private static final FormulaFunctionArgumentDefinition[] argumentDefinitions = { CommonArguments.anyField };
  public final static FormulaFunction groupingLevelFunction = new GroupingLevelFunctions("GroupingLevel", "groupinglevel", argumentDefinitions);
}
