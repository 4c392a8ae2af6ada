/*
 * Provides DollarDE and DollarFR, two number-to-number conversions that share one signature (a
 * value and a fraction base) and one implementation class that branches on its identifier.
 * validate rejects a base that is zero or negative. evaluate reruns validate and splits the
 * absolute value into integer and fractional parts. It then rescales the fractional part between
 * the base and the power of ten that has as many digits as the base needs, and restores the sign.
 * For example, DollarDE(1.02, 16) gives 1.125, and DollarFR(1.125, 16) gives back 1.02.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class DollarFactory implements FormulaFunctionFactory
{
    /**
     * The constructor is private, so this eager singleton is the only instance.
     */
    private static DollarFactory instance = new DollarFactory();
    private DollarFactory() {}
    public static DollarFactory getInstance() { return instance; }

    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    {
        { //  DollarDE(Number, Number)
            CommonArguments.fractionNumber,
            CommonArguments.fractionBase,
        },
    };

    private static final String dollarDeIdentifier = "dollarde";
    private static final String dollarFrIdentifier = "dollarfr";

    /**
     * Index 0 is DollarDE and index 1 is DollarFR. getFunctionInstance indexes this array without
     * a bounds check.
     */
    private static FormulaFunctionDefinition[] functions =
    {
        new DollarFunction("DollarDE",dollarDeIdentifier, argumentDefinitions[0]),
        new DollarFunction("DollarFR",dollarFrIdentifier, argumentDefinitions[0]),
    };

    public FormulaFunctionDefinition getFunctionInstance(int signatureId)
    {
        return functions[signatureId];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }

    private static class DollarFunction extends FormulaFunctionBase
    {
        public DollarFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] signature)
        {
            super(name, identifier, signature);
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
                                                throws FormulaFunctionCallException
        {
            // A base of 0 or below is rejected whenever its value is known. This keeps evaluate
            // clear of dividing by zero and of taking the log of a negative base.
            if (args[1].getFormulaValue() != null &&
                ((NumberValue) (args[1]).getFormulaValue()).getDouble() <= 0)
            {
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(),
                    "ArgumentOutOfRange",
                    1);
            }

            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
                                                throws FormulaFunctionCallException
        {
            validate(args, env);

            double fractionNumber = ((NumberValue) args[0].getFormulaValue()).getDouble();
            double fractionBase = ((NumberValue) args[1].getFormulaValue()).getDouble();

            // Returning early for zero is needed because the sign computation below would be 0/0,
            // which is NaN.
            if (fractionNumber == 0)
            {
                return NumberValue.zero;
            }

            // sign is +1 or -1. Making the value positive lets floor cut toward zero; for example,
            // -2.5 splits into 2 and 0.5, and the sign is applied again at the end.
            double sign = fractionNumber / Math.abs(fractionNumber);
            fractionNumber *= sign;
            int integerPart = (int) Math.floor(fractionNumber);
            double fractionPart = (fractionNumber - integerPart);
            double result;

            // numDigits is the count of decimal digits in the base, rounded up. Base 16 gives
            // ceil(1.204) = 2, and base 10 gives 1.
            int numDigits = (int) Math.ceil(Math.log(fractionBase) / Math.log(10));
            if (getIdentifier() == dollarDeIdentifier)
            {
                // DollarDE reads the fraction digits as a numerator over the base. With 1.02 and
                // base 16, 100 * 0.02 / 16 = 0.125, giving 1.125.
                result = sign * (integerPart + (Math.pow(10,numDigits) *
                                         fractionPart / fractionBase));
            }
            else
            {
                // DollarFR is the inverse. With 1.125 and base 16, 0.125 * 16 / 100 = 0.02, giving
                // 1.02.
                result = sign * (integerPart + (fractionPart * fractionBase /
                                            Math.pow(10,numDigits)));
            }

            return NumberValue.fromDouble(result);
        }
    }
}
