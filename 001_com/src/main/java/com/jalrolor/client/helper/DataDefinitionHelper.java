/*
 * Maps report data-definition values to resource IDs and formula text, and compares fields,
 * groups, group options and sorts. Each string array is indexed directly by the enum's value(), so
 * position i holds the entry that the inline comment labels with value i. Percentage summaries get
 * a separate resource ID and a formula prefixed with PercentOf, and isPercentageSummary recognises
 * names by that same prefix. The comparison helpers build on one another: groups and sorts compare
 * their fields through areEqualFields, which matches long names case-insensitively in the default
 * locale.
 */
package com.jalrolor.client.helper;

import com.jalrolor.sdk.occa.report.data.BooleanCondition;
import com.jalrolor.sdk.occa.report.data.DateCondition;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.data.IGroupOptions;
import com.jalrolor.sdk.occa.report.data.ISort;
import com.jalrolor.sdk.occa.report.data.SortDirection;
import com.jalrolor.sdk.occa.report.data.SummaryOperation;

import java.util.Locale;

/**
 * Various helper methods to the data definition package.
 *
 */
public final class DataDefinitionHelper
{
	/**
	 * Public constants for range operators and across-hierarchy summaries; no method in this class
	 * reads them.
	 */
	public static final String RANGEOPERATOROR = "OR";
	public static final String RANGEOPERATORAND = "AND";
	public static final String RANGEOPERATOROROPENBRACKET = "(";
	public static final String RANGEOPERATORORCLOSEBRACKET = ")";
	
	public static final String Summ_AcrossHierarchy_Str_ID = "str_AcrossHierarchy";
	public static final String Summ_AcrossHierarchy_Formula = "across hierarchy";
	
    /**
     * Indexed by SummaryOperation.value(), with 19 entries for values 0 through 18, so reordering
     * entries changes what getSummaryOperationDisplayTextResourceID returns.
     */
    private static final String[] summaryOperationResourceIDs = {
            /* SummaryOperation.sum  = */ "Str_Sum",
            /* SummaryOperation.average  = */ "Str_Average",
            /* SummaryOperation.variance  = */ "Str_Variance",
            /* SummaryOperation.stdDev  = */ "Str_StdDev",
            /* SummaryOperation.maximum  = */ "Str_Maximum",
            /* SummaryOperation.minimum  = */ "Str_Minimum",
            /* SummaryOperation.count  = */ "Str_Count",
            /* SummaryOperation.populationVariance  = */ "Str_PopulationVariance",
            /* SummaryOperation.populationStdDev  = */ "Str_PopulationStdDev",
            /* SummaryOperation.distinctCount  = */ "Str_DistinctCount",
            /* SummaryOperation.correlation  = */ "Str_Correlation",
            /* SummaryOperation.covariance  = */ "Str_Covariance",
            /* SummaryOperation.weightedAvg  = */ "Str_WeightedAvg",
            /* SummaryOperation.median = */ "Str_Median",
            /* SummaryOperation.percentile  = */ "Str_Percentile",
            /* SummaryOperation.nthLargest  = */ "Str_NthLargest",
            /* SummaryOperation.nthSmallest  = */ "Str_NthSmallest",
            /* SummaryOperation.mode  = */ "Str_Mode",
            /* SummaryOperation.nthMostFrequent  = */ "Str_NthMostFrequent" 
        };

    /**
     * Only the six operations that have an ID here get a distinct percentage display ID.
     */
    private static final String percentOfSumResourceID = "Str_PercentageOfSum";
    private static final String percentOfAverageResourceID = "Str_PercentageOfAverage";
    private static final String percentOfMaximumResourceID = "Str_PercentageOfMaximum";
    private static final String percentOfMinimumResourceID = "Str_PercentageOfMinimum";
    private static final String percentOfCountResourceID = "Str_PercentageOfCount";
    private static final String percentOfDistinctCountResourceID = "Str_PercentageOfDistinctCount";

