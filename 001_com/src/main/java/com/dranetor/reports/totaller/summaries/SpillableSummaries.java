package com.dranetor.reports.totaller.summaries;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.ISummaryField;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IExtendedFieldProperties;
import com.torvevia.reports.dpom.ISort;
import com.dranetor.reports.common.BitVector;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.FieldFetchException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.filemanagement.BufferedRandomAccessStorage;
import com.dranetor.reports.common.filemanagement.DataRandomAccessStorage;
import com.jalrolor.reports.common.filemanagement.ExtendedDataInput;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;
import com.dranetor.reports.common.filemanagement.RandomAccessStorage;
import com.dranetor.reports.common.filemanagement.RandomAccessStorages;
import com.dranetor.reports.common.filemanagement.TempRandomAccessStorage;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.totaller90.Subtotaller;
import com.dranetor.reports.totaller.totallerinfo.GroupSubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.SubtotalInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * A collection of Summary objects whose values can be spilled to disk if necessary.
 * </p>
 * 
 * <p>
 * Each set of summaries is addressed by a lookup key. A set is either constant, held in memory, or
 * written to a spill file as a block of flag bits followed by the encoded non-null, non-zero values.
 * </p>
 */
class SpillableSummaries
{
  /** Unallocated slot */
  public static final int NO_INDEX = -1;


  // --------------------------------------------------------------------------------------------
  // LOOKUP KEYS
  // --------------------------------------------------------------------------------------------

  /**
   * Encapsulates the encoding used for lookup keys. NO_KEY and MAX_KEY stand for sets of constant
   * summaries, keys with the table bit set index the in-memory table, and all other keys are offsets
   * into the spill file.
   */
  static class LookupKeys
  {
    /** Indicates a set of constant summaries. */
    private static final int NO_KEY = -1;

    /** Indicates a set of default summaries. */
    private static final int MAX_KEY = Integer.MAX_VALUE;

    /** Position of the table bit. */
    private static final int TABLE_BIT = 31;

    /** Return whether the key describes a set of constant summaries. */
    public static final boolean isNoKey(int key)
    {
      return key == NO_KEY;
    }

    /** Return whether the key describes a set of default summaries. */
    static final boolean isMaxKey(int key)
    {
      return key == MAX_KEY;
    }

    /** Return whether the key has the table bit set. */
    static final boolean isTableKey(int key)
    {
      // NO_KEY (-1) has bit 31 set and MAX_KEY has it clear, so both are excluded before the bit
      // is tested. Otherwise -1 would pass as table index 0x7FFFFFFF and MAX_KEY as a spill
      // offset.
      return !isMaxKey(key) && !isNoKey(key) && BitVector.isBitSet(key, TABLE_BIT);
    }

    /** Return whether the key is an offset into the spill file, i.e. the table bit is not set. */
    static final boolean isSpilledKey(int key)
    {
      // Spill offsets are relative to spillStart and non-negative. An offset equal to
      // Integer.MAX_VALUE would read as MAX_KEY.
      return !isMaxKey(key) && !isNoKey(key) && BitVector.isBitClear(key, TABLE_BIT);
    }

    /** Return the exclusive NO_KEY value. */
    static final int noKey()
    {
      return NO_KEY;
    }

    /** Return the exclusive MAX_KEY value. */
    static final int maxKey()
    {
      return MAX_KEY;
    }

    /** Associate the table bit with a normal, non-negative index. */
    static final int withTableBit(int key)
    {
      // The index must stay below Integer.MAX_VALUE, because setting bit 31 on 0x7FFFFFFF yields
      // -1, which is NO_KEY. Table keys are therefore negative ints; e.g. index 210 becomes
      // 0x800000D2.
      return BitVector.setBit(key, TABLE_BIT);
    }

    /** Return the table's index, without checking whether the key describes a table key. */
    static final int tableIndexOf(int key)
    {
      return BitVector.clearBit(key, TABLE_BIT);
    }

    /** Return the table's index, checking whether the key describes a table key. */
    static final int checkedTableIndex(int key)
    {
      CrystalAssert.ASSERT(isTableKey(key));
      return BitVector.clearBit(key, TABLE_BIT);
    }
  }


  // --------------------------------------------------------------------------------------------
  // MEMBER VARIABLES
  // --------------------------------------------------------------------------------------------

  /** Layout of this collection. */
  private SubtotalInfo subtotalInfo = null;

  /** The summaries. */
  private SummaryRows summaries = null;


  // --------------------------------------------------------------------------------------------
  // CONSTANTS
  // --------------------------------------------------------------------------------------------

  /** The default size of the copy buffer. */
  private static final int BUFFER_SIZE = 4096;

  /** The spill file. This file may be shared. */
  private DataRandomAccessStorage spillFile = null;

  /** Whether the data storage should be closed if we should stop sharing. */
  private boolean ownsSpillFile;

  /**
   * The offset in the spill file at which the data of this collection starts.
   * -1 means that no offset has been set yet.
   */
  private long spillStart = NO_INDEX;

  /** The number of bytes that this collection has written to the spill file. */
  private int spilledLength = 0;


  // --------------------------------------------------------------------------------------------
  // INNER CLASSES
  // --------------------------------------------------------------------------------------------

  /** Two flag bits per summary, telling whether the value is null, zero, compact or fully encoded. */
  private class ValueFlags
  {
    /**
     * One flag block serves every set and is overwritten on each write and read. Its size is fixed
     * by the summary count at construction.
     */
    ValueFlags(int slotCount)
    {
      this.slotCount = slotCount;
      bits = new byte[byteLength()];
    }

    /** Read the flags. */
    void loadBits(int indexOfRow) throws IOException
    {
      // The cache is keyed by absolute file offset. A hit returns without moving the file
      // position.
      if (indexOfRow + spillStart == cachedOffset)
      {
        return;
      }

      spillFile.seek(indexOfRow + spillStart);
      RandomAccessStorages.readFully(spillFile, bits, 0, byteLength());
      cachedOffset = indexOfRow + spillStart;
    }
    
    /** Reset the flags for a new iteration. */
    void clearBits()
    {
      bits = new byte[byteLength()];
      // Forces the next loadBits to read from the file.
      cachedOffset = NO_INDEX;
    }

    /** The number of bytes required to store two bits for each summary. */
    int byteLength()
    {
      // Two bits per summary, rounded up to whole bytes. E.g. 5 summaries need 10 bits, so (10 +
      // 7) / 8 = 2 bytes.
      return (2 * slotCount + 7) / 8;
    }

    /** Flags buffer. */
    byte[] getBits()
    {
      return bits;
    }

