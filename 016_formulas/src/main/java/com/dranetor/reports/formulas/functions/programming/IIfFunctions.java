/*
 * Implements IIf as a one-function group. It takes a boolean condition followed by a true part and
 * a false part. validate derives the result type as the common type of the two parts and rejects
 * pairs that have none. evaluate re-runs validate, reads the condition, and coerces the chosen
 * part to that common type. Only the chosen part's value is requested.
 */
package com.dranetor.reports.formulas.functions.programming;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FunctionGroup;
import com.dranetor.reports.formulas.FormulaValueUtil;

class IIfFunctions
implements FunctionGroup {
    private static final FunctionGroup instance = new IIfFunctions();
    /**
     * Public so that other code can reach the IIf definition directly as well as through the
     * group.
     */
    public static final FormulaFunctionDefinition definition = new IIfDefinition();

    private IIfFunctions() {
    }

    public static FunctionGroup getInstance() {
        return instance;
    }

    public int getFunctionCount() {
        // The group always holds exactly one function.
        return 1;
    }

    /**
     * The index is ignored, so every index returns the same IIf definition.
     */
    public FormulaFunctionDefinition getFunction(int index) {
        return definition;
    }

    private static class IIfDefinition
    extends FormulaFunctionBase {
        private static final FormulaFunctionArgumentDefinition conditionArgument = new CommonArguments("condition", FormulaValueTypeReference.booleanValue);
        private static final FormulaFunctionArgumentDefinition truePartArgument = new CommonArguments("truePart", FormulaValueTypeReference.anyValue);
        private static final FormulaFunctionArgumentDefinition falsePartArgument = new CommonArguments("falsePart", FormulaValueTypeReference.anyValue);
        /**
         * Exactly three positions in a fixed order: condition, true part, false part; evaluate and
         * validate read references 0, 1 and 2 by these positions.
         */
        private static final FormulaFunctionArgumentDefinition[] arguments = new FormulaFunctionArgumentDefinition[]{conditionArgument, truePartArgument, falsePartArgument};

        public IIfDefinition() {
            super("IIf", "iif", arguments);
        }

        public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
            // Only the two branch types are checked here; the condition's boolean type is left to
            // its argument definition.
            FormulaValueType formulaValueType = FormulaValueUtil.commonType(references[1].getFormulaValueType(), references[2].getFormulaValueType());
            if (formulaValueType == null) {
                // A null common type means the two branches cannot be unified, and the call as a
                // whole is rejected rather than a single argument.
                throw new FormulaFunctionCallException(FormulaResources.getResources(), "IncompatibleThenElseTypes");
            }
            return formulaValueType;
        }

        public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
            // Validation is repeated to obtain the common type, so the result type always matches
            // what validate reported.
            FormulaValueType formulaValueType = this.validate(references, environment);
            BooleanValue booleanValue = (BooleanValue)references[0].getFormulaValue();
            // Only the selected branch's getFormulaValue is called. Coercion gives both outcomes
            // the same result type, whichever branch is taken.
            return FormulaValue.coerce(booleanValue.getBoolean() ? references[1].getFormulaValue() : references[2].getFormulaValue(), formulaValueType);
        }
    }
}
