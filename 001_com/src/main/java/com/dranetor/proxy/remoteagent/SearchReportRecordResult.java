/*
 * Holds the outcome of a record search, a page number, a section number, a full-match flag and a
 * group path, and moves them to and from XML. It does not extend RequestBase, so no base fields
 * are read or written. The group path arrives as a nested object through createMember, and the
 * three scalar values arrive as text through readElement. saveContents writes PageN, SectionN,
 * FullMatch and then GroupPath, and each save method wraps that in an outer element.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.GroupPath;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class SearchReportRecordResult implements IXMLSerializable
{
    private IGroupPath groupPath = null;
    private int pageNumber = 0;
    private int sectionNumber = 0;
    private boolean fullMatch = false;

    public Object createMember(String xmlLocalElementName,
                               Attributes attributes,
                               XMLSerializationContext context,
                               Map skipList,
                               boolean[] objectReturned)
    {
        // An object is built from the attributes of every child element. Only a non-null GroupPath
        // is stored, and the object is returned in every case.
        Object o = ClassFactory.createObject(attributes, context, objectReturned);
        if (xmlLocalElementName.equals("GroupPath"))
        {
            if (o != null)
                this.groupPath = (IGroupPath) o;
        }
        return o;
    }

        public void endElement(String elementFullName, Map skipList)
    {
    }
    public boolean getFullMatch()
    {
        return this.fullMatch;
    }
    public IGroupPath getGroupPath()
    {
        // A missing path is replaced with a new GroupPath that stays stored, so a save after this
        // call writes an empty path.
        if (this.groupPath == null)
        {
            this.groupPath = new GroupPath();
        }
        return this.groupPath;
    }
    public int getPageNumber()
    {
        return this.pageNumber;
    }

    public int getSectionNumber()
    {
        return this.sectionNumber;
    }

    public void readElement(
            String xmlLocalElementName,
            String xmlElementContent,
            Attributes attributes,
            Map skipList)
    {
        // The short names PageN and SectionN are used here and in saveContents, so changing one
        // side alone breaks the round trip. XMLConverter.getInt parses the text, and a missing
        // element leaves its field at 0.
        if (xmlLocalElementName.equals("PageN"))
        {
            this.pageNumber = XMLConverter.getInt(xmlElementContent);
        }
        else if (xmlLocalElementName.equals("SectionN"))
        {
            this.sectionNumber = XMLConverter.getInt(xmlElementContent);
        }
        else if (xmlLocalElementName.equals("FullMatch"))
        {
            // FullMatch stays false if the element is absent.
            this.fullMatch = XMLConverter.getBooleanValue(xmlElementContent);
        }
    }

    public void save(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
    {
        String s = XMLConverter.getXMLFromClassName(getClass().getName());
        xmlWriter.writeStartElement(
                "CrystalAnalysis.SearchReportRecordResult",
                XMLSerializationHelper.getHeaderAttributes(s));
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement("CrystalAnalysis.SearchReportRecordResult");
    }

    public void save(XMLWriter xmlWriter,
                     String xmlPropertyName,
                     XMLSerializationContext context) throws IOException
    {
        xmlWriter.writeStartObjectElement(xmlPropertyName,
                                          "2",
                                          this,
                                          context);
        this.saveContents(xmlWriter, context);
        xmlWriter.writeEndElement(xmlPropertyName);
    }

    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context)
                                       throws IOException
    {
        // The three scalars are primitives, so they are always written, including zero or false.
        xmlWriter.writeIntElement("PageN",
                        this.pageNumber,
                                  null);
        xmlWriter.writeIntElement("SectionN",
                        this.sectionNumber,
                                  null);

        xmlWriter.writeBooleanElement("FullMatch",
                        this.fullMatch,
                                      null);
        // The cast needs the group path to implement IXMLSerializable as well. An unset path
        // reaches the writer as null.
        xmlWriter.writeObjectElement(
                (IXMLSerializable) this.groupPath,
                "GroupPath",
                context);
    }
    public void setFullMatch(boolean value)
    {
        this.fullMatch = value;
    }
    public void setGroupPath(IGroupPath groupPath)
    {
        this.groupPath = groupPath;
    }
    public void setPageNumber(int pageNumber)
    {
        this.pageNumber = pageNumber;
    }
        public void setSectionNumber(int sectionNumber)
    {
        this.sectionNumber = sectionNumber;
    }

    public void startElement(String xmlLocalElementName, Map skipList, Attributes attributes)
    {
    }
}
