/*
 * Holds one link between a main report and a subreport as three names: a main report field, a
 * subreport field and a linked parameter. copyTo copies the three strings onto any ISubreportLink,
 * clone builds on copyTo, and hasContent compares the same three values. readElement and
 * saveContents use the same three tag constants, so a saved link reads back into the same fields.
 * createMember returns null because a link has no nested objects.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class SubreportLink
implements ISubreportLink, IClone, IXMLSerializable
{

    private String mainReportFieldName = null;
    private String subreportFieldName = null;
    private String linkedParameterName = null;

    /**
     * These tags are shared by readElement and saveContents, so editing one string changes both
     * the written and the accepted XML name.
     */
    private static final String MAIN_REPORT_FIELD_TAG = "MainReportFieldName";
    private static final String SUBREPORT_FIELD_TAG = "SubreportFieldName";
    private static final String LINKED_PARAMETER_TAG = "LinkedPName";

    @Override
    public Object clone(boolean deep)
    {
        // Creates a blank link and lets copyTo fill it.
        SubreportLink copy = new SubreportLink();
        copyTo(copy, deep);
        return copy;
    }
    @Override
    public void copyTo(Object destination, boolean deep)
    {
        // Both argument checks run before any field is written, so a rejected destination is left
        // unchanged.
        if (destination == null)
        {
            throw new NullPointerException();
        }

        if (!(destination instanceof ISubreportLink))
        {
            throw new ClassCastException();
        }

        ISubreportLink subreportLink = (ISubreportLink)destination;

        // Strings are immutable, so the deep flag makes no difference and references are copied
        // directly; null names are copied as null.
        subreportLink.setMainReportFieldName(mainReportFieldName);
        subreportLink.setSubreportFieldName(subreportFieldName);
        subreportLink.setLinkedParameterName(linkedParameterName);
    }
    @Override
    public Object createMember(String name, Attributes attrs, XMLSerializationContext serializationContext, Map fixups, boolean[] pinfo)
    {
        // No child element becomes an object; all three values arrive as text through readElement.
        return null;
    }
    @Override
    public void endElement(String name, Map fixups)
    {
    }

    @Override
    public String getMainReportFieldName()
    {
        return mainReportFieldName;
    }

    @Override
    public String getSubreportFieldName()
    {
        return subreportFieldName;
    }

    @Override
    public String getLinkedParameterName()
    {
        return linkedParameterName;
    }

    @Override
    public boolean hasContent(Object obj)
    {
        // null is ok
        if (obj == null)
        {
            return false;
        }

        // cast has to be to an interface
        if (!(obj instanceof ISubreportLink))
        {
            return false;
        }

        ISubreportLink subreportLink = (ISubreportLink)obj;

        if (!CloneUtil.equalStrings(
                mainReportFieldName, subreportLink.getMainReportFieldName()))
        {
            return false;
        }

        if (!CloneUtil.equalStrings(
                subreportFieldName, subreportLink.getSubreportFieldName()))
        {
            return false;
        }

        if (!CloneUtil.equalStrings(
                linkedParameterName, subreportLink.getLinkedParameterName()))
        {
            return false;
        }

        return true;
    }

    @Override
    public void readElement(String name, String contentValue, Attributes attrs, Map fixups)
    {
        // Each tag sets its field to the element text as given, and other element names are
        // ignored; matching is by name, so element order does not matter when reading.
        if(name.equals(MAIN_REPORT_FIELD_TAG))
        {
            mainReportFieldName = contentValue;
        }
        else if(name.equals(SUBREPORT_FIELD_TAG))
        {
            subreportFieldName = contentValue;
        }
        else if(name.equals(LINKED_PARAMETER_TAG))
        {
            linkedParameterName = contentValue;
        }
    }

    @Override
    public void save(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException
    {        
        // Header element
        writer.writeStartElement("PriteRio.SubreportLink", 
            XMLSerializationHelper.getHeaderAttributes (XMLConverter.getXMLFromClassName(
                this.getClass().getName())));

        saveContents(writer, serializationContext);

        // Header end element
        writer.writeEndElement("PriteRio.SubreportLink");

    }  // end, save method
   
    @Override
    public void save(XMLWriter writer, String elementName, XMLSerializationContext serializationContext) throws IOException
    {
        // Save element header
        writer.writeStartObjectElement(elementName, "2", this, serializationContext);

        saveContents( writer, serializationContext );

        // Save element footer
        writer.writeEndElement( elementName );
    }

    @Override
    public void saveContents(XMLWriter writer, XMLSerializationContext serializationContext) throws IOException
    {        
        // Writes the three names as text elements, in the same order as the fields.
        writer.writeTextElement(MAIN_REPORT_FIELD_TAG, mainReportFieldName, null);
        writer.writeTextElement(SUBREPORT_FIELD_TAG, subreportFieldName, null);
        writer.writeTextElement(LINKED_PARAMETER_TAG, linkedParameterName, null);

    }   // end, saveContents method

    @Override
    public void setMainReportFieldName(String mainReportFieldName)
    {
        this.mainReportFieldName = mainReportFieldName;
    }

    @Override
    public void setSubreportFieldName(String subreportFieldName)
    {
        this.subreportFieldName = subreportFieldName;
    }

    @Override
    public void setLinkedParameterName(String linkedParameterName)
    {
        this.linkedParameterName = linkedParameterName;
    }

    @Override
    public void startElement(String name, Map fixups, Attributes attrs)
    {
    }

} // end, SubreportLink class
