package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.formatting.FormatOptions;
import com.dranetor.reports.common.serialization.BinaryReader;
import com.dranetor.reports.common.serialization.BinaryWriter;
import com.dranetor.reports.common.serialization.ReportDataReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.serialization.XmlWriter;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;

/**
 * Highlighting item whose value is a TimeValue. The field type it reports is always TIME.
 */
class BooleanHighlightItem
        extends HighlightingItem2
{
  /**
   * Null until load or readBody sets it.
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

  public void save(XmlWriter writer)
          throws ReportException, SerializationException
  {
    // Tag 5 comes before the time number. load reads only the number, never the tag.
    writer.writeTag(5);
    writer.writeNumber(TimeValue.getCRTime(this.timeValue));
  }

  public void load(ReportDataReader reader)
          throws SerializationException, ReportException
  {
    this.timeValue = TimeValue.fromCRTime(reader.readNumber());
  }

  protected void writeHeader(BinaryWriter writer)
          throws ReportException, SerializationException
  {
    // Record 349 holds the base header followed by the time. readBody reads the time after
    // writeEnd and then closes the record.
    writer.startRecord(349, 1792, 4);

    super.writeHeader(writer);

    writer.writeNumber(TimeValue.getCRTime(this.timeValue));

    writer.endRecord();
  }

  protected void readBody(BinaryReader reader)
          throws ReportException
  {
    writeEnd(reader);

    this.timeValue = TimeValue.fromCRTime(reader.readNumber());

    reader.closeRecord();
  }

  public final String getName()
  {
    return ValueFormatter.formatValueForDisplay(ValueType.TIME, this.timeValue, FormatOptions.DEFAULT);
  }
}
