/*
 * Defines a closed set of summary operations as a type-safe enumeration, with one shared instance
 * for each int code from 0 to 18. The private constructor means only the static instances exist,
 * so instances returned by from_int and from_string can be compared by identity. from_int and
 * from_string map codes and text names to those instances, and toString and value map them back.
 * from_string also accepts several alias spellings, but toString always writes the canonical name,
 * so text read from an alias comes back in the canonical form.
 */
package com.jalrolor.sdk.occa.report.data;

/**
 * Enumeration of the mathematical summary operations on field values
 */
public final class SummaryOperation {
    /**
     * Codes stored by each instance and matched in from_int and toString; changing a code changes
     * which int maps to which operation.
     */
    public static final int _sum = 0;
    public static final int _average = 1;
    public static final int _variance = 2;
    public static final int _standardDeviation = 3;
    public static final int _maximum = 4;
    public static final int _minimum = 5;
    public static final int _count = 6;
    public static final int _popVariance = 7;
    public static final int _popStandardDeviation = 8;
    public static final int _distinctCount = 9;
    public static final int _correlation = 10;
    public static final int _covariance = 11;
    public static final int _weightedAvg = 12;
    public static final int _median = 13;
    public static final int _percentile = 14;
    public static final int _nthLargest = 15;
    public static final int _nthSmallest = 16;
    public static final int _mode = 17;
    public static final int _nthMostFrequent = 18;

    /**
     * Each instance is built once when the class is loaded. Callers share these objects, so the
     * same operation is always represented by the same reference.
     */
    public static final SummaryOperation sum = new SummaryOperation(_sum);
    public static final SummaryOperation average = new SummaryOperation(_average);
    public static final SummaryOperation variance = new SummaryOperation(_variance);
    public static final SummaryOperation standardDeviation = new SummaryOperation(_standardDeviation);
    public static final SummaryOperation maximum = new SummaryOperation(_maximum);
    public static final SummaryOperation minimum = new SummaryOperation(_minimum);
    public static final SummaryOperation count = new SummaryOperation(_count);
    public static final SummaryOperation popVariance = new SummaryOperation(_popVariance);
    public static final SummaryOperation popStandardDeviation = new SummaryOperation(_popStandardDeviation);
    public static final SummaryOperation distinctCount = new SummaryOperation(_distinctCount);
    public static final SummaryOperation correlation = new SummaryOperation(_correlation);
    public static final SummaryOperation covariance = new SummaryOperation(_covariance);
    public static final SummaryOperation weightedAvg = new SummaryOperation(_weightedAvg);
    public static final SummaryOperation median = new SummaryOperation(_median);
    public static final SummaryOperation percentile = new SummaryOperation(_percentile);
    public static final SummaryOperation nthLargest = new SummaryOperation(_nthLargest);
    public static final SummaryOperation nthSmallest = new SummaryOperation(_nthSmallest);
    public static final SummaryOperation mode = new SummaryOperation(_mode);
    public static final SummaryOperation nthMostFrequent = new SummaryOperation(_nthMostFrequent);

    /**
     * Convert an int to a SummaryOperation
     * @param value int to be converted
     * @return SummaryOperation corresponding to the int
     */
    public static final SummaryOperation from_int(int value) {
        // Each code from 0 to 18 returns its shared instance, for example 3 returns
        // standardDeviation.
        switch (value) {
            case _sum:
                return sum;
            case _average:
                return average;
            case _variance:
                return variance;
            case _standardDeviation:
                return standardDeviation;
            case _maximum:
                return maximum;
            case _minimum:
                return minimum;
            case _count:
                return count;
            case _popVariance:
                return popVariance;
            case _popStandardDeviation:
                return popStandardDeviation;
            case _distinctCount:
                return distinctCount;
            case _correlation:
                return correlation;
            case _covariance:
                return covariance;
            case _weightedAvg:
                return weightedAvg;
            case _median:
                return median;
            case _percentile:
                return percentile;
            case _nthLargest:
                return nthLargest;
            case _nthSmallest:
                return nthSmallest;
            case _mode:
                return mode;
            case _nthMostFrequent:
                return nthMostFrequent;
        }
        // Any other int, negative or above 18, ends here and throws IndexOutOfBoundsException.
        throw new IndexOutOfBoundsException();
    }