    /** Check the value mask. */
    boolean isNull(int slot)
    {
      CrystalAssert.ASSERT(slot < slotCount);
      // Bit pairs mean: first set and second clear is null, first clear and second set is zero,
      // both set is compact, both clear is full encoding. Null and zero slots carry no value
      // bytes.
      return BitVector.isBitSet(bits, slot * 2) && BitVector.isBitClear(bits, slot * 2 + 1);
    }

    /** Update the value mask. */
    void setNull(int slot)
    {
      CrystalAssert.ASSERT(slot < slotCount);
      BitVector.setBit(bits, slot * 2);
      BitVector.clearBit(bits, slot * 2 + 1);
      cachedOffset = NO_INDEX;
    }
    
    /** Check the value mask. */
    boolean isZero(int slot)
    {
      CrystalAssert.ASSERT(slot < slotCount);
      return BitVector.isBitClear(bits, slot * 2) && BitVector.isBitSet(bits, slot * 2 + 1);
    }
    
    /** Update the value mask. */
    void setZero(int slot)
    {
      CrystalAssert.ASSERT(slot < slotCount);
      BitVector.clearBit(bits, slot * 2);
      BitVector.setBit(bits, slot * 2 + 1);
      cachedOffset = NO_INDEX;
    }
    
    /** Check the value mask. */
    boolean isFixedSize(int slot)
    {
      CrystalAssert.ASSERT(slot < slotCount);
      return BitVector.isBitSet(bits, slot * 2) && BitVector.isBitSet(bits, slot * 2 + 1);
    }
    
    /** Update the value mask. */
    void setFixedSize(int slot)
    {
      CrystalAssert.ASSERT(slot < slotCount);
      BitVector.setBit(bits, slot * 2);
      BitVector.setBit(bits, slot * 2 + 1);
      cachedOffset = NO_INDEX;
    }
    
    /** Update the value mask. */
    void setVariableSize(int slot)
    {
      CrystalAssert.ASSERT(slot < slotCount);
      BitVector.clearBit(bits, slot * 2);
      BitVector.clearBit(bits, slot * 2 + 1);
      cachedOffset = NO_INDEX;
    }
    

    private byte[] bits;

    private final int slotCount;

    /** The file offset of the currently cached bits, or NO_INDEX. */
    private long cachedOffset = NO_INDEX;
  }

  private final ValueFlags flags;

  /**
   * The last value we read from disk, along with the size of its encoded representation. A null value
   * has an encoded representation of no bytes.
   */
  private class ValueSlot
  {
    ValueSlot()
    {
      // void
    }

    ValueSlot(CrystalValue value, int size)
    {
      this.value = value;
      this.size = size;
    }

    CrystalValue value = null;
    int size = 0;
  }


  private ValueSlot lastValue = new ValueSlot();

  /** Self-allocating buffer, used for copying data. */
  private byte[] buffer = null;

  /**
   * Encodes one non-null value. It is written compactly as a short or float for types 4 to 7 when
   * that is lossless, and in the full CrystalValue format otherwise.
   */
  private static final class ValueCodec
  {
    public ValueCodec(CrystalValue value, ValueType type)
    {
      if (value == null || type == null)
      {
        throw new IllegalArgumentException();
      }

      this.value = value;
      this.type = type;
      this.compact = fitsCompact();
    }

    public static boolean hasFixedSize(ValueType type)
    {
      return CrystalValue.HasFixedEncodedSize(type);
    }

    private static int compactSize(ValueType type)
    {
      int result;
      switch (type.value())
      {
        case 4:
        case 5:
          // Types 4 and 5 take a short (2 bytes), 6 and 7 a float (4 bytes), matching writeCompact
          // and readCompact.
          result = 2;
          break;
        case 6:
        case 7:
          result = 4;
          break;
        default:
          throw new IllegalArgumentException();
      }
      return result;
    }

    public static int encodedSizeOf(ValueType type, boolean compact)
    {
      int size = compact ? compactSize(type) : CrystalValue.GetFixedEncodedSize(type);
      if (size <= 0)
      {
        throw new IllegalStateException();
      }
      return size;
    }

    public int encodedSize(boolean compact)
    {
      int size;
      if (compact)
      {
        assert isCompact();
        size = compactSize(type);
      }
      else
      {
        size = value.getEncodedSize(type);
      }
      if (size <= 0)
      {
        throw new IllegalStateException();
      }
      return size;
    }

    public static ValueCodec readCompact(ExtendedDataInput input, ValueType type) throws IOException
    {
      FormulaValue value;
      switch (type.value())
      {
        case 4:
        case 5:
          value = NumberValue.fromLong(input.readShort());
          break;
        case 6:
          value = NumberValue.fromDouble(input.readFloat());
          break;
        case 7:
          // Type 7 is restored as a currency value; type 6 as a number.
          value = CurrencyValue.fromDouble(input.readFloat());
          break;
        default:
          throw new IllegalStateException();
      }
      return new ValueCodec(value, type);
    }

    public static ValueCodec readFull(ExtendedDataInput input, ValueType type) throws IOException
    {
      CrystalValue value = CrystalValue.Load(type, input);
      return new ValueCodec(value, type);
    }

    public CrystalValue getValue()
    {
      return value;
    }

    public boolean isCompact()
    {
      return compact;
    }

    private boolean fitsCompact()
    {
      boolean fits = false;
      switch (type.value())
      {
        case 4:
        case 5:
          {
            // A value is compact only if narrowing to short round-trips. E.g. 40000 does not fit,
            // since a short tops out at 32767.
            int i = ((NumericValue) value).getInt();
            if (EqualsUtil.areEqual((short) i, i))
            {
              fits = true;
            }
          }
          break;
        case 6:
        case 7:
          {
            // The same rule applies to float. 0.5 fits but 0.1 does not, because its double and
            // float approximations differ.
            double d = ((NumericValue) value).getDouble();
            if (EqualsUtil.areEqual((float) d, d))
            {
              fits = true;
            }
          }
          break;
      }
      // Types other than 4 to 7 never fit, so they are always fully encoded and compactSize is
      // never reached for them.
      return fits;
    }

    public void writeCompact(ExtendedDataOutput output) throws IOException
    {
      if (!isCompact())
      {
        throw new IllegalStateException();
      }

      switch (type.value())
      {
        case 4:
        case 5:
          output.writeShort((short) ((NumericValue) value).getInt());
          break;
        case 6:
        case 7:
          output.writeFloat((float) ((NumericValue) value).getDouble());
          break;
        default:
          throw new IllegalStateException();
      }
    }

