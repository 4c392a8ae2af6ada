/*
 * Walks the records of one RecordBatch by index, and setRecordBatch must be called before any
 * other method. Each move loads a copy of the target record's values into the single Record the
 * cursor owns, which getCurrentRecord returns. addNew, delete and all moves share the same index.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class RecordBatchCursor
  implements ICursor
{
  public RecordBatchCursor() {}
  
  public void addNew()
  {
    this.recordBatch.addEmptyRecord();
    // New records always go at the end, so the cursor moves to the last index.
    this.currentIndex = (this.recordBatch.getRecordCount() - 1);
    loadCurrentRecord();
  }
  
  // copies the values of the record at the current index into the cursor's record
  private void loadCurrentRecord()
  {
    Record record = null;
    record = this.recordBatch.getRecord(this.currentIndex);
    if (record != null)
    {
      this.currentRecord.clear();
      this.currentRecord.addAll(record);
    }
  }
  
  /**
   * After removal the cursor keeps its index, or falls back to the new last record if it now
   * points past the end. On an empty batch the index becomes -1 and nothing is loaded.
   */
  public void delete()
  {
    this.recordBatch.removeRecord(this.currentIndex);
    
    int count = this.recordBatch.getRecordCount();
    if (this.currentIndex >= count) {
      this.currentIndex = (count - 1);
    }
    if ((this.currentIndex < 0) || (count <= this.currentIndex)) {
      return;
    }
    loadCurrentRecord();
  }
  
  public Record getCurrentRecord()
  {
    Record returnValue = null;
    
    returnValue = this.currentRecord;
    return returnValue;
  }
  
  public int getCurrentRecordNumber()
  {
    int returnValue = 0;
    returnValue = this.currentIndex;
    return returnValue;
  }
  
  public boolean getIsTotalRecordKnown()
  {
    return true;
  }
  
  public int getRecordCount(FetchedRecordCountInfo fetchedRecordCountInfo)
  {
    int returnValue = 0;
    if (this.recordBatch == null) {
      return 0;
    }
    returnValue = this.recordBatch.getRecordCount();
    return returnValue;
  }
  
  public boolean isEOF()
    throws ReportSDKException
  {
    int recordCount = this.recordBatch.getRecordCount();
    if ((this.currentIndex < 0) || (recordCount <= this.currentIndex)) {
      return true;
    }
    return false;
  }
  
  public void moveFirst()
    throws ReportSDKException
  {
    int recordCount = this.recordBatch.getRecordCount();
    if (recordCount <= 0) {
      return;
    }
    this.currentIndex = 0;
    loadCurrentRecord();
  }
  
  public void moveLast()
    throws ReportSDKException
  {
    int recordCount = this.recordBatch.getRecordCount();
    if (recordCount <= 0) {
      return;
    }
    this.currentIndex = (recordCount - 1);
    loadCurrentRecord();
  }
  
  /**
   * The index advances even when the move fails: from the last of 3 records it becomes 3, false is
   * returned and isEOF then reports true.
   */
  public boolean moveNext()
    throws ReportSDKException
  {
    int recordCount = this.recordBatch.getRecordCount();
    this.currentIndex += 1;
    if ((this.currentIndex < 0) || (recordCount <= this.currentIndex)) {
      return false;
    }
    loadCurrentRecord();
    
    return true;
  }
  
  public boolean movePrevious()
    throws ReportSDKException
  {
    int recordCount = this.recordBatch.getRecordCount();
    this.currentIndex -= 1;
    if ((this.currentIndex < 0) || (recordCount <= this.currentIndex)) {
      return false;
    }
    loadCurrentRecord();
    
    return true;
  }
  
  /**
   * Indices past the end are clamped to the last record, and the result is true only when the
   * cursor ends before the last record. With 3 records, moveTo(1) returns true while moveTo(5)
   * lands on index 2 and returns false; an empty batch leaves the index at -1 and returns false.
   */
  public boolean moveTo(int index)
    throws ReportSDKException
  {
    int recordCount = this.recordBatch.getRecordCount();
    if (index < 0) {
      throw new IllegalArgumentException();
    }
    if (index >= recordCount) {
      index = recordCount - 1;
    }
    this.currentIndex = index;
    if ((this.currentIndex < 0) || (recordCount <= this.currentIndex)) {
      return false;
    }
    loadCurrentRecord();
    return index < recordCount - 1;
  }
  
  public void setRecordBatch(RecordBatch value)
  {
    this.recordBatch = value;
  }
  
  private Record currentRecord = new Record();
  private RecordBatch recordBatch = null;
  private int currentIndex = 0;
}
