/*
 * Supplies three number constant functions, BeforeReadingRecords, WhileReadingRecords and
 * WhilePrintingRecords, each evaluating to 0.0, through a singleton factory that indexes them in
 * that order.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.evaluationtime;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

public final class EvaluationTimeFunctionFactory implements FormulaFunctionFactory
{
    private EvaluationTimeFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    public int getNFunctionInstances()
    {
        return timeFunctions.length;
    }

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // Valid indices are 0 to 2; any other index throws ArrayIndexOutOfBoundsException from the
        // array access.
        return timeFunctions[i];
    }

    private static EvaluationTimeFunctionFactory instance = new EvaluationTimeFunctionFactory();
    public static final FormulaFunctionDefinition beforeReadingRecords = new NumberConstantFunction("BeforeReadingRecords", "beforereadingrecords", 0.0D);
    public static final FormulaFunctionDefinition whileReadingRecords = new NumberConstantFunction("WhileReadingRecords", "whilereadingrecords", 0.0D);
    public static final FormulaFunctionDefinition whilePrintingRecords = new NumberConstantFunction("WhilePrintingRecords", "whileprintingrecords", 0.0D);
    /**
     * Static fields initialize from top to bottom, so the three constants above must stay declared
     * before this array, or it would hold nulls.
     */
    private static FormulaFunctionDefinition timeFunctions[] = {
        beforeReadingRecords, whileReadingRecords, whilePrintingRecords
    };

}
