/*
 * Groups the choose, iif and switch functions under the "Programming Shortcuts" directory
 * identifier; one shared instance exposes their three factories through getFunctionFactoryList.
 */
package com.dranetor.reports.formulas.functions.programmingshortcut;

import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.FunctionDirectoryWithFactories;

public class ProgrammingShortcutFunctionDirectory extends FunctionDirectoryWithFactories
{
    // ctor
    private ProgrammingShortcutFunctionDirectory()
    {
        // do nothing
    }
    private static ProgrammingShortcutFunctionDirectory instance = new ProgrammingShortcutFunctionDirectory();
    public static ProgrammingShortcutFunctionDirectory getInstance()
    {
        return instance;
    }

    // FunctionDirectory overrides

    @Override
    public String getIdentifier()
    {
        return "Programming Shortcuts";
    }

    @Override
    public FormulaFunctionFactory[] getFunctionFactoryList()
    {
        // The same static array is returned on every call, so a caller that writes into it changes
        // the list every other caller sees.
        return functionFactories;
    }

    private static FormulaFunctionFactory[] functionFactories =
    {
        ChooseFunctionFactory.getFactory(),
        IIfFunctionFactory.getFactory(),
        SwitchFunctionFactory.getFactory()
    };
}
