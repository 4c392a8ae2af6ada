package com.jalrolor.reports.crosstab;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.ArrayList;
import java.util.List;

/**
 * A counted list of strings stored in a record: a count, then each string in order.
 */
public class StringListRecord
{
  private final List<String> values;
  
  static StringListRecord create()
  {
    ArrayList localArrayList = new ArrayList();
    return new StringListRecord(localArrayList);
  }
  
  private StringListRecord(List<String> paramList)
  {
    this.values = paramList;
  }
  
  /**
   * An empty record is valid and leaves the list unchanged; the return value tells whether any
   * data was read.
   */
  boolean read(ITslvInputRecordArchive paramRecordReader)
    throws ArchiveException
  {
    boolean bool = false;
    if (paramRecordReader.getRemainingRecordLength() > 0)
    {
      readValues(paramRecordReader);
      bool = true;
    }
    return bool;
  }
  
  private void readValues(ITslvInputRecordArchive paramRecordReader)
    throws ArchiveException
  {
    int i = paramRecordReader.readCount();
    for (int j = 0; j < i; j++)
    {
      String str = paramRecordReader.readString();
      this.values.add(str);
    }
  }
  
  void write(ITslvOutputRecordArchive paramRecordWriter)
    throws ArchiveException
  {
    writeValues(paramRecordWriter);
  }
  
  private void writeValues(ITslvOutputRecordArchive paramRecordWriter)
    throws ArchiveException
  {
    paramRecordWriter.writeCount(this.values.size());
    for (String str : this.values) {
      paramRecordWriter.writeString(str);
    }
  }
}
