/*
 * Wraps a single prompting render option and carries it through XML as a nested object element.
 * While reading, createMember builds the nested object through ClassFactory and keeps it when its
 * element is named RenderOption. While writing, saveContents hands the option to
 * writeObjectElement under that same name. readElement does nothing, because there are no simple
 * values.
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

public class PromptingOption implements IPromptingOption, IXMLSerializable
{
//////////////////////
// XML CONST
//////////////////////

    private static final String
        XML_OPTION_TYPENAME         = "PromptingOption",
        XML_OPTION_RENDEROPTION     = "RenderOption";

    /**
     * The option must also implement IXMLSerializable, because saveContents casts it to that type.
     * Without it, the cast throws ClassCastException.
     */
    private IPromptingRenderOption  m_renderOption;


    // return PromptingRenderOption
    //=========================================================================
    public IPromptingRenderOption getRenderOption()
    {
        return m_renderOption;
    }

    // set PromptingRenderOption
    //=========================================================================
    public void setRenderOption(IPromptingRenderOption renderOption)
    {
        m_renderOption = renderOption;
    }

    // IXMLSerializable implementation

    public Object createMember(String name  , Attributes  attributes  ,
        XMLSerializationContext  context  , Map objectTable, boolean[] fPublicMember)
    {
        // An object is built from the element's attributes for every nested element, whatever its
        // name, and returned to the caller. Only the one under RenderOption is kept. The cast to
        // IPromptingRenderOption throws ClassCastException if that element builds some other type.
        Object objLocal = (Object) ClassFactory.createObject( attributes,  context,  fPublicMember);

        if (name.equals(XML_OPTION_RENDEROPTION))
        {
            m_renderOption = (IPromptingRenderOption) objLocal;
        }
        return objLocal;
    }

    /**
     * This is empty because the only content is the nested render option, which arrives through
     * createMember.
     */
    public void readElement(
        String name, String value,  Attributes atts, Map objectTable)
    {
    }

    // serialize the PromptingOption to XML
    //=========================================================================
    public void save(XMLWriter xmlWriter, XMLSerializationContext context )
        throws IOException
    {
        // The element is named after the fixed type name, with header attributes derived from this
        // class's name.
        xmlWriter.writeStartElement(
            XML_OPTION_TYPENAME,
            XMLSerializationHelper.getHeaderAttributes(
                XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement(XML_OPTION_TYPENAME);
    }

    // serialize the PromptingOption to XML with a different name
    //=========================================================================
    public void save(XMLWriter xmlWriter, String elementName, XMLSerializationContext context ) throws IOException
    {
        xmlWriter.writeStartObjectElement(elementName , "2" ,  this, context);
        saveContents (xmlWriter,  context);
        xmlWriter.writeEndElement(elementName);
    }

    // serialize the RenderOption as the contents for the PromptingOption
    //=========================================================================
    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context )
        throws IOException
    {
        // The option is cast to IXMLSerializable before writing, so an implementation without that
        // interface throws ClassCastException.
        xmlWriter.writeObjectElement(
            (IXMLSerializable)m_renderOption, XML_OPTION_RENDEROPTION, context);
    }

    public void startElement(String ele, Map map, Attributes att)
    {
    }

    public void endElement(String ele, Map map)
    {
    }
}
