/*
 * Represents each summary kind as one shared instance holding an int code, and converts between
 * codes, display names and instances. The twenty instances are built once in static fields, and
 * since the class is final with a private constructor, from_int and from_string only hand back
 * those same objects, so instances can be compared with ==. toString gives a canonical name that
 * from_string accepts back, so a name round trip returns the instance it started from.
 */
package com.dranetor.sdk.occa.report.data;

public final class SummaryOperation
{
    /**
     * Codes run from 0 to 18 and then 20; no constant has code 19, so from_int(19) throws. Stored
     * codes only map back correctly while these values stay unchanged.
     */
    public static final int _sum                 =  0;
    public static final int _average             =  1;
    public static final int _variance            =  2;
    public static final int _standardDeviation   =  3;
    public static final int _maximum             =  4;
    public static final int _minimum             =  5;
    public static final int _count               =  6;
    public static final int _popVariance         =  7;
    public static final int _popStandardDeviation=  8;
    public static final int _distinctCount       =  9;
    public static final int _correlation         = 10;
    public static final int _covariance          = 11;
    public static final int _weightedAvg         = 12;
    public static final int _median              = 13;
    public static final int _percentile          = 14;
    public static final int _nthLargest          = 15;
    public static final int _nthSmallest         = 16;
    public static final int _mode                = 17;
    public static final int _nthMostFrequent     = 18;
    public static final int _noOperation         = 20;

    /**
     * Each shared instance carries the code constant of the same name; these are the only
     * instances of the class that can exist.
     */
    public static final SummaryOperation sum                   = new SummaryOperation(_sum);
    public static final SummaryOperation average               = new SummaryOperation(_average);
    public static final SummaryOperation variance              = new SummaryOperation(_variance);
    public static final SummaryOperation standardDeviation     = new SummaryOperation(_standardDeviation);
    public static final SummaryOperation maximum               = new SummaryOperation(_maximum);
    public static final SummaryOperation minimum               = new SummaryOperation(_minimum);
    public static final SummaryOperation count                 = new SummaryOperation(_count);
    public static final SummaryOperation popVariance           = new SummaryOperation(_popVariance);
    public static final SummaryOperation popStandardDeviation  = new SummaryOperation(_popStandardDeviation);
    public static final SummaryOperation distinctCount         = new SummaryOperation(_distinctCount);
    public static final SummaryOperation correlation           = new SummaryOperation(_correlation);
    public static final SummaryOperation covariance            = new SummaryOperation(_covariance);
    public static final SummaryOperation weightedAvg           = new SummaryOperation(_weightedAvg);
    public static final SummaryOperation median                = new SummaryOperation(_median);
    public static final SummaryOperation percentile            = new SummaryOperation(_percentile);
    public static final SummaryOperation nthLargest            = new SummaryOperation(_nthLargest);
    public static final SummaryOperation nthSmallest           = new SummaryOperation(_nthSmallest);
    public static final SummaryOperation mode                  = new SummaryOperation(_mode);
    public static final SummaryOperation nthMostFrequent       = new SummaryOperation(_nthMostFrequent);
    public static final SummaryOperation noOperation           = new SummaryOperation(_noOperation);


    /**
     * Set once by the private constructor; the class offers no setter, so an instance's code never
     * changes.
     */
    private int code = 0;
    private SummaryOperation(int code) { this.code = code; }

