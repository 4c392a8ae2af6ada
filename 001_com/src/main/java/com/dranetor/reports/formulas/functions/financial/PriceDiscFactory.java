/*
 * Supplies the PriceDisc formula function in two overloads, with and without a day-count basis,
 * through a singleton factory. validate checks that settlement precedes maturity, that discount
 * and redemption are above zero, and that basis is 0 to 4 when given, skipping any check whose
 * argument has no value. evaluate reruns validate and resolves the basis, using US30360 when it is
 * omitted. It then takes two values from CouponSchedule.dayCountAndBasis and returns redemption
 * less discount*redemption scaled by their ratio.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;

class PriceDiscFactory implements FormulaFunctionFactory
{
    private static final PriceDiscFactory instance = new PriceDiscFactory();

    private PriceDiscFactory()
    {
    }

    public static PriceDiscFactory getInstance()
    {
        return instance;
    }

    private static class PriceDiscFunction extends FormulaFunctionBase
    {
        public PriceDiscFunction(FormulaFunctionArgumentDefinition[] arguments)
        {
            super("PriceDisc", "pricedisc", arguments);
        }

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // On valide qu'on a settlementDate < maturityDate avec les arguments 0 et 1
            if ((arguments[0].getFormulaValue() != null) && (arguments[1].getFormulaValue() != null))
            {
                // Only the date part of each DateTimeValue is compared, through getCRDate.
                DateValue settlementDate = ((DateTimeValue) arguments[0].getFormulaValue()).getDateValue();
                DateValue maturityDate = ((DateTimeValue) arguments[1].getFormulaValue()).getDateValue();

                // Equal dates are rejected as well as reversed ones.
                if (settlementDate.getCRDate() >= maturityDate.getCRDate())
                {
                    final String[] parms = {"maturityDate", "settlementDate"};
                    // Index 1 marks maturityDate as the offending argument; parms names both dates
                    // for the message.
                    throw new FormulaFunctionArgumentException("JRC00002334", "", FormulaResources.getResources(),
                        "BadOrder", parms, 1);
                }
            }

            // On valide que l'argument discount est > 0
            if (((arguments[2].getFormulaValue()) != null) &&
                (((NumberValue) arguments[2].getFormulaValue()).getDouble() <= 0.0))
            {
                // A zero discount is rejected along with negatives.
                throw new FormulaFunctionArgumentException("JRC00002335", "", FormulaResources.getResources(), "ArgumentOutOfRange", 2);
            }

            // On valide que l'argument redemptionValue est > 0
            if (((arguments[3].getFormulaValue()) != null) &&
                (((NumericValue) arguments[3].getFormulaValue()).getDouble() <= 0.0))
            {
                // Compared through getDouble, the same unscaled reading that evaluate uses.
                throw new FormulaFunctionArgumentException("JRC00002336", "", FormulaResources.getResources(), "ArgumentOutOfRange", 3);
            }

            // On valide que l'argument basis est 0,1,2,3, ou 4 s'il a été fourni
            if ((arguments.length == 5) && (arguments[4].getFormulaValue() != null))
            {
                int basis = ((NumberValue) arguments[4].getFormulaValue()).getInt();
                if (basis < 0 || basis > 4)
                {
                    // Index 4 is reached only in the five-argument overload, because of the length
                    // test above.
                    throw new FormulaFunctionArgumentException("JRC00002337", "", FormulaResources.getResources(), "ArgumentOutOfRange", 4);
                }
            }

            // Declares currency, matching the CurrencyValue that evaluate returns.
            return FormulaValueType.currency;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            validate(arguments, environment);

            // On commence par obtenir les paramètres.
            DateValue settlementDate = ((DateTimeValue) arguments[0].getFormulaValue()).getDateValue();
            DateValue maturityDate = ((DateTimeValue) arguments[1].getFormulaValue()).getDateValue();

            double discount = ((NumberValue) arguments[2].getFormulaValue()).getDouble();
            double redemptionValue = ((NumericValue) arguments[3].getFormulaValue()).getDouble();

            // The four-argument overload always uses US30360; otherwise DayCountBasis.forCode maps
            // the code already checked to 0 to 4.
            DayCountBasis basis = DayCountBasis.US30360;
            if (arguments.length == 5)
            {
                basis = DayCountBasis.forCode(((NumberValue) arguments[4].getFormulaValue()).getInt());
            }

            // result[0] is truncated to int as A and result[1] is kept as the divisor B.
            double[] result = CouponSchedule.dayCountAndBasis(settlementDate, maturityDate, basis);

            int A = (int) result[0];
            double B = result[1];

            // Example: redemption 100, discount 0.05, A 90 and B 360 give 100 - 0.05*100*90/360 =
            // 100 - 1.25 = 98.75.
            double result2 = redemptionValue - discount * redemptionValue * A / B;

            // Built with fromDouble, matching the unscaled getDouble reads of the inputs.
            return CurrencyValue.fromDouble(result2);
        }
    }

    /**
     * The second row adds basis, so arguments.length of 4 or 5 tells validate and evaluate which
     * overload is in use.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {
        {
            CommonArguments.settlementDate,
            CommonArguments.maturityDate,
            CommonArguments.discountRate,
            CommonArguments.redemptionValue
        },
        {
            CommonArguments.settlementDate,
            CommonArguments.maturityDate,
            CommonArguments.discountRate,
            CommonArguments.redemptionValue,
            CommonArguments.basis
        }
    };

    /**
     * Both entries share the name and identifier and differ only in their argument rows.
     */
    private static final FormulaFunctionDefinition[] functionDefinitions = {
        new PriceDiscFunction(argumentDefinitions[0]),
        new PriceDiscFunction(argumentDefinitions[1]),
    };

    public FormulaFunctionDefinition getFunctionInstance(int instanceIndex)
    {
        // instanceIndex must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
        return functionDefinitions[instanceIndex];
    }

    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }
}
