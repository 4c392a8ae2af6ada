package com.torvevia.reports.datainterface;

import com.dranetor.reports.common.value.ValueType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>The operation to use in a summary for an IField.  This only should be used to define
 *    summary operations.</p>
 */
public final class SummaryOperation
{
	//Declare constants.
	public static final int SUM_CODE = 0;
	/**
	 * Codes run from 0 to 21 with no gaps, and fromCode maps each one back to its constant. A new
	 * code needs a case there and a constant here.
	 */
	public static final int AVERAGE_CODE = 1;
	public static final int VARIANCE_CODE = 2;
	public static final int STD_DEV_CODE = 3;
	public static final int MAXIMUM_CODE = 4;
	public static final int MINIMUM_CODE = 5;
	public static final int COUNT_CODE = 6;
	public static final int POP_VARIANCE_CODE = 7;
	public static final int POP_STD_DEV_CODE = 8;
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
	public static final int NO_OPERATION_CODE = 20;
	public static final int SORTED_VALUES_CODE = 21;
	// Running totals kept by the totaller: a running sum and a running count of the values.
	public static final int RUNNING_SUM_CODE = 22;
	public static final int RUNNING_COUNT_CODE = 23;

	//Declare objects.
	public static final SummaryOperation SUM = new SummaryOperation ( SUM_CODE, "Sum" );
	public static final SummaryOperation AVERAGE = new SummaryOperation ( AVERAGE_CODE, "Average" );
	public static final SummaryOperation VARIANCE = new SummaryOperation ( VARIANCE_CODE, "Variance" );
	public static final SummaryOperation STD_DEV = new SummaryOperation ( STD_DEV_CODE, "Standard Deviation" );
	public static final SummaryOperation MAXIMUM = new SummaryOperation ( MAXIMUM_CODE, "Maximum" );
	public static final SummaryOperation MINIMUM = new SummaryOperation ( MINIMUM_CODE, "Minimum" );
	public static final SummaryOperation COUNT = new SummaryOperation ( COUNT_CODE, "Count" );
	public static final SummaryOperation POP_VARIANCE = new SummaryOperation ( POP_VARIANCE_CODE, "Population Variance" );
	public static final SummaryOperation POP_STD_DEV = new SummaryOperation ( POP_STD_DEV_CODE, "Population Standard Deviation" );
	public static final SummaryOperation DISTINCT_COUNT = new SummaryOperation ( DISTINCT_COUNT_CODE, "Distinct Count" );
	public static final SummaryOperation CORRELATION = new SummaryOperation ( CORRELATION_CODE, "Correlation" );
	public static final SummaryOperation COVARIANCE = new SummaryOperation ( COVARIANCE_CODE, "Covariance" );
	/**
	 * Facility to compute weighted average for numeric types
	 */
	public static final SummaryOperation WEIGHTED_AVERAGE = new SummaryOperation ( WEIGHTED_AVERAGE_CODE, "Weighted Average" );
	public static final SummaryOperation MEDIAN = new SummaryOperation ( MEDIAN_CODE, "Median" );
	public static final SummaryOperation PERCENTILE = new SummaryOperation ( PERCENTILE_CODE, "Percentile" );
	/**
	 * Find the Nth Largest Number
	 */
	public static final SummaryOperation NTH_LARGEST = new SummaryOperation ( NTH_LARGEST_CODE, "Nth Largest" );
	/**
	 * Find the Nth Smallest Number
	 */
	public static final SummaryOperation NTH_SMALLEST = new SummaryOperation ( NTH_SMALLEST_CODE, "Nth Smallest" );
	public static final SummaryOperation MODE = new SummaryOperation ( MODE_CODE, "Mode" );
	/**
	 * Find the Nth Most Frequent Member
	 */
	public static final SummaryOperation NTH_MOST_FREQUENT = new SummaryOperation ( NTH_MOST_FREQUENT_CODE, "Nth Most Frequest" );
	public static final SummaryOperation PLACE_HOLDER = new SummaryOperation ( PLACE_HOLDER_CODE, "Place Holder Operation" );
	public static final SummaryOperation NO_OPERATION = new SummaryOperation ( NO_OPERATION_CODE, "No Operation" );
	public static final SummaryOperation SORTED_VALUES = new SummaryOperation(SORTED_VALUES_CODE, "Sorted Values");
	public static final SummaryOperation RUNNING_SUM = new SummaryOperation(RUNNING_SUM_CODE, "Running Sum");
	public static final SummaryOperation RUNNING_COUNT = new SummaryOperation(RUNNING_COUNT_CODE, "Running Count");
	/**
	 * Operations offered to every global, non-blob, non-memo type, whether numeric or not. They
	 * are disjoint from the numeric-only set, so adding both to a set loses nothing.
	 */
	private static final SummaryOperation[] GENERAL_OPERATIONS = new SummaryOperation[]
		{ MAXIMUM, MINIMUM, COUNT, DISTINCT_COUNT, MODE, NTH_LARGEST, NTH_SMALLEST, NTH_MOST_FREQUENT };

