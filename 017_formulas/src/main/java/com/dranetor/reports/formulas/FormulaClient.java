package com.dranetor.reports.formulas;

import java.util.Comparator;
import java.util.Locale;

/**
 * Implemented by clients of the formula service to supply the environment that formulas
 * are compiled and evaluated in.
 */
public interface FormulaClient
{
    /**
     * Each FormulaInfo created for this client takes the client's global variable manager as the
     * parent of its own ChildVariableManager.
     */
    FormulaService getFormulaService();

    FormulaVariableManager getGlobalVariableManager();

    OperandField getFieldByFormulaForm(String identifier);

    Locale getLocale();

    Comparator getStringComparison();
}
