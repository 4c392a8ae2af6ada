/*
 * Formula function that takes one numeric argument, turns it into a HierarchyLevelField and
 * returns the formula context's current value for that field. It reports itself as not cacheable,
 * not summary-only, not aggregate and not needing a field argument. Validation always reports a
 * number. A CrystalException from the context is logged at WARN and rethrown as a
 * FormulaFunctionCallException with the original as its cause.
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

public class CountChildrenFunction extends BaseFormulaFunction
{
	private static final Logger logger;

	public CountChildrenFunction(final String name, final String description, final FormulaFunctionArgumentDefinition[] argumentDefinitions) {
		super(name, description, argumentDefinitions);
	}

	/**
	 * Not cacheable, because evaluate reads the context's current value each time it runs.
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

	public FormulaValueType validate(final FormulaValueReference[] referencedValues, final FormulaEnvironment fenv)
			throws FormulaFunctionCallException {
		// Returns number without looking at the arguments; the argument is only checked when
		// evaluate casts it inside HierarchyLevelField.fromValue.
		return FormulaValueType.number;
	}

	public FormulaValue evaluate(final FormulaValueReference[] referencedValues, final FormulaEnvironment environment)
			throws FormulaFunctionCallException {
		// Only the first argument is read. A non-numeric value makes fromValue throw
		// ClassCastException, which the catch below does not handle.
		final HierarchyLevelField levelField = HierarchyLevelField.fromValue(referencedValues[0].getFormulaValue());
		try {
			return environment.getFormulaContext().getCurValue(levelField);
		} 
		catch (CrystalException ex) {
			// The guard skips building the message string when WARN is disabled.
			if (CountChildrenFunction.logger.isEnabledFor(Level.WARN)) {
				CountChildrenFunction.logger.warn(new StringBuffer().append("Could not get ").append(levelField.getFormulaForm()).append(": ").append(ex).toString());
			}
			throw new FormulaFunctionCallException("", "", ex);
		}
	}

	static {
		logger = Logger.getLogger("com.dranetor.reports.reportdefinition.formulafunctions.printstate.CountHierarchicalChildren");
	}
}
