/*
 * Supplies the WeekdayName formula function in three overloads of one, two or three arguments: the
 * weekday number, then an abbreviate flag, then a first-day-of-week number. validate range-checks
 * whichever arguments already carry a value and reports a string result. evaluate reruns those
 * checks, fills defaults for missing arguments and asks DateUtils for the name of the matching
 * absolute weekday. The static block fills the argument lists before the definitions that take
 * them.
 */
package com.dranetor.reports.formulas.datetime;

import com.dranetor.reports.common.DateUtils;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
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

class WeekdayNameFunctions implements FormulaFunctionProvider
{
    private static WeekdayNameFunctions INSTANCE;
    /**
     * Row i holds the argument list for the overload with i + 1 arguments.
     */
    private static final FormulaFunctionArgumentDefinition[][] WEEKDAY_ARGUMENTS;
    private static FormulaFunctionDefinition[] DEFINITIONS;
    
    private WeekdayNameFunctions() {
    }
    
    public static WeekdayNameFunctions getInstance() {
        return WeekdayNameFunctions.INSTANCE;
    }
    
    /**
     * The index selects an overload by its position in DEFINITIONS; a value outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunction(final int index) {
        return WeekdayNameFunctions.DEFINITIONS[index];
    }
    
    public int getFunctionCount() {
        return WeekdayNameFunctions.DEFINITIONS.length;
    }
    
    static {
        WeekdayNameFunctions.INSTANCE = new WeekdayNameFunctions();
        WEEKDAY_ARGUMENTS = new FormulaFunctionArgumentDefinition[][] { { FormulaFunctionArguments.weekdayNameArgument }, { FormulaFunctionArguments.weekdayNameArgument, FormulaFunctionArguments.abbreviateArgument }, { FormulaFunctionArguments.weekdayNameArgument, FormulaFunctionArguments.abbreviateArgument, FormulaFunctionArguments.firstDayOfWeekArgument } };
        WeekdayNameFunctions.DEFINITIONS = new FormulaFunctionDefinition[] { new WeekdayNameFunction(WeekdayNameFunctions.WEEKDAY_ARGUMENTS[0]), new WeekdayNameFunction(WeekdayNameFunctions.WEEKDAY_ARGUMENTS[1]), new WeekdayNameFunction(WeekdayNameFunctions.WEEKDAY_ARGUMENTS[2]) };
    }
    
    private static class WeekdayNameFunction extends BaseFormulaFunction
    {
        public WeekdayNameFunction(final FormulaFunctionArgumentDefinition[] definitions) {
            super("WeekdayName", "weekdayname", definitions);
        }
        
        public FormulaValueType validate(final FormulaValueReference[] references, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // A null value skips the check. evaluate also calls this method before it reads the
            // values.
            if (references[0].getFormulaValue() != null) {
                final int dayOfWeek = ((NumberValue)references[0].getFormulaValue()).getInt();
                if (dayOfWeek < 1 || dayOfWeek > 7) {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 0);
                }
            }
            // The first-day argument accepts 0 as well as 1 to 7, and evaluate maps 0 to the
            // default first day.
            if (references.length == 3 && references[2].getFormulaValue() != null) {
                final int firstDayOfWeek = ((NumberValue)references[2].getFormulaValue()).getInt();
                if (firstDayOfWeek < 0 || firstDayOfWeek > 7) {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 2);
                }
            }
            return FormulaValueType.string;
        }
        
        public FormulaValue evaluate(final FormulaValueReference[] references, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            this.validate(references, formulaEnvironment);
            // Adding 5 and then taking the sum with the first day modulo 7 gives ((dayOfWeek +
            // firstDayOfWeek - 2) mod 7) + 1. For example, day 1 with first day 1 gives 7 % 7 + 1
            // = 1, and day 1 with first day 3 gives 9 % 7 + 1 = 3, so day 1 always names the
            // chosen first day.
            int shiftedDay = ((NumberValue)references[0].getFormulaValue()).getInt() + 5;
            boolean abbreviate = false;
            // The shorter overloads leave abbreviate false and the first day at 1.
            if (references.length >= 2) {
                abbreviate = ((BooleanValue)references[1].getFormulaValue()).getBoolean();
            }
            int firstDayOfWeek = 1;
            if (references.length >= 3) {
                firstDayOfWeek = ((NumberValue)references[2].getFormulaValue()).getInt();
            }
            // 0 selects the default first day of the week
            if (firstDayOfWeek == 0) {
                firstDayOfWeek = DateUtils.getFirstDayOfWeek();
            }
            // Map the weekday counted from the first day of the week onto an absolute weekday
            return StringValue.fromString(DateUtils.getWeekdayName((shiftedDay + firstDayOfWeek) % 7 + 1, abbreviate));
        }
    }
}
