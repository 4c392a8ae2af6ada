/*
 * Compares parts of a report's data definition and maps condition and summary enums to resource
 * ids and formula text. Fields match by their default-locale long name, ignoring case; groups and
 * sorts build on that, adding group options or sort direction. Condition and summary lookups index
 * constant arrays by the enum's value(), so each array's order must follow those values.
 * Percentage summaries carry a prefix that getSummaryOperationFormula writes and
 * isPercentageSummary tests.
 */
package com.dranetor.client.helper;

import com.dranetor.sdk.occa.report.data.BooleanCondition;
import com.dranetor.sdk.occa.report.data.DateCondition;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IGroupOptions;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.SummaryOperation;

import java.util.Locale;

public final class DataDefinitionHelper
{
	public static final String RANGEOPERATOROR = "OR";
	public static final String RANGEOPERATORAND = "AND";
	public static final String RANGEOPERATOROROPENBRACKET = "(";
	public static final String RANGEOPERATORORCLOSEBRACKET = ")";

	public static final String Summ_AcrossHierarchy_Str_ID = "str_AcrossHierarchy";
	public static final String Summ_AcrossHierarchy_Formula = "across hierarchy";

	// the resource id's for the summary operations
	// These reside in the resource file and must match
	private static final String []  SUMMARY_RESOURCE_IDS =
		     new String[]
		     {
		     "Str_Sum",
		     "Str_Average",
		     "Str_Variance",
		     "Str_StdDev",
		     "Str_Maximum",
		     "Str_Minimum",
		     "Str_Count",
			 "Str_PopulationVariance",
 			 "Str_PopulationStdDev",
			 "Str_DistinctCount",
		     "Str_Correlation",
			 "Str_Covariance",
			 "Str_WeightedAvg",
			 "Str_Median",
			 "Str_Percentile",
		     "Str_NthLargest",
			 "Str_NthSmallest",
			 "Str_Mode",
			 "Str_NthMostFrequent"
			};

	/**
	 * Display-text ids used only when a percentage summary is asked for; just six operations have
	 * one, see getSummaryOperationDisplayTextResourceID.
	 */
	private static final String PERCENT_SUM_RESOURCE = "Str_PercentageOfSum";
	private static final String PERCENT_AVERAGE_RESOURCE = "Str_PercentageOfAverage";
	private static final String PERCENT_MAX_RESOURCE = "Str_PercentageOfMaximum";
	private static final String PERCENT_MIN_RESOURCE = "Str_PercentageOfMinimum";
	private static final String PERCENT_COUNT_RESOURCE = "Str_PercentageOfCount";
	private static final String PERCENT_DISTINCT_COUNT_RESOURCE =
		"Str_PercentageOfDistinctCount";

	/**
	 * Written at the front of percentage formulas by getSummaryOperationFormula and detected by
	 * isPercentageSummary with a case-sensitive test.
	 */
	public static final String PERCENTAGE_SUMMARY_PREFIX = "PercentOf";

	public static final int PERCENTAGE_SUMMARY_PREFIX_LENGTH =
		DataDefinitionHelper.PERCENTAGE_SUMMARY_PREFIX.length();

	// indexed by com.dranetor.sdk.occa.report.data.BooleanCondition value
	private static final String[] BOOLEAN_CONDITION_RESOURCE_IDS =
			{
			"Str_AnyChange",
			"Str_ChangeToYes",
			"Str_ChangeToNo",
			"Str_EveryYes",
			"Str_EveryNo",
			"Str_NextIsYes",
			"Str_NextIsNo"
			};

	/**
	 * Indexed by DateCondition.value() and parallel to DATE_CONDITION_FORMULAS; both hold twelve
	 * entries in the same order, so an edit to one must be mirrored in the other.
	 */
	private static final String[] DATE_CONDITION_RESOURCE_IDS =
			{
			"Str_Daily",
            "Str_Weekly",
            "Str_BiWeekly",
            "Str_SemiMonthly",
            "Str_Monthly",
            "Str_Quarterly",
            "Str_SemiAnnually",
            "Str_Annually",
            "Str_BySecond",
            "Str_ByMinute",
            "Str_ByHour",
            "Str_ByAMPM"
			};

	private static final String[] DATE_CONDITION_FORMULAS =
			{
		    "daily",
            "weekly",
            "biweekly",
            "semimonthly",
            "monthly",
            "quarterly",
            "semiannually",
            "annually",
            "by second",
            "by minute",
            "by hour",
            "by AMPM"
			};

