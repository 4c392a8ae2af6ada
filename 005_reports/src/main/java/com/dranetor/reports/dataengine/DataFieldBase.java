/*
 * Holds what every data field shares: the DataKey that owns it, a field definition taken lazily
 * from the owner's section, a flag, and a count copied from the owner's own owner. Subclasses must
 * supply needsRefresh and may override getKind and reset. The static create reads an instance
 * description from an archive and uses it to pick which subclass to load.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.InstanceDescription;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.reportdefinition.AbstractArea;
import com.dranetor.reports.reportdefinition.ChartElement;
import com.dranetor.reports.reportdefinition.ReportDocument2;

abstract class DataFieldBase
{
  private DataKey owner;
  private ChartElement fieldDefinition;
  private boolean flag;
  private int snapshotValue;

  DataKey getOwner()
  {
    return this.owner;
  }

  void setOwner(DataKey value)
  {
    this.owner = value;
  }

  // Lazily resolved from the owner's section and cached.
  ChartElement getFieldDefinition()
  {
    // The first lookup is cached. Setting the definition to null makes the next call resolve it
    // again, and the owner must already be set or the lookup cannot run.
    if (this.fieldDefinition != null) {
      return this.fieldDefinition;
    }
    ChartElement def = ((AbstractArea)getOwner().getSectionFormat()).getSection();
    setFieldDefinition(def);
    return def;
  }

  void setFieldDefinition(ChartElement fieldDefinition)
  {
    this.fieldDefinition = fieldDefinition;
  }

  int getKind() {
    return 0;
  }

  void reset() {
  }

  abstract boolean needsRefresh();

  void setFlag(boolean flag)
  {
    this.flag = flag;
  }

  boolean isFlag() {
    return this.flag;
  }

  int computeCount() {
    return getOwner().getOwner().getCount();
  }

  int getSnapshotValue() {
    return this.snapshotValue;
  }

  /**
   * Stores the owner's current count, so getSnapshotValue keeps returning the value from this
   * moment even if the count changes later.
   */
  void captureSnapshot() {
    this.snapshotValue = computeCount();
  }

  static DataFieldBase create(ITslvInputRecordArchive stream, ReportDocument2 reportDocument)
    throws ReportException
  {
    InstanceDescription instanceDescription = new InstanceDescription();
    instanceDescription = stream.readInstanceDescription(instanceDescription);
    // Only instance type 76 is recognised, and it is loaded as a ChartTextBlock; any other type
    // ends in a ReportException.
    switch (instanceDescription.instanceType)
    {
    case 76:
      return ChartTextBlock.load(stream, reportDocument);
    }

    throw new ReportException(DataEngineResources.getFactory(), "InvalidInstanceType");
  }
}
