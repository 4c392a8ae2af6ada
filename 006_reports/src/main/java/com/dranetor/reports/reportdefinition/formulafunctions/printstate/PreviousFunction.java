/*
 * Formula function that takes a field reference and returns a value for that field from the
 * FormulaFieldContext, logging it as the field's previous value. getReturnType accepts only a
 * FieldDefinition2 that is do-kind or try-kind and reports that field's own value type. Other
 * operands get an argument error at position 0, built from FormulaFunctionResources with a message
 * key. evaluate asks the context through getOperandValue. A ReportCommandException is logged at
 * WARN and rethrown as a FormulaFunctionArgumentException for argument 0. Apart from that context
 * method and its log text, the logic matches NextFunction.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.printstate;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.ReportCommandException;
import com.dranetor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;
import com.dranetor.reports.reportdefinition.FormulaFieldContext;
import com.dranetor.reports.reportdefinition.FieldDefinition2;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PreviousFunction extends BaseFormulaFunction
{
	private static final Logger logger;

	public PreviousFunction(final String name, final String description, final FormulaFunctionArgumentDefinition[] argumentDefinitions, final FormulaInfo.Locale locale) {
		super(name, description, argumentDefinitions, false, locale, true);
	}

	public boolean isCacheable() {
		return false;
	}

	public boolean needsFieldArgument() {
		// Returns true to request a field reference as the argument, which the casts below depend
		// on.
		return true;
	}

	public FormulaValueType getReturnType(final FormulaValueReference[] referencedValues, final FormulaEnvironment fenv) throws FormulaFunctionCallException {
		// A ClassCastException is thrown if the first argument is not an OperandFieldReference.
		final OperandField field = ((OperandFieldReference) referencedValues[0]).getOperandField();
		if (field instanceof FieldDefinition2) {
			final FieldDefinition2 fd = (FieldDefinition2)field;
			// The field is accepted when either flag is true; when both are false, it fails with
			// FieldHasNoPrevOrNextValue.
			if (!fd.isDoKind() && !fd.isTryKind()) {
				throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "FieldHasNoPrevOrNextValue", 0);
			}
			// The result type is the field's own type, for example number for a numeric field.
			return field.getFormulaValueType();
		}
		// Any operand that is not a FieldDefinition2 ends up here.
		throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "FieldRequiredHere", 0);
	}

	public FormulaValue evaluate(final FormulaValueReference[] referencedValues, final FormulaEnvironment environment) throws FormulaFunctionCallException {
		// The FieldDefinition2 and kind checks from getReturnType are not repeated here.
		final OperandField field = ((OperandFieldReference) referencedValues[0]).getOperandField();
		try {
			// The cast throws ClassCastException, which is not caught, when the context is not a
			// FormulaFieldContext.
			final FormulaValue result = ((FormulaFieldContext) environment.getFormulaContext()).getOperandValue(field);
			// The guard skips building the debug string unless DEBUG is on.
			if (PreviousFunction.logger.isDebugEnabled()) {
				PreviousFunction.logger.debug(new StringBuffer().append("The previous value of field ").append(field.getFormulaForm()).append(" is: ").append(result).toString());
			}
			return result;
		} 
		catch (ReportCommandException ex) {
			if (PreviousFunction.logger.isEnabledFor(Level.WARN)) {
				PreviousFunction.logger.warn(new StringBuffer().append("Could not get the previous value of field ").append(field.getFormulaForm()).append(": ").append(ex).toString());
			}
			// The failure is reported against argument 0, with the original exception kept as
			// cause.
			throw new FormulaFunctionArgumentException(ex, 0);
		}
	}

	static {
		logger = Logger.getLogger("com.dranetor.reports.reportdefinition.formulafunctions.printstate.PreviousFunctions");
	}
}
