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

/**
 * Factory for OddLPrice and OddLYield; each is registered with and without the trailing basis
 * argument, giving four definitions that share one function class.
 */
class OddPriceYieldFactory implements FormulaFunctionFactory
{
    private static final OddPriceYieldFactory instance = new OddPriceYieldFactory();

    private OddPriceYieldFactory()
    {
    }

    public static OddPriceYieldFactory getInstance()
    {
        return instance;
    }

    private static class OddPriceYieldFunction extends FormulaFunctionBase
    {
        public OddPriceYieldFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments)
        {
            super(name, identifier, arguments);
        }

        /**
         * Checks order lastInterestDate < settlementDate < maturityDate, then ranges: rate and
         * yield not below zero, redemption above zero, frequency 1, 2 or 4, and basis 0 to 4 when
         * given. A check is skipped while any of its arguments has no value. Rate, yield and
         * redemption are compared through getDouble.
         */
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // On valide qu'on a lastInterestDate < settlementDate < maturityDate avec les arguments 0, 1 et 2
            if ((arguments[0].getFormulaValue() != null) && (arguments[1].getFormulaValue() != null) &&
                (arguments[2].getFormulaValue() != null))
            {
                DateValue settlementDate = ((DateTimeValue) arguments[0].getFormulaValue()).getDateValue();
                DateValue maturityDate = ((DateTimeValue) arguments[1].getFormulaValue()).getDateValue();
                DateValue lastInterestDate = ((DateTimeValue) arguments[2].getFormulaValue()).getDateValue();

                if (lastInterestDate.getCRDate() >= settlementDate.getCRDate())
                {
                    final String[] parms = {"settlementDate", "lastCouponDate"};
                    throw new FormulaFunctionArgumentException("JRC00002407", "", FormulaResources.getResources(),
                        "BadOrder", parms, 0);
                }

                if (settlementDate.getCRDate() >= maturityDate.getCRDate())
                {
                    final String[] parms = {"maturityDate", "settlementDate"};
                    throw new FormulaFunctionArgumentException("JRC00002408", "", FormulaResources.getResources(),
                        "BadOrder", parms, 1);
                }
            }

            // On valide que l'argument rate est >= 0
            if (((arguments[3].getFormulaValue()) != null) &&
                (((NumberValue) arguments[3].getFormulaValue()).getDouble() < 0))
            {
                throw new FormulaFunctionArgumentException("JRC00002409", "", FormulaResources.getResources(), "ArgumentOutOfRange", 3);
            }

            // On valide que l'argument yield est >= 0
            if (((arguments[4].getFormulaValue()) != null) &&
                (((NumberValue) arguments[4].getFormulaValue()).getDouble() < 0))
            {
                throw new FormulaFunctionArgumentException("JRC00002410", "", FormulaResources.getResources(), "ArgumentOutOfRange", 4);
            }

            // On valide que l'argument redemptionValue est > 0
            if (((arguments[5].getFormulaValue()) != null) &&
                (((NumericValue) arguments[5].getFormulaValue()).getDouble() <= 0))
            {
                throw new FormulaFunctionArgumentException("JRC00002411", "", FormulaResources.getResources(), "ArgumentOutOfRange", 5);
            }

            // On valide que l'argument frequency est 1, 2 ou 4
            if ((arguments[6].getFormulaValue() != null))
            {
                int freq = ((NumberValue) arguments[6].getFormulaValue()).getInt();
                if (freq != 1 && freq != 2 && freq != 4)
                {
                    throw new FormulaFunctionArgumentException("JRC00002412", "", FormulaResources.getResources(), "ArgumentOutOfRange", 6);
                }
            }

            // On valide que l'argument basis est 0,1,2,3, ou 4 s'il a été fourni
            if ((arguments.length == 8) && (arguments[7].getFormulaValue() != null))
            {
                int basis = ((NumberValue) arguments[7].getFormulaValue()).getInt();
                if (basis < 0 || basis > 4)
                {
                    throw new FormulaFunctionArgumentException("JRC00002413", "", FormulaResources.getResources(), "ArgumentOutOfRange", 7);
                }
            }

            return FormulaValueType.currency;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // Validation runs first, so the divisions by frequency below always see 1, 2 or 4.
            validate(arguments, environment);

            // On commence par obtenir les paramètres.
            DateValue settlementDate = ((DateTimeValue) arguments[0].getFormulaValue()).getDateValue();
            DateValue maturityDate = ((DateTimeValue) arguments[1].getFormulaValue()).getDateValue();
            DateValue lastInterestDate = ((DateTimeValue) arguments[2].getFormulaValue()).getDateValue();

            double rate = ((NumberValue) arguments[3].getFormulaValue()).getDouble();
            double yield = ((NumberValue) arguments[4].getFormulaValue()).getDouble();
            double redemptionValue = ((NumericValue) arguments[5].getFormulaValue()).getDouble();

