package com.dranetor.reports.reportdefinition.formulafunctions.printstate;

import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * This is the factory for getting the <b>Next</b> function.
 */
public class NextFunctionFactory implements FormulaFunctionFactory {
    /**
     * Built before arguments and next. This works because the private constructor touches neither.
     */
    private static FormulaFunctionFactory instance = new NextFunctionFactory();
    /**
     * The list of arguments consumed by Next
     */
    private static final FormulaFunctionArgumentDefinition[] arguments = {
        /**
         * The field argument
         */
        CommonArguments.fieldArgument
    };

    /**
     * Has to follow arguments, because static initializers run top to bottom and an earlier
     * position would see null.
     */
    public static final FormulaFunction next = new NextFunction("Next", "next", arguments, FormulaInfo.Syntax.crystalSyntax);

    private NextFunctionFactory() {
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
        // Returns next for any index. With a count of 1, index 0 is the only meaningful one.
        return next;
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
