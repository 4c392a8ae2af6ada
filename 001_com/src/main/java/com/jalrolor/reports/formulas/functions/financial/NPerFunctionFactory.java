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

/**
 * Factory for NPer, with three forms: rate, payment and present value, then optional future value,
 * then optional payment type.
 */
class NPerFunctionFactory implements FormulaFunctionFactory {

    private static NPerFunctionFactory instance = new NPerFunctionFactory();

    private NPerFunctionFactory() {
    }

    public static NPerFunctionFactory getInstance() {
        return instance;
    }

    private static final FormulaFunctionArgumentDefinition[][] argumentLists = {new FormulaFunctionArgumentDefinition[]{CommonArguments.rate, CommonArguments.payment, CommonArguments.presentValue}, new FormulaFunctionArgumentDefinition[]{CommonArguments.rate, CommonArguments.payment, CommonArguments.presentValue, CommonArguments.futureValue}, new FormulaFunctionArgumentDefinition[]{CommonArguments.rate, CommonArguments.payment, CommonArguments.presentValue, CommonArguments.futureValue, CommonArguments.paymentType}};

    private static FormulaFunctionDefinition[] definitions = {new NPerFunction(argumentLists[0]), new NPerFunction(argumentLists[1]), new NPerFunction(argumentLists[2])};

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        return definitions[index];
    }

    @Override
    public int getNFunctionInstances() {
        return definitions.length;
    }

    private static class NPerFunction extends FormulaFunctionBase {
        public NPerFunction(FormulaFunctionArgumentDefinition[] arguments) {
            super("NPer", "nper", arguments);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment formEnv) throws FormulaFunctionCallException {
            // Payment type may only be 0 or 1; other values are rejected when known.
            if (arguments.length == 5 && arguments[4].getFormulaValue() != null) {
                int payment = ((NumberValue) arguments[4].getFormulaValue()).getInt();
                if (payment != 0 && payment != 1) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 4);
                }
            }
            return FormulaValueType.number;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment formEnv) throws FormulaFunctionCallException {
            validate(arguments, formEnv);
            double rate = ((NumberValue) arguments[0].getFormulaValue()).getDouble();
            double payment = ((NumericValue) arguments[1].getFormulaValue()).getScaledDouble();
            double presentValue = ((NumericValue) arguments[2].getFormulaValue()).getScaledDouble();
            double futureValue = 0.0d;
            // Future value defaults to 0 and payment type to 0 when the shorter forms are used.
            if (arguments.length >= 4) {
                futureValue = ((NumericValue) arguments[3].getFormulaValue()).getScaledDouble();
            }
            int paymentType = 0;
            if (arguments.length == 5) {
                paymentType = ((NumberValue) arguments[4].getFormulaValue()).getInt();
            }
            double result;
            // With zero rate the log formula would divide by log(1), so the linear form is used;
            // for example present value 1000 with payment -100 gives 10 periods before scaling.
            if (rate == 0.0d) {
                // Both branches multiply by 100 before fromScaledDouble, matching the scaled form
                // of the values read above; a zero payment here divides by zero.
                result = ((-(presentValue + futureValue)) / payment) * 100.0d;
            } else {
                // Payment type 1 raises each payment by one period of interest, for example rate
                // 0.05 gives a factor of 1.05.
                double paymentFactor = 1.0d + (rate * paymentType);
                result = (Math.log(((payment * paymentFactor) - (rate * futureValue)) / ((presentValue * rate) + (payment * paymentFactor))) / Math.log(1.0d + rate)) * 100.0d;
            }
            return NumberValue.fromScaledDouble(result);
        }
    }
}