    public void writeFull(ExtendedDataOutput output) throws IOException
    {
      value.store(type, output);
    }

    private final CrystalValue value;

    private final ValueType type;

    private final boolean compact;
  }

  // --------------------------------------------------------------------------------------------
  // INTERNAL COLLECTION OBJECT
  // --------------------------------------------------------------------------------------------

  /**
   * The in-memory table of summary sets. Each set occupies a contiguous run of slots within a row.
   */
  private class SummaryRows
  {
    private final int rowCapacity;

    SummaryRows(SubtotalInfo info)
    {
      int count = info.getTableCapacity();
      int summaryCount = info.getSummaryCount();
      // Rounds the capacity down to a whole number of sets so that a set never straddles two rows.
      // E.g. capacity 100 with 7 summaries gives 98, i.e. 14 sets per row.
      rowCapacity = summaryCount == 0 ? 0 : count / summaryCount * summaryCount;
    }

    Summary getSummary(int lookupKey, int slot)
    {
      Summary summary = null;
      if (LookupKeys.isTableKey(lookupKey))
      {
        int checkedIndex = LookupKeys.checkedTableIndex(lookupKey);

        // The various summaries which belong to a single set are contiguous.
        int rowIndex = checkedIndex / rowCapacity;
        int innerIndex = checkedIndex % rowCapacity;

        List<Summary> storedRow = rows.get(rowIndex);
        summary = storedRow.get(innerIndex + slot);
      }
      return summary;
    }

    int putSummary(int lookupKey, int slot, Summary summary)
    {
      int resultKey = lookupKey;
      List<Summary> storedRow = null;
      if (LookupKeys.isTableKey(lookupKey))
      {
        int checkedIndex = LookupKeys.checkedTableIndex(lookupKey);

        int rowIndex = checkedIndex / rowCapacity;
        int innerIndex = checkedIndex % rowCapacity;

        storedRow = rows.get(rowIndex);
        storedRow.set(innerIndex + slot, summary);
      }
      else
      {
        // Any non-table key allocates a fresh set at the end of the last row. Callers must pass
        // the returned key for the remaining slots, or each call allocates another set.
        int rowIndex = 0;
        int innerIndex = 0;

        if (rows.isEmpty())
        {
          storedRow = new ArrayList<Summary>();
          rows.add(storedRow);
        }
        else
        {
          storedRow = rows.get(rows.size() - 1);
          innerIndex = storedRow.size();

          if (innerIndex == rowCapacity)
          {
            storedRow = new ArrayList<Summary>();
            rows.add(storedRow);
            innerIndex = 0;
          }
          rowIndex = rows.size() - 1;
        }

        // Reserve the slots of a new summary set.
        int summaryCount = subtotalInfo.getSummaryCount();
        for (int i = 0; i < summaryCount; ++i)
        {
          storedRow.add(null);
        }

        // Store the summary
        storedRow.set(innerIndex + slot, summary);

        // Rows only grow by whole sets, so innerIndex is the first slot of the new set. E.g. with
        // rowCapacity 98, inner index 14 in row 2 gives 2 * 98 + 14 = 210.
        resultKey = rowIndex * rowCapacity + innerIndex;
      }
      return LookupKeys.withTableBit(resultKey);
    }

    void writeSummaries(int lookupKey) throws IOException, TotallerException
    {
      if (LookupKeys.isTableKey(lookupKey))
      {
        // Set the output flags.
        int summaryCount = subtotalInfo.getSummaryCount();
        // The layout is the flag block followed by the values of non-null, non-zero slots in slot
        // order. readValue and writeSpilledTo rely on this order.
        for (int i = 0; i < summaryCount; ++i)
        {
          Summary summary = getSummary(lookupKey, i);
          writeFlag(i, summary == null ? null : summary.getValue());
        }

        int flagsSize = flags.byteLength();
        byte[] flagData = flags.getBits();

        // Write the flags.
        spillFile.write(flagData, 0, flagsSize);

        // Write all non-null values.
        for (int i = 0; i < summaryCount; ++i)
        {
          Summary summary = getSummary(lookupKey, i);
          writeValue(i, summary == null ? null : summary.getValue());
        }
      }
      else
      {
        // Error, this is not a table key.
        assert false;
      }
    }

    private void writeFlag(int slot, CrystalValue value)
    {
      SummaryInfo info = subtotalInfo.getSummary(slot);
      if (value == null)
      {
        flags.setNull(slot);
      }
      else if ((value == NumberValue.zero) || (value == CurrencyValue.zero))
      {
        flags.setZero(slot);
      }
      else
      {
        ValueType type = info.getField().getValueType();
        ValueCodec codec = new ValueCodec(value, type);
        if (codec.isCompact())
        {
          flags.setFixedSize(slot);
        }
        else
        {
          flags.setVariableSize(slot);
        }
      }
    }

    private void writeValue(int slot, CrystalValue value) throws IOException
    {
      SummaryInfo info = subtotalInfo.getSummary(slot);
      boolean isNull = (value == null);
      boolean isZero = (value == NumberValue.zero) || (value == CurrencyValue.zero);
      if (!isNull && !isZero)
      {
        ValueType type = info.getField().getValueType();
        ValueCodec output = new ValueCodec(value, type);

        boolean compact = SpillableSummaries.this.flags.isFixedSize(slot);
        // writeFlag and writeValue decide compactness separately from the same value and type, so
        // the flags and the bytes agree only if the value is unchanged between the two passes.
        assert compact == output.isCompact();
        if (compact)
        {
          output.writeCompact(spillFile);
        }
        else
        {
          output.writeFull(spillFile);
        }
      }
    }

    /**
     * Write one complete set of summaries from a map.
     */
    private void writeMap(Map<IAdvancedSummaryField, CrystalValue> values) throws IOException
    {
      int summaryCount = SpillableSummaries.this.subtotalInfo.getSummaryCount();
      for (int i = 0; i < summaryCount; ++i)
      {
        SummaryInfo info = SpillableSummaries.this.subtotalInfo.getSummary(i);
        writeFlag(i, values.get(info.getField()));
      }

      int flagsSize = SpillableSummaries.this.flags.byteLength();
      byte[] flagData = SpillableSummaries.this.flags.getBits();

      // Write the flags.
      spillFile.write(flagData, 0, flagsSize);

      // Write all non-null values.
      for (int i = 0; i < summaryCount; ++i)
      {
        SummaryInfo info = SpillableSummaries.this.subtotalInfo.getSummary(i);
        writeValue(i, values.get(info.getField()));
      }
    }

