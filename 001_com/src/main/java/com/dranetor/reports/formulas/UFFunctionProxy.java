package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

/*
 * Proxy between this package and the Unified Function Library.
 * Evaluation is forwarded to the NonJavaFormulaFunctionLibrary through a UFParamBlock
 * that carries the parameter list, the function number and, afterwards, the return value.
 */
 	
public class UFFunctionProxy extends FormulaFunctionBase implements ExternalFunction
{
	private final int functionNumber;
	private final FormulaValueType returnType;
	private final NonJavaFormulaFunctionLibrary library;

	/**
	 * The lower-cased definition string is passed to the base class alongside the original; the
	 * return type is fixed here from the UF return code.
	 */
	private UFFunctionProxy(FormulaFunctionArgumentDefinition[] paramList, int functionNumber, UFLFunctionInfo info, NonJavaFormulaFunctionLibrary library)
	{
		super(info.functionDefinitionString, info.functionDefinitionString.toLowerCase(), paramList);
		this.functionNumber=functionNumber;
		this.library=library;
		this.returnType=UFLDataTypeConverterUtil.toFormulaValueType(info.returnType);
	}
	
	/**
	 * Builds the proxy from UF metadata and checks its contract before handing it out, so a bad
	 * definition fails with FormulaFunctionSetupException at setup.
	 */
	static UFFunctionProxy create(int functionNumber, UFLFunctionInfo info, NonJavaFormulaFunctionLibrary library)
		throws FormulaFunctionSetupException
	{
		int paramCount=info.paramCount;
		
		//create the argument definitions used in the formula function definition.
		FormulaFunctionArgumentDefinition[] paramList=new FormulaFunctionArgumentDefinition[paramCount];
		// paramTypeArray must hold at least paramCount entries or this throws
		// ArrayIndexOutOfBoundsException.
		for (int n=0; n < paramCount; n++)
		{
			int paramType=info.paramTypeArray[n];
			FormulaValueType formulaType=UFLDataTypeConverterUtil.toParameterValueType(paramType);
			// An unmapped UF parameter code becomes unknown and then null here, leaving a null
			// slot in paramList.
			paramList[n]=SimpleFormulaFunctionArgumentDefinition.fromFormulaValueType(formulaType);
		}
		
		UFFunctionProxy toReturn=new UFFunctionProxy(paramList, functionNumber, info, library);
		FormulaFunctionDefinitionBase.verifyContract(toReturn);
		return toReturn;
	}

	public String getLibraryName()
	{
		return library.getName();
	}

	int getFunctionNumber()
	{
		return functionNumber;
	}

	//do not allow compile time evaluation!
	@Override
	public boolean allowCompileTimeEvaluation(FormulaValueReference[] ufParamList, FormulaEnvironment env)
	{
		return false;
	}

	//null arguments are passed on to the UF.
	@Override
	public boolean allowNullArguments()
	{
		return true;
	}

	//return the formula return type.
	public FormulaValueType validate(FormulaValueReference[] ufParamList, FormulaEnvironment env)
		throws FormulaFunctionCallException
	{
		return returnType;
	}

	//call the proxy that handles the call to NonJavaFormulaFunctionLibrary with the prepared UFParamBlock.
	public FormulaValue evaluate(FormulaValueReference[] ufParamList, FormulaEnvironment env)
		throws FormulaFunctionCallException
	{
		//create the param block that wraps the reference list.
		UFParamBlock paramBlock=new UFParamBlock();
		paramBlock.ufParamList=ufParamList;
		paramBlock.functionNumber=functionNumber;
		// Job id is always 0 for calls made through this proxy.
		paramBlock.jobID=0;
		
		try {
			//get the library to populate the param block with values from UF.
			library.invokeFunction(this, paramBlock);
		}
		catch(UFManagerProxy.AccessException e)
		{
			throw new FormulaFunctionCallException("JRC00003051","",e);
		}
		
		// The result is whatever the library left in the block, which may be null if it set
		// nothing.
		return paramBlock.returnValue;
	}
	
	@Override
	public String toString()
	{
		return this.library.getName() + ":" + super.toString();
	}
}
