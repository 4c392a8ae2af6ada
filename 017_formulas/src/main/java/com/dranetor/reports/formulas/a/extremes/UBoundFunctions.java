/*
 * Supplies the UBound function, which takes one argument and returns how many elements an array
 * holds. validate accepts a plain array or a range array and rejects anything else with
 * ArrayRequired. evaluate runs validate, reads the value as an ArrayValue and returns its length
 * as a number.
 */
package com.dranetor.reports.formulas.a.extremes;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/*****************************************************************************
class UBoundFunctions
*****************************************************************************/
class UBoundFunctions implements FormulaFunctionProvider
{
	/*-------------------------------------------------------------------------
	  Singleton
	-------------------------------------------------------------------------*/

	private static UBoundFunctions instance = new UBoundFunctions();

	public static UBoundFunctions getInstance()
	{
		return instance;
	}

	private UBoundFunctions()
	{
	}


	/*-------------------------------------------------------------------------
      Definitions
	-------------------------------------------------------------------------*/
	private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = 
	    {
	        {
	            FormulaFunctionArguments.anyValueArgument
	        }
	    }; 
	/**
	 * Built after argumentDefinitions in source order, so argumentDefinitions[0] is already set;
	 * the single definition sits at index 0.
	 */
	private static FormulaFunctionDefinition[] functions = {
	        new UBoundFunction(argumentDefinitions[0])
	};
	
	/*-------------------------------------------------------------------------
	  impl of FormulaFunctionProvider interface

	-------------------------------------------------------------------------*/
	public FormulaFunctionDefinition getFunction(int i)
	{
		// Only index 0 exists; any other index throws ArrayIndexOutOfBoundsException.
		return functions[i];
	}

	public int getFunctionCount()
	{
		return functions.length;
	}
	
	/*-------------------------------------------------------------------------
	  class UBoundFunction
	-------------------------------------------------------------------------*/
	private static class UBoundFunction extends BaseFormulaFunction
	{
		public UBoundFunction(FormulaFunctionArgumentDefinition[] arg)
		{
			// The display name and identifier are fixed here, so this provider's one definition is
			// always UBound.
			super("UBound", "ubound", arg);
		}


		/*-------------------------------------------------------------------------
		  validate method
		-------------------------------------------------------------------------*/

		public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
			throws FormulaFunctionCallException
		{
			FormulaValueType valueType = args[0].getFormulaValueType();
			// Both plain arrays and range arrays pass; a single value or a lone range fails.
			if (!valueType.isArray() && !valueType.isRangeArray())
			{
				throw new FormulaFunctionCallException(ErrorMessages.getResources(), "ArrayRequired");
			}
			
			return FormulaValueType.number;
		}


		/*-------------------------------------------------------------------------
		  evaluate method
		-------------------------------------------------------------------------*/

		public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
			throws FormulaFunctionCallException
		{
			validate(args, env);

			// The cast also applies to range arrays, so their values must be ArrayValue objects as
			// well or the cast throws ClassCastException.
			ArrayValue value = (ArrayValue) args[0].getFormulaValue();
			// The result is the element count: an array of 5, 7 and 9 gives 3, and an empty array
			// gives 0.
			return NumberValue.fromLong(value.getLength());
		}
	}
}
