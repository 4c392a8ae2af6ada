/*
 * Defines the conditional formula function IIf and serves it through a singleton factory that
 * offers exactly one function definition. Validation asks FormulaValueUtil.commonType for a type
 * that both branch arguments share and fails when there is none. Evaluation runs validation again
 * to get that type, reads the boolean condition, and fetches the value of just the chosen branch.
 * It then coerces that value to the common type.
 */
package com.jalrolor.reports.formulas.functions.programmingshortcut;

import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.FormulaValueTypeReference;
import com.jalrolor.reports.formulas.FormulaValueUtil;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class IfFunctionFactory implements FormulaFunctionFactory {

    private IfFunctionFactory() {}

    private static final FormulaFunctionFactory instance = new IfFunctionFactory();

    public static FormulaFunctionFactory getInstance() {
        return instance;
    }

    /**
     * Paired with getFunctionInstance, which ignores its index and returns the one shared
     * definition for any i.
     */
    public int getNFunctionInstances() {
        return 1;
    }

    public FormulaFunctionDefinition getFunctionInstance(int i) {
        return definition;
    }

    public static final FormulaFunctionDefinition definition = new IfFunction();

    private static class IfFunction extends FormulaFunctionBase {

        // Argument definitions.

        private static final FormulaFunctionArgumentDefinition conditionArgument
            = new CommonArguments("condition", FormulaValueTypeReference.booleanValue);

        private static final FormulaFunctionArgumentDefinition truePartArgument
            = new CommonArguments("truePart", FormulaValueTypeReference.anyValue);

        private static final FormulaFunctionArgumentDefinition falsePartArgument
            = new CommonArguments("falsePart", FormulaValueTypeReference.anyValue);

        /**
         * The order here fixes the positions that validate and evaluate read: 0 is the condition,
         * 1 is truePart and 2 is falsePart.
         */
        private static final FormulaFunctionArgumentDefinition[] argumentDefinitions = {
                conditionArgument,
                truePartArgument,
                falsePartArgument
        };

        public IfFunction() {
            super("IIf", "iif", argumentDefinitions);
        }

        /**
         * Only the two branch types are checked here, and the condition argument is not inspected.
         * When commonType returns null, the call fails with the IncompatibleThenElseTypes message.
         */
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException {

            FormulaValueType trueType = args[1].getFormulaValueType();
            FormulaValueType falseType = args[2].getFormulaValueType();

            FormulaValueType resultValueType = FormulaValueUtil.commonType(trueType, falseType);
            if (resultValueType == null) {
                // IIF result types do not match.
                throw new FormulaFunctionCallException(FormulaResources.getResources(), "IncompatibleThenElseTypes");
            }

            return resultValueType;

        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException {

            // Calling validate first means either branch is coerced to the same shared type, so
            // the result type does not depend on the condition.
            FormulaValueType retType = validate(args, env);

            // Get appropriate argument value.
            BooleanValue condition = (BooleanValue) args[0].getFormulaValue();
            // True selects index 1 and false selects index 2, and the branch that is not selected
            // never has its value fetched.
            FormulaValueReference ref = args[condition.getBoolean() ? 1 : 2];

            // Convert to a suitable value.
            return FormulaValue.coerce(ref.getFormulaValue(), retType);

        }

    }

}
