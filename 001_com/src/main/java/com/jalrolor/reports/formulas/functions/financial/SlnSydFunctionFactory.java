/*
 * Provides two depreciation formula functions as two SlnSydFunction instances that branch on their
 * identifier: SLN takes cost, salvage and life, and SYD also takes a period. validate range-checks
 * life and, for SYD, the period, skipping any value that is absent. evaluate re-runs validate and
 * computes straight-line or sum-of-years-digits depreciation from the scaled values.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;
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

class SlnSydFunctionFactory
implements FormulaFunctionFactory {
    private static SlnSydFunctionFactory instance = new SlnSydFunctionFactory();

    private SlnSydFunctionFactory() {
    }

    public static SlnSydFunctionFactory getInstance() {
        return instance;
    }

    /**
     * Row 0 (three arguments) goes with SLN and row 1 (adding period) with SYD, so each function
     * has exactly one overload.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.cost, CommonArguments.salvage, CommonArguments.life}, {CommonArguments.cost, CommonArguments.salvage, CommonArguments.life, CommonArguments.period}};
    private static final String SLN_IDENTIFIER = "sln";
    private static final String SYD_IDENTIFIER = "syd";
    private static FormulaFunctionDefinition[] functionDefinitions = new FormulaFunctionDefinition[]{new SlnSydFunction("SLN", SLN_IDENTIFIER, argumentDefinitions[0]), new SlnSydFunction("SYD", SYD_IDENTIFIER, argumentDefinitions[1])};

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int n) {
        return functionDefinitions[n];
    }

    @Override
    public int getNFunctionInstances() {
        return functionDefinitions.length;
    }

    private static class SlnSydFunction
    extends FormulaFunctionBase {
        public SlnSydFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] aFormulaFunctionArgumentDefinition) {
            super(name, identifier, aFormulaFunctionArgumentDefinition);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] aFormulaValueReference, FormulaEnvironment process) throws FormulaFunctionCallException {
            // SLN rejects only a life of exactly zero, the value that would make the division in
            // evaluate undefined.
            if (this.getIdentifier() == "sln") {
                if (aFormulaValueReference[2].getFormulaValue() != null && ((NumericValue)aFormulaValueReference[2].getFormulaValue()).getDouble() == 0.0) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 2);
                }
            } else {
                // SYD needs a positive life and a period in (0, life]. A period beyond life is
                // reported against the life argument, index 2.
                if (aFormulaValueReference[2].getFormulaValue() != null && ((NumberValue)aFormulaValueReference[2].getFormulaValue()).getDouble() <= 0.0) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 2);
                }
                if (aFormulaValueReference[3].getFormulaValue() != null) {
                    double period = ((NumberValue)aFormulaValueReference[3].getFormulaValue()).getDouble();
                    if (period <= 0.0) {
                        throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 3);
                    }
                    if (aFormulaValueReference[2].getFormulaValue() != null && period > ((NumberValue)aFormulaValueReference[2].getFormulaValue()).getDouble()) {
                        throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 2);
                    }
                }
            }
            return FormulaValueType.number;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] aFormulaValueReference, FormulaEnvironment process) throws FormulaFunctionCallException {
            // Re-runs validate so the range checks also apply to direct calls; the returned type
            // is not used.
            this.validate(aFormulaValueReference, process);
            double cost = ((NumericValue)aFormulaValueReference[0].getFormulaValue()).getScaledDouble();
            double salvage = ((NumericValue)aFormulaValueReference[1].getFormulaValue()).getScaledDouble();
            double life = ((NumberValue)aFormulaValueReference[2].getFormulaValue()).getScaledDouble();
            if (this.getIdentifier() == "sln") {
                // With scaled cost 1000, salvage 100 and life 9, the result is 900 / 9 = 100.
                return NumberValue.fromDouble((cost - salvage) / life);
            }
            // Only the two identifiers built in functionDefinitions reach this point, so anything
            // that is not SLN must be SYD.
            CrystalAssert.assertTrue(this.getIdentifier() == "syd");
            // Trace with scaled life 300, period 100 and cost − salvage 1000: 1000 / (300 × 400) =
            // 1/120, times (300 − 100 + 100) = 300 gives 2.5, doubled gives 5.
            return NumberValue.fromDouble((cost - salvage) / (life * (life + 100.0)) * (life - ((NumberValue)aFormulaValueReference[3].getFormulaValue()).getScaledDouble() + 100.0) * 2.0);
        }
    }
}
