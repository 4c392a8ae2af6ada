package com.dranetor.reports.totaller.summaries;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

/**
 * Stateless calculator shared through INSTANCE.
 */
class PercentileCalculator implements ISortedValueBasedSummaryCalculator
{
	static final PercentileCalculator INSTANCE = new PercentileCalculator();

	
	/**
	 * Returns the p-th percentile of a value-to-occurrence map, with rank = p/100 * (total
	 * occurrences + 1) held within [1, total]. A null or empty map gives zero.
	 */
	static CrystalValue computePercentile(SortedMap<CrystalValue, Integer> values, ValueType summType, SummaryOperation sumOp, int p)
	{
		if ((values != null) && (values.size() != 0))
		{
			// get the total number of occurrences of the values (the "frequency")
			int frequency = 0; 

			Set<Map.Entry<CrystalValue, Integer>> vSet = values.entrySet();
			Iterator<Map.Entry<CrystalValue, Integer>> iterator = vSet.iterator();
			while (iterator.hasNext())
			{
				Map.Entry<CrystalValue, Integer> valueEntry = iterator.next();
				int occurrence = valueEntry.getValue().intValue();
				frequency += occurrence;
			}
			
			// calculate the position (the "rank") of the p-th percentile for the given frequency
			double rank = ((p/100.0)*(frequency+1));
			// fix the rank if it was pushed off the correct value
			if (rank > frequency)
				rank = frequency;
			else if (rank < 1)
				rank = 1;

			// Example: 7 occurrences, p = 25 gives rank 2.0, which is exact; p = 30 gives rank
			// 2.4, rankLow 2.
			boolean isRankExact = (rank == Math.floor(rank));
			int rankLow = (int)rank; // e.g. if the rank is 1.75 then rankLow is 1

			int curCount = 0; // keeps track of what the current cumulative frequency is
			
			// now actually find the given percentile in the list
			double percentileAmt = Double.MAX_VALUE;
			iterator = vSet.iterator();
			Map.Entry<CrystalValue, Integer> valueEntry = null;
			while (iterator.hasNext()) 
			{
				valueEntry = iterator.next();
				int occurrence = valueEntry.getValue().intValue();
				curCount += occurrence;
				
				// The first entry whose running count reaches rankLow holds the rankLow-th item.
				if (curCount >= rankLow)
				{
					NumericValue v1 = (NumericValue) valueEntry.getKey();
					
					// The fraction only matters when rankLow is this value's last occurrence.
					// Otherwise the next item is the same value. The two values are averaged
					// equally whatever the fraction, so 2.4 and 2.9 give the same result.
					if (!isRankExact && (curCount == rankLow))
					{
						// then we need to average this number with the next one in the list
						if (iterator.hasNext())
						{
							valueEntry = iterator.next();
							NumericValue v2 = (NumericValue) valueEntry.getKey();
							percentileAmt = (v1.getScaledDouble() + v2.getScaledDouble()) / 2.0;
						}
					}
					else
						percentileAmt = v1.getScaledDouble();

					break;
				}
			}
			
			// A fractional rank is always below the total, so the averaging branch always has a
			// next entry.
			CrystalAssert.ASSERT(percentileAmt != Double.MAX_VALUE);
			
			if (summType.value() == 7)
				return CurrencyValue.fromScaledDouble(percentileAmt);
			else
				return NumberValue.fromScaledDouble(percentileAmt);
		}
		else
		{
			// values is null or has size 0
			if (summType.value() == 7)
				return CurrencyValue.fromScaledDouble(0.0);
			else
				return NumberValue.fromScaledDouble(0.0);
		}
	}

	@Override
	public CrystalValue calculate(SortedMap<CrystalValue, Integer> values, ValueType summType, SummaryOperation sumOp, int rank)
	{
		return computePercentile(values, summType, sumOp, rank);
	}
}
