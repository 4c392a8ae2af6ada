/*
 * Indexes stored grids by group level, record number and cross-tab height, holding each entry as
 * 16 encoded bytes in a spillable array alongside a list of in-memory Grid objects at matching
 * positions. store either attaches a Grid to an existing entry or appends a new entry with its
 * grid. lookup finds an entry by linear scan and returns its grid, possibly null, together with
 * the entry's grid offset. The element size picks the matching rule: 12 compares record numbers
 * exactly, while 16 matches any record inside an entry's range.
 */
package com.dranetor.reports.totaller.summary2;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ByteCodec;
import com.dranetor.reports.common.io.StorageContext;
import com.dranetor.reports.common.io.StorageFile;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportElementMarker;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.totaller.Grid;
import com.dranetor.reports.totaller.GridRequest;
import com.dranetor.reports.totaller.TotallerException;

import java.util.ArrayList;
import java.util.List;

class CrossTabGrid
  implements TotalCacheOps
{
  /**
   * Null until first needed; position i holds the Grid for entry i, or null.
   */
  private List slots = null;
  private EntryIndex index;
  private int mode;
  static final int MODE_PLAIN = 12;
  static final int MODE_RANGE = 16;
  
  /**
   * Defaults to range matching (element size 16).
   */
  CrossTabGrid()
  {
    index = new EntryIndex();
    mode = 0;
    setMode(16);
  }
  
  CrossTabGrid(int elementSize)
  {
    index = new EntryIndex();
    mode = 0;
    setMode(elementSize);
  }
  
  private void setMode(int elementSize)
  {
    mode = elementSize;
    index.setElementSize(elementSize);
  }
  
  public void setCount(int capacity)
  {
    index.setCapacity(capacity);
  }
  
  public int getCount()
  {
    return index.getCount();
  }
  
  // Lazily creates one empty grid slot per index entry
  private List ensureSlots()
  {
    // Sized to the entry count at creation, so entries read from storage get empty slots.
    if (slots == null)
    {
      int count = getCount();
      slots = new ArrayList(count);
      for (int i = 0; i < count; i++) slots.add(null);
    }
    return slots;
  }
  
  public void setDefinition(GridObject reportgridbase) {}
  
  public void setSource(StorageFile o)
    throws TotallerException
  {
    CrystalAssert.check((o != null));
    index.readFrom(o);
  }
  
  public void reset() {}
  
  /**
   * Does nothing when no slots were made or the index is empty; otherwise the index is read again
   * from the context's storage.
   */
  public void flush(StorageContext storage)
    throws TotallerException
  {
    if ((slots == null || slots.size() == 0) || index.getCount() == 0) return;
    index.readFrom(storage.getStorage());
  }
  
  /**
   * The request must be an EntryKey, or IllegalArgumentException is thrown; the cross-tab height
   * fills the crossTabIndex field of the probe. Returns -1 when nothing matches.
   */
  private int findIndex(GridRequest gridrequest)
    throws TotallerException
  {
    if (!(gridrequest instanceof EntryKey)) throw new IllegalArgumentException();
    EntryKey entrykey = (EntryKey) gridrequest;
    CrystalAssert.check((index != null));
    int slot = index.findEntry(entrykey.level, entrykey.index, heightOf(entrykey));
    CrystalAssert.check((slot < index.getCount()));
    return slot;
  }
  
  private short heightOf(EntryKey entrykey)
  {
    return entrykey.groupArea.getHeightValue();
  }
  
  /**
   * Returns null when no entry matches; otherwise the grid part is null for an entry that has no
   * in-memory Grid yet.
   */
  public EnginePosition lookup(GridRequest gridrequest)
    throws TotallerException
  {
    Grid grid = null;
    int i = findIndex(gridrequest);
    if (i == -1) return null;
    EntryRecord entryrecord = index.entryAt(i);
    CrystalAssert.check((entryrecord.offsetToGrid != -1));
    List list = ensureSlots();
    CrystalAssert.check((list != null));
    if (list.get(i) != null) grid = (Grid) list.get(i);
    return new EnginePosition(grid, entryrecord.offsetToGrid);
  }
  
  /**
   * An existing entry only receives its Grid and needs nRecords and offsetToGrid to be -1 and its
   * slot to be empty; a new entry needs real values and is appended. ensureSlots runs first, so
   * the slot list already matches the entry count before an append.
   */
  public void store(GridRequest gridrequest, Grid grid, int nRecords, int offsetToGrid)
    throws TotallerException
  {
    List list = ensureSlots();
    int slot = findIndex(gridrequest);
    if (slot != -1)
    {
      CrystalAssert.check((nRecords == -1 && offsetToGrid == -1));
      CrystalAssert.check((list.get(slot) == null));
      list.set(slot, grid);
    }
    else
    {
      CrystalAssert.check((nRecords != -1 && offsetToGrid != -1));
      insertEntry(gridrequest, grid, nRecords, offsetToGrid);
    }
  }
  
  private void insertEntry(GridRequest gridrequest, Grid grid, int nRecords, int offsetToGrid)
    throws TotallerException
  {
    // The height stored comes from the request's options, so they must be a CrossTabObject or the
    // cast throws.
    CrossTabObject crosstabobject = (CrossTabObject) gridrequest.getOptions();
    EntryKey entrykey = (EntryKey) gridrequest;
    short height = crosstabobject.getHeightValue();
    int level = entrykey.level;
    EntryRecord entryrecord = new EntryRecord(entrykey.level, entrykey.index, nRecords, height, offsetToGrid);
    index.writeEntry(entryrecord);
    // Appending keeps slot i paired with entry i, because the list had one slot per entry before
    // writeEntry.
    ensureSlots().add(grid);
  }
  
  public void compact()
  {
    index.grow();
  }
  
  /**
   * Request that carries a level, a record index and a cross-tab object; the item and value
   * accessors do nothing, and getDefinition fails its assert.
   */
  static class EntryKey
    implements GridRequest
  {
    final int level;
    final int index;
    final CrossTabObject groupArea;
    
    EntryKey(int level, int index, CrossTabObject groupArea)
    {
      this.level = level;
      this.index = index;
      this.groupArea = groupArea;
    }
    
    public ReportObject getOptions()
    {
      return groupArea;
    }
    
    public void setItems(ArrayList arraylist) {}
    
    public ArrayList getItems()
    {
      return null;
    }
    
    public ArrayList getValues()
    {
      return null;
    }
    
    public void setOptions(ReportObject connectiontarget) {}
    
    public ReportElementMarker getDefinition()
    {
      CrystalAssert.check(false);
      return null;
    }
  }
  
  private class EntryIndex extends SpillableArray
  {
    EntryIndex()
    {
    }
    
    /**
     * Orders by level, then by record according to the element size, then by crossTabIndex. With
     * range entries, probe 30 against an entry starting at 25 with 10 records gives 30 >= 25 and
     * 30 < 35, so only the crossTabIndex decides. The range test reads the second record's
     * nRecords, so the stored entry must be passed second.
     */
    private int compare(EntryRecord first, EntryRecord second)
    {
      if (first.groupLevel != second.groupLevel) return first.groupLevel < second.groupLevel ? -1 : 1;
      if (getElementSize() == 12)
      {
        if (first.printTimeRecord != second.printTimeRecord) return (first.printTimeRecord < second.printTimeRecord ? -1 : 1);
      }
      else if (getElementSize() == 16)
      {
        // Range entries match any record inside [printTimeRecord, printTimeRecord + nRecords)
        if (first.printTimeRecord < second.printTimeRecord) return -1;
        CrystalAssert.check((second.nRecords != 0));
        if (first.printTimeRecord >= second.printTimeRecord + second.nRecords) return 1;
      }
      if (first.crossTabIndex != second.crossTabIndex) return (first.crossTabIndex < second.crossTabIndex ? -1 : 1);
      return 0;
    }
    
    EntryRecord entryAt(int i)
      throws TotallerException
    {
      if (i < 0 && i >= getCount()) throw new IndexOutOfBoundsException();
      return new EntryRecord(getElement(i));
    }
    
    void writeEntry(EntryRecord entryrecord)
      throws TotallerException
    {
      addElement(entryrecord.toBytes());
    }
    
    int findEntry(int groupLevel, int printTimeRecord, int crossTabIndex)
      throws TotallerException
    {
      // The probe has nRecords 0, which compare never reads from the first argument.
      return indexOf(new EntryRecord(groupLevel, printTimeRecord, 0, crossTabIndex, 0));
    }
    
    /**
     * Decodes each stored element in turn and returns the first one that compares equal, so lookup
     * time grows with the entry count.
     */
    int indexOf(EntryRecord entryrecord)
      throws TotallerException
    {
      CrystalAssert.check((entryrecord != null));
      for (int i = 0; i < getCount(); i++)
      {
        EntryRecord candidate = entryAt(i);
        CrystalAssert.check((candidate != null));
        if (compare(entryrecord, candidate) == 0) return i;
      }
      return -1;
    }
  }
  
  private class EntryRecord
  {
    int groupLevel = 0;
    int crossTabIndex = 0;
    int printTimeRecord = 0;
    int offsetToGrid = 0;
    int nRecords = 0;
    
    EntryRecord(int groupLevel, int printTimeRecord, int nRecords, int crossTabIndex, int offsetToGrid)
    {
      this.groupLevel = groupLevel;
      this.printTimeRecord = printTimeRecord;
      this.nRecords = nRecords;
      this.crossTabIndex = crossTabIndex;
      this.offsetToGrid = offsetToGrid;
    }
    
    /**
     * Layout: level short at 0, crossTabIndex short at 2, printTimeRecord int at 4, offsetToGrid
     * int at 8, nRecords int at 12.
     */
    EntryRecord(byte[] bytes)
      throws TotallerException
    {
      if (bytes == null) throw new NullPointerException();
      int i = 0;
      groupLevel = ByteCodec.readShort(bytes, i);
      i += 2;
      crossTabIndex = ByteCodec.readShort(bytes, i);
      i += 2;
      printTimeRecord = (int) ByteCodec.readInt(bytes, i);
      i += 4;
      offsetToGrid = (int) ByteCodec.readInt(bytes, i);
      i += 4;
      nRecords = (int) ByteCodec.readInt(bytes, i);
      i += 4;
    }
    
    byte[] toBytes()
      throws TotallerException
    {
      // Writes the same 16-byte layout the byte constructor reads; level and crossTabIndex are
      // written as shorts.
      byte[] bytes = new byte[16];
      int i = 0;
      ByteCodec.writeShort(groupLevel, bytes, i);
      i += 2;
      ByteCodec.writeShort(crossTabIndex, bytes, i);
      i += 2;
      ByteCodec.writeInt(printTimeRecord, bytes, i);
      i += 4;
      ByteCodec.writeInt(offsetToGrid, bytes, i);
      i += 4;
      ByteCodec.writeInt(nRecords, bytes, i);
      i += 4;
      return bytes;
    }
    
    public String toString()
    {
      StringBuffer stringbuffer = new StringBuffer();
      stringbuffer.append(("groupLevel = " + groupLevel + "\n"));
      stringbuffer.append(("printTimeRecordN = " + printTimeRecord + "\n"));
      stringbuffer.append(("nRecords = " + nRecords + "\n"));
      stringbuffer.append(("crossTabIndex = " + crossTabIndex + "\n"));
      stringbuffer.append(("offsetToGrid = " + offsetToGrid + "\n"));
      return stringbuffer.toString();
    }
  }
}
