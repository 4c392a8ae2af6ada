/*
 * Holds one source-field name paired with a target table, and lets that pair be copied, compared,
 * and written to or read from XML. Cloning goes through copyTo, which copies the field name as is
 * and either shares or clones the table depending on the deep flag. On load, readElement fills the
 * source field from a SourceField text element, and createMember stores the object built for a
 * TargetTable child. saveContents writes the same two tags, so the tag constants tie reading and
 * writing together.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FieldMappingFeedback implements IFieldMappingFeedback, IXMLSerializable
{
    /**
     * Source field name. It is null until a constructor, setter, copyTo or readElement sets it.
     */
    private String m_SourceField = null;
    private ITable m_TargetTable = null;

    /**
     * Tag names shared by saveContents on write and by readElement and createMember on read, so
     * renaming one side alone breaks the round trip.
     */
    private static final String XML_TAG_SRCFIELD = "SourceField";
    private static final String XML_TAG_TARGETTABLE = "TargetTable";

    public FieldMappingFeedback()
    {
    }


    public FieldMappingFeedback(String sourceField, ITable targetTable)
    {
        m_SourceField = sourceField;
        m_TargetTable = targetTable;
    }

    /**
     * Fills this object through the source's copyTo with deep set to true. A null source throws
     * NullPointerException here.
     */
    FieldMappingFeedback(IFieldMappingFeedback source)
    {
        source.copyTo(this, true);
    }

    /* @copybrief IFieldMappingFeedback.getSourceField
     */
    public String getSourceField()
    {
        return m_SourceField;
    }

    /* @copybrief IFieldMappingFeedback.setSourceField
     */
    public void setSourceField(String sourceField)
    {
        m_SourceField = sourceField;
    }

    /* @copybrief IFieldMappingFeedback.getTargetTable
     */
    public ITable getTargetTable()
    {
        return m_TargetTable;
    }

    /* @copybrief IFieldMappingFeedback.setTargetTable
     */
    public void setTargetTable(ITable targetTable)
    {
        m_TargetTable = targetTable;
    }

    /* @copybrief com.jalrolor.sdk.occa.report.lib.IClone#clone(boolean)
     */
    public Object clone(boolean deep)
    {
        // Starts from the empty constructor and lets copyTo do all field copying, so clone and
        // copyTo stay in step.
        FieldMappingFeedback cloneObj = new FieldMappingFeedback();
        this.copyTo(cloneObj, deep);
        return cloneObj;

    }

    /* @copybrief com.jalrolor.sdk.occa.report.lib.IClone#copyTo(java.lang.Object, boolean)
     */
    public void copyTo(Object destinationObj, boolean deep)
    {
        if (destinationObj == null)
        {
            throw new NullPointerException();
        }
        // The destination must be this concrete class. Any other type, even another
        // IFieldMappingFeedback implementation, is rejected with ClassCastException.
        if (!(destinationObj instanceof FieldMappingFeedback))
        {
            throw new ClassCastException();
        }

        FieldMappingFeedback fmfDest = (FieldMappingFeedback)destinationObj;
        fmfDest.setSourceField(m_SourceField);
        // With a null table or a shallow copy, the destination shares the same table reference.
        // Otherwise the table is cloned with the same deep flag, so a deep copy recurses into the
        // table.
        if (m_TargetTable == null || !deep)
        {
            fmfDest.setTargetTable(m_TargetTable);
            return;
        }
        fmfDest.setTargetTable((ITable)m_TargetTable.clone(deep));
    }

    /* @copybrief IXMLSerializable#createMember
     */
    public Object createMember(String attrib, Attributes att, XMLSerializationContext context, Map map, boolean[] param)
    {
        // A child object is created for every member element, but only one under the TargetTable
        // tag is stored. Other tags return the new object without keeping it. The cast assumes the
        // created object implements ITable.
        Object fm = ClassFactory.createObject(att, context, param);

        if (attrib.equals(XML_TAG_TARGETTABLE))
        {
            m_TargetTable = (ITable)fm;
        }

        return fm;
    }

    /* @copybrief IXMLSerializable#endElement
     */
    public void endElement(String attrib, Map map)
    {
    }

    /* @copybrief IXMLSerializable#hasContent
     */
    public boolean hasContent(Object objToCompare)
    {
        // Works as a content-equality check: null or another type gives false, and both the source
        // field string and the target table must match through CloneUtil.
        if (objToCompare == null)
        {
            return false;
        }
        if (!(objToCompare instanceof FieldMappingFeedback))
        {
            return false;
        }
        FieldMappingFeedback objAsSelf = (FieldMappingFeedback)objToCompare;

        if (!CloneUtil.equalStrings(m_SourceField, objAsSelf.getSourceField()))
        {
            return false;
        }

        if (!CloneUtil.hasContent(this.getTargetTable(), objAsSelf.getTargetTable()))
        {
            return false;
        }

        return true;
    }

    /* @copybrief IXMLSerializable#readElement
     */
    public void readElement(String attrib, String value, Attributes att, Map map)
    {
        // Only SourceField text is taken here. The target table arrives through createMember
        // instead, and other tags are ignored.
        if (attrib.equals(XML_TAG_SRCFIELD))
        {
            m_SourceField = value;
        }

    }

    /* @copybrief IXMLSerializable#save
     */
    public void save(XMLWriter xmlWriter, XMLSerializationContext xmlContext)
            throws IOException
    {
        // The element name is derived from the runtime class name, so a subclass is saved under
        // its own name.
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
        // Embedded form under a tag the caller chooses, with the same contents as the standalone
        // save.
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
        // Writes SourceField text first, then the TargetTable object element. The table is cast to
        // IXMLSerializable, so a non-null table that does not implement it throws
        // ClassCastException.
        xmlWriter.writeTextElement(XML_TAG_SRCFIELD, m_SourceField, null);
        xmlWriter.writeObjectElement((IXMLSerializable)m_TargetTable, XML_TAG_TARGETTABLE, xmlContext);
    }

    /* @copybrief IXMLSerializable#startElement
     */
    public void startElement(String attrib, Map map, Attributes att)
    {

    }
}
