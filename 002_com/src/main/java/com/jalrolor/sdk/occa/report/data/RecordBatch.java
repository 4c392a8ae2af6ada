/*
 * Keeps an ordered list of Record rows together with an integer first-record key. Rows are walked
 * through RecordBatchCursor objects obtained from createCursor, and both copyTo and hasContent go
 * row by row through such cursors. XML output writes each row as an empty "z:row" element whose
 * attributes carry the row's values; the first row also carries the first-record key. Reading from
 * XML is not supported, because every IXMLSerializable read callback throws
 * UnsupportedOperationException.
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

/**
 * A collection of records.
 */
public class RecordBatch implements IRecordBatch, IXMLSerializable, IClone
{
    /**
     * Copy constructor.
     */
    public RecordBatch(IRecordBatch r)
    {
        // Copies r deeply into this batch through r's copyTo; a null r throws
        // NullPointerException.
        r.copyTo((Object)this, true);
    }

    public RecordBatch(){}

    /**
     * Add a Record to the batch.
     *
     */
    void addNewRecord()
    {
        // Appends an empty row at the end; this is how RecordBatchCursor.addNew grows the batch.
        m_Records.add(new Record());
    }

    // Implementation

    /**
     * @see IClone#clone(boolean)
     */
    public Object clone(boolean deep)
    {
        RecordBatch retVal = new RecordBatch();

        copyTo(retVal, deep);

        return (Object)retVal;
    }

    /**
     * @see IClone#copyTo(Object, boolean)
     */
    public void copyTo(Object target, boolean deep)
    {
        if (target == null)
        {
            throw new NullPointerException();
        }

        if (!(target instanceof IRecordBatch))
        {
            throw new ClassCastException();
        }

        Record crsRecord = null;
        Record crsClone = null;

        IRecordBatch t = (IRecordBatch)target;

        // The target is emptied before copying, so rows it held before are discarded rather than
        // merged; the capacity call only pre-sizes its list.
        t.setFirstRecordKey(m_FirstRecordKey);
        t.removeAll();
        t.ensureCapacity(m_Records.size());

        // The source cursor starts at index 0, and moveFirst below loads its first row.
        ICursor crsClonedRecords = t.createCursor(CursorType.readAndWrite, 0);
        ICursor crsRecords = createCursor(CursorType.readOnly, 0);

        try
        {
            // An empty source adds no record to the target.
            if (m_Records.size() == 0)
                return;

            crsRecords.moveFirst();

            do
            {
                // addNew appends an empty row to the target and positions its cursor on it, so
                // each source row gets one new target row.
                crsClonedRecords.addNew();

                crsRecord = crsRecords.getCurrentRecord();

                crsClone = crsClonedRecords.getCurrentRecord();

                // Stops the copy early if either cursor reports no current record.
                if (crsRecord == null || crsClone == null)
                {
                    break;
                }

                crsRecord.copyTo((Object) crsClone, true);

            } while (crsRecords.moveNext());
        }
        catch (ReportSDKException e)
        {
            // copyTo declares no checked exception, so a ReportSDKException from the cursors
            // surfaces as a NullPointerException and the original cause is lost.
            throw new NullPointerException();
        }
    }

    /**
     * @see IRecordBatch#createCursor(CursorType, int)
     */
    public ICursor createCursor(CursorType cursorType, int options)
    {
        // Cursor type and options are ignored: every cursor returned here is a RecordBatchCursor
        // over this batch's live list, starting at index 0.
        RecordBatchCursor retCursor = new RecordBatchCursor();

        retCursor.setRecordBatch(this);

        return retCursor;
    }

    /**
     * @see IXMLSerializable#createMember(String, Attributes, XMLSerializationContext, Map, boolean[])
     */
    public Object createMember(String tagName, Attributes attributes, XMLSerializationContext xmlCtx, Map attribMap, boolean[] foundClassTag)
    {
        // XML reading is not implemented; this method and the other read callbacks always throw.
        throw new UnsupportedOperationException();
    }

    /**
     * Delete a record in the batch.
     *
     * @param index The record index.
     */
    void deleteRecord(int index)
    {      
    	// The row's contents are cleared before it is removed from the list, so any other holder
    	// of the same Record object sees it empty afterwards. An out-of-range index throws from
    	// ArrayList.
    	ArrayList record = (ArrayList) m_Records.get(index);
    	record.clear();    
    	m_Records.remove(index);
       
    }

    /**
     * @see IXMLSerializable#endElement(String, Map)
     *
     */
    public void endElement(String tagName, Map attributeMap)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * @see IRecordBatch#ensureCapacity(int)
     */
    public void ensureCapacity(int minCapacity)
    {
        // Only pre-sizes the list; it does not change getRecordCount.
        m_Records.ensureCapacity(minCapacity);
    }

    public int getFirstRecordKey()
    {
        return m_FirstRecordKey;
    }

    /**
     * Get a record by index.
     *
     * @param index The record index.
     * @return The record.
     */
    public Record getRecord(int index)
    {
        // Relies on ArrayList for bounds checking and casts the element to Record.
        return (Record)m_Records.get(index);
    }

