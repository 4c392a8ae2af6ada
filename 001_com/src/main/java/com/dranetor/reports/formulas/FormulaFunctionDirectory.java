package com.dranetor.reports.formulas;

/**
 * A named folder of formula functions, which may hold further folders.
 */
public interface FormulaFunctionDirectory
{
    String getIdentifier();

    String getName();

    FormulaFunctionDirectory[] getDirectories();

    FormulaFunctionDefinition[] getFunctions();

    /**
     * @return the subdirectory with the given identifier, or null if there is none.
     */
    FormulaFunctionDirectory findDirectory(String identifier);
}
