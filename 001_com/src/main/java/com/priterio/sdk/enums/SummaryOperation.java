package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

/**
 * This enumeration type is used to specify the type of summary operation
 * perfomed for a group or summary field.
 *
 */
public enum SummaryOperation implements EnumValueProvider
{
	/**
	 * The object summarizes data as the sum of the detail section values within each group.
	 */
	sum(0),
	
	/**
	 * The object summarizes data as the average of the detail section values within each group.
	 */
	average(1),
	
	/**
	 * The object summarizes data as the sample variance of the entire set of values.
	 */
	variance(2),
	
	/**
	 * The object summarizes data as the sample standard deviation of the entire set of values.
	 */
	standardDeviation(3),
	
	/**
	 * The object summarizes data as the maximum of the detail section values within each group.
	 */
	maximum(4),
	
	/**
	 * The object summarizes data as the minimum of the detail section values within each group.
	 */
	minimum(5),
	
	/**
	 * The object summarizes data as the number of instances of the detail section value(s) that appeared each group.
	 */
	count(6),
	
	/**
	 * The object summarizes data as the population variance of the entire set of values.
	 */
	popVariance(7),
	
	/**
	 * The object summarizes data as the population standard deviation of the entire set of values.
	 */
	popStandardDeviation(8),
	
	/**
	 * The object summarizes data as the number of instances of the unique detail section value(s) that appeared in each group.
	 */
	distinctCount(9),
	
	/**
	 * The object summarizes data as the Pearson correlation coefficient in each group.
	 */
	correlation(10),
	
	/**
	 * The object summarizes data as the Pearson covariance in each group.
	 */
	covariance(11),
	
	/**
	 * The object summarizes data as the weighted average of the detail section values in each group.
	 */
	weightedAvg(12),
	
	/**
	 * The object summarizes data as the median of the detail section values in each group.
	 */
	median(13),
	
	/**
	 * The values run without gaps from 0 to 21, and each constant's integer is its external code,
	 * so reordering or renumbering changes what stored codes mean.
	 */
	percentile(14),
	
	/**
	 * The object summarizes data as the detail section values with the nth largest value in each group.
	 */
	nthLargest(15),
	
	/**
	 * The object summarizes data as the detail section values with the nth smallest value in each group.
	 */
	nthSmallest(16),
	
	/**
	 * The object summarizes data as the mode, or the most frequently occurring value, of detail section values in each group.
	 */
	mode(17),
	
	/**
	 * The object summarizes data as the nth most frequent value of detail section values in each group.
	 */
	nthMostFrequent(18),
	
	/**
	 * These last three constants have codes of their own like the others and are returned by
	 * fromInt for 19, 20 and 21.
	 */
	placeHolderOperation(19),
	
	noOperation(20),
	
	sortedValues(21);
		
	/**
	 * The integer value of this enumeration.
	 */
	private final int value;


	/**
	 * Constructor
	 * Sets the integer value of this enumeration value
	 * @param value
	 */
	SummaryOperation(int value)
	{
		this.value = value;
	}
	
	/* (non-Javadoc)
	 * @see com.dranetor.reports.common.enums.EnumValueProvider#intValue()
	 */
	public int intValue()
	{
		return this.value;
	}
	
	/**
	 * Returns a SummaryOperation from its integer representation.
	 * @param newVal
	 * @return
	 */
	public static SummaryOperation fromInt(int newVal)
	{		
		// Maps a stored integer back to its constant through EnumHelper.
		return EnumHelper.getValue(SummaryOperation.class, newVal);
	}	
}