    /**
     * Maps a code straight to its shared instance; any code without a constant, such as 19 or a
     * negative number, throws IndexOutOfBoundsException rather than returning null.
     */
    public static final SummaryOperation from_int(int code)
    {
        switch (code)
        {
        case _sum: return sum;
        case _average: return average;
        case _variance: return variance;
        case _standardDeviation: return standardDeviation;
        case _maximum: return maximum;
        case _minimum: return minimum;
        case _count: return count;
        case _popVariance: return popVariance;
        case _popStandardDeviation: return popStandardDeviation;
        case _distinctCount: return distinctCount;
        case _correlation: return correlation;
        case _covariance: return covariance;
        case _weightedAvg: return weightedAvg;
        case _median: return median;
        case _percentile: return percentile;
        case _nthLargest: return nthLargest;
        case _nthSmallest: return nthSmallest;
        case _mode: return mode;
        case _nthMostFrequent: return nthMostFrequent;
        case _noOperation: return noOperation;
        default: throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Matching uses String.equals, so it is exact and case-sensitive: "sum" or " Sum" throw
     * IndexOutOfBoundsException, and a null name throws NullPointerException at the first
     * comparison.
     */
    public static final SummaryOperation from_string(String name)
    {
        if (name.equals("Sum"))
        {
            return sum;
        }
        else if (name.equals("Average"))
        {
            return average;
        }
        else if (name.equals("Variance"))
        {
            return variance;
        }
        else if (name.equals("StandardDeviation")
                 || name.equals("StdDev"))
        {
            // Two spellings reach this instance, "StandardDeviation" and "StdDev"; toString gives
            // back only the first.
            return standardDeviation;
        }
        else if (name.equals("Maximum"))
        {
            return maximum;
        }
        else if (name.equals("Minimum"))
        {
            return minimum;
        }
        else if (name.equals("Count"))
        {
            return count;
        }
        else if (name.equals("PopVariance")
                 || name.equals("PopulationVariance"))
        {
            // Both "PopVariance" and "PopulationVariance" give this instance; toString returns
            // "PopVariance".
            return popVariance;
        }
        else if (name.equals("PopStandardDeviation")
                 || name.equals("PopulationStdDev"))
        {
            // Both "PopStandardDeviation" and "PopulationStdDev" give this instance; toString
            // returns the first.
            return popStandardDeviation;
        }
        else if (name.equals("DistinctCount"))
        {
            return distinctCount;
        }
        else if (name.equals("Correlation"))
        {
            return correlation;
        }
        else if (name.equals("Covariance"))
        {
            return covariance;
        }
        else if (name.equals("WeightedAverage"))
        {
            // The accepted name "WeightedAverage" differs from the field name weightedAvg, and
            // toString uses the same string, so the round trip still holds.
            return weightedAvg;
        }
        else if (name.equals("Median"))
        {
            return median;
        }
        else if (name.equals("PthPercentile"))
        {
            // Likewise the accepted name is "PthPercentile", matching what toString returns.
            return percentile;
        }
        else if (name.equals("NthLargest"))
        {
            return nthLargest;
        }
        else if (name.equals("NthSmallest"))
        {
            return nthSmallest;
        }
        else if (name.equals("Mode"))
        {
            return mode;
        }
        else if (name.equals("NthMostFrequent"))
        {
            return nthMostFrequent;
        }
        else if (name.equals("NoOperation"))
        {
            return noOperation;
        }

        // Reached only when no branch matched; as in from_int, an unknown input ends in an
        // exception, never null.
        throw new IndexOutOfBoundsException();
    }

    /**
     * Every string here is one that from_string accepts, so from_string(op.toString()) == op holds
     * for each of the twenty instances.
     */
    public String toString()
    {
        switch (code)
        {
        case _sum: return "Sum";
        case _average: return "Average";
        case _variance: return "Variance";
        case _standardDeviation: return "StandardDeviation";
        case _maximum: return "Maximum";
        case _minimum: return "Minimum";
        case _count: return "Count";
        case _popVariance: return "PopVariance";
        case _popStandardDeviation: return "PopStandardDeviation";
        case _distinctCount: return "DistinctCount";
        case _correlation: return "Correlation";
        case _covariance: return "Covariance";
        case _weightedAvg: return "WeightedAverage";
        case _median: return "Median";
        case _percentile: return "PthPercentile";
        case _nthLargest: return "NthLargest";
        case _nthSmallest: return "NthSmallest";
        case _mode: return "Mode";
        case _nthMostFrequent: return "NthMostFrequent";
        case _noOperation: return "NoOperation";
        default: return null;
        }
    }

    /**
     * Returns the raw code, for example 20 for noOperation, which from_int turns back into the
     * same instance.
     */
    public int value()
    {
        return code;
    }
}
