/*
 * Supplies the MIRR formula function, the modified internal rate of return of a series of cash
 * flows, through a singleton factory. validate requires the values array to hold at least one
 * negative and one positive amount. evaluate reruns that check, then reads a finance rate for the
 * outflows and a reinvest rate for the inflows. One loop discounts each negative amount back to
 * the first position at the finance rate and grows each positive amount forward to the last
 * position at the reinvest rate. The ratio of the two sums is then rooted over len-1 periods.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.ArrayValue;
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

class ModifiedIrrFactory implements FormulaFunctionFactory
{
    private static final ModifiedIrrFactory instance = new ModifiedIrrFactory();

    private ModifiedIrrFactory()
    {
    }

    public static ModifiedIrrFactory getInstance()
    {
        return instance;
    }

    private static class ModifiedIrrFunction extends FormulaFunctionBase
    {
        public ModifiedIrrFunction(FormulaFunctionArgumentDefinition[] arguments)
        {
            super("MIRR", "mirr", arguments);
        }

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // On valide qu'il y a au moins un nombre positif et un nombre négatif dans l'array.
            if (arguments[0].getFormulaValue() != null) // Si l'arg a une valeur
            {
                // Expects an ArrayValue whose items are NumericValue; otherwise the casts throw
                // ClassCastException.
                FormulaValue[] values = ((ArrayValue) arguments[0].getFormulaValue()).getArray();
                boolean foundNegative = false;
                boolean foundPositive = false;

                for (FormulaValue value : values)
                {
                    // Read in scaled form, as evaluate does, so the sign tests here match the sums
                    // computed there.
                    final double amount = ((NumericValue) value).getScaledDouble();
                    // Zero amounts set neither flag, so an array of only zeros fails the check
                    // below.
                    if (amount < 0.0)
                    {
                        foundNegative = true;
                    }
                    else if (!foundPositive && amount > 0.0)
                    {
                        foundPositive = true;
                    }
                }

                // An empty or one-element array can't hold both signs and fails here, so evaluate
                // always sees at least two values and 1.0/(len - 1) stays finite.
                if (!foundPositive || !foundNegative)
                {
                    final String[] parms = {"MIRR"};
                    // Index 0 marks the values array as the bad argument; "MIRR" fills the message
                    // parameter.
                    throw new FormulaFunctionArgumentException("JRC00002393", "", FormulaResources.getResources(), "InvalidValuesArray", parms, 0);
                }
            }

            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            validate(arguments, environment);

            // On obtient l'array de valeurs
            ArrayValue array = ((ArrayValue) arguments[0].getFormulaValue());
            FormulaValue[] values = array.getArray();

            // Les taux
            double financeRate = ((NumberValue) arguments[1].getFormulaValue()).getDouble();
            // Both rates are plain doubles and are not range-checked.
            double reinvestRate = ((NumberValue) arguments[2].getFormulaValue()).getDouble();

            // Les "Net present value" (npv) pour les valeurs négatives (npvNeg) et pour les valeurs positives (nvpPos)
            double npvNeg = 0.0;
            double npvPos = 0.0;

            // Le multiplicateur courant des termes
            double reinvestGrowthForPos = 1.0;
            // At step i both factors equal (1 + rate)^i for their own rate.
            double financeGrowthForNeg = 1.0;

            // On calcule le net present value (npv) pour les valeurs négatives et positives
            int len = values.length;
            // Negatives are walked from the front with index i, and positives from the back with
            // len-i-1. So the last value is grown by a factor of 1 and the first by
            // (1+reinvestRate)^(len-1), while the first negative is divided by 1.
            for (int i = 0; i < len; i++)
            {
                // On traverse les termes de la fin au début pour les montants positifs
                // On ajoute les montants positifs au nvpPos
                double pos = ((NumericValue) values[len - i - 1]).getScaledDouble();
                if (pos > 0.0)
                {
                    npvPos += pos * reinvestGrowthForPos;
                }

                // On ajoute les montants négatifs au nvpNeg
                double neg = ((NumericValue) values[i]).getScaledDouble();
                if (neg < 0.0)
                {
                    npvNeg += neg / financeGrowthForNeg;
                }

                // On ajuste les growth factors
                reinvestGrowthForPos *= (1 + reinvestRate);
                // Updated after both terms are added, so step 0 uses a factor of 1 on both sides.
                financeGrowthForNeg *= (1 + financeRate);
            }

            // On calcule le MIRR
            double result = Math.pow(-npvPos / npvNeg, 1.0 / (len - 1)) - 1;

            // Both sums are in scaled form, but their ratio carries no scale, so the rate is
            // wrapped with fromDouble.
            return NumberValue.fromDouble(result);
        }
    }

    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {
        {
            CommonArguments.currencyValuesArray,
            CommonArguments.financeRate,
            CommonArguments.reinvestRate
        },
    };

    private static final FormulaFunctionDefinition[] functionDefinitions = {
        new ModifiedIrrFunction(argumentDefinitions[0]),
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
