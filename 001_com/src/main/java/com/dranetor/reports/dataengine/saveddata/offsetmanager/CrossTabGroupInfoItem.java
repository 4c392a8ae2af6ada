/*
 * Records a snapshot of a cross-tab's grouping setup so that isChanged can later tell whether the
 * cross-tab definition has moved away from it. The snapshot holds the area pair, a group item per
 * row and per column group, calculated member digests and two layout settings. Fresh snapshots
 * come from create, which runs the checking constructor and then initialize. Saved ones come from
 * load, which uses the bare constructor and lets readFrom fill the fields from the archive. save
 * and readFrom must mirror each other: a header record, the row group items, the column group
 * items, then an empty closing record. Calculated member digests are built only by initialize and
 * are not written by save.
 */
package com.dranetor.reports.dataengine.saveddata.offsetmanager;

import com.torvevia.reports.datainterface.fields.FieldKey;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.CalculatedMemberDefinition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.Section;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CrossTabGroupInfoItem {
  private CrossTabObject crossTabObject;

  private AreaPair areaPair;

  /**
   * Row group snapshots in the cross-tab's row order; isChanged pairs entry i with
   * getRowOptions(i).
   */
  private final List<GroupInfoItem> rowGroupItems = new ArrayList<GroupInfoItem>();

  /**
   * Column group snapshots in column order; isChanged pairs entry i with getColumnOptions(i).
   */
  private final List<GroupInfoItem> columnGroupItems = new ArrayList<GroupInfoItem>();

  /**
   * Once initialize runs, holds the canCalculateInFirstPass result; it is what isEnabled reports
   * and save writes.
   */
  private boolean isNew;

  /**
   * One digest per calculated member of the grid definition, in index order; filled only by
   * initialize.
   */
  private List<CalculatedMemberDigest> calculatedMemberItems = new ArrayList<CalculatedMemberDigest>();

  private static final int PRIMARY_LAYOUT_FLAG = 1;
  private static final int SECONDARY_LAYOUT_FLAG = 2;
  /**
   * Stays false for items read from records that end before the flags, which makes flagsChanged
   * report no change for them.
   */
  private boolean flagsStored = false;
  private int storedFlags = 0;

  /**
   * Rejects a null cross-tab because every later step dereferences it; the area pair captured here
   * is what isChanged compares by equals.
   */
  private CrossTabGroupInfoItem(CrossTabObject crossTabObject)
  {
    if (crossTabObject == null) {
      throw new IllegalArgumentException();
    }
    this.crossTabObject = crossTabObject;
    this.areaPair = null;
    this.isNew = true;

    Section section = this.crossTabObject.getSection();
    assert section != null : "The crosstab section is null.";

    AreaPair areaPair = section.getAreaPair();
    assert areaPair != null : "The section area pair is null.";
    this.areaPair = areaPair;
  }

  /**
   * Used only by load, which leaves every field to readFrom.
   */
  private CrossTabGroupInfoItem() {
    this.areaPair = null;
    this.crossTabObject = null;
    this.isNew = true;
  }

  /**
   * The snapshot is complete only after initialize, so building an item this way fills the group,
   * digest and flag state that isChanged compares.
   */
  public static CrossTabGroupInfoItem create(CrossTabObject crossTabObject)
  {
    CrossTabGroupInfoItem cItem = new CrossTabGroupInfoItem(crossTabObject);
    if (cItem == null) {
      return null;
    }
    cItem.initialize();
    return cItem;
  }

  /**
   * Checks return at the first difference, in this order: area pair, group counts, each column
   * group then each row group (group settings, condition, then sort-order formula), calculated
   * member count and digests, and finally the layout flags. The counts are checked before the
   * loops, so get(i) on the stored lists stays within their size.
   */
  public boolean isChanged(CrossTabObject crossTabObject, Set<FieldKey> changedFieldKeys)
  {
    assert (crossTabObject == this.crossTabObject) : "Cross tab object argument is not the same as the member variable.";
    assert (this.crossTabObject != null) : "Cross tab object is null.";

    Section section = this.crossTabObject.getSection();
    assert (section != null) : "Cross tab section is null.";

    AreaPair areaPair = section.getAreaPair();
    assert (areaPair != null) : "Cross tab area pair is null.";

    if (!areaPair.equals(this.areaPair)) {
      return true;
    }

    int newColNum = crossTabObject.getColumnGroupCount();
    int newRowNum = crossTabObject.getRowGroupCount();

    // Example: a snapshot of 2 column groups and 1 row group, against a cross-tab that now has 3
    // and 1, returns true here before any per-group comparison.
    if ((newColNum != this.columnGroupItems.size()) || (newRowNum != this.rowGroupItems.size()))
    {
      return true;
    }

    int i = 0;
    for (int c = newColNum; i < c; i++) {
      IGroupOptions groupOpts = crossTabObject.getColumnOptions(i);

      GroupInfoItem colGII = this.columnGroupItems.get(i);
      assert (colGII != null) : "Group info item is null.";
      if ((colGII.isGroupChanged(groupOpts, changedFieldKeys)) || (colGII.hasConditionChanged(groupOpts, changedFieldKeys)))
      {
        return true;
      }
      if (colGII.hasFormulaChanged(groupOpts, changedFieldKeys)) {
        return true;
      }
    }

    i = 0;
    for (int c = newRowNum; i < c; i++) {
      IGroupOptions groupOpts = crossTabObject.getRowOptions(i);

      GroupInfoItem rowGII = this.rowGroupItems.get(i);
      assert (rowGII != null) : "Group info item is null.";
      if ((rowGII.isGroupChanged(groupOpts, changedFieldKeys)) || (rowGII.hasConditionChanged(groupOpts, changedFieldKeys)))
      {
        return true;
      }
      if (rowGII.hasFormulaChanged(groupOpts, changedFieldKeys)) {
        return true;
      }
    }

    int numCalcMems = crossTabObject.getGridDefinition().getCalculatedMemberCount();
    if (this.calculatedMemberItems.size() != numCalcMems)
    {
      return true;
    }

    i = 0; for (int c = crossTabObject.getGridDefinition().getCalculatedMemberCount(); i < c; i++) {
      CalculatedMemberDefinition calcMember = crossTabObject.getGridDefinition().getCalculatedMember(i);
      assert (calcMember != null) : "Calculated member " + i + " in crosstab " + crossTabObject + " is null.";

      CalculatedMemberDigest calcMemInfo = this.calculatedMemberItems.get(i);
      assert (calcMemInfo != null) : "Calculated member info item " + i + " for crosstab " + crossTabObject + " is null.";
      if (calcMemInfo.hasChanged(calcMember, changedFieldKeys))
      {
        return true;
      }
    }

    // Only reached when everything else matches; for items loaded without stored flags,
    // flagsChanged yields false.
    if (flagsChanged())
    {
      return true;
    }
    return false;
  }

  public CrossTabObject getCrossTab()
  {
    return this.crossTabObject;
  }

  /**
   * The lists are appended to and never cleared, so run it once per item, as create does; a second
   * call adds a second copy of every entry.
   */
  void initialize() {
    int i = 0; for (int c = this.crossTabObject.getColumnGroupCount(); i < c; i++) {
      IGroupOptions tmpOpt = this.crossTabObject.getColumnOptions(i);
      GroupInfoItem gii = new GroupInfoItem(tmpOpt);
      assert (gii != null) : "Group info item is null.";
      this.columnGroupItems.add(gii);
    }

    i = 0; for (int c = this.crossTabObject.getRowGroupCount(); i < c; i++) {
      IGroupOptions tmpOpt = this.crossTabObject.getRowOptions(i);
      GroupInfoItem gii = new GroupInfoItem(tmpOpt);
      assert (gii != null) : "Group info item is null.";
      this.rowGroupItems.add(gii);
    }

    // isNew becomes the first-pass result here, replacing the true set by the constructor.
    this.isNew = this.crossTabObject.canCalculateInFirstPass();

    i = 0; for (int c = this.crossTabObject.getGridDefinition().getCalculatedMemberCount(); i < c; i++) {
      CalculatedMemberDefinition tmpCalcMem = this.crossTabObject.getGridDefinition().getCalculatedMember(i);
      CalculatedMemberDigest tmpCMII = new CalculatedMemberDigest(tmpCalcMem);
      this.calculatedMemberItems.add(tmpCMII);
    }
    // Flags are stored only here and in readFrom, so flagsChanged compares against the layout at
    // snapshot time.
    this.storedFlags = computeFlags();
    this.flagsStored = true;
  }

  /**
   * Example: stored 1 (row totals on top only); if column totals are now also on the left,
   * computeFlags gives 3 and this returns true.
   */
  private boolean flagsChanged()
  {
    if (!this.flagsStored) {
      return false;
    }

    int flags = computeFlags();
    if (flags != this.storedFlags) {
      return true;
    }

    return false;
  }

  /**
   * Bit 1 holds the primary layout option and bit 2 the secondary; both set gives 3.
   * They are the two layout settings that reorder the cross-tab's value grid: row totals on top
   * and column totals on left (CrossTabValueGridBuilder maps the grid's rows and columns by them).
   */
  private int computeFlags() {
    int flags = 0;
    if (this.crossTabObject.isRowTotalsOnTop()) {
      flags |= PRIMARY_LAYOUT_FLAG;
    }
    if (this.crossTabObject.isColumnTotalsOnLeft()) {
      flags |= SECONDARY_LAYOUT_FLAG;
    }

    return flags;
  }

  public boolean isEnabled()
  {
    return this.isNew;
  }

  /**
   * Writes the header record with the cross-tab id, the area pair index, the row and column
   * counts, isNew, the cross-tab's index in the report definition and the stored flags. Each group
   * item's own records follow. readFrom reads the fields in this exact order, so any change here
   * must be matched there.
   */
  public void save(ITslvOutputRecordArchive v, IReportDefinition reportDefinition)
    throws ArchiveException
  {
    v.startRecord(6014, 3072, 1);
    v.storeInt16s(this.crossTabObject.getCrossTabId());
    v.storeInt16u(this.areaPair.indexInDocument());
    int rowNum = this.rowGroupItems.size();
    v.storeInt16u(rowNum);
    int colNum = this.columnGroupItems.size();
    v.storeInt16u(colNum);
    v.storeBoolean(this.isNew);

    v.storeInt8u(reportDefinition.getCrossTabObjectIndex(this.crossTabObject));
    v.storeInt32(this.storedFlags);
    v.endRecord();

    // Rows go before columns; readFrom relies on this order because the group records carry no row
    // or column marker.
    for (int i = 0; i < rowNum; i++) {
      GroupInfoItem rgii = this.rowGroupItems.get(i);
      rgii.save(v, reportDefinition);
    }

    for (int i = 0; i < colNum; i++) {
      GroupInfoItem cgii = this.columnGroupItems.get(i);
      cgii.save(v, reportDefinition);
    }

    // Empty closing record, which readFrom expects after the last group item.
    v.startRecord(6015, 3072, 0);
    v.endRecord();
  }

  public static CrossTabGroupInfoItem load(ITslvInputRecordArchive v, IReportDefinition reportDefinition)
    throws ArchiveException
  {
    CrossTabGroupInfoItem si = new CrossTabGroupInfoItem();
    si.readFrom(v, reportDefinition);
    return si;
  }

  private void readFrom(ITslvInputRecordArchive ia, IReportDefinition reportDefinition)
    throws ArchiveException
  {
    ia.loadNextRecord(6014, 3072, 6001);

    short reportObjectId = (short) ia.loadInt16s();
    this.crossTabObject = reportDefinition.findCrossTabByID(reportObjectId);
    assert (this.crossTabObject != null) : "Cross tab object is null.";

    int areaPairIndex = ia.loadInt16u();
    // The index is applied directly to getAreaPairs; save wrote it from indexInDocument.
    this.areaPair = reportDefinition.getAreaPairs().get(areaPairIndex);
    assert (this.areaPair != null) : "Cross tab area pair is null.";

    int rowNum = ia.loadInt16u();
    int colNum = ia.loadInt16u();
    this.isNew = ia.loadBoolean();

    // the stored cross-tab index replaces the object looked up by id above
    int dimension = ia.loadInt8u();
    this.crossTabObject = reportDefinition.getCrossTabObject(dimension);
    assert (this.crossTabObject != null) : "Cross tab object is null.";

    // older records end before the layout flags
    if (ia.getNBytesLeftInRecord() > 0) {
      this.storedFlags = ia.loadInt32();
      this.flagsStored = true;
    }

    // Skips any remaining bytes of the header record so the next read starts at the first group
    // item.
    ia.skipRestOfRecord();

    // Row groups are read before column groups, matching save; calculatedMemberItems stays empty
    // for loaded items.
    for (int i = 0; i < rowNum; i++) {
      GroupInfoItem rgii = GroupInfoItem.load(ia, reportDefinition);
      assert (rgii != null) : "Group info item is null.";
      this.rowGroupItems.add(rgii);
    }

    for (int i = 0; i < colNum; i++) {
      GroupInfoItem cgii = GroupInfoItem.load(ia, reportDefinition);
      assert (cgii != null) : "Group info item is null.";
      this.columnGroupItems.add(cgii);
    }

    ia.loadNextRecord(6015, 3072, 6001);
    ia.skipRestOfRecord();
  }
}
