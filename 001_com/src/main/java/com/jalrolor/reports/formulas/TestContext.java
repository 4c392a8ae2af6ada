package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.FormulaValue;

import java.util.HashMap;
import java.util.Map;

/**
 * A basic evaluation context for use by the trivial formula context and client.
 */
public class TestContext extends NullFormulaContext implements FormulaContext
{
	/**
	 * Values are keyed by operand field; setting a field again replaces its value.
	 */
	private Map values = new HashMap();

	public void setValue(OperandField operandField, CrystalValue value)
	{
		values.put(operandField, value);
	}


	public FormulaValue getCurValue(OperandField operandField) throws FormulaClientException
	{
		// Returns null for a field never set; the cast assumes every stored value is a
		// FormulaValue.
		return (FormulaValue)values.get(operandField);
	}
}
