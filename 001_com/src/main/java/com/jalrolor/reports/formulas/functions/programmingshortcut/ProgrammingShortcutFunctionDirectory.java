/*
 * Groups the Choose, IIf and Switch factories under one singleton directory identified as
 * "Programming Shortcuts". Callers reach each function definition through getFactories.
 */
package com.jalrolor.reports.formulas.functions.programmingshortcut;

import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.FunctionDirectoryWithFactories;

public class ProgrammingShortcutFunctionDirectory extends FunctionDirectoryWithFactories
{
  private ProgrammingShortcutFunctionDirectory() {}
  private static ProgrammingShortcutFunctionDirectory instance = new ProgrammingShortcutFunctionDirectory();
  public static ProgrammingShortcutFunctionDirectory getInstance()
  {
    return instance;
  }

  public String getIdentifier()
  {
    return "Programming Shortcuts";
  }


  public FormulaFunctionFactory[] getFactories()
  {
    return functionFactories;
  }

  /**
   * getFactories returns this array itself rather than a copy. Factories are listed in the order
   * Choose, IIf, Switch.
   */
  private static FormulaFunctionFactory[] functionFactories =
  {
    ChooseFunctionFactory.getInstance(),
    IIfFunctionFactory.getInstance(),
    SwitchFunctionFactory.getInstance()
  };
}
