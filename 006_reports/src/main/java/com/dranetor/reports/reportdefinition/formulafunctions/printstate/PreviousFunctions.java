package com.dranetor.reports.reportdefinition.formulafunctions.printstate;

import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * Factory that produces the specific operator that implements the Previous() scripting
 * function.
 */
public class PreviousFunctions implements FormulaFunctionProvider
{

    /** The static instance of this class. */
    private static FormulaFunctionProvider m_instance = new PreviousFunctions();

    /** The arguments to the Previous() function. */
    private final static FormulaFunctionArgumentDefinition[] m_arguments =
        { CommonArguments.fieldArgument };

    /** The Previous() function. */
    public final static FormulaFunction previous =
        new PreviousFunction("Previous", "previous",
            m_arguments, FormulaInfo.Syntax.crystalSyntax);

    /** Not publicly instantiable. */
    private PreviousFunctions()
    {
    }

    /**
     * Every caller shares this one provider, built once when the class is loaded.
     */
    public static FormulaFunctionProvider getInstance()
    {
        return m_instance;
    }

    /**
     * The index is ignored. This is the Crystal syntax counterpart of PreviousValue(), built on
     * the same class.
     */
    public FormulaFunctionDefinition getFunction(int i)
    {
        return previous;
    }

    /**
     * Always one, matching the single function served by getFunction.
     */
    public int getFunctionCount()
    {
        return 1;
    }

}
