/*
 * Two-valued enum-like type, evaluate and reset, that RunningTotalField uses to tag a condition
 * formula with its role. It follows the same fixed-instance pattern as the other code types, so
 * values compare with ==. Unlike them, from_string throws IllegalArgumentException for unknown
 * text, while from_int throws IndexOutOfBoundsException.
 */
package com.jalrolor.sdk.occa.report.data;

public class RunningtotalConditionFormulaType extends ConditionFormulaType
{
    public static final int                          _evaluate          = 0;
    public static final int                          _reset             = 1;
    public static final RunningtotalConditionFormulaType evaluate           = new RunningtotalConditionFormulaType(0);
    public static final RunningtotalConditionFormulaType reset              = new RunningtotalConditionFormulaType(1);
    private int                                      code               = 0;
    /**
     * These hold the same texts that from_string and toString spell out inline.
     */
    private static final String                      evaluateFormulaName = "EvaluateFormula";
    private static final String                      resetFormulaName    = "ResetFormula";

    private RunningtotalConditionFormulaType(int i)
    {
        this.code = 0;
        this.code = i;
    }

    public final static RunningtotalConditionFormulaType from_int(int i)
    {
        switch (i)
        {
            case 0:
                return evaluate;
            case 1:
                return reset;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Exact, case-sensitive match; a null value throws NullPointerException.
     */
    public final static RunningtotalConditionFormulaType from_string(String value)
    {
        if (value.equals("EvaluateFormula"))
        {
            return evaluate;
        }
        if (value.equals("ResetFormula"))
        {
            return reset;
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    public String toString()
    {
        switch (this.code)
        {
            case 0:
                return "EvaluateFormula";
            case 1:
                return "ResetFormula";
            // Unreachable, since both instances are built with code 0 or 1.
            default:
                return null;
        }
    }

    public int value()
    {
        return this.code;
    }
}
