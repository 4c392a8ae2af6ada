/*
 * Models y = a * x^b. transformY gives ln y and fillBasis gives basis values 1 and ln x, so ln y =
 * ln a + b * ln x is linear in them. inverseTransform applies exp only to the coefficient at index
 * 1, because index 2 is already the exponent b.
 */
package com.dranetor.threedg.pfj.regression;

import com.dranetor.threedg.chart.ChartException;
import com.dranetor.threedg.chart.Preconditions;

public class PowerCurve
  implements RegressionModel
{
  private static int paramCount = 2;
  
  public PowerCurve() {}
  
  public double evaluate(double x, double[] b) throws ChartException
  {
    Preconditions.check(b.length >= paramCount + 1);
    return b[1] * Math.pow(x, b[2]);
  }
  
  public void fillBasis(double x, double[] basis) throws ChartException
  {
    Preconditions.check(basis.length >= paramCount + 1);
    // x must be positive because the basis uses ln x; transformY holds y to the same rule.
    Preconditions.check(x > 0.0D);
    basis[1] = 1.0D;
    basis[2] = Math.log(x);
  }
  
  public int getParamCount()
  {
    return paramCount;
  }
  
  public double transformY(double y) throws ChartException
  {
    Preconditions.check(y > 0.0D);
    return Math.log(y);
  }
  
  public double inverseTransform(int i, double b) {
    double result = b;
    if (i == 1)
      result = Math.exp(b);
    return result;
  }
  
  public String formatFormula(String[] formattedValue, boolean includeX) throws ChartException {
    Preconditions.check(formattedValue.length >= paramCount + 1);
    String a = formattedValue[1];
    String b = "x^" + formattedValue[2];
    return "y = " + a + " * " + b;
  }
}
