/*
 * Straight-line model y = p1 + p2*x with basis 1 and x. Neither y nor the parameters are
 * transformed, so fit's least-squares values are returned as they are, and formatFormula prints
 * the line from names the caller supplies.
 */
package com.dranetor.threedg.pfj.regression;

import com.dranetor.threedg.chart.Preconditions;
import com.dranetor.threedg.chart.ChartException;

public class LinearModel
        implements RegressionModel
{
    /**
     * This static field is shared by all instances; arrays are checked against paramCount + 1
     * because index 0 is unused.
     */
    private static int paramCount = 2;

    public double evaluate(double x0, double[] parameters)
            throws ChartException
    {
        Preconditions.check(parameters.length >= paramCount + 1);

        return parameters[1] + parameters[2] * x0;
    }

    public void fillBasis(double x0, double[] basis)
            throws ChartException
    {
        Preconditions.check(basis.length >= paramCount + 1);basis[1] = 1.0D;basis[2] = x0;
    }

    public int getParamCount()
    {
        return paramCount;
    }

    public double transformY(double y)
    {
        return y;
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
        String polynomial = new StringBuffer().append(parameterNames[2]).append(" * x").toString();

        String formula;
        // With names a and b, reversed gives y = b * x + a; otherwise the result is y = a + b * x.
        if (reversed)
        {
            formula = new StringBuffer().append("y = ").append(polynomial).append(" + ").append(constant).toString();
        } else
        {
            formula = new StringBuffer().append("y = ").append(constant).append(" + ").append(polynomial).toString();
        }
        return formula;
    }
}