    /**
     * Marks percentage summary names; the length constant below evaluates to 9.
     */
    public static final String PERCENTAGE_SUMMARY_PREFIX = "PercentOf";
    public static final int PERCENTAGE_SUMMARY_PREFIX_LENGTH = PERCENTAGE_SUMMARY_PREFIX.length();

    /**
     * Indexed by BooleanCondition.value(), with seven entries for values 0 to 6.
     */
    private static final String[] booleanConditionResourceIDs = {
            /* BooleanCondition.anyChange  = */ "Str_AnyChange",
            /* BooleanCondition.changeToYes  = */ "Str_ChangeToYes",
            /* BooleanCondition.changeToNo  = */ "Str_ChangeToNo",
            /* BooleanCondition.everyYes  = */ "Str_EveryYes",
            /* BooleanCondition.everyNo  = */ "Str_EveryNo",
            /* BooleanCondition.nextIsYes  = */ "Str_NextIsYes",
            /* BooleanCondition.nextIsNo  = */ "Str_NextIsNo"
        };

    /**
     * Indexed by DateCondition.value() with twelve entries, and must stay aligned with
     * dateConditionFormulas, which uses the same index.
     */
    private static final String[] dateConditionResourceIDs = {
            /* DateCondition.daily  = */ "Str_Daily",
            /* DateCondition.weekly  = */ "Str_Weekly",
            /* DateCondition.biWeekly  = */ "Str_BiWeekly",
            /* DateCondition.semiMonthly  = */ "Str_SemiMonthly",
            /* DateCondition.monthly  = */ "Str_Monthly",
            /* DateCondition.quarterly  = */ "Str_Quarterly",
            /* DateCondition.semiAnnually  = */ "Str_SemiAnnually",
            /* DateCondition.annually  = */ "Str_Annually",
            /* DateCondition.bySecond  = */ "Str_BySecond",
            /* DateCondition.byMinute  = */ "Str_ByMinute",
            /* DateCondition.byHour  = */ "Str_ByHour",
            /* DateCondition.byAMPM  = */ "Str_ByAMPM"
        };
    
    /**
     * Formula keywords per DateCondition value; isDateCondition scans this same array, so a word
     * added here is also recognised there.
     */
    private static final String[] dateConditionFormulas = {
            /* DateCondition.daily  = */ "daily",
            /* DateCondition.weekly  = */ "weekly",
            /* DateCondition.biWeekly  = */ "biweekly",
            /* DateCondition.semiMonthly  = */ "semimonthly",
            /* DateCondition.monthly  = */ "monthly",
            /* DateCondition.quarterly  = */ "quarterly",
            /* DateCondition.semiAnnually  = */ "semiannually",
            /* DateCondition.annually  = */ "annually",
            /* DateCondition.bySecond  = */ "by second",
            /* DateCondition.byMinute  = */ "by minute",
            /* DateCondition.byHour  = */ "by hour",
            /* DateCondition.byAMPM  = */ "by AMPM"
        };

    /**
     * Two fields are equal when they are the same object, or both are non-null with long names
     * that match ignoring case; for example, fields named Orders.Amount and orders.amount match
     * even though the objects differ.
     */
    public static boolean areEqualFields( final IField field1, final IField field2 )
    {
        // The identity check also makes two nulls equal.
        if ( field1 == field2 )
        {
            return true;
        }

        if ( field1 == null || field2 == null )
        {
            return false;
        }

        // The locale is read on each call, so the names compared follow the JVM default at that
        // moment.
        final Locale localeColumnSort = Locale.getDefault();
        final String columnName1 = field1.getLongName(localeColumnSort);
        final String columnName2 = field2.getLongName(localeColumnSort);
		
        if ( columnName1.compareToIgnoreCase(columnName2) == 0 )
        {
            return true;
        }

        return false;
   }