    private List<List<Summary>> rows = new ArrayList<List<Summary>>();
  }


  // --------------------------------------------------------------------------------------------
  // PUBLIC METHODS
  // --------------------------------------------------------------------------------------------

  /** Construct empty summary set, for storing summaries until end of group or end of report. */
  SpillableSummaries(SubtotalInfo subtotalInfo)
  {
    this.subtotalInfo = subtotalInfo;
    this.summaries = new SummaryRows(subtotalInfo);
    this.flags = new ValueFlags(subtotalInfo.getSummaryCount());
  }

  /** Clear all summaries. */
  void reset()
  {
    // Existing table keys become invalid. The spill file, spillStart and spilledLength are kept.
    summaries.rows.clear();
    clearBuffer();
    flags.clearBits();
  }

  private void clearBuffer()
  {
    buffer = null;
  }

  void setSubtotalInfo(SubtotalInfo subtotalInfo)
  {
    // flags and the row capacity keep the sizes computed from the info given to the constructor.
    this.subtotalInfo = subtotalInfo;
  }

  /** Create the initial summaries in the lookup. */
  void initializeSummaries(ISummaryLookup lookup)
    throws TotallerException
  {
    int initialKey = LookupKeys.noKey();
    int summaryCount = subtotalInfo.getSummaryCount();
    for (int summaryNo = 0; summaryNo < summaryCount; ++summaryNo)
    {
      SummaryInfo info = subtotalInfo.getSummary(summaryNo);
      // Operations D and NONE get no summary, so their table slots stay null. If no summary is
      // created, the key stays NO_KEY.
      if ((info.getOperation() != SummaryOperation.PLACE_HOLDER) && (info.getOperation() != SummaryOperation.NO_OPERATION))
      {
        Summary summary = Summary.create(info, false);
        if (lookup != null && lookup instanceof Subtotaller)
        {
          summary.setSubtotaller((Subtotaller) lookup);
        }
        initialKey = summaries.putSummary(initialKey, summaryNo, summary);
      }
    }
    // Set the index separately in the lookup.
    lookup.setLookupKey(initialKey);
  }

  /**
   * Update summaries with one row of data.
   */
  void updateSummaries(ISummaryLookup summaryLookup, IRow data, boolean evaluatingRuntimeFields)
    throws TotallerException
  {
    if (!subtotalInfo.hasNewSummaries())
    {
      // The lookup key is left unchanged.
      return;
    }
    int summaryIndex = updateFromRow(summaryLookup, summaryLookup.getLookupKey(), data, evaluatingRuntimeFields);
    summaryLookup.setLookupKey(summaryIndex);
  }

  /** Merge and re-assign the summaries. */
  void mergeSummaries(ISummaryLookup destination, ISummaryLookup source)
    throws TotallerException
  {
    int sourceIndex = source.getLookupKey();

    int destinationIndex = destination.getLookupKey();
    // The destination key may become a new table key when a constant set is expanded. The source
    // key is never changed.
    int combinedIndex = combineAll(destinationIndex, sourceIndex);
    destination.setLookupKey(combinedIndex);
  }

  /** Merge and re-assign the summaries. */
  void mergeSummaryList(ISummaryLookup destinationLookup, ISummaryLookup sourceLookup, List mergeSlots)
    throws TotallerException
  {
    int combinedKey = combineEach(destinationLookup.getLookupKey(), sourceLookup.getLookupKey(), mergeSlots);
    destinationLookup.setLookupKey(combinedKey);
  }

  /** Mark the detail summaries of a table set as ready. */
  void finishSummaries(ISummaryLookup summaries)
    throws TotallerException
  {
    int lookupKey = summaries.getLookupKey();
    // Constant and spilled sets hold no Summary objects to mark.
    if (!LookupKeys.isTableKey(lookupKey))
    {
      return;
    }

    int summaryCount = subtotalInfo.getSummaryCount();
    for (int i = 0; i < summaryCount; ++i)
    {
      Summary summary = this.summaries.getSummary(lookupKey, i);
      // Slots without a summary are null in the table, hence the check.
      if (summary != null && summary.getInfo().getCalculationMethod() == SummaryInfo.SummaryCalculationMethod.DETAIL_METHOD)
      {
        summary.setReady();
      }
    }
  }

  /**
   * Write all summaries to the file. If the file requested is the current file, call
   * {@link #spillSummaries}. Otherwise, if these summaries are not spilled yet, spill them to the given
   * file without changing the current file. If the summaries are spilled, copy them to the other file.
   */
  void moveSummariesTo(ISummaryLookup summaries, DataRandomAccessStorage as)
    throws TotallerException
  {
    // If it's the current file, spill the values.
    if (as == spillFile)
    {
      spillSummaries(summaries);
    }
    else
    {
      // Otherwise, see if we've previously spilled the summaries.
      int lookupKey = summaries.getLookupKey();
      if (!LookupKeys.isSpilledKey(lookupKey))
      {
        // If not, we spill to the supplied file and keep the current one.
        DataRandomAccessStorage oldFile = spillFile;
        // The file is swapped only for this call, and finally restores it even when the spill
        // fails. The lookup key is left unchanged, so it still refers to the unspilled set.
        spillFile = as;
        try
        {
          spillSummary(lookupKey);
        }
        catch (IOException exception)
        {
          throw new TotallerException("JRC00003591",
              "", TotallerResources.getFactory(), "FailedToSpillSummaries", exception); //$NON-NLS-1$
        }
        finally
        {
          // Restore the current file.
          spillFile = oldFile;
        }
      }
      else
      {
        // If it's previously spilled, and we use a different handle than last time, copy the values.
        if (as != null && as != spillFile)
        {
          // Copies the set's flags and value bytes as they are. The lookup key keeps its offset in
          // the current file.
          try
          {
            writeSpilledTo(lookupKey, as);
          }
          catch (IOException exception)
          {
            throw new TotallerException("JRC00003592",
                "", TotallerResources.getFactory(), "FailedToWriteSummariesFromOldFile", exception); //$NON-NLS-1$
          }
        }
      }
    }
  }

  /** Archive all summaries in the <i>current</i> file, or do nothing if already archived. */
  void spillSummaries(ISummaryLookup summaries)
    throws TotallerException
  {
    // Ignore summaries which are already spilled.
    int lookupKey = summaries.getLookupKey();
    if (!LookupKeys.isSpilledKey(lookupKey))
    {
      try
      {
        int spilledSummariesKey = spillSummary(lookupKey);
        summaries.setLookupKey(spilledSummariesKey);
      }
      catch (IOException exception)
      {
        throw new TotallerException("JRC00003593",
            "", TotallerResources.getFactory(), "FailedToSpillSummaries", exception); //$NON-NLS-1$
      }
    }
  }

