/*
 * Keeps a snapshot of a grid collection's group definitions (fields) and its sortable objects
 * (elements), and compares that snapshot with the live collection later. The snapshot is filled
 * either by load from the live collection or by readBody from the archive, which restores fields
 * only. hasChanged reports any count mismatch or per-item difference. needsRewrite looks only at
 * whether the first group's condition field is a different object. hasSummaryField asks whether
 * any cached condition field is a summary.
 */
package com.dranetor.reports.saveddata.analysis;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.AbstractReportObjectCollection;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.GroupDefinition2;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectBase;
import com.dranetor.reports.saveddata.model.GroupDefinitionField;

import java.util.ArrayList;
import java.util.List;

class TabularGrid extends GridItem
{

   /**
    * Group sort/combine records.
    */
   protected ArrayList fields = new ArrayList();

   /**
    * List of group items.
    */
   protected ArrayList elements = new ArrayList();

   /**
    * Constructor.
    */
   public TabularGrid()
   {
   }

   /**
    * Does the grid have changes?
    */
   boolean hasChanged(ReportObjectBase gridObj, List itemFieldRecords)
   {
      // The grid object must be an AbstractReportObjectCollection; any other type makes this cast
      // throw ClassCastException.
      AbstractReportObjectCollection collection = (AbstractReportObjectCollection) gridObj;

      int iCount = fields.size();
      // Example: two cached fields against three live sub-objects returns true without comparing
      // any item.
      if (iCount != collection.getSubObjectTotal())
      {
         return true;
      }

      // Items are paired by index, so a reorder of otherwise equal groups counts as a change.
      for (int iS = 0; iS < iCount; iS++)
      {
         GroupDefinition2 sortItem = collection.getSubObjectItem(iS);
         GroupSortInfo cachedSort = (GroupSortInfo) fields.get(iS);
         // The value check runs before the options check; either difference ends the scan with
         // true.
         if (cachedSort.differsInValue(sortItem, itemFieldRecords))
         {
            return true;
         }
         if (cachedSort.differsInOptions(sortItem))
         {
            return true;
         }
      }

      // Inspect the sortable elements.
      int iE = 0;
      int iES = elements.size();
      // The element counts are compared only after every group field has matched.
      if (iES != collection.getObjectCount())
      {
         return true;
      }
      for (iE = 0; iE < iES; iE++)
      {
         ReportObject item = collection.getObject(iE);
         GroupDefinitionField field = (GroupDefinitionField) elements.get(iE);
         if (field.needsRefresh(item, itemFieldRecords))
         {
            return true;
         }
      }

      return false;
   }

   /**
    * Some changes require rewriting the entire grid record: the condition
    * field of the first group differs from the cached one.
    */
   boolean needsRewrite(ReportObjectBase gridObj, List itemFieldRecords)
   {
      AbstractReportObjectCollection collection = (AbstractReportObjectCollection) gridObj;

      // Early out.
      if (fields.size() == 0)
      {
         // With no cached fields there is no first field to compare, so this is false even if the
         // collection now has groups.
         return false;
      }

      // Examine the cached versus current field identifier, but not
      // values just location..
      CellValue oldField = ((GroupSortInfo) fields.get(0)).getGroupField().getConditionField();
      CellValue newField = null;

      if (collection.getSubObjectTotal() != 0)
      {
         newField = collection.getSubObjectItem(0).getConditionField();
      }

      // This is a reference comparison, not equals. If the collection has no sub-objects, newField
      // stays null and differs from any non-null cached field.
      return (newField != oldField);
   }

   /**
    * Load the grid which the class contents derive from.
    */
   void load(ReportObjectBase gridArea)
   {
      AbstractReportObjectCollection collection = (AbstractReportObjectCollection) gridArea;

      // Both loops append to the lists, so load expects the empty lists of a new instance.
      int iC = collection.getSubObjectTotal();
      for (int iS = 0; iS < iC; iS++)
      {
         GroupDefinition2 item = collection.getSubObjectItem(iS);
         GroupSortInfo sortItem = new GroupSortInfo(item);
         fields.add(sortItem);
      }

      // Cache the sortable elements.
      int iCC = collection.getObjectCount();
      for (int iE = 0; iE < iCC; iE++)
      {
         ReportObject item = collection.getObject(iE);
         GroupDefinitionField field = new GroupDefinitionField(item);
         this.elements.add(field);
      }
   }

   /**
    * Does the grid contain a summary field?
    */
   boolean hasSummaryField()
   {
      int iS = fields.size();
      for (int iE = 0; iE < iS; iE++)
      {
         CellValue testDef = ((GroupSortInfo) fields.get(iE)).getGroupField().getConditionField();
         // Null condition fields are skipped, and the first summary field found returns true.
         if (testDef != null
               && testDef.getValueTypeRef() == ValueType.SUMMARY)
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Read the basic contents of a grid object.
    */
   protected void readBody(ITslvInputRecordArchive data, ReportDefinition rpt, ReportObjectBase gridArea)
                                    throws ReportException
   {
      // Records 82 and 83 from the base class come before this grid's own records.
      super.readBody(data, rpt, gridArea);

      data.loadRecord(84, 1794, 2);

      int iSize = data.loadInt32();
      // The count record is closed before the entries are read from the data that follows it.
      data.skipRestOfRecord();
      for (int iE = 0; iE < iSize; iE++)
      {
         GroupSortInfo item = GroupSortInfo.readFrom(data, rpt);
         this.fields.add(item);
      }

      data.loadRecord(85, 1794, 2);
      // The closing record carries nothing read here; its remaining bytes are skipped.
      data.skipRestOfRecord();   
   }
}
