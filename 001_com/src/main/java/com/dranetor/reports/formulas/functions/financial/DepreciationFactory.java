/*
 * Computes fixed-declining-balance depreciation for one period as the DB formula function. It
 * comes in a four-argument form (cost, salvage, life, period) and a five-argument form that adds a
 * first-year month count. Both forms share DbFunction, and the factory returns them from a static
 * array by index. validate range-checks whatever arguments are already known. evaluate reruns
 * validate, derives a rounded rate from salvage, cost and life, and then steps the declining
 * balance forward period by period up to the requested one.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.NumberUtil;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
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

class DepreciationFactory implements FormulaFunctionFactory {
    /**
     * This field is initialized before the definition arrays below it, so the constructor must
     * stay free of any use of them.
     */
    private static final DepreciationFactory instance = new DepreciationFactory();

    private DepreciationFactory() {
    }

    public static DepreciationFactory getInstance() {
        return instance;
    }

    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {new FormulaFunctionArgumentDefinition[]{CommonArguments.cost, CommonArguments.salvage, CommonArguments.life, CommonArguments.period}, new FormulaFunctionArgumentDefinition[]{CommonArguments.cost, CommonArguments.salvage, CommonArguments.life, CommonArguments.period, CommonArguments.month}};
    /**
     * Index 0 is the four-argument form and index 1 the five-argument form; DbFunction tells them
     * apart only by arguments.length.
     */
    private static final FormulaFunctionDefinition[] functionDefinitions = {new DbFunction(argumentDefinitions[0]), new DbFunction(argumentDefinitions[1])};

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int i) {
        return functionDefinitions[i];
    }

    @Override
    public int getNFunctionInstances() {
        return functionDefinitions.length;
    }

    private static class DbFunction extends FormulaFunctionBase {
        public DbFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions) {
            super("DB", "db", argumentDefinitions);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // Cost and salvage may be zero but not negative.
            if (arguments[0].getFormulaValue() != null && ((NumericValue) arguments[0].getFormulaValue()).getDouble() < 0.0d) {
                throw new FormulaFunctionArgumentException("JRC00002323", "", FormulaResources.getResources(), "ArgumentOutOfRange", 0);
            }
            if (arguments[1].getFormulaValue() != null && ((NumericValue) arguments[1].getFormulaValue()).getDouble() < 0.0d) {
                throw new FormulaFunctionArgumentException("JRC00002324", "", FormulaResources.getResources(), "ArgumentOutOfRange", 1);
            }
            // Life must be strictly positive, since evaluate uses 1 / life as an exponent.
            if (arguments[2].getFormulaValue() != null && ((NumericValue) arguments[2].getFormulaValue()).getDouble() <= 0.0d) {
                throw new FormulaFunctionArgumentException("JRC00002325", "", FormulaResources.getResources(), "ArgumentOutOfRange", 2);
            }
            if (arguments[3].getFormulaValue() != null) {
                double period = ((NumberValue) arguments[3].getFormulaValue()).getDouble();
                if (period <= 0.0d) {
                    throw new FormulaFunctionArgumentException("JRC00002326", "", FormulaResources.getResources(), "ArgumentOutOfRange", 3);
                }
                // Without a month argument, the first year counts as a full 12 months.
                double month = 12.0d;
                if (arguments[2].getFormulaValue() != null) {
                    double life = ((NumberValue) arguments[2].getFormulaValue()).getDouble();
                    if (arguments.length == 5 && arguments[4].getFormulaValue() != null) {
                        month = ((NumberValue) arguments[4].getFormulaValue()).getDouble();
                    }
                    if (period <= 0.0d || period > life + 1.0d) {
                        // The reported argument index is 3, the period argument.
                        throw new FormulaFunctionArgumentException("JRC00002327", "", FormulaResources.getResources(), "ArgumentOutOfRange", 3);
                    }
                    // With a full first year there are no leftover months, so period life + 1 is
                    // accepted only when month is not 12. For example, with life 5 and period 6,
                    // month 12 is rejected and month 7 passes.
                    if (period == life + 1.0d && month == 12.0d) {
                        throw new FormulaFunctionArgumentException("JRC00002327", "", FormulaResources.getResources(), "ArgumentOutOfRange", 3);
                    }
                }
            }
            return FormulaValueType.number;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // Rerunning validate repeats any check that was skipped when a value was null; the
            // casts below assume every argument is present.
            validate(arguments, formulaEnvironment);
            // Cost and salvage are read scaled and the result is returned through
            // fromScaledDouble, so the scale cancels in salvage / cost and carries linearly into
            // the amount.
            double cost = ((NumericValue) arguments[0].getFormulaValue()).getScaledDouble();
            double salvage = ((NumericValue) arguments[1].getFormulaValue()).getScaledDouble();
            double life = ((NumberValue) arguments[2].getFormulaValue()).getDouble();
            // Period and month are floored, so a period of 2.7 is treated as 2.
            double period = Math.floor(((NumberValue) arguments[3].getFormulaValue()).getDouble());
            double month = 12.0d;
            if (arguments.length == 5) {
                month = Math.floor(((NumberValue) arguments[4].getFormulaValue()).getDouble());
            }
            // Returning early avoids dividing by zero in salvage / cost.
            if (cost == 0.0d) {
                return NumberValue.zero;
            }
            // The rate is rounded to 3 decimal places (scale 5) before use. For example, cost 1000,
            // salvage 100, life 5 gives 1 - 0.1^0.2 ≈ 0.369.
            double rate = 1.0d - Math.pow(salvage / cost, 1.0d / life);
            double depreciation = NumberUtil.roundFractional(rate, 5);
            // First-period depreciation is prorated by month / 12. For example, cost 1000 at rate
            // 0.369 gives 369 for month 12 and 215.25 for month 7.
            double declineValue = (cost * depreciation * month) / 12.0d;
            double depreciation2 = declineValue;
            if (period > 1.0d) {
                // Each pass computes the next period's depreciation on the remaining book value
                // and adds it to the running total in depreciation2. For example, cost 1000, rate
                // 0.369 and month 12 give period 2 as (1000 - 369) * 0.369 = 232.839, for a total
                // of 601.839.
                for (int i = 1; i < period; i++) {
                    declineValue = (cost - depreciation2) * depreciation;
                    double depreciation3 = declineValue;
                    depreciation2 += depreciation3;
                }
            }
            // Subtracting the last period's amount leaves the depreciation accumulated before the
            // requested period.
            double declineValue3 = depreciation2 - declineValue;
            // the extra period covers the months left over from the first year
            if (period == life + 1.0d) {
                // This replaces the full-year figure from the loop with depreciation on the
                // remaining value for only the 12 - month leftover months; for example, month 7
                // counts 5/12 of a year.
                declineValue = ((cost - declineValue3) * depreciation * (12.0d - month)) / 12.0d;
            }
            return NumberValue.fromScaledDouble(declineValue);
        }
    }
}