    /**
     * Beyond the identity and null checks, the result is whatever options1.hasContent(options2)
     * returns; options2 is not asked about options1.
     */
    public static boolean areEqualGroupOptions( final IGroupOptions options1, final IGroupOptions options2 )
    {
        if ( options1 == options2 )
        {
            return true;
        }

        if ( options1 == null || options2 == null )
        {
            return false;
        }

        if ( options1.hasContent(options2) )
        {
            return true;
        }

        return false;
    }

    /**
     * Groups match when their condition fields match by long name and their options match; two
     * groups whose condition fields are both null pass the field test through the identity check
     * in areEqualFields.
     */
    public static boolean areEqualGroups( final IGroup group1, final IGroup group2 )
    {
        if ( group1 == group2 )
        {
            return true;
        }
        
        if ( group1 == null || group2 == null )
        {
            return false;
        }

        final IField conditionField1 = group1.getConditionField();
        final IField conditionField2 = group2.getConditionField();
        final IGroupOptions options1 = group1.getOptions();
        final IGroupOptions options2 = group2.getOptions();

        if ( areEqualFields(conditionField1, conditionField2) &&
            areEqualGroupOptions(options1, options2) )
        {
            return true;
        }

        return false;
    }

    /**
     * Sorts match when their fields match by long name and their directions are the same
     * reference.
     */
    public static boolean areEqualSorts( final ISort sort1, final ISort sort2 )
    {
        if ( sort1 == sort2 )
        {
            return true;
        }

        if ( sort1 == null || sort2 == null )
        {
            return false;
        }

        final IField sortField1 = sort1.getSortField();
        final IField sortField2 = sort2.getSortField();
        final SortDirection direction1 = sort1.getDirection();
        final SortDirection direction2 = sort2.getDirection();

        // Direction is compared with ==, not equals.
        if ( areEqualFields(sortField1, sortField2) && (direction1 == direction2))
        {
            return true;
        }
        return false;
   }

    /**
     * Returns true only for the values in the first case group; maximum, minimum, count,
     * distinctCount and any unlisted value, such as 15 to 18, fall through to false. A null
     * argument throws NullPointerException from value().
     */
    public static boolean isNumericalOnlyOperation(final SummaryOperation summaryOp)
    {
        switch(summaryOp.value())
        {
            case 0: // sum
            case 1: // average
            case 2: // variance
            case 3: // stdDev
            case 7: // populationVariance
            case 8: // populationStdDev
            case 10: // correlation
            case 11: // covariance
            case 12: // weightedAvg
            case 13: // median
            case 14: // percentile
                return true;
            case 4: // maximum
            case 5: // minimum
            case 6: // count
            case 9: // distinctCount
            default:
                return false;
        }
    }

    /**
     * A direct array lookup: a value outside 0 to 6 throws ArrayIndexOutOfBoundsException, and a
     * null argument throws NullPointerException.
     */
    public static String getBooleanConditionResourceID( final BooleanCondition booleanCondition )
    {
        return booleanConditionResourceIDs[booleanCondition.value()];
    }

        /**
         * Uses the same index as getDateConditionFormula; for example, value 4 gives Str_Monthly
         * here and monthly there.
         */
        public static String getDateConditionResourceID( final DateCondition dateCondition )
        {
            return dateConditionResourceIDs[dateCondition.value()];
        }

        public static String getDateConditionFormula( final DateCondition dateCondition )
        {
            return dateConditionFormulas[dateCondition.value()];
        }

        /**
         * Matching ignores case, so "Daily" and "BY AMPM" return true; a null text throws
         * NullPointerException on the first comparison.
         */
        public static boolean isDateCondition( final String text )
        {
            for ( int i = 0; i < dateConditionFormulas.length; i++ )
            {
                if ( text.equalsIgnoreCase(dateConditionFormulas[i]) )
                {
                    return true;
                }
            }
            return false;
        }

