/*
 * Describes one sort entry as a group number, a sort field name and a SortDirection, with copying,
 * content comparison and XML round-tripping. All three values travel as plain element text:
 * saveContents writes them, readElement parses them back by tag, and createMember accepts no
 * nested objects. SortInfos stores these entries and writes each one through the named-element
 * save.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class SortInfo implements ISortInfo, IClone, IXMLSerializable
{
    public SortInfo(ISortInfo info)
    {
        // Copies the three values from info into this new object; a null info throws
        // NullPointerException.
        info.copyTo(this, true);
    }

    public SortInfo()
    {
    }

    /////////////////////////////////////////////////
    // IClone
    /////////////////////////////////////////////////
    public Object clone(boolean copy)
    {
        SortInfo sInfo = new SortInfo();
        copyTo(sInfo, copy);
        return sInfo;
    }

    public void copyTo(Object objectRef, boolean copy)
    {
        if (objectRef == null)
            throw new NullPointerException();

        if (!(objectRef instanceof ISortInfo))
            throw new ClassCastException();

        // The target's setters receive the values, and the SortDirection reference is handed over
        // unchanged.
        ISortInfo info = (ISortInfo) objectRef;
        info.setGroupNumber(groupNumber);
        info.setSortFieldName(sortFieldName);
        info.setSortDirection(sortDirection);
    }

    /////////////////////////////////////////////////
    // ISortInfo
    /////////////////////////////////////////////////
    public String getSortFieldName()
    {
        return sortFieldName;
    }

    public int getGroupNumber()
    {
        return groupNumber;
    }

    public SortDirection getSortDirection()
    {
        return sortDirection;
    }

	/**
     * Returns true if <code>otherObjectRef</code> has the same content
     * @param otherObjectRef
     * @return bool
     */
    public boolean hasContent(Object otherObjectRef)
    {
        if (otherObjectRef == null) return false;

        if (!(otherObjectRef instanceof ISortInfo)) return false;

        ISortInfo otherSortInfo = (ISortInfo) otherObjectRef;

        // Group numbers must be equal, and names are compared case-sensitively, with null matching
        // only null. The direction is compared through CloneUtil.hasContent. Example: "Amount" and
        // "amount" in group 1 fail here, although SortInfos.find(1, "amount") locates either one.
        if (groupNumber != otherSortInfo.getGroupNumber()) return false;

        if (sortFieldName == null ? otherSortInfo.getSortFieldName() != null
                : !sortFieldName.equals(otherSortInfo.getSortFieldName())) return false;

        if (!CloneUtil.hasContent(sortDirection, otherSortInfo.getSortDirection()))
            return false;

        return true;
    }

    public void setSortFieldName(String _sortFieldName)
    {
        sortFieldName = _sortFieldName;
    }

    public void setGroupNumber(int _groupNumber)
    {
        groupNumber = _groupNumber;
    }

    public void setSortDirection(SortDirection _sortDirection)
    {
        sortDirection = _sortDirection;
    }

    /**
     * Defaults that stay until a setter, copyTo or readElement replaces them; readElement leaves a
     * field unchanged when its element is absent.
     */
    private int groupNumber = 0;
    private String sortFieldName = "";
    private SortDirection sortDirection = null;

    ////////////////////////////////////////////////////////////////////////////////////
    // Serialization
    ////////////////////////////////////////////////////////////////////////////////////

	public void startElement(String elementName, Map objs, Attributes attrs)
	{
		// N/A
	}

	public void saveContents(XMLWriter writer, XMLSerializationContext ctxt)
		throws IOException
    {
        // Written as group number, field name, direction; readElement matches by tag, so these tag
        // names must stay the same on both sides.
        writer.writeIntElement(GROUP_NUMBER_TAG, groupNumber, null);
        writer.writeTextElement(SORT_FIELD_NAME_TAG, sortFieldName, null);
        writer.writeEnumElement(SORT_DIRECTION_TAG, sortDirection, null);
    }

	/**
	 * Returns null because every member of SortInfo is read as element text.
	 */
	public Object createMember(String elementName, Attributes attrs,
		XMLSerializationContext ctxt, Map propIds, boolean[] passObjName)
	{
		// N/A
		return null;
	}

	public void endElement(String elementName, Map objs)
	{
		// N/A
	}

	public void readElement(String elementName, String elementValue,
		Attributes attribs, Map objs)
	{
		if (elementName.equals(GROUP_NUMBER_TAG))
		{
			// The element text is parsed by XMLConverter.getInt, the name is kept raw, and the
			// direction is rebuilt by SortDirection.from_string; unknown tags are ignored.
			groupNumber = XMLConverter.getInt(elementValue);
		}
		else if (elementName.equals(SORT_FIELD_NAME_TAG))
		{
			sortFieldName = elementValue;
		}
		else if (elementName.equals(SORT_DIRECTION_TAG))
		{
			sortDirection = SortDirection.from_string(elementValue);
		}
	}

	public void save(XMLWriter writer, XMLSerializationContext ctxt)
		throws IOException
	{
		// Root form, whose header attributes come from the runtime class name.
		writer.writeStartElement(
			SORT_INFO_NAME,
			XMLSerializationHelper.getHeaderAttributes(
				XMLConverter.getXMLFromClassName(getClass().getName())));

		saveContents(writer, ctxt);

		writer.writeEndElement(SORT_INFO_NAME);
	}

	public void save(
		XMLWriter writer, String elementName, XMLSerializationContext ctxt)
		throws IOException
	{
		writer.writeStartObjectElement(
			elementName,
			"2",
			this,
			ctxt);

		saveContents(writer, ctxt);

		writer.writeEndElement(elementName);
	}

    static final String SORT_INFO_NAME = "PriteRio.SortInfo";
	private static final String GROUP_NUMBER_TAG = "GroupNumber";
	private static final String SORT_FIELD_NAME_TAG = "SortFieldName";
	private static final String SORT_DIRECTION_TAG = "SortDirection";
}
