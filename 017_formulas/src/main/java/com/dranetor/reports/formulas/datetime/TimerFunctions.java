/*
 * Implements the Timer formula function, which returns a time of day as a number of seconds. It
 * takes no arguments, marks the formula as depending on the print date and time, and declines
 * compile-time evaluation, so the value is read when the formula runs. The time comes from the
 * formula context's date-time, or from the current clock when the context has none.
 */
package com.dranetor.reports.formulas.datetime;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class TimerFunctions
implements FormulaFunctionProvider {
    private static TimerFunctions instance = new TimerFunctions();
    private static TimerFunction function = new TimerFunction();

    private TimerFunctions() {
    }

    public static TimerFunctions getInstance() {
        return instance;
    }

    public FormulaFunctionDefinition getFunction(int index) {
        // Any index other than 0 throws, which matches the count of 1.
        if (index != 0) {
            throw new IndexOutOfBoundsException();
        }
        return function;
    }

    public int getFunctionCount() {
        return 1;
    }

    private static class TimerFunction
    extends BaseFormulaFunction {
        public TimerFunction() {
            super("Timer", "timer", FormulaFunctionArguments.noArguments);
        }

        @Override
        public boolean allowCompileTimeEvaluation() {
            // Returning false means the call is not evaluated at compile time, so the result is
            // read at run time.
            return false;
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            FormulaInfo formulaInfo = formulaEnvironment.getFormulaInfo();
            // Marking the dependency during validation tells users of the formula info that the
            // result varies with the print time.
            formulaInfo.dependsOnPrintDateTime(true);
            return FormulaValueType.number;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            DateTimeValue dateTimeValue = formulaEnvironment.getFormulaContext().getDateTime();
            // When the context holds no print date-time, the current date-time is used instead.
            if (dateTimeValue == null) {
                dateTimeValue = DateTimeValue.now();
            }
            TimeValue timeValue = dateTimeValue.getTimeValue();
            long nanoseconds = timeValue.getTimeInNs();
            // Nanoseconds are divided by 1e9 to give seconds with a fraction; for example,
            // 1,500,000,000 ns gives 1.5.
            double seconds = (double)nanoseconds / 1.0E9;
            return NumberValue.fromDouble(seconds);
        }
    }
}
