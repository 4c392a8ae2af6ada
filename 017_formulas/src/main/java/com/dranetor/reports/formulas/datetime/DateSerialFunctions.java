/*
 * Implements the DateSerial formula function, which builds a date from year, month and day
 * numbers, through a provider that returns one definition. Validation rejects only a known year
 * outside 1 to 9999. Evaluation runs validation again, starts from the first of January of that
 * year, adds the month and day offsets through DateTimeAdjuster, and returns the date part.
 */
package com.dranetor.reports.formulas.datetime;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class DateSerialFunctions
implements FormulaFunctionProvider {
    private static DateSerialFunctions instance = new DateSerialFunctions();
    private static DateSerialFunction function = new DateSerialFunction();

    private DateSerialFunctions() {
    }

    public static DateSerialFunctions getInstance() {
        return instance;
    }

    /**
     * The index is ignored, so every index returns the one definition.
     */
    public FormulaFunctionDefinition getFunction(int index) {
        return function;
    }

    public int getFunctionCount() {
        return 1;
    }

    private static class DateSerialFunction
    extends BaseFormulaFunction {
        private static final FormulaFunctionArgumentDefinition[] argumentDefinitions = new FormulaFunctionArgumentDefinition[]{FormulaFunctionArguments.yearNumber, FormulaFunctionArguments.monthNumber, FormulaFunctionArguments.dayNumber};

        public DateSerialFunction() {
            super("DateSerial", "dateserial", argumentDefinitions);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // A year that is not yet known is left unchecked here; evaluate checks it when it
            // calls validate.
            if (formulaValueReferenceArray[0].getFormulaValue() != null) {
                FormulaValue formulaValue = formulaValueReferenceArray[0].getFormulaValue();
                int year = ((NumberValue)formulaValue).getInt();
                // Only the year is range-checked; month and day may be any integer because they
                // are applied as offsets.
                if (year < 1 || year > 9999) {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "DateYearOutOfRange", 0);
                }
            }
            return FormulaValueType.date;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // Running validation here applies the year check to the values actually being
            // evaluated.
            this.validate(formulaValueReferenceArray, formulaEnvironment);
            FormulaValue formulaValue = formulaValueReferenceArray[0].getFormulaValue();
            int year = ((NumberValue)formulaValue).getInt();
            FormulaValue formulaValue2 = formulaValueReferenceArray[1].getFormulaValue();
            int month = ((NumberValue)formulaValue2).getInt();
            FormulaValue formulaValue3 = formulaValueReferenceArray[2].getFormulaValue();
            int day = ((NumberValue)formulaValue3).getInt();
            // Start at January 1st and add the month and day offsets, so out-of-range values roll over
            DateTimeValue dateTimeValue = DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(year, 1, 1), null);
            // Months are added before days, so the day offset counts from the first of the
            // resulting month. For year 5, month 14 and day 0, 13 months are added and then -1
            // day.
            dateTimeValue = DateTimeAdjuster.addToDateTime("m", month - 1, dateTimeValue);
            dateTimeValue = DateTimeAdjuster.addToDateTime("d", day - 1, dateTimeValue);
            // The starting value was built with a null time, and only its date part is returned.
            return dateTimeValue.getDateValue();
        }
    }
}
