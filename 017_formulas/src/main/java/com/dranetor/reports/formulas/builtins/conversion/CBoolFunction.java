/*
 * Implements CBool for the formula engine. validate reports a boolean result without looking at
 * the arguments, and evaluate turns the first argument, when it is numeric, into a boolean.
 */
package com.dranetor.reports.formulas.builtins.conversion;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;

/**
 * Returns a boolean
 */
class CBoolFunction extends BaseFormulaFunction {

	public CBoolFunction(String resource, String name, FormulaFunctionArgumentDefinition[] fadArgDefinitions) {
		super(resource, name, fadArgDefinitions);
	}
	public FormulaValueType validate(FormulaValueReference[] fvrArgs, FormulaEnvironment env) throws FormulaFunctionCallException {
		return FormulaValueType.bool;
	}
	public FormulaValue evaluate(FormulaValueReference[] fvrArgs, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
		FormulaValue fv = fvrArgs[0].getFormulaValue();
		FormulaValueType fvt = fv.getFormulaValueType();
		if (fvt.isNumeric()) {
			double d = ((NumericValue)fv).getDouble();
			// Only an exact numeric zero gives false. 0.0 and -0.0 give false, while 0.001, -2.5
			// and NaN (which never equals 0.0) give true.
			return (d == 0.0d ? BooleanValue.fromBoolean(false) : BooleanValue.fromBoolean(true));
		} else {
			// A non-numeric argument fails the assertion, and if check returns, the argument is
			// handed back unchanged.
			Assertions.check(false);
			return fv;
		}
	}
}
