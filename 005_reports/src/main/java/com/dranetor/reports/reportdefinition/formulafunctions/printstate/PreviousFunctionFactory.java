package com.dranetor.reports.reportdefinition.formulafunctions.printstate;

import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * This is the factory for getting the <b>Previous</b> function
 */
public class PreviousFunctionFactory implements FormulaFunctionFactory {
    /**
     * Created before arguments and previous are set. This works only because the private
     * constructor reads neither of them.
     */
    private static FormulaFunctionFactory instance = new PreviousFunctionFactory();
    /**
     * The list of arguments consumed by Previous
     */
    private static final FormulaFunctionArgumentDefinition[] arguments = {
        /**
         * The field argument
         */
        CommonArguments.fieldArgument
    };

    /**
     * Must stay below arguments. Static fields initialize in textual order, so moving this line up
     * would pass a null argument array.
     */
    public static final FormulaFunction previous = new PreviousFunction("Previous", "previous", arguments, FormulaInfo.Syntax.crystalSyntax);

    private PreviousFunctionFactory() {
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
        // Every index, including negative or large ones, returns this same single function.
        return previous;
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