  /** Read one summary value. */
  CrystalValue getSummaryValue(ISummaryLookup summaries, ISummaryField field)
    throws TotallerException
  {
    // The index determines the storage bin.
    CrystalValue output = null;
    int lookupKey = summaries.getLookupKey();
    int slot = subtotalInfo.indexOfSummary(field);
    if (LookupKeys.isSpilledKey(lookupKey))
    {
      try
      {
        output = readValue(lookupKey, slot);
      }
      catch (IOException exception)
      {
        throw new TotallerException("JRC00003594",
            "", TotallerResources.getFactory(), "FailedToReadSummaries", exception); //$NON-NLS-1$
      }
    }
    else
    {
      Summary summary = getSummaryAt(lookupKey, slot);
      if (summary != null)
      {
        // If not done, return the "Not Yet Ready" special value.
        if (!summary.getState().isReady())
        {
          return SpecialCrystalValue.NOTREADY;
        }
        else
        {
          // Otherwise, return the value that this summary holds.
          output = summary.getValue();
        }
      }
    }
    // This applies to spilled and in-memory values alike, so compareSummaries sees defaults
    // instead of null when the option is on.
    if (output == null && subtotalInfo.getTotallerInfo().useDefaultValuesForNulls())
    {
      output = CrystalValue.GetDefaultValueForType(field.getValueType());
    }
    return output;
  }

  /**
   * Get a summary from the collection. The summary must not have been spilled.
   */
  Summary getSummary(ISummaryLookup summaries, ISummaryField field)
    throws TotallerException
  {
    int lookupKey = summaries.getLookupKey();

    // The index determines the storage bin.
    int slot = subtotalInfo.indexOfSummary(field);

    if (LookupKeys.isSpilledKey(lookupKey))
    {
      throw new IllegalStateException(
          "Programming error, try to fetch a summary that has been spilled!"); //$NON-NLS-1$
    }

    // For NO_KEY and MAX_KEY, the returned summary is freshly created and not held by the
    // collection.
    return getSummaryAt(lookupKey, slot);
  }

  /** Compare the two summary sets by groups. */
  int compareGroups(ISummaryLookup summaries0, ISummaryLookup summaries1)
    throws TotallerException
  {
    int result = 0;
    if (subtotalInfo instanceof GroupSubtotalInfo)
    {
      GroupSubtotalInfo groupInfo = (GroupSubtotalInfo) subtotalInfo;
      int levels = groupInfo.getSortCount();

      for (int i = 0; i < levels; ++i)
      {
        ISort sort = groupInfo.getSort(i);

        IAdvancedSummaryField field = (IAdvancedSummaryField) sort.getField();
        // The first level with a non-zero result decides, and later levels are not compared.
        result = compareSummaries(summaries0, summaries1, field);
        // Direction 1 reverses the order.
        if (sort.getSortDirection().value() == 1)
        {
          result *= -1;
        }
        if (result != 0)
        {
          break;
        }
      }
    }
    return result;
  }

  /**
   * For NO_KEY and MAX_KEY, each call creates a new summary, and changes to it persist only
   * through storeSummary. Spilled sets cannot be updated and throw.
   */
  Summary getSummaryAt(int lookupKey, int slot)
    throws TotallerException
  {
    Summary output = null;
    if (LookupKeys.isNoKey(lookupKey))
    {
      output = Summary.createConstant(subtotalInfo.getSummary(slot));
    }
    else if (LookupKeys.isMaxKey(lookupKey))
    {
      output = Summary.createDefault(subtotalInfo.getSummary(slot));
    }
    else if (LookupKeys.isTableKey(lookupKey))
    {
      output = summaries.getSummary(lookupKey, slot);
    }
    else if (LookupKeys.isSpilledKey(lookupKey))
    {
      throw new TotallerException("JRC00003595",
          "", TotallerResources.getFactory(), "CannotUpdateSummariesAlreadySpilled"); //$NON-NLS-1$
    }
    else
    {
      throw new TotallerException("JRC00003596",
          "", TotallerResources.getFactory(), "WrongSummaryLookupKey", Integer.toString(lookupKey)); //$NON-NLS-1$
    }
    return output;
  }

  /**
   * This is called to update the summary slots with values from the current row.
   * @return the potentially new lookup key.
   */
  private int updateFromRow(ISummaryLookup summaryLookup, int lookupKey, IRow row,
      boolean evaluatingRuntimeFields)
    throws TotallerException
  {
    int summaryLookupKey = lookupKey;
    List indices = subtotalInfo.getNewSummaryIndexes();
    if (indices.size() == 0)
    {
      return summaryLookupKey;
    }

    int length = indices.size();
    for (int i = 0; i < length; ++i)
    {
      // Slots are visited in row-update order. With a NO_KEY or MAX_KEY input, getSummaryAt
      // returns freshly created summaries even after an earlier slot expanded the set into the
      // table.
      int rootIndexIntoArray = ((Integer) indices.get(i)).intValue();
      SummaryInfo info = subtotalInfo.getSummary(rootIndexIntoArray);
      if ((info.getOperation() == SummaryOperation.PLACE_HOLDER) || (info.getOperation() == SummaryOperation.NO_OPERATION))
      {
        continue;
      }

      // Skip these summaries unless run-time fields are being evaluated.
      if (info.isSorted() && !evaluatingRuntimeFields)
      {
        continue;
      }
      // Summaries are looked up with the key that was passed in.
      Summary summary = getSummaryAt(lookupKey, rootIndexIntoArray);

      // Get the appropriate value and summarize it into this summary.
      IField field = info.getSourceField();
      CrystalValue perRowValue = null;
      CrystalValue extraValue = null;
      try
      {
        perRowValue = row.getValue(field);

        // A summary of two fields (weighted average, correlation, covariance) gets its second field's value too.
        IField summarizedField = info.getField().getSecondField();
        if (summarizedField != null)
        {
          extraValue = row.getValue(summarizedField);
        }
      }
      catch (FieldFetchException exception)
      {
        throw new TotallerException("JRC00003597",
            "", TotallerResources.getFactory(), "FailedToUpdateSummaries", exception); //$NON-NLS-1$
      }

      // reset() and summarize() may return a new object. Only an identity change triggers a
      // write-back.
      Summary resetSummary = summary;
      if (field instanceof IExtendedFieldProperties)
      {
        if (!((IExtendedFieldProperties) field).isPersistent())
        {
          resetSummary = resetSummary.reset();
        }
      }

      // When both values are null, the summary stays as it is apart from any reset.
      if ((perRowValue != null) || (extraValue != null))
      {
        // Update the Summary with new values.
        resetSummary = resetSummary.summarize(info, perRowValue, extraValue);
      }

      // Write a changed summary back into the lookup.
      if (resetSummary != summary)
      {
        // A new summary object was created; carry over the subtotaller.
        resetSummary.setSubtotaller(summary.getSubtotaller());

        // We may have to expand a NoKey or MaxKey, so always check the return value.
        summaryLookupKey = storeSummary(resetSummary, rootIndexIntoArray, summaryLookupKey);
      }
    }
    return summaryLookupKey;
  }

