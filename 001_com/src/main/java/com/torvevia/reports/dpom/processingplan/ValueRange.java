/*
 * Pairs a range name with its expression string, compares and hashes on both, and writes or reads
 * them as one archive record. load makes an empty instance with the private constructor and fills
 * it in loadFields, which is why the fields are not final.
 */
package com.torvevia.reports.dpom.processingplan;

import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

public final class ValueRange
{
  private String name = null;
  private String expression = null;

  // lazily computed hash; 0 means not yet computed
  private int cachedHashCode = 0;

  /**
   * Either value may be null, and toString then prints the text null for it.
   */
  public ValueRange(String name, String expression)
  {
    this.name = name;
    this.expression = expression;
  }

  private ValueRange()
  {
  }

  /**
   * For name "A" and expression "x > 1" this gives ValueRange:<name=A><expression=x > 1>.
   */
  @Override
  public String toString()
  {
    StringBuilder s = new StringBuilder("ValueRange:");
    s.append("<name=");
    s.append(this.name);
    s.append(">");
    s.append("<expression=");
    s.append(this.expression);
    s.append(">");
    return s.toString();
  }

  @Override
  public int hashCode()
  {
    if (this.cachedHashCode == 0)
    {
      int hashCode = 1;
      hashCode = 31 * hashCode + EqualsUtil.getHashCode(this.name);
      hashCode = 31 * hashCode + EqualsUtil.getHashCode(this.expression);
      this.cachedHashCode = hashCode;
    }
    return this.cachedHashCode;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || obj.getClass() != this.getClass())
    {
      return false;
    }
    ValueRange lhs = (ValueRange) obj;
    return (EqualsUtil.areEqual(this.name, lhs.name) && 
        EqualsUtil.areEqual(this.expression, lhs.expression));
  }

  public String getName()
  {
    return this.name;
  }

  public String getExpression()
  {
    return this.expression;
  }

  /**
   * The name is stored before the expression, and loadFields reads them in that order.
   */
  void save(ITslvOutputRecordArchive archive) throws ArchiveException
  {
    archive.startRecord(0x22, 3072, 2);
    archive.storeString(this.name);
    archive.storeString(this.expression);
    archive.endRecord();
  }

  static ValueRange load(ITslvInputRecordArchive archive) throws ArchiveException
  {
    ValueRange valueRange = new ValueRange();
    valueRange.loadFields(archive);
    return valueRange;
  }

  private void loadFields(ITslvInputRecordArchive archive) throws ArchiveException
  {
    archive.loadNextRecord(0x22, 3072, 6);
    this.name = archive.loadString();
    this.expression = archive.loadString();
    // Skips any further fields in the record so the archive is left at the next record.
    archive.skipRestOfRecord();
  }
}
