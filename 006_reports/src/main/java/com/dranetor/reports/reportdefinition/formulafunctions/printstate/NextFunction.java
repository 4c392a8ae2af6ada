/*
 * Formula function that takes a field reference and returns a value for that field from the
 * FormulaFieldContext, logging it as the field's next value. getReturnType accepts only a
 * FieldDefinition2 for which isDoKind or isTryKind is true, and reports that field's own value
 * type. Any other operand is rejected with an argument error for position 0, built from
 * FormulaFunctionResources with a message key. evaluate casts the context to FormulaFieldContext
 * and asks it through getOperandField. A ReportCommandException is logged at WARN and rethrown as
 * a FormulaFunctionArgumentException for argument 0.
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

public class NextFunction extends BaseFormulaFunction
{
	private static final Logger logger;

	public NextFunction(final String name, final String description, final FormulaFunctionArgumentDefinition[] argumentDefinitions, final FormulaInfo.Locale locale) {
		super(name, description, argumentDefinitions, false, locale, true);
	}

	public boolean isCacheable() {
		return false;
	}

	/**
	 * Returns true to request a field reference; both getReturnType and evaluate cast the argument
	 * to OperandFieldReference.
	 */
	public boolean needsFieldArgument() {
		return true;
	}

	public FormulaValueType getReturnType(final FormulaValueReference[] referencedValues, final FormulaEnvironment fenv) throws FormulaFunctionCallException {
		// Throws ClassCastException if the argument is not an OperandFieldReference;
		// needsFieldArgument returns true to request one.
		final OperandField field = ((OperandFieldReference) referencedValues[0]).getOperandField();
		// Any operand that is not a FieldDefinition2 falls through to the FieldRequiredHere error
		// below.
		if (field instanceof FieldDefinition2) {
			final FieldDefinition2 fd = (FieldDefinition2)field;
			// The field passes if either flag is true. For example, isDoKind false and isTryKind
			// true passes, but both false fails with FieldHasNoPrevOrNextValue.
			if (!fd.isDoKind() && !fd.isTryKind()) {
				throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "FieldHasNoPrevOrNextValue", 0);
			}
			// The result type follows the field, so applying this to a string field gives a string
			// type.
			return field.getFormulaValueType();
		}
		throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "FieldRequiredHere", 0);
	}

	public FormulaValue evaluate(final FormulaValueReference[] referencedValues, final FormulaEnvironment environment) throws FormulaFunctionCallException {
		// evaluate does not repeat the FieldDefinition2 and kind checks made in getReturnType.
		final OperandField field = ((OperandFieldReference) referencedValues[0]).getOperandField();
		try {
			// This cast throws ClassCastException if the environment's context is not a
			// FormulaFieldContext; that exception is not caught here.
			final FormulaValue result = ((FormulaFieldContext) environment.getFormulaContext()).getOperandField(field);
			// The debug guard avoids building the message string when DEBUG is off.
			if (NextFunction.logger.isDebugEnabled()) {
				NextFunction.logger.debug(new StringBuffer().append("The next value of field ").append(field.getFormulaForm()).append(" is: ").append(result).toString());
			}
			return result;
		} 
		catch (ReportCommandException ex) {
			if (NextFunction.logger.isEnabledFor(Level.WARN)) {
				NextFunction.logger.warn(new StringBuffer().append("Could not get the next value of field ").append(field.getFormulaForm()).append(": ").append(ex).toString());
			}
			// Index 0 marks the first argument as the one at fault, and ex is kept as the cause.
			throw new FormulaFunctionArgumentException(ex, 0);
		}
	}

	static {
		logger = Logger.getLogger("com.dranetor.reports.reportdefinition.formulafunctions.printstate.NextFunctions");
	}
}
