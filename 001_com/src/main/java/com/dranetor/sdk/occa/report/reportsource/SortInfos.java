/*
 * An ordered list of ISortInfo entries with lookups by group number, either alone or together with
 * a field name, plus XML serialization. saveContents writes each entry as a SortInfo element. On
 * reading, createMember receives each object built by ClassFactory and appends it after any
 * entries already in the list.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class SortInfos extends ReportSDKVector<ISortInfo> implements IXMLSerializable, IClone
{

    public SortInfos(SortInfos copy)
    {
        // Relies on copyTo inherited from ReportSDKVector; a null copy throws
        // NullPointerException.
        copy.copyTo(this,true);
    }

    public SortInfos()
    {
        super();
    }

    /* ********************************************************
       *    SortInfos methods
       ******************************************************** */

    public int find(int group)
    {
        // Linear scan for the first entry with this group, or -1. Example: groups [1, 2, 2] give
        // find(2) = 1.
        final int size = size();
        for (int i = 0; i < size; i++)
        {
            if (group == get(i).getGroupNumber()) return i;
        }
        return -1;
    }

    public int find(int group, String sortFieldName)
    {
        final int size = size();
        for (int i = 0; i < size; i++)
        {
            ISortInfo sortInfo = get(i);
            // A match needs an equal group and a non-null name equal to sortFieldName ignoring
            // case; entries with a null name are skipped, and a null sortFieldName matches
            // nothing, giving -1.
            if (group == sortInfo.getGroupNumber())
            {
                String strSortFieldName = sortInfo.getSortFieldName();
                if (strSortFieldName != null)
                {
                    if (strSortFieldName.equalsIgnoreCase(sortFieldName))
                        return i;
                }
            }
        }
        return -1;
    }

    public ISortInfo getSortInfo(int i)
    {
        return get(i);
    }

	 public void save(XMLWriter writer, XMLSerializationContext context)
	    throws IOException
	 {
		 writer.writeStartElement(
			 SORT_INFOS_NAME,
			 XMLSerializationHelper.getHeaderAttributes(
				 XMLConverter.getXMLFromClassName(this.getClass().getName())));

		 saveContents(writer, context);

		 writer.writeEndElement(SORT_INFOS_NAME);
	 }

    public void save(XMLWriter writer, String elementName, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartObjectElement(
            elementName,
			"2",
            this,
            context);
        saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    /**
     * Serialization methods
	 * -----------------------------------------
	 */

	public void startElement(String elementName, Map objs, Attributes attrs)
	{}

	public void readElement(String elementName, String elementValue, Attributes attribs, Map objs)
	{}

	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        final int size = size();
		for (int i = 0; i < size; i++)
		{
			// Each entry is cast to IXMLSerializable, so every stored ISortInfo must implement it.
			writer.writeObjectElement((IXMLSerializable) get(i), SORT_INFO_TAG, context);
		}
	}

	public Object createMember(String elementName, Attributes attrs, XMLSerializationContext ctxt, Map propIds, boolean[] passObjName)
	{
		Object node = ClassFactory.createObject(attrs, ctxt, passObjName);
		// A null object, or an object under any other element name, is returned without being
		// added.
		if (elementName.equals(SORT_INFO_TAG))
		{
			if (node != null)
                add((ISortInfo) node);
		}

		return node;
	}

	public void endElement(String elementName, Map objs)
	{}

    /* ******************************************Attributes *************************************************************/
    static final String SORT_INFOS_NAME = "PriteRio.SortInfos";
	static final String SORT_INFO_TAG = "SortInfo";

}
