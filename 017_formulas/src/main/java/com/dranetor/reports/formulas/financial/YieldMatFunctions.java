/*
 * Provides YieldMat with five or six arguments: settlement, maturity and issue dates, an interest
 * rate, a price, and an optional day-count basis. validate enforces issue < settlement < maturity,
 * a non-negative rate, a positive price and a basis from 0 to 4. evaluate reruns validate, gets
 * day counts from DayCountUtils.dayCount for the settlement-to-maturity, issue-to-settlement and
 * issue-to-maturity spans, and combines them with price / 100 into one number.
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class YieldMatFunctions
implements FormulaFunctionProvider
{
    /**
     * Eagerly created. The constructor reads none of the static arrays.
     */
    private static YieldMatFunctions instance = new YieldMatFunctions();

    /**
     * The second row adds only the basis, and evaluate checks args_.length == 6 to decide whether
     * to read it.
     */
    private static final FormulaFunctionArgumentDefinition[][] yieldMatArgs =
    {
        {
            FormulaFunctionArguments.settlementDateArgument,
            FormulaFunctionArguments.maturityDateArgument,
            FormulaFunctionArguments.issueDateArgument,
            FormulaFunctionArguments.interestRateArgument,
            FormulaFunctionArguments.priceArgument
        },
        {
            FormulaFunctionArguments.settlementDateArgument,
            FormulaFunctionArguments.maturityDateArgument,
            FormulaFunctionArguments.issueDateArgument,
            FormulaFunctionArguments.interestRateArgument,
            FormulaFunctionArguments.priceArgument,
            FormulaFunctionArguments.basisArgument
        }
    };

    private static FormulaFunctionDefinition[] functions =
    {
        new YieldMatFunction(yieldMatArgs[0]),
        new YieldMatFunction(yieldMatArgs[1])
    };

    private YieldMatFunctions()
    {
    }

    public static YieldMatFunctions getInstance()
    {
        return instance;
    }

    private static class YieldMatFunction extends BaseFormulaFunction
    {
        public YieldMatFunction(FormulaFunctionArgumentDefinition[] args_)
        {
            super("YieldMat", "yieldmat", args_);
        }

        public FormulaValueType validate(FormulaValueReference[] args_, FormulaEnvironment env_)
        throws FormulaFunctionCallException
        {
            // The date order is checked only when all three dates are present. Comparisons use
            // getCRDate values.
            if (args_[0].getFormulaValue() != null && args_[1].getFormulaValue() != null && args_[2].getFormulaValue() != null)
            {
                DateValue settlDate = ((DateTimeValue)args_[0].getFormulaValue()).getDateValue();
                DateValue matDate =   ((DateTimeValue)args_[1].getFormulaValue()).getDateValue();
                DateValue issDate =   ((DateTimeValue)args_[2].getFormulaValue()).getDateValue();
                // Settlement must fall strictly before maturity, so equal dates are rejected. That
                // keeps the settlement-to-maturity span non-empty.
                if (settlDate.getCRDate() >= matDate.getCRDate())
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadOrder", new String[]{"maturityDate", "settlementDate"}, 1);
                // Issue must fall strictly before settlement.
                if (issDate.getCRDate() >= settlDate.getCRDate())
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadOrder", new String[]{"settlementDate", "issueDate"}, 0);
            }
            // A rate of zero is allowed, but the price below must be strictly positive because
            // evaluate divides by an expression built from it.
            if ( args_[3].getFormulaValue() != null && ((NumericValue)args_[3].getFormulaValue()).getDouble() < 0)
                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 3);
            if (args_[4].getFormulaValue() != null && ((NumericValue)args_[4].getFormulaValue()).getDouble() <= 0)
                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 4);
            // The basis is range-checked here before evaluate hands it to DayCountBasis.fromValue.
            if (args_.length == 6 && args_[5].getFormulaValue() != null)
            {
                int basis = ((NumberValue)args_[5].getFormulaValue()).getInt();
                if (basis < 0 || basis > 4)
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 5);
            }

            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] args_, FormulaEnvironment env_) throws FormulaFunctionCallException
        {
            validate(args_, env_);

            DateValue settlDate = ((DateTimeValue)args_[0].getFormulaValue()).getDateValue();
            DateValue matDate = ((DateTimeValue)args_[1].getFormulaValue()).getDateValue();
            DateValue issDate = ((DateTimeValue)args_[2].getFormulaValue()).getDateValue();
            double dblInterestRate = ((NumberValue)args_[3].getFormulaValue()).getDouble();
            double dblPrice = ((NumericValue)args_[4].getFormulaValue()).getDouble();
            // The five-argument form uses DayCountBasis.DEFAULT.
            DayCountBasis basis = DayCountBasis.DEFAULT;
            if (args_.length == 6)
                basis = DayCountBasis.fromValue(((NumberValue)args_[5].getFormulaValue()).getInt());

            // Each dayCount call returns a pair. Element 0 is truncated to an int count and
            // element 1 is kept as a double. The array a is reused for all three spans.
            double[] a = DayCountUtils.dayCount(settlDate, matDate, basis);
            int DSM = (int)a[0];
            double E = a[1];
            a = DayCountUtils.dayCount(issDate, settlDate, basis);
            int DIS = (int)a[0];
            // B, taken from the issue-to-settlement call, is the divisor for every rate term in
            // the formula below.
            double B = a[1];
            a = DayCountUtils.dayCount(issDate, matDate, basis);
            int DIM = (int)a[0];
            double A = a[1];

            // Example with DIM 360, DIS 90, DSM 270, B 360, rate 0.06 and price 99: the numerator
            // is 1 + 0.06 - 0.99 - 0.015 = 0.055 and the denominator is 0.99 + 0.015 = 1.005. The
            // quotient 0.05473 times 360 / 270 gives about 0.07297.
            double dblY = (1 + (DIM * dblInterestRate / B) - dblPrice / 100 - (DIS * dblInterestRate / B)) / (dblPrice / 100 + (DIS * dblInterestRate / B)) * (B / DSM);
            return NumberValue.fromDouble(dblY);
        }
    }

    /**
     * Valid indexes are 0 and 1, for the five- and six-argument forms.
     */
    public FormulaFunctionDefinition getFunction(int i) { return functions[i]; }
    public int getFunctionCount() { return functions.length; }
}
