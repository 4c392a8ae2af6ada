/*
 * Holds the output of rendering a prompt as HTML: the markup string plus the names of the submit,
 * cancel, update and reset methods. The fields are set either through the setters or by
 * readElement while parsing XML. saveContents writes all five fields as text elements, and both
 * save overloads wrap that body in an enclosing element.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptingHTMLRenderResult implements IPromptingHTMLRenderResult, IXMLSerializable
{
//////////////////////
// XML CONST
//////////////////////

    private static final String
        XML_HTMLRENDERRESULT_TYPENAME           = "PromptingHTMLRenderResult",
        XML_HTMLRENDERRESULT_HTML               = "HTML",
        XML_HTMLRENDERRESULT_SUBMITMETHOD       = "SubmitMethod",
        XML_HTMLRENDERRESULT_CANCELMETHOD       = "CancelMethod",
        XML_HTMLRENDERRESULT_UPDATEMETHOD       = "UpdateMethod",
        XML_HTMLRENDERRESULT_RESETMETHOD        = "ResetMethod";

    private String m_htmlData;
    private String m_submitMethod;
    private String m_updateMethod;
    private String m_cancelMethod;
    private String m_resetMethod;

   /////////////
   //
   // INTERFACE IMPLEMENTATION
   //
   /////////////

    // return format of data (e.g "html")
    //=========================================================================
    public String getFormat ()
    {
        // The format is fixed, whatever the stored markup is.
        return "html" ;
    }

    // return the HTML of a prompt
    //=========================================================================
    public String getHTML()
    {
        return m_htmlData;
    }

    // set the HTML of a prompt
    //=========================================================================
    public void setHTML(String htmlData)
    {
        m_htmlData = htmlData;
    }

    // returns the submit method
    //=========================================================================
    public String getSubmitMethod()
    {
        return m_submitMethod;
    }

    // set the submit method
    //=========================================================================
    public void setSubmitMethod(String submitMethod)
    {
        m_submitMethod = submitMethod;
    }

    // returns the cancel method
    //=========================================================================
    public String getCancelMethod()
    {
        return m_cancelMethod;
    }

    // set the cancel method
    //=========================================================================
    public void setCancelMethod(String cancelMethod)
    {
        m_cancelMethod = cancelMethod;
    }

    // returns the update method
    //=========================================================================
    public String getUpdateMethod()
    {
        return m_updateMethod;
    }

    // set the update method
    //=========================================================================
    public void setUpdateMethod(String updateMethod)
    {
        m_updateMethod = updateMethod;
    }

    // returns the reset method
    //=========================================================================
    public String getResetMethod()
    {
        return m_resetMethod;
    }

    // set the reset method
    //=========================================================================
    public void setResetMethod(String resetMethod)
    {
        m_resetMethod = resetMethod;
    }

    // IXMLSerializable implementation

    public Object createMember(String name, Attributes  attributes ,
            XMLSerializationContext  context , Map objectTable, boolean[] fPublicMember)
    {
         // No nested objects exist, because all five values are plain text elements handled by
         // readElement.
         return (Object)null;
    }

    // read XML stream of the HTMLRenderResult
    //=========================================================================
    public void readElement(String name,
                            String value,
                            Attributes atts,
                            Map objectTable)
    {
        // These are independent if statements rather than an else-if chain. The constants are all
        // different, so each name still assigns at most one field. Unknown names are ignored.
        if (name.equals(XML_HTMLRENDERRESULT_HTML)) this.m_htmlData = value;

        if (name.equals(XML_HTMLRENDERRESULT_SUBMITMETHOD))
            m_submitMethod = value;

        if (name.equals(XML_HTMLRENDERRESULT_CANCELMETHOD))
            m_cancelMethod = value;

        if (name.equals(XML_HTMLRENDERRESULT_UPDATEMETHOD))
            m_updateMethod = value;

        if (name.equals(XML_HTMLRENDERRESULT_RESETMETHOD))
            m_resetMethod = value;
    }

    // serialize the HTMLRenderResult to XML
    //=========================================================================
    public void save(XMLWriter xmlWriter, XMLSerializationContext context )
        throws IOException
    {
        // The element is named after the fixed type name, with header attributes derived from this
        // class's name. saveContents writes the body in between.
        xmlWriter.writeStartElement(
            XML_HTMLRENDERRESULT_TYPENAME,
            XMLSerializationHelper.getHeaderAttributes(
                XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement(XML_HTMLRENDERRESULT_TYPENAME);
    }

    // serialize the HTMLRenderResult to XML with a different name
    //=========================================================================
    public void save(XMLWriter xmlWriter, String elementName, XMLSerializationContext context ) throws IOException
    {
        // Used when a parent chooses the element name. The same caller-given name closes the
        // element.
        xmlWriter.writeStartObjectElement(elementName , "2" ,  this, context);
        saveContents (xmlWriter,  context);
        xmlWriter.writeEndElement(elementName);
    }

    // serialize the HTML and the methods as the contents for HTMLRenderResult
    //=========================================================================
    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context )
        throws IOException
    {
        // The element names and order match the names readElement looks for. The HTML comes first,
        // then the submit, cancel, update and reset method names. A new field needs both a write
        // here and a branch in readElement.
        xmlWriter.writeTextElement(
            XML_HTMLRENDERRESULT_HTML, m_htmlData, null);

        xmlWriter.writeTextElement(
            XML_HTMLRENDERRESULT_SUBMITMETHOD, m_submitMethod, null);

        xmlWriter.writeTextElement(
            XML_HTMLRENDERRESULT_CANCELMETHOD, m_cancelMethod, null);

        xmlWriter.writeTextElement(
            XML_HTMLRENDERRESULT_UPDATEMETHOD, m_updateMethod, null);

        xmlWriter.writeTextElement(
            XML_HTMLRENDERRESULT_RESETMETHOD, m_resetMethod, null);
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
