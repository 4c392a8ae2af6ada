/*
 * Implements the DateTime constructor function. validate range-checks year, month, day and
 * optional hour, minute and second arguments, and evaluate calls validate first. evaluate then
 * builds a DateTimeValue either from those numbers or from a single number, string or date, with
 * an optional time. Null arguments are allowed, as allowNullArguments reports, so both methods
 * test for null values, and evaluate answers null for several missing or empty inputs instead of
 * failing. String input is parsed with the locale of the formula client.
 */
package com.dranetor.reports.formulas.builtins.conversion;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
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
 * DateTime function.
 */
class DateTimeFunction extends BaseFormulaFunction {

    /**
     * Uses the base class's short constructor; the directories in this package use the form that
     * also takes a syntax category.
     */
    public DateTimeFunction(String name, String identifer, FormulaFunctionArgumentDefinition[] argDefs) {
        super(name, identifer, argDefs);
    }

    public DateTimeFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] argDefs, FormulaInfo.Syntax category) {
        super(name, identifier, argDefs, false, category, true);
    }


    /**
     * Validates the arguments:
     * 
     * When called with year, month, day (and optionally hours, minutes, seconds) and none of them is null,
     * the time and date parts are checked.
     */
    public FormulaValueType validate(FormulaValueReference[] argReferences, FormulaEnvironment env)
            throws FormulaFunctionCallException {
        // Only the numeric three- and six-argument forms are checked; one- and two-argument calls
        // pass straight through to the result type.
        if ((argReferences.length == 3) || (argReferences.length == 6)) {
            int nArgsToCheck;

            boolean valid = true;
            int valCounter = 0;
            // Always equals argReferences.length here, so every argument is null-checked.
            nArgsToCheck = (argReferences.length == 3) ? 3 : 6;

            // Null check
            while ((valCounter < nArgsToCheck) && (valid)) {
                // The loop stops at the first null value; a single null argument skips all range
                // checks, which matches evaluate returning null in that case.
                FormulaValue fv = argReferences[valCounter].getFormulaValue();
                if (fv == null) {
                    valid = false;
                }
                valCounter++;
            }

            if (valid) {
                // In the three-argument form the time stays 0:00:00, so validateTime sees
                // midnight.
                int h = 0, m = 0, s = 0;
                if (argReferences.length == 6) {
                    h = ((NumberValue)argReferences[3].getFormulaValue()).getInt();
                    m = ((NumberValue)argReferences[4].getFormulaValue()).getInt();
                    // Seconds are read as an int here, so 30.5 is checked as 30, while evaluate
                    // reads a double and keeps the fraction.
                    s = ((NumberValue)argReferences[5].getFormulaValue()).getInt();
                }
                DateTimeAdjuster.validateTime(h, m, s);


                int y = ((NumberValue)argReferences[0].getFormulaValue()).getInt();
                int mon = ((NumberValue)argReferences[1].getFormulaValue()).getInt();
                int d = ((NumberValue)argReferences[2].getFormulaValue()).getInt();

                // All-zero input skips the date check, so DateTime(0,0,0) is not rejected here.
                // Any non-zero part, even one only in the time, sends year, month and day to
                // validateDate.
                if ((h != 0) || (m != 0) || (s != 0) || (y != 0) || (mon != 0) || (d != 0)) {
                    DateTimeAdjuster.validateDate(y, mon, d);
                }
            }
        }
        return FormulaValueType.dateTime;
    }

    /**
     * Builds a DateTime from year/month/day(/hours/minutes/seconds), a number, a string or a date (and optional time).
     */
    public FormulaValue evaluate(FormulaValueReference[] argReferences, FormulaEnvironment env)
            throws FormulaFunctionCallException {
        // The DateTimeAdjuster checks run before any value is built below.
        validate(argReferences, env);

        DateTimeValue dt = null;
        // Check to see if we were called 'CDateTime(y,mon,d{,h,m,s})' or 'DateTime(date)'
        if ((argReferences.length == 3) || (argReferences.length == 6)) {
            // Any null part gives a null result instead of a DateTime.
            for (int i = 0; i < argReferences.length; i++) {
                if (argReferences[i].getFormulaValue() == null) {
                    return null;
                }
            }
            int y = ((NumberValue)argReferences[0].getFormulaValue()).getInt();
            int mon = ((NumberValue)argReferences[1].getFormulaValue()).getInt();
            int d = ((NumberValue)argReferences[2].getFormulaValue()).getInt();

            DateValue dv = null;
            // The three-argument form keeps this minimum time.
            TimeValue tv = TimeValue.min;

            if (argReferences.length == 6) {
                int h = ((NumberValue)argReferences[3].getFormulaValue()).getInt();
                int m = ((NumberValue)argReferences[4].getFormulaValue()).getInt();
                double s = ((NumberValue)argReferences[5].getFormulaValue()).getDouble();

                // Six zeros yield null. For example, DateTime(0,0,0,0,0,0) returns null, while
                // DateTime(0,0,0) continues with a null date and the minimum time.
                if ((y == 0) && (mon == 0) && (d == 0) && (h == 0) && (m == 0) && (s == 0)) {
                    return null;
                }
                tv = TimeValue.fromHMS(h, m, s);
            }
            // A zero year, month and day leave dv null, so only the time part is passed on.
            if ((y != 0) || (mon != 0) || (d != 0)) {
                dv = DateValue.fromYMD(y, mon, d);
            }

            dt = DateTimeValue.fromDateAndTimeValues(dv, tv);
        } else {
            // Argument is a date, number or string
            FormulaValue inputVal = argReferences[0].getFormulaValue();
            // Both a null input and a date input skip this branch and land in the else branch
            // below, which pairs them with a time.
            if ((inputVal != null) && (inputVal.getFormulaValueType() != FormulaValueType.date)) {
                if (inputVal.getFormulaValueType() == FormulaValueType.number) {
                    double val = ((NumberValue)inputVal).getDouble();
                    // A number is added as an offset to the DateTime for fromOleDate(0.0).
                    dt = (DateTimeValue.fromOleDate(0.0)).addNumberToDateTime(val);
                } else {
                    if (inputVal.getFormulaValueType() == FormulaValueType.string) {
                        String s = ((StringValue)inputVal).getString();
                        // An empty string gives null rather than a parse error.
                        if (s.length() == 0) {
                            return null;
                        } else {
                            DateTimeParser parser = DateTimeParser.getInstance(env.getFormulaClient().getLocale());
                            dt = parser.parse(s, true, true);
                            // Unparseable text raises BadDateTimeString, reported against argument
                            // 0.
                            if (dt == null) {
                                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadDateTimeString", 0);
                            }
                        }
                    } else {
                        // Any other type trips the assertion check, and the input value is
                        // returned unchanged.
                        Assertions.check(false);
                        return inputVal;
                    }
                }
            } else {
                DateValue dateVal = (DateValue)inputVal;
                TimeValue timeVal = TimeValue.min;
                // With two arguments the second supplies the time. With one argument, a null date
                // also makes the time null, so both parts passed on are null.
                if (argReferences.length == 2) {
                    timeVal = (TimeValue)argReferences[1].getFormulaValue();
                } else if (dateVal == null) {
                    timeVal = null;
                }
                dt = DateTimeValue.fromDateAndTimeValues(dateVal, timeVal);
            }
        }

        return dt;
    }


    public boolean allowNullArguments() {
        return true;
    }
}
