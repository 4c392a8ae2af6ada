/*
 * Groups a name, the name of a referenced prompt group, and an optional prompt group object, and
 * moves them through XML. readElement reads the name and reference from text elements.
 * createMember builds the nested prompt group through ClassFactory and keeps it when its element
 * is PromptGroup. saveContents writes the name, then the reference, then the group as an object
 * element, using the same three element names.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptingResolveUnit implements IPromptingResolveUnit, IXMLSerializable
{
//////////////////////
// XML CONST
//////////////////////

    private static final String
        XML_RESOLVEUNIT_TYPENAME   = "PromptingResolveUnit",
        XML_RESOLVEUNIT_NAME       = "Name",
        XML_RESOLVEUNIT_PGREF      = "PGRef",
        XML_RESOLVEUNIT_PROMPTGROUP = "PromptGroup";

    private String m_name;
    private String m_pgRef;
    /**
     * The group must also implement IXMLSerializable, because saveContents casts it to that type.
     */
    private IPromptGroup m_pg;

    // constructor
    //=========================================================================
    public PromptingResolveUnit()
    {
        // These assignments match Java's default null values, so every field starts unset.
        m_name  = null;
        m_pgRef = null;
        m_pg    = null;
    }

    // return the name
    //=========================================================================
    public String getName()
    {
        return m_name;
    }

    //set the m_name
    //=========================================================================
    public void setName(String name)
    {
        m_name = name;
    }

    // return the name of the referenced PromptGroup
    //=========================================================================
    public String getPromptGroupRef()
    {
        return m_pgRef;
    }

    //set PromptGroupRef
    //=========================================================================
    public void setPromptGroupRef(String promptGroupRef)
    {
        m_pgRef = promptGroupRef;
    }

    // return PromptGroup
    //=========================================================================
    public IPromptGroup getPromptGroup()
    {
        return m_pg;
    }

    //set PromptGroup
    //=========================================================================
    public void setPromptGroup(IPromptGroup promptGroup)
    {
        m_pg = promptGroup;
    }

    // IXMLSerializable implementation

    public Object createMember(String name  , Attributes  attributes  ,
        XMLSerializationContext  context  , Map objectTable, boolean[] fPublicMember)
    {

        // An object is built from the attributes for any nested element and returned to the
        // caller. Only the one under PromptGroup is stored. The cast throws ClassCastException if
        // that element builds a type that is not an IPromptGroup.
        Object objLocal = (Object) ClassFactory.createObject( attributes,  context,  fPublicMember);

        if (name.equals(XML_RESOLVEUNIT_PROMPTGROUP))
        {
            m_pg = (IPromptGroup) objLocal;
        }
        return objLocal;
    }

    public void readElement(
        String name, String value,  Attributes atts, Map objectTable)
    {
        // Only the name and the reference are simple text. Other element names are ignored here,
        // and the nested group is handled by createMember.
        if (name.equals(XML_RESOLVEUNIT_NAME))
            m_name = value;
        else if (name.equals(XML_RESOLVEUNIT_PGREF))
            m_pgRef = value;
    }

    // serialize the ResolveUnit to XML
    //=========================================================================
    public void save(XMLWriter xmlWriter, XMLSerializationContext context )
        throws IOException
    {
        // The element is named after the fixed type name, with header attributes derived from this
        // class's name.
        xmlWriter.writeStartElement(
            XML_RESOLVEUNIT_TYPENAME,
            XMLSerializationHelper.getHeaderAttributes(
                XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement(XML_RESOLVEUNIT_TYPENAME);
    }

    // serialize the PromptingResolveUnit to XML with a different name
    //=========================================================================
    public void save(XMLWriter xmlWriter, String elementName, XMLSerializationContext context ) throws IOException
    {
        // Used when a parent chooses the element name, which also closes the element.
        xmlWriter.writeStartObjectElement(elementName , "2" ,  this, context);
        saveContents (xmlWriter,  context);
        xmlWriter.writeEndElement(elementName);
    }

    // serialize the m_name, m_pgRef and m_pg as the contents for the ResolveUnit
    //=========================================================================
    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context )
        throws IOException
    {
        // The order is name, reference, then nested group, and each element name matches what
        // readElement or createMember expects when reading back.
        xmlWriter.writeTextElement(
            XML_RESOLVEUNIT_NAME, m_name, null);

        xmlWriter.writeTextElement(
            XML_RESOLVEUNIT_PGREF, m_pgRef, null);

        // The group is cast to IXMLSerializable before writing, so an implementation without that
        // interface throws ClassCastException.
        xmlWriter.writeObjectElement(
            (IXMLSerializable)m_pg, XML_RESOLVEUNIT_PROMPTGROUP, context);
    }

    /**
     * startElement and endElement do nothing, because reading keeps no state between elements.
     */
    public void startElement(String ele, Map map, Attributes att)
    {
    }

    public void endElement(String ele, Map map)
    {
    }
}