    /**
     * Convert an String to a SummaryOperation
     * @param value String to be converted
     * @return SummaryOperation corresponding to the String
     */
    public static final SummaryOperation from_string(String value) {
        // Matching is exact and case-sensitive, so "sum" is rejected. A null argument throws
        // NullPointerException from equals. "StdDev", "PopulationVariance" and "PopulationStdDev"
        // are aliases for the canonical names. For example, from_string("StdDev").toString()
        // returns "StandardDeviation". Unknown text throws IndexOutOfBoundsException, as from_int
        // does.
        if (value.equals("Sum"))
            return sum;
        else if (value.equals("Average"))
            return average;
        else if (value.equals("Variance"))
            return variance;
        else if (value.equals("StandardDeviation") || value.equals("StdDev"))
            return standardDeviation;
        else if (value.equals("Maximum"))
            return maximum;
        else if (value.equals("Minimum"))
            return minimum;
        else if (value.equals("Count"))
            return count;
        else if (value.equals("PopVariance") || value.equals("PopulationVariance"))
            return popVariance;
        else if (value.equals("PopStandardDeviation") || value.equals("PopulationStdDev"))
            return popStandardDeviation;
        else if (value.equals("DistinctCount"))
            return distinctCount;
        else if (value.equals("Correlation"))
            return correlation;
        else if (value.equals("Covariance"))
            return covariance;
        else if (value.equals("WeightedAverage"))
            return weightedAvg;
        else if (value.equals("Median"))
            return median;
        else if (value.equals("PthPercentile"))
            return percentile;
        else if (value.equals("NthLargest"))
            return nthLargest;
        else if (value.equals("NthSmallest"))
            return nthSmallest;
        else if (value.equals("Mode"))
            return mode;
        else if (value.equals("NthMostFrequent"))
            return nthMostFrequent;
        else
            throw new IndexOutOfBoundsException();
    }

    /**
     * Convert SummaryOperation to a String
     * @return String corresponding to this SummaryOperation
     */
    public String toString() {
        // Stays null only if _value matches no case. Every instance is built from one of the
        // listed codes, so each case is covered.
        String result = null;

        // The names written here are the canonical spellings that from_string accepts, so toString
        // followed by from_string returns the same instance.
        switch (_value) {
            case _sum:
                result = "Sum";
                break;
            case _average:
                result = "Average";
                break;
            case _variance:
                result = "Variance";
                break;
            case _standardDeviation:
                result = "StandardDeviation";
                break;
            case _maximum:
                result = "Maximum";
                break;
            case _minimum:
                result = "Minimum";
                break;
            case _count:
                result = "Count";
                break;
            case _popVariance:
                result = "PopVariance";
                break;
            case _popStandardDeviation:
                result = "PopStandardDeviation";
                break;
            case _distinctCount:
                result = "DistinctCount";
                break;
            case _correlation:
                result = "Correlation";
                break;
            case _covariance:
                result = "Covariance";
                break;
            case _weightedAvg:
                result = "WeightedAverage";
                break;
            case _median:
                result = "Median";
                break;
            case _percentile:
                result = "PthPercentile";
                break;
            case _nthLargest:
                result = "NthLargest";
                break;
            case _nthSmallest:
                result = "NthSmallest";
                break;
            case _mode:
                result = "Mode";
                break;
            case _nthMostFrequent:
                result = "NthMostFrequent";
                break;
        }

        return result;
    }

    /**
     * Constructor.
     * @param value int value of the operation
     */
    private SummaryOperation(int value) {
        // Private so that no instances can be created beyond the static constants.
        _value = value;
    }

    /**
     * Return the int value of the operation
     * @return int value of the operation
     */
    public int value() {
        // Gives back the code that from_int accepts, so from_int(x.value()) returns x.
        return (_value);
    }

    // Private variables
    private int _value = _sum;
}
