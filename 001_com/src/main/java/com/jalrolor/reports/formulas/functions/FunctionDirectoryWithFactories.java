/*
 * Builds the directory's function list by flattening a set of factories, each of which produces a
 * counted run of function instances by index. Subclasses supply only the factories.
 */
package com.jalrolor.reports.formulas.functions;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDirectoryBase;

import java.util.ArrayList;

public abstract class FunctionDirectoryWithFactories extends FormulaFunctionDirectoryBase
{
	abstract public FormulaFunctionFactory[ ] getFactories();

	@Override
	public FormulaFunctionDefinition[ ] getFunctions()
	{
		ArrayList result = new ArrayList();
		
		FormulaFunctionFactory[ ] factories = getFactories();
		// A null factory array gives a null result, not an empty array.
		if (factories == null)
			return null;

		for (int i = 0; i < factories.length; i++)
		{
			FormulaFunctionFactory factory = factories[i];
			int nInstances = factory.getNFunctionInstances();

			for (int j = 0; j < nInstances; j++)
			{
				result.add(factory.getFunctionInstance(j));
			}
		}
		// Order follows the factories and then the indexes: factories with 2 and 3 instances give
		// 5 entries, indexes 0 to 1 of the first and then 0 to 2 of the second.
		return (FormulaFunctionDefinition[]) result.toArray(new FormulaFunctionDefinition[result.size()]);
	}
}