	/**
	 * Constructor.
	 *
	 * @param pCode  A <code>int</code> code.
	 * @param pName  The display name.
	 */
	private SummaryOperation ( final int pCode, final String pName )
	{
		// The constructor is private, so for a known code the static constants are the only
		// instances. No equals is defined, so comparisons with == (as in isApplicable) rely on
		// this.
		super();

		code = pCode;
		name = pName;
	}

	/**
	 * Parses the Summary Field Operation code.
	 *
	 * @param pCode  <code>int</code> code.
	 * @return A <code>SummaryOperation</code> object.
	 */
	public static final SummaryOperation fromCode ( final int pCode )
	{
		final SummaryOperation summaryOperation;

		switch ( pCode )
		{
			case SUM_CODE:
				summaryOperation = SummaryOperation.SUM;
				break;
			case AVERAGE_CODE:
				summaryOperation = SummaryOperation.AVERAGE;
				break;
			case VARIANCE_CODE:
				summaryOperation = SummaryOperation.VARIANCE;
				break;
			case STD_DEV_CODE:
				summaryOperation = SummaryOperation.STD_DEV;
				break;
			case MAXIMUM_CODE:
				summaryOperation = SummaryOperation.MAXIMUM;
				break;
			case MINIMUM_CODE:
				summaryOperation = SummaryOperation.MINIMUM;
				break;
			case COUNT_CODE:
				summaryOperation = SummaryOperation.COUNT;
				break;
			case POP_VARIANCE_CODE:
				summaryOperation = SummaryOperation.POP_VARIANCE;
				break;
			case POP_STD_DEV_CODE:
				summaryOperation = SummaryOperation.POP_STD_DEV;
				break;
			case DISTINCT_COUNT_CODE:
				summaryOperation = SummaryOperation.DISTINCT_COUNT;
				break;
			case CORRELATION_CODE:
				summaryOperation = SummaryOperation.CORRELATION;
				break;
			case COVARIANCE_CODE:
				summaryOperation = SummaryOperation.COVARIANCE;
				break;
			case WEIGHTED_AVERAGE_CODE:
				summaryOperation = SummaryOperation.WEIGHTED_AVERAGE;
				break;
			case MEDIAN_CODE:
				summaryOperation = SummaryOperation.MEDIAN;
				break;
			case PERCENTILE_CODE:
				summaryOperation = SummaryOperation.PERCENTILE;
				break;
			case NTH_LARGEST_CODE:
				summaryOperation = SummaryOperation.NTH_LARGEST;
				break;
			case NTH_SMALLEST_CODE:
				summaryOperation = SummaryOperation.NTH_SMALLEST;
				break;
			case MODE_CODE:
				summaryOperation = SummaryOperation.MODE;
				break;
			case NTH_MOST_FREQUENT_CODE	:
				summaryOperation = SummaryOperation.NTH_MOST_FREQUENT;
				break;
			case NO_OPERATION_CODE:
				summaryOperation = SummaryOperation.NO_OPERATION;
				break;
			case PLACE_HOLDER_CODE:
				summaryOperation = SummaryOperation.PLACE_HOLDER;
				break;
			case SORTED_VALUES_CODE:
				summaryOperation = SummaryOperation.SORTED_VALUES;
				break;
			case RUNNING_SUM_CODE:
				summaryOperation = SummaryOperation.RUNNING_SUM;
				break;
			case RUNNING_COUNT_CODE:
				summaryOperation = SummaryOperation.RUNNING_COUNT;
				break;
			default:
				// Unknown codes trip this assertion only when assertions are enabled; otherwise
				// execution continues below.
				assert false;
				// A new instance is made on every call, so it is never == to any constant, or to
				// another result for the same unknown code. Compare such values by getCode.
				summaryOperation = new SummaryOperation ( pCode, "Unknown Operation" );
				break;
		}

		return summaryOperation;
	}

	/**
	 * <p>Returns the integer code for this <code>SummaryOperation</code>.
	 *    The code uniquely identifies this object.</p>
	 */
	/**
	 * True for the operations whose results add up from sub-groups into their parent group (sum
	 * and count).
	 */
	public boolean isAccumulative ( )
	{
		return this == SUM || this == COUNT;
	}

	public int getCode()
	{
		return code;
	}

	/**
	 * <p>Returns the String name for this SummaryOperation.  The name can be used to display
	 *    this SummaryOperation within a user interface.</p>
	 */
	public String toString()
	{
		return name;
	}

