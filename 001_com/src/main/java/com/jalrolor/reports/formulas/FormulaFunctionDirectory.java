package com.jalrolor.reports.formulas;

/**
 * A named folder of formula functions, which may hold further folders.
 */
public interface FormulaFunctionDirectory
{
    String getIdentifier();

    String getName();

    FormulaFunctionDirectory[] getDirectories();

    FormulaFunctionDefinition[] getFunctions();

    FormulaFunctionDirectory getDirectory(String identifier);
}