            int frequency = ((NumberValue) arguments[6].getFormulaValue()).getInt();

            // With no basis argument, DEFAULT is used instead of reading position 7.
            DayCountBasis basis = DayCountBasis.US30360;
            if (arguments.length == 8)
            {
                basis = DayCountBasis.forCode(((NumberValue) arguments[7].getFormulaValue()).getInt());
            }

            // On calcule le montant du paiement de l'intérêt périodique
            double rpp = rate / frequency;

            // On "adapte" le basis pour les calculs. On garde les bases 0 et 4; les autres prennent la base de repli.
            DayCountBasis lastCouponBasis;
            switch (basis.getCode())
            {
                case 0:
                case 4:
                    lastCouponBasis = basis;
                    break;
                default:
                    lastCouponBasis = DayCountBasis.ACTUAL_ACTUAL;
            }

            // On calcule la période à partir de la dernière date de coupon jusqu'à la date de valeur
            double[] result = CouponSchedule.couponPeriodFraction(settlementDate, lastInterestDate, frequency, lastCouponBasis, false);

            double ibld = 1.0 - result[0]; // complément de la fraction de période calculée pour la date de valeur
            int numbdays = (int) result[1]; // nombre de jours à la date de valeur.

            // On calcule la période à partir de la dernière date de coupon jusqu'à l'échéance
            double fibmd; // fraction de la période jusqu'à la maturité
            int numedays; // nombre de jours jusqu'à la date de maturité

            // With a kept basis, the maturity call passes true and takes the complement of the
            // fraction. With the actual/actual fallback, it passes false and uses the fraction as is. Both paths
            // feed fibmd and numedays to the same formulas.
            if (lastCouponBasis != DayCountBasis.ACTUAL_ACTUAL)
            {
                result = CouponSchedule.couponPeriodFraction(maturityDate, lastInterestDate, frequency, lastCouponBasis, true);
                fibmd = 1.0 - result[0];
                numedays = (int) result[1];
            }
            else
            {
                result = CouponSchedule.couponPeriodFraction(maturityDate, lastInterestDate, frequency, lastCouponBasis, false);
                fibmd = result[0];
                numedays = (int) result[1];
            }

            // Combines the two fractions and day counts into the period count used to discount the
            // final payment.
            double numpcs = fibmd + ibld + (-numedays + numbdays - 1);
            double wbfbss = 1.0 - ibld - numbdays;

            double iid = fibmd - numedays;

            double result2;
            // The price and yield forms are told apart by reference comparison with the identifier
            // literal. This works only while the constructor receives that same string constant,
            // oddLPriceName.
            if (getIdentifier() == "oddlprice") // Oddl price
            {
                result2 = (redemptionValue + 100*iid*rpp) / (1 + numpcs*yield/frequency) - wbfbss* 100* rpp;
            }
            else // Oddl yield
            {
                // The yield branch divides by (yield + 100*wbfbss*rpp) and by numpcs; neither is
                // range-checked here.
                result2 = ((redemptionValue + 100* iid*rpp) / (yield + 100* wbfbss* rpp) - 1) /
                          numpcs * frequency;
            }

            return CurrencyValue.fromDouble(result2);
        }
    }

    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {
        {
            CommonArguments.settlementDate,
            CommonArguments.maturityDate,
            CommonArguments.lastInterestDate,
            CommonArguments.rate,
            CommonArguments.yield,
            CommonArguments.redemptionValue,
            CommonArguments.frequency,
        },

        {
            CommonArguments.settlementDate,
            CommonArguments.maturityDate,
            CommonArguments.lastInterestDate,
            CommonArguments.rate,
            CommonArguments.yield,
            CommonArguments.redemptionValue,
            CommonArguments.frequency,
            CommonArguments.basis
        },
    };

    // Constant for identifier for the functions
    private static final String oddLPriceName = "oddlprice";
    /**
     * These identifiers also select the branch in evaluate, so renaming one changes which formula
     * runs.
     */
    private static final String oddLYieldName = "oddlyield";

    private static final FormulaFunctionDefinition[] functionDefinitions = {
        new OddPriceYieldFunction("OddLPrice", oddLPriceName, argumentDefinitions[0]),
        new OddPriceYieldFunction("OddLPrice", oddLPriceName, argumentDefinitions[1]),
        new OddPriceYieldFunction("OddLYield", oddLYieldName, argumentDefinitions[0]),
        new OddPriceYieldFunction("OddLYield", oddLYieldName, argumentDefinitions[1]),
    };

    public FormulaFunctionDefinition getFunctionInstance(int instanceIndex)
    {
        return functionDefinitions[instanceIndex];
    }

    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }
}