    public int getRecordCount()
    {
        return m_Records.size();
    }
    
    
    /**
     * Builds the attribute set for one row element. For example, with a key of 5 and row 0 holding
     * "a", null and 3, the result has C0, C2 and __FirstRecNum_=5, and it has no C1 because null
     * values are left out.
     */
    private java.util.Properties getXMLAttributes(int index)
    {
        if (index >= getRecordCount())
        {
            throw new IndexOutOfBoundsException();
        }

        java.util.Properties retVal = getRecord(index).getXMLAttributes();

        // Only the first row carries the first-record key; every later row has only its column
        // attributes.
        if (index == 0 && retVal != null)
        {
            retVal.setProperty(FIRST_REC_NUM_TAG, new Integer(m_FirstRecordKey).toString());
        }

        return retVal;
    }

    /**
     * @see IClone#hasContent(Object)
     */
    public boolean hasContent(Object target)
    {
        // Two batches match only if their first-record keys and row counts are equal and every row
        // matches in turn.
        if (target == null)
            return false;
        
        if (!(target instanceof IRecordBatch))
            return false;
        
        IRecordBatch t = (IRecordBatch) target;

        if (m_FirstRecordKey != t.getFirstRecordKey())
            return false;

        if (getRecordCount() != t.getRecordCount())
            return false;

        ICursor resultsCursor = t.createCursor(CursorType.readOnly, 0);
        ICursor recordsCursor = createCursor(CursorType.readOnly, 0);

        try
        {
            // moveFirst does nothing on an empty batch, and the count check below skips the loop
            // in that case.
            resultsCursor.moveFirst();
            recordsCursor.moveFirst();

            if (getRecordCount() > 0)
            {
                do
                {
                    // The loop stops as soon as either cursor cannot advance; because the counts
                    // were already checked to be equal, both cursors run out together.
                    IClone record = (IClone)recordsCursor.getCurrentRecord();

                    Record tRecord = (Record)resultsCursor.getCurrentRecord();

                    if (record == null)
                    {
                        if (tRecord != null)
                            return false;
                    }
                    else if (!record.hasContent((Object)tRecord))
                        return false;
                } while (recordsCursor.moveNext() && resultsCursor.moveNext());
            } 
        } 
        catch (ReportSDKException e)
        {
            // A cursor failure is reported as a content mismatch rather than thrown.
            return false;
        }

        return true;
    }

    /**
     * @see IXMLSerializable#readElement(String, String, Attributes, Map)
     */
    public void readElement(String tagName, String value, Attributes attributes, Map attribMap)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * @see IRecordBatch#removeAll()
     */
    public void removeAll()
    {
        // Clears each row's contents before emptying the list, in the same way as deleteRecord.
        int nCount = m_Records.size();
        for(int i = 0; i < nCount; ++i)
        {
        	ArrayList record = (ArrayList) m_Records.get(i);
        	record.clear();
        }
        m_Records.clear();
    }

    /**
     * @see IXMLSerializable#save(XMLWriter, XMLSerializationContext)
     *
     */
    public void save(XMLWriter writer, XMLSerializationContext ctx) throws IOException
    {
        // Both save overloads ignore the tag and the context and write only the rows, with no
        // enclosing element.
        saveContents(writer, ctx);
    }

    /**
     * @see IXMLSerializable#save(XMLWriter, String, XMLSerializationContext)
     *
     */
    public void save(XMLWriter writer, String tag, XMLSerializationContext ctx) throws IOException
    {
        saveContents(writer, ctx);
    }

    /**
     * @see IXMLSerializable#saveContents(XMLWriter, XMLSerializationContext)
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext ctx) throws IOException
    { //This method writes out the recordset data in XML format

        //First get the recordcount to write out
        int recordCount = this.getRecordCount();

        // Record[0] is different, because we need to write out the first rec num
        for(int idx = 0; idx < recordCount; idx++)
        {
            // Each row becomes a single empty element such as <z:row C0="a"/>; getXMLAttributes
            // adds the first-record key to row 0.
            writer.writeStartEndElement(ROWSET_SCHEMA_NS_ALIAS + ROW_TAG, getXMLAttributes(idx));
        }
    }

    public void setFirstRecordKey(int clkey)
    {
        m_FirstRecordKey = clkey;
    }

    /**
     * @see IXMLSerializable#startElement(String, Map, Attributes)
     *
     */
    public void startElement(String tag, Map attribMap, Attributes attributes)
    {
        // Like the other read callbacks, this throws, because batches cannot be rebuilt from XML.
        throw new UnsupportedOperationException();
    }

    // Fields
    private int m_FirstRecordKey = 0;
    /**
     * Holds Record objects only, because getRecord casts each element to Record.
     */
    private java.util.ArrayList m_Records = new java.util.ArrayList();

    /**
     * Combined with the namespace alias to give the element name "z:row".
     */
    static final String ROW_TAG = "row";

    // Namespace alias for the row elements
    static final String ROWSET_SCHEMA_NS_ALIAS = "z:";

    // Special record tags
    static final String FIRST_REC_NUM_TAG = "__FirstRecNum_";

}
