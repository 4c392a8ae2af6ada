package com.dranetor.reports.formulas;

/**
 * The public interface implemented by an external 3rd party function 
 * wishing to be integrated into the Crystal formula language.
 */
public interface ExternalFunction
extends FormulaFunction
{
    /**
     * Get the library name for this function.
     *
     * @return The library name for this function.
     */
    String getLibraryName();
}
