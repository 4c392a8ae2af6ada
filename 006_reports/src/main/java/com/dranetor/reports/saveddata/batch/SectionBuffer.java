/*
 * Groups records by distinct value and turns the groups into a value-ordered section in a data
 * stream. addEntry files each record into an in-memory OffsetTable, and the tables are kept in the
 * order set by the owner's comparator. flush writes the pending tables as a section through the
 * subclass's writer. It then merges every section, value by value, into one new section appended
 * to the reader stream. After flush the buffer holds at most one section, and seek, readPage and
 * readEntries delegate to it; save and load store and restore it through archive records.
 * Subclasses supply the streams and the start, base, length and size positions.
 */
package com.dranetor.reports.saveddata.batch;
import com.dranetor.reports.saveddata.saveddata.Batch;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.stream.DataStream;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.ValueSource;
import com.dranetor.reports.reportdefinition.ElementReference;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.jalrolor.reports.reportdefinition.IFieldManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

abstract class SectionBuffer
{
  private static final long BLOCK_SIZE_512K = 524288L;
  private static final long BLOCK_SIZE_64K = 65536L;
  /**
   * Field definition of the indexed value; flush passes its value size to writeValue, and save and
   * load persist it.
   */
  private FieldDefinition2 stream = null;
  private ValueSource valueSource = null;
  private int padding = 0;
  private Comparator comparator = null;
  private List pendingTables = new ArrayList();
  private List sections = new ArrayList();
  private boolean flushed = false;
  /**
   * Index found or inserted by the last addEntry; findEntry makes its first probe here, so
   * repeated values are found at once.
   */
  private int lastIndex = 0;
  /**
   * True once a null value has a table; that table then sits at index 0, and findEntry searches
   * only from index 1.
   */
  private boolean nullEntry = false;
  DataOwner owner = null;
  
  SectionBuffer(ElementReference paramElementReference, DataOwner paramDataOwner)
  {
    this.owner = paramDataOwner;
    // owner is assigned first because setStream reads the comparator from the owner's definition.
    setStream(paramElementReference.getTarget());
    this.padding = paramElementReference.getPadding();
  }
  
  /**
   * Leaves stream, comparator and padding unset; load fills them in from an archive.
   */
  SectionBuffer(DataOwner paramDataOwner)
  {
    this.owner = paramDataOwner;
  }
  
  Comparator getComparator()
  {
    return this.comparator;
  }
  
  abstract DataStream getDescriptor()
    throws IOException;
  
  abstract DataStream openSecondaryReader()
    throws IOException;
  
  abstract DataStream openReader()
    throws IOException;
  
  abstract DataStream openWriter()
    throws IOException;
  
  abstract long getStart();
  
  abstract long getEnd();
  
  abstract long getLength();
  
  abstract long getBase();
  
  abstract boolean needsSecondary();
  
  abstract void setAscending(boolean paramBoolean);
  
  abstract void setOffset(long paramLong);
  
  abstract void setSize(long paramLong);
  
  /**
   * Valid only after flush, when every pending table has been merged into at most one section;
   * with no section it returns false.
   */
  boolean seek(Value paramFormulaValueHolder, boolean paramBoolean, Long paramLong)
    throws IOException
  {
    CrystalAssert.check(this.flushed);
    CrystalAssert.check(this.sections.size() <= 1);
    CrystalAssert.check(this.pendingTables.size() == 0);
    boolean bool = false;
    if (this.sections.size() == 1) {
      bool = ((Section)this.sections.get(0)).seek(paramFormulaValueHolder, paramBoolean, paramLong);
    }
    return bool;
  }
  
  Page readPage(int paramInt1, int paramInt2)
    throws IOException
  {
    CrystalAssert.check(this.flushed);
    CrystalAssert.check(this.sections.size() <= 1);
    CrystalAssert.check(this.pendingTables.size() == 0);
    if (this.sections.size() == 1) {
      return ((Section)this.sections.get(0)).readPage(paramInt1, paramInt2);
    }
    return null;
  }
  
