/*
 * Pairs an integer sortKey with a GridCell so cells can be ordered by a computed key. The
 * comparator and compareKey both order by sortKey ascending and throw IllegalArgumentException,
 * after an assertion, for anything that is not a SortKey. equals matches on sortKey alone and
 * ignores item.
 */
package com.dranetor.reports.formatter.formatter.grid;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import java.util.Comparator;

class SortKey
{
   public static class SortKeyComparator implements Comparator
   {
      public SortKeyComparator()
      {
      }

      public int compare(Object o1, Object o2)
      {
         if(!(o1 instanceof SortKey) || !(o2 instanceof SortKey))
         {
            CrystalAssert.check(false);
            throw new IllegalArgumentException();
         }
         SortKey key1 = (SortKey)o1;
         SortKey key2 = (SortKey)o2;
         if(key1.sortKey < key2.sortKey)
            return -1;
         return key1.sortKey <= key2.sortKey ? 0 : 1;
      }
   }


   public SortKey()
   {
      sortKey = 0;
      item = null;
   }

   public int compareKey(Object o)
   {
      if(!(o instanceof SortKey))
      {
         CrystalAssert.check(false);
         throw new IllegalArgumentException();
      } else
      {
         SortKey sk = (SortKey)o;
         if(sortKey < sk.sortKey)
            return -1;
         return sortKey <= sk.sortKey ? 0 : 1;
      }
   }

   /**
    * Two keys of 5 are equal even when they hold different cells; null or any other type gives
    * false.
    */
   public boolean equals(Object o)
   {
      if(!(o instanceof SortKey))
         return false;
      if(sortKey == ((SortKey)o).sortKey)
         return true;
      else
         return false;
   }

   public int sortKey;
   public GridCell item;
}
