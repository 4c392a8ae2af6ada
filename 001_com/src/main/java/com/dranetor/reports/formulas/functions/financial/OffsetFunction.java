package com.dranetor.reports.formulas.functions.financial;

/**
 * <b>Description:</b><br>
 * This function calculates the difference between a constant value and that of a {@link DiscountFunction}.
 * <p>
 * <b>Algorithm:</b><br>
 * <pre>
 * <code>
 *         OffsetFunction.npv = setting - function.apply(rate)
 * </code>
 * </pre>
 * </p>
 */

class OffsetFunction extends CashFlowFunction
{
    /**
     * Constructor. Accepts constant and a discount function instances.
     */
    OffsetFunction(double settings, DiscountFunction function)
    {
        // Both fields are fixed at construction, so evaluate depends only on the rate passed in.
        this.setting = settings;
        this.function = function;
    }

    /**
     * Calculates the constant minus the discount function's value.
     *
     * @param residualRate The discount rate.
     * @return The constant minus the discounted value.
     */
    @Override
    public double npv(double residualRate)
    {
        // The result is zero at the rate where the discounted value equals the constant. For
        // example, a constant of 95 and a discounted value of 95 give 0.
        return setting - function.apply(residualRate);
    }


    // private data members
    private double setting;     // set by constructor
    private DiscountFunction function;      // set by constructor
}
