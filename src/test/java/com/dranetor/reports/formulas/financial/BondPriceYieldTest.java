/*
 * Calls bond price, yield and effective-rate functions directly, each argument wrapped in a
 * reference that takes its type from its value. call passes a null context to evaluate and casts
 * the result to a number. The first test prices a bond and feeds that price back into the yield
 * function to get the same yield; the others expect an argument to be rejected at call time.
 */
package com.dranetor.reports.formulas.financial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;

import org.junit.jupiter.api.Test;

class BondPriceYieldTest {

    private static FormulaValueReference ref(final FormulaValue value) {
        return new FormulaValueReference() {
            public FormulaValueType getFormulaValueType() {
                return value.getFormulaValueType();
            }

            public FormulaValue getFormulaValue() {
                return value;
            }
        };
    }

    private static FormulaValueReference date(int year, int month, int day) {
        return ref(DateTimeValue.fromDateValue(DateValue.fromYMD(year, month, day)));
    }

    private static FormulaValueReference number(double value) {
        return ref(NumberValue.fromDouble(value));
    }

    /**
     * Throws ClassCastException if the function returns a non-numeric value.
     */
    private static double call(BaseFormulaFunction function, FormulaValueReference... arguments) throws Exception {
        return ((NumericValue)function.evaluate(arguments, null)).getDouble();
    }

    @Test
    void priceOfASeveralCouponBondAndItsYieldRoundTrip() throws Exception {
        // Index 1 of each set takes seven arguments, the last one being the day-count basis; index
        // 0, used below, takes six.
        BaseFormulaFunction price = (BaseFormulaFunction)PriceFunctions.getInstance().getFunction(1);
        BaseFormulaFunction yield = (BaseFormulaFunction)YieldFunctionSet.getInstance().getFunction(1);
        // 5.75% semi-annual coupon, 6.5% yield, US 30/360, 19 coupons left, settled a quarter
        // of the way into the period.
        double p = call(price, date(2008, 2, 15), date(2017, 11, 15), number(0.0575), number(0.065),
            number(100), number(2), number(0));
        // Below par by about 5.37, since the yield of 6.5% exceeds the 5.75% coupon.
        assertEquals(94.6344, p, 0.001);
        // The unrounded price is passed back, so the yield must come back within 1e-5 of 0.065.
        double y = call(yield, date(2008, 2, 15), date(2017, 11, 15), number(0.0575), number(p),
            number(100), number(2), number(0));
        assertEquals(0.065, y, 1e-5);
    }

    @Test
    void effectRejectsFewerThanOnePeriodPerYear() {
        BaseFormulaFunction effect = (BaseFormulaFunction)InterestFunctions.getInstance().getFunction(0);
        // 0.5 periods per year is under one and is rejected when the function runs, not only at
        // validation.
        assertThrows(FormulaFunctionCallException.class, () -> call(effect, number(0.05), number(0.5)));
    }

    @Test
    void yieldRejectsAFrequencyOtherThanOneTwoOrFour() {
        BaseFormulaFunction yield = (BaseFormulaFunction)YieldFunctionSet.getInstance().getFunction(0);
        // A frequency of 3 is rejected even though the other arguments describe a valid bond.
        assertThrows(FormulaFunctionCallException.class, () -> call(yield, date(2008, 2, 15),
            date(2017, 11, 15), number(0.0575), number(95), number(100), number(3)));
    }
}
