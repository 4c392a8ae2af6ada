/*
 * Runs only the validate step of financial functions, with a null context, to check which argument
 * values are rejected. An argument typed as a number but holding null is left unchecked, so each
 * call isolates one known value. The functions are picked by factory and index as in the formula
 * engine.
 */
package com.dranetor.reports.formulas.functions.financial;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import org.junit.jupiter.api.Test;

/**
 * Argument checks of financial functions, called as the formula engine calls them while some
 * argument values are still unknown (null).
 */
class FinancialFactoriesTest
{
    private static FormulaValueReference ref(final FormulaValueType type, final FormulaValue value)
    {
        return new FormulaValueReference() {
            public FormulaValueType getFormulaValueType() { return type; }
            public FormulaValue getFormulaValue() { return value; }
        };
    }

    /**
     * Typed as a number with a null value, so any check that needs its value is skipped.
     */
    private static final FormulaValueReference unknown = ref(FormulaValueType.number, null);

    private static FormulaValueReference number(double d)
    {
        return ref(FormulaValueType.number, NumberValue.fromDouble(d));
    }

    private static void validate(FormulaFunctionFactory factory, int index, FormulaValueReference... arguments)
        throws Exception
    {
        ((FormulaFunctionBase) factory.getFunctionInstance(index)).validate(arguments, null);
    }

    @Test
    void vdbChecksTheEndPeriodOnlyOnceItIsKnown()
    {
        // Cost, salvage, life and start period are known; the end period is null, so no check on
        // it runs and validation passes.
        assertDoesNotThrow(() -> validate(VdbFactory.getInstance(), 0,
            number(1000), number(100), number(5), number(0), unknown));
    }

    @Test
    void durationAndOddLastCouponRejectANegativeFractionalRateOrYield()
    {
        // A negative coupon rate alone, with every other argument null, is enough to fail.
        assertThrows(FormulaFunctionArgumentException.class, () -> validate(DurationFactory.getInstance(), 0,
            unknown, unknown, number(-0.05), unknown, unknown));
        // A negative yield, the fourth argument, fails the same way.
        assertThrows(FormulaFunctionArgumentException.class, () -> validate(DurationFactory.getInstance(), 0,
            unknown, unknown, unknown, number(-0.05), unknown));
        // For the odd-last-coupon function the rate is the fourth argument and the yield the
        // fifth.
        assertThrows(FormulaFunctionArgumentException.class, () -> validate(OddPriceYieldFactory.getInstance(), 0,
            unknown, unknown, unknown, number(-0.05), unknown, unknown, unknown));
        assertThrows(FormulaFunctionArgumentException.class, () -> validate(OddPriceYieldFactory.getInstance(), 0,
            unknown, unknown, unknown, unknown, number(-0.05), unknown, unknown));
    }

    @Test
    void oddLastCouponTakesARedemptionBelowOne()
    {
        // A redemption of 0.5 passes validation.
        assertDoesNotThrow(() -> validate(OddPriceYieldFactory.getInstance(), 0,
            unknown, unknown, unknown, unknown, unknown, number(0.5), unknown));
    }

    @Test
    void effectAndNominalRejectFewerThanOnePeriod()
    {
        // Index 0 is the effect function and index 1 the nominal function; both reject 0.5 periods
        // per year when validating.
        assertThrows(FormulaFunctionArgumentException.class, () -> validate(
            EffectNominalFactory.getEffectNominalFactory(), 0, number(0.05), number(0.5)));
        assertThrows(FormulaFunctionArgumentException.class, () -> validate(
            EffectNominalFactory.getEffectNominalFactory(), 1, number(0.05), number(0.5)));
    }
}