  /**
   * Merge one summary of the source set into the destination set, expanding the destination if
   * required. Only detail summaries are merged.
   * @param summaryIndex aka slot, the index of the summary that we are merging.
   * @return the potentially new destination key.
   */
  private int combineSummary(int summaryIndex, int destinationKey, int sourceKey)
    throws TotallerException
  {
    int output = destinationKey;
    SummaryInfo summaryInfo = subtotalInfo.getSummary(summaryIndex);
    // Non-detail summaries keep whatever the destination holds.
    if (summaryInfo.getCalculationMethod().isDetail())
    {
      Summary summary = getSummaryAt(destinationKey, summaryIndex);
      Summary combinedSummary = summary.mergeWith(getSummaryAt(sourceKey, summaryIndex));
      // Only a new object needs storing.
      if (combinedSummary != summary)
      {
        output = storeSummary(combinedSummary, summaryIndex, destinationKey);
      }
    }
    return output;
  }

  /** Combine all slots of two summary sets into the first one. */
  private int combineAll(int destinationKey, int sourceKey)
    throws TotallerException
  {
    int destinationIndex = destinationKey;
    int summaryCount = subtotalInfo.getSummaryCount();
    for (int i = 0; i < summaryCount; ++i)
    {
      // Slots with operation NONE are skipped. combineEach applies no such filter.
      if (subtotalInfo.getSummary(i).getOperation() != SummaryOperation.NO_OPERATION)
      {
        destinationIndex = combineSummary(i, destinationIndex, sourceKey);
      }
    }
    return destinationIndex;
  }

  private int combineEach(int destinationKey, int sourceKey, List changes)
    throws TotallerException
  {
    int destinationIndex = destinationKey;
    int summaryCount = changes.size();
    for (int i = 0; i < summaryCount; ++i)
    {
      // The list holds Integer slot indices.
      Integer summaryIndex = (Integer) changes.get(i);
      destinationIndex = combineSummary(summaryIndex.intValue(), destinationIndex, sourceKey);
    }
    return destinationIndex;
  }

  /**
   * Call this to store a summary in the summary arrays.
   * <p>
   * If the destination is a NoKey or MaxKey lookup key, the summary set is expanded into the table,
   * unless the summary is of the kind that such a set already holds.
   * @return summaryLookupKey  This is either the unchanged input key, or the new table key.
   */
  private int storeSummary(Summary summary, int index, int summaryLookupKey)
  {
    boolean isNoKey = LookupKeys.isNoKey(summaryLookupKey);
    boolean isMaxKey = LookupKeys.isMaxKey(summaryLookupKey);

    int lookupKey = summaryLookupKey;
    // The first store of a different kind expands every slot into a new table set and then puts
    // the summary. Later stores go straight to the returned table key.
    if (isMaxKey && !(summary instanceof ZeroSummary))
    {
      lookupKey = fillSummaries(lookupKey, true);
    }
    else if (isNoKey && !(summary instanceof ConstantSummary))
    {
      lookupKey = fillSummaries(lookupKey, false);
    }
    else if ((isMaxKey && (summary instanceof ZeroSummary)) || (isNoKey && (summary instanceof ConstantSummary)))
    {
      // The constant set already holds this kind of summary.
      return lookupKey;
    }

    return summaries.putSummary(lookupKey, index, summary);
  }

  /**
   * A new summary is stored in a collection in which all summaries have so far had the constant value.
   * @return the lookup key for the new layout, where all entries are individual and valid.
   */
  private int fillSummaries(int summaryLookupKey, boolean blankOtherSummaries)
  {
    int summaryCount = subtotalInfo.getSummaryCount();

    Summary filler = null;
    for (int i = 0; i < summaryCount; ++i)
    {
      // The fillers are the same kind of summary that getSummaryAt creates for that constant key.
      filler = blankOtherSummaries
        ? Summary.createDefault(subtotalInfo.getSummary(i)) : Summary.createConstant(subtotalInfo.getSummary(i));
      // The first call turns the constant key into a table key, and the remaining calls fill that
      // set.
      summaryLookupKey = summaries.putSummary(summaryLookupKey, i, filler);
    }

    return summaryLookupKey;
  }

  /**
   * Compares two members of this summary collection.
   */
  int compareSummaries(ISummaryLookup summaries0, ISummaryLookup summaries1, IAdvancedSummaryField field)
    throws TotallerException
  {
    CrystalValue value0 = getSummaryValue(summaries0, field);
    CrystalValue value1 = getSummaryValue(summaries1, field);

    // NOTREADY is not null and goes through compareTo.
    if (value0 == null)
    {
      // NULL is treated as less than any value.
      return (value1 == null) ? 0 : -1;
    }
    else if (value1 == null)
    {
      return 1;
    }
    int index = subtotalInfo.indexOfSummary(field);
    return value0.compareTo(value1, subtotalInfo.getSummary(index).getComparator());
  }

  private void allocateBuffer(int requestedSize)
  {
    // A size of 0 requests the default 4096 bytes.
    buffer = new byte[requestedSize == 0 ? BUFFER_SIZE : requestedSize];
  }

  /**
   * Create the spill file on demand, and store it in this object. The method is not in charge of
   * moving data when closing the old file.
   */
  private void openSpillFile() throws IOException
  {
    if (spillFile == null)
    {
      // The temp file is named from the subtotal id. Because it is opened here, this object owns
      // it and closes it in closeSpillFile.
      String tempFileName = "JRC" + subtotalInfo.getId(); //$NON-NLS-1$
      BufferedRandomAccessStorage brastorage = new BufferedRandomAccessStorage(
        new TempRandomAccessStorage(tempFileName, ".smd")); //$NON-NLS-1$
      spillFile = new DataRandomAccessStorage(brastorage);
      ownsSpillFile = true;
    }
  }

