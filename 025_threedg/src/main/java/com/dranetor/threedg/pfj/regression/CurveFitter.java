/*
 * Fits a RegressionModel to sample points by linear least squares. fit keeps the points whose
 * basis and transformed y can be computed, and builds a weighted design matrix from the model's
 * basis functions. It factors that matrix with svdDecompose, zeroes tiny singular values and
 * solves with svdSolve. It then sums the squared residuals in transformed space and maps each
 * parameter back with the model's inverseTransform. All arrays are indexed from 1, so each is one
 * longer than its count, and svdDecompose must run first because it overwrites u with the left
 * factor that svdSolve reads.
 */
package com.dranetor.threedg.pfj.regression;

import com.dranetor.threedg.chart.ChartException;
import com.dranetor.threedg.chart.Preconditions;

public final class CurveFitter
{
    /**
     * Has the same value as the relative cut-off that fit writes as a literal when zeroing small
     * singular values; nothing in this class reads the field.
     */
    public static final double TOLERANCE = 1.0E-005D;

    // Solves u * diag(w) * v^T * x = b, skipping zero singular values.
    private static void svdSolve(double[][] u, double[] w, double[][] v, int m, int n, double[] b, double[] x)
    {
        // u is m by n and v is n by n, and each is padded by one row and one column for the unused
        // index 0, as are b, w and x.
        Preconditions.check(u.length == m + 1);
        Preconditions.check(u[0].length == n + 1);
        Preconditions.check(w.length == n + 1);
        Preconditions.check(v.length == n + 1);
        Preconditions.check(v[0].length == n + 1);
        Preconditions.check(b.length == m + 1);
        Preconditions.check(x.length == n + 1);
        // Computes x = V * diag(1/w) * U^T * b in two passes: tmp[j] is column j of U dotted with
        // b and divided by w[j], then x is V times tmp. A zero w[j] leaves tmp[j] at 0, so that
        // direction adds nothing. Example with U and V the 2 by 2 identity, w = {2, 0} and b = {4,
        // 5}: tmp = {2, 0}, so x = {2, 0}.
        double[] tmp = new double[n + 1];
        for (int j = 1; j <= n; j++)
        {
            double s = 0.0D;
            if (w[j] != 0.0D)
            {
                for (int i = 1; i <= m; i++)
                    s += u[i][j] * b[i];

                s /= w[j];
            }
            tmp[j] = s;
        }

        for (int j = 1; j <= n; j++)
        {
            double s = 0.0D;
            for (int jj = 1; jj <= n; jj++)
                s += v[j][jj] * tmp[jj];

            x[j] = s;
        }
    }

