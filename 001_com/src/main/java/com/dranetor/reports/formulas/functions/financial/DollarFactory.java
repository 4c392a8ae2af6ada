/*
 * Converts between a decimal price and a price written as whole units plus a fraction over a given
 * base. This backs the DollarDE and DollarFR formula functions, which share one two-argument
 * signature and the DollarFunction class. evaluate chooses the direction by comparing its
 * identifier. validate rejects a non-positive base when one is given. evaluate reruns validate,
 * splits the value into sign, whole part and fractional part, and then rescales the fraction by
 * the base and by a power of ten taken from the base's digit count.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class DollarFactory implements FormulaFunctionFactory {
    private static final DollarFactory instance = new DollarFactory();

    private DollarFactory() {
    }

    public static DollarFactory getInstance() {
        return instance;
    }

    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {new FormulaFunctionArgumentDefinition[]{CommonArguments.fractionNumber, CommonArguments.fractionBase}};
    private static final String dollardeName = "dollarde";
    private static final String dollarfrName = "dollarfr";
    /**
     * Index 0 is DollarDE and index 1 is DollarFR; the identifier constants passed here are what
     * evaluate later compares against.
     */
    private static final FormulaFunctionDefinition[] functionDefinitions = {new DollarFunction("DollarDE", dollardeName, argumentDefinitions[0]), new DollarFunction("DollarFR", dollarfrName, argumentDefinitions[0])};

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int i) {
        return functionDefinitions[i];
    }

    @Override
    public int getNFunctionInstances() {
        return functionDefinitions.length;
    }

    private static class DollarFunction extends FormulaFunctionBase {
        public DollarFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] argumentDefinitions) {
            super(name, identifier, argumentDefinitions);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            if (arguments[1].getFormulaValue() != null) {
                double fraction = ((NumberValue) arguments[1].getFormulaValue()).getDouble();
                // A base of zero or below is refused because evaluate takes its logarithm and
                // divides by it.
                if (fraction <= 0.0d) {
                    throw new FormulaFunctionArgumentException("JRC00002342", "", FormulaResources.getResources(), "ArgumentOutOfRange", 1);
                }
            }
            return FormulaValueType.number;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // Rerunning validate repeats the base check if the base was null earlier; the reads
            // below assume both values are present.
            validate(arguments, formulaEnvironment);
            double fullDollars = ((NumberValue) arguments[0].getFormulaValue()).getDouble();
            double fractionDollars = ((NumberValue) arguments[1].getFormulaValue()).getDouble();
            // Zero returns early, since computing the sign below would be 0 / 0.
            if (fullDollars == 0.0d) {
                return NumberValue.zero;
            }
            // sign is +1 or -1, so the work is done on the absolute value and the sign is
            // reapplied at the end; for example, -1.02 is handled as 1.02 and the result is
            // negated.
            double sign = fullDollars / Math.abs(fullDollars);
            double absFullDollars = fullDollars * sign;
            int wholeDollars = (int) Math.floor(absFullDollars);
            double absFractionDollars = absFullDollars - wholeDollars;
            // This is the base-10 logarithm of the base; its ceiling is the number of decimal
            // digits the fraction occupies. For example, base 16 gives 1.204, ceiling 2, so 10^2 =
            // 100.
            double magnitude = Math.log(fractionDollars) / Math.log(10.0d);
            double result;
            if (getIdentifier() == DollarFactory.dollardeName) {
                // Example for DollarDE: 1.02 with base 16 gives 1 + 0.02 * 100 / 16 = 1.125.
                double magnitude2estimate = sign * (wholeDollars + ((absFractionDollars * Math.pow(10.0d, (int) Math.ceil(magnitude))) / fractionDollars));
                result = magnitude2estimate;
            } else {
                // DollarFR reverses the scaling: 1.125 with base 16 gives 1 + 0.125 * 16 / 100 =
                // 1.02.
                double magnitude2estimate2 = sign * (wholeDollars + ((absFractionDollars * fractionDollars) / Math.pow(10.0d, (int) Math.ceil(magnitude))));
                result = magnitude2estimate2;
            }
            return NumberValue.fromDouble(result);
        }
    }
}
