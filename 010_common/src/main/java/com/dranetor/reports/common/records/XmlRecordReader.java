/*
 * Reads a record archive from XML parsed up front into a JDOM tree: each record is an element
 * whose child elements are its fields and sub-records, read strictly in document order. The cursor
 * is m_element, the current record, and m_childIndex, its next unread child. Entering a record
 * pushes the parent's resume index onto m_stack, and endRecord pops it. Field readers take the
 * next child's text, check its name against the tag and parse it, while record ids and schema
 * numbers come from attributes.
 */
package com.dranetor.reports.common.records;

import com.dranetor.reports.common.Base64;
import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.ColorValues;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

public class XmlRecordReader implements RecordReader3
{
	/**
	 * When set, id and schema attributes are looked up in this namespace instead of unqualified.
	 */
	Namespace      m_namespace = null;

	Document       m_document = null;
	/**
	 * Current record element; it starts at the document root.
	 */
	Element        m_element = null;
    /**
     * Next child of m_element to read, shared by record headers and field reads.
     */
    int            m_childIndex = 0;
    /**
     * One saved Integer resume index per open record.
     */
    Stack          m_stack = new Stack();
    int                    m_version = 0;
    
    InputStream            m_stream = null;

	public XmlRecordReader(InputStream is, int version) throws BaseRecordException
	{
		m_stream = is;
		m_version = version;
		// Checked before parsing, so a null stream fails with NullPointerException rather than a
		// parser error.
		if (is==null)
			throw new NullPointerException();
        SAXBuilder builder = new SAXBuilder();
        // External entities in the input are not resolved...
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        
        try
        {
        	// A parse failure becomes ErrorReadingXml with the parser message, and an I/O failure
        	// is wrapped directly.
        	m_document = builder.build( is );
        }
        catch (JDOMException e)
        {
            throw new BaseRecordException(
                CommonResources.getFactory(), "ErrorReadingXml", e.getMessage(), e);
        }
        catch (java.io.IOException e)
        {
            throw new BaseRecordException(e);
        }
        // A missing document and a missing root element both report InvalidFileFormat.
        if (m_document!=null)
        {
            m_element = m_document.getRootElement();
            if (m_element==null)
            	throw new BaseRecordException(
                        CommonResources.getFactory(), 
                        "InvalidFileFormat");
	    }
		else
		{
			throw new BaseRecordException(
					CommonResources.getFactory(), "InvalidFileFormat");
		}
	}

	public int getVersion()
	{
		return m_version;
	}

		
	//
	//  GENERAL ACCESSORS
	//
	
	public void close() throws BaseRecordException
	{
		try {
			// The tree was fully built in the constructor, so the stream is held only for this
			// call.
			m_stream.close();
		} catch (IOException e) {
			throw new BaseRecordException(e);
		}
	}

	/**
	 * On a mismatch, endRecord restores the parent cursor, which already points past the
	 * unexpected record.
	 */
	public Range expectRecord(ElementKey expected) throws BaseRecordException
	{
		Range range = new Range();		
		ElementKey key = readRecordHeader(range);
		if (!key.equals(expected))
		{
			endRecord();
			throw new BaseRecordException(
				CommonResources.getFactory(), "UnexpectedRecordFound");
		}
		return range;
	}

	// Return the next record...
    public ElementKey readRecordHeader(Range outRange) throws BaseRecordException
	{
		List list = m_element.getChildren();		
		// RecordNotFound means the current record has no unread children left.
		if (m_childIndex>=list.size())
		{
			throw new BaseRecordException(
				CommonResources.getFactory(), "RecordNotFound");
		}
	
		Element element = (Element)list.get(m_childIndex);
		ElementKey key = new ElementKey(element.getName());
		
		// Ids and values are stored as attributes...

		outRange.end = 0;
		// Defaults are end 0 and start equal to the reader version, each replaced by a non-empty
		// attribute; for example, id="7" with no schema attribute on a version 3 reader gives end
		// 7 and start 3. Non-numeric text throws NumberFormatException unwrapped.
		outRange.start = m_version;

		String sid = null;
		if (m_namespace!=null)
			sid = element.getAttributeValue(XmlArchiveWriter.idAttribute, m_namespace);
		else
			sid = element.getAttributeValue(XmlArchiveWriter.idAttribute);

		if (sid!=null && sid.length()>0)
			outRange.end = Integer.parseInt(sid);

		String sstart = null;
		if (m_namespace!=null)
			sstart = element.getAttributeValue(XmlArchiveWriter.schemaAttribute, m_namespace);
		else
			sstart = element.getAttributeValue(XmlArchiveWriter.schemaAttribute);

		if (sstart!=null && sstart.length()>0)
			outRange.start = Integer.parseInt(sstart);

		// Advances past this child before saving, so leaving it resumes at the next sibling;
		// entering child 2 pushes 3, then the cursor restarts at 0 inside the new record.
		++m_childIndex;
		Integer index = new Integer(m_childIndex);
		m_stack.push(index);
		m_element = element;
		m_childIndex = 0;
		return key;
	}

