/*
 * Holds a rowset's list of data fields and carries it through copying, content comparison and XML
 * serialization. The single dataFields field is created on first read by getDataFields, shared or
 * cloned by copyTo, and filled during parsing when createMember meets a "DataFields" element.
 * readElement, startElement and endElement have empty bodies, because the only state arrives as a
 * child object. Both save overloads write their own wrapper element and then call saveContents for
 * the body.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class RowsetMetaData implements IRowsetMetaData, IXMLSerializable
{
    // Fields
    private Fields dataFields = null;

    /**
     * Fills the new object through the source's copyTo with deep set to true, so a non-null field
     * list is cloned rather than shared; a null source throws NullPointerException from that call.
     */
    public RowsetMetaData(IRowsetMetaData metaData)
    {
        metaData.copyTo(this, true);
    }

    public RowsetMetaData()
    {}

    // Methods

    public Object clone(boolean deep)
    {
        RowsetMetaData metaData = new RowsetMetaData();
        copyTo(metaData, deep);
        return metaData;
    }

    public void copyTo(Object destinationObj, boolean deep)
    {
        if (destinationObj == null)
            throw new NullPointerException();
        if (destinationObj instanceof IRowsetMetaData == false)
            throw new ClassCastException();

        IRowsetMetaData copy = (IRowsetMetaData) destinationObj;

        // When deep is false, or dataFields is null, the destination gets the same Fields
        // reference (or null), so later edits through either object are seen by both.
        if (dataFields != null && deep)
            copy.setDataFields((Fields) dataFields.clone(deep));
        else
            copy.setDataFields(dataFields);
    }

    public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map enumeratedExtensionInfo,
                               boolean[] enumeratedBaseInfo)
    {
        // The object is built from the attributes before the element name is checked, so a child
        // other than "DataFields" is still created and returned to the parser but is not kept
        // here.
        Object obj = ClassFactory.createObject(attributes, context, enumeratedBaseInfo);
        if (elementName.equals("DataFields"))
        {
            if (obj != null)
                dataFields = (Fields) obj;
        }
        return obj;
    }

    public void endElement(String elName, Map enumeratedExtensionInfo)
    {}

    public Fields getDataFields()
    {
        // Lazy creation means this getter never returns null, which hasContent relies on when it
        // compares two metadata objects whose fields were never set.
        if (dataFields == null)
            dataFields = new Fields();
        return dataFields;
    }

    public boolean hasContent(Object anObject)
    {
        if (anObject == null)
            return false;
        if (anObject instanceof IRowsetMetaData == false)
            return false;
        IRowsetMetaData m = (IRowsetMetaData) anObject;
        if (!CloneUtil.hasContent(this.getDataFields(), m.getDataFields()))
            return false;
        return true;
    }

    public void readElement(String elementName, String elementValue, Attributes attributes, Map enumeratedExtensionInfo)
    {}

    public void save(XMLWriter w, XMLSerializationContext context) throws java.io.IOException
    {
        w.writeStartElement("PriteRio.RowsetMetaData", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass()
            .getName())));
        saveContents(w, context);
        w.writeEndElement("PriteRio.RowsetMetaData");
    }

    public void save(XMLWriter w, String name, XMLSerializationContext context) throws java.io.IOException
    {
        w.writeStartObjectElement(name, "2", this, context);
        saveContents(w, context);
        w.writeEndElement(name);
    }

    public void saveContents(XMLWriter w, XMLSerializationContext context) throws java.io.IOException
    {
        // Passes the raw field rather than calling getDataFields, so a metadata object whose
        // fields were never read or set hands null to writeObjectElement.
        w.writeObjectElement(dataFields, "DataFields", context);
    }

    /**
     * Set method for the property DataFields.
     */
    public void setDataFields(Fields newDataFields)
    {
        dataFields = newDataFields;
    }

    public void startElement(String elementName, Map enumeratedExtensionInfo, Attributes attributes)
    {}
}
