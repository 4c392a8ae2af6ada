package com.dranetor.reports.reportdefinition.formulafunctions.printstate;

import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * This is the factory for getting the <b>NextValue</b> function
 */
public class NextValueFunctionFactory implements FormulaFunctionFactory {
    /**
     * Instantiated before arguments and nextValue exist. This is harmless only while the private
     * constructor stays empty.
     */
    private static FormulaFunctionFactory instance = new NextValueFunctionFactory();
    /**
     * The list of arguments consumed by NextValue
     */
    private static final FormulaFunctionArgumentDefinition[] arguments = {
        /**
         * The field argument
         */
        CommonArguments.fieldArgument
    };

    /**
     * Reuses NextFunction, the class behind Next, under the NextValue name and Basic syntax. It
     * must remain after arguments to get a non-null array.
     */
    public static final FormulaFunction nextValue = new NextFunction("NextValue", "nextvalue", arguments, FormulaInfo.Syntax.basicSyntax);

    private NextValueFunctionFactory() {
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
        // Any index gives nextValue, and no bounds error is raised.
        return nextValue;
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
