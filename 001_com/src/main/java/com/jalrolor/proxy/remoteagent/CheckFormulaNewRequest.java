/*
 * Carries a formula object plus a context object name and a container object name. The formula
 * arrives as a child object built by ClassFactory, the two names as text elements handled in
 * readElement, and saveContents writes all three after the base request's contents under the same
 * element names. Getters return fields as stored, so unset values stay null, unlike
 * CheckFormulaRequest, whose getters substitute defaults.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.IFormula;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class CheckFormulaNewRequest extends RequestBase
{
    private IFormula formula = null;

    private String contextObjectName = null;

    private String containerObjectName = null;

    public Object createMember(String elementName, Attributes attributes,
            XMLSerializationContext context, Map links, boolean[] inplace)
    {
        Object rv = null;
        // Only the Formula element gets an object; for any other name nothing is created and null
        // is returned.
        if (elementName.equals("Formula"))
        {
            rv = ClassFactory.createObject(attributes, context, inplace);
            if (rv != null)
            {
                // The cast throws ClassCastException if the created object is not an IFormula; a
                // null result leaves any earlier formula in place.
                this.formula = (IFormula) rv;
            }
        }
        return rv;
    }

    public void endElement(String fullName, Map links)
    {
    }

    public IFormula getFormula()
    {
        return this.formula;
    }

    public void readElement(String name, String data, Attributes attribs, Map links)
    {
        // The base request sees every element first; the two names below are then matched exactly
        // and case-sensitively.
        super.readElement(name, data, attribs, links);

        if (name.equals("ContextObjectName"))
        {
            this.contextObjectName = data;
        }
        else if (name.equals("ContainerObjectName"))
        {
            this.containerObjectName = data;
        }
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {

        // The top-level element name here begins with PriteRio rather than the CrystalAnalysis
        // prefix used by the other requests, so readers must expect this exact name.
        writer.writeStartElement(
                "PriteRio.CheckFormulaNewRequest",
                XMLSerializationHelper
                        .getHeaderAttributes(XMLConverter
                                .getXMLFromClassName(getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.CheckFormulaNewRequest");
    }

    public void save(XMLWriter writer, String elementName, XMLSerializationContext context)
            throws IOException
    {

        writer.writeStartObjectElement(elementName, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        super.saveContents(writer, context);
        // The formula must implement IXMLSerializable for the cast; a null formula passes
        // unchanged.
        writer.writeObjectElement((IXMLSerializable) this.formula, "Formula", context);
        // The names are written as stored, so null fields reach the writer as null.
        writer.writeTextElement("ContextObjectName", this.contextObjectName, null);
        writer.writeTextElement("ContainerObjectName", this.containerObjectName, null);
    }

    public void setFormula(IFormula value)
    {
        this.formula = value;
    }

    public void startElement(String fullName, Map links, Attributes attribs)
    {
    }

    /**
     * @return Returns the containerObjectName.
     */
    public String getContainerObjectName()
    {
        return this.containerObjectName;
    }

    /**
     * @param containerObjectName The containerObjectName to set.
     */
    public void setContainerObjectName(String containerObjectName)
    {
        this.containerObjectName = containerObjectName;
    }

    /**
     * @return Returns the contextObjectName.
     */
    public String getContextObjectName()
    {
        return this.contextObjectName;
    }

    /**
     * @param contextObjectName The contextObjectName to set.
     */
    public void setContextObjectName(String contextObjectName)
    {
        this.contextObjectName = contextObjectName;
    }
}