    // Singular value decomposition u = U * diag(w) * v^T; u is replaced by U.
    private static void svdDecompose(double[][] u, int m, int n, double[] w, double[][] v)
            throws ChartException
    {
        // These scratch scalars are shared across the phases; g and l carry values from the
        // reduction loop into the right-hand accumulation, whose first pass (i = n) resets them
        // before reading them.
        int l = 0;
        int nm = 0;
        double c = 0.0D;
        double f = 0.0D;
        double h = 0.0D;
        double anorm = 0.0D;
        double g = 0.0D;
        double scale = 0.0D;
        Preconditions.check(u.length == m + 1);
        Preconditions.check(u[0].length == n + 1);
        Preconditions.check(w.length == n + 1);
        Preconditions.check(v.length == n + 1);
        Preconditions.check(v[0].length == n + 1);
        // With no columns there is nothing to factor, and w and v are left untouched.
        if (n < 1)
        {
            return;
        }
        // rv1 holds the superdiagonal: rv1[i] links w[i-1] and w[i]. rv1[1] is set to zero because
        // scale and g start at zero.
        double[] rv1 = new double[n + 1];
        // Householder reduction to bidiagonal form
        for (int i = 1; i <= n; i++)
        {
            l = i + 1;
            rv1[i] = scale * g;
            g = 0.0D;
            double s = 0.0D;
            scale = 0.0D;
            if (i <= m)
            {
                // Column step: a Householder reflection built from column i, from the diagonal
                // down, zeroes the entries below the diagonal. The column is divided by its sum of
                // absolute values first so the squares neither overflow nor underflow, and it is
                // multiplied back afterwards.
                for (int k = i; k <= m; k++)
                    scale += Math.abs(u[k][i]);

                if (scale != 0.0D)
                {
                    for (int k = i; k <= m; k++)
                    {
                        u[k][i] /= scale;
                        s += u[k][i] * u[k][i];
                    }
                    f = u[i][i];
                    g = Math.sqrt(s);
                    // g takes the sign opposite to f, so f - g adds magnitudes instead of
                    // cancelling.
                    if (f >= 0.0D)
                        g *= -1.0D;
                    h = f * g - s;
                    u[i][i] = f - g;
                    if (i != n)
                    {
                        for (int j = l; j <= n; j++)
                        {
                            s = 0.0D;
                            for (int ii = i; ii <= m; ii++)
                                s += u[ii][i] * u[ii][j];

                            f = s / h;
                            for (int ii = i; ii <= m; ii++)
                                u[ii][j] += f * u[ii][i];

                        }
                    }
                    for (int k = i; k <= m; k++)
                        u[k][i] *= scale;

                }
            }
            // The diagonal entry becomes the column norm found above, with the sign chosen for g.
            w[i] = scale * g;
            g = 0.0D;
            s = 0.0D;
            scale = 0.0D;
            // Row step: the same kind of reflection acts on row i right of the diagonal. rv1
            // briefly stores the scaled reflection vector so it can be applied to the rows below,
            // and then it holds the superdiagonal again.
            if (i <= m && i != n)
            {
                for (int k = l; k <= n; k++)
                    scale += Math.abs(u[i][k]);

                if (scale != 0.0D)
                {
                    for (int k = l; k <= n; k++)
                    {
                        u[i][k] /= scale;
                        s += u[i][k] * u[i][k];
                    }
                    f = u[i][l];
                    g = Math.sqrt(s);
                    if (f >= 0.0D)
                        g *= -1.0D;
                    h = f * g - s;
                    u[i][l] = f - g;
                    for (int k = l; k <= n; k++)
                        rv1[k] = u[i][k] / h;

                    if (i != m)
                    {
                        for (int j = l; j <= m; j++)
                        {
                            s = 0.0D;
                            for (int k = l; k <= n; k++)
                                s += u[j][k] * u[i][k];

                            for (int k = l; k <= n; k++)
                                u[j][k] += s * rv1[k];

                        }
                    }
                    for (int k = l; k <= n; k++)
                        u[i][k] *= scale;

                }
            }
            // anorm keeps the largest |w[i]| + |rv1[i]|. This is the scale used by every
            // negligibility test in the diagonalization.
            anorm = Math.max(anorm, Math.abs(w[i]) + Math.abs(rv1[i]));
        }
        // Accumulation of right-hand transformations
        for (int i = n; i >= 1; i--)
        {
            if (i < n)
            {
                if (g != 0.0D)
                {
                    for (int j = l; j <= n; j++)
                        v[j][i] = u[i][j] / u[i][l] / g;

                    for (int j = l; j <= n; j++)
                    {
                        double s = 0.0D;
                        for (int k = l; k <= n; k++)
                            s += u[i][k] * v[k][j];

                        for (int k = l; k <= n; k++)
                            v[k][j] += s * v[k][i];

                    }
                }
                for (int j = l; j <= n; j++)
                {
                    v[i][j] = v[j][i] = 0.0D;
                }
            }
            v[i][i] = 1.0D;
            g = rv1[i];
            l = i;
        }
        // Accumulation of left-hand transformations
        for (int i = n; i >= 1; i--)
        {
            l = i + 1;
            g = w[i];
            if (i < n)
            {
                for (int j = l; j <= n; j++)
                    u[i][j] = 0.0D;

            }
            if (g != 0.0D)
            {
                g = 1.0D / g;
                if (i != n)
                {
                    for (int j = l; j <= n; j++)
                    {
                        double s = 0.0D;
                        for (int k = l; k <= m; k++)
                            s += u[k][i] * u[k][j];

                        f = s / u[i][i] * g;
                        for (int k = i; k <= m; k++)
                            u[k][j] += f * u[k][i];

                    }
                }
                for (int j = i; j <= m; j++)
                    u[j][i] *= g;

            } else
            {
                for (int j = i; j <= m; j++)
                    u[j][i] = 0.0D;

            }
            u[i][i] += 1.0D;
        }
        // Diagonalization of the bidiagonal form
        for (int k = n; k >= 1; k--)
            for (int its = 1; its <= 30; its++)
            {
                // For each k from the bottom up, runs up to 30 implicit shifted QR sweeps until
                // the superdiagonal entry above w[k] is negligible. flag stays true only when the
                // scan stops on a negligible w[nm] rather than a negligible rv1[l].
                boolean flag = true;
                for (l = k; l >= 1; l--)
                {
                    nm = l - 1;
                    // A value counts as negligible when adding it to anorm leaves anorm unchanged
                    // in double precision. Because rv1[1] is zero, the scan stops at l = 1 and
                    // w[0] is never read.
                    if (Math.abs(rv1[l]) + anorm == anorm)
                    {
                        flag = false;
                        break;
                    }
                    if (Math.abs(w[nm]) + anorm == anorm)
                        break;

                }
                if (flag)
                {
                    // w[nm] is negligible, so rotations on U columns nm and i chase rv1[l] out,
                    // which splits off the block from l to k.
                    c = 0.0D;
                    double s = 1.0D;
                    for (int i = l; i <= k; i++)
                    {
                        f = s * rv1[i];
                        rv1[i] = c * rv1[i];
                        if (Math.abs(f) + anorm == anorm)
                            break;

                        g = w[i];
                        h = NumericUtil.hypot(f, g);
                        w[i] = h;
                        h = 1.0D / h;
                        c = g * h;
                        s = -f * h;
                        for (int j = 1; j <= m; j++)
                        {
                            double y = u[j][nm];
                            double z = u[j][i];
                            u[j][nm] = y * c + z * s;
                            u[j][i] = z * c - y * s;

                        }
                    }
                }

                double z = w[k];
                if (l == k)
                {
                    // Converged: make the singular value non-negative
                    if (z < 0.0D)
                    {
                        w[k] = -z;
                        for (int j = 1; j <= n; j++)
                            v[j][k] = -v[j][k];

                    }
                    break;
                }

                // A singular value still not isolated after 30 sweeps ends the factorization with
                // a ChartException, which fit passes on to its caller.
                if (its == 30)
                    throw new ChartException("SVD did not converge");

                double x = w[l];
                nm = k - 1;
                double y = w[nm];
                g = rv1[nm];
                h = rv1[k];
                // The shift comes from the trailing 2 by 2 block at rows and columns k-1 and k;
                // the hypot call keeps the square of f from overflowing.
                f = ((y - z) * (y + z) + (g - h) * (g + h)) / (2.0D * h * y);
                g = NumericUtil.hypot(f, 1.0D);
                f = ((x - z) * (x + z) + h * (y / (f + ((f >= 0.0D) ? g : -g)) - h)) / x;
                c = 1.0D;
                double s = 1.0D;
                // One sweep chases the bulge from l down to k with paired Givens rotations: the
                // first rotation updates V columns j and i, the second updates U columns j and i.
                for (int j = l; j <= nm; j++)
                {
                    int i = j + 1;
                    g = rv1[i];
                    y = w[i];
                    h = s * g;
                    g = c * g;
                    z = NumericUtil.hypot(f, h);
                    rv1[j] = z;
                    c = f / z;
                    s = h / z;
                    f = x * c + g * s;
                    g = g * c - x * s;
                    h = y * s;
                    y *= c;
                    for (int jj = 1; jj <= n; jj++)
                    {
                        x = v[jj][j];
                        z = v[jj][i];
                        v[jj][j] = x * c + z * s;
                        v[jj][i] = z * c - x * s;
                    }
                    z = NumericUtil.hypot(f, h);
                    w[j] = z;
                    // If the rotation norm is zero, c and s keep their previous values rather than
                    // dividing by zero.
                    if (z != 0.0D)
                    {
                        z = 1.0D / z;
                        c = f * z;
                        s = h * z;
                    }
                    f = c * g + s * y;
                    x = c * y - s * g;
                    for (int jj = 1; jj <= m; jj++)
                    {
                        y = u[jj][j];
                        z = u[jj][i];
                        u[jj][j] = y * c + z * s;
                        u[jj][i] = z * c - y * s;
                    }

                }
                // After the sweep the top superdiagonal entry is zero, the bottom one takes the
                // leftover f, and w[k] takes the new diagonal.
                rv1[l] = 0.0D;
                rv1[k] = f;
                w[k] = x;
            }
    }


