/*
 * A highlighting item whose condition tests the value of its own field. It adds copying, equality
 * and archive writing on top of HighlightingItem. writeTo and writeRecord each frame the common
 * data written by the base class in their own way. createValue picks the endpoint kind for a given
 * field key.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

/**
 * A HighlightingItem that bases its selection criteria on the
 * value of the field it is conditional for.
 */
class ValueHighlightingItem
        extends HighlightingItem
{
  ValueHighlightingItem()
  {
  }

  ValueHighlightingItem(ValueHighlightingItem source)
  {
    super(source);
  }

  HighlightingItem copy()
  {
    return new ValueHighlightingItem(this);
  }

  public boolean equals(Object obj)
  {
    // Any subclass instance also passes this check, so the rest of the equality test is left to
    // the base comparison.
    if (obj == null || !(obj instanceof ValueHighlightingItem))
    {
      return false;
    }
    if (this == obj)
    {
      return true;
    }
    return super.equals(obj);
  }

  public int hashCode()
  {
    return super.hashCode();
  }

  public void writeTo(ITslvOutputRecordArchive writer, FieldInsertFactory fieldStore) throws ReportException, ArchiveException
  {
    // the item kind comes before the common data
    writer.startRecord(HighlightingItem.ScopeKind.ONE.getValue());
    super.writeTo(writer, fieldStore);
  }

  public void readFields(ITslvInputRecordArchive reader, FieldInsertFactory fieldStore) throws ArchiveException, ReportException
  {
    super.readFields(reader, fieldStore);
  }

  void writeRecord(ITslvOutputRecordArchive writer, FieldCollection attachedFields) throws ReportException, ArchiveException
  {
    // When both endpoints are special, the body is written without the surrounding record 340 and
    // writeRecordBody is passed true.
    if (isEmpty())
    {
      writeRecordBody(writer, true);
      return;
    }
    writer.startRecord(340, 1792, 4);
    writeRecordBody(writer, false);
    writer.endRecord();
  }

  void readRecord(ITslvInputRecordArchive reader, FieldCollection attachedFields) throws ReportException, ArchiveException
  {
    readRecordBody(reader);
    reader.skipRestOfRecord();
  }

  public boolean isEmpty()
  {
    return leftEndpoint.isSpecial() && rightEndpoint.isSpecial();
  }

  String getName()
  {
    return "CurrentFieldValue";
  }

  HighlightingItem.EndpointKind createValue(Object fieldKey, ObjectKey key, FieldDefinition2 field)
  {
    // Matches only when fieldKey is the very same object as field, not merely an equal one, and
    // the key kind is 2 or 15. Every other case yields NONE.
    if (fieldKey == field && (key.getKind() == 2 || key.getKind() == 15))
    {
      return HighlightingItem.EndpointKind.FIRST;
    }
    else
    {
      return HighlightingItem.EndpointKind.NONE;
    }
  }

}
