package com.dranetor.reports.formatter.recordformatter;

import com.dranetor.reports.common.CrystalException;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the areas of one group by area index. baseIndex is the first index not yet committed,
 * newCount is the number of slots filled from baseIndex on, and pendingCount is the number of
 * slots that commit releases again.
 */
public class RFRecordGroupInfo
{
   private RecordFormatter formatter;

   /**
    * List of {@link RFReportArea}s of every section in the group, in the order
    * in which they appear in the group. These ReportAreas are the raw data
    * areas.
    */
   private List< RFReportArea> areas;

   /**
    * Properly formatted version of {@link #areas}. Note that the formatted
    * versions of ReportAreas use the same DataPosition as the unformatted
    * versions.
    * <p>This List must be kept in sync, in terms of number of elements, with
    * {@link #areas}.
    */
   private List< RFReportArea> formattedAreas;

   private int baseIndex;
   private int newCount;
   private int pendingCount;
   private boolean dirty;

   public RFRecordGroupInfo(RecordFormatter formatter, int groupIndex)
   {
      this.formatter = formatter;
      dirty = false;
      baseIndex = 0;
      pendingCount = 0;
      newCount = 0;
      areas = new ArrayList< RFReportArea>();
      formattedAreas = new ArrayList< RFReportArea>();
   }

   /**
    * Get the number of particapating Areas in this group
    * @return int
    */
   public int getNewCount()
   {
      return newCount;
   }

   /**
    * Get the number of pending areas
    * @return int
    */
   public int getPendingCount()
   {
      return pendingCount;
   }

   /**
    * Get the baseIndex
    * @return int
    */
   public int getBaseIndex()
   {
      return baseIndex;
   }

   /**
    * return whether an area has been added
    * @return boolean
    */
   boolean isDirty()
   {
      return dirty;
   }

   /**
    * adds an area to the list of areas
    * @param area the ReportArea to add
    */
   void addArea(RFReportArea area)
   {
      // Set on every add; nothing in this class clears it.
      dirty = true;

      int index = area.getIndex();
      boolean indexIsValid = (index != -1);
      if (!indexIsValid)
      {
         // Areas without a valid index are stored at index 0.
         index = 0;
      }

      // Ensure that we have enough entries--up to insertion index--in our
      // Lists to hold this area and null values.
      for (int i = areas.size(); i <= index; i++)
      {
         areas.add(null);
      }
      areas.set(index, area);

      // In addition, ensure that the formattedAreas list is in sync to prevent
      // index out-of-bounds exceptions later on.
      for (int i = formattedAreas.size(); i <= index; i++)
      {
         formattedAreas.add(null);
      }
      // Drops any formatted copy of the old area at this slot, so getFormattedArea formats the new
      // one.
      formattedAreas.set(index, null);

      // Modify the newCount accordingly.
      if (indexIsValid)
      {
         // newCount only grows, so adding areas out of order cannot shrink it. For example, with
         // baseIndex 2 and an area at index 4, newCount becomes 3.
         int newNewCount = index + 1 - baseIndex;
         if (newCount < newNewCount)
         {
            newCount = newNewCount;
         }
      }
      else
      {
         newCount++;
      }
   }

   /**
    * returns the <code>ReportArea</code> at the given index
    * @param index Integer index for the ReportArea location
    * @return ReportArea
    */
   public RFReportArea getArea(int index)
   {
      return areas.get(index);
   }

   /**
    * returns a formatted version of {@link #getArea}
    * @param index int index for the needed ReportArea
    * @return ReportArea a formatted version of the area
    */
   public RFReportArea getFormattedArea(int index) throws CrystalException
   {
      // TODO: limit formattedAreas to some maximum number and use a FIFO
      // algorithm whenever this limit is reached.
      // Ensure that we have enough entries in formattedAreas List to hold
      // a value (or a null proxy) for the given index.
      for (int i = formattedAreas.size(); i <= index; i++)
      {
         formattedAreas.add(null);
      }

      RFReportArea result = formattedAreas.get(index);
      if (null == result)
      {
         RFReportArea area = areas.get(index);
         if (null == area)
         {
            return null;
         }

         // Only non-null results are cached, so an area whose formatting returns null is formatted
         // again on the next call.
         result = formatter.peekAreaAtPosition(area);
         if (null == result)
         {
            return null;
         }

         formattedAreas.set(index, result);
      }

      return result;
   }

   /**
    * Marks the area at the given index, together with the empty entries
    * directly before it, as pending.
    * <p>
    * {@link #commit}
    * @param index int the index of the area to mark
    */
   public void markPending(int index)
   {
      int count = 1;
      // Counts the area plus the empty slots directly before it. For example, with areas [A, null,
      // null, B], markPending(3) adds 3 and stops at A.
      for (int i = index - 1; i > -1; i--)
      {
         if (null != areas.get(i))
         {
            break;
         }

         count++;
      }

      pendingCount += count;
   }

   /**
    * Moves the baseIndex past the new areas, clears the pending areas and
    * resets newCount and pendingCount.
    * {@link #markPending(int)}
    *
    */
   public void commit()
   {
      // baseIndex must advance first, because the cleared range is counted back from the advanced
      // value. For example, with base 0, newCount 4 and pendingCount 3, base becomes 4, slots 3, 2
      // and 1 are cleared, and base ends at 1, so the cleared slots are filled again.
      baseIndex += newCount;
      for (int i = (baseIndex - 1), m = baseIndex - pendingCount; i >= m; i--)
      {
         areas.set(i, null);
         formattedAreas.set(i, null);
      }
      baseIndex -= pendingCount;
      newCount = 0;
      pendingCount = 0;
   }
}
