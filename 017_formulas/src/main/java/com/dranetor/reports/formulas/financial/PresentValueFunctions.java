/*
 * Registers three overloads of PV, taking three, four or five arguments. All three share the name,
 * the identifier and one nested implementation. validate rejects a non-positive period count and a
 * type other than 0 or 1. evaluate repeats that check, fills any absent optional argument with 0,
 * and computes the present value of a run of equal payments plus a future value, returned as a
 * scaled number.
 */
package com.dranetor.reports.formulas.financial;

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

class PresentValueFunctions
    implements FormulaFunctionProvider
{
    /**
     * Eagerly created. The constructor touches neither static array, so the initialization order
     * does not matter.
     */
    private static PresentValueFunctions instance = new PresentValueFunctions();

    /**
     * Rows grow by one optional argument each, and evaluate uses args_.length to tell which of
     * future value and type were supplied.
     */
    private static final FormulaFunctionArgumentDefinition[][] presentValueArgs =
    {
        {FormulaFunctionArguments.rateArgument, FormulaFunctionArguments.periodCountArgument, FormulaFunctionArguments.paymentArgument},
        {FormulaFunctionArguments.rateArgument, FormulaFunctionArguments.periodCountArgument, FormulaFunctionArguments.paymentArgument, FormulaFunctionArguments.futureValueArgument},
        {FormulaFunctionArguments.rateArgument, FormulaFunctionArguments.periodCountArgument, FormulaFunctionArguments.paymentArgument, FormulaFunctionArguments.futureValueArgument, FormulaFunctionArguments.typeArgument}
    };

    private static FormulaFunctionDefinition[] functions =
    {
        new PresentValueFunction(presentValueArgs[0]),
        new PresentValueFunction(presentValueArgs[1]),
        new PresentValueFunction(presentValueArgs[2])
    };

    private PresentValueFunctions()
    {
    }

    public static PresentValueFunctions getInstance()
    {
        return instance;
    }

    private static class PresentValueFunction extends BaseFormulaFunction
    {
        public PresentValueFunction(FormulaFunctionArgumentDefinition[] args_)
        {
            super("PV", "pv", args_);
        }

        public FormulaValueType validate(FormulaValueReference[] args_, FormulaEnvironment env_)
        throws FormulaFunctionCallException
        {
            // The period count must be strictly positive. A null value skips the check.
            if (args_[1].getFormulaValue() != null && ((NumberValue)args_[1].getFormulaValue()).getDouble() <= 0)
                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 1);
            // Type is checked only in the five-argument form and only when a value is present.
            if (args_.length == 5 && args_[4].getFormulaValue() != null)
            {
                int intType = ((NumberValue)args_[4].getFormulaValue()).getInt();
                if (intType != 0 && intType != 1)
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 4);
            }

            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] args_, FormulaEnvironment env_)
        throws FormulaFunctionCallException
        {
            validate(args_, env_);

            double dblRate = ((NumberValue)args_[0].getFormulaValue()).getDouble();
            double dblPeriods = ((NumberValue)args_[1].getFormulaValue()).getDouble();
            // Payment and future value are read as scaled doubles through NumericValue, while rate
            // and periods come from NumberValue.getDouble. The result goes back through
            // fromScaledDouble.
            double dblPayment = ((NumericValue)args_[2].getFormulaValue()).getScaledDouble();
            double dblFutVal = 0;

            // Omitted arguments default to a future value of 0 and a type of 0.
            if (args_.length >= 4)
                dblFutVal =((NumericValue) args_[3].getFormulaValue()).getScaledDouble();
            int intType = 0;
            if (args_.length == 5)
                intType = ((NumberValue)args_[4].getFormulaValue()).getInt();

            double dblPV;
            // A zero rate needs its own branch because the general formula divides by the rate.
            // For example, payment 100, 3 periods and future value 50 give -350.
            if (dblRate == 0)
                dblPV = -dblPayment * dblPeriods - dblFutVal;
            else
            {
                // dblTemp is the growth factor (1 + rate)^periods. With rate 0.1 and 2 periods it
                // is 1.21.
                double dblTemp = Math.pow(1 + dblRate, dblPeriods);
                // With type 1 the payment is scaled by (1 + rate). Example with type 0 and payment
                // 100: -100 / 0.1 * 0.21 = -210, and -210 / 1.21 ≈ -173.55.
                dblPV = ((-dblPayment * (1 + dblRate * intType) / dblRate * (dblTemp - 1) - dblFutVal) / dblTemp);
            }
            return NumberValue.fromScaledDouble(dblPV);
        }
    }

    public FormulaFunctionDefinition getFunction(int i) { return functions[i]; }
    public int getFunctionCount() { return functions.length; }
}
