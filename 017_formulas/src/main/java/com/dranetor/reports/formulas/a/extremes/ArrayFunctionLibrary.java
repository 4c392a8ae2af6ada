/*
 * Publishes the array function group under the identifier "Arrays". It gathers five function
 * providers into one directory, which the formula engine walks through getGroups.
 */
package com.dranetor.reports.formulas.a.extremes;

import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.dranetor.reports.formulas.builtins.FunctionGroupDirectory;

/*****************************************************************************
class ArrayFunctionLibrary
*****************************************************************************/
/**
 *  This class represents the directory of array
 *  functions.
 */
public class ArrayFunctionLibrary extends FunctionGroupDirectory
{
	/*-------------------------------------------------------------------------
	  Singleton
	-------------------------------------------------------------------------*/
	private static ArrayFunctionLibrary instance = new ArrayFunctionLibrary();

	public static ArrayFunctionLibrary getInstance()
	{
		return instance;
	}

	private ArrayFunctionLibrary()
	{
	}


	/*-------------------------------------------------------------------------
	  FunctionGroupDirectory overrides
	-------------------------------------------------------------------------*/
	public String getIdentifier()
	{
		return "Arrays";
	}

	/**
	 * The order here is the order getGroups hands out; each entry is that provider's own shared
	 * instance, created when its class loads.
	 */
	private static FormulaFunctionProvider[] functions = {
	    MakeArrayFunctions.getInstance(),
        UBoundFunctions.getInstance(),
        AggregateFunctions.getInstance(),
        ExtremeFunctions.getInstance(),
        CountFunctions.getInstance()
	};

	public FormulaFunctionProvider[] getGroups()
	{
	    // Returns the same array object on every call, not a copy, so writing into it changes the
	    // group for all callers.
	    return functions;
	}
}
