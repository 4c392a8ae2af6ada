/*
 * Value grid save state for standard value grids. It keeps one GroupInfoItem per grid level and
 * one SummaryFieldOffsetItem per summary field, both filled from the definition by
 * initFromDefinition. isGridChanged compares depth, counts and each item by position, while
 * isGroupFieldChanged checks only the first group field. Archiving adds a group list framed by
 * records 84 and 85 after the base records. Summary items are archived only by the
 * SummaryGridSaveState subclass.
 */
package com.jalrolor.reports.saveddata.reportstate90;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.StandardValueGridDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.ValueGridDefinition;
import com.jalrolor.reports.saveddata.offsetmanager.SummaryFieldOffsetItem;

import java.util.ArrayList;
import java.util.List;

class GridSaveState extends ValueGridSaveState
{
  protected ArrayList groupItems = new ArrayList();
  protected ArrayList summaryItems = new ArrayList();
  
  public GridSaveState()
  {
    super();
  }
  
  /**
   * The grid must be a StandardValueGridDefinition. A change is reported on a different depth, on
   * any group with changed formulas or settings, on a different summary count, or on any summary
   * item that reports a change.
   */
  @Override
  boolean isGridChanged(ValueGridDefinition grid, List fieldsToHint)
  {
    StandardValueGridDefinition svgd = (StandardValueGridDefinition)grid;
    
    int numItems = groupItems.size();
    if (numItems != svgd.getGridDepth()) {
      return true;
    }
    for (int i = 0; i < numItems; i++)
    {
      IGroupOptions io = svgd.getGroupOptions(i);
      GroupInfoItem item = (GroupInfoItem)groupItems.get(i);
      if ((item.hasChangedFormulas(io, fieldsToHint)) || (item.hasChangedSettings(io))) {
        return true;
      }
    }
    numItems = summaryItems.size();
    if (numItems != svgd.getSummaryCount()) {
      return true;
    }
    for (int i = 0; i < numItems; i++)
    {
      SummaryFieldDefinition sd = svgd.getSummaryField(i);
      SummaryFieldOffsetItem item = (SummaryFieldOffsetItem)summaryItems.get(i);
      if (item.hasChanged(sd, fieldsToHint)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Compares by identity the saved first group field (fd) with the grid's current first group
   * field (oldFd). An empty saved list reports no change. For example, with one saved group and a
   * current grid depth of 0, oldFd is null and the result is true unless the saved field is also
   * null.
   */
  @Override
  boolean isGroupFieldChanged(ValueGridDefinition grid, List fieldsToHint)
  {
    StandardValueGridDefinition svgd = (StandardValueGridDefinition)grid;
    if (groupItems.size() == 0) {
      return false;
    }
    FieldDefinition fd = ((GroupInfoItem)groupItems.get(0)).getGroupOptions().getGroupField();
    FieldDefinition oldFd = null;
    if (svgd.getGridDepth() != 0) {
      oldFd = svgd.getGroupOptions(0).getGroupField();
    }
    return oldFd != fd;
  }
  
  @Override
  void initFromDefinition(ValueGridDefinition grid)
  {
    StandardValueGridDefinition svgd = (StandardValueGridDefinition)grid;
    
    int numItems = svgd.getGridDepth();
    for (int i = 0; i < numItems; i++)
    {
      IGroupOptions io = svgd.getGroupOptions(i);
      GroupInfoItem item = new GroupInfoItem(io);
      groupItems.add(item);
    }
    numItems = svgd.getSummaryCount();
    for (int i = 0; i < numItems; i++)
    {
      SummaryFieldDefinition sd = svgd.getSummaryField(i);
      SummaryFieldOffsetItem item = new SummaryFieldOffsetItem(sd);
      summaryItems.add(item);
    }
  }
  
  /**
   * Returns true if any group field is date-typed, skipping null fields. AnalysisSaveState stores
   * this result as hasSummaries.
   */
  @Override
  boolean hasDateGroup()
  {
    int numItems = groupItems.size();
    for (int i = 0; i < numItems; i++)
    {
      GroupInfoItem gi = (GroupInfoItem)groupItems.get(i);
      FieldDefinition gd = gi.getGroupOptions().getGroupField();
      if ((gd != null) && 
        (gd.getValueType() == ValueType.dateType)) {
        return true;
      }
    }
    return false;
  }
  
  @Override
  protected void writeTo(ITslvOutputRecordArchive writer, IReportDefinition definition)
    throws SaveLoadException
  {
    // The base records come first, and readFrom calls super in the same order.
    super.writeTo(writer, definition);
    
    // Record 84 holds only the count. Each item then writes its own records, and an empty record
    // 85 closes the list.
    writer.startRecord(84, 1793, 1);
    
    int count = groupItems.size();
    writer.storeInt32(count);
    writer.endRecord();
    for (int i = 0; i < count; i++)
    {
      GroupInfoItem gi = (GroupInfoItem)groupItems.get(i);
      gi.save(writer, definition);
    }
    writer.startRecord(85, 1793, 0);
    
    writer.endRecord();
  }
  
  @Override
  protected void readFrom(ITslvInputRecordArchive reader, IReportDefinition definition, ValueGridDefinition valueGrid)
    throws SaveLoadException
  {
    super.readFrom(reader, definition, valueGrid);
    
    reader.startRecord(84, 1793, 2);
    
    int count = reader.loadInt32();
    reader.endRecord();
    for (int i = 0; i < count; i++)
    {
      // Only group items are loaded here. summaryItems is filled from the archive only by
      // subclasses.
      GroupInfoItem gi = GroupInfoItem.load(reader, definition);
      groupItems.add(gi);
    }
    reader.startRecord(85, 1793, 2);
    
    reader.endRecord();
  }
}
