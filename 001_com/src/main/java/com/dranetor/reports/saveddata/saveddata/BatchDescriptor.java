package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * The header a Batch keeps: its record count and first record number (BatchHeader), the offset of
 * the record data, where its payload was written when the store moved to a file holder, the item
 * length, whether the batch may spill, and the per-case field offsets of a saved record context.
 */
class BatchDescriptor extends BatchHeader
{
  private int dataOffset = 0;
  private long payloadOffset = 0;
  private int payloadLength = 0;
  private int itemLength = 0;
  private boolean full = false;
  private boolean spillEnabled = false;
  private boolean closed = false;
  private int[] offsets = null;

  int getItemCount()
  {
    return getCount();
  }

  int getFirstRecordNumber()
  {
    return getStartIndex();
  }

  int getDataOffset()
  {
    return this.dataOffset;
  }

  void setDataOffset(int dataOffset)
  {
    this.dataOffset = dataOffset;
  }

  long getPayloadOffset()
  {
    return this.payloadOffset;
  }

  void setPayloadOffset(long payloadOffset)
  {
    this.payloadOffset = payloadOffset;
  }

  int getPayloadLength()
  {
    return this.payloadLength;
  }

  void setPayloadLength(int payloadLength)
  {
    this.payloadLength = payloadLength;
  }

  /**
   * @return the offset of the batch's stream in the file holder: its payload offset.
   */
  long getStreamOffset()
  {
    return this.payloadOffset;
  }

  int getItemLength()
  {
    return this.itemLength;
  }

  void setItemLength(int itemLength)
  {
    this.itemLength = itemLength;
  }

  boolean isFull()
  {
    return this.full;
  }

  void setFull(boolean full)
  {
    this.full = full;
  }

  boolean isSpillEnabled()
  {
    return this.spillEnabled;
  }

  void setSpillEnabled(boolean spillEnabled)
  {
    this.spillEnabled = spillEnabled;
  }

  /**
   * @return the field offsets of each case, or null when the header holds none.
   */
  int[] getOffsets()
  {
    return this.offsets;
  }

  void setOffsets(int[] offsets)
  {
    this.offsets = offsets;
  }

  /**
   * @return the number of cases: one per offset, 0 with no offsets.
   */
  int getCaseCount()
  {
    return this.offsets == null ? 0 : this.offsets.length;
  }

  /**
   * @return the number of records physically held by the batch: its item count.
   */
  int getPhysicalRecordCount()
  {
    return getCount();
  }

  /**
   * True once the batch has started spilling values.
   */
  boolean isClosed()
  {
    return this.closed;
  }

  void setClosed(boolean closed)
  {
    this.closed = closed;
  }

  @Override
  void save(ITslvOutputRecordArchive archive) throws ArchiveException
  {
    super.save(archive);
    archive.storeInt32(this.dataOffset);
    archive.storeInt64(this.payloadOffset);
    archive.storeInt32(this.payloadLength);
    archive.storeInt32(this.itemLength);
    archive.storeBoolean(this.full);
    archive.storeBoolean(this.spillEnabled);
    int n = this.offsets == null ? -1 : this.offsets.length;
    archive.storeInt32(n);
    for (int i = 0; i < n; i++)
    {
      archive.storeInt32(this.offsets[i]);
    }
  }

  @Override
  void load(ITslvInputRecordArchive archive) throws ArchiveException
  {
    super.load(archive);
    this.dataOffset = archive.loadInt32();
    this.payloadOffset = archive.loadInt64();
    this.payloadLength = archive.loadInt32();
    this.itemLength = archive.loadInt32();
    this.full = archive.loadBoolean();
    this.spillEnabled = archive.loadBoolean();
    int n = archive.loadInt32();
    this.offsets = n < 0 ? null : new int[n];
    for (int i = 0; i < n; i++)
    {
      this.offsets[i] = archive.loadInt32();
    }
  }
}
