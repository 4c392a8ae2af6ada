/*
 * For a trial yield, evaluates a sum of discounted coupons of 100 * couponRate / frequency plus a
 * discounted redemption, minus an accrued term. All of the fields are set once in the constructor.
 * YieldFunctionFactory wraps an instance in OffsetYieldFunction so that a solver can find the
 * yield that reproduces a given price.
 */
package com.jalrolor.reports.formulas.functions.financial;

// This class is the function that is passed to the finder algorithm
// to find the yield on maturity.
class YieldPriceFunction implements DoubleToDoubleFunction
{
    private double periodCount;
    private double redemptionValue;
    private double couponRate;
    private int    frequency;
    private int    basis;

    YieldPriceFunction(
        double periodCount,
        double redemptionValue,
        double couponRate,
        int frequency,
        int basis )
    {
        this.periodCount = periodCount;
        this.redemptionValue = redemptionValue;
        this.couponRate = couponRate;
        this.frequency = frequency;
        this.basis = basis;
    }

    public double compute(double yield)
    {
         //f(x) = 100(d/f)* ((1 - (1 / (1 + y/frequency))^(basis + 1))
         // / (1 - 1 / (1 + y/frequency)) - 1) *
         // (1 + y/frequency)^ ddd + rRedemption / (1 + y /frequency)^(basis - ddd) -
         // 100(d/frequency)(ddd)

        double periodSize = 1 + yield / frequency ;
        double function1 = 0;
        // A zero yield makes periodSize 1, and the geometric-sum formula would then divide 0 by 0,
        // so the limit basis * coupon is used instead.
        if ( yield == 0 )
            function1 = basis * 100 * couponRate / frequency;
        else
        {
            function1 = (
                                      (1-Math.pow((1/(periodSize)), basis+1))
                                / (1-1/(periodSize)) - 1 ) *
                                (100*couponRate/frequency * Math.pow((periodSize), (periodCount)));
        }

        // The redemption is discounted by periodSize^(basis - periodCount), and the last term
        // subtracts periodCount times one coupon.
        return (  function1                                               +
                  redemptionValue / Math.pow( (periodSize), (basis - periodCount ))
                  - 100*couponRate/frequency*(periodCount)   );
    }
}
