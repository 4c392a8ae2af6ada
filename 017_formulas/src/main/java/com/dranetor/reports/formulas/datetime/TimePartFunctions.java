/*
 * Implements the Hour, Minute and Second formula functions, each of which accepts either a time or
 * a date-time argument. The provider lists six definitions: for each name, one with the time
 * signature and one with the date-time signature. All six are backed by one class, which picks the
 * field to read by comparing its identifier. The result is a number, and a missing time part gives
 * 0.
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

class TimePartFunctions
implements FormulaFunctionProvider {
    private static TimePartFunctions instance = new TimePartFunctions();
    /**
     * Row 0 accepts a time and row 1 a date-time, and functions pairs every name with both rows.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitionSets = new FormulaFunctionArgumentDefinition[][]{{FormulaFunctionArguments.time}, {FormulaFunctionArguments.dateTime}};
    private static final String HOUR = "hour";
    private static final String MINUTE = "minute";
    private static final String SECOND = "second";
    /**
     * The order is Hour, Minute, Second, with the time signature before the date-time signature
     * for each name, so indexes run from 0 to 5.
     */
    private static FormulaFunctionDefinition[] functions = new FormulaFunctionDefinition[]{new TimePartFunction("Hour", "hour", argumentDefinitionSets[0]), new TimePartFunction("Hour", "hour", argumentDefinitionSets[1]), new TimePartFunction("Minute", "minute", argumentDefinitionSets[0]), new TimePartFunction("Minute", "minute", argumentDefinitionSets[1]), new TimePartFunction("Second", "second", argumentDefinitionSets[0]), new TimePartFunction("Second", "second", argumentDefinitionSets[1])};

    private TimePartFunctions() {
    }

    public static TimePartFunctions getInstance() {
        return instance;
    }

    public FormulaFunctionDefinition getFunction(int index) {
        // There is no bounds check, so an index outside 0..5 raises the array's own exception.
        return functions[index];
    }

    public int getFunctionCount() {
        return functions.length;
    }

    private static class TimePartFunction
    extends BaseFormulaFunction {
        public TimePartFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] formulaFunctionArgumentDefinitionArray) {
            super(name, identifier, formulaFunctionArgumentDefinitionArray);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // Declares a numeric result without inspecting the argument.
            return FormulaValueType.number;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            TimeValue timeValue;
            FormulaValue formulaValue = formulaValueReferenceArray[0].getFormulaValue();
            // A date-time argument contributes only its time part, which may be null. Any other
            // value is cast to a time.
            if (formulaValue.getFormulaValueType() == FormulaValueType.dateTime) {
                DateTimeValue dateTimeValue = (DateTimeValue)formulaValue;
                timeValue = dateTimeValue.getTimeValue();
            } else {
                timeValue = (TimeValue)formulaValue;
            }
            // The value stays 0 when there is no time part or when the identifier matches none of
            // the three.
            double part = 0.0;
            if (timeValue != null) {
                // Identifiers are interned literals, so reference comparison is sufficient
                if (this.getIdentifier() == "hour") {
                    part = timeValue.getHours();
                }
                if (this.getIdentifier() == "minute") {
                    part = timeValue.getMinutes();
                }
                if (this.getIdentifier() == "second") {
                    part = timeValue.getSeconds();
                }
            }
            // Whichever field was read is returned as a double number value.
            return NumberValue.fromDouble(part);
        }
    }
}
