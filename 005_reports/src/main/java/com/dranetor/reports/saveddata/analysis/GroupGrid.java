/*
 * Extends the tabular grid read so that a group grid also restores its list of sortable elements
 * from the archive, and reports itself as ordered. Reading runs the base class records first, then
 * a count record, then that many group definition entries, then a closing record with nothing read
 * from it.
 */
package com.dranetor.reports.saveddata.analysis;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObjectBase;
import com.dranetor.reports.saveddata.model.GroupDefinitionField;

class GroupGrid extends TabularGrid
{

   /**
    * Group grids are ordered.
    */
   boolean isOrdered()
   {
      return true;
   }

   /*
    * (non-Javadoc)
    * @see com.dranetor.reports.saveddata.analysis.TabularGrid#readBody(com.dranetor.reports.common.io.ITslvInputRecordArchive,
    *      com.dranetor.reports.reportdefinition.ReportDefinition,
    *      com.dranetor.reports.reportdefinition.ReportObjectBase)
    */
   protected void readBody(ITslvInputRecordArchive data, ReportDefinition rpt,
                           ReportObjectBase gridArea) throws ReportException
   {
      // The base records come first in the stream, so they must be consumed before record 88 is
      // loaded.
      super.readBody(data, rpt, gridArea);

      data.loadRecord(88, 1794, 2);

      int iSize = data.loadInt32();
      // The count record is closed before the loop, so each entry is read from the data that
      // follows it; a count of zero or less reads no entries.
      data.skipRestOfRecord();
      for (int iE = 0; iE < iSize; iE++)
      {
         GroupDefinitionField item = GroupDefinitionField.readGroupDefinition(data, rpt.getDataSource());
         // Entries are appended in stream order, matching the index order that hasChanged later
         // compares against the live collection.
         this.elements.add(item);
      }

      data.loadRecord(89, 1794, 2);
      data.skipRestOfRecord();
   }
}