	// Name of the Operation
	private final String name;

	// Code to identify the Operation
	private final int code;

	/**
	 * <p>Return a set of SummaryOperations which can be applied to an arbitrary field of the
	 *    given type.</p>
	 */
	public static Set<SummaryOperation> getApplicableOperations ( final ValueType pValueType, final boolean pIsGlobal )
	{
		Set s = new HashSet<SummaryOperation>();
		// Blob types and non-global fields get an empty set.
		if ( pValueType.isBlob() || !pIsGlobal )
		{

		}
		else
		{
			// Memo returns early so that it gets only COUNT and none of GENERAL_OPERATIONS.
			if ( pValueType == ValueType.memo )
			{
				// Only Count is appropriate.
				s.add ( SummaryOperation.COUNT );
				return s;
			}
			// A global numeric field ends up with these 12 operations plus the 8 general ones, 20
			// in all. A global non-numeric, non-memo field gets just the 8.
			if ( pValueType.isNumeric() )
			{
				s.add ( SummaryOperation.SUM );
				s.add ( SummaryOperation.AVERAGE );
				s.add ( SummaryOperation.VARIANCE );
				s.add ( SummaryOperation.STD_DEV );
				s.add ( SummaryOperation.CORRELATION );
				s.add ( SummaryOperation.COVARIANCE );
				s.add ( SummaryOperation.MEDIAN );
				s.add ( SummaryOperation.PERCENTILE );
				s.add ( SummaryOperation.POP_VARIANCE );
				s.add ( SummaryOperation.POP_STD_DEV );
				s.add ( SummaryOperation.WEIGHTED_AVERAGE );
				s.add ( SummaryOperation.SORTED_VALUES );
			}
			// The result is a HashSet, so callers get no particular order.
			s.addAll ( Arrays.asList ( GENERAL_OPERATIONS ) );

		}

		return s;
	}

	/**
	 * <p>Return the set of SummaryOperations which can be applied to a field of the given type
	 *    and value length (0 when unknown): a field of any length is summarized as its type, as a
	 *    global field.</p>
	 */
	public static Set<SummaryOperation> getApplicableOperations ( final ValueType pValueType, final int pValueLength )
	{
		return getApplicableOperations ( pValueType, true );
	}

	/**
	 * <p>Indicates whether a given SummaryOperation can be applied, depending on whether
	 *    it is global.</p>
	 */
	public static boolean isApplicable ( final SummaryOperation pSummaryOperation, final boolean pIsGlobal )
	{
		// The value type plays no part here. A null operation matches nothing and yields false.
		if ( pIsGlobal )
			return pSummaryOperation == SUM ||
				   pSummaryOperation == AVERAGE ||
				   pSummaryOperation == MAXIMUM ||
				   pSummaryOperation == MINIMUM ||
				   pSummaryOperation == COUNT ||
				   pSummaryOperation == DISTINCT_COUNT ;
		else
			return pSummaryOperation == COUNT ||
				   pSummaryOperation == DISTINCT_COUNT;
	}

	/**
	 * <p>Returns true if the given <code>SummaryOperation</code> requires a second field.</p>
	 */
	public static boolean requiresSecondField ( final SummaryOperation pSummaryOperation )
	{
		// Reads code directly, so a null argument throws NullPointerException. An unknown instance
		// carrying one of these codes is matched as well.
		switch ( pSummaryOperation.code )
		{
			case CORRELATION_CODE:
			case COVARIANCE_CODE:
			case WEIGHTED_AVERAGE_CODE:
				return true;
		}
		return false;
	}

	/**
	 * <p>Return true if a given <code>SummaryOperation</code> requires an integer be specified
	 * (as a parameter).</p>
	 */
	public static boolean requiresParameter ( final SummaryOperation pSummaryOperation )
	{
		// Reads code directly, so a null argument throws NullPointerException.
		switch ( pSummaryOperation.code )
		{
			case PERCENTILE_CODE:
			case NTH_LARGEST_CODE:
			case NTH_SMALLEST_CODE:
			case NTH_MOST_FREQUENT_CODE:
				return true;
		}
		return false;
	}

	/**
	 * <p>Returns true if a summary with the given operation over a field of the given value type
	 *    can be shown as a percentage of a higher-level summary: its result must be a number.
	 *    Counts always are; the other operations are when the summarized field is numeric.</p>
	 */
	public static boolean canComputePercentage ( final SummaryOperation pSummaryOperation, final ValueType pValueType )
	{
		switch ( pSummaryOperation.code )
		{
			case COUNT_CODE:
			case DISTINCT_COUNT_CODE:
			case RUNNING_COUNT_CODE:
				return true;
			case NO_OPERATION_CODE:
			case PLACE_HOLDER_CODE:
			case SORTED_VALUES_CODE:
				return false;
		}
		return pValueType != null && pValueType.isNumeric();
	}

