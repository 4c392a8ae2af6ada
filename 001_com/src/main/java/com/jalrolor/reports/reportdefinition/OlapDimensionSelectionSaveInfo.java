/*
 * Holds the selected index and selected count of a dimension selection, both -1 until set, and
 * stores them in an archive. Reading and writing each handle two records in the same order: the
 * first carries the two values and the second is empty. readFields and writeFields must therefore
 * stay in step.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

public class OlapDimensionSelectionSaveInfo {
  private int selectedIndex = -1;
  private int selectedCount = -1;

  int getSelectedIndex() {
    return selectedIndex;
  }

  int getSelectedCount() {
    return selectedCount;
  }

  void setSelection(int selectedIndex, int selectedCount) {
    this.selectedIndex = selectedIndex;
    this.selectedCount = selectedCount;
  }

  static OlapDimensionSelectionSaveInfo load(ITslvInputRecordArchive archive)
      throws ArchiveException {
    OlapDimensionSelectionSaveInfo saveInfo = new OlapDimensionSelectionSaveInfo();
    saveInfo.readFields(archive);
    return saveInfo;
  }

  OlapDimensionSelectionSaveInfo() {
  }

  OlapDimensionSelectionSaveInfo(int selectedIndex, int selectedCount) {
    setSelection(selectedIndex, selectedCount);
  }

  private void readFields(ITslvInputRecordArchive archive) throws ArchiveException {
    // Both values are read back with readLength, the counterparts of the two writeTag calls in
    // writeFields.
    archive.readRecordInfoAt(355, 1792, 101);
    selectedIndex = archive.readLength();
    selectedCount = archive.readLength();
    archive.endRecord();
    // The second record carries no data but must still be consumed, so that the archive ends up
    // positioned after this object.
    archive.readRecordInfoAt(356, 1792, 101);
    archive.endRecord();
  }

  void writeFields(ITslvOutputRecordArchive archive) throws ArchiveException {
    archive.writeRecordInfo(355, 1792, 2);
    archive.writeTag(selectedIndex);
    archive.writeTag(selectedCount);
    archive.endRecord();
    archive.writeRecordInfo(356, 1792, 0);
    archive.endRecord();
  }
}
