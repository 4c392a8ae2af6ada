/*
 * Keeps one packed record per group in a SpillableByteList, holding group level, cross-tab index,
 * print-time record number, grid file offset and, for the range kind, a record count. Next to it
 * sits an in-memory list of grid field values aligned by record index. addValues either fills the
 * values slot of an existing record or appends a new record with its values. findRow finds a key
 * by linear scan and returns its values with the grid offset. The kind sets both the element size
 * and whether records match by exact number or by range.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEDataInputStream;
import com.jalrolor.reports.common.filemanagement.LERawData;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.IDataSource;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.IValueGridMapKey;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.ValueGridKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ValueGridMap - a "cache" to handle values of multiple cross-tabs.
 * It stores grid field values and grid file offsets of CrossTab
 * objects for groups of records.
 */
class ValueGridMap implements GridCellStore
{
  /**
   * Element sizes in bytes: the plain kind stores no record count and the range kind adds one.
   */
  static final int PLAIN_KIND = 12;
  static final int RANGE_KIND = 16;

  // The list of fieldValues objects.
  private List fieldValues = null;

  private RecordStore store = new RecordStore();
  private int kind = 0;

  /**
   * The default is the range kind.
   */
  ValueGridMap()
  {
    this.init(RANGE_KIND);
  }

  ValueGridMap(int kind)
  {
    this.init(kind);
  }

  private void init(int kind)
  {
    this.kind = kind;
    store.setElementSize(kind);
  }

  @Override
  public void setLevel(int level)
  {
    // The level becomes the store's maximum element count, which bounds appends and tells load how
    // many records to read.
    store.setMaxElements(level);
  }

  @Override
  public int getLevel()
  {
    // Reports the number of stored records, which can differ from the value given to setLevel.
    return store.getCount();
  }


  /**
  * Collects a key of print time record number and cross-tab index
  * for every stored group record.
  */
  @Override
  public Collection<ValueGridKey> collectKeys(IDataSource ir) throws TotallerException
  {
    // A HashSet, so records sharing both values yield one key, as far as ValueGridKey's equality
    // treats them as equal.
    Set keys = new HashSet();

    int nRecords = store.getCount();
    for(int ixRecord = 0; ixRecord < nRecords; ixRecord++)
    {
      GroupRecord record = store.getRecord(ixRecord);
      keys.add(new ValueGridKey(record.printTimeRecordN, record.crossTabIndex));
    }

    return keys;
  }


  /**
  * Lazily creates the field value list with one empty slot per stored record.
  */
  private List ensureFieldValues()
  {
    // Sized by the record count at first use, so records already present get null slots; later
    // inserts append to keep the list aligned.
    if(fieldValues == null)
    {
      int nRecords = getLevel();
      this.fieldValues = new ArrayList(nRecords);
      for(int i = 0; i < nRecords; i++)
      {
        fieldValues.add(null);
      }
    }
   return fieldValues;
  }

  @Override
  public void load(LEDataInputStream leddiSrc) throws TotallerException
  {
    CrystalAssert.ASSERT(leddiSrc != null);
    store.readFrom(leddiSrc);
  }

  /**
   * Writes the stored group records, but only when field values are present.
   */
  @Override
  public void save(LEBufferedRandomAccessFile rafDest) throws TotallerException
  {
    // Without field values nothing is written, even when records exist.
    if(fieldValues == null || fieldValues.size() == 0)
    {
      return;
    }
    if(store.getCount() == 0)
    {
      return;
    }

    // Only the packed records are saved; the field values stay in memory.
    store.writeTo(rafDest.getFile());
  }


  private int indexOfKey(IValueGridMapKey key) throws TotallerException
  {
    // Only keys made as GridFieldKey are accepted.
    if(!(key instanceof ValueGridMap.GridFieldKey))
    {
      throw new IllegalArgumentException();
    }
    ValueGridMap.GridFieldKey k = (ValueGridMap.GridFieldKey)key;
    CrystalAssert.ASSERT(store != null);
    // The key's field number is matched against the print-time record slot; -1 means no record
    // compares equal.
    int index = store.indexOfKey(k.groupIndex, k.fieldNumber,
                                 crossTabStyleOf(k));
    CrystalAssert.ASSERT(index < store.getCount());

    return index;
  }

  private int crossTabStyleOf(GridFieldKey k)
  {
    return k.crossTab.getCrossTabIndex();
  }



  /**
   * Looks up the record for the key and returns its field values
   * together with the offset to its grid.
   */
  @Override
  public ValueLocation findRow(IValueGridMapKey key) throws TotallerException
  {
    int index = indexOfKey(key);
    // No matching record gives null.
    if(index == -1)
    {
      return null;
    }

    GroupRecord record = store.getRecord(index);
    CrystalAssert.ASSERT(record.offsetToGrid != -1);

    List fvKeys = ensureFieldValues();
    CrystalAssert.ASSERT(fvKeys != null);
    IGridFieldValues ip = null;
    // The slot can still be null for a record that was loaded from file or never given values.
    if(fvKeys.get(index) != null)
    {
      ip = (IGridFieldValues)fvKeys.get(index);
    }

    return new ValueLocation(ip, record.offsetToGrid);
  }

