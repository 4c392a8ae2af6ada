package com.priterio.reportformulacomponent.formulafunctions.printstate;

import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * The factory for a singular Previous() function.<p>
 * This class is instantiated as Singleton using the factory.
 */
public class PreviousValueFunctionFactory
        implements FormulaFunctionFactory {
    /**
     * Created eagerly when the class loads. The constructor is private, so this is the only
     * instance.
     */
    private static FormulaFunctionFactory instance = new
      PreviousValueFunctionFactory();

    /**
     * Method getInstance belongs to PreviousValueFunctionFactory class
     *
     * @return FormulaFunctionFactory
     */
    public static FormulaFunctionFactory getInstance() {
        return (instance);
    }

    private PreviousValueFunctionFactory() {
    }

    private static final FormulaFunctionArgumentDefinition[] anyFieldArguments = {
      CommonArguments.anyField};

    /**
     * Previous function
     */
    public static final FormulaFunction previousValueFunction = new
      PreviousFunctions("PreviousValue", //$NON-NLS-1$
         "previousvalue",                  //$NON-NLS-1$
                        anyFieldArguments,
                        FormulaInfo.Syntax.basicSyntax);

    /**
     * Method getNFunctionInstances belongs to PreviousValueFunctionFactory class
     *
     * @return int
     */
    public int getNFunctionInstances() {
        // The factory exposes exactly one function.
        return (1);
    }

    /**
     * Method getFunctionInstance belongs to PreviousValueFunctionFactory class
     *
     * @param index index
     * @return FormulaFunctionDefinition
     */
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        // The index is ignored, so every index returns the single definition and none is
        // range-checked.
        return previousValueFunction;
    }
}
