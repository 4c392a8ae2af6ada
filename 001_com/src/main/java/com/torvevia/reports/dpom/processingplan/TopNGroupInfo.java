/*
 * Holds the fixed settings of one top-N group selection in a processing plan, and writes them to
 * or rebuilds them from a record archive. A second set of getters, required by ITopNGroupInfo,
 * reads the same fields under other names. save and load must keep one field order: a main record
 * with a flag saying whether a nested formula record follows, the optional formula record, then an
 * empty closing record. equals and hashCode both cover all nine fields, and the hash is worked out
 * once and then cached.
 */
package com.torvevia.reports.dpom.processingplan;

import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.ITopNGroupInfo;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

public final class TopNGroupInfo implements ITopNGroupInfo
{
  private final int topNCount;
  private final double percent;
  private final boolean includeOthers;
  private final boolean ascending;
  private final String groupName;
  private final FormulaFieldBase formulaField;
  private final boolean distinct;
  
  private final int sortOrder;
  private final double threshold;

  // lazily computed hash; 0 means not yet computed
  private int cachedHashCode = 0;

  /**
   * Stores the values as given, with no checks; formulaField may be null, and then save writes no
   * formula record.
   */
  public TopNGroupInfo(int topNCount, double percent, boolean includeOthers, boolean ascending,
      String groupName, FormulaFieldBase formulaField, boolean distinct, int sortOrder, double threshold)
  {
    this.topNCount = topNCount;
    this.percent = percent;
    this.includeOthers = includeOthers;
    this.ascending = ascending;
    this.groupName = groupName;
    this.formulaField = formulaField;
    this.distinct = distinct;
    this.sortOrder = sortOrder;
    this.threshold = threshold;
  }

  public int getTopNCount()
  {
    return topNCount;
  }

  public double getPercent()
  {
    return percent;
  }

  public boolean isIncludeOthers()
  {
    return includeOthers;
  }

  public boolean isAscending()
  {
    return ascending;
  }

  public String getGroupName()
  {
    return groupName;
  }

  public FormulaFieldBase getFormulaField()
  {
    return formulaField;
  }
  
  public boolean isDistinct() {
    return distinct;
  }
  
  public int getSortOrder() {
    return sortOrder;
  }
  
  public double getThreshold() {
    return threshold;
  }

  /*
   * The report definition's TopNGroupInfo hands its values to this constructor in the same order
   * as its ITopNGroupInfo getters read them, so each getter below reads the matching value.
   */
  public boolean isBottom()
  {
    return includeOthers;
  }

  public boolean isTieIncluded()
  {
    return ascending;
  }

  public String getLabel()
  {
    return groupName;
  }

  public boolean isPercent()
  {
    return distinct;
  }

  public int getCount()
  {
    return sortOrder;
  }

  public double getValue()
  {
    return threshold;
  }

  /**
   * Writes the fields in a fixed order that load reads back one for one; the boolean stored in
   * formulaField's slot tells load whether a nested formula record comes after the main record.
   */
  public void save(ITslvOutputRecordArchive archive) throws SaveLoadException
  {
    archive.startRecord(0x27, 3072, 4);
    archive.storeInt32(topNCount);
    archive.storeDouble(percent);
    archive.storeBoolean(includeOthers);
    archive.storeBoolean(ascending);
    archive.storeString(groupName);
    archive.storeBoolean(formulaField != null);
    archive.storeBoolean(distinct);
    archive.storeInt32(sortOrder);
    archive.storeDouble(threshold);
    archive.endRecord();
    // The formula is saved in its cached form, which is also the type load rebuilds, so a loaded
    // instance always holds a CachedFormulaField whatever subclass was saved.
    if (formulaField != null)
    {
      CachedFormulaField cachedField = null;
      try
      {
        cachedField = formulaField.toCachedField();
      }
      catch (DataProcessingException ex)
      {
        // A failed conversion is rethrown as SaveLoadException, after the main record has already
        // been written to the archive.
        throw new SaveLoadException("JRC00003399", null, ex);
      }
      cachedField.saveRecord(archive);
    }
    // The empty closing record marks the end of this object's data; load expects it right after
    // the optional formula record.
    archive.startRecord(0x28, 3072, 0);
    archive.endRecord();
  }

