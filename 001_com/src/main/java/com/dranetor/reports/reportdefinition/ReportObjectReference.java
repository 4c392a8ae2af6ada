/*
 * Locates a report object by its section, object, row, column, summary and label numbers, with -1
 * meaning unset. It saves and loads those six numbers as signed 16-bit values in a fixed order.
 * load builds a default instance and fills it through readFields, which must read in the same
 * order that save writes.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

public class ReportObjectReference {
  int sectionNumber = -1;
  int objectNumber = -1;
  int rowNumber = -1;
  int columnNumber = -1;
  int summaryNumber = -1;
  int labelNumber = -1;
  /**
   * Not written by save or read by load, so a loaded reference always reports false. As with the
   * other package-private fields, only same-package code can set it.
   */
  boolean sectionHead = false;

  public ReportObjectReference() {
  }

  /**
   * Leaves sectionHead false, since no constructor argument sets it.
   */
  public ReportObjectReference(int sectionNumber, int objectNumber, int rowNumber, int columnNumber, int summaryNumber, int labelNumber) {
    this.sectionNumber = sectionNumber;
    this.objectNumber = objectNumber;
    this.rowNumber = rowNumber;
    this.columnNumber = columnNumber;
    this.summaryNumber = summaryNumber;
    this.labelNumber = labelNumber;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("ReportObjectReference:");
    sb.append("<sectionN=" + this.sectionNumber + ">");
    sb.append("<objectN=" + this.objectNumber + ">");
    sb.append("<rowN=" + this.rowNumber + ">");
    sb.append("<colN=" + this.columnNumber + ">");
    sb.append("<summaryN=" + this.summaryNumber + ">");
    sb.append("<labelN=" + this.labelNumber + ">");
    sb.append("<isSectHead=" + this.sectionHead + ">");
    return sb.toString();
  }

  public void save(ITslvOutputRecordArchive archive) throws SaveLoadException {
    archive.storeInt16s(this.sectionNumber);
    archive.storeInt16s(this.objectNumber);
    archive.storeInt16s(this.rowNumber);
    archive.storeInt16s(this.columnNumber);
    archive.storeInt16s(this.summaryNumber);
    archive.storeInt16s(this.labelNumber);
  }

  public static ReportObjectReference load(ITslvInputRecordArchive archive) throws SaveLoadException {
    ReportObjectReference ror = new ReportObjectReference();
    ror.readFields(archive);
    return ror;
  }

  private void readFields(ITslvInputRecordArchive archive) throws SaveLoadException {
    this.sectionNumber = archive.loadInt16s();
    this.objectNumber = archive.loadInt16s();
    this.rowNumber = archive.loadInt16s();
    this.columnNumber = archive.loadInt16s();
    this.summaryNumber = archive.loadInt16s();
    this.labelNumber = archive.loadInt16s();
  }

  public int getColumnNumber() {
    return this.columnNumber;
  }

  public boolean isSectionHead() {
    return this.sectionHead;
  }

  public int getLabelNumber() {
    return this.labelNumber;
  }

  public int getObjectNumber() {
    return this.objectNumber;
  }

  public int getRowNumber() {
    return this.rowNumber;
  }

  public int getSectionNumber() {
    return this.sectionNumber;
  }

  public int getSummaryNumber() {
    return this.summaryNumber;
  }
}
