package com.dranetor.reports.saveddata.analysis;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.reportdefinition.PositionKind2;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObjectBase;
import com.dranetor.reports.saveddata.SavedDataResources;

import java.util.List;

/**
 * Cached state of the grid behind an analysis object. Subclasses are chosen by PositionKind2 value
 * 0..3.
 */
abstract class GridItem
{

   private PositionKind2 type = null;

   /**
    * Does the grid item reference a summary field?
    */
   boolean hasSummaryField()
   {
      return false;
   }

   abstract boolean hasChanged(ReportObjectBase gridObj, List itemFieldRecords);

   abstract boolean needsRewrite(ReportObjectBase gridObj, List itemFieldRecords);

   abstract void load(ReportObjectBase gridObj);

   /**
    * Determine if the grid is ordered.
    */
   boolean isOrdered()
   {
      return false;
   }

   PositionKind2 getType()
   {
      return type;
   }

   /**
    * Manufacture a grid item of the correct type descriptor.
    * @param type The grid type.
    * @return The new instance, or null for an unknown type.
    */
   private static GridItem createForType(PositionKind2 type)
   {
      GridItem result = null;

      switch (type.getValue())
      {
      case 0 :
         result = new CrossTabState();
         break;
      case 1 :
         result = new GroupGrid();
         break;
      case 2 :
         result = new SummaryState();
         break;
      case 3 :
         result = new NullChangeCheck();
         break;
      }
      if (result != null)
      {
         result.type = type;
      }
      return result;
   }

   /**
    * Manufacture a grid item of the correct type fully loaded from the
    * grid item contents.
    * @param gridArea The element to examine.
    * @return The new instance.
    */
   static GridItem forGridItem(ReportObjectBase gridArea)
   {
      GridItem result = createForType(gridArea.getPrimaryObject());
      result.load(gridArea);
      return result;
   }

   /**
    * Create a new GridItem instance containing the contents read from the
    * input stream, and aligned with the other context information.
    * @param data The stream to read from.
    * @param context ReportDefinition containing the details of the
    * serialization process.
    * @param gridType The stored grid type.
    * @param gridArea The grid area from which this save state originated.
    * @return A new GridItem instance as described above.
    * @throws ReportException Thrown on errors.
    */
   public static GridItem readGrid(ITslvInputRecordArchive data, ReportDefinition context, int gridType, ReportObjectBase gridArea)
                                    throws ReportException
   {
      // Stored codes run 3..6. Subtracting 3 and swapping the first two gives 3->1, 4->0, 5->2,
      // 6->3.
      if (gridType < 3 || gridType > 6)
      {
         throw new ReportException(SavedDataResources.getFactory(), "UnrecognizableGridItem");
      }
      gridType -= 3;

      // the stored values of the first two grid types are swapped
      if(gridType == 1 || gridType == 0)
      {
          gridType = 1 - gridType;
      }
      PositionKind2 type = gridArea.getPrimaryObject();

      // The stored type must equal the current grid area's type, so a valid code always yields a
      // non-null instance below.
      if (type.getValue() != gridType)
      {
         throw new ReportException(SavedDataResources.getFactory(), "GridItemDoesNotMatchGridType");
      }
      GridItem result = createForType(type);
      result.readBody(data, context, gridArea);
      return result;
   }

   /**
    * Read the bulk of the object contents. Throws exception on file
    * errors.
    * @param data The stream to read from.
    * @param context ReportDefinition containing the details of the
    * serialization process.
    * @param gridArea The grid area from which this save state originated.
    * @throws ReportException Thrown on errors.
    */
   protected void readBody(ITslvInputRecordArchive data,
                           ReportDefinition context, ReportObjectBase gridArea)
                           throws ReportException
   {
      data.loadRecord(82, 1794, 2);
      data.skipRestOfRecord();

      data.loadRecord(83, 1794, 2);
      data.skipRestOfRecord();
   }
}
