/*
 * Compares a SortKey, holding a from and a to value, against a group node by handing both values
 * to the node's compareValues.
 */
package com.dranetor.reports.totaller.summary2;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;

import java.util.Comparator;

public class GroupKeyComparator implements Comparator {
   Comparator delegate;

   public GroupKeyComparator(Comparator comparator) {
      this.delegate = comparator;
   }

   /**
    * The key must be the first argument and the node the second; the asserts reject the reverse
    * order, and the sign is the node's own comparison of the pair.
    */
   public int compare(Object key, Object container) {
      CrystalAssert.check(container instanceof GroupNode4);
      CrystalAssert.check(key instanceof GroupKeyComparator.SortKey);
      GroupKeyComparator.SortKey k = (GroupKeyComparator.SortKey)key;
      GroupNode4 g = (GroupNode4)container;
      return g.compareValues(k.from, k.to);
   }

   SortKey createKey(Value key, Value sortedKey) {
      return new SortKey(key, sortedKey);
   }

   public class SortKey {
      Value from = null;
      Value to = null;

      public SortKey(Value key, Value sortedKey) {
         this.from = key;
         this.to = sortedKey;
      }
   }
}