    /**
     * Retrieve the resource string for a given summary operation
     * @param summaryOperation
     * @return the resource string
     */
    public static String getSummaryOperationDisplayTextResourceID(final SummaryOperation summaryOperation,
            final boolean summaryIsPercentage)
    {
        // This empty string is returned when the operation is null.
        String resourceID = "";

        if (summaryOperation != null)
        {
            // The base ID is looked up first and is kept whenever the percentage switch below has
            // no case for the value.
            resourceID = summaryOperationResourceIDs[summaryOperation.value()];

            if (summaryIsPercentage)
            {
                if (summaryOperation != null)
                {
                    // Only sum, average, maximum, minimum, count and distinctCount have percentage
                    // IDs; for example, variance (2) with summaryIsPercentage still returns
                    // Str_Variance.
                    switch(summaryOperation.value())
                    {
                        case 0: // sum
                            resourceID = percentOfSumResourceID;
                            break;
                        case 1: // average
                            resourceID = percentOfAverageResourceID;
                            break;
                        case 4: // maximum
                            resourceID = percentOfMaximumResourceID;
                            break;
                        case 5: // minimum
                            resourceID = percentOfMinimumResourceID;
                            break;
                        case 6: // count
                            resourceID = percentOfCountResourceID;
                            break;
                        case 9: // distinctCount
                            resourceID = percentOfDistinctCountResourceID;
                            break;
					}
				}
            }
        }

        return resourceID;
    }


    /**
     * Builds formula text from the operation's toString() followed by an argument placeholder; a
     * null operation gives an empty string.
     */
    public static String getSummaryOperationFormula( final SummaryOperation summaryOperation,
            final boolean summaryIsPercentage )
    {
        String formula = "";
        if (summaryOperation != null)
        {
            final String fieldDesc = " (...)";
            final String CountDesc = " (%N, ...)";
            final StringBuilder builder = new StringBuilder(summaryOperation.toString());

            // nthLargest, nthSmallest, nthMostFrequent and percentile take an extra N argument
            if ((summaryOperation.value() == 15)  || (summaryOperation.value() == 16) ||
                    (summaryOperation.value() == 18) ||(summaryOperation.value() == 14))
            {
               // Values 14, 15, 16 and 18 (percentile, nthLargest, nthSmallest, nthMostFrequent)
               // get the extra %N argument placeholder.
               builder.append( CountDesc );
            }
            else
            {
               builder.append( fieldDesc );
            }
            formula = builder.toString();

            // The percentage form replaces the whole formula with PercentOf, then the operation
            // text, then " (...)"; percentile is not in this list, so it keeps its %N form even
            // when summaryIsPercentage is true.
            if (summaryIsPercentage &&
                    summaryOperation != null &&
                    (summaryOperation == SummaryOperation.sum ||
                    summaryOperation == SummaryOperation.average ||
                    summaryOperation == SummaryOperation.count ||
                    summaryOperation == SummaryOperation.distinctCount ||
                    summaryOperation == SummaryOperation.maximum ||
                    summaryOperation == SummaryOperation.minimum))
            {

                // Clearing the builder drops the text and placeholder appended above before the
                // percentage text is rebuilt.
                builder.setLength(0);
                builder.append( PERCENTAGE_SUMMARY_PREFIX);
                builder.append(summaryOperation.toString());
                builder.append( fieldDesc );

                formula = builder.toString();
            }
        }

        return formula;
    }

    /**
    * Determines if the summary in question is a percentage summary.
    */
    public static boolean isPercentageSummary(final String summaryName)
    {
        // A case-sensitive prefix test that matches the names built by the percentage branch of
        // getSummaryOperationFormula; null or "percentOf..." gives false.
        if (summaryName != null && summaryName.startsWith(PERCENTAGE_SUMMARY_PREFIX))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Looks up resource key Str_TopNSortOthers for the given locale through SDKResourceManager.
     */
    public static String getLocalizedOtherString(final Locale locale)
    {
        return SDKResourceManager.getString("Str_TopNSortOthers", locale);
    }

}
