/*
 * Publishes three named numeric constants for group sort order through the formula function
 * factory interface, all served from one shared factory instance. Callers read the count and then
 * fetch each definition by index.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.groupSortOrder;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

public class GroupSortOrderFunctionFactory implements FormulaFunctionFactory
{

	private GroupSortOrderFunctionFactory()
	{
	}

	public static FormulaFunctionFactory getInstance()
	{
		return instance;
	}

	private static FormulaFunctionFactory instance = new GroupSortOrderFunctionFactory();

	@Override
	public int getNFunctionInstances()
	{
		return definitions.length;
	}

	@Override
	public FormulaFunctionDefinition getFunctionInstance(int idx)
	{
		// The index goes straight into the array, so only 0 to 2 are valid and any other value
		// throws an array index exception.
		return definitions[idx];
	}

	/**
	 * Array position fixes the lookup: index 0 is ascending with value 0, 1 is descending with 1,
	 * and 2 is original with 2.
	 */
	private static final FormulaFunctionDefinition[] definitions = new FormulaFunctionDefinition[]
	{ new NumberConstantFunction("crAscendingOrder", "crascendingorder", 0.0),
			new NumberConstantFunction("crDescendingOrder", "crdescendingorder", 1.0),
			new NumberConstantFunction("crOriginalOrder", "croriginalorder", 2.0), };

}