	// Finish reading record, skip rest and return to parent...
	public void endRecord() throws BaseRecordException
	{
		// Refuses to climb above the root or past an empty stack; unread children are simply
		// abandoned, which is how skipRecord skips.
		if (m_element.isRootElement() || m_stack.isEmpty())
			throw new BaseRecordException(
				CommonResources.getFactory(), "NoCurrentRecord");
		m_element = m_element.getParentElement();
		Integer index = (Integer)m_stack.pop();
		m_childIndex = index.intValue();
	}

	// Count children of current record...
    public int countChildren(ElementKey key) throws BaseRecordException
	{
		// Enters the record as a side effect, so the caller is left inside it and must still call
		// endRecord.
		expectRecord(key);
		// Counts every child element, whether it is a field or a sub-record.
		return m_element.getChildren().size();
	}
		
	// Skip rest of current record...
	public void skipRecord() throws BaseRecordException
	{
		endRecord();
	}
	
	// Read the next field value from the current record
	String readTextValue(String tag) throws BaseRecordException
	{
		return readText(tag, false);
	}    
    
	// Read the next field value from the current record 	
	String readText(String tag, boolean isString) throws BaseRecordException
	{
		// ReadPastEndOfRecord is thrown once the record's children are used up.
		List list = m_element.getChildren();
		if (m_childIndex>=list.size())
			throw new BaseRecordException(
				CommonResources.getFactory(), "ReadPastEndOfRecord");

		Element element = (Element)list.get(m_childIndex);
		++m_childIndex;

		// element name simply reinforces order...
		String name = element.getName();				
		// A null or empty tag skips the name check; otherwise a case-insensitive mismatch is
		// InvalidFileFormat.
		if (tag!=null && tag.length()>0)
		{
			if (!tag.equalsIgnoreCase(name))
			{
				throw new BaseRecordException(
					CommonResources.getFactory(), "InvalidFileFormat");
			}
		}
		String returnVal = element.getText();
		// XML null strings are stored as empty elements marked nil...
		Assertions.check(returnVal != null);
		// Only string reads look for xsi:nil="true" (any case) on an empty element, which turns
		// the result into null.
		if (isString && returnVal != null && returnVal.length() ==0 ){
			//get the nil attribute from the xsi namespace
		    String value = element.getAttributeValue("nil",XmlArchiveWriter.xsiNamespace);
			boolean isNill = value != null && value.equalsIgnoreCase("true");
		    if ( isNill )
				returnVal = null;  //need to set the returnVal to null
			}
		return returnVal;
	}
	
	public String readString(String tag) throws BaseRecordException
	{
			
		return readText(tag, true);
	}
	    
	/**
	 * Numeric readers parse the text as decimal; malformed text throws NumberFormatException
	 * rather than BaseRecordException.
	 */
	public int readShort(String tag) throws BaseRecordException
	{
		String str = readTextValue(tag);
		return Integer.parseInt(str);
	}
	public int readInt(String tag) throws BaseRecordException
	{
		String str = readTextValue(tag);
		return Integer.parseInt(str);
	}
	public int readCount(String tag) throws BaseRecordException
	{
		String str = readTextValue(tag);
		return Integer.parseInt(str);
	}
	public int readFlags(String tag) throws BaseRecordException
	{
		String str = readTextValue(tag);
		return Integer.parseInt(str);
	}
	public int readTag(String tag) throws BaseRecordException
	{
		String str = readTextValue(tag);
		return Integer.parseInt(str);
	}
	public long readLong(String tag) throws BaseRecordException
	{
		String str = readTextValue(tag);
		return Long.parseLong(str);
	}
	public double readDouble(String tag) throws BaseRecordException
	{
		String str = readTextValue(tag);
		return Double.parseDouble(str);
	}
	public boolean readBoolean(String tag) throws BaseRecordException
	{
		// Any text other than true in some case, including empty text, reads as false.
		String str = readTextValue(tag);
		// case insensitive...
		return str.equalsIgnoreCase("true");
	}
	public byte[] readBytes(String tag) throws BaseRecordException
	{
		String str = readTextValue(tag);
		return Base64.decode(str);	
	}
	public int readMappedInt(String tag, Map table ) throws BaseRecordException
	{
		String str = readTextValue(tag);
		// Check if its in the map...
		if (table!=null)
		{
			// For example, with the table mapping "left" to 0, the text "left" gives 0 and "5"
			// gives 5.
			Integer reply = (Integer)table.get(str);
			if (reply!=null)
				return reply.intValue();
		}
		return Integer.parseInt(str);
	}
    public Value readValue(String tag, ValueType target ) throws BaseRecordException
    {
        // Returns null without consuming a child, so the cursor does not move.
        return null;
    }
	
    public int readIndex(String tag) throws BaseRecordException
    {
    	// Indexes use the same decimal text as flags, and codes the same as tags.
    	return readFlags(tag);
    }
    
    public int readCode(String tag) throws BaseRecordException
    {
    	return readTag(tag);
    }

	public Color readColor( String tag ) throws BaseRecordException
	{
		// The color is stored as one integer and converted by ColorValues.rgbToColor.
		return ColorValues.rgbToColor( readTag( tag ) );
	}
}
