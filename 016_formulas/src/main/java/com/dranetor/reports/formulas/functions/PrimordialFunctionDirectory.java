/*
 * Serves as the root of the built-in formula function directories. One instance is created eagerly
 * and reached through getInstance. It reports a fixed identifier and hands out nine
 * subdirectories, which hold the actual functions. Callers walk those subdirectories to find
 * functions, because this class defines none of its own. Most subdirectories come from a
 * getInstance call, but the character functions come from CharFunctionDirectory.source().
 */
package com.dranetor.reports.formulas.functions;

import com.dranetor.reports.formulas.FormulaFunctionDirectory;
import com.dranetor.reports.formulas.FormulaFunctionDirectoryBase;
import com.dranetor.reports.formulas.functions.bytefunctions.ByteFunctionDirectory;
import com.dranetor.reports.formulas.functions.casefunctions.CaseFunctionDirectory;
import com.dranetor.reports.formulas.functions.charfunctions.CharFunctionDirectory;
import com.dranetor.reports.formulas.functions.dateranges.DateRangeDirectory;
import com.dranetor.reports.formulas.functions.intfunctions.IntFunctionDirectory;
import com.dranetor.reports.formulas.functions.newfunctions.NewFunctionDirectory;
import com.dranetor.reports.formulas.functions.programming.ProgrammingShortcutFunctions;
import com.dranetor.reports.formulas.functions.tryfunctions.TryFunctionDirectory;
import com.dranetor.reports.formulas.functions.conversion.TypeConversionFunctions;

/**
 * Top-level directory that groups the built-in function directories.
 */
public class PrimordialFunctionDirectory extends FormulaFunctionDirectoryBase
{

    /**
     * A singleton.
     */
    private static PrimordialFunctionDirectory instance = new PrimordialFunctionDirectory();

    /**
     * Private, so the static instance field holds the only object of this class.
     */
    private PrimordialFunctionDirectory()
    {
    }
    /**
     * Get the instance of this singleton.
     */
    static public PrimordialFunctionDirectory getInstance()
    {
        return instance;
    }

    /**
     * Get the identifier of this directory.
     *
     * @return the identifier, a name.
     */
    public String getIdentifier()
    {
        return m_name;
    }

    /**
     * Returns the subdirectories of this directory.
     */
    public FormulaFunctionDirectory[] getDirectories()
    {
        // A new array is built on every call, so a caller that changes it does not affect later
        // calls. The listed order, from case functions to programming shortcut functions, is the
        // order callers see.
        FormulaFunctionDirectory[] directories =
        {
            CaseFunctionDirectory.getInstance(),
            CharFunctionDirectory.source(),
            NewFunctionDirectory.getInstance(),
            ByteFunctionDirectory.getInstance(),
            DateRangeDirectory.getInstance(),
            TryFunctionDirectory.getInstance(),
            IntFunctionDirectory.getInstance(),
            TypeConversionFunctions.getInstance(),
            ProgrammingShortcutFunctions.getInstance(),
        };

        return directories;
    }

    /**
     * Fixed text that getIdentifier returns on every call.
     */
    private static final String m_name = "PrimordialFunctionDirectory";
}
