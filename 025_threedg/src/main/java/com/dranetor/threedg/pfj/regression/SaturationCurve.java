/*
 * Models y = x / (b + a*x), with a at index 1 and b at index 2. Taking 1/y gives a + b/x, which is
 * linear in the basis values 1 and 1/x from fillBasis, so the coefficients need no back-transform.
 */
package com.dranetor.threedg.pfj.regression;

import com.dranetor.threedg.chart.ChartException;
import com.dranetor.threedg.chart.Preconditions;

public class SaturationCurve
  implements RegressionModel
{
  private static int paramCount = 2;
  
  public SaturationCurve() {}
  
  public double evaluate(double x, double[] b) throws ChartException {
    Preconditions.check(b.length >= paramCount + 1);
    
    double result = x / (b[2] + b[1] * x);
    if (Double.isNaN(result)) {
      throw new ChartException();
    }
    return result;
  }
  
  public void fillBasis(double x, double[] basis) throws ChartException {
    Preconditions.check(basis.length >= paramCount + 1);
    
    // x must be nonzero because the basis uses 1/x, just as transformY requires a nonzero y.
    Preconditions.check(NumericUtil.isNonZero(x));
    basis[1] = 1.0D;
    basis[2] = (1.0D / x);
  }
  
  public int getParamCount() {
    return paramCount;
  }
  
  public double transformY(double y) throws ChartException
  {
    Preconditions.check(NumericUtil.isNonZero(y));
    return 1.0D / y;
  }
  
  public double inverseTransform(int i, double b) {
    return b;
  }
  
  public String formatFormula(String[] formattedValues, boolean highToLowOrder) throws ChartException {
    Preconditions.check(formattedValues.length >= paramCount + 1);
    
    // Here a holds the index-2 coefficient, so the default order prints the constant term first,
    // as in "y = x / (b2 + b1 * x)".
    String a = formattedValues[2];
    String b = formattedValues[1] + " * x";
    
    if (highToLowOrder)
    {
        return "y = x / (" + b + " + " + a + ")";
      
    }
    return "y = x / (" + a + " + " + b + ")";
  }
}
