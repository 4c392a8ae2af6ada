/*
 * Builds a bond price calculator, checks that a yield equal to the 6% coupon prices at 100, then
 * asks the root solver for the yield that reproduces the price computed at 8%. The solver starts
 * from a 5% guess with a 1e-7 tolerance and must land within 1e-6 of 0.08.
 */
package com.dranetor.reports.formulas.functions.financial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SingleParameterFunctionRootSolverTest
{
    @Test
    void yieldIsFoundBackFromThePriceItGives() throws Exception
    {
        // Five years of semi-annual 6% coupons, redeemed at 100, on a coupon date.
        PriceFunctionCalculator price = new PriceFunctionCalculator(0, 100, 0.06, 2, 10);
        assertEquals(100.0, price.calculate(0.06), 1e-9);

        double quoted = price.calculate(0.08);
        double yield = new SingleParameterFunctionRootSolver(quoted, price).solve(0.05, 1e-7);
        assertEquals(0.08, yield, 1e-6);
    }
}