	/**
	 * <p>Same as {@link #canComputePercentage}: whether the summary can be shown as a percentage.</p>
	 */
	public static boolean supportsPercent ( final SummaryOperation pSummaryOperation, final ValueType pValueType )
	{
		return canComputePercentage ( pSummaryOperation, pValueType );
	}

	/**
	 * <p>Return true if a given integer is a valid parameter for the given SummaryOperation.</p>
	 */
	public static boolean isValidParameter ( final SummaryOperation pSummaryOperation, final int pCount )
	{
		// Operations that take no parameter reject every value, including ones valid elsewhere.
		if ( !requiresParameter ( pSummaryOperation ) )
			return false;

		switch ( pSummaryOperation.code )
		{
			case PERCENTILE_CODE:
				// Both ends are inclusive: 0 and 100 pass, while -1 and 101 fail.
				return pCount >= 0 && pCount <= 100;
			case NTH_LARGEST_CODE:
			case NTH_SMALLEST_CODE:
			case NTH_MOST_FREQUENT_CODE:
				// N starts at 1, so 0 is rejected; 1 and 100 pass, 101 fails.
				return pCount >= 1 && pCount <= 100;
		}
		// Every code that passes the guard above has a case here. A code added to
		// requiresParameter also needs its own range in this switch.
		return false;
	}
	/**
	 * Matching is exact and case-sensitive, with no trimming. Several operations accept both a
	 * spaced and a compact spelling. A null name throws NullPointerException, and an unmatched
	 * name throws IllegalArgumentException. PLACE_HOLDER has no entry, so it can only be obtained
	 * through fromCode.
	 */
	public static final SummaryOperation fromName ( final String pName )
	{
		if ( pName.equals ( "Sum" ) )
			return SUM;
		if ( pName.equals ( "Average" ) )
			return AVERAGE;
		if ( pName.equals ( "Variance" ) )
			return VARIANCE;
		if ( pName.equals ( "StandardDeviation" ) || pName.equals ( "Standard Deviation" ) || pName.equals ( "StdDev" ) )
			return STD_DEV;
		if ( pName.equals ( "Maximum" ) )
			return MAXIMUM;
		if ( pName.equals ( "Minimum" ) )
			return MINIMUM;
		if ( pName.equals ( "Count" ) )
			return COUNT;
		if ( pName.equals ( "PopVariance" ) ||
			 pName.equals ( "Population Variance" ) || pName.equals ( "PopulationVariance" ) )
			return POP_VARIANCE;
		if ( pName.equals ( "PopStandardDeviation" ) ||
			 pName.equals ( "Population Standard Deviation" ) ||	pName.equals ( "PopulationStdDev" ) )
			return POP_STD_DEV;
		if ( pName.equals ( "DistinctCount" ) || pName.equals ( "Distinct Count" ) )
			return DISTINCT_COUNT;
		if ( pName.equals ( "Correlation" ) )
			return CORRELATION;
		if ( pName.equals ( "Covariance" ) )
			return COVARIANCE;
		if ( pName.equals ( "WeightedAverage" ) || pName.equals ( "Weighted Average" ) )
			return WEIGHTED_AVERAGE;
		if ( pName.equals ( "Median" ) )
			return MEDIAN;
		if ( pName.equals ( "PthPercentile" ) || pName.equals ( "Pth Percentile" ) )
			return PERCENTILE;
		if ( pName.equals ( "NthLargest" ) || pName.equals ( "Nth Largest" ) )
			return NTH_LARGEST;
		if ( pName.equals ( "NthSmallest" ) || pName.equals ( "Nth Smallest" ) )
			return NTH_SMALLEST;
		if ( pName.equals ( "Mode" ) )
			return MODE;
		if ( pName.equals ( "NthMostFrequent" ) || pName.equals ( "Nth Most Frequent" ) )
			return NTH_MOST_FREQUENT;
		if ( pName.equals ( "No Operation" ) || pName.equals ( "NoOperation" ) )
			return NO_OPERATION;
		if ( pName.equals ( "SortedValues" ) || pName.equals ( "Sorted Values" ) )
			return SORTED_VALUES;
		if ( pName.equals ( "RunningSum" ) || pName.equals ( "Running Sum" ) )
			return RUNNING_SUM;
		if ( pName.equals ( "RunningCount" ) || pName.equals ( "Running Count" ) )
			return RUNNING_COUNT;

		throw new IllegalArgumentException ( "Summary Operation does not exist:" + pName );

	}
}
