/*
 * Holds a list of strings that is written as a count followed by each string, and read back by
 * appending to the same list. read reads only if the current record still has bytes left, and
 * reports whether it did, so an absent block leaves the list unchanged.
 */
package com.jalrolor.reports.crosstab;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.ArrayList;
import java.util.List;

public class StringListRecord
{
  private final List<String> values;
  
  static StringListRecord create()
  {
    ArrayList values = new ArrayList();
    return new StringListRecord(values);
  }
  
  private StringListRecord(List<String> values)
  {
    this.values = values;
  }
  
  boolean read(ITslvInputRecordArchive archive)
    throws ArchiveException
  {
    boolean bool = false;
    if (archive.getRemainingRecordLength() > 0)
    {
      readValues(archive);
      bool = true;
    }
    return bool;
  }
  
  private void readValues(ITslvInputRecordArchive archive)
    throws ArchiveException
  {
    // Values are appended, so reading twice into one instance accumulates both lists.
    int i = archive.readCount();
    for (int j = 0; j < i; j++)
    {
      String str = archive.readString();
      this.values.add(str);
    }
  }
  
  void write(ITslvOutputRecordArchive archive)
    throws ArchiveException
  {
    writeValues(archive);
  }
  
  private void writeValues(ITslvOutputRecordArchive archive)
    throws ArchiveException
  {
    archive.writeCount(this.values.size());
    for (String str : this.values) {
      archive.writeString(str);
    }
  }
}
