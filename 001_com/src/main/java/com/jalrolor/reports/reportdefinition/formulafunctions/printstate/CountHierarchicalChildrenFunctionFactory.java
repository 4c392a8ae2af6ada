/*
 * Registers a single CountHierarchicalChildren function with one number argument, served from one
 * shared factory instance. getNFunctionInstances reports 1 and getFunctionInstance hands back that
 * same definition whatever index it gets. Evaluation is done by
 * CountHierarchicalChildrenFunctions, which this factory only constructs.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.printstate;

import com.jalrolor.reports.formulas.FormulaFunction;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

/***
 * Implement support for the CountHierarchicalChildren function.
 */
public class CountHierarchicalChildrenFunctionFactory implements FormulaFunctionFactory
{
	private CountHierarchicalChildrenFunctionFactory()
	{
	}

	public static FormulaFunctionFactory getInstance()
	{
		return instance;
	}

	private static FormulaFunctionFactory instance = new CountHierarchicalChildrenFunctionFactory();

	@Override
	public FormulaFunctionDefinition getFunctionInstance(int idx)
	{
		// The index is ignored, so even an index past the reported count of 1 returns the one
		// function.
		return function;
	}

	@Override
	public int getNFunctionInstances()
	{
		return 1;
	}
	
	/**
	 * This array must be set before the function is created below, because static fields
	 * initialize in declaration order.
	 */
	static private final FormulaFunctionArgumentDefinition[] arguments = new FormulaFunctionArgumentDefinition[] {
		CommonArguments.number
	};
	
	public static final FormulaFunction function = new CountHierarchicalChildrenFunctions("CountHierarchicalChildren",
		"counthierarchicalchildren", arguments);
}
