/*
 * Registers the CountHierarchicalChildren function, a CountChildrenFunction declared with one
 * number argument, behind a shared provider instance whose constructor is private. getFunction and
 * getFunctionCount present this single function to anything that enumerates providers.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.printstate;

import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * Provides access to the CountHierarchicalChildren() function.
 */
public class CountHierarchicalChildrenFunctions implements FormulaFunctionProvider
{

    /**
     * The static instance of this class.
     */
    private static FormulaFunctionProvider m_instance = new CountHierarchicalChildrenFunctions();


    /**
     * The arguments to the CountHierarchicalChildren() function.
     */
    private final static FormulaFunctionArgumentDefinition[] m_arguments =
        {CommonArguments.number};

    /**
     * The CountHierarchicalChildren() function.
     */
    public final static FormulaFunction countHierarchicalChildren =
        new CountChildrenFunction(
                "CountHierarchicalChildren",
                "counthierarchicalchildren",
                m_arguments);

    /**
     * Not publicly instantiable.
     */
    private CountHierarchicalChildrenFunctions()
    {
    }

    public static FormulaFunctionProvider getInstance()
    {
        return m_instance;
    }

	/**
	 * Returns the same function whatever i is, with no range check. The count reported below is 1,
	 * so 0 is the only index callers are expected to use.
	 */
	public FormulaFunctionDefinition getFunction(int i)
	{
		return countHierarchicalChildren;
	}

	public int getFunctionCount()
	{
		return 1;
	}
}
