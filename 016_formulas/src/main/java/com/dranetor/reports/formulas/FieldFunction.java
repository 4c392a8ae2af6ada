package com.dranetor.reports.formulas;

/**
 * The <code>"FieldFunction"</code> interface is implemented by a function that yields
 * an {@link OperandField} from its arguments.
 */
public interface FieldFunction extends FormulaFunctionDefinition {

	/**
	 * Evaluates the <code>"FieldFunction"</code>.
	 * 
	 * @param args the arguments to be passed to the function
	 * @param env the {@link FormulaEnvironment} to use
	 * @return the result returned by the function.
	 * @throws FormulaFunctionCallException if the call to the <code>"FieldFunction"</code> failed.
	 *
	 */
	public OperandField evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException;
}