  List readEntries(int paramInt)
    throws IOException
  {
    CrystalAssert.check(this.flushed);
    CrystalAssert.check(this.sections.size() <= 1);
    CrystalAssert.check(this.pendingTables.size() == 0);
    if (this.sections.size() == 1) {
      return ((Section)this.sections.get(0)).readEntries(paramInt);
    }
    return null;
  }
  
  /**
   * Before flush this is the number of distinct values (one table each), not the number of
   * records; after flush it is the merged section's own count.
   */
  long getCount()
  {
    long l = 0L;
    if (this.flushed)
    {
      if (this.sections.size() == 1) {
        l = ((Section)this.sections.get(0)).getCount();
      }
    }
    else {
      l = this.pendingTables.size();
    }
    return l;
  }
  
  /**
   * Each distinct value gets one OffsetTable in pendingTables, kept sorted by the owner's
   * comparator so findEntry can binary search. A null value is kept at index 0, with its own
   * OffsetTable, and sets nullEntry.
   */
  void addEntry(Value paramFormulaValueHolder, Batch paramBatch, int paramInt)
  {
    int[] localIndex = new int[1];
    if (!findEntry(paramFormulaValueHolder, localIndex))
    {
      OffsetTable localOffsetTable = new OffsetTable(paramFormulaValueHolder, this);
      if (paramFormulaValueHolder == null) {
        this.nullEntry = true;
      }
      this.pendingTables.add(localIndex[0], localOffsetTable);
    }
    // Saved for the next findEntry, whether the value was found or newly inserted.
    this.lastIndex = localIndex[0];
    ((OffsetTable)this.pendingTables.get(localIndex[0])).addRecord(paramBatch, paramInt);
  }
  
  void flush()
    throws IOException, FileNotFoundException
  {
    if (this.flushed)
    {
      CrystalAssert.check(this.pendingTables.size() == 0);
      CrystalAssert.check(this.sections.size() <= 1);
    }
    // After this runs, flushed is true and pendingTables is empty, so later addEntry calls do not
    // reach disk unless flush is called again.
    if (this.pendingTables.size() > 0) {
      this.writePendingTables();
    }
    this.flushed = true;
    if (this.sections.size() == 0) {
      return;
    }
    CrystalAssert.check(this.sections.size() > 0);
    
    // Merge all sections into a single section ordered by value
    DataStream localStream = openReader();
    long l1 = getLength();
    DataStream localSecondary = null;
    if (needsSecondary())
    {
      localSecondary = openSecondaryReader();
      CrystalAssert.check(localSecondary != null);
    }
    // Merged entries are written to the reader stream; their offsets are relative to l1, the
    // length before writing.
    Section localSection = new Section(this, localStream, needsSecondary() ? localSecondary : getDescriptor(), l1, getStart());
    // Appends the merged section after the existing data, so the source sections stay readable
    // while they are merged.
    localStream.seekToEnd();
    int n = 0;
    int i4 = this.sections.size();
    for (int i5 = 0; i5 < i4; i5++)
    {
      Section localSection1 = (Section)this.sections.get(i5);
      localSection1.beginRead();
    }
    // Each pass sorts the sections by current value and takes the run of sections at the front
    // that share the smallest value. For example, with current values A, A, C, n ends at 1 and the
    // counts of the first two are summed into i1.
    while (this.sections.size() > 0)
    {
      sortSegments();
      n = 0;
      Section localFirst = (Section)this.sections.get(0);
      Value localFormulaValueHolder1 = localFirst.getCurrentValue();
      int i1 = localFirst.getCurrentCount();
      int i2 = this.sections.size();
      for (int i3 = 1; i3 < i2; i3++)
      {
        Section localNext = (Section)this.sections.get(i3);
        Value localFormulaValueHolder2 = localNext.getCurrentValue();
        if (localFormulaValueHolder1.compareTo(localFormulaValueHolder2, this.comparator) != 0) {
          break;
        }
        i1 += localNext.getCurrentCount();
        n = i3;
      }
      localSection.addOffset(localStream.getPosition() - l1);
      // Each merged entry is laid out as the value, then the total count, then the entries copied
      // from every matching section.
      localStream.writeValue(this.valueSource, localFormulaValueHolder1, this.stream.getValueSize());
      localStream.writeInt(i1);
      for (int i3 = 0; i3 <= n; i3++)
      {
        Section localMatch = (Section)this.sections.get(i3);
        localMatch.writeCurrent(localStream, localSecondary);
      }
      // Advances from the back of the run so that removing an exhausted section does not shift the
      // indices still to be visited.
      for (int i3 = n + 1; i3 > 0; i3--)
      {
        Section localMatch = (Section)this.sections.get(i3 - 1);
        if (!localMatch.advance(-1)) {
          this.sections.remove(i3 - 1);
        }
      }
    }
    CrystalAssert.check(this.sections.size() == 0);
    this.sections.add(localSection);
    // The new size spans everything written after l1, which is the whole merged section.
    setSize(localStream.seekToEnd() - l1);
  }
  
