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

/**
 * Factory for DollarDE and DollarFR, which convert between fractional and decimal price notation
 * with the same two arguments.
 */
class DollarFunctionsFactory implements FormulaFunctionFactory {
    private static final DollarFunctionsFactory instance = new DollarFunctionsFactory();

    private DollarFunctionsFactory() {
    }

    public static DollarFunctionsFactory getInstance() {
        return instance;
    }

    private static final FormulaFunctionArgumentDefinition[][] argumentList = 
        {
            { //fractionalDollar, fraction
                CommonArguments.fractionNumber, CommonArguments.fractionBase
            }
        };

    // identifier strings
    private static final String DollarDE = "dollarde";
    private static final String DollarFR = "dollarfr";

    /**
     * Both functions share argumentList[0]; identifiers are compared by reference in evaluate, so
     * these constants must be used.
     */
    private static final FormulaFunctionDefinition[] overloads = { new DollarFunction(
            "DollarDE", DollarDE, argumentList[0]), new DollarFunction(
            "DollarFR", DollarFR, argumentList[0]) };

    /**
     * 
     * @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getFunctionInstance(int)
     */
    public FormulaFunctionDefinition getFunctionInstance(int i) {
        return overloads[i];
    }

    /**
     * 
     * @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getNFunctionInstances()
     */
    public int getNFunctionInstances() {
        return overloads.length;
    }

    // the actual function implementation
    private static class DollarFunction extends FormulaFunctionBase {
        public DollarFunction(String name, String identifier,
                FormulaFunctionArgumentDefinition[] argumentList) {
            super(name, identifier, argumentList);
        }

        /**
         * 
         * @param formulaEnvironment -
         *            FormalEvaluationEngine
         * @param formulaValueReferences -
         *            array of valueReferences
         * @return FormulaValueType - number
         * @throws FormulaFunctionCallException
         */
        public FormulaValueType validate(
                FormulaValueReference[] formulaValueReferences,
                FormulaEnvironment formulaEnvironment)
                throws FormulaFunctionCallException {

            if (formulaValueReferences[1].getFormulaValue() != null) {
                //PC1 is fraction
                NumberValue n2 = (NumberValue) formulaValueReferences[1]
                        .getFormulaValue();
                double d2 = n2.getDouble();
                // A positive base is needed because the logarithm and the division below fail on
                // zero or negative values. A base below 1 gives a negative digit count, which is
                // not rejected.
                if (d2 <= 0.0) {
                    throw new FormulaFunctionArgumentException(
                    // fraction must be positive
                            "JRC00002342", //$NON-NLS-1$
                            "", //$NON-NLS-1$
                            FormulaResources.getFactory(), "ArgumentOutOfRange", //$NON-NLS-1$
                            1);
                }
            }

            return FormulaValueType.number;
        }

        /**
         * main evaluate routine
         * 
         * @param formulaEnvironment -
         *            FormalEvaluationEngine
         * @param formulaValueReferences -
         *            array of valueReferences
         * @return FormulaValue - NumberValue
         * @throws FormulaFunctionCallException
         */
        public FormulaValue evaluate(
                FormulaValueReference[] formulaValueReferences,
                FormulaEnvironment formulaEnvironment)
                throws FormulaFunctionCallException {

            // Validation is repeated because the values below are read without null checks.
            validate(formulaValueReferences, formulaEnvironment);

            //PC0 is FractionalDollar, PC1 is fraction
            double fractionalDollar = ((NumberValue) formulaValueReferences[0]
                    .getFormulaValue()).getDouble();
            double fraction = ((NumberValue) formulaValueReferences[1]
                    .getFormulaValue()).getDouble();

            // zero stays zero (also avoids dividing by zero for the sign)
            if (fractionalDollar == 0.0) {
                return NumberValue.zero;
            }

            // This gives -1 or +1, so the conversion works on the magnitude and the sign is put
            // back at the end.
            double fraction_dir = fractionalDollar
                    / Math.abs(fractionalDollar);
            double p_fractionalDollar = fraction_dir * fractionalDollar;

            // extract any whole integers - these are just added on again
            int i_whole = (int) Math.floor(p_fractionalDollar);
            // Only the part after the point is converted; the whole part passes through unchanged.
            double r_whole = p_fractionalDollar - i_whole;

            // number of decimal digits needed to hold the fraction base
            int n_dec = (int) Math.ceil((Math.log(fraction))
                    / (Math.log(10.0)));

            // note i_whole is added to the result perfectly

            double r = 0.0;

            // With DollarDE, 1.02 with base 16 uses 2 digits: 0.02*100/16=0.125, giving 1.125.
            if (getIdentifier() == DollarDE) {
                // fractional notation to decimal: the digits after the point
                // are a numerator over the fraction base
                r = fraction_dir * (i_whole + r_whole * Math.pow(10.0, n_dec)
                        / fraction);
            } else {
                // decimal to fractional notation: the decimal part is
                // expressed as a numerator over the fraction base, written
                // in n_dec digits after the point
                r = fraction_dir * (i_whole + r_whole * fraction
                        / Math.pow(10.0, n_dec));
            }
            return NumberValue.fromDouble(r);

        }
    }

}
