/*
 * Batch context that adds spill bookkeeping and a cached offset translation for fields. spill
 * appends bytes to the store's storage; the first call per batch records where the region starts,
 * and each call adds to its length. setFileHolder later copies that range, compressed and
 * encrypted, into a target holder. SavedFieldAccessor reads the same spillStart to find values
 * again.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.reports.datainterface.fields.IField;
import com.dranetor.reports.common.SharedObject;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.RandomAccessStorage;
import com.dranetor.reports.common.filemanagement.SpilledFieldInfo;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A batch with additional context specific to spill and field access optimization.
 */
abstract class SavedRecordContext extends Batch
{
  /** Cache of offset translation information */
  private Map<FieldOffsetItem, DataRecord.OffsetInfo> offsetCache = new HashMap<FieldOffsetItem, DataRecord.OffsetInfo>();

  /** The offset in the file where the spilled data begins */
  private long spillStart = Long.MAX_VALUE;

  /** The length of the spilled data region */
  private long spillLength = 0L;
  
  public SavedRecordContext( BatchedRecordStore store, int index, BatchDescriptor header,
                             SharedObject appCtx )
  {
    super(store, index, header, appCtx);
  }

  public SavedRecordContext( BatchedRecordStore store, int index, BatchDescriptor header )
  {
    super(store, index, header);
  }

  FileBackedBatch getFileBatch()
  {
    return (FileBackedBatch) getStore();
  }

  BDPPmtFileHolder getFileHolder2()
  {
    return getFileBatch().getHolder();
  }

  /**
   * Results are cached per offsetItem only, so blockSize affects only the first call for an item.
   * offsets is read in triples, using the first and third entry of each, so its length must be a
   * multiple of three.
   */
  DataRecord.OffsetInfo getOffset( FieldOffsetItem offsetItem, int blockSize )
  {
    DataRecord.OffsetInfo rv = offsetCache.get(offsetItem);
    if (rv != null) {
      return rv;
    }

    int[] offsets = getHeader().getOffsets();
    IField field = offsetItem.getField();
    int offsetToMatch = field.getLength();
    int vrValueOffset = offsetItem.getOffset();
    rv = new DataRecord.OffsetInfo();
    if (offsets != null) {
      int precedingVrLength = 0;
      int nextVrValueOffset = blockSize;
      int precedingVrFixedOverhead = 0;
      for (int i = 0; i < offsets.length; i += 3) {
        // Each slot position is shifted by the variable lengths that come before it.
        int vrOffsetInSlot = offsets[i] + precedingVrLength;
        int nextVrOffsetInSlot = offsets[i + 2] + precedingVrLength;
        // Stops at the first slot starting at least two bytes past the value offset. If none does,
        // nextVrValueOffset stays blockSize and the overhead stays 0.
        if ((vrOffsetInSlot - 2) >= vrValueOffset) {
          nextVrValueOffset = nextVrOffsetInSlot;
          precedingVrFixedOverhead = vrOffsetInSlot - nextVrValueOffset;
          break;
        }
        precedingVrLength += vrOffsetInSlot - nextVrOffsetInSlot;
      }

      // Example: offsets {10,x,4,30,y,25} with value offset 20. The first triple adds 10-4=6 to
      // the preceding length. The second gives 36 and 31, so it stops with next 31 and overhead 5,
      // and the offset becomes 20-6=14.
      rv.offset = vrValueOffset - precedingVrLength;
      rv.slotIndex = offsetToMatch;

      ValueType fieldValueType = field.getValueType();
      // Continuing the example, a string of length 12 gives 12+14+6=32, which is more than 31, so
      // the slot index becomes 12-5=7. A length of 8 stays 8.
      if (fieldValueType == ValueType.string &&
          offsetToMatch + rv.offset + precedingVrLength > nextVrValueOffset) {
        rv.slotIndex -= precedingVrFixedOverhead;
      }
    }
    else {
      rv.offset = vrValueOffset;
      rv.slotIndex = offsetToMatch;
    }

    offsetCache.put(offsetItem, rv);

    return rv;
  }

  int getCaseCount()
  {
    return getHeader().getCaseCount();
  }

  /**
   * Long.MAX_VALUE is the sentinel for no spill start recorded yet.
   */
  boolean isSpilled()
  {
    return spillStart != Long.MAX_VALUE;
  }

  void setSpillStart( long start )
  {
    spillStart = start;
  }

  long isVariableSized()
  {
    return spillStart;
  }

  void addSpilledBytes( long size )
  {
    spillLength += size;
  }

  /**
   * Appends the bytes at the end of the storage. It returns their offset relative to the spill
   * start, so a storage length of 1040 with spill start 1000 gives offset 40.
   */
  SpilledFieldInfo spill( byte[] spilledBuffer ) throws SavedDataException
  {
    long offset;
    try {
      BatchedRecordStore fs = getStore();
      BatchDescriptor bh = this.getHeader();

      RandomAccessStorage randomAccessor = fs.setFileHolder(fs.isDisposed());
      long ixStartLength = randomAccessor.length();

      // On the first spill of the batch, the current end of storage becomes the spill start, and
      // the store and header are marked as spilling.
      if (!bh.isSpillEnabled()) {
        setSpillStart(ixStartLength);
        fs.setSpilling(true);

        bh.setSpillEnabled(true);
      }

      randomAccessor.seek(ixStartLength);
      randomAccessor.write(spilledBuffer, 0, spilledBuffer.length);

      offset = ixStartLength - this.isVariableSized();
      this.addSpilledBytes(spilledBuffer.length);
    }
    catch (IOException e) {
      throw new SavedDataException("JRC00002065", "", SavedDataResources.getFactory(), "FailedToSpillValue", e);
    }
    return new SpilledFieldInfo(true, offset, spilledBuffer.length);
  }

  /**
   * Write the spilled bytes of this batch to <code>target</code>.
   */
  int setFileHolder( BDPPmtFileHolder target )
      throws IOException, SavedDataException
  {
    // A batch that never spilled writes nothing and reports 0.
    if (!this.getHeader().isSpillEnabled()) {
      return 0;
    }

    CrystalAssert.ASSERT(isSpilled());

    StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();

    // Compression and encryption with this batch's key and iv are applied on the way out. The
    // reader in SavedFieldAccessor opens such data with compression off and decrypts and inflates
    // it itself.
    options.compress = true;
    options.encryption.legacyFlag = true;
    options.encryption.defaultKey = this.getKey();
    options.encryption.salt = getIv();

    // Copies exactly spillLength bytes from the spill start, so it covers only what spill counted
    // through addSpilledBytes.
    return StreamBuilder.copyStorageRange(
        getFileBatch().openStorage(),
        spillStart,
        spillLength,
        options,
        target.getStorage());
  }
}
