package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.FormulaValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the values of variables used when evaluating a
 * formula.
 */
public class FormulaState {

	/**
	 * Maps variables to values.
	 */
	protected Map variableValues = new HashMap();


	/**
	 * Gets the current value of a given variable during formula evaluation.
	 * @param variable the variable being gotten
	 * @return the current value of the variable.
	 */
	public FormulaValue getVariableValue(FormulaVariable variable) {
        // Only variables currently in use may be read. A variable with no stored value yields
        // null.
        Assertions.check(variable.isUsed());
		return (FormulaValue)variableValues.get(variable);
	}

	
	/**
	 * Changes the value of the given variable to the given one.
	 * @param variable the variable being set.
	 * @param value the new value of the variable.
	 */
	protected void setVariableValue(FormulaVariable variable, FormulaValue value) {
        Assertions.check(variable.isUsed());
		// Keys are matched by identity, since FormulaVariable does not override equals.
		variableValues.put(variable, value);
	}

	/**
	 * The variables that hold a value in this state.
	 */
	public List<FormulaVariable> getVariables() {
		return new ArrayList<FormulaVariable>(variableValues.keySet());
	}

	
	// overrides Object

	public boolean equals(Object o) {
		if (o==this) {
			return true;
		}
		// Comparing classes means an instance of a subclass never equals a plain FormulaState.
		if (o==null || getClass()!=o.getClass()) {
			return false;
		}
		FormulaState f = (FormulaState)o;
		return variableValues.equals(f.variableValues);
	}
	
	
	public int hashCode() {
		int result = 17;
		// 17*37 = 629, so the result is 629 plus the map's hash.
		result = 37*result + variableValues.hashCode();
		return result;
	}
	

	public String toString() {
		return "FormulaState [variableValues=" + variableValues + "]";
	}


}