  /**
   * Load the value of a slot from the current file position into {@link #lastValue}, along with the
   * size of its encoded representation. Null and zero values are taken from the flags without reading.
   */
  private void loadValue(int slot) throws IOException
  {
    CrystalValue value = null;
    int size = 0;
    // Reads from the current file position, so the caller must already be positioned at this
    // slot's value. Null and zero slots read nothing and report size 0.
    if (!flags.isNull(slot))
    {
      if (flags.isZero(slot))
      {
        ValueType type = subtotalInfo.getSummary(slot).getField().getValueType();
        // Zero slots come back as the shared zero instance, so a later spill again stores them as
        // flags only.
        value = (type.value() == 7) ? CurrencyValue.zero : (CrystalValue) NumberValue.zero;
      }
      else
      {
        ValueType valueType = subtotalInfo.getSummary(slot).getField().getValueType();

        ValueCodec codec = null;
        boolean compact = flags.isFixedSize(slot);
        if (compact)
        {
          codec = ValueCodec.readCompact(spillFile, valueType);
        }
        else
        {
          codec = ValueCodec.readFull(spillFile, valueType);
        }
        value = codec.getValue();
        // This size must equal the bytes just read, since writeSpilledTo sums these sizes to know
        // how much to copy.
        size = codec.encodedSize(compact);
      }
    }
    lastValue.value = value;
    lastValue.size = size;
  }

  /**
   * Skip the values stored before the requested one and read the requested value.
   */
  private CrystalValue readValue(int indexOfRow, int index)
    throws IOException
  {
    // loadBits may be served from its cache without touching the file, which is why the next seek
    // positions past the flags explicitly.
    flags.loadBits(indexOfRow);

    // Seek to the first value.
    spillFile.seek(spillStart + indexOfRow + flags.byteLength());

    CrystalValue output = null;
    if (flags.isNull(index))
    {
      output = null;
    }
    else if (flags.isZero(index))
    {
      ValueType usingType = subtotalInfo.getSummary(index).getField().getValueType();
      output = (usingType.value() == 7) ? CurrencyValue.zero : (CrystalValue) NumberValue.zero;
    }
    else
    {
      // Preceding values of fixed-size types are only counted and then skipped in one jump. A
      // value of a type without a fixed encoded size must be decoded to learn its length, so the
      // pending skip is flushed first. E.g. earlier compact values of 2 and 4 bytes, both of
      // fixed-size types, add up to a 6-byte skip.
      int bytesLeft = 0;
      for (int j = 0; j < index; ++j)
      {
        ValueType valueType = subtotalInfo.getSummary(j).getField().getValueType();
        if ((!flags.isNull(j)) && (!flags.isZero(j)))
        {
          boolean compact = flags.isFixedSize(j);
          boolean fixedSize = ValueCodec.hasFixedSize(valueType);
          if (fixedSize)
          {
            bytesLeft += ValueCodec.encodedSizeOf(valueType, compact);
          }
          else
          {
            spillFile.skipBytes(bytesLeft);
            bytesLeft = 0;

            // Read and ignore variable length values.
            if (compact)
            {
              ValueCodec.readCompact(spillFile, valueType);
            }
            else
            {
              ValueCodec.readFull(spillFile, valueType);
            }
          }
        }
      }

      // Skip the pending values if we are ready to read the value we want.
      spillFile.skipBytes(bytesLeft);

      // Read the value itself the way we're supposed to.
      loadValue(index);
      output = lastValue.value;
    }
    return output;
  }

  /** Write all non-zero values to the spill file. */
  private int spillSummary(int lookupKey)
    throws IOException, TotallerException
  {
    CrystalAssert.ASSERT(!LookupKeys.isSpilledKey(lookupKey));

    // The end offset relative to spillStart becomes the spilled key. It keeps bit 31 clear only
    // while below Integer.MAX_VALUE.
    int summaryIndex = seekEnd();

    if (LookupKeys.isNoKey(lookupKey) || LookupKeys.isMaxKey(lookupKey))
    {
      writeRow(lookupKey);
    }
    else
    {
      if (LookupKeys.isTableKey(lookupKey))
      {
        summaries.writeSummaries(lookupKey);
      }
    }
    // Remember how many bytes have been written to the file.
    int newLength = (int) (spillFile.length() - spillStart);
    spilledLength = newLength;
    return summaryIndex;
  }

  /**
   * Position the spill file at its end, opening a file of our own if needed.
   * @return the offset of the end relative to the spill start.
   */
  private int seekEnd()
    throws IOException
  {
    if (spillFile == null || !ownsSpillFile)
    {
      openSpillFile();
    }

    // writeRow asserts that the buffer is larger than the flag block, so the buffer is allocated
    // before any write.
    allocateBuffer(0);
    int footer = (int) spillFile.length();
    spillFile.seek(footer);

    // If no start has been set yet, the current end is the start.
    if (spillStart == NO_INDEX)
    {
      // The first spill fixes spillStart at the file's end at that moment, so data already in a
      // shared file lies before this collection's offsets.
      spillStart = footer;
    }

    return (int) (footer - spillStart);
  }

  /**
   * Write the flags of a constant summary set.
   */
  private void writeRow(int lookupKey)
    throws IOException
  {
    CrystalAssert.ASSERT(LookupKeys.isNoKey(lookupKey) || LookupKeys.isMaxKey(lookupKey));

    int summaryCount = subtotalInfo.getSummaryCount();

    int flagsSize = flags.byteLength();

    CrystalAssert.ASSERT(buffer.length > flagsSize);
    for (int i = 0; i < summaryCount; ++i)
    {
      SummaryInfo info = subtotalInfo.getSummary(i);
      // A constant set writes only flags and no value bytes. Under NO_KEY, running operations are
      // zero and all others null. Under MAX_KEY, every slot is zero.
      if (LookupKeys.isNoKey(lookupKey))
      {
        if (info.isRunningOperation())
        {
          flags.setZero(i);
        }
        else
        {
          flags.setNull(i);
        }
      }
      else
      {
        if (LookupKeys.isMaxKey(lookupKey))
        {
          flags.setZero(i);
        }
      }
    }

    // Write the bit mask.
    spillFile.write(flags.getBits(), 0, flagsSize);
  }

