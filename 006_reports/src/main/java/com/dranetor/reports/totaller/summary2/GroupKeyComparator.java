package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.common.debug.Assertions;
import com.dranetor.reports.common.value.FormulaValueHolder;

import java.util.Comparator;

public class GroupKeyComparator implements Comparator {
   Comparator delegate;

   public GroupKeyComparator(Comparator comparator) {
      this.delegate = comparator;
   }

   /**
    * The arguments are not interchangeable: the first must be a SortKey and the second a
    * GroupNode4. The result is the group's compareValues on the key's two values.
    */
   public int compare(Object key, Object container) {
      Assertions.check(container instanceof GroupNode4);
      Assertions.check(key instanceof GroupKeyComparator.SortKey);
      GroupKeyComparator.SortKey k = (GroupKeyComparator.SortKey)key;
      GroupNode4 g = (GroupNode4)container;
      return g.compareValues(k.from, k.to);
   }

   SortKey createKey(FormulaValueHolder key, FormulaValueHolder sortedKey) {
      return new SortKey(key, sortedKey);
   }

   /**
    * Pairs a key with its sorted key: from holds the key, to the sorted key.
    */
   public class SortKey {
      FormulaValueHolder from = null;
      FormulaValueHolder to = null;

      public SortKey(FormulaValueHolder key, FormulaValueHolder sortedKey) {
         this.from = key;
         this.to = sortedKey;
      }
   }
}
