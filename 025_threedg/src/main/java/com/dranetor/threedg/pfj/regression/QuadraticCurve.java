/*
 * Second-degree model y = a + b*x + c*x^2, with coefficients at indices 1 to 3 and no transform of
 * y or of the coefficients. Its basis matches PolynomialCurve of degree 2, but its formula text
 * starts with "y = ".
 */
package com.dranetor.threedg.pfj.regression;

import com.dranetor.threedg.chart.ChartException;
import com.dranetor.threedg.chart.Preconditions;

public class QuadraticCurve
  implements RegressionModel
{
  private static int paramCount = 3;
  
  public QuadraticCurve() {}
  
  public double evaluate(double x, double[] b)
    throws ChartException
  {
    Preconditions.check(b.length >= paramCount + 1);
    return b[1] + b[2] * x + b[3] * x * x;
  }
  
  public void fillBasis(double x, double[] basis) throws ChartException {
    Preconditions.check(basis.length >= paramCount + 1);
    basis[1] = 1.0D;
    basis[2] = x;
    basis[3] = (x * x);
  }
  
  public int getParamCount() {
    return paramCount;
  }
  
  public double transformY(double y)
  {
    return y;
  }
  
  public double inverseTransform(int i, double b)
  {
    return b;
  }
  
  public String formatFormula(String[] formattedValues, boolean highToLowOrder) throws ChartException {
    Preconditions.check(formattedValues.length >= paramCount + 1);
    
    String a = formattedValues[1];
    String b = formattedValues[2] + " * x";
    String c = formattedValues[3] + " * x^2";
    // highToLowOrder puts the x^2 term first, as in "y = c * x^2 + b * x + a", with the formatted
    // strings in place of a, b and c.
    if (highToLowOrder)
    {
      return "y = " + c + " + " + b + " + " + a;
    }
     
      return "y = " + a + " + " + b + " + " + c;
    
  }
}
