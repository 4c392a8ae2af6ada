package com.dranetor.threedg.pfj.regression;

/**
 * A regression model that is linear in its parameters once y has been
 * transformed. Parameter and basis arrays are indexed from 1.
 */
public interface RegressionModel
{
    public static final int modelType = 1;

    /**
     * Returns y on the original scale for x0, using parameters already passed through
     * inverseTransform.
     */
    public double evaluate(double x0, double[] parameters);

    /**
     * Writes the basis functions at x0 into basis[1..getParamCount()]; a thrown exception marks x0
     * as unusable.
     */
    public void fillBasis(double x0, double[] basis);

    public int getParamCount();

    public double transformY(double y);

    /**
     * Maps a fitted coefficient back from the transformed scale; whichParam counts from 1.
     */
    public double inverseTransform(int whichParam, double value);

    public String formatFormula(String[] parameterNames, boolean reversed);
}
