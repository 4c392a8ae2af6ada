package com.dranetor.reports.formulas;

/**
 * <p>
 * This interface provides facilities that a formula function implementation can query to
 * find out more about the context it is being evaluated in. It also provides means to
 * communicate with the formula service.
 * </p>
 */
public interface FormulaEnvironment
{
    /**
     * Returns the formula that a formula function is being validated or evaluated for.
     */
    FormulaElement getFormula();

    /**
     * Returns the internal information about the formula.
     */
    FormulaInfo getFormulaInfo();

    FormulaService getFormulaService();

    FormulaClient getFormulaClient();

    /**
     * FormulaInfo returns null here outside of a service call, so functions should only use the
     * context while being validated or evaluated.
     */
    FormulaContext getFormulaContext();

    /**
     * For FormulaInfo this is a per-formula manager whose parent is the client's global variable
     * manager.
     */
    FormulaVariableManager getVariableManager();

    FormulaState getFormulaState();
}