  /**
   * Write one set of summary values from a map to the spill file.
   * @return the offset of the written set relative to the spill start.
   */
  private int spillMap(Map<IAdvancedSummaryField, CrystalValue> values)
    throws IOException
  {
    int summaryIndex = 0;
    // With no summaries the flag block would be empty, so nothing is written and the length is
    // reset to 0. Key 0 is still returned.
    if (subtotalInfo.getSummaryCount() > 0)
    {
      summaryIndex = seekEnd();

      boolean matchAll = spillMapValues(values);
      if (!matchAll)
      {
        // The values are not all null or all zero - write them all.
        summaries.writeMap(values);
      }

      spilledLength = (int) (spillFile.length() - spillStart);
    }
    else
    {
      spilledLength = 0;
    }
    return summaryIndex;
  }

  /**
   * Write only the flags if the values are all null or all zero.
   * @return whether the flags were written. Otherwise, the caller must write the values.
   */
  private boolean spillMapValues(Map<IAdvancedSummaryField, CrystalValue> values)
    throws IOException
  {
    boolean matchZero = true;
    boolean matchNull = true;
    int summaryCount = subtotalInfo.getSummaryCount();
    for (int i = 0; i < summaryCount; ++i)
    {
      SummaryInfo info = subtotalInfo.getSummary(i);
      CrystalValue value = values.get(info.getField());

      if (value != null)
      {
        matchNull = false;
        if ((value != NumberValue.zero) && (value != CurrencyValue.zero))
        {
          matchZero = false;
        }
      }
      else
      {
        matchZero = false;
      }

      // Stop the loop when neither match holds.
      if (!matchNull && !matchZero)
      {
        break;
      }
    }

    boolean canCompressLastAsEnd = matchNull || matchZero;
    if (canCompressLastAsEnd)
    {
      // All null is written with the NO_KEY flag pattern; all zero is written with the MAX_KEY
      // pattern.
      int summaryKey = matchNull ? LookupKeys.noKey() : LookupKeys.maxKey();

      writeRow(summaryKey);
    }
    return canCompressLastAsEnd;
  }

  /**
   * Use a shared spill file, which this object will not close.
   */
  void setSpillFile(DataRandomAccessStorage newSpillFile)
  {
    spillFile = newSpillFile;
    ownsSpillFile = false;
  }

  void setSpillStart(long newSpillStart)
  {
    spillStart = newSpillStart;
  }

  long getSpillStart()
  {
    return spillStart;
  }

  void setSpilledLength(int newSpilledLength)
  {
    spilledLength = newSpilledLength;
  }

  int getSpilledLength()
  {
    return spilledLength;
  }

  /**
   * Append the spilled data of this collection from the stream to the end of the spill file, which
   * becomes the new spill start.
   */
  void readSpilled(DataInputStream inputStream)
    throws IOException
  {
    CrystalAssert.ASSERT(spillFile != null);

    // The data is appended at the current file end, which becomes the new start. spilledLength
    // must already hold the byte count to read, e.g. set through setSpilledLength.
    spillStart = spillFile.length();
    int readable = spilledLength;

    if (readable == 0)
    {
      return;
    }

    // Copy all data through the buffer.
    spillFile.seek(spillStart);
    int readLimit = readable;

    allocateBuffer(0);

    // Read while read data is available.
    while (readLimit > 0)
    {
      // Copies in buffer-sized blocks; e.g. 10000 bytes go as 4096, 4096 and 1808. readFully fails
      // if the stream ends early.
      int blockSize = (readLimit > buffer.length) ? buffer.length : readLimit;
      inputStream.readFully(buffer, 0, blockSize);
      spillFile.write(buffer, 0, blockSize);
      readLimit -= blockSize;
    }
  }

  /** Copy the spilled summary set with the given offset from the file to the output. */
  void writeSpilledTo(int rowKey, RandomAccessStorage as)
    throws IOException
  {
    int summaryCount = subtotalInfo.getSummaryCount();

    // This overwrites the shared flag block, which is then written to the output as the set's
    // flags.
    flags.loadBits(rowKey);

    int flagsSize = flags.byteLength();

    // Determine the size of the encoded values.
    int readLimit = 0;
    spillFile.seek(spillStart + rowKey + flagsSize);
    // Values are decoded here only to measure them. This leaves the file past the values, hence
    // the seek back before the copy.
    for (int i = 0; i < summaryCount; ++i)
    {
      loadValue(i);
      readLimit += lastValue.size;
    }

    // Read the encoded values into the buffer.
    spillFile.seek(spillStart + rowKey + flagsSize);
    if (buffer == null || buffer.length < readLimit)
    {
      allocateBuffer(readLimit);
    }
    spillFile.readFully(buffer, 0, readLimit);

    as.write(flags.bits, 0, flagsSize);
    as.write(buffer, 0, readLimit);

    // Don't keep an oversized buffer.
    if (buffer.length > BUFFER_SIZE)
    {
      clearBuffer();
    }
  }

  void moveSpilledTo(DataRandomAccessStorage output)
    throws IOException
  {
    // Find the offset before the append operation.
    long outputOffset = output.length();
    if (spilledLength > 0)
    {
      CrystalAssert.ASSERT(spillStart != NO_INDEX);
      // Copying within one storage would interleave the read and write positions.
      CrystalAssert.ASSERT(spillFile != output);
      spillFile.seek(spillStart);
      output.seek(outputOffset);

      int readLimit = spilledLength;
      allocateBuffer(0);

      // Copy all spilled data through the buffer.
      while (readLimit > 0)
      {
        int blockSize = (readLimit > buffer.length) ? buffer.length : readLimit;
        spillFile.readFully(buffer, 0, blockSize);
        output.write(buffer, 0, blockSize);
        readLimit -= blockSize;
      }
    }

    // The old file is closed only if owned. The output then becomes a shared file that this object
    // will not close.
    closeSpillFile();
    setSpillFile(output);

    clearBuffer();
    spillStart = outputOffset;
  }

  private void closeSpillFile()
  {
    if (spillFile != null)
    {
      if (ownsSpillFile)
      {
        try
        {
          // Close failures are ignored, and the reference is dropped either way.
          spillFile.close();
        }
        catch (IOException e)
        {
          // void
        }
      }
      spillFile = null;
    }
  }

  /**
   * Release the buffer and close the spill file if this object owns it.
   */
  public void release()
  {
    clearBuffer();
    closeSpillFile();
  }

  void spillSummariesFromMap(ISummaryLookup summaries,
    Map<IAdvancedSummaryField, CrystalValue> summaryMap)
    throws TotallerException
  {
    try
    {
      int lookupKey = spillMap(summaryMap);
      summaries.setLookupKey(lookupKey);
    }
    catch (IOException exception)
    {
      throw new TotallerException("JRC00003598",
          "", TotallerResources.getFactory(), "FailedToSpillSummaries", exception); //$NON-NLS-1$
    }
  }
}
