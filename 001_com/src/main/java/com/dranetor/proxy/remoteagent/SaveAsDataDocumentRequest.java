/*
 * Carries the options for saving a document on top of the RequestBase fields: a display name, an
 * overwrite flag, a parent folder identifier held in a PropertyBag, and summary info. Parsing
 * passes the nested ParentFolderUID and SummaryInfo objects through createMember. The DisplayName
 * and Overwrite text goes through readElement after the base class has read the element.
 * saveContents writes the base fields, then Overwrite, ParentFolderUID, DisplayName and
 * SummaryInfo, and both save methods wrap that in an outer element.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class SaveAsDataDocumentRequest extends RequestBase
{
    private String displayName = null;
    private PropertyBag parentFolderUID = null;
    private boolean overwrite = false;
    private ISummaryInfo summaryInfo = null;

    public Object createMember(String xmlLocalElementName,
                               Attributes attributes,
                               XMLSerializationContext context,
                               Map skipList,
                               boolean[] objectReturned)
    {
        // An object is built from the attributes of every element. Only non-null results for the
        // two known names are stored, and the object is returned in every case.
        Object o = ClassFactory.createObject(attributes, context, objectReturned);
        if (xmlLocalElementName.equals("ParentFolderUID"))
        {
            if (o != null)
                this.parentFolderUID = (PropertyBag) o;
        }
        else if (xmlLocalElementName.equals("SummaryInfo"))
        {
            if (o != null)
                this.summaryInfo = (ISummaryInfo) o;
        }
        return o;
    }

    public String getDisplayName()
    {
        if (this.displayName == null)
        {
            this.displayName = "";
        }
        return this.displayName;
    }
    public boolean getOverwrite()
    {
        return this.overwrite;
    }
    public PropertyBag getParentFolderUID()
    {
        // An unset folder id becomes an empty PropertyBag that is kept, so a save after this call
        // writes that empty bag instead of null.
        if (this.parentFolderUID == null)
        {
            this.parentFolderUID = new PropertyBag();
        }
        return this.parentFolderUID;
    }
    public ISummaryInfo getSummaryInfo()
    {
        // This getter does no lazy creation, unlike the others in this class. It returns null
        // until a summary is set or parsed.
        return this.summaryInfo;
    }
    public void readElement(
            String xmlLocalElementName,
            String xmlElementContent,
            Attributes attributes,
            Map skipList)
    {
        super.readElement(xmlLocalElementName, xmlElementContent, attributes, skipList);
        if (xmlLocalElementName.equals("DisplayName"))
        {
            this.displayName = xmlElementContent;
        }
        else if (xmlLocalElementName.equals("Overwrite"))
        {
            // XMLConverter turns the text into a boolean. If the Overwrite element is absent, the
            // flag keeps its false default.
            this.overwrite = XMLConverter.getBooleanValue(xmlElementContent);
        }
    }

    public void save(XMLWriter xmlWriter, XMLSerializationContext context) throws IOException
    {
        String s = XMLConverter.getXMLFromClassName(getClass().getName());
        xmlWriter.writeStartElement(
                "CrystalAnalysis.SaveAsDataDocumentRequest",
                XMLSerializationHelper.getHeaderAttributes(s));
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement("CrystalAnalysis.SaveAsDataDocumentRequest");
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
        // overwrite is a primitive, so it is always written. The object and text fields after it
        // are passed as stored and may be null.
        xmlWriter.writeBooleanElement(
            "Overwrite",
            this.overwrite,
                                  null);
        xmlWriter.writeObjectElement(
                this.parentFolderUID,
                "ParentFolderUID",
                context);

        xmlWriter.writeTextElement("DisplayName",
                displayName,
                                   null);

        // The cast needs the summary info object to implement IXMLSerializable as well, or saving
        // throws ClassCastException.
        xmlWriter.writeObjectElement(
                (IXMLSerializable) this.summaryInfo,
                "SummaryInfo",
                context);
    }
    public void setDisplayName(String name)
    {
        this.displayName = name;
    }
    public void setOverwrite(boolean value)
    {
        this.overwrite = value;
    }
    public void setParentFolderUID(PropertyBag pb)
    {
        this.parentFolderUID = pb;
    }
        public void setSummaryInfo(ISummaryInfo si)
    {
        this.summaryInfo = si;
    }

}
