/*
 * Captures a cross-tab's state so that later edits can be detected and the snapshot archived. The
 * state is its area pair, one GroupInfoItem per row and per column group, its
 * simple-summary-layout setting, and a bit set for totals placement. create builds it from a live
 * CrossTabObject and then calls initGroups. readFrom rebuilds it by resolving the stored cross-tab
 * index and area pair index through the report definition. isChanged compares the area pair, group
 * counts, each group's formulas and settings, and finally the flags. The archive is a header
 * record 32, then a column list and a row list each framed by records 25 and 26, then an empty
 * record 33.
 */
package com.jalrolor.reports.saveddata.reportstate90;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.Section;

import java.util.ArrayList;
import java.util.List;

class CrossTabSaveState
{
  CrossTabObject crossTab;
  AreaPair sectionAreaPair = null;
  List columnGroups = new ArrayList();
  List rowGroups = new ArrayList();
  /**
   * Set from isSimpleSummaryLayout in initGroups. A loaded header without this field leaves it
   * true.
   */
  boolean preserveOrder = true;
  private static final int FLAG_OPTION_ONE = 1;
  private static final int FLAG_OPTION_TWO = 2;
  /**
   * Becomes true only once initialFlags holds a real value, either from initGroups or from the
   * archive. Until then flagsChanged reports no change.
   */
  private boolean initialized = false;
  private int initialFlags = 0;
  
  /**
   * Throws IllegalArgumentException for a null cross-tab, and asserts that its section and area
   * pair exist.
   */
  private CrossTabSaveState(CrossTabObject aCrossTab)
  {
    if (aCrossTab == null) {
      throw new IllegalArgumentException();
    }
    crossTab = aCrossTab;
    sectionAreaPair = null;
    preserveOrder = true;
    Section section = crossTab.getSection();
    CrystalAssert.ASSERT(section != null, "The crosstab section is null.");
    AreaPair areaPair = section.getAreaPair();
    CrystalAssert.ASSERT(areaPair != null, "The section area pair is null.");
    sectionAreaPair = areaPair;
  }
  
  /**
   * Used by readFrom, which fills the fields from the archive.
   */
  private CrossTabSaveState()
  {
    sectionAreaPair = null;
    crossTab = null;
    preserveOrder = true;
  }
  
  /**
   * The constructor throws on null rather than returning, so every state returned here has its
   * groups and flags captured by initGroups.
   */
  public static CrossTabSaveState create(CrossTabObject crossTab)
  {
    CrossTabSaveState ctss = new CrossTabSaveState(crossTab);
    if (ctss == null) {
      return null;
    }
    ctss.initGroups();
    return ctss;
  }
  
  /**
   * The argument must be the same instance as the captured cross-tab, which is asserted. The area
   * pair is compared with equals. Row groups are then checked by index, followed by column groups,
   * and the first item reporting changed formulas, settings or formula returns true.
   */
  public boolean isChanged(CrossTabObject crossTabObject, List fieldsToHint)
  {
    CrystalAssert.ASSERT(crossTabObject == crossTab, "Cross tab object argument is not the same as the member variable.");
    

    CrystalAssert.ASSERT(crossTab != null, "Cross tab object is null.");
    Section section = crossTab.getSection();
    CrystalAssert.ASSERT(section != null, "Cross tab section is null.");
    AreaPair areaPair = section.getAreaPair();
    CrystalAssert.ASSERT(areaPair != null, "Cross tab area pair is null.");
    if (!areaPair.equals(sectionAreaPair)) {
      return true;
    }
    int rows = crossTabObject.getNumRows();
    int cols = crossTabObject.getNumColumns();
    if ((rows != rowGroups.size()) || (cols != columnGroups.size())) {
      return true;
    }
    for (int i = 0; i < rows; i++)
    {
      IGroupOptions io = crossTabObject.getRowGroupOptions(i);
      GroupInfoItem item = (GroupInfoItem)rowGroups.get(i);
      CrystalAssert.ASSERT(item != null, "Group info item is null.");
      if ((item.hasChangedFormulas(io, fieldsToHint)) || (item.hasChangedSettings(io)) || (item.hasChangedFormula(io, fieldsToHint))) {
        return true;
      }
    }
    for (int i = 0; i < cols; i++)
    {
      IGroupOptions io = crossTabObject.getColumnGroupOptions(i);
      GroupInfoItem item = (GroupInfoItem)columnGroups.get(i);
      CrystalAssert.ASSERT(item != null, "Group info item is null.");
      if ((item.hasChangedFormulas(io, fieldsToHint)) || (item.hasChangedSettings(io)) || (item.hasChangedFormula(io, fieldsToHint))) {
        return true;
      }
    }
    return flagsChanged();
  }
  
  CrossTabObject getCrossTab()
  {
    return crossTab;
  }
  
  /**
   * Appends one item per row group and then one per column group without clearing the lists first.
   * It is therefore meant to run once, right after construction.
   */
  void initGroups()
  {
    int rows = crossTab.getNumRows();
    for (int i = 0; i < rows; i++)
    {
      IGroupOptions io = crossTab.getRowGroupOptions(i);
      GroupInfoItem item = new GroupInfoItem(io);
      CrystalAssert.ASSERT(item != null, "Group info item is null.");
      rowGroups.add(item);
    }
    int cols = crossTab.getNumColumns();
    for (int i = 0; i < cols; i++)
    {
      IGroupOptions io = crossTab.getColumnGroupOptions(i);
      GroupInfoItem item = new GroupInfoItem(io);
      CrystalAssert.ASSERT(item != null, "Group info item is null.");
      columnGroups.add(item);
    }
    preserveOrder = crossTab.isSimpleSummaryLayout();
    // Records the totals-placement bits at capture time. flagsChanged later compares recomputed
    // bits against these.
    initialFlags = computeFlags();
    initialized = true;
  }
  