    // Least-squares fit of the model to the points the model accepts; sumsq[0] receives the residual sum of squares.
    public static void fit(RegressionModel model, double[] x, double[] y, double[] weights, int nInput, double[] parameters, double[] sumsq)
            throws ChartException
    {
        // nParam fixes the column count of the design matrix, and parameters must be exactly
        // nParam + 1 long.
        int nParam = model.getParamCount();
        Preconditions.check(nParam > 0);
        Preconditions.check(x.length >= nInput + 1);
        Preconditions.check(y.length >= nInput + 1);
        if (weights != null)
            Preconditions.check(weights.length >= nInput + 1);
        Preconditions.check(parameters.length == nParam + 1);
        double[] basis = new double[nParam + 1];
        // Compaction pass: the throwaway arrays keep, in input order, the x, the transformed y and
        // the original index of each point that survives.
        double[] throwaway_x = new double[nInput + 1];
        double[] throwaway_y = new double[nInput + 1];
        int[] throwaway_i = new int[nInput + 1];
        int nValid = 0;
        for (int i = 1; i <= nInput; i++)
        {
            // A point is skipped without any report when fillBasis or transformY throws, or when
            // the transformed y is NaN; the bare throw sends the NaN case into the same catch.
            try
            {
                model.fillBasis(x[i], basis);
                double testY = model.transformY(y[i]);
                if (Double.isNaN(testY))
                    throw new Exception();

                throwaway_x[++nValid] = x[i];
                throwaway_y[nValid] = testY;
                throwaway_i[nValid] = i;

            } catch (Exception ex)
            {
            }
        }
        // The fit needs at least as many kept points as parameters, so u has no fewer rows than
        // columns. A three-parameter model proceeds with three kept points and throws with two.
        if (nValid < nParam)
            throw new ChartException(new StringBuffer().append("Too few valid data points = ").append(nValid).toString());
        double[] x2 = new double[nValid + 1];
        double[] y2 = new double[nValid + 1];
        for (int i = 1; i <= nValid; i++)
        {
            x2[i] = throwaway_x[i];
            y2[i] = throwaway_y[i];
        }
        double[] b = new double[nValid + 1];

        double[][] u = new double[nValid + 1][nParam + 1];
        double[][] v = new double[nParam + 1][nParam + 1];
        double[] w = new double[nParam + 1];
        for (int i = 1; i <= nValid; i++)
        {
            model.fillBasis(x2[i], basis);
            // The weight is read by the index of the original point, not by the compacted index i.
            // Both match only when no point was dropped.
            double weight = (weights == null) ? 1.0D : (1.0D / weights[throwaway_i[i]]);
            // Each row of u is the basis at x divided by that point's weight, and b gets the same
            // scaling, so a larger weight entry lowers that point's influence.
            for (int j = 1; j <= nParam; j++)
                u[i][j] = basis[j] * weight;

            b[i] = y2[i] * weight;
        }

        // u becomes the left factor here, while b stays separate because svdSolve needs it
        // unchanged.
        svdDecompose(u, nValid, nParam, w, v);
        double wmax = 0.0D;
        for (int i = 1; i <= nParam; i++)
            if (w[i] > wmax)
                wmax = w[i];

        // Singular values below 1e-5 of the largest are set to zero, so nearly dependent basis
        // columns cannot blow up the solution. With wmax = 200 the cut-off is 0.002.
        double wthreshold = 1.0E-005D * wmax;
        for (int i = 1; i <= nParam; i++)
            if (w[i] < wthreshold)
                w[i] = 0.0D;

        // parameters receives the fit in transformed space, the same space as y2.
        svdSolve(u, w, v, nValid, nParam, b, parameters);
        sumsq[0] = 0.0D;
        // Residuals are taken against the transformed y2 and divided by the same weight as the
        // rows, before the parameters are mapped back. For LinearModel with points (1,2), (2,4)
        // and (3,6) the fit gives 0 and 2 and sumsq[0] = 0.
        for (int i = 1; i <= nValid; i++)
        {
            model.fillBasis(x2[i], basis);
            double test = 0.0D;
            for (int j = 1; j <= nParam; j++)
                test += parameters[j] * basis[j];

            test = y2[i] - test;
            if (weights != null)
                test /= weights[throwaway_i[i]];
            sumsq[0] += test * test;
        }

        // Maps each fitted value back to the model's own parameter. For ExponentialReciprocalModel
        // on y = 3*exp(2/x), the log-space fit gives ln 3 and 2, and this step returns 3 and 2.
        for (int i = 1; i <= nParam; i++)
            parameters[i] = model.inverseTransform(i, parameters[i]);

    }
}
