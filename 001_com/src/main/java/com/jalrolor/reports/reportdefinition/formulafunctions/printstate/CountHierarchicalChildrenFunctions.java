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

/***
 * Implement support for the CountHierarchicalChildren function.
 * exposed by CountHierarchicalChildrenFunctionFactory.
 */
public class CountHierarchicalChildrenFunctions extends FormulaFunctionBase
{
	private static final Logger log = LogManager.getLogger("com.jalrolor.reports.reportdefinition.formulafunctions.printstate.CountHierarchicalChildren");
	public CountHierarchicalChildrenFunctions(String name, String fullName, FormulaFunctionArgumentDefinition[] arguments)
	{
		super(name, fullName, arguments);
	}

	/**
	 * Disallow compile time evaluation.
	 */
	@Override
	public boolean allowCompileTimeEvaluation()
	{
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
		// Does no argument checking here; the single argument is declared as
		// CommonArguments.number. The result is always a number.
		return FormulaValueType.number;
	}

	/**
	 * Get the number of children at a given level in the hierarchy.
	 * @param arguments List of arguments passed to the function.
	 * @param env Additional information about the evaluation environment.
	 */
	@Override
	public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment env)
			throws FormulaFunctionCallException
	{
		
		// The argument is read as an int. Levels 0 to 4 reuse shared request objects, and any
		// other level gets a new one.
		CountHierarchicalChildrenRequest req = CountHierarchicalChildrenRequest.fromValue(arguments[0].getFormulaValue());
		FormulaValue result;
		try {
			// The count comes from the current formula context at evaluation time. This is why
			// compile-time evaluation is turned off above.
			result = env.getFormulaContext().getCurValue(req);
		} catch (final FormulaClientException e) {
			if (log.isEnabled(Level.WARN)) {
				log.warn("Could not get " + req.getRequestName() + ": " + e);
			}
			// A client failure is logged at WARN and then rethrown as a call error that wraps the
			// original exception.
			throw new FormulaFunctionCallException(e);
		}
		
		return result;
	}
}
