/*
 * Provides the cumulative loan functions cumipmt and cumprinc through one shared factory instance
 * that hands out their definitions by index. Both use one six-argument list and one implementation
 * class, which branches on its identifier. validate checks only the arguments that already hold
 * values, and it reports currency as the result type. evaluate runs validate again and floors
 * every argument except the rate. It then derives the level payment and two running totals, one up
 * to the end period and one before the start period, and returns their difference as a currency
 * value.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.CurrencyValue;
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

class CumulativeFunctions implements FormulaFunctionFactory {
    private static CumulativeFunctions cumulativeInstance = new CumulativeFunctions();

    private CumulativeFunctions() {
    }

    public static CumulativeFunctions getCumulativeFunctionFactory() {
        return cumulativeInstance;
    }

    /**
     * The single argument list shared by both functions is read by index in this order: 0 rate, 1
     * period count, 2 present value, 3 start period, 4 end period, 5 payment type.
     */
    private static final FormulaFunctionArgumentDefinition[][] cumulativeArgumentSets = new FormulaFunctionArgumentDefinition[][]{new FormulaFunctionArgumentDefinition[]{CommonArguments.rate, CommonArguments.nPeriods, CommonArguments.presentValue, CommonArguments.startPeriod, CommonArguments.endPeriod, CommonArguments.paymentType}};
    private static final String CUM_IPMT_NAME = "cumipmt";
    private static final String CUM_PRINC_NAME = "cumprinc";
    /**
     * The position in this array is the index getFunctionInstance maps to, so 0 is CumIPMT and 1
     * is CumPRINC.
     */
    private static FormulaFunctionDefinition[] cumulativeFunctions = {new CumulativeFunction("CumIPMT", "cumipmt", cumulativeArgumentSets[0]), new CumulativeFunction("CumPRINC", "cumprinc", cumulativeArgumentSets[0])};

    /**
     * The index is not checked, so it must lie between 0 and getNFunctionInstances() - 1 or the
     * array access throws.
     */
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        return cumulativeFunctions[index];
    }

    public int getNFunctionInstances() {
        return cumulativeFunctions.length;
    }

    private static class CumulativeFunction extends FormulaFunctionBase {
        public CumulativeFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments) {
            super(name, identifier, arguments);
        }

        /**
         * The rate must be above 0. The period count and the present value are floored before they
         * are tested, so each must be at least 1, and a value of 0.5 floors to 0 and fails. A call
         * whose arguments are not yet known passes and still returns currency.
         */
        public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
            if (references[0].getFormulaValue() != null && ((NumberValue)references[0].getFormulaValue()).getDouble() <= 0.0D) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 0);
            } else if (references[1].getFormulaValue() != null && Math.floor(((NumberValue)references[1].getFormulaValue()).getDouble()) <= 0.0D) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 1);
            } else if (references[2].getFormulaValue() != null && Math.floor(((CurrencyValue)references[2].getFormulaValue()).getDouble()) <= 0.0D) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 2);
            } else {
                // The period checks run only when the start period is known. The end-period checks
                // also need the end period.
                if (references[3].getFormulaValue() != null) {
                    double startPeriod = Math.floor(((NumberValue)references[3].getFormulaValue()).getDouble());
                    if (startPeriod < 1.0D) {
                        throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 3);
                    }

                    if (references[4].getFormulaValue() != null) {
                        double endPeriod = Math.floor(((NumberValue)references[4].getFormulaValue()).getDouble());
                        // An end period that floors below the start period is reported as a bad
                        // order against argument 4.
                        if (endPeriod < startPeriod) {
                            String[] names = new String[]{"endPeriod", "startPeriod"};
                            throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadOrder", names, 4);
                        }

                        // With a period count of 12, an end period of 13 fails, and the failure is
                        // reported against argument 1.
                        if (references[1].getFormulaValue() != null && endPeriod > Math.floor(((NumberValue)references[1].getFormulaValue()).getDouble())) {
                            throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 1);
                        }
                    }
                }

                return FormulaValueType.currency;
            }
        }

        public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
            this.validate(references, environment);
            double rate = ((NumberValue)references[0].getFormulaValue()).getDouble();
            double periods = Math.floor(((NumberValue)references[1].getFormulaValue()).getDouble());
            // The present value is read with getScaledDouble, and the result is built with
            // fromScaledDouble, so input and output use the same scaled form.
            double presentValue = Math.floor(((CurrencyValue)references[2].getFormulaValue()).getScaledDouble());
            double startPeriod = Math.floor(((NumberValue)references[3].getFormulaValue()).getDouble());
            double endPeriod = Math.floor(((NumberValue)references[4].getFormulaValue()).getDouble());
            double paymentType = Math.floor(((NumberValue)references[5].getFormulaValue()).getDouble());
            double growth = Math.pow(1.0D + rate, periods);
            double timingFactor = 1.0D + rate * paymentType;
            // When rate > 0 and periods >= 1, growth is above 1 in exact arithmetic. A rate small
            // enough to round 1 + rate to 1 makes growth exactly 1, and then the payment divisor
            // growth - 1 would be 0.
            if (growth == 1.0D) {
                throw new FormulaFunctionCallException(FormulaResources.getResources(), "CompoundingInterestRateTooBig");
            } else {
                // Example: present value 1000, rate 0.1, 2 periods, type 0. Growth is 1.21, so the
                // payment is 1000 * 1.21 * 0.1 / 1 / 0.21 ≈ 576.19.
                double payment = presentValue * growth * rate / timingFactor / (growth - 1.0D);
                double endTerm = presentValue * Math.pow(1.0D + rate, endPeriod) * rate / timingFactor - payment * (Math.pow(1.0D + rate, endPeriod) - 1.0D);
                double startTerm = presentValue * Math.pow(1.0D + rate, startPeriod - 1.0D) * rate / timingFactor - payment * (Math.pow(1.0D + rate, startPeriod - 1.0D) - 1.0D);
                double totalToEnd;
                // When the end period is the last period, the total is all payments less the
                // present value. In the example that is 2 * 576.19 - 1000 = 152.38.
                if (endPeriod == periods) {
                    totalToEnd = periods * payment - presentValue;
                } else {
                    totalToEnd = endTerm / rate + endPeriod * payment - presentValue;
                }

                double totalBeforeStart;
                // A start period of 1 with payment type 1 has nothing before the window, so its
                // prior total is 0.
                if (startPeriod == 1.0D && paymentType == 1.0D) {
                    totalBeforeStart = 0.0D;
                } else {
                    totalBeforeStart = startTerm / rate + (startPeriod - 1.0D) * payment - presentValue;
                }

                double result;
                // Example, periods 1 to 2 at type 0: startTerm is 100, so totalBeforeStart is 100
                // / 0.1 - 1000 = 0. CumIPMT gives 0 - 152.38 = -152.38. CumPRINC gives 152.38 - 0
                // - 2 * 576.19 = -1000.
                if (this.getIdentifier() == "cumipmt") {
                    result = totalBeforeStart - totalToEnd;
                } else {
                    result = totalToEnd - totalBeforeStart - (endPeriod - startPeriod + 1.0D) * payment;
                }

                return CurrencyValue.fromScaledDouble(result);
            }
        }
    }
}
