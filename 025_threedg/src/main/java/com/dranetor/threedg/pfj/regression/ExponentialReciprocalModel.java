/*
 * Models y as p1 * exp(p2 / x). Taking logs gives ln y = ln p1 + p2/x, which is linear in the
 * basis 1 and 1/x, so fit solves for ln p1 and p2 and inverseTransform turns the first back with
 * exp. evaluate and fillBasis reject any x within NumericUtil.EPSILON of zero.
 */
package com.dranetor.threedg.pfj.regression;

import com.dranetor.threedg.chart.ChartException;
import com.dranetor.threedg.chart.Preconditions;

public class ExponentialReciprocalModel
        implements RegressionModel
{
    private static int paramCount = 2;

    public double evaluate(double x0, double[] parameters)
            throws ChartException
    {
        Preconditions.check(parameters.length >= paramCount + 1);
        Preconditions.check(NumericUtil.isNonZero(x0));

        return parameters[1] * Math.exp(parameters[2] / x0);
    }

    public void fillBasis(double x0, double[] basis)
            throws ChartException
    {
        Preconditions.check(basis.length >= paramCount + 1);
        Preconditions.check(NumericUtil.isNonZero(x0));
        basis[1] = 1.0D;basis[2] = 1.0D / x0;
    }

    public int getParamCount()
    {
        return paramCount;
    }

    public double transformY(double y)
            throws ChartException
    {
        // The log needs a positive y; fit skips any point whose transform throws.
        Preconditions.check(y > 0.0D);
        return Math.log(y);
    }

    public double inverseTransform(int whichParam, double param)
    {
        // Only parameter 1 was fitted as a logarithm, so a fitted 1.0986 comes back as about 3,
        // while parameter 2 passes through unchanged.
        return (whichParam == 1) ? Math.exp(param) : param;
    }

    public String formatFormula(String[] parameterNames, boolean reversed)
            throws ChartException
    {
        Preconditions.check(parameterNames.length >= paramCount + 1);
        String constant = parameterNames[1];
        String reciprocal = new StringBuffer().append(parameterNames[2]).append(" / x").toString();

        // reversed is ignored here: names a and b always give y = a * exp(b / x).
        return new StringBuffer().append("y = ").append(constant).append(" * exp(").append(reciprocal).append(")").toString();
    }
}
