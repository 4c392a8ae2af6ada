/*
 * Supplies a single formula function, Timer, which takes no arguments and returns the report's
 * print time as a number of seconds. The factory is a singleton that exposes the function at index
 * 0. TimerFunction reads the printTime special-variable field from the current formula context. It
 * records that field as an operand during validation, allows compile-time evaluation only once the
 * field has a value, and converts the stored nanoseconds to seconds when evaluated.
 */
package com.priterio.reportformulacomponent.formulafunctions.dateandtime;

import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.priterio.reportformulacomponent.formulafunctions.SpecialVariableFieldFunction;

public class ReportTimerFunctionFactory implements FormulaFunctionFactory {
	private static ReportTimerFunctionFactory instance = new ReportTimerFunctionFactory();

	private ReportTimerFunctionFactory() {
	}

	public static ReportTimerFunctionFactory getInstance() {
		return instance;
	}

	/**
	 * The only function this factory exposes; getNFunctionInstances reports 1 to match.
	 */
	private static TimerFunction timerFunction = new TimerFunction();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getFunctionInstance(int)
	 */
	public FormulaFunctionDefinition getFunctionInstance(int index) {
		// Index 0 is the sole valid position; every other value, negative ones included, throws
		// IndexOutOfBoundsException.
		if (index == 0) {
			return timerFunction;
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getNFunctionInstances()
	 */
	public int getNFunctionInstances() {
		// only one instance
		return 1;
	}

	private static class TimerFunction extends FormulaFunctionBase {
		/**
		 * The constructor for this class
		 */
		public TimerFunction() {
			// CommonArguments.noArguments makes Timer a zero-argument call, so its operands array
			// is not read.
			super("Timer", "timer", CommonArguments.noArguments); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.dranetor.reports.formulas.FormulaFunctionDefinition#allowInCustomFunctions
		 * (com.dranetor.reports.formulas.FormulaValueReference[],
		 * com.dranetor.reports.formulas.FormulaEnvironment)
		 */
		public boolean allowInCustomFunctions(FormulaValueReference[] operands,
				FormulaEnvironment env) {
			return true;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.dranetor.reports.formulas.FormulaFunctionBase#allowCompileTimeEvaluation
		 * (com.dranetor.reports.formulas.FormulaValueReference[],
		 * com.dranetor.reports.formulas.FormulaEnvironment)
		 */
		public boolean allowCompileTimeEvaluation(
				FormulaValueReference[] operands, FormulaEnvironment env) {
			try {
				// Compile-time folding is allowed only when the context already holds a non-null
				// printTime value.
				return env.getFormulaContext().getCurValue(
						SpecialVariableFieldFunction
								.getFieldDefinition(
										SpecialVarFieldType.printTime, env)) != null;
			} catch (FormulaClientException e) {
				// getFieldDefinition is not expected to throw here
				assert false;
				// If looking up the field definition fails, compile-time evaluation is refused, so
				// the call is left for run time.
				return false;
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.dranetor.reports.formulas.FormulaFunctionDefinition#validate
		 * (com.dranetor.reports.formulas.FormulaValueReference[],
		 * com.dranetor.reports.formulas.FormulaEnvironment)
		 */
		public FormulaValueType validate(FormulaValueReference[] operands,
				FormulaEnvironment env) throws FormulaFunctionCallException {
			// the print time field is an operand of this function
			env.getFormulaInfo().addOperandField(
					SpecialVariableFieldFunction.getFieldDefinition(
							SpecialVarFieldType.printTime, env));
			// Registering printTime as an operand field above ties the formula to the print time
			// field before the result is typed as a number.
			return FormulaValueType.number;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.dranetor.reports.formulas.FormulaFunctionDefinition#evaluate
		 * (com.dranetor.reports.formulas.FormulaValueReference[],
		 * com.dranetor.reports.formulas.FormulaEnvironment)
		 */
		public FormulaValue evaluate(FormulaValueReference[] operands,
				FormulaEnvironment env) throws FormulaFunctionCallException {
			try {
				// The cast expects the printTime value to be a TimeValue.
				double startTime = ((TimeValue) env.getFormulaContext()
						.getCurValue(
								SpecialVariableFieldFunction
										.getFieldDefinition(
												SpecialVarFieldType.printTime,
												env))).getTimeInNs();
				// Nanoseconds become seconds by dividing by 10^9; for example, 4,500,000,000 ns
				// gives 4.5.
				return NumberValue.fromDouble(startTime / Math.pow(10, 9));
			} catch (FormulaClientException e) {
				// A client failure while resolving the field is rethrown as a call error with this
				// code, with the original exception as the cause.
				throw new FormulaFunctionCallException("RCIRFC00000003", null,
						e);
			}
		}
	}

}
