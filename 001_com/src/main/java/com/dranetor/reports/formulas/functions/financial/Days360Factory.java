package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * <p>
 * A FormulaFunctionFactory class that manufactures functionality related functions.
 * </p>
 * 
 * <p>
 * Currently this factory manufactures and supports the following functions:
 * <li>
 * <ul>
 * Days360
 * </ul>
 * </li>
 * </p>
 * 
 * <p>
 * This class is a singleton instantiated via a static member.
 * </p>
 */

/*package*/class Days360Factory implements FormulaFunctionFactory {

    private static final Days360Factory instance = new Days360Factory();

    /**
     * Private constructor, use getInstance() to get singleton instance.
     */
    private Days360Factory() {
    }

    /**
     * Get the singleton instance of this functionality factory.
     * 
     * @return this class' singleton instance
     */
    public static Days360Factory getInstance() {
        return instance;
    }

    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.startDate, CommonArguments.endDate}, {CommonArguments.startDate, CommonArguments.endDate, CommonArguments.method}};
    /**
     * Both forms share the name Days360; only the argument count differs.
     */
    private static final FormulaFunctionDefinition[] functionDefinitions = new FormulaFunctionDefinition[]{new Days360Factory.Days360Function(argumentDefinitions[0]), new Days360Factory.Days360Function(argumentDefinitions[1])};

    public FormulaFunctionDefinition getFunctionInstance(int index) {
        return functionDefinitions[index];
    }

    public int getNFunctionInstances() {
        return functionDefinitions.length;
    }


    /**
     * A member class that implements all variants of days between functions.
     * <p>
     * The function set is implemented by specifying information in the base class
     * constructor and providing an overloaded evaluation function.
     * </p>
     */
    private static class Days360Function extends FormulaFunctionBase {

        public Days360Function(FormulaFunctionArgumentDefinition[] definitions) {
            super("Days360", "days360", definitions);
        }

        /**
         * Return the result type; the arguments need no further validation.
         */
        public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
            return FormulaValueType.number;
        }

        /**
         * Evaluate the formula value and return the result.
         */
        public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
            this.validate(references, environment);
            DateValue startDate = ((DateTimeValue)references[0].getFormulaValue()).getDateValue();
            DateValue endDate = ((DateTimeValue)references[1].getFormulaValue()).getDateValue();
            // Without the third argument the US method is used; a true flag selects the European
            // method.
            boolean european = false;
            if(references.length == 3) {
                european = ((BooleanValue)references[2].getFormulaValue()).getBoolean();
            }

            // Element 0 of the result is the day count, which is the only value returned here.
            double[] dayCount = CouponSchedule.dayCountAndBasis(startDate, endDate, european?DayCountBasis.EUROPEAN30360:DayCountBasis.US30360);
            return NumberValue.fromDouble(dayCount[0]);
        }
    }
}
