package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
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
 * Factory for the Received function, offering a four-argument form and a five-argument form that
 * adds a day-count basis.
 */
class ReceivedFunctionFactory implements FormulaFunctionFactory {

    private static ReceivedFunctionFactory instance = new ReceivedFunctionFactory();

    private ReceivedFunctionFactory() {
    }

    public static ReceivedFunctionFactory getInstance() {
        return instance;
    }

    /**
     * Both argument lists share the first four entries, so validate and evaluate can read indexes
     * 0 to 3 without checking length; only index 4 depends on which form was called.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentLists = {new FormulaFunctionArgumentDefinition[]{CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.value, CommonArguments.discountRate}, new FormulaFunctionArgumentDefinition[]{CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.value, CommonArguments.discountRate, CommonArguments.basis}};

    private static FormulaFunctionDefinition[] definitions = {new ReceivedFunction(argumentLists[0]), new ReceivedFunction(argumentLists[1])};

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        return definitions[index];
    }

    @Override
    public int getNFunctionInstances() {
        return definitions.length;
    }

    private static class ReceivedFunction extends FormulaFunctionBase {
        public ReceivedFunction(FormulaFunctionArgumentDefinition[] arguments) {
            super("Received", "received", arguments);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment formEnv) throws FormulaFunctionCallException {
            // Each check runs only when its argument already has a value, so validate can run
            // before all values are known; evaluate calls it again once they are filled in.
            if (arguments[0].getFormulaValue() != null && arguments[1].getFormulaValue() != null) {
                DateValue sd = ((DateTimeValue) arguments[0].getFormulaValue()).getDateValue();
                DateValue md = ((DateTimeValue) arguments[1].getFormulaValue()).getDateValue();
                // Maturity must fall strictly after settlement; equal dates are rejected as well.
                if (md.getCRDate() <= sd.getCRDate()) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "BadOrder", new String[]{"settlementDate", "issueDate"}, 1);
                }
            }
            if (arguments[2].getFormulaValue() != null) {
                double p = ((NumericValue) arguments[2].getFormulaValue()).getDouble();
                if (p <= 0.0d) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 2);
                }
            }
            if (arguments[3].getFormulaValue() != null) {
                double d = ((NumericValue) arguments[3].getFormulaValue()).getDouble();
                if (d <= 0.0d) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 3);
                }
            }
            // Basis must be an index from 0 to 4, the range accepted before
            // DayCountBasis.fromIndex is reached.
            if (arguments.length == 5 && arguments[4].getFormulaValue() != null) {
                int ibasis = ((NumberValue) arguments[4].getFormulaValue()).getInt();
                if (ibasis < 0 || ibasis > 4) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 4);
                }
            }
            return FormulaValueType.currency;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment formEnv) throws FormulaFunctionCallException {
            validate(arguments, formEnv);
            DateValue sd = ((DateTimeValue) arguments[0].getFormulaValue()).getDateValue();
            DateValue md = ((DateTimeValue) arguments[1].getFormulaValue()).getDateValue();
            // The principal is read as a scaled double and the result is rebuilt with
            // fromScaledDouble, so the scaling carries through unchanged.
            double p = ((NumericValue) arguments[2].getFormulaValue()).getScaledDouble();
            double discount = ((NumberValue) arguments[3].getFormulaValue()).getDouble();
            DayCountBasis basis = DayCountBasis.US_30_360;
            if (arguments.length == 5) {
                basis = DayCountBasis.fromValue(((NumberValue) arguments[4].getFormulaValue()).getInt());
            }
            double[] days = BondDateHelper.daysAndBasis(sd, md, basis);
            // The day count is cast to int before use, so fractional counts are dropped; for
            // example discount 0.1 over 90 of 360 days gives a denominator of 0.975.
            double denom = 1.0d - ((discount * ((int) days[0])) / days[1]);
            // A zero or negative denominator would make the amount infinite or change its sign, so
            // it is reported as too large instead.
            if (denom <= 0.0d) {
                throw new FormulaFunctionCallException(FormulaResources.getResourcesFactory(), "NumberTooBig");
            }
            return CurrencyValue.fromScaledDouble(p / denom);
        }
    }
}
