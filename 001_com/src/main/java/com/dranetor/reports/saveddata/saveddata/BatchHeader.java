package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * Header of one batch of a batched record store: how many records the batch holds and the record
 * number it starts at. A store keeps its headers as a list of these; BatchDescriptor adds where
 * the batch's data lies.
 */
class BatchHeader
{
  private int count = 0;
  private int startIndex = 0;

  int getCount()
  {
    return this.count;
  }

  void setCount(int count)
  {
    this.count = count;
  }

  int getStartIndex()
  {
    return this.startIndex;
  }

  void setStartIndex(int startIndex)
  {
    this.startIndex = startIndex;
  }

  /**
   * save and load read and write the fields in the same order.
   */
  void save(ITslvOutputRecordArchive archive) throws ArchiveException
  {
    archive.storeInt32(this.count);
    archive.storeInt32(this.startIndex);
  }

  void load(ITslvInputRecordArchive archive) throws ArchiveException
  {
    this.count = archive.loadInt32();
    this.startIndex = archive.loadInt32();
  }
}
