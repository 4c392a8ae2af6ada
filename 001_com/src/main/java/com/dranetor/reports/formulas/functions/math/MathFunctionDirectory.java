/*
 * Groups the math formula functions under the identifier "Math" by listing one singleton factory
 * for each function family. The base directory class reads that list through
 * getFunctionFactoryList.
 */
package com.dranetor.reports.formulas.functions.math;

import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.FunctionDirectoryWithFactories;

/**
 * The MathFunctionDirectory is a function directory for all of the Math functions.
 *
 */
public class MathFunctionDirectory extends FunctionDirectoryWithFactories
{

    //not meant to be instantiated.
    private MathFunctionDirectory(){}

    //singleton
    private static MathFunctionDirectory INSTANCE = new MathFunctionDirectory();

    public static MathFunctionDirectory getInstance() {
        return INSTANCE;
    }

    public String getIdentifier() {
        return "Math";
    }

    /* Returns the factories of all the Math functions.
     */
    @Override
    public FormulaFunctionFactory[] getFunctionFactoryList()
    {
        // Returns the same static array on every call, not a copy.
        return FACTORIES;
    }

    /**
     * Holds the shared instance of each factory, including Abs, Log, Sqr and Rnd, fetched once
     * when this class is initialized.
     */
    private static FormulaFunctionFactory[] FACTORIES =
    {
        AbsFunctionFactory.getInstance(),
        SgnFactory.getInstance(),
        IntFactory.getInstance(),
        RoundFactory.getInstance(),
        RoundingFactory.getInstance(),
        TruncateFixFunctionFactory.getInstance(),
        RemainderFunctionFactory.getInstance(),
        TrigFactory.getInstance(),
        PiFactory.getInstance(),
        SqrFunctionFactory.getInstance(),
        ExpFactory.getInstance(),
        LogFunctionFactory.getInstance(),
        RndFunctionFactory.getInstance(),
    };
}
