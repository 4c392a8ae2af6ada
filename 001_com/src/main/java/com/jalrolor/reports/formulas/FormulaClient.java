package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.StringComparisonMethod;

import java.util.Locale;

/**
 * Provides access to resources that formulas do not carry around with them.
 */
public interface FormulaClient
{
    FormulaService getFormulaService();

    /**
     * Returns the variable manager of the global namespace.
     */
    FormulaVariableManager getGlobalVariableManager();

    /**
     * The rule used when formulas compare strings.
     */
    StringComparisonMethod getStringComparisonMethod();

    /**
     * Finds a field from its text as written in a formula.
     */
    OperandField getFieldByFormulaForm(String formulaForm);

    CustomFunctionDefinition getCustomFunctionDefinitionByName(String name);

    Locale getLocale();
}
