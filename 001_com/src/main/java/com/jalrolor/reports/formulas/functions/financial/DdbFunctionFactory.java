/*
 * Provides the DDB formula function in two overloads, one without and one with a factor argument,
 * both backed by DdbFunction. validate range-checks each argument that is present. It applies the
 * cross-argument rule (period not after life, cost not below salvage) only when all four required
 * values exist. evaluate re-runs validate and then computes one period's depreciation from the
 * scaled values, capped so the book value never drops below salvage.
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

class DdbFunctionFactory
implements FormulaFunctionFactory {
    private static DdbFunctionFactory instance = new DdbFunctionFactory();

    private DdbFunctionFactory() {
    }

    public static DdbFunctionFactory getInstance() {
        return instance;
    }

    /**
     * Row 0 is the four-argument overload and row 1 adds factor; each row's index matches the
     * functionDefinitions entry built from it.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.cost, CommonArguments.salvage, CommonArguments.life, CommonArguments.period}, {CommonArguments.cost, CommonArguments.salvage, CommonArguments.life, CommonArguments.period, CommonArguments.factor}};
    private static FormulaFunctionDefinition[] functionDefinitions = new FormulaFunctionDefinition[]{new DdbFunction(argumentDefinitions[0]), new DdbFunction(argumentDefinitions[1])};

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int n) {
        return functionDefinitions[n];
    }

    @Override
    public int getNFunctionInstances() {
        return functionDefinitions.length;
    }

    private static class DdbFunction
    extends FormulaFunctionBase {
        public DdbFunction(FormulaFunctionArgumentDefinition[] aFormulaFunctionArgumentDefinition) {
            super("DDB", "ddb", aFormulaFunctionArgumentDefinition);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] aFormulaValueReference, FormulaEnvironment process) throws FormulaFunctionCallException {
            // A missing value only skips its own range check, but it clears this flag, which also
            // skips the cross check further down.
            boolean allPresent = true;
            if (aFormulaValueReference[0].getFormulaValue() != null) {
                // Cost and salvage are read as NumericValue, while life, period and factor are
                // cast to NumberValue.
                double cost = ((NumericValue)aFormulaValueReference[0].getFormulaValue()).getDouble();
                if (cost < 0.0) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 0);
                }
            } else {
                allPresent = false;
            }
            if (aFormulaValueReference[1].getFormulaValue() != null) {
                double salvage = ((NumericValue)aFormulaValueReference[1].getFormulaValue()).getDouble();
                if (salvage < 0.0) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 1);
                }
            } else {
                allPresent = false;
            }
            if (aFormulaValueReference[2].getFormulaValue() != null) {
                double life = ((NumberValue)aFormulaValueReference[2].getFormulaValue()).getDouble();
                if (life <= 0.0) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 2);
                }
            } else {
                allPresent = false;
            }
            if (aFormulaValueReference[3].getFormulaValue() != null) {
                double period = ((NumberValue)aFormulaValueReference[3].getFormulaValue()).getDouble();
                if (period <= 0.0) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 3);
                }
            } else {
                allPresent = false;
            }
            // Factor is checked only in the five-argument overload and takes no part in the cross
            // check.
            if (aFormulaValueReference.length == 5 && aFormulaValueReference[4].getFormulaValue() != null) {
                double factor = ((NumberValue)aFormulaValueReference[4].getFormulaValue()).getDouble();
                if (factor <= 0.0) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 4);
                }
            }
            if (allPresent) {
                double cost = ((NumericValue)aFormulaValueReference[0].getFormulaValue()).getDouble();
                double salvage = ((NumericValue)aFormulaValueReference[1].getFormulaValue()).getDouble();
                double life = ((NumberValue)aFormulaValueReference[2].getFormulaValue()).getDouble();
                double period = ((NumberValue)aFormulaValueReference[3].getFormulaValue()).getDouble();
                // A cross-argument failure is reported with index 5, which no single argument of
                // either overload uses.
                if (period > life || cost < salvage) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 5);
                }
            }
            return FormulaValueType.number;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] aFormulaValueReference, FormulaEnvironment process) throws FormulaFunctionCallException {
            // Re-runs validate so the range checks hold for direct calls too; the type it returns
            // is ignored.
            this.validate(aFormulaValueReference, process);
            double cost = ((NumericValue)aFormulaValueReference[0].getFormulaValue()).getScaledDouble();
            double salvage = ((NumericValue)aFormulaValueReference[1].getFormulaValue()).getScaledDouble();
            double life = ((NumberValue)aFormulaValueReference[2].getFormulaValue()).getScaledDouble();
            // The scaled period is floored to a whole number before it is used.
            double period = Math.floor(((NumberValue)aFormulaValueReference[3].getFormulaValue()).getScaledDouble());
            // Without a factor the numerator stays 200; with one it becomes the floored scaled
            // factor.
            double rate = 200.0;
            if (aFormulaValueReference.length == 5) {
                rate = Math.floor(((NumberValue)aFormulaValueReference[4].getFormulaValue()).getScaledDouble());
            }
            // Trace with no factor and a scaled life of 500: the rate is 200 / 500 = 0.4. A scaled
            // period of 300 becomes 3.0 after the division by 100.
            rate /= life;
            period /= 100.0;
            double bookValue = cost;
            // The first period always uses the full cost. For later periods, a rate of 1 or more
            // would make 1 − rate zero or negative, so zero is returned instead.
            if (period > 1.0) {
                if (!(rate < 1.0)) {
                    return NumberValue.zero;
                }
                // Book value left after the preceding periods
                bookValue *= Math.pow(1.0 - rate, period - 1.0);
            }
            // Continuing the trace with cost 1000 and salvage 100: book value is 1000 × 0.6² = 360
            // and the charge is 360 × 0.4 = 144. The 260 left above salvage exceeds 144, so 144 is
            // returned; if only 50 were left, 50 would be returned, and a negative remainder gives
            // 0.
            double remaining = bookValue - salvage;
            double depreciation = bookValue * rate;
            double result = 0.0;
            // Never depreciate below the salvage value
            result = remaining > depreciation ? depreciation : (remaining >= 0.0 ? remaining : 0.0);
            return NumberValue.fromScaledDouble(result);
        }
    }
}
