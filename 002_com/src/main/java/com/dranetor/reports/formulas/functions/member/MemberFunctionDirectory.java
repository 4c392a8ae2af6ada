package com.dranetor.reports.formulas.functions.member;

import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.FunctionDirectoryWithFactories;

/**
 * The formula function directory holding the member functions.
 *
 */
public class MemberFunctionDirectory extends FunctionDirectoryWithFactories {

	/**
	 * Created once during class initialisation and returned by every getInstance call.
	 */
	private static MemberFunctionDirectory instance;
	
	static {
		instance = new MemberFunctionDirectory();
	}
	
	/**
	 * A private constructor.
	 */
	private MemberFunctionDirectory()
	{
		//No instantiation. Use static getInstance method.
	}
	
	/**
	 * Returns the singleton instance of this class.
	 * 
	 * @return the instance
	 */
	public static MemberFunctionDirectory getInstance()
	{
		return instance;
	}
	
/**
 * Returns the identifier of this function directory.
 * 
 * @return The directory identifier.
 */
public String getIdentifier()
{
    // This identifier is what distinguishes this directory from other function directories.
    return "DSL";
}

	/**
	 * Get the functions in this directory.
	 * @return The array of formula function factories.
	 */
	@Override
	public FormulaFunctionFactory[] getFunctionFactoryList()
	{
		// A new array is built on each call, but it always holds the same shared factory
		// singleton.
		return new FormulaFunctionFactory[]
				{ GetDisplayUniqueNameFunctionFactory.getInstance() };
	}
}
