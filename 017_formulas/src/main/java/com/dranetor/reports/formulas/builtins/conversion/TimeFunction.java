/*
 * Implements the Time constructor function. validate range-checks hours, minutes and seconds when
 * all three are present, and evaluate calls validate first. evaluate then builds a TimeValue from
 * those three numbers, or from a single number, string or DateTime.
 */
package com.dranetor.reports.formulas.builtins.conversion;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.DateTimeParser;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.datetime.DateTimeAdjuster;

/**
 * Time function.
 */
class TimeFunction extends BaseFormulaFunction {

    public TimeFunction(String name, String identifer, FormulaFunctionArgumentDefinition[] argDefs) {
        super(name, identifer, argDefs);
    }

    public TimeFunction(String name, String identifer, FormulaFunctionArgumentDefinition[] argDefs, FormulaInfo.Syntax category) {
        super(name, identifer, argDefs, false, category, true);
    }

    /**
     * Validates the arguments:
     * 
     * When called with hours, minutes and seconds that are all non-null, they are checked as a time.
     */
    public FormulaValueType validate(FormulaValueReference[] argReferences, FormulaEnvironment env)
            throws FormulaFunctionCallException {
        // One-argument calls are not checked here; only the time result type is reported.
        if (argReferences.length == 3) {
            if ((argReferences[0].getFormulaValue() != null) && (argReferences[1].getFormulaValue() != null)
                    && (argReferences[2].getFormulaValue() != null)) {
                int h = ((NumberValue)argReferences[0].getFormulaValue()).getInt();
                int m = ((NumberValue)argReferences[1].getFormulaValue()).getInt();
                // Seconds are checked as an int, so 30.5 is checked as 30, while evaluate reads
                // them as a double and keeps the fraction.
                int s = ((NumberValue)argReferences[2].getFormulaValue()).getInt();
                DateTimeAdjuster.validateTime(h, m, s);
            }
        }
        return FormulaValueType.time;
    }

    /**
     * The function takes its arguments in one of two forms - Time(h,m,s) or Time(numericStringOrDateTime).
     */
    public FormulaValue evaluate(FormulaValueReference[] argReferences, FormulaEnvironment env)
            throws FormulaFunctionCallException {

        validate(argReferences, env);

        if (argReferences.length == 3) {
            // Time(h,m,s)
            int h = ((NumberValue)argReferences[0].getFormulaValue()).getInt();
            int m = ((NumberValue)argReferences[1].getFormulaValue()).getInt();
            double s = ((NumberValue)argReferences[2].getFormulaValue()).getDouble();

            // Fractional seconds pass through; Time(1,2,3.5) hands 3.5 to fromHMS.
            return TimeValue.fromHMS(h, m, s);
        } else {
            // Time(numericStringOrDateTime)
            FormulaValue inputVal = argReferences[0].getFormulaValue();
            if (inputVal.getFormulaValueType() == FormulaValueType.number) {
                // 1.0 = 24 hours
                double val = ((NumberValue)inputVal).getDouble() * 3600.0 * 24.0;
                // The day fraction is multiplied by 3600 * 24 before it is added to the zero time.
                // For example, 0.25 becomes 21600, the number of seconds in six hours.
                return (TimeValue.fromTimeInNs(0)).addNumberToTime(val);
            } else if (inputVal.getFormulaValueType() == FormulaValueType.string) {
                String s = ((StringValue)inputVal).getString();
                // An empty string gives null instead of a parse error.
                if (s.length() == 0) {
                    return null;
                } else {
                    DateTimeParser parser = DateTimeParser.getInstance(env.getFormulaClient().getLocale());
                    // Only the time part of the parsed value is returned; unparseable text raises
                    // BadDateTimeString, reported against argument 0.
                    DateTimeValue dt = parser.parse(s, false, true);
                    if (dt == null) {
                        throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadDateTimeString", 0);
                    }
                    return dt.getTimeValue();
                }
            } else if (inputVal.getFormulaValueType() == FormulaValueType.dateTime) {
                DateTimeValue dtv = (DateTimeValue)inputVal;
                // Only the time part of a DateTime is kept; its date is dropped.
                return dtv.getTimeValue();
            } else {
                // Any other type trips the assertion check, and the input value comes back
                // unchanged.
                Assertions.check(false); // unexpected type
                return inputVal;
            }
        }
    }
}
