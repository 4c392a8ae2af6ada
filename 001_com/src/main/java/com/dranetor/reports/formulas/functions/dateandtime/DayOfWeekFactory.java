/*
 * Provides the DayOfWeek (Crystal syntax) and WeekDay (Basic syntax) formula functions from a
 * singleton factory holding four definitions: each name has a one-argument form and a two-argument
 * form. All four definitions share DayOfWeekFunction. Its validate checks that an optional
 * first-day-of-week argument lies in 0..7 and reports a number result. Its evaluate repeats that
 * check and then computes the day number, from 1 to 7, counted from the chosen first day. Null
 * arguments are accepted: a null date gives zero and a null first day counts as 1.
 */
package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.DateTimeUtil;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class DayOfWeekFactory implements FormulaFunctionFactory
{
    private static DayOfWeekFactory instance = new DayOfWeekFactory();

    /**
     * Row 0 takes only the date-time and row 1 adds the first day of the week; both rows are
     * shared by the DayOfWeek and WeekDay definitions.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {
            {CommonArguments.dateTime},
            {CommonArguments.dateTime, CommonArguments.firstDayOfWeek}, };

    private static final FormulaFunctionDefinition[] functionDefinitions = {
            new DayOfWeekFunction("DayOfWeek", "dayofweek", argumentDefinitions[0],
                    FormulaInfo.Syntax.crystalSyntax),
            new DayOfWeekFunction("DayOfWeek", "dayofweek", argumentDefinitions[1],
                    FormulaInfo.Syntax.crystalSyntax),
            new DayOfWeekFunction("WeekDay", "weekday", argumentDefinitions[0],
                    FormulaInfo.Syntax.basicSyntax),
            new DayOfWeekFunction("WeekDay", "weekday", argumentDefinitions[1],
                    FormulaInfo.Syntax.basicSyntax), };

    private DayOfWeekFactory()
    {
    }

    static public DayOfWeekFactory getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int n)
    {
        // No bounds check is done here, so an index outside 0..3 throws
        // ArrayIndexOutOfBoundsException from the array access.
        return functionDefinitions[n];
    }

    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }

    private static class DayOfWeekFunction extends FormulaFunctionBase
    {
        FormulaInfo.Syntax syntax2;

        public DayOfWeekFunction(String identifier, String longIdentifier,
                FormulaFunctionArgumentDefinition[] args,
                FormulaInfo.Syntax syntax)
        {
            super(identifier, longIdentifier, args, false, syntax);
        }

        @Override
        public boolean allowNullArguments()
        {
            // Lets null arguments reach validate and evaluate, which handle a null date and a null
            // first day explicitly.
            return true;
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
                throws FormulaFunctionCallException
        {
            // The range check runs only when the second argument exists and is non-null. A value
            // of 0 passes the check and is later replaced by the system's first day.
            if (args.length == 2
                    && args[1].getFormulaValue() != null)
            {
                int firstDayOfWeek = ((NumberValue) args[1].getFormulaValue()).getInt();
                if (firstDayOfWeek < 0 || firstDayOfWeek > 7)
                {
                    throw new FormulaFunctionArgumentException(
                            "JRC00002294", "", FormulaResources.getResourcesFactory(),
                            "ArgumentOutOfRange", 1);
                }
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
                throws FormulaFunctionCallException
        {
            // Repeats the range check so that an out-of-range first day also throws at evaluation
            // time.
            validate(args, env); // range checking
            FormulaValue argValue = args[0].getFormulaValue();
            DateValue dateValue = (argValue == null) ? null : ((DateTimeValue) argValue).getDateValue();
            if (dateValue == null)
            {
                return NumberValue.zero;
            }
            // The default first day of 1 applies when there is no second argument or when it is
            // null.
            int firstDayOfWeek = 1;
            if (args.length == 2 && args[1].getFormulaValue() != null)
            {
                firstDayOfWeek = ((NumberValue) args[1].getFormulaValue()).getInt();
            }
            // 0 selects the system's first day of the week
            if (firstDayOfWeek == 0)
            {
                firstDayOfWeek = DateTimeUtil.getSystemFirstDayOfWeek();
            }
            // Adding 7 before the modulo keeps the dividend non-negative for any first day up to 7
            // when DayOfWeek is non-negative. Example: DayOfWeek 4 with first day 2 gives (4 + 7 -
            // 2) % 7 + 1 = 9 % 7 + 1 = 3. A date whose DayOfWeek equals the first day always gives
            // 1.
            return NumberValue.fromLong((DateTimeUtil.DayOfWeek(dateValue) + 7 - firstDayOfWeek) % 7 + 1);
        }

    } // EOF DayOfWeekFunction
}
