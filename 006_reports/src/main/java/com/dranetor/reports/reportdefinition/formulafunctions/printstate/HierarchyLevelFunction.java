/*
 * Formula function that reads its first argument as a HierarchyLevel and returns the formula
 * context's current value for it. Its flags match CountChildrenFunction, and validate always
 * reports a number. A CrystalException is logged at WARN and rethrown as a
 * FormulaFunctionCallException that wraps the cause. HierarchyLevelFunctionGroup creates its
 * single shared instance under the name HierarchyLevel, with one number argument.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.printstate;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.common.CrystalException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class HierarchyLevelFunction extends BaseFormulaFunction
{
	private static final Logger logger;

	public HierarchyLevelFunction(final String name, final String description, final FormulaFunctionArgumentDefinition[] argumentDefinitions) {
		super(name, description, argumentDefinitions);
	}

	/**
	 * Not cacheable, because the result comes from the context's current state at each evaluation.
	 */
	public boolean isCacheable() {
		return false;
	}

	public boolean isSummaryOnly() {
		return false;
	}

	public boolean needsFieldArgument() {
		return false;
	}

	public boolean isAggregate() {
		return false;
	}

	/**
	 * Reports number whatever the arguments are; nothing is checked until evaluate runs.
	 */
	public FormulaValueType validate(final FormulaValueReference[] referencedValues, final FormulaEnvironment fenv) throws FormulaFunctionCallException {
		return FormulaValueType.number;
	}

	public FormulaValue evaluate(final FormulaValueReference[] referencedValues, final FormulaEnvironment environment) throws FormulaFunctionCallException {
		// Only index 0 is read, so extra arguments are ignored here. The first argument becomes
		// the key passed to the context.
		HierarchyLevel whichLevel = HierarchyLevel.fromValue(referencedValues[0].getFormulaValue());
		try {
			// The context's value is returned unchanged.
			return environment.getFormulaContext().getCurValue(whichLevel);
		} 
		catch (CrystalException ex) {
			// The guard skips building the message when WARN is disabled.
			if (HierarchyLevelFunction.logger.isEnabledFor(Level.WARN)) {
				HierarchyLevelFunction.logger.warn(new StringBuffer().append("Could not get ").append(whichLevel.getFormulaForm()).append(": ").append(ex).toString());
			}
			// The CrystalException is kept as the cause, so callers can still reach the underlying
			// failure.
			throw new FormulaFunctionCallException("", "", ex);
		}
	}

	static {
		logger = Logger.getLogger("com.dranetor.reports.reportdefinition.formulafunctions.printstate.HierarchyLevelFunctions");
	}
}