  /**
   * Add the values to the collection
   */
  @Override
  public void addValues(IValueGridMapKey key,
                 IGridFieldValues values,
                 int absRecordN, int fileOffset) throws TotallerException
  {
    List v = ensureFieldValues();
    int ix = indexOfKey(key);
    // An existing record only takes values, and its number and offset must be passed as -1; a new
    // key needs both real values.
    if(ix != -1)
    {
      CrystalAssert.ASSERT(absRecordN == -1 && fileOffset == -1);
      CrystalAssert.ASSERT(v.get(ix) == null);
      v.set(ix, values);
    }
    else
    {
      CrystalAssert.ASSERT(absRecordN != -1 && fileOffset != -1);
      insertEntry(key, values, absRecordN, fileOffset);
    }
  }

  /**
   * Appends a new group record for the key and adds its field values.
   */
  private void insertEntry(IValueGridMapKey key,
                   IGridFieldValues values,
                   int printTimeRecordN, int offsetToGrid) throws TotallerException
  {
    CrossTabObject crossTab = (CrossTabObject)key.getReportObject();
    ValueGridMap.GridFieldKey k =
      (ValueGridMap.GridFieldKey)key;
    int crossTabType = crossTab.getCrossTabIndex();
    int groupN = k.groupIndex;
    // By constructor position, the key's group index fills groupLevel, its field number
    // printTimeRecordN, the printTimeRecordN argument nRecords, and the cross-tab index
    // crossTabIndex.
    ValueGridMap.GroupRecord record =
      new ValueGridMap.GroupRecord(k.groupIndex,
                       k.fieldNumber, printTimeRecordN,
                       crossTabType, offsetToGrid);

    // The record and its values are appended together, keeping both lists at the same index.
    store.appendRecord(record);

    ensureFieldValues().add(values);
  }

  @Override
  public void addObject(GridObject obj)
  {
  }

  @Override
  public void finish()
  {
  }

  @Override
  public void reset()
  {
    // Shrinks the last chunk and fixes the maximum at the current count, so no records can be
    // appended after reset.
    store.trimLastChunk();
  }

  /**
   * Key of a group record: group index, field number and cross-tab object.
   */
  static class GridFieldKey implements IValueGridMapKey
  {
    final int groupIndex;
    final int fieldNumber;
    final CrossTabObject crossTab;

    GridFieldKey(int groupIndex, int fieldNumber, CrossTabObject crossTab)
    {
      this.groupIndex = groupIndex;
      this.fieldNumber = fieldNumber;
      this.crossTab = crossTab;
    }

    /**
     * @see com.jalrolor.reports.totaller.IValueGridMapKey#getFields()
     */
    @Override
    public ArrayList getFields()
    {
      // This key carries no field lists.
      return null;
    }

    /**
     * @see com.jalrolor.reports.totaller.IValueGridMapKey#getGroupFields()
     */
    @Override
    public ArrayList getGroupFields()
    {
      return null;
    }

    /**
     * @see com.jalrolor.reports.totaller.IValueGridMapKey#getDataSource()
     */
    @Override
    public IDataSource getDataSource()
    {
      CrystalAssert.ASSERT(false);
      return null;
    }

    /**
     * @see com.jalrolor.reports.totaller.IValueGridMapKey#setFields(ArrayList)
     */
    @Override
    public void setFields(ArrayList fields)
    {
    }

    /**
     * @see com.jalrolor.reports.totaller.IValueGridMapKey#getReportObject()
     */
    @Override
    public ReportObject getReportObject()
    {
      return crossTab;
    }

    /**
     * @see com.jalrolor.reports.totaller.IValueGridMapKey#setReportObject(ReportObject)
     */
    @Override
    public void setReportObject(ReportObject reportObject)
    {
    }
  }


  /*
   * Extra cross-reference information added to the sequential list of records (of
   * all types/groups) in the collection, so we can find the grid values
   * for a particular group that may or may not have grid values.
   */
  private class GroupRecord
  {
    int groupLevel = 0;
    int printTimeRecordN = 0;
    int nRecords = 0;
    int crossTabIndex = 0;

    // the offset in the grid display file
    int offsetToGrid = 0;

    GroupRecord(int groupLevel, int printTimeRecordN, int nRecords,
                              int crossTabIndex, int offsetToGrid)
    {
      this.groupLevel = groupLevel;
      this.printTimeRecordN = printTimeRecordN;
      this.nRecords = nRecords;
      this.crossTabIndex = crossTabIndex;
      this.offsetToGrid = offsetToGrid;
    }

