/*
 * Returns the key with the nth-highest occurrence count from a sorted map from values to counts,
 * where calculate passes the level as n. For n of 1, a single scan keeps the first strictly
 * greater count. Otherwise all entries are re-sorted by descending count, with the map's own key
 * order breaking ties, and the nth one is taken.
 */
package com.dranetor.reports.totaller.summaries;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;

class ValueCalculator implements ISortedValueBasedSummaryCalculator {
   
   static final ValueCalculator INSTANCE = new ValueCalculator();

   
   static CrystalValue findNthMostFrequent ( SortedMap<CrystalValue,Integer> valueStore, ValueType valueType, SummaryOperation operation, int n ) {
		// Fewer distinct values than n gives null.
		if( valueStore == null || valueStore.size() < n ) {
			return null;
		}
		if( n == 1 ) {
			int count = 0;
			CrystalValue most = null;
			// Ties keep the key met first, which is the smallest in map order; an entry whose
			// count is not above zero is never chosen, so counts that are all zero give null.
			for( Map.Entry<CrystalValue,Integer> entry : valueStore.entrySet() ) {
				int currCount = entry.getValue();
				if( currCount > count ) {
					count = currCount;
					most = entry.getKey();
				}
			}
			return most;
		}
		else {
			final SortedMap<CrystalValue, Integer> map = valueStore;
			final Comparator<? super CrystalValue> fallbackComparator = map.comparator();
			// Higher counts sort first, and equal counts fall back to the map's key comparator,
			// which also keeps entries with distinct keys from collapsing in the TreeSet. Example:
			// {a:2, b:5, c:2} with n of 2 sorts to b, a, c and returns a.
			Comparator<Map.Entry<CrystalValue, Integer>> comparator = new Comparator<Map.Entry<CrystalValue, Integer>>() {
				public int compare ( Map.Entry<CrystalValue, Integer> o1, Map.Entry<CrystalValue, Integer> o2 ) {
					if( o1 == null ) {
						return o2 == null ? 0 : 1;
					}
					if( o2 == null ) {
						return -1;
					}
					if( o1.getValue().intValue() == o2.getValue().intValue() ) {
						return fallbackComparator.compare( o1.getKey(), o2.getKey() );
					}
					else {
						if( o1.getValue() < o2.getValue() ) {
							return 1;
						}
						return -1;
					}
				}
			};
			SortedSet<Map.Entry<CrystalValue, Integer>> entries = new TreeSet<Map.Entry<CrystalValue, Integer>>( comparator );
			entries.addAll( valueStore.entrySet() );
			Map.Entry<CrystalValue, Integer> entry = (Map.Entry<CrystalValue, Integer>) entries.toArray()[ n - 1 ];
			return entry.getKey();
		} 
	}


	public CrystalValue calculate ( SortedMap<CrystalValue,Integer> valueStore, ValueType valueType, SummaryOperation operation, int level ) {
		return findNthMostFrequent( valueStore, valueType, operation, level );
	}



}
