/*
 * Represents summary operations as a fixed set of shared instances, one for each integer code from
 * 0 to 19, with no public constructor. fromCode turns a stored code back into its shared instance,
 * and getCode gives the integer back, so an operation can round-trip through storage as a plain
 * int. toString gives a readable label for each operation. equals is not overridden, so two values
 * match only when they are the same instance, and fromCode ensures that for every known code.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class Comparator2
{
    // Operation codes.
    public static final int SUM_CODE = 0;
    /**
     * The codes run consecutively from 0. Adding an operation needs a new constant, a case in
     * fromCode and a case in toString; otherwise both methods fall through to their assertions.
     */
    public static final int AVERAGE_CODE = 1;
    public static final int VARIANCE_CODE = 2;
    public static final int STANDARD_DEVIATION_CODE = 3;
    public static final int MAXIMUM_CODE = 4;
    public static final int MINIMUM_CODE = 5;
    public static final int COUNT_CODE = 6;
    public static final int POPULATION_VARIANCE_CODE = 7;
    public static final int POPULATION_STANDARD_DEVIATION_CODE = 8;
    public static final int DISTINCT_COUNT_CODE = 9;
    public static final int CORRELATION_CODE = 10;
    public static final int COVARIANCE_CODE = 11;
    public static final int WEIGHTED_AVERAGE_CODE = 12;
    public static final int MEDIAN_CODE = 13;
    public static final int PERCENTILE_CODE = 14;
    public static final int NTH_LARGEST_CODE = 15;
    public static final int NTH_SMALLEST_CODE = 16;
    public static final int MODE_CODE = 17;
    public static final int NTH_MOST_FREQUENT_CODE = 18;
    public static final int PLACE_HOLDER_CODE = 19;

    //~ Static fields/initializers ---------------------------------------------

    public static final Comparator2 SUM = new Comparator2(SUM_CODE);
    public static final Comparator2 AVERAGE = new Comparator2(AVERAGE_CODE);
    public static final Comparator2 VARIANCE = new Comparator2(VARIANCE_CODE);
    public static final Comparator2 STANDARD_DEVIATION =
        new Comparator2(STANDARD_DEVIATION_CODE);
    public static final Comparator2 MAXIMUM = new Comparator2(MAXIMUM_CODE);
    public static final Comparator2 MINIMUM = new Comparator2(MINIMUM_CODE);
    public static final Comparator2 COUNT = new Comparator2(COUNT_CODE);
    public static final Comparator2 POPULATION_VARIANCE =
        new Comparator2(POPULATION_VARIANCE_CODE);
    public static final Comparator2 POPULATION_STANDARD_DEVIATION =
        new Comparator2(POPULATION_STANDARD_DEVIATION_CODE);
    public static final Comparator2 DISTINCT_COUNT =
        new Comparator2(DISTINCT_COUNT_CODE);
    public static final Comparator2 CORRELATION =
        new Comparator2(CORRELATION_CODE);
    public static final Comparator2 COVARIANCE =
        new Comparator2(COVARIANCE_CODE);
    public static final Comparator2 WEIGHTED_AVERAGE =
        new Comparator2(WEIGHTED_AVERAGE_CODE);
    public static final Comparator2 MEDIAN = new Comparator2(MEDIAN_CODE);
    public static final Comparator2 PERCENTILE =
        new Comparator2(PERCENTILE_CODE);
    public static final Comparator2 NTH_LARGEST =
        new Comparator2(NTH_LARGEST_CODE);
    public static final Comparator2 NTH_SMALLEST =
        new Comparator2(NTH_SMALLEST_CODE);
    public static final Comparator2 MODE = new Comparator2(MODE_CODE);
    public static final Comparator2 NTH_MOST_FREQUENT =
        new Comparator2(NTH_MOST_FREQUENT_CODE);
    public static final Comparator2 PLACE_HOLDER =
        new Comparator2(PLACE_HOLDER_CODE);

    //~ Instance fields --------------------------------------------------------

    private int code = SUM_CODE;

    //~ Constructors -----------------------------------------------------------

    private Comparator2(int code)
    {
        // This is the only constructor, so the field's SUM_CODE initializer is always overwritten
        // by the value passed in.
        this.code = code;
    }

    //~ Methods ----------------------------------------------------------------

    public static final Comparator2 fromCode(int code)
    {
        // The switch returns the prebuilt constant for the code, e.g. fromCode(13) gives MEDIAN,
        // so comparing by identity against the constants works.
        switch (code)
        {
        case SUM_CODE:
            return SUM;

        case AVERAGE_CODE:
            return AVERAGE;

        case VARIANCE_CODE:
            return VARIANCE;

        case STANDARD_DEVIATION_CODE:
            return STANDARD_DEVIATION;

        case MAXIMUM_CODE:
            return MAXIMUM;

        case MINIMUM_CODE:
            return MINIMUM;

        case COUNT_CODE:
            return COUNT;

        case POPULATION_VARIANCE_CODE:
            return POPULATION_VARIANCE;

        case POPULATION_STANDARD_DEVIATION_CODE:
            return POPULATION_STANDARD_DEVIATION;

        case DISTINCT_COUNT_CODE:
            return DISTINCT_COUNT;
            
        case CORRELATION_CODE:
            return CORRELATION;
            
        case COVARIANCE_CODE:
            return COVARIANCE;
            
        case WEIGHTED_AVERAGE_CODE:
            return WEIGHTED_AVERAGE;
            
        case MEDIAN_CODE:
            return MEDIAN;
            
        case PERCENTILE_CODE:
            return PERCENTILE;
            
        case NTH_LARGEST_CODE:
            return NTH_LARGEST;
            
        case NTH_SMALLEST_CODE:
            return NTH_SMALLEST;
            
        case MODE_CODE:
            return MODE;
            
        case NTH_MOST_FREQUENT_CODE:
            return NTH_MOST_FREQUENT;

        case PLACE_HOLDER_CODE:
            return PLACE_HOLDER;
        }

        // Only codes outside 0 to 19 reach this point, after no case matched.
        CrystalAssert.check(false);
        // An unknown code yields a new, unshared instance carrying that code. For example,
        // fromCode(25) gives a value whose getCode is 25, which equals no constant and is printed
        // by the fallback at the end of toString.
        return new Comparator2(code);
    }

    public int getCode()
    {
        return code;
    }

    public String toString()
    {
        // Maps each code to a fixed label; the labels are literal English text.
        switch (code)
        {
        case SUM_CODE:
            return "sum";

        case AVERAGE_CODE:
            return "average";

        case VARIANCE_CODE:
            return "variance";

        case STANDARD_DEVIATION_CODE:
            return "standard deviation";

        case MAXIMUM_CODE:
            return "maximum";

        case MINIMUM_CODE:
            return "minimum";

        case COUNT_CODE:
            return "count";

        case POPULATION_VARIANCE_CODE:
            return "population variance";

        case POPULATION_STANDARD_DEVIATION_CODE:
            return "population standard deviation";

        case DISTINCT_COUNT_CODE:
            return "distinct count";
        
        case CORRELATION_CODE:
            return "correlation";

        case COVARIANCE_CODE:
            return "covariance";

        case WEIGHTED_AVERAGE_CODE:
            return "weighted average";
            
        case MEDIAN_CODE:
            return "median";
            
        case PERCENTILE_CODE:
            return "Pth percentile";
            
        case NTH_LARGEST_CODE:
            return "Nth largest";
        
        case NTH_SMALLEST_CODE:
            return "Nth smallest";
            
        case MODE_CODE:
            return "mode";

        case NTH_MOST_FREQUENT_CODE:
            return "Nth most frequent";

        case PLACE_HOLDER_CODE:
            return "place holder operation";
        
        }

        // Reached only by instances made by the fallback branch in fromCode, since every constant
        // has a case above; after the check the method returns an empty string.
        CrystalAssert.check(false, "SummaryOperation");
        return "";
    }
}
