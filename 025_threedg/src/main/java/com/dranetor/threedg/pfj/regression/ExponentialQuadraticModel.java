/*
 * Models y as exp(p1 + p2*x + p3*x^2). fit works on ln y, which is linear in the basis 1, x, x^2,
 * so the fitted values are already the coefficients of the exponent and inverseTransform returns
 * them unchanged. evaluate applies the same formula at a new x, and formatFormula prints it from
 * names the caller supplies, with index 0 unused.
 */
package com.dranetor.threedg.pfj.regression;

import com.dranetor.threedg.chart.ChartException;
import com.dranetor.threedg.chart.Preconditions;

public class ExponentialQuadraticModel
        implements RegressionModel
{
    /**
     * This static field is shared by all instances; arrays are checked against paramCount + 1
     * because index 0 is unused.
     */
    private static int paramCount = 3;

    public double evaluate(double x0, double[] parameters)
            throws ChartException
    {
        Preconditions.check(parameters.length >= paramCount + 1);

        return Math.exp(parameters[1] + parameters[2] * x0 + parameters[3] * x0 * x0);
    }

    public void fillBasis(double x0, double[] basis)
            throws ChartException
    {
        Preconditions.check(basis.length >= paramCount + 1);basis[1] = 1.0D;basis[2] = x0;basis[3] = x0 * x0;
    }

    public int getParamCount()
    {
        return paramCount;
    }

    public double transformY(double y)
            throws ChartException
    {
        // A zero or negative y has no logarithm and fails this check; fit skips any point whose
        // transform throws.
        Preconditions.check(y > 0.0D);
        return Math.log(y);
    }

    public double inverseTransform(int whichParam, double param)
    {
        return param;
    }

    public String formatFormula(String[] parameterNames, boolean reversed)
            throws ChartException
    {
        Preconditions.check(parameterNames.length >= paramCount + 1);
        String constant = parameterNames[1];
        String linear = new StringBuffer().append(parameterNames[2]).append(" * x").toString();
        String quadratic = new StringBuffer().append(parameterNames[3]).append(" * x^2").toString();

        String formula;
        // reversed puts the highest power first: names a, b and c give y = exp(c * x^2 + b * x +
        // a) instead of y = exp(a + b * x + c * x^2).
        if (reversed)
        {
            formula = new StringBuffer().append("y = exp(").append(quadratic).append(" + ").append(linear).append(" + ").append(constant)
                    .append(")").toString();
        } else
        {
            formula = new StringBuffer().append("y = exp(").append(constant).append(" + ").append(linear).append(" + ").append(quadratic)
                    .append(")").toString();
        }
        return formula;
    }
}
