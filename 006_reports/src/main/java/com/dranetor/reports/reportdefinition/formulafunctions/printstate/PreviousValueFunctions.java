package com.dranetor.reports.reportdefinition.formulafunctions.printstate;

import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * Factory that produces the specific operator that implements the PreviousValue() scripting
 * function.
 */
public class PreviousValueFunctions implements FormulaFunctionProvider
{

    /** The static instance of this class. */
    private static FormulaFunctionProvider m_instance = new PreviousValueFunctions();

    /** The arguments to the PreviousValue() function. */
    private final static FormulaFunctionArgumentDefinition[] m_arguments =
        { CommonArguments.fieldArgument };

    /** The PreviousValue() function. */
    public final static FormulaFunction previousValue =
        new PreviousFunction("PreviousValue",
            "previousvalue", m_arguments, FormulaInfo.Syntax.basicSyntax);

    /** Not publically instantiable. */
    private PreviousValueFunctions()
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
     * The index is ignored. This shares PreviousValueFunction with Previous() and differs only in
     * name and the basic syntax flag.
     */
    public FormulaFunctionDefinition getFunction(int i)
    {
        return previousValue;
    }

    /**
     * Always one, matching the single function served by getFunction.
     */
    public int getFunctionCount()
    {
        return 1;
    }

}
