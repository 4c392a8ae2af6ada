package com.dranetor.reports.reportdefinition.formulafunctions.printstate;

import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * Provider that exposes exactly one function, HierarchyLevel, which takes a single number.
 */
public class HierarchyLevelFunctionGroup implements com.dranetor.reports.formulas.functions.FormulaFunctionProvider
{
	private static FormulaFunctionProvider instance;
	private static final FormulaFunctionArgumentDefinition[] definitions;
	// The single function this provider offers, returned for every index
	public static final FormulaFunction hierarchyLevelFunction;

	private HierarchyLevelFunctionGroup() {
	}

	/**
	 * Returns the shared provider instance.
	 * 
	 * @return an instance of the provider
	 */
	public static FormulaFunctionProvider getInstance() {
		return HierarchyLevelFunctionGroup.instance;
	}

	/**
	 * Returns the hierarchy level function, whatever the index.
	 * @param index position in the table.
	 * @return the hierarchy level function
	 */
	public FormulaFunctionDefinition getFunction(final int index) {
		// The index is ignored, so any value, even one outside 0 to getCount() - 1, yields the
		// same function.
		return HierarchyLevelFunctionGroup.hierarchyLevelFunction;
	}

	public int getFunctionCount() {
		return 1;
	}

	static {
		// Order matters here: definitions must be assigned before the function is built, because
		// it is passed to the constructor. Moving that line below would hand the constructor null.
		HierarchyLevelFunctionGroup.instance = new HierarchyLevelFunctionGroup();
		definitions = new FormulaFunctionArgumentDefinition[] { CommonArguments.number };
		hierarchyLevelFunction = new HierarchyLevelFunction("HierarchyLevel", "hierarchylevel", HierarchyLevelFunctionGroup.definitions);
	}
	
}
