/*
 * Supplies PreviousIsNull and NextIsNull, two boolean functions that each take one report field. A
 * shared base checks at setup that the argument is a FieldDefinition evaluated while reading or
 * before records, and declares a bool result. At run time PreviousIsNull asks the report formula
 * context to evaluateOperandField, while NextIsNull calls getOperandValue. Either function returns
 * true when the value it gets back is null. A client failure becomes an argument exception on
 * argument 0.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.printstate;

import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.formulas.FormulaClientException;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunction;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.formulas.OperandFieldReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.ReportFormulaContext;
import com.jalrolor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IsNullFunctionFactory implements FormulaFunctionFactory
{
	private static final Logger log = LogManager.getLogger("com.jalrolor.reports.reportdefinition.formulafunctions.printstate.IsNullFunctionFactory");
	/**
	 * Both function fields are created before the factory instance below, so getFunctionInstance
	 * never sees them null; they are public and non-final.
	 */
	public static FormulaFunction previousIsNullFunction = new PreviousIsNullFunction();

	public static FormulaFunction nextIsNullFunction = new NextIsNullFunction();

	private IsNullFunctionFactory()
	{
	}

	public static FormulaFunctionFactory getInstance()
	{
		return instance;
	}

	private static FormulaFunctionFactory instance = new IsNullFunctionFactory();

	@Override
	public FormulaFunctionDefinition getFunctionInstance(int idx)
	{
		// Index 0 is PreviousIsNull and 1 is NextIsNull, matching the count of 2; any other index
		// throws IndexOutOfBoundsException.
		switch (idx)
		{
		case 0:
			return previousIsNullFunction;
		case 1:
			return nextIsNullFunction;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getNFunctionInstances()
	{
		return 2;
	}

	private static abstract class IsNullFunctionBase extends FormulaFunctionBase
	{

		static private final FormulaFunctionArgumentDefinition[] arguments = new FormulaFunctionArgumentDefinition[]
		{ CommonArguments.anyField };

		private IsNullFunctionBase(String name, String key)
		{
			super(name, key, arguments);
		}

		/**
		 * Disallow compile time evaluation.
		 */
		@Override
		public boolean allowCompileTimeEvaluation()
		{
			// Returning false keeps the result from being fixed when the formula is compiled,
			// because it depends on the record being processed.
			return false;
		}

		/**
		 * Check argument values at usage setup time
		 * 
		 * @param arguments
		 *            List of arguments passed to the function.
		 * @param env
		 *            Additional information about the evaluation environment.
		 */
		@Override
		public FormulaValueType validate(FormulaValueReference arguments[],
			FormulaEnvironment env) throws FormulaFunctionCallException
		{
			// Assumes the first argument is a field reference, as the anyField argument definition
			// expects.
			OperandField operand = ((OperandFieldReference)arguments[0]).getOperandField();

			// test if the operand is a report field
			if (operand instanceof FieldDefinition)
			{
				final FieldDefinition myOperand = (FieldDefinition)operand;
				// A report field must be evaluated either while reading or before records. A field
				// evaluated at neither stage throws FieldHasNoPrevOrNextValue for argument 0.
				if (!myOperand.isEvaluatedWhileReading() &&
					!myOperand.isEvaluatedBeforeRecords())
				{
					throw new FormulaFunctionArgumentException(
						FormulaFunctionResources.getFactory(),
						"FieldHasNoPrevOrNextValue", 0);
				}
			}
			else
			{
				// Operands that are not report field definitions are rejected with
				// FieldRequiredHere.
				throw new FormulaFunctionArgumentException(
					FormulaFunctionResources.getFactory(), "FieldRequiredHere", 0);
			}

			// The bool result type is returned only after both checks pass.
			return FormulaValueType.bool;
		}
	}

	private static class PreviousIsNullFunction extends IsNullFunctionBase
	{
		private PreviousIsNullFunction()
		{
			super("PreviousIsNull", "previousisnull");
		}

		@Override
		public FormulaValue evaluate(FormulaValueReference[] arguments,
			FormulaEnvironment env) throws FormulaFunctionCallException
		{
			OperandField operand = ((OperandFieldReference)arguments[0]).getOperandField();
			try
			{
				// Which value is checked depends on the context method: this one uses
				// evaluateOperandField, while NextIsNull uses getOperandValue. Both calls assume
				// the context is a ReportFormulaContext.
				FormulaValue fv = ((ReportFormulaContext)env.getFormulaContext())
					.evaluateOperandField(operand);
				if (log.isDebugEnabled())
				{
					log.debug("The previous value of field " +
						operand.getFormulaForm() + " is: " + fv);
				}
				// A null from the context means no value, so the function yields true; any
				// non-null value yields false.
				return BooleanValue.fromBoolean(fv == null);
			}
			catch (FormulaClientException e)
			{
				// The client failure is reported against argument 0, the field.
				throw new FormulaFunctionArgumentException(e, 0);
			}
		}
	}

	private static class NextIsNullFunction extends IsNullFunctionBase
	{
		private NextIsNullFunction()
		{
			super("NextIsNull", "nextisnull");
		}

		@Override
		public FormulaValue evaluate(FormulaValueReference[] arguments,
			FormulaEnvironment env) throws FormulaFunctionCallException
		{
			OperandField operand = ((OperandFieldReference)arguments[0]).getOperandField();
			try
			{
				// getOperandValue supplies the value this function treats as the field's next
				// value.
				FormulaValue fv = ((ReportFormulaContext)env.getFormulaContext())
					.getOperandValue(operand);
				if (log.isDebugEnabled())
				{
					log.debug("The next value of field " + operand.getFormulaForm() +
						" is: " + fv);
				}
				return BooleanValue.fromBoolean(fv == null);
			}
			catch (FormulaClientException e)
			{
				// As in PreviousIsNull, the failure is tied to argument 0.
				throw new FormulaFunctionArgumentException(e, 0);
			}
		}
	}
}
