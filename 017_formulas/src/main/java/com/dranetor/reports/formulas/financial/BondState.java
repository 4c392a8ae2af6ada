package com.dranetor.reports.formulas.financial;

/**
 * The price, per 100 of face value, of a bond with several coupon periods left to maturity, as a
 * function of its annual yield. The settlement date lies periodFraction of the way into its
 * coupon period (accrued days over days in the period), so the first remaining coupon is
 * 1 - periodFraction periods away.
 */
class BondState implements RealFunction
{
    private final double periodFraction;
    private final double redemption;
    private final double couponRate;
    private final int frequency;
    private final int periodCount;

    BondState(double periodFraction, double redemption, double couponRate, int frequency, int periodCount)
    {
        this.periodFraction = periodFraction;
        this.redemption = redemption;
        this.couponRate = couponRate;
        this.frequency = frequency;
        this.periodCount = periodCount;
    }

    /**
     * The redemption value and each of the periodCount coupons of 100 * couponRate / frequency,
     * discounted at yield / frequency per period from the settlement date, less the coupon
     * interest accrued up to settlement.
     */
    double computePrice(double yield)
    {
        double base = 1.0 + yield / (double)frequency;
        double coupon = 100.0 * couponRate / (double)frequency;
        double toFirstCoupon = 1.0 - periodFraction;
        double price = redemption / Math.pow(base, (double)(periodCount - 1) + toFirstCoupon);
        for (int k = 1; k <= periodCount; ++k) {
            price += coupon / Math.pow(base, (double)(k - 1) + toFirstCoupon);
        }
        return price - coupon * periodFraction;
    }

    public double value(double yield)
    {
        return computePrice(yield);
    }
}