	/**
	 * Identical references, including both null, are equal; one null is not. Otherwise only the
	 * default-locale long names are compared, ignoring case, so "Orders.Amount" and
	 * "orders.amount" match even if the fields differ in other ways.
	 */
	public static boolean areEqualFields(IField field1, IField field2)
	{
		if (field1 == field2) return true;

		if ((field1 == null) || (field2 == null)) return false;

		// Compare just the long names
		Locale locale = Locale.getDefault();
		String fieldName1 = field1.getLongName(locale);
		String fieldName2 = field2.getLongName(locale);
		if (fieldName1.compareToIgnoreCase(fieldName2) == 0 ) return true;

		return false;
	}

	/**
	 * Equal when the references match or when groupOptions1.hasContent(groupOptions2) holds; the
	 * reverse call is not made.
	 */
	public static boolean areEqualGroupOptions(
		 IGroupOptions groupOptions1, IGroupOptions groupOptions2)
	{
		if (groupOptions1 == groupOptions2) return true;

		if ((groupOptions1 == null) || (groupOptions2 == null)) return false;

		// check for content equal
		if (groupOptions1.hasContent( groupOptions2))
			return true;

		return false;
	}

    /**
     * Requires both condition fields to match under areEqualFields and both options under
     * areEqualGroupOptions; two null fields or two null option sets count as matching.
     */
    public static boolean areEqualGroups(
		IGroup group1, IGroup group2 )
    {
	    if (group1 == group2) return true;

	    if ((group1 == null) || (group2 == null)) return false;

	    IField fieldA = group1.getConditionField();
	    IField fieldB = group2.getConditionField();

		IGroupOptions group_options1 = group1.getOptions();
		IGroupOptions group_options2 = group2.getOptions();


		if (areEqualFields ( fieldA, fieldB) && areEqualGroupOptions( group_options1,  group_options2)) return true;

		return false;
    }

	/**
	 * Sort fields go through areEqualFields, and the two directions must be the same SortDirection
	 * reference.
	 */
	public static boolean areEqualSorts(ISort sort1, ISort sort2)
   	{

		if (sort1 == sort2) return true;

		if ((sort1 == null) || (sort2 == null)) return false;

		IField field1 = sort1.getSortField();
		IField field2 = sort2.getSortField();

		SortDirection direction1 = sort1.getDirection();
		SortDirection direction2 = sort2.getDirection();

		if (areEqualFields  ( field1 , field2) && direction1 == direction2) return true;

		return false;
   	}

    /**
     * The array has seven entries, so only values 0 to 6 are valid; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getBooleanConditionResourceID(BooleanCondition condition)
    {
			return BOOLEAN_CONDITION_RESOURCE_IDS[condition.value()];
    }

    public static String getDateConditionResourceID(DateCondition condition)
    {
			// Valid for values 0 to 11; the id and the formula for one condition sit at the same
			// index.
			return DATE_CONDITION_RESOURCE_IDS[condition.value()];
    }

    public static String getDateConditionFormula(DateCondition condition)
    {
		return DATE_CONDITION_FORMULAS[condition.value()];
	}

    /**
     * Exact match against the twelve formulas, ignoring case, so "BY HOUR" gives true and "hourly"
     * false; formula must not be null.
     */
    public static boolean isDateCondition(String formula)
    {
		for (int i = 0; i < DATE_CONDITION_FORMULAS.length; i++)
		{
			if ( formula.equalsIgnoreCase( DATE_CONDITION_FORMULAS[i] ) )
			{
				return true;
			}
		}

		return false;
	}

