package com.jalrolor.reports.formulas.functions;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.FormulaValueReference;

/**
 * <p>
 * The definition of a function without arguments that returns a double constant.
 * </p>
 */

public class NumberConstantFunction extends FormulaFunctionBase
{
	private NumberValue value; 

	/**
	 * @return the double value stored in this class instance
	 */
	public double getDouble()
	{
		// Returns the double given at construction.
		return value.getDouble();  
	}
	
	/**
	 * Not shiftable and no custom argument syntax.
	 */
	public NumberConstantFunction(String name, String description, double value)
	{
		this(name, description, value, false, null);
	}
	
	/**
	 * 
	 * @param name function identifier
	 * @param description function description
	 * @param value the double value stored in this class instance
	 * @param shiftable passed on to the base function
	 */
	public NumberConstantFunction(String name, String description, double value, boolean shiftable)
	{
		this(name, description, value, shiftable, null);
	}
	
	/**
	 * 
	 * @param name function identifier
	 * @param description function description
	 * @param value the double value stored in this class instance
	 * @param shiftable passed on to the base function
	 * @param customArgsInfo syntax passed on to the base function, or null
	 */
	public NumberConstantFunction(String name, String description, double value, boolean shiftable, FormulaInfo.Syntax customArgsInfo)
	{
		// The last flag is true only when the function is shiftable and a custom syntax is given.
		// For example, shiftable=true with customArgsInfo=null gives false.
		super(name, description, CommonArguments.noArguments, 
			  shiftable, 
			  customArgsInfo, 
			  shiftable && customArgsInfo != null);
		// Converted once here. evaluate hands back this same NumberValue object on every call.
		this.value = NumberValue.fromDouble(value);
	}

	@Override
	public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environment) 
	throws FormulaFunctionCallException
	{
		// The function takes no arguments, so args is ignored and the type is always number.
		return FormulaValueType.number;
	}

	@Override
	public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment) 
	throws FormulaFunctionCallException
	{
		// Arguments and environment play no part in the result.
		return value;
	}
	
	
}