  public static TopNGroupInfo load(ITslvInputRecordArchive archive) throws SaveLoadException
  {
    // Reads the values in the same order save stored them.
    archive.loadNextRecord(0x27, 3072, 6);
    int topNCountLocal = archive.loadInt32();
    double percentLocal = archive.loadDouble();
    boolean includeOthersLocal = archive.loadBoolean();
    boolean ascendingLocal = archive.loadBoolean();
    String groupNameLocal = archive.loadString();
    boolean hasFormulaField = archive.loadBoolean();
    boolean distinctValue = archive.loadBoolean();
    int sortOrderLocal = archive.loadInt32();
    double thresholdLocal = archive.loadDouble();
    
    // Skips any fields the record carries beyond the nine read here, so the nested formula record
    // can be read next.
    archive.skipRestOfRecord();
    CachedFormulaField cachedFormulaField = null;
    if (hasFormulaField)
    {
      cachedFormulaField = CachedFormulaField.load(archive);
    }
    // The closing record must follow; its contents are skipped.
    archive.loadNextRecord(0x28, 3072, 6);
    archive.skipRestOfRecord();
    return new TopNGroupInfo(topNCountLocal, percentLocal, includeOthersLocal, ascendingLocal,
        groupNameLocal, cachedFormulaField, distinctValue, sortOrderLocal, thresholdLocal);
  }

  /**
   * Folds each field into a chain that multiplies by 31; because 0 marks the cache as empty, a
   * result that happens to be 0 is worked out again on every call.
   */
  @Override
  public int hashCode()
  {
    if (this.cachedHashCode == 0)
    {
      int hashCode = 1;
      hashCode = 31 * hashCode + EqualsUtil.getHashCode(this.topNCount);
      hashCode = 31 * hashCode + EqualsUtil.getHashCode(this.percent);
      hashCode = 31 * hashCode + EqualsUtil.getHashCode(this.includeOthers);
      hashCode = 31 * hashCode + EqualsUtil.getHashCode(this.ascending);
      hashCode = 31 * hashCode + EqualsUtil.getHashCode(this.groupName);
      hashCode = 31 * hashCode + EqualsUtil.getHashCode(this.formulaField);
      hashCode = 31 * hashCode + EqualsUtil.getHashCode(this.distinct);
      hashCode = 31 * hashCode + EqualsUtil.getHashCode(this.sortOrder);
      hashCode = 31 * hashCode + EqualsUtil.getHashCode(this.threshold);
      this.cachedHashCode = hashCode;
    }
    return this.cachedHashCode;
  }

  /**
   * Needs the exact same class and equal values in all nine fields, the same fields hashCode uses,
   * so equal objects hash alike.
   */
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
    TopNGroupInfo lhs = (TopNGroupInfo) obj;
    return (EqualsUtil.areEqual(this.topNCount, lhs.topNCount) && 
        EqualsUtil.areEqual(this.percent, lhs.percent) && 
        EqualsUtil.areEqual(this.includeOthers, lhs.includeOthers) && 
        EqualsUtil.areEqual(this.ascending, lhs.ascending) && 
        EqualsUtil.areEqual(this.groupName, lhs.groupName) && 
        EqualsUtil.areEqual(this.formulaField, lhs.formulaField) &&
        EqualsUtil.areEqual(this.distinct, lhs.distinct) &&
        EqualsUtil.areEqual(this.sortOrder, lhs.sortOrder) &&
        EqualsUtil.areEqual(this.threshold, lhs.threshold)
        );
  }

  /**
   * The third constructor value is the discard flag: the report definition hands on its
   * discardOtherGroups there, and GroupSubtotalInfo passes isDiscardOthers back in the same place.
   */
  @Override
  public boolean isDiscardOthers()
  {
    return this.includeOthers;
  }
}