  FieldDefinition2 getStream()
  {
    return this.stream;
  }
  
  DataOwner getOwner()
  {
    return this.owner;
  }
  
  boolean hasNullEntry()
  {
    return this.nullEntry;
  }
  
  ValueSource getValueSource()
  {
    return this.valueSource;
  }
  
  void save(ITslvOutputRecordArchive paramBinaryWriter, IFieldManager paramFormulaContext2)
    throws ReportException, ArchiveException
  {
    CrystalAssert.check(this.flushed);
    
    // Header record holding the field, padding, null flag and a flag for whether a section
    // follows. The section saves itself after this record, and the empty closing record marks the
    // end; load reads them in this same order.
    paramBinaryWriter.startRecord(112, 1793, 1);
    paramFormulaContext2.writeField(this.stream, paramBinaryWriter);
    paramBinaryWriter.storeInt32(this.padding);
    paramBinaryWriter.storeBoolean(this.nullEntry);
    CrystalAssert.check(this.sections.size() <= 1);
    boolean bool = this.sections.size() == 1;
    paramBinaryWriter.storeBoolean(bool);
    paramBinaryWriter.endRecord();
    if (bool) {
      ((Section)this.sections.get(0)).save(paramBinaryWriter);
    }
    paramBinaryWriter.startRecord(113, 1793, 0);
    paramBinaryWriter.endRecord();
  }
  
  void load(ITslvInputRecordArchive paramBinaryReader, IFieldManager paramFormulaContext2)
    throws ReportException, ArchiveException, IOException
  {
    paramBinaryReader.loadRecord(112, 1793, 46);
    
    setStream(paramFormulaContext2.readField(paramBinaryReader));
    this.padding = paramBinaryReader.loadInt32();
    this.nullEntry = paramBinaryReader.loadBoolean();
    boolean bool2 = paramBinaryReader.loadBoolean();
    // Skips whatever is left of the header record after the fields read here.
    paramBinaryReader.skipRecord();
    CrystalAssert.check(this.sections.size() == 0);
    if (bool2)
    {
      // Rebuilt over the reader stream and descriptor, the same positions flush used for the
      // merged section.
      Section localSection = new Section(this, openReader(), getDescriptor(), getLength(), getStart());
      localSection.load(paramBinaryReader);
      this.sections.add(localSection);
    }
    // A loaded buffer counts as flushed, so only the read methods apply to it.
    this.flushed = true;
    paramBinaryReader.loadRecord(113, 1793, 46);
    paramBinaryReader.skipRecord();
  }
  
  private void setStream(FieldDefinition2 paramFieldDefinition2)
  {
    this.stream = paramFieldDefinition2;
    this.comparator = this.owner.getDefinition().getValueComparator();
    CrystalAssert.check(this.comparator != null);
  }
  
