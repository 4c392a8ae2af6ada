/*
 * Stores the four coefficients of a cubic, given lowest power first, and evaluates the polynomial
 * at a given x.
 */
package com.dranetor.threedg.chart;

public class CubicPolynomial {
    float constant;
    float linear;
    float quadratic;
    float cubic;

    public CubicPolynomial(final float constant, final float linear, final float quadratic, final float cubic) {
        this.constant = constant;
        this.linear = linear;
        this.quadratic = quadratic;
        this.cubic = cubic;
    }

    public float evaluate(final float x) {
        // Uses Horner form, so no powers are computed: with coefficients 1, 2, 3, 4 and x = 2,
        // ((4*2+3)*2+2)*2+1 = 49.
        return ((this.cubic * x + this.quadratic) * x + this.linear) * x + this.constant;
    }
}
