package com.dranetor.reports.reportdefinition.formulafunctions.printstate;

import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * Factory that produces the specific operator that implements the
 * NextValue() scripting function.
 */
public class NextValueFunctions implements FormulaFunctionProvider
{

    /**
     * The static instance of this class.
     */
    private static FormulaFunctionProvider m_instance = new NextValueFunctions();


    /**
     * The arguments to the NextValue() function.
     */
    private final static FormulaFunctionArgumentDefinition[] m_arguments = {CommonArguments.fieldArgument};

    /**
     * The NextValue() function.
     */
    public final static FormulaFunction nextValue =
        new NextFunction(
                "NextValue",
                "nextvalue",
                m_arguments,
                FormulaInfo.Syntax.basicSyntax);

    /**
     * Not publically instantiable.
     */
    private NextValueFunctions()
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
	 * The index is ignored, so any value returns NextValue.
	 */
	public FormulaFunctionDefinition getFunction(int i)
	{
		return nextValue;
	}
	
	 /**
	  * Always one, matching the single function served by getFunction.
	  */
	 public int getFunctionCount()
	 {
	        return 1;
	 }
}