  // Binary search among the pending tables; stores the found or insertion index in paramIndex[0]
  private boolean findEntry(Value paramFormulaValueHolder, int[] paramIndex)
  {
    // n holds the last comparison result and starts nonzero so the loop runs. The low bound is i2
    // and the high bound i3 starts at size, with the first probe at lastIndex. For example, with
    // tables [A, C], lastIndex 0 and value B: B > A gives i2=1 and i=1. B < C gives i3=0, so the
    // loop ends with index 1, where B is inserted.
    int n = -1;
    int i1 = this.pendingTables.size();
    int i2 = 0;
    if (this.nullEntry) {
      i2 = 1;
    }
    int i3 = this.pendingTables.size();
    int i = this.lastIndex;
    boolean bool = false;
    paramIndex[0] = 0;
    if (this.pendingTables.size() == 0) {
      return bool;
    }
    // A null value can only match the table at index 0; otherwise index 0 is where it goes.
    if (paramFormulaValueHolder == null)
    {
      if (this.nullEntry) {
        bool = true;
      }
      return bool;
    }
    if (this.nullEntry)
    {
      if (this.pendingTables.size() == 1)
      {
        // Only the null table exists, so a non-null value goes right after it.
        paramIndex[0] = 1;
        return bool;
      }
      if (i == 0) {
        i++;
      }
    }
    // Stopping at i equal to size gives the append position for a value greater than all tables.
    while ((n != 0) && (i2 <= i3) && (i < i1))
    {
      n = paramFormulaValueHolder.compareTo(((OffsetTable)this.pendingTables.get(i)).getValue(), this.comparator);
      if (n != 0)
      {
        if (n < 0) {
          i3 = i - 1;
        } else {
          i2 = i + 1;
        }
        i = (i3 - i2) / 2 + i2;
      }
    }
    bool = n == 0;
    paramIndex[0] = i;
    return bool;
  }
  
  private void writePendingTables()
    throws IOException
  {
    int n = 0;
    if (this.flushed) {
      return;
    }
    if (this.pendingTables.size() == 0) {
      return;
    }
    DataStream localStream = openWriter();
    long l = getBase();
    long l1 = 0L;
    localStream.seekToEnd();
    
    // Each table's offset is stored relative to the base, in the same sorted order as the tables.
    Section localSection = new Section(this, localStream, getDescriptor(), l, getStart());
    int i3 = this.pendingTables.size();
    for (n = 0; n < i3; n++)
    {
      OffsetTable localOffsetTable = (OffsetTable)this.pendingTables.get(n);
      l1 = localStream.getPosition();
      localOffsetTable.writeTable(localStream);
      localSection.addOffset(l1 - l);
    }
    this.pendingTables.clear();
    this.sections.add(localSection);
  }
  
  // Re-sorts the sections by their current value using binary insertion
  private void sortSegments()
    throws IOException
  {
    if (this.sections.size() == 0) {
      return;
    }
    List localList = this.sections;
    // Rebuilds the list by inserting each section into a new list. n is not reset between
    // sections, so each search starts where the previous section went.
    this.sections = new ArrayList();
    int n = 0;
    long l = localList.size();
    int i = 0;
    while (i < l)
    {
      Section localSection = (Section)localList.get(i);
      int i1 = -1;
      int i3 = this.sections.size();
      int i4 = 0;
      int i5 = i3;
      Value localValue = localSection.getCurrentValue();
      while ((i1 != 0) && (i4 <= i5) && (n < i3))
      {
        Section localOther = (Section)this.sections.get(n);
        Value localFormulaValueHolder = localOther.getCurrentValue();
        i1 = localValue.compareTo(localFormulaValueHolder, this.comparator);
        // An equal value places the section just after the one it matches, which keeps matching
        // sections next to each other for flush's run check.
        if (i1 == 0)
        {
          n++;
        }
        else
        {
          if (i1 < 0) {
            i5 = n - 1;
          } else {
            i4 = n + 1;
          }
          n = (i5 - i4) / 2 + i4;
        }
      }
      this.sections.add(n, localSection);
      i++;
    }
    CrystalAssert.check(localList.size() == this.sections.size());
    localList.clear();
  }
}
