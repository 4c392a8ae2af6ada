/*
 * Finds the value at a given rank in a map from sorted values to occurrence counts, counting from
 * the largest value for NTH_LARGEST and from the smallest for any other operation.
 */
package com.dranetor.reports.totaller.summaries;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

class RankValueCalculator implements ISortedValueBasedSummaryCalculator
{
	static final RankValueCalculator INSTANCE = new RankValueCalculator();
	
	
	static CrystalValue findValueAtRank(SortedMap<CrystalValue, Integer> values, ValueType summType, SummaryOperation sumOp, int rank)
    {
        if((values == null) || (values.size() <= 0))
            return null;
        
	    int targRank = rank;

        int curCount = 0;
        
		// Walks entries backwards from the last key, adding occurrences until the running count
		// reaches the rank; for counts {10:2, 20:1, 30:3} and rank 2, the entry for 30 already
		// gives 3, so 30 is returned.
		if (sumOp == SummaryOperation.NTH_LARGEST)
		{
			Object [] vsets = values.entrySet().toArray();
			for (int k = vsets.length-1; k >= 0; k--)
			{
				Map.Entry<CrystalValue, Integer> valueEntry = (Map.Entry<CrystalValue, Integer>)vsets[k];
				int occurrence = valueEntry.getValue().intValue();
				curCount += occurrence;
		
				if (curCount >= targRank)
				{
					return valueEntry.getKey();
				}
			}
		}
		else
		{
			// Ascending, the same counts with rank 2 stop at 10, whose two occurrences reach 2; a
			// rank of zero or less returns the first key.
			Set<Map.Entry<CrystalValue, Integer>> vSet = values.entrySet();
			Iterator<Map.Entry<CrystalValue, Integer>> iterator = vSet.iterator();
			
			while (iterator.hasNext()) 
			{
				Map.Entry<CrystalValue, Integer> valueEntry = iterator.next();
				int occurrence = valueEntry.getValue().intValue();
				curCount += occurrence;
		
				if (curCount >= targRank)
				{
					return valueEntry.getKey();
				}
			}
		}		
		
        // Reached only when the rank exceeds the total count, e.g. rank 7 against six occurrences.
        return null;
    }

	@Override
	public CrystalValue calculate(SortedMap<CrystalValue, Integer> values, ValueType summType, SummaryOperation sumOp, int rank)
	{
		return findValueAtRank(values, summType, sumOp, rank);
	}
}
