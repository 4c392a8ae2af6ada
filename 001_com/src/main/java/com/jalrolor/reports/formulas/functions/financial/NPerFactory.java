/*
 * Registers one NPer function under three signatures: rate, payment and present value, then
 * optionally future value, then payment type. validate only checks the payment type when five
 * arguments are given. evaluate reruns validate, reads the arguments, and defaults a missing
 * future value and payment type to 0. It then solves for the number of periods with a linear
 * formula at zero rate and a logarithmic one otherwise. Each result is multiplied by 100 before
 * being passed to NumberValue.fromScaledDouble.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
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

class NPerFactory implements FormulaFunctionFactory
{
    /**
     * The constructor is private, so this eager singleton is the only instance.
     */
    private static NPerFactory instance = new NPerFactory();
    private NPerFactory() {}
    public static NPerFactory getInstance() { return instance; }

    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    {
        { // NPer(Number, currency, currency)
            CommonArguments.rate,
            CommonArguments.payment,
            CommonArguments.presentValue,
        },
        { // NPer(Number, currency, currency, currency)
            CommonArguments.rate,
            CommonArguments.payment,
            CommonArguments.presentValue,
            CommonArguments.futureValue,
        },
        { // NPer(Number, currency, currency, currency, Number)
            CommonArguments.rate,
            CommonArguments.payment,
            CommonArguments.presentValue,
            CommonArguments.futureValue,
            CommonArguments.paymentType,
        }
    };

    /**
     * Signature ids 0, 1 and 2 map to the three-, four- and five-argument forms, and all of them
     * share the name "NPer".
     */
    private static FormulaFunctionDefinition[] functions =
    {
        new NPerFunction(argumentDefinitions[0]),
        new NPerFunction(argumentDefinitions[1]),
        new NPerFunction(argumentDefinitions[2]),
    };

    public FormulaFunctionDefinition getFunctionInstance(int signatureId)
    {
        return functions[signatureId];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }

    private static class NPerFunction extends FormulaFunctionBase
    {
        public NPerFunction(FormulaFunctionArgumentDefinition[] signature)
        {
            super("NPer", "nper", signature);
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
                                                    throws FormulaFunctionCallException
        {
            // The argument count tells the forms apart. Only the five-argument form has a payment
            // type to check, and only once its value is known.
            if ((args.length == 5) && (args[4].getFormulaValue() != null))
            {
                int paymentType = ((NumberValue) (args[4]).getFormulaValue()).getInt();

                // Only 0 and 1 pass. For example, 2 throws ArgumentOutOfRange for argument index
                // 4.
                if (!(paymentType == 0 || paymentType == 1))
                {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(),
                                                                "ArgumentOutOfRange",
                                                                4);
                }
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
                                                    throws FormulaFunctionCallException
        {
            validate(args, env);

            double interestRate = ((NumberValue) args[0].getFormulaValue()).getDouble();
            // Payment and present value are read as scaled doubles from NumericValue, while the
            // rate is read as a plain double from NumberValue.
            double paymentAmount = ((NumericValue) args[1].getFormulaValue()).getScaledDouble();
            double presentValue = ((NumericValue) args[2].getFormulaValue()).getScaledDouble();

            double futureValue = 0;
            // The three-argument form has no future value, so it stays 0.
            if (args.length >= 4)
            {
                futureValue = ((NumericValue) args[3].getFormulaValue()).getScaledDouble();
            }

            int paymentType = 0;
            if (args.length == 5)
            {
                paymentType = ((NumberValue) args[4].getFormulaValue()).getInt();
            }

            double result;

            // At zero rate the periods are -(pv + fv) / pmt. For example, pv 1000, pmt -100 and fv
            // 0 give 10, stored as 10 * 100 = 1000.
            if (interestRate == 0)
            {
                result = -1.0 * (presentValue + futureValue) / paymentAmount * 100;
            }
            else
            {
                // This computes ln((pmt(1+r*t) - r*fv) / (pv*r + pmt(1+r*t))) / ln(1+r), where a
                // payment type t of 1 scales the payment by 1 + r. For example, r 0.1, pmt -100,
                // pv 500, fv 0 and t 0 give ln(-100 / -50) / ln(1.1), about 7.27, which times 100
                // is about 727.
                result = Math.log((paymentAmount * (1 + (interestRate * paymentType))
                                                            - (interestRate * futureValue)) /
                                       (((presentValue * interestRate) +
                                                (paymentAmount * (1 + (interestRate * paymentType)))))) /
                                                                Math.log(1 + interestRate) * 100;
            }

            return NumberValue.fromScaledDouble(result);
        }
    }
}
