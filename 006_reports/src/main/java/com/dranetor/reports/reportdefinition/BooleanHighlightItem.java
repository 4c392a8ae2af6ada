/*
 * Holds one time value for a highlighting item and converts it between TimeValue and the int32
 * form used by TimeValue.getCRTime and TimeValue.fromCRTime whenever the item goes to or from a
 * record archive. writeHeader places the base header and then the time inside record 349. readBody
 * calls writeEnd, reads the time and skips whatever else the record holds. getName renders the
 * value as display text with the default format options.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.formatting.FormatOptions;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;

class BooleanHighlightItem
        extends HighlightingItem2
{
  /**
   * Null until load or readBody sets it; getValueType and getName pass it on unchanged.
   */
  private TimeValue timeValue = null;

  public BooleanHighlightItem()
  {}

  ValueType getFieldType()
  {
    return ValueType.TIME;
  }

  public Value getValueType()
  {
    return this.timeValue;
  }

  public void save(ITslvOutputRecordArchive writer)
          throws ReportException, ArchiveException
  {
    writer.storeInt32(5);
    writer.storeInt32(TimeValue.getCRTime(this.timeValue));
  }

  public void load(ITslvInputRecordArchive reader)
          throws ArchiveException, ReportException
  {
    this.timeValue = TimeValue.fromCRTime(reader.loadInt32());
  }

  protected void writeHeader(ITslvOutputRecordArchive writer)
          throws ReportException, ArchiveException
  {
    // The base header is written inside this record, so the time value follows the base fields
    // before the record is closed.
    writer.startRecord(349, 1792, 4);

    super.writeHeader(writer);

    writer.storeInt32(TimeValue.getCRTime(this.timeValue));

    writer.endRecord();
  }

  protected void readBody(ITslvInputRecordArchive reader)
          throws ReportException
  {
    writeEnd(reader);

    this.timeValue = TimeValue.fromCRTime(reader.loadInt32());

    reader.skipRestOfRecord();
  }

  public final String getName()
  {
    return ValueFormatter.formatValueForDisplay(ValueType.TIME, this.timeValue, FormatOptions.DEFAULT);
  }
}