  private boolean flagsChanged()
  {
    if (!initialized) {
      return false;
    }
    return computeFlags() != initialFlags;
  }
  
  /**
   * Bit 1 means row totals are on top and bit 2 means column totals are on the left. With both set
   * the result is 3, and with neither it is 0.
   */
  private int computeFlags()
  {
    int flags = 0;
    if (crossTab.isRowTotalsOnTop()) {
      flags |= 0x1;
    }
    if (crossTab.isColumnTotalsOnLeft()) {
      flags |= 0x2;
    }
    return flags;
  }
  
  boolean isPreserveOrder()
  {
    return preserveOrder;
  }
  
  protected void writeTo(ITslvOutputRecordArchive writer, IReportDefinition definition)
    throws SaveLoadException, ArchiveException
  {
    // The header order must match readState: cross-tab index, area pair report index, column
    // count, row count, preserveOrder, the cross-tab index again as unsigned, then the initial
    // flags.
    writer.startRecord(32, 1793, 1);
    

    writer.storeInt16(crossTab.getCrossTabIndex());
    

    writer.storeInt32(sectionAreaPair.getReportIndex());
    

    writer.storeInt32(columnGroups.size());
    

    writer.storeInt32(rowGroups.size());
    

    writer.storeBoolean(preserveOrder);
    

    writer.storeUInt16(crossTab.getCrossTabIndex());
    

    writer.storeInt16(initialFlags);
    
    writer.endRecord();
    

    // Each list is written as a record 25 holding the count, then each item's own records, then an
    // empty record 26. Columns come before rows, and readState relies on that order.
    writer.startRecord(25, 1793, 4);
    
    int count = columnGroups.size();
    writer.storeInt32(count);
    writer.endRecord();
    for (int i = 0; i < count; i++)
    {
      GroupInfoItem item = (GroupInfoItem)columnGroups.get(i);
      item.save(writer, definition);
    }
    writer.startRecord(26, 1793, 0);
    
    writer.endRecord();
    

    writer.startRecord(25, 1793, 1);
    
    count = rowGroups.size();
    writer.storeInt32(count);
    writer.endRecord();
    for (int i = 0; i < count; i++)
    {
      GroupInfoItem item = (GroupInfoItem)rowGroups.get(i);
      item.save(writer, definition);
    }
    writer.startRecord(26, 1793, 0);
    
    writer.endRecord();
    
    writer.startRecord(33, 1793, 0);
    writer.endRecord();
  }
  
  protected static CrossTabSaveState readFrom(ITslvInputRecordArchive reader, IReportDefinition definition)
    throws SaveLoadException, ArchiveException
  {
    CrossTabSaveState saveState = new CrossTabSaveState();
    
    saveState.readState(reader, definition);
    
    return saveState;
  }
  
  private void readState(ITslvInputRecordArchive reader, IReportDefinition definition)
    throws SaveLoadException, ArchiveException
  {
    reader.startRecord(32, 1793, 2);
    
    crossTab = definition.getCrossTabObject((short)reader.loadInt16());
    CrystalAssert.ASSERT(crossTab != null, "Cross tab object is null.");
    

    // The value was written from getReportIndex and is resolved here through getAreaPairAt.
    int sectionAreaPairIndex = reader.loadInt32();
    sectionAreaPair = definition.getAreaPairAt(sectionAreaPairIndex);
    CrystalAssert.ASSERT(sectionAreaPair != null, "Cross tab area pair is null.");
    

    // Both group counts in the header are skipped. The counts inside the list records drive
    // loading.
    reader.loadInt32();
    
    reader.loadInt32();
    
    // the remaining fields are optional and only read while the record has data left
    if (reader.getRemainingRecordLength() > 0) {
      preserveOrder = reader.loadBoolean();
    }
    if (reader.getRemainingRecordLength() > 0)
    {
      // When present, the cross-tab resolved from the unsigned index replaces the one resolved
      // from the signed index.
      crossTab = definition.getCrossTabObject((short)reader.loadUInt16());
      CrystalAssert.ASSERT(crossTab != null, "Cross tab object is null.");
    }
    if (reader.getRemainingRecordLength() > 0)
    {
      // If this value is absent, initialized stays false, so flagsChanged never reports a change
      // for a state loaded from a shorter header.
      initialFlags = reader.loadInt16();
      initialized = true;
    }
    reader.endRecord();
    
    // Column groups are read first and row groups second, matching writeTo.
    reader.startRecord(25, 1793, 2);
    
    int count = reader.loadInt32();
    reader.endRecord();
    for (int i = 0; i < count; i++)
    {
      GroupInfoItem item = GroupInfoItem.load(reader, definition);
      CrystalAssert.ASSERT(item != null, "Group info item is null.");
      columnGroups.add(item);
    }
    reader.startRecord(26, 1793, 2);
    
    reader.endRecord();
    

    reader.startRecord(25, 1793, 2);
    
    count = reader.loadInt32();
    reader.endRecord();
    for (int i = 0; i < count; i++)
    {
      GroupInfoItem item = GroupInfoItem.load(reader, definition);
      CrystalAssert.ASSERT(item != null, "Group info item is null.");
      rowGroups.add(item);
    }
    reader.startRecord(26, 1793, 2);
    
    reader.endRecord();
    

    reader.startRecord(33, 1793, 2);
    
    reader.endRecord();
  }
}
