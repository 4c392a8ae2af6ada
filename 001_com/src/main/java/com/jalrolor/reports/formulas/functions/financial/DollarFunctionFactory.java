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

/**
 * Factory for DollarDE and DollarFR, which share one argument list and differ only by identifier.
 */
class DollarFunctionFactory implements FormulaFunctionFactory {

    private static DollarFunctionFactory instance = new DollarFunctionFactory();

    private DollarFunctionFactory() {
    }

    public static DollarFunctionFactory getInstance() {
        return instance;
    }

    private static final FormulaFunctionArgumentDefinition[][] argumentLists = {new FormulaFunctionArgumentDefinition[]{CommonArguments.fractionNumber, CommonArguments.fractionBase}};

    private static final String DOLLAR_DECIMAL_ID = "dollarde";

    private static final String DOLLAR_FRACTION_ID = "dollarfr";

    private static FormulaFunctionDefinition[] definitions = {new DollarFunction("DollarDE", DOLLAR_DECIMAL_ID, argumentLists[0]), new DollarFunction("DollarFR", DOLLAR_FRACTION_ID, argumentLists[0])};

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        return definitions[index];
    }

    @Override
    public int getNFunctionInstances() {
        return definitions.length;
    }

    private static class DollarFunction extends FormulaFunctionBase {
        public DollarFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments) {
            super(name, identifier, arguments);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment formEnv) throws FormulaFunctionCallException {
            if (arguments[1].getFormulaValue() != null) {
                double d = ((NumberValue) arguments[1].getFormulaValue()).getDouble();
                // The fraction base must be positive; the log and the division by it below rely on
                // that.
                if (d <= 0.0d) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 1);
                }
            }
            return FormulaValueType.number;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment formEnv) throws FormulaFunctionCallException {
            validate(arguments, formEnv);
            double dubNumerator = ((NumberValue) arguments[0].getFormulaValue()).getDouble();
            double dubDenominator = ((NumberValue) arguments[1].getFormulaValue()).getDouble();
            // Zero returns early because the sign step below divides by the absolute value.
            if (dubNumerator == 0.0d) {
                return NumberValue.zero;
            }
            // This is the sign, 1 or -1; the work uses the magnitude and the sign is applied at
            // the end.
            double dollarPart = dubNumerator / Math.abs(dubNumerator);
            double fractionNumber = dubNumerator * dollarPart;
            int wholePart = (int) Math.floor(fractionNumber);
            double fractionPart = fractionNumber - wholePart;
            // Number of decimal digits the fraction occupies, for example base 16 gives 2 and base
            // 8 gives 1.
            int multiplyBy10 = (int) Math.ceil(Math.log(dubDenominator) / Math.log(10.0d));
            double result;
            if (getIdentifier() == DollarFunctionFactory.DOLLAR_DECIMAL_ID) {
                // For example 1.02 with base 16 gives 1 + 0.02 * 100 / 16 = 1.125.
                result = dollarPart * (wholePart + ((fractionPart * Math.pow(10.0d, multiplyBy10)) / dubDenominator));
            } else {
                // For example 1.125 with base 16 gives 1 + 0.125 * 16 / 100 = 1.02.
                result = dollarPart * (wholePart + ((fractionPart * dubDenominator) / Math.pow(10.0d, multiplyBy10)));
            }
            return NumberValue.fromDouble(result);
        }
    }
}
