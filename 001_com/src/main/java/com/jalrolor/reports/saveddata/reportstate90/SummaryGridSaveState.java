/*
 * Grid save state for summary grids. It reports itself as a summary grid, and after
 * GridSaveState's records it archives the summary items as a list framed by records 88 and 89,
 * serialized through the report's field manager.
 */
package com.jalrolor.reports.saveddata.reportstate90;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ValueGridDefinition;
import com.jalrolor.reports.saveddata.offsetmanager.SummaryFieldOffsetItem;

class SummaryGridSaveState extends GridSaveState
{
  @Override
  boolean isSummaryGrid()
  {
    return true;
  }
  
  @Override
  protected void writeTo(ITslvOutputRecordArchive writer, IReportDefinition definition)
    throws SaveLoadException
  {
    // The group list records come first and the summary list second, and readFrom reads them in
    // the same order.
    super.writeTo(writer, definition);
    
    writer.startRecord(88, 1793, 1);
    
    int count = summaryItems.size();
    writer.storeInt32(count);
    writer.endRecord();
    for (int i = 0; i < count; i++)
    {
      SummaryFieldOffsetItem item = (SummaryFieldOffsetItem)summaryItems.get(i);
      item.save(writer, definition.getFieldManager());
    }
    writer.startRecord(89, 1793, 0);
    
    writer.endRecord();
  }
  
  @Override
  protected void readFrom(ITslvInputRecordArchive reader, IReportDefinition definition, ValueGridDefinition valueGrid)
    throws SaveLoadException
  {
    super.readFrom(reader, definition, valueGrid);
    
    reader.startRecord(88, 1793, 2);
    
    int count = reader.loadInt32();
    reader.endRecord();
    for (int i = 0; i < count; i++)
    {
      // Each loaded item is appended after any already in summaryItems.
      SummaryFieldOffsetItem item = 
        SummaryFieldOffsetItem.createFromArchive(reader, definition.getFieldManager());
      summaryItems.add(item);
    }
    reader.startRecord(89, 1793, 2);
    
    reader.endRecord();
  }
}
