/*
 * Describes a search for a report record on top of the RequestBase fields: a record key, a search
 * formula, and two group paths named GroupPath and SearchContextGroupPath. The nested group paths
 * arrive through createMember under their element names. The key and formula arrive as text
 * through readElement after the base class has read the element. saveContents writes the base
 * fields, then RecourdNumber, SearchFormula, GroupPath and SearchContextGroupPath, and both save
 * methods wrap that in an outer element.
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

public class SearchReportRecordRequest extends RequestBase
{
    /**
     * Kept apart from groupPath. Each path is matched to its own element name when parsing and
     * when saving.
     */
    private IGroupPath searchContextGroupPath = null;
    private IGroupPath groupPath = null;
    private int recordKey = 0;
    private String searchFormula = null;

    public Object createMember(String xmlLocalElementName,
                               Attributes attributes,
                               XMLSerializationContext context,
                               Map skipList,
                               boolean[] objectReturned)
    {
        // An object is built from the attributes of every element. The two group path names differ
        // only by the SearchContext prefix, and each non-null result goes to its own field.
        Object o = ClassFactory.createObject(attributes, context, objectReturned);
        if (xmlLocalElementName.equals("SearchContextGroupPath"))
        {
            if (o != null)
                this.searchContextGroupPath = (IGroupPath) o;
        }
        else if (xmlLocalElementName.equals("GroupPath"))
        {
            if (o != null)
                this.groupPath = (IGroupPath) o;
        }
        return o;
    }

        public void endElement(String elementFullName, Map skipList)
    {
    }

    public IGroupPath getGroupPath()
    {
        // An unset path is replaced by a new GroupPath that is kept, so a save after this call
        // writes an empty path instead of null.
        if (this.groupPath == null)
        {
            this.groupPath = new GroupPath();
        }
        return this.groupPath;
    }

    public int getRecordKey()
    {
        return this.recordKey;
    }

    public IGroupPath getSearchContextGroupPath()
    {
        if (this.searchContextGroupPath == null)
        {
            this.searchContextGroupPath = new GroupPath();
        }
        return this.searchContextGroupPath;
    }
    public String getSearchFormula()
    {
        if (this.searchFormula == null)
        {
            this.searchFormula = "";
        }
        return this.searchFormula;
    }
    public void readElement(
            String xmlLocalElementName,
            String xmlElementContent,
            Attributes attributes,
            Map skipList)
    {
        super.readElement(xmlLocalElementName,
                          xmlElementContent,
                          attributes,
                          skipList);
        // The element name RecourdNumber must match the one in saveContents exactly. Otherwise the
        // key does not round-trip and stays 0.
        if (xmlLocalElementName.equals("RecourdNumber"))
        {
            // The text is parsed with XMLConverter.getInt. The key is a primitive and stays 0 when
            // the element is missing.
            this.recordKey = XMLConverter.getInt(xmlElementContent);
        }
        else if (xmlLocalElementName.equals("SearchFormula"))
        {
            this.searchFormula = xmlElementContent;
        }
    }

    public void save(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
    {
        String s = XMLConverter.getXMLFromClassName(getClass().getName());
        xmlWriter.writeStartElement(
                "CrystalAnalysis.SearchReportRecordRequest",
                XMLSerializationHelper.getHeaderAttributes(s));
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement("CrystalAnalysis.SearchReportRecordRequest");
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
        super.saveContents(xmlWriter, context);
        // recordKey is always written. The formula and paths are passed as stored and reach the
        // writer as null if they were never set or read through a getter.
        xmlWriter.writeIntElement("RecourdNumber",
                                  this.recordKey,
                                  null);
        xmlWriter.writeTextElement("SearchFormula",
                                   this.searchFormula,
                                   null);
        // Both casts need the group path objects to implement IXMLSerializable as well, or saving
        // throws ClassCastException.
        xmlWriter.writeObjectElement(
                (IXMLSerializable) this.groupPath,
                "GroupPath",
                context);

        xmlWriter.writeObjectElement(
                (IXMLSerializable) this.searchContextGroupPath,
                "SearchContextGroupPath",
                context);
    }

    public void setGroupPath(IGroupPath groupPath)
    {
        this.groupPath = groupPath;
    }
    public void setRecordKey(int recordKey)
    {
        this.recordKey = recordKey;
    }
    public void setSearchContextGroupPath(IGroupPath groupPath)
    {
        this.searchContextGroupPath = groupPath;
    }
    public void setSearchFormula(String formula)
    {
        this.searchFormula = formula;
    }

    public void startElement(String xmlLocalElementName, Map skipList, Attributes attributes)
    {
    }
}
