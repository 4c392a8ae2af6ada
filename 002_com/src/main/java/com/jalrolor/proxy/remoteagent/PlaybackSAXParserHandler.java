/*
 * A SAX handler that adds an xsi:type attribute to playback elements before
 * CrystalSAXParserHandler processes them. It tags "Requests" when there is no current object yet,
 * and "Request" or "Result" when the current object is a PlaybackRequests. The type names match
 * the class names the factory has to build. Every other element is passed through unchanged.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.xml.serialization.CrystalSAXParserHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public final class PlaybackSAXParserHandler
    extends CrystalSAXParserHandler
{

    public PlaybackSAXParserHandler()
    {
        // Clears the inherited context field.
        m_context = null;
    }

    // Playback elements carry no xsi:type, so one is added for the class factory
    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException
    {
        // Fires only while no object is being built, so a "Requests" element nested deeper is not
        // tagged.
        if(getCurrentObject() == null && localName.equals("Requests"))
        {
            AttributesImpl attributesimpl = new AttributesImpl();
            // The original attributes are copied first so values such as InstanceID are kept, and
            // xsi:type is appended after them.
            if(attributes != null && attributes.getLength() > 0)
                attributesimpl.setAttributes(attributes);
            attributesimpl.addAttribute("http://www.w3.org/2001/XMLSchema-instance", "type", "xsi:type", "CDATA", "Requests");
            super.startElement(uri, localName, qName, attributesimpl);
        } else
        if(getCurrentObject() instanceof PlaybackRequests && localName.equals("Request"))
        {
            AttributesImpl attributesimpl1 = new AttributesImpl();
            if(attributes != null && attributes.getLength() > 0)
                attributesimpl1.setAttributes(attributes);
            attributesimpl1.addAttribute("http://www.w3.org/2001/XMLSchema-instance", "type", "xsi:type", "CDATA", "Request");
            super.startElement(uri, localName, qName, attributesimpl1);
        } else
        if(getCurrentObject() instanceof PlaybackRequests && localName.equals("Result"))
        {
            AttributesImpl attributesimpl2 = new AttributesImpl();
            if(attributes != null && attributes.getLength() > 0)
                attributesimpl2.setAttributes(attributes);
            attributesimpl2.addAttribute("http://www.w3.org/2001/XMLSchema-instance", "type", "xsi:type", "CDATA", "Result");
            super.startElement(uri, localName, qName, attributesimpl2);
        } else
        {
            // Everything else, including the children of each Request or Result, keeps its
            // attributes unchanged.
            super.startElement(uri, localName, qName, attributes);
        }
    }
}
