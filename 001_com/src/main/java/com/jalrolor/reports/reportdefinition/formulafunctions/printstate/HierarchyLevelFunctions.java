/*
 * Evaluates HierarchyLevel at run time by wrapping the level argument in a HierarchyLevelRequest
 * and asking the current formula context for its value. Compile-time evaluation and null arguments
 * are refused. validate declares a number result without looking at the arguments. Failures from
 * the context are logged at warn level and rethrown as call exceptions.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.printstate;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.formulas.FormulaClientException;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaValueReference;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HierarchyLevelFunctions extends FormulaFunctionBase {
	private static final Logger log = LogManager.getLogger("com.jalrolor.reports.reportdefinition.formulafunctions.printstate.HierarchyLevelFunctions");
	
	public HierarchyLevelFunctions(String n, String f, FormulaFunctionArgumentDefinition[] a) {
		super(n, f, a);
	}
	
	/**
	 * Disallow compile time evaluation.
	 */
	@Override
	public boolean allowCompileTimeEvaluation()
	{
		// Returning false keeps the result from being fixed when the formula is compiled, since
		// the value comes from the formula context during evaluation.
		return false;
	}

	/**
	 * Null arguments not allowed.
	 */
	@Override
	public boolean allowNullArguments()
	{
		return false;
	}

	/**
	 * Not a simple field value.
	 */
	@Override
	public boolean isFieldValue()
	{
		return false;
	}

	/**
	 * Not a simple variable value.
	 */
	@Override
	public boolean isVariableValue()
	{
		return false;
	}

	@Override
	public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment env)
			throws FormulaFunctionCallException
	{
		// The result type is reported as number for any arguments, so a bad level only shows up
		// during evaluation.
		return FormulaValueType.number;
	}

	@Override
	public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment env)
			throws FormulaFunctionCallException
	{
		// Levels 0 to 4 reuse shared request objects; other levels allocate a new request on each
		// call.
		HierarchyLevelRequest req = HierarchyLevelRequest.fromValue(arguments[0].getFormulaValue());
		FormulaValue result;
		try {
			// The request is treated as an operand field, and the context answers it with its
			// current value.
			result = env.getFormulaContext().getCurValue(req);
		} catch (final FormulaClientException e) {
			// The level check skips building the message string when warn logging is off.
			if (log.isEnabled(Level.WARN)) {
				log.warn("Could not get " + req.getFormulaForm() + ": " + e);
			}
			// The client exception becomes the cause, so its detail is kept for whoever catches
			// the call exception.
			throw new FormulaFunctionCallException(e);
		}
		
		return result;
	}
}
