package com.dranetor.reports.totaller.summary;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Comparator;

/**
 * The TotallerComparator class orders GroupEntry objects, putting
 * summary-level entries last.
 */
public class TotallerComparator implements Comparator
{

   /**
    * Keeps the given comparator.
    * @param comparator
    */
   public TotallerComparator(Comparator comparator)
   {
      m_comparator = comparator;
   }

   /**
    * @see java.util.Comparator#compare(Object, Object)
    */
   public int compare(Object o1, Object o2)
   {
      // Sanity.
      CrystalAssert.check(o1 instanceof GroupEntry);
      CrystalAssert.check(o2 instanceof GroupEntry);
      GroupEntry entry1 = (GroupEntry) o1;
      GroupEntry entry2 = (GroupEntry) o2;

      // Summary-level entries are equal to each other and come after all other entries.
      if ( entry1.isSummaryLevel() )
      {
         return ( entry2.isSummaryLevel() ? 0 : 1 );
      }
      else if ( entry2.isSummaryLevel() )
      {
         // Summary-level entries sort after the others.
         return -1;
      }
      else
      {
         // Ordinary entries are ordered by entry2's compareValues given entry1's values, so the
         // receiver is the second argument.
         return entry2.compareValues(
            entry1.getFirstValue(),
            entry1.getSecondValue());
      }
   }

   Comparator m_comparator;
}
