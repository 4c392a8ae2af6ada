/*
 * Polynomial model of degree 1 to 10, with degree + 1 coefficients stored from index 1; index i
 * holds the coefficient of x^(i-1). Neither y nor the coefficients are transformed, so the powers
 * of x that fillBasis writes make up the whole model.
 */
package com.dranetor.threedg.pfj.regression;

import com.dranetor.threedg.chart.ChartException;
import com.dranetor.threedg.chart.Preconditions;

public class PolynomialCurve
  implements RegressionModel
{
  private int degree;
  private static final int MAX_DEGREE = 10;
  
  public PolynomialCurve(int degree)
    throws ChartException
  {
    Preconditions.check((degree >= 1) && (degree <= 10));
    
    this.degree = degree;
  }
  
  public double evaluate(double x, double[] b)
    throws ChartException
  {
    Preconditions.check(b.length >= degree + 1 + 1);
    
    // For degree 2 with b = {_, 1, 2, 3} at x = 2, this gives 1 + 2*2 + 3*4 = 17.
    double result = b[1];
    for (int i = 1; i <= degree; i++)
    {
      result += b[(i + 1)] * Math.pow(x, i);
    }
    return result;
  }
  
  public void fillBasis(double x, double[] basis) throws ChartException
  {
    Preconditions.check(basis.length >= degree + 1 + 1);
    
    // Writes 1, x, x^2 and so on into basis[1..degree+1], each value made by one more
    // multiplication by x.
    double pow = 1.0D;
    for (int i = 1; i <= degree + 1; i++)
    {
      basis[i] = pow;
      pow *= x;
    }
  }
  
  public int getParamCount() {
    return degree + 1;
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
    Preconditions.check(formattedValues.length >= degree + 1 + 1);
    
    String equation = "";
    if (highToLowOrder)
    {
      // With highToLowOrder, each higher term is prepended; degree 2 gives "c2 * x^2 + c1 * x +
      // c0" with the formatted strings in place. Unlike the other models here, the result has no
      // "y = " prefix.
      equation = formattedValues[2] + " * x" + " + " + formattedValues[1];
      for (int i = 3; i <= degree + 1; i++)
      {
        equation = formattedValues[i] + " * x^" + (i - 1) + " + " + equation;
      }
    }
    else {
      equation = formattedValues[1] + " + " + formattedValues[2] + " * x";
      for (int i = 3; i <= degree + 1; i++)
      {

        equation = equation + " + " + formattedValues[i] + " * x^" + (i - 1);
      }
    }
    return equation;
  }
}
