package com.jalrolor.reports.formulas;

/**
 * Gives a formula access to its client, context, variables and state.
 */
public interface FormulaEnvironment
{
    /**
     * The formula this environment serves.
     */
    FormulaDefinitionBase getFormula();

    FormulaInfo getFormulaInfo();

    FormulaService getFormulaService();

    FormulaClient getFormulaClient();

    FormulaContext getFormulaContext();

    /**
     * Variables that belong to this formula's scope.
     */
    FormulaVariableManager getVariableManager();

    FormulaState getFormulaState();
}
