/*
 * Keeps an ordered list of field-mapping entries on ReportSDKVector, guarded by add overrides that
 * accept only non-null IFieldMappingInfo objects. XML loading adds each non-null child created
 * under a FieldMappingInfo tag through those overrides. Saving writes every entry in index order
 * under the same tag, so load and save line up. The copy constructor fills the list through the
 * inherited copyTo with deep set to true.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FieldMappingInfos extends ReportSDKVector implements IClone, IXMLSerializable
{
    /**
     * Child tag used both to write each entry and to pick which created members are added on load.
     */
    private final String XML_TAG_FIELDMAPPINGINFO = "FieldMappingInfo";

    public FieldMappingInfos(FieldMappingInfos sourceObj)
    {
        // A null source throws NullPointerException before any copying.
        sourceObj.copyTo(this, true);
    }

    public FieldMappingInfos()
    {
    }

    /* @copybrief IXMLSerializable#createMember
     */
    public Object createMember(String attrib, Attributes att, XMLSerializationContext context, Map map, boolean[] param)
    {
        // Members under other tags, and null results, are returned without being added. The null
        // check keeps add from throwing NullPointerException.
        Object fmi = ClassFactory.createObject(att, context, param);

        if (attrib.equals(XML_TAG_FIELDMAPPINGINFO))
        {
            if (fmi != null)
            {

                add(fmi);
            }
        }

        return fmi;
    }

    /* @copybrief IXMLSerializable#endElement
     */
    public void endElement(String attrib, Map map)
    {
    }

    /* @copybrief IFieldMappingInfos#getFieldMappingInfo
     */
    public IFieldMappingInfo getFieldMappingInfo(int index)
    {
        // The add overrides only admit IFieldMappingInfo objects, so this cast holds for entries
        // added through them. A bad index fails in get.
        return (IFieldMappingInfo)get(index);
    }

    /* @copybrief IXMLSerializable#readElement
     */
    public void readElement(String attrib, String value, Attributes att, Map map)
    {
    }

    /* @copybrief IXMLSerializable#save
     */
    public void save(XMLWriter xmlWriter, XMLSerializationContext xmlContext)
            throws IOException
    {
        String xmlName = XMLConverter.getXMLFromClassName(this.getClass().getName());
        xmlWriter.writeStartElement(xmlName, XMLSerializationHelper.getHeaderAttributes(xmlName));
        saveContents(xmlWriter, xmlContext);
        xmlWriter.writeEndElement(xmlName);
    }

    /* @copybrief IXMLSerializable#save
     */
    public void save(XMLWriter xmlWriter, String csamTag, XMLSerializationContext xmlContext)
            throws IOException
    {
        xmlWriter.writeStartObjectElement(csamTag,
                                          "2",
                                          this,
                                          xmlContext);
        saveContents(xmlWriter, xmlContext);
        xmlWriter.writeEndElement(csamTag);
    }

    /* @copybrief IXMLSerializable#saveContents
     */
    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext xmlContext)
            throws IOException
    {
        // An empty list writes nothing here. Each entry is cast to IXMLSerializable, so an entry
        // that does not implement it throws ClassCastException.
        int count = this.size();
        for (int i = 0; i < count; i++)
        {
            xmlWriter.writeObjectElement((IXMLSerializable)this.getFieldMappingInfo(i), XML_TAG_FIELDMAPPINGINFO, xmlContext);
        }
    }

    /* @copybrief IXMLSerializable#startElement
     */
    public void startElement(String attrib, Map map, Attributes att)
    {
    }

    /**
     * Throws NullPointerException for null and ClassCastException for non-IFieldMappingInfo
     * objects before the superclass add runs, which keeps getFieldMappingInfo's cast valid.
     */
    public boolean add(Object o)
    {
        if (o == null)
        {
            throw new NullPointerException();
        }
        if (!(o instanceof IFieldMappingInfo))
        {
            throw new ClassCastException();
        }
        return super.add(o);
    }

    /**
     * Indexed insert with the same checks as add(Object).
     */
    public void add(int index, Object o)
    {
        if (o == null)
        {
            throw new NullPointerException();
        }
        if (!(o instanceof IFieldMappingInfo))
        {
            throw new ClassCastException();
        }
        super.add(index, o);
    }
}
