package com.dranetor.reports.reportdefinition.formulafunctions.printstate;

import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * This is the factory for getting the <b>PreviousValue</b> function
 */
public class PreviousValueFunctionFactory implements FormulaFunctionFactory {
    /**
     * Created first. This is safe because the empty private constructor does not read arguments or
     * previousValue.
     */
    private static FormulaFunctionFactory instance = new PreviousValueFunctionFactory();
    /**
     * The list of arguments consumed by PreviousValue
     */
    private static final FormulaFunctionArgumentDefinition[] arguments = {
        /**
         * The field argument
         */
        CommonArguments.fieldArgument
    };

    /**
     * Uses the same PreviousFunction class as Previous, registered under a different name for
     * Basic syntax. It must follow arguments in declaration order.
     */
    public static final FormulaFunction previousValue = new PreviousFunction("PreviousValue", "previousvalue", arguments, FormulaInfo.Syntax.basicSyntax);

    private PreviousValueFunctionFactory() {
    }

    /**
     * Gets the instance of this factory.
     *
     * @return FormulaFunctionFactory
     */
    public static FormulaFunctionFactory getInstance() {
        return instance;
    }

    /**
     * Gets the function of this factory; the index is not checked.
     *
     * @param index The index of the function to get.
     *
     * @return FormulaFunctionDefinition
     */
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        // The index is ignored, and every value, even one out of range, returns previousValue.
        return previousValue;
    }

    /**
     * Gets the number of functions in this factory.
     *
     * @return int
     */
    public int getNFunctionInstances() {
        return 1;
    }
}
