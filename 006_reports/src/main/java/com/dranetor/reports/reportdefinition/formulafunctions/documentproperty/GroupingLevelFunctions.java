/*
 * Exposes a single GroupingLevel function, built once as a public static GroupingLevelFunction
 * taking one field argument, through a shared provider instance with a private constructor.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.documentproperty;

import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * Provides access to the GroupingLevel() formula function.
 */
public class GroupingLevelFunctions implements FormulaFunctionProvider
{

    /** The static instance of this class. */
    private static FormulaFunctionProvider m_instance = new GroupingLevelFunctions();

    /** The arguments to the GroupingLevel() function. */
    private static final FormulaFunctionArgumentDefinition[] m_arguments = { CommonArguments.fieldArgument };

    /** The GroupingLevel() function. */
    public final static FormulaFunction groupingLevel =
        new GroupingLevelFunction("GroupingLevel",
            "groupinglevel", m_arguments);

    /** Not publicly instantiable. */
    private GroupingLevelFunctions()
    {
    }

    public static FormulaFunctionProvider getInstance()
    {
        return m_instance;
    }

    /**
     * The index is never consulted, so every value of i, including out-of-range ones, returns
     * groupingLevel; the reported count of 1 leaves 0 as the only index callers are expected to
     * use.
     */
    public FormulaFunctionDefinition getFunction(int i)
    {
        return groupingLevel;
    }

    public int getFunctionCount()
    {
        return 1;
    }
}
