/*
 * Implements Switch as a one-function group that takes condition and value pairs. validate
 * requires a non-empty, even argument count. It checks that every even-position argument is
 * boolean, and folds the odd-position value types into one common type. evaluate returns the value
 * paired with the first true condition, coerced to that type. If no condition is true, it returns
 * the type's zero value.
 */
package com.dranetor.reports.formulas.functions.programming;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FunctionGroup;
import com.dranetor.reports.formulas.FormulaValueUtil;

class SwitchFunctions
implements FunctionGroup {
    private static final FunctionGroup instance = new SwitchFunctions();
    /**
     * Public so that other code can reach the Switch definition directly as well as through the
     * group.
     */
    public static final FormulaFunctionDefinition definition = new SwitchDefinition();

    private SwitchFunctions() {
    }

    public static FunctionGroup getInstance() {
        return instance;
    }

    public int getFunctionCount() {
        // The group always holds exactly one function.
        return 1;
    }

    /**
     * The index is ignored, so every index returns the same Switch definition.
     */
    public FormulaFunctionDefinition getFunction(int index) {
        return definition;
    }

    private static class SwitchDefinition
    extends FormulaFunctionBase {
        /**
         * A single variable tail means all arguments arrive as one flat list that is read in
         * pairs.
         */
        private static final FormulaFunctionArgumentDefinition[] arguments = new FormulaFunctionArgumentDefinition[]{CommonArguments.remainingValues};

        public SwitchDefinition() {
            super("Switch", "switch", arguments);
        }

        public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
            // Zero arguments or an odd count cannot form complete pairs; Switch(c, "x", d) with
            // three arguments is rejected here.
            if (references.length == 0 || references.length % 2 != 0) {
                throw new FormulaFunctionCallException(FormulaResources.getResources(), "NotEnoughArguments");
            }
            for (int i = 0; i < references.length; i += 2) {
                // Conditions must be exactly bool; any other type raises an argument error naming
                // the condition's position i.
                if (references[i].getFormulaValueType() == FormulaValueType.bool) continue;
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "NonBooleanSwitchCondition", i);
            }
            // The type fold starts at the first value, index 1, and visits each later value at
            // indices 3, 5 and so on. For four arguments, that covers indices 1 and 3.
            FormulaValueType formulaValueType = references[1].getFormulaValueType();
            for (int i = 3; i < references.length; i += 2) {
                formulaValueType = FormulaValueUtil.commonType(formulaValueType, references[i].getFormulaValueType());
                if (formulaValueType != null) continue;
                // The position i reported is that of the value whose type cannot join the common
                // type of the earlier values.
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "IncompatibleSwitchTypes", i);
            }
            return formulaValueType;
        }

        public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
            // Validation is repeated to obtain the common result type before any condition is
            // evaluated.
            FormulaValueType formulaValueType = this.validate(references, environment);
            for (int i = 0; i < references.length; i += 2) {
                BooleanValue booleanValue = (BooleanValue)references[i].getFormulaValue();
                // Conditions are read in order, and the first true one wins, so later pairs are
                // never read. For Switch(false, "a", true, "b", true, "c"), the result is "b".
                if (!booleanValue.getBoolean()) continue;
                return FormulaValue.coerce(references[i + 1].getFormulaValue(), formulaValueType);
            }
            // When no condition holds, the zero value of the common type is returned instead of an
            // error.
            return FormulaValue.makeZeroValue(formulaValueType);
        }
    }
}