    /**
     * Byte layout: two unsigned shorts (groupLevel, crossTabIndex), then three unsigned ints
     * (printTimeRecordN, offsetToGrid, nRecords), 16 bytes in all; the plain kind omits
     * nRecords, 12 bytes in all. An unsigned int above
     * Integer.MAX_VALUE becomes negative after the cast.
     */
    GroupRecord(byte[] buffer) throws TotallerException
    {
      if(buffer == null)
      {
        throw new NullPointerException();
      }

      int offset = 0;

      groupLevel = LERawData.getUnsignedShort(buffer, offset);
      offset += 2;
      crossTabIndex = LERawData.getUnsignedShort(buffer, offset);
      offset += 2;
      printTimeRecordN = (int)LERawData.getUnsignedInt(buffer, offset);
      offset += 4;
      offsetToGrid = (int)LERawData.getUnsignedInt(buffer, offset);
      offset += 4;
      // The range kind reads the trailing record count; the plain kind leaves it at 0.
      if(kind != PLAIN_KIND)
      {
        nRecords = (int)LERawData.getUnsignedInt(buffer, offset);
        offset += 4;
      }

    }

    byte[] toBytes() throws TotallerException
    {
      // 12 bytes for the plain kind and 16 otherwise, matching the store's element size.
      byte[] result = new byte[kind == PLAIN_KIND ? PLAIN_KIND : 16];
      int offset = 0;

      // Fields are written in the order the byte constructor reads them.
      LERawData.putUnsignedShort(groupLevel, result, offset);
      offset += 2;
      LERawData.putUnsignedShort(crossTabIndex, result, offset);
      offset += 2;
      LERawData.putLongAsInt((long)printTimeRecordN, result, offset);
      offset += 4;
      LERawData.putLongAsInt((long)offsetToGrid, result, offset);
      offset += 4;
      if(kind != PLAIN_KIND)
      {
        LERawData.putLongAsInt((long)nRecords, result, offset);
        offset += 4;
      }

      return result;
    }

    @Override
    public String toString()
    {
      StringBuilder str = new StringBuilder();
      str.append("groupLevel = " + this.groupLevel  + "\n");
      str.append("printTimeRecordN = " + this.printTimeRecordN + "\n");
      str.append("nRecords = " + this.nRecords + "\n");
      str.append("crossTabIndex = " + this.crossTabIndex + "\n");
      str.append("offsetToGrid = " + this.offsetToGrid + "\n");
      return str.toString();
    }
  }

  /**
   * Byte list of packed GroupRecords that decodes an element on each read and finds records by
   * linear comparison.
   */
  private class RecordStore extends SpillableByteList
  {
    RecordStore(){}

    /**
     * Orders by group level, then record number, then cross-tab index. In the plain kind the
     * record numbers must be equal. In the range kind x matches when its number lies in
     * [y.printTimeRecordN, y.printTimeRecordN + y.nRecords), e.g. y at 10 with 5 records matches
     * 10 to 14, so y's record count must be non-zero.
     */
    private int compareRecords(GroupRecord x, GroupRecord y)
    {
      if (x.groupLevel != y.groupLevel)
      {
        return x.groupLevel < y.groupLevel ? -1 : 1;
      }

      if (this.getElementSize() == PLAIN_KIND)
      {
        if (x.printTimeRecordN != y.printTimeRecordN)
        {
          return x.printTimeRecordN < y.printTimeRecordN ? -1 : 1;
        }
      }
      else if (this.getElementSize() == RANGE_KIND)
      {
        if (x.printTimeRecordN < y.printTimeRecordN)
        {
          return -1;
        }

        CrystalAssert.ASSERT(y.nRecords != 0);
        if (x.printTimeRecordN >= (y.printTimeRecordN + y.nRecords))
        {
          return 1;
        }
      }

      if (x.crossTabIndex != y.crossTabIndex)
      {
        return x.crossTabIndex < y.crossTabIndex ? -1 : 1;
      }

      return 0;
    }

    GroupRecord getRecord(int ixRecord) throws TotallerException
    {
      if (ixRecord < 0 && ixRecord >= this.getCount())
      {
        throw new IndexOutOfBoundsException();
      }
      // Each call decodes a fresh GroupRecord from a copied element.
      return new GroupRecord(this.getElement(ixRecord));

    }

    void appendRecord(GroupRecord groupRecord) throws TotallerException
    {
      this.addElement(groupRecord.toBytes());
    }

    int indexOfKey(int groupLevel, int printTimeRecordN, int crossTabIndex)
      throws TotallerException
    {
      // The probe's record count and offset are zero, because the comparison reads only the stored
      // record's range.
      GroupRecord key =
        new GroupRecord(groupLevel,         printTimeRecordN,
                        0,                  crossTabIndex,
                        0);

      return indexOfRecord(key);
    }

    int indexOfRecord(GroupRecord key) throws TotallerException
    {
      CrystalAssert.ASSERT(key != null);

      // Linear scan from the start, so the first matching record is returned.
      for (int ixRecord = 0; ixRecord < this.getCount(); ixRecord++)
      {
        GroupRecord currentRecord = this.getRecord(ixRecord);
        CrystalAssert.ASSERT(currentRecord != null);

        if (this.compareRecords(key, currentRecord) == 0)
        {
          return ixRecord;
        }
      }

      return -1;
    }
  }
}
