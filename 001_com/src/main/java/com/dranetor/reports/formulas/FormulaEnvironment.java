package com.dranetor.reports.formulas;

/** This interface assembles all necessary objects in one for passing between formula-classes.*/
public interface FormulaEnvironment {

    /** The formula whose node this environment refers to. It's not always the formula
      * that refers to this node directly (shared subformulas). */
	FormulaDefinitionBase getFormula();

	/** Return the FormulaInfo of the formula that this node belongs to. */
	FormulaInfo getFormulaInfo();

	/** The formulaService used in the current compile/evaluate process.*/
	FormulaService getFormulaService();

    /** Return the details of the formula client of this formula. */
	FormulaClient getFormulaClient();

	/** Return the Formula context in which the formula is being evaluated.*/
	FormulaContext getFormulaContext();

	/** Returns the Formula Variable manager for the evaluation of this formula.*/
	FormulaVariableManager getVariableManager();

	/** The FormulaState containing all state-information this formula need.*/
	FormulaState getFormulaState();
}
