/*
 * Holds a read-only list of value ranges and the way unspecified values are handled, and writes or
 * reads them as a header record, one record per range, and a closing record. Equality and hashing
 * ignore the order of the ranges. load fills a blank instance through loadFields, which replaces
 * the default mergeValues setting with the stored value.
 */
package com.torvevia.reports.dpom.processingplan;

import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.priterio.sdk.enums.UnspecifiedValuesType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class ValueRangeList
{
  private List<ValueRange> valueRanges = null;
  private UnspecifiedValuesType unspecifiedValuesType = UnspecifiedValuesType.mergeValues;

  // lazily computed hash; 0 means not yet computed
  private int cachedHashCode = 0;

  /**
   * Copies the caller's list, so later changes to that list do not reach this object; a null list
   * throws NullPointerException from the ArrayList copy.
   */
  public ValueRangeList(List<ValueRange> valueRanges, UnspecifiedValuesType unspecifiedValues)
  {
    this.valueRanges = Collections.unmodifiableList(new ArrayList<ValueRange>(valueRanges));
    this.unspecifiedValuesType = unspecifiedValues;
  }

  private ValueRangeList()
  {
  }

  @Override
  public String toString()
  {
    // Ranges are joined with ", ", so two ranges a and b print as
    // ValueRangeList:<valueRanges=ValueRange:<name=a>...,
    // ValueRange:<name=b>...><unspecifiedValuesType=...>.
    StringBuilder s = new StringBuilder("ValueRangeList:");
    s.append("<valueRanges=");
    boolean first = true;
    for (ValueRange valueRange : this.valueRanges)
    {
      if (!first)
      {
        s.append(", ");
      }
      s.append(valueRange);
      first = false;
    }
    s.append(">");
    s.append("<unspecifiedValuesType=");
    s.append(this.unspecifiedValuesType);
    s.append(">");
    return s.toString();
  }

  @Override
  public int hashCode()
  {
    if (this.cachedHashCode == 0)
    {
      int hashCode = 1;
      // equals compares with containsAll, so the ranges are hashed without regard to their order.
      hashCode = 31 * hashCode + EqualsUtil.getHashCode(this.unspecifiedValuesType);
      // A set's hash is the sum of its elements' hashes, so [a, b] and [b, a] hash alike, and a
      // repeated range is counted once.
      hashCode = 31 * hashCode + new HashSet<ValueRange>(this.valueRanges).hashCode();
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
    ValueRangeList lhs = (ValueRangeList) obj;
    return (EqualsUtil.areEqual(this.unspecifiedValuesType, lhs.unspecifiedValuesType) && 
        EqualsUtil.containsAll(this.valueRanges, lhs.valueRanges));
  }

  /**
   * The list is unmodifiable; adding to it throws UnsupportedOperationException.
   */
  public List<ValueRange> getValueRanges()
  {
    return this.valueRanges;
  }

  public int getValueRangeCount()
  {
    return this.valueRanges.size();
  }

  public ValueRange getValueRange(int index)
  {
    return this.valueRanges.get(index);
  }

  public UnspecifiedValuesType getUnspecifiedValuesType()
  {
    return this.unspecifiedValuesType;
  }

  public void save(ITslvOutputRecordArchive archive) throws ArchiveException
  {
    // The range count goes in the header so loadFields knows how many range records to read before
    // the closing record.
    archive.startRecord(0x20, 3072, 4);
    archive.storeEnum(this.unspecifiedValuesType.intValue());
    archive.storeInt32(this.valueRanges.size());
    archive.endRecord();
    for (ValueRange valueRange : this.valueRanges)
    {
      valueRange.save(archive);
    }
    archive.startRecord(0x21, 3072, 0);
    archive.endRecord();
  }

  public static ValueRangeList load(ITslvInputRecordArchive archive) throws ArchiveException
  {
    ValueRangeList valueRangeList = new ValueRangeList();
    valueRangeList.loadFields(archive);
    return valueRangeList;
  }

  void loadFields(ITslvInputRecordArchive archive) throws ArchiveException
  {
    archive.loadNextRecord(0x20, 3072, 6);
    this.unspecifiedValuesType = UnspecifiedValuesType.fromInt(archive.loadEnum());
    // Rejects a stored value outside the span from mergeValues to separateValues.
    CrystalAssert.ASSERT(
        this.unspecifiedValuesType.intValue() >= UnspecifiedValuesType.mergeValues.intValue() && 
        this.unspecifiedValuesType.intValue() <= UnspecifiedValuesType.separateValues.intValue(),
        "Failed Assert: unspecifiedValues.value () >= UnspecifiedValuesType._mergeValues && unspecifiedValues.value () <= UnspecifiedValuesType._separateValues");
    int valueRangeCount = archive.loadInt32();
    // Sized from the stored count; a negative count makes the ArrayList constructor throw
    // IllegalArgumentException.
    this.valueRanges = new ArrayList<ValueRange>(valueRangeCount);
    // Skips the rest of the header before the range records are read.
    archive.skipRestOfRecord();
    for (int i = 0; i < valueRangeCount; i++)
    {
      ValueRange valueRange = ValueRange.load(archive);
      this.valueRanges.add(valueRange);
    }
    // Wrapped only after loading, so the list is read-only just like one made by the public
    // constructor.
    this.valueRanges = Collections.unmodifiableList(this.valueRanges);
    archive.loadNextRecord(0x21, 3072, 6);
    archive.skipRestOfRecord();
  }
}
