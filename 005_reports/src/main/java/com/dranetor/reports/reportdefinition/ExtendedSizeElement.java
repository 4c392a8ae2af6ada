/*
 * Represents a layout node that can carry explicit height and width overrides. A non-zero override
 * replaces the size the node would inherit, and zero means no override. When archived, it writes
 * its own record with the overrides, then its children, then an empty closing record, and reading
 * must follow that same order.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

class ExtendedSizeElement extends LayoutNode {
  
  ExtendedSizeElement() {
    super();
  }

  ExtendedSizeElement(ElementList elementList) {
    this(elementList,-1);
  }

  ExtendedSizeElement(ElementList elementList,int index) {
    super(elementList,index);
  }
  
  boolean isResizable() {
    return true;
  }
  
  // A stored non-zero value overrides the inherited one.
  int getContentHeight() {
    // A stored 0 cannot force a zero height, because it falls back to the inherited value.
    if (this.newValue!=0) {
      return this.newValue;
    } else {
      return super.getContentHeight();
    }
  }

  
  int getContentWidth() {
    // The width override follows the same rule, with 0 deferring to the superclass.
    if (this.tryValue!=0) {
      return this.tryValue;
    } else {
      return super.getContentWidth();
    }
  }

  int getStoredNew() {
    return this.newValue;
  }

  void setNewValue(int newValue) {
    this.newValue=newValue;
  }

  int getStoredTry() {
    return this.tryValue;
  }

  void setTryValue(int tryValue) {
    this.tryValue=tryValue;
  }

  /**
   * The extent is the stored height override (newValue): 0 while none is set.
   */
  int getExtent() {
    return this.newValue;
  }

  void setExtent(int extent) {
    this.newValue=extent;
  }

  void writeTo(ITslvOutputRecordArchive rel,ReportDocument doc)
      throws ReportException,ArchiveException {
    // The overrides are written after the superclass data and before the children, and the empty
    // record 270 closes the child list.
    rel.startRecord(269,1792,1);
    super.writeTo(rel,doc);
    rel.storeInt32(this.newValue);
    rel.storeInt32(this.tryValue);
    rel.endRecord();

    super.writeChildren(rel,doc);

    rel.startRecord(270,1792,0);
    rel.endRecord();
  }

  void readFrom(ITslvInputRecordArchive ris, ReportDocument doc)
          throws ReportException, ArchiveException {
      ris.loadRecord(269, 1792, 101);
      super.readFrom(ris,doc);
      this.newValue = ris.loadInt32();
      this.tryValue = ris.loadInt32();
      ris.skipRestOfRecord();
      super.readChildren(ris,doc);
      ris.loadRecord(270, 1792, 101);
      ris.skipRestOfRecord();
  }

  
  /**
   * Height override returned by getContentHeight and getExtent, 0 when unset.
   */
  private int newValue =0;
  /**
   * Width override returned by getContentWidth, 0 when unset.
   */
  private int tryValue =0;
}
