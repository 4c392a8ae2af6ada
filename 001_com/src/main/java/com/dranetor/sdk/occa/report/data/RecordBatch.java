package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

/** Defines the implementation of a record batch.
    @see com.dranetor.sdk.occa.report.data.IRecordBatch

    @exclude
 */
public class RecordBatch implements IRecordBatch, IXMLSerializable, IClone
{
    //
    // Member Variables
    //
    private int firstRecordKey = 0;
    /**
     * Each element is a Record, and removeRecord, removeAll and getRecord cast to it.
     */
    private ArrayList records = new ArrayList();

    //
    // Constructor
    //

	public RecordBatch(IRecordBatch recordBatch)
	{
		recordBatch.copyTo(this, true);
	}

    /** Constructs a default empty instance.
     */
    public RecordBatch ()
    {

    }
    void addRecord()
    {
        records.add(new Record());
    }

	public Object clone(boolean deep)
	{
		IRecordBatch batch = new RecordBatch();
		copyTo(batch, deep);
		return batch;
	}

	public void copyTo(Object object, boolean deep)
	{
		if (object == null)
		{
			throw new NullPointerException();
		}
		if (!(object instanceof IRecordBatch))
		{
			throw new ClassCastException();
		}
		IRecordBatch target = (IRecordBatch) object;
		// The target's contents are replaced, not merged: its key is overwritten and its records
		// are cleared before copying.
		target.setFirstRecordKey(firstRecordKey);
		target.removeAll();
		int recordCount = records.size();
		target.ensureCapacity(recordCount);
		ICursor targetCursor = target.createCursor(CursorType.readAndWrite, 0);
		ICursor sourceCursor = createCursor(CursorType.readOnly, 0);
		try
		{
			// An empty source adds no record to the target.
			if (recordCount == 0)
			{
				return;
			}
			sourceCursor.moveFirst();
			do
			{
				targetCursor.addNew();

				// getCurrentRecord returns the cursor's own buffer, a copy of the record, so the
				// copy is made into the buffer and not into the record held by the target batch.
				IClone iClone = (IClone) sourceCursor.getCurrentRecord();
				Record record = targetCursor.getCurrentRecord();
				if (iClone == null || record == null)
				{
					return;
				}
				iClone.copyTo(record, true);
			}
			while (sourceCursor.moveNext());
		}
		catch (ReportSDKException e1)
		{
			// A cursor failure reaches the caller as NullPointerException, and the cause is not
			// kept.
			throw new NullPointerException();
		}
	}

    /**
     * Creates a new cursor with specified operation within this batch.
     * @param cursorType The type of functionality requested for the cursor.
     * @param cursorConfig Cursor configuration options.
     * @return A cursor within the batch.
     */
    public ICursor createCursor (CursorType cursorType, int cursorConfig)
    {
		ICursor cursor = new RecordBatchCursor();
		((RecordBatchCursor) cursor).setRecordBatch(this);
		return cursor;
    }

	public Object createMember(String namespace, Attributes attribs, XMLSerializationContext context, Map map, boolean[] aflag)
	{
	   throw new UnsupportedOperationException();
	}

    void removeRecord(int recordNumber)
    {
		// The record is emptied before it is removed, so any other reference to the same Record
		// object sees it empty.
		ArrayList record = (ArrayList) records.get(recordNumber);
		record.clear();
		records.remove(recordNumber);
    }

	public void endElement(String namespace, Map map)
	{
	   throw new UnsupportedOperationException();
	}

	public void ensureCapacity(int capacity)
	{
		records.ensureCapacity(capacity);
	}

	/**
	 * Gets the value of the first record key.
	 * @return The first record key.
	 */
	public int getFirstRecordKey()
	{
		return firstRecordKey;
	}

	/**
	 * Gets the record at the specified index.
	 * @return The record at the specified index.
	 */
	public Record getRecord(int recordNumber)
	{
		return (Record) records.get(recordNumber);
	}

	/**
	 * Gets the number of records within the batch.
	 * @return The number of records within the batch.
	 */
	public int getRecordCount()
	{
		return records.size();
	}

	private java.util.Properties toProperties(int recordsIndex)
	{
		int recordsCount = getRecordCount();
		if (recordsIndex >= recordsCount)
		{
			throw new IndexOutOfBoundsException();
		}
		Record record = getRecord(recordsIndex);
		java.util.Properties properties = record.toProperties();
		// For first record only put __FirstRecNum_ entry and value as first record key.
		if (recordsIndex == 0 && properties != null)
		{
			Integer firstRecNum = new Integer(firstRecordKey);
			properties.setProperty("__FirstRecNum_", firstRecNum.toString());
		}
		return properties;
	}

	/**
	 * Compares the content of this record batch to another record batch.
	 * @param object record batch to be compared.
	 * @return True if the record batches are equal.
	 */
	public boolean hasContent(Object object)
	{
		if (object == null)
		{
			return false;
		}
		if (!(object instanceof IRecordBatch))
		{
			return false;
		}
		IRecordBatch recordBatch = (IRecordBatch) object;
		if (firstRecordKey != recordBatch.getFirstRecordKey())
		{
			return false;
		}
		if (getRecordCount() != recordBatch.getRecordCount())
		{
			return false;
		}
		ICursor targetCursor = recordBatch.createCursor(CursorType.readOnly, 0);
		ICursor sourceCursor = this.createCursor(CursorType.readOnly, 0);
		try
		{
			targetCursor.moveFirst();
			sourceCursor.moveFirst();
			// Both cursors start at position 0 and advance together; when the counts are equal the
			// target cursor stays in step with the source.
			if (getRecordCount() > 0)
			{
				do
				{
					IClone cloneable = (IClone) sourceCursor.getCurrentRecord();
					Record record = targetCursor.getCurrentRecord();
					if (cloneable == null)
					{
						if (record != null)
							return false;
					}
					else
					{
						if (!cloneable.hasContent(record))
							return false;
					}
				}
				while (sourceCursor.moveNext() && targetCursor.moveNext());
			}
			return true;
		}
		catch (ReportSDKException _ex)
		{
			return false;
		}
	}

	public void readElement(String namespace, String tag, Attributes attribs, Map map)
	{
	   throw new UnsupportedOperationException();
	}

	public void removeAll()
	{
		int recordCount = records.size();
		for (int recordIndex = 0; recordIndex < recordCount; recordIndex++)
		{
			ArrayList arraylist = (ArrayList) records.get(recordIndex);
			arraylist.clear();
		}
		records.clear();
	}

	public void save(XMLWriter writer, XMLSerializationContext context)
			throws IOException
	{
		saveContents(writer, context);
	}

	public void save(XMLWriter writer, String tag,
					 XMLSerializationContext context)
			throws IOException
	{
		saveContents(writer, context);
	}

	static final String rowElement = "row";
	static final String prefix = "z:";
	static final String firstRecordNumKey = "__FirstRecNum_";

	/**
	 * Each record is written as an empty "z:row" element with its values as attributes, in order;
	 * an empty batch writes nothing.
	 */
	public void saveContents(XMLWriter writer, XMLSerializationContext context)
			throws IOException
	{
		// each row of table is saved as separate row element
		int recordCount = getRecordCount();
		for (int i = 0; i < recordCount; i++)
		{
			java.util.Properties properties = toProperties(i);
			writer.writeStartEndElement(prefix + rowElement, properties);
		}
	}

	public void setFirstRecordKey(int value)
	{
		firstRecordKey = value;
	}
	public void startElement(String namespace, Map propMap, Attributes attrib)
	{
	   throw new UnsupportedOperationException();
	}

}