	// returns the resource id of the display text
    public static String getSummaryOperationDisplayTextResourceID(
    					SummaryOperation summOper, boolean bIsPercentType)
{
		// Stays empty for a null operation, a value outside 0 to 18, or a percent request for an
		// operation without a percent id.
		String sSummOpsDisplayText = "";

		if (summOper != null)
		{
			// Only values 0, 1, 4, 5, 6 and 9 have percent ids, the positions of Str_Sum,
			// Str_Average, Str_Maximum, Str_Minimum, Str_Count and Str_DistinctCount in
			// SUMMARY_RESOURCE_IDS; value 2, for example, yields the empty string.
			if (bIsPercentType)
			{
				// map from summary operation to a percentage one
				switch (summOper.value())
				{
					case 0:		// sum
						sSummOpsDisplayText = PERCENT_SUM_RESOURCE;
						break;

					case 1:		// ave
						sSummOpsDisplayText = PERCENT_AVERAGE_RESOURCE;
						break;

					case 4:		// max
						sSummOpsDisplayText = PERCENT_MAX_RESOURCE;
						break;

					case 5:		// min
						sSummOpsDisplayText = PERCENT_MIN_RESOURCE;
						break;

					case 6:		// count
						sSummOpsDisplayText = PERCENT_COUNT_RESOURCE;
						break;

					case 9:		// distinct count
						sSummOpsDisplayText = PERCENT_DISTINCT_COUNT_RESOURCE;
						break;

					default:
						// shouldn't get here
						sSummOpsDisplayText = "";
						break;
				}
			}
			else
			{
				// Bounds check against the nineteen ids, so value 19 or a negative value leaves
				// the empty string instead of throwing.
				if ((summOper.value() < SUMMARY_RESOURCE_IDS.length)
					&& (summOper.value() >= 0) )
				{
					sSummOpsDisplayText = SUMMARY_RESOURCE_IDS[summOper.value()];
				}
			}
		}

		return sSummOpsDisplayText;
    }

    // returns values like "sum (...)", "minimum (...)" etc
    public static String getSummaryOperationFormula(
    					SummaryOperation summOper, boolean bIsPercentType )
    {
		String strFormula = "";

		if (summOper != null)
		{
			final String ENDCORE = " (...)";
			final String ENDCOREWITHN = " (%N, ...)";
			StringBuffer strBuff = new StringBuffer(summOper.toString());
			// Positions 14, 15, 16 and 18 (Str_Percentile, Str_NthLargest, Str_NthSmallest,
			// Str_NthMostFrequent) get the %N ending; value 17, Str_Mode, does not.
			if (summOper.value() == 15 || summOper.value() == 16 || summOper.value() == 18 || summOper.value() == 14)
			{
				strBuff.append(ENDCOREWITHN);
			}
			else
			{
				strBuff.append(ENDCORE);
			}
			strFormula = strBuff.toString();

			// do percent difference items special
			if (bIsPercentType && summOper != null &&
				(
				 (summOper == SummaryOperation.sum)	||	// sum
				 (summOper == SummaryOperation.average) ||		// ave
				 (summOper == SummaryOperation.count) ||		// count
				 (summOper == SummaryOperation.distinctCount) ||	// dist count
				 (summOper == SummaryOperation.maximum) ||		// max
				 (summOper == SummaryOperation.minimum) 		// min
				)
			   )
			{
				// The percent form replaces the formula built above, so if toString() gives X the
				// result is "PercentOfX (...)"; an operation outside these six keeps its plain
				// formula even when bIsPercentType is true, while the display-text method returns
				// empty for it.
				StringBuffer strBuffer = new StringBuffer(PERCENTAGE_SUMMARY_PREFIX);
				strBuffer.append(summOper.toString());
				strBuffer.append(ENDCORE);

				strFormula = strBuffer.toString();
			}
		}

		return strFormula;
    }

    // verify whether a formula is 'percent' or not.
    public static boolean isPercentageSummary(String formula)
    {
    	// Null gives false, and a string starting with lowercase "percentof" does not match.
    	if (formula != null && formula.startsWith(PERCENTAGE_SUMMARY_PREFIX) == true)
    	{
    		return true;
    	}
    	else
    	{
    		return false;
		}
  	}

	/**
	 * Utility function for getting the localized "Other" string.
	 * @param locale locale
	 * @return Localized string
	 */
	public static String getLocalizedOtherString(Locale locale)
	{
		return SDKResourceManager.getString("Str_TopNSortOthers",locale);
	}

    public static boolean isNumericalOnlyOperation(SummaryOperation summOp)
	{
		// True for 0 to 3, 7, 8 and 10 to 14; maximum, minimum, count, distinct count (4, 5, 6,
		// 9), values 15 to 18 and any unlisted value fall through to false; summOp must not be
		// null.
		switch(summOp.value())
		{
            case 0: // sum
			case 1: // average
				return true;
			case 2: // variance
				return true;
			case 3: // standard dev.
				return true;
			case 7: // population variance
				return true;
			case 8: // population standard dev.
				return true;
			case 10: // correlation
				return true;
			case 11: // covariance
				return true;
			case 12: // weighted average
				return true;
			case 13: // median
				return true;
			case 14: // percentile
				return true;
		}
		return false;
	}
}
