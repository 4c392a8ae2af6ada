/*
 * Holds one batch of rows as a list of Record objects plus the key of the batch's first record.
 * Records are reached through RecordBatchCursor: copyTo uses it to rebuild the target row by row,
 * and hasContent uses it to compare two batches in step. saveContents writes each record as an
 * empty z:row element whose attributes are its C0, C1 and later values, with the first row also
 * carrying the first record key. The XML reading callbacks all throw
 * UnsupportedOperationException, so a batch is built in code rather than parsed through them.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

public class RecordBatch
  implements IRecordBatch, IXMLSerializable, IClone
{
  public RecordBatch(IRecordBatch original)
  {
    original.copyTo(this, true);
  }
  
  public RecordBatch() {}
  
  /**
   * Appends a fresh empty Record; the cursor's addNew calls this and then moves to it.
   */
  void addEmptyRecord()
  {
    this.records.add(new Record());
  }
  
  public Object clone(boolean deep)
  {
    Object returnValue = new RecordBatch();
    copyTo(returnValue, deep);
    return returnValue;
  }
  
  /**
   * Needs a non-null IRecordBatch. The target keeps none of its old rows: its key is overwritten,
   * its records are removed, and then one record is added for each source record through a
   * read-write cursor. A ReportSDKException from the cursors is rethrown as NullPointerException.
   */
  public void copyTo(Object obj, boolean deep)
  {
    if (obj == null) {
      throw new NullPointerException();
    }
    if (!(obj instanceof IRecordBatch)) {
      throw new ClassCastException();
    }
    IRecordBatch recordBatch = (IRecordBatch)obj;
    
    recordBatch.setFirstRecordKey(this.firstRecordKey);
    
    recordBatch.removeAll();
    recordBatch.ensureCapacity(this.records.size());
    
    ICursor dstCursor = recordBatch.createCursor(CursorType.readAndWrite, 0);
    ICursor srcCursor = createCursor(CursorType.readOnly, 0);
    try
    {
      // An empty source adds no record to the target.
      if (this.records.size() == 0) {
        return;
      }
      srcCursor.moveFirst();
      while (true)
      {
        dstCursor.addNew();
        // The loop stops early if either cursor has no current record; otherwise it ends once the
        // source cursor cannot move past its last record.
        IClone srcRecord = (IClone)srcCursor.getCurrentRecord();
        IClone dstRecord = (IClone)dstCursor.getCurrentRecord();
        if ((srcRecord == null) || (dstRecord == null)) {
          return;
        }
        srcRecord.copyTo(dstRecord, true);
        if (!srcCursor.moveNext()) {
          break;
        }
      }
      return;
    }
    catch (ReportSDKException e)
    {
      throw new NullPointerException();
    }
  }
  
  /**
   * Each call returns a new cursor bound to this batch at index 0; the cursor reads the live
   * record list, so it sees records added or removed later.
   */
  public ICursor createCursor(CursorType cursorType, int forwardReadBlock)
  {
    ICursor returnValue = null;
    RecordBatchCursor cursor = new RecordBatchCursor();
    cursor.setRecordBatch(this);
    returnValue = cursor;
    return returnValue;
  }
  
  public Object createMember(String name, Attributes attribs, XMLSerializationContext context, Map properties, boolean[] emptyTag)
  {
    throw new UnsupportedOperationException();
  }
  
  /**
   * Empties the record's own value list before dropping it from the batch, as removeAll does for
   * every record.
   */
  void removeRecord(int index)
  {
    ArrayList recordVector = (ArrayList)this.records.get(index);
    recordVector.clear();
    this.records.remove(index);
  }
  
  public void endElement(String name, Map properties)
  {
    throw new UnsupportedOperationException();
  }
  
  public void ensureCapacity(int numRecord)
  {
    this.records.ensureCapacity(numRecord);
  }
  
  public int getFirstRecordKey()
  {
    return this.firstRecordKey;
  }
  
  public Record getRecord(int index)
  {
    Record returnValue = null;
    returnValue = (Record)this.records.get(index);
    return returnValue;
  }
  
  public int getRecordCount()
  {
    return this.records.size();
  }
  
  private Properties getRecordProperties(int index)
  {
    Properties returnValue = null;
    if (index >= getRecordCount()) {
      throw new IndexOutOfBoundsException();
    }
    Record record = getRecord(index);
    returnValue = record.toProperties();
    // the first row also carries the key of the batch's first record
    if ((index == 0) && (returnValue != null)) {
      returnValue.setProperty("__FirstRecNum_", new Integer(this.firstRecordKey).toString());
    }
    return returnValue;
  }
  
  /**
   * True only when obj is an IRecordBatch with the same first record key, the same record count
   * and pairwise matching records. For example, two batches of three records compare records 0, 1
   * and 2 in order and stop at the first mismatch. Cursor errors give false.
   */
  public boolean hasContent(Object obj)
  {
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof IRecordBatch)) {
      return false;
    }
    IRecordBatch other = (IRecordBatch)obj;
    if (this.firstRecordKey != other.getFirstRecordKey()) {
      return false;
    }
    if (getRecordCount() != other.getRecordCount()) {
      return false;
    }
    ICursor cur1 = other.createCursor(CursorType.readOnly, 0);
    ICursor cur2 = createCursor(CursorType.readOnly, 0);
    try
    {
      cur1.moveFirst();
      cur2.moveFirst();
      // Both cursors start at position 0 and advance together.
      if (getRecordCount() > 0) {
        do
        {
          IClone clone1 = (IClone)cur2.getCurrentRecord();
          IClone clone2 = (IClone)cur1.getCurrentRecord();
          if (clone1 == null)
          {
            if (clone2 != null) {
              return false;
            }
          }
          else if (!clone1.hasContent(clone2)) {
            return false;
          }
        } while (cur2.moveNext() && cur1.moveNext());
      }
    }
    catch (ReportSDKException e)
    {
      return false;
    }
    return true;
  }
  
  public void readElement(String name, String data, Attributes attribs, Map properties)
  {
    throw new UnsupportedOperationException();
  }
  
  public void removeAll()
  {
    int recordCount = this.records.size();
    for (int i = 0; i < recordCount; i++)
    {
      ArrayList recordVector = (ArrayList)this.records.get(i);
      recordVector.clear();
    }
    this.records.clear();
  }
  
  public void save(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    saveContents(writer, context);
  }
  
  public void save(XMLWriter writer, String name, XMLSerializationContext context)
    throws IOException
  {
    saveContents(writer, context);
  }
  
  /**
   * Rows are written in list order, and getRecordProperties supplies the attribute set for each
   * row.
   */
  public void saveContents(XMLWriter writer, XMLSerializationContext context)
    throws IOException
  {
    int count = getRecordCount();
    for (int index = 0; index < count; index++)
    {
      Properties props = getRecordProperties(index);
      writer.writeStartEndElement("z:row", props);
    }
  }
  
  public void setFirstRecordKey(int value)
  {
    this.firstRecordKey = value;
  }
  
  public void startElement(String name, Map properties, Attributes attribs)
  {
    throw new UnsupportedOperationException();
  }
  
  private int firstRecordKey = 0;
  /**
   * Each element is a Record; getRecord and the cursor cast to it.
   */
  private ArrayList records = new ArrayList();
  static final String ROW_ELEMENT = "row";
  static final String ROW_PREFIX = "z:";
  static final String FIRST_RECORD_NUM_PROPERTY = "__FirstRecNum_";
}
