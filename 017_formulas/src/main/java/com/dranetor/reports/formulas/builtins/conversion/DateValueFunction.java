package com.dranetor.reports.formulas.builtins.conversion;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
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
 * Implements the DateValue overloads registered in DateValueFunctions: a number, a string, a
 * dateTime, or year, month and day. Every overload yields a date.
 */
class DateValueFunction extends BaseFormulaFunction {
    /**
     * @see BaseFormulaFunction#BaseFormulaFunction(String,String,FormulaFunctionArgumentDefinition[])
     */
    public DateValueFunction(String resource, String name, FormulaFunctionArgumentDefinition[] fadArgDefinitions) {
        super(resource, name, fadArgDefinitions);
    }

    /**
     * @see BaseFormulaFunction#BaseFormulaFunction(String,String,FormulaFunctionArgumentDefinition[],boolean,FormulaInfo.Syntax,boolean)
     */
    public DateValueFunction(String resource, String name, FormulaFunctionArgumentDefinition[] fadArgDefinitions, FormulaInfo.Syntax kind) {
        super(resource, name, fadArgDefinitions, false, kind, true);
    }

    /**
     * validate the number of arguments passed to the function.  If there are three, we need to
     * get their values so we can validate the date.
     * @param fvrArgs The arguments passed to the function
     * @param env The current environment
     * @return FormulaValueType.date
     * @exception FormulaFunctionCallException throws if the arguments don't create a valid date
     */
    public FormulaValueType validate(FormulaValueReference[] fvrArgs, FormulaEnvironment env) throws FormulaFunctionCallException {
        // The date is checked here only when all three arguments already carry values; otherwise
        // validate just reports the date type.
        if (fvrArgs.length == 3 &&
            fvrArgs[0].getFormulaValue() != null &&
            fvrArgs[1].getFormulaValue() != null &&
            fvrArgs[2].getFormulaValue() != null) {
            // this overload of DateValue requires 3 number parameters
            int year = ((NumberValue)fvrArgs[0].getFormulaValue()).getInt();
            int month = ((NumberValue)fvrArgs[1].getFormulaValue()).getInt();
            int day = ((NumberValue)fvrArgs[2].getFormulaValue()).getInt();
            // 0, 0, 0 is accepted without a check because evaluate turns it into a null result.
            if (year != 0 || month != 0 || day != 0) {
                // if 0 are passed in, return null in evaluate
                // otherwise validate the date here
                DateTimeAdjuster.validateDate(year,month,day);
            }
        }
        return FormulaValueType.date;
    }

    /**
     * @see BaseFormulaFunction#evaluate(FormulaValueReference[],FormulaEnvironment)
     */
    public FormulaValue evaluate(FormulaValueReference[] fvrArgs, FormulaEnvironment env) throws FormulaFunctionCallException {
        // make sure the arguments are valid
        validate(fvrArgs,env);

        // Was three descrete values passed in (year, month, day)
        if (fvrArgs.length == 3) {
			int year = ((NumberValue)fvrArgs[0].getFormulaValue()).getInt();
			int month = ((NumberValue)fvrArgs[1].getFormulaValue()).getInt();
			int day = ((NumberValue)fvrArgs[2].getFormulaValue()).getInt();
			// Mirrors the all-zero exemption in validate; any other triple has already passed
			// validateDate through the validate call above.
			if (year == 0 && month == 0 && day == 0) {
				return null;
            }
			return DateValue.fromYMD(year,month,day);
        }

        // Check if the value passed in is a numerica value
        FormulaValue fv = fvrArgs[0].getFormulaValue();
		FormulaValueType fvt = fv.getFormulaValueType();
		if (fvt == FormulaValueType.number) {
            // get the value of the number and floor
            double d = ((NumberValue)fv).getDouble();
            // floor drops the time-of-day fraction and rounds toward negative infinity: 36526.75
            // becomes 36526, and -1.5 becomes -2.
            d = Math.floor(d);
            return DateValue.fromOleDate(d);
        }
        // Check if the value passed in is a string
        else if (fvt == FormulaValueType.string) {
			String s = ((StringValue)fv).getString();
			// An empty string gives a null result instead of a parse error.
			if (s.length() == 0) {
				return null;
            }

			// Parsing follows the client's locale, so the same text can give different dates on
			// different clients.
			DateTimeValue dtv = DateTimeParser.getInstance(env.getFormulaClient().getLocale()).parse(s, true, false);
			if (dtv == null) {
                // A string the parser cannot read is reported against argument 0.
                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadDateTimeString", 0);
            } else {
                // Any time part of the parsed value is dropped.
                return dtv.getDateValue();
            }
        }
        // Check if the value passed in is a dateTime Value
        else if (fvt == FormulaValueType.dateTime) {
			return ((DateTimeValue)fv).getDateValue();
        }
        else {
            // The registered signatures admit only numbers, strings and dateTimes, so this branch
            // flags an unexpected type and returns the argument as is.
            Assertions.check(false);
			return fv;
		}
    }
}
