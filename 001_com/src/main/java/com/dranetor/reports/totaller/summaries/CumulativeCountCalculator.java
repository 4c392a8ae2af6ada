/*
 * Finds the key at a given cumulative rank in a sorted map from values to occurrence counts,
 * summing counts entry by entry until the running total reaches the requested level. NTH_LARGEST
 * walks from the greatest key down and every other operation walks upward. calculate only
 * delegates to the static method, and INSTANCE holds no state.
 */
package com.dranetor.reports.totaller.summaries;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;

class CumulativeCountCalculator implements ISortedValueBasedSummaryCalculator {

   static final CumulativeCountCalculator INSTANCE = new CumulativeCountCalculator();
    
   
   /**
    * Null or empty input, or a level above the sum of all counts, gives null. Example: with {1:2,
    * 3:1, 5:3} at level 3, the ascending walk reaches totals of 2 and then 3 and returns 3, while
    * NTH_LARGEST reaches 3 at key 5 and returns 5.
    */
   static CrystalValue findCumulativeValue ( SortedMap<CrystalValue, Integer> valueStore, ValueType valueType, SummaryOperation operation, int level ) {
      if( valueStore == null || valueStore.size() <= 0 ) {
         return null;
      }
      int counter = 0;
      int desiredCount = level;
      if( operation == SummaryOperation.NTH_LARGEST ) {
         // Copied to an array because SortedMap offers only ascending iteration.
         Object[] entries = valueStore.entrySet().toArray();
         for( int i = entries.length - 1; i >= 0; --i ) {
            Map.Entry<CrystalValue, Integer> entry = (Map.Entry<CrystalValue, Integer>) entries[i];
            counter += entry.getValue().intValue();
            if( counter >= desiredCount ) {
               return entry.getKey();
            }
         }
      }
      else {
         Iterator<Map.Entry<CrystalValue, Integer>> iterator = valueStore.entrySet().iterator();
         while( iterator.hasNext() ) {
            Map.Entry<CrystalValue, Integer> entry = iterator.next();
            counter += entry.getValue().intValue();
            if( counter >= desiredCount ) {
               return entry.getKey();
            }
         }
      }
      return null;
   }


   public CrystalValue calculate ( SortedMap<CrystalValue, Integer> valueStore, ValueType valueType, SummaryOperation operation, int level ) {
      return findCumulativeValue( valueStore, valueType, operation, level );
   }


}
