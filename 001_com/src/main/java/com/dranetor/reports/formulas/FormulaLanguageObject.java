package com.dranetor.reports.formulas;

/**
 * Interface that should be implemented by classes used to provide metadata
 * about the formula language.
 */


public interface FormulaLanguageObject {
    /**
     * Returns the name that identifies this object within the formula language.
     */
    public String getName();
}
