/*
 * Models y = a * b^x. transformY maps y to ln y and fillBasis gives basis values 1 and x, so ln y
 * = ln a + x * ln b is linear in them. inverseTransform applies exp to each coefficient to recover
 * a and b. Coefficients sit at indices 1 and 2.
 */
package com.dranetor.threedg.pfj.regression;

import com.dranetor.threedg.chart.ChartException;
import com.dranetor.threedg.chart.Preconditions;

public class ExponentialCurve
  implements RegressionModel
{
  private static int paramCount = 2;
  
  public ExponentialCurve() {}
  
  public double evaluate(double x, double[] b) throws ChartException {
    Preconditions.check(b.length >= paramCount + 1);
    return b[1] * Math.pow(b[2], x);
  }
  
  public void fillBasis(double x, double[] basis) throws ChartException
  {
    Preconditions.check(basis.length >= paramCount + 1);
    basis[1] = 1.0D;
    basis[2] = x;
  }
  
  public int getParamCount() {
    return paramCount;
  }
  
  public double transformY(double y) throws ChartException {
    // A y of zero or below fails here, because its logarithm is undefined.
    Preconditions.check(y > 0.0D);
    return Math.log(y);
  }
  
  public double inverseTransform(int i, double b) {
    return Math.exp(b);
  }
  
  public String formatFormula(String[] formattedValue, boolean includeX) throws ChartException {
    Preconditions.check(formattedValue.length >= paramCount + 1);
    
    String a = formattedValue[1];
    String b = formattedValue[2] + "^" + "x";
    return "y = " + a + " * " + b;
  }
}
