/*
 * Implements Choose as a one-function group. The first argument is a number, and it picks one of
 * the remaining values by 1-based position. validate needs at least one value after the index. It
 * folds the types of all values into one common type and raises an argument error at the first
 * value that has no common type with those before it. evaluate re-runs validate to get that type.
 * It coerces the picked value to that type, or returns the type's zero value when the index is out
 * of range.
 */
package com.dranetor.reports.formulas.functions.programming;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FunctionGroup;
import com.dranetor.reports.formulas.FormulaValueUtil;

class ChooseFunctions
implements FunctionGroup {
    private static final FunctionGroup instance = new ChooseFunctions();
    /**
     * Public so that other code can reach the Choose definition directly as well as through the
     * group.
     */
    public static final FormulaFunctionDefinition definition = new ChooseDefinition();

    private ChooseFunctions() {
    }

    public static FunctionGroup getInstance() {
        return instance;
    }

    public int getFunctionCount() {
        // The group always holds exactly one function.
        return 1;
    }

    /**
     * The index is ignored, so every index returns the same Choose definition.
     */
    public FormulaFunctionDefinition getFunction(int index) {
        return definition;
    }

    private static class ChooseDefinition
    extends FormulaFunctionBase {
        private static final FormulaFunctionArgumentDefinition indexArgument = new CommonArguments("index", FormulaValueTypeReference.numberValue);
        /**
         * The index comes first, followed by a variable tail of values of any type.
         */
        private static final FormulaFunctionArgumentDefinition[] arguments = new FormulaFunctionArgumentDefinition[]{indexArgument, CommonArguments.remainingValues};

        public ChooseDefinition() {
            super("Choose", "choose", arguments);
        }

        public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
            // Fewer than two references means there is an index but no value to choose from.
            if (references.length < 2) {
                throw new FormulaFunctionCallException(FormulaResources.getResources(), "NotEnoughArguments");
            }
            FormulaValueType formulaValueType = references[1].getFormulaValueType();
            for (int i = 2; i < references.length; ++i) {
                // The common type is folded pairwise from left to right; a null result means the
                // value at i cannot share a type with the earlier ones, and i is reported as the
                // failing argument position.
                formulaValueType = FormulaValueUtil.commonType(formulaValueType, references[i].getFormulaValueType());
                if (formulaValueType != null) continue;
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "IncompatibleChooseTypes", i);
            }
            return formulaValueType;
        }

        public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
            // Validation runs again here to recover the result type, so both methods always agree
            // on the type.
            FormulaValueType formulaValueType = this.validate(references, environment);
            NumberValue numberValue = (NumberValue)references[0].getFormulaValue();
            int index = numberValue.getInt();
            // The index is 1-based over the values because references[0] holds the index itself.
            // Choose(2, "a", "b") returns "b". Choose(3, "a", "b") has length 3, so 3 fails the
            // bound and the zero value of the common type is returned, as happens for 0 or
            // negative indexes.
            if (1 <= index && index < references.length) {
                return FormulaValue.coerce(references[index].getFormulaValue(), formulaValueType);
            }
            return FormulaValue.makeZeroValue(formulaValueType);
        }
    }
}
