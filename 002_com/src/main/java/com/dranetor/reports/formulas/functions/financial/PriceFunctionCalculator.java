/*
 * Maps a trial annual yield to a price per 100 of face value for fixed bond terms set at
 * construction, serving as the function the Yield root solver works on when more than one period
 * remains.
 */
package com.dranetor.reports.formulas.functions.financial;

class PriceFunctionCalculator implements SingleParameterFunction
{
    private double ratioOfPartialPeriodAccrued;
    private double redemptionPrice;
    private double rate;
    private int frequency;
    private int numberOfFullPeriodsRemaining;

    PriceFunctionCalculator (double partialModifiedDurationConstant,double redemptionPrice_100,double rate,int frequency,int numberOfFullPeriodsRemaining)
    {
      this.ratioOfPartialPeriodAccrued = partialModifiedDurationConstant;
      this.redemptionPrice = redemptionPrice_100;
      this.rate = rate;
      this.frequency = frequency;
      this.numberOfFullPeriodsRemaining = numberOfFullPeriodsRemaining;
    }

    public double calculate(double parameter)
    {
      double denominator = 1.0 + parameter/frequency;

      double i = redemptionPrice/Math.pow (denominator,(numberOfFullPeriodsRemaining)-ratioOfPartialPeriodAccrued);
      i -= (100*rate/frequency)*ratioOfPartialPeriodAccrued;
      double factor;
      if (parameter == 0)
      {
        factor = (numberOfFullPeriodsRemaining)*100*rate/frequency;
      }
      else
      {
        // The geometric sum of 1/denominator to the powers 1..N, which becomes 0/0 at parameter 0;
        // hence the branch above. Example: N 2, rate 0.05, frequency 2, no accrual, parameter 0,
        // redemption 100 gives 100 + 2*2.5 = 105.
        double factor1 = (1-Math.pow(1/denominator,(numberOfFullPeriodsRemaining+1)))/(1-1/denominator)-1;
        factor = factor1 * ((100*rate/frequency)*Math.pow(denominator,ratioOfPartialPeriodAccrued));
      }
      i += factor;
      return i;
    }
}
