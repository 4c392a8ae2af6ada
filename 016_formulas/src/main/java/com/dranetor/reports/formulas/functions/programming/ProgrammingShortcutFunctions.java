/*
 * Gathers the Choose, IIf and Switch function groups under the directory identifier "Programming
 * Shortcuts". Each group is reached through its own singleton accessor. The directory is itself a
 * singleton.
 */
package com.dranetor.reports.formulas.functions.programming;

import com.dranetor.reports.formulas.functions.FunctionGroup;
import com.dranetor.reports.formulas.functions.FunctionGroupDirectory;

public class ProgrammingShortcutFunctions
extends FunctionGroupDirectory {
    private static ProgrammingShortcutFunctions instance = new ProgrammingShortcutFunctions();
    /**
     * Group order here is Choose, IIf, then Switch.
     */
    private static FunctionGroup[] functions = new FunctionGroup[]{ChooseFunctions.getInstance(), IIfFunctions.getInstance(), SwitchFunctions.getInstance()};

    private ProgrammingShortcutFunctions() {
    }

    public static ProgrammingShortcutFunctions getInstance() {
        return instance;
    }

    public String getIdentifier() {
        return "Programming Shortcuts";
    }

    /**
     * Returns the static array itself, so any change made through it is seen by every caller.
     */
    public FunctionGroup[] getGroups() {
        return functions;
    }
}
