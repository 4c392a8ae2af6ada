package com.jalrolor.reports.formulas;

/**
 * <p>This class is a marker interface which is used to mark functions as being impure, that is, functions
 * that have side effects.</p>
 */
public interface ImpureFormulaFunction {
            
}
