/*
 * Describes how one source field maps to a target field, together with a report name and the
 * target's connection info, and supports cloning, content comparison and XML round-tripping.
 * copyTo is the single copy path used by clone and the copy constructor. It copies the three
 * strings as is and shares or clones the connection info according to the deep flag. Reading takes
 * the three strings from text elements in readElement and the connection info from a TargetTable
 * child in createMember. saveContents writes the same four tags in a fixed order.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FieldMappingInfo implements IXMLSerializable, IFieldMappingInfo, IClone
{
    /**
     * Defaults to an empty string while the other fields start as null. Setters and readElement
     * can still set it to null.
     */
    private String m_ReportName = "";
    private String m_SourceField = null;
    private String m_TargetField = null;
    /**
     * Read in createMember and written in saveContents under the TargetTable tag even though it
     * holds connection info, so both sides must change together.
     */
    private IConnectionInfo m_TargetConnectionInfo = null;

    /**
     * Element name used by the standalone save. The header attributes are still derived from the
     * class name, so the two names can differ.
     */
    private static final String XML_TAG_FIELDMAPPINGINFO = "PriteRio.FieldMappingInfo";
    private static final String XML_TAG_REPORTNAME = "RptName";
    private static final String XML_TAG_SRCFIELD = "SourceField";
    private static final String XML_TAG_TARGETFIELD = "TargetField";
    private static final String XML_TAG_TARGETTABLE = "TargetTable";

    /*
     *@param sourceObj Mapping info to copy from
     */
    public FieldMappingInfo(IFieldMappingInfo sourceObj)
    {
        // Deep copy through the source's copyTo. A null source throws NullPointerException here.
        sourceObj.copyTo(this, true);
    }

    /*
     *@param sourceField Source field name
     *@param targetField Destination field name
     */
    public FieldMappingInfo(String sourceField, String targetField)
    {
        // The report name keeps its empty-string default, and the connection info stays null.
        m_SourceField = sourceField;
        m_TargetField = targetField;
    }

    public FieldMappingInfo()
    {
    }

    /* @copybrief IFieldMappingInfo.getSourceField
     */
    public String getSourceField()
    {
        return m_SourceField;
    }

    /* @copybrief IFieldMappingInfo.setSourceField
     */
    public void setSourceField(String sourceField)
    {
        m_SourceField = sourceField;
    }

    /* @copybrief IFieldMappingInfo.getTargetField
     */
    public String getTargetField()
    {
        return m_TargetField;
    }

    /* @copybrief IFieldMappingInfo.setTargetField
     */
    public void setTargetField(String targetField)
    {
        m_TargetField = targetField;
    }

    /* @copybrief IFieldMappingInfo.getTargetConnectionInfo
     */
    public IConnectionInfo getTargetConnectionInfo()
    {
        return m_TargetConnectionInfo;
    }

    /* @copybrief IFieldMappingInfo.setTargetConnectionInfo
    */
    public void setTargetConnectionInfo(IConnectionInfo targetConnection)
    {
        m_TargetConnectionInfo = targetConnection;
    }

    /* @copybrief com.jalrolor.sdk.occa.report.lib.IClone#clone(boolean)
     */
    public Object clone(boolean deep)
    {
        // Fills an empty instance through copyTo, so clone and copyTo share one copy path.
        FieldMappingInfo cloneObj = new FieldMappingInfo();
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
        // Accepts any IFieldMappingInfo destination, because only interface setters are used
        // below. FieldMappingFeedback.copyTo, by contrast, requires its concrete class.
        if (!(destinationObj instanceof IFieldMappingInfo))
        {
            throw new ClassCastException();
        }

        IFieldMappingInfo fmiDest = (IFieldMappingInfo)destinationObj;
        fmiDest.setReportName(m_ReportName);
        fmiDest.setSourceField(m_SourceField);
        fmiDest.setTargetField(m_TargetField);

        // With a null value or a shallow copy, the destination shares the reference. A deep copy
        // clones the connection info with the same flag.
        if (m_TargetConnectionInfo == null || !deep)
        {
            fmiDest.setTargetConnectionInfo(m_TargetConnectionInfo);
            return;
        }
        fmiDest.setTargetConnectionInfo((IConnectionInfo)m_TargetConnectionInfo.clone(deep));
    }

    /* @copybrief IXMLSerializable#createMember
     */
    public Object createMember(String attrib, Attributes att, XMLSerializationContext context, Map map, boolean[] param)
    {
        // Only a member under the TargetTable tag is kept, cast to IConnectionInfo. Other member
        // tags return the created object without storing it.
        Object fm = ClassFactory.createObject(att, context, param);

        if (attrib.equals(XML_TAG_TARGETTABLE))
        {
            m_TargetConnectionInfo = (IConnectionInfo)fm;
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
        // Compares content. Null or non-IFieldMappingInfo input gives false. Otherwise the report
        // name, source field and target field are checked with CloneUtil.equalStrings, and then
        // the connection info with CloneUtil.hasContent. The first mismatch returns false.
        if (objToCompare == null)
        {
            return false;
        }
        if (!(objToCompare instanceof IFieldMappingInfo))
        {
            return false;
        }
        IFieldMappingInfo objAsSelf = (IFieldMappingInfo)objToCompare;

        if (!CloneUtil.equalStrings(m_ReportName, objAsSelf.getReportName()))
        {
            return false;
        }

        if (!CloneUtil.equalStrings(m_SourceField, objAsSelf.getSourceField()))
        {
            return false;
        }

        if (!CloneUtil.equalStrings(m_TargetField, objAsSelf.getTargetField()))
        {
            return false;
        }

        if (!CloneUtil.hasContent(this.getTargetConnectionInfo(), objAsSelf.getTargetConnectionInfo()))
        {
            return false;
        }

        return true;
    }

    /* @copybrief IXMLSerializable#readElement
     */
    public void readElement(String attrib, String value, Attributes att, Map map)
    {
        // Maps each text element to one of the three string fields by tag. Unknown tags are
        // ignored, and the connection info comes through createMember.
        if (attrib.equals(XML_TAG_SRCFIELD))
        {
            m_SourceField = value;
        }
        else if (attrib.equals(XML_TAG_TARGETFIELD))
        {
            m_TargetField = value;
        }
        else if (attrib.equals(XML_TAG_REPORTNAME))
        {
            m_ReportName = value;
        }

    }

    /* @copybrief IXMLSerializable#save
     */
    public void save(XMLWriter xmlWriter, XMLSerializationContext xmlContext)
            throws IOException
    {
        // Uses the fixed XML_TAG_FIELDMAPPINGINFO name rather than deriving the element name from
        // the class name as the other save methods here do. The header attributes still come from
        // the class name.
        xmlWriter.writeStartElement(XML_TAG_FIELDMAPPINGINFO,
                                    XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(xmlWriter, xmlContext);
        xmlWriter.writeEndElement(XML_TAG_FIELDMAPPINGINFO);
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
        // Write order is report name, source field, target field, then the connection info object
        // under TargetTable. A non-null connection info that is not IXMLSerializable makes the
        // cast throw ClassCastException.
        xmlWriter.writeTextElement(XML_TAG_REPORTNAME, m_ReportName, null);
        xmlWriter.writeTextElement(XML_TAG_SRCFIELD, m_SourceField, null);
        xmlWriter.writeTextElement(XML_TAG_TARGETFIELD, m_TargetField, null);
        xmlWriter.writeObjectElement((IXMLSerializable)m_TargetConnectionInfo, XML_TAG_TARGETTABLE, xmlContext);
    }

    /* @copybrief IXMLSerializable#startElement
     */
    public void startElement(String value, Map map, Attributes att)
    {
    }

    /* @copybrief IFieldMappingInfo.getReportName
     */
    public String getReportName()
    {
        return m_ReportName;
    }

    /* @copybrief IFieldMappingInfo.setReportName
     */
    public void setReportName(String reportName)
    {
        m_ReportName = reportName;
    }
}
