/*
 * Supplies the YEARFRAC formula function, the share of a year between two dates, with an optional
 * day-count basis. Validation only checks that a given basis is 0 to 4. Evaluation orders the two
 * dates and asks DayCountUtils for a pair of counts under the chosen basis. It then divides the
 * whole part of the first count by the second.
 */
package com.dranetor.reports.formulas.financial;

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

/**
 * YearFrac function definition
 */
class YearFracFunctions implements com.dranetor.reports.formulas.functions.FormulaFunctionProvider
{
    private static YearFracFunctions instance;
    private static final FormulaFunctionArgumentDefinition argumentDefinitions[][];
    private static FormulaFunctionDefinition functions[];

    private YearFracFunctions()
    {
    }

    public static YearFracFunctions getInstance()
    {
        return instance;
    }

    public int getFunctionCount()
    {
        return functions.length;
    }

    public FormulaFunctionDefinition getFunction(int i)
    {
        // No bounds check: indices 0 to getFunctionCount() − 1 are valid.
        return functions[i];
    }

    static 
    {
        instance = new YearFracFunctions();
        // Two arities: start and end date, optionally followed by basis.
        argumentDefinitions = new FormulaFunctionArgumentDefinition[][] {
            {
                FormulaFunctionArguments.startDateArgument, FormulaFunctionArguments.endDateArgument
            }, {
                FormulaFunctionArguments.startDateArgument, FormulaFunctionArguments.endDateArgument, FormulaFunctionArguments.basisArgument
            }
        };
        functions = (new FormulaFunctionDefinition[] {
            new YearFracFunction(argumentDefinitions[0]), new YearFracFunction(argumentDefinitions[1])
        });
    }

    /**
     * YearFrac function
     */
    private static class YearFracFunction extends BaseFormulaFunction
    {

        public YearFracFunction(FormulaFunctionArgumentDefinition[] definitions)
        {
            super("YearFrac", "yearfrac", definitions);
        }

        public FormulaValueType validate(FormulaValueReference[] formulaValueRef, FormulaEnvironment formulaEnv)
            throws FormulaFunctionCallException
        {
            // Dates are not checked here because evaluate reorders them itself; a null basis value
            // skips the range test.
            if(formulaValueRef.length == 3 && formulaValueRef[2].getFormulaValue() != null)
            {
                int i = ((NumberValue)formulaValueRef[2].getFormulaValue()).getInt();
                if(i < 0 || i > 4)
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 2);
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] formulaValueRef, FormulaEnvironment formulaEnv)
            throws FormulaFunctionCallException
        {
            validate(formulaValueRef, formulaEnv);
            DateValue dateValue1 = ((DateTimeValue)formulaValueRef[0].getFormulaValue()).getDateValue();
            DateValue dateValue2 = ((DateTimeValue)formulaValueRef[1].getFormulaValue()).getDateValue();
            // Without a third argument the basis is DayCountBasis.DEFAULT.
            DayCountBasis dcb = DayCountBasis.DEFAULT;
            if(formulaValueRef.length == 3)
            {
                int i = ((NumberValue)formulaValueRef[2].getFormulaValue()).getInt();
                // fromValue only ever sees 0 to 4 here, because validate ran first.
                dcb = DayCountBasis.fromValue(i);
            }
            // Put the earlier date first
            if(dateValue2.getCRDate() < dateValue1.getCRDate())
            {
                // After the swap, dayCount always gets the earlier date first, so YEARFRAC(a, b)
                // equals YEARFRAC(b, a); equal dates are left as they are.
                DateValue temp;
                temp = dateValue2;
                dateValue2 = dateValue1;
                dateValue1 = temp;
            }
            double rv[] = DayCountUtils.dayCount(dateValue1, dateValue2, dcb);
            // The cast binds before the division, so rv[0] is truncated toward zero and the
            // division is then done in double. Example: counts {181.7, 360} give 181/360 ≈ 0.5028.
            return NumberValue.fromDouble((int)rv[0] / rv[1]);
        }
    }

}
