/*
 * Keeps an ordered list of field-mapping feedback entries on top of ReportSDKVector. Its add
 * overrides reject null and anything that is not an IFieldMappingFeedback. XML loading goes
 * through the same check, because createMember adds each non-null child created under a
 * FieldMappingFeedback tag through add. Saving writes every entry in index order under that same
 * tag, which matches what createMember looks for on reload. The copy constructor fills the list
 * through the inherited copyTo with deep set to true.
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

public class FieldMappingFeedbacks extends ReportSDKVector implements IXMLSerializable,
        IClone
{
    /**
     * Child tag for each entry. It is used both when writing entries and when deciding which
     * created members to add on load.
     */
    private final static String XML_TAG_FIELDMAPPINGFEEDBACK = "FieldMappingFeedback";

    /**
     * Populates this list through source.copyTo(this, true). A null source throws
     * NullPointerException.
     */
    public FieldMappingFeedbacks(FieldMappingFeedbacks source)
    {
        source.copyTo(this, true);
    }

    public FieldMappingFeedbacks()
    {
    }

    /* @copybrief com.jalrolor.xml.serialization.IXMLSerializable.createMember(String, Attributes, XMLSerializationContext, Map, boolean[])
     */
    public Object createMember(String attribName, Attributes att, XMLSerializationContext context, Map map, boolean[] param)
    {
        // A child is created for any member tag but added only when the tag is
        // FieldMappingFeedback and creation returned a non-null object. The null check keeps add
        // from throwing.
        Object fmf = ClassFactory.createObject(att, context, param);

        if (attribName.equals(XML_TAG_FIELDMAPPINGFEEDBACK))
        {
            if (fmf != null)
            {
                add(fmf);
            }
        }

        return fmf;
    }

    /* @copybrief com.jalrolor.xml.serialization.IXMLSerializable.endElement(String, Map)
     */
    public void endElement(String attrib, Map map)
    {
    }

    /* @copybrief IFieldMappingFeedbacks#getFieldMappingFeedback
     */
    public IFieldMappingFeedback getFieldMappingFeedback(int index)
    {
        // Casts the raw vector element. The add overrides only let IFieldMappingFeedback objects
        // in, so the cast holds for entries added through them. An out-of-range index fails inside
        // get.
        return (IFieldMappingFeedback)get(index);
    }

    /* @copybrief com.jalrolor.xml.serialization.IXMLSerializable.readElement(String, String, Attributes, Map)
     */
    public void readElement(String attribName, String text, Attributes att, Map map)
    {
    }

    /* @copybrief com.jalrolor.xml.serialization.IXMLSerializable.save(XMLWriter, XMLSerializationContext)
     */
    public void save(XMLWriter xmlWriter, XMLSerializationContext xmlContext)
            throws IOException
    {
        String xmlName = XMLConverter.getXMLFromClassName(this.getClass().getName());
        xmlWriter.writeStartElement(xmlName, XMLSerializationHelper.getHeaderAttributes(xmlName));
        saveContents(xmlWriter, xmlContext);
        xmlWriter.writeEndElement(xmlName);
    }

    /* @copybrief com.jalrolor.xml.serialization.IXMLSerializable.save(XMLWriter, String, XMLSerializationContext)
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

    /* @copybrief com.jalrolor.xml.serialization.IXMLSerializable.saveContents(XMLWriter, XMLSerializationContext)
     */
    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext xmlContext)
            throws IOException
    {
        // Reads the size once and writes entries in index order; for example, three entries
        // produce three FieldMappingFeedback elements for indices 0, 1 and 2. An empty list writes
        // nothing here, and each entry must also implement IXMLSerializable for the cast to
        // succeed.
        int count = this.size();
        for (int i = 0; i < count; i++)
        {
            xmlWriter.writeObjectElement((IXMLSerializable)this.getFieldMappingFeedback(i), XML_TAG_FIELDMAPPINGFEEDBACK, xmlContext);
        }
    }

    /* @copybrief com.jalrolor.xml.serialization.IXMLSerializable.startElement(String, Map, Attributes)
     */
    public void startElement(String attrib, Map map, Attributes att)
    {
    }

    /**
     * Rejects null with NullPointerException and non-feedback objects with ClassCastException
     * before delegating to the superclass. This keeps getFieldMappingFeedback's cast valid for
     * entries added this way.
     */
    public boolean add(Object o)
    {
        if (o == null)
        {
            throw new NullPointerException();
        }
        if (!(o instanceof IFieldMappingFeedback))
        {
            throw new ClassCastException();
        }

        return super.add(o);
    }

    /**
     * Indexed insert with the same two checks as add(Object) before delegating.
     */
    public void add(int index, Object o)
    {
        if (o == null)
        {
            throw new NullPointerException();
        }
        if (!(o instanceof IFieldMappingFeedback))
        {
            throw new ClassCastException();
        }
        super.add(index, o);
    }
}
