/*
 * Supplies the CurrentTime formula function through one shared provider that exposes a single
 * definition at index 0. The function takes no arguments. Validation marks the formula as
 * depending on the print date and time and types the result as a time. Evaluation takes the time
 * part of the environment's date-time, or reads the current clock time when the context has none.
 */
package com.dranetor.reports.formulas.datetime;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class CurrentTimeFunctions
implements FormulaFunctionProvider {
    /**
     * This singleton is built eagerly, and the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static FormulaFunctionProvider instance = new CurrentTimeFunctions();
    private static FormulaFunctionDefinition function = new CurrentTimeFunction("CurrentTime", "currenttime");

    private CurrentTimeFunctions() {
    }

    public static FormulaFunctionProvider getInstance() {
        return instance;
    }

    /**
     * Any index other than 0 throws, which matches the count of 1 that getFunctionCount reports.
     */
    public FormulaFunctionDefinition getFunction(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException();
        }
        return function;
    }

    public int getFunctionCount() {
        return 1;
    }

    private static class CurrentTimeFunction
    extends BaseFormulaFunction {
        public CurrentTimeFunction(String name, String identifier) {
            // Delegates with flag false and no syntax kind, which is the form used for the shared
            // definition.
            this(name, identifier, false, null);
        }

        public CurrentTimeFunction(String name, String identifier, boolean flag, FormulaInfo.Syntax kind) {
            super(name, identifier, FormulaFunctionArguments.noArguments, flag, kind);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            FormulaInfo formulaInfo = formulaEnvironment.getFormulaInfo();
            // This is recorded during validation, so users of the formula info can see that the
            // result changes with the print time.
            formulaInfo.dependsOnPrintDateTime(true);
            return FormulaValueType.time;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            DateTimeValue dateTimeValue = formulaEnvironment.getFormulaContext().getDateTime();
            // A null context date-time means no fixed print time is set, so the live clock is read
            // instead.
            if (dateTimeValue == null) {
                return TimeValue.now();
            }
            return dateTimeValue.getTimeValue();
        }
    }
}
