/*
 * Supplies the INTRATE formula function, the rate implied by buying at a price and receiving a
 * redemption amount at maturity. It comes in a four-argument form and a five-argument form that
 * adds a day-count basis. Validation rejects misordered dates, non-positive amounts and bases
 * outside 0 to 4. Evaluation reruns it, gets two counts for the dates from DayCountUtils under the
 * chosen basis, and scales the relative gain by their ratio.
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumericValue;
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
 * IntRate function definition
 */
class IntRateFunctions implements com.dranetor.reports.formulas.functions.FormulaFunctionProvider
{
    private static IntRateFunctions instance;
    private static final FormulaFunctionArgumentDefinition argumentDefinitions[][];
    private static FormulaFunctionDefinition functions[];

    private IntRateFunctions()
    {
    }

    public static IntRateFunctions getInstance()
    {
        return instance;
    }

    public int getFunctionCount()
    {
        return functions.length;
    }

    public FormulaFunctionDefinition getFunction(int i)
    {
        return functions[i];
    }

    static 
    {
        instance = new IntRateFunctions();
        // Two arities: settlement, maturity, price and redemption, optionally followed by basis.
        argumentDefinitions = new FormulaFunctionArgumentDefinition[][] {
            {
                FormulaFunctionArguments.settlementDateArgument, FormulaFunctionArguments.maturityDateArgument, FormulaFunctionArguments.priceArgument, FormulaFunctionArguments.redemptionValueArgument
            }, {
                FormulaFunctionArguments.settlementDateArgument, FormulaFunctionArguments.maturityDateArgument, FormulaFunctionArguments.priceArgument, FormulaFunctionArguments.redemptionValueArgument, FormulaFunctionArguments.basisArgument
            }
        };
        functions = (new FormulaFunctionDefinition[] {
            new IntRateFunction(argumentDefinitions[0]), new IntRateFunction(argumentDefinitions[1])
        });
    }

    /**
     * IntRate function
     */
    private static class IntRateFunction extends BaseFormulaFunction
    {

        public IntRateFunction(FormulaFunctionArgumentDefinition[] definitions)
        {
            super("IntRate", "intrate", definitions);
        }

        /**
         * A null value skips its check. The date check needs both dates present; it compares
         * getCRDate values and fails unless maturity is strictly later, reporting argument 1.
         * Price and redemption must be above zero, and a basis must lie in 0 to 4.
         */
        public FormulaValueType validate(FormulaValueReference[] formulaValueRef, FormulaEnvironment formulaEnv)
            throws FormulaFunctionCallException
        {
            if(formulaValueRef[0].getFormulaValue() != null && formulaValueRef[1].getFormulaValue() != null)
            {
                DateValue dv1 = ((DateTimeValue)formulaValueRef[0].getFormulaValue()).getDateValue();
                DateValue dv2 = ((DateTimeValue)formulaValueRef[1].getFormulaValue()).getDateValue();
                if(dv2.getCRDate() <= dv1.getCRDate())
                {
                    String formatArgs[] = {
                        "maturityDate", "issueDate"
                    };
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadOrder", formatArgs, 1);
                }
            }
            // Price above zero also keeps the division by price in evaluate from being by zero.
            if(formulaValueRef[2].getFormulaValue() != null && ((NumericValue)formulaValueRef[2].getFormulaValue()).getScaledDouble() <= 0.0D)
                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 2);
            if(formulaValueRef[3].getFormulaValue() != null && ((NumericValue)formulaValueRef[3].getFormulaValue()).getScaledDouble() <= 0.0D)
                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 3);
            if(formulaValueRef.length == 5 && formulaValueRef[4].getFormulaValue() != null)
            {
                int i = ((NumberValue)formulaValueRef[4].getFormulaValue()).getInt();
                if(i < 0 || i > 4)
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 4);
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] formulaValueRef, FormulaEnvironment formulaEnv)
            throws FormulaFunctionCallException
        {
            validate(formulaValueRef, formulaEnv);
            DateValue settlementDate = ((DateTimeValue)formulaValueRef[0].getFormulaValue()).getDateValue();
            DateValue maturityDate = ((DateTimeValue)formulaValueRef[1].getFormulaValue()).getDateValue();
            double price = ((NumericValue)formulaValueRef[2].getFormulaValue()).getScaledDouble();
            double redemption = ((NumericValue)formulaValueRef[3].getFormulaValue()).getScaledDouble();
            // Without a fifth argument the basis is DayCountBasis.DEFAULT; with one, validation
            // has already limited the integer to 0 to 4 before fromValue sees it.
            DayCountBasis basis = DayCountBasis.DEFAULT;
            if(formulaValueRef.length == 5)
                basis = DayCountBasis.fromValue(((NumberValue)formulaValueRef[4].getFormulaValue()).getInt());
            // counts[0] serves as the divisor named days and counts[1] as the multiplier; the
            // dates are passed in the order validate already enforced.
            double counts[] = DayCountUtils.dayCount(settlementDate, maturityDate, basis);
            double days = counts[0];
            // Computes (redemption − price) / price × counts[1] / counts[0] and, unlike IPMT's
            // amount, returns it unscaled through fromDouble. Example: price 95, redemption 100
            // and counts {180, 360} give 5/95 × 360/180 ≈ 0.1053.
            return NumberValue.fromDouble((redemption - price) / price * counts[1] / days);
        }
    }

}
