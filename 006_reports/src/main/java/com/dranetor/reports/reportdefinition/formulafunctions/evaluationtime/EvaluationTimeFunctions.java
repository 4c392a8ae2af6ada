package com.dranetor.reports.reportdefinition.formulafunctions.evaluationtime;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.dranetor.reports.formulas.functions.ConstantFunction;

/**
 * Provides access to the EvaluationTime formula functions.
 */
public final class EvaluationTimeFunctions implements FormulaFunctionProvider
{

    /** The static instance of this class. */
    private static EvaluationTimeFunctions m_instance = new EvaluationTimeFunctions();

    /**
     * Formula function that indicates that the enclosing formula must be evaluated before reading records.
     */
    public static final FormulaFunctionDefinition beforeReadingRecords =
        new ConstantFunction("BeforeReadingRecords",
            "beforereadingrecords", 0.0);

    /**
     * Formula function that indicates that the enclosing formula must be evaluated while reading records.
     */
    public static final FormulaFunctionDefinition whileReadingRecords =
        new ConstantFunction("WhileReadingRecords",
            "whilereadingrecords", 0.0);

    /**
     * Formula function that indicates that the enclosing formula must be evaluated while printing records.
     */
    public static final FormulaFunctionDefinition whilePrintingRecords =
        new ConstantFunction("WhilePrintingRecords",
            "whileprintingrecords", 0.0);

    /**
     * Order here fixes the index each definition is served under by getFunction, and the length is
     * the count reported to callers.
     */
    private static FormulaFunctionDefinition[] m_functions =
        { beforeReadingRecords, whileReadingRecords, whilePrintingRecords, };

    /** Not publicly instantiable. */
    private EvaluationTimeFunctions()
    {
    }

    /**
     * Every caller shares this one provider, built once when the class is loaded.
     */
    public static FormulaFunctionProvider getInstance()
    {
        return m_instance;
    }

    public int getFunctionCount()
    {
        // Always three, one per evaluation-time marker declared above.
        return m_functions.length;
    }

    public FormulaFunctionDefinition getFunction(int i)
    {
        // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException; no range check is made
        // here.
        return m_functions[i];
    }

}
