/*
 * Models y = 1 / (a + b*x). transformY maps y to 1/y, so 1/y = a + b*x is linear in the basis
 * values 1 and x that fillBasis writes. The coefficients need no back-transform.
 */
package com.dranetor.threedg.pfj.regression;

import com.dranetor.threedg.chart.ChartException;
import com.dranetor.threedg.chart.Preconditions;

public class ReciprocalCurve
  implements RegressionModel
{
  private static int paramCount = 2;
  
  public ReciprocalCurve() {}
  
  public double evaluate(double x, double[] b) throws ChartException
  {
    Preconditions.check(b.length >= paramCount + 1);
    
    // Only a NaN result is rejected. A zero denominator yields an infinite value, which is
    // returned as is.
    double result = 1.0D / (b[1] + b[2] * x);
    if (Double.isNaN(result)) {
      throw new ChartException();
    }
    return result;
  }
  
  public void fillBasis(double x, double[] basis) throws ChartException {
    Preconditions.check(basis.length >= paramCount + 1);
    
    basis[1] = 1.0D;
    basis[2] = x;
  }
  
  public int getParamCount() {
    return paramCount;
  }
  
  public double transformY(double y) throws ChartException
  {
    // A zero y is rejected because it has no reciprocal; NumericUtil.isNonZero decides what counts
    // as zero.
    Preconditions.check(NumericUtil.isNonZero(y));
    return 1.0D / y;
  }
  
  public double inverseTransform(int i, double b) {
    return b;
  }
  
  public String formatFormula(String[] formattedValues, boolean highToLowOrder) throws ChartException {
    Preconditions.check(formattedValues.length >= paramCount + 1);
    
    String a = formattedValues[1];
    String b = formattedValues[2] + " * x";
    
    if (highToLowOrder)
    {
        return "y = 1 / (" + b + " + " + a + ")";
      
    }
    return "y = 1 / (" + a + " + " + b + ")";
  }
}
