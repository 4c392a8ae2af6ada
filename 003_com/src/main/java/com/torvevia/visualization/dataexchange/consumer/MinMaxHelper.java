/*
 * Reduces double arrays to a minimum, maximum or smallest positive value through MinMax
 * strategies, available only as the three shared constants since their constructors are private.
 * init gives each strategy's starting value and computeMinMax folds an array from it, skipping
 * 1.7E308 and NaN.
 */
package com.torvevia.visualization.dataexchange.consumer;

public final class MinMaxHelper {

    public interface MinMax {
        double get(double a, double b);
    }

    public static final class GetMin implements MinMax {
        private GetMin(){}
        public double get(double a, double b) {
            return Math.min(a, b);
        }
    }
 
    public static final class GetMax implements MinMax {
        private GetMax(){}
        public double get(double a, double b) {
            return Math.max(a, b);
        }
    }
 
    public static final class GetMinNotZero implements MinMax {
        private GetMinNotZero(){}
        public double get(double a, double b) {
            // A nonpositive or Double.MAX_VALUE operand is dropped in favour of the other; if both
            // qualify, b is returned.
            if (a <= 0 || a == Double.MAX_VALUE) {
                return b;
            } else if (b <= 0 || b == Double.MAX_VALUE) {
                return a;
            }
            return Math.min(a, b);
        }
    }

    /** internal constants */
    public static final GetMin GET_MIN = new GetMin();
    public static final GetMax GET_MAX = new GetMax();
    public static final GetMinNotZero GET_MIN_NOT_ZERO = new GetMinNotZero();

    /** A non instantiable class */
    private MinMaxHelper() {
        super();
    }   

    /**
     * GET_MIN starts at Double.MAX_VALUE, GET_MAX at -Double.MAX_VALUE, and GET_MIN_NOT_ZERO at
     * -Double.MAX_VALUE, which the first value then replaces.
     */
    public static double init(MinMax f) {
    	//opposite of the maximum value that supported by the computer.
        return -f.get(-Double.MAX_VALUE, Double.MAX_VALUE);
    }

    public static double computeMinMax(double initValue, double[] values, MinMax f) {
        // An empty array returns initValue unchanged.
        double res = initValue;
        for (int j = 0; j < values.length; j++) {
            if (values[j] != 1.7E308 && !Double.isNaN(values[j]) ) {
                res = f.get(res, values[j]);
            }
        }
        return res;
    }

    public static double computeMinMax(double[] values, MinMax f) {
        return computeMinMax(init(f), values, f);
    }

    public static double getMin(double[] values) {
        return computeMinMax(values, GET_MIN);
    }

    public static double getMinNotZero(double[] values) {
        return computeMinMax(values, GET_MIN_NOT_ZERO);
    }

    public static double getMax(double[] values) {
        return computeMinMax(values, GET_MAX);
    }

}
