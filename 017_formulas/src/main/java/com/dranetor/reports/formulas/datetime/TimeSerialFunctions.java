/*
 * Implements the TimeSerial formula function, which builds a time of day from hour, minute and
 * second numbers, through a provider that returns one definition. Validation makes no checks and
 * types the result as a time. Evaluation reads the three numbers and adds them in turn, through
 * DateTimeAdjuster, to the minimum time in a value with no date, then returns the time part.
 */
package com.dranetor.reports.formulas.datetime;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class TimeSerialFunctions
implements FormulaFunctionProvider {
    private static TimeSerialFunctions instance = new TimeSerialFunctions();
    private static TimeSerialFunction function = new TimeSerialFunction();

    private TimeSerialFunctions() {
    }

    public static TimeSerialFunctions getInstance() {
        return instance;
    }

    public FormulaFunctionDefinition getFunction(int index) {
        // The index is ignored, so every index returns the one definition.
        return function;
    }

    public int getFunctionCount() {
        return 1;
    }

    private static class TimeSerialFunction extends BaseFormulaFunction {
        private static final FormulaFunctionArgumentDefinition[] argumentDefinitions = new FormulaFunctionArgumentDefinition[]{FormulaFunctionArguments.hourNumber, FormulaFunctionArguments.minuteNumber, FormulaFunctionArguments.secondNumber};

        public TimeSerialFunction() {
            super("TimeSerial", "timeserial", argumentDefinitions);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // No range checks are made, so negative or large values reach DateTimeAdjuster
            // unchanged as offsets.
            return FormulaValueType.time;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // This validation call checks nothing and only keeps evaluate on the same path as the
            // other functions.
            this.validate(formulaValueReferenceArray, formulaEnvironment);
            FormulaValue formulaValue = formulaValueReferenceArray[0].getFormulaValue();
            // Hours and minutes are read as integers, while seconds are read as a double, so
            // fractional seconds are kept.
            int hours = ((NumberValue)formulaValue).getInt();
            FormulaValue formulaValue2 = formulaValueReferenceArray[1].getFormulaValue();
            int minutes = ((NumberValue)formulaValue2).getInt();
            FormulaValue formulaValue3 = formulaValueReferenceArray[2].getFormulaValue();
            double seconds = ((NumberValue)formulaValue3).getDouble();
            // Add hours, minutes and seconds in turn to midnight of a date-less value
            DateTimeValue dateTimeValue = DateTimeAdjuster.addToDateTime("s", seconds, DateTimeAdjuster.addToDateTime("n", minutes, DateTimeAdjuster.addToDateTime("h", hours, DateTimeValue.fromDateAndTimeValues(null, TimeValue.min))));
            // Only the time part of the adjusted value is returned.
            return dateTimeValue.getTimeValue();
        }
    }
}
